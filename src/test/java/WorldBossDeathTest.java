/*
 * Drives one continued game on stage 23, starting with low health, through three steps that share
 * the running emulator. The steps check the blinking border, then a fire attack that damages the
 * boss, then the player's death and quitting from the die screen. NAME_ASCENDING makes the a_, b_
 * and c_ prefixes the run order, and b_ and c_ start no game of their own, so each acts on the
 * state the one before it left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A continued game on stage 23 with little health: the red border, the boss bar when the boss
 * is hit, and death: the die screen, whose back key quits (free build).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldBossDeathTest {
    /**
     * Compared with WorldPlay.pixel values, which are masked to 24 bits, so no alpha byte takes
     * part.
     */
    static final int RED = 0xFF0000;

    @Test
    public void a_lowHealthBlinksTheRedBorder() throws Exception {
        // WorldPlay.stats gives health 70 against a maximum of max(70, 300) = 300, and the player
        // starts at x 300 on stage 23.
        WorldPlay.continueAt(23, 300, false, WorldPlay.stats(30, 70));
        assertTrue(GameStats.flashing);
        // seen[0] counts frames where the left-edge pixel at 0,160 is not red, and seen[1] frames
        // where it is; the border passes as blinking only once both have been sampled within 3
        // seconds.
        final int[] seen = new int[2];
        Harness.waitFor("the border shown and hidden", 3000, new Harness.Condition() {
            public boolean holds() {
                seen[WorldPlay.pixel(0, 160) == RED ? 1 : 0]++;
                return seen[0] > 0 && seen[1] > 0;
            }
        });
    }

    @Test
    public void b_hittingTheBossShowsItsBar() throws Exception {
        // Fire is held down for the whole wait rather than pressed once, so attacks keep landing
        // until the bar shows; it is released only afterwards.
        Harness.canvas.keyPressed(Harness.FIRE);
        Harness.waitFor("the boss bar", 3000, new Harness.Condition() {
            public boolean holds() {
                // The flags alone are not enough: some red pixel must also be drawn in the 75x2
                // strip at 25,59.
                return GameMain.targetBarShown && GameMain.targetType == 7
                        && WorldPlay.count(RED, 25, 59, 75, 2) > 0;
            }
        });
        Harness.canvas.keyReleased(Harness.FIRE);
        assertTrue(GameMain.targetHealth < GameMain.targetHealthMax);
        // The health the bar reports must equal column 1 of sceneStats row 1.
        assertEquals(GameMain.sceneStats[1][1], GameMain.targetHealth);
    }

    @Test
    public void c_deathShowsDieScreenWhoseBackKeyQuits() throws Exception {
        // No key is pressed here; within 10 seconds the game itself must bring the low health to
        // 0.
        Harness.waitFor("the die screen", 10000, new Harness.Condition() {
            public boolean holds() {
                return GameMain.gameState == 9;
            }
        });
        assertEquals(0, GameStats.stats[GameStats.IDX_HEALTH]);
        Harness.waitFor("the die screen's text in white on black", 3000, new Harness.Condition() {
            public boolean holds() {
                // The whole 240x100 band at 0,100 must be black (colour 0), and the 200x15 strip
                // at 20,20 must hold some light text pixels.
                return WorldPlay.count(0, 0, 100, 240, 100) == 240 * 100 && WorldPlay.light(20, 20, 200, 15) > 0;
            }
        });
        // Fire does not leave the die screen, so the state is still 9.
        Harness.press(Harness.FIRE);
        assertEquals(9, GameMain.gameState);
        // Only the right soft key ends the game, which shows as GameCanvas.running turning false.
        Harness.press(Harness.RIGHT_SOFT);
        Harness.waitFor("the game to quit", 3000, new Harness.Condition() {
            public boolean holds() {
                return !GameCanvas.running;
            }
        });
        assertFalse(GameCanvas.running);
    }
}
