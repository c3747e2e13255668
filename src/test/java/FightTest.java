/*
 * Checks combat by restoring saves and then swinging, casting and charging with keys, reading
 * player stats and game fields afterwards. Tests run in name order on one MIDlet. d_ loads no save
 * of its own and continues from where c_ leaves the game, so those two must stay in that order.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fighting: swings, kills and rewards, the skillFrame dash, skills and the charge bar. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    @Test
    public void a_killGivesExperienceAndLevelsUp() throws Exception {
        int[] stats = Play.stats();
        // Experience 39 and attack 100, through stats[2] and stats[8]; the kill must bring
        // experience to 40, the level-up asserted below.
        stats[2] = 39;
        stats[8] = 100;
        Play.continueGame(4, 4, 3, 3, 4, stats, new byte[4], new byte[36], new byte[36]);
        Character monster = Play.actor(5);
        Play.fight(monster, 20);
        assertTrue("the monster falls", monster.removed);
        assertEquals(0, monster.hp);
        // Level 2 lifts max hp from 300 to 310 and attack from 100 to 102.
        assertEquals("the level rises with 40 experience", 2, Assets.player.level);
        assertEquals(310, Assets.player.maxHp);
        assertEquals(102, Assets.player.attack);
        assertEquals("等级提升！", Assets.player.message);
    }

    @Test
    public void b_threeQuickSwingsChainToTheDash() throws Exception {
        Play.continueGame(0, 0, 0, 9, 12);
        boolean dashed = false;
        // Each swing is a one-frame press and release with a frame between, three in quick
        // succession.
        for (int i = 0; i < 3; i++) {
            iApp.game.keyPressed(Play.FIRE);
            Play.frames(1);
            iApp.game.keyReleased(Play.FIRE);
            Play.frames(1);
        }
        // Polls up to 20 frames for player state 3, stopping as soon as it appears.
        for (int i = 0; i < 20 && !dashed; i++) {
            dashed = Assets.player.state == 3;
            Play.frames(1);
        }
        assertTrue(dashed);
        Play.frames(20);
        assertEquals("the dash after the tutor's talk is the first tutorial step", 1, iApp.game.tutorialStep);
    }

    @Test
    public void c_skillCastSpendsManaAndFlies() throws Exception {
        Play.continueGame(0, 1, 0, 9, 12);
        // Number keys pick skills: '7' sets skill 2 and each '1' adds one, reaching 4; then '7'
        // and '0' cast, and mana drops from 100 to 90.
        Play.press('7');
        assertEquals(2, Play.field(iApp.game, "selectedSkill"));
        Play.press('1');
        Play.press('1');
        assertEquals(4, Play.field(iApp.game, "selectedSkill"));
        Play.press('7');
        Play.press('0');
        assertEquals(90, Assets.player.mana);
        assertTrue("a projectile flies", (Integer) Play.field(Assets.class, "effectCount") > 0);
        assertEquals("casting is the second tutorial step", 2, iApp.game.tutorialStep);
    }

    @Test
    public void d_fullChargeRefillsMana() throws Exception {
        // Thirty frames of fire fill the charge bar and bring mana back from 90 to 100.
        Play.hold(Play.FIRE, 30);
        assertEquals(100, Assets.player.mana);
        assertEquals("the full charge is the third tutorial step", 3, iApp.game.tutorialStep);
        // A two-frame press must leave barWidth at 0.
        Play.press(Play.FIRE);
        assertEquals("a short press charges nothing", 0, Character.barWidth);
    }

    @Test
    public void e_monstersHurtThePlayerUntilDefeat() throws Exception {
        int[] stats = Play.stats();
        // Hp 1, stats[4], so monsters win; the game must pass state 13 within 20 seconds, then
        // state 2.
        stats[4] = 1;
        Play.continueGame(4, 4, 3, 4, 4, stats, new byte[4], new byte[36], new byte[36]);
        Play.await(13, 20);
        Play.await(2, 10);
    }
}
