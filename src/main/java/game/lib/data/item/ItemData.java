package game.lib.data.item;

import java.io.IOException;

/** SKELETON: item table; filled in by issue #6. */
public class ItemData {
    public static void load(String table, String strings, boolean flag) throws IOException {
    }

    public static int getValue(int id, int field) {
        return 0;
    }

    public static short[] getText(int id, int n) {
        return new short[0];
    }
}
