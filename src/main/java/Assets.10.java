/*
 * Runs the combat side of a canvas game: melee hit tests, damage, knockback, death handling and
 * kill rewards, plus spawning of projectile and hit-spark effects and the text pop-ups shown by
 * the menu. All actors live in the shared static sprites array and all effects in the static
 * effects pool, which addEffect fills and other code reads by effectCount. checkPlayerAttacks
 * tests one attacker against the other visible actors and, on the first hit, adjusts hp and
 * position, then goes on to rewardPlayerKill when the player lands a killing blow.
 * spawnSkillEffect and spawnMonsterEffect place a Bullet next to an actor by its stance, where 1
 * to 4 mean up, down, left and right. showMessage picks a string by kind, level and stage, wraps
 * it into a Menu, and sets state to 8.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class Assets extends Canvas implements Runnable {
    private static String[] labels;
    private static String[] itemNames2;
    private static String[] newbieHint;
    private static String[] merchantDialogue;
    /**
     * Picked by stage in showMessage kind 16: stages 0, 1, 2, 4 and 7 map to entries 0 to 4.
     */
    private static String[] mazeHints;
    private static String[] monsterNames;
    /**
     * Rows are indexed by the values in dataBuffer, and column 1 holds the name shown when that
     * equipment is awarded.
     */
    private static String[][] equipmentData;
    /**
     * Rows are indexed by the values in collisionData, and column 0 holds the name shown when that
     * item goes into the box.
     */
    private static String[][] boxItemInfo;
    /**
     * Each entry is a row index into equipmentData; rewards pass the index plus one to addToDeck.
     */
    private static byte[] dataBuffer;
    /**
     * Each entry is a row index into boxItemInfo; rewards pass the index plus one to placeInRow.
     */
    private static byte[] collisionData;
    /**
     * Shared screen state; showMessage sets it to 8 after it builds the text menu.
     */
    static byte state;
    public static int screenWidth;
    static Random random;
    static Image bannerImage;
    static Actor player;
    /**
     * Number of used slots in sprites; hit tests scan only indices below it.
     */
    private static int actorCount;
    /**
     * High-water mark of the effects pool. Slots below it may be null, and addEffect reuses those
     * before it grows the count.
     */
    private static int effectCount;
    private static Actor[] sprites;
    private static Bullet[] effects;
    /**
     * With tileWidth and tileHeight these give the map size in pixels, which limits knockback.
     */
    int mapCols;
    int mapRows;
    private int tileWidth;
    private int tileHeight;
    boolean leveledUp = false;
    private int exitCode;
    /**
     * Decremented only when a non-player actor dies while stage is 5.
     */
    int enemiesLeft;
    boolean bossDefeated = false;
    static boolean canScroll;
    int level;
    /**
     * When set, a player hit heals the player and uses a different spark image.
     */
    boolean cancelHeld = false;
    private long[] timestamps = new long[4];
    /**
     * Selects the spread of the basic skill shot: 1 centres it, 6 shifts it 5 pixels one way and
     * 11 shifts it 5 pixels the other way.
     */
    private static int combo;
    public int stage;
    private Menu mainMenu;
    private Menu subMenu;
    private Image cachedImage;

    /**
     * Tests one attacker's swing against the other visible actors and applies the result of the
     * first hit found. The attacker is skipped when its type is 10 to 18 or when it is paused. It
     * only strikes while its state is 1, 2 or 3.
     */
    private void checkPlayerAttacks(Actor attacker) {
        if (attacker.type >= 10 && attacker.type <= 17 || attacker.type == 18 || attacker.paused) {
            return;
        }
        if (attacker.state == 2 || attacker.state == 1 || attacker.state == 3) {
            // This loop returns after the first hit, so one call damages at most one target.
            for (int index = 0; index < this.actorCount; index++) {
                if (this.sprites[index] != attacker && this.isVisible(this.sprites[index])) {
                    int hit = 0;
                    byte stance = attacker.stance;
                    // Per-target tweaks to the sideways hitbox: [0] and [2] are the x shift and
                    // width change for a left swing, [1] and [3] the same for a right swing. They
                    // are chosen by the target's type, not the attacker's.
                    int[] offsets = { 0, 0, 0, 0 };
                    switch (this.sprites[index].type) {
                    case 21:
                        offsets[0] = 11;
                        offsets[1] = 11;
                        offsets[2] = -33;
                        offsets[3] = -33;
                        break;
                    case 23:
                        offsets[0] = -20;
                        offsets[1] = 0;
                        offsets[2] = 0;
                        offsets[3] = 0;
                        break;
                    default:
                        offsets[0] = -10;
                        offsets[1] = 5;
                        offsets[2] = -5;
                        offsets[3] = -5;
                        break;
                    }
                    // Up and down swings test the upper or lower half of the attacker's frame;
                    // left and right swings test a side strip. The target's intersects decides the
                    // hit.
                    switch (stance) {
                    default:
                        break;
                    case 1 /* 向上 */:
                    case 2 /* 向下 */:
                        if (stance == 1) {//上部
                            // An attacker of type 23 has its upward box raised by 30 pixels.
                            if (this.sprites[index].intersects(attacker.offX, attacker.offY - (attacker.type == 23 ? 30 : 0), attacker.frameWidth, attacker.frameHeight / 2)) {
                                // Targets of type 10 to 20 take no damage; the break leaves hit at
                                // 0, so nothing further happens for them.
                                if (this.sprites[index].type >= 10 && this.sprites[index].type <= 20) {
                                    break;
                                }
                                int amount;
                                // Base damage is jumpHeight minus the target's attackRadius,
                                // tripled when the player (type 0) attacks in state 3. For
                                // jumpHeight 100 and attackRadius 20, a normal hit gives 80 and a
                                // state-3 player hit gives 240. A negative result is replaced by a
                                // random 10 to 19; the >>> 1 keeps the value non-negative before
                                // the modulo.
                                if ((amount = attacker.type == 0 && attacker.state == 3 ? (attacker.jumpHeight - this.sprites[index].attackRadius) * 3 : attacker.jumpHeight - this.sprites[index].attackRadius) < 0) {
                                    amount = (this.random.nextInt() >>> 1) % 10 + 10;
                                }
                                if (this.sprites[index].type != 0) {
                                    // Non-player targets lose an eighth of the amount, for example
                                    // 80 / 8 = 10 hp, or 240 / 8 = 30. The player always loses a
                                    // flat 5 instead.
                                    this.sprites[index].hp -= amount / 8;
                                }
                                if (this.sprites[index].type == 0) {
                                    this.sprites[index].hp -= 5;
                                }
                                hit = 1;
                            }
                            break;
                        }


                        if (this.sprites[index].intersects(attacker.offX, attacker.offY + attacker.frameHeight / 2, attacker.frameWidth, attacker.frameHeight / 2)) {
                            if (this.sprites[index].type >= 10 && this.sprites[index].type <= 20) {
                                break;
                            }
                            int amount;
                            if ((amount = attacker.type == 0 && attacker.state == 3 ? (attacker.jumpHeight - this.sprites[index].attackRadius) * 3 : attacker.jumpHeight - this.sprites[index].attackRadius) < 0) {
                                amount = (this.random.nextInt() >>> 1) % 10 + 10;
                            }
                            if (this.sprites[index].type != 0) {
                                this.sprites[index].hp -= amount / 8;
                            }
                            if (this.sprites[index].type == 0) {
                                this.sprites[index].hp -= 5;
                            }
                            hit = 1;
                        }
                        break;
                    case 3 /* 向左 */:
                    case 4 /* 向右 */:
                        if (stance == 3) {
                            // Left box: starts at offX + offsets[0] and is half the frame wide
                            // plus offsets[2]. With the default offsets and frameWidth 40 it spans
                            // x - 10 with width 15.
                            if (this.sprites[index].intersects(attacker.offX + offsets[0], attacker.offY, attacker.frameWidth / 2 + offsets[2], attacker.frameHeight)) {
                                if (this.sprites[index].type >= 10 && this.sprites[index].type <= 20) {
                                    break;
                                }
                                int amount;
                                if ((amount = attacker.type == 0 && attacker.state == 3 ? (attacker.jumpHeight - this.sprites[index].attackRadius) * 3 : attacker.jumpHeight - this.sprites[index].attackRadius) < 0) {
                                    amount = (this.random.nextInt() >>> 1) % 10 + 10;
                                }
                                if (this.sprites[index].type != 0) {
                                    this.sprites[index].hp -= amount / 8;
                                }
                                if (this.sprites[index].type == 0) {
                                    this.sprites[index].hp -= 5;
                                }
                                hit = 1;
                            }
                            break;
                        }
                        // Right box: a type 23 attacker covers its whole left half. Others start
                        // at the midpoint plus offsets[1] and are a quarter frame wide plus
                        // offsets[3]. With frameWidth 40 and the default offsets that is x + 25,
                        // width 5.
                        if (this.sprites[index].intersects(attacker.offX + (attacker.type == 23 ? 0 : attacker.frameWidth / 2) + offsets[1], attacker.offY, attacker.frameWidth / (2 * (attacker.type == 23 ? 1 : 2)) + offsets[3], attacker.frameHeight)) {
                            if (this.sprites[index].type >= 10 && this.sprites[index].type <= 20) {
                                break;
                            }
                            int amount;
                            if ((amount = attacker.type == 0 && attacker.state == 3 ? (attacker.jumpHeight - this.sprites[index].attackRadius) * 3 : attacker.jumpHeight - this.sprites[index].attackRadius) < 0) {
                                amount = (this.random.nextInt() >>> 1) % 10 + 10;
                            }
                            if (this.sprites[index].type != 0) {
                                this.sprites[index].hp -= amount / 8;
                            }
                            if (this.sprites[index].type == 0) {
                                this.sprites[index].hp -= 5;
                            }
                            hit = 1;
                        }
                        break;
                    }
                    if (hit != 0) {
                        // Knockback applies only to non-player targets that lie fully inside the
                        // map with a one-tile margin on the right and bottom edges.
                        if (this.sprites[index].type != 0 && this.sprites[index].offX > 0 && this.sprites[index].offX + this.sprites[index].frameWidth < this.mapCols * this.tileWidth - this.tileWidth && this.sprites[index].offY > 0 && this.sprites[index].offY + this.sprites[index].frameHeight < this.mapRows * this.tileHeight - this.tileHeight) {
                            int savedX = this.sprites[index].offX;
                            int savedY = this.sprites[index].offY;
                            // An up hit pushes 6 pixels; the other directions push 4.
                            switch (stance) {
                            case 1 /* 向上 */:
                                this.sprites[index].offY -= 6;
                                break;
                            case 2 /* 向下 */:
                                this.sprites[index].offY += 4;
                                break;
                            case 3 /* 向左 */:
                                this.sprites[index].offX -= 4;
                                break;
                            case 4 /* 向右 */:
                                this.sprites[index].offX += 4;
                                break;
                            }
                            // If the pushed position is blocked, the saved coordinates are
                            // restored, so knockback never moves a target into a blocked spot.
                            if (!this.canMove(this.sprites[index])) {
                                this.sprites[index].offX = savedX;
                                this.sprites[index].offY = savedY;
                            }
                        }
                        // Hp is clamped to 0. A dead non-player target is paused rather than
                        // removed, so it stays in sprites.
                        if (this.sprites[index].hp <= 0) {
                            this.sprites[index].hp = 0;
                            if (this.sprites[index].type != 0) {
                                this.sprites[index].paused = true;
                                if (this.stage == 5) {
                                    this.enemiesLeft--;
                                }
                            }
                            // Only kills made by the player give rewards.
                            if (attacker == this.player) {
                                this.rewardPlayerKill(this.sprites[index]);
                            }
                            if (this.sprites[index] == this.player) {
                                showNotice(0);
                            }
                            // Killing either type 21 or type 22 sets bossDefeated; a type 21 kill
                            // on stage 8 also shows notice -1.
                            if (this.sprites[index].type == 21) {
                                this.bossDefeated = true;
                            }
                            if (this.sprites[index].type == 22) {
                                this.bossDefeated = true;
                            }
                            if (this.stage == 8 && this.sprites[index].type == 21) {
                                showNotice(-1);
                            }
                        } else {
                            // The pop-up value uses the base damage, multiplied by 5 instead of 3
                            // for a state-3 player attack, and divided by 8. With a base of 80,
                            // that gives 50. The timers are reset only once they reach 20, so a
                            // running pop-up is not restarted.
                            this.sprites[index].popupValue = (attacker.type == 0 && attacker.state == 3 ? (attacker.jumpHeight - this.sprites[index].attackRadius) * 5 : attacker.jumpHeight - this.sprites[index].attackRadius) / 8;
                            this.player.popupValue = 20;
                            if (this.sprites[index].popupTimer >= 20) {
                                this.sprites[index].popupTimer = 0;
                            }
                            if (this.player.bonusTimer >= 20) {
                                this.player.bonusTimer = 0;
                            }
                        }
                        if (attacker.type == 0) {
                            if (this.cancelHeld) {
                                // The check is made before the 20 is added, so hp can end up to 20
                                // above maxHp.
                                if (this.player.hp <= this.player.maxHp) {
                                    this.player.hp += 20;
                                }
                                // The spark is centred on the target using a sixth of the image
                                // width, or a quarter in the else branch. A type 23 target in
                                // state 1 shifts it a further 43 or 48 pixels left.
                                this.addEffect(new Bullet(-1, Actor.rageFrames[4], 3, this.sprites[index].offX + this.sprites[index].frameWidth / 2 - Actor.rageFrames[4].getWidth() / 6 - (this.sprites[index].type == 23 && this.sprites[index].state == 1 ? 43 : 0), this.sprites[index].offY + this.sprites[index].frameHeight / 2 - Actor.rageFrames[4].getHeight() / 2, 0, 0, 3, 0, (byte) 1, (byte) 0));
                            } else {
                                this.addEffect(new Bullet(-1, Actor.rageFrames[0], 2, this.sprites[index].offX + this.sprites[index].frameWidth / 2 - Actor.rageFrames[0].getWidth() / 4 - (this.sprites[index].type == 23 && this.sprites[index].state == 1 ? 48 : 0), this.sprites[index].offY + this.sprites[index].frameHeight / 2 - Actor.rageFrames[0].getHeight() / 2, 0, 0, 2, 0, (byte) 1, (byte) 0));
                            }
                        }
                        if (attacker.type == 3) {
                            this.addEffect(new Bullet(-1, Actor.rageFrames[1], 2, this.sprites[index].offX + this.sprites[index].frameWidth / 2 - Actor.rageFrames[1].getWidth() / 4, this.sprites[index].offY + this.sprites[index].frameHeight / 2 - Actor.rageFrames[1].getHeight() / 2, 0, 0, 2, 0, (byte) 1, (byte) 0));
                        }
                        // Attackers other than the player (type 0) and type 3 get a generic effect
                        // at the target's centre instead of a sprite spark.
                        if (attacker.type != 3 && attacker.type != 0) {
                            this.addEffect(new Bullet(5, this.sprites[index].offX + this.sprites[index].frameWidth / 2, this.sprites[index].offY + this.sprites[index].frameHeight / 2, 20, 20, 25, 4));
                        }
                        return;
                    }
                }
                // For any attacker other than the player, the loop stops after the first slot, so
                // only sprites[0] is tested.
                if (attacker != this.player) {
                    return;
                }
            }
        }
    }

    /**
     * Applies the player's rewards for a kill. It always adds jumpHeight / 10 to idleTimer and
     * calls addReserve. It then rolls 0 to 4: 0 gives jumpHeight / 10 gold to weight, 1 tries to
     * put a random box item in place, 2 adds a random equipment card, and 3 or 4 give nothing
     * extra. A victim with jumpHeight 150 gives 15 on the gold roll.
     */
    public final void rewardPlayerKill(Actor victim) {
        this.player.idleTimer += victim.jumpHeight / 10;
        addReserve(this.player.stepCount / 5);
        int roll = Math.abs(this.random.nextInt()) % 5;
        int extra = 0;
        if (roll == 0) {
            this.player.weight += victim.jumpHeight / 10;
            this.player.message = new StringBuffer("获得金币 ").append(victim.jumpHeight / 10).toString();
        } else if (roll == 1) {
            int slot;
            // A random slot of 3 gives no item and no message.
            if ((slot = Math.abs(this.random.nextInt()) % this.collisionData.length) != 3) {
                // placeInRow reports whether there was room. When it fails, the message becomes
                // the box-full notice.
                if (placeInRow((byte) (this.collisionData[slot] + 1))) {
                    this.player.message = new StringBuffer("获得").append(this.boxItemInfo[this.collisionData[slot]][0]).toString();
                } else {
                    this.player.message = "箱子已满！";
                }
            }
        } else if (roll == 2) {
            int slot = Math.abs(this.random.nextInt()) % this.dataBuffer.length;
            addToDeck((byte) (this.dataBuffer[slot] + 1));
            this.player.message = new StringBuffer("获得").append(this.equipmentData[this.dataBuffer[slot]][1]).toString();
        }
        // playTurn decides the level-up from frameRate. leveledUp is never cleared here, so once
        // set it stays true until other code resets it.
        if (playTurn(this.player.frameRate)) {
            this.leveledUp = true;
            this.player.message = "等级提升！";
        }
        // textTimer is reset to 0, which restarts the message display, only when the roll produced
        // a message or a level-up happened and the previous message has run for at least 20.
        if (roll > 2 && !this.leveledUp || this.player.textTimer < 20) {
            return;
        }
        this.player.textTimer = 0;
    }

    /**
     * Puts the bullet in the first null slot below effectCount, or else appends it and raises
     * effectCount. The effects array must have room for the new index.
     */
    public static void addEffect(Bullet bullet) {
        int added = 0;
        for (int index = 0; index < effectCount; index++) {
            if (effects[index] == null) {
                effects[index] = bullet;
                added = 1;
                break;
            }
        }
        if (added == 0) {
            effects[effectCount++] = bullet;
        }
    }

    /**
     * Spawns the player's skill effect for slot 1 to 3, placed by the player's stance (1 to 4)
     * and, for slot 1, by combo. Slot 1 uses skinFrames[0] for the current stance; higher slots
     * use rskIcons[slot - 2]. Only slots 1 to 3 add an effect.
     */
    private void spawnSkillEffect(int slot) {
        int x = 0;
        int y = 0;
        int vx = 0;
        int vy = 0;
        byte stance = 0;
        int imgW = 0;
        int imgH = 0;
        int duration = 0;
        if (slot > 0 && slot <= 10) {
            if (slot == 1) {
                stance = this.player.stance;
                imgW = this.player.skinFrames[slot - 1][this.player.stance - 1].getWidth();
                imgH = this.player.skinFrames[slot - 1][this.player.stance - 1].getHeight();
            }
            if (slot > 1) {
                stance = this.player.stance;
                imgW = this.player.rskIcons[slot - 2].getWidth();
                imgH = this.player.rskIcons[slot - 2].getHeight();
            }
            switch (stance) {
            case 2 /* 向下 */:
                switch (slot) {
                case 1:
                    // A combo value other than 1, 6 or 11 leaves x and y at 0.
                    if (this.combo == 1) {
                        x = this.player.offX + (this.player.frameWidth - imgW) / 2 + 3 - 15;
                        y = this.player.offY + this.player.frameHeight / 2 - 25;
                    }
                    if (this.combo == 6) {
                        x = this.player.offX + (this.player.frameWidth - imgW) / 2 + 3 - 5 - 15;
                        y = this.player.offY + this.player.frameHeight / 2 - 25;
                    }
                    if (this.combo == 11) {
                        x = this.player.offX + (this.player.frameWidth - imgW) / 2 + 3 + 5 - 15;
                        y = this.player.offY + this.player.frameHeight / 2 - 25;
                    }
                    vx = 0;
                    // The slot 1 shot moves 10 pixels per step in the facing direction; slots 2
                    // and 3 are placed with no velocity.
                    vy = 10;
                    break;
                case 2:
                    x = this.player.offX - 5;
                    y = this.player.offY + 20;
                    vx = 0;
                    vy = 0;
                    break;
                case 3:
                    // Slot 3 uses the same offset for every stance, a quarter of the image up and
                    // left of a point a quarter frame into the player.
                    x = this.player.offX - imgW / 4 + this.player.frameWidth / 4 + 4;
                    y = this.player.offY - imgH / 4;
                    vx = 0;
                    vy = 0;
                    break;
                }
                break;
            case 3 /* 向左 */:
                switch (slot) {
                case 1:
                    if (this.combo == 1) {
                        x = this.player.offX - imgW / 2 + 50;
                        y = this.player.offY + (this.player.frameHeight - imgH) / 2;
                    }
                    if (this.combo == 6) {
                        x = this.player.offX - imgW / 2 + 50;
                        y = this.player.offY + (this.player.frameHeight - imgH) / 2 - 5;
                    }
                    if (this.combo == 11) {
                        x = this.player.offX - imgW / 2 + 50;
                        y = this.player.offY + (this.player.frameHeight - imgH) / 2 + 5;
                    }
                    vx = -10;
                    vy = 0;
                    break;
                case 2:
                    x = this.player.offX - imgW / 2 + 15;
                    y = this.player.offY + (this.player.frameHeight - imgH) / 2;
                    vx = 0;
                    vy = 0;
                    break;
                case 3:
                    x = this.player.offX - imgW / 4 + this.player.frameWidth / 4 + 4;
                    y = this.player.offY - imgH / 4;
                    vx = 0;
                    vy = 0;
                    break;
                }
                break;
            case 4 /* 向右 */:
                switch (slot) {
                case 1:
                    if (this.combo == 1) {
                        x = this.player.offX + this.player.frameWidth / 2 - 40;
                        y = this.player.offY + (this.player.frameHeight - imgH) / 2;
                    }
                    if (this.combo == 6) {
                        x = this.player.offX + this.player.frameWidth / 2 - 40;
                        y = this.player.offY + (this.player.frameHeight - imgH) / 2 - 5;
                    }
                    if (this.combo == 11) {
                        x = this.player.offX + this.player.frameWidth / 2 - 40;
                        y = this.player.offY + (this.player.frameHeight - imgH) / 2 + 5;
                    }
                    vx = 10;
                    vy = 0;
                    break;
                case 2:
                    x = this.player.offX + this.player.frameWidth / 2;
                    y = this.player.offY + (this.player.frameHeight - imgH) / 2;
                    vx = 0;
                    vy = 0;
                    break;
                case 3:
                    x = this.player.offX - imgW / 4 + this.player.frameWidth / 4 + 4;
                    y = this.player.offY - imgH / 4;
                    vx = 0;
                    vy = 0;
                    break;
                }
                break;
            case 1 /* 向上 */:
                switch (slot) {
                case 1:
                    if (this.combo == 1) {
                        x = this.player.offX;
                        y = this.player.offY;
                    }
                    if (this.combo == 6) {
                        x = this.player.offX - 5;
                        y = this.player.offY;
                    }
                    if (this.combo == 11) {
                        x = this.player.offX + 5;
                        y = this.player.offY;
                    }
                    vx = 0;
                    vy = -10;
                    break;
                case 2:
                    x = this.player.offX - 5;
                    y = this.player.offY - 20;
                    vx = 0;
                    vy = 0;
                    break;
                case 3:
                    x = this.player.offX - imgW / 4 + this.player.frameWidth / 4 + 4;
                    y = this.player.offY - imgH / 4;
                    vx = 0;
                    vy = 0;
                    break;
                }
                break;
            }
            // Slots 1 and 2 last 20 and slot 3 lasts 40.
            if (slot == 1) {
                duration = 20;
            }
            if (slot == 2) {
                duration = 20;
            }
            if (slot == 3) {
                duration = 40;
            }

            if (slot == 10) {
                duration = this.player.jumpHeight + 100;
            }
            if (slot == 1) {
                this.addEffect(new Bullet(slot - 1, this.player.skinFrames[slot - 1][this.player.stance - 1], 2, x, y, vx, vy, 4, duration, (byte) 1, (byte) 1));
            }
            if (slot == 2) {
                this.addEffect(new Bullet(slot - 1, this.player.rskIcons[slot - 2], 3, x, y, vx, vy, 15, duration, (byte) 1, (byte) 1));
            }
            if (slot == 3){
                this.addEffect(new Bullet(slot - 1, this.player.rskIcons[slot - 2], 2, x, y, vx, vy, 4, duration, (byte) 1, (byte) 1));
            }
            return;
        }
    }

    /**
     * Fires a monster projectile from unit's position in its facing direction at 10 pixels per
     * step. The image comes from the player's skinFrames[slot - 4], so slot must be 4 or more and
     * unit.stance must be 1 to 4 for the indexes to be valid.
     */
    private void spawnMonsterEffect(Actor unit, int slot) {
        if (slot > 0 && slot <= 10) {
            int x = 0;
            int y = 0;
            int vx = 0;
            int vy = 0;
            byte stance = unit.stance;
            this.player.skinFrames[slot - 4][unit.stance - 1].getWidth();
            this.player.skinFrames[slot - 4][unit.stance - 1].getHeight();
            switch (stance) {
            case 2 /* 向下 */:
                // Type 4 units shift the up and down shots 8 pixels left to line up with their
                // sprite.
                if (unit.type == 4) {
                    x = unit.offX - 8;
                } else {
                    x = unit.offX;
                }
                y = unit.offY + 3;
                vx = 0;
                vy = 10;
                break;
            case 3 /* 向左 */:
                x = unit.offX - 10;
                y = unit.offY;
                vx = -10;
                vy = 0;
                break;
            case 4 /* 向右 */:
                x = unit.offX - 2;
                y = unit.offY;
                vx = 10;
                vy = 0;
                break;
            case 1 /* 向上 */:
                if (unit.type == 4) {
                    x = unit.offX - 8;
                } else {
                    x = unit.offX + 2;
                }
                y = unit.offY - 5;
                vx = 0;
                vy = -10;
                break;
            }
            // The eighth argument is 10 for a type 3 unit and 2 for all others.
            this.addEffect(new Bullet(slot - 1, this.player.skinFrames[slot - 4][unit.stance - 1], 2, x, y, vx, vy, unit.type == 3 ? 10 : 2, 0, (byte) 1, (byte) 1));
            return;
        }
    }

    /**
     * Chooses the message text for kind 10 to 16, wraps it at 110, and opens it as a text-style
     * Menu. kind is kept in the menu's counter so later handling can tell which message is open.
     */
    private void showMessage(Image image, int kind, int index) {
        String text = "";
        // Any kind 11 message turns on canScroll, and it stays on.
        if (!this.canScroll && kind == 11) {
            this.canScroll = true;
        }
        switch (kind) {
        case 10:
            // Kind 10 shows the newbie hint below level 3; kinds 12 to 15 do so below level 4.
            // Otherwise kind 14 uses monsterNames at exitCode, and the others use merchantDialogue
            // entries 0 to 3.
            if (this.level < 3) {
                text = this.newbieHint[0];
                break;
            }
            text = this.merchantDialogue[0];
            break;
        case 11:
            text = this.itemNames2[index];
            break;
        case 12:
            if (this.level < 4) {
                text = this.newbieHint[0];
                break;
            }
            text = this.merchantDialogue[1];
            break;
        case 13:
            if (this.level < 4) {
                text = this.newbieHint[0];
                break;
            }
            text = this.merchantDialogue[2];
            break;
        case 14:
            if (this.level < 4) {
                text = this.newbieHint[0];
                break;
            }
            text = this.monsterNames[this.exitCode];
            break;
        case 15:
            if (this.level < 4) {
                text = this.newbieHint[0];
                break;
            }
            text = this.merchantDialogue[3];
            break;
        case 16:
            // A stage without a hint (3, 5, 6 or above 7) keeps the empty text, so an empty menu
            // opens.
            if (this.stage == 0) {
                text = this.mazeHints[0];
            }
            if (this.stage == 1) {
                text = this.mazeHints[1];
            }
            if (this.stage == 2) {
                text = this.mazeHints[2];
            }
            if (this.stage == 4) {
                text = this.mazeHints[3];
            }
            if (this.stage == 7) {
                text = this.mazeHints[4];
            }
            break;
        }
        this.mainMenu = new Menu(null, splitText(text, 110), this.screenWidth, 0, 0, 0, -1, 0, 20, (byte) 0);
        this.mainMenu.style = Menu.textStyle;
        this.mainMenu.counter = kind;
        this.state = 8;
    }
}
