/*
 * Starts a new game from the title and follows it from the prologue to play on stage 1, then into
 * the map page and back. The tests run in name order and share one emulator, so each picks up
 * where the previous one stopped. b_ waits out the prologue that a_ reached, and c_ uses the
 * battle screen that b_ left in play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.lib.world.Camera;
import game.lib.world.GameState;

/** A new game: the prologue, the wipe to stage 1 and its petals, and the map page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldNewGameTest {
    /**
     * Compared with 24-bit pixel values; petals are looked for in the play area below y 30.
     */
    static final int PETAL = 0xFF247B;
    static final int MARKER = 0xFF0000;

    @Test
    public void a_newGameEntersBattleWithPrologueAndPlayerAtEntry() throws Exception {
        Harness.start(0);
        // One right soft key press on the first screen; WorldPlay.toMenu then reaches the
        // selection menu, where fire takes its first entry.
        Harness.press(Harness.RIGHT_SOFT);
        WorldPlay.toMenu();
        Harness.press(Harness.FIRE);
        Harness.waitFor("the prologue", 10000, new Harness.Condition() {
            public boolean holds() {
                return Harness.canvas.scene.battleScreen != null && GameMain.gameState == 4;
            }
        });
        // The prologue runs as stage 0, with the player at entry 0 just above the ground line
        // (ground - 1) and a single entry in the player's slot.
        assertEquals(0, GameState.stage.getStage());
        assertEquals(GameState.stage.getEntryX(0), WorldPlay.px());
        assertEquals(GameState.stage.getGround() - 1, WorldPlay.py());
        assertEquals(1, GameState.saves.getCount(GameState.playerSlot));
    }

    @Test
    public void b_prologueWipesToStage1WithPetals() throws Exception {
        final boolean[] wiped = new boolean[1];
        // A hand-written loop instead of Harness.waitFor, because each pass must act: it presses
        // fire while flagHud is set to move the script on, and otherwise runs one frame.
        long end = System.currentTimeMillis() + 30000;
        while (!WorldPlay.playing(1)) {
            assertTrue("play on stage 1", System.currentTimeMillis() < end);
            // closeWipe may be set for only a few frames, so it is sampled on every pass and
            // latched with |=.
            wiped[0] |= GameCanvas.closeWipe;
            if (GameStats.flagHud) {
                Harness.press(Harness.FIRE);
            } else {
                Harness.frames(1);
            }
        }
        assertTrue(wiped[0]);
        // once the stage's script is over, the stage shows its name
        assertTrue(Harness.canvas.scene.battleScreen.sceneNameShowing);
        assertEquals(GameState.stage.getEntryX(0), WorldPlay.px());
        assertEquals(1, GameMain.weatherKind);
        WorldPlay.waitColor("petals", PETAL, 0, 30, 240, 220);
        // After the script the view follows the player again.
        Harness.hold(Harness.RIGHT, 40);
        // After 40 frames held right, the camera sits 120 pixels left of the player, half of the
        // 240-pixel width.
        assertEquals(WorldPlay.px() - 120, Camera.getX());
    }

    @Test
    public void c_mapPageBlinksAndScrollsWhileHeld() throws Exception {
        // scrollX is read on this instance while the map page is open.
        final GameMain game = Harness.canvas.scene.battleScreen;
        // The '0' key opens the map page (state 8), and pressed again it returns to state 0.
        Harness.press('0');
        Harness.waitFor("the map page", 2000, new Harness.Condition() {
            public boolean holds() {
                return GameMain.gameState == 8;
            }
        });
        // stage 1's marker: hotspotsB[0] inside the map frame at 62, 110
        final int[] seen = new int[2];
        Harness.waitFor("the marker shown and hidden", 3000, new Harness.Condition() {
            public boolean holds() {
                // Sampled once per condition check: any red pixel in the 3x3 box at 89,159 counts
                // as shown and none as hidden, and both are needed.
                seen[WorldPlay.count(MARKER, 89, 159, 3, 3) > 0 ? 1 : 0]++;
                return seen[0] > 0 && seen[1] > 0;
            }
        });
        Harness.canvas.keyPressed(Harness.RIGHT);
        // After 6 frames held, the map has started moving, and after 4 more it has moved further,
        // so it keeps scrolling while the key is held.
        Harness.frames(6);
        int moving = game.scrollX;
        assertTrue(moving > 0);
        Harness.frames(4);
        assertTrue(game.scrollX > moving);
        Harness.canvas.keyReleased(Harness.RIGHT);
        // 3 frames after release allow for the last step; after that, 6 more frames must leave
        // scrollX unchanged.
        Harness.frames(3);
        int stopped = game.scrollX;
        Harness.frames(6);
        assertEquals(stopped, game.scrollX);
        Harness.press('0');
        Harness.waitFor("play again", 2000, new Harness.Condition() {
            public boolean holds() {
                return GameMain.gameState == 0;
            }
        });
    }
}
