import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;

/**
 * Runs the real game in MicroEmulator headless (through GameLauncher, as the README's start does)
 * in this JVM, and presses the phone's keys on its canvas. One game per JVM: Surefire gives each
 * test class its own.
 */
public class Harness {
    /**
     * These are the key codes the canvas receives from the soft keys, fire and the arrows. FRAME
     * is the number of milliseconds slept per frame.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5;
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static final int FRAME = 55;

    public static MainMid midlet;
    public static GameCanvas canvas;

    /**
     * Starts the game with the JAD's Loader-State set to loaderState; waits for its canvas and
     * the sound prompt before the title.
     */
    public static synchronized void start(int loaderState) throws Exception {
        // Only one game can run per JVM, so a second call keeps the game already started.
        if (canvas != null) {
            return;
        }
        // The JAD is copied to a temporary file with its Loader-State value swapped, and game.jad
        // itself is left unchanged.
        String jad = new String(Files.readAllBytes(Paths.get("game.jad")), "UTF-8")
                .replaceAll("Loader-State: \\d", "Loader-State: " + loaderState);
        File tmp = File.createTempFile("game", ".jad");
        tmp.deleteOnExit();
        FileWriter w = new FileWriter(tmp);
        w.write(jad);
        w.close();
        // The 240x320 screen size matters: the pixel positions the tests sample assume it.
        GameLauncher.main(new String[] {"--headless", "--usesystemclassloader",
                "--resizableDevice", "240", "320", "--propertiesjad", tmp.getPath(), "MainMid"});
        waitFor("the game's canvas", 10000, new Condition() {
            public boolean holds() {
                Object m = MIDletBridge.getCurrentMIDlet();
                if (m instanceof MainMid) {
                    Displayable d = Display.getDisplay((MainMid) m).getCurrent();
                    // The canvas counts only once it is the current displayable. midlet and canvas
                    // are set together, so a non-null canvas means both are ready.
                    if (d instanceof GameCanvas) {
                        midlet = (MainMid) m;
                        canvas = (GameCanvas) d;
                    }
                }
                return canvas != null;
            }
        });
        // Start returns only at the active sound prompt, the one state every test begins from.
        waitFor("the sound prompt", 5000, new Condition() {
            public boolean holds() {
                return TitleScreen.soundPrompt != null && TitleScreen.soundPrompt.active;
            }
        });
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits until the condition holds; fails the test with what was awaited after timeoutMs. */
    public static void waitFor(String what, int timeoutMs, Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!c.holds()) {
            // The condition is tested before the deadline, so a condition met on the last poll
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    public static void frames(int n) throws InterruptedException {
        Thread.sleep((long) n * FRAME);
    }

    /**
     * Presses and releases a device key. In play each is waited for until the game has taken it
     * or has stopped (the title's sound prompt runs before that, so there a few frames are given).
     */
    public static void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        taken(true);
        frames(1);
        canvas.keyReleased(key);
        taken(false);
        frames(1);
    }

    private static void taken(final boolean press) throws InterruptedException {
        // With no scene yet, the sound prompt takes keys without the handshake below, so two
        // frames are simply allowed.
        if (canvas.scene == null) {
            frames(2);
            return;
        }
        waitFor("the game to take the key", 5000, new Condition() {
            public boolean holds() {
                // The wait also ends when the game has stopped, so a key that quits the game does
                // not time out.
                return !GameCanvas.running
                        || (press ? canvas.pendingKey : canvas.releasedKey) == 125;
            }
        });
    }

    /** Holds a device key down for n frames. */
    public static void hold(int key, int n) throws InterruptedException {
        // Hold skips the handshake. The key stays down for n frames of wall time, so the distance
        // moved varies with the timing.
        canvas.keyPressed(key);
        frames(n);
        canvas.keyReleased(key);
        frames(2);
    }
}
