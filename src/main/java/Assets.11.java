/*
 * Holds a game canvas whose inventory, equipment and stat state lives mostly in static fields
 * shared by all instances. Card and item ids are stored as 1-based bytes with 0 meaning an empty
 * cell, and the stats tables are indexed by id minus 1. initStage opens one of two editing
 * screens, and updateState applies the confirmed choice for states 18, 20, 24 and 25 before
 * returning to a browsing state. Equipping and unequipping go through applyCardEffect. playTurn
 * levels the player up by removing card bonuses, growing the base stats and then re-applying the
 * bonuses. drawSlidingPanel animates a framed panel over successive calls using the counters
 * array.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class Assets extends Canvas implements Runnable {
    private static String[] texts;

    private static byte[] dataBuffer;

    /**
     * Rows indexed by card id minus 1: column 0 is the card kind and also its equip slot, columns
     * 1 to 4 are stat bonuses, column 5 is its weight cost and column 6 is the minimum frameRate
     * needed to equip it.
     */
    private static int[][] levelStats;

    /**
     * Rows indexed by item id minus 1: column 0 selects the use effect (0 heal by column 1, 1
     * reserve by column 4, 3 placement), and column 5 is the weight cost.
     */
    private static int[][] itemStats;

    private static byte activeSide;
    /**
     * Remembers which editing screen is open (22 for items, 23 for cards), so that states 24 and
     * 25 know which list and which stats table to change.
     */
    private static byte state2;
    /**
     * State that cases 24 and 25 return to once the action is confirmed or cancelled.
     */
    private static byte lastState;
    static byte state;
    public static int screenWidth;
    public static int screenHeight;

    private static Image activeImage;

    private static Image armImageAlt;

    private static Image arrowImage;

    private static Image[] frameImages;

    static Character player;

    private int offsetX;
    private int offsetY;
    private int tileWidth;
    private int tileHeight;

    static int frameCounter;

    boolean done = false;
    /**
     * Animation progress kept across calls by drawSlidingPanel: index 0 is the current half width
     * and index 2 the current half height.
     */
    private int[] counters = new int[4];

    private static int tickCount;

    private long[] timestamps = new long[4];

    public int stage;
    private Menu controller;
    private Menu codeMenu;

    private static byte[][] animData;

    private static byte[] frameSequence;

    /**
     * Four equipped cells holding 1-based card ids; a card goes into the cell named by column 0 of
     * its levelStats row.
     */
    private static byte[] saveSlots;

    /**
     * Six-entry window onto codeSlots, refreshed by loadDeck whenever codeSlots changes.
     */
    private static byte[] handBytes;

    /**
     * Owned cards as 1-based ids, with 0 marking a free cell.
     */
    private static byte[] codeSlots;

    /**
     * Six-entry window onto boardBytes, refreshed by loadRow.
     */
    private static byte[] codeFlags;

    /**
     * Owned items as 1-based ids, with 0 marking a free cell.
     */
    private static byte[] boardBytes;

    /**
     * Preview list for the editing screens, holding 1-based ids with 0 marking an empty entry.
     */
    private static byte[] editFlags;

    /**
     * Values below 4 pick an equipped cell in saveSlots; anything else means the choice comes from
     * the hand.
     */
    private static int selectedSlot;

    /**
     * Absolute index into codeSlots of the chosen hand card, while handOffset is the start of the
     * window copied into handBytes.
     */
    private static int handLimit;

    private static int handOffset;

    private static int digitIndex;

    private static int cursorIndex2;

    /**
     * 0 confirms the pending action; any other value cancels it.
     */
    private static int inputDirection;

    private static int colIndex;

    /**
     * The list windows start at colStep times 2.
     */
    private static int colStep;

    /**
     * The preview index used by state 25 is cursorXAlt minus twice cursorYAlt.
     */
    private static int cursorXAlt;

    private static int cursorYAlt;

    private int introOffset = -4;

    private int lastMenuIndex;

    private Image backBuffer;

    /**
     * One timestamp in milliseconds per cooldown slot, set by startCooldown and read by
     * isCooldownOver.
     */
    private long[] cooldownStamps = new long[1];

    /**
     * Code 0 opens the item editor (state 22, boardBytes and itemStats) and any other code opens
     * the card editor (state 23, codeSlots and levelStats). state2 gets the same value so the
     * later buy and discard states can tell the editors apart. A new window array is allocated
     * each time, and the menu starts one screen height above the top before key -6 is sent to it.
     */
    private void initStage(int code) {
        activeSide = 0;
        colStep = 0;
        colIndex = 0;
        cursorYAlt = 0;
        cursorXAlt = 0;
        if (code == 0) {
            codeFlags = new byte[6];
            loadRow(0);
            fillPreview(0);
            activeImage = armImageAlt;
            state = 22;
            state2 = 22;
        } else {
            handBytes = new byte[6];
            loadDeck(0);
            fillPreviewByLevel(0);
            activeImage = arrowImage;
            state = 23;
            state2 = 23;
        }
        codeMenu = new Menu(frameImages, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
        codeMenu.onKey(-6);
    }

    // Copies the entries of codeSlots starting at n into handBytes.
    private static void loadDeck(final int n) {
        for (int i = 0; i < Assets.handBytes.length; ++i) {
            Assets.handBytes[i] = Assets.codeSlots[n + i];
        }
    }

    // Copies the entries of boardBytes starting at n into codeFlags.
    private static void loadRow(final int n) {
        for (int i = 0; i < Assets.codeFlags.length; ++i) {
            Assets.codeFlags[i] = Assets.boardBytes[n + i];
        }
    }

    /**
     * Builds editFlags from frameSequence starting at n and stores each value plus 1, so a 0 entry
     * stays empty; positions past the end of frameSequence become 0. For example, with
     * frameSequence {0, 3}, n = 0 and four entries, the result is {1, 4, 0, 0}.
     */
    private static void fillPreview(final int n) {
        for (int i = 0; i < Assets.editFlags.length; ++i) {
            if (i + n < Assets.frameSequence.length) {
                Assets.editFlags[i] = (byte) (Assets.frameSequence[i + n] + 1);
            } else {
                Assets.editFlags[i] = 0;
            }
        }
    }

    /**
     * Same as fillPreview, but the source is animData row 1 once frameRate is above 5 and row 0
     * otherwise.
     */
    private static void fillPreviewByLevel(final int n) {
        int n2 = 0;
        if (Assets.player.frameRate > 5) {
            n2 = 1;
        }
        for (int i = 0; i < Assets.editFlags.length; ++i) {
            if (i + n < Assets.animData[n2].length) {
                Assets.editFlags[i] = (byte) (Assets.animData[n2][i + n] + 1);
            } else {
                Assets.editFlags[i] = 0;
            }
        }
    }

    /**
     * Runs once a confirm or cancel arrives in one of the dialog states. A confirm that fails
     * shows a notice and returns without changing state, so the dialog stays open.
     */
    private void updateState() {
        switch (state) {
            case 18: {
                if (inputDirection == 0) {
                    int i = 0;
                    // Unequips: the card moves into the first free codeSlots cell and its bonuses
                    // are removed; if codeSlots is full, nothing changes and notice 2 is shown.
                    if (selectedSlot < 4) {
                        int slotIdx = selectedSlot;

                        int j = 0;
                        while (j < Assets.codeSlots.length) {
                            if (Assets.codeSlots[j] == 0) {
                                i = 1;
                                Assets.codeSlots[j] = Assets.saveSlots[slotIdx];
                                Assets.applyCardEffect(Assets.saveSlots[slotIdx] - 1, -1);
                                Assets.saveSlots[slotIdx] = 0;
                                Assets.loadDeck(handOffset);
                                break;
                            }
                            ++j;
                        }
                        if (i == 0) {
                            showNotice(2);
                            return;
                        }
                    } else {
                        // Turns the absolute hand index into an index into the handBytes window;
                        // for example, handOffset 6 and handLimit 8 give placeIdx 2.
                        int placeIdx = handLimit - handOffset;

                        int lvl = levelStats[Assets.handBytes[placeIdx] - 1][0];

                        // A card whose column 6 requirement exceeds frameRate leaves i at 0, which
                        // leads to notice 2.
                        if (Assets.player.frameRate >= levelStats[Assets.handBytes[placeIdx] - 1][6]) {
                            i = 1;
                            if (Assets.saveSlots[lvl] == 0) {
                                Assets.saveSlots[lvl] = Assets.handBytes[placeIdx];
                                Assets.codeSlots[handLimit] = 0;
                                Assets.applyCardEffect(Assets.saveSlots[lvl] - 1, 1);
                            } else {
                                // Swap the occupied slot with the chosen card
                                byte prev = Assets.saveSlots[lvl];

                                Assets.applyCardEffect(Assets.saveSlots[lvl] - 1, -1);

                                Assets.saveSlots[lvl] = Assets.handBytes[placeIdx];
                                // The card that was equipped before takes the freed codeSlots
                                // cell, so nothing is lost. Its bonuses were removed before the
                                // new card's are added, so the stats net out correctly.
                                Assets.codeSlots[handLimit] = prev;
                                Assets.applyCardEffect(Assets.saveSlots[lvl] - 1, 1);
                            }
                            Assets.loadDeck(handOffset);
                        }
                        if (i == 0) {
                            showNotice(2);
                            return;
                        }
                    }
                    state = 17;
                } else {
                    state = 17;
                }
                break;
            }
            case 20: {
                if (inputDirection == 0) {
                    // codeFlags holds 1-based item ids, so the minus 1 gives the itemStats row.
                    int slotIdx = codeFlags[cursorIndex2 - digitIndex * 3] - 1;

                    switch (Assets.itemStats[slotIdx][0]) {
                        case 0: {
                            int healAmount = itemStats[slotIdx][1];

                            player.hp += healAmount;
                            // Healing never raises hp above maxHp.
                            if (Assets.player.hp > Assets.player.maxHp) {
                                Assets.player.hp = Assets.player.maxHp;
                            }
                            break;
                        }
                        case 1: {
                            addReserve(itemStats[slotIdx][4]);
                            break;
                        }
                        case 3: {
                            // Converts the player's pixel offsets into tile coordinates.
                            int h = Assets.player.offX / tileWidth;

                            int y = Assets.player.offY / tileHeight;

                            // Place the item on the first free neighbouring cell
                            if (stage > 0) {
                                if (isWalkable(h, y - 2)) {
                                    addSprite(17, 1, h, y - 1);
                                    lastMenuIndex = stage + 1;
                                } else if (isWalkable(h, y + 2)) {
                                    addSprite(17, 1, h, y + 1);
                                    lastMenuIndex = stage + 1;
                                } else if (isWalkable(h - 2, y)) {
                                    addSprite(17, 1, h - 1, y);
                                    lastMenuIndex = stage + 1;
                                } else if (isWalkable(h + 2, y)) {
                                    addSprite(17, 1, h + 1, y);
                                    lastMenuIndex = stage + 1;
                                }
                            }
                            break;
                        }
                    }

                    // The used item's cell is cleared whatever its effect was, and then the window
                    // is reloaded.
                    Assets.boardBytes[cursorIndex2] = 0;
                    Assets.loadRow(digitIndex);
                }
                state = 19;
                break;
            }
            // Discards the entry at colIndex and refunds half its column 5 cost to weight, using
            // integer division; for example, a cost of 15 refunds 7.
            case 24: {
                if (inputDirection == 0) {
                    if (state2 == 22) {
                        Assets.player.weight += itemStats[boardBytes[colIndex] - 1][5] / 2;
                        Assets.boardBytes[colIndex] = 0;
                        Assets.loadRow(colStep << 1);
                    } else if (Assets.state2 == 23) {
                        Assets.player.weight += levelStats[codeSlots[colIndex] - 1][5] / 2;
                        Assets.codeSlots[colIndex] = 0;
                        Assets.loadDeck(colStep << 1);
                    }
                }
                Assets.state = lastState;
                break;
            }
            // Adds the previewed entry to the first free cell of the active list. Too little
            // weight sets code 1 (notice 1), and a full list sets code 2 (notice 3); both return
            // and leave the state unchanged.
            case 25: {
                if (inputDirection == 0) {
                    int code = 0;
                    int i = 0;
                    if (Assets.state2 == 22) {

                        int k = 0;
                        while (k < Assets.boardBytes.length) {
                            if (Assets.boardBytes[k] == 0) {
                                // For example, cursorXAlt 5 and cursorYAlt 2 select editFlags
                                // index 1. The matching stats row is that id minus 1.
                                if (Assets.player.weight >= Assets.itemStats[Assets.editFlags[cursorXAlt - (cursorYAlt << 1)] - 1][5]) {
                                    Assets.boardBytes[k] = Assets.editFlags[cursorXAlt - (cursorYAlt << 1)];
                                    Assets.player.weight -= Assets.itemStats[Assets.editFlags[cursorXAlt - (cursorYAlt << 1)] - 1][5];
                                } else {
                                    code = 1;
                                }
                                i = 1;
                                break;
                            }
                            ++k;
                        }
                        if (i != 0) {
                            Assets.loadRow(colStep << 1);
                        } else {
                            code = 2;
                        }
                    } else if (Assets.state2 == 23) {

                        int l = 0;
                        while (l < Assets.codeSlots.length) {
                            if (Assets.codeSlots[l] == 0) {
                                if (Assets.player.weight >= Assets.levelStats[Assets.editFlags[cursorXAlt - (cursorYAlt << 1)] - 1][5]) {
                                    Assets.codeSlots[l] = Assets.editFlags[cursorXAlt - (cursorYAlt << 1)];
                                    Assets.player.weight -= Assets.levelStats[Assets.editFlags[cursorXAlt - (cursorYAlt << 1)] - 1][5];
                                } else {
                                    code = 1;
                                }
                                i = 1;
                                break;
                            }
                            ++l;
                        }
                        if (i != 0) {
                            Assets.loadDeck(colStep << 1);
                        } else {
                            code = 2;
                        }
                    }

                    if (code == 1) {
                        showNotice(1);
                        return;
                    } else if (code == 2) {
                        showNotice(3);
                        return;
                    }
                }
                Assets.state = lastState;
                break;
            }

        }
    }

    // Adds (n2 = 1) or removes (n2 = -1) the stat bonuses of card i.
    private static void applyCardEffect(final int i, final int n2) {
        // Kinds 0, 2 and 3 change maxHp, attackRadius and stepCount by columns 1, 3 and 4; kind 1
        // changes only jumpHeight, by column 2; any other kind has no effect.
        switch (Assets.levelStats[i][0]) {

            case 2:
            case 0:
            case 3: {
                Assets.player.maxHp += n2 * Assets.levelStats[i][1];
                Assets.player.attackRadius += n2 * Assets.levelStats[i][3];
                Assets.player.stepCount += n2 * Assets.levelStats[i][4];
                break;
            }
            case 1: {
                Assets.player.jumpHeight += n2 * Assets.levelStats[i][2];
                break;
            }

        }
    }

    /**
     * Adds n to sightRange, capped at stepCount; no lower bound is applied.
     */
    private static void addReserve(int n) {
        Assets.player.sightRange += n;
        if (Assets.player.sightRange > Assets.player.stepCount) {
            Assets.player.sightRange = Assets.player.stepCount;
        }
    }

    /**
     * Puts b into the first free boardBytes cell and returns false when every cell is taken.
     */
    private static boolean placeInRow(final byte b) {
        for (int i = 0; i < Assets.boardBytes.length; ++i) {
            if (Assets.boardBytes[i] == 0) {
                Assets.boardBytes[i] = b;
                return true;
            }
        }
        return false;
    }

    /**
     * Puts b into the first free codeSlots cell; when the list is full, b is dropped without any
     * signal.
     */
    private static void addToDeck(final byte b) {
        for (int i = 0; i < Assets.codeSlots.length; ++i) {
            if (Assets.codeSlots[i] == 0) {
                Assets.codeSlots[i] = b;
                break;
            }
        }
    }

    /**
     * Up to level 100 the cost is 40 per level, so level 7 costs 280. Above 100 it returns
     * idleTimer itself, so the check in playTurn always passes at those levels.
     */
    private static int costForLevel(final int i) {
        if (i <= 100) {
            return i * 40;
        }
        return Assets.player.idleTimer;
    }

    /**
     * Returns false and changes nothing when idleTimer is below the cost of the current frameRate.
     * Otherwise it raises frameRate and, only when n is at most 100, grows and caps the base
     * stats, refills hp and sightRange, and re-applies the card bonuses. spawnDelay ends up
     * holding the cost of the level just left.
     */
    private boolean playTurn(final int n) {
        byte b = 0;
        Assets.player.spawnCount = costForLevel(Assets.player.frameRate);
        if (Assets.player.idleTimer < Assets.player.spawnCount) {
            return false;
        }
        ++Assets.player.frameRate;
        // Remove the equipped card bonuses while the base stats grow, then re-apply them
        final byte[] array = new byte[4];
        for (int i = 0; i < 4; ++i) {
            array[i] = Assets.saveSlots[i];
            if (Assets.saveSlots[i] > 0) {
                applyCardEffect(Assets.saveSlots[i] - 1, -1);
            }
        }
        if (n <= 100) {
            player.maxHp += 10;
            player.stepCount += 3;
            player.jumpHeight += 2;
            player.attackRadius += 2;
            if (player.maxHp > 500) {
                player.maxHp = 500;
            }
            if (player.stepCount > 300) {
                player.stepCount = 300;
            }
            if (player.jumpHeight > 150) {
                player.jumpHeight = 150;
            }
            if (player.attackRadius > 100) {
                player.attackRadius = 100;
            }
            if (Assets.player.hp < Assets.player.maxHp) {
                Assets.player.hp = Assets.player.maxHp;
            }
            if (Assets.player.sightRange < Assets.player.stepCount) {
                Assets.player.sightRange = Assets.player.stepCount;
            }

        }
        while (b < 4) {
            if (array[b] > 0) {
                applyCardEffect(array[b] - 1, 1);
            }
            ++b;
        }
        Assets.player.spawnDelay = costForLevel(Assets.player.frameRate - 1);
        return true;
    }

    /**
     * carryImage holds two frames side by side. The clip shows half its width, and odd values of
     * frameCounter shift the image left by half a width to show the second frame. Anchor 20 is TOP
     * plus LEFT.
     */
    private void drawCell(Graphics graphics, final int n, final int n2) {
        graphics.setClip(this.offsetX + n * this.tileWidth, this.offsetY + n2 * this.tileHeight, player.carryImage.getWidth() / 2, player.carryImage.getHeight());
        graphics.drawImage(player.carryImage, this.offsetX + n * this.tileWidth - frameCounter % 2 * (player.carryImage.getWidth() / 2), this.offsetY + n2 * this.tileHeight, 20);
    }

    // Draws a framed panel that grows towards width n and half height n2 around y = n4.
    public final void drawSlidingPanel(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        // Each call adds 12 to the half width until it reaches n, where it is clamped. Because the
        // clamp happens after the increment, the height only starts growing on a later call. For
        // example, with n = 30 the width goes 12, 24, 30, and the fourth call adds the first 12 to
        // the height. done is never reset here, so counters must be cleared before reuse.
        int n5 = 0;
        if (this.counters[0] != n) {
            this.counters[0] += 12;
            this.counters[1] += 24;
        }
        if (this.counters[0] == n) {
            this.counters[2] += 12;
        }
        if (this.counters[0] > n) {
            this.counters[0] = n;
        }
        if (this.counters[2] > n2) {
            this.counters[2] = n2;
        }
        if (this.counters[2] == n2) {
            this.done = true;
        }
        // Fills the whole panel area with its background colour before the borders are drawn.
        graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], n4 - counters[2], 22 + (counters[0] << 1), counters[2] << 1);
        graphics.setColor(16772230);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Top and bottom borders are made of ten 22-pixel tiles of frameImages[1], clipped to the
        // current panel width.
        graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], n4 - 9 - counters[2], 22 + (counters[0] << 1), 9);
        for (int i = 0; i < 10; i++) {
            graphics.drawImage(frameImages[1], 0 + i * 22, n4 - 9 - counters[2], 20);
        }
        graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], n4 + counters[2], 22 + (counters[0] << 1), 9);
        for (int i = 0; i < 10; i++) {
            graphics.drawImage(frameImages[1], 0 + i * 22, n4 - 9 + counters[2], 20);
        }
        // Side borders stack twelve 18-pixel tiles of frameImages[2] in 11-pixel-wide clips at the
        // left and right edges.
        graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], n4 - counters[2], 11, counters[2] << 1);
        for (int i = 0; i < 12; i++) {
            graphics.drawImage(frameImages[2], 120 - frameImages[1].getWidth() / 2 - counters[0], 0 + i * 18, 20);
        }
        graphics.setClip(120 - frameImages[1].getWidth() / 2 + 11 + counters[0], n4 - counters[2], 11, counters[2] << 1);
        for (int i = 0; i < 12; i++) {
            graphics.drawImage(frameImages[2], 120 - frameImages[1].getWidth() / 2 + counters[0], 0 + i * 18, 20);
        }

        // Corners appear only once the panel is fully open.
        if (this.done) {
            // Corner pieces
            graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], n4 - counters[2] - 9, 24, 24);
            graphics.drawImage(frameImages[0], 120 - frameImages[1].getWidth() / 2 - counters[0], n4 - counters[2] - 9, 20);

            graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], n4 + counters[2] - 15, 24, 24);
            graphics.drawImage(frameImages[0], 120 - frameImages[1].getWidth() / 2 - counters[0], n4 + counters[2] - 15 - frameImages[0].getWidth() / 2, 20);
            graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0] + 22 + (counters[0] << 1) - 24, n4 + counters[2] - 15, 24, 24);
            graphics.drawImage(frameImages[0],
                    120 - frameImages[1].getWidth() / 2 - counters[0] + 22 + (counters[0] << 1) - 24 - frameImages[0].getWidth() / 2,
                    n4 + counters[2] - 15 - frameImages[0].getWidth() / 2, 20);
            graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0] + 22 + (counters[0] << 1) - 24, n4 - counters[2] - 9, 24, 24);
            graphics.drawImage(frameImages[0],
                    120 - frameImages[1].getWidth() / 2 - counters[0] + 22 + (counters[0] << 1) - 24 - frameImages[0].getWidth() / 2, n4 - counters[2] - 9,
                    20);
        }
    }

    /**
     * Moves to state 50.
     */
    private static void setFinalState(final byte b) {
        Assets.state = 50;
    }

    /**
     * Returns true once n milliseconds have passed since startCooldown. The stamp is then set to
     * 0, so later calls keep returning true until the next startCooldown.
     */
    private boolean isCooldownOver(final int n, final byte b) {
        if (cooldownStamps[b] + n > System.currentTimeMillis()) {
            return false;
        }
        this.cooldownStamps[b] = 0L;
        return true;
    }

    private final void startCooldown(final byte b) {
        this.cooldownStamps[b] = System.currentTimeMillis();
    }

    /**
     * Asks the device to open a fixed web address through the MIDlet; if the platform cannot
     * handle the request, the exception is ignored.
     */
    private static void openWebsite() {
        try {
            ((MIDlet) iApp.instance)
                    .platformRequest("http://g.wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentID=CONTENT_ID");
        } catch (ConnectionNotFoundException ex) {
        }
    }

    /**
     * Loads a MIDI resource by path and realizes and prefetches it so that playback can start
     * without loading delay. On any exception it prints the trace and returns either null or a
     * player that was not fully prepared.
     */
    private static Player createMidiPlayer(final String s) {
        Player midiPlayer = null;
        try {
            (midiPlayer = Manager.createPlayer("".getClass().getResourceAsStream(s), "audio/midi")).realize();
            midiPlayer.prefetch();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return midiPlayer;
    }
}
