import java.awt.image.BufferedImage;

import org.microemu.device.DeviceFactory;

import game.lib.core.SaveStore;
import game.lib.world.GameState;

/** Brings a started game to a stage for the world tests: a save record and "continue". */
public class WorldPlay {
    static int px() {
        return GameState.saves.getX(GameState.playerSlot, GameState.playerFlag);
    }

    static int py() {
        return GameState.saves.getY(GameState.playerSlot, GameState.playerFlag);
    }

    static int pixel(int x, int y) {
        // Reads the emulator's display image again on every call, so count and light fetch it once
        // per pixel.
        BufferedImage img = (BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) DeviceFactory
                .getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        // Drops alpha so results compare with the 0xRRGGBB constants.
        return img.getRGB(x, y) & 0xFFFFFF;
    }

    /** How many pixels of the colour the screen shows in the rectangle. */
    static int count(int color, int x0, int y0, int w, int h) {
        int n = 0;
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                if (pixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    /** How many light grey to white pixels (white text, smoothed) the rectangle shows. */
    static int light(int x0, int y0, int w, int h) {
        int n = 0;
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                int p = pixel(x, y);
                // All three channels at 0x80 or more; the shift is safe because pixel has already
                // dropped alpha.
                if ((p >> 16) >= 0x80 && (p >> 8 & 0xFF) >= 0x80 && (p & 0xFF) >= 0x80) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Waits until the colour shows in the rectangle (a particle, a blinking mark). */
    static void waitColor(String what, final int color, final int x0, final int y0, final int w, final int h)
            throws InterruptedException {
        Harness.waitFor(what, 3000, new Harness.Condition() {
            public boolean holds() {
                return count(color, x0, y0, w, h) > 0;
            }
        });
    }

    /**
     * True only in plain play: state 0, no script text, no scene change or wipe running, and the
     * screen in state 3.
     */
    static boolean playing(int stage) {
        return Harness.canvas.scene != null && Harness.canvas.scene.battleScreen != null
                && GameMain.gameState == 0 && GameState.stage.getStage() == stage
                && !GameStats.flagHud && !SceneChange.requested && !SceneChange.running
                && !GameCanvas.barWipe && screenState() == 3;
    }

    /**
     * Writes the save records as GameMain.saveGame and saveStats do: the player at x on the
     * stage's ground, flags[5] as given, and the stats.
     */
    static void save(int stage, int x, boolean flag5, int[] stats) {
        SaveStore.create("XXG", 100);
        SaveStore.writeInt(x);
        // The y: the world tests expect py() to read 255 after a continue.
        SaveStore.writeInt(255);
        SaveStore.writeByte(stage);
        SaveStore.writeByte(0);
        for (int i = 0; i < 3; i++) {
            SaveStore.writeByte(0);
        }
        for (int i = 0; i < 10 + 50; i++) {
            SaveStore.writeByte(1);
        }
        for (int i = 0; i < 10; i++) {
            // Inverted: flag5 true writes 0 into flags[5], and every other flag is 1.
            SaveStore.writeByte(i == 5 && flag5 ? 0 : 1);
        }
        SaveStore.close();
        SaveStore.create("XXGLM", 100);
        SaveStore.writeInt(1000);
        for (int i = 0; i < stats.length; i++) {
            SaveStore.writeInt(stats[i]);
        }
        SaveStore.close();
    }

    /** The stats of a fresh game with the given power and health (of at least 300). */
    static int[] stats(int power, int health) {
        // Index 1 is health and index 2 its maximum, which is at least 300; for example stats(30,
        // 70) gives 70 of 300. Index 9 takes power.
        return new int[] {1, health, Math.max(health, 300), 150, 150, 0, 100, 0, 100, power, 0, -1, 0, 0, 0, 0, 0};
    }

    /** Starts the game (free build), saves the record, and continues it from the title menu. */
    static void continueAt(int stage, int x, boolean flag5, int[] stats) throws Exception {
        Harness.start(0);
        save(stage, x, flag5, stats);
        Harness.press(Harness.RIGHT_SOFT);
        toMenu();
        // Moves to the second menu entry, "continue", before fire picks it.
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        playOn(stage);
    }

    /** Presses fire on the title until the selection menu shows with its first entry. */
    static void toMenu() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // State 5 is the menu; in state 4 fire advances the title, and any other state just runs
        // frames.
        while (titleState() != 5) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the selection menu");
            }
            if (titleState() == 4) {
                Harness.press(Harness.FIRE);
            } else {
                Harness.frames(2);
            }
        }
    }

    static int screenState() {
        try {
            // Read by reflection as a Number, so any integral type of the static field works.
            java.lang.reflect.Field f = GameScreen.class.getDeclaredField("state");
            f.setAccessible(true);
            return ((Number) f.get(null)).intValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int titleState() {
        // Gives -1 until the canvas and its menu screen exist, so toMenu keeps waiting.
        TitleScreen t = Harness.canvas == null || Harness.canvas.scene == null ? null
                : Harness.canvas.scene.menuScreen;
        if (t == null) {
            return -1;
        }
        try {
            java.lang.reflect.Field f = TitleScreen.class.getDeclaredField("previousState");
            f.setAccessible(true);
            return ((Number) f.get(t)).intValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for play on the stage, pressing fire while a script talks. */
    static void playOn(final int stage) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!playing(stage)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for play on stage " + stage);
            }
            // Fire moves on a script's text (flagHud) and the prologue (state 4).
            if (GameStats.flagHud || GameMain.gameState == 4) {
                Harness.press(Harness.FIRE);
            } else {
                Harness.frames(2);
            }
        }
    }
}
