/*
 * Starts the game: the constructor creates the shared Assets canvas, reachable through game, and
 * startApp shows it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// the MIDlet entry point
public class iApp extends MIDlet {
    // our main game
    public static Assets game;

    private static Display display;
    public static iApp instance;

    public iApp() {
        instance = this;
        game = new Assets();
        display = Display.getDisplay(this);
    }

    protected void startApp() throws MIDletStateChangeException {
        display.setCurrent(game);
    }

    protected void pauseApp() {
    }

    /**
     * The sound setting is saved and music released only on an unconditional destroy, and only
     * outside game mode 3.
     */
    protected void destroyApp(boolean ok) {
        if (ok && Assets.gameMode != 3) {
            Assets.saveSoundSetting();
            game.releaseMusic();
        }
    }

    /**
     * Game code calls this to quit: it does the cleanup itself, then passes false to destroyApp so
     * the cleanup isn't repeated, and notifies the platform.
     */
    public static void exit() {
        if (Assets.gameMode != 3) {
            Assets.saveSoundSetting();
            game.releaseMusic();
        }
        instance.destroyApp(false);
        instance.notifyDestroyed();
        instance = null;
    }
}
