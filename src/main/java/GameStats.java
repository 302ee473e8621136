import game.lib.core.ScreenGraphics;
import game.lib.world.Camera;
import game.lib.world.GameState;
import game.lib.world.Randomizer;

/**
 * The player's stats and control: walking, jumping, attacking and magic from the held keys, the
 * monsters of layer 1 (their GameMain.sceneStats rows: 0 the attack cooldown, 1 health, 2 maximum
 * health, 3 + 4 the damage of a touch, 5 experience), hits with damage numbers, the combo count
 * and the target health bar, experience and level-up, the save point and doors, death, and the start of a
 * scene change.
 */
public class GameStats {
    static final int IDX_LEVEL = 0;
    static final int IDX_HEALTH = 1;
    static final int IDX_HEALTH_MAX = 2;
    static final int IDX_GEMS = 3;
    static final int IDX_GEMS_MAX = 4;
    static final int IDX_SKILL = 5;
    static final int IDX_SKILL_MAX = 6;
    static final int IDX_EXP = 7;
    static final int IDX_EXP_MAX = 8;
    static final int IDX_POWER = 9;
    static final int IDX_SCORE = 10;
    static final int IDX_EQUIP = 11;
    static final int IDX_CURSE = 12;
    static final int IDX_CURSE_COUNT = 13;
    static final int IDX_COMBO_MAX = 14;
    static final int IDX_FLAG_F = 15;
    static final int IDX_CASH = 16;

    /**
     * Indexed by the IDX_ constants; its length of 17 is IDX_CASH + 1.
     */
    static int[] stats = new int[17];
    static boolean[] flags = new boolean[10];
    static boolean flagHud;
    static boolean flashing;
    static int eventId;

    // Player states; facing left adds LEFT (GameMain opens menus only in states 0 and 33).
    static final int STAND = 0;
    static final int WALK = 1;
    static final int JUMP = 2;
    static final int ATTACK = 3;
    static final int MAGIC = 5;
    static final int HURT = 6;
    static final int LEFT = 33;

    static final int WALK_SPEED = 4;
    static final int JUMP_SPEED = -14;
    static final int GRAVITY = 2;
    static final int ATTACK_REACH = 40;
    static final int MAGIC_REACH = 80;
    static final int MAGIC_COST = 30;

    /**
     * 125 stands for no key held; release() and keyReleased() restore it.
     */
    static int heldKey = 125;
    static boolean upPressed;
    static boolean firePressed;
    static boolean downPressed;
    static boolean facingLeft;
    static int speedY;
    static int actionTimer;
    static int action;
    static int hurtTimer;
    static boolean dying;
    /** The stage's name shows once its entry script (if any) is over: both use the text box. */
    static boolean sceneNameDue;

    /** Starting values; places the player at the stage's entry. */
    void reset() {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        stats[IDX_LEVEL] = 1;
        stats[IDX_HEALTH] = 300;
        stats[IDX_HEALTH_MAX] = 300;
        stats[IDX_GEMS] = 150;
        stats[IDX_GEMS_MAX] = 150;
        stats[IDX_SKILL_MAX] = 100;
        stats[IDX_EXP_MAX] = 100;
        stats[IDX_POWER] = 30;
        stats[IDX_EQUIP] = -1;
        flashing = false;
        eventId = 0;
        release();
        GameState.playerSlot = 2;
        int sub = GameState.stage.getSub();
        // The player is added to layer 2 one pixel above the ground line, the same limit
        // updatePlayer keeps.
        GameState.playerFlag = (byte) GameState.saves.addActor(GameState.playerSlot,
                GameState.stage.getEntryX(sub), GameState.stage.getGround() - 1,
                (short) DebugData.heroType, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0);
        GameState.saves.setDepth(GameState.playerSlot, GameState.playerFlag, (byte) 3);
        GameState.saves.setState(GameState.playerSlot, GameState.playerFlag, (byte) 0);
        GameState.hud.setScene(GameState.playerSlot, GameState.playerFlag);
    }

    /** Lets go of the keys and actions in progress. */
    void release() {
        heldKey = 125;
        upPressed = false;
        firePressed = false;
        downPressed = false;
        speedY = 0;
        actionTimer = 0;
        hurtTimer = 0;
        dying = false;
    }

    void keyPressed(int key) {
        if (key == 0 || key == 14) {
            upPressed = true;
        } else if (key == 4 || key == 18) {
            firePressed = true;
        } else if (key == 1 || key == 15) {
            downPressed = true;
        }
        heldKey = key;
    }

    /** The key held down, every frame (125 when none is). */
    void keyRepeated(int key) {
        heldKey = key;
    }

    void keyReleased(int key) {
        heldKey = 125;
    }

    /** One level more: larger health, mana and power, both refilled; the next threshold. */
    static void levelUp() {
        stats[IDX_LEVEL]++;
        // The next threshold is the new level times 100: reaching level 2 needs 200.
        stats[IDX_EXP_MAX] = stats[IDX_LEVEL] * 100;
        stats[IDX_HEALTH_MAX] += 50;
        stats[IDX_HEALTH] = stats[IDX_HEALTH_MAX];
        stats[IDX_GEMS_MAX] += 20;
        stats[IDX_GEMS] = stats[IDX_GEMS_MAX];
        stats[IDX_POWER] += 5;
    }

    /** Adds experience; every full threshold raises the level (up to 99). */
    static void gainExperience(int exp) {
        stats[IDX_EXP] += exp;
        // One gain can raise several levels. At level 1 with 0 exp, gaining 350 leaves 250 at
        // level 2, then 50 at level 3. From level 99 on, exp only accumulates.
        while (stats[IDX_EXP] >= stats[IDX_EXP_MAX] && stats[IDX_LEVEL] < 99) {
            stats[IDX_EXP] -= stats[IDX_EXP_MAX];
            levelUp();
        }
    }

    /** Once a frame in play. */
    static void update() {
        // While the scene change runs, nothing else updates until the closing wipe ends.
        if (SceneChange.running) {
            if (GameCanvas.closeWipe) {
                return;
            }
            // The wipe has ended and the new stage is in.
            SceneChange.running = false;
            SceneChange.requested = false;
        }
        int slot = GameState.playerSlot;
        int me = GameState.playerFlag;
        if (SceneChange.requested) {
            // Off an exit (a script's request), the stage is left by its first exit.
            int exit = GameState.stage.findExit(GameState.saves.getX(slot, me), GameState.saves.getY(slot, me));
            if (GameState.stage.exitCount() > 0) {
                GameState.stage.leave(exit >= 0 ? exit : 0);
            }
            SceneChange.running = true;
            GameCanvas.closeWipe = true;
            return;
        }
        // Flashing starts below a quarter of maximum health: with a maximum of 300, at 74 but not
        // at 75.
        flashing = stats[IDX_HEALTH] * 4 < stats[IDX_HEALTH_MAX];
        // The stage name waits until no script holds the text box.
        if (sceneNameDue && !flagHud) {
            sceneNameDue = false;
            GameMain.gameScreen.battleScreen.showSceneName();
        }
        // Presses during a script are dropped, so they do not act once it ends.
        if (flagHud) {
            upPressed = false;
            firePressed = false;
            downPressed = false;
            return;
        }
        if (GameState.hud.getFollowLayer() == 3) {
            // The script that showed a person of layer 3 is over: the view returns to the player.
            GameState.hud.setScene(slot, me);
        }
        updatePlayer(slot, me);
        updateMonsters(GameState.saves.getX(slot, me), GameState.saves.getY(slot, me));
        // Press flags last a single frame; only heldKey persists between frames.
        upPressed = false;
        firePressed = false;
        downPressed = false;
        // dying makes death handling run once while health stays at 0. It is cleared when health
        // rises again.
        if (stats[IDX_HEALTH] <= 0) {
            if (!dying) {
                dying = true;
                if (GameLoader.state == 0) {
                    GameMain.setState((byte) 9);
                } else {
                    GameMain.actionKind = 2;
                    GameMain.openPayment();
                }
            }
        } else {
            dying = false;
        }
    }

    static boolean isLeft(int key) {
        return key == 2 || key == 16;
    }

    static boolean isRight(int key) {
        return key == 3 || key == 17;
    }

    static void updatePlayer(int slot, int me) {
        int ground = GameState.stage.getGround() - 1;
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        if (actionTimer > 0) {
            actionTimer--;
        } else {
            action = STAND;
        }
        if (upPressed && touchTrigger(GameState.saves.getX(slot, me))) {
            return;
        }
        // speedY >= 0 keeps a jump that is still rising from counting as on the ground.
        boolean onGround = GameState.saves.getY(slot, me) >= ground && speedY >= 0;
        if (action == STAND) {
            // Holding fire repeats the attack each time the 5-frame actionTimer runs out.
            if (firePressed || heldKey == 4 || heldKey == 18) {
                action = ATTACK;
                actionTimer = 5;
                attack(GameState.saves.getX(slot, me), GameState.saves.getY(slot, me), ATTACK_REACH, 1, false);
            } else if (downPressed) {
                magic(GameState.saves.getX(slot, me), GameState.saves.getY(slot, me));
            }
        }
        int dx = 0;
        // A ground attack roots the player in place; in the air the player can still steer.
        if (action != ATTACK || !onGround) {
            if (isLeft(heldKey)) {
                dx = -WALK_SPEED;
                facingLeft = true;
            } else if (isRight(heldKey)) {
                dx = WALK_SPEED;
                facingLeft = false;
            }
        }
        if (upPressed && onGround) {
            speedY = JUMP_SPEED;
            onGround = false;
        }
        int dy = 0;
        if (!onGround) {
            speedY += GRAVITY;
            // The fall speed is capped at 12 px a frame.
            if (speedY > 12) {
                speedY = 12;
            }
            dy = speedY;
        }
        int x = GameState.saves.getX(slot, me);
        int y = GameState.saves.getY(slot, me);
        // x is kept within [8, stage width - 8].
        if (x + dx < 8) {
            dx = 8 - x;
        } else if (x + dx > GameState.stage.getWidth() - 8) {
            dx = GameState.stage.getWidth() - 8 - x;
        }
        // dy is trimmed so a fall lands exactly on the ground line and never below it.
        if (y + dy >= ground) {
            dy = ground - y;
        }
        GameState.saves.move(slot, me, dx, dy);
        if (GameState.saves.getY(slot, me) >= ground) {
            speedY = 0;
            onGround = true;
        }
        int state = action;
        if (state == STAND) {
            if (!onGround) {
                state = JUMP;
            } else if (dx != 0) {
                state = WALK;
            } else if (hurtTimer > 8) {
                state = HURT;
            }
        }
        GameState.saves.setState(slot, me, (byte) (state + (facingLeft ? LEFT : 0)));
        GameState.saves.setDir(slot, me, (byte) (facingLeft ? 2 : 0));
    }

    /** The save point or door the player stands at opens its page; true when one did. */
    static boolean touchTrigger(int px) {
        for (int i = 0; i < GameState.saves.getCount(1); i++) {
            int type = GameState.saves.getType(1, i);
            if ((type == 1 || type == 2) && !GameState.saves.isHidden(1, i)
                    && Math.abs(GameState.saves.getX(1, i) - px) < 16) {
                if (type == 1) {
                    GameMain.setState((byte) 5);
                } else {
                    eventId = GameState.saves.getTag(1, i) & 0xFF;
                    GameMain.loadQuestion(eventId - 200);
                    GameMain.setState((byte) 7);
                }
                return true;
            }
        }
        return false;
    }

    /** Down: magic for mana on the monsters near; with the skill learnt and the skill bar full, the skill on all in view. */
    static void magic(int px, int py) {
        // The skill needs IDX_FLAG_F of at least 1 and a full skill bar, which it then empties.
        // Otherwise magic costs 30 mana; with neither, nothing happens.
        if (stats[IDX_FLAG_F] >= 1 && stats[IDX_SKILL] >= stats[IDX_SKILL_MAX]) {
            stats[IDX_SKILL] = 0;
            action = MAGIC;
            actionTimer = 8;
            GameState.hud.addEffect((byte) 2, (byte) 4, (byte) 0, (short) 8);
            attack(px, py, GameState.screenWidth, 5, true);
        } else if (stats[IDX_GEMS] >= MAGIC_COST) {
            stats[IDX_GEMS] -= MAGIC_COST;
            action = MAGIC;
            actionTimer = 8;
            attack(px, py, MAGIC_REACH, 2, true);
        }
    }

    static boolean isMonster(int i) {
        int type = GameState.saves.getType(1, i);
        // Layer-1 index i is also the row of GameMain.sceneStats. Types 3 to 9 with a maximum
        // health above 0 are monsters.
        return type >= 3 && type <= 9 && !GameState.saves.isHidden(1, i)
                && GameMain.sceneStats[i][2] > 0;
    }

    /**
     * Hits the monsters within reach: in front of the player for an attack, on both sides for
     * magic (around); power times the factor plus a little luck.
     */
    static void attack(int px, int py, int reach, int factor, boolean around) {
        for (int i = 0; i < GameState.saves.getCount(1); i++) {
            if (!isMonster(i)) {
                continue;
            }
            int d = GameState.saves.getX(1, i) - px;
            if (facingLeft && !around) {
                d = -d;
            }
            // Types 7 and up are larger, with a half width of 20 instead of 10.
            int half = GameState.saves.getType(1, i) >= 7 ? 20 : 10;
            // In front: facing right with reach 40 and half 10, d from -9 to 49 hits. Around: |d|
            // < reach + half on either side.
            boolean inReach = around ? Math.abs(d) < reach + half : d > -half && d < reach + half;
            if (inReach && Math.abs(GameState.saves.getY(1, i) - py) < 48) {
                // With power 30 and factor 1 this is 30 plus Randomizer.next(11). When
                // Randomizer.next(8) gives 0, the damage doubles and shows as big.
                int damage = stats[IDX_POWER] * factor + Randomizer.next(stats[IDX_POWER] / 3 + 1);
                boolean big = factor > 1;
                if (Randomizer.next(8) == 0) {
                    damage *= 2;
                    big = true;
                }
                hitMonster(i, damage, big);
            }
        }
    }

    /** A hit on monster i: its damage number, the combo, the target health bar, and its death. */
    static void hitMonster(int i, int damage, boolean big) {
        int[] row = GameMain.sceneStats[i];
        // Health is clamped at 0 because the death check below tests for exactly 0.
        row[1] -= damage;
        if (row[1] < 0) {
            row[1] = 0;
        }
        FloatText text = new FloatText();
        text.x = GameState.saves.getX(1, i);
        text.y = GameState.saves.getY(1, i) - 40;
        text.value = damage;
        text.kind = big ? 1 : 0;
        text.direction = facingLeft ? 2 : 0;
        GameMain.pending.addElement(text);
        GameMain.comboScore++;
        GameMain.comboTimer = 0;
        GameMain.targetBarShown = true;
        GameMain.targetType = (byte) GameState.saves.getType(1, i);
        GameMain.targetHealth = row[1];
        GameMain.targetHealthMax = row[2];
        GameMain.targetBarTimer = 0;
        stats[IDX_SKILL] += 2;
        if (stats[IDX_SKILL] > stats[IDX_SKILL_MAX]) {
            stats[IDX_SKILL] = stats[IDX_SKILL_MAX];
        }
        GameState.saves.move(1, i, facingLeft ? -8 : 8, 0);
        if (row[1] == 0) {
            // Hidden monsters fail isMonster, so they are never hit or moved again.
            GameState.saves.setHidden(1, i, true);
            Level.killCount++;
            stats[IDX_SCORE] += row[5];
            if (GameMain.targetType >= 7) {
                // A boss's bar blinks out once it falls.
                GameMain.targetBarTimer = 81;
            }
            gainExperience(row[5]);
        }
    }

    /** Monsters near the player walk to it and strike when they touch it. */
    static void updateMonsters(int px, int py) {
        // A frozen layer 1 keeps all monsters still, cooldowns included.
        if (GameState.saves.isFrozen(1)) {
            return;
        }
        for (int i = 0; i < GameState.saves.getCount(1); i++) {
            if (!isMonster(i)) {
                continue;
            }
            int[] row = GameMain.sceneStats[i];
            if (row[0] > 0) {
                row[0]--;
            }
            int d = px - GameState.saves.getX(1, i);
            int touch = GameState.saves.getType(1, i) >= 7 ? 32 : 20;
            // Within 160 px a monster turns toward the player and steps 1 px a frame until it is
            // within touch distance (32 for large types, 20 otherwise).
            if (Math.abs(d) < 160) {
                GameState.saves.setDir(1, i, (byte) (d < 0 ? 2 : 0));
                if (Math.abs(d) > touch) {
                    GameState.saves.move(1, i, d < 0 ? -1 : 1, 0);
                } else if (row[0] == 0 && Math.abs(py - GameState.saves.getY(1, i)) < 40) {
                    // The 24-frame cooldown restarts even when a strike lands during the player's
                    // 16 hurt frames and does no damage.
                    row[0] = 24;
                    if (hurtTimer == 0) {
                        hurtPlayer(row[3] + row[4], d < 0 ? -12 : 12);
                    }
                }
            }
        }
    }

    /** The player loses health, shows the damage and is knocked back. */
    static void hurtPlayer(int damage, int push) {
        int slot = GameState.playerSlot;
        int me = GameState.playerFlag;
        stats[IDX_HEALTH] -= damage;
        if (stats[IDX_HEALTH] < 0) {
            stats[IDX_HEALTH] = 0;
        }
        FloatText text = new FloatText();
        text.x = GameState.saves.getX(slot, me);
        text.y = GameState.saves.getY(slot, me) - 40;
        text.value = damage;
        text.direction = push < 0 ? 2 : 0;
        GameMain.pending.addElement(text);
        hurtTimer = 16;
        int x = GameState.saves.getX(slot, me) + push;
        // The knockback is dropped entirely, not shortened, when it would leave [8, stage width -
        // 8].
        if (x >= 8 && x <= GameState.stage.getWidth() - 8) {
            GameState.saves.move(slot, me, push, 0);
        }
        GameState.hud.addEffect((byte) 2, (byte) 2, (byte) 0, (short) 4);
    }

    /** The player (placeholder shapes): body, head and, while attacking, the blade. */
    void paint(ScreenGraphics g) {
        int slot = GameState.playerSlot;
        int me = GameState.playerFlag;
        // The guard covers the time before the player actor exists. hurtTimer % 4 >= 2 hides the
        // player two frames in four, so it blinks while hurt.
        if (me >= GameState.saves.getCount(slot) || hurtTimer % 4 >= 2) {
            return;
        }
        int x = GameState.saves.getX(slot, me) - Camera.getX();
        int y = GameState.saves.getY(slot, me) - Camera.getY();
        g.setRGB(0x2050C0);
        g.fillRect(x - 8, y - 30, 16, 30);
        g.setRGB(0xF0C8A0);
        g.fillRect(x - 6, y - 42, 12, 12);
        g.setRGB(0x000000);
        g.fillRect(facingLeft ? x - 5 : x + 2, y - 38, 3, 3);
        if (action == ATTACK) {
            g.setRGB(0xE0E0F0);
            g.fillRect(facingLeft ? x - 8 - ATTACK_REACH + 4 : x + 8, y - 22, ATTACK_REACH - 4, 4);
        }
    }

    /** Behind the monsters: the player's shadow and the ring of magic. */
    void paintBack(ScreenGraphics g) {
        int slot = GameState.playerSlot;
        int me = GameState.playerFlag;
        if (me >= GameState.saves.getCount(slot)) {
            return;
        }
        int x = GameState.saves.getX(slot, me) - Camera.getX();
        g.setRGB(0x203020);
        g.fillRect(x - 10, GameState.stage.getGround() - Camera.getY() - 2, 20, 3);
        if (action == MAGIC) {
            // The ring widens as actionTimer runs down: 32 px at 8, 74 px at 1.
            int r = MAGIC_REACH - actionTimer * 6;
            g.setRGB(0xA0E0FF);
            g.getGraphics().drawArc(x - r, GameState.saves.getY(slot, me) - Camera.getY() - 20 - r / 2, r * 2, r, 0, 360);
        }
    }
}
