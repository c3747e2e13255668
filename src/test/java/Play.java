import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

/**
 * Starts the MIDlet once per test class in MicroEmulator's headless host (surefire gives each
 * class its own JVM) and drives it by keys, as a player does.
 */
public class Play {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "iApp"});
            started = true;
        }
    }

    /** Presses and releases a key, then lets the game run a few frames. */
    static void press(int key) {
        hold(key, 2);
    }

    /** Holds a key for n frames. */
    static void hold(int key, int n) {
        iApp.game.keyPressed(key);
        frames(n);
        iApp.game.keyReleased(key);
        frames(2);
    }

    /** Lets the game loop run n frames. */
    static void frames(int n) {
        int seen = 0;
        int last = Assets.frameCounter;
        long limit = System.currentTimeMillis() + 300L * n + 3000;
        while (seen < n && System.currentTimeMillis() < limit) {
            sleep(5);
            if (Assets.frameCounter != last) {
                last = Assets.frameCounter;
                seen++;
            }
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to the given seconds for the screen state. */
    static void await(int state, int seconds) {
        long limit = System.currentTimeMillis() + seconds * 1000L;
        while (Assets.state != state && System.currentTimeMillis() < limit) {
            sleep(10);
        }
        assertEquals("screen state", state, Assets.state);
    }

    /**
     * Reaches the main menu: from the start it answers the music question with 否; from play it
     * goes through the system menu's 回主菜单.
     */
    static void toMainMenu() {
        start();
        if (Assets.state == 51 || Assets.state == 1 || Assets.state == 0) {
            await(0, 15);
            press(DOWN);
            press(SOFT_LEFT);
            await(2, 20);
        }
        for (int i = 0; i < 20 && Assets.state >= 8; i++) {
            if (Assets.state == 8) {
                closeMessage();
            } else {
                press(SOFT_RIGHT);
                frames(10);
            }
        }
        if (Assets.state == 6) {
            press(SOFT_RIGHT);
            press(UP);
            press(FIRE);
            press(SOFT_LEFT);
            await(2, 5);
        }
        press(FIRE);
        await(4, 3);
        frames(15);
    }

    /** Holds a direction until the player reaches another stage. */
    static void walkToStage(int key) {
        int stage = iApp.game.stage;
        iApp.game.keyPressed(key);
        long limit = System.currentTimeMillis() + 8000;
        while (iApp.game.stage == stage && System.currentTimeMillis() < limit) {
            sleep(5);
        }
        iApp.game.keyReleased(key);
        await(6, 10);
        frames(2);
    }

    /** Waits for the message to finish scrolling and closes it with fire. */
    static void closeMessage() {
        for (int i = 0; i < 100 && Assets.state == 8; i++) {
            press(FIRE);
        }
    }

    /** Walks up to the target and swings at it until it falls, for at most the given seconds. */
    static void fight(Character target, int seconds) {
        long limit = System.currentTimeMillis() + seconds * 1000L;
        while (!target.removed && Assets.state == 6 && System.currentTimeMillis() < limit) {
            Character p = Assets.player;
            int dx = target.offX + target.frameWidth / 2 - (p.offX + p.frameWidth / 2);
            int dy = target.offY + target.frameHeight - (p.offY + p.frameHeight);
            if (Math.abs(dx) > Math.abs(dy)) {
                hold(dx > 0 ? RIGHT : LEFT, 1);
            } else {
                hold(dy > 0 ? DOWN : UP, 1);
            }
            press(FIRE);
        }
    }

    /** Cycles the main menu to an entry and chooses it. */
    static void choose(int entry) {
        for (int i = 0; i < 7 && (Integer) field(Assets.class, "menuIndex") != entry; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** money, level, xp, xp of the level, hp, max hp, mana, max mana, attack, defence */
    static int[] stats() {
        return new int[] {100, 1, 0, 0, 300, 300, 100, 100, 40, 10};
    }

    /** Writes a "ROLE" record in the layout the game saves. */
    static void saveRole(int questIndex, int level, int stage, int col, int row, int[] stats, byte[] worn, byte[] bag,
            byte[] items) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(questIndex);
        out.writeInt(level);
        out.writeBoolean(true);
        out.writeInt(stage);
        out.writeInt(0);
        out.writeInt(col);
        out.writeInt(row);
        for (int i = 0; i < stats.length; i++) {
            out.writeInt(stats[i]);
        }
        byte[][] arrays = {worn, bag, items};
        for (int i = 0; i < arrays.length; i++) {
            out.writeInt(arrays[i].length);
            out.write(arrays[i]);
        }
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore("ROLE", true);
        if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
        } else {
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
    }

    /** Puts a saved game in place and continues it from the main menu (读取进度). */
    static void continueGame(int questIndex, int level, int stage, int col, int row, int[] stats, byte[] worn, byte[] bag,
            byte[] items) throws Exception {
        start();
        saveRole(questIndex, level, stage, col, row, stats, worn, bag, items);
        toMainMenu();
        choose(1);
        await(6, 10);
        frames(2);
    }

    static void continueGame(int questIndex, int level, int stage, int col, int row) throws Exception {
        continueGame(questIndex, level, stage, col, row, stats(), new byte[4], new byte[36], new byte[36]);
    }

    static Object field(Object owner, String name) {
        try {
            Class type = owner instanceof Class ? (Class) owner : owner.getClass();
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The player's cell, as the game computes it for doors: {column, row}. */
    static int[] cell() {
        Character p = Assets.player;
        return new int[] {(p.offX + p.hitboxX + p.hitboxW / 2) / 24, (p.offY + p.hitboxY + p.hitboxH / 2) / 24};
    }

    static Character[] actors() {
        Character[] all = (Character[]) field(Assets.class, "sprites");
        Character[] used = new Character[(Integer) field(Assets.class, "actorCount")];
        System.arraycopy(all, 0, used, 0, used.length);
        return used;
    }

    static Character actor(int type) {
        Character[] all = actors();
        for (int i = 0; i < all.length; i++) {
            if (all[i].type == type) {
                return all[i];
            }
        }
        return null;
    }
}
