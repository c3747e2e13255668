/*
 * Renders every screen of the game on a full-screen MIDP Canvas, choosing what to draw from the
 * static state byte: the music prompt, logo and title screens, a loading bar, a timed splash
 * sequence, the scrolling map with depth-sorted sprites and effects, a HUD with overlay menus, and
 * result and message boxes. Most data is static and shared with the rest of the game, and
 * frameCounter and the scroll offsets are only read here. paint is not a pure draw: it advances
 * its own animation counters, loads images lazily, starts music, resets save buffers, saves and
 * reassigns state, so the number of repaints paces those screens. Every call ends by setting
 * frameReady to 1 and, while confirmPending is set, covering the frame with a yes/no prompt.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class Assets
	extends Canvas
	implements Runnable
{
	/**
	 * Shown in place of the second title-menu entry when hasSave is false.
	 */
	private static String emptySaveText = "\u6ca1\u6709\u5b58\u6863";

	private static String[] labels;

	/**
	 * When true, every paint ends by covering the whole screen with a yes/no prompt, whatever the
	 * state drew first.
	 */
	private static boolean confirmPending;

	private static String[] itemNames;

	/**
	 * The first two values of each row are passed to drawCell when stage is 4.
	 */
	private static int[][] hitTable;

	private static byte lastState;

	/**
	 * Selects the screen paint draws; paint itself also changes it, to 6 after a save and to 2 at
	 * the end of the splash sequence.
	 */
	static byte state;

	static boolean enabled;

	static final Font smallFont;

	/**
	 * Applied to the Graphics at the top of every paint.
	 */
	private static Font font;

	static final int lineHeight;

	/**
	 * Used as a per-character width when centering text and as the inset of the right-hand confirm
	 * label.
	 */
	private static int buttonWidth;

	public static int screenWidth;

	public static int screenHeight;

	static Image bannerImage;

	private static Image logoImage;

	/**
	 * Title layers: index 0 is the backdrop, and 1 and 2 appear as frameCounter passes 15 and 25.
	 */
	private static Image[] bannerImages;

	/**
	 * Vertical strips of four 16-pixel frames, shown one frame at a time through a 21x16 clip.
	 */
	private static Image[] arrowImages;

	private static Image[] bossImages;

	private static Image[] itemImages;

	private static Image bgImage2;

	private static Image cursorImage;

	/**
	 * Index 0 is a horizontal strip of four HUD portraits chosen by lane.
	 */
	private static Image[] charImages;

	/**
	 * Indices 0 to 7 form four two-frame hint animations; index 8 is drawn above them on alternate
	 * phases.
	 */
	private static Image[] buttonImages;

	/**
	 * Indexes itemNames for the third title entry; a value of 1 makes the splash sequence start
	 * music.
	 */
	private static byte gameState;

	static Character player;

	private static int actorCount;

	private static int effectCount;

	/**
	 * Only the first actorCount entries are considered, and only visible ones are drawn.
	 */
	private static Character[] sprites;

	/**
	 * Entries up to effectCount may be null and are skipped.
	 */
	private static Bullet[] effects;

	/**
	 * Scroll offset passed to every sprite and effect draw; its remainder modulo 24 positions the
	 * background.
	 */
	private int offsetX;

	private int offsetY;

	/**
	 * Read by paint for timed fades, blinking and strip animation; it is never changed here.
	 */
	static int frameCounter;

	private boolean hideScore = false;

	boolean done = false;

	/**
	 * Row highlighted on the music prompt: 0 for the first answer, 1 for the second.
	 */
	private int selectedOption = 0;

	private boolean actionPending = false;

	/**
	 * Incremented once per in-game paint while the hint shows; divided by 2 and taken modulo 2, it
	 * flips frames every two paints.
	 */
	private int animTick3;

	/**
	 * One-based frame of the HUD portrait strip; 1 shows the leftmost frame.
	 */
	private int lane = 1;

	private static int index;

	/**
	 * Set to show a centered notice; paint clears it after 11 paints.
	 */
	private boolean hasSave2 = false;

	/**
	 * Counts title-screen paints, wrapping to 0 on reaching 44, and flips the loading sprite's
	 * frame.
	 */
	private int animCounter = 0;

	private long[] timestamps = new long[4];

	/**
	 * Counts the paints of the notice raised by hasSave2.
	 */
	private int flashTimer = 0;

	static boolean inBattle;

	private int menuIndex = 0;

	/**
	 * menuWidth and menuHeight size the centered box used by lists and message boxes.
	 */
	private static String[] menuOptions;

	private static int menuWidth;

	private static int menuHeight;

	/**
	 * Selects which extra map cells paint draws over the background.
	 */
	public int stage;

	/**
	 * Loading progress: each step adds 13 pixels to a 130-pixel bar, so 10 fills it.
	 */
	private int dialogIndex;

	private byte[] doorTypes = {2, 2, 2, 3, 3, 4, 1, 2, 2, 2, 3, 3, 2, 2, 2, 3, 3, 4, 1, 2, 2, 2, 3, 3};

	private Image backgroundImage;

	private int cursorIndex3;

	/**
	 * A value of 1 moves the confirm label to the right corner of the music prompt; 3 stops the
	 * item name being appended to title entry 2.
	 */
	public static int gameMode;

	/**
	 * Updated, painted and activated in state 8; the others are drawn in states 15 to 29 in a
	 * fixed order, battleMenu first and codeMenu last, so later ones overlap earlier ones.
	 */
	private Menu mainMenu;

	private Menu battleMenu;

	private Menu continueMenu;

	private Menu bagPanel;

	private Menu controller;

	private Menu codeMenu;

	private Menu activeMenu;

	/**
	 * These three are replaced with fresh zero-filled arrays of 4, 36 and 36 bytes when a defeat
	 * or completion screen ends.
	 */
	private static byte[] saveSlots;

	private static byte[] codeSlots;

	private static byte[] boardBytes;

	private int introOffset = -4;

	/**
	 * Set to 1 at the end of every paint, whatever the state.
	 */
	private static int frameReady;

	private boolean hasSave = false;

	private Image coverImage;

	private Image logoFrameImage;

	private Image bgImage;

	private Image backBuffer;

	private Image iconFrame;

	/**
	 * Four frames loaded lazily in state 50 from numbered image files.
	 */
	private Image[] cursorFrames = new Image[4];

	private Image messageImage;

	private Image cpImage;

	/**
	 * Current step of the splash sequence in state 50; step 9 sets it back to 1.
	 */
	private int dialogTick = 0;

	/**
	 * Splash music, created once when gameState is 1 and dropped at the last splash step.
	 */
	private static Player currentPlayer;

	/**
	 * Counts paints of state 51; the second image appears from the twentieth paint on.
	 */
	private static int animTick;

	/**
	 * Anchor 20 is top-left and 3 centers an image; 33, 36 and 40 anchor text bottom-centre,
	 * bottom-left and bottom-right.
	 */
	protected final void paint(Graphics graphics) {
		graphics.setFont(font);
		switch (Assets.state) {
			case 0: {
				int writeIndex = Assets.screenHeight / 3;
				String label = "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f";
				int color2 = 15790200;
				int color1 = 16777215;
				// The chosen answer is drawn in 15790200 and the other in white; the initial
				// values already match option 0.
				if (this.selectedOption == 0) {
					color2 = 15790200;
					color1 = 16777215;
				}

				if (this.selectedOption == 1) {
					color1 = 15790200;
					color2 = 16777215;
				}

				graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				// Centers by assuming each character is buttonWidth wide: on a 240-pixel screen
				// with the 7-character prompt and buttonWidth 12, x = 120 - 42 = 78.
				drawOutlinedText(graphics, label, Assets.screenWidth / 2 - label.length() * Assets.buttonWidth / 2, writeIndex, 16777215, 0);
				graphics.setColor(9211020);
				// The bar spans the full width and moves down one row of lineHeight + 6 per
				// option; with height 320 and lineHeight 16 it starts at 157 for option 0 and 179
				// for option 1, three pixels above each answer.
				graphics.fillRect(0, Assets.screenHeight / 2 - 3 + (Assets.lineHeight + 6) * this.selectedOption, Assets.screenWidth, Assets.lineHeight + 6);
				graphics.setColor(color2);
				graphics.drawString("\u662f", (Assets.screenWidth - Assets.buttonWidth) / 2, Assets.screenHeight / 2, 20);
				graphics.setColor(color1);
				graphics.drawString("\u5426", (Assets.screenWidth - Assets.buttonWidth) / 2, Assets.screenHeight / 2 + Assets.lineHeight + 6, 20);
				graphics.setColor(16777215);
				// Confirm goes bottom-left normally, and bottom-right, two buttonWidths in, when
				// gameMode is 1.
				if (Assets.gameMode != 1) {
					graphics.drawString("\u786e\u5b9a", 0, Assets.screenHeight - Assets.lineHeight, 20);
				}

				if (Assets.gameMode == 1) {
					graphics.drawString("\u786e\u5b9a", Assets.screenWidth - (Assets.buttonWidth << 1), Assets.screenHeight - Assets.lineHeight, 20);
				}
				break;
			}
			case 1: {
				if (Assets.logoImage != null) {
					// White background for the first 20 frames of frameCounter, black afterwards.
					if (Assets.frameCounter >= 20) {
						graphics.setColor(0);
					} else {
						graphics.setColor(16777215);
					}

					graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
					graphics.drawImage(Assets.logoImage, Assets.screenWidth / 2, Assets.screenHeight / 2, 3);
				}
				break;
			}
			case 2:
			case 4: {
				// On even counts up to 10 the banner is painted over in white, so it blinks five
				// times at the start of each 44-paint cycle.
				this.animCounter++;
				int index2 = 16777215;
				graphics.setColor(index2);
				graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics.drawImage(Assets.bannerImages[0], 0, 0, 20);
				graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
				if (this.animCounter <= 10 && this.animCounter % 2 == 0) {
					graphics.setColor(index2);
					graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				}

				// bannerImages[1] blinks on even frames 16 to 24, then stays from frame 25
				// together with bannerImages[2].
				if (Assets.frameCounter > 15 && Assets.frameCounter < 25 && Assets.frameCounter % 2 == 0) {
					graphics.drawImage(Assets.bannerImages[1], 32, Assets.screenHeight - 141, 20);
				}

				if (Assets.frameCounter >= 25) {
					graphics.drawImage(Assets.bannerImages[1], 32, Assets.screenHeight - 141, 20);
					graphics.drawImage(Assets.bannerImages[2], 43, 30, 20);
				}

				// From frame 24 the state-2 prompt shows for three frames and hides for three.
				if (Assets.state == 2 && Assets.frameCounter >= 24 && Assets.frameCounter / 3 % 2 == 0) {
					String info = "\u6309\u4efb\u610f\u952e\u5f00\u59cb";
					drawOutlinedText(graphics, info, (Assets.screenWidth - Assets.smallFont.stringWidth(info)) / 2 + 10, Assets.screenHeight - 50, 16711680, 16777215);
				}

				if (Assets.state == 4) {
					drawSlidingPanel(graphics, 90, 15, 120, 170);
					if (this.done) {
						String menuLabel = Assets.menuItems[this.menuIndex];
						// Entry 2 gets the current item name appended except in gameMode 3; entry
						// 1 is replaced by emptySaveText when no save exists.
						if (Assets.gameMode != 3 && this.menuIndex == 2) {
							menuLabel = menuLabel + Assets.itemNames[Assets.gameState];
						}

						if (this.menuIndex == 1 && !this.hasSave) {
							menuLabel = Assets.emptySaveText;
						}

						int optionsWidth = Assets.smallFont.stringWidth(Assets.menuItems[0]);
						// Arrows and label are laid out around the width of entry 0, with 21
						// pixels reserved for the left arrow.
						int centerX = (Assets.screenWidth - optionsWidth) / 2 - 21;
						// Each arrow is a 21x16 window onto its strip, frame frameCounter % 4; the
						// left arrow shifts one pixel on odd frames and the right one on even
						// frames, so they alternate.
						graphics.setClip(centerX + Assets.frameCounter % 2, 160, 21, 16);
						graphics.drawImage(Assets.arrowImages[0], centerX + Assets.frameCounter % 2, 160 - 16 * (Assets.frameCounter % 4), 20);
						graphics.setClip(centerX + 26 + optionsWidth + 5 + (Assets.frameCounter + 1) % 2 - 9, 160, 21, 16);
						graphics.drawImage(Assets.arrowImages[1], centerX + 26 + optionsWidth + 5 + (Assets.frameCounter + 1) % 2 - 9, 160 - 16 * (Assets.frameCounter % 4), 20);
						// The label is clipped to entry 0's width, so a longer label is cut off at
						// the right.
						graphics.setClip(centerX + 26, 162, optionsWidth, 25);
						drawOutlinedText(graphics, menuLabel, centerX + 26 + 5, 162, 16711680, 16777215);
					}
				}

				// Wraps the counter so the opening flash repeats every 44 paints.
				if (this.animCounter >= 44) {
					this.animCounter = 0;
				}
				break;
			}
			case 3: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				paintListPanel(graphics, Assets.menuOptions, 0, 0, Assets.screenWidth, Assets.screenHeight);
				break;
			}
			case 6:
			case 8:
			case 11:
			case 13:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30: {
				// Because && binds tighter than ||, the first clause alone lets every state except
				// 18, 20 and 24 to 28 draw the map and sprites.
				if (Assets.state != 18 && Assets.state != 20 && Assets.state != 24 && Assets.state != 25 && Assets.state != 26 && Assets.state != 27 && Assets.state != 28 || Assets.state == 17 && this.bagPanel.dir != 0 || Assets.state == 19 && this.controller.dir != 0 || Assets.state == 21 && this.activeMenu.dir != 0) {
					this.redrawMap();
					Graphics graphics2 = graphics;
					Assets assets = this;
					// offsetX + (-offsetX / 24) * 24 equals offsetX % 24 with Java's sign rule: 50
					// gives 2 and -50 gives -2, so backgroundImage moves only by the part of the
					// scroll below one 24-pixel tile.
					int clipLeft = assets.offsetX + -assets.offsetX / 24 * 24;
					int clipTop = assets.offsetY + -assets.offsetY / 24 * 24;
					graphics2.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
					graphics2.drawImage(assets.backgroundImage, clipLeft, clipTop, 20);
					// Stage 4 draws a cell for every hitTable row; stages 5 to 7 draw only cell
					// (1, 2), and only while actionPending.
					if (this.stage == 4) {
						for (int j = 0; j < Assets.hitTable.length; j++) {
							drawCell(graphics, Assets.hitTable[j][0], Assets.hitTable[j][1]);
						}
					}

					if (this.stage == 5 && this.actionPending) {
						drawCell(graphics, 1, 2);
					}

					if (this.stage == 6 && this.actionPending) {
						drawCell(graphics, 1, 2);
					}

					if (this.stage == 7 && this.actionPending) {
						drawCell(graphics, 1, 2);
					}

					// Bottom edges (offY + frameHeight) of visible sprites and their indices go
					// into parallel arrays so the sort can reorder both together.
					int[] ordering = new int[Assets.actorCount];
					int[] depthArray = new int[Assets.actorCount];
					int sortedCount = 0;
					for (int j = 0; j < depthArray.length; j++) {
						if (this.isVisible(Assets.sprites[j])) {
							depthArray[sortedCount] = Assets.sprites[j].offY + Assets.sprites[j].frameHeight;
							ordering[sortedCount] = j;
							sortedCount++;
						}
					}

					// Sort visible sprites by their bottom edge so lower ones are drawn on top
					for (int j = 0; j < sortedCount; j++) {
						// Exchange sort over sortedCount entries; swapping ordering with
						// depthArray keeps every depth tied to its sprite index.
						for (int k = j + 1; k < sortedCount; k++) {
							if (depthArray[j] > depthArray[k]) {
								int depth = depthArray[j];
								depthArray[j] = depthArray[k];
								depthArray[k] = depth;
								int slot = ordering[j];
								ordering[j] = ordering[k];
								ordering[k] = slot;
							}
						}
					}

					// Ascending depth order means the sprite with the lowest bottom edge is
					// painted first.
					for (int j = 0; j < sortedCount; j++) {
						Assets.sprites[ordering[j]].draw(graphics, this.offsetX, this.offsetY);
					}
				}

				// The player's tile (offX / 24, offY / 24) picks one of four two-frame hint
				// images; for example tile (5, 10) satisfies offX / 24 <= 7 and uses buttonImages
				// 0 and 1.
				if (this.hideScore && this.stage == 0) {
					int drawX = player.screenX;
					int drawY = player.screenY;
					this.animTick3++;
					if (player.offX / 24 < 17 && player.offY / 24 == 13 || player.offX / 24 <= 7) {
						graphics.setClip(drawX, drawY - 16, Assets.buttonImages[0].getWidth(), Assets.buttonImages[0].getHeight());
						graphics.drawImage(Assets.buttonImages[this.animTick3 / 2 % 2], drawX, drawY - 16, 20);
						// buttonImages[8] is drawn 32 pixels up through a clip a quarter of its
						// area; this branch shifts it to show the bottom-right quadrant.
						if (this.animTick3 / 2 % 2 == 0) {
							graphics.setClip(drawX, drawY - 32, Assets.buttonImages[8].getWidth() / 2, Assets.buttonImages[8].getHeight() / 2);
							graphics.drawImage(Assets.buttonImages[8], drawX - Assets.buttonImages[8].getWidth() / 2, drawY - 32 - Assets.buttonImages[8].getHeight() / 2, 20);
						}
					}

					// Column 17 above row 15 uses frames 2 and 3 and shows the bottom-left
					// quadrant of buttonImages[8].
					if (player.offX / 24 == 17 && player.offY / 24 < 15) {
						graphics.setClip(drawX, drawY - 16, Assets.buttonImages[0].getWidth(), Assets.buttonImages[0].getHeight());
						graphics.drawImage(Assets.buttonImages[2 + this.animTick3 / 2 % 2], drawX, drawY - 16, 20);
						if (this.animTick3 / 2 % 2 == 0) {
							graphics.setClip(drawX, drawY - 32, Assets.buttonImages[8].getWidth() / 2, Assets.buttonImages[8].getHeight() / 2);
							graphics.drawImage(Assets.buttonImages[8], drawX, drawY - 32 - Assets.buttonImages[8].getHeight() / 2, 20);
						}
					}

					// Columns 11 to 18 from row 15 down use frames 4 and 5 and the top-left
					// quadrant.
					if (player.offX / 24 > 10 && player.offX / 24 <= 18 && player.offY / 24 >= 15) {
						graphics.setClip(drawX, drawY - 16, Assets.buttonImages[0].getWidth(), Assets.buttonImages[0].getHeight());
						graphics.drawImage(Assets.buttonImages[4 + this.animTick3 / 2 % 2], drawX, drawY - 16, 20);
						if (this.animTick3 / 2 % 2 == 0) {
							graphics.setClip(drawX, drawY - 32, Assets.buttonImages[8].getWidth() / 2, Assets.buttonImages[8].getHeight() / 2);
							graphics.drawImage(Assets.buttonImages[8], drawX, drawY - 32, 20);
						}
					}

					// Columns 8 to 10 use frames 6 and 7 and the top-right quadrant.
					if (player.offX / 24 <= 10 && player.offX / 24 > 7) {
						graphics.setClip(drawX, drawY - 16, Assets.buttonImages[0].getWidth(), Assets.buttonImages[0].getHeight());
						graphics.drawImage(Assets.buttonImages[6 + this.animTick3 / 2 % 2], drawX, drawY - 16, 20);
						if (this.animTick3 / 2 % 2 == 0) {
							graphics.setClip(drawX, drawY - 32, Assets.buttonImages[8].getWidth() / 2, Assets.buttonImages[8].getHeight() / 2);
							graphics.drawImage(Assets.buttonImages[8], drawX - Assets.buttonImages[8].getWidth() / 2, drawY - 32, 20);
						}
					}
				}

				// Earlier steps leave the clip narrowed, so it is widened before effects draw.
				graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics.setColor(16711680);

				for (int j = 0; j < Assets.effectCount; j++) {
					if (Assets.effects[j] != null) {
						Assets.effects[j].draw(graphics, this.offsetX, this.offsetY);
					}
				}

				// flashTimer runs from 1 to 11 before clearing hasSave2, so the notice is visible
				// for 11 paints.
				if (this.hasSave2) {
					this.flashTimer++;
					graphics.setClip(Assets.screenWidth / 2 - Assets.cursorImage.getWidth() / 2, Assets.screenHeight / 2 - Assets.cursorImage.getHeight() / 2, Assets.cursorImage.getWidth(), Assets.cursorImage.getHeight());
					graphics.drawImage(Assets.cursorImage, Assets.screenWidth / 2 - Assets.cursorImage.getWidth() / 2, Assets.screenHeight / 2 - Assets.cursorImage.getHeight() / 2, 20);
					graphics.setColor(255, 0, 0);
					graphics.drawString("\u673a\u5173\u5f00\u542f", Assets.screenWidth / 2 - Assets.cursorImage.getWidth() / 2 + 8, Assets.screenHeight / 2 - Assets.cursorImage.getHeight() / 2 + 4, 20);
					if (this.flashTimer > 10) {
						this.flashTimer = 0;
						this.hasSave2 = false;
					}
				}

				if (Assets.state == 11) {
					this.drawMenu(graphics, (Assets.screenWidth - Assets.menuWidth) / 2, (Assets.screenHeight - Assets.menuHeight) / 2);
				} else if (Assets.state == 13 || Assets.state == 30) {
					// For the first 20 frames a red screen shows a framed message, one text for
					// state 13 and another for state 30.
					if (Assets.frameCounter < 20) {
						graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
						graphics.setColor(255, 0, 0);
						graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
						drawTiledFrame(graphics, Assets.bgImage2, (Assets.screenWidth - Assets.menuWidth) / 2, (Assets.screenHeight - Assets.menuHeight) / 2, Assets.menuWidth, Assets.menuHeight);
						graphics.setColor(0);
						graphics.setClip((Assets.screenWidth - Assets.menuWidth) / 2, (Assets.screenHeight - Assets.menuHeight) / 2, Assets.menuWidth, Assets.menuHeight);
						String message = null;
						if (Assets.state == 13) {
							message = "\u6218\u6597\u5931\u8d25";
						} else {
							message = "\u4efb\u52a1\u5b8c\u6210\uff01";
						}

						graphics.drawString(message, (Assets.screenWidth - Assets.menuWidth) / 2 + 10, (Assets.screenHeight - Assets.menuHeight) / 2 + 10, 20);
					}

					// From frame 20 the save buffers are reset and the level reloaded; this break
					// leaves the whole state switch, so the HUD and menus are skipped on that
					// paint.
					if (Assets.frameCounter >= 20) {
						Assets.saveSlots = new byte[4];
						Assets.codeSlots = new byte[36];
						Assets.boardBytes = new byte[36];
						this.unloadLevel(true);
						this.loadResources();
						break;
					}
				}

				// Each HUD bar is a black track, then the same rectangle in colour through a clip
				// whose width is proportional to the value.
				if (Assets.state != 13 && Assets.state != 30) {
					Graphics graphics2 = graphics;
					Assets assets = this;
					graphics2.setClip(61, 4, 57, 5);
					graphics2.setColor(0);
					graphics2.fillRect(61, 4, 57, 5);
					// 57 pixels scaled by hp / maxHp with integer division: hp 30 of 60 fills 28
					// pixels.
					graphics2.setClip(61, 4, assets.player.hp * 57 / assets.player.maxHp, 5);
					graphics2.setColor(16711680);
					graphics2.fillRect(61, 4, 57, 5);
					graphics2.setClip(54, 13, 66, 5);
					graphics2.setColor(0);
					graphics2.fillRect(54, 13, 66, 5);
					// 66 pixels scaled by sightRange / stepCount.
					graphics2.setClip(54, 13, assets.player.sightRange * 66 / assets.player.stepCount, 5);
					graphics2.setColor(255);
					graphics2.fillRect(54, 13, 66, 5);
					graphics2.setClip(17, 21, 89, 2);
					graphics2.setColor(0);
					graphics2.fillRect(17, 21, 89, 2);
					// 89 pixels over 40 units of idleTimer - spawnDelay: a difference of 20 fills
					// 44 pixels.
					graphics2.setClip(17, 21, (assets.player.idleTimer - assets.player.spawnDelay) * 89 / 40, 2);
					graphics2.setColor(13289084);
					graphics2.fillRect(17, 21, 89, 2);
					graphics2.setClip(1, 1, Assets.bossImages[0].getWidth(), Assets.bossImages[0].getHeight());
					graphics2.drawImage(Assets.bossImages[0], 1, 1, 20);
					// The clip shows one quarter of the strip and the image shifts left by lane -
					// 1 quarters; with a 96-pixel strip and lane 3 it is drawn at x = -44,
					// exposing the third portrait.
					graphics2.setClip(4, 4, Assets.charImages[0].getWidth() / 4, Assets.charImages[0].getHeight());
					graphics2.drawImage(Assets.charImages[0], 4 - (assets.lane - 1) * Assets.charImages[0].getWidth() / 4, 4, 20);
				}

				switch (Assets.state) {
				case 8:
				this.mainMenu.update();
				this.mainMenu.paint(graphics);
				this.mainMenu.activate();
				break;
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				// Each menu that exists is updated and then painted in this frame.
				if (this.battleMenu != null) {
					this.battleMenu.update();
					this.battleMenu.paint(graphics);
				}

				if (this.continueMenu != null) {
					this.continueMenu.update();
					this.continueMenu.paint(graphics);
				}

				if (this.bagPanel != null) {
					this.bagPanel.update();
					this.bagPanel.paint(graphics);
				}

				if (this.controller != null) {
					this.controller.update();
					this.controller.paint(graphics);
				}

				if (this.activeMenu != null) {
					this.activeMenu.update();
					this.activeMenu.paint(graphics);
				}

				if (this.codeMenu != null) {
					this.codeMenu.update();
					this.codeMenu.paint(graphics);
				}

				// List states draw the centered option panel over the menus.
				if (Assets.state == 18 || Assets.state == 20 || Assets.state == 24 || Assets.state == 25) {
					paintListPanel(graphics, Assets.menuOptions, (Assets.screenWidth - Assets.menuWidth) / 2, (Assets.screenHeight - Assets.menuHeight) / 2, Assets.menuWidth, Assets.menuHeight);
				}

				if (Assets.state == 26 || Assets.state == 27 || Assets.state == 28 || Assets.state == 29) {
					int centerX = (Assets.screenWidth - Assets.menuWidth) / 2;
					int centerY = (Assets.screenHeight - Assets.menuHeight) / 2;
					// Message boxes for states 26 to 29 put their text 10 pixels inside the frame.
					drawTiledFrame(graphics, Assets.bgImage2, centerX, centerY, Assets.menuWidth, Assets.menuHeight);
					graphics.setColor(0);
					graphics.setClip(centerX + 10, centerY + 10, Assets.menuWidth, Assets.menuHeight);
					if (Assets.state == 26) {
						graphics.drawString("\u91d1\u5e01\u4e0d\u591f\uff01", centerX + 10, centerY + 10, 20);
					}

					if (Assets.state == 27) {
						graphics.drawString("\u7b49\u7ea7\u4e0d\u591f\uff01", centerX + 10, centerY + 10, 20);
					}

					if (Assets.state == 28) {
						graphics.drawString("\u7bb1\u5b50\u5df2\u6ee1\uff01", centerX + 10, centerY + 10, 20);
					}

					if (Assets.state == 29) {
						// The clip is cleared so the text is not cut, then the save runs inside
						// paint and state becomes 6, so this box is drawn on one paint only.
						graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
						graphics.drawString("\u6b63\u5728\u4fdd\u5b58\u6570\u636e...", centerX + 10, centerY + 10, 20);
						this.saveRole();
						Assets.state = 6;
					}
				}
				break;
				default:
				break;
				}
				break;
			}
			case 9: {
				this.animCounter++;
				graphics.setColor(0);
				graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics.setColor(16711680);
				// Bar and sprite advance 13 pixels per dialogIndex step: at step 5 the bar is 65
				// pixels and the sprite sits at x = 85.
				graphics.fillRect(52, Assets.screenHeight - 50, 13 * this.dialogIndex, 10);
				graphics.setColor(16777215);
				graphics.drawRect(52, Assets.screenHeight - 50, 130, 10);
				graphics.setClip(20 + 13 * this.dialogIndex, Assets.screenHeight - 80, Assets.itemImages[0].getWidth() / 2, Assets.itemImages[0].getHeight());
				// itemImages[0] holds two frames side by side; on odd animCounter the image shifts
				// half its width left so the clip shows the second frame.
				graphics.drawImage(Assets.itemImages[0], 20 + 13 * this.dialogIndex + (this.animCounter % 2 == 0 ? 0 : -Assets.itemImages[0].getWidth() / 2), Assets.screenHeight - 80, 20);
				graphics.setClip(5, 5, 100, 30);
				graphics.setColor(65280);
				graphics.drawString("\u52a0\u8f7d\u4e2d...", 5, 15, 20);
				break;
			}
			case 31: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics.setColor(-1);
				// Exit confirmation: title centred above the middle, answers in the bottom-left
				// and bottom-right corners.
				graphics.drawString("\u786e\u8ba4\u9000\u51fa", Assets.screenWidth >> 1, Assets.screenHeight >> 1, 33);
				graphics.drawString("\u662f", 0, Assets.screenHeight, 36);
				graphics.drawString("\u5426", Assets.screenWidth, Assets.screenHeight, 40);
				break;
			}
			case 50: {
				Graphics graphics2 = graphics;
				Assets assets = this;
				// Images are loaded on the first paint of state 50 and kept for later paints.
				if (assets.bgImage == null) {
					assets.bgImage = Assets.loadImage("/G/bg.png");
				}

				if (assets.backBuffer == null) {
					assets.backBuffer = Assets.loadImage("/G/chinamob.png");
				}

				if (assets.iconFrame == null) {
					assets.iconFrame = Assets.loadImage("/G/ilegames.png");
				}

				for (int j = 0; j < assets.cursorFrames.length; j++) {
					if (assets.cursorFrames[j] == null) {
						assets.cursorFrames[j] = Assets.loadImage("/G/hand" + j + ".png");
					}
				}

				if (assets.messageImage == null) {
					assets.messageImage = Assets.loadImage("/G/sp.png");
				}

				if (assets.cpImage == null) {
					assets.cpImage = Assets.loadImage("/G/cp.png");
				}

				graphics2.setColor(0);
				graphics2.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics2.drawImage(assets.bgImage, Assets.screenWidth >> 1, Assets.screenHeight >> 1, 3);
				// Splash sequence: each step shows its frame until the timer runs out
				switch (assets.dialogTick) {
				// Runs once: starts music only when gameState is 1 and the player is not STARTED
				// (400), which matters because setLoopCount throws IllegalStateException on a
				// started player; then arms cooldown slot 0.
				case 0: {
					if (Assets.gameState == 1) {
						if (Assets.currentPlayer == null) {
							Assets.currentPlayer = Assets.createMidiPlayer("/G/sound1.mid");
						}

						try {
							if (Assets.currentPlayer.getState() != 400) {
								Assets.currentPlayer.setLoopCount(1);
								Assets.currentPlayer.start();
							}
						} catch (MediaException mediaexception) {
							mediaexception.printStackTrace();
						}
					}

					assets.startCooldown((byte) 0);
					assets.dialogTick++;
					break;
				}

				// Every step restarts cooldown slot 0 as it advances, so each threshold counts
				// from the end of the previous step; this one waits 1000.
				case 1: {
					graphics2.drawImage(assets.cursorFrames[0], 44, 139, 0);
					graphics2.drawImage(assets.backBuffer, 95, 139, 0);
					graphics2.drawImage(assets.iconFrame, 148, 139, 0);
					if (assets.isCooldownOver(1000, (byte) 0)) {
						assets.startCooldown((byte) 0);
						assets.dialogTick++;
					}
					break;
				}

				// Steps 2 to 7 cycle cursorFrames 3, 1, 2 twice, three copies 52 pixels apart,
				// each for a threshold of 80.
				case 2: {
					graphics2.drawImage(assets.cursorFrames[3], (Assets.screenWidth >> 1) - 1, (Assets.screenHeight >> 1) - 1, 3);
					graphics2.drawImage(assets.cursorFrames[3], (Assets.screenWidth >> 1) - 1 - 52, (Assets.screenHeight >> 1) - 1, 3);
					graphics2.drawImage(assets.cursorFrames[3], (Assets.screenWidth >> 1) - 1 + 52, (Assets.screenHeight >> 1) - 1, 3);
					if (assets.isCooldownOver(80, (byte) 0)) {
						assets.startCooldown((byte) 0);
						assets.dialogTick++;
					}
					break;
				}

				case 3: {
					graphics2.drawImage(assets.cursorFrames[1], Assets.screenWidth >> 1, Assets.screenHeight >> 1, 3);
					graphics2.drawImage(assets.cursorFrames[1], (Assets.screenWidth >> 1) - 52, Assets.screenHeight >> 1, 3);
					graphics2.drawImage(assets.cursorFrames[1], (Assets.screenWidth >> 1) + 50, Assets.screenHeight >> 1, 3);
					if (assets.isCooldownOver(80, (byte) 0)) {
						assets.startCooldown((byte) 0);
						assets.dialogTick++;
					}
					break;
				}

				case 4: {
					graphics2.drawImage(assets.cursorFrames[2], (Assets.screenWidth >> 1) - 1, (Assets.screenHeight >> 1) - 2, 3);
					graphics2.drawImage(assets.cursorFrames[2], (Assets.screenWidth >> 1) - 1 - 52, (Assets.screenHeight >> 1) - 2, 3);
					graphics2.drawImage(assets.cursorFrames[2], (Assets.screenWidth >> 1) - 1 + 52, (Assets.screenHeight >> 1) - 2, 3);
					if (assets.isCooldownOver(80, (byte) 0)) {
						assets.startCooldown((byte) 0);
						assets.dialogTick++;
					}
					break;
				}

				case 5: {
					graphics2.drawImage(assets.cursorFrames[3], (Assets.screenWidth >> 1) - 1, (Assets.screenHeight >> 1) - 1, 3);
					graphics2.drawImage(assets.cursorFrames[3], (Assets.screenWidth >> 1) - 1 - 52, (Assets.screenHeight >> 1) - 1, 3);
					graphics2.drawImage(assets.cursorFrames[3], (Assets.screenWidth >> 1) - 1 + 52, (Assets.screenHeight >> 1) - 1, 3);
					if (assets.isCooldownOver(80, (byte) 0)) {
						assets.startCooldown((byte) 0);
						assets.dialogTick++;
					}
					break;
				}

				case 6: {
					graphics2.drawImage(assets.cursorFrames[1], Assets.screenWidth >> 1, Assets.screenHeight >> 1, 3);
					graphics2.drawImage(assets.cursorFrames[1], (Assets.screenWidth >> 1) - 52, Assets.screenHeight >> 1, 3);
					graphics2.drawImage(assets.cursorFrames[1], (Assets.screenWidth >> 1) + 50, Assets.screenHeight >> 1, 3);
					if (assets.isCooldownOver(80, (byte) 0)) {
						assets.startCooldown((byte) 0);
						assets.dialogTick++;
					}
					break;
				}

				case 7: {
					graphics2.drawImage(assets.cursorFrames[2], (Assets.screenWidth >> 1) - 1, (Assets.screenHeight >> 1) - 2, 3);
					graphics2.drawImage(assets.cursorFrames[2], (Assets.screenWidth >> 1) - 1 - 52, (Assets.screenHeight >> 1) - 2, 3);
					graphics2.drawImage(assets.cursorFrames[2], (Assets.screenWidth >> 1) - 1 + 52, (Assets.screenHeight >> 1) - 2, 3);
					if (assets.isCooldownOver(80, (byte) 0)) {
						assets.startCooldown((byte) 0);
						assets.dialogTick++;
					}
					break;
				}

				// Final frame holds for a threshold of 2000.
				case 8: {
					graphics2.drawImage(assets.messageImage, 44, 139, 0);
					graphics2.drawImage(assets.cursorFrames[0], 95, 139, 0);
					graphics2.drawImage(assets.cpImage, 148, 139, 0);
					if (assets.isCooldownOver(2000, (byte) 0)) {
						assets.startCooldown((byte) 0);
						assets.dialogTick++;
					}
					break;
				}

				case 9: {
					graphics2.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
					// Resetting to 1 rather than 0 keeps step 0's music start from running again
					// if state 50 is re-entered.
					assets.dialogTick = 1;
					assets.coverImage = null;
					Assets.currentPlayer = null;
					assets.loadResources();
					Assets.state = (byte) 2;
					assets.loadMusic();
					// bgImage2 is the frame later tiled around message boxes.
					Assets.bgImage2 = Assets.loadImage("/box1.png");
					break;
				}

				default:
				break;
				}
				break;
			}

			case 51: {
				Graphics graphics2 = graphics;
				Assets assets = this;
				if (assets.coverImage == null) {
					assets.coverImage = Assets.loadImage("/G/mainlogo.png");
				}

				graphics2.setColor(0);
				graphics2.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics2.drawImage(assets.coverImage, Assets.screenWidth >> 1, Assets.screenHeight >> 1, 3);
				graphics2.setColor(0);
				Assets.animTick++;
				// After 20 paints of this state the second image is drawn bottom-centred.
				if (Assets.animTick >= 20) {
					if (assets.logoFrameImage == null) {
						assets.logoFrameImage = Assets.loadImage("/G/sound.png");
					}

					graphics2.drawImage(assets.logoFrameImage, Assets.screenWidth >> 1, Assets.screenHeight, 33);
				}
				break;
			}
			default: {
				break;
			}
		}
		Assets.frameReady = 1;
		// Drawn last so the prompt covers any state, with the same layout as the exit
		// confirmation.
		if (Assets.confirmPending) {
			graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
			graphics.setColor(-1);
			graphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", Assets.screenWidth >> 1, Assets.screenHeight >> 1, 33);
			graphics.drawString("\u662f", 0, Assets.screenHeight, 36);
			graphics.drawString("\u5426", Assets.screenWidth, Assets.screenHeight, 40);
		}
	}
}
