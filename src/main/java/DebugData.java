import java.io.IOException;

import game.lib.core.DataReader;

/**
 * The start settings of a new game, from /gd/debug.dat (big-endian): byte startStage,
 * byte startSub (the stage's entry), short heroType (the player actor's type).
 */
public class DebugData {
    static int startStage;
    static int startSub;
    static int heroType;

    static void load(String path) throws IOException {
        DataReader in = new DataReader();
        in.open(path);
        // The reads must follow the file's layout: two single bytes, then a big-endian short.
        startStage = in.readByte();
        startSub = in.readByte();
        heroType = in.readShort();
        in.close();
    }
}
