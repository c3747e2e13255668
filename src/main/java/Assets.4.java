/*
 * Loads and caches the game's images, saves and restores the player's progress in the "ROLE"
 * record store, and builds each stage for play. loadGame is the main path: it shows numbered
 * loading steps, reads sprite text from "/m.pak", restores or creates the save arrays, and
 * switches to the stage's pack through switchPack. It then loads the map and images, places
 * sprites and turns the stage's cell lists into linear indices. The static caches fill through
 * loadCachedImage and loadImageSet. saveRole and loadRole must write and read the same fields in
 * the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Assets extends Canvas
  implements Runnable
{
  private static String[] labels;
  public static String[] creditsLines;
  public static String[] helpLines;
  private static int[][] damageTable;
  /**
   * Set to 9 while packs and images are loading and to 6 once loadGame finishes.
   */
  static byte state;
  static boolean enabled;
  static boolean effectsOn;
  static final Font smallFont;
  private static Font font;
  static StringTable gameData;
  static Random random;
  static Image bannerImage;
  private static Image[] bossImages;
  private static Image[] itemImages;
  private static Image[] mImages;
  private static Image cursorImage;
  private static Image[] charImages;
  private static Image[] buttonImages;
  static Image[] effectImages;
  private static Image buttonImage;
  private static Image borderImage;
  private static Image cursorImage2;
  private static Image iconImage;
  private static Image[] boxImages;
  private static Image[] boxIndexImages;
  private static Image activeImage;
  private static Image gameOverImage;
  private static Image armImageAlt;
  private static Image arrowImage;
  private static Image[] frameImages;
  /**
   * Per-cell values indexed [column][row]; loadGame treats any value above 40 as a cell that
   * spawns a sprite.
   */
  private byte[][] cellFlags;
  /**
   * Raw bytes of "/spr.spr", whose first two bytes give the number of sprite text pairs.
   */
  public static byte[] saveBuffer;
  static Character player;
  private static int actorCount;
  private static Character[] sprites;
  private int offsetX;
  private int offsetY;
  int mapCols;
  int mapRows;
  private int tileWidth;
  private int tileHeight;
  /**
   * Count of filled entries in actionNames and cachedImages; clearImageCache resets it to 0.
   */
  private static byte heroDir;
  /**
   * Capacity of actionNames and cachedImages, so at most this many distinct keys can be cached
   * between clears.
   */
  private static byte heroAction;
  private static String[] actionNames;
  private static Image[] cachedImages;
  /**
   * Count of filled entries in battleTexts and imageSets.
   */
  private static byte battleState;
  private static String[] battleTexts;
  private static Image[][] imageSets;
  static int frameCounter;
  private boolean hideScore = false;
  private int exitCode;
  int enemiesLeft;
  private boolean actionPending = false;
  boolean bossDefeated = false;
  static boolean canScroll;
  int level;
  private int animTick3;
  private static int encounterCount;
  private static int baseScore;
  private static int gold;
  private static String[] menuOptions;
  public int stage;
  private int dialogIndex; // loading step shown while the level is built
  /**
   * Four arrays of linear cell indices (column + row * mapCols), built per stage at the end of
   * loadGame.
   */
  private int[][] doorCells;
  /**
   * Player's saved tile column and row as read by loadRole; stages other than 1 and 2 centre the
   * camera here.
   */
  private int[] cellSizes;
  private byte elseState;
  private Menu controller;
  private static byte[] saveSlots;
  private static byte[] handBytes;
  private static byte[] codeSlots;
  private static byte[] codeFlags;
  private static byte[] boardBytes;
  private static byte[] editFlags;
  /**
   * True until the first loadGame completes, which gates one-time allocation of the save and edit
   * arrays.
   */
  private boolean firstFrame = true;
  private int lastMenuIndex;
  private boolean bonusReady;
  private Image bufferImage;

  /**
   * Draws a black drop shadow at offsets 2 to 4, then the outline colour one pixel left, right, up
   * and down, then the fill colour on top; anchor 20 is TOP|LEFT.
   */
  private static void drawOutlinedText(Graphics g, String text, int x, int y, int outline, int fill)
  {
    g.setColor(0);
    g.drawString(text, x + 2, y + 2, 20);
    g.drawString(text, x + 3, y + 3, 20);
    g.drawString(text, x + 4, y + 4, 20);
    g.setColor(outline);
    g.drawString(text, x - 1, y, 20);
    g.drawString(text, x + 1, y, 20);
    g.drawString(text, x, y - 1, 20);
    g.drawString(text, x, y + 1, 20);
    g.setColor(fill);
    g.drawString(text, x, y, 20);
  }

  /**
   * Breaks text into lines by adding up smallFont character widths; a line ends at a newline or
   * when the running width reaches maxWidth. Example with 4-pixel characters, maxWidth 10 and
   * "abcd": the width reaches 12 at 'c', so "ab" is emitted and "cd" is emitted at the final
   * newline.
   */
  private static String[] splitText(String text, int maxWidth)
  {
    int start = 0;
    int charWidth = 0;
    int width = 0;
    Vector words = new Vector();
    // The appended newline makes sure the last line is emitted; empty text therefore yields one
    // empty line.
    String search = new StringBuffer().append(text).append('\n').toString();
    for (int index = 0; index < search.length(); index++) {
      width += smallFont.charWidth(search.charAt(index));
      if ((width >= maxWidth) || (search.charAt(index) == '\n')) {
        words.addElement(new String(search.substring(start, index)));
        // The character that overflowed begins the next line; only a newline is skipped.
        start = index;
        if (search.charAt(index) == '\n')
          start++;
        width = 0;
      }
    }
    String[] parts = new String[words.size()];
    for (int j = 0; j < words.size(); j++) {
      parts[j] = ((String)words.elementAt(j));
    }
    return parts;
  }

  /**
   * Reads record 1 in exactly the order saveRole writes it. The three byte arrays must already be
   * allocated at least as long as the stored counts. Any exception, including a short record,
   * prints a message and leaves the fields read so far updated.
   */
  private void loadRole()
  {
    try {
      RecordStore saveFile = RecordStore.openRecordStore("ROLE", true);
      if (saveFile.getNumRecords() > 0) {
        ByteArrayInputStream bin = new ByteArrayInputStream(saveFile.getRecord(1));
        DataInputStream in = new DataInputStream(bin);
        animTick3 = in.readInt();
        exitCode = in.readInt();
        level = in.readInt();
        canScroll = in.readBoolean();
        stage = in.readInt();
        gold = in.readInt();
        // These two values are the player's tile column and row saved by saveRole, not pixel
        // offsets.
        cellSizes = new int[2];
        cellSizes[0] = in.readInt();
        cellSizes[1] = in.readInt();
        player.weight = in.readInt();
        player.frameRate = in.readInt();
        player.idleTimer = in.readInt();
        player.spawnDelay = in.readInt();
        player.hp = in.readInt();
        player.maxHp = in.readInt();
        player.sightRange = in.readInt();
        player.stepCount = in.readInt();
        player.jumpHeight = in.readInt();
        player.attackRadius = in.readInt();
        // Each array is stored as an int count followed by that many bytes.
        int size = in.readInt();
        int i = 0;
        while (i < size) {
          saveSlots[i] = in.readByte();

          i++;
        }
        int size2 = in.readInt();
        int j = 0;
        while (j < size2) {
          codeSlots[j] = in.readByte();

          j++;
        }
        int size3 = in.readInt();
        int k = 0;
        while (k < size3) {
          boardBytes[k] = in.readByte();

          k++;
        }
        in.close();
        bin.close();
      }
      saveFile.closeRecordStore();
    }
    catch (Exception sb)
    {
      System.out.println("Can't load Role RMS");
    }
  }

  /**
   * Serialises progress, player stats and the three byte arrays into a single record, which
   * overwrites record 1 if it exists and is added otherwise.
   */
  private void saveRole() {
    try {
      RecordStore saveFile = RecordStore.openRecordStore("ROLE", true);
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bout);
      out.writeInt(animTick3);
      out.writeInt(exitCode);
      out.writeInt(level);
      out.writeBoolean(canScroll);
      out.writeInt(stage);
      out.writeInt(gold);
      // Pixel offsets become tile coordinates; for example offX 48 with tileWidth 16 saves column
      // 3, and the row is saved one tile lower.
      out.writeInt(player.offX / tileWidth);
      out.writeInt(player.offY / tileHeight + 1);
      out.writeInt(player.weight);
      out.writeInt(player.frameRate);
      out.writeInt(player.idleTimer);
      out.writeInt(player.spawnDelay);
      out.writeInt(player.hp);
      out.writeInt(player.maxHp);
      out.writeInt(player.sightRange);
      out.writeInt(player.stepCount);
      out.writeInt(player.jumpHeight);
      out.writeInt(player.attackRadius);
      out.writeInt(saveSlots.length);
      int i = 0;
      while (i < saveSlots.length) {
        out.writeByte(saveSlots[i]);
        i++;
      }
      out.writeInt(codeSlots.length);
      int j = 0;
      while (j < codeSlots.length) {
        out.writeByte(codeSlots[j]);
        j++;
      }
      out.writeInt(boardBytes.length);
      int k = 0;
      while (k < boardBytes.length) {
        out.writeByte(boardBytes[k]);
        k++;
      }
      byte[] data = bout.toByteArray();
      if (saveFile.getNumRecords() > 0)
        saveFile.setRecord(1, data, 0, data.length);
      else {
        saveFile.addRecord(data, 0, data.length);
      }
      out.close();
      bout.close();
      saveFile.closeRecordStore();
    }
    catch (Exception sb)
    {
      System.out.println("Can't save Role RMS");
    }
  }

  /**
   * Builds a stage in steps, calling redraw after each dialogIndex change so the loading screen
   * advances from step 0 to 10. With loadSaved it restores progress from the record store.
   * Otherwise the save arrays are created fresh only on the very first call and kept across later
   * stages.
   */
  private void loadGame(boolean loadSaved)
  {
    effectsOn = true;
    dialogIndex = 0;
    encounterCount = 0;
    itemImages = new Image[1];
    int m = 0;
    while (m < 1) {
      itemImages[0] = loadImage(new StringBuffer().append("/load").append(0).append(".png").toString());

      m++;
    }
    state = 9;
    redraw();
    // The score is hidden when canScroll is false.
    if (!canScroll) {
      hideScore = true;
    }
    dialogIndex = 1;
    redraw();
    menuOptions = null;
    gameData = new StringTable("/m.pak");
    System.gc();
    // the first two bytes hold the number of sprite name pairs
    int total = (saveBuffer = gameData.readBytes("/spr.spr"))[0] << 8 | saveBuffer[1] & 0xFF;
    creditsLines = new String[total];
    helpLines = new String[total];
    // Fields in "/spr.sps" end with '|'; even-numbered fields go to creditsLines and odd ones to
    // helpLines, so "a|b|c|d|" gives {a, c} and {b, d}. Text after the last '|' is dropped.
    String[] help = creditsLines;
    String[] credits = helpLines;
    String[] temp = help;
    String key = "/spr.sps";
    String src = null;
    if (gameData != null) {
      src = gameData.readText(key);
    }
    int idx = 0;
    int start = 0;
    int k = 0;
    while (k < src.length()) {
      if (src.charAt(k) == '|') {
        if (idx % 2 == 0)
          temp[(idx / 2)] = new String(src.substring(start, k));
        else {
          credits[(idx / 2)] = new String(src.substring(start, k));
        }
        idx++;
        start = k + 1;
      }
      k++;
    }
    dialogIndex = 2;
    redraw();
    if (player == null) {
      player = new Character(0, 0);
      player.damage = 1;
    }
    gameData.clear();
    offsetY = 0;
    offsetX = 0;
    dialogIndex = 3;
    redraw();
    // loadRole runs before the pack switch and map load, so stage and cellSizes are already
    // restored when they are used below.
    if (loadSaved)
      loadRole();
    else if (firstFrame) {
      saveSlots = new byte[4];
      codeSlots = new byte[36];
      boardBytes = new byte[36];
    }
    Assets boot = this;
    effectsOn = true;
    frameCounter = 0;
    state = 9;
    // Stages 0 and 3 use "/0.pak", stages 1, 5 and 8 use "/1.pak", and the rest use "/2.pak";
    // another stage number keeps the cleared "/m.pak".
    switch (stage) {
    case 0:
    case 3:
      switchPack("/0.pak");
      break;
    case 1:
    case 5:
    case 8:
      switchPack("/1.pak");
      break;
    case 2:
    case 4:
    case 6:
    case 7:
      switchPack("/2.pak");
    }

    dialogIndex = 4;
    redraw();
    // The map image follows the pack chosen above; stage 8 reuses the stage 5 map.
    switch (stage) { case 0:
      boot.loadLevel("/0.map", "/map/0.png");
      break;
    case 3:
      boot.loadLevel("/3.map", "/map/0.png");
      break;
    case 1:
      boot.loadLevel("/1.map", "/map/1.png");
      break;
    case 5:
      boot.loadLevel("/5.map", "/map/1.png");
      break;
    case 8:
      boot.loadLevel("/5.map", "/map/1.png");
      break;
    case 2:
      boot.loadLevel("/2.map", "/map/2.png");
      break;
    case 6:
      boot.loadLevel("/6.map", "/map/2.png");
      break;
    case 4:
      boot.loadLevel("/4.map", "/map/2.png");
      break;
    case 7:
      boot.loadLevel("/7.map", "/map/2.png");
    }

    dialogIndex = 5;
    redraw();
    mImages = new Image[1];
    k = 0;
    while (k < mImages.length) {
      mImages[k] = loadImage(new StringBuffer().append("/m").append(k).append("1.png").toString());

      k++;
    }
    bossImages = new Image[1];
    bossImages[0] = loadImage("/hp0.png");
    cursorImage = loadImage("/title.png");
    frameImages = loadFrameImages();
    gameOverImage = loadImage("/money.png");
    iconImage = loadImage("/number.png");
    buttonImage = loadImage("/role.png");
    borderImage = loadImage("/roleState.png");
    cursorImage2 = loadImage("/roleName.png");
    arrowImage = loadImage("/equipImg.png");
    bannerImage = loadImage("/dao.png");
    activeImage = loadImage("/arm.png");
    armImageAlt = activeImage;
    boxImages = new Image[1];
    boxIndexImages = new Image[1];
    boxImages[0] = loadImage("/box1.png");
    boxIndexImages[0] = loadImage("/boxIndex1.png");
    charImages = new Image[1];
    charImages[0] = loadImage("/s0.png");
    // Button and speech images exist only for stage 0.
    if (stage == 0) {
      buttonImages = new Image[9];
      buttonImages[0] = loadImage("/button0.png");
      buttonImages[1] = loadImage("/button1.png");
      buttonImages[2] = loadImage("/button2.png");
      buttonImages[3] = loadImage("/button3.png");
      buttonImages[4] = loadImage("/button4.png");
      buttonImages[5] = loadImage("/button5.png");
      buttonImages[6] = loadImage("/button6.png");
      buttonImages[7] = loadImage("/button7.png");
      buttonImages[8] = loadImage("/arrow.png");
      effectImages = new Image[1];
      effectImages[0] = loadImage("/say0.png");
    }
    // Stages 1 and 2 always start at fixed cells; every other stage starts at the saved cell in
    // cellSizes.
    if (stage == 1)
      boot.centerCameraOn(3, 2);
    if (stage == 2)
      boot.centerCameraOn(3, 26);
    if ((stage != 1) && (stage != 2)) {
      boot.centerCameraOn(cellSizes[0], cellSizes[1]);
    }
    player.setStance(elseState);
    dialogIndex = 6;
    redraw();
    if (stage == 0) {
      boot.actionPending = true;
      boot.addSprite(10, 2, 2, 12);
      boot.addSprite(11, 2, 10, 8);
      boot.addSprite(12, 2, 5, 17);
      boot.addSprite(14, 2, 5, 8);
      boot.addSprite(15, 2, 6, 3);
      // exitCode decides how many of the four type-16 sprites appear; for example exitCode 2 adds
      // only those with variants 2 and 3, and exitCode 4 or more adds none.
      if (exitCode <= 0) {
        boot.addSpriteWithY(16, 0, 2, 9, 19);
      }
      if (exitCode <= 1) {
        boot.addSpriteWithY(16, 1, 2, 9, 1);
      }
      if (exitCode <= 2) {
        boot.addSpriteWithY(16, 2, 2, 19, 9);
      }
      if (exitCode <= 3) {
        boot.addSpriteWithY(16, 3, 2, 0, 9);
      }
    }
    if (stage == 1) {
      boot.actionPending = true;
      boot.addSprite(16, 2, 2, 2);
      int i = 0;
      while (i < boot.mapCols) {
        int j = 0;
        while (j < boot.mapRows) {
          int spawn = 0;
          // Every damageTable row whose column and row match this cell adds a type-19 sprite whose
          // variant comes from column 0 of the row.
          while (spawn < damageTable.length) {
            if ((i == damageTable[spawn][1]) && (j == damageTable[spawn][2])) {
              boot.addSpriteWithY(19, damageTable[spawn][0], 1, i, j);
            }
            spawn++;
          }
          if (cellFlags[i][j] > 40) {
            // A flag value above 40 picks sprite type flag - 40, so flag 43 gives type 3. The
            // random argument is always between 1 and 536870912, because >>> 1 clears the sign
            // bit.
            boot.addSprite(cellFlags[i][j] - 41 + 1, (random.nextInt() >>> 1) / 4 + 1, i, j);

            baseScore += 1;
          }
          j++;
        }
        i++;
      }
    }
    if (stage == 2) {
      boot.actionPending = true;
      boot.addSprite(16, 2, 2, 26);
      boot.addDoorSprite(20, 2, 4, 25);
      boot.addDoorSprite(20, 2, 14, 23);
      boot.addDoorSprite(20, 2, 26, 26);
      boot.addDoorSprite(20, 2, 26, 22);
      boot.addDoorSprite(20, 2, 30, 20);
      boot.addDoorSprite(20, 2, 13, 19);
      boot.addDoorSprite(20, 2, 5, 19);
      boot.addDoorSprite(20, 2, 17, 14);
      boot.addDoorSprite(20, 2, 13, 7);
      boot.addDoorSprite(20, 2, 6, 5);
      int i = 0;
      while (i < boot.mapCols) {
        int j = 0;
        while (j < boot.mapRows) {
          // '(' is 40, the same threshold as in stages 1 and 3, but stage 2 always spawns type 4
          // here.
          if (cellFlags[i][j] > '(') {
            boot.addSprite(4, (random.nextInt() >>> 1) / 4 + 1, i, j);
          }
          j++;
        }
        i++;
      }
    }
    if (stage == 3) {
      boot.actionPending = true;
      int i = 0;
      while (i < boot.mapCols) {
        int j = 0;
        while (j < boot.mapRows) {
          if (cellFlags[i][j] > 40) {
            boot.addSprite(cellFlags[i][j] - 41 + 1, (random.nextInt() >>> 1) / 4 + 1, i, j);
          }
          j++;
        }
        i++;
      }
    }
    if (stage == 4) {
      boot.addSprite(16, 2, 2, 4);
      boot.actionPending = true;
      int i = 0;
      while (i < boot.mapCols) {
        int j = 0;
        while (j < boot.mapRows) {
          if (cellFlags[i][j] > '(') {
            boot.addSprite(3, (random.nextInt() >>> 1) / 4 + 1, i, j);
          }
          j++;
        }
        i++;
      }
    }
    if (stage == 7) {
      boot.addSprite(16, 2, 4, 4);
      boot.actionPending = false;
      boot.bossDefeated = false;
    }
    if (stage == 5) {
      boot.addSprite(21, 2, 4, 2);
      boot.bossDefeated = false;
      boot.actionPending = false;
      boot.enemiesLeft = 0;
    }
    if (stage == 6) {
      boot.addSprite(22, 2, 4, 3);
      boot.bossDefeated = false;
      boot.actionPending = false;
    }
    if (stage == 8) {
      boot.addSprite(21, 2, 3, 2);
      boot.bossDefeated = false;
      boot.actionPending = false;
    }
    dialogIndex = 7;
    redraw();
    // The type-17 sprite is placed two columns left of the saved cell.
    if ((bonusReady) && (lastMenuIndex >= 1)) {
      boot.addSprite(17, 1, cellSizes[0] - 2, cellSizes[1]);
    }
    dialogIndex = 8;
    redraw();
    // Each list entry (column, row) becomes column + row * mapCols; with mapCols 20, cell (3, 2)
    // gives 43. This uses the width of the map just loaded.
    boot.doorCells = new int[4][];
    doorCells[0] = new int[menuLayout[stage].length];
    int n;
    n = 0; while (n < doorCells[0].length) {
      doorCells[0][n] = (menuLayout[stage][n][0] + menuLayout[stage][n][1] * mapCols);

      n++;
    }
    dialogIndex = 9;
    redraw();
    doorCells[1] = new int[menuNavUp[stage].length];
    n = 0; while (n < doorCells[1].length) {
      doorCells[1][n] = (menuNavUp[stage][n][0] + menuNavUp[stage][n][1] * mapCols);

      n++;
    }
    doorCells[2] = new int[menuNavDown[stage].length];
    n = 0; while (n < doorCells[2].length) {
      doorCells[2][n] = (menuNavDown[stage][n][0] + menuNavDown[stage][n][1] * mapCols);

      n++;
    }
    doorCells[3] = new int[menuNavLeft[stage].length];
    n = 0; while (n < doorCells[3].length) {
      doorCells[3][n] = (menuNavLeft[stage][n][0] + menuNavLeft[stage][n][1] * mapCols);

      n++;
    }
    // Loading ends by dropping the loading image and the pack so their memory can be reclaimed
    // before play.
    state = 6;
    effectsOn = false;
    itemImages = null;
    gameData.clear();
    gameData = null;
    System.gc();
    // These edit arrays are created once and survive later stage loads.
    if (firstFrame) {
      handBytes = new byte[3];
      codeFlags = new byte[9];
      editFlags = new byte[6];
      firstFrame = false;
    }
    dialogIndex = 10;
    redraw();
    effectsOn = false;
  }

  /**
   * Drops the first actorCount sprites and replaces the name and image cache with empty arrays
   * sized heroAction, resetting the fill count.
   */
  private static void clearImageCache()
  {
    int i = 0;
    while (i < actorCount) {
      sprites[i] = null;
      i++;
    }
    actionNames = null;
    cachedImages = null;
    System.gc();
    actionNames = new String[heroAction];
    cachedImages = new Image[heroAction];
    heroDir = 0;
  }

  /**
   * Returns the image cached under key, searching the filled entries linearly. On a miss it loads
   * the image by key, stores it in the next free slot and returns it, so repeated keys load only
   * once.
   */
  public static Image loadCachedImage(StringTable pack, String key)
  {
    int idx = -1;
    int i = 0;
    while (i < heroDir) {
      if (key.compareTo(actionNames[i]) == 0) {
        idx = i;
        break;
      }
      i++;
    }
    if (idx == -1) {
      actionNames[heroDir] = key;
      cachedImages[heroDir] = loadImage(key);
      heroDir += 1;
      return cachedImages[(heroDir - 1)];
    }
    return cachedImages[idx];
  }

  /**
   * Returns a cached set of four images for key, or builds and caches a new one. The key must be
   * at least five characters long.
   */
  public static Image[] loadImageSet(StringTable pack, String key, int count)
  {
    int idx = -1; int i = 0;
    while (i < battleState) {
      if (key.compareTo(battleTexts[i]) == 0) {
        idx = i;
        break;
      }
      i++;
    }
    if (idx == -1) {
      battleTexts[battleState] = key;
      imageSets[battleState] = new Image[4];
      i = 0;
      while (i <= 3) {
        // The last five characters of the key are replaced by the frame number; key "/walk0.png"
        // loads "/walk0.png" through "/walk3.png".
        imageSets[battleState][i] = loadImage(new StringBuffer().append(key.substring(0, key.length() - 5)).append(i).append(".png").toString());

        i++;
      }
      battleState += 1;
      return imageSets[(battleState - 1)];
    }
    return imageSets[idx];
  }

  /**
   * The old pack must still be open, because it is cleared before the new one named by str
   * replaces it. The images and the image cache are released first.
   */
  private void switchPack(String str)
  {
    state = 9;
    releaseImages();
    clearImageCache();
    gameData.clear();
    gameData = null;
    System.gc();
    gameData = new StringTable(str);
  }
}
