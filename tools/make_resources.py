#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources: blank flat-colour PNGs sized
the way the code cuts them, two minimal MIDI files, and the StringTable packs (/m.pak with the
character table, /0.pak /1.pak /2.pak with the maps). Run: python3 tools/make_resources.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(path, data):
    path = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)


def png(path, w, h, rgb, cells=1, hollow=False):
    """A flat image; with cells > 1 every other cell is a shade darker, so frames can be told apart.
    A hollow image is a one-pixel frame around a transparent middle."""
    dark = tuple(c * 3 // 4 for c in rgb)
    cw = max(1, w // cells)
    row = b''.join(bytes((rgb if (x // cw) % 2 == 0 else dark) + (255,)) for x in range(w))
    clear = bytes(rgb + (255,)) + bytes(4 * (w - 2)) + bytes(rgb + (255,))
    raw = b''.join(b'\0' + (clear if hollow and 0 < y < h - 1 else row) for y in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    write(path, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def midi(path, notes):
    track = b''
    for n in notes:
        track += bytes([0, 0x90, n, 80, 0x60, 0x80, n, 0])
    track += b'\x00\xff\x2f\x00'
    write(path, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


def pack(path, entries):
    """StringTable layout: total, index size, count, index ([length][key without its first char]\\r)..., data."""
    index, data = b'', b''
    for key, blob in entries:
        while b'\r' in struct.pack('>I', len(blob)):
            blob += b' '  # a CR inside the length would end the index entry early
        index += struct.pack('>I', len(blob)) + key[1:].encode() + b'\r'
        data += blob
    write(path, struct.pack('>III', 12 + len(index) + len(data), len(index), len(entries)) + index + data)


# ---- images ------------------------------------------------------------------------------
GREY, RED, BLUE, GREEN, GOLD = (150, 150, 150), (200, 60, 60), (60, 90, 200), (60, 170, 80), (230, 190, 60)
for name, w, h, rgb, cells, *hollow in [
        ('/cp.png', 100, 60, GREEN, 1), ('/G/mainlogo.png', 160, 80, RED, 1), ('/G/sound.png', 120, 20, BLUE, 1),
        ('/G/bg.png', 240, 320, (20, 20, 60), 1), ('/G/chinamob.png', 48, 40, RED, 1), ('/G/ilegames.png', 48, 40, BLUE, 1),
        ('/G/sp.png', 48, 40, GOLD, 1), ('/G/cp.png', 48, 40, GREEN, 1),
        ('/m0.png', 240, 320, (90, 60, 40), 1), ('/m1.png', 176, 60, GOLD, 1), ('/m2.png', 154, 80, RED, 1),
        ('/menu0.png', 21, 64, RED, 1), ('/menu1.png', 21, 64, RED, 1),
        ('/p0.png', 48, 48, (120, 70, 30), 2), ('/p1.png', 22, 18, (150, 90, 40), 1), ('/p2.png', 22, 18, (150, 90, 40), 2),
        ('/load0.png', 48, 24, GOLD, 2), ('/m01.png', 176, 40, (120, 70, 30), 4), ('/hp0.png', 122, 26, (90, 60, 40), 1, True),
        ('/title.png', 90, 24, GOLD, 1), ('/money.png', 16, 16, GOLD, 1), ('/number.png', 77, 10, (250, 250, 250), 11),
        ('/role.png', 60, 80, BLUE, 1), ('/roleState.png', 100, 140, GREY, 1), ('/roleName.png', 50, 16, GOLD, 1),
        ('/equipImg.png', 192, 48, (180, 120, 60), 8), ('/arm.png', 192, 48, (90, 160, 200), 8), ('/dao.png', 16, 16, RED, 1),
        ('/box1.png', 30, 30, (210, 170, 110), 3), ('/boxIndex1.png', 30, 30, RED, 1), ('/s0.png', 96, 24, BLUE, 4),
        ('/arrow.png', 32, 32, RED, 2), ('/say0.png', 24, 12, GOLD, 2),
        ('/map/0.png', 192, 48, (90, 170, 90), 8), ('/map/1.png', 192, 48, (40, 120, 50), 8), ('/map/2.png', 192, 48, (140, 130, 110), 8),
        # the player and the shared effect strips
        ('/hero.png', 72, 128, (230, 230, 230), 3), ('/herot.png', 48, 128, (255, 255, 255), 2),
        ('/heror.png', 48, 128, (200, 200, 255), 2), ('/herort.png', 48, 128, (160, 160, 255), 2), ('/heroh.png', 24, 96, GOLD, 1),
        ('/heroS1.png', 48, 24, (255, 255, 200), 2), ('/heroS2.png', 24, 48, (255, 255, 200), 1),
        ('/heroS3.png', 48, 24, (255, 220, 120), 2), ('/heroS4.png', 24, 48, (255, 220, 120), 1),
        ('/xx.png', 72, 48, (255, 120, 0), 3), ('/rc.png', 96, 24, (120, 255, 255), 4), ('/carry.png', 48, 24, (120, 255, 255), 2),
        ('/particle0.png', 9, 9, (255, 255, 120), 1), ('/particle1.png', 5, 5, (255, 255, 120), 1),
        ('/rf1.png', 48, 24, (255, 240, 0), 2), ('/rf2.png', 48, 24, (255, 160, 0), 2), ('/rf3.png', 48, 24, (0, 200, 255), 2),
        ('/rf4.png', 48, 24, (200, 0, 255), 2), ('/rf5.png', 72, 24, (0, 255, 100), 3),
        ('/rsk0.png', 72, 24, (0, 255, 160), 3), ('/rsk1.png', 96, 48, (255, 80, 200), 2),
        ('/trap.png', 72, 96, (120, 80, 40), 3), ('/stone.png', 21, 30, (110, 110, 110), 1),
        ('/boss1.png', 144, 192, (150, 0, 0), 3), ('/boss1f.png', 96, 192, (190, 0, 0), 2), ('/boss1ff.png', 96, 48, (230, 0, 0), 2),
        ('/boss2.png', 144, 48, (0, 0, 150), 3), ('/boss2ff.png', 144, 48, (0, 0, 200), 3),
        ('/boss3.png', 144, 256, (80, 0, 80), 3), ('/boss3f.png', 96, 256, (120, 0, 120), 2)]:
    png(name, w, h, rgb, cells, *hollow)
for i in range(8):
    png('/button%d.png' % i, 24, 16, (255, 255, 255) if i % 2 == 0 else GOLD)
for i in range(4):
    png('/G/hand%d.png' % i, 48, 40, (100 + 40 * i, 200, 100))
    for j in range(4):
        png('/sk%d-%d.png' % (i, j), 48, 24, ((0, 255, 255), (255, 100, 0), (160, 255, 0), (255, 0, 160))[i], 2)

# ---- the character table: types 0..23 -----------------------------------------------------
# name, other name, hp, mana, rows, cols, move step, attack, defence, hitbox x, y, w, h, colour
NPC = (2, 12, 20, 30)
CHARS = [('hero', 'player', 300, 100, 4, 3, 4, 40, 10, 4, 20, 16, 10, None)]
MONSTERS = [(30, 30, 5), (40, 35, 8), (45, 40, 10), (50, 45, 12), (60, 50, 14), (70, 55, 16), (80, 60, 18),
            (90, 65, 20), (100, 70, 22)]
for t, (hp, atk, dfn) in enumerate(MONSTERS, 1):
    CHARS.append(('mon%d' % t, 'monster', hp, 0, 4, 1 if t == 9 else 3, 2, atk, dfn, 4, 20, 16, 10, (60 + 20 * t, 40, 20)))
for t in range(10, 16):
    CHARS.append(('npc%d' % t, 'npc', 100, 0, 4, 3, 0, 0, 100) + NPC + ((40, 40 + 30 * (t - 10), 200),))
CHARS += [('guard', 'guard', 100, 0, 4, 3, 0, 0, 100) + NPC + ((40, 60, 120),),
          ('portal', 'portal', 100, 0, 4, 3, 0, 0, 100, 2, 12, 20, 30, (120, 255, 255)),
          ('portal2', 'portal', 100, 0, 4, 3, 0, 0, 100, 2, 12, 20, 30, (120, 255, 255)),
          ('trap', 'door', 100, 0, 4, 3, 0, 0, 100, 0, 12, 24, 24, None),
          ('stone', 'stone', 100, 0, 1, 1, 24, 0, 100, 0, 12, 21, 24, None),
          ('boss1', 'boss', 300, 0, 4, 3, 2, 60, 20, 8, 24, 32, 22, None),
          ('boss2', 'boss', 400, 0, 1, 3, 2, 70, 25, 8, 24, 32, 22, None),
          ('boss3', 'boss', 500, 0, 4, 3, 2, 80, 30, 8, 32, 32, 30, None)]
for name, _, hp, mana, rows, cols, step, atk, dfn, hx, hy, hw, hh, rgb in CHARS:
    if rgb:
        png('/%s.png' % name, 24 * cols, 32 * rows, rgb, cols)
        png('/%sf.png' % name, 24 * (1 if cols == 1 or name in ('mon2', 'mon3', 'mon8') else 2), 32 * rows,
            tuple(min(255, c + 50) for c in rgb), 2)
spr = struct.pack('>H', len(CHARS)) + b''.join(
    struct.pack('>14H', 0, 0, c[2], 0, c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12]) for c in CHARS)
sps = '\ufeff' + ''.join('%s|%s|' % (c[0], c[1]) for c in CHARS)
pack('/m.pak', [('/spr.spr', spr), ('/spr.sps', sps.encode('utf-8'))])


# ---- maps: cols, rows, 24, 24, then (layer, flag) per cell, x inside each row ----------------
FLOOR, WALL, PATH = 1, 2, 3


def level(cols, rows, doors, keep, monsters=(), walls=()):
    """Walls around, door cells open and paved, isolated trees and monsters inside away from the kept cells."""
    layer = [[FLOOR] * cols for _ in range(rows)]
    flag = [[0] * cols for _ in range(rows)]
    for y in range(rows):
        for x in range(cols):
            if x in (0, cols - 1) or y in (0, rows - 1):
                flag[y][x] = -WALL
    near = set()
    for (x, y) in list(doors) + list(keep):
        near.update((x + dx, y + dy) for dx in (-1, 0, 1) for dy in (-1, 0, 1))
    for (x, y) in walls:
        if (x, y) not in near:
            flag[y][x] = -WALL
    for (x, y) in doors:
        layer[y][x], flag[y][x] = PATH, 0
    for (x, y, t) in monsters:
        if (x, y) not in near:
            flag[y][x] = 40 + t
    cells = b''.join(bytes([layer[y][x], flag[y][x] & 0xFF]) for y in range(rows) for x in range(cols))
    return bytes([cols, rows, 24, 24]) + cells


def trees(cols, rows, step_x, step_y):
    return [(x, y) for x in range(2, cols - 2, step_x) for y in range(2, rows - 2, step_y)]


def spots(cols, rows, types, every):
    out = []
    for i, (x, y) in enumerate((x, y) for y in range(4, rows - 3, every) for x in range(5, cols - 3, every)):
        out.append((x, y, types[i % len(types)]))
    return out


VILLAGE_KEEP = [(2, 12), (10, 8), (5, 17), (5, 8), (6, 3), (9, 18), (9, 2), (1, 9), (18, 9), (9, 9)]
village = level(20, 20, [(9, 1), (9, 0), (0, 9), (19, 9), (9, 19)], VILLAGE_KEEP,
                walls=[(x, y) for x in range(13, 17) for y in range(3, 6)] + [(x, y) for x in range(13, 17) for y in range(13, 16)])
FOREST_DOORS = [(9, 2), (9, 3), (2, 4), (3, 4), (15, 5), (16, 5), (14, 9), (15, 9), (25, 9), (26, 9), (4, 13), (5, 13), (24, 13),
                (25, 13), (12, 15), (12, 16), (16, 17), (17, 17), (26, 25), (27, 25), (4, 27), (4, 28), (11, 28), (11, 29),
                (25, 30), (26, 30)]
forest_keep = FOREST_DOORS + [(3, 2), (2, 2), (5, 2)]
forest = level(30, 32, [(3, 1), (4, 1), (3, 0), (4, 0), (25, 31), (26, 31)], forest_keep,
               spots(30, 32, (1, 2), 6), trees(30, 32, 4, 4))
STONES = [(4, 25), (14, 23), (26, 26), (26, 22), (30, 20), (13, 19), (5, 19), (17, 14), (13, 7), (6, 5)]
maze_keep = STONES + [(3, 26), (2, 26), (4, 28), (9, 2)]
maze = level(32, 30, [(4, 29), (5, 29), (3, 1), (4, 1), (3, 0), (4, 0)], maze_keep,
             spots(32, 30, (4,), 7), trees(32, 30, 5, 3))
west_keep = [(27, 1), (27, 2), (1, 9)]
west = level(30, 16, [(29, 1), (29, 2), (0, 1), (0, 2)], west_keep,
             spots(30, 16, (5, 6, 7, 8, 9), 4), trees(30, 16, 6, 5))
DISCS = [(5, 3), (12, 2), (12, 4), (6, 16), (15, 9), (22, 6), (8, 24), (5, 13), (21, 27), (13, 12), (27, 15), (10, 21), (15, 27),
         (14, 6), (23, 18)]
disc_keep = DISCS + [(2, 3), (2, 4), (18, 9)]
discs = level(30, 30, [(0, 2), (0, 3), (29, 26), (29, 27)], disc_keep,
              spots(30, 30, (3,), 8), trees(30, 30, 4, 5))
ROOM = [(4, 2), (4, 3), (3, 2), (4, 4), (4, 7), (6, 6), (9, 9)]
room = level(10, 10, [(1, 2), (1, 3)], ROOM)
pack('/0.pak', [('/0.map', village), ('/3.map', west)])
pack('/1.pak', [('/1.map', forest), ('/5.map', room)])
pack('/2.pak', [('/2.map', maze), ('/4.map', discs), ('/6.map', room), ('/7.map', room)])

midi('/bg.mid', [60, 64, 67, 72])
midi('/G/sound1.mid', [72, 67])
