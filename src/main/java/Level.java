/** SKELETON: story state statics; filled in by issue #4/#5. */
public class Level {
    static boolean newFlag;
    static boolean initFlag;
    static boolean effectFlag;
    static boolean extraFlag;
    static int counter;
    static int timer;
    static int targetIndex = -1;
    static int phase;
    static int gameWidth;
}
