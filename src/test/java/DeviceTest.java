/*
 * Drives the map's devices through the Play helpers. Each test restores a save at a chosen quest,
 * level, stage and cell with Play.continueGame, then moves and presses keys. It then checks the
 * player's cell, actor flags and game fields read by reflection. Methods run in name order on the
 * one MIDlet that Play.start launches, but every test here loads its own save first, so none
 * relies on what another leaves behind.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The map devices: forest doors, stones, discs, the return portal; and the boss rooms. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceTest {
    @Test
    public void a_forestDoorOpensBothHalves() throws Exception {
        // Quest 1, level 4, stage 1, at column 3, row 2; holding down walks the player into the
        // door below.
        Play.continueGame(1, 4, 1, 3, 2);
        Play.hold(Play.DOWN, 20);
        // cell() is the hitbox centre divided by 24, so row 3 means the player stopped one row
        // short.
        assertEquals("the closed door stops the player", 3, Play.cell()[1]);
        Play.press(Play.FIRE);
        assertTrue((Boolean) Play.field(iApp.game, "doorsOpened"));
        Character[] all = Play.actors();
        for (int i = 0; i < all.length; i++) {
            // Every actor of type 19 is expected to be removed exactly when its variant is 1 and
            // kept otherwise.
            if (all[i].type == 19) {
                assertEquals("door " + all[i].variant, all[i].variant == 1, all[i].removed);
            }
        }
        // The same walk that was blocked before must now pass row 4.
        Play.hold(Play.DOWN, 20);
        assertTrue(Play.cell()[1] > 4);
    }

    @Test
    public void b_struckStoneMovesOneStep() throws Exception {
        // Six frames of up move one cell, to row 25, level with the stone.
        Play.continueGame(2, 4, 2, 3, 26);
        Play.hold(Play.UP, 6);
        assertEquals(25, Play.cell()[1]);
        // The actor reference is kept so its offX can be read again after the strike.
        Character stone = Play.actor(20);
        int x = stone.offX;
        Play.hold(Play.RIGHT, 10);
        assertEquals("the stone stops the player", 3, Play.cell()[0]);
        Play.press(Play.FIRE);
        // One step is one 24-pixel cell, the size cell() divides by.
        assertEquals(x + 24, stone.offX);
    }

    @Test
    public void c_discCarriesThePlayerToTheNext() throws Exception {
        Play.continueGame(3, 4, 4, 2, 3);
        // The key is held raw instead of through hold(), so movement continues while the player
        // rides; the loop polls every 5 ms until column 12 or a 6-second limit.
        iApp.game.keyPressed(Play.RIGHT);
        long limit = System.currentTimeMillis() + 6000;
        while (Play.cell()[0] < 12 && System.currentTimeMillis() < limit) {
            Play.sleep(5);
        }
        iApp.game.keyReleased(Play.RIGHT);
        Play.frames(20);
        assertArrayEquals(new int[] {12, 2}, Play.cell());
    }

    @Test
    public void d_returnScrollOpensAPortalToTheVillageAndBack() throws Exception {
        byte[] items = new byte[36];
        items[0] = 4;
        Play.continueGame(4, 4, 3, 3, 4, Play.stats(), new byte[4], new byte[36], items);
        // Soft left opens the menu bar, state 15; two rights and fire open the panel in state 19,
        // the route MenuTest's openPanel takes.
        Play.press(Play.SOFT_LEFT);
        Play.await(15, 1);
        Play.frames(10);
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.await(19, 1);
        Play.frames(10);
        // Fire on the item opens state 20, and a second fire uses it, back to 19; the bag cell set
        // to 4 above must then read 0.
        Play.press(Play.FIRE);
        Play.await(20, 1);
        Play.press(Play.FIRE);
        Play.await(19, 1);
        assertEquals("the scroll is used up", 0, ((byte[]) Play.field(Assets.class, "itemBag"))[0]);
        assertNotNull(Play.actor(17));
        // Two soft-right presses step back from the panel to the bar, then to play, state 6.
        Play.press(Play.SOFT_RIGHT);
        Play.await(15, 2);
        Play.press(Play.SOFT_RIGHT);
        Play.await(6, 2);
        // walkToStage holds the key until the stage number changes, then waits for play to resume.
        Play.walkToStage(Play.UP);
        assertEquals(0, iApp.game.stage);
        assertNotNull("the portal waits in the village", Play.actor(17));
        // Going left through the portal from the village must land at stage 3, column 27, row 1.
        Play.walkToStage(Play.LEFT);
        assertEquals(3, iApp.game.stage);
        assertArrayEquals(new int[] {27, 1}, Play.cell());
    }

    @Test
    public void e_fallenBossOpensTheExitAndEndsTheQuest() throws Exception {
        // Attack, stats[8], is raised from 40 to 150 for a fight that fight() abandons after 40
        // seconds.
        int[] stats = Play.stats();
        stats[8] = 150;
        Play.continueGame(1, 4, 5, 4, 7, stats, new byte[4], new byte[36], new byte[36]);
        assertFalse("the exit is shut", (Boolean) Play.field(iApp.game, "doorsActive"));
        // fight() steps along the larger of the two gaps to the type 21 actor and swings until it
        // is removed, play leaves state 6 or time runs out.
        Play.fight(Play.actor(21), 40);
        Play.frames(2);
        assertTrue(iApp.game.bossDefeated);
        assertTrue("the exit opens", (Boolean) Play.field(iApp.game, "doorsActive"));
        assertEquals("the next quest", 2, Play.field(iApp.game, "questIndex"));
        // A fresh save at quest 2 on stage 6 checks that the next boss room starts with its exit
        // shut.
        Play.continueGame(2, 4, 6, 4, 7);
        assertNotNull("the second boss waits in its room", Play.actor(22));
        assertFalse((Boolean) Play.field(iApp.game, "doorsActive"));
    }

    @Test
    public void f_captainOpensTheLastRoom() throws Exception {
        // Holding up reaches the talker, and fire opens a message, state 8.
        Play.continueGame(3, 4, 7, 4, 7);
        Play.hold(Play.UP, 30);
        Play.press(Play.FIRE);
        assertEquals(8, Assets.state);
        // closeMessage presses fire while state 8 lasts, at most 100 times; the two frames let
        // questIndex advance to 4.
        Play.closeMessage();
        Play.frames(2);
        assertEquals(4, Play.field(iApp.game, "questIndex"));
        Play.hold(Play.LEFT, 20);
        Play.walkToStage(Play.UP);
        assertEquals(0, iApp.game.stage);
    }

    @Test
    public void g_finalBossCompletesTheGame() throws Exception {
        int[] stats = Play.stats();
        stats[8] = 150;
        Play.continueGame(4, 4, 8, 6, 6, stats, new byte[4], new byte[36], new byte[36]);
        Play.fight(Play.actor(21), 40);
        // After the boss falls, state 30 must come within two seconds and state 2 within ten;
        // await fails the test on either timeout.
        Play.await(30, 2);
        Play.await(2, 10);
    }
}
