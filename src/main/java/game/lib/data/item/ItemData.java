package game.lib.data.item;

import game.lib.core.TileLayer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The item table: numeric fields of every item and its name and description.
 *
 * Table file (/goods.bin), big-endian: short itemCount, byte fieldCount, then per item
 * fieldCount shorts. Fields: 0 kind (0 heals health by field 7, 1 restores mana by field 8,
 * 2 material, 3 crafted product, 4 curse, 5 achievement), 3 price, 4 icon frame (for curses and
 * achievements also the index into GameMain.flagTable), 7 health, 8 mana; the rest are 0.
 * Strings file (/string/goods.str): two lines per item, its name then its description.
 */
public class ItemData {
    private static short[][] fields;
    private static short[][] texts;

    /** Loads the table and its strings; flag is not used by this format. */
    public static void load(String table, String strings, boolean flag) throws IOException {
        InputStream is = ItemData.class.getResourceAsStream(table);
        if (is == null) {
            throw new IOException("missing resource " + table);
        }
        DataInputStream in = new DataInputStream(is);
        try {
            // Both counts come first; every item then has exactly fieldCount shorts.
            int count = in.readShort();
            int fieldCount = in.readByte();
            // One row per item, indexed by item id.
            fields = new short[count][fieldCount];
            for (int i = 0; i < count; i++) {
                for (int f = 0; f < fieldCount; f++) {
                    fields[i][f] = in.readShort();
                }
            }
        } finally {
            in.close();
        }
        // The strings are read only after the table loaded and its stream closed.
        texts = TileLayer.loadStrings(strings);
    }

    /** A field of an item; 0 for an id outside the table (the empty cells of a list). */
    public static int getValue(int id, int field) {
        // Empty grid cells give -1, so an out-of-range id reads as 0 instead of failing.
        if (id < 0 || id >= fields.length) {
            return 0;
        }
        return fields[id][field];
    }

    /** n 1 is the item's name, 2 its description. */
    public static short[] getText(int id, int n) {
        return texts[id * 2 + n - 1];
    }
}
