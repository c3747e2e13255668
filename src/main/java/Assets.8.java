/*
 * A game canvas that keeps a tile map, the player, the other characters and the menu dialogs drawn
 * over them. A move runs from movePlayer through canMove, which tests the shifted hitbox against
 * map cells and nearby sprites, and then through scrollCamera, which either shifts the shared view
 * offsets or moves the player on screen. When the player steps onto a door cell, the stage number
 * changes, unloadLevel drops sprites, images and map arrays, and then loadGame is called.
 * updateDialogs releases dialogs that report stopped, and the addSprite variants append characters
 * placed relative to a tile.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Assets extends Canvas implements Runnable
{ 
    private static String[] labels;
    private static String[] mainMenuItems;
    private static String[] itemNames;
    /**
     * state chooses which dialogs updateDialogs looks after (cases 15 and 6); state2 is set back
     * to 0 when the code menu closes.
     */
    private static byte state2;   static byte state;

    /**
     * Vertical distance between rows in drawMenu.
     */
    static final int lineHeight;

    public static int screenWidth, screenHeight;
    static Image bannerImage;
    private static Image[] bossImages;
    private static Image[] mImages;
    private static Image bgImage2, cursorImage, charImages[], buttonImages[];
    static Image[] effectImages;
    private static Image buttonImage, borderImage, cursorImage2, iconImage, boxImages[], boxIndexImages[], activeImage,
            gameOverImage, armImageAlt, arrowImage, frameImages[];
    private static byte gameState;
    /**
     * Both arrays are indexed [col][row]; isWalkable needs a layer value above 0 and a flag of 0
     * or more.
     */
    private byte mapLayers[][], cellFlags[][];
    private Image mapImage;
    static Character player;
    private static int actorCount, effectCount;
    private static Character sprites[];
    private static Bullet[] effects;
    /**
     * Map scroll offsets, kept between 0 and a negative limit by scrollCamera; isVisible uses
     * their absolute values as the left and top edges of the view.
     */
    private int offsetX, offsetY;
    int mapCols, mapRows;
    private int tileWidth, tileHeight;
    /**
     * battleTurn sets the length of battleTexts and imageSets each time unloadLevel runs.
     */
    private static byte battleState, battleTurn;
    private static String[] battleTexts;
    private static Image imageSets[][];
    /**
     * Holds the level id of the character met in canMove, or -1 when there is none.
     */
    private int animTick2;
    /**
     * Both are reset on every canMove call: aggressiveMode means the map blocked the move,
     * defensiveMode means the mover bumped into sprite 0.
     */
    private boolean aggressiveMode, defensiveMode;
    /**
     * lastTile is the cell from the previous step, so a door fires only when a cell is entered;
     * cursorIndex is the running id handed to each new Character.
     */
    private int lastTile, cursorIndex;

    /**
     * Door cells only trigger while actionPending is true; confirmHeld or actionDone stop
     * scrolling in movePlayer.
     */
    private boolean actionPending = false;
    boolean actionDone = false, confirmHeld = false;
    private long[] timestamps = new long[4];

    /**
     * Drops references to dialogs that have finished. Only states 15 and 6 are handled, so in any
     * other state stopped dialogs stay referenced.
     */
    private void updateDialogs()
    {
        switch (state)
        {
            case 15:
                if (bagPanel != null && bagPanel.stopped)
                {
                    bagPanel = null;
                }
                if (controller != null && controller.stopped)
                {
                    controller = null;
                }
                if (activeMenu != null && activeMenu.stopped)
                {
                    activeMenu = null;
                }
                break;
            case 6:
                if (battleMenu != null && battleMenu.stopped)
                {
                    battleMenu = null;
                }
                if (mainMenu != null && mainMenu.stopped)
                {
                    // A main-menu result of 10 starts stage 0 and 15 starts stage 1; any other
                    // result only closes the menu.
                    if (mainMenu.counter == 10)
                    {
                        initStage(0);
                    }
                    else if (mainMenu.counter == 0xf)
                    {
                        initStage(1);
                    }
                    mainMenu = null;
                    animTick2 = -1;
                }
                if (codeMenu != null && codeMenu.stopped)
                {
                    codeMenu = null;
                    state2 = 0;
                }
                break;
        }
    }

    private int menuIndex = 0;
    private static String[] menuOptions;
    private static int menuWidth, menuHeight;

    private void drawMenu(Graphics g, int x, int y)
    {
        // The frame is drawn 5 pixels larger on each side, and the clip then keeps the labels
        // inside the inner box.
        drawTiledFrame(g, bgImage2, x - 5, y - 5, menuWidth + 10, menuHeight + 10);
        g.setClip(x, y, menuWidth, menuHeight);
        Object mask = null;
        for (int i = 0; i < mainMenuItems.length; i++)
        {
            String label = mainMenuItems[i];
            // Except in gameMode 3, row 1 has the name for the current gameState appended.
            if (gameMode != 3 && i == 1)
            {
                label = mainMenuItems[i] + itemNames[gameState];
            }
            if (i == menuIndex)
            {
                g.setColor(0);
            }
            else
            {
                g.setColor(0xff0000);
            }
            // Row i has its top at y + 10 + i * lineHeight; anchor 20 is Graphics.TOP |
            // Graphics.LEFT.
            g.drawString(label, x + 10, y + 5 + i * lineHeight + 5, 20);
        }
    }

    public int stage;
    /**
     * Rows are the current stage and columns the door index found in movePlayer; each entry is the
     * next stage. For example, door 0 from stage 0 leads to stage 2, and door 3 leads to stage 1.
     */
    private int[][] menuTransitions = { { 2, 3, 4, 1 }, { 5, -1, -1, 0 }, { 0, 6, -1, -1 }, { 0, 8, -1, -1 }, { 0, 7, -1, -1 }, { 0, -1, -1, -1 }, { 0, -1, -1, -1 }, { 0, -1, -1, -1 },
        { 0, -1, -1, -1 } };
    /**
     * For each door, the cell indices (row * mapCols + col) that trigger it.
     */
    private int[][] doorCells;
    private byte[] doorTypes = { 2, 2, 2, 3, 3, 4, 1, 2, 2, 2, 3, 3, 2, 2, 2, 3, 3, 4, 1, 2, 2, 2, 3, 3 };
    private int[] cellSizes;
    private byte elseState;
    private Image backgroundImage;
    private Image dialogImage;
    private int counterValue;
    public static int gameMode;
    private Dialog mainMenu;
    private Dialog battleMenu;
    private Dialog bagPanel;
    private Dialog controller;
    private Dialog codeMenu;
    private Dialog activeMenu;
    private int animOffset = -4;
    private Image overlayImage;

    /**
     * Takes count steps in direction dir. Each step finds the map cell under the centre of the
     * player's hitbox; for example, a centre at (40, 50) with 16-pixel tiles and mapCols 20 gives
     * row 3, col 2, cell 62.
     */
    private void movePlayer(int dir, int count)
    {
        int index = -1;
        int found = 0;
        player.setFacing(dir);
        animTick2 = -1;
        for (int i = 0; i < count; i++)
        {
            int cell = (player.offY + player.hitboxY + player.hitboxH / 2) / this.tileHeight * this.mapCols + (player.offX + player.hitboxX + player.hitboxW / 2) / this.tileWidth;
            found = 0;
            // break leaves only the inner loop, so if a cell belongs to several doors the last one
            // wins.
            for (int j = 0; j < doorCells.length; j++)
            {
                for (int k = 0; k < doorCells[j].length; k++)
                {
                    if (cell == doorCells[j][k])
                    {
                        found = 1;
                        index = j;
                        break;
                    }
                }
            }
            // stepping onto a new door cell switches to the linked stage
            if (found != 0 && lastTile != cell && actionPending)
            {
                // spriteOffsets has four entries per stage; for example, stage 1 door 2 reads
                // entry 6. These values are read before stage is overwritten because every index
                // uses the old stage.
                cellSizes = new int[2];
                cellSizes[0] = spriteOffsets[(stage << 2) + index][0];
                cellSizes[1] = spriteOffsets[(stage << 2) + index][1];
                elseState = doorTypes[(stage << 1) + index];
                stage = menuTransitions[stage][index];
                unloadLevel(false);
                // The rest of the steps are skipped because the level that held the player has
                // been replaced.
                loadGame(false);
                return;
            }
            // Recorded after the door test, so standing still on a door cell does not trigger it
            // again.
            lastTile = cell;
            if (canMove(player) && !confirmHeld && !actionDone)
            {
                scrollCamera(dir);
            }
        }
    }

    /**
     * Tests one moveStep in the direction given by stance (1 up, 2 down, 3 left, 4 right). It
     * fails if the frame leaves the map, if any of nine hitbox points (corners, edge midpoints,
     * centre) falls on an unwalkable cell, or if the moved hitbox touches a nearby sprite.
     */
    public final boolean canMove(Character pTile)
    {
        aggressiveMode = false;
        defensiveMode = false;
        int left = pTile.offX + pTile.hitboxX;
        int top = pTile.offY + pTile.hitboxY;
        int nextLeft = pTile.offX;
        int nextTop = pTile.offY;
        switch (pTile.stance)
        {
            case 1:
                top -= pTile.moveStep;
                nextTop -= pTile.moveStep;
                break;
            case 2:
                top += pTile.moveStep;
                nextTop += pTile.moveStep;
                break;
            case 4:
                left += pTile.moveStep;
                nextLeft += pTile.moveStep;
                break;
            case 3:
                left -= pTile.moveStep;
                nextLeft -= pTile.moveStep;
                break;
        }
        // The bounds test uses the full frame rather than the hitbox, and >= rejects a frame that
        // reaches the far edge exactly.
        if (nextLeft < 0 || nextTop < 0 || nextLeft + pTile.frameWidth >= mapCols * tileWidth || nextTop + pTile.frameHeight >= mapRows * tileHeight)
        {
            if (pTile.level == 0)
            {
                animTick2 = -1;
            }
            return false;
        }
        if (!isWalkable((left + pTile.hitboxW / 2) / tileWidth, top / tileHeight))
        {
            aggressiveMode = true;
            return false;
        }
        if (!isWalkable((left + pTile.hitboxW / 2) / tileWidth, (top + pTile.hitboxH) / tileHeight))
        {
            aggressiveMode = true;
            return false;
        }
        if (!isWalkable(left / tileWidth, (top + pTile.hitboxH / 2) / tileHeight))
        {
            aggressiveMode = true;
            return false;
        }
        if (!isWalkable((left + pTile.hitboxW) / tileWidth, (top + pTile.hitboxH / 2) / tileHeight))
        {
            aggressiveMode = true;
            return false;
        }
        if (!isWalkable(left / tileWidth, top / tileHeight))
        {
            aggressiveMode = true;
            return false;
        }
        if (!isWalkable((left + pTile.hitboxW) / tileWidth, top / tileHeight))
        {
            aggressiveMode = true;
            return false;
        }
        if (!isWalkable((left + pTile.hitboxW) / tileWidth, (top + pTile.hitboxH) / tileHeight))
        {
            aggressiveMode = true;
            return false;
        }
        if (!isWalkable(left / tileWidth, (top + pTile.hitboxH) / tileHeight))
        {
            aggressiveMode = true;
            return false;
        }
        if (!isWalkable((left + pTile.hitboxW / 2) / tileWidth, (top + pTile.hitboxH / 2) / tileHeight))
        {
            aggressiveMode = true;
            return false;
        }
        boolean allowed = true;
        // Only visible sprites with a different level, closer than 4 tiles on both axes, are
        // tested, so a character never blocks itself. For example, |80 - 20| / 16 = 3 is close
        // enough.
        for (int i = 0; i < actorCount; i++)
        {
            if (isVisible(sprites[i]))
            {
                int dx = Math.abs(sprites[i].offX - pTile.offX) / tileWidth;
                int dy = Math.abs(sprites[i].offY - pTile.offY) / tileHeight;
                if (sprites[i].level == pTile.level || dx >= 4 || dy >= 4)
                {
                    continue;
                }
                // probe points along the moved hitbox against nearby sprites
                if (sprites[i].isInHitbox(left + pTile.hitboxW / 4, top))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + 3 * pTile.hitboxW / 4, top))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + pTile.hitboxW / 4, top + pTile.hitboxH))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + 3 * pTile.hitboxW / 4, top + pTile.hitboxH))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left, top))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + pTile.hitboxW, top))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left, top + pTile.hitboxH))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + pTile.hitboxW, top + pTile.hitboxH))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + pTile.hitboxW / 2, top + pTile.hitboxH / 2))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left, top + pTile.hitboxH / 2))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + pTile.hitboxW, top + pTile.hitboxH / 2))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + pTile.hitboxW / 2, top))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + pTile.hitboxW / 2, top + pTile.hitboxH))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + pTile.hitboxW, top + pTile.hitboxH / 4))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left, top + pTile.hitboxH / 4))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + pTile.hitboxW, top + 3 * pTile.hitboxH / 4))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left, top + 3 * pTile.hitboxH / 4))
                {
                    allowed = false;
                }
                
                // remember which sprite was bumped into
                if (!allowed)
                {
                    // If the mover has damage 1, a living blocker's level is recorded; otherwise a
                    // living mover that hits sprite 0 sets defensiveMode and records its own
                    // level. break stops at the first blocker.
                    if (pTile.damage == 1 && sprites[i].hp > 0)
                    {
                        animTick2 = sprites[i].level;
                    }
                    else if (pTile.damage != 1 && i == 0 && pTile.hp > 0)
                    {
                        defensiveMode = true;
                        animTick2 = pTile.level;
                    }
                    break;
                }
            }

        }
        return allowed;
    }

    /**
     * Only directions 1 to 4 change the stance; any other value leaves it unchanged.
     */
    private static void turnSprite(Character pTile, byte dir)
    {
        switch (dir)
        {
            case 1:
                pTile.setStance(1);
                break;
            case 2:
                pTile.setStance(2);
                break;
            case 3:
                pTile.setStance(3);
                break;
            case 4:
                pTile.setStance(4);
                break;
        }
    }

    /**
     * The frame counter always advances, but the position moves only for visible characters and is
     * not checked for collisions, so canMove has to approve the step first.
     */
    private static void advanceSprite(Character pTile)
    {
        if (pTile == null)
        {
            return;
        }
        pTile.frameIndex++;
        if (pTile.visible)
        {
            switch (pTile.stance)
            {
                case 1:
                    pTile.offY -= pTile.moveStep;
                    break;
                case 2:
                    pTile.offY += pTile.moveStep;
                    break;
                case 3:
                    pTile.offX -= pTile.moveStep;
                    break;
                case 4:
                    pTile.offX += pTile.moveStep;
                    break;
            }
        }
    }

    private boolean isWalkable(int col, int row)
    {
        if (col < 0 || col >= this.mapCols || row < 0 || row >= this.mapRows)
        {
            return false;
        }
        // A layer value of 0 or less blocks the cell, and so does a negative flag.
        if (mapLayers[col][row] <= 0)
        {
            return false;
        }
        return cellFlags[col][row] >= 0;
    }

    /**
     * Returns true when the frame rectangle overlaps the screen window at the current offsets. For
     * example, with offsetX -64 a sprite at offX 30 and width 32 ends at 62, which is ≤ 64, so it
     * is hidden.
     */
    private boolean isVisible(Character pTile)
    {
        if (pTile == null || pTile.paused)
        {
            return false;
        }
        if (pTile.offX + pTile.frameWidth <= Math.abs(offsetX))
        {
            return false;
        }
        if (pTile.offY + pTile.frameHeight <= Math.abs(offsetY))
        {
            return false;
        }
        if (pTile.offX >= Math.abs(offsetX) + screenWidth)
        {
            return false;
        }
        return pTile.offY < Math.abs(offsetY) + screenHeight;
    }

    /**
     * Searches linearly for the first sprite whose level equals id; a negative id returns null
     * without searching.
     */
    private static Character findSpriteById(int id)
    {
        if (id < 0)
        {
            return null;
        }
        for (int i = 0; i < actorCount; i++)
        {
            if (sprites[i].level == id)
            {
                return sprites[i];
            }
        }
        return null;
    }

    /**
     * Decides whether one step scrolls the map or moves the player on screen. cx and cy are the
     * player's centre, compared against half the screen size.
     */
    private void scrollCamera(int dir)
    {
        int cx = player.moveY + player.frameWidth / 2;
        int cy = player.moveX + player.frameHeight / 2;
        int halfHorizontal = screenWidth / 2;
        int halfVertical = screenHeight / 2;
        // the map scrolls only once the player has reached the screen centre in that direction
        boolean moved = dir == 3 ? cx >= halfHorizontal : dir == 4 ? cx <= halfHorizontal : dir == 1 ? cy >= halfVertical : dir == 2 ? cy <= halfVertical : true;
        if (moved)
        {
            int ms = player.moveStep;
            int x = 1;
            switch (dir)
            {
                // Directions 3 and 1 lower the offset down to screen size minus map size. For
                // example, with 480 map pixels and a 176-pixel screen the limit is -304, so with
                // step 4 an offset of -300 becomes -304 and then stays there.
                case 3:
                    if (offsetX - ms <= screenWidth - mapCols * tileWidth - ms)
                    {
                        x = 0;
                    }
                    else
                    {
                        offsetX -= ms;
                    }
                    break;
                case 1:
                    if (offsetY - ms <= screenHeight - mapRows * tileHeight - ms)
                    {
                        x = 0;
                    }
                    else
                    {
                        offsetY -= ms;
                    }
                    break;
                // Directions 4 and 2 raise the offset until it reaches 0.
                case 4:
                    if (offsetX >= 0)
                    {
                        x = 0;
                    }
                    else
                    {
                        offsetX += ms;
                    }
                    break;
                case 2:
                    if (offsetY >= 0)
                    {
                        x = 0;
                    }
                    else
                    {
                        offsetY += ms;
                    }
                    break;
                default:
                    x = 1;
                    break;
            }
            // When the offset changed the player is given nudge; when it could not, the player
            // moves within the screen rectangle.
            if (x != 0)
            {
                player.nudge(dir);
            }
            else
            {
                player.moveDirection(dir, 0, 0, screenWidth, screenHeight);
            }
        }
        else
        {
            player.moveDirection(dir, 0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Resets the offsets and the player, then repeats single steps in direction 3 and then 1 until
     * the target pixel distance is covered. For example, col 5 with tileWidth 16, frameWidth 16
     * and moveStep 4 takes 20 calls.
     */
    private void centerCameraOn(int col, int row)
    {
        offsetY = 0;
        offsetX = 0;
        player.reset();
        for (int vx = 0; vx < col * tileWidth + (tileWidth - player.frameWidth) / 2; vx += player.moveStep)
        {
            scrollCamera(3);
        }
        for (int vy = 0; vy < row * tileHeight - player.frameHeight + tileHeight / 2; vy += player.moveStep)
        {
            scrollCamera(1);
        }
    }

    /**
     * Clears the current level; entireLoad also drops the player. Slots are nulled before the
     * counts are reset so that the old objects can be collected.
     */
    private void unloadLevel(boolean entireLoad)
    {
        if (entireLoad)
        {
            player = null;
        }
        for (int i = 0; i < actorCount; i++)
        {
            sprites[i] = null;
        }
        for (int i = 0; i < effectCount; i++)
        {
            effects[i] = null;
        }
        actorCount = 0;
        effectCount = 0;
        gameOverImage = null;
        iconImage = null;
        frameImages = null;
        cursorImage2 = null;
        arrowImage = null;
        mapImage = null;
        bossImages = null;
        charImages = null;
        cursorImage = null;
        buttonImages = null;
        effectImages = null;
        backgroundImage = null;
        dialogImage = null;
        buttonImage = null;
        borderImage = null;
        mImages = null;
        bannerImage = null;
        clearImageCache();
        battleTexts = null;
        imageSets = null;
        // The first collection runs after the images are dropped and before the new battle arrays,
        // sized by battleTurn, are allocated.
        System.gc();
        battleTexts = new String[battleTurn];
        imageSets = new Image[battleTurn][];
        battleState = 0;
        cellFlags = null;
        mapLayers = null;
        activeImage = null;
        armImageAlt = null;
        boxImages = null;
        boxIndexImages = null;
        System.gc();
    }

    /**
     * Gives the next id, centres the frame horizontally on tile x and puts its bottom at the
     * middle of tile y. For example, tile 16, frame 12 by 24 at (3, 4) gives offX 50 and offY 48.
     */
    private Character addSprite(int type, int stance, int x, int y)
    {
        cursorIndex++;
        Character c = new Character(type, cursorIndex);
        c.setStance(stance);
        c.offX = x * tileWidth + (tileWidth - c.frameWidth) / 2;
        c.offY = y * tileHeight - c.frameHeight;
        c.offY += tileHeight / 2;
        // No capacity check is made here; the sprites array has to be large enough for every
        // sprite in the level.
        sprites[actorCount] = c;
        actorCount++;
        return c;
    }

    /**
     * Places the sprite the same way as addSprite and also stores charType in maxHpLimit.
     */
    private Character addSpriteWithY(int type, int charType, int stance, int x, int y)
    {
        cursorIndex++;
        Character c = new Character(type, cursorIndex);
        c.setStance(stance);
        c.offX = x * tileWidth + (tileWidth - c.frameWidth) / 2;
        c.offY = y * tileHeight - c.frameHeight;
        c.offY += tileHeight / 2;
        c.maxHpLimit = charType;
        sprites[actorCount] = c;
        actorCount++;
        return c;
    }

    /**
     * Always creates type 20 with stance 2, placed 3 pixels right of and 12 pixels above the
     * tile's corner.
     */
    private Character addDoorSprite(int subtype, int main, int bx, int by)
    {
        cursorIndex++;
        Character c = new Character(20, cursorIndex);
        c.setStance(2);
        c.offX = bx * tileWidth + 3;
        c.offY = by * tileHeight - 12;
        sprites[actorCount] = c;
        actorCount++;
        return c;
    }

    // draws a frame from a 3x3 tile sheet: edges repeated, corners placed once
    private static void drawTiledFrame(Graphics g, Image img, int x, int y, int width, int height)
    {
        // The whole area is filled with a solid colour first, and the tiles are drawn over it.
        g.setClip(x, y, width, height);
        g.setColor(0xffec86);
        g.fillRect(x, y, width, height);
        // Each piece is a third of the sheet. Each piece is drawn by clipping to its target cell
        // and offsetting the image so that the wanted third falls inside the clip.
        int tw = img.getWidth() / 3;
        int th = img.getHeight() / 3;
        // Drawing (width - 2 * tw) / tw + 1 edge pieces can spill into the corner cells, for
        // example 11 pieces for width 100 and tw 8. The corners are drawn last and cover the
        // spill.
        for (int i = 0; i < (width - tw * 2) / tw + 1; i++)
        {
            g.setClip(x + tw + tw * i, y, tw, th);
            g.drawImage(img, x + tw + tw * i - tw, y, 20);
            g.setClip(x + tw + tw * i, y + height - th, tw, th);
            // Shifting the image up by two thirds puts the sheet's bottom row in the clip.
            g.drawImage(img, x + tw + tw * i - tw, y + height - th - th * 2, 20);
        }
        for (int j = 0; j < (height - th * 2) / th + 1; j++)
        {
            g.setClip(x, y + th + th * j, tw, th);
            g.drawImage(img, x, y + th + th * j - th, 20);
            g.setClip(x + width - tw, y + th + th * j, tw, th);
            // Shifting the image left by two thirds puts the sheet's right column in the clip.
            g.drawImage(img, x + width - tw - tw * 2, y + th + th * j - th, 20);
        }
        g.setClip(x, y, tw, th);
        g.drawImage(img, x, y, 20);
        g.setClip(x + width - tw, y, tw, th);
        g.drawImage(img, x + width - tw - (tw << 1), y, 20);
        g.setClip(x, y + height - th, tw, th);
        g.drawImage(img, x, y + height - th - th * 2, 20);
        g.setClip(x + width - tw, y + height - th, tw, th);
        g.drawImage(img, x + width - tw - tw * 2, y + height - th - th * 2, 20);
    }
}
