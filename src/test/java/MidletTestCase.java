import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
    private Thread loop;
    /** Both players' trick points right after the user's last card of a round, before the talon. */
    int lastTrickPoints1;
    int lastTrickPoints2;
    Player lastTrickWinner;

    @Before
    public void clearRecordStore() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    @After
    public void stopMidlet() {
        if (ThGameMIDlet.instance != null) {
            awaitLoopAsleep();
            ThGameMIDlet.instance.canvas.state = 0;
            awaitDestroyed();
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
        loop = null;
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

    /** Stores the five stats with the program's own writer, then restarts on that record. */
    GameCanvas restartWithRecord(long seed, int[] stats) {
        startAtMenu(seed);
        canvas.stats = stats;
        canvas.processRecordStore(false);
        return restart(seed);
    }

    /** The stored stats, or null when there is no record. */
    int[] storedStats() throws IOException {
        byte[] data = canvas.loadRecord("thgame", 1);
        if (data == null) return null;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int[] stats = new int[5];
        for (int i = 0; i < 5; i++) stats[i] = in.readInt();
        return stats;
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

    /**
     * Presses keys as the phone's key thread would, each while the game loop sleeps between
     * frames, so that a key never lands in the middle of a frame's work.
     */
    void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            awaitLoopAsleep();
            canvas.keyPressed(keys[i]);
        }
    }

    /** The threads running the game loop. */
    static List<Thread> loopThreads() {
        List<Thread> loops = new ArrayList<Thread>();
        Thread[] threads = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
        for (int i = 0; i < threads.length; i++) {
            StackTraceElement[] stack = threads[i].getStackTrace();
            for (int j = 0; j < stack.length; j++) {
                if (stack[j].getClassName().equals("GameCanvas") && stack[j].getMethodName().equals("run")) loops.add(threads[i]);
            }
        }
        return loops;
    }

    private void awaitLoopAsleep() {
        if (loop == null) {
            List<Thread> loops = loopThreads();
            if (!loops.isEmpty()) loop = loops.get(loops.size() - 1);
        }
        await("the game loop to sleep between frames", new Condition() {
            public boolean holds() {
                return loop == null || !loop.isAlive() || loop.getState() == Thread.State.TIMED_WAITING;
            }
        });
    }

    /** Starts a new game from the main menu and dismisses the round's messages. */
    void newGame(long seed) {
        startAtMenu(seed);
        press(53);
        dismissMessages();
    }

    /** Moves the play highlight with 6 onto the user's card at index. */
    void highlight(final int index) {
        await("the highlight on card " + index, new Condition() {
            public boolean holds() {
                if (canvas.table.findFlagged() == index) return true;
                press(54);
                return false;
            }
        });
    }

    /** Waits for the deal animation, picks the leader with 5 and dismisses its messages. */
    void pickLeader() {
        awaitDealt();
        press(53);
        dismissMessages();
    }

    void awaitDealt() {
        await("the deal animation to stop", new Condition() {
            public boolean holds() { return !canvas.table.running; }
        });
    }

    void awaitDestroyed() {
        await("the MIDlet to be destroyed", new Condition() {
            public boolean holds() { return ThGameMIDlet.instance == null; }
        });
    }

    /**
     * Bids until the bidding is won and play starts: the user raises with 1 while the bid is
     * below userLimit, then passes with 2. The hand-over's message is dismissed.
     */
    void bid(final int userLimit) {
        final TurnController game = canvas.game;
        await("the bidding to end", new Condition() {
            public boolean holds() {
                if (canvas.state != 5) return true;
                if (game.phase == 1 && game.lastKey == -1 && canvas.messages.size() == 0) press(game.bidLevel < userLimit ? 49 : 50);
                return false;
            }
        });
        // The frame that ends the bidding sets state 7, then 6 for the talon, and 7 again once the
        // talon's two cards have left the side row.
        await("the talon to be taken", new Condition() {
            public boolean holds() { return canvas.state == 7 && canvas.table.sideRow.size() == 2; }
        });
        dismissMessages();
    }

    /**
     * Plays the user's side until the round ends and the next is set up: each time it is the user's move, 5 plays the
     * highlighted card, and a refused card moves the highlight on with 6.
     */
    void playRound() {
        final TurnController game = canvas.game;
        long end = System.currentTimeMillis() + TIMEOUT * 3;
        while (canvas.state == 7 || canvas.state == 6) {
            assertTrue("the round to end", System.currentTimeMillis() < end);
            dismissMessages();
            if (canvas.state == 7 && game.phase == 2 && !canvas.table.hasActive() && canvas.table.bottomRow.size() > 0) {
                int before = canvas.table.bottomRow.size();
                press(53);
                if (canvas.table.bottomRow.size() == before) {
                    press(54);
                } else {
                    lastTrickPoints1 = game.player1.roundPoints;
                    lastTrickPoints2 = game.player2.roundPoints;
                    lastTrickWinner = game.activePlayer();
                }
            }
            Thread.yield();
        }
        // The frame that ended the round is still starting the next one.
        awaitLoopAsleep();
    }

    /** Dismisses every queued message with 5, letting a portrait be painted before its key. */
    void dismissMessages() {
        await("the messages to be dismissed", new Condition() {
            public boolean holds() {
                if (canvas.messages.size() == 0) return true;
                String first = (String) canvas.messages.firstElement();
                if (first.startsWith("girl")) {
                    SpriteImage portrait = canvas.girlImages[first.charAt(4) - '1'];
                    if (portrait == null || portrait.image == null) return false;
                }
                press(53);
                return false;
            }
        });
    }
}
