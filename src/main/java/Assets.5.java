/*
 * A MIDP Canvas that loads a tile map from packed level bytes, keeps key state in static flags,
 * turns enemy Characters toward the player, runs timed skill sequences, and builds the text and
 * sizes of info panels and notices. Shared static fields such as state, frameCounter, menuOptions,
 * menuWidth and menuHeight carry results from the builder methods to the drawing code. keyPressed
 * and keyReleased write lastKey and the direction flags that handleDirection reads later.
 * loadLevel must run before any unit method, because their tile distances divide by tileWidth and
 * tileHeight, which come from the level data.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Assets extends Canvas implements Runnable {
    private static String labels[];

    private static String statLabels[];
    private static String effectLabels[];
    private static String gaugeNames[];
    /**
     * Row r describes the item whose 1-based id is r + 1; showItemInfo shows columns 2 and 3 for
     * kinds 0, 4 and 5.
     */
    private static String itemNames[][];

    private static String itemDetails[][];
    /**
     * Read per item row by showItemInfo: columns 1, 2, 3 and 6 are shown with a plus sign, column
     * 4 without one, and column 5 is the price.
     */
    private static int levelStats[][];
    /**
     * Column 0 picks which gauge line is shown (0 uses column 1, 1 uses column 4), and column 5 is
     * the price.
     */
    private static int itemStats[][];
    static boolean paused;
    /**
     * Holds the value state had just before showItemInfo switched screens.
     */
    private static byte lastState;
    /**
     * Numeric screen id; the methods here set it to 13, 15, 18, 20 and 24 to 30.
     */
    static byte state;
    /**
     * These four flags are read by handleDirection in the order up, down, inputLocked, enabled,
     * and keyReleased clears them unless Character.bossRage is set.
     */
    static boolean upPressed;
    static boolean downPressed;
    static boolean inputLocked;
    static boolean enabled;
    /**
     * While true, keyPressed drops every key; keyReleased clears it only when paused is set.
     */
    static boolean effectsOn;
    static final Font smallFont;
    static final int lineHeight;
    static StringTable gameData;
    public static int screenWidth;
    public static int screenHeight;
    private static Image mImages[];
    private static Image cursorImage2;
    /**
     * Indexed [x][y], mapCols by mapRows, and filled by loadLevel together with cellFlags, one
     * byte each per cell.
     */
    private byte mapLayers[][];
    private byte cellFlags[][];
    private Image mapImage;

    static Character player;
    private static int actorCount;

    private static int effectCount;
    private static Character sprites[];
    private static Bullet effects[];
    private int offsetX;
    private int offsetY;
    int mapCols;
    int mapRows;
    private int tileWidth;
    private int tileHeight;
    /**
     * Columns and rows of tiles needed to cover the screen, computed in loadLevel.
     */
    private int targetX;
    private int targetY;
    private boolean aggressiveMode;
    private boolean defensiveMode;
    /**
     * Also serves as the read position into the level bytes while loadLevel parses them.
     */
    private int pressTime;
    private int cursorIndex;
    static int frameCounter;
    boolean menuOpened = false;
    int level;
    boolean guardPhase = false;
    boolean cancelHeld = false;
    /**
     * Selects which timed schedule updateTransition runs; it starts at 1.
     */
    private int lane = 1;
    static boolean inBattle;
    /**
     * Frames elapsed in the current updateTransition sequence; reset to 0 when the sequence ends.
     */
    private static int combo;
    private static String menuOptions[];
    private static int panelY;
    private static int menuWidth;
    private static int menuHeight;
    private int cellSizes[];
    private boolean dirty;
    /**
     * Key code after keyPressed's mapping.
     */
    private int lastKey;
    private Image backgroundImage;

    private Image dialogImage;
    private Graphics screenGraphics;
    private Graphics bufferGraphics;
    private boolean exitRequested;
    public static int gameMode;

    /**
     * Parallel to directionCodes: the entry at the same index in directionCodes replaces a
     * matching action code.
     */
    private static byte actionCodes[];
    private static byte directionCodes[];
    private Menu battleMenu;
    private Menu controller;
    private Menu activeMenu;
    private static byte saveSlots[];
    private static byte handBytes[];
    private static byte codeFlags[];
    private static byte editFlags[];
    /**
     * Values below 4 make showItemInfo read saveSlots; other values read handBytes.
     */
    private static int selectedSlot;

    private static int handLimit;

    private static int handOffset;

    private static int digitIndex;

    private static int cursorIndex2;

    private static int inputDirection;

    private static int colIndex;

    private static int colStep;

    private static int cursorXAlt;

    private static int cursorYAlt;
    private int animStep = 0;
    private Image backBuffer;

    /**
     * Resets scrolling, puts the player into the next sprite slot, swaps in the map image, then
     * parses the level bytes. Layout: cols, rows, tileWidth, tileHeight, then two bytes per cell
     * (layer, flag), going along x inside each row. For example, a 2x1 map is [2, 1, w, h, L(0,0),
     * F(0,0), L(1,0), F(1,0)]. It always returns true.
     */
    private boolean loadLevel(String levelName, String imagePath) {
        offsetY = 0;
        offsetX = 0;
        exitRequested = true;

        clearImageCache();

        System.gc();

        cursorIndex = 0;

        // Takes the next slot and bumps actorCount, so a second call without the count being reset
        // elsewhere adds the player again.
        sprites[actorCount++] = player;
        player.reset();

        // pressTime is reused here as the byte cursor; it must start at 0 before the header is
        // read.
        pressTime = 0;

        String imageName = imagePath;
        Assets assets = this;
        assets.releaseImages();
        assets.mapImage = loadImage(imageName);
        System.gc();
        byte[] data = gameData.getBytes2(levelName);

        mapCols = data[pressTime++];
        mapRows = data[pressTime++];
        tileWidth = data[pressTime++];
        tileHeight = data[pressTime++];

        mapLayers = new byte[mapCols][mapRows];
        cellFlags = new byte[mapCols][mapRows];

        int y = 0;
        for (; y < mapRows; y++) {
            int x = 0;
            for (; x < mapCols; x++) {
                mapLayers[x][y] = data[pressTime++];
                cellFlags[x][y] = data[pressTime++];
            }
        }
        // A screen narrower than one tile leaves targetX at 0; otherwise one more tile than fits
        // whole is counted, e.g. 176 / 24 = 7 gives 8.
        if (screenWidth / tileWidth == 0) {
            targetX = screenWidth / tileWidth;
        } else {
            targetX = screenWidth / tileWidth + 1;
        }

        if (screenHeight / tileHeight == 0) {
            targetY = screenHeight / tileHeight;
        } else {
            targetY = screenHeight / tileHeight + 1;
        }

        // Both buffers are created only once, so their sizes come from the first level loaded.
        if (backgroundImage == null) {
            backgroundImage = Image.createImage((targetX + 1) * 24,
                    (targetY + 1) * 24);
        }

        if (dialogImage == null) {
            dialogImage = Image.createImage((targetX + 1) * 24, tileHeight);
        }

        // Each level load takes fresh Graphics from the kept buffers.
        screenGraphics = backgroundImage.getGraphics();
        bufferGraphics = dialogImage.getGraphics();

        mapImage.getWidth();
        mapImage.getHeight();

        return true;
    }

    /**
     * Drops the effect references up to effectCount and the map image so the garbage collector can
     * reclaim them; effectCount itself is left unchanged.
     */
    private void releaseImages() {
        int index = 0;
        for (; index < effectCount; index++) {
            effects[index] = null;
        }
        mapImage = null;

        System.gc();
    }

    // Maps raw key codes, number keys included, to soft-key codes.
    public static int mapSoftKey(int keyCode) {
        // Keys 50, 52, 53, 54 and 56 are the MIDP number keys 2, 4, 5, 6 and 8. Each folds into
        // the same code as a negative key, so 5 acts as fire and 2/8/4/6 act as directions. Any
        // unknown code, 0 included, yields -1.
        int result = 0;

        switch (keyCode) {
            case -7:
                result = -7;
                break;

            case -6:
            case -5:
            case 53:
                result = -5;
                break;

            case -4:
            case 54:
                result = -4;
                break;

            case -3:
            case 52:
                result = -3;
                break;

            case -2:
            case 56:
                result = -2;
                break;

            case -1:
            case 50:
                result = -1;
                break;

            default:
                result = -1;
        }
        return result;
    }

    /**
     * Stores the key in lastKey and marks dirty; nothing here acts on the key right away.
     */
    public final void keyPressed(int keyCode) {
        if (effectsOn) {
            return;
        }

        dirty = true;

        int code = keyCode;
        int mapped;
        // In mode 1 the sign is dropped before the lookup, so -12 and 12 both match an action code
        // of 12. The first match wins and returns early.
        if (gameMode == 1) {
            code = Math.abs(code);
            for (int index = 0; index < actionCodes.length; index++) {
                if (code == actionCodes[index]) {
                    mapped = directionCodes[index];
                    lastKey = mapped;
                    return;
                }
            }
        }

        // Outside a table match, -11 is folded into -7 and every other code passes through.
        mapped = (code == -11) ? -7 : code;
        lastKey = mapped;
    }

    /**
     * Finds the 1-based item id under the current cursor for the given kind, moves to the info
     * screen, and builds wrapped detail lines in menuOptions. Kinds 0, 4 and 5 read the item
     * tables; kinds 1 to 3 read the other tables.
     */
    private void showItemInfo(int kind) {
        int row;
        frameCounter = 0;
        inputDirection = 0;
        animStep = 0;
        lastState = state;
        row = 0;
        if (kind == 0) {
            if (selectedSlot < 4) {
                row = saveSlots[selectedSlot] - 1;
            } else {
                // Past the four slots, the id comes from handBytes at handLimit - handOffset.
                row = handBytes[handLimit - handOffset] - 1;
            }
            state = 18;
        } else if (kind == 1) {
            // For example, cursorIndex2 = 7 and digitIndex = 2 read codeFlags[1].
            row = codeFlags[cursorIndex2 - digitIndex * 3] - 1;
            state = 20;
        } else if (kind == 2) {
            // colStep << 1 is colStep * 2, so colIndex = 5 and colStep = 2 read index 1.
            row = codeFlags[colIndex - (colStep << 1)] - 1;
            state = 24;
        } else if (kind == 3) {
            row = editFlags[cursorXAlt - (cursorYAlt << 1)] - 1;
            state = 25;
        } else if (kind == 4) {
            row = handBytes[colIndex - (colStep << 1)] - 1;
            state = 24;
        } else if (kind == 5) {
            row = editFlags[cursorXAlt - (cursorYAlt << 1)] - 1;
            state = 25;
        }
        // Never read below.
        int extra = 0;

        if (kind == 0 || kind == 4 || kind == 5) {
            int price = levelStats[row][5];

            if (kind == 4) {
                // Kind 4 shows half the price, with integer division, so 15 becomes 7.
                price /= 2;
            }

            // Each stat is a label, a separator and a value on its own line, and the price line
            // comes last. The text is wrapped by splitText with 90 as its width argument.
            menuOptions = splitText(new StringBuffer()
                    .append(statLabels[0]).append("\uff1a")
                    .append(itemNames[row][2]).append("\n")
                    .append(statLabels[1]).append("\uff1a")
                    .append(itemNames[row][3]).append("\n")
                    .append(effectLabels[0]).append("\uff1a").append("+")
                    .append(levelStats[row][1]).append("\n")
                    .append(effectLabels[1]).append("\uff1a").append("+")
                    .append(levelStats[row][2]).append("\n")
                    .append(effectLabels[2]).append("\uff1a").append("+")
                    .append(levelStats[row][3]).append("\n")
                    .append(effectLabels[3]).append("\uff1a")
                    .append(levelStats[row][4]).append("\n")
                    .append(effectLabels[4]).append("\uff1a").append("+")
                    .append(levelStats[row][6]).append("\n").append("\u4ef7\u683c")
                    .append("\uff1a").append(price).append("\u91d1\u5e01")
                    .toString(), 90);
        } else if (kind >= 1 && kind <= 3) {
            int price = itemStats[row][5];
            // Kind 2 halves the price the same way kind 4 does.
            if (kind == 2) {
                price /= 2;
            }

            String text = "";

            // When column 0 is neither 0 nor 1, no gauge line appears and the price follows the
            // two name lines directly.
            if (itemStats[row][0] == 0) {
                text = new StringBuffer().append(gaugeNames[0]).append("\uff1a")
                        .append("+").append(itemStats[row][1]).append("\n")
                        .toString();
            } else if (itemStats[row][0] == 1) {
                text = new StringBuffer().append(gaugeNames[1]).append("\uff1a")
                        .append("+").append(itemStats[row][4]).append("\n")
                        .toString();
            }

            menuOptions = splitText(new StringBuffer()
                    .append(statLabels[0])
                    .append("\uff1a")
                    .append(itemDetails[row][1])
                    .append("\n")
                    .append(statLabels[1])
                    .append("\uff1a")
                    .append(itemDetails[row][2])
                    .append("\n")
                    .append(text)
                    .append("\u4ef7\u683c")
                    .append("\uff1a")
                    .append(price)
                    .append("\u91d1\u5e01")
                    .toString(), 90);
        }
        // The width is fixed; the height uses panelY as it stands at this point plus one line and
        // an 8 pixel margin.
        menuWidth = 124;
        menuHeight = panelY + lineHeight
                + 8;
    }

    /**
     * Sizes a one-line notice box as text width + 24 by lineHeight + 18, and sets the matching
     * state (kind -1 gives 30, 0 gives 13, 1 to 4 give 26 to 29). Only kinds -1 and 0 reset
     * frameCounter, and any other kind changes nothing.
     */
    public static void showNotice(int kind) {
        if (kind == -1) {
            frameCounter = 0;
            menuWidth = smallFont.stringWidth("\u4efb\u52a1\u5b8c\u6210\uff01")
                    + 4 + 20;
            menuHeight = lineHeight
                    + 8 + 10;
            state = 30;
        } else if (kind == 0) {
            frameCounter = 0;
            menuWidth = smallFont.stringWidth("\u6218\u6597\u5931\u8d25") + 4
                    + 20;
            menuHeight = lineHeight
                    + 8 + 10;
            state = 13;
        } else if (kind == 1) {
            menuWidth = smallFont.stringWidth("\u91d1\u5e01\u4e0d\u591f\uff01") + 4
                    + 20;
            menuHeight = lineHeight
                    + 8 + 10;
            state = 26;
        } else if (kind == 2) {
            menuWidth = smallFont.stringWidth("\u7b49\u7ea7\u4e0d\u591f\uff01") + 4
                    + 20;
            menuHeight = lineHeight
                    + 8 + 10;
            state = 27;
        } else if (kind == 3) {
            menuWidth = smallFont.stringWidth("\u7bb1\u5b50\u5df2\u6ee1\uff01") + 4
                    + 20;
            menuHeight = lineHeight
                    + 8 + 10;
            state = 28;
        } else if (kind == 4) {
            menuWidth = smallFont.stringWidth("\u6b63\u5728\u4fdd\u5b58\u6570\u636e...")
                    + 4 + 20;
            menuHeight = lineHeight
                    + 8 + 10;
            state = 29;
        }
    }

    /**
     * Draws a numeric string from one strip image of glyph cells, each cellWidth wide: '0' to '9'
     * are cells 0 to 9 and '/' is cell 10. Other characters give out-of-range cell numbers.
     */
    private static void drawDigits(Graphics graphics, String text, Image digits,
                                   int x, int y, int cellWidth) {
        int offset = 0;
        int height = digits.getHeight();

        int index = 0;

        for (; index < text.length(); index++) {
            int digit;
            if (text.charAt(index) == '/') {
                digit = 10;
            } else {
                digit = text.charAt(index) - 48;
            }

            // The clip shows one cell, and the strip is shifted so that its cell digit lands
            // there. For example, '3' at index 1 with cellWidth 8 clips x+8..x+16 and draws the
            // strip at x-16, so strip pixels 24..32 show. The clip of the last cell stays set on
            // return.
            graphics.setClip(x + index * cellWidth, y, cellWidth, height);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawImage(digits, x + (index - digit) * cellWidth, y, 20);
        }
    }

    /**
     * Loads /p0.png, /p1.png and /p2.png into slots 0 to 2.
     */
    private Image[] loadPlayerImages() {
        Image[] images = new Image[3];

        int stance = 0;
        for (; stance < 3; stance++) {
            images[stance] = loadImage(new StringBuffer().append("/p")
                    .append(stance).append(".png").toString());
        }
        return images;
    }

    private void initMenu() {
        // The two vertical positions lie one mImages[0] height below and above the screen bottom,
        // so mImages must already be loaded.
        battleMenu = new Menu(mImages, null, 0,
                screenHeight + mImages[0].getHeight(), 0, screenHeight
                - mImages[0].getHeight(), 0, -5, 20, (byte) 1);

        state = 15;
        frameCounter = 0;
    }

    /**
     * Clears held-key flags unless a boss rage is active. On the fire keys (-5 or number 5), it
     * also settles the charge bar and resets the intro and rage state.
     */
    protected final void keyReleased(int keyCode) {
        // This test must come before paused is cleared below, or effectsOn would never be
        // released.
        if (paused) {
            effectsOn = false;
        }
        if (!Character.bossRage) {
            paused = false;
        }

        dirty = false;
        if (!Character.bossRage) {
            enabled = false;
            inputLocked = false;
            downPressed = false;
            upPressed = false;
        }

        if (keyCode == -5 || keyCode == 53) {
            // A full bar (width 15) adds 50 to sightRange, capped at stepCount. For example, 80
            // with a stepCount of 100 gives 130, which is cut to 100. The bar also sets a 6-tick
            // particle timer and moves level 2 on to 3.
            if (Character.barWidth == 15) {
                if (player.sightRange < player.stepCount) {
                    player.sightRange += 50;
                }

                if (player.sightRange > player.stepCount) {
                    player.sightRange = player.stepCount;
                }
                menuOpened = true;
                player.particleTimer = 6;

                if (level == 2) {
                    level++;
                }
            }
            // These resets apply on every fire release, whether or not the bar was full.
            Character.introDone = true;
            Character.rageTimer = 0;
            Character.barWidth = 0;
        }
    }

    /**
     * Runs one frame of a timed skill sequence while inBattle, using combo as the frame count.
     * Lane 2 has its own schedule; every other lane fires an effect on frame 1 numbered lane - 1
     * (lane 1 uses 1).
     */
    private void updateTransition() {
        if (inBattle) {
            combo++;

            if (lane != 2) {
                if (combo == 1) {
                    Bullet.initialized = true;

                    // Lane 4 fires its effect without changing the player state.
                    if (lane != 4) {
                        player.setState((byte) 1);
                    }
                    spawnSkillEffect((lane > 1) ? (lane - 1) : lane);
                }

                // Lane 1 alone repeats the effect on frames 6 and 11.
                if (lane == 1) {
                    if (combo == 6) {
                        player.setState((byte) 1);
                        spawnSkillEffect(1);
                    }
                    if (combo == 11) {
                        player.setState((byte) 1);
                        spawnSkillEffect(1);
                    }
                }

                // Lane 4 ends after 3 frames and the other non-2 lanes after 15; ending clears the
                // flags and zeroes combo for the next sequence.
                if (combo == ((lane == 4) ? 3 : 15)) {
                    inBattle = false;
                    combo = 0;

                    Bullet.initialized = false;
                }
            }

            // Lane 2 sets state 1 on frame 1, state 2 on frame 6, and ends on frame 11, with
            // cancelHeld set only in between.
            if (lane == 2) {
                if (combo == 1) {
                    Bullet.initialized = true;
                    cancelHeld = true;
                    player.setState((byte) 1);
                }

                if (combo == 6) {
                    player.setState((byte) 2);
                }

                if (combo == 11) {
                    inBattle = false;
                    combo = 0;

                    Bullet.initialized = false;
                    cancelHeld = false;
                }
            }
        }
    }

    private void redraw() {
        // serviceRepaints blocks until the queued paint has run, so the frame is on screen before
        // this returns.
        repaint();
        serviceRepaints();
    }

    /**
     * Moves the player by the first held direction flag in the order up, down, inputLocked,
     * enabled, or restarts the player animation when none is held.
     */
    private void handleDirection(int direction) {

        if (upPressed) {
            // While paused an extra move runs first, with 2 as its second argument (1 during a
            // boss rage), so a paused frame moves twice.
            if (paused && !Character.bossRage) {
                movePlayer(2, 2);
            }
            if (paused && Character.bossRage) {
                movePlayer(2, 1);
            }

            movePlayer(2, 1);
        } else if (downPressed) {
            if (paused && !Character.bossRage) {
                movePlayer(1, 2);
            }
            if (paused && Character.bossRage) {
                movePlayer(1, 1);
            }

            movePlayer(1, 1);
        } else if (inputLocked) {
            if (paused && !Character.bossRage) {
                movePlayer(4, 2);
            }
            if (paused && Character.bossRage) {
                movePlayer(4, 1);
            }

            movePlayer(4, 1);
        } else if (enabled) {
            if (paused && !Character.bossRage) {
                movePlayer(3, 2);
            }
            if (paused && Character.bossRage) {
                movePlayer(3, 1);
            }

            movePlayer(3, 1);
        } else {
            player.startAnim();
        }
    }

    /**
     * Turns a unit toward the player and lets it attack when near. Distances are whole tiles, so
     * offsets smaller than a tile count as 0. Within each 20-frame cycle, frames 0 to 9 prefer the
     * horizontal axis and frames 10 to 19 the vertical one, with a reach of 3 tiles. The return
     * value is always false.
     */
    private boolean chaseUnit(Character unit) {
        if (unit.paused) {
            return false;
        }

        int dx = Math.abs(unit.offX - player.offX) / tileWidth;
        int dy = Math.abs(unit.offY - player.offY) / tileHeight;

        if (frameCounter % 20 < 10) {
            if (dx <= 3 && dx >= 0) {
                // Stance 3 faces a unit on the player's right toward the player, and stance 4
                // faces a unit on the left.
                if (unit.offX > player.offX) {
                    unit.setStance(3);

                    // Attacks need a nonzero distance. Type 2 fires effect 5 from 1 tile on every
                    // fifth frame; type 4 fires effect 7 from 1 tile on every frame; type 3 fires
                    // effect 6 from 2 tiles on every fifth frame.
                    if (dx <= 1 && dx > 0) {
                        if (unit.type == 2 && frameCounter % 5 == 1) {
                            spawnMonsterEffect(unit, 5);
                        }
                        if (unit.type == 4) {
                            spawnMonsterEffect(unit, 7);
                        }
                    }

                    if (dx <= 2 && dx > 0) {
                        if (unit.type == 3 && frameCounter % 5 == 1) {
                            spawnMonsterEffect(unit, 6);
                        }
                    }
                } else if (unit.offX < player.offX) {
                    unit.setStance(4);

                    if (dx <= 1 && dx > 0) {
                        if (unit.type == 2 && frameCounter % 5 == 1) {
                            spawnMonsterEffect(unit, 5);
                        }
                        if (unit.type == 4) {
                            spawnMonsterEffect(unit, 7);
                        }
                    }

                    if (dx <= 2 && dx > 0) {
                        if (unit.type == 3 && frameCounter % 5 == 1) {
                            spawnMonsterEffect(unit, 6);
                        }
                    }
                }
            } else if (dx == 0 && dy <= 3 && dy >= 0) {
                // Stance 1 faces a unit below the player upward, and stance 2 faces a unit above
                // downward.
                if (unit.offY > player.offY) {
                    unit.setStance(1);
                } else if (unit.offY < player.offY) {
                    unit.setStance(2);
                }
            }
        } else {
            if (dy <= 3 && dy >= 0) {
                if (unit.offY > player.offY) {
                    unit.setStance(1);

                    if (dy <= 1 && dy > 0) {
                        if (unit.type == 2 && frameCounter % 5 == 1) {
                            spawnMonsterEffect(unit, 5);
                        }

                        if (unit.type == 4) {
                            spawnMonsterEffect(unit, 7);
                        }
                    }
                    if (dy <= 2 && dy > 0) {
                        if (unit.type == 3 && frameCounter % 5 == 1) {
                            spawnMonsterEffect(unit, 6);
                        }
                    }
                } else if (unit.offY < player.offY) {
                    unit.setStance(2);

                    if (dy <= 1 && dy > 0) {
                        if (unit.type == 2 && frameCounter % 5 == 1) {
                            spawnMonsterEffect(unit, 5);
                        }
                        if (unit.type == 4) {
                            spawnMonsterEffect(unit, 7);
                        }
                    }
                    if (dy <= 2 && dy > 0) {
                        if (unit.type == 3 && frameCounter % 5 == 1) {
                            spawnMonsterEffect(unit, 6);
                        }
                    }
                }
            } else if (dy == 0 && dx <= 3 && dx >= 0) {
                if (unit.offX > player.offX) {
                    unit.setStance(3);
                } else if (unit.offX < player.offX) {
                    unit.setStance(4);
                }
            }
        }

        // When the unit is blocked, aggressive mode turns it to the opposite stance (1 and 2 swap,
        // 3 and 4 swap), and defensive mode sets it to state 1 instead. When it is not blocked it
        // advances.
        if (!canMove(unit)) {
            int facing = 1;

            if (aggressiveMode) {
                switch (unit.stance) {
                    case 1:
                        facing = 2;
                        break;

                    case 2:
                        facing = 1;
                        break;

                    case 3:
                        facing = 4;
                        break;

                    case 4:
                        facing = 3;
                        break;
                }

                turnSprite(unit, (byte) facing);
            } else if (defensiveMode) {
                unit.setState((byte) 1);
            }
        } else {
            advanceSprite(unit);
        }
        return false;
    }

    /**
     * Like chaseUnit, but the distances are measured from the point (offX + 20, offY + 10), there
     * are no attacks, and the 60-frame cycle spends frames 0 to 34 on the horizontal axis and 35
     * to 59 on the vertical one.
     */
    private boolean patrolUnit(Character unit) {
        int dx = 0;
        int dy = 0;
        if (unit.paused) {
            return false;
        }
        // Only types above 20 compute distances; for the rest dx and dy stay 0, so every range
        // test passes and only the sign of the offset decides the stance.
        if (unit.type > 20) {
            dx = Math.abs((unit.offX + 20) - player.offX) / tileWidth;
            dy = Math.abs((unit.offY + 10) - player.offY) / tileHeight;
        }

        if (frameCounter % 60 < 35) {
            if (dx <= 3 && dx >= 0) {
                if (unit.offX + 20 > player.offX) {
                    unit.setStance(3);
                } else if (unit.offX + 20 < player.offX) {
                    unit.setStance(4);
                }
            } else if (dx == 0 && dy <= 3 && dy >= 0) {
                if (unit.offY + 10 > player.offY) {
                    unit.setStance(1);
                } else if (unit.offY + 10 < player.offY) {
                    unit.setStance(2);
                }
            }
        }

        if (frameCounter % 60 >= 35) {
            if (dy <= 3 && dy >= 0) {
                if (unit.offY + 10 > player.offY) {
                    unit.setStance(1);
                } else if (unit.offY + 10 < player.offY) {
                    unit.setStance(2);
                }
            } else if (dy == 0 && dx <= 3 && dx >= 0) {
                if (unit.offX + 20 > player.offX) {
                    unit.setStance(3);
                } else if (unit.offX + 20 < player.offX) {
                    unit.setStance(4);
                }
            }
        }

        if (!canMove(unit)) {
            int facing = 1;

            if (aggressiveMode) {
                switch (unit.stance) {
                    case 1:
                        facing = 2;
                        break;

                    case 2:
                        facing = 1;
                        break;

                    case 3:
                        facing = 4;
                        break;

                    case 4:
                        facing = 3;
                        break;
                }
                turnSprite(unit, (byte) facing);
            } else if (defensiveMode) {
                unit.setState((byte) 1);
            }
        } else {
            advanceSprite(unit);
        }
        return false;
    }

    /**
     * Turns a unit using the point (offX + 20, offY + 30) with a reach of 4 tiles, over a 60-frame
     * cycle. Frames 0 to 24 face horizontally. Frames 25 to 35 set guardPhase and leave the facing
     * alone. Frames 36 to 59 clear guardPhase and face vertically.
     */
    private boolean guardUnit(Character unit) {
        int dx = 0;
        int dy = 0;
        if (unit.paused) {
            return false;
        }
        int dxWide = Math.abs((unit.offX + 20) - player.offX) / tileWidth;
        int dyWide = Math.abs((unit.offY + 30) - player.offY) / tileHeight;

        if (frameCounter % 60 < 25) {
            if (dxWide <= 4 && dxWide >= 0) {
                if (unit.offX + 20 > player.offX) {
                    unit.setStance(3);
                } else if (unit.offX + 20 < player.offX) {
                    unit.setStance(4);
                }
            }
        }

        if (frameCounter % 60 >= 25 && frameCounter % 60 <= 35) {
            guardPhase = true;
        }

        if (frameCounter % 60 > 35) {
            guardPhase = false;
            if (dyWide <= 4 && dyWide >= 0) {
                if (unit.offY + 30 > player.offY) {
                    unit.setStance(1);
                } else if (unit.offY + 30 < player.offY) {
                    unit.setStance(2);
                }
            }
        }

        // Blocked units react the same way as in chaseUnit; the return value is always false.
        if (!canMove(unit)) {
            int facing = 1;

            if (aggressiveMode) {
                switch (unit.stance) {
                    case 1:
                        facing = 2;
                        break;

                    case 2:
                        facing = 1;
                        break;

                    case 3:
                        facing = 4;
                        break;

                    case 4:
                        facing = 3;
                        break;
                }
                turnSprite(unit, (byte) facing);
            } else if (defensiveMode) {
                unit.setState((byte) 1);
            }
        } else {
            advanceSprite(unit);
        }
        return false;
    }
}
