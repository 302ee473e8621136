/*
 * Walks one game through its title screens in name order: loading, intro, title, the seven-entry
 * selection menu and each page it opens, the pause page and the menu music. Screens are checked on
 * the emulator's display image. pixel reads one colour, and drawn reports whether a rectangle
 * holds anything other than black or a background colour. screenState, titleState, slot and player
 * read private fields of GameScreen, TitleScreen and SoundPlayer by reflection. expect waits up to
 * 5 seconds for a condition, which is written as a lambda.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import game.lib.core.SoundPlayer;
import game.lib.core.TileLayer;

/**
 * The title and its menus in one game, as a player goes through them: the loading screen, the
 * intro, the title, the selection menu and each page it opens, the pause page and the menu
 * music. Screens are checked on the emulator's display image (the placeholder art's colours).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    /**
     * These are the background colours: black for the pause page, and separate ones for the pages
     * and the title.
     */
    static final int BLACK = 0, PAGE_BACK = 0x102040, TITLE_BACK = 0x402060;
    // title0..6.dat's colours: the menu entry drawn at the bottom of the selection menu
    static final int[] ENTRY = {0xC03030, 0x30A040, 0x3050C0, 0xE0C040, 0x40C0C0, 0xA040A0, 0xE08030};

    @Test
    public void a_loadingBarAndRingBeforeTheMenu() throws Exception {
        Harness.start(0);
        expect("the sound prompt", () -> TitleScreen.soundPrompt.active);
        // Only a press is sent here, and the release comes after the answer; pendingKey is read in
        // between.
        Harness.canvas.keyPressed(Harness.LEFT_SOFT); // sound on
        Harness.waitFor("the answer", 2000, () -> TitleScreen.soundPrompt.finished);
        assertEquals("the answer's key is not handed on to the game", 125, Harness.canvas.pendingKey);
        Harness.canvas.keyReleased(Harness.LEFT_SOFT);
        expect("the bar and the ring on the loading screen",
                () -> screenState() == 1 && drawn(70, 302, 100, 1) && drawn(70, 110, 100, 100));
        Harness.waitFor("the menu screen", 10000, () -> screenState() == 2);
    }

    @Test
    public void b_introThenBlinkingTitleThenMenuCyclesBothWays() throws Exception {
        expect("the intro animation", () -> titleState() == 3);
        Harness.waitFor("the intro's end", 10000, () -> titleState() == 4);
        // The intro's last frame is 79.
        assertEquals(79, Harness.canvas.scene.menuScreen.intro.currentFrame);
        // The checks run only while pixel (5, 5) has the title background. seen[1] is set when the
        // prompt area has something drawn, and seen[0] when it is plain, so both being true proves
        // that the prompt blinks.
        boolean[] seen = new boolean[2];
        expect("the prompt shown and hidden", () -> {
            if (pixel(5, 5) == TITLE_BACK) {
                seen[drawn(100, 290, 40, 15, TITLE_BACK) ? 1 : 0] = true;
            }
            return seen[0] && seen[1];
        });
        Harness.press(Harness.FIRE);
        expect("the selection menu", () -> titleState() == 5 && shows(0));
        // Traced, the keys go 0 to 1 by right, 1 to 0 and then 0 to 6 by left (wrapping), 6 to 0
        // by '6', 0 to 6 by '4' and 6 to 0 by right. So '6' and '4' move like right and left, and
        // the menu wraps at both ends.
        int[] keys = {Harness.RIGHT, Harness.LEFT, Harness.LEFT, '6', '4', Harness.RIGHT};
        int[] entries = {1, 0, 6, 0, 6, 0};
        for (int i = 0; i < keys.length; i++) {
            int e = entries[i];
            Harness.press(keys[i]);
            expect("menu entry " + e, () -> shows(e));
        }
    }

    @Test
    public void c_soundPageTurnsMenuMusicOffAndOn() throws Exception {
        expect("the menu track playing", () -> playing());
        // The first Player is kept so the test can check that turning music off closes it, rather
        // than only stopping it.
        Player first = player();
        select(3);
        expect("the sound page", () -> titleState() == 6);
        Harness.press(Harness.LEFT_SOFT);
        expect("music off, the track closed and let go", () -> !TitleScreen.menuMusicOn
                && first.getState() == Player.CLOSED && SoundPlayer.getState() == -1);
        Harness.press(Harness.LEFT_SOFT);
        expect("music on, the track loaded and started", () -> TitleScreen.menuMusicOn && playing());
        back();
    }

    @Test
    public void d_helpPagesThroughItsText() throws Exception {
        select(4);
        expect("the help page", () -> titleState() == 7);
        TileLayer box = GameScreen.textBox;
        // The help text starts on page 1 with at least three pages. Down and '8' step forward, up
        // steps back, and leaving the page empties the box.
        assertEquals(1, box.currentPage());
        assertTrue(box.pageCount() >= 3);
        expect("the text in white and \"n / total\" drawn",
                () -> WorldPlay.light(15, 40, 100, 30) > 0 && drawn(205, 280, 30, 15));
        int[] keys = {Harness.DOWN, '8', Harness.UP};
        int[] pages = {2, 3, 2};
        for (int i = 0; i < keys.length; i++) {
            int p = pages[i];
            Harness.press(keys[i]);
            expect("page " + p, () -> box.currentPage() == p);
        }
        back();
        assertTrue(box.isEmpty());
    }

    @Test
    public void e_aboutShowsItsText() throws Exception {
        select(5);
        expect("the about page", () -> titleState() == 8);
        assertTrue(GameLoader.pager.getPageCount() > 0);
        assertTrue(GameLoader.aboutText.startsWith("\u5173\u4e8e"));
        expect("the about text drawn", () -> drawn(15, 40, 100, 30));
        back();
    }

    @Test
    public void f_continueWithoutSaveAndNewGameWithSave() throws Exception {
        select(1);
        expect("the no-save notice", () -> titleState() == 10);
        back();
        // A one-byte record in the "XXG" store makes a save exist. New game then asks before
        // overwriting (state 12), whereas continue without the record gave the no-save notice
        // (state 10).
        RecordStore rs = RecordStore.openRecordStore("XXG", true);
        rs.addRecord(new byte[] {1}, 0, 1);
        rs.closeRecordStore();
        select(0);
        expect("the overwrite confirmation", () -> titleState() == 12);
        back();
    }

    @Test
    public void g_pausePageWhenHiddenAndFireContinues() throws Exception {
        Display display = Display.getDisplay(Harness.midlet);
        // Showing another screen hides the canvas and pauses the game: screen state 0, with the
        // music player left PREFETCHED. Showing the canvas again brings up the pause page with two
        // lines on black, and fire resumes the menu and its music.
        display.setCurrent(new Form("call"));
        expect("the pause state, music stopped",
                () -> screenState() == 0 && SoundPlayer.getState() == Player.PREFETCHED);
        display.setCurrent(Harness.canvas);
        expect("the pause page's two lines",
                () -> pixel(5, 5) == BLACK && drawn(60, 150, 120, 14) && drawn(60, 175, 120, 14));
        Harness.press(Harness.FIRE);
        expect("the menu again, music playing", () -> screenState() == 2 && playing());
    }

    @Test
    public void h_menuMusicReleasedWhenTheScreenChanges() throws Exception {
        Player menu = player();
        // Continue now finds the save made in the previous test, and leaving the menu must close
        // the menu's Player.
        select(1); // continue, with the save made above
        expect("the menu track closed", () -> menu.getState() == Player.CLOSED);
        assertTrue(TitleScreen.continueGame);
    }

    static void expect(String what, Harness.Condition c) throws InterruptedException {
        Harness.waitFor(what, 5000, c);
    }

    /** Moves right through the menu to the given entry and presses fire. */
    static void select(int entry) throws Exception {
        // The menu is stepped at most 10 times, so a missing entry cannot loop forever. Each step
        // waits for the slot to change before the next press.
        for (int i = 0; i < 10 && slot() != entry; i++) {
            int s = slot();
            Harness.press(Harness.RIGHT);
            expect("the next entry", () -> slot() != s);
        }
        Harness.press(Harness.FIRE);
    }

    static void back() throws Exception {
        Harness.press(Harness.RIGHT_SOFT);
        expect("the menu again", () -> titleState() == 5);
    }

    static boolean shows(int entry) {
        return slot() == entry && pixel(120, 290) == ENTRY[entry];
    }

    static boolean playing() {
        return "/menu.mid".equals(SoundPlayer.getSource()) && SoundPlayer.getState() == Player.STARTED;
    }

    static boolean drawn(int x0, int y0, int w, int h) {
        return drawn(x0, y0, w, h, PAGE_BACK);
    }

    /** True when some pixel of the rectangle is neither black nor the background colour. */
    static boolean drawn(int x0, int y0, int w, int h, int background) {
        // The display image is MicroEmulator's J2SE mutable image, which wraps a BufferedImage;
        // the & 0xFFFFFF on each pixel drops the alpha byte.
        BufferedImage img = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice()
                .getDeviceDisplay().getDisplayImage()).getImage();
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                int p = img.getRGB(x, y) & 0xFFFFFF;
                if (p != BLACK && p != background) {
                    return true;
                }
            }
        }
        return false;
    }

    static int pixel(int x, int y) {
        return ((BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay()
                .getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    static int screenState() {
        return ((Number) field(GameScreen.class, null, "state")).intValue();
    }

    static int titleState() {
        // titleState gives -1 until the scene and its menu screen exist.
        TitleScreen t = Harness.canvas.scene == null ? null : Harness.canvas.scene.menuScreen;
        return t == null ? -1 : ((Number) field(TitleScreen.class, t, "previousState")).intValue();
    }

    static int slot() {
        return ((Number) field(TitleScreen.class, Harness.canvas.scene.menuScreen, "titleSlot")).intValue();
    }

    static Player player() {
        return (Player) field(SoundPlayer.class, null, "player");
    }

    /**
     * Private fields are read by reflection, with o null for a static field. Any failure becomes a
     * RuntimeException, so the calling test fails.
     */
    static Object field(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
