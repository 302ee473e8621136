/*
 * Acts as the MIDlet entry point. The constructor gets the Display and builds a GameCanvas before
 * setting ready. startApp starts the canvas only once ready is true and then shows it. pauseApp
 * forwards to hideNotify. openUrl passes a URL to platformRequest and clears GameCanvas.running if
 * that throws.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMid extends MIDlet {
    private GameCanvas canvas = null;
    boolean ready = false;
    Display display;

    public MainMid() {
        this.ready = false;
        this.display = Display.getDisplay(this);
        this.canvas = new GameCanvas(this);
        this.ready = true;
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }

    protected void pauseApp() {
        this.canvas.hideNotify();
    }

    protected void startApp() throws MIDletStateChangeException {
        if (this.ready) {
            this.canvas.start();
        }
        this.display.setCurrent(this.canvas);
    }

    public void openUrl(String str) {
        try {
            platformRequest(str);
        } catch (Exception e) {
            GameCanvas.running = false;
            e.printStackTrace();
        }
    }
}
