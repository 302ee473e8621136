import java.io.IOException;

/** SKELETON: start settings from /gd/debug.dat; filled in by issue #4. */
public class DebugData {
    static int startStage;
    static int startSub;
    static int heroType;

    static void load(String path) throws IOException {
    }
}
