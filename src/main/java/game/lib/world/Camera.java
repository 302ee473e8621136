package game.lib.world;

/** The view's top-left corner in stage pixels, set by GameState.hud.update(). */
public class Camera {
    /**
     * Written only by View, in update and reset; actors and the view subtract it when drawing.
     */
    static int x;
    static int y;

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }
}
