/*
 * A game canvas that also implements Runnable, so a single object can draw, take key input and
 * serve as the body of a thread. All of its state is held in fields. The static fields hold tables
 * of menu, skill and story text, images, fonts, game-state bytes and key flags, and every instance
 * shares them. The instance fields hold map geometry, menu button widgets, cursors and timers. The
 * map tables are parallel arrays indexed first by a map number from 0 to 8, so a change to one
 * map's links has to be repeated in each of them.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * 游戏画布
 * 
 * Canvas：游戏绘图和输入处理
 * Runnable：游戏主循环
 */
public final class Assets extends Canvas implements Runnable {

    // ========================================================================
    // 常量定义
    // ========================================================================

    // 技能名称：四个连招技能
    private static String skillNames[] = {
        "通背拳",    // 通背拳
        "飞龙在天",  // 飞龙在天
        "震惊百里",  // 震惊百里
        "终日乾坤"   // 终日乾坤
    };
    // 技能描述：四个技能的效果描述
    private static String skillDescriptions[] = {
        "连续有力的打击。", // 通背拳描述
        "连续攻击，吸血。", // 飞龙在天描述
        "连续致命的打击。", // 震惊百里描述
        "范围攻击，震开。"   // 终日乾坤描述
    };
    // 说明文本：故事背景与按键帮助、关于游戏
    private static String storyTexts[] = {
        "\n故事背景：几千年以来，人类一直为了各自的利益而不断进行着一场场邪恶的争斗，战争。"
            + "在经过几场巨大的浩劫之后，人类逐渐认识到仙界的存在，但是仍然有很多人邪魔所控制。"
            + "邪魔也正是利用了人的贪欲，不断的制造战争最终想毁灭这个世界。"
            + "仙界为之震怒，冥冥之中安排化解这场邪恶的人-震凌轩而少年肩负着历史逐渐长大，学会了很多降敌的仙术与技能。"
            + "新的灾难正在悄悄的降临，而少年震凌轩也做好了消灭邪魔的准备，一场战斗即将开始。\n\n"
            + "按键帮助：\n方向键及2、4、6、8键: 四方向行走\n左软键：游戏菜单、确定\n右软键：系统菜单、取消\n"
            + "Ok和5键：攻击\n",
        "\n代理商：示例运营单位\n客服联系电话：000-00000000\n客服邮箱：support@agent.example\n"
            + "开发商：示例制作单位\n客服电话：10000000000\n客服邮箱：service@studio.example\n"
            + "示例制作单位为仗剑天下乾坤凌云游戏的软件著作权人。"
            + "示例制作单位授权示例运营单位在中国大陆从事本游戏的商业运营。"
            + "示例运营单位同时负责处理本游戏运营的相关客户服务及技术支持。"};
    /** 主菜单 */
    private static String menuItems[] = {
        // 0-4
        "开始游戏", "读取进度", "声音：", "游戏帮助", "关于游戏",
        // 5-6
        "更多游戏", "退出游戏"};
    /** 空存档文本 */
    private static String emptySaveText = "没有存档";
    /**
     * Unlike the text tables above, this array and the static arrays that follow it have no
     * initializer. They stay null until they are assigned elsewhere in the class, and because they
     * are static every Assets instance shares them.
     */
    private static String menuTitles[];
    private static String saveSlotInfo[];
    private static String labels[];
    /** 属性标签 */
    private static String buttonLabels[];
    private static String bossNames[];
    private static String bottomLabels[];
    private static String mainMenuItems[];
    private static boolean stringsReady;
    private static boolean saveExists;
    private static String itemNames[];
    private static String dialogLines[];
    private static String bonusLabels[];
    private static String gaugeNames[];
    public static String creditsLines[];
    public static String helpLines[];
    private static String itemNames2[];
    private static String newbieHint[];
    private static String merchantDialogue[];
    private static String mazeHints[];
    private static String[] monsterNames;
    private static String equipmentData[][];
    private static String boxItemInfo[][];

    private static int damageTable[][];
    private static int hitTable[][];

    private static byte[] dataBuffer;
    private static byte[] collisionData;

    private static int[][] levelStats;

    private static int[][] itemStats;

    private static byte activeSide;

    /**
     * These fields are package-private and static, so other classes in the same package can read
     * and write them directly without holding an instance.
     */
    static boolean flags[];

    static boolean paused;
    private static byte state2;
    private static byte lastState;    // 最后一个游戏状态
    static byte state;                // 当前游戏状态

    static boolean upPressed;
    static boolean downPressed;

    static boolean inputLocked;
    static boolean enabled;
    static boolean effectsOn;

    /**
     * This field is static final with no initializer, so Java requires it to be assigned exactly
     * once in a static initializer of this class. The same rule applies to bigFont, lineHeight and
     * lineHeight2.
     */
    static final Font smallFont;
    /** 游戏字体 */
    private static Font font;

    static final Font bigFont;
    static final int lineHeight;
    private static int buttonWidth;

    static final int lineHeight2;

    /**
     * The class is its own Runnable, so the thread stored here can be handed this canvas to run.
     * The field is per instance, while most of the game state around it is static.
     */
    private Thread gameThread;

    private static int frameCount;

    static StringTable gameData;

    public static int screenWidth;   // 屏幕宽度

    public static int screenHeight;  // 屏幕高度

    static Random random;          // 随机数生成器

    static Image bannerImage;

    private static Image logoImage;

    private static Image bannerImages[];

    private static Image arrowImages[];

    private static Image bossImages[];

    private static Image itemImages[];

    private static Image mImages[];

    private static Image bgImage2;

    private static Image cursorImage;

    private static Image charImages[];

    private static Image buttonImages[];

    static Image effectImages[];

    private static Image buttonImage;

    private static Image borderImage;

    private static Image cursorImage2;

    private static Image iconImage;

    private static Image boxImages[];

    private static Image boxIndexImages[];

    private static Image activeImage;

    private static Image gameOverImage;

    private static Image armImageAlt;

    private static Image arrowImage;

    private static Image frameImages[];

    private static byte gameState;

    private byte[][] mapLayers;

    private byte[][] cellFlags;

    public static byte[] saveBuffer;

    public static byte saveVersion;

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
    private int targetX;
    private int targetY;

    private static byte heroDir;

    private static byte heroAction;

    private static String[] actionNames;

    private static Image[] cachedImages;

    private static byte battleState;

    private static byte battleTurn;

    private static String[] battleTexts;

    private static Image[][] imageSets;

    private int animTick2;
    
    private boolean aggressiveMode;
    
    private boolean defensiveMode;
    
    private int pressTime;

    private int lastTile;

    private int cursorIndex;

    static int frameCounter;

    static int menuRow;

    private boolean hideScore = false;

    boolean done = false;

    /**
     * The four slots match the four entries of skillNames and skillDescriptions by index, so slot
     * i belongs to skill i. The keyTimes array below also holds four values.
     */
    private int[] cooldownStamps = new int[4];

    private int selectedOption = 0;

    boolean leveledUp = false;

    boolean menuOpened = false;

    private int exitCode;

    int enemiesLeft;

    private boolean actionPending = false;

    boolean bossDefeated = false;

    static boolean gameStarted;

    int stepCounter;

    private int moveTimer;

    private static int keyHoldTime;

    boolean keyUp = false;

    boolean keyDown = false;

    boolean keyLeft = false;

    boolean keyRight = false;

    boolean keyFire = false;

    private int moveSpeed = 1;

    private static int talkIndex;

    private int nearestDistance = 999;

    private static int questStage;

    private static int questStep;

    private boolean waitingRelease = false;

    private int comboIndex = 0;

    private long[] keyTimes = new long[4];

    private int comboCount = 0;

    static boolean autoSaved;

    private static int shopIndex;

    private static boolean shopMode;

    private static int[] shopPrices;

    private static int shopCursor;

    static int shopPage;

    private int animCounter = 0;

    private static int dialogIndex;

    private static String[] dialogText;

    private static int dialogLine;

    private static int dialogPage;

    private static int dialogLineCount;

    public int currentMap;

    private int previousMap;

    // 每张地图四个出口的落点坐标，-1 表示无出口
    private int[][][] firstLinkSpawns = {{{9, 1}, {9, 1}}, {{25, 31}, {26, 31}}, {{4, 29}, {5, 29}}, {{29, 1}, {29, 2}},
            {{0, 2}, {0, 3}}, {{1, 2}, {1, 2}}, {{1, 2}, {1, 2}}, {{1, 2}, {1, 2}}, {{1, 3}, {1, 3}}};
    /**
     * Each row holds two {x, y} pairs for one map, in the same row order as firstLinkSpawns. A row
     * is {-1, -1} exactly where column 1 of mapLinks is -1. For example, mapLinks[1][1] is -1 and
     * row 1 here is all -1, while map 2 links to map 6 and has {3, 1}, {4, 1}.
     */
    private int[][][] secondLinkSpawns = {{{0, 9}, {0, 9}}, {{-1, -1}, {-1, -1}}, {{3, 1}, {4, 1}}, {{0, 1}, {0, 2}},
            {{29, 26}, {29, 27}}, {{-1, -1}, {-1, -1}}, {{-1, -1}, {-1, -1}}, {{-1, -1}, {-1, -1}},
            {{-1, -1}, {-1, -1}}};
    /**
     * This table follows column 2 of mapLinks. Only map 0 has a link there (to map 4), so only row
     * 0 holds real coordinates, {19, 9} twice.
     */
    private int[][][] thirdLinkSpawns = {{{19, 9}, {19, 9}}, {{-1, -1}, {-1, -1}}, {{-1, -1}, {-1, -1}}, {{-1, -1}, {-1, -1}},
            {{-1, -1}, {-1, -1}}, {{-1, -1}, {-1, -1}}, {{-1, -1}, {-1, -1}}, {{-1, -1}, {-1, -1}},
            {{-1, -1}, {-1, -1}}};
    /**
     * This table follows column 3 of mapLinks. Only maps 0 and 1 are linked there (map 0 to map 1
     * and map 1 to map 0), so only rows 0 and 1 hold coordinates.
     */
    private int[][][] fourthLinkSpawns = {{{9, 19}, {9, 19}}, {{3, 1}, {4, 1}}, {{-1, -1}, {-1, -1}}, {{-1, -1}, {-1, -1}},
            {{-1, -1}, {-1, -1}}, {{-1, -1}, {-1, -1}}, {{-1, -1}, {-1, -1}}, {{-1, -1}, {-1, -1}},
            {{-1, -1}, {-1, -1}}};
    // 每张地图四个方向连接的地图编号，-1 表示不连通
    private int[][] mapLinks = {{2, 3, 4, 1}, {5, -1, -1, 0}, {0, 6, -1, -1}, {0, 8, -1, -1}, {0, 7, -1, -1}, {0, -1, -1, -1},
            {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}};
    /**
     * This table has no initializer, so it is null until assigned, and unlike the literal tables
     * beside it its shape is not fixed here.
     */
    private int[][] mapSpawns;
    /**
     * This is a flat table of 36 {x, y} pairs, four per map, laid out as map * 4 + column, where
     * the column is the same one used in mapLinks. The -1 pairs fall exactly where mapLinks is -1.
     * For map 1, entries 4 to 7 are {4, 7}, {-1, -1}, {-1, -1}, {9, 18}, which matches its links
     * {5, -1, -1, 0}.
     */
    private int[][] mapPoints = {{4, 28}, {27, 1}, {2, 3}, {5, 2}, {4, 7}, {-1, -1}, {-1, -1}, {9, 18}, {9, 2}, {4, 7},
            {-1, -1}, {-1, -1}, {1, 9}, {6, 6}, {-1, -1}, {-1, -1}, {18, 9}, {4, 7}, {-1, -1}, {-1, -1}, {9, 9},
            {-1, -1}, {-1, -1}, {-1, -1}, {9, 9}, {-1, -1}, {-1, -1}, {-1, -1}, {9, 9}, {-1, -1}, {-1, -1}, {-1, -1},
            {9, 9}, {-1, -1}, {-1, -1}, {-1, -1}};
    /**
     * The table holds 24 byte values from 1 to 4, and the second twelve repeat the first twelve.
     * An edit meant for both halves therefore has to be made in two places.
     */
    private byte[] stageCounts = {2, 2, 2, 3, 3, 4, 1, 2, 2, 2, 3, 3, 2, 2, 2, 3, 3, 4, 1, 2, 2, 2, 3, 3};
    private int[] tempValues;
    private byte transitionStep;
    private boolean transitioning;
    private int transitionTimer;
    private Player soundPlayer;
    private Image offscreenImage;
    private Image overlayImage;
    private Graphics offscreenGraphics;
    private Graphics overlayGraphics;
    private int x;
    private int y;
    private boolean needsRedraw;

    public static int gameMode;

    private static byte[] actionCodes;

    private static byte[] directionCodes;

    // 主菜单各项的动画控件
    private Widget startButton;
    private Widget loadButton;
    private Widget soundButton;
    private Widget helpButton;
    private Widget aboutButton;
    private Widget moreButton;
    private Widget exitButton;

    /**
     * Each of the seven x values pairs by index with an entry of optionYs, giving one pair for
     * each of the seven menuItems strings and the seven button widgets above. Entry 0 pairs 68
     * with 18, and entries 4 to 6 share the y value 145.
     */
    private int[] optionXs = {68, 21, 67, 114, 45, 74, 103};
    
    private int[] optionYs = {18, 48, 83, 46, 145, 145, 145};
    
    /**
     * menuX and menuY start at 72 and 55. They are instance fields, so each canvas keeps its own
     * copy, unlike the static menu text.
     */
    private int menuX = 72;
    
    private int menuY = 55;

    private static byte[][] animData;

    private static byte[] frameSequence;

    private static byte[] saveSlots;

    private static byte[] handBytes;

    private static byte[] codeSlots;

    private static byte[] dataPos;

    private static byte[] boardBytes;

    private static byte[] editFlags;

    private static int selectedSlot;

    private static int handLimit;

    private static int handOffset;

    private static int digitIndex;

    private static int cursorIndex2;

    private static int pendingCount;

    private static int colIndex;

    private static int colStep;

    private static int cursorXAlt;

    private static int cursorYAlt;

    /**
     * This flag starts true while the other animation counters start at zero. introOffset below
     * starts at -4 instead of zero.
     */
    private boolean firstFrame = true;

    private int animStep = 0;

    private int introOffset = -4;

    private static int frameReady;

    private boolean showCursor = true;

    private boolean blinkOn = false;

    private int blinkTimer;

    private boolean bonusReady;

    private byte fadeStep = 0;

    private Image coverImage;

    private Image logoFrameImage;

    private Image bgImage;

    private Image backBuffer;

    private Image iconFrame;

    /**
     * The array of four frames is allocated at construction, but each slot stays null until an
     * image is stored in it.
     */
    private Image[] cursorFrames = new Image[4];

    private Image messageImage;

    private Image cpImage;

    // 对话框滚动
    private int dialogTick = 0;

    private static Player currentPlayer;

    /**
     * A one-element long array is used instead of a plain long, so anything holding the array
     * reference can update the single timestamp through it.
     */
    private long[] lastFrameTime = new long[1];

    /**
     * The field is static, so the volume value is shared by every instance and stays set for as
     * long as the class is loaded.
     */
    private static int volume;
}
