/*
 * Sets up the game's canvas. The constructor fixes the screen size, picks mode-dependent texts,
 * allocates save buffers, loads the logo, sets state to 51 and starts a thread running this
 * object. Background MIDI is prepared by loadMusic, started and stopped by startMusic and
 * stopMusic (also from showNotify and hideNotify once state reaches 2), and freed by releaseMusic.
 * gameState is the shared sound switch: start and stop do nothing while it is 0, toggleSound flips
 * it, and saveSoundSetting stores it. loadResources swaps the logo for menu images, checks for a
 * saved role and moves state to 2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class Assets extends Canvas implements Runnable {
    private static String[] extraTexts;
    private static String[] mainMenuItems;
    static boolean flag;
    static byte state;
    private static Font font;
    private Thread thread;
    private static int frameCount;
    public static int screenWidth;
    public static int screenHeight;
    private static Image logoImage;
    private static Image[] bannerImages;
    private static Image[] arrowImages;
    private static Image[] charImages;
    private static Image[] frameImages;
    // sound on (1) or off (0)
    private static byte gameState;
    private static Sprite[] sprites;
    private static Effect[] effects;
    static int frameCounter;
    boolean done;
    private int[] counters;
    private static int index;
    private int[] deltas;
    private byte elseState;
    private int lastKey;
    private Player bgmPlayer;
    public static int gameMode;
    private Controller controller;
    private static byte[] saveSlots;
    private static byte[] codeSlots;
    private static byte[] boardBytes;
    private boolean hasSave;
    private Image backBuffer;

    public Assets() {
        done = false;
        counters = new int[4];
        hasSave = false;
        setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
        Runtime.getRuntime();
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
        elseState = 3;
        saveSlots = new byte[4];
        codeSlots = new byte[36];
        boardBytes = new byte[36];
        logoImage = loadImage("/cp.png");
        state = 51;
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }

        for (int i1 = 0; i1 < effects.length; i1++) {
            effects[i1] = null;
        }

        frameCount = 80;
        // The thread is started last, so by the language's start rule the new thread sees every
        // field assigned above.
        thread = new Thread(this);
        thread.start();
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
     * Any failure is swallowed, which can leave bgmPlayer null or only partly prepared.
     */
    private void loadMusic() {
        try {
            bgmPlayer =
                Manager.createPlayer("0".getClass().getResourceAsStream("/bg.mid"), "audio/midi");
            bgmPlayer.realize();
            bgmPlayer.setLoopCount(-1);
            bgmPlayer.prefetch();
        } catch (Exception exception1) {
            return;
        }
    }

    private void startMusic() {
        if (gameState == 0) {
            return;
        }
        try {
            bgmPlayer.start();
        } catch (Exception exception1) {
            return;
        }
    }

    private void stopMusic() {
        if (gameState == 0) {
            return;
        }
        try {
            bgmPlayer.stop();
            bgmPlayer.realize();
        } catch (Exception exception1) {
            return;
        }
    }

    public final void releaseMusic() {
        if (bgmPlayer != null) {
            try {
                // 400 is Player.STARTED, so stop is called only while playing. Its errors are
                // ignored so that deallocate and close always run, and clearing the field makes a
                // second call a no-op.
                if (bgmPlayer.getState() == 400) {
                    bgmPlayer.stop();
                }
            } catch (Exception exception1) {
            }
            bgmPlayer.deallocate();
            bgmPlayer.close();
            bgmPlayer = null;
        }
    }

    private void toggleSound() {
        // The order matters because startMusic and stopMusic return at once while gameState is 0.
        // The flag is set to 1 before starting, and stopping happens before it is set back to 0.
        if (gameState == 0) {
            gameState = 1;
            startMusic();
        } else {
            stopMusic();
            gameState = 0;
        }
    }

    public static void saveSoundSetting() {
        byte[] data = new byte[1];
        data[0] = gameState;
        try {
            RecordStore record = RecordStore.openRecordStore("SND", true);
            // The "SND" store holds a single record. The first save adds it as record 1 in a new
            // store, and later saves overwrite record 1. Errors drop the save silently.
            if (record.getNumRecords() > 0) {
                record.setRecord(1, data, 0, data.length);
            } else {
                record.addRecord(data, 0, data.length);
            }
            record.closeRecordStore();
        } catch (Exception exception1) {
            return;
        }
    }

    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception exception1) {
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
        frameImages = loadPlayerImages();
        done = false;
        for (int i2 = 0; i2 < counters.length; i2++) {
            counters[i2] = 0;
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
        } catch (Exception exception1) {
        }
        // Reaching state 2 turns on music handling in showNotify and hideNotify.
        state = 2;
    }

    private static int frameReady;
}
