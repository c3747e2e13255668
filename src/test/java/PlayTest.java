/*
 * Checks walking, talking and stage exits in the village. Each test restores a save at a chosen
 * quest and cell with Play.continueGame, moves with held keys, and compares the player's cell,
 * stage, screen state and fields read by reflection.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Walking and maps, talking and quests, doors and guards. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @Test
    public void a_walkScrollsAndWallsBlock() throws Exception {
        Play.continueGame(0, 4, 0, 9, 9);
        // A 6-frame hold moves exactly one 24-pixel cell, and offsetX must fall as the view
        // follows the player right.
        int x = Assets.player.offX;
        int offset = (Integer) Play.field(iApp.game, "offsetX");
        Play.hold(Play.RIGHT, 6);
        assertEquals(x + 24, Assets.player.offX);
        assertTrue("the view scrolls", (Integer) Play.field(iApp.game, "offsetX") < offset);
        // A long hold left ends against the wall at column 1.
        Play.hold(Play.LEFT, 80);
        assertEquals("the village wall stops the player", 1, Play.cell()[0]);
    }

    @Test
    public void b_guardHoldsTheExitUntilTheQuestOpensIt() throws Exception {
        // At quest 0 the player stays at 9, 18; at quest 1 the same walk reaches stage 1 at 3, 2,
        // and walking back up returns to 9, 18.
        Play.continueGame(0, 4, 0, 9, 18);
        Play.hold(Play.DOWN, 20);
        assertEquals(0, iApp.game.stage);
        assertArrayEquals(new int[] {9, 18}, Play.cell());
        Play.continueGame(1, 4, 0, 9, 18);
        Play.walkToStage(Play.DOWN);
        assertEquals("the south exit leads to the forest", 1, iApp.game.stage);
        assertArrayEquals(new int[] {3, 2}, Play.cell());
        Play.walkToStage(Play.UP);
        assertEquals(0, iApp.game.stage);
        assertArrayEquals(new int[] {9, 18}, Play.cell());
    }

    @Test
    public void c_talkOpensTheMessageAndFireClosesIt() throws Exception {
        // Level 0 save at 9, 8; four frames right reach the talker.
        Play.continueGame(0, 0, 0, 9, 8);
        Play.hold(Play.RIGHT, 4);
        Play.press(Play.FIRE);
        assertEquals(8, Assets.state);
        assertTrue("talking to the tutor starts the tutorial", Assets.tutorialStarted);
        Play.closeMessage();
        Play.await(6, 2);
    }

    @Test
    public void d_questGiverGivesTheFirstQuest() throws Exception {
        // Talking moves questIndex from 0 to 1, and among type 16 actors only variant 0 must be
        // removed.
        Play.continueGame(0, 4, 0, 4, 8);
        Play.hold(Play.RIGHT, 4);
        Play.press(Play.FIRE);
        assertEquals(8, Assets.state);
        assertEquals(1, Play.field(iApp.game, "questIndex"));
        Character[] all = Play.actors();
        for (int i = 0; i < all.length; i++) {
            if (all[i].type == 16) {
                assertEquals("only the south guard steps aside", all[i].variant == 0, all[i].removed);
            }
        }
        Play.closeMessage();
    }

    @Test
    public void e_shopkeeperOpensTheShop() throws Exception {
        // From 3, 12, four frames left reach the shopkeeper; after the talk the shop must open in
        // state 22.
        Play.continueGame(0, 4, 0, 3, 12);
        Play.hold(Play.LEFT, 4);
        Play.press(Play.FIRE);
        Play.closeMessage();
        Play.await(22, 2);
    }
}
