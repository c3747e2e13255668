/*
 * Models one game actor whose stats come from a big-endian record in Assets.charData and whose
 * images come from PNG sprite sheets picked by type; type 0 alone reads the input flags and draws
 * the charge, dash, slash, ring and particle effects. The game calls draw once per tick, which
 * renders the shadow, the sprite, the effects and the floating text, and also advances stateTicks
 * and frameIndex and ends states that have timed out. setState moves between states 0 to 4 and
 * sets each state's sheet grid and duration, but only once the current state has run past its
 * duration. moveDirection and nudge move the actor. isInHitbox, containsPoint and intersects test
 * against the drawn offset offX/offY. The static fields and the Assets flags are shared by every
 * instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Character {

    /**
     * Width in pixels of the red charge bar fill. It grows by one per charging tick and stops at
     * 15, so it fits inside the 16-pixel outline. It is shared by all instances, and nothing in
     * this class shrinks it.
     */
    static int barWidth = 0;
    /**
     * Particle offsets as {x, y} pairs from the drawn position. Set 1 (10 points) is drawn when
     * particleTimer is 4 and set 0 (7 points) when it is 2, so set 1 appears first.
     */
    private int[][][] particlePositions = new int[][][]{
        {{0, 2}, {15, 3}, {5, 7}, {13, 11}, {6, 14}, {2, 20}, {14, 20}},
        {{0, 4}, {8, 3}, {15, 5}, {5, 9}, {2, 13}, {10, 11}, {13, 13}, {6, 16}, {2, 22}, {14, 22}}
    };
    /**
     * Counts down once per draw of a type 0 actor while particlesOn is set. Each of the values 4
     * and 2 shows its burst for exactly one tick.
     */
    int particleTimer = 0;
    /**
     * Recent drawn offsets, with index 0 the newest. A type 0 actor refreshes them on every draw.
     * An entry whose x or y is 0 is skipped when the sideways or downward dash trail is drawn.
     */
    private int[] trailX = new int[5];
    private int[] trailY = new int[5];
    /**
     * Slash sprite offsets that setState writes for states 1 and 2. draw picks one of them by
     * stance.
     */
    private int slashX, slashLeftX, slashRightX, slashUpY, slashDownY, slashSideY;
    private int[] animFrames = new int[]{0, 0, 0, 0};
    /**
     * In draw's state 1/2 branch, the x shift is hitSpan[0] when stance equals hitPhase[0] and
     * hitSpan[1] otherwise. The y shift is hitSpan[2] when stance equals hitPhase[1] and
     * hitSpan[3] otherwise.
     */
    private int[] hitPhase = new int[]{0, 0};
    private int[] hitSpan = new int[]{0, 0, 0, 0};
    /**
     * X and y amounts subtracted from the drawn position of every non-type-0 sprite. setState sets
     * them for attack states and zeroes them on state 0. Only indexes 0 and 1 are read here.
     */
    private int[] shiftOffset = new int[]{0, 0, 0, 0};
    /**
     * Tick counter for the ring and exit effects. It picks one of the four cells in ringImage.
     */
    int ringFrame;
    int variant = 99;
    int type;
    int id;
    /**
     * Also indexes frames, so the state number picks which sheet draw uses and which sheet
     * setState measures.
     */
    public byte state = 0;
    /**
     * Facing, 1 to 4. It picks the sheet row (stance - 1) % rowCount. reset sets it to 2.
     */
    byte stance;
    /**
     * screenX/screenY is the position that moveDirection bounds. offX/offY is added to the base
     * point in draw and is what the hit tests use.
     */
    int screenY, screenX, offX, offY;
    int damage;
    int hp;
    int maxHp;
    int mana;
    int maxMana;
    int money;
    /**
     * Shared tick count of the charge effect. It only grows while fireReleased is false, and its
     * value mod 3 picks the charge cell.
     */
    static int chargeTimer;
    /**
     * Shared tick count for the dash aura. Its value mod 2 picks the left or right half of an aura
     * sheet.
     */
    private static int animTick;

    /**
     * Количество рядов в спрайт-листе.
     */
    private int rowCount;
    /**
     * Количество кадров в спрайт-листе.
     */
    private int colCount;
    /**
     * Скорость движения за шаг.
     */
    int moveStep;
    int attack;
    int defence;
    int level = 1;
    int frameIndex;
    int exp = 0;
    int nextLevelExp = 1;
    int levelExp = 0;
    /**
     * Deltas added to offX/offY and hitboxX/hitboxY at the end of every setState. Case 0 negates
     * all four first.
     */
    private int velX, velY;
    private int shiftX, shiftY;
    private String basePath;
    boolean visible;
    boolean removed;
    /**
     * Grows only in draw and goes back to 0 in setState. setState refuses any change while
     * stateTicks <= stateDuration.
     */
    private int stateTicks;
    private int stateDuration;     // продолжительность текущего состояния
    int popupTimer = 20;   // таймер всплывающего урона, 20 = скрыт
    int bonusTimer = 20;   // таймер бонуса, 20 = скрыт
    int popupValue;
    private int popupX;
    private int bonusX;
    /**
     * While false, a type 0 actor draws the charge effect and bar. Constructing any actor sets it
     * back to true because it is static.
     */
    static boolean fireReleased;
    int textTimer = 20;    // таймер текста, 20 = скрыт
    private int textX;
    String message = "等级提升";
    /**
     * Ten colours indexed by timer / 2 - 1 while a text rises. The damage and bonus timers step by
     * 5, so they use indexes 1, 4, 6 and 9. The message timer steps by 2, so it uses 0 to 9.
     */
    private static int[] fadeGreen = new int[]{65280, 1440533, 2619687, 4323649, 5831256, 7207277, 9042310, 10680738, 12384700, 13760721};
    private static int[] fadeRed = new int[]{16711680, 16584977, 16584977, 16584977, 16589089, 16593201, 16597313, 16601425, 16605537, 16609649};
    /**
     * Sheets indexed by state. Each sheet is split into colCount columns and rowCount rows.
     */
    private Image[] frames;
    /**
     * Each aura sheet is two cells wide (auraHalfW each) and rowCount cells high. Sheet 0 is drawn
     * at the actor and sheet 1 at the trail positions.
     */
    private Image[] auraFrames;
    static Image[] hitFrames;
    Image[][] skillFrames;
    private Image chargeImage;
    private Image[] slashFrames;
    private Image headImage;
    Image[] rskIcons;
    private Image ringImage;
    Image carryImage;
    private Image[] particleFrames;
    int frameWidth;  // Stands for the width of a single sprite frame.
    int frameHeight; // Stands for the height of a single sprite frame.
    private int auraHalfW;
    private int auraFrameH;
    int hitboxX; //- Координата X хитбокса внутри спрайта.
    int hitboxY; //- Координата Y хитбокса внутри спрайта
    int hitboxW; //- Ширина хитбокса.
    int hitboxH; // - Высота хитбокса.
    /**
     * Read cursor into Assets.charData. Each readShort advances it by two bytes.
     */
    private int dataPos;
    /**
     * Shared flag. setState sets it for a type 0 actor entering state 1 and clears it when that
     * actor returns to state 0.
     */
    static boolean attacking = false;
    /**
     * Counts how many times dash state 3 has timed out. It goes back to 0 when the dash ends.
     */
    private static int dashPasses = 0;
    /**
     * Shared flag. setState case 3 sets it, and the dash timeout in draw clears it. While it is
     * set, draw adds the head image to the dash.
     */
    static boolean dashing = false;

    public Character(int charType, int charId) {
        this.id = charId;
        this.type = charType;

        // Skips two leading bytes and then type whole records. For example, type 3 starts reading
        // at 2 + 3 * recordSize.
        this.dataPos = 2 + type * Assets.recordSize;

        // Fields are read in a fixed order from the record. This read and the one before maxMana
        // discard their value only to move the cursor, so removing or reordering any read shifts
        // every later field.
        readShort();

        this.damage = readShort();

        this.maxHp = readShort();
        // Every actor starts with full hp and full mana.
        this.hp = this.maxHp;

        readShort();

        this.mana = readShort();
        this.maxMana = this.mana;

        this.money = 100;

        // The grid read here splits the first sheet into frames. setState later overwrites both
        // values for each state.
        this.rowCount = readShort();

        this.colCount = readShort();

        this.moveStep = readShort();
        this.attack = readShort();
        this.defence = readShort();

        this.hitboxX = readShort();
        this.hitboxY = readShort();
        this.hitboxW = readShort();
        this.hitboxH = readShort();

        // Prefix for this type's images. The sprite, sheet and head images add suffixes to it,
        // such as "t.png" or "S1.png".
        this.basePath = new StringBuffer().append("/").append(Assets.spriteNames[charType]).toString();
        this.removed = false;
        fireReleased = true;

        // Only type 0 loads the extra sheets that draw uses for its charge, ring, aura, slash,
        // particle and head effects.
        if (this.type == 0) {
            this.frames = new Image[3];
            this.frames[0] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append(".png").toString());
            this.frames[1] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append("t.png").toString());
            this.frames[2] = this.frames[1];
            this.auraFrames = new Image[2];
            this.auraFrames[0] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append("r.png").toString());
            this.auraFrames[1] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append("rt.png").toString());
            this.chargeImage = Assets.loadCachedImage(null, "/xx.png");
            this.ringImage = Assets.loadCachedImage(null, "/rc.png");
            this.carryImage = Assets.loadCachedImage(null, "/carry.png");
            this.slashFrames = new Image[4];
            this.slashFrames[0] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append("S1.png").toString());
            this.slashFrames[1] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append("S2.png").toString());
            this.slashFrames[2] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append("S3.png").toString());
            this.slashFrames[3] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append("S4.png").toString());
            this.particleFrames = new Image[2];
            this.particleFrames[0] = Assets.loadCachedImage(null, "/particle0.png");
            this.particleFrames[1] = Assets.loadCachedImage(null, "/particle1.png");
            this.headImage = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append("h.png").toString());
            this.hitFrames = new Image[5];
            this.hitFrames[0] = Assets.loadCachedImage(null, "/rf1.png");
            this.hitFrames[1] = Assets.loadCachedImage(null, "/rf2.png");
            this.hitFrames[2] = Assets.loadCachedImage(null, "/rf3.png");
            this.hitFrames[3] = Assets.loadCachedImage(null, "/rf4.png");
            this.hitFrames[4] = Assets.loadCachedImage(null, "/rf5.png");
            this.skillFrames = new Image[4][4];
            for (int i = 0; i < this.skillFrames.length; i++) {
                this.skillFrames[i] = new Image[4];
                this.skillFrames[i] = Assets.loadImageSet(null, new StringBuffer().append("/sk").append(i).append("-").append("0.png").toString(), 3);
            }

            this.rskIcons = new Image[2];
            for (int i = 0; i < this.rskIcons.length; i++) {
                this.rskIcons[i] = Assets.loadCachedImage(null, new StringBuffer().append("/rsk").append(i).append(".png").toString());
            }

            // Aura cells are half the sheet wide and a rowCount-th of it high, using the rowCount
            // read from the record at this point.
            this.auraHalfW = this.auraFrames[0].getWidth() / 2;
            this.auraFrameH = this.auraFrames[0].getHeight() / this.rowCount;
        } else if (this.type >= 10 && this.type <= 20) {
            this.frames = new Image[1];
            this.frames[0] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append(".png").toString());
        } else if (this.type == 17) {
            this.frames = new Image[1];
            this.frames[0] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append(".png").toString());
        } else if (this.type == 18) {
            this.frames = new Image[1];
            this.frames[0] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append(".png").toString());
        } else if (this.type == 19) {
            this.frames = new Image[1];
            this.frames[0] = Assets.loadCachedImage(null, "/trap.png");
        } else if (this.type == 20) {
            this.frames = new Image[1];
            this.frames[0] = Assets.loadCachedImage(null, "/stone.png");
        } else if (this.type == 21) {
            this.frames = new Image[3];
            this.frames[0] = Assets.loadCachedImage(null, "/boss1.png");
            this.frames[1] = Assets.loadCachedImage(null, "/boss1f.png");
            this.frames[2] = Assets.loadCachedImage(null, "/boss1ff.png");
        } else if (this.type == 22) {
            this.frames = new Image[2];
            this.frames[0] = Assets.loadCachedImage(null, "/boss2.png");
            this.frames[1] = Assets.loadCachedImage(null, "/boss2ff.png");
        } else if (this.type == 23) {
            // State 4 draws sheet 2, which this boss shares with its attack sheet.
            this.frames = new Image[3];
            this.frames[0] = Assets.loadCachedImage(null, "/boss3.png");
            this.frames[1] = Assets.loadCachedImage(null, "/boss3f.png");
            this.frames[2] = this.frames[1];
        } else {
            this.frames = new Image[2];
            this.frames[0] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append(".png").toString());
            this.frames[1] = Assets.loadCachedImage(null, new StringBuffer().append(basePath).append("f.png").toString());
        }

        // Type 20 uses its whole image as one frame. Other types divide the first sheet by the
        // grid; for example, a 96x128 sheet with 3 columns and 4 rows gives 32x32 frames.
        if (this.type != 20) {
            this.frameWidth = this.frames[0].getWidth() / this.colCount;
            this.frameHeight = this.frames[0].getHeight() / this.rowCount;
        }
        if (this.type == 20) {
            this.frameWidth = this.frames[0].getWidth();
            this.frameHeight = this.frames[0].getHeight();
        }

        // Puts the actor at offset 0 facing stance 2 in state 0. stateTicks and stateDuration are
        // both still 0, so setState refuses changes until one draw has run.
        reset();
    }

    // Читает 16-битное значение (старший байт первым) из данных персонажей
    private int readShort() {
        // Masking both bytes with 0xFF stops sign extension, so the result runs from 0 to 65535.
        // For example, bytes 0x01 and 0xF4 give 256 + 244 = 500.
        byte hi = Assets.charData[dataPos];
        dataPos++;
        byte lo = Assets.charData[dataPos];
        dataPos++;
        return (hi & 0xFF) << 8 | lo & 0xFF;
    }

    /**
     * Resets only the positions, stance, state and visibility. hp, frameIndex, stateTicks and the
     * timers keep their values.
     */
    public final void reset() {
        this.screenY = 0;
        this.screenX = 0;
        this.offY = 0;
        this.offX = 0;
        this.stance = 2;
        this.state = 0;
        this.visible = true;
    }

    /**
     * Draws one frame per call and advances all animation timers as a side effect, so it must run
     * exactly once per game tick; skipping it freezes state changes because stateTicks only grows
     * here.
     */
    public final void draw(Graphics g, int baseX, int baseY) {
        // Hidden or removed actors skip the whole method, including the stateTicks increment, so
        // their state timers pause.
        if (removed || !visible) {
            return;
        }

        int worldX = baseX + offX;
        int worldY = baseY + offY;
        // Counted before the timeout checks further down, so a state with duration d times out on
        // the draw where stateTicks reaches d + 1.
        stateTicks++;

        // Short-circuiting means chargeTimer only grows for a type 0 actor that is charging. The
        // effect shows from the seventh such tick, and chargeTimer % 3 steps the clip window over
        // three cells, for example 7, 8, 9 giving cells 1, 2, 0.
        if (!fireReleased && type == 0 && ++chargeTimer > 6) {
            g.setClip(worldX - (chargeImage.getWidth() / 3 - frames[0].getWidth() / 3) / 2,
                    worldY - (chargeImage.getHeight() - frames[0].getHeight() / 4) + 5,
                    chargeImage.getWidth() / 3, chargeImage.getHeight());
            g.drawImage(chargeImage,
                    worldX - (chargeImage.getWidth() / 3 - frames[0].getWidth() / 3) / 2 - chargeTimer % 3 * chargeImage.getWidth() / 3,
                    worldY - (chargeImage.getHeight() - frames[0].getHeight() / 4) + 5, Graphics.TOP | Graphics.LEFT);
            if (barWidth < 15) {
                barWidth++;
            }
            g.setColor(0);
            g.drawRect(worldX - 1, worldY - 6, 16, 5);
            g.setColor(255, 0, 0);
            g.fillRect(worldX, worldY - 5, barWidth, 4);
        }

        if (type == 0) {
            // Trail history: horizontal input shifts the x history back one slot and sets every
            // older y to trailY[0], which still holds last tick's offset. Vertical input does the
            // reverse. If both are held, the vertical pass runs after the horizontal one. The head
            // is written only after these loops.
            if (Assets.leftPressed | Assets.rightPressed) {
                for (int i = 4; i > 0; i--) {
                    trailX[i] = trailX[i - 1];
                    trailY[i] = trailY[0];
                }
            }
            if (Assets.upPressed | Assets.downPressed) {
                for (int i = 4; i > 0; i--) {
                    trailX[i] = trailX[0];
                    trailY[i] = trailY[i - 1];
                }
            }
            trailX[0] = offX;
            trailY[0] = offY;
        }

        // Type 18's shadow is placed from splitOffsetX plus the base x, so offX does not move it
        // horizontally.
        if (type == 18) {
            g.setColor(0);
            g.setClip(Assets.splitOffsetX + baseX + hitboxX, worldY + hitboxY, hitboxW, hitboxH);
            g.fillArc(Assets.splitOffsetX + baseX + hitboxX, worldY + hitboxY, hitboxW, hitboxH, 0, 360);
        }

        // The shadow is a black ellipse filling the hitbox. Each draw sets its own clip first,
        // because the previous clip is still active.
        if (type != 18) {
            g.setColor(0);
            g.setClip(worldX + hitboxX, worldY + hitboxY, hitboxW, hitboxH);
            g.fillArc(worldX + hitboxX, worldY + hitboxY, hitboxW, hitboxH, 0, 360);
        }

        // The ring effect wins over the exit effect, and both replace the normal type 0 branch, so
        // no body sprite, aura or particles are drawn while either runs. For example, ringFrame 3
        // shows cell 3 and ringFrame 10 shows cell 10 / 2 % 4 = 1.
        if (type == 0 && iApp.game.ringEffect) {
            ringFrame++;
            Assets.effectPlaying = true;
            g.setClip(worldX, worldY + 3, ringImage.getWidth() / 4, ringImage.getHeight());
            // For the first 7 ticks the ring advances one cell per tick, then half as fast; the
            // effect ends once ringFrame reaches 15.
            g.drawImage(ringImage, worldX - (ringFrame > 6 ? ringFrame / 2 % 4 : ringFrame % 4) * ringImage.getWidth() / 4, worldY + 3, Graphics.TOP | Graphics.LEFT);
            if (ringFrame >= 15) {
                ringFrame = 0;
                iApp.game.ringEffect = false;
                Assets.effectPlaying = false;
            }
        } else if (type == 0 && iApp.game.exitEffect) {
            ringFrame++;
            g.setClip(worldX, worldY + 3, ringImage.getWidth() / 4, ringImage.getHeight());
            // The exit ring uses the opposite pacing: slow first, then fast. ringFrame is not
            // reset here, so it keeps counting past 15.
            g.drawImage(ringImage, worldX - (ringFrame > 6 ? ringFrame % 4 : ringFrame / 2 % 4) * ringImage.getWidth() / 4, worldY + 3, Graphics.TOP | Graphics.LEFT);
            if (ringFrame >= 15) {
                iApp.game.exitEffect = false;
                iApp.game.exitReady = true;
            }
        } else if (type == 0) {
            // animTick only advances while a dash is active in state 0 or 3. The aura is drawn
            // only while a direction flag is held.
            if (state == 0 && Assets.dashActive) {
                animTick++;
                if (Assets.downPressed || Assets.leftPressed || Assets.rightPressed || Assets.upPressed) {
                    Assets.effectPlaying = true;
                    g.setClip(worldX, worldY + 3, auraHalfW, auraFrameH);
                    g.drawImage(auraFrames[0], worldX - animTick % 2 * auraHalfW, worldY - (stance - 1) % rowCount * auraFrameH + 3, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Sideways or downward dash: trail copies are drawn from the oldest (4) to the newest
            // (1), each with its own shadow and aura sheet 1. The actor's aura sheet 0 is drawn
            // last, so it sits on top. headImage has four rows, one per stance.
            if (state == 3 && Assets.dashActive) {
                animTick++;
                if (Assets.downPressed || Assets.leftPressed || Assets.rightPressed) {
                    Assets.effectPlaying = true;
                    for (int i = 4; i > 0; i--) {
                        if (trailX[i] == 0 || trailY[i] == 0) {
                            continue;
                        }

                        g.setClip(trailX[i] + baseX + hitboxX, hitboxY + trailY[i] + baseY, hitboxW, hitboxH);
                        g.fillArc(trailX[i] + baseX + hitboxX, hitboxY + trailY[i] + baseY, hitboxW, hitboxH, 0, 360);
                        g.setClip(trailX[i] + baseX, 3 + trailY[i] + baseY, auraHalfW, auraFrameH);
                        g.drawImage(auraFrames[1], trailX[i] + baseX - animTick % 2 * auraHalfW, trailY[i] + baseY - (stance - 1) % rowCount * auraFrameH + 3, Graphics.TOP | Graphics.LEFT);
                    }

                    g.setClip(worldX, worldY + 3, auraHalfW, auraFrameH);
                    g.drawImage(auraFrames[0], worldX - animTick % 2 * auraHalfW, worldY - (stance - 1) % rowCount * auraFrameH + 3, Graphics.TOP | Graphics.LEFT);

                    if (dashing) {
                        if (Assets.leftPressed) {
                            g.setClip(worldX - 15, worldY - 2, headImage.getWidth(), headImage.getHeight() / 4);
                            g.drawImage(headImage, worldX - 15, worldY - (stance - 1) * headImage.getHeight() / 4 - 2, Graphics.TOP | Graphics.LEFT);
                        }
                        if (Assets.rightPressed) {
                            g.setClip(worldX + 5, worldY - 2, headImage.getWidth(), headImage.getHeight() / 4);
                            g.drawImage(headImage, worldX + 5, worldY - (stance - 1) * headImage.getHeight() / 4 - 2, Graphics.TOP | Graphics.LEFT);
                        }
                        if (Assets.downPressed) {
                            g.setClip(worldX - 7, worldY + 5, headImage.getWidth(), headImage.getHeight() / 4);
                            g.drawImage(headImage, worldX - 7, worldY - (stance - 1) * headImage.getHeight() / 4 + 5, Graphics.TOP | Graphics.LEFT);
                        }
                        // tutorialStep only advances from 0 to 1 here, so repeated dashes
                        // cannot push it further.
                        if (Assets.tutorialStarted && iApp.game.tutorialStep == 0) {
                            iApp.game.tutorialStep++;
                        }
                    }
                }
                // Upward dash: the actor's aura is drawn first and trail entries 1 to 3 go over
                // it. Entries at 0 are not skipped here.
                if (Assets.upPressed) {
                    Assets.effectPlaying = true;
                    g.setClip(worldX, worldY + 3, auraHalfW, auraFrameH);
                    g.drawImage(auraFrames[0], worldX - animTick % 2 * auraHalfW, worldY - (stance - 1) % rowCount * auraFrameH + 3, Graphics.TOP | Graphics.LEFT);
                    for (int i = 1; i < 4; i++) {
                        g.setClip(trailX[i] + baseX + hitboxX, trailY[i] + baseY + hitboxY, hitboxW, hitboxH);
                        g.fillArc(trailX[i] + baseX + hitboxX, trailY[i] + baseY + hitboxY, hitboxW, hitboxH, 0, 360);
                        g.setClip(trailX[i] + baseX, trailY[i] + baseY + 3, auraHalfW, auraFrameH);
                        g.drawImage(auraFrames[1], trailX[i] + baseX - animTick % 2 * auraHalfW, trailY[i] + baseY - (stance - 1) % rowCount * auraFrameH + 3, Graphics.TOP | Graphics.LEFT);
                    }

                    if (dashing) {
                        g.setClip(worldX - 7, worldY - 12, headImage.getWidth(), headImage.getHeight() / 4);
                        g.drawImage(headImage, worldX - 7, worldY - (stance - 1) * headImage.getHeight() / 4 - 12, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            // The body sprite is drawn only outside a dash. During a dash the aura images stand in
            // for it.
            if (!Assets.dashActive) {
                // Attack sheets are clipped to half a frame, and state 2 shifts the image left by
                // half a frame to show its right half. For example, in state 1 with stance 3,
                // hitPhase[0] is 4, so the x shift is hitSpan[1] = 9. hitPhase[1] is 0, which no
                // stance equals, so the y shift is hitSpan[3] = 0.
                if (state == 1 || (state == 2)) {
                    g.setClip(worldX - ((stance == hitPhase[0]) ? hitSpan[0] : hitSpan[1]),
                            worldY + 3 - ((stance == hitPhase[1]) ? hitSpan[2] : hitSpan[3]), frameWidth >> 1, frameHeight);
                    g.drawImage(frames[state],
                            worldX - ((stance == hitPhase[0]) ? hitSpan[0] : hitSpan[1]) - ((state == 2) ? frameWidth >> 1 : 0),
                            worldY - (stance - 1) % rowCount * frameHeight + 3 - (stance == hitPhase[1] ? hitSpan[2] : hitSpan[3]), Graphics.TOP | Graphics.LEFT);
                    // The slash appears from the third tick of the state. It is drawn only when
                    // slashToggle matches powered, and powered swaps in sheets 2 and 3 for 0 and
                    // 1.
                    if (stateTicks > 2) { // отрисовка слеша
                        if (iApp.game.powered ? Assets.slashToggle : !Assets.slashToggle) {
                            // Stance 1 shows the left half of the vertical slash sheet. Stance 2
                            // draws it half a width further left, so the clip shows the right
                            // half.
                            switch (stance) {
                                case 1:
                                    g.setClip(worldX - slashX, worldY - slashUpY, slashFrames[0].getWidth() / 2, slashFrames[0].getHeight());
                                    g.drawImage(slashFrames[iApp.game.powered ? 2 : 0], worldX - slashX, worldY - slashUpY, Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        }

                        if (iApp.game.powered ? Assets.slashToggle : !Assets.slashToggle) {
                            switch (stance) {
                                case 2:
                                    g.setClip(worldX - slashX, worldY + slashDownY, slashFrames[0].getWidth() / 2, slashFrames[0].getHeight());
                                    g.drawImage(slashFrames[iApp.game.powered ? 2 : 0], worldX - slashX - slashFrames[0].getWidth() / 2,
                                            worldY + slashDownY, Graphics.TOP | Graphics.LEFT);
                                    break;
                                // Stance 3 shows the top half of the horizontal slash sheet.
                                // Stance 4 draws it half a height higher, so its clip shows the
                                // bottom half.
                                case 3:
                                    g.setClip(worldX - slashLeftX, worldY + slashSideY, slashFrames[1].getWidth(), slashFrames[1].getHeight() / 2);
                                    g.drawImage(slashFrames[iApp.game.powered ? 3 : 1], worldX - slashLeftX, worldY + slashSideY, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 4:
                                    g.setClip(worldX + slashRightX, worldY + slashSideY, slashFrames[1].getWidth(), slashFrames[1].getHeight() / 2);
                                    g.drawImage(slashFrames[iApp.game.powered ? 3 : 1], worldX + slashRightX, worldY + slashSideY - slashFrames[1].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        }
                    }
                }
                // The column is frameIndex % colCount and the row is (stance - 1) % rowCount. For
                // example, frameIndex 5 with 3 columns and stance 3 with 4 rows draws column 2,
                // row 2.
                if (state == 0) {
                    g.setClip(worldX, worldY + 3, frameWidth, frameHeight);
                    g.drawImage(frames[state], worldX - frameIndex % colCount * frameWidth, worldY - (stance - 1) % rowCount * frameHeight + 3, Graphics.TOP | Graphics.LEFT);
                }
            }

            // particleTimer is decremented before the checks, so a start value of 5 shows set 1 on
            // the first tick and set 0 on the third.
            if (type == 0 && iApp.game.particlesOn && particleTimer > 0) {
                particleTimer--;
                if (particleTimer > 3 && particleTimer < 5) {
                    for (int i = 0; i < particlePositions[1].length; i++) {
                        g.setClip(worldX + particlePositions[1][i][0] - 3, worldY + particlePositions[1][i][1], 5, 5);
                        g.drawImage(particleFrames[1], worldX + particlePositions[1][i][0] - 3, worldY + particlePositions[1][i][1], Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (particleTimer > 1 && particleTimer < 3) {
                    for (int i = 0; i < particlePositions[0].length; i++) {
                        g.setClip(worldX + particlePositions[0][i][0] - 5, worldY + particlePositions[0][i][1] - 3, 9, 9);
                        g.drawImage(particleFrames[0], worldX + particlePositions[0][i][0] - 5, worldY + particlePositions[0][i][1] - 3, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        // Type 18 is drawn in two clips: the top frameHeight - 11 rows at the actor, and an
        // 11-pixel strip starting at worldY + 36 placed at splitOffsetX plus the base x.
        if (type == 18) {
            g.setClip(worldX, worldY + 3, frameWidth, frameHeight - 11);
            g.drawImage(frames[state], worldX - frameIndex % colCount * frameWidth, worldY - (stance - 1) % rowCount * frameHeight + 3, Graphics.TOP | Graphics.LEFT);
            g.setClip(Assets.splitOffsetX + baseX, worldY + 36, frameWidth, 11);
            g.drawImage(frames[state], Assets.splitOffsetX + baseX - frameIndex % colCount * frameWidth, worldY - (stance - 1) % rowCount * frameHeight + 3, Graphics.TOP | Graphics.LEFT);
        } else {
            // hideActors hides every type except 0, 18 and 20. Type 20 is always drawn as one
            // whole image at its offset.
            if (type != 0 && type != 18 && type != 20 && !iApp.game.hideActors) {
                // Type 11 gets the marker up to tutorial step 3 and type 14 from step 4. The
                // marker alternates between its two halves every 4 frameCounter counts.
                if ((type == 11 && iApp.game.tutorialStep <= 3) || (type == 14 && iApp.game.tutorialStep >= 4)) {
                    g.setClip(worldX + 4, worldY - Assets.markerImages[0].getHeight(),
                            Assets.markerImages[0].getWidth() / 2, Assets.markerImages[0].getHeight());

                    g.drawImage(Assets.markerImages[0], worldX + 4 - Assets.markerImages[0].getWidth() / 2 * (Assets.frameCounter / 4 % 2), worldY - Assets.markerImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(worldX - shiftOffset[0], worldY + 3 - shiftOffset[1], frameWidth, frameHeight);
                g.drawImage(frames[state], worldX - shiftOffset[0] - frameIndex % colCount * frameWidth, worldY - shiftOffset[1] - (stance - 1) % rowCount * frameHeight + 3, Graphics.TOP | Graphics.LEFT);
            }
            if (type == 20) {
                g.setClip(worldX, worldY + 3, frames[0].getWidth(), frames[0].getHeight());
                g.drawImage(frames[0], worldX, worldY + 3, Graphics.TOP | Graphics.LEFT);
            }
        }
        // setState(0) sets the duration to 0, so none of this runs in state 0.
        if (stateDuration > 0) {
            if (type == 0) {
                // When state 1 times out with comboQueued[0] set, setState(2) resets stateTicks.
                // The state 2 check and the final setState(0) below then hit setState's guard and
                // do nothing in the same tick, so a queued second combo is only taken when state 2
                // times out.
                if (stateTicks > stateDuration) {
                    if (state == 1 && Assets.comboQueued[0]) {
                        setState((byte) 2);
                        Assets.comboQueued[0] = false;
                    }
                    if (state == 2 && Assets.comboQueued[1]) {
                        setState((byte) 3);
                        Assets.comboQueued[1] = false;
                    }
                    // With duration 2, the first pass happens at stateTicks 3. The state is not
                    // changed then, so stateTicks reaches 4 on the next draw, the second pass
                    // occurs and the dash ends.
                    if (state == 3) {
                        // The dash state must time out twice before it ends; dashPasses counts
                        // those passes and is reset to 0 with the dash flags.
                        if (dashPasses < 2) {
                            dashPasses++;
                        }
                        if (dashPasses == 2) {
                            Assets.effectPlaying = false;
                            // These map stance to dash flag the same way setState case 3 sets
                            // them: 3 left, 4 right, 1 up, 2 down.
                            if (stance == 3) {
                                Assets.leftPressed = false;
                            }
                            if (stance == 4) {
                                Assets.rightPressed = false;
                            }
                            if (stance == 1) {
                                Assets.upPressed = false;
                            }
                            if (stance == 2) {
                                Assets.downPressed = false;
                            }
                            Assets.dashActive = false;
                            dashPasses = 0;
                            dashing = false;
                            setState((byte) 0);
                        }
                    } else {
                        setState((byte) 0);
                    }
                } else {
                    // stateTicks / 2 == 1 holds only at ticks 2 and 3, so each attack or dash
                    // state advances two frames. Vertical state 2 starts at frameIndex 5 and steps
                    // back twice instead.
                    if ((state == 1)
                            || (state == 2 && stance != 2 && stance != 1)
                            || state == 3) {
                        if (stateTicks / 2 == 1) {
                            frameIndex++;
                        }
                    }

                    if (state == 2 && (stance == 2 || stance == 1)) {
                        if (stateTicks / 2 == 1) {
                            frameIndex--;
                        }
                    }
                    if (state == 0) {
                        frameIndex++;
                    }
                }
            }
            // Other types: state 1 with 2 columns has duration 3. stateTicks / 3 == 1 first holds
            // at tick 3, giving one frame step, and tick 4 returns the actor to state 0.
            if (type != 0) {
                if (stateTicks > stateDuration) {
                    setState((byte) 0);
                } else {
                    if (state == 1 && stateTicks / 3 == 1) {
                        frameIndex++;
                    }
                    if (state == 0) {
                        frameIndex++;
                    }
                }
            }
        }

        // The clip is reset to the full screen, because the sprite draws above left a small clip
        // that would hide the bar and text. Only types below 10 or above 20 get a health bar.
        if (type != 0) {
            g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);

            if (type < 10 || type > 20) {
                // The bar is 20 px at full hp; for example hp 30 of 100 gives 6 px drawn green,
                // and hp 25 gives 5 px drawn red. maxHp must not be 0.
                g.setColor(this.hp * 20 / this.maxHp > 5 ? 0 : 0xff, this.hp * 20 / this.maxHp > 5 ? 0xff : 0,
                        0);
                // Type 23 in state 1 is moved 43 pixels left, the same amount setState puts into
                // shiftOffset[0], so the bar follows the shifted sprite.
                g.fillRect(worldX + (frameWidth - 20) / 2 - ((this.type == 23 && this.state == 1) ? 43 : 0), worldY - 6,
                        this.hp * 20 / this.maxHp, 3);

                g.setColor(0);
                g.drawRect(worldX + (frameWidth - 20) / 2 - 1 - ((this.type == 23 && this.state == 1) ? 43 : 0), worldY - 7, 21, 4);

                // === ЛОГИКА УРОНА ===
                if (this.popupTimer < 20) {
                    if (this.popupTimer == 0) {
                        popupX = worldX + (frameWidth - Assets.smallFont.stringWidth(new StringBuffer().append("-").append(this.popupValue).toString())) / 2 - ((this.type == 23 && this.state == 1) ? 43 : 0);
                    }
                    this.popupTimer += 5;
                    g.setFont(Assets.smallFont);
                    g.setColor(fadeRed[this.popupTimer / 2 - 1]);
                    g.drawString(new StringBuffer().append("-").append(this.popupValue).toString(), popupX,
                            worldY - Assets.lineHeight2 - this.popupTimer, Graphics.TOP | Graphics.LEFT);
                    g.setFont(Assets.bigFont);
                }
            }
        }
        if (type == 0) {
            // The bonus timer only advances while powered, so it holds its value while unpowered.
            if (bonusTimer < 20 && iApp.game.powered) {
                if (bonusTimer == 0) {
                    bonusX = worldX + (frameWidth - Assets.smallFont.stringWidth(new StringBuffer().append("+").append(this.popupValue).toString())) / 2;
                }
                bonusTimer += 5;
                g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
                g.setFont(Assets.smallFont);
                g.setColor(fadeGreen[this.bonusTimer / 2 - 1]);
                g.drawString(new StringBuffer().append("+").append(this.popupValue).toString(), bonusX, worldY - Assets.lineHeight2 - this.bonusTimer, Graphics.TOP | Graphics.LEFT);
                g.setFont(Assets.bigFont);
            }

            // leveledUp is cleared on every tick that the message is not showing.
            if (textTimer >= 20) {
                iApp.game.leveledUp = false;
            }

            // Stepping by 2 shows the message for ten ticks, using colours 0 to 9 of fadeRed.
            if (textTimer < 20) {
                if (textTimer == 0) {
                    textX = worldX + (frameWidth - Assets.smallFont.stringWidth(message)) / 2;
                }
                textTimer += 2;
                g.setFont(Assets.smallFont);
                g.setColor(fadeRed[textTimer / 2 - 1]);
                g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
                g.drawString(message,
                        textX, worldY - Assets.lineHeight2 - textTimer, Graphics.TOP | Graphics.LEFT);
                g.setFont(Assets.bigFont);
            }
        }
    }

    /**
     * The guard refuses any change until the current state has run longer than its duration. When
     * it passes, each case sets the grid and duration of the new sheet, and the frame size is
     * measured again at the end. A state with duration d therefore lasts until stateTicks reaches
     * d + 1.
     */
    public final void setState(byte newState) {
        if (stateTicks <= stateDuration) {
            return;
        }

        this.state = newState;

        switch (this.state) {
            // Type 22 uses a single row in state 0 and every other type uses four. The negated
            // deltas are applied after the switch.
            case 0:
                if (type == 22) {
                    this.rowCount = 1;
                } else {
                    this.rowCount = 4;
                }
                if (type == 0) {
                    attacking = false;
                }
                this.stateDuration = 0;
                this.stateTicks = 0;
                this.velX = -this.velX;
                this.velY = -this.velY;
                this.shiftX = -this.shiftX;
                this.shiftY = -this.shiftY;
                this.shiftOffset[0] = 0;
                this.shiftOffset[1] = 0;
                if (type == 0) {
                    this.frameIndex = 0;
                    this.colCount = 3;
                } else if (this.type == 9) {
                    this.frameIndex = 0;
                    this.colCount = 1;
                } else {
                    this.frameIndex = 0;
                    this.colCount = 3;
                }
                break;

            // The number of columns sets the duration. Type 0 and types 2, 3, 8 and 9 get one
            // column, type 22 gets three columns in one row, and the rest get two. For example,
            // two columns give duration 3.
            case 1:
                if (type == 0) {
                    attacking = true;
                    this.slashX = -7;
                    this.slashLeftX = 13;
                    this.slashRightX = 1;
                    this.slashUpY = 4;
                    this.slashDownY = 12;
                    this.slashSideY = 13;
                    this.animFrames[0] = 0;
                    this.animFrames[1] = 1;
                    this.animFrames[2] = 0;
                    this.animFrames[3] = 2;
                    this.hitPhase[0] = 4;
                    this.hitPhase[1] = 0;
                    this.hitSpan[0] = 0;
                    this.hitSpan[1] = 9;
                    this.hitSpan[2] = 0;
                    this.hitSpan[3] = 0;
                }
                this.frameIndex = 0;
                this.stateTicks = 0;
                if (type == 0) {
                    this.colCount = 1;
                } else if (type != 2 && type != 3 && type != 8 && type != 9) {
                    if (type == 22) {
                        this.colCount = 3;
                        this.rowCount = 1;
                    } else {
                        if (this.type == 23) {
                            this.shiftOffset[0] = 43;
                            this.shiftOffset[1] = 27;
                        } else if (this.type == 1) {
                            this.shiftOffset[0] = 11;
                            this.shiftOffset[1] = 4;
                        } else {
                            this.shiftOffset[0] = 0;
                            this.shiftOffset[1] = 0;
                        }
                        this.colCount = 2;
                    }
                } else {
                    this.colCount = 1;
                }
                this.stateDuration = this.colCount + 1;
                break;

            // These slash and hit fields are written for every type, but only type 0's draw reads
            // them. Sideways and vertical stances set different hit spans. Vertical stances start
            // frameIndex at 5 because draw counts it down.
            case 2:
                this.slashX = 0;
                this.slashLeftX = 19;
                this.slashRightX = 7;
                this.slashUpY = 10;
                this.slashDownY = 18;
                this.slashSideY = 13;
                this.animFrames[0] = 2;
                this.animFrames[1] = 3;
                this.animFrames[2] = 1;
                this.animFrames[3] = 3;

                if (stance == 3 || stance == 4) {
                    this.hitPhase[1] = 0;
                    this.hitPhase[0] = 3;
                    this.hitSpan[0] = 15;
                    this.hitSpan[1] = -6;
                    this.frameIndex = 0;
                }
                if (stance == 1 || stance == 2) {
                    this.hitSpan[0] = 0;
                    this.hitSpan[1] = 7;
                    this.hitPhase[1] = 1;
                    this.hitSpan[2] = 6;
                    this.hitSpan[3] = -6;
                    this.frameIndex = 5;
                }
                this.stateTicks = 0;

                if (type == 0) {
                    this.colCount = 1;
                } else if (type == 2 || type == 3 || type == 8 || type == 9) {
                    this.colCount = 1;
                } else {
                    this.colCount = 2;
                }

                this.stateDuration = this.colCount + 2;
                break;

            // The held direction flag is chosen from stance, and draw's timeout clears the same
            // flag. The frame size is not measured for state 3, so the previous state's size is
            // kept.
            case 3:
                if (this.stance == 3) {
                    Assets.leftPressed = true;
                }
                if (this.stance == 4) {
                    Assets.rightPressed = true;
                }
                if (this.stance == 1) {
                    Assets.upPressed = true;
                }
                if (this.stance == 2) {
                    Assets.downPressed = true;
                }

                Assets.dashActive = true;
                this.dashing = true;
                this.frameIndex = 0;
                this.stateTicks = 0;
                this.colCount = 2;
                this.stateDuration = this.colCount;
                break;

            // State 4 is stored as state 2 facing stance 1, so draw uses sheet 2 and the timeout
            // treats it as state 2. Types other than 21 and 23 keep their previous column count,
            // and the duration is that count plus 4.
            case 4:
                this.state = 2;
                this.stance = 1;
                this.frameIndex = 0;
                this.stateTicks = 0;
                if (type == 23) {
                    this.colCount = 1;
                    this.shiftOffset[0] = 10;
                    this.shiftOffset[1] = 28;
                }
                if (this.type == 21) {
                    this.colCount = 2;
                }
                this.rowCount = 1;
                this.stateDuration = this.colCount + 4;
                break;
        }

        // Case 0 negates these four deltas before this step, so an amount added when a state
        // begins is subtracted again when the actor returns to state 0.
        offX += velX;
        offY += velY;
        hitboxX += shiftX;
        hitboxY += shiftY;

        // Measures a frame of the sheet for the new state.
        if (this.state != 3) {
            frameWidth = frames[this.state].getWidth() / colCount;
            frameHeight = frames[this.state].getHeight() / rowCount;
        }
    }

    /**
     * Directions 1 and 3 increase screenY and screenX, and directions 2 and 4 decrease them. The
     * drawn offset moves through nudge only when the bound check passes. Other direction values
     * change nothing.
     */
    public final void moveDirection(int dir, int moveAll, int reserved, int maxX, int maxY) {
        switch (dir) {
            case 1:
                // The bound is checked before stepping, so screenY can pass maxY (or go below 0) by
                // up to moveStep - 1.
                if (screenY < maxY) {
                    screenY += moveStep;
                    this.nudge(dir);
                }
                break;

            case 2:
                if (screenY > 0) {
                    screenY -= moveStep;
                    this.nudge(dir);
                }
                break;

            case 3:
                if (screenX < maxX) {
                    screenX += moveStep;
                    this.nudge(dir);
                }
                break;

            case 4:
                if (screenX > 0) {
                    screenX -= moveStep;
                    this.nudge(dir);
                }
                break;
        }
    }

    /**
     * Advances the walk frame and moves the drawn offset. Direction 1/2 shifts offY while
     * moveDirection changes screenY for those directions; both mappings must change together.
     */
    public final void nudge(int dir) {
        // frameIndex advances even when dir is not 1 to 4. For example, dir 1 with moveStep 4
        // raises offY by 4, matching the rise in screenY.
        this.frameIndex++;
        switch (dir) {
            case 1:
                offY += moveStep;
                return;

            case 2:
                offY -= moveStep;
                break;

            case 3:
                offX += moveStep;
                return;

            case 4:
                offX -= moveStep;
                return;
        }
    }

    /**
     * The bounds are strict, so edge pixels are outside. With offX 0, hitboxX 4 and hitboxW 8,
     * only x from 5 to 11 counts.
     */
    public final boolean isInHitbox(int x, int y) {
        if (!this.visible) {
            return false;
        }
        if (x > offX + hitboxX && y > offY + hitboxY
                && x < offX + hitboxX + hitboxW && y < offY + hitboxY + hitboxH) {
            return true;
        }
        return false;
    }

    /**
     * Tests the whole frame rectangle, not the hitbox, with inclusive edges, so it spans
     * frameWidth + 1 pixels.
     */
    public final boolean containsPoint(int x, int y) {
        if (!this.visible) {
            return false;
        }
        if (x >= offX && y >= offY
                && x <= offX + frameWidth && y <= offY + frameHeight) {
            return true;
        }
        return false;
    }

    /**
     * Uses the frame rectangle with inclusive edges, so a rectangle that only touches an edge
     * counts as overlapping.
     */
    public final boolean intersects(int targetX, int targetY, int targetW, int targetH) {
        if (!this.visible) {
            return false;
        }
        if (targetX <= offX + frameWidth && targetX + targetW >= offX
                && targetY <= offY + frameHeight && targetY + targetH >= offY) {
            return true;
        }
        return false;
    }

    /**
     * Only has an effect in state 0, where frameIndex picks the walking column.
     */
    public final void startAnim() {
        if (this.state == 0) {
            this.frameIndex = 1;
        }
    }

    /**
     * Values outside 1 to 4 leave stance unchanged.
     */
    public final void setStance(int newStance) {
        switch (newStance) {
            case 1:
                this.stance = 1;
                return;

            case 2:
                this.stance = 2;
                return;

            case 3:
                this.stance = 3;
                return;

            case 4:
                this.stance = 4;
                break;
        }
    }

    // Поворачивает в противоположную сторону
    public final void setFacing(int direction) {
        // Maps 1 to 2, 2 to 1, 3 to 4 and 4 to 3. Any other value leaves stance unchanged.
        switch (direction) {
            case 1:
                setStance(2);
                return;

            case 2:
                setStance(1);
                return;

            case 3:
                setStance(4);
                return;

            case 4:
                setStance(3);
                break;
        }
    }
}
