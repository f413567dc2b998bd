import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;

/**
 * Starts ThGameMIDlet in MicroEmulator's headless host, as a phone starts it, and drives the
 * running GameCanvas with key presses. The record store lives in files under target/home (see the
 * pom's surefire settings), so a stored record outlives a restart; each test begins with none.
 */
abstract class MidletTestCase {
    static final long TIMEOUT = 60000;

    interface Condition {
        boolean holds();
    }

    GameCanvas canvas;

    @Before
    public void clearRecordStore() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    @After
    public void stopMidlet() {
        if (ThGameMIDlet.instance != null) {
            ThGameMIDlet.instance.canvas.state = 0;
            await("the MIDlet to stop", new Condition() {
                public boolean holds() { return ThGameMIDlet.instance == null; }
            });
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        f.delete();
    }

    /** Starts the MIDlet with a seeded deck and returns its canvas as soon as it exists. */
    GameCanvas start(long seed) {
        RandomUtil.random.setSeed(seed);
        new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "ThGameMIDlet"});
            }
        }).start();
        await("the MIDlet to start", new Condition() {
            public boolean holds() { return ThGameMIDlet.instance != null; }
        });
        canvas = ThGameMIDlet.instance.canvas;
        return canvas;
    }

    /** Starts the MIDlet and waits for the main menu. */
    GameCanvas startAtMenu(long seed) {
        start(seed);
        awaitState(2);
        return canvas;
    }

    /** Stops the running MIDlet the way its exit does, then starts it again with the same store. */
    GameCanvas restart(long seed) {
        stopMidlet();
        return startAtMenu(seed);
    }

    static void await(String what, Condition c) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!c.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    void awaitState(final int state) {
        await("state " + state, new Condition() {
            public boolean holds() { return canvas.state == state; }
        });
    }

    void press(int... keys) {
        for (int i = 0; i < keys.length; i++) canvas.keyPressed(keys[i]);
    }

    /** Dismisses every queued message with 5, letting a portrait be painted before its key. */
    void dismissMessages() {
        while (canvas.messages.size() > 0) {
            final String first = (String) canvas.messages.firstElement();
            if (first.startsWith("girl")) {
                final int index = first.charAt(4) - '1';
                await("portrait " + first + " painted", new Condition() {
                    public boolean holds() {
                        return canvas.girlImages[index] != null && canvas.girlImages[index].image != null;
                    }
                });
            }
            press(53);
        }
    }
}
