/*
 * Continues a saved game on stage 10 at x 60 with power 2000 and health 3000. In name order over
 * one emulator it checks the restored position and weather, then drawing and movement, then a
 * fight up to ten kills, then the exit to stage 15. Each test acts on the state the previous one
 * left, so d_ walks right from wherever c_'s fighting moved the player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.lib.world.Camera;
import game.lib.world.GameState;

/**
 * A continued game on stage 10: the player at the saved point, walking, jumping and the view,
 * the layers and the HUD, fighting with the kill-count hint and level-up, and the exit to stage
 * 15 with its skill flag and rain.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldPlayTest {
    /**
     * Particle and body colours, compared with 24-bit pixel values.
     */
    static final int SNOW = 0xF1FFC6;
    static final int RAIN = 0xA7A7A7;
    static final int BODY = 0x2050C0;

    /** The yellow pixels of the stage-10 hint at the top right. */
    static int hint() {
        // Counts yellow pixels in the 140x22 area at 100,36, near the top right of the 240-wide
        // screen.
        int n = 0;
        for (int y = 36; y < 58; y++) {
            for (int x = 100; x < 240; x++) {
                int c = WorldPlay.pixel(x, y);
                // A pixel counts as yellow when its red and green are both above 0xC0 and its blue
                // is below 0x80.
                if ((c >> 16) > 0xC0 && ((c >> 8) & 0xFF) > 0xC0 && (c & 0xFF) < 0x80) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void a_continuedGameAtSavedPointWithSnow() throws Exception {
        // With flag5 true, save writes 0 as flags[5] instead of 1.
        WorldPlay.continueAt(10, 60, true, WorldPlay.stats(2000, 3000));
        assertEquals(60, WorldPlay.px());
        assertEquals(255, WorldPlay.py());
        // Stage 10 sets weather 2, whose snow colour must then show in the play area.
        assertEquals(2, GameMain.weatherKind);
        WorldPlay.waitColor("snow", SNOW, 0, 30, 240, 220);
        // no door answered in this run: the seal (tag 53) whole and its barrier (tag 103) shown
        assertEquals(53, GameState.saves.getTag(1, 11));
        assertEquals(0, GameState.saves.getState(1, 11));
        assertFalse(GameState.saves.isHidden(1, 12));
    }

    @Test
    public void b_walksJumpsLayersAndHudDraw() throws Exception {
        // the player over the stage, the door of layer 1 behind, the HUD bars over all
        Harness.waitFor("the player drawn", 2000, new Harness.Condition() {
            public boolean holds() {
                // The player's screen column is its world x minus the camera x, and the pixel at
                // row 240 in that column must be the body colour.
                return WorldPlay.pixel(WorldPlay.px() - Camera.getX(), 240) == BODY;
            }
        });
        // More than 500 of the 28x48 box centred on world x 120 must be the door colour, so layer
        // 1 is drawn.
        assertTrue(WorldPlay.count(0x7A4A20, 120 - Camera.getX() - 14, 208, 28, 48) > 500);
        // The HUD drawn over 45,10 must hide that background colour.
        assertTrue(WorldPlay.pixel(45, 10) != 0xC8D4E0);
        assertTrue(hint() > 0);
        int x = WorldPlay.px();
        // Six frames held left must move the player; six held right bring it back near its start,
        // where the camera stays at 0.
        Harness.hold(Harness.LEFT, 6);
        assertTrue(WorldPlay.px() < x);
        Harness.hold(Harness.RIGHT, 6);
        assertEquals(0, Camera.getX());
        // One up press jumps: y leaves the ground at 255, and then must come back to it.
        Harness.press(Harness.UP);
        assertTrue(WorldPlay.py() < 255);
        Harness.waitFor("the landing", 2000, new Harness.Condition() {
            public boolean holds() {
                return WorldPlay.py() == 255;
            }
        });
    }

    @Test
    public void c_fightingKillsCountsHintAndLevel() throws Exception {
        final int[] seen = new int[3];
        // Each pass attacks for 6 frames and then walks right for 6, so new monsters come within
        // reach; the loop gives up after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (Level.killCount < 10) {
            assertTrue("ten kills", System.currentTimeMillis() < end);
            Harness.canvas.keyPressed(Harness.FIRE);
            for (int i = 0; i < 6; i++) {
                Harness.frames(1);
                // seen keeps the largest pending-text count and the highest combo score reached,
                // and the last target type the bar showed.
                seen[0] = Math.max(seen[0], GameMain.pending.size());
                seen[1] = Math.max(seen[1], GameMain.comboScore);
                seen[2] = GameMain.targetBarShown ? GameMain.targetType : seen[2];
            }
            Harness.canvas.keyReleased(Harness.FIRE);
            Harness.hold(Harness.RIGHT, 6);
        }
        assertTrue(seen[0] > 0);
        assertTrue(seen[1] > 1);
        // The combo must have passed 1, and the bar must have shown a target of type 3 to 5.
        assertTrue(seen[2] >= 3 && seen[2] <= 5);
        Harness.frames(3);
        // Once ten kills are counted, the yellow hint is gone within a few frames.
        assertEquals(0, hint());
        assertTrue(GameStats.stats[GameStats.IDX_LEVEL] > 1);
        // The experience needed for the next level is 100 times the current level.
        assertEquals(GameStats.stats[GameStats.IDX_LEVEL] * 100, GameStats.stats[GameStats.IDX_EXP_MAX]);
    }

    @Test
    public void d_exitWipesToStage15AtEntryWithSkillAndRain() throws Exception {
        // playerFlag is kept to check that the player's entry survives the stage change.
        final int player = GameState.playerFlag;
        final boolean[] wiped = new boolean[1];
        Harness.canvas.keyPressed(Harness.RIGHT);
        Harness.waitFor("the wipe", 20000, new Harness.Condition() {
            public boolean holds() {
                // The |= latches a closeWipe that may be set only briefly, and returns true once
                // it has been seen.
                return wiped[0] |= GameCanvas.closeWipe;
            }
        });
        Harness.canvas.keyReleased(Harness.RIGHT);
        // playOn presses fire through any script on stage 15 until play starts.
        WorldPlay.playOn(15);
        assertEquals(player, GameState.playerFlag);
        assertEquals(GameState.stage.getEntryX(0), WorldPlay.px());
        assertEquals(255, WorldPlay.py());
        // Layer 1 of stage 15 holds 3 entries, the same count WorldRulesTest checks after a tick.
        assertEquals(3, GameState.saves.getCount(1));
        // Entering stage 15 sets IDX_FLAG_F to 1.
        assertEquals(1, GameStats.stats[GameStats.IDX_FLAG_F]);
        assertEquals(3, GameMain.weatherKind);
        WorldPlay.waitColor("rain", RAIN, 0, 30, 240, 220);
    }
}
