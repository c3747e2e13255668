/*
 * Checks the in-game menu bar, its panels, the shops and the system menu. Each test restores its
 * own save with Play.continueGame. It then drives screens by key through openPanel, enterShop and
 * buy, and compares screen states and arrays read by reflection. b_, c_, d_ and e_ read a game
 * array once and check it after later presses, so they rely on the game changing that array in
 * place.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu and its panels, the shops and the system menu with save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /** Opens the in-game menu bar and the panel at the given entry. */
    private static void openPanel(int entry, int state) {
        // Soft left opens the bar, state 15, and ten frames let it settle; each right moves one
        // entry, and fire opens the panel whose state the caller expects.
        Play.press(Play.SOFT_LEFT);
        Play.await(15, 1);
        Play.frames(10);
        for (int i = 0; i < entry; i++) {
            Play.press(Play.RIGHT);
        }
        Play.press(Play.FIRE);
        Play.await(state, 1);
        Play.frames(10);
    }

    /**
     * An n-byte array with one cell set; bytes(4, 0, 1) gives {1, 0, 0, 0}.
     */
    private static byte[] bytes(int n, int index, int value) {
        byte[] b = new byte[n];
        b[index] = (byte) value;
        return b;
    }

    @Test
    public void a_menuBarOpensEachPanelAndBackReturns() throws Exception {
        Play.continueGame(0, 4, 0, 9, 12);
        // Bar entries 0 to 3 open states 16, 17, 19 and 21; each round steps back twice, to the
        // bar (15) and then to play (6).
        int[] panels = {16, 17, 19, 21};
        for (int i = 0; i < panels.length; i++) {
            openPanel(i, panels[i]);
            Play.press(Play.SOFT_RIGHT);
            Play.await(15, 2);
            Play.press(Play.SOFT_RIGHT);
            Play.await(6, 2);
        }
    }

    @Test
    public void b_equipmentTakesOffPutsOnAndChecksTheLevel() throws Exception {
        // Bag cells 0 and 1 hold 4 and 3, and bytes(4, 0, 1) wears 1 in slot 0.
        byte[] bag = new byte[36];
        bag[0] = 4;
        bag[1] = 3;
        Play.continueGame(0, 4, 0, 9, 12, Play.stats(), bytes(4, 0, 1), bag, new byte[36]);
        openPanel(1, 17);
        // Fire on a slot opens state 18, and a second fire applies the change, back to 17.
        Play.press(Play.FIRE);
        Play.await(18, 1);
        Play.press(Play.FIRE);
        Play.await(17, 1);
        byte[] worn = (byte[]) Play.field(Assets.class, "equipped");
        byte[] owned = (byte[]) Play.field(Assets.class, "equipmentBag");
        // Taking off slot 0 moves its 1 into bag cell 2, the first zero cell, and lowers max hp
        // from 300 to 297.
        assertEquals("the necklace comes off", 0, worn[0]);
        assertEquals("into the first free bag cell", 1, owned[2]);
        assertEquals(297, Assets.player.maxHp);
        // Down moves to the bag; wearing the 4 empties cell 0 and raises attack from the save's 40
        // to 50.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.await(18, 1);
        Play.press(Play.FIRE);
        Play.await(17, 1);
        assertEquals("the sword goes on", 4, worn[1]);
        assertEquals(0, owned[0]);
        assertEquals(50, Assets.player.attack);
        // Cell 1 holds 3, whose level exceeds the player's 4, so state 27 appears and the bag
        // keeps it.
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.await(18, 1);
        Play.press(Play.FIRE);
        Play.await(27, 1);
        assertEquals("the necklace of level 10 stays in the bag", 3, owned[1]);
        Play.press(Play.FIRE);
        Play.await(17, 1);
    }

    @Test
    public void c_itemsHealAndLeaveTheBag() throws Exception {
        // Hp 100 of 300 leaves room for the heal; the items sit in bag cells 12 and 13.
        int[] stats = Play.stats();
        stats[4] = 100;
        byte[] items = new byte[36];
        items[12] = 1;
        items[13] = 5;
        Play.continueGame(0, 4, 0, 9, 12, stats, new byte[4], new byte[36], items);
        openPanel(2, 19);
        // Four downs scroll the grid until itemTopRow is 2.
        for (int i = 0; i < 4; i++) {
            Play.press(Play.DOWN);
        }
        assertEquals(2, Play.field(Assets.class, "itemTopRow"));
        Play.press(Play.FIRE);
        Play.await(20, 1);
        Play.press(Play.FIRE);
        Play.await(19, 1);
        // The potion raises hp from 100 to 130.
        assertEquals(130, Assets.player.hp);
        byte[] window = (byte[]) Play.field(Assets.class, "itemWindow");
        assertEquals("the potion is gone", 0, window[6]);
        assertEquals("the grid still shows the rows it scrolled to", 5, window[7]);
    }

    /** Walks into the shopkeeper, reads the message and waits for the shop to slide in. */
    private static void enterShop(int key, int frames, int shop) {
        // The hold walks into the shopkeeper, fire starts the talk, closeMessage ends it, and the
        // caller's shop state must follow.
        Play.hold(key, frames);
        Play.press(Play.FIRE);
        Play.closeMessage();
        Play.await(shop, 2);
        Play.frames(10);
    }

    /** Fire on the selected shelf item, then fire on 购买; the screen it lands on. */
    private static void buy(int shop, int result) {
        // Fire opens the buy screen, state 25, and fire buys; when another screen results, a third
        // fire returns to the shop.
        Play.press(Play.FIRE);
        Play.await(25, 1);
        Play.press(Play.FIRE);
        Play.await(result, 1);
        if (result != shop) {
            Play.press(Play.FIRE);
            Play.await(shop, 1);
        }
    }

    @Test
    public void d_shopSellsAndBuys() throws Exception {
        int[] stats = Play.stats();
        // Money 15 covers one purchase, leaving 5, but not a second, which lands on state 26.
        stats[0] = 15;
        Play.continueGame(0, 4, 0, 3, 12, stats, new byte[4], new byte[36], new byte[36]);
        enterShop(Play.LEFT, 4, 22);
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        buy(22, 22);
        byte[] items = (byte[]) Play.field(Assets.class, "itemBag");
        assertEquals("bought a small potion", 1, items[0]);
        assertEquals(5, Assets.player.money);
        buy(22, 26);
        // Two lefts reach the sell side; fire opens state 24 and fire sells, so 5 plus half of the
        // price of 10 makes 10.
        Play.press(Play.LEFT);
        Play.press(Play.LEFT);
        Play.press(Play.FIRE);
        Play.await(24, 1);
        Play.press(Play.FIRE);
        Play.await(22, 1);
        assertEquals("sold for half", 10, Assets.player.money);
        assertEquals(0, items[0]);
        // Three rights and five downs run past the shelf's end; stockCursor stops at 6.
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        for (int i = 0; i < 5; i++) {
            Play.press(Play.DOWN);
        }
        assertEquals("the last shelf item that exists", 6, Play.field(Assets.class, "stockCursor"));
        Play.press(Play.SOFT_RIGHT);
        Play.await(6, 2);
    }

    @Test
    public void e_equipmentShopFillsTheBagThenRefuses() throws Exception {
        byte[] bag = new byte[36];
        // Cells 0 to 34 are filled, leaving only cell 35 free.
        java.util.Arrays.fill(bag, 0, 35, (byte) 9);
        Play.continueGame(0, 4, 0, 6, 5, Play.stats(), new byte[4], bag, new byte[36]);
        enterShop(Play.UP, 12, 23);
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        // The purchase takes money from 100 to 90; with the bag now full, the next buy is refused
        // with state 28.
        buy(23, 23);
        byte[] owned = (byte[]) Play.field(Assets.class, "equipmentBag");
        assertEquals("the last free cell takes the necklace", 1, owned[35]);
        assertEquals(90, Assets.player.money);
        buy(23, 28);
        Play.press(Play.SOFT_RIGHT);
        Play.await(6, 2);
    }

    @Test
    public void f_systemMenuSoundSaveHelpAndTitle() throws Exception {
        int[] stats = Play.stats();
        stats[0] = 77;
        // Stage 3 at 27, 1 with money 77; six frames left move to column 26, the cell checked
        // after loading.
        Play.continueGame(4, 4, 3, 27, 1, stats, new byte[4], new byte[36], new byte[36]);
        Play.hold(Play.LEFT, 6);
        // Soft right opens the system menu, state 11; down and fire toggle soundSetting to 1, and
        // the next entry returns to play.
        Play.press(Play.SOFT_RIGHT);
        Play.await(11, 1);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals((byte) 1, Play.field(Assets.class, "soundSetting"));
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.await(6, 2);
        // Back in the system menu, two ups reach the help text, state 3, and fire returns to 11.
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.UP);
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        Play.await(3, 1);
        Play.press(Play.FIRE);
        Play.await(11, 1);
        // This entry first sets confirmPending; soft right declines and stays in 11, while fire
        // and soft left go on to the title, state 2.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertTrue((Boolean) Play.field(Assets.class, "confirmPending"));
        Play.press(Play.SOFT_RIGHT);
        assertEquals(11, Assets.state);
        Play.press(Play.FIRE);
        Play.press(Play.SOFT_LEFT);
        Play.await(2, 2);
        Play.press(Play.FIRE);
        Play.await(4, 2);
        Play.frames(15);
        // Loading afterwards must restore the stage, the money 77 and the cell moved to.
        Play.choose(1);
        Play.await(6, 10);
        assertEquals("读取进度 restores the stage", 3, iApp.game.stage);
        assertEquals("and the money", 77, Assets.player.money);
        assertArrayEquals(new int[] {26, 1}, Play.cell());
    }
}
