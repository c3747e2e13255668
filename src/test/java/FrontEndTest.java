/*
 * Walks the front end in the order a player meets it, from the first screens to the exit question.
 * Every test continues from the screen the previous one leaves, and the name-ordered runner keeps
 * that chain, so a test placed between two must leave the menu where the next expects it. States
 * are checked with Play.await, and menu labels and settings are read by reflection. The sound
 * setting is also read back from its record store.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The opening screens, the title, the main menu and its entries, pause; in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
    /**
     * Label of the highlighted main-menu entry: menuItems indexed by menuIndex.
     */
    private static String label() {
        String[] items = (String[]) Play.field(Assets.class, "menuItems");
        return items[(Integer) Play.field(Assets.class, "menuIndex")];
    }

    @Test
    public void a_musicQuestionThenSplashThenTitle() {
        // The first start shows state 51, then 1, then 0, where the music question waits for an
        // answer.
        Play.start();
        assertEquals(51, Assets.state);
        Play.await(1, 10);
        Play.await(0, 10);
        Play.press(Play.DOWN);
        assertEquals(1, Play.field(iApp.game, "selectedOption"));
        // Fire alone leaves state 0 unchanged; only soft left takes the answer.
        Play.press(Play.FIRE);
        assertEquals("only the soft key under 确定 confirms", 0, Assets.state);
        // Up returns to option 0, and soft left confirms it, so soundSetting becomes 1.
        Play.press(Play.UP);
        Play.press(Play.SOFT_LEFT);
        assertEquals((byte) 1, Play.field(Assets.class, "soundSetting"));
        Play.await(50, 2);
        Play.await(2, 20);
        // Right leaves the title, state 2, for the main menu, state 4.
        Play.press(Play.RIGHT);
        Play.await(4, 2);
    }

    @Test
    public void b_menuCyclesBothWays() {
        Play.frames(15);
        assertEquals("开始游戏", label());
        // Left from the first entry wraps to the last, and two rights from there wrap to entry 1.
        Play.press(Play.LEFT);
        assertEquals("退出游戏", label());
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        assertEquals("读取进度", label());
    }

    @Test
    public void c_continueWithoutSaveDoesNothing() {
        // This class never writes a ROLE record, so 读取进度 keeps the menu in state 4.
        Play.choose(1);
        assertEquals(4, Assets.state);
    }

    @Test
    public void d_soundEntryTogglesAndSaves() throws Exception {
        // Entry 2 toggles soundSetting to 0 and writes it to record 1 of the SND store; a second
        // fire writes 1.
        Play.choose(2);
        assertEquals((byte) 0, Play.field(Assets.class, "soundSetting"));
        assertEquals(0, soundRecord());
        Play.press(Play.FIRE);
        assertEquals(1, soundRecord());
    }

    private static int soundRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("SND", false);
        int value = store.getRecord(1)[0];
        store.closeRecordStore();
        return value;
    }

    @Test
    public void e_helpAndAboutScrollAndReturn() {
        // Entry 3 shows help in state 3 and fire returns; entry 4 shows the about text and soft
        // right returns.
        Play.choose(3);
        Play.await(3, 1);
        String[] lines = (String[]) Play.field(Assets.class, "textLines");
        assertTrue(lines[1].startsWith("故事背景"));
        Font font = (Font) Play.field(Assets.class, "font");
        // Every help line must measure under the screen width less 40 pixels in the game's font.
        for (int i = 0; i < lines.length; i++) {
            assertTrue("the help text, drawn in paint's font, fits its frame", font.stringWidth(lines[i]) < Assets.screenWidth - 40);
        }
        Play.press(Play.FIRE);
        Play.await(4, 1);
        Play.choose(4);
        Play.await(3, 1);
        lines = (String[]) Play.field(Assets.class, "textLines");
        assertTrue(lines[1].startsWith("代理商"));
        Play.press(Play.SOFT_RIGHT);
        Play.await(4, 1);
    }

    @Test
    public void f_moreGamesStaysOnTheMenu() {
        Play.choose(5);
        assertEquals(4, Assets.state);
    }

    @Test
    public void g_newGameReachesTheVillage() {
        // A new game starts in the village, stage 0, at cell 9, 9 with 300 hp.
        Play.choose(0);
        Play.await(6, 10);
        assertEquals(0, iApp.game.stage);
        assertArrayEquals(new int[] {9, 9}, Play.cell());
        assertEquals(300, Assets.player.hp);
        // Bytes 0x00 0x81 0x9c 0x40 must read as 0x819c40, high byte first, with each byte above
        // 0x7f taken unsigned.
        assertEquals("a pack size over 32 KB", 0x819c40, Assets.bytesToInt(new byte[] {0, (byte) 0x81, (byte) 0x9c, 0x40}));
        assertTrue("a packed string ends with its last byte", new StringTable("/m.pak").getString("/spr.sps").endsWith("|"));
    }

    @Test
    public void h_hidingReleasesTheHeldKey() {
        // Hiding the canvas must clear upPressed; the key is released after showNotify so the next
        // test starts idle.
        iApp.game.keyPressed(Play.UP);
        Play.frames(3);
        assertTrue(Assets.upPressed);
        iApp.game.hideNotify();
        assertFalse(Assets.upPressed);
        iApp.game.showNotify();
        iApp.game.keyReleased(Play.UP);
    }

    @Test
    public void i_exitQuestion() {
        // toMainMenu leaves play through the system menu; entry 6 opens the exit question, state
        // 31.
        Play.toMainMenu();
        Play.choose(6);
        Play.await(31, 1);
        // Soft right declines, back to state 4; soft left accepts, and the loop waits up to 3
        // seconds for iApp.instance to become null.
        Play.press(Play.SOFT_RIGHT);
        Play.await(4, 1);
        Play.press(Play.FIRE);
        Play.await(31, 1);
        iApp.game.keyPressed(Play.SOFT_LEFT);
        long limit = System.currentTimeMillis() + 3000;
        while (iApp.instance != null && System.currentTimeMillis() < limit) {
            Play.sleep(10);
        }
        assertNull("the MIDlet is destroyed", iApp.instance);
    }
}
