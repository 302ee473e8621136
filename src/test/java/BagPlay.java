import game.lib.world.GameState;

/** Brings a started game to play on stage 1 for the item, menu, shop and save tests. */
public class BagPlay {
    static GameMain game() {
        return Harness.canvas.scene.battleScreen;
    }

    /** The device soft key that gives a game key code (12 left, 13 right). */
    static int soft(int gameKey) {
        // Any code but 12 gives the right soft key.
        return gameKey == 12 ? Harness.LEFT_SOFT : Harness.RIGHT_SOFT;
    }

    static boolean playing(int stage) {
        // Play means the game screen in state 0 on the stage, with no flag HUD and no scene change
        // requested or running.
        return Harness.canvas.scene != null && game() != null && GameMain.gameState == 0
                && GameState.stage.getStage() == stage && !GameStats.flagHud
                && !SceneChange.requested && !SceneChange.running;
    }

    /** Starts the game, answers the sound prompt and starts a new game; fire runs the story. */
    static void toPlay(int loaderState) throws Exception {
        Harness.start(loaderState);
        Harness.press(Harness.LEFT_SOFT);
        fireUntil("play on stage 1", 1);
    }

    /** Presses fire until play runs on the stage (and still does a few frames later). */
    static void fireUntil(String what, final int stage) throws Exception {
        // Gives up after 40 seconds of presses.
        long end = System.currentTimeMillis() + 40000;
        // settled checks again 10 frames later, so a state that holds for only a moment does not
        // count.
        while (!(playing(stage) && settled(stage))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Harness.press(Harness.FIRE);
        }
    }

    private static boolean settled(int stage) throws InterruptedException {
        Harness.frames(10);
        return playing(stage);
    }

    /** Presses a soft key (menu or status) once the player stands still, as the game needs. */
    static void openWith(int gameKey) throws Exception {
        Harness.waitFor("the player at rest", 3000, new Harness.Condition() {
            public boolean holds() {
                int s = GameState.saves.getState(GameState.playerSlot, GameState.playerFlag);
                // States 0 and 33 count as at rest.
                return s == 0 || s == 33;
            }
        });
        Harness.press(soft(gameKey));
    }

    /** Presses a key until the condition holds, at most n times. */
    static void pressUntil(int key, int n, Harness.Condition c) throws InterruptedException {
        // The condition is checked before each press, so no press happens once it holds.
        for (int i = 0; i < n && !c.holds(); i++) {
            Harness.press(key);
        }
    }
}
