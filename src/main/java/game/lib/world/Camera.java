package game.lib.world;

/** SKELETON: the view's top-left corner in stage pixels. */
public class Camera {
    static int x;
    static int y;

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }
}
