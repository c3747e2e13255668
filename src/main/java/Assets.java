/*
 * A game canvas that also implements Runnable, so a single object can draw, take key input and
 * serve as the body of a thread. All of its state is held in fields. The static fields hold tables
 * of menu, skill and story text, images, fonts, game-state bytes and key flags, and every instance
 * shares them. The instance fields hold map geometry, menu button widgets, cursors and timers. The
 * map tables are parallel arrays indexed first by a map number from 0 to 8, so a change to one
 * map's links has to be repeated in each of them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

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
    private static String slotNames[];
    private static String shopTitles[];
    private static String buyLabels[];
    /** 属性标签 */
    private static String sellLabels[];
    private static String useLabels[];
    private static String unequipLabels[];
    private static String mainMenuItems[];
    private static boolean stringsReady;
    private static boolean saveExists;
    private static String onOffLabels[];
    private static String infoLabels[];
    private static String effectLabels[];
    private static String gaugeNames[];
    public static String spriteNames[];
    public static String spriteNotes[];
    private static String tutorialTexts[];
    private static String newbieHint[];
    private static String merchantDialogue[];
    private static String mazeHints[];
    private static String[] questTexts;
    private static String equipmentData[][];
    private static String boxItemInfo[][];

    private static int woodenDoors[][];
    private static int discCells[][];

    private static byte[] equipmentDrops;
    private static byte[] itemDrops;

    private static int[][] equipmentStats;

    private static int[][] itemStats;

    private static byte activeSide;

    /**
     * These fields are package-private and static, so other classes in the same package can read
     * and write them directly without holding an instance.
     */
    static boolean comboQueued[];

    static boolean dashActive;
    private static byte shopState;
    private static byte lastState;    // 最后一个游戏状态
    static byte state;                // 当前游戏状态

    static boolean upPressed;
    static boolean downPressed;

    static boolean leftPressed;
    static boolean rightPressed;
    static boolean effectPlaying;
    // Menu 滑动期间为 true，忽略菜单按键
    static boolean menuMoving;
    // 刀光隔帧闪烁
    static boolean slashToggle;
    // 类型 18 下半身的横向偏移
    static int splitOffsetX;
    // 出口光圈播完，可以传送
    boolean exitReady = false;
    // 第 4 关玩家所站的圆盘，-1 表示不在圆盘上
    private int discIndex = -1;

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
    private static int charWidth;

    static final int lineHeight2;

    /**
     * The class is its own Runnable, so the thread stored here can be handed this canvas to run.
     * The field is per instance, while most of the game state around it is static.
     */
    private Thread gameThread;

    private static int framePeriod;

    static StringTable gameData;

    public static int screenWidth;   // 屏幕宽度

    public static int screenHeight;  // 屏幕高度

    static Random random;          // 随机数生成器

    static Image bannerImage;

    private static Image logoImage;

    private static Image bannerImages[];

    private static Image arrowImages[];

    private static Image hpImages[];

    private static Image loadingImages[];

    private static Image menuBarImages[];

    private static Image panelImage;

    private static Image titleImage;

    private static Image skillImages[];

    private static Image buttonImages[];

    static Image markerImages[];

    private static Image roleImage;

    private static Image roleStateImage;

    private static Image roleNameImage;

    private static Image digitImage;

    private static Image boxImages[];

    private static Image boxIndexImages[];

    private static Image activeImage;

    private static Image moneyImage;

    private static Image itemIcons;

    private static Image equipmentIcons;

    private static Image frameImages[];

    private static byte soundSetting;

    private byte[][] mapLayers;

    private byte[][] cellFlags;

    public static byte[] charData;

    public static byte recordSize;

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
    private int viewCols;
    private int viewRows;

    private static byte cachedImageCount;

    private static byte imageCacheSize;

    private static String[] cachedImageNames;

    private static Image[] cachedImages;

    private static byte cachedSetCount;

    private static byte imageSetCacheSize;

    private static String[] imageSetNames;

    private static Image[][] imageSets;

    private int bumpedId;
    
    private boolean hitWall;
    
    private boolean hitPlayer;
    
    private int mapReadPos;

    private int lastCell;

    private int lastId;

    static int frameCounter;

    static int menuRow;

    private boolean showKeyHints = false;

    boolean panelOpen = false;

    /**
     * The four slots match the four entries of skillNames and skillDescriptions by index, so slot
     * i belongs to skill i. The keyTimes array below also holds four values.
     */
    private int[] cooldownStamps = new int[4];

    private int selectedOption = 0;

    boolean leveledUp = false;

    boolean particlesOn = false;

    private int questIndex;

    int enemiesLeft;

    private boolean doorsActive = false;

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

    private static int loadingStep;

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
    private byte[] entryStances = {2, 2, 2, 3, 3, 4, 1, 2, 2, 2, 3, 3, 2, 2, 2, 3, 3, 4, 1, 2, 2, 2, 3, 3};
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
    private Menu startButton;
    private Menu loadButton;
    private Menu soundButton;
    private Menu helpButton;
    private Menu aboutButton;
    private Menu moreButton;
    private Menu exitButton;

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

    private static byte[][] equipmentStock;

    private static byte[] itemStock;

    private static byte[] equipped;

    private static byte[] equipmentWindow;

    private static byte[] equipmentBag;

    private static byte[] dataPos;

    private static byte[] itemBag;

    private static byte[] shopWindow;

    private static int selectedSlot;

    private static int bagCursor;

    private static int bagTop;

    private static int itemTopRow;

    private static int itemCursor;

    private static int pendingCount;

    private static int ownCursor;

    private static int ownTopRow;

    private static int stockCursor;

    private static int stockTopRow;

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

    private boolean fromPortal;

    private byte fadeStep = 0;

    private Image coverImage;

    private Image soundImage;

    private Image bgImage;

    private Image operatorLogo;

    private Image publisherLogo;

    /**
     * The array of four frames is allocated at construction, but each slot stays null until an
     * image is stored in it.
     */
    private Image[] handImages = new Image[4];

    private Image spImage;

    private Image cpImage;

    // 对话框滚动
    private int splashStep = 0;

    private static Player currentPlayer;

    /**
     * A one-element long array is used instead of a plain long, so anything holding the array
     * reference can update the single timestamp through it.
     */
    private long[] cooldownStarts = new long[1];

    /**
     * The field is static, so the volume value is shared by every instance and stays set for as
     * long as the class is loaded.
     */
    private static int volume;


    /*
     * Builds fixed lookup tables for a game screen in a single static initializer: menu and shop
     * labels, dialogue lines, item and equipment rows, map coordinates, fonts with their derived
     * metrics, pools of actor and map-object slots, image slots and a key-code table. Several
     * tables are parallel arrays, so a row index taken from one must mean the same thing in the
     * others. The pairs are equipmentData and equipmentStats, boxItemInfo and itemStats,
     * cachedImageNames and cachedImages, and actionCodes and directionCodes. Fields assigned from
     * earlier fields depend on the order of statements in the initializer.
     */

    /**
     * Holds only static state, so every instance shares these tables and counters. Java runs the
     * static block once, when the class is first initialized, and before any of its members are used.
     */

    private static boolean chuFaJZ;
    private static boolean chuFaWP;
    static boolean headband;
    private static int menuIndex;
    static boolean inMenu;
    private static int menuScroll;
    private static boolean menuOpen;
    /**
     * Offsets applied in turn through shakeIndex. They sum to zero, so the running offset goes -2,
     * then +2, then 0 and ends where it started.
     */
    private static int[] shakeOffsets;
    private static int shakeIndex;
    /**
     * Derived from lineHeight, which is five rows of text plus a fixed 26 pixels.
     */
    private static int textAreaHeight;
    private static int listTop;
    private static int listCursor;

    static {
        slotNames = new String[]{"\u9888\u94fe", "\u6b66\u5668", "\u80f8\u7532", "\u624b\u6307", "\u88c5\u5907"};
        shopTitles = new String[]{"\u7269\u54c1\u5e97\u94fa", "\u88c5\u5907\u5e97\u94fa"};
        buyLabels = new String[]{"\u8d2d\u4e70", "\u53d6\u6d88"};
        sellLabels = new String[]{"\u5356\u51fa", "\u53d6\u6d88"};
        useLabels = new String[]{"\u4f7f\u7528", "\u53d6\u6d88"};
        unequipLabels = new String[]{"\u5378\u4e0b", "\u53d6\u6d88"};
        mainMenuItems = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u58f0\u97f3\uff1a", "\u4fdd\u5b58\u8fdb\u5ea6",
                "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
        chuFaJZ = false;
        chuFaWP = false;
        onOffLabels = new String[]{"\u5173", "\u5f00"};
        infoLabels = new String[]{"\u5c5e\u6027", "\u8bf4\u660e"};
        effectLabels = new String[]{"\u751f\u547d", "\u529b\u91cf", "\u9632\u5fa1", "\u5185\u529b\u63d0\u5347",
                "\u9700\u8981\u7b49\u7ea7"};
        gaugeNames = new String[]{"\u8840", "\u5185\u529b"};
        tutorialTexts = new String[]{"\u6b22\u8fce\u4f60\uff01\u522b\u6025\uff01\u5148\u719f\u6089\u4e00\u4e0b\u8fd9\u513f\u3002\u9762\u5411\u5357\u65b9\uff0c\u8fde\u7eed\u63093\u6b21\u63095\u952e\u4f7f\u7528\u8fde\u51fb\uff01",
                "\u5e72\u7684\u4e0d\u9519\uff01\u63a5\u4e0b\u6765\u63091\u62167\u952e\u53ef\u4ee5\u9009\u62e9\u6280\u80fd\u6cd5\u672f\uff0c\u9009\u62e9\u540e\u63090\u952e\u4f7f\u7528\u6cd5\u672f",
                "\u4e0d\u9519\uff01\u63a5\u4e0b\u6765\u6309\u4f4f5\u952e\uff0c\u5f53\u80fd\u91cf\u79ef\u6ee1\u7684\u65f6\u5019\u677e\u5f00\uff0c\u5c31\u4f1a\u8865\u51b2\u6cd5\u672f\u503c\u6280\u80fd",
                "\u5f88\u597d\uff01\u53bb\u63a5\u53d7\u4f60\u7684\u4efb\u52a1\u5427!\u5728\u897f\u9762\uff01",
                "\u5f88\u597d\uff01\u53bb\u5b8c\u6210\u4f60\u7684\u4efb\u52a1\u5427!\u5728\u897f\u9762\uff01"};
        newbieHint = new String[]{"\u522b\u6025!\u8bf7\u5148\u53bb\u5b8c\u6210\u65b0\u624b\u4efb\u52a1\u5427!"};
        merchantDialogue = new String[]{"\u4e0d\u8981\u5c0f\u770b\u6211\uff01\u6211\u8fd9\u7684\u4e1c\u897f\u80fd\u7ed9\u4f60\u5e26\u6765\u60f3\u4e0d\u5230\u7684\u60ca\u559c",
                "\u57ce\u5916\u73b0\u5728\u6709\u8bb8\u591a\u9b54\u9b3c\u548c\u76d7\u8d3c,\u8bf7\u5c3d\u5feb\u6d88\u706d\u4ed6\u4eec\u5427\uff0c\u4f46\u662f\u5bf9\u4ed8\u4ed6\u4eec\u8981\u7528\u4e0d\u540c\u7684\u65b9\u6cd5\uff01\uff01",
                "\u4f60\u63a5\u53d7\u4efb\u52a1\u4e86\u5417\uff1f\u5c3d\u5feb\u5f00\u59cb\u884c\u52a8\u5427\uff01\uff01",
                "\u6211\u8fd9\u6709\u4e0a\u7b49\u7684\u8d27\uff1f\u9700\u8981\u4ec0\u4e48\u5bf9\u6211\u8bf4\u5427\uff01\u6211\u7684\u4e1c\u897f\u662f\u6700\u597d\u7684\uff01"};
        mazeHints = new String[]{"\u5c0f\u5b69\uff0c\u4f60\u8fd8\u5c0f\uff0c\u7ec3\u51e0\u5e74\u518d\u6765\u5427\uff0c\u4e0d\u80fd\u8ba9\u4f60\u8fc7\u53bb\uff0c\u6211\u8d1f\u8d23\u8fd9\u91cc\u7684\u5b89\u5168\uff01",
                "\u5728\u6728\u95e8\u7684\u6b63\u524d\u65b9\u6309\u653b\u51fb\u952e\u53ef\u4ee5\u5f00\u542f\u673a\u5173\uff0c\u8fd9\u6837\u624d\u80fd\u901a\u8fc7\u673a\u5173\u5bc6\u5e03\u7684\u68ee\u6797\uff01\u6ce8\u610f\uff01\u5728\u68ee\u6797\u91cc\u4fdd\u5b58\u540e\u518d\u8bfb\u6863\u4f1a\u88ab\u9001\u56de\u5165\u53e3\u7684\uff01",
                "\u5728\u5de8\u77f3\u6b63\u524d\u65b9\u6309\u653b\u51fb\u952e\u53ef\u4ee5\u4f7f\u4ed6\u79fb\u52a8\uff0c\u8fd9\u6837\u624d\u80fd\u987a\u5229\u7684\u901a\u8fc7\u8ff7\u57ce\uff01\u6ce8\u610f\uff01\u5728\u8fd9\u4e2a\u8ff7\u5bab\u91cc\u4fdd\u5b58\u540e\u518d\u8bfb\u6863\u4f1a\u88ab\u9001\u56de\u5165\u53e3\u7684\uff01",
                "\u7ad9\u5728\u95ea\u70c1\u7684\u5706\u76d8\u4e0a\uff0c\u5c31\u80fd\u5c06\u4f60\u4f20\u9001\u5230\u4e0b\u4e00\u4e2a\u5730\u70b9\uff0c\u76f4\u5230\u8d70\u51fa\u8ff7\u57ce\uff01",
                "\u4f60\u597d\uff01\u6211\u5c31\u662f\u536b\u5175\u7edf\u9886\u3002\u4f60\u603b\u7b97\u6765\u4e86\uff01\u6211\u8be5\u56de\u53bb\u4e86\uff0c\u5269\u4e0b\u7684\u4e8b\u770b\u4f60\u7684\u4e86\uff01"};
        questTexts = new String[]{"",
                "\u57ce\u5916\u5357\u65b9\u7684\u68ee\u6797\u6700\u8fd1\u6709\u5f02\u5e38\u60c5\u51b5\u53d1\u751f\uff01\u597d\u50cf\u9b54\u9b3c\u4eec\u53c8\u590d\u6d3b\u4e86\uff01\u4e3a\u4e86\u6751\u6c11\u7684\u5b89\u5168\u53bb\u6d88\u706d\u4ed6\u4eec\u5427\uff01",
                "\u57ce\u5916\u5317\u65b9\u5730\u533a\u597d\u50cf\u6709\u5f3a\u76d7\u51fa\u6ca1\uff0c\u53bb\u6d88\u706d\u4ed6\u4eec\u5427\uff01",
                "\u6211\u4eec\u7684\u536b\u5175\u7edf\u9886\u53bb\u4e86\u57ce\u5916\u4e1c\u8fb9\uff0c\u53ea\u6709\u628a\u4ed6\u627e\u56de\u624d\u80fd\u5b8c\u6210\u6700\u540e\u7684\u4efb\u52a1",
                "\u536b\u5175\u7edf\u9886\u5df2\u7ecf\u56de\u6765\u4e86\uff0c\u53bb\u57ce\u5916\u897f\u8fb9\u5b8c\u6210\u6700\u540e\u7684\u4efb\u52a1\uff0c\u8ba9\u6211\u4eec\u7684\u56fd\u5bb6\u6062\u590d\u4ee5\u524d\u7684\u6837\u5b50\u5427\uff01"};
        // Some names and one slot label carry a trailing space. Text compared or measured against
        // other strings includes that space.
        equipmentData = new String[][]{{"0", "\u73ca\u745a\u9879\u94fe ", "\u9888\u94fe",
                "\u7531\u4e0a\u7b49\u73ca\u745a\u5236\u6210\u7684\u9970\u54c1\u3002"},
                {"1", "\u72fc\u7259\u9879\u94fe ", "\u9888\u94fe",
                "\u7531\u6700\u51f6\u731b\u7684\u72fc\u7259\u5236\u4f5c\u800c\u6210\uff0c\u6781\u5176\u73cd\u8d35\uff0c\u636e\u8bf4\u4f69\u5e26\u540e\u6709\u795e\u79d8\u6548\u679c\uff0c\u80fd\u63d0\u9ad8\u81ea\u8eab\u7684\u80fd\u529b\u3002"},
                {"2", "\u592a\u9633\u77f3\u9879\u94fe ", "\u9888\u94fe",
                "\u7531\u9ec4\u91d1\u6750\u8d28\uff0c\u7ecf\u8fc7\u592a\u9633\u7684\u5149\u8f89\uff0c\u53ef\u8f9f\u90aa\uff0c\u4e5f\u53ef\u6fc0\u53d1\u81ea\u5df1\u8eab\u4f53\u5185\u7684\u6f5c\u5728\u80fd\u91cf\u3002"},
                {"3", "\u4e03\u661f\u9f99\u6e0a", "\u6b66\u5668 ",
                "\u88ab\u5e7f\u6cdb\u4f7f\u7528\u7684\u9510\u5229\u6b66\u5668\u3002"},
                {"4", "\u8d64\u51cc\u9704", "\u6b66\u5668",
                "\u4f20\u8bf4\u53ea\u6709\u53ea\u6709\u5929\u5b50\u53ef\u4ee5\u4f69\u6234\uff0c\u653b\u51fb\u529b\u6781\u5f3a\u3002"},
                {"5", "\u8f69\u8f95\u79b9", "\u6b66\u5668",
                "\u4f17\u795e\u91c7\u9996\u5c71\u4e4b\u94dc\u4e3a\u9ec4\u5e1d\u6240\u94f8\uff0c\u540e\u4f20\u4e0e\u590f\u79b9\uff0c\u5a01\u529b\u65e0\u7a77\u3002"},
                {"6", "\u6e5b\u6cf8", "\u6b66\u5668",
                "\u6e5b\u7136\u800c\u9ed1\u8272\u4e5f\u3002\u8fd9\u628a\u6d51\u7136\u65e0\u8ff9\u7684\u6b66\u5668\u8ba9\u4eba\u611f\u5230\u7684\u4e0d\u662f\u5b83\u7684\u950b\u5229\u3002"},
                {"7", "\u7384\u94c1\u7eaf\u94a7", "\u6b66\u5668",
                "\u7531\u7f55\u89c1\u7684\u7384\u94c1\u6253\u9020\u800c\u6210\uff0c\u770b\u4f3c\u4e0d\u950b\u5229\u4f46\u653b\u51fb\u529b\u5f88\u5f3a\u5927\uff0c\u662f\u653b\u51fb\u529b\u6700\u5f3a\u7684\u6b66\u5668\u3002"},
                {"8", "\u6218\u58eb\u76ae\u7532", "\u80f8\u7532",
                "\u5546\u5e97\u51fa\u552e\u7684\u6700\u666e\u901a\u7684\u9632\u5177\uff0c\u9632\u5fa1\u529b\u666e\u901a\u3002"},
                {"9", "\u52c7\u58eb\u94e0\u7532", "\u80f8\u7532",
                "\u94c1\u5320\u4e3a\u4eba\u4e13\u95e8\u4e3a\u52c7\u58eb\u5b9a\u5236\u7684\u76d4\u7532\uff0c\u80fd\u627f\u53d7\u8f83\u9ad8\u7684\u653b\u51fb\u3002"},
                {"10", "\u9f99\u9cde\u6218\u7532", "\u80f8\u7532",
                "\u5916\u5f62\u50cf\u9f99\u9cde\u4e00\u6837\u7684\u94e0\u7532\uff0c\u6253\u9020\u6781\u5176\u56f0\u96be\uff0c\u4f46\u5177\u6709\u5f88\u5f3a\u7684\u9632\u5fa1\u529b\u3002"},
                {"11", "\u6597\u795e\u94e0\u7532", "\u80f8\u7532",
                "\u9632\u5fa1\u529b\u6781\u9ad8\uff0c\u636e\u4f20\u8bf4\u8fd8\u6709\u63d0\u5347\u4f7f\u7528\u4eba\u6218\u6597\u529b\u7684\u6548\u679c\uff0c\u662f\u4e0a\u53e4\u5e74\u795e\u4ed9\u6240\u7a7f\u7740\u7684\u94e0\u7532\u3002"},
                {"12", "\u5929\u795e\u6218\u7532", "\u80f8\u7532",
                "\u795e\u5668\uff0c\u53ea\u6709\u53d7\u5929\u795e\u7737\u987e\u7684\u4eba\u624d\u80fd\u5f97\u5230\u7684\u3002\u5a01\u529b\u65e0\u7a77\u3002"},
                {"13", "\u9ec4\u91d1\u6212\u6307 ", "\u6212\u6307",
                "\u7528\u4e0a\u7b49\u9ec4\u91d1\u6240\u52a0\u5de5\u6210\u7684\u6212\u6307\uff0c\u4f69\u5e26\u540e\u53ef\u4ee5\u589e\u52a0\u7cbe\u529b\u3002"},
                {"14", "\u767d\u7389\u6212\u6307 ", "\u6212\u6307",
                "\u65b0\u7586\u548c\u7530\u6240\u4ea7\u4e0a\u7b49\u767d\u7389\u52a0\u5de5\u800c\u6210\uff0c\u5341\u5206\u540d\u8d35\uff0c\u80fd\u63d0\u9ad8\u4f7f\u7528\u8005\u7684\u6c14\u8840\u503c\uff0c\u4f7f\u5176\u7cbe\u529b\u65fa\u76db\u3002"},
                {"15", "\u52c7\u58eb\u6212\u6307 ", "\u6212\u6307",
                "\u4f20\u8bf4\u4e2d\u52c7\u58eb\u6240\u4f69\u6234\u7684\u6212\u6307\uff0c\u80fd\u4f7f\u4eba\u7cbe\u795e\u632f\u594b\uff0c\u63d0\u9ad8\u653b\u51fb\u529b\u3002"}};
        boxItemInfo = new String[][]{{"\u5c0f\u8840\u74f6", "\u4f7f\u7528\u7269\u54c1",
                "\u80fd\u8fc5\u901f\u6062\u590d\u4f53\u529b\u3002"},
                {"\u4e2d\u8840\u74f6", "\u4f7f\u7528\u7269\u54c1",
                "\u8fc5\u901f\u6062\u590d\u4f53\u529b\uff0c\u6548\u679c\u6bd4\u5c0f\u8840\u74f6\u66f4\u52a0\u660e\u663e\u3002"},
                {"\u5927\u8840\u74f6", "\u4f7f\u7528\u7269\u54c1",
                "\u5f3a\u529b\u6062\u590d\u4f53\u529b\u836f\u6c34\uff0c\u6548\u679c\u6700\u597d\u7684\u836f\u54c1\u3002"},
                {"\u56de\u7a0b\u5377\u8f74", "\u4f7f\u7528\u7269\u54c1",
                "\u53ef\u4ee5\u5f00\u542f\u4e00\u9053\u65f6\u95f4\u4e4b\u95e8\uff0c\u5f80\u8fd4\u4e8e\u6218\u573a\u4e0e\u6751\u5e84\u4e4b\u95f4\u3002"},
                {"\u5c0f\u84dd\u74f6", "\u4f7f\u7528\u7269\u54c1", "\u80fd\u8fc5\u901f\u6062\u590d\u6cd5\u672f\u3002"},
                {"\u4e2d\u84dd\u74f6", "\u4f7f\u7528\u7269\u54c1",
                "\u53ef\u4ee5\u8fc5\u901f\u6062\u590d\u6cd5\u672f\uff0c\u6548\u679c\u6bd4\u5c0f\u74f6\u66f4\u597d\u3002"},
                {"\u5927\u84dd\u74f6", "\u4f7f\u7528\u7269\u54c1",
                "\u5f3a\u529b\u6062\u590d\u6cd5\u529b\u836f\u6c34\uff0c\u6548\u679c\u6700\u597d\u7684\u836f\u54c1\u3002"}};
        // Each triple keeps the id first, then the two coordinates. Adding an id means adding both
        // of its cells to keep the two-rows-per-id pattern.
        woodenDoors = new int[][]{{0, 9, 2}, {0, 9, 3}, {1, 2, 4}, {1, 3, 4}, {2, 15, 5}, {2, 16, 5}, {3, 14, 9}, {3, 15, 9},
                {4, 25, 9}, {4, 26, 9}, {5, 4, 13}, {5, 5, 13}, {6, 24, 13}, {6, 25, 13}, {7, 12, 15}, {7, 12, 16},
                {8, 16, 17}, {8, 17, 17}, {9, 26, 25}, {9, 27, 25}, {10, 4, 27}, {10, 4, 28}, {11, 11, 28},
                {11, 11, 29}, {12, 25, 30}, {12, 26, 30}};
        discCells = new int[][]{{5, 3}, {12, 2}, {12, 4}, {6, 16}, {15, 9}, {22, 6}, {8, 24}, {5, 13}, {21, 27}, {13, 12},
                {27, 15}, {10, 21}, {15, 27}, {14, 6}, {23, 18}};
        // Lists the equipment rows offered for sale. Values must stay below 16, the length of
        // equipmentData and equipmentStats.
        equipmentDrops = new byte[]{0, 1, 3, 4, 8, 9, 10, 13};
        itemDrops = new byte[]{0, 1, 1, 4, 5};
        // Column 0 must agree with equipmentData's slot grouping for the same row. Moving a row in
        // one table without the other mismatches stats and text.
        equipmentStats = new int[][]{{0, 3, 0, 20, 5, 10, 0}, {0, 10, 0, 20, 10, 30, 2}, {0, 20, 0, 20, 20, 80, 10},
                {1, 0, 10, 0, 0, 15, 0}, {1, 0, 20, 0, 0, 30, 1}, {1, 0, 40, 0, 0, 50, 5}, {1, 0, 60, 0, 0, 80, 10},
                {1, 0, 100, 0, 0, 120, 16}, {2, 5, 0, 20, 5, 10, 0}, {2, 15, 0, 35, 8, 20, 4},
                {2, 30, 0, 40, 10, 40, 6}, {2, 60, 0, 60, 20, 80, 12}, {2, 100, 0, 80, 40, 130, 30},
                {3, 8, 0, 20, 5, 20, 0}, {3, 15, 0, 20, 10, 50, 7}, {3, 30, 0, 20, 25, 90, 13}};
        // Row order must stay aligned with boxItemInfo.
        itemStats = new int[][]{{0, 30, 0, 0, 0, 10}, {0, 60, 0, 0, 0, 20}, {0, 100, 0, 0, 0, 30}, {3, 0, 0, 0, 0, 20},
                {1, 0, 0, 0, 20, 15}, {1, 0, 0, 0, 30, 20}, {1, 0, 0, 0, 60, 30}};
        comboQueued = new boolean[2];
        dashActive = false;
        // bigFont uses the same three values, so lineHeight and lineHeight2 come out equal.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // font is drawn at the small size, no larger than smallFont and bigFont, so the text that
        // splitText and the clips measure with smallFont fits.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // Must come after font is assigned, or it would read a null font. textAreaHeight in turn
        // must come after this line.
        lineHeight = smallFont.getHeight();
        // Measures one character from the CJK Unified Ideographs block. That gives a per-character
        // width for text made of such characters.
        charWidth = smallFont.charWidth('\u53e3');
        lineHeight2 = bigFont.getHeight();
        random = new Random();
        soundSetting = 1;
        recordSize = 28;
        // The arrays hold references only; no Actor or MapObject is constructed here.
        sprites = new Character[200];
        effects = new Bullet[90];
        imageCacheSize = 30;
        cachedImageNames = new String[30];
        // Sized by imageCacheSize, which was assigned on the line before; both are 30.
        cachedImages = new Image[imageCacheSize];
        imageSetCacheSize = 30;
        imageSetNames = new String[30];
        // Creates 30 null rows to be filled one animation at a time.
        imageSets = new Image[imageSetCacheSize][];
        headband = false;
        menuIndex = 0;
        inMenu = false;
        menuScroll = 0;
        menuOpen = false;
        shakeOffsets = new int[]{-2, 4, -2};
        shakeIndex = 0;
        // A worked case: if lineHeight is 16 pixels, the result is 16 * 5 + 26 = 106.
        textAreaHeight = lineHeight * 5 + 26;
        // The two arrays must keep the same length, 7. Otherwise a lookup by index would run past
        // the shorter one.
        actionCodes = new byte[]{1, 6, 2, 5, 20, 22, 21};
        // raw key codes matching actionCodes by index
        directionCodes = new byte[]{-1, -2, -3, -4, -5, -6, -7};
        // Stored as byte, so every value must stay within -128..127.
        equipmentStock = new byte[][]{{0, 1, 2, 5, 6, 7, 10, 13, 14}, {2, 3, 4, 7, 8, 9, 11, 12, 14, 15, 16}};
        // Because of the duplicate at index 3, lookups of 2 and 3 select the same value. For
        // example, itemStock[3] is 2.
        itemStock = new byte[]{0, 1, 2, 2, 4, 5, 6, 7};
        listTop = 0;
        listCursor = 0;
    }


    /*
     * Sets up the game's canvas. The constructor fixes the screen size, picks mode-dependent texts,
     * allocates save buffers, loads the logo, sets state to 51 and starts a thread running this
     * object. Background MIDI is prepared by loadMusic, started and stopped by startMusic and
     * stopMusic (also from showNotify and hideNotify once state reaches 2), and freed by
     * releaseMusic. soundSetting is the shared sound switch: start and stop do nothing while it is
     * 0, toggleSound flips it, and saveSoundSetting stores it. loadResources swaps the logo for
     * menu images, checks for a saved role and moves state to 2.
     */

    private static String[] extraTexts;
    static boolean flag;
    private int[] counters;
    private static int index;
    private int[] deltas;
    private byte startStance;
    private int lastKey;
    private Menu itemPanel;
    private boolean hasSave;

    public Assets() {
        panelOpen = false;
        counters = new int[4];
        hasSave = false;
        setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
        // screenHeight was just set to 320, so none of these branches match as written, and
        // gameMode keeps whatever value it already held.
        if (screenHeight == 182) {
            gameMode = 1;
            screenHeight = 204;
        } else if (screenHeight == 144) {
            gameMode = 0;
            screenHeight = 208;
        } else if (screenHeight == 220) {
            gameMode = 2;
            screenHeight = 220;
        }
        if (gameMode == 3) {
            menuItems = new String[] { "开始游戏", "读取进度", "游戏帮助", "关于游戏", "退出游戏" };
            mainMenuItems = new String[] { "返回游戏", "保存进度", "退出游戏" };
        } else if (gameMode == 1) {
            storyTexts[0] =
                "\n故事背景：几千年以来，人类一直为了各自的利益而不断进行着一场场邪恶的争斗，战争。在经过几场巨大的浩劫之后，人类逐渐认识到仙界的存在，但是仍然有很多人邪魔所控制。邪魔也正是利用了人的贪欲，不断的制造战争最终想毁灭这个世界。仙界为之震怒，冥冥之中安排化解这场邪恶的人-震凌轩而少年肩负着历史逐渐长大，学会了很多降敌的仙术与技能。新的灾难正在悄悄的降临，而少年震凌轩也做好了消灭邪魔的准备，一场战斗即将开始。\n\n按键帮助：\n方向键及2、4、6、8键: 四方向行走\n左软键：系统菜单、取消\n右软键：游戏菜单、确定\nOk和5键：攻击\n";
        }
        deltas = new int[2];
        deltas[0] = 16;
        deltas[1] = 14;
        startStance = 3;
        equipped = new byte[4];
        equipmentBag = new byte[36];
        itemBag = new byte[36];
        logoImage = loadImage("/cp.png");
        state = 51;
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }

        for (int i = 0; i < effects.length; i++) {
            effects[i] = null;
        }

        framePeriod = 80;
        // The thread is started last, so by the language's start rule the new thread sees every
        // field assigned above.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * 游戏主循环：每帧推进 frameCounter，处理按下的键，更新，重画，按 framePeriod 毫秒一帧。
     */
    public final void run() {
        while (true) {
            long start = System.currentTimeMillis();
            frameCounter++;
            slashToggle = !slashToggle;
            int key = lastKey;
            lastKey = 0;
            try {
                tick(key);
                // serviceRepaints in redraw returns once the frame is painted
                redraw();
                long rest = framePeriod - (System.currentTimeMillis() - start);
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Acts on one frame for the current state; key is the key pressed since the last frame, or 0.
     */
    private void tick(int key) {
        // getAction reads an unknown code, 0 too, as up; no key is no action
        int action = key == 0 ? 0 : getAction(key);
        if (confirmPending) {
            // 是否返回主菜单：是回到标题，否回到系统菜单
            if (action == -5) {
                confirmPending = false;
                unloadLevel(true);
                loadResources();
            } else if (action == -7) {
                confirmPending = false;
            }
            return;
        }
        switch (state) {
            case 6:
                playKey(key, action);
                if (state == 6) {
                    play();
                }
                break;
            case 8:
                if (key != 0) {
                    messageMenu.onKey(key);
                }
                break;
            case 11:
                systemMenuKey(action);
                break;
            case 15:
                updateDialogs();
                if (key == 0 || menuBar.dir != 0) {
                    break;
                }
                if (action == -5) {
                    openPanel(menuBar.selected);
                } else if (action == -7) {
                    menuBar.onKey(-5);
                } else {
                    menuBar.onKey(key);
                }
                break;
            case 16:
            case 21:
                if (key != 0) {
                    closePanel(state == 16 ? statusPanel : skillPanel);
                }
                break;
            case 17:
                equipmentKey(action);
                break;
            case 19:
                itemKey(action);
                break;
            case 22:
            case 23:
                shopKey(action);
                break;
            case 18:
            case 20:
            case 24:
            case 25:
                // 确认或取消：左右选择，确定执行，返回键取消
                if (action == -3 || action == -4) {
                    choice = 1 - choice;
                } else if (action == -5) {
                    applyChoice();
                } else if (action == -7) {
                    state = lastState;
                }
                break;
            case 26:
            case 27:
            case 28:
                if (key != 0) {
                    state = lastState;
                }
                break;
            case 51:
            case 1:
                // 开机画面，再到 logo，各停 40 帧
                if (frameCounter >= 40) {
                    state = (byte) (state == 51 ? 1 : 0);
                    frameCounter = 0;
                }
                break;
            case 0:
                if (action == -1) {
                    selectedOption = 0;
                } else if (action == -2) {
                    selectedOption = 1;
                } else if (key == (gameMode == 1 ? -7 : -6)) {
                    soundSetting = (byte) (selectedOption == 0 ? 1 : 0);
                    setFinalState((byte) 0);
                }
                break;
            case 2:
                if (key != 0) {
                    state = 4;
                }
                break;
            case 3:
                if (key != 0) {
                    state = lastState;
                }
                break;
            case 4:
                if (key == 0 || !panelOpen) {
                    break;
                }
                if (action == -3) {
                    menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
                } else if (action == -4) {
                    menuIndex = (menuIndex + 1) % menuItems.length;
                } else if (action == -5) {
                    chooseMenuItem(menuIndex);
                }
                break;
            case 31:
                if (action == -5) {
                    iApp.exit();
                } else if (action == -7) {
                    state = 4;
                }
                break;
        }
    }

    /**
     * Keys in play: arrows walk while held, fire talks to the actor bumped, opens a forest door,
     * pushes a stone or attacks; 1/7 pick a skill and 0 casts it; the soft keys open the menus.
     */
    private void playKey(int key, int action) {
        if (key == 0) {
            return;
        }
        keyFire = action == -5 && key != -6;
        if (key == -6) {
            openMenuBar();
        } else if (key == -7) {
            menuIndex = 0;
            menuWidth = 120;
            menuHeight = mainMenuItems.length * lineHeight + 20;
            state = 11;
        } else if (key == 49 || key == 55) {
            selectedSkill = (selectedSkill + (key == 49 ? 2 : 0)) % 4 + 1;
        } else if (key == 48) {
            // 施放技能，消耗法术值
            if (!skillCasting && player.mana >= selectedSkill * 10) {
                player.mana -= selectedSkill * 10;
                skillCasting = true;
                if (tutorialStep == 1) {
                    tutorialStep++;
                }
            }
        } else if (action == -1) {
            upPressed = true;
        } else if (action == -2) {
            downPressed = true;
        } else if (action == -3) {
            leftPressed = true;
        } else if (action == -4) {
            rightPressed = true;
        } else if (action == -5) {
            fire(findSpriteById(bumpedId));
        }
    }

    private void fire(Character target) {
        if (target != null && target.type >= 10 && target.type <= 16) {
            if (target.type == 14 && tutorialStep >= 4 && questIndex == 0) {
                // 接受任务：守卫让开这个任务的出口，和 loadGame 摆放守卫的规则相同
                questIndex = 1;
                for (int i = 0; i < actorCount; i++) {
                    if (sprites[i].type == 16 && sprites[i].variant < questIndex) {
                        sprites[i].removed = true;
                    }
                }
            }
            showMessage(null, target.type, tutorialStep);
            if (target.type == 11 && tutorialStep == 3) {
                tutorialStep = 4;
            }
            if (target.type == 16 && stage == 7) {
                bossDefeated = true;
            }
        } else if (target != null && target.type == 19) {
            // 木门两格同开
            for (int i = 0; i < actorCount; i++) {
                if (sprites[i].type == 19 && sprites[i].variant == target.variant) {
                    sprites[i].removed = true;
                }
            }
            doorsOpened = true;
        } else if (target != null && target.type == 20) {
            // 巨石向前推一格
            target.setStance(player.stance);
            if (canMove(target)) {
                advanceSprite(target);
            }
        } else if (player.state == 0) {
            player.setState((byte) 1);
        } else if (player.state == 1) {
            comboQueued[0] = true;
        } else if (player.state == 2) {
            comboQueued[1] = true;
        }
    }

    /**
     * One frame of play: walking and doors, the portal, every actor's move and swing, the skill
     * in progress, the effects, the stage 4 discs and the boss rooms.
     */
    private void play() {
        updateDialogs();
        if (state != 6) {
            return;
        }
        if (keyFire && keyHeld && player.state == 0) {
            Character.fireReleased = false;
        }
        int cell = playerCell();
        handleDirection(0);
        if (state != 6) {
            return;
        }
        Character bumped = findSpriteById(bumpedId);
        if (bumped != null && bumped.type == 17) {
            usePortal();
            return;
        }
        for (int i = 0; i < actorCount && state == 6; i++) {
            Character c = sprites[i];
            if (c.type >= 1 && c.type <= 9) {
                chaseUnit(c);
            } else if (c.type == 21) {
                updateEnemy(c);
            } else if (c.type == 22) {
                patrolUnit(c);
            } else if (c.type == 23) {
                guardUnit(c);
            }
            checkPlayerAttacks(c);
        }
        updateSkill();
        for (int j = 0; j < effectCount; j++) {
            if (effects[j] == null) {
                continue;
            }
            effects[j].update();
            for (int i = 1; i < actorCount; i++) {
                if (isVisible(sprites[i])) {
                    effects[j].handleCollision(sprites[i]);
                }
            }
            effects[j].handleCollisionAlt(player);
            if (effects[j].done) {
                effects[j] = null;
            }
        }
        if (stage == 4) {
            rideDiscs(cell);
        }
        if (bossDefeated && !doorsActive && stage >= 5) {
            // 首领倒下：出口打开，对应的任务完成
            doorsActive = true;
            if (stage - 4 == questIndex) {
                questIndex++;
            }
            if (stage == 8 && state == 6) {
                showNotice(-1);
            }
        }
    }

    // 玩家碰撞框中心所在的格子，和 movePlayer 找门的算法相同
    private int playerCell() {
        return (player.offY + player.hitboxY + player.hitboxH / 2) / tileHeight * mapCols
                + (player.offX + player.hitboxX + player.hitboxW / 2) / tileWidth;
    }

    // 方向键在一行 row 格的列表里移动光标的步长，其他键为 0
    private static int cursorStep(int action, int row) {
        return action == -1 ? -row : action == -2 ? row : action == -3 ? -1 : action == -4 ? 1 : 0;
    }

    // 第 4 关圆盘：站上去播放光圈，然后传送到下一个圆盘
    private void rideDiscs(int before) {
        if (exitReady) {
            exitReady = false;
            discIndex = (discIndex + 1) % discCells.length;
            centerCameraOn(discCells[discIndex][0], discCells[discIndex][1]);
            fullRedraw = true;
            ringEffect = true;
            return;
        }
        int cell = playerCell();
        if (cell == before || exitEffect || ringEffect) {
            return;
        }
        discIndex = -1;
        for (int i = 0; i < discCells.length; i++) {
            if (cell == discCells[i][0] + discCells[i][1] * mapCols) {
                discIndex = i;
                exitEffect = true;
            }
        }
    }

    // 回程卷轴的传送门：战场与村庄之间往返
    private void usePortal() {
        int target = 0;
        if (stage == 0) {
            target = portalStage - 1;
            portalStage = 0;
            for (int n = mapPoints.length - 1; n >= 0; n--) {
                if (mapLinks[n >> 2][n & 3] == target) {
                    startCell = mapPoints[n];
                }
            }
        } else {
            startCell = new int[] {9, 9};
        }
        fromPortal = stage != 0;
        stage = target;
        unloadLevel(false);
        loadGame(false);
    }

    // 游戏菜单的四个面板从上方滑入，返回键滑出并回到菜单条
    private void openPanel(int selected) {
        Menu panel = new Menu(frameImages, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
        panel.exitState = 15;
        if (selected == 0) {
            statusPanel = panel;
            state = 16;
        } else if (selected == 1) {
            equipmentPanel = panel;
            equipmentWindow = new byte[3];
            selectedSlot = 0;
            bagCursor = 0;
            bagTop = 0;
            loadEquipmentWindow(0);
            state = 17;
        } else if (selected == 2) {
            itemPanel = panel;
            itemWindow = new byte[9];
            itemCursor = 0;
            itemTopRow = 0;
            loadItemWindow(0);
            state = 19;
        } else {
            skillPanel = panel;
            state = 21;
        }
    }

    private void closePanel(Menu panel) {
        if (panel.dir == 0) {
            panel.onKey(-5);
        }
    }

    // 装备面板：四个装备格，下方一排背包格可左右滚动
    private void equipmentKey(int action) {
        if (action == 0 || equipmentPanel.dir != 0) {
            return;
        }
        if (action == -7) {
            closePanel(equipmentPanel);
        } else if (selectedSlot < 4) {
            if (action == -3 || action == -4) {
                selectedSlot = (selectedSlot + (action == -3 ? 3 : 1)) % 4;
            } else if (action == -2) {
                selectedSlot = 4;
                bagCursor = bagTop;
            } else if (action == -5 && equipped[selectedSlot] > 0) {
                showItemInfo(0);
            }
        } else if (action == -1) {
            selectedSlot = 0;
        } else if (action == -3 || action == -4) {
            bagCursor = Math.max(0, Math.min(equipmentBag.length - 1, bagCursor + (action == -3 ? -1 : 1)));
            bagTop = Math.max(bagCursor - 2, Math.min(bagTop, bagCursor));
            loadEquipmentWindow(bagTop);
        } else if (action == -5 && equipmentWindow[bagCursor - bagTop] > 0) {
            showItemInfo(0);
        }
    }

    // 物品面板：3x3 格子，按行滚动
    private void itemKey(int action) {
        if (action == 0 || itemPanel.dir != 0) {
            return;
        }
        if (action == -7) {
            closePanel(itemPanel);
            return;
        }
        int step = cursorStep(action, 3);
        if (step != 0) {
            itemCursor = Math.max(0, Math.min(itemBag.length - 1, itemCursor + step));
            itemTopRow = Math.max(itemCursor / 3 - 2, Math.min(itemTopRow, itemCursor / 3));
            loadItemWindow(itemTopRow * 3);
        } else if (action == -5 && itemWindow[itemCursor - itemTopRow * 3] > 0) {
            showItemInfo(1);
        }
    }

    /**
     * The shop: own stock on the left (two columns, three rows visible), the shop's stock on the
     * right; left and right cross between the lists, up and down scroll along them.
     */
    private void shopKey(int action) {
        if (action == 0 || shopPanel.dir != 0) {
            return;
        }
        boolean items = state == 22;
        int step = cursorStep(action, 2);
        if (action == -7) {
            closePanel(shopPanel);
        } else if (activeSide == 0) {
            if (action == -4 && ownCursor % 2 == 1) {
                activeSide = 1;
            } else if (step != 0) {
                ownCursor = Math.max(0, Math.min(equipmentBag.length - 1, ownCursor + step));
                ownTopRow = Math.max(ownCursor / 2 - 2, Math.min(ownTopRow, ownCursor / 2));
                if (items) {
                    loadItemWindow(ownTopRow << 1);
                } else {
                    loadEquipmentWindow(ownTopRow << 1);
                }
            } else if (action == -5 && (items ? itemWindow : equipmentWindow)[ownCursor - (ownTopRow << 1)] > 0) {
                showItemInfo(items ? 2 : 4);
            }
        } else if (action == -3 && stockCursor % 2 == 0) {
            activeSide = 0;
        } else if (step != 0) {
            // 货架上只有表中存在的物品可选
            byte[] list = items ? itemStock : equipmentStock[player.level > 5 ? 1 : 0];
            int stock = 0;
            while (stock < list.length && list[stock] < (items ? itemStats : equipmentStats).length) {
                stock++;
            }
            stockCursor = Math.max(0, Math.min(stock - 1, stockCursor + step));
            stockTopRow = Math.max(stockCursor / 2 - 2, Math.min(stockTopRow, stockCursor / 2));
            if (items) {
                fillItemShop(stockTopRow << 1);
            } else {
                fillEquipmentShop(stockTopRow << 1);
            }
        } else if (action == -5 && shopWindow[stockCursor - (stockTopRow << 1)] > 0) {
            showItemInfo(items ? 3 : 5);
        }
    }

    // 系统菜单：返回游戏、声音、保存进度、游戏帮助、回主菜单
    private void systemMenuKey(int action) {
        if (action == -1 || action == -2) {
            menuIndex = (menuIndex + (action == -1 ? mainMenuItems.length - 1 : 1)) % mainMenuItems.length;
        } else if (action == -7) {
            state = 6;
        } else if (action == -5) {
            switch (menuIndex) {
                case 0:
                    state = 6;
                    break;
                case 1:
                    toggleSound();
                    saveSoundSetting();
                    break;
                case 2:
                    showNotice(4);
                    break;
                case 3:
                    showText(storyTexts[0]);
                    break;
                case 4:
                    confirmPending = true;
                    break;
            }
        }
    }

    // 主菜单选项：开始游戏、读取进度、声音、帮助、关于、更多游戏、退出
    private void chooseMenuItem(int item) {
        switch (item) {
            case 0:
                stage = 0;
                questIndex = 0;
                tutorialStep = 0;
                tutorialStarted = false;
                startCell = new int[] {9, 9};
                loadGame(false);
                break;
            case 1:
                if (hasSave) {
                    loadGame(true);
                }
                break;
            case 2:
                toggleSound();
                saveSoundSetting();
                break;
            case 3:
            case 4:
                showText(storyTexts[item - 3]);
                break;
            case 5:
                openWebsite();
                break;
            case 6:
                state = 31;
                break;
        }
    }

    // 滚动文字画面（state 3），按任意键回到当前画面
    private void showText(String text) {
        textLines = splitText(text, screenWidth - 40);
        scrollOffset = 0;
        lastState = state;
        state = 3;
    }

    protected final void showNotify() {
        if (state >= 2 && gameMode != 3) {
            startMusic();
        }
        frameReady = 1;
    }

    protected final void hideNotify() {
        if (state >= 2 && gameMode != 3) {
            stopMusic();
        }
        frameReady = 1;
        // Passing lastKey to keyReleased makes a key that is held while the canvas is hidden count
        // as released, so it is not left stuck down.
        keyReleased(lastKey);
    }

    /**
     * setLoopCount(-1) repeats the track without end, and prefetch readies it so start is quick.
     * Any failure is swallowed, which can leave soundPlayer null or only partly prepared.
     */
    private void loadMusic() {
        try {
            soundPlayer =
                Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
            soundPlayer.realize();
            soundPlayer.setLoopCount(-1);
            soundPlayer.prefetch();
        } catch (Exception e) {
            return;
        }
    }

    private void startMusic() {
        if (soundSetting == 0) {
            return;
        }
        try {
            soundPlayer.start();
        } catch (Exception e) {
            return;
        }
    }

    private void stopMusic() {
        if (soundSetting == 0) {
            return;
        }
        try {
            soundPlayer.stop();
            soundPlayer.realize();
        } catch (Exception e) {
            return;
        }
    }

    public final void releaseMusic() {
        if (soundPlayer != null) {
            try {
                // stop is called only while playing. Its errors are
                // ignored so that deallocate and close always run, and clearing the field makes a
                // second call a no-op.
                if (soundPlayer.getState() == Player.STARTED) {
                    soundPlayer.stop();
                }
            } catch (Exception e) {
            }
            soundPlayer.deallocate();
            soundPlayer.close();
            soundPlayer = null;
        }
    }

    private void toggleSound() {
        // The order matters because startMusic and stopMusic return at once while soundSetting is
        // 0. The flag is set to 1 before starting, and stopping happens before it is set back to 0.
        if (soundSetting == 0) {
            soundSetting = 1;
            startMusic();
        } else {
            stopMusic();
            soundSetting = 0;
        }
    }

    public static void saveSoundSetting() {
        byte[] data = new byte[1];
        data[0] = soundSetting;
        RecordStore record = null;
        try {
            record = RecordStore.openRecordStore("SND", true);
            // The "SND" store holds a single record. The first save adds it as record 1 in a new
            // store, and later saves overwrite record 1. Errors drop the save silently.
            if (record.getNumRecords() > 0) {
                record.setRecord(1, data, 0, data.length);
            } else {
                record.addRecord(data, 0, data.length);
            }
            record.closeRecordStore();
        } catch (Exception e) {
            closeStore(record);
            return;
        }
    }

    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Not find Image " + path);
            return null;
        }
    }

    private void loadResources() {
        frameCounter = 0;
        // Dropping the logo reference lets the splash image be reclaimed. The banners load from
        // /m0.png to /m2.png.
        logoImage = null;
        bannerImages = new Image[3];
        for (int i = 0; i < bannerImages.length; i++) {
            bannerImages[i] = loadImage("/m" + i + ".png");
        }

        arrowImages = new Image[2];
        arrowImages[0] = loadImage("/menu0.png");
        arrowImages[1] = loadImage("/menu1.png");
        frameImages = loadFrameImages();
        panelOpen = false;
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }

        startMusic();
        try {
            RecordStore record = RecordStore.openRecordStore("ROLE", true);
            // hasSave only shows whether "ROLE" holds any record. If opening the store fails, it
            // keeps its previous value.
            if (record.getNumRecords() > 0) {
                hasSave = true;
            } else {
                hasSave = false;
            }
            record.closeRecordStore();
        } catch (Exception e) {
        }
        // Reaching state 2 turns on music handling in showNotify and hideNotify.
        state = 2;
    }


    /*
     * Loads and caches the game's images, saves and restores the player's progress in the "ROLE"
     * record store, and builds each stage for play. loadGame is the main path: it shows numbered
     * loading steps, reads sprite text from "/m.pak", restores or creates the save arrays, and
     * switches to the stage's pack through switchPack. It then loads the map and images, places
     * sprites and turns the stage's cell lists into linear indices. The static caches fill through
     * loadCachedImage and loadImageSet. saveRole and loadRole must write and read the same fields in
     * the same order.
     */

  static boolean tutorialStarted;
  int tutorialStep;
  private int buttonTick;
  private static int encounterCount;
  private static int baseScore;
  private static int gold;
  private static String[] textLines;
  public int stage;
  /**
   * Four arrays of linear cell indices (column + row * mapCols), built per stage at the end of
   * loadGame.
   */
  private int[][] doorCells;
  /**
   * Player's saved tile column and row as read by loadRole; stages other than 1 and 2 centre the
   * camera here.
   */
  private int[] startCell;
  private static byte[] itemWindow;
  private int portalStage;
  private Image bufferImage;

  /**
   * Draws a black drop shadow at offsets 2 to 4, then the outline colour one pixel left, right, up
   * and down, then the fill colour on top.
   */
  private static void drawOutlinedText(Graphics g, String text, int x, int y, int outline, int fill)
  {
    g.setColor(0);
    g.drawString(text, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
    g.drawString(text, x + 3, y + 3, Graphics.TOP | Graphics.LEFT);
    g.drawString(text, x + 4, y + 4, Graphics.TOP | Graphics.LEFT);
    g.setColor(outline);
    g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
    g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
    g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
    g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
    g.setColor(fill);
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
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
        width = search.charAt(index) == '\n' ? 0 : smallFont.charWidth(search.charAt(index));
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
    RecordStore saveFile = null;
    try {
      saveFile = RecordStore.openRecordStore("ROLE", true);
      if (saveFile.getNumRecords() > 0) {
        ByteArrayInputStream bin = new ByteArrayInputStream(saveFile.getRecord(1));
        DataInputStream in = new DataInputStream(bin);
        buttonTick = in.readInt();
        questIndex = in.readInt();
        tutorialStep = in.readInt();
        tutorialStarted = in.readBoolean();
        stage = in.readInt();
        gold = in.readInt();
        // These two values are the player's tile column and row saved by saveRole, not pixel
        // offsets.
        startCell = new int[2];
        startCell[0] = in.readInt();
        startCell[1] = in.readInt();
        player.money = in.readInt();
        player.level = in.readInt();
        player.exp = in.readInt();
        player.levelExp = in.readInt();
        player.hp = in.readInt();
        player.maxHp = in.readInt();
        player.mana = in.readInt();
        player.maxMana = in.readInt();
        player.attack = in.readInt();
        player.defence = in.readInt();
        // Each array is stored as an int count followed by that many bytes.
        int size = in.readInt();
        int i = 0;
        while (i < size) {
          equipped[i] = in.readByte();

          i++;
        }
        int size2 = in.readInt();
        int j = 0;
        while (j < size2) {
          equipmentBag[j] = in.readByte();

          j++;
        }
        int size3 = in.readInt();
        int k = 0;
        while (k < size3) {
          itemBag[k] = in.readByte();

          k++;
        }
        in.close();
        bin.close();
      }
      saveFile.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println("Can't load Role RMS");
      closeStore(saveFile);
    }
  }

  // 读写出错时也关闭记录仓库
  private static void closeStore(RecordStore store) {
    try {
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  /**
   * Serialises progress, player stats and the three byte arrays into a single record, which
   * overwrites record 1 if it exists and is added otherwise.
   */
  private void saveRole() {
    RecordStore saveFile = null;
    try {
      saveFile = RecordStore.openRecordStore("ROLE", true);
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bout);
      out.writeInt(buttonTick);
      out.writeInt(questIndex);
      out.writeInt(tutorialStep);
      out.writeBoolean(tutorialStarted);
      out.writeInt(stage);
      out.writeInt(gold);
      // Pixel offsets become tile coordinates; for example offX 48 with tileWidth 16 saves column
      // 3, and the row is saved one tile lower.
      out.writeInt(player.offX / tileWidth);
      out.writeInt(player.offY / tileHeight + 1);
      out.writeInt(player.money);
      out.writeInt(player.level);
      out.writeInt(player.exp);
      out.writeInt(player.levelExp);
      out.writeInt(player.hp);
      out.writeInt(player.maxHp);
      out.writeInt(player.mana);
      out.writeInt(player.maxMana);
      out.writeInt(player.attack);
      out.writeInt(player.defence);
      out.writeInt(equipped.length);
      int i = 0;
      while (i < equipped.length) {
        out.writeByte(equipped[i]);
        i++;
      }
      out.writeInt(equipmentBag.length);
      int j = 0;
      while (j < equipmentBag.length) {
        out.writeByte(equipmentBag[j]);
        j++;
      }
      out.writeInt(itemBag.length);
      int k = 0;
      while (k < itemBag.length) {
        out.writeByte(itemBag[k]);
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
    catch (Exception e)
    {
      System.out.println("Can't save Role RMS");
      closeStore(saveFile);
    }
  }

  /**
   * Builds a stage in steps, calling redraw after each loadingStep change so the loading screen
   * advances from step 0 to 10. With loadSaved it restores progress from the record store.
   * Otherwise the save arrays are created fresh only on the very first call and kept across later
   * stages.
   */
  private void loadGame(boolean loadSaved)
  {
    effectPlaying = true;
    loadingStep = 0;
    encounterCount = 0;
    loadingImages = new Image[1];
    int m = 0;
    while (m < 1) {
      loadingImages[0] = loadImage(new StringBuffer().append("/load").append(0).append(".png").toString());

      m++;
    }
    state = 9;
    redraw();
    // The key hints show in the village until the tutorial has started.
    if (!tutorialStarted) {
      showKeyHints = true;
    }
    loadingStep = 1;
    redraw();
    textLines = null;
    gameData = new StringTable("/m.pak");
    System.gc();
    // the first two bytes hold the number of sprite name pairs
    int total = (charData = gameData.getBytes("/spr.spr"))[0] << 8 | charData[1] & 0xFF;
    spriteNames = new String[total];
    spriteNotes = new String[total];
    // Fields in "/spr.sps" end with '|'; even-numbered fields go to spriteNames and odd ones to
    // spriteNotes, so "a|b|c|d|" gives {a, c} and {b, d}. Text after the last '|' is dropped.
    String src = null;
    if (gameData != null) {
      src = gameData.getString("/spr.sps");
    }
    int idx = 0;
    int start = 0;
    int k = 0;
    while (k < src.length()) {
      if (src.charAt(k) == '|') {
        if (idx % 2 == 0)
          spriteNames[(idx / 2)] = new String(src.substring(start, k));
        else {
          spriteNotes[(idx / 2)] = new String(src.substring(start, k));
        }
        idx++;
        start = k + 1;
      }
      k++;
    }
    loadingStep = 2;
    redraw();
    if (player == null) {
      player = new Character(0, 0);
      player.damage = 1;
    }
    gameData.clear();
    offsetY = 0;
    offsetX = 0;
    loadingStep = 3;
    redraw();
    // loadRole runs before the pack switch and map load, so stage and startCell are already
    // restored when they are used below.
    if (loadSaved)
      loadRole();
    else if (firstFrame) {
      equipped = new byte[4];
      equipmentBag = new byte[36];
      itemBag = new byte[36];
    }
    effectPlaying = true;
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

    loadingStep = 4;
    redraw();
    // The map image follows the pack chosen above; stage 8 reuses the stage 5 map.
    switch (stage) { case 0:
      this.loadLevel("/0.map", "/map/0.png");
      break;
    case 3:
      this.loadLevel("/3.map", "/map/0.png");
      break;
    case 1:
      this.loadLevel("/1.map", "/map/1.png");
      break;
    case 5:
      this.loadLevel("/5.map", "/map/1.png");
      break;
    case 8:
      this.loadLevel("/5.map", "/map/1.png");
      break;
    case 2:
      this.loadLevel("/2.map", "/map/2.png");
      break;
    case 6:
      this.loadLevel("/6.map", "/map/2.png");
      break;
    case 4:
      this.loadLevel("/4.map", "/map/2.png");
      break;
    case 7:
      this.loadLevel("/7.map", "/map/2.png");
    }

    loadingStep = 5;
    redraw();
    menuBarImages = new Image[1];
    k = 0;
    while (k < menuBarImages.length) {
      menuBarImages[k] = loadImage(new StringBuffer().append("/m").append(k).append("1.png").toString());

      k++;
    }
    hpImages = new Image[1];
    hpImages[0] = loadImage("/hp0.png");
    titleImage = loadImage("/title.png");
    frameImages = loadFrameImages();
    moneyImage = loadImage("/money.png");
    digitImage = loadImage("/number.png");
    roleImage = loadImage("/role.png");
    roleStateImage = loadImage("/roleState.png");
    roleNameImage = loadImage("/roleName.png");
    equipmentIcons = loadImage("/equipImg.png");
    bannerImage = loadImage("/dao.png");
    activeImage = loadImage("/arm.png");
    itemIcons = activeImage;
    boxImages = new Image[1];
    boxIndexImages = new Image[1];
    boxImages[0] = loadImage("/box1.png");
    boxIndexImages[0] = loadImage("/boxIndex1.png");
    skillImages = new Image[1];
    skillImages[0] = loadImage("/s0.png");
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
      markerImages = new Image[1];
      markerImages[0] = loadImage("/say0.png");
    }
    // Stages 1 and 2 always start at fixed cells; every other stage starts at the saved cell in
    // startCell.
    if (stage == 1)
      this.centerCameraOn(3, 2);
    if (stage == 2)
      this.centerCameraOn(3, 26);
    if ((stage != 1) && (stage != 2)) {
      this.centerCameraOn(startCell[0], startCell[1]);
    }
    player.setStance(startStance);
    loadingStep = 6;
    redraw();
    if (stage == 0) {
      this.doorsActive = true;
      this.addSprite(10, 2, 2, 12);
      this.addSprite(11, 2, 10, 8);
      this.addSprite(12, 2, 5, 17);
      this.addSprite(14, 2, 5, 8);
      this.addSprite(15, 2, 6, 3);
      // questIndex decides how many of the four type-16 sprites appear; for example questIndex 2
      // adds only those with variants 2 and 3, and questIndex 4 or more adds none.
      if (questIndex <= 0) {
        this.addSpriteWithVariant(16, 0, 2, 9, 19);
      }
      if (questIndex <= 1) {
        this.addSpriteWithVariant(16, 1, 2, 9, 1);
      }
      if (questIndex <= 2) {
        this.addSpriteWithVariant(16, 2, 2, 19, 9);
      }
      if (questIndex <= 3) {
        this.addSpriteWithVariant(16, 3, 2, 0, 9);
      }
    }
    if (stage == 1) {
      this.doorsActive = true;
      this.addSprite(16, 2, 2, 2);
      int i = 0;
      while (i < this.mapCols) {
        int j = 0;
        while (j < this.mapRows) {
          int spawn = 0;
          // Every woodenDoors row whose column and row match this cell adds a type-19 sprite whose
          // variant comes from column 0 of the row.
          while (spawn < woodenDoors.length) {
            if ((i == woodenDoors[spawn][1]) && (j == woodenDoors[spawn][2])) {
              this.addSpriteWithVariant(19, woodenDoors[spawn][0], 1, i, j);
            }
            spawn++;
          }
          if (cellFlags[i][j] > 40) {
            // A flag value above 40 picks sprite type flag - 40, so flag 43 gives type 3. The
            // random argument is always between 1 and 536870912, because >>> 1 clears the sign
            // bit.
            this.addSprite(cellFlags[i][j] - 41 + 1, (random.nextInt() >>> 1) / 4 + 1, i, j);

            baseScore += 1;
          }
          j++;
        }
        i++;
      }
    }
    if (stage == 2) {
      this.doorsActive = true;
      this.addSprite(16, 2, 2, 26);
      this.addStone(20, 2, 4, 25);
      this.addStone(20, 2, 14, 23);
      this.addStone(20, 2, 26, 26);
      this.addStone(20, 2, 26, 22);
      this.addStone(20, 2, 30, 20);
      this.addStone(20, 2, 13, 19);
      this.addStone(20, 2, 5, 19);
      this.addStone(20, 2, 17, 14);
      this.addStone(20, 2, 13, 7);
      this.addStone(20, 2, 6, 5);
      int i = 0;
      while (i < this.mapCols) {
        int j = 0;
        while (j < this.mapRows) {
          // '(' is 40, the same threshold as in stages 1 and 3, but stage 2 always spawns type 4
          // here.
          if (cellFlags[i][j] > '(') {
            this.addSprite(4, (random.nextInt() >>> 1) / 4 + 1, i, j);
          }
          j++;
        }
        i++;
      }
    }
    if (stage == 3) {
      this.doorsActive = true;
      int i = 0;
      while (i < this.mapCols) {
        int j = 0;
        while (j < this.mapRows) {
          if (cellFlags[i][j] > 40) {
            this.addSprite(cellFlags[i][j] - 41 + 1, (random.nextInt() >>> 1) / 4 + 1, i, j);
          }
          j++;
        }
        i++;
      }
    }
    if (stage == 4) {
      this.addSprite(16, 2, 2, 4);
      this.doorsActive = true;
      int i = 0;
      while (i < this.mapCols) {
        int j = 0;
        while (j < this.mapRows) {
          if (cellFlags[i][j] > '(') {
            this.addSprite(3, (random.nextInt() >>> 1) / 4 + 1, i, j);
          }
          j++;
        }
        i++;
      }
    }
    if (stage == 7) {
      this.addSprite(16, 2, 4, 4);
      this.doorsActive = false;
      this.bossDefeated = false;
    }
    if (stage == 5) {
      this.addSprite(21, 2, 4, 2);
      this.bossDefeated = false;
      this.doorsActive = false;
      this.enemiesLeft = 0;
    }
    if (stage == 6) {
      this.addSprite(22, 2, 4, 3);
      this.bossDefeated = false;
      this.doorsActive = false;
    }
    if (stage == 8) {
      this.addSprite(21, 2, 3, 2);
      this.bossDefeated = false;
      this.doorsActive = false;
    }
    loadingStep = 7;
    redraw();
    // The type-17 sprite is placed two columns left of the saved cell.
    if ((fromPortal) && (portalStage >= 1)) {
      this.addSprite(17, 1, startCell[0] - 2, startCell[1]);
    }
    loadingStep = 8;
    redraw();
    // Each list entry (column, row) becomes column + row * mapCols; with mapCols 20, cell (3, 2)
    // gives 43. This uses the width of the map just loaded.
    this.doorCells = new int[4][];
    doorCells[0] = new int[firstLinkSpawns[stage].length];
    int n;
    n = 0; while (n < doorCells[0].length) {
      doorCells[0][n] = (firstLinkSpawns[stage][n][0] + firstLinkSpawns[stage][n][1] * mapCols);

      n++;
    }
    loadingStep = 9;
    redraw();
    doorCells[1] = new int[secondLinkSpawns[stage].length];
    n = 0; while (n < doorCells[1].length) {
      doorCells[1][n] = (secondLinkSpawns[stage][n][0] + secondLinkSpawns[stage][n][1] * mapCols);

      n++;
    }
    doorCells[2] = new int[thirdLinkSpawns[stage].length];
    n = 0; while (n < doorCells[2].length) {
      doorCells[2][n] = (thirdLinkSpawns[stage][n][0] + thirdLinkSpawns[stage][n][1] * mapCols);

      n++;
    }
    doorCells[3] = new int[fourthLinkSpawns[stage].length];
    n = 0; while (n < doorCells[3].length) {
      doorCells[3][n] = (fourthLinkSpawns[stage][n][0] + fourthLinkSpawns[stage][n][1] * mapCols);

      n++;
    }
    // Loading ends by dropping the loading image and the pack so their memory can be reclaimed
    // before play.
    state = 6;
    effectPlaying = false;
    loadingImages = null;
    gameData.clear();
    gameData = null;
    System.gc();
    // These edit arrays are created once and survive later stage loads.
    if (firstFrame) {
      equipmentWindow = new byte[3];
      itemWindow = new byte[9];
      shopWindow = new byte[6];
      firstFrame = false;
    }
    loadingStep = 10;
    redraw();
    effectPlaying = false;
  }

  /**
   * Drops the first actorCount sprites and replaces the name and image cache with empty arrays
   * sized imageCacheSize, resetting the fill count.
   */
  private static void clearImageCache()
  {
    int i = 0;
    while (i < actorCount) {
      sprites[i] = null;
      i++;
    }
    cachedImageNames = null;
    cachedImages = null;
    System.gc();
    cachedImageNames = new String[imageCacheSize];
    cachedImages = new Image[imageCacheSize];
    cachedImageCount = 0;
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
    while (i < cachedImageCount) {
      if (key.compareTo(cachedImageNames[i]) == 0) {
        idx = i;
        break;
      }
      i++;
    }
    if (idx == -1) {
      cachedImageNames[cachedImageCount] = key;
      cachedImages[cachedImageCount] = loadImage(key);
      cachedImageCount += 1;
      return cachedImages[(cachedImageCount - 1)];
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
    while (i < cachedSetCount) {
      if (key.compareTo(imageSetNames[i]) == 0) {
        idx = i;
        break;
      }
      i++;
    }
    if (idx == -1) {
      imageSetNames[cachedSetCount] = key;
      imageSets[cachedSetCount] = new Image[4];
      i = 0;
      while (i <= 3) {
        // The last five characters of the key are replaced by the frame number; key "/walk0.png"
        // loads "/walk0.png" through "/walk3.png".
        imageSets[cachedSetCount][i] = loadImage(new StringBuffer().append(key.substring(0, key.length() - 5)).append(i).append(".png").toString());

        i++;
      }
      cachedSetCount += 1;
      return imageSets[(cachedSetCount - 1)];
    }
    return imageSets[idx];
  }

  /**
   * The old pack must still be open, because it is cleared before the new one named by packName
   * replaces it. The images and the image cache are released first.
   */
  private void switchPack(String packName)
  {
    state = 9;
    releaseImages();
    clearImageCache();
    gameData.clear();
    gameData = null;
    System.gc();
    gameData = new StringTable(packName);
  }


    /*
     * A MIDP Canvas that loads a tile map from packed level bytes, keeps key state in static flags,
     * turns enemy Characters toward the player, runs timed skill sequences, and builds the text and
     * sizes of info panels and notices. Shared static fields such as state, frameCounter,
     * textLines, menuWidth and menuHeight carry results from the builder methods to the drawing
     * code. keyPressed and keyReleased write lastKey and the direction flags that handleDirection
     * reads later. loadLevel must run before any unit method, because their tile distances divide
     * by tileWidth and tileHeight, which come from the level data.
     */

    boolean hideActors = false;
    boolean powered = false;
    /**
     * Selects which timed schedule updateSkill runs; it starts at 1.
     */
    private int selectedSkill = 1;
    static boolean skillCasting;
    /**
     * Frames elapsed in the current updateSkill sequence; reset to 0 when the sequence ends.
     */
    private static int skillFrame;
    private static int menuWidth;
    private static int menuHeight;
    private boolean keyHeld;
    private Image mapBuffer;

    private Image rowBuffer;
    private Graphics mapGraphics;
    private Graphics rowGraphics;
    private boolean fullRedraw;
    private Menu menuBar;
    private Menu skillPanel;

    private static int choice;

    /**
     * Resets scrolling, puts the player into the next sprite slot, swaps in the map image, then
     * parses the level bytes. Layout: cols, rows, tileWidth, tileHeight, then two bytes per cell
     * (layer, flag), going along x inside each row. For example, a 2x1 map is [2, 1, w, h, L(0,0),
     * F(0,0), L(1,0), F(1,0)]. It always returns true.
     */
    private boolean loadLevel(String levelName, String imagePath) {
        offsetY = 0;
        offsetX = 0;
        fullRedraw = true;

        clearImageCache();

        System.gc();

        lastId = 0;

        // Takes the next slot and bumps actorCount, so a second call without the count being reset
        // elsewhere adds the player again.
        sprites[actorCount++] = player;
        player.reset();

        // mapReadPos is the byte cursor; it must start at 0 before the header is read.
        mapReadPos = 0;

        String imageName = imagePath;
        this.releaseImages();
        this.mapImage = loadImage(imageName);
        System.gc();
        byte[] data = gameData.getBytes(levelName);

        mapCols = data[mapReadPos++];
        mapRows = data[mapReadPos++];
        tileWidth = data[mapReadPos++];
        tileHeight = data[mapReadPos++];

        mapLayers = new byte[mapCols][mapRows];
        cellFlags = new byte[mapCols][mapRows];

        int y = 0;
        for (; y < mapRows; y++) {
            int x = 0;
            for (; x < mapCols; x++) {
                mapLayers[x][y] = data[mapReadPos++];
                cellFlags[x][y] = data[mapReadPos++];
            }
        }
        // A screen narrower than one tile leaves viewCols at 0; otherwise one more tile than fits
        // whole is counted, e.g. 176 / 24 = 7 gives 8.
        if (screenWidth / tileWidth == 0) {
            viewCols = screenWidth / tileWidth;
        } else {
            viewCols = screenWidth / tileWidth + 1;
        }

        if (screenHeight / tileHeight == 0) {
            viewRows = screenHeight / tileHeight;
        } else {
            viewRows = screenHeight / tileHeight + 1;
        }

        // Both buffers are created only once, so their sizes come from the first level loaded.
        if (mapBuffer == null) {
            mapBuffer = Image.createImage((viewCols + 1) * 24,
                    (viewRows + 1) * 24);
        }

        if (rowBuffer == null) {
            rowBuffer = Image.createImage((viewCols + 1) * 24, tileHeight);
        }

        // Each level load takes fresh Graphics from the kept buffers.
        mapGraphics = mapBuffer.getGraphics();
        rowGraphics = rowBuffer.getGraphics();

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

    // Maps raw key codes, number keys included, to action codes.
    public static int getAction(int keyCode) {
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
     * Stores the key in lastKey and sets keyHeld; nothing here acts on the key right away.
     */
    public final void keyPressed(int keyCode) {
        if (effectPlaying) {
            return;
        }

        keyHeld = true;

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

        // Outside a table match, -11 is folded into -7 and every other code passes through with
        // its sign.
        mapped = (keyCode == -11) ? -7 : keyCode;
        lastKey = mapped;
    }

    /**
     * Finds the 1-based item id under the current cursor for the given kind, moves to the info
     * screen, and builds wrapped detail lines in textLines. Kinds 0, 4 and 5 read the equipment
     * tables; kinds 1 to 3 read the item tables.
     */
    private void showItemInfo(int kind) {
        int row;
        frameCounter = 0;
        choice = 0;
        animStep = 0;
        lastState = state;
        row = 0;
        if (kind == 0) {
            if (selectedSlot < 4) {
                row = equipped[selectedSlot] - 1;
            } else {
                // Past the four slots, the id comes from equipmentWindow at bagCursor - bagTop.
                row = equipmentWindow[bagCursor - bagTop] - 1;
            }
            state = 18;
        } else if (kind == 1) {
            // For example, itemCursor = 7 and itemTopRow = 2 read itemWindow[1].
            row = itemWindow[itemCursor - itemTopRow * 3] - 1;
            state = 20;
        } else if (kind == 2) {
            // ownTopRow << 1 is ownTopRow * 2, so ownCursor = 5 and ownTopRow = 2 read index 1.
            row = itemWindow[ownCursor - (ownTopRow << 1)] - 1;
            state = 24;
        } else if (kind == 3) {
            row = shopWindow[stockCursor - (stockTopRow << 1)] - 1;
            state = 25;
        } else if (kind == 4) {
            row = equipmentWindow[ownCursor - (ownTopRow << 1)] - 1;
            state = 24;
        } else if (kind == 5) {
            row = shopWindow[stockCursor - (stockTopRow << 1)] - 1;
            state = 25;
        }
        if (kind == 0 || kind == 4 || kind == 5) {
            int price = equipmentStats[row][5];

            if (kind == 4) {
                // Kind 4 shows half the price, with integer division, so 15 becomes 7.
                price /= 2;
            }

            // Each stat is a label, a separator and a value on its own line, and the price line
            // comes last. The text is wrapped by splitText with 90 as its width argument.
            textLines = splitText(new StringBuffer()
                    .append(infoLabels[0]).append("\uff1a")
                    .append(equipmentData[row][2]).append("\n")
                    .append(infoLabels[1]).append("\uff1a")
                    .append(equipmentData[row][3]).append("\n")
                    .append(effectLabels[0]).append("\uff1a").append("+")
                    .append(equipmentStats[row][1]).append("\n")
                    .append(effectLabels[1]).append("\uff1a").append("+")
                    .append(equipmentStats[row][2]).append("\n")
                    .append(effectLabels[2]).append("\uff1a").append("+")
                    .append(equipmentStats[row][3]).append("\n")
                    .append(effectLabels[3]).append("\uff1a")
                    .append(equipmentStats[row][4]).append("\n")
                    .append(effectLabels[4]).append("\uff1a").append("+")
                    .append(equipmentStats[row][6]).append("\n").append("\u4ef7\u683c")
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

            textLines = splitText(new StringBuffer()
                    .append(infoLabels[0])
                    .append("\uff1a")
                    .append(boxItemInfo[row][1])
                    .append("\n")
                    .append(infoLabels[1])
                    .append("\uff1a")
                    .append(boxItemInfo[row][2])
                    .append("\n")
                    .append(text)
                    .append("\u4ef7\u683c")
                    .append("\uff1a")
                    .append(price)
                    .append("\u91d1\u5e01")
                    .toString(), 90);
        }
        // The width is fixed; the height uses textAreaHeight as it stands at this point plus one
        // line and an 8 pixel margin.
        menuWidth = 124;
        menuHeight = textAreaHeight + lineHeight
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
            graphics.drawImage(digits, x + (index - digit) * cellWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Loads /p0.png, /p1.png and /p2.png into slots 0 to 2.
     */
    private Image[] loadFrameImages() {
        Image[] images = new Image[3];

        int i = 0;
        for (; i < 3; i++) {
            images[i] = loadImage(new StringBuffer().append("/p")
                    .append(i).append(".png").toString());
        }
        return images;
    }

    private void openMenuBar() {
        // The two vertical positions lie one menuBarImages[0] height below and above the screen
        // bottom, so menuBarImages must already be loaded.
        menuBar = new Menu(menuBarImages, null, 0,
                screenHeight + menuBarImages[0].getHeight(), 0, screenHeight
                - menuBarImages[0].getHeight(), 0, -5, 20, (byte) 1);

        state = 15;
        frameCounter = 0;
    }

    /**
     * Clears held-key flags unless a dash is running. On the fire keys (-5 or number 5), it also
     * settles the charge bar and resets the charge state.
     */
    protected final void keyReleased(int keyCode) {
        // This test must come before dashActive is cleared below, or effectPlaying would never be
        // released.
        if (dashActive) {
            effectPlaying = false;
        }
        if (!Character.dashing) {
            dashActive = false;
        }

        keyHeld = false;
        if (!Character.dashing) {
            rightPressed = false;
            leftPressed = false;
            downPressed = false;
            upPressed = false;
        }

        if (keyCode == -5 || keyCode == 53) {
            // A full bar (width 15) adds 50 to mana, capped at maxMana. For example, 80
            // with a maxMana of 100 gives 130, which is cut to 100. The bar also sets a 6-tick
            // particle timer and moves level 2 on to 3.
            if (Character.barWidth == 15) {
                if (player.mana < player.maxMana) {
                    player.mana += 50;
                }

                if (player.mana > player.maxMana) {
                    player.mana = player.maxMana;
                }
                particlesOn = true;
                player.particleTimer = 6;

                if (tutorialStep == 2) {
                    tutorialStep++;
                }
            }
            // These resets apply on every fire release, whether or not the bar was full.
            Character.fireReleased = true;
            Character.chargeTimer = 0;
            Character.barWidth = 0;
        }
    }

    /**
     * Runs one frame of a timed skill sequence while skillCasting, using skillFrame as the frame
     * count. Skill 2 has its own schedule; every other skill fires an effect on frame 1 numbered
     * selectedSkill - 1 (skill 1 uses 1).
     */
    private void updateSkill() {
        if (skillCasting) {
            skillFrame++;

            if (selectedSkill != 2) {
                if (skillFrame == 1) {
                    Bullet.skillActive = true;

                    // Skill 4 fires its effect without changing the player state.
                    if (selectedSkill != 4) {
                        player.setState((byte) 1);
                    }
                    spawnSkillEffect((selectedSkill > 1) ? (selectedSkill - 1) : selectedSkill);
                }

                // Skill 1 alone repeats the effect on frames 6 and 11.
                if (selectedSkill == 1) {
                    if (skillFrame == 6) {
                        player.setState((byte) 1);
                        spawnSkillEffect(1);
                    }
                    if (skillFrame == 11) {
                        player.setState((byte) 1);
                        spawnSkillEffect(1);
                    }
                }

                // Skill 4 ends after 3 frames and the other skills but 2 after 15; ending clears
                // the flags and zeroes skillFrame for the next sequence.
                if (skillFrame == ((selectedSkill == 4) ? 3 : 15)) {
                    skillCasting = false;
                    skillFrame = 0;

                    Bullet.skillActive = false;
                }
            }

            // Skill 2 sets state 1 on frame 1, state 2 on frame 6, and ends on frame 11, with
            // powered set only in between.
            if (selectedSkill == 2) {
                if (skillFrame == 1) {
                    Bullet.skillActive = true;
                    powered = true;
                    player.setState((byte) 1);
                }

                if (skillFrame == 6) {
                    player.setState((byte) 2);
                }

                if (skillFrame == 11) {
                    skillCasting = false;
                    skillFrame = 0;

                    Bullet.skillActive = false;
                    powered = false;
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
     * Moves the player by the first held direction flag in the order up, down, leftPressed,
     * rightPressed, or restarts the player animation when none is held.
     */
    private void handleDirection(int direction) {

        if (upPressed) {
            // While dashActive an extra move runs first, with 2 as its second argument (1 while
            // Character.dashing), so a dash frame moves twice.
            if (dashActive && !Character.dashing) {
                movePlayer(2, 2);
            }
            if (dashActive && Character.dashing) {
                movePlayer(2, 1);
            }

            movePlayer(2, 1);
        } else if (downPressed) {
            if (dashActive && !Character.dashing) {
                movePlayer(1, 2);
            }
            if (dashActive && Character.dashing) {
                movePlayer(1, 1);
            }

            movePlayer(1, 1);
        } else if (leftPressed) {
            if (dashActive && !Character.dashing) {
                movePlayer(4, 2);
            }
            if (dashActive && Character.dashing) {
                movePlayer(4, 1);
            }

            movePlayer(4, 1);
        } else if (rightPressed) {
            if (dashActive && !Character.dashing) {
                movePlayer(3, 2);
            }
            if (dashActive && Character.dashing) {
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
        if (unit.removed) {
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

        // When the unit is blocked by a cell, hitWall turns it to the opposite stance (1 and 2
        // swap, 3 and 4 swap), and hitPlayer sets it to state 1 instead. When it is not blocked it
        // advances.
        if (!canMove(unit)) {
            int facing = 1;

            if (hitWall) {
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
            } else if (hitPlayer) {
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
        if (unit.removed) {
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

            if (hitWall) {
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
            } else if (hitPlayer) {
                unit.setState((byte) 1);
            }
        } else {
            advanceSprite(unit);
        }
        return false;
    }

    /**
     * Turns a unit using the point (offX + 20, offY + 30) with a reach of 4 tiles, over a 60-frame
     * cycle. Frames 0 to 24 face horizontally. Frames 25 to 35 set hideActors and leave the facing
     * alone. Frames 36 to 59 clear hideActors and face vertically.
     */
    private boolean guardUnit(Character unit) {
        if (unit.removed) {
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
            hideActors = true;
        }

        if (frameCounter % 60 > 35) {
            hideActors = false;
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

            if (hitWall) {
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
            } else if (hitPlayer) {
                unit.setState((byte) 1);
            }
        } else {
            advanceSprite(unit);
        }
        return false;
    }


    /*
     * Drives a tile-map view on a MIDP Canvas. Enemy sprites pick a facing from their distance to
     * the shared static player, then either advance or react to being blocked. The map is painted
     * from a sheet of 24-pixel tiles using two layered byte grids. redrawMap keeps the last painted
     * tile origin in scrollColumn and scrollRow. It either repaints everything when fullRedraw is
     * set or shifts the painted image by one tile and fills only the exposed edge. It reads
     * offsetX, offsetY, viewCols, viewRows and both grids, so these must be in place before it
     * runs.
     */

    boolean rightSoftKeyHeld = false;
    /**
     * Tile column and row that the painted map currently starts at; redrawMap compares them with
     * the new origin to choose which edge to repaint.
     */
    private int scrollColumn;
    private int scrollRow;

    /**
     * Turns the sprite toward the player when it is 1 to 4 tiles away, then moves it or lets it
     * react to being blocked; it always returns false. Example: with tileWidth 24, sprite.offX 100
     * and player.offX 40, the gap is |120 - 40| / 24 = 3 tiles. The sprite lies to the right of
     * the player, so stance 3 is chosen.
     */
    private boolean updateEnemy(Character sprite) {
        int turnDir;

        if (sprite.removed)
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
            if (hitWall) {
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
            } else if (hitPlayer) {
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
        if (this.fullRedraw) {
            mapGraphics.setColor(0);
            // A scroll call may have left the clip on one cell, so the clear gets the whole buffer.
            this.mapGraphics.setClip(0, 0, this.mapBuffer.getWidth(), this.mapBuffer.getHeight());
            this.mapGraphics.fillRect(0, 0, this.mapBuffer.getWidth(), this.mapBuffer.getHeight());
            // With offsetX -50, startCol is 2; endCol is exclusive, so viewCols + 1 columns are
            // painted.
            startCol = -this.offsetX / 24;
            startRow = -this.offsetY / 24;
            endCol = startCol + this.viewCols + 1;
            endRow = startRow + this.viewRows + 1;
            int j = 0;
            tilesPerRow = this.mapImage.getWidth() / 24;
            for (localRow = startRow; localRow < endRow; localRow++) {
                int destY = (localRow - startRow) * 24;
                if (localRow >= 0 && localRow < this.mapRows) {
                    for (int localCol = startCol; localCol < endCol; localCol++) {
                        if (localCol >= 0 && localCol < this.mapCols) {
                            int tile = Math.abs(this.mapLayers[localCol][localRow]);
                            int destX = (localCol - startCol) * 24;
                            // Clip to one cell so that drawing the whole sheet shows only the
                            // chosen tile.
                            this.mapGraphics.setClip(destX, destY, this.tileWidth, this.tileHeight);
                            if (tile != 0) {
                                // Shifts the sheet so that cell tile-1 lands at destX, destY. With
                                // 8 tiles per sheet row, tile 10 is sheet column 1, row 1, so the
                                // sheet is drawn at destX-24, destY-24.
                                this.mapGraphics.drawImage(this.mapImage, destX - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, Graphics.TOP | Graphics.LEFT);
                            }
                            if ((tile = Math.abs(this.cellFlags[localCol][localRow])) != 0) {
                                this.mapGraphics.drawImage(this.mapImage, destX - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
            }
            // Records the origin now painted so that later calls scroll from it.
            this.scrollColumn = startCol;
            this.scrollRow = startRow;
            // Restores the full-screen clip left narrowed by the per-cell clips.
            this.mapGraphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
            this.fullRedraw = false;
        } else {
            startCol = -this.offsetX / 24;
            startRow = -this.offsetY / 24;
            endCol = startCol + this.viewCols + 1;
            endRow = startRow + this.viewRows + 1;
            // j is the last visible row and k the last visible column.
            int j = startRow + (endRow - startRow) - 1;
            int k = startCol + (endCol - startCol) - 1;
            tilesPerRow = this.mapImage.getWidth() / 24;
            mapGraphics.setClip(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
            // Only one branch runs per call and each shifts by exactly one tile. A diagonal move
            // therefore repaints the column now and the row on a later call, since scrollRow is
            // left unchanged here; the new column is painted at that old row origin, which the
            // buffer still holds.
            if (this.scrollColumn < startCol) {
                // View moved one column right: each row strip takes mapBuffer offset left by
                // one tile and is drawn back through mapGraphics. Everything moves left,
                // leaving the rightmost column to repaint.
                for (int q = this.viewRows; q >= 0; q--) {
                    int n = q * tileWidth;
                    // Clearing the strip first keeps stale pixels out of the part the shifted copy
                    // does not cover.
                    rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
                    rowGraphics.drawImage(mapBuffer, -tileWidth, -n, Graphics.TOP | Graphics.LEFT);
                    mapGraphics.drawImage(rowBuffer, 0, n, Graphics.TOP | Graphics.LEFT);
                }
                mapGraphics.setColor(0);
                // Repaints only the newly exposed right-hand column k, if it lies inside the map.
                if (k >= 0 && k < mapCols) {
                    for (int i = scrollRow; i < scrollRow + (endRow - startRow); i++) {
                        if (i >= 0 && i < mapRows) {
                            int tile = Math.abs(mapLayers[k][i]);
                            int destY = (i - scrollRow) * 24;
                            mapGraphics.setClip((k - startCol) * 24, destY, tileWidth, tileHeight);
                            if (tile != 0) {
                                mapGraphics.drawImage(mapImage, (k - startCol) * 24 - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, Graphics.TOP | Graphics.LEFT);
                            }
                            if ((tile = Math.abs(cellFlags[k][i])) != 0) {
                                mapGraphics.drawImage(mapImage, (k - startCol) * 24 - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
                scrollColumn = startCol;
                return;
            } else if (scrollColumn > startCol) {
                // View moved one column left: each strip is redrawn one tile to the right, and
                // column startCol is then painted at x 0.
                for (int q = viewRows; q >= 0; q--) {
                    rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
                    rowGraphics.drawImage(mapBuffer, 0, -(q * 24), Graphics.TOP | Graphics.LEFT);
                    mapGraphics.drawImage(rowBuffer, tileWidth, q * 24, Graphics.TOP | Graphics.LEFT);
                }
                if (startCol >= 0 && startCol < mapCols) {
                    for (int i = scrollRow; i < scrollRow + (endRow - startRow); i++) {
                        if (i >= 0 && i < mapRows) {
                            int tile = Math.abs(mapLayers[startCol][i]);
                            int destY = (i - scrollRow) * 24;
                            mapGraphics.setClip(0, destY, tileWidth, tileHeight);
                            if (tile != 0) {
                                mapGraphics.drawImage(mapImage, -((tile - 1) % tilesPerRow * 24), destY - (tile - 1) / tilesPerRow * 24, Graphics.TOP | Graphics.LEFT);
                            }
                            if ((tile = Math.abs(cellFlags[startCol][i])) != 0) {
                                mapGraphics.drawImage(mapImage, -((tile - 1) % tilesPerRow * 24), destY - (tile - 1) / tilesPerRow * 24, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
                scrollColumn = startCol;
                return;
            } else if (scrollRow < startRow) {
                // View moved one row down: row q is copied to row q-1 in ascending order, so each
                // row is read before the step that overwrites it.
                for (int q = 1; q <= viewRows; q++) {
                    rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
                    rowGraphics.drawImage(mapBuffer, 0, -q * tileHeight, Graphics.TOP | Graphics.LEFT);
                    mapGraphics.drawImage(rowBuffer, 0, (q - 1) * tileHeight, Graphics.TOP | Graphics.LEFT);
                }
                // The newly exposed bottom row j is then painted.
                if (j >= 0 && j < mapRows) {
                    for (int i = startCol; i < startCol + (endCol - startCol); i++) {
                        if (i >= 0 && i < mapCols) {
                            int tile = Math.abs(mapLayers[i][j]);
                            int destY = (j - startRow) * 24;
                            mapGraphics.setClip((i - startCol) * 24, destY, tileWidth, tileHeight);
                            if (tile != 0) {
                                mapGraphics.drawImage(mapImage, (i - startCol) * 24 - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, Graphics.TOP | Graphics.LEFT);
                            }
                            if ((tile = Math.abs(cellFlags[i][j])) != 0) {
                                mapGraphics.drawImage(mapImage, (i - startCol) * 24 - (tile - 1) % tilesPerRow * 24, destY - (tile - 1) / tilesPerRow * 24, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
                scrollRow = startRow;
                return;
            } else if (scrollRow > startRow) {
                // View moved one row up: rows are copied to q+1 from the bottom up, so none is
                // overwritten before it is read. Row startRow is then painted at y 0.
                for (int q = viewRows; q >= 0; q--) {
                    rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
                    rowGraphics.drawImage(mapBuffer, 0, -(q * 24), Graphics.TOP | Graphics.LEFT);
                    mapGraphics.drawImage(rowBuffer, 0, (q + 1) * 24, Graphics.TOP | Graphics.LEFT);
                }
                if (startRow >= 0 && startRow < mapRows) {
                    for (int i = startCol; i < startCol + (endCol - startCol); i++) {
                        if (i >= 0 && i < mapCols) {
                            int tile = Math.abs(mapLayers[i][startRow]);
                            mapGraphics.setClip((i - startCol) * 24, 0, tileWidth, tileHeight);
                            if (tile != 0) {
                                mapGraphics.drawImage(mapImage, (i - startCol) * 24 - (tile - 1) % tilesPerRow * 24, -((tile - 1) / tilesPerRow * 24), Graphics.TOP | Graphics.LEFT);
                            }
                            if ((tile = Math.abs(cellFlags[i][startRow])) != 0) {
                                mapGraphics.drawImage(mapImage, (i - startCol) * 24 - (tile - 1) % tilesPerRow * 24, -((tile - 1) / tilesPerRow * 24), Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
                scrollRow = startRow;
            }
        }
    }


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


	/**
	 * When true, every paint ends by covering the whole screen with a yes/no prompt, whatever the
	 * state drew first.
	 */
	private static boolean confirmPending;

	/**
	 * Set to show a centered notice; paint clears it after 11 paints.
	 */
	private boolean doorsOpened = false;

	/**
	 * Counts the paints of the notice raised by doorsOpened.
	 */
	private int flashTimer = 0;

	/**
	 * Updated, painted and activated in state 8; the others are drawn in states 15 to 29 in a
	 * fixed order, menuBar first and shopPanel last, so later ones overlap earlier ones.
	 */
	private Menu messageMenu;

	private Menu statusPanel;

	private Menu equipmentPanel;

	private Menu shopPanel;

	/**
	 * Counts paints of state 51; the second image appears from the twentieth paint on.
	 */
	private static int logoPaints;

	protected final void paint(Graphics graphics) {
		graphics.setFont(font);
		switch (Assets.state) {
			case 0: {
				int promptY = Assets.screenHeight / 3;
				String label = "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f";
				int yesColor = 15790200;
				int noColor = 16777215;
				// The chosen answer is drawn in 15790200 and the other in white; the initial
				// values already match option 0.
				if (this.selectedOption == 0) {
					yesColor = 15790200;
					noColor = 16777215;
				}

				if (this.selectedOption == 1) {
					noColor = 15790200;
					yesColor = 16777215;
				}

				graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				// Centers by assuming each character is charWidth wide: on a 240-pixel screen
				// with the 7-character prompt and charWidth 12, x = 120 - 42 = 78.
				drawOutlinedText(graphics, label, Assets.screenWidth / 2 - label.length() * Assets.charWidth / 2, promptY, 16777215, 0);
				graphics.setColor(9211020);
				// The bar spans the full width and moves down one row of lineHeight + 6 per
				// option; with height 320 and lineHeight 16 it starts at 157 for option 0 and 179
				// for option 1, three pixels above each answer.
				graphics.fillRect(0, Assets.screenHeight / 2 - 3 + (Assets.lineHeight + 6) * this.selectedOption, Assets.screenWidth, Assets.lineHeight + 6);
				graphics.setColor(yesColor);
				graphics.drawString("\u662f", (Assets.screenWidth - Assets.charWidth) / 2, Assets.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(noColor);
				graphics.drawString("\u5426", (Assets.screenWidth - Assets.charWidth) / 2, Assets.screenHeight / 2 + Assets.lineHeight + 6, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				// Confirm goes bottom-left normally, and bottom-right, two charWidths in, when
				// gameMode is 1.
				if (Assets.gameMode != 1) {
					graphics.drawString("\u786e\u5b9a", 0, Assets.screenHeight - Assets.lineHeight, Graphics.TOP | Graphics.LEFT);
				}

				if (Assets.gameMode == 1) {
					graphics.drawString("\u786e\u5b9a", Assets.screenWidth - (Assets.charWidth << 1), Assets.screenHeight - Assets.lineHeight, Graphics.TOP | Graphics.LEFT);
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
					graphics.drawImage(Assets.logoImage, Assets.screenWidth / 2, Assets.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			}
			case 2:
			case 4: {
				// On even counts up to 10 the banner is painted over in white, so it blinks five
				// times at the start of each 44-paint cycle.
				this.animCounter++;
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics.drawImage(Assets.bannerImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
				if (this.animCounter <= 10 && this.animCounter % 2 == 0) {
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				}

				// bannerImages[1] blinks on even frames 16 to 24, then stays from frame 25
				// together with bannerImages[2].
				if (Assets.frameCounter > 15 && Assets.frameCounter < 25 && Assets.frameCounter % 2 == 0) {
					graphics.drawImage(Assets.bannerImages[1], 32, Assets.screenHeight - 141, Graphics.TOP | Graphics.LEFT);
				}

				if (Assets.frameCounter >= 25) {
					graphics.drawImage(Assets.bannerImages[1], 32, Assets.screenHeight - 141, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(Assets.bannerImages[2], 43, 30, Graphics.TOP | Graphics.LEFT);
				}

				// From frame 24 the state-2 prompt shows for three frames and hides for three.
				if (Assets.state == 2 && Assets.frameCounter >= 24 && Assets.frameCounter / 3 % 2 == 0) {
					String info = "\u6309\u4efb\u610f\u952e\u5f00\u59cb";
					drawOutlinedText(graphics, info, (Assets.screenWidth - Assets.smallFont.stringWidth(info)) / 2 + 10, Assets.screenHeight - 50, 16711680, 16777215);
				}

				if (Assets.state == 4) {
					drawSlidingPanel(graphics, 90, 15, 120, 170);
					if (this.panelOpen) {
						String menuLabel = Assets.menuItems[this.menuIndex];
						// Entry 2 gets the current item name appended except in gameMode 3; entry
						// 1 is replaced by emptySaveText when no save exists.
						if (Assets.gameMode != 3 && this.menuIndex == 2) {
							menuLabel = menuLabel + Assets.onOffLabels[Assets.soundSetting];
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
						graphics.drawImage(Assets.arrowImages[0], centerX + Assets.frameCounter % 2, 160 - 16 * (Assets.frameCounter % 4), Graphics.TOP | Graphics.LEFT);
						graphics.setClip(centerX + 26 + optionsWidth + 5 + (Assets.frameCounter + 1) % 2 - 9, 160, 21, 16);
						graphics.drawImage(Assets.arrowImages[1], centerX + 26 + optionsWidth + 5 + (Assets.frameCounter + 1) % 2 - 9, 160 - 16 * (Assets.frameCounter % 4), Graphics.TOP | Graphics.LEFT);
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
				drawScrollingText(graphics, Assets.textLines, 0, 0, Assets.screenWidth, Assets.screenHeight);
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
				if (Assets.state != 18 && Assets.state != 20 && Assets.state != 24 && Assets.state != 25 && Assets.state != 26 && Assets.state != 27 && Assets.state != 28 || Assets.state == 17 && this.equipmentPanel.dir != 0 || Assets.state == 19 && this.itemPanel.dir != 0 || Assets.state == 21 && this.skillPanel.dir != 0) {
					this.redrawMap();
					// offsetX + (-offsetX / 24) * 24 equals offsetX % 24 with Java's sign rule: 50
					// gives 2 and -50 gives -2, so mapBuffer moves only by the part of the
					// scroll below one 24-pixel tile.
					int clipLeft = this.offsetX + -this.offsetX / 24 * 24;
					int clipTop = this.offsetY + -this.offsetY / 24 * 24;
					graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
					graphics.drawImage(this.mapBuffer, clipLeft, clipTop, Graphics.TOP | Graphics.LEFT);
					// Stage 4 draws a cell for every discCells row; stages 5 to 7 draw only cell
					// (1, 2), and only while doorsActive.
					if (this.stage == 4) {
						for (int j = 0; j < Assets.discCells.length; j++) {
							drawDisc(graphics, Assets.discCells[j][0], Assets.discCells[j][1]);
						}
					}

					if (this.stage == 5 && this.doorsActive) {
						drawDisc(graphics, 1, 2);
					}

					if (this.stage == 6 && this.doorsActive) {
						drawDisc(graphics, 1, 2);
					}

					if (this.stage == 7 && this.doorsActive) {
						drawDisc(graphics, 1, 2);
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
				if (this.showKeyHints && this.stage == 0) {
					int drawX = player.screenX;
					int drawY = player.screenY;
					this.buttonTick++;
					if (player.offX / 24 < 17 && player.offY / 24 == 13 || player.offX / 24 <= 7) {
						graphics.setClip(drawX, drawY - 16, Assets.buttonImages[0].getWidth(), Assets.buttonImages[0].getHeight());
						graphics.drawImage(Assets.buttonImages[this.buttonTick / 2 % 2], drawX, drawY - 16, Graphics.TOP | Graphics.LEFT);
						// buttonImages[8] is drawn 32 pixels up through a clip a quarter of its
						// area; this branch shifts it to show the bottom-right quadrant.
						if (this.buttonTick / 2 % 2 == 0) {
							graphics.setClip(drawX, drawY - 32, Assets.buttonImages[8].getWidth() / 2, Assets.buttonImages[8].getHeight() / 2);
							graphics.drawImage(Assets.buttonImages[8], drawX - Assets.buttonImages[8].getWidth() / 2, drawY - 32 - Assets.buttonImages[8].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
						}
					}

					// Column 17 above row 15 uses frames 2 and 3 and shows the bottom-left
					// quadrant of buttonImages[8].
					if (player.offX / 24 == 17 && player.offY / 24 < 15) {
						graphics.setClip(drawX, drawY - 16, Assets.buttonImages[0].getWidth(), Assets.buttonImages[0].getHeight());
						graphics.drawImage(Assets.buttonImages[2 + this.buttonTick / 2 % 2], drawX, drawY - 16, Graphics.TOP | Graphics.LEFT);
						if (this.buttonTick / 2 % 2 == 0) {
							graphics.setClip(drawX, drawY - 32, Assets.buttonImages[8].getWidth() / 2, Assets.buttonImages[8].getHeight() / 2);
							graphics.drawImage(Assets.buttonImages[8], drawX, drawY - 32 - Assets.buttonImages[8].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
						}
					}

					// Columns 11 to 18 from row 15 down use frames 4 and 5 and the top-left
					// quadrant.
					if (player.offX / 24 > 10 && player.offX / 24 <= 18 && player.offY / 24 >= 15) {
						graphics.setClip(drawX, drawY - 16, Assets.buttonImages[0].getWidth(), Assets.buttonImages[0].getHeight());
						graphics.drawImage(Assets.buttonImages[4 + this.buttonTick / 2 % 2], drawX, drawY - 16, Graphics.TOP | Graphics.LEFT);
						if (this.buttonTick / 2 % 2 == 0) {
							graphics.setClip(drawX, drawY - 32, Assets.buttonImages[8].getWidth() / 2, Assets.buttonImages[8].getHeight() / 2);
							graphics.drawImage(Assets.buttonImages[8], drawX, drawY - 32, Graphics.TOP | Graphics.LEFT);
						}
					}

					// Columns 8 to 10 use frames 6 and 7 and the top-right quadrant.
					if (player.offX / 24 <= 10 && player.offX / 24 > 7) {
						graphics.setClip(drawX, drawY - 16, Assets.buttonImages[0].getWidth(), Assets.buttonImages[0].getHeight());
						graphics.drawImage(Assets.buttonImages[6 + this.buttonTick / 2 % 2], drawX, drawY - 16, Graphics.TOP | Graphics.LEFT);
						if (this.buttonTick / 2 % 2 == 0) {
							graphics.setClip(drawX, drawY - 32, Assets.buttonImages[8].getWidth() / 2, Assets.buttonImages[8].getHeight() / 2);
							graphics.drawImage(Assets.buttonImages[8], drawX - Assets.buttonImages[8].getWidth() / 2, drawY - 32, Graphics.TOP | Graphics.LEFT);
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

				// flashTimer runs from 1 to 11 before clearing doorsOpened, so the notice is
				// visible for 11 paints.
				if (this.doorsOpened) {
					this.flashTimer++;
					graphics.setClip(Assets.screenWidth / 2 - Assets.titleImage.getWidth() / 2, Assets.screenHeight / 2 - Assets.titleImage.getHeight() / 2, Assets.titleImage.getWidth(), Assets.titleImage.getHeight());
					graphics.drawImage(Assets.titleImage, Assets.screenWidth / 2 - Assets.titleImage.getWidth() / 2, Assets.screenHeight / 2 - Assets.titleImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
					graphics.setColor(255, 0, 0);
					graphics.drawString("\u673a\u5173\u5f00\u542f", Assets.screenWidth / 2 - Assets.titleImage.getWidth() / 2 + 8, Assets.screenHeight / 2 - Assets.titleImage.getHeight() / 2 + 4, Graphics.TOP | Graphics.LEFT);
					if (this.flashTimer > 10) {
						this.flashTimer = 0;
						this.doorsOpened = false;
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
						drawTiledFrame(graphics, Assets.panelImage, (Assets.screenWidth - Assets.menuWidth) / 2, (Assets.screenHeight - Assets.menuHeight) / 2, Assets.menuWidth, Assets.menuHeight);
						graphics.setColor(0);
						graphics.setClip((Assets.screenWidth - Assets.menuWidth) / 2, (Assets.screenHeight - Assets.menuHeight) / 2, Assets.menuWidth, Assets.menuHeight);
						String message = null;
						if (Assets.state == 13) {
							message = "\u6218\u6597\u5931\u8d25";
						} else {
							message = "\u4efb\u52a1\u5b8c\u6210\uff01";
						}

						graphics.drawString(message, (Assets.screenWidth - Assets.menuWidth) / 2 + 10, (Assets.screenHeight - Assets.menuHeight) / 2 + 10, Graphics.TOP | Graphics.LEFT);
					}

					// From frame 20 the save buffers are reset and the level reloaded; this break
					// leaves the whole state switch, so the HUD and menus are skipped on that
					// paint.
					if (Assets.frameCounter >= 20) {
						Assets.equipped = new byte[4];
						Assets.equipmentBag = new byte[36];
						Assets.itemBag = new byte[36];
						this.unloadLevel(true);
						this.loadResources();
						break;
					}
				}

				// Each HUD bar is a black track, then the same rectangle in colour through a clip
				// whose width is proportional to the value.
				if (Assets.state != 13 && Assets.state != 30) {
					graphics.setClip(61, 4, 57, 5);
					graphics.setColor(0);
					graphics.fillRect(61, 4, 57, 5);
					// 57 pixels scaled by hp / maxHp with integer division: hp 30 of 60 fills 28
					// pixels.
					graphics.setClip(61, 4, this.player.hp * 57 / this.player.maxHp, 5);
					graphics.setColor(16711680);
					graphics.fillRect(61, 4, 57, 5);
					graphics.setClip(54, 13, 66, 5);
					graphics.setColor(0);
					graphics.fillRect(54, 13, 66, 5);
					// 66 pixels scaled by mana / maxMana.
					graphics.setClip(54, 13, this.player.mana * 66 / this.player.maxMana, 5);
					graphics.setColor(255);
					graphics.fillRect(54, 13, 66, 5);
					graphics.setClip(17, 21, 89, 2);
					graphics.setColor(0);
					graphics.fillRect(17, 21, 89, 2);
					// 89 pixels over 40 units of exp - levelExp: a difference of 20 fills
					// 44 pixels.
					graphics.setClip(17, 21, (this.player.exp - this.player.levelExp) * 89 / 40, 2);
					graphics.setColor(13289084);
					graphics.fillRect(17, 21, 89, 2);
					graphics.setClip(1, 1, Assets.hpImages[0].getWidth(), Assets.hpImages[0].getHeight());
					graphics.drawImage(Assets.hpImages[0], 1, 1, Graphics.TOP | Graphics.LEFT);
					// The clip shows one quarter of the strip and the image shifts left by
					// selectedSkill - 1 quarters; with a 96-pixel strip and selectedSkill 3 it is
					// drawn at x = -44, exposing the third portrait.
					graphics.setClip(4, 4, Assets.skillImages[0].getWidth() / 4, Assets.skillImages[0].getHeight());
					graphics.drawImage(Assets.skillImages[0], 4 - (this.selectedSkill - 1) * Assets.skillImages[0].getWidth() / 4, 4, Graphics.TOP | Graphics.LEFT);
				}

				switch (Assets.state) {
				case 8:
				this.messageMenu.update();
				this.messageMenu.paint(graphics);
				this.messageMenu.activate();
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
				if (this.menuBar != null) {
					this.menuBar.update();
					this.menuBar.paint(graphics);
				}

				if (this.statusPanel != null) {
					this.statusPanel.update();
					this.statusPanel.paint(graphics);
				}

				if (this.equipmentPanel != null) {
					this.equipmentPanel.update();
					this.equipmentPanel.paint(graphics);
				}

				if (this.itemPanel != null) {
					this.itemPanel.update();
					this.itemPanel.paint(graphics);
				}

				if (this.skillPanel != null) {
					this.skillPanel.update();
					this.skillPanel.paint(graphics);
				}

				if (this.shopPanel != null) {
					this.shopPanel.update();
					this.shopPanel.paint(graphics);
				}

				// List states draw the centered option panel over the menus.
				if (Assets.state == 18 || Assets.state == 20 || Assets.state == 24 || Assets.state == 25) {
					drawScrollingText(graphics, Assets.textLines, (Assets.screenWidth - Assets.menuWidth) / 2, (Assets.screenHeight - Assets.menuHeight) / 2, Assets.menuWidth, Assets.menuHeight);
				}

				if (Assets.state == 26 || Assets.state == 27 || Assets.state == 28 || Assets.state == 29) {
					int centerX = (Assets.screenWidth - Assets.menuWidth) / 2;
					int centerY = (Assets.screenHeight - Assets.menuHeight) / 2;
					// Message boxes for states 26 to 29 put their text 10 pixels inside the frame.
					drawTiledFrame(graphics, Assets.panelImage, centerX, centerY, Assets.menuWidth, Assets.menuHeight);
					graphics.setColor(0);
					graphics.setClip(centerX + 10, centerY + 10, Assets.menuWidth, Assets.menuHeight);
					if (Assets.state == 26) {
						graphics.drawString("\u91d1\u5e01\u4e0d\u591f\uff01", centerX + 10, centerY + 10, Graphics.TOP | Graphics.LEFT);
					}

					if (Assets.state == 27) {
						graphics.drawString("\u7b49\u7ea7\u4e0d\u591f\uff01", centerX + 10, centerY + 10, Graphics.TOP | Graphics.LEFT);
					}

					if (Assets.state == 28) {
						graphics.drawString("\u7bb1\u5b50\u5df2\u6ee1\uff01", centerX + 10, centerY + 10, Graphics.TOP | Graphics.LEFT);
					}

					if (Assets.state == 29) {
						// The clip is cleared so the text is not cut, then the save runs inside
						// paint and state becomes 6, so this box is drawn on one paint only.
						graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
						graphics.drawString("\u6b63\u5728\u4fdd\u5b58\u6570\u636e...", centerX + 10, centerY + 10, Graphics.TOP | Graphics.LEFT);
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
				// Bar and sprite advance 13 pixels per loadingStep step: at step 5 the bar is 65
				// pixels and the sprite sits at x = 85.
				graphics.fillRect(52, Assets.screenHeight - 50, 13 * this.loadingStep, 10);
				graphics.setColor(16777215);
				graphics.drawRect(52, Assets.screenHeight - 50, 130, 10);
				graphics.setClip(20 + 13 * this.loadingStep, Assets.screenHeight - 80, Assets.loadingImages[0].getWidth() / 2, Assets.loadingImages[0].getHeight());
				// loadingImages[0] holds two frames side by side; on odd animCounter the image
				// shifts half its width left so the clip shows the second frame.
				graphics.drawImage(Assets.loadingImages[0], 20 + 13 * this.loadingStep + (this.animCounter % 2 == 0 ? 0 : -Assets.loadingImages[0].getWidth() / 2), Assets.screenHeight - 80, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(5, 5, 100, 30);
				graphics.setColor(65280);
				graphics.drawString("\u52a0\u8f7d\u4e2d...", 5, 15, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 31: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics.setColor(-1);
				// Exit confirmation: title centred above the middle, answers in the bottom-left
				// and bottom-right corners.
				graphics.drawString("\u786e\u8ba4\u9000\u51fa", Assets.screenWidth >> 1, Assets.screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.drawString("\u662f", 0, Assets.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawString("\u5426", Assets.screenWidth, Assets.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			}
			case 50: {
				// Images are loaded on the first paint of state 50 and kept for later paints.
				if (this.bgImage == null) {
					this.bgImage = Assets.loadImage("/G/bg.png");
				}

				if (this.operatorLogo == null) {
					this.operatorLogo = Assets.loadImage("/G/chinamob.png");
				}

				if (this.publisherLogo == null) {
					this.publisherLogo = Assets.loadImage("/G/ilegames.png");
				}

				for (int j = 0; j < this.handImages.length; j++) {
					if (this.handImages[j] == null) {
						this.handImages[j] = Assets.loadImage("/G/hand" + j + ".png");
					}
				}

				if (this.spImage == null) {
					this.spImage = Assets.loadImage("/G/sp.png");
				}

				if (this.cpImage == null) {
					this.cpImage = Assets.loadImage("/G/cp.png");
				}

				graphics.setColor(0);
				graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics.drawImage(this.bgImage, Assets.screenWidth >> 1, Assets.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				// Splash sequence: each step shows its frame until the timer runs out
				switch (this.splashStep) {
				// Runs once: starts music only when soundSetting is 1 and the player is not
				// STARTED, which matters because setLoopCount throws IllegalStateException on a
				// started player; then arms cooldown slot 0.
				case 0: {
					if (Assets.soundSetting == 1) {
						if (Assets.currentPlayer == null) {
							Assets.currentPlayer = Assets.createMidiPlayer("/G/sound1.mid");
						}

						try {
							if (Assets.currentPlayer.getState() != Player.STARTED) {
								Assets.currentPlayer.setLoopCount(1);
								Assets.currentPlayer.start();
							}
						} catch (MediaException e) {
							e.printStackTrace();
						}
					}

					this.startCooldown((byte) 0);
					this.splashStep++;
					break;
				}

				// Every step restarts cooldown slot 0 as it advances, so each threshold counts
				// from the end of the previous step; this one waits 1000.
				case 1: {
					graphics.drawImage(this.handImages[0], 44, 139, 0);
					graphics.drawImage(this.operatorLogo, 95, 139, 0);
					graphics.drawImage(this.publisherLogo, 148, 139, 0);
					if (this.isCooldownOver(1000, (byte) 0)) {
						this.startCooldown((byte) 0);
						this.splashStep++;
					}
					break;
				}

				// Steps 2 to 7 cycle handImages 3, 1, 2 twice, three copies 52 pixels apart,
				// each for a threshold of 80.
				case 2: {
					graphics.drawImage(this.handImages[3], (Assets.screenWidth >> 1) - 1, (Assets.screenHeight >> 1) - 1, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[3], (Assets.screenWidth >> 1) - 1 - 52, (Assets.screenHeight >> 1) - 1, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[3], (Assets.screenWidth >> 1) - 1 + 52, (Assets.screenHeight >> 1) - 1, Graphics.HCENTER | Graphics.VCENTER);
					if (this.isCooldownOver(80, (byte) 0)) {
						this.startCooldown((byte) 0);
						this.splashStep++;
					}
					break;
				}

				case 3: {
					graphics.drawImage(this.handImages[1], Assets.screenWidth >> 1, Assets.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[1], (Assets.screenWidth >> 1) - 52, Assets.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[1], (Assets.screenWidth >> 1) + 50, Assets.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
					if (this.isCooldownOver(80, (byte) 0)) {
						this.startCooldown((byte) 0);
						this.splashStep++;
					}
					break;
				}

				case 4: {
					graphics.drawImage(this.handImages[2], (Assets.screenWidth >> 1) - 1, (Assets.screenHeight >> 1) - 2, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[2], (Assets.screenWidth >> 1) - 1 - 52, (Assets.screenHeight >> 1) - 2, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[2], (Assets.screenWidth >> 1) - 1 + 52, (Assets.screenHeight >> 1) - 2, Graphics.HCENTER | Graphics.VCENTER);
					if (this.isCooldownOver(80, (byte) 0)) {
						this.startCooldown((byte) 0);
						this.splashStep++;
					}
					break;
				}

				case 5: {
					graphics.drawImage(this.handImages[3], (Assets.screenWidth >> 1) - 1, (Assets.screenHeight >> 1) - 1, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[3], (Assets.screenWidth >> 1) - 1 - 52, (Assets.screenHeight >> 1) - 1, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[3], (Assets.screenWidth >> 1) - 1 + 52, (Assets.screenHeight >> 1) - 1, Graphics.HCENTER | Graphics.VCENTER);
					if (this.isCooldownOver(80, (byte) 0)) {
						this.startCooldown((byte) 0);
						this.splashStep++;
					}
					break;
				}

				case 6: {
					graphics.drawImage(this.handImages[1], Assets.screenWidth >> 1, Assets.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[1], (Assets.screenWidth >> 1) - 52, Assets.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[1], (Assets.screenWidth >> 1) + 50, Assets.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
					if (this.isCooldownOver(80, (byte) 0)) {
						this.startCooldown((byte) 0);
						this.splashStep++;
					}
					break;
				}

				case 7: {
					graphics.drawImage(this.handImages[2], (Assets.screenWidth >> 1) - 1, (Assets.screenHeight >> 1) - 2, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[2], (Assets.screenWidth >> 1) - 1 - 52, (Assets.screenHeight >> 1) - 2, Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(this.handImages[2], (Assets.screenWidth >> 1) - 1 + 52, (Assets.screenHeight >> 1) - 2, Graphics.HCENTER | Graphics.VCENTER);
					if (this.isCooldownOver(80, (byte) 0)) {
						this.startCooldown((byte) 0);
						this.splashStep++;
					}
					break;
				}

				// Final frame holds for a threshold of 2000.
				case 8: {
					graphics.drawImage(this.spImage, 44, 139, 0);
					graphics.drawImage(this.handImages[0], 95, 139, 0);
					graphics.drawImage(this.cpImage, 148, 139, 0);
					if (this.isCooldownOver(2000, (byte) 0)) {
						this.startCooldown((byte) 0);
						this.splashStep++;
					}
					break;
				}

				case 9: {
					graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
					// Resetting to 1 rather than 0 keeps step 0's music start from running again
					// if state 50 is re-entered.
					this.splashStep = 1;
					this.coverImage = null;
					Assets.currentPlayer = null;
					this.loadMusic();
					this.loadResources();
					Assets.state = (byte) 2;
					// panelImage is the frame later tiled around message boxes.
					Assets.panelImage = Assets.loadImage("/box1.png");
					break;
				}

				default:
				break;
				}
				break;
			}

			case 51: {
				if (this.coverImage == null) {
					this.coverImage = Assets.loadImage("/G/mainlogo.png");
				}

				graphics.setColor(0);
				graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
				graphics.drawImage(this.coverImage, Assets.screenWidth >> 1, Assets.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				graphics.setColor(0);
				Assets.logoPaints++;
				// After 20 paints of this state the second image is drawn bottom-centred.
				if (Assets.logoPaints >= 20) {
					if (this.soundImage == null) {
						this.soundImage = Assets.loadImage("/G/sound.png");
					}

					graphics.drawImage(this.soundImage, Assets.screenWidth >> 1, Assets.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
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
			graphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", Assets.screenWidth >> 1, Assets.screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
			graphics.drawString("\u662f", 0, Assets.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString("\u5426", Assets.screenWidth, Assets.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}


    /*
     * A game canvas that keeps a tile map, the player, the other characters and the menu dialogs drawn
     * over them. A move runs from movePlayer through canMove, which tests the shifted hitbox against
     * map cells and nearby sprites, and then through scrollCamera, which either shifts the shared view
     * offsets or moves the player on screen. When the player steps onto a door cell, the stage number
     * changes, unloadLevel drops sprites, images and map arrays, and then loadGame is called.
     * updateDialogs releases dialogs that report stopped, and the addSprite variants append characters
     * placed relative to a tile.
     */

    boolean exitEffect = false, ringEffect = false;

    /**
     * Drops references to dialogs that have finished. Only states 15 and 6 are handled, so in any
     * other state stopped dialogs stay referenced.
     */
    private void updateDialogs()
    {
        switch (state)
        {
            case 15:
                if (equipmentPanel != null && equipmentPanel.stopped)
                {
                    equipmentPanel = null;
                }
                if (itemPanel != null && itemPanel.stopped)
                {
                    itemPanel = null;
                }
                if (skillPanel != null && skillPanel.stopped)
                {
                    skillPanel = null;
                }
                break;
            case 6:
                if (menuBar != null && menuBar.stopped)
                {
                    menuBar = null;
                }
                if (messageMenu != null && messageMenu.stopped)
                {
                    // A message kind of 10 opens the item shop and 15 the equipment shop;
                    // any other value only closes the message.
                    if (messageMenu.kind == 10)
                    {
                        openShop(0);
                    }
                    else if (messageMenu.kind == 0xf)
                    {
                        openShop(1);
                    }
                    messageMenu = null;
                    bumpedId = -1;
                }
                if (shopPanel != null && shopPanel.stopped)
                {
                    shopPanel = null;
                    shopState = 0;
                }
                break;
        }
    }

    private void drawMenu(Graphics g, int x, int y)
    {
        // The frame is drawn 5 pixels larger on each side, and the clip then keeps the labels
        // inside the inner box.
        drawTiledFrame(g, panelImage, x - 5, y - 5, menuWidth + 10, menuHeight + 10);
        g.setClip(x, y, menuWidth, menuHeight);
        for (int i = 0; i < mainMenuItems.length; i++)
        {
            String label = mainMenuItems[i];
            // Except in gameMode 3, row 1 has the name for the current soundSetting appended.
            if (gameMode != 3 && i == 1)
            {
                label = mainMenuItems[i] + onOffLabels[soundSetting];
            }
            if (i == menuIndex)
            {
                g.setColor(0);
            }
            else
            {
                g.setColor(0xff0000);
            }
            // Row i has its top at y + 10 + i * lineHeight.
            g.drawString(label, x + 10, y + 5 + i * lineHeight + 5, Graphics.TOP | Graphics.LEFT);
        }
    }
    private int counterValue;
    private int animOffset = -4;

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
        bumpedId = -1;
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
            if (found != 0 && lastCell != cell && doorsActive)
            {
                // mapPoints has four entries per stage; for example, stage 1 door 2 reads
                // entry 6. These values are read before stage is overwritten because every index
                // uses the old stage.
                startCell = new int[2];
                startCell[0] = mapPoints[(stage << 2) + index][0];
                startCell[1] = mapPoints[(stage << 2) + index][1];
                startStance = entryStances[(stage << 1) + index];
                stage = mapLinks[stage][index];
                unloadLevel(false);
                // The rest of the steps are skipped because the level that held the player has
                // been replaced.
                loadGame(false);
                return;
            }
            // Recorded after the door test, so standing still on a door cell does not trigger it
            // again.
            lastCell = cell;
            if (canMove(player) && !ringEffect && !exitEffect)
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
    public final boolean canMove(Character sprite)
    {
        hitWall = false;
        hitPlayer = false;
        int left = sprite.offX + sprite.hitboxX;
        int top = sprite.offY + sprite.hitboxY;
        int nextLeft = sprite.offX;
        int nextTop = sprite.offY;
        switch (sprite.stance)
        {
            case 1:
                top -= sprite.moveStep;
                nextTop -= sprite.moveStep;
                break;
            case 2:
                top += sprite.moveStep;
                nextTop += sprite.moveStep;
                break;
            case 4:
                left += sprite.moveStep;
                nextLeft += sprite.moveStep;
                break;
            case 3:
                left -= sprite.moveStep;
                nextLeft -= sprite.moveStep;
                break;
        }
        // The bounds test uses the full frame rather than the hitbox, and >= rejects a frame that
        // reaches the far edge exactly.
        if (nextLeft < 0 || nextTop < 0 || nextLeft + sprite.frameWidth >= mapCols * tileWidth || nextTop + sprite.frameHeight >= mapRows * tileHeight)
        {
            if (sprite.id == 0)
            {
                bumpedId = -1;
            }
            return false;
        }
        if (!isWalkable((left + sprite.hitboxW / 2) / tileWidth, top / tileHeight))
        {
            hitWall = true;
            return false;
        }
        if (!isWalkable((left + sprite.hitboxW / 2) / tileWidth, (top + sprite.hitboxH) / tileHeight))
        {
            hitWall = true;
            return false;
        }
        if (!isWalkable(left / tileWidth, (top + sprite.hitboxH / 2) / tileHeight))
        {
            hitWall = true;
            return false;
        }
        if (!isWalkable((left + sprite.hitboxW) / tileWidth, (top + sprite.hitboxH / 2) / tileHeight))
        {
            hitWall = true;
            return false;
        }
        if (!isWalkable(left / tileWidth, top / tileHeight))
        {
            hitWall = true;
            return false;
        }
        if (!isWalkable((left + sprite.hitboxW) / tileWidth, top / tileHeight))
        {
            hitWall = true;
            return false;
        }
        if (!isWalkable((left + sprite.hitboxW) / tileWidth, (top + sprite.hitboxH) / tileHeight))
        {
            hitWall = true;
            return false;
        }
        if (!isWalkable(left / tileWidth, (top + sprite.hitboxH) / tileHeight))
        {
            hitWall = true;
            return false;
        }
        if (!isWalkable((left + sprite.hitboxW / 2) / tileWidth, (top + sprite.hitboxH / 2) / tileHeight))
        {
            hitWall = true;
            return false;
        }
        boolean allowed = true;
        // Only visible sprites with a different id, closer than 4 tiles on both axes, are
        // tested, so a character never blocks itself. For example, |80 - 20| / 16 = 3 is close
        // enough.
        for (int i = 0; i < actorCount; i++)
        {
            if (isVisible(sprites[i]))
            {
                int dx = Math.abs(sprites[i].offX - sprite.offX) / tileWidth;
                int dy = Math.abs(sprites[i].offY - sprite.offY) / tileHeight;
                if (sprites[i].id == sprite.id || dx >= 4 || dy >= 4)
                {
                    continue;
                }
                // probe points along the moved hitbox against nearby sprites
                if (sprites[i].isInHitbox(left + sprite.hitboxW / 4, top))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + 3 * sprite.hitboxW / 4, top))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + sprite.hitboxW / 4, top + sprite.hitboxH))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + 3 * sprite.hitboxW / 4, top + sprite.hitboxH))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left, top))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + sprite.hitboxW, top))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left, top + sprite.hitboxH))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + sprite.hitboxW, top + sprite.hitboxH))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + sprite.hitboxW / 2, top + sprite.hitboxH / 2))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left, top + sprite.hitboxH / 2))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + sprite.hitboxW, top + sprite.hitboxH / 2))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + sprite.hitboxW / 2, top))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + sprite.hitboxW / 2, top + sprite.hitboxH))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + sprite.hitboxW, top + sprite.hitboxH / 4))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left, top + sprite.hitboxH / 4))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left + sprite.hitboxW, top + 3 * sprite.hitboxH / 4))
                {
                    allowed = false;
                }
                else if (sprites[i].isInHitbox(left, top + 3 * sprite.hitboxH / 4))
                {
                    allowed = false;
                }
                
                // remember which sprite was bumped into
                if (!allowed)
                {
                    // If the mover has damage 1, a living blocker's id is recorded; otherwise a
                    // living mover that hits sprite 0 sets hitPlayer and records its own
                    // id. break stops at the first blocker.
                    if (sprite.damage == 1 && sprites[i].hp > 0)
                    {
                        bumpedId = sprites[i].id;
                    }
                    else if (sprite.damage != 1 && i == 0 && sprite.hp > 0)
                    {
                        hitPlayer = true;
                        bumpedId = sprite.id;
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
    private static void turnSprite(Character sprite, byte dir)
    {
        switch (dir)
        {
            case 1:
                sprite.setStance(1);
                break;
            case 2:
                sprite.setStance(2);
                break;
            case 3:
                sprite.setStance(3);
                break;
            case 4:
                sprite.setStance(4);
                break;
        }
    }

    /**
     * The frame counter always advances, but the position moves only for visible characters and is
     * not checked for collisions, so canMove has to approve the step first.
     */
    private static void advanceSprite(Character sprite)
    {
        if (sprite == null)
        {
            return;
        }
        sprite.frameIndex++;
        if (sprite.visible)
        {
            switch (sprite.stance)
            {
                case 1:
                    sprite.offY -= sprite.moveStep;
                    break;
                case 2:
                    sprite.offY += sprite.moveStep;
                    break;
                case 3:
                    sprite.offX -= sprite.moveStep;
                    break;
                case 4:
                    sprite.offX += sprite.moveStep;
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
    private boolean isVisible(Character sprite)
    {
        if (sprite == null || sprite.removed)
        {
            return false;
        }
        if (sprite.offX + sprite.frameWidth <= Math.abs(offsetX))
        {
            return false;
        }
        if (sprite.offY + sprite.frameHeight <= Math.abs(offsetY))
        {
            return false;
        }
        if (sprite.offX >= Math.abs(offsetX) + screenWidth)
        {
            return false;
        }
        return sprite.offY < Math.abs(offsetY) + screenHeight;
    }

    /**
     * Searches linearly for the first sprite whose id equals id; a negative id returns null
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
            if (sprites[i].id == id)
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
        int cx = player.screenX + player.frameWidth / 2;
        int cy = player.screenY + player.frameHeight / 2;
        int halfHorizontal = screenWidth / 2;
        int halfVertical = screenHeight / 2;
        // the map scrolls only once the player has reached the screen centre in that direction
        boolean pastCentre = dir == 3 ? cx >= halfHorizontal : dir == 4 ? cx <= halfHorizontal : dir == 1 ? cy >= halfVertical : dir == 2 ? cy <= halfVertical : true;
        if (pastCentre)
        {
            int step = player.moveStep;
            int scrolled = 1;
            switch (dir)
            {
                // Directions 3 and 1 lower the offset down to screen size minus map size. For
                // example, with 480 map pixels and a 176-pixel screen the limit is -304, so with
                // step 4 an offset of -300 becomes -304 and then stays there.
                case 3:
                    if (offsetX - step <= screenWidth - mapCols * tileWidth - step)
                    {
                        scrolled = 0;
                    }
                    else
                    {
                        offsetX -= step;
                    }
                    break;
                case 1:
                    if (offsetY - step <= screenHeight - mapRows * tileHeight - step)
                    {
                        scrolled = 0;
                    }
                    else
                    {
                        offsetY -= step;
                    }
                    break;
                // Directions 4 and 2 raise the offset until it reaches 0.
                case 4:
                    if (offsetX >= 0)
                    {
                        scrolled = 0;
                    }
                    else
                    {
                        offsetX += step;
                    }
                    break;
                case 2:
                    if (offsetY >= 0)
                    {
                        scrolled = 0;
                    }
                    else
                    {
                        offsetY += step;
                    }
                    break;
                default:
                    scrolled = 1;
                    break;
            }
            // When the offset changed the player is given nudge; when it could not, the player
            // moves within the screen rectangle.
            if (scrolled != 0)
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
        moneyImage = null;
        digitImage = null;
        frameImages = null;
        roleNameImage = null;
        equipmentIcons = null;
        mapImage = null;
        hpImages = null;
        skillImages = null;
        titleImage = null;
        buttonImages = null;
        markerImages = null;
        mapBuffer = null;
        rowBuffer = null;
        roleImage = null;
        roleStateImage = null;
        menuBarImages = null;
        bannerImage = null;
        clearImageCache();
        imageSetNames = null;
        imageSets = null;
        // The first collection runs after the images are dropped and before the new image set arrays,
        // sized by imageSetCacheSize, are allocated.
        System.gc();
        imageSetNames = new String[imageSetCacheSize];
        imageSets = new Image[imageSetCacheSize][];
        cachedSetCount = 0;
        cellFlags = null;
        mapLayers = null;
        activeImage = null;
        itemIcons = null;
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
        lastId++;
        Character c = new Character(type, lastId);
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
     * Places the sprite the same way as addSprite and also stores variant in the sprite.
     */
    private Character addSpriteWithVariant(int type, int variant, int stance, int x, int y)
    {
        lastId++;
        Character c = new Character(type, lastId);
        c.setStance(stance);
        c.offX = x * tileWidth + (tileWidth - c.frameWidth) / 2;
        c.offY = y * tileHeight - c.frameHeight;
        c.offY += tileHeight / 2;
        c.variant = variant;
        sprites[actorCount] = c;
        actorCount++;
        return c;
    }

    /**
     * Always creates type 20 with stance 2, placed 3 pixels right of and 12 pixels above the
     * tile's corner.
     */
    private Character addStone(int subtype, int main, int bx, int by)
    {
        lastId++;
        Character c = new Character(20, lastId);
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
            g.drawImage(img, x + tw + tw * i - tw, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(x + tw + tw * i, y + height - th, tw, th);
            // Shifting the image up by two thirds puts the sheet's bottom row in the clip.
            g.drawImage(img, x + tw + tw * i - tw, y + height - th - th * 2, Graphics.TOP | Graphics.LEFT);
        }
        for (int j = 0; j < (height - th * 2) / th + 1; j++)
        {
            g.setClip(x, y + th + th * j, tw, th);
            g.drawImage(img, x, y + th + th * j - th, Graphics.TOP | Graphics.LEFT);
            g.setClip(x + width - tw, y + th + th * j, tw, th);
            // Shifting the image left by two thirds puts the sheet's right column in the clip.
            g.drawImage(img, x + width - tw - tw * 2, y + th + th * j - th, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(x, y, tw, th);
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + width - tw, y, tw, th);
        g.drawImage(img, x + width - tw - (tw << 1), y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y + height - th, tw, th);
        g.drawImage(img, x, y + height - th - th * 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + width - tw, y + height - th, tw, th);
        g.drawImage(img, x + width - tw - tw * 2, y + height - th - th * 2, Graphics.TOP | Graphics.LEFT);
    }


    /*
     * Draws the game's menu screens on a MIDP canvas: a framed panel, plus a text box that scrolls and
     * shows an option menu for the selected item. `paintPanel` fills a rectangle and builds its frame
     * from border images, showing one half or quarter of each image through a clip window. It then
     * draws content chosen by the shared static `state`: attribute values, equipment slots, a 3×3 item
     * grid, a skill list, or two item lists side by side. `drawScrollingText` frames a text area that
     * scrolls a little on each call, then draws the chosen item's icon, name and option labels.
     * Cursors, slot arrays and `frameCounter` are static and shared, so both methods read the same
     * selection, and the blinking highlights follow the frame count. Icons come from sprite sheets of
     * 24-pixel cells holding 1-based icon numbers, where 0 means an empty slot.
     */

    public final void paintPanel(Graphics graphics, Image[] images, int x, int y, int w, int h) {
        graphics.setColor(0xFFEC86);
        graphics.fillRect(x, y, w, h);

        // ------- border image (corner components are half,
        // ------middle edge take the width and height respectively
        int borderWidth = images[1].getWidth(); // 边框图像的宽度
        // Only half the image height is shown per edge. The top edge clips to the upper half. The
        // bottom edge draws the image two halves above the panel's bottom so its lower half falls
        // in the clip: with a 20-pixel-high image, the clip starts at `y+h-10` and the image at
        // `y+h-20`.
        int borderHeight = images[1].getHeight() / 2;
        // 填充上下边框
        for (int i = 0; i < w / borderWidth; ++i) {
            // 上边框
            graphics.setClip(x + i * borderWidth, y, borderWidth, borderHeight);
            graphics.drawImage(images[1], x + i * borderWidth, y, Graphics.TOP | Graphics.LEFT);
            // 下边框
            graphics.setClip(x + i * borderWidth, y + h - borderHeight, borderWidth, borderHeight);
            graphics.drawImage(images[1], x + i * borderWidth, y + h - (borderHeight << 1), Graphics.TOP | Graphics.LEFT);
        }
        // 填充左右边框
        borderWidth = images[2].getWidth() / 2;
        borderHeight = images[2].getHeight() / 2;
        for (int i = 0; i < h / borderHeight; ++i) {
            // 左边框
            graphics.setClip(x, y + i * borderHeight, borderWidth, borderHeight);
            graphics.drawImage(images[2], x, y + i * borderHeight, Graphics.TOP | Graphics.LEFT);
            // 右边框
            graphics.setClip(x + w - borderWidth, y + i * borderHeight, borderWidth, borderHeight);
            graphics.drawImage(images[2], x + w - borderWidth - borderWidth, y + i * borderHeight, Graphics.TOP | Graphics.LEFT);
        }
        //-------------corners of the box
        borderWidth = images[0].getWidth() / 2;
        borderHeight = images[0].getHeight() / 2;
        // 四个角的起始位置
        // 左上
        graphics.setClip(x, y, borderWidth, borderHeight);
        graphics.drawImage(images[0], x, y, Graphics.TOP | Graphics.LEFT);
        // 右上
        graphics.setClip(x + w - borderWidth, y, borderWidth, borderHeight);
        graphics.drawImage(images[0], x + w - borderWidth - borderWidth, y, Graphics.TOP | Graphics.LEFT);
        // 左下
        graphics.setClip(x, y + h - borderHeight, borderWidth, borderHeight);
        graphics.drawImage(images[0], x, y + h - borderHeight - borderHeight, Graphics.TOP | Graphics.LEFT);
        // 右下
        graphics.setClip(x + w - borderWidth, y + h - borderHeight, borderWidth, borderHeight);
        graphics.drawImage(images[0], x + w - borderWidth - borderWidth, y + h - borderHeight - borderHeight, Graphics.TOP | Graphics.LEFT);

        // * 状态：显示属性
        if (state == 16) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.translate(33 - 1, 0);
            graphics.drawImage(roleImage, x + 10, y + (screenHeight - roleImage.getHeight()) / 2 - roleNameImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(roleNameImage, x + 10 + 4, y + (screenHeight + roleImage.getHeight()) / 2 - roleNameImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(roleStateImage, x + 10 + 8 + roleImage.getWidth(), y + (screenHeight - roleStateImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

            int _imageW = digitImage.getWidth() / 11;
            int _basex = x + 10 + 12 + roleImage.getWidth() + 30;
            int _basey = y + (screenHeight - roleStateImage.getHeight()) / 2 + 4 + 3;

            drawDigits(graphics, "" + player.money, digitImage, _basex, _basey, _imageW);
            drawDigits(graphics, "" + player.level, digitImage, _basex, _basey + 19, _imageW);
            drawDigits(graphics, "" + player.exp, digitImage, _basex, _basey + 38, _imageW);
            drawDigits(graphics, "" + player.hp + "/" + player.maxHp, digitImage, _basex, _basey + 57, _imageW);
            drawDigits(graphics, "" + player.attack, digitImage, _basex, _basey + 76, _imageW);
            drawDigits(graphics, "" + player.defence, digitImage, _basex, _basey + 95, _imageW);
            drawDigits(graphics, "" + player.mana + "/" + player.maxMana, digitImage, _basex, _basey + 114, _imageW);

            // Translations add up on the `Graphics` object, so this must undo the earlier shift
            // exactly before any drawing that follows.
            graphics.translate(-33 + 1, 0);
        }
        // * 状态：装备格
        else if (state == 17 || state == 18 || state == 27) {
            graphics.translate(33 - 1, 50);

            // show background of attribute item
            int _imageW = equipmentIcons.getWidth() / 24;
            int _basex = 0;
            int _basey = 0;
            for (int k = 0; k < optionXs.length; k++) {
                _basex = x + optionXs[k];
                _basey = y + optionYs[k];
                // Circle Rect box
                graphics.setClip(_basex, _basey, boxImages[0].getWidth(), boxImages[0].getWidth());
                graphics.drawImage(boxImages[0], _basex, _basey, Graphics.TOP | Graphics.LEFT);

                // Border
                if ((frameCounter / 2) % 2 == 0 && state == 17) {
                    // A `selectedSlot` below 4 marks an equipped slot directly. Otherwise the
                    // bottom-row slot `4+(bagCursor-bagTop)` is marked.
                    if (selectedSlot < 4 && k == selectedSlot) {
                        graphics.drawImage(boxIndexImages[0], _basex, _basey, Graphics.TOP | Graphics.LEFT);
                    } else if (selectedSlot >= 4 && k == (4 + (bagCursor - bagTop))) {//底部children
                        graphics.drawImage(boxIndexImages[0], _basex, _basey, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Item view
                byte _icon = 0;
                if ((k < 4 && equipped[k] >= 1) || (k >= 4 && equipmentWindow[k - 4] >= 1)) {
                    if (k < 4 && equipped[k] >= 1) {
                        _icon = equipped[k];
                    }
                    else {
                        _icon = equipmentWindow[k - 4];
                    }
                    // Centres the 24-pixel icon in the box: a 32-pixel box gives an offset of 4.
                    _basex += (boxImages[0].getWidth() - 24) / 2;
                    _basey += (boxImages[0].getHeight() - 24) / 2;
                    graphics.setClip(_basex, _basey, 24, 24);
                    // Icon n sits in cell n-1 of the sheet, at column `(n-1)%_imageW` and row
                    // `(n-1)/_imageW`. The image is shifted so that cell lands in the 24×24 clip.
                    // With `_imageW=8` and icon 11: column 2, row 1, so the image is drawn 48 left
                    // and 24 up.
                    graphics.drawImage(equipmentIcons, _basex - (_icon - 1) % _imageW * 24, _basey - (_icon - 1) / _imageW * 24, Graphics.TOP | Graphics.LEFT);
                }
            }

            graphics.setClip(x + menuX, y + menuY, 50, 30);
            // The index is clamped to the last name, so a `selectedSlot` past the end of
            // `slotNames` still shows a label.
            drawOutlinedText(graphics, slotNames[selectedSlot > slotNames.length - 1 ? slotNames.length - 1 : selectedSlot], x + menuX, y + menuY, 0xFF0000, 0xFFFFFF);
            graphics.translate(-33 + 1, -50);
        }
        // * 状态：选择物品;显示物品
        else if (state == 19 || state == 20) {
            int _imageW = activeImage.getWidth() / 24;

            // 绘制背景边框品的3*3宫格
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // Centres three boxes horizontally. With `screenWidth` 176 and 32-pixel boxes the grid
            // starts 40 pixels in, and its rows start 60 pixels below `y`.
            int _startX = (screenWidth - 3 * boxImages[0].getWidth()) / 2;
            int _basex = 0;
            int _basey = 0;
            for (int k = 0; k < 9; k++) {
                _basex = x + _startX + ((boxImages[0].getWidth()) * (k % 3));
                _basey = y + 60 + ((boxImages[0].getHeight()) * (k / 3));
                graphics.setClip(_basex, _basey, boxImages[0].getWidth(), boxImages[0].getHeight());

                // 画几个背景
                graphics.drawImage(boxImages[0], _basex, _basey, Graphics.TOP | Graphics.LEFT);

                // 画几个选择框
                if (state == 19 && (itemCursor - itemTopRow * 3) == k) {
                    if ((frameCounter / 2) % 2 == 0) {
                        graphics.drawImage(boxIndexImages[0], _basex, _basey, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // 画出具体图片
                _basex += (boxImages[0].getWidth() - 24) / 2;
                _basey += (boxImages[0].getHeight() - 24) / 2;
                if (itemWindow[k] >= 1) {
                    graphics.setClip(_basex, _basey, 24, 24);
                    graphics.drawImage(activeImage, _basex - (itemWindow[k] - 1) % _imageW * 24, _basey - (itemWindow[k] - 1) / _imageW * 24, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // * 状态：技能列表
        else if (state == 21) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFF0000);
            graphics.setFont(font);
            if (y >= 0) {
                for (int k = 0; k < skillNames.length; k++) {
                    graphics.drawString(skillNames[k], 60, 20 + k * 45, Graphics.TOP | Graphics.LEFT);
                }
                for (int k = 0; k < skillDescriptions.length; k++) {
                    graphics.drawString(skillDescriptions[k], 30, 40 + k * 45, Graphics.TOP | Graphics.LEFT);
                }
                // 技能图标，每个占图片宽度的四分之一
                for (int k = 0; k < 4; k++) {
                    graphics.setClip(25, 15 + k * 45, skillImages[0].getWidth() / 4, skillImages[0].getHeight());
                    graphics.drawImage(skillImages[0], 25 - k * (skillImages[0].getWidth() / 4), 15 + k * 45, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // * 状态:选择拾取物品
        else if (state == 22 || state == 23 || state == 24 || state == 25 || state == 26 || state == 28) {
            graphics.translate(33 - 1, 50);

            int _imageW = activeImage.getWidth() / 24; // 物品编号，每行个数

            int _clipX = 0;
            int _clipY = 0;
            byte index = 0;
            graphics.setClip(x, y, screenWidth, 60);
            // `index` stays 0 for any `shopState` other than 23, so the heading falls back to
            // `shopTitles[0]`.
            if (shopState == 22)
                index = 0;
            else if (shopState == 23)
                index = 1;
            // Subtracting 32 cancels the 32-pixel translate, so the heading is centred on the
            // screen, not on the shifted origin.
            drawOutlinedText(graphics, shopTitles[index], x + (screenWidth - smallFont.stringWidth(shopTitles[index])) / 2 - 32, y + 10, 0xFF0000, 0xFFFFFF);

            // heart icon and value
            _clipX = x + 15;
            _clipY = y + 40;
            graphics.drawImage(moneyImage, _clipX, _clipY + 0, Graphics.TOP | Graphics.LEFT);
            _clipX += moneyImage.getWidth() + 5;
            drawDigits(graphics, "" + player.money, digitImage, _clipX, _clipY + 2, 7);

            int indexW = boxImages[0].getWidth();
		    int indexH = boxImages[0].getHeight();
            int _startX = 10;

            // 1.show the left items(number:6)
            for (int k = 0; k < 6; k++) {
                _clipX = x + _startX + (k % 2) * indexW;
                _clipY = y + 60 + (k / 2) * indexH;
                graphics.setClip(_clipX, _clipY, indexW, indexH);
                graphics.drawImage(boxImages[0], _clipX, _clipY, Graphics.TOP | Graphics.LEFT);
                //prop pos
                if ((state == 22 || state == 23)
                        && activeSide == 0 && (ownCursor - 2 * ownTopRow) == k) {
                    if ((frameCounter / 2) % 2 == 0) {
                        graphics.drawImage(boxIndexImages[0], _clipX, _clipY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // `index` is reused here. After the heading it holds each slot's 1-based icon
                // number.
                if (shopState == 22) {
                    index = itemWindow[k];
                } else if (shopState == 23) {
                    index = equipmentWindow[k];
                }
                if (index >= 1) {
                    _clipX += (indexW - 24) / 2;// 居中图标
                    _clipY += (indexH - 24) / 2;
                    graphics.setClip(_clipX, _clipY, 24, 24);
                    graphics.drawImage(activeImage, _clipX - (index - 1) % _imageW * 24, _clipY - (index - 1) / _imageW * 24, Graphics.TOP | Graphics.LEFT);
                }
            }
            //2.show the right items(number:6)
            _startX += 90;
            for (int k = 0; k < 6; k++) {
                _clipX = x + _startX + (k % 2) * indexW;
                _clipY = y + 60 + (k / 2) * indexH;
                graphics.setClip(_clipX, _clipY, indexW, indexH);
                graphics.drawImage(boxImages[0], _clipX, _clipY, Graphics.TOP | Graphics.LEFT);
                if ((state == 22 || state == 23)
                        && activeSide == 1 && (stockCursor - 2 * stockTopRow) == k) {
                    if ((frameCounter / 2) % 2 == 0) {
                        graphics.drawImage(boxIndexImages[0], _clipX, _clipY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (shopWindow[k] >= 1) {
                    _clipX += (indexW - 24) / 2;
                    _clipY += (indexH - 24) / 2;
                    graphics.setClip(_clipX, _clipY, 24, 24);
                    graphics.drawImage(activeImage, _clipX - (shopWindow[k] - 1) % _imageW * 24, _clipY - (shopWindow[k] - 1) / _imageW * 24, Graphics.TOP | Graphics.LEFT);
                }
            }

            graphics.translate(-33 + 1, -50);
        }

        // The clip is reset to the full screen so the bottom label is not cut by a clip left by
        // the content above. In mode 1 the label goes bottom-left and the method returns early.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffffff);
        if (y > -20) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (gameMode == 1) {
                graphics.setColor(0xFF0000);
                graphics.drawString("返回", 1, screenHeight - lineHeight - 8, 0);
                return;
            }

            graphics.setColor(0xFF0000);
        }
    }

    /**
     * gather bytes to a int value
     */
    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] << 24)
                | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8)
                | (bytes[3] & 0xff);
    }

    /**
     * Draws the frame with `drawTiledFrame`, then text that scrolls one step per call. Detail
     * states add an icon, a name and an option menu. The caller's colour is saved here and restored
     * at the end.
     */
    private void drawScrollingText(Graphics graphics, String[] lines, int x, int y, int w, int h) {
        drawTiledFrame(graphics, panelImage, x, y, w, h);
        int color = graphics.getColor();
        graphics.setColor(0);
        if (state == 3) {
            graphics.setClip(x, y + 10, w, h - 30);
            // 文字超出屏幕时向上滚动，放得下后停止
            if (30 + lineHeight * lines.length > screenHeight - scrollOffset) {
                scrollOffset -= 2;
                if (30 + lineHeight * lines.length <= screenHeight - scrollOffset) {
                    scrollOffset += 2;
                }
            }
            for (int k = 0; k < lines.length; k++) {
                graphics.drawString(lines[k], x + 10 + 10, y + scrollOffset + 5 + k * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Here the text starts `textAreaHeight` below the box top and climbs by `scrollStep`
            // every even frame. The stop limits use `textLines`' length, not that of `lines`.
            graphics.setClip(x + 2, y + 26, w - 4, textAreaHeight - 26);
            // 每两帧滚动一次，滚到末尾时撤回这一步
            if (frameCounter % 2 == 0) {
                scrollOffset += scrollStep;
                // Text that fits stops once it passes the visible height. Taller text stops once
                // it has scrolled its own height. Example: area 74, three 16-pixel lines; the
                // offset steps to -76, is undone back to -72, and stays there.
                if (textLines.length * lineHeight <= textAreaHeight - 26) {
                    if (scrollOffset < -(textAreaHeight - 26)) {
                        scrollOffset -= scrollStep;
                    }
                } else if (scrollOffset < -textLines.length * lineHeight) {
                    scrollOffset -= scrollStep;
                }
            }
            for (int k = 0; k < lines.length; k++) {
                graphics.drawString(lines[k], x + 5 + 10, y + textAreaHeight + scrollOffset + k * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        // 图标底框
        if (state == 18 || state == 20 || state == 24 || state == 25) {
            graphics.setClip(x + 2, y + 2, 26, 26);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(x + 2, y + 2, 24, 24);
            graphics.setColor(0x0000FF);
            graphics.drawRect(x + 2, y + 2, 24, 24);
        }
        int _icon = 0;
        if (state == 18) {
            int _imageW = equipmentIcons.getWidth() / 24;
            int _equip;
            // `_equip` is 0-based for both the sprite sheet and `equipmentData`. The bottom-row
            // lookup `bagCursor-bagTop` matches the slot highlighted in `paintPanel`.
            if (selectedSlot < 4) {
                _equip = equipped[selectedSlot] - 1;
            } else {
                _equip = equipmentWindow[bagCursor - bagTop] - 1;
            }
            graphics.drawImage(equipmentIcons, x + 2 - _equip % _imageW * 24, y + 2 - _equip / _imageW * 24, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(x, y, w, h);
            graphics.setColor(0x00FF00);
            graphics.drawString(equipmentData[_equip][1], x + 2 + 24 + 10, y + 2 + 10, Graphics.TOP | Graphics.LEFT);
            String[] menu = unequipLabels;
            if (selectedSlot >= 4) {
                menu = useLabels;
            }
            // Label k=0 is drawn at `x+10`; label k=1 ends 10 pixels inside the right edge. With
            // `w=150` and a 30-pixel label, it starts at `x+110`. The selected label turns red and
            // moves one pixel on alternating pairs of frames.
            for (int k = 0; k < menu.length; k++) {
                graphics.setColor(0xFFFFFF);
                int shift = 0;
                if (choice == k) {
                    graphics.setColor(0xFF0000);
                    shift = frameCounter / 2 % 2;
                }
                graphics.drawString(menu[k], x + 10 + k * (w - smallFont.stringWidth(menu[k]) - 20) + shift,
                        y + h - lineHeight - 10, Graphics.TOP | Graphics.LEFT);
            }
        } else if (state == 20) {
            int _imageW = activeImage.getWidth() / 24;
            // Uses the same visible-cell mapping as the grid highlight in `paintPanel`, minus 1
            // for the 0-based sprite index.
            int _item = itemWindow[itemCursor - itemTopRow * 3] - 1;
            graphics.drawImage(activeImage, x + 2 - _item % _imageW * 24, y + 2 - _item / _imageW * 24, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(x, y, w, h);
            graphics.setColor(0x00FF00);
            graphics.drawString(boxItemInfo[_item][0], x + 2 + 24 + 10, y + 2 + 10, Graphics.TOP | Graphics.LEFT);
            for (int k = 0; k < useLabels.length; k++) {
                graphics.setColor(0xFFFFFF);
                int shift = 0;
                if (choice == k) {
                    graphics.setColor(0xFF0000);
                    shift = frameCounter / 2 % 2;
                }
                graphics.drawString(useLabels[k], x + 10 + k * (w - smallFont.stringWidth(useLabels[k]) - 20) + shift,
                        y + h - lineHeight - 10, Graphics.TOP | Graphics.LEFT);
            }
        } else if (state == 24 || state == 25) {
            int _imageW = activeImage.getWidth() / 24;
            // State 24 takes the left list's selection through `ownCursor-(ownTopRow<<1)` and
            // `shopState`. State 25 takes the right list through `stockCursor-(stockTopRow<<1)`.
            // Item names come from column 0 of `boxItemInfo` and weapon names from column 1 of
            // `equipmentData`.
            if (state == 24) {
                if (shopState == 22) {
                    _icon = itemWindow[ownCursor - (ownTopRow << 1)] - 1;
                } else if (shopState == 23) {
                    _icon = equipmentWindow[ownCursor - (ownTopRow << 1)] - 1;
                }
            } else if (state == 25) {
                _icon = shopWindow[stockCursor - (stockTopRow << 1)] - 1;
            }
            graphics.drawImage(activeImage, x + 2 - _icon % _imageW * 24, y + 2 - _icon / _imageW * 24, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(x, y, w, h);
            graphics.setColor(0x00FF00);
            String name = "";
            if (shopState == 22) {
                name = boxItemInfo[_icon][0];
            } else if (shopState == 23) {
                name = equipmentData[_icon][1];
            }
            graphics.drawString(name, x + 2 + 24, y + 2 + 10, Graphics.TOP | Graphics.LEFT);
            String[] menu = sellLabels;
            if (state == 25) {
                menu = buyLabels;
            }
            for (int k = 0; k < menu.length; k++) {
                graphics.setColor(0xFFFFFF);
                int shift = 0;
                if (choice == k) {
                    graphics.setColor(0xFF0000);
                    shift = frameCounter / 2 % 2;
                }
                graphics.drawString(menu[k], x + 10 + k * (w - smallFont.stringWidth(menu[k]) - 20) + shift,
                        y + h - lineHeight - 10, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The bottom label is drawn bottom-left in mode 1. Otherwise it sits left of the right
        // edge by twice `charWidth` plus 9, and 10 pixels lower.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (gameMode == 1) {
            graphics.setColor(0xFF0000);
            graphics.drawString("返回", 1, screenHeight - lineHeight - 8, 0);
        } else {
            graphics.setColor(0xFF0000);
            graphics.drawString("返回", screenWidth - (charWidth << 1) - 9, screenHeight - lineHeight - 8 + 10, 0);
        }
        // Restores the caller's colour so later drawing is unaffected by the colour changes above.
        graphics.setColor(color);
    }
    static boolean loaded;
    static boolean started;
    private Character primaryEntity;
    private Character secondaryEntity;
    /**
     * Kept between calls and changed by both scroll branches. Each mode expects it to start where
     * its own stop rule holds.
     */
    private int scrollOffset = 0;
    /**
     * Negative, so the second scroll mode moves text 4 pixels up every second frame.
     */
    private int scrollStep = -4;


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

    private Menu subMenu;
    private Image cachedImage;

    /**
     * Tests one attacker's swing against the other visible actors and applies the result of the
     * first hit found. The attacker is skipped when its type is 10 to 18 or when it is removed. It
     * only strikes while its state is 1, 2 or 3.
     */
    private void checkPlayerAttacks(Character attacker) {
        if (attacker.type >= 10 && attacker.type <= 17 || attacker.type == 18 || attacker.removed) {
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
                                // Base damage is attack minus the target's defence,
                                // tripled when the player (type 0) attacks in state 3. For
                                // attack 100 and defence 20, a normal hit gives 80 and a
                                // state-3 player hit gives 240. A negative result is replaced by a
                                // random 10 to 19; the >>> 1 keeps the value non-negative before
                                // the modulo.
                                if ((amount = attacker.type == 0 && attacker.state == 3 ? (attacker.attack - this.sprites[index].defence) * 3 : attacker.attack - this.sprites[index].defence) < 0) {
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
                            if ((amount = attacker.type == 0 && attacker.state == 3 ? (attacker.attack - this.sprites[index].defence) * 3 : attacker.attack - this.sprites[index].defence) < 0) {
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
                                if ((amount = attacker.type == 0 && attacker.state == 3 ? (attacker.attack - this.sprites[index].defence) * 3 : attacker.attack - this.sprites[index].defence) < 0) {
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
                            if ((amount = attacker.type == 0 && attacker.state == 3 ? (attacker.attack - this.sprites[index].defence) * 3 : attacker.attack - this.sprites[index].defence) < 0) {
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
                        // Hp is clamped to 0. A dead non-player target is marked removed but
                        // stays in sprites.
                        if (this.sprites[index].hp <= 0) {
                            this.sprites[index].hp = 0;
                            if (this.sprites[index].type != 0) {
                                this.sprites[index].removed = true;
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
                            this.sprites[index].popupValue = (attacker.type == 0 && attacker.state == 3 ? (attacker.attack - this.sprites[index].defence) * 5 : attacker.attack - this.sprites[index].defence) / 8;
                            this.player.popupValue = 20;
                            if (this.sprites[index].popupTimer >= 20) {
                                this.sprites[index].popupTimer = 0;
                            }
                            if (this.player.bonusTimer >= 20) {
                                this.player.bonusTimer = 0;
                            }
                        }
                        if (attacker.type == 0) {
                            if (this.powered) {
                                // The heal adds 20 but never raises hp above maxHp.
                                if (this.player.hp <= this.player.maxHp) {
                                    this.player.hp = Math.min(this.player.hp + 20, this.player.maxHp);
                                }
                                // The spark is centred on the target using a sixth of the image
                                // width, or a quarter in the else branch. A type 23 target in
                                // state 1 shifts it a further 43 or 48 pixels left.
                                this.addEffect(new Bullet(-1, Character.hitFrames[4], 3, this.sprites[index].offX + this.sprites[index].frameWidth / 2 - Character.hitFrames[4].getWidth() / 6 - (this.sprites[index].type == 23 && this.sprites[index].state == 1 ? 43 : 0), this.sprites[index].offY + this.sprites[index].frameHeight / 2 - Character.hitFrames[4].getHeight() / 2, 0, 0, 3, 0, (byte) 1, (byte) 0));
                            } else {
                                this.addEffect(new Bullet(-1, Character.hitFrames[0], 2, this.sprites[index].offX + this.sprites[index].frameWidth / 2 - Character.hitFrames[0].getWidth() / 4 - (this.sprites[index].type == 23 && this.sprites[index].state == 1 ? 48 : 0), this.sprites[index].offY + this.sprites[index].frameHeight / 2 - Character.hitFrames[0].getHeight() / 2, 0, 0, 2, 0, (byte) 1, (byte) 0));
                            }
                        }
                        if (attacker.type == 3) {
                            this.addEffect(new Bullet(-1, Character.hitFrames[1], 2, this.sprites[index].offX + this.sprites[index].frameWidth / 2 - Character.hitFrames[1].getWidth() / 4, this.sprites[index].offY + this.sprites[index].frameHeight / 2 - Character.hitFrames[1].getHeight() / 2, 0, 0, 2, 0, (byte) 1, (byte) 0));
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
     * Applies the player's rewards for a kill. It always adds attack / 10 to exp and
     * calls addMana. It then rolls 0 to 4: 0 gives attack / 10 gold to money, 1 tries to
     * put a random box item in place, 2 adds a random piece of equipment, and 3 or 4 give nothing
     * extra. A victim with attack 150 gives 15 on the gold roll.
     */
    public final void rewardPlayerKill(Character victim) {
        this.player.exp += victim.attack / 10;
        addMana(this.player.maxMana / 5);
        int roll = Math.abs(this.random.nextInt()) % 5;
        if (roll == 0) {
            this.player.money += victim.attack / 10;
            this.player.message = new StringBuffer("获得金币 ").append(victim.attack / 10).toString();
        } else if (roll == 1) {
            int slot;
            // A random slot of 3 gives no item and no message.
            if ((slot = Math.abs(this.random.nextInt()) % this.itemDrops.length) != 3) {
                // addItem reports whether there was room. When it fails, the message becomes
                // the box-full notice.
                if (addItem((byte) (this.itemDrops[slot] + 1))) {
                    this.player.message = new StringBuffer("获得").append(this.boxItemInfo[this.itemDrops[slot]][0]).toString();
                } else {
                    this.player.message = "箱子已满！";
                }
            }
        } else if (roll == 2) {
            int slot = Math.abs(this.random.nextInt()) % this.equipmentDrops.length;
            addEquipment((byte) (this.equipmentDrops[slot] + 1));
            this.player.message = new StringBuffer("获得").append(this.equipmentData[this.equipmentDrops[slot]][1]).toString();
        }
        // levelUp decides the level-up from level. leveledUp is never cleared here, so once
        // set it stays true until other code resets it.
        if (levelUp(this.player.level)) {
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
     * Spawns the player's skill effect for slot 1 to 3, placed by the player's stance (1 to 4) and,
     * for slot 1, by skillFrame. Slot 1 uses skillFrames[0] for the current stance; higher slots use
     * rskIcons[slot - 2]. Only slots 1 to 3 add an effect.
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
                imgW = this.player.skillFrames[slot - 1][this.player.stance - 1].getWidth();
                imgH = this.player.skillFrames[slot - 1][this.player.stance - 1].getHeight();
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
                    // A skillFrame value other than 1, 6 or 11 leaves x and y at 0.
                    if (this.skillFrame == 1) {
                        x = this.player.offX + (this.player.frameWidth - imgW) / 2 + 3 - 15;
                        y = this.player.offY + this.player.frameHeight / 2 - 25;
                    }
                    if (this.skillFrame == 6) {
                        x = this.player.offX + (this.player.frameWidth - imgW) / 2 + 3 - 5 - 15;
                        y = this.player.offY + this.player.frameHeight / 2 - 25;
                    }
                    if (this.skillFrame == 11) {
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
                    if (this.skillFrame == 1) {
                        x = this.player.offX - imgW / 2 + 50;
                        y = this.player.offY + (this.player.frameHeight - imgH) / 2;
                    }
                    if (this.skillFrame == 6) {
                        x = this.player.offX - imgW / 2 + 50;
                        y = this.player.offY + (this.player.frameHeight - imgH) / 2 - 5;
                    }
                    if (this.skillFrame == 11) {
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
                    if (this.skillFrame == 1) {
                        x = this.player.offX + this.player.frameWidth / 2 - 40;
                        y = this.player.offY + (this.player.frameHeight - imgH) / 2;
                    }
                    if (this.skillFrame == 6) {
                        x = this.player.offX + this.player.frameWidth / 2 - 40;
                        y = this.player.offY + (this.player.frameHeight - imgH) / 2 - 5;
                    }
                    if (this.skillFrame == 11) {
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
                    if (this.skillFrame == 1) {
                        x = this.player.offX;
                        y = this.player.offY;
                    }
                    if (this.skillFrame == 6) {
                        x = this.player.offX - 5;
                        y = this.player.offY;
                    }
                    if (this.skillFrame == 11) {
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
                duration = this.player.attack + 100;
            }
            if (slot == 1) {
                this.addEffect(new Bullet(slot - 1, this.player.skillFrames[slot - 1][this.player.stance - 1], 2, x, y, vx, vy, 4, duration, (byte) 1, (byte) 1));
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
     * step. The image comes from the player's skillFrames[slot - 4], so slot must be 4 or more and
     * unit.stance must be 1 to 4 for the indexes to be valid.
     */
    private void spawnMonsterEffect(Character unit, int slot) {
        if (slot > 0 && slot <= 10) {
            int x = 0;
            int y = 0;
            int vx = 0;
            int vy = 0;
            byte stance = unit.stance;
            this.player.skillFrames[slot - 4][unit.stance - 1].getWidth();
            this.player.skillFrames[slot - 4][unit.stance - 1].getHeight();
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
            this.addEffect(new Bullet(slot - 1, this.player.skillFrames[slot - 4][unit.stance - 1], 2, x, y, vx, vy, unit.type == 3 ? 10 : 2, 0, (byte) 1, (byte) 1));
            return;
        }
    }

    /**
     * Chooses the message text for kind 10 to 16, wraps it at 110, and opens it as a text-style
     * Menu. kind is kept in the menu's kind so later handling can tell which message is open.
     */
    private void showMessage(Image image, int kind, int index) {
        String text = "";
        // Any kind 11 message turns on tutorialStarted, and it stays on.
        if (!this.tutorialStarted && kind == 11) {
            this.tutorialStarted = true;
        }
        switch (kind) {
        case 10:
            // Kind 10 shows the newbie hint below level 3; kinds 12 to 15 do so below level 4.
            // Otherwise kind 14 uses questTexts at questIndex, and the others use merchantDialogue
            // entries 0 to 3.
            if (this.tutorialStep < 3) {
                text = this.newbieHint[0];
                break;
            }
            text = this.merchantDialogue[0];
            break;
        case 11:
            text = this.tutorialTexts[index];
            break;
        case 12:
            if (this.tutorialStep < 4) {
                text = this.newbieHint[0];
                break;
            }
            text = this.merchantDialogue[1];
            break;
        case 13:
            if (this.tutorialStep < 4) {
                text = this.newbieHint[0];
                break;
            }
            text = this.merchantDialogue[2];
            break;
        case 14:
            if (this.tutorialStep < 4) {
                text = this.newbieHint[0];
                break;
            }
            text = this.questTexts[this.questIndex];
            break;
        case 15:
            if (this.tutorialStep < 4) {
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
        this.messageMenu = new Menu(null, splitText(text, 110), this.screenWidth, 0, 0, 0, -1, 0, 20, (byte) 0);
        this.messageMenu.style = Menu.MODE_LIST;
        this.messageMenu.kind = kind;
        this.state = 8;
    }


    /*
     * Holds a game canvas whose inventory, equipment and stat state lives mostly in static fields
     * shared by all instances. Equipment and item ids are stored as 1-based bytes with 0 meaning an
     * empty cell, and the stats tables are indexed by id minus 1. openShop opens one of two shop
     * screens, and applyChoice applies the confirmed choice for states 18, 20, 24 and 25 before
     * returning to a browsing state. Equipping and unequipping go through applyEquipment. levelUp
     * levels the player up by removing equipment bonuses, growing the base stats and then
     * re-applying the bonuses. drawSlidingPanel animates a framed panel over successive calls using
     * the counters array.
     */

    private static String[] texts;

    private static int tickCount;

    /**
     * Code 0 opens the item shop (state 22, itemBag and itemStats) and any other code opens the
     * equipment shop (state 23, equipmentBag and equipmentStats). shopState gets the same value so
     * the later buy and discard states can tell the shops apart. A new window array is allocated
     * each time, and the menu starts one screen height above the top before key -6 is sent to it.
     */
    private void openShop(int code) {
        activeSide = 0;
        ownTopRow = 0;
        ownCursor = 0;
        stockTopRow = 0;
        stockCursor = 0;
        if (code == 0) {
            itemWindow = new byte[6];
            loadItemWindow(0);
            fillItemShop(0);
            activeImage = itemIcons;
            state = 22;
            shopState = 22;
        } else {
            equipmentWindow = new byte[6];
            loadEquipmentWindow(0);
            fillEquipmentShop(0);
            activeImage = equipmentIcons;
            state = 23;
            shopState = 23;
        }
        shopPanel = new Menu(frameImages, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
        shopPanel.onKey(-6);
    }

    // Copies the entries of equipmentBag starting at start into equipmentWindow.
    private static void loadEquipmentWindow(final int start) {
        for (int i = 0; i < Assets.equipmentWindow.length; ++i) {
            Assets.equipmentWindow[i] = Assets.equipmentBag[start + i];
        }
    }

    // Copies the entries of itemBag starting at start into itemWindow.
    private static void loadItemWindow(final int start) {
        for (int i = 0; i < Assets.itemWindow.length; ++i) {
            Assets.itemWindow[i] = Assets.itemBag[start + i];
        }
    }

    /**
     * Builds shopWindow from itemStock starting at start and stores each value plus 1, so a 0 entry
     * stays empty; positions past the end of itemStock become 0. For example, with
     * itemStock {0, 3}, start = 0 and four entries, the result is {1, 4, 0, 0}.
     */
    private static void fillItemShop(final int start) {
        for (int i = 0; i < Assets.shopWindow.length; ++i) {
            if (i + start < Assets.itemStock.length) {
                Assets.shopWindow[i] = (byte) (Assets.itemStock[i + start] + 1);
            } else {
                Assets.shopWindow[i] = 0;
            }
        }
    }

    /**
     * Same as fillItemShop, but the source is equipmentStock row 1 once level is above 5 and row 0
     * otherwise.
     */
    private static void fillEquipmentShop(final int start) {
        int row = 0;
        if (Assets.player.level > 5) {
            row = 1;
        }
        for (int i = 0; i < Assets.shopWindow.length; ++i) {
            if (i + start < Assets.equipmentStock[row].length) {
                Assets.shopWindow[i] = (byte) (Assets.equipmentStock[row][i + start] + 1);
            } else {
                Assets.shopWindow[i] = 0;
            }
        }
    }

    /**
     * Runs once a confirm or cancel arrives in one of the dialog states. A confirm that fails
     * shows a notice and returns without changing state, so the dialog stays open.
     */
    private void applyChoice() {
        switch (state) {
            case 18: {
                if (choice == 0) {
                    int i = 0;
                    // Unequips: the piece moves into the first free equipmentBag cell and its
                    // bonuses are removed; if equipmentBag is full, nothing changes and notice 2 is
                    // shown.
                    if (selectedSlot < 4) {
                        int slotIdx = selectedSlot;

                        int j = 0;
                        while (j < Assets.equipmentBag.length) {
                            if (Assets.equipmentBag[j] == 0) {
                                i = 1;
                                Assets.equipmentBag[j] = Assets.equipped[slotIdx];
                                Assets.applyEquipment(Assets.equipped[slotIdx] - 1, -1);
                                Assets.equipped[slotIdx] = 0;
                                Assets.loadEquipmentWindow(bagTop);
                                break;
                            }
                            ++j;
                        }
                        if (i == 0) {
                            showNotice(2);
                            return;
                        }
                    } else {
                        // Turns the absolute bag index into an index into equipmentWindow;
                        // for example, bagTop 6 and bagCursor 8 give placeIdx 2.
                        int placeIdx = bagCursor - bagTop;

                        int lvl = equipmentStats[Assets.equipmentWindow[placeIdx] - 1][0];

                        // A piece whose column 6 requirement exceeds level leaves i at 0, which
                        // leads to notice 2.
                        if (Assets.player.level >= equipmentStats[Assets.equipmentWindow[placeIdx] - 1][6]) {
                            i = 1;
                            if (Assets.equipped[lvl] == 0) {
                                Assets.equipped[lvl] = Assets.equipmentWindow[placeIdx];
                                Assets.equipmentBag[bagCursor] = 0;
                                Assets.applyEquipment(Assets.equipped[lvl] - 1, 1);
                            } else {
                                // Swap the occupied slot with the chosen piece
                                byte prev = Assets.equipped[lvl];

                                Assets.applyEquipment(Assets.equipped[lvl] - 1, -1);

                                Assets.equipped[lvl] = Assets.equipmentWindow[placeIdx];
                                // The piece that was equipped before takes the freed equipmentBag
                                // cell, so nothing is lost. Its bonuses were removed before the
                                // new piece's are added, so the stats net out correctly.
                                Assets.equipmentBag[bagCursor] = prev;
                                Assets.applyEquipment(Assets.equipped[lvl] - 1, 1);
                            }
                            Assets.loadEquipmentWindow(bagTop);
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
                if (choice == 0) {
                    // itemWindow holds 1-based item ids, so the minus 1 gives the itemStats row.
                    int slotIdx = itemWindow[itemCursor - itemTopRow * 3] - 1;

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
                            addMana(itemStats[slotIdx][4]);
                            break;
                        }
                        case 3: {
                            // Converts the player's pixel offsets into tile coordinates.
                            int col = Assets.player.offX / tileWidth;

                            int row = Assets.player.offY / tileHeight;

                            // Place the item on the first free neighbouring cell
                            if (stage > 0) {
                                if (isWalkable(col, row - 2)) {
                                    addSprite(17, 1, col, row - 1);
                                    portalStage = stage + 1;
                                } else if (isWalkable(col, row + 2)) {
                                    addSprite(17, 1, col, row + 1);
                                    portalStage = stage + 1;
                                } else if (isWalkable(col - 2, row)) {
                                    addSprite(17, 1, col - 1, row);
                                    portalStage = stage + 1;
                                } else if (isWalkable(col + 2, row)) {
                                    addSprite(17, 1, col + 1, row);
                                    portalStage = stage + 1;
                                }
                            }
                            break;
                        }
                    }

                    // The used item's cell is cleared whatever its effect was, and then the window
                    // is reloaded.
                    Assets.itemBag[itemCursor] = 0;
                    Assets.loadItemWindow(itemTopRow * 3);
                }
                state = 19;
                break;
            }
            // Discards the entry at ownCursor and refunds half its column 5 cost to money, using
            // integer division; for example, a cost of 15 refunds 7.
            case 24: {
                if (choice == 0) {
                    if (shopState == 22) {
                        Assets.player.money += itemStats[itemBag[ownCursor] - 1][5] / 2;
                        Assets.itemBag[ownCursor] = 0;
                        Assets.loadItemWindow(ownTopRow << 1);
                    } else if (Assets.shopState == 23) {
                        Assets.player.money += equipmentStats[equipmentBag[ownCursor] - 1][5] / 2;
                        Assets.equipmentBag[ownCursor] = 0;
                        Assets.loadEquipmentWindow(ownTopRow << 1);
                    }
                }
                Assets.state = lastState;
                break;
            }
            // Adds the previewed entry to the first free cell of the active list. Too little
            // money sets code 1 (notice 1), and a full list sets code 2 (notice 3); both return
            // and leave the state unchanged.
            case 25: {
                if (choice == 0) {
                    int code = 0;
                    int i = 0;
                    if (Assets.shopState == 22) {

                        int k = 0;
                        while (k < Assets.itemBag.length) {
                            if (Assets.itemBag[k] == 0) {
                                // For example, stockCursor 5 and stockTopRow 2 select shopWindow
                                // index 1. The matching stats row is that id minus 1.
                                if (Assets.player.money >= Assets.itemStats[Assets.shopWindow[stockCursor - (stockTopRow << 1)] - 1][5]) {
                                    Assets.itemBag[k] = Assets.shopWindow[stockCursor - (stockTopRow << 1)];
                                    Assets.player.money -= Assets.itemStats[Assets.shopWindow[stockCursor - (stockTopRow << 1)] - 1][5];
                                } else {
                                    code = 1;
                                }
                                i = 1;
                                break;
                            }
                            ++k;
                        }
                        if (i != 0) {
                            Assets.loadItemWindow(ownTopRow << 1);
                        } else {
                            code = 2;
                        }
                    } else if (Assets.shopState == 23) {

                        int l = 0;
                        while (l < Assets.equipmentBag.length) {
                            if (Assets.equipmentBag[l] == 0) {
                                if (Assets.player.money >= Assets.equipmentStats[Assets.shopWindow[stockCursor - (stockTopRow << 1)] - 1][5]) {
                                    Assets.equipmentBag[l] = Assets.shopWindow[stockCursor - (stockTopRow << 1)];
                                    Assets.player.money -= Assets.equipmentStats[Assets.shopWindow[stockCursor - (stockTopRow << 1)] - 1][5];
                                } else {
                                    code = 1;
                                }
                                i = 1;
                                break;
                            }
                            ++l;
                        }
                        if (i != 0) {
                            Assets.loadEquipmentWindow(ownTopRow << 1);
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

    // Adds (sign = 1) or removes (sign = -1) the stat bonuses of the equipment in equipmentStats
    // row `row`.
    private static void applyEquipment(final int row, final int sign) {
        // Kinds 0, 2 and 3 change maxHp, defence and maxMana by columns 1, 3 and 4; kind 1
        // changes only attack, by column 2; any other kind has no effect.
        switch (Assets.equipmentStats[row][0]) {

            case 2:
            case 0:
            case 3: {
                Assets.player.maxHp += sign * Assets.equipmentStats[row][1];
                Assets.player.defence += sign * Assets.equipmentStats[row][3];
                Assets.player.maxMana += sign * Assets.equipmentStats[row][4];
                break;
            }
            case 1: {
                Assets.player.attack += sign * Assets.equipmentStats[row][2];
                break;
            }

        }
    }

    /**
     * Adds amount to mana, capped at maxMana; no lower bound is applied.
     */
    private static void addMana(int amount) {
        Assets.player.mana += amount;
        if (Assets.player.mana > Assets.player.maxMana) {
            Assets.player.mana = Assets.player.maxMana;
        }
    }

    /**
     * Puts id into the first free itemBag cell and returns false when every cell is taken.
     */
    private static boolean addItem(final byte id) {
        for (int i = 0; i < Assets.itemBag.length; ++i) {
            if (Assets.itemBag[i] == 0) {
                Assets.itemBag[i] = id;
                return true;
            }
        }
        return false;
    }

    /**
     * Puts id into the first free equipmentBag cell; when the list is full, id is dropped without
     * any signal.
     */
    private static void addEquipment(final byte id) {
        for (int i = 0; i < Assets.equipmentBag.length; ++i) {
            if (Assets.equipmentBag[i] == 0) {
                Assets.equipmentBag[i] = id;
                break;
            }
        }
    }

    /**
     * Up to level 100 the cost is 40 per level, so level 7 costs 280. Above 100 it returns
     * exp itself, so the check in levelUp always passes at those levels.
     */
    private static int expForLevel(final int level) {
        if (level <= 100) {
            return level * 40;
        }
        return Assets.player.exp;
    }

    /**
     * Returns false and changes nothing when exp is below the cost of the current level.
     * Otherwise it raises level and, only when level is at most 100, grows and caps the base
     * stats, refills hp and mana, and re-applies the equipment bonuses. levelExp ends up
     * holding the cost of the level just left.
     */
    private boolean levelUp(final int level) {
        byte b = 0;
        Assets.player.nextLevelExp = expForLevel(Assets.player.level);
        if (Assets.player.exp < Assets.player.nextLevelExp) {
            return false;
        }
        ++Assets.player.level;
        // Remove the equipment bonuses while the base stats grow, then re-apply them
        final byte[] worn = new byte[4];
        for (int i = 0; i < 4; ++i) {
            worn[i] = Assets.equipped[i];
            if (Assets.equipped[i] > 0) {
                applyEquipment(Assets.equipped[i] - 1, -1);
            }
        }
        if (level <= 100) {
            player.maxHp += 10;
            player.maxMana += 3;
            player.attack += 2;
            player.defence += 2;
            if (player.maxHp > 500) {
                player.maxHp = 500;
            }
            if (player.maxMana > 300) {
                player.maxMana = 300;
            }
            if (player.attack > 150) {
                player.attack = 150;
            }
            if (player.defence > 100) {
                player.defence = 100;
            }
            if (Assets.player.hp < Assets.player.maxHp) {
                Assets.player.hp = Assets.player.maxHp;
            }
            if (Assets.player.mana < Assets.player.maxMana) {
                Assets.player.mana = Assets.player.maxMana;
            }

        }
        while (b < 4) {
            if (worn[b] > 0) {
                applyEquipment(worn[b] - 1, 1);
            }
            ++b;
        }
        Assets.player.levelExp = expForLevel(Assets.player.level - 1);
        return true;
    }

    /**
     * carryImage holds two frames side by side. The clip shows half its width, and odd values of
     * frameCounter shift the image left by half a width to show the second frame.
     */
    private void drawDisc(Graphics graphics, final int col, final int row) {
        graphics.setClip(this.offsetX + col * this.tileWidth, this.offsetY + row * this.tileHeight, player.carryImage.getWidth() / 2, player.carryImage.getHeight());
        graphics.drawImage(player.carryImage, this.offsetX + col * this.tileWidth - frameCounter % 2 * (player.carryImage.getWidth() / 2), this.offsetY + row * this.tileHeight, Graphics.TOP | Graphics.LEFT);
    }

    // Draws a framed panel that grows towards half width halfWidth and half height halfHeight
    // around y = centerY.
    public final void drawSlidingPanel(final Graphics graphics, final int halfWidth, final int halfHeight, final int centerX,
            final int centerY) {
        // Each call adds 12 to the half width until it reaches halfWidth, where it is clamped.
        // Because the clamp happens after the increment, the height only starts growing on a later
        // call. For example, with halfWidth = 30 the width goes 12, 24, 30, and the fourth call
        // adds the first 12 to the height. panelOpen is never reset here, so counters must be
        // cleared before reuse.
        if (this.counters[0] != halfWidth) {
            this.counters[0] += 12;
            this.counters[1] += 24;
        }
        if (this.counters[0] == halfWidth) {
            this.counters[2] += 12;
        }
        if (this.counters[0] > halfWidth) {
            this.counters[0] = halfWidth;
        }
        if (this.counters[2] > halfHeight) {
            this.counters[2] = halfHeight;
        }
        if (this.counters[2] == halfHeight) {
            this.panelOpen = true;
        }
        // Fills the whole panel area with its background colour before the borders are drawn.
        graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], centerY - counters[2], 22 + (counters[0] << 1), counters[2] << 1);
        graphics.setColor(16772230);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Top and bottom borders are made of ten 22-pixel tiles of frameImages[1], clipped to the
        // current panel width.
        graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], centerY - 9 - counters[2], 22 + (counters[0] << 1), 9);
        for (int i = 0; i < 10; i++) {
            graphics.drawImage(frameImages[1], 0 + i * 22, centerY - 9 - counters[2], Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], centerY + counters[2], 22 + (counters[0] << 1), 9);
        for (int i = 0; i < 10; i++) {
            graphics.drawImage(frameImages[1], 0 + i * 22, centerY - 9 + counters[2], Graphics.TOP | Graphics.LEFT);
        }
        // Side borders stack twelve 18-pixel tiles of frameImages[2] in 11-pixel-wide clips at the
        // left and right edges.
        graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], centerY - counters[2], 11, counters[2] << 1);
        for (int i = 0; i < 12; i++) {
            graphics.drawImage(frameImages[2], 120 - frameImages[1].getWidth() / 2 - counters[0], 0 + i * 18, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(120 - frameImages[1].getWidth() / 2 + 11 + counters[0], centerY - counters[2], 11, counters[2] << 1);
        for (int i = 0; i < 12; i++) {
            graphics.drawImage(frameImages[2], 120 - frameImages[1].getWidth() / 2 + counters[0], 0 + i * 18, Graphics.TOP | Graphics.LEFT);
        }

        // Corners appear only once the panel is fully open.
        if (this.panelOpen) {
            // Corner pieces
            graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], centerY - counters[2] - 9, 24, 24);
            graphics.drawImage(frameImages[0], 120 - frameImages[1].getWidth() / 2 - counters[0], centerY - counters[2] - 9, Graphics.TOP | Graphics.LEFT);

            graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0], centerY + counters[2] - 15, 24, 24);
            graphics.drawImage(frameImages[0], 120 - frameImages[1].getWidth() / 2 - counters[0], centerY + counters[2] - 15 - frameImages[0].getWidth() / 2, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0] + 22 + (counters[0] << 1) - 24, centerY + counters[2] - 15, 24, 24);
            graphics.drawImage(frameImages[0],
                    120 - frameImages[1].getWidth() / 2 - counters[0] + 22 + (counters[0] << 1) - 24 - frameImages[0].getWidth() / 2,
                    centerY + counters[2] - 15 - frameImages[0].getWidth() / 2, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(120 - frameImages[1].getWidth() / 2 - counters[0] + 22 + (counters[0] << 1) - 24, centerY - counters[2] - 9, 24, 24);
            graphics.drawImage(frameImages[0],
                    120 - frameImages[1].getWidth() / 2 - counters[0] + 22 + (counters[0] << 1) - 24 - frameImages[0].getWidth() / 2, centerY - counters[2] - 9,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Moves to state 50.
     */
    private static void setFinalState(final byte b) {
        Assets.state = 50;
    }

    /**
     * Returns true once millis milliseconds have passed since startCooldown. The stamp is then set
     * to 0, so later calls keep returning true until the next startCooldown.
     */
    private boolean isCooldownOver(final int millis, final byte slot) {
        if (cooldownStarts[slot] + millis > System.currentTimeMillis()) {
            return false;
        }
        this.cooldownStarts[slot] = 0L;
        return true;
    }

    private final void startCooldown(final byte slot) {
        this.cooldownStarts[slot] = System.currentTimeMillis();
    }

    /**
     * Asks the device to open a fixed web address through the MIDlet; if the platform cannot
     * handle the request, the exception is ignored.
     */
    private static void openWebsite() {
        try {
            iApp.instance.platformRequest("http://g.wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentID=CONTENT_ID");
        } catch (ConnectionNotFoundException ex) {
        }
    }

    /**
     * Loads a MIDI resource by path and realizes and prefetches it so that playback can start
     * without loading delay. On any exception it prints the trace and returns either null or a
     * player that was not fully prepared.
     */
    private static Player createMidiPlayer(final String path) {
        Player midiPlayer = null;
        try {
            (midiPlayer = Manager.createPlayer(Assets.class.getResourceAsStream(path), "audio/midi")).realize();
            midiPlayer.prefetch();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return midiPlayer;
    }
}
