/*
 * Builds fixed lookup tables for a game screen in a single static initializer: menu and shop
 * labels, dialogue lines, item and equipment rows, map coordinates, fonts with their derived
 * metrics, pools of actor and map-object slots, image slots and a key-code table. Several tables
 * are parallel arrays, so a row index taken from one must mean the same thing in the others. The
 * pairs are pMc and equipmentStats, boXiang and itemStats, imageNames and images, and gameKeys and
 * rawKeyCodes. Fields assigned from earlier fields depend on the order of statements in the
 * initializer.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Holds only static state, so every instance shares these tables and counters. Java runs the
 * static block once, when the class is first initialized, and before any of its members are used.
 */
public final class Assets extends Canvas implements Runnable {
    /**
     * Five labels. The first three are the same strings as the slot labels in pMc's third column
     * for rows 0-2 and 8-12, and for rows 4-7, whose label has no trailing space.
     */
    private static String[] m_szN;
    /**
     * Two labels, indexed 0 and 1.
     */
    private static String[] szText;
    /**
     * n_table_ch, n_table_chuShou, n_textField_zhQ and n_textField_chuShou each hold two strings,
     * and all four share the same second string, so index 1 carries the same text whichever pair
     * is in use.
     */
    private static String[] n_table_ch;
    private static String[] n_table_chuShou;
    private static String[] n_textField_zhQ;
    private static String[] n_textField_chuShou;
    private static String[] menuItems;
    private static boolean chuFaJZ;
    private static boolean chuFaWP;
    private static String[] mn_n_anNiu;
    private static String[] n_mingLing;
    private static String[] n_KeXuanDaoList;
    private static String[] n_KeXuanItem;
    private static String[] n_Chinese;
    private static String[] n_biLi;
    private static String[] npcShopTalk;
    private static String[] n_txt_ins;
    private static String[] n_CMC;
    /**
     * One row per equipment piece. Each row is an id written as a decimal string, a name, a slot
     * label and a description. The ids run 0 to 15 and equal each row's position, so pMc[i] and
     * equipmentStats[i] describe the same piece.
     */
    private static String[][] pMc;
    /**
     * Seven rows of three strings: a name, a second label that is identical in every row, and a
     * description. The row count matches itemStats, so index i refers to the same consumable in
     * both.
     */
    private static String[][] boXiang;
    /**
     * Triples in which the first value is an id from 0 to 12, and each id appears exactly twice.
     * The other two values of a pair differ by one in a single coordinate, so each id covers two
     * neighbouring cells. For example, id 0 has (9,2) and (9,3), and id 1 has (2,4) and (3,4).
     */
    private static int[][] treasurePositions;
    /**
     * Fifteen coordinate pairs.
     */
    private static int[][] spawnPoints;
    /**
     * Eight row indexes. All of them fall in 0..15, so they can index pMc and equipmentStats
     * directly.
     */
    private static byte[] shopEquipment;
    /**
     * Five byte values, with 1 repeated.
     */
    private static byte[] questSteps;
    /**
     * Sixteen rows of seven ints, parallel to pMc. Column 0 is 0, 1, 2 or 3 and splits the rows
     * into the same four runs as pMc's slot labels: rows 0-2, 3-7, 8-12 and 13-15. Within a run
     * the values rise with the row. For example, column 2 of rows 3..7 is 10, 20, 40, 60, 100.
     */
    private static int[][] equipmentStats;
    /**
     * Seven rows of six ints, parallel to boXiang. Column 0 is 0 for rows 0-2, 3 for row 3 and 1
     * for rows 4-6. Column 1 grows 30, 60, 100 across the first run, and column 4 grows 20, 30, 60
     * across the last.
     */
    private static int[][] itemStats;
    /**
     * Two flags. They are created all false.
     */
    static boolean[] returnMenu;
    static boolean paused;
    /**
     * Assigned once in the static block, as are textFont, MENUENTRY and lineHeight, which is why
     * they can be static final without initializers here.
     */
    static final Font font;
    private static Font smallFont;
    static final Font textFont;
    /**
     * Height in pixels of one row drawn in font. The static block computes it after font exists,
     * and dialogHeight is derived from it.
     */
    static final int MENUENTRY;
    private static int charWidth;
    static final int lineHeight;
    /**
     * Shared by all users of this class, with no fixed seed, so sequences differ between runs.
     */
    static Random rnd;
    private static byte gameState;
    /**
     * A public byte set to 28 by the static block. Being a byte, any stored value must lie in
     * -128..127.
     */
    public static byte getSaveVersion;
    /**
     * A fixed pool of 200 Actor slots and, in etikeTten, 90 MapObject slots. Every slot starts
     * null, and the pool never grows.
     */
    private static Actor[] xiTong;
    private static MapObject[] etikeTten;
    /**
     * The same count as the literal 30 used to size imageNames, which keeps imageNames and images
     * the same length. Changing one without the other breaks the pairing.
     */
    private static byte imageCount;
    private static String[] imageNames;
    private static Image[] images;
    private static byte animCount;
    private static String[] animNames;
    /**
     * Only the outer array exists at first. Each row stays null until it is given its own frame
     * array, so rows may differ in length.
     */
    private static Image[][] animFrames;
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
     * Derived from MENUENTRY, which is five rows of text plus a fixed 26 pixels.
     */
    private static int dialogHeight;
    /**
     * Seven game codes. The first four, 1, 6, 2 and 5, equal the Canvas constants UP, DOWN, LEFT
     * and RIGHT.
     */
    private static byte[] gameKeys;
    private static byte[] rawKeyCodes;
    /**
     * Two byte lists of different lengths, 9 and 11. Values 2, 7 and 14 appear in both.
     */
    private static byte[][] tileGroups;
    /**
     * Eight entries. Each maps its index to itself except index 3, which maps to 2, so indexes 2
     * and 3 resolve to the same value.
     */
    private static byte[] frameMap;
    private static int listTop;
    private static int listCursor;

    static {
        String[] n_start = {"\u72b6\u6001", "\u88c5\u5907", "\u7269\u54c1", "\u6280\u80fd"};
        m_szN = new String[]{"\u9888\u94fe", "\u6b66\u5668", "\u80f8\u7532", "\u624b\u6307", "\u88c5\u5907"};
        szText = new String[]{"\u7269\u54c1\u5e97\u94fa", "\u88c5\u5907\u5e97\u94fa"};
        n_table_ch = new String[]{"\u8d2d\u4e70", "\u53d6\u6d88"};
        n_table_chuShou = new String[]{"\u5356\u51fa", "\u53d6\u6d88"};
        n_textField_zhQ = new String[]{"\u4f7f\u7528", "\u53d6\u6d88"};
        n_textField_chuShou = new String[]{"\u5378\u4e0b", "\u53d6\u6d88"};
        menuItems = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u58f0\u97f3\uff1a", "\u4fdd\u5b58\u8fdb\u5ea6",
                "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
        chuFaJZ = false;
        chuFaWP = false;
        mn_n_anNiu = new String[]{"\u5173", "\u5f00"};
        n_mingLing = new String[]{"\u5c5e\u6027", "\u8bf4\u660e"};
        n_KeXuanDaoList = new String[]{"\u751f\u547d", "\u529b\u91cf", "\u9632\u5fa1", "\u5185\u529b\u63d0\u5347",
                "\u9700\u8981\u7b49\u7ea7"};
        n_KeXuanItem = new String[]{"\u8840", "\u5185\u529b"};
        n_Chinese = new String[]{"\u6b22\u8fce\u4f60\uff01\u522b\u6025\uff01\u5148\u719f\u6089\u4e00\u4e0b\u8fd9\u513f\u3002\u9762\u5411\u5357\u65b9\uff0c\u8fde\u7eed\u63093\u6b21\u63095\u952e\u4f7f\u7528\u8fde\u51fb\uff01",
                "\u5e72\u7684\u4e0d\u9519\uff01\u63a5\u4e0b\u6765\u63091\u62167\u952e\u53ef\u4ee5\u9009\u62e9\u6280\u80fd\u6cd5\u672f\uff0c\u9009\u62e9\u540e\u63090\u952e\u4f7f\u7528\u6cd5\u672f",
                "\u4e0d\u9519\uff01\u63a5\u4e0b\u6765\u6309\u4f4f5\u952e\uff0c\u5f53\u80fd\u91cf\u79ef\u6ee1\u7684\u65f6\u5019\u677e\u5f00\uff0c\u5c31\u4f1a\u8865\u51b2\u6cd5\u672f\u503c\u6280\u80fd",
                "\u5f88\u597d\uff01\u53bb\u63a5\u53d7\u4f60\u7684\u4efb\u52a1\u5427!\u5728\u897f\u9762\uff01",
                "\u5f88\u597d\uff01\u53bb\u5b8c\u6210\u4f60\u7684\u4efb\u52a1\u5427!\u5728\u897f\u9762\uff01"};
        n_biLi = new String[]{"\u522b\u6025!\u8bf7\u5148\u53bb\u5b8c\u6210\u65b0\u624b\u4efb\u52a1\u5427!"};
        npcShopTalk = new String[]{"\u4e0d\u8981\u5c0f\u770b\u6211\uff01\u6211\u8fd9\u7684\u4e1c\u897f\u80fd\u7ed9\u4f60\u5e26\u6765\u60f3\u4e0d\u5230\u7684\u60ca\u559c",
                "\u57ce\u5916\u73b0\u5728\u6709\u8bb8\u591a\u9b54\u9b3c\u548c\u76d7\u8d3c,\u8bf7\u5c3d\u5feb\u6d88\u706d\u4ed6\u4eec\u5427\uff0c\u4f46\u662f\u5bf9\u4ed8\u4ed6\u4eec\u8981\u7528\u4e0d\u540c\u7684\u65b9\u6cd5\uff01\uff01",
                "\u4f60\u63a5\u53d7\u4efb\u52a1\u4e86\u5417\uff1f\u5c3d\u5feb\u5f00\u59cb\u884c\u52a8\u5427\uff01\uff01",
                "\u6211\u8fd9\u6709\u4e0a\u7b49\u7684\u8d27\uff1f\u9700\u8981\u4ec0\u4e48\u5bf9\u6211\u8bf4\u5427\uff01\u6211\u7684\u4e1c\u897f\u662f\u6700\u597d\u7684\uff01"};
        n_txt_ins = new String[]{"\u5c0f\u5b69\uff0c\u4f60\u8fd8\u5c0f\uff0c\u7ec3\u51e0\u5e74\u518d\u6765\u5427\uff0c\u4e0d\u80fd\u8ba9\u4f60\u8fc7\u53bb\uff0c\u6211\u8d1f\u8d23\u8fd9\u91cc\u7684\u5b89\u5168\uff01",
                "\u5728\u6728\u95e8\u7684\u6b63\u524d\u65b9\u6309\u653b\u51fb\u952e\u53ef\u4ee5\u5f00\u542f\u673a\u5173\uff0c\u8fd9\u6837\u624d\u80fd\u901a\u8fc7\u673a\u5173\u5bc6\u5e03\u7684\u68ee\u6797\uff01\u6ce8\u610f\uff01\u5728\u68ee\u6797\u91cc\u4fdd\u5b58\u540e\u518d\u8bfb\u6863\u4f1a\u88ab\u9001\u56de\u5165\u53e3\u7684\uff01",
                "\u5728\u5de8\u77f3\u6b63\u524d\u65b9\u6309\u653b\u51fb\u952e\u53ef\u4ee5\u4f7f\u4ed6\u79fb\u52a8\uff0c\u8fd9\u6837\u624d\u80fd\u987a\u5229\u7684\u901a\u8fc7\u8ff7\u57ce\uff01\u6ce8\u610f\uff01\u5728\u8fd9\u4e2a\u8ff7\u5bab\u91cc\u4fdd\u5b58\u540e\u518d\u8bfb\u6863\u4f1a\u88ab\u9001\u56de\u5165\u53e3\u7684\uff01",
                "\u7ad9\u5728\u95ea\u70c1\u7684\u5706\u76d8\u4e0a\uff0c\u5c31\u80fd\u5c06\u4f60\u4f20\u9001\u5230\u4e0b\u4e00\u4e2a\u5730\u70b9\uff0c\u76f4\u5230\u8d70\u51fa\u8ff7\u57ce\uff01",
                "\u4f60\u597d\uff01\u6211\u5c31\u662f\u536b\u5175\u7edf\u9886\u3002\u4f60\u603b\u7b97\u6765\u4e86\uff01\u6211\u8be5\u56de\u53bb\u4e86\uff0c\u5269\u4e0b\u7684\u4e8b\u770b\u4f60\u7684\u4e86\uff01"};
        n_CMC = new String[]{"",
                "\u57ce\u5916\u5357\u65b9\u7684\u68ee\u6797\u6700\u8fd1\u6709\u5f02\u5e38\u60c5\u51b5\u53d1\u751f\uff01\u597d\u50cf\u9b54\u9b3c\u4eec\u53c8\u590d\u6d3b\u4e86\uff01\u4e3a\u4e86\u6751\u6c11\u7684\u5b89\u5168\u53bb\u6d88\u706d\u4ed6\u4eec\u5427\uff01",
                "\u57ce\u5916\u5317\u65b9\u5730\u533a\u597d\u50cf\u6709\u5f3a\u76d7\u51fa\u6ca1\uff0c\u53bb\u6d88\u706d\u4ed6\u4eec\u5427\uff01",
                "\u6211\u4eec\u7684\u536b\u5175\u7edf\u9886\u53bb\u4e86\u57ce\u5916\u4e1c\u8fb9\uff0c\u53ea\u6709\u628a\u4ed6\u627e\u56de\u624d\u80fd\u5b8c\u6210\u6700\u540e\u7684\u4efb\u52a1",
                "\u536b\u5175\u7edf\u9886\u5df2\u7ecf\u56de\u6765\u4e86\uff0c\u53bb\u57ce\u5916\u897f\u8fb9\u5b8c\u6210\u6700\u540e\u7684\u4efb\u52a1\uff0c\u8ba9\u6211\u4eec\u7684\u56fd\u5bb6\u6062\u590d\u4ee5\u524d\u7684\u6837\u5b50\u5427\uff01"};
        (new String[1])[0] = "\u4f60\u597d\uff01";
        String[] CWI = {"ID", "\u9053\u5177\u540d\u5b57", "\u751f\u547d", "\u529b\u91cf", "\u9632\u5fa1",
                "\u5185\u529b", "\u4f69\u5e26\u90e8\u4f4d", "\u9053\u5177\u63cf\u8ff0"};
        // Some names and one slot label carry a trailing space. Text compared or measured against
        // other strings includes that space.
        pMc = new String[][]{{"0", "\u73ca\u745a\u9879\u94fe ", "\u9888\u94fe",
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
        boXiang = new String[][]{{"\u5c0f\u8840\u74f6", "\u4f7f\u7528\u7269\u54c1",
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
        treasurePositions = new int[][]{{0, 9, 2}, {0, 9, 3}, {1, 2, 4}, {1, 3, 4}, {2, 15, 5}, {2, 16, 5}, {3, 14, 9}, {3, 15, 9},
                {4, 25, 9}, {4, 26, 9}, {5, 4, 13}, {5, 5, 13}, {6, 24, 13}, {6, 25, 13}, {7, 12, 15}, {7, 12, 16},
                {8, 16, 17}, {8, 17, 17}, {9, 26, 25}, {9, 27, 25}, {10, 4, 27}, {10, 4, 28}, {11, 11, 28},
                {11, 11, 29}, {12, 25, 30}, {12, 26, 30}};
        int[][] doorPositions = {{0, 7, 2}, {0, 8, 2}, {1, 24, 3}, {1, 25, 3}, {2, 26, 3}, {2, 27, 3}, {3, 21, 7}, {3, 22, 7},
                {4, 2, 10}, {4, 3, 10}, {5, 20, 15}, {5, 21, 15}, {6, 2, 19}, {6, 3, 19}, {7, 26, 23}, {7, 27, 23},
                {8, 2, 27}, {8, 3, 27}, {9, 17, 27}, {9, 18, 27}, {10, 19, 27}, {10, 20, 27}};
        spawnPoints = new int[][]{{5, 3}, {12, 2}, {12, 4}, {6, 16}, {15, 9}, {22, 6}, {8, 24}, {5, 13}, {21, 27}, {13, 12},
                {27, 15}, {10, 21}, {15, 27}, {14, 6}, {23, 18}};
        int[][] edgePoints = {{1, 0}, {5, 0}, {10, 0}, {13, 0}, {0, 4}, {0, 8}, {14, 2}, {14, 11}, {2, 13}, {5, 13}, {8, 13},
                {11, 13}};
        // Lists the equipment rows offered for sale. Values must stay below 16, the length of pMc
        // and equipmentStats.
        shopEquipment = new byte[]{0, 1, 3, 4, 8, 9, 10, 13};
        questSteps = new byte[]{0, 1, 1, 4, 5};
        // Column 0 must agree with pMc's slot grouping for the same row. Moving a row in one table
        // without the other mismatches stats and text.
        equipmentStats = new int[][]{{0, 3, 0, 20, 5, 10, 0}, {0, 10, 0, 20, 10, 30, 2}, {0, 20, 0, 20, 20, 80, 10},
                {1, 0, 10, 0, 0, 15, 0}, {1, 0, 20, 0, 0, 30, 1}, {1, 0, 40, 0, 0, 50, 5}, {1, 0, 60, 0, 0, 80, 10},
                {1, 0, 100, 0, 0, 120, 16}, {2, 5, 0, 20, 5, 10, 0}, {2, 15, 0, 35, 8, 20, 4},
                {2, 30, 0, 40, 10, 40, 6}, {2, 60, 0, 60, 20, 80, 12}, {2, 100, 0, 80, 40, 130, 30},
                {3, 8, 0, 20, 5, 20, 0}, {3, 15, 0, 20, 10, 50, 7}, {3, 30, 0, 20, 25, 90, 13}};
        // Row order must stay aligned with boXiang.
        itemStats = new int[][]{{0, 30, 0, 0, 0, 10}, {0, 60, 0, 0, 0, 20}, {0, 100, 0, 0, 0, 30}, {3, 0, 0, 0, 0, 20},
                {1, 0, 0, 0, 20, 15}, {1, 0, 0, 0, 30, 20}, {1, 0, 0, 0, 60, 30}};
        returnMenu = new boolean[2];
        paused = false;
        // Uses the MIDP Font constants face SYSTEM (0), style BOLD (1) and size MEDIUM (0).
        // textFont uses the same three values, so MENUENTRY and lineHeight come out equal.
        font = Font.getFont(0, 1, 0);
        // Size 8 is Font.SIZE_LARGE, so this font is drawn larger than font despite its name.
        smallFont = Font.getFont(0, 1, 8);
        textFont = Font.getFont(0, 1, 0);
        // Must come after font is assigned, or it would read a null font. dialogHeight in turn
        // must come after this line.
        MENUENTRY = font.getHeight();
        // Measures one character from the CJK Unified Ideographs block. That gives a per-character
        // width for text made of such characters.
        charWidth = font.charWidth('\u53e3');
        lineHeight = textFont.getHeight();
        rnd = new Random();
        gameState = 1;
        getSaveVersion = 28;
        // The arrays hold references only; no Actor or MapObject is constructed here.
        xiTong = new Actor[200];
        etikeTten = new MapObject[90];
        imageCount = 30;
        imageNames = new String[30];
        // Sized by imageCount, which was assigned on the line before; both are 30.
        images = new Image[imageCount];
        animCount = 30;
        animNames = new String[30];
        // Creates 30 null rows to be filled one animation at a time.
        animFrames = new Image[animCount][];
        headband = false;
        String[][] skillInfo = {{"\u62a4\u4f53\u672f",
                "\u53ef\u4ee5\u4fdd\u62a4\u81ea\u5df1\u8eab\u4f53\uff0c\u5f3a\u8eab\u5065\u4f53\u3002"},
                {"\u957f\u751f\u51b3", "\u653b\u51fb\u901f\u5ea6\u5feb\uff01"},
                {"\u51cc\u9704\u65a9",
                "\u653b\u51fb\u8303\u56f4\u5927\uff0c\u53ef\u6709\u6548\u653b\u51fb\u654c\u4eba\uff01"},
                {"\u65e5\u6708\u795e\u5251",
                "\u5f3a\u5927\u7684\u4ed9\u672f\u653b\u51fb\uff0c\u4f7f\u654c\u4eba\u9b54\u6cd5\u51cf\u5f31\u3002"},
                {"\u708e\u9f99\u4ed9\u672f", "\u7206\u53d1\u706b\u4e00\u6837\u7684\u529b\u91cf\uff01"},
                {"\u6c34\u4e4b\u6cd5",
                "\u53ec\u5524\u6c34\u4ed9\uff0c\u964d\u4f4e\u654c\u4eba\u653b\u51fb\u529b\u91cf\uff01"},
                {"\u5730\u72f1\u7206\u9f99", "\u795e\u5251\u593a\u9b42\u3002"},
                {"\u5982\u6765\u795e\u5492", "\u4e07\u7269\u7686\u81e3\u670d\uff01"}};
        menuIndex = 0;
        inMenu = false;
        menuScroll = 0;
        menuOpen = false;
        shakeOffsets = new int[]{-2, 4, -2};
        shakeIndex = 0;
        // A worked case: if MENUENTRY is 16 pixels, the result is 16 * 5 + 26 = 106.
        dialogHeight = MENUENTRY * 5 + 26;
        // The two arrays must keep the same length, 7. Otherwise a lookup by index would run past
        // the shorter one.
        gameKeys = new byte[]{1, 6, 2, 5, 20, 22, 21};
        // raw key codes matching gameKeys by index
        rawKeyCodes = new byte[]{-1, -2, -3, -4, -5, -6, -7};
        // Stored as byte, so every value must stay within -128..127.
        tileGroups = new byte[][]{{0, 1, 2, 5, 6, 7, 10, 13, 14}, {2, 3, 4, 7, 8, 9, 11, 12, 14, 15, 16}};
        // Because of the duplicate at index 3, lookups of 2 and 3 select the same value. For
        // example, frameMap[3] is 2.
        frameMap = new byte[]{0, 1, 2, 2, 4, 5, 6, 7};
        listTop = 0;
        listCursor = 0;
    }
}
