/** A scene change: requested by a trigger, running while the bar wipe covers the screen. */
public class SceneChange {
    /**
     * Both flags are static, so only one scene change is tracked at a time.
     */
    static boolean requested;
    static boolean running;
}
