/*
 * Keeps one MMAPI player in static fields. load closes any earlier player, then creates, realizes
 * and prefetches a new one from a resource. The other calls act on the player only while one
 * exists. open also closes the player and records a name, but loads nothing, so getSource reports
 * a name only after load.
 */
package game.lib.core;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** One MMAPI player at a time, shared through static calls. */
public class SoundPlayer {
    private static Player player;
    private static String source;

    /** Starts a new session: any earlier player is closed. */
    public static void open(String name, int count) {
        close();
        source = name;
    }

    public static void load(String path, String mime) throws IOException, MediaException {
        // Closing first releases the player being replaced instead of just dropping it from the
        // field.
        close();
        InputStream in = SoundPlayer.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing resource " + path);
        }
        source = path;
        player = Manager.createPlayer(in, mime);
        // Realize and prefetch leave the player in PREFETCHED, ready for start.
        player.realize();
        player.prefetch();
    }

    public static void setLooping(boolean loop) {
        if (player != null) {
            // In MMAPI, -1 loops without end and 1 plays once.
            player.setLoopCount(loop ? -1 : 1);
        }
    }

    public static void setVolume(int level) {
        if (player != null) {
            // A player may offer no volume control; the lookup then gives null and the level is
            // skipped.
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(level);
            }
        }
    }

    public static void start() throws MediaException {
        if (player != null) {
            player.start();
        }
    }

    public static void stop() throws MediaException {
        if (player != null) {
            player.stop();
        }
    }

    public static void close() {
        if (player != null) {
            player.close();
            // Clearing the field makes getState return -1 and getSource return null.
            player = null;
        }
    }

    /** The player's state (Player.STARTED while playing), or -1 when none is loaded. */
    public static int getState() {
        return player == null ? -1 : player.getState();
    }

    public static String getSource() {
        return player == null ? null : source;
    }
}
