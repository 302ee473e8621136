package game.lib.data.item;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A read-only list of item ids (the curse, achievement and shop lists) with the cursor grid.
 *
 * File, big-endian: short count, then count shorts, each an item id of /goods.bin.
 */
public class ItemMap extends CursorList {
    private short[] ids;

    public ItemMap(String path) throws IOException {
        InputStream is = ItemMap.class.getResourceAsStream(path);
        if (is == null) {
            throw new IOException("missing resource " + path);
        }
        DataInputStream in = new DataInputStream(is);
        try {
            // The first short gives the length, so the list's size is fixed when it is read.
            ids = new short[in.readShort()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = in.readShort();
            }
        } finally {
            in.close();
        }
    }

    public int entryCount() {
        return ids.length;
    }

    /** The item id in a cell, or -1 for an empty cell. */
    public int getItemAt(int col, int row) {
        int i = indexAt(col, row);
        // Empty cells of the grid give -1.
        return i < 0 ? -1 : ids[i];
    }

    public int getSelected() {
        // -1 when the list has no entries, as in Inventory.
        return ids.length > 0 ? ids[getScrollIndex()] : -1;
    }
}
