import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet keeps a static instance so other code can end the application through shutdown.
 */
public class ThGameMIDlet extends MIDlet {
    GameCanvas canvas = new GameCanvas();
    static ThGameMIDlet instance;

    public ThGameMIDlet() {
        instance = this; // singleton
    }

    public void startApp() {
        // A resume after pauseApp calls startApp again, while the first start's loop still runs.
        if (Display.getDisplay(this).getCurrent() != canvas) canvas.startThread();
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Call this at most once, because it clears instance and a second call would find it null.
     */
    public static void shutdown() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
