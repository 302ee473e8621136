import java.util.Vector;

import game.lib.core.ScreenGraphics;
import game.lib.core.TileLayer;
import game.lib.data.task.TaskLog;
import game.lib.world.Camera;
import game.lib.world.GameState;

/**
 * The story scripts: show() starts one, update() steps it once a frame, the instance draws it
 * (text box, portraits, bubbles, choices, screen effects, soft-key overlay, the full-screen story
 * of state 4 and the ending of state 10) and takes the keys that advance, choose and skip.
 */
public class Dialog {
    static boolean wipeCovered;
    static boolean resumed;
    /**
     * The most recently constructed Dialog; show() calls into it, so one must be constructed
     * before the first show().
     */
    static Dialog script;

    /** What the running script waits for before its next step. */
    private static final int RUN = 0, TALK = 1, CHOICE = 2, WIPE = 3, ENDING = 4;

    private Vector lines;
    private int pc;
    private boolean running;
    private int mode;
    private boolean skipping;

    private String speaker;
    private String[] faces = new String[2];
    /** The bubble's actor: -1 none, -2 the player, else a person (an actor of layer 3). */
    private int bubbleActor = -1;
    private String bubbleText;
    private String[] choiceText;
    private String[] choiceLabel;
    private int choiceIndex;
    private int flash;

    Dialog() {
        script = this;
    }

    /** Starts the part entry of the script file name; kind is not used by the scripts. */
    static void show(int kind, String name, String entry) {
        script.start(name, entry);
    }

    /*
     * Script files: /script/<name>.txt, UTF-8 text, one step per line. "@label" starts a part
     * (show() runs the part named by its entry); a part runs until "end", the next label or the
     * end of the file. Blank lines and lines starting with '#' are skipped. "#r" in a text
     * breaks the line. Steps:
     *   say TEXT             text box (full screen in state 4); waits for fire
     *   face L|R [NAME]      portrait on the left/right, its NAME the speaker; no NAME clears it
     *   bubble p|N TEXT      speech bubble over the player (p) or person N (actor N of layer 3);
     *                        waits for fire
     *   choice A:TEXT|B:TEXT choose a line; the part @A or @B runs on
     *   goto LABEL           run on at @LABEL
     *   open [bought]        open the stage's exits (GameMain.flagNoRun = true); with "bought",
     *                        only when the kind-0 purchase is made (GameStats.stats[IDX_CASH] == 1)
     *   done N / unlock N    GameMain.flagDone[N] / flagUnlock[N] = true
     *   flag N               GameStats.flags[N] = true
     *   phase N              Level.phase = N
     *   task N / taskdone N  task N begins / ends (TaskLog)
     *   flash N              white flash over the screen for N frames
     *   wipe                 arc wipe out, wait until it covers the screen, arc wipe in
     *   ending TEXT          the ending page (state 10); its back key quits
     *   end                  the script ends
     * At the end of a script shown full screen (state 4, the prologue) the game goes on through
     * the stage's exit.
     */
    private void start(String name, String entry) {
        // Only the kept lines are stored, so pc indexes this filtered list, and a label matches
        // only as the whole trimmed line "@NAME".
        lines = new Vector();
        Vector all = TileLayer.readLines("/script/" + name + ".txt");
        for (int i = 0; i < all.size(); i++) {
            String line = ((String) all.elementAt(i)).trim();
            if (line.length() > 0 && line.charAt(0) != '#') {
                lines.addElement(line);
            }
        }
        faces[0] = null;
        faces[1] = null;
        speaker = null;
        bubbleActor = -1;
        flash = 0;
        skipping = false;
        running = true;
        GameStats.flagHud = true;
        jump(entry);
    }

    private void jump(String label) {
        // A missing label gives indexOf -1, so pc is 0; it is then set past the end, and the
        // script finishes on its next update. For "@intro" at index 5, pc is 6.
        pc = lines.indexOf("@" + label) + 1;
        if (pc == 0) {
            pc = lines.size();
        }
        mode = RUN;
    }

    /** Runs steps until one waits or the script ends. */
    void update() {
        if (flash > 0) {
            flash--;
        }
        if (!running) {
            return;
        }
        // wipeCovered is cleared when the wipe starts; no step runs until it turns true, and then
        // the wipe in begins.
        if (mode == WIPE) {
            if (!wipeCovered) {
                return;
            }
            GameCanvas.fadeIn = true;
            mode = RUN;
        }
        // Several steps can run in one frame. The loop stops only when a step leaves RUN or
        // finish() clears running.
        while (running && mode == RUN) {
            if (pc >= lines.size()) {
                finish();
                return;
            }
            step((String) lines.elementAt(pc++));
        }
    }

    private void step(String line) {
        int sp = line.indexOf(' ');
        String cmd = sp < 0 ? line : line.substring(0, sp);
        String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
        // Reaching another label ends the script, so one part never falls through into the next.
        if (cmd.charAt(0) == '@' || cmd.equals("end")) {
            finish();
        } else if (cmd.equals("say")) {
            bubbleActor = -1;
            // In state 4 the box is 150 high for the full-screen page; elsewhere it is 45 high for
            // the box at the bottom.
            setText(arg, GameState.screenWidth - 50, GameMain.gameState == 4 ? 150 : 45);
            talk();
        } else if (cmd.equals("face")) {
            // Any first letter other than L means the right side; arg.substring(2) skips the
            // letter and its space.
            int side = arg.charAt(0) == 'L' ? 0 : 1;
            faces[side] = arg.length() > 2 ? arg.substring(2) : null;
            speaker = faces[side];
        } else if (cmd.equals("bubble")) {
            sp = arg.indexOf(' ');
            // "N TEXT" needs the space after N, because sp marks where the number ends and the
            // text starts.
            bubbleActor = arg.charAt(0) == 'p' ? -2 : Integer.parseInt(arg.substring(0, sp));
            bubbleText = arg.substring(sp + 1);
            GameScreen.textBox.clear();
            talk();
        } else if (cmd.equals("choice")) {
            Vector parts = new Vector();
            int at = 0;
            // The test is <= so the piece after the last bar is taken too: "A:Yes|B:No" gives
            // "A:Yes" and "B:No".
            while (at <= arg.length()) {
                int bar = arg.indexOf('|', at);
                if (bar < 0) {
                    bar = arg.length();
                }
                parts.addElement(arg.substring(at, bar));
                at = bar + 1;
            }
            choiceText = new String[parts.size()];
            choiceLabel = new String[parts.size()];
            for (int i = 0; i < choiceText.length; i++) {
                String p = (String) parts.elementAt(i);
                int colon = p.indexOf(':');
                // Each piece needs a colon between its label and its text.
                choiceLabel[i] = p.substring(0, colon);
                choiceText[i] = p.substring(colon + 1);
            }
            choiceIndex = 0;
            GameScreen.textBox.clear();
            bubbleActor = -1;
            // While skipping, the first choice is taken without waiting.
            if (skipping) {
                jump(choiceLabel[0]);
            } else {
                mode = CHOICE;
            }
        } else if (cmd.equals("goto")) {
            jump(arg);
        } else if (cmd.equals("open")) {
            // A bare "open" always opens the exits; "open bought" opens them only when
            // stats[IDX_CASH] is 1.
            if (!arg.equals("bought") || GameStats.stats[GameStats.IDX_CASH] == 1) {
                GameMain.flagNoRun = true;
            }
        } else if (cmd.equals("done")) {
            GameMain.flagDone[Integer.parseInt(arg)] = true;
        } else if (cmd.equals("unlock")) {
            GameMain.flagUnlock[Integer.parseInt(arg)] = true;
        } else if (cmd.equals("flag")) {
            GameStats.flags[Integer.parseInt(arg)] = true;
        } else if (cmd.equals("phase")) {
            Level.phase = Integer.parseInt(arg);
        } else if (cmd.equals("task")) {
            TaskLog.add(Integer.parseInt(arg));
        } else if (cmd.equals("taskdone")) {
            TaskLog.complete(Integer.parseInt(arg));
        } else if (cmd.equals("flash")) {
            flash = Integer.parseInt(arg);
        } else if (cmd.equals("wipe")) {
            // While skipping, the wipe is left out altogether, with no fade out and no wait.
            if (!skipping) {
                wipeCovered = false;
                GameCanvas.fadeOut = true;
                mode = WIPE;
            }
        } else if (cmd.equals("ending")) {
            faces[0] = null;
            faces[1] = null;
            bubbleActor = -1;
            setText(arg, GameState.screenWidth - 50, 200);
            // State 10 shows the ending page. Mode ENDING stops the step loop, and handleSkipKey
            // ignores this mode.
            GameMain.gameState = 10;
            mode = ENDING;
        }
    }

    /**
     * While skipping, say and bubble steps do not wait, so the script runs straight on.
     */
    private void talk() {
        if (!skipping) {
            mode = TALK;
        }
    }

    private void setText(String text, int w, int h) {
        GameScreen.textBox.setText(TileLayer.toChars(text), w, h, false, 0);
    }

    private void finish() {
        running = false;
        mode = RUN;
        // Clearing flagHud gives control back to the player; GameStats.update returns early while
        // it is set.
        GameStats.flagHud = false;
        GameScreen.textBox.clear();
        // Only the state-4 prologue leaves the stage when it ends; GameStats.update acts on the
        // request.
        if (GameMain.gameState == 4) {
            // The prologue is over: the stage's exit leads on.
            GameMain.setState((byte) 0);
            SceneChange.requested = true;
        }
    }

    /** Fire shows the next page of the text, then the next step. */
    private void advance() {
        // Fire scrolls while pages remain. On the last page it returns to RUN, and update() runs
        // the next step.
        if (GameScreen.textBox.currentPage() < GameScreen.textBox.pageCount()) {
            GameScreen.textBox.scrollDown();
        } else {
            mode = RUN;
        }
    }

    private static boolean isFire(int key) {
        return key == 4 || key == 18 || key == 12;
    }

    void paint(ScreenGraphics g) {
        // The box is only for "say" (bubbleActor -1); bubbles are drawn by paintBubbles.
        if (!running || mode != TALK || bubbleActor != -1) {
            return;
        }
        int w = GameState.screenWidth;
        int top = GameState.screenHeight - 90;
        g.setRGB(0x102040);
        g.fillRect(5, top, w - 10, 68);
        g.setRGB(0xFFFFFF);
        g.drawRect(5, top, w - 11, 67);
        if (speaker != null) {
            g.setRGB(0xFFE080);
            g.drawString(speaker, 12, top + 3, 0);
        }
        g.setRGB(0xFFFFFF);
        GameScreen.textBox.paint(g, 12, top + 19);
    }

    void paintPortraits(ScreenGraphics g) {
        if (!running || mode == ENDING) {
            return;
        }
        for (int side = 0; side < 2; side++) {
            if (faces[side] != null) {
                int x = side == 0 ? 8 : GameState.screenWidth - 58;
                int y = GameState.screenHeight - 152;
                g.setRGB(side == 0 ? 0x406080 : 0x804060);
                g.fillRect(x, y, 50, 60);
                g.setRGB(0xFFFFFF);
                g.drawRect(x, y, 49, 59);
                g.drawString(faces[side], x + 3, y + 40, 0);
            }
        }
    }

    void paintBubbles(ScreenGraphics g) {
        if (!running || mode != TALK || bubbleActor == -1) {
            return;
        }
        int x, y;
        if (bubbleActor == -2) {
            x = GameState.saves.getX(GameState.playerSlot, GameState.playerFlag);
            y = GameState.saves.getY(GameState.playerSlot, GameState.playerFlag);
        } else {
            x = GameState.saves.getX(3, bubbleActor);
            y = GameState.saves.getY(3, bubbleActor);
        }
        x -= Camera.getX();
        // 70 is the bubble's height above the actor's position, in screen coordinates.
        y -= Camera.getY() + 70;
        // The width is capped at the screen width less 4. Left is then kept within 2 px of either
        // edge: with screen 240, w 100 and x 220, left = min(170, 138) = 138.
        int w = Math.min(g.getGraphics().getFont().stringWidth(bubbleText) + 12, GameState.screenWidth - 4);
        int left = Math.max(2, Math.min(x - w / 2, GameState.screenWidth - w - 2));
        // Only the box is clamped; the tail still points at the actor's x.
        y = Math.max(2, y);
        g.setRGB(0xFFFFFF);
        g.fillRect(left, y, w, 22);
        g.drawLine(x, y + 22, x, y + 30);
        g.setRGB(0);
        g.drawRect(left, y, w - 1, 21);
        g.drawString(bubbleText, left + 6, y + 3, 0);
    }

    void paintChoices(ScreenGraphics g) {
        if (!running || mode != CHOICE) {
            return;
        }
        // The list grows upward from 30 px above the bottom: 3 choices on a 320-high screen start
        // at 320 - 30 - 60 = 230.
        int top = GameState.screenHeight - 30 - choiceText.length * 20;
        g.setRGB(0x102040);
        g.fillRect(30, top - 4, GameState.screenWidth - 60, choiceText.length * 20 + 8);
        for (int i = 0; i < choiceText.length; i++) {
            g.setRGB(i == choiceIndex ? 0xFFE080 : 0xFFFFFF);
            g.drawString((i == choiceIndex ? "> " : "  ") + choiceText[i], 40, top + i * 20, 0);
        }
    }

    void paintEffects(ScreenGraphics g) {
        // White is drawn only on even counts, so the flash blinks every other frame.
        if (flash > 0 && flash % 2 == 0) {
            g.setRGB(0xFFFFFF);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        }
    }

    /** The soft-key labels while a script talks: next on the left, skip on the right. */
    void paintOverlay(ScreenGraphics g) {
        if (!running || mode == ENDING) {
            return;
        }
        int y = GameState.screenHeight - 18;
        g.setRGB(0x303030);
        g.fillRect(0, y, 40, 18);
        g.fillRect(GameState.screenWidth - 40, y, 40, 18);
        g.setRGB(0xFFFFFF);
        g.drawString("\u7ee7\u7eed", 4, y + 1, 0);
        g.drawString("\u8df3\u8fc7", GameState.screenWidth - 36, y + 1, 0);
    }

    /** State 4: the story page over the whole screen. */
    void paintScript(ScreenGraphics g) {
        g.clear(0, 0, 0);
        g.setRGB(0xFFFFFF);
        GameScreen.textBox.paint(g, 20, 90);
        g.setRGB(0x808080);
        g.drawString("\u7ee7\u7eed", 4, GameState.screenHeight - 18, 0);
    }

    /** State 10: the ending page; GameMain has cleared the screen. */
    void paintEnding(ScreenGraphics g) {
        g.setRGB(0xFFFFFF);
        GameScreen.textBox.paint(g, 20, 100);
        g.drawString("\u9000\u51fa", GameState.screenWidth - 36, GameState.screenHeight - 18, 0);
    }

    void handleTalkKey(int key) {
        if (running && mode == TALK && isFire(key)) {
            advance();
        }
    }

    void handleChoiceKey(int key) {
        if (!running || mode != CHOICE) {
            return;
        }
        if (key == 0 || key == 14) {
            // Adding length - 1 instead of subtracting 1 keeps the modulo non-negative: with 3
            // choices, index 0 goes to 2.
            choiceIndex = (choiceIndex + choiceText.length - 1) % choiceText.length;
        } else if (key == 1 || key == 15) {
            choiceIndex = (choiceIndex + 1) % choiceText.length;
        } else if (isFire(key)) {
            jump(choiceLabel[choiceIndex]);
        }
    }

    /**
     * skipping lasts until the next start(). Mode is left alone in WIPE so that a wipe already
     * started still finishes.
     */
    void handleSkipKey(int key) {
        if (running && key == 13 && mode != ENDING) {
            skipping = true;
            if (mode != WIPE) {
                mode = RUN;
            }
        }
    }

    /**
     * Key handling for the state-4 page, the same as handleTalkKey.
     */
    void handleScriptKey(int key) {
        if (running && mode == TALK && isFire(key)) {
            advance();
        }
    }
}
