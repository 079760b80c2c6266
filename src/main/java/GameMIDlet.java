import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Holds the single MIDlet instance and its Display in statics so other classes can quit, open URLs
 * or vibrate without a reference.
 */
public class GameMIDlet extends MIDlet {
    private static GameMIDlet instance;
    private static Display display;
    public static boolean vibratedThisFrame;

    public GameMIDlet() {
        instance = this;
        display = Display.getDisplay(instance);
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        System.gc();
    }

    public final void pauseApp() {
    }

    public final void startApp() throws MIDletStateChangeException {
        display.setCurrent(GameCanvas.getInstance());
    }

    public static void quit() {
        try {
        	// Runs destroyApp before notifyDestroyed; instance is cleared afterwards, so any later
        	// static call here throws a NullPointerException.
        	instance.destroyApp(false);
        	instance.notifyDestroyed();
            instance = null;
            return;
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
            return;
        }
    }

    public static boolean openUrl(String url) {
        try {
            // platformRequest returns false when the request was handled at once and true when it
            // waits for the MIDlet to exit; only an exception it throws makes this method return
            // false.
            instance.platformRequest(url);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static void vibrate(int duration) {
        display.vibrate(duration);
    }
}
