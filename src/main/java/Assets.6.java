/*
 * Drives a tile-map view on a MIDP Canvas. Enemy sprites pick a facing from their distance to the
 * shared static player, then either advance or react to being blocked. The map is painted from a
 * sheet of 24-pixel tiles using two layered byte grids. redrawMap keeps the last painted tile
 * origin in scrollColumn and cursorIndex3. It either repaints everything when exitRequested is set
 * or shifts the painted image by one tile and fills only the exposed edge. It reads offsetX,
 * offsetY, targetX, targetY and both grids, so these must be in place before it runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Assets extends Canvas implements Runnable
{
    private static String[] labels;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Base tile layer indexed [column][row]. Each entry is a 1-based index into mapImage and 0
     * means no tile. The sign is ignored because redrawMap takes the absolute value.
     */
    private byte[][] mapLayers;
    /**
     * Second layer in the same [column][row] encoding, painted over mapLayers in the same cell.
     */
    private byte[][] cellFlags;
    /**
     * Tile sheet cut into 24-pixel cells, numbered left to right and then top to bottom, starting
     * from 1.
     */
    private Image mapImage;
    /**
     * Shared by every enemy: updateEnemy measures distance and picks facing against this sprite's
     * offX and offY.
     */
    static Character player;
    /**
     * Pixel scroll of the map; negating it and dividing by 24 gives the first visible column or
     * row.
     */
    private int offsetX;
    private int offsetY;
    int mapCols;
    int mapRows;
    private int tileWidth;
    private int tileHeight;
    /**
     * Visible columns and rows minus one: the view spans targetX + 1 columns and targetY + 1 rows.
     */
    private int targetX;
    private int targetY;
    /**
     * Chooses how a blocked enemy reacts in updateEnemy; aggressiveMode is checked first, so it
     * wins when both are set.
     */
    private boolean aggressiveMode;
    private boolean defensiveMode;
    /**
     * Its value modulo 30 selects whether enemies prefer horizontal or vertical facing.
     */
    static int frameCounter;
    private static int encounterCount;
    boolean rightSoftKeyHeld = false;
    private Image backgroundImage;
    /**
     * Scratch strip through which rows of backgroundImage are copied one tile over when scrolling.
     */
    private Image dialogImage;
    private Graphics screenGraphics;
    private Graphics bufferGraphics;
    /**
     * Tile column and row that the painted map currently starts at; redrawMap compares them with
     * the new origin to choose which edge to repaint.
     */
    private int scrollColumn;
    private int cursorIndex3;
    /**
     * When true, the next redrawMap repaints the whole view and then clears the flag.
     */
    private boolean exitRequested;
    private GameController controller;
    private Image overlayImage;

    /**
     * Turns the sprite toward the player when it is 1 to 4 tiles away, then moves it or lets it
     * react to being blocked; it always returns false. Example: with tileWidth 24, sprite.offX 100
     * and player.offX 40, the gap is |120 - 40| / 24 = 3 tiles. The sprite lies to the right of
     * the player, so stance 3 is chosen.
     */
    private boolean updateEnemy(Character sprite) {
        int dirX = 0;
        int dirY = 0;
        int turnDir;

        if (sprite.paused)
            return false;

// Turn toward the player when within four tiles along a row or column
        encounterCount++;
        // Integer division truncates, so a gap under one full tile counts as 0 and hands the
        // facing decision to the other axis.
        int tileDistX = Math.abs(sprite.offX + 20 - player.offX) / this.tileWidth;
        int tileDistY = Math.abs(sprite.offY + 25 - player.offY) / this.tileHeight;

        // Frames 0 to 14 of each 30-frame cycle favour the horizontal axis; the vertical check
        // runs only when tileDistX is 0. At frame 15 neither block runs.
        if (frameCounter % 30 <= 14) {
            if (tileDistX <= 4 && tileDistX > 0) {
                if (sprite.offX + 20 > player.offX)
                    sprite.setStance(3);
                else if (sprite.offX + 20 < player.offX)
                    sprite.setStance(4);
            } else if (tileDistX == 0 && tileDistY <= 4 && tileDistY > 0) {
                if (sprite.offY + 35 > player.offY)
                    sprite.setStance(1);
                else if (sprite.offY + 35 < player.offY)
                    sprite.setStance(2);
            }
        }

        // Frames 16 to 29 favour the vertical axis the same way, with the horizontal check needing
        // tileDistY 0.
        if (frameCounter % 30 > 15) {
            if (tileDistY <= 4 && tileDistY > 0) {
                if (sprite.offY + 35 > player.offY)
                    sprite.setStance(1);
                else if (sprite.offY + 35 < player.offY)
                    sprite.setStance(2);
            } else if (tileDistY == 0 && tileDistX <= 4 && tileDistX > 0) {
                if (sprite.offX + 20 > player.offX)
                    sprite.setStance(3);
                else if (sprite.offX + 20 < player.offX)
                    sprite.setStance(4);
            }
        }

// Collision check: turn around or transition state if blocked
        if (!canMove(sprite)) {
            // Default that is kept when stance lies outside 1 to 4.
            turnDir = 1;
            // Reverses the facing: stances 1 and 2 swap, and stances 3 and 4 swap.
            if (aggressiveMode) {
                switch (sprite.stance) {
                    case 1:
                        turnDir = 2;
                        break;
                    case 2:
                        turnDir = 1;
                        break;
                    case 3:
                        turnDir = 4;
                        break;
                    case 4:
                        turnDir = 3;
                        break;
                }
                turnSprite(sprite, (byte)turnDir);
            } else if (defensiveMode) {
                // Defensive enemies switch to state 1 instead of turning; with neither mode set, a
                // blocked sprite does nothing this frame.
                sprite.setState((byte)1);
            }
        } else {
            // Runs only when canMove allows it, so the facing chosen above is already in place for
            // the collision test.
            advanceSprite(sprite);
        }
        return false;
    }

    // Redraws the whole visible map when flagged; otherwise shifts the buffer by one tile
    // and draws only the newly exposed column or row.
    private void redrawMap() {
        int startCol;
        int startRow;
        int endCol;
        int endRow;
        int localRow;
        int tilesPerRow;

        // Full repaint: clear to black, then paint every visible cell that lies inside the map.
        // Cells outside the map stay black.
        if ((this).exitRequested) {
            Assets lf = this;
            screenGraphics.setColor(0);
            lf.screenGraphics.fillRect(0, 0, lf.backgroundImage.getWidth(), lf.backgroundImage.getHeight());
            // With offsetX -50, startCol is 2; endCol is exclusive, so targetX + 1 columns are
            // painted.
            startCol = -lf.offsetX / 24;
            startRow = -lf.offsetY / 24;
            endCol = startCol + lf.targetX + 1;
            endRow = startRow + lf.targetY + 1 + 0;
            int j = 0;
            int sx = 0;
            tilesPerRow = lf.mapImage.getWidth() / 24;
            for (localRow = startRow; localRow < endRow; localRow++) {
                int destY = (localRow - startRow) * 24;
                if (localRow >= 0 && localRow < lf.mapRows) {
                    for (int localCol = startCol; localCol < endCol; localCol++) {
                        if (localCol >= 0 && localCol < lf.mapCols) {
                            int tile = Math.abs(lf.mapLayers[localCol][localRow]);
                            int destX = (localCol - startCol) * 24;
                            // Clip to one cell so that drawing the whole sheet shows only the
                            // chosen tile.
                            lf.screenGraphics.setClip(destX, destY, lf.tileWidth, lf.tileHeight);
                            if (tile != 0) {
                                // Shifts the sheet so that cell tile-1 lands at destX, destY. With
                                // 8 tiles per sheet row, tile 10 is sheet column 1, row 1, so the
                                // sheet is drawn at destX-24, destY-24. Anchor 20 is TOP|LEFT.
                                lf.screenGraphics.drawImage(lf.mapImage, destX - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, 20);
                            }
                            if ((tile = Math.abs(lf.cellFlags[localCol][localRow])) != 0) {
                                lf.screenGraphics.drawImage(lf.mapImage, destX - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, 20);
                            }
                        }
                    }
                }
            }
            // Records the origin now painted so that later calls scroll from it.
            lf.scrollColumn = startCol;
            lf.cursorIndex3 = startRow;
            // Restores the full-screen clip left narrowed by the per-cell clips.
            lf.screenGraphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
            (this).exitRequested = false;
        } else {
            startCol = -(this).offsetX / 24;
            startRow = -(this).offsetY / 24;
            endCol = startCol + (this).targetX + 1;
            endRow = startRow + (this).targetY + 1 + 0;
            // j is the last visible row and k the last visible column.
            int j = startRow + (endRow - startRow) - 1;
            int k = startCol + (endCol - startCol) - 1;
            tilesPerRow = (this).mapImage.getWidth() / 24;
            screenGraphics.setClip(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight());
            // Only one branch runs per call and each shifts by exactly one tile. A diagonal move
            // therefore repaints the column now and the row on a later call, since cursorIndex3 is
            // left unchanged here.
            if ((this).scrollColumn < startCol) {
                // View moved one column right: each row strip takes backgroundImage offset left by
                // one tile and is drawn back through screenGraphics. Everything moves left,
                // leaving the rightmost column to repaint.
                for (int q = (this).targetY; q >= 0; q--) {
                    int n = q * tileWidth;
                    // Clearing the strip first keeps stale pixels out of the part the shifted copy
                    // does not cover.
                    bufferGraphics.fillRect(0, 0, dialogImage.getWidth(), dialogImage.getHeight());
                    bufferGraphics.drawImage(backgroundImage, -tileWidth, -n, 20);
                    screenGraphics.drawImage(dialogImage, 0, n, 20);
                }
                screenGraphics.setColor(0);
                // Repaints only the newly exposed right-hand column k, if it lies inside the map.
                if (k >= 0 && k < mapCols) {
                    for (int i = startRow; i < startRow + (endRow - startRow); i++) {
                        if (i >= 0 && i < mapRows) {
                            int tile = Math.abs(mapLayers[k][i]);
                            int destY = (i - startRow) * 24;
                            screenGraphics.setClip((k - startCol) * 24, destY, tileWidth, tileHeight);
                            if (tile != 0) {
                                screenGraphics.drawImage(mapImage, (k - startCol) * 24 - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, 20);
                            }
                            if ((tile = Math.abs(cellFlags[k][i])) != 0) {
                                screenGraphics.drawImage(mapImage, (k - startCol) * 24 - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, 20);
                            }
                        }
                    }
                }
                scrollColumn = startCol;
                return;
            } else if (scrollColumn > startCol) {
                // View moved one column left: each strip is redrawn one tile to the right, and
                // column startCol is then painted at x 0.
                for (int q = targetY; q >= 0; q--) {
                    bufferGraphics.fillRect(0, 0, dialogImage.getWidth(), dialogImage.getHeight());
                    bufferGraphics.drawImage(backgroundImage, 0, -(q * 24), 20);
                    screenGraphics.drawImage(dialogImage, tileWidth, q * 24, 20);
                }
                if (startCol >= 0 && startCol < mapCols) {
                    for (int i = startRow; i < startRow + (endRow - startRow); i++) {
                        if (i >= 0 && i < mapRows) {
                            int tile = Math.abs(mapLayers[startCol][i]);
                            int destY = (i - startRow) * 24;
                            screenGraphics.setClip(0, destY, tileWidth, tileHeight);
                            if (tile != 0) {
                                screenGraphics.drawImage(mapImage, -((tile - 1) % tilesPerRow * 24), destY - (tile - 1) / tilesPerRow * 24, 20);
                            }
                            if ((tile = Math.abs(cellFlags[startCol][i])) != 0) {
                                screenGraphics.drawImage(mapImage, -((tile - 1) % tilesPerRow * 24), destY - (tile - 1) / tilesPerRow * 24, 20);
                            }
                        }
                    }
                }
                scrollColumn = startCol;
                return;
            } else if (cursorIndex3 < startRow) {
                // View moved one row down: row q is copied to row q-1 in ascending order, so each
                // row is read before the step that overwrites it.
                for (int q = 1; q <= targetY; q++) {
                    bufferGraphics.fillRect(0, 0, dialogImage.getWidth(), dialogImage.getHeight());
                    bufferGraphics.drawImage(backgroundImage, 0, -q * tileHeight, 20);
                    screenGraphics.drawImage(dialogImage, 0, (q - 1) * tileHeight, 20);
                }
                // The newly exposed bottom row j is then painted.
                if (j >= 0 && j < mapRows) {
                    for (int i = startCol; i < startCol + (endCol - startCol); i++) {
                        if (i >= 0 && i < mapCols) {
                            int tile = Math.abs(mapLayers[i][j]);
                            int destY = (j - startRow) * 24;
                            screenGraphics.setClip((i - startCol) * 24, destY, tileWidth, tileHeight);
                            if (tile != 0) {
                                screenGraphics.drawImage(mapImage, (i - startCol) * 24 - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, 20);
                            }
                            if ((tile = Math.abs(cellFlags[i][j])) != 0) {
                                screenGraphics.drawImage(mapImage, (i - startCol) * 24 - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, 20);
                            }
                        }
                    }
                }
                cursorIndex3 = startRow;
                return;
            } else if (cursorIndex3 > startRow) {
                // View moved one row up: rows are copied to q+1 from the bottom up, so none is
                // overwritten before it is read. Row startRow is then painted at y 0.
                for (int q = targetY; q >= 0; q--) {
                    bufferGraphics.fillRect(0, 0, dialogImage.getWidth(), dialogImage.getHeight());
                    bufferGraphics.drawImage(backgroundImage, 0, -(q * 24), 20);
                    screenGraphics.drawImage(dialogImage, 0, (q + 1) * 24, 20);
                }
                if (startRow >= 0 && startRow < mapRows) {
                    for (int i = startCol; i < startCol + (endCol - startCol); i++) {
                        if (i >= 0 && i < mapCols) {
                            int tile = Math.abs(mapLayers[i][startRow]);
                            screenGraphics.setClip((i - startCol) * 24, 0, tileWidth, tileHeight);
                            if (tile != 0) {
                                screenGraphics.drawImage(mapImage, (i - startCol) * 24 - (tile - 1) % tilesPerRow * 24, -((tile - 1) / tilesPerRow * 24), 20);
                            }
                            if ((tile = Math.abs(cellFlags[i][startRow])) != 0) {
                                screenGraphics.drawImage(mapImage, (i - startCol) * 24 - (tile - 1) % tilesPerRow * 24, -((tile - 1) / tilesPerRow * 24), 20);
                            }
                        }
                    }
                }
                cursorIndex3 = startRow;
            }
        }
    }
}
