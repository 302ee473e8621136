/** The story state: statics that the scripts set and GameMain resets; killCount counts the stage's kills. */
public class Level {
    static boolean newFlag;
    static boolean initFlag;
    static boolean effectFlag;
    static boolean extraFlag;
    static int counter;
    static int timer;
    static int targetIndex = -1;
    static int phase;
    /**
     * GameStats.hitMonster adds one for each monster killed.
     */
    static int killCount;
}
