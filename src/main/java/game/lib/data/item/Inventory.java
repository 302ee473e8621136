package game.lib.data.item;

import game.lib.core.SaveStore;

/**
 * The bag: the gold and the items held, each entry an item id and an amount in the order first
 * added, shown with the cursor grid. save/load keep the entries in the record store
 * "XXGBAG" + slot: int entryCount, then per entry int id, int amount.
 */
public class Inventory extends CursorList {
    public static int gold;

    private int[] ids;
    private int[] amounts;
    private int count;

    /** A bag of at most capacity entries showing rows rows. */
    public Inventory(int capacity, int rows) {
        ids = new int[capacity];
        amounts = new int[capacity];
        this.rows = rows;
    }

    public void addItem(int id, int n) {
        int i = find(id);
        if (i >= 0) {
            // An item already held only grows its amount, so every id has at most one entry.
            amounts[i] += n;
        } else if (count < ids.length) {
            ids[count] = id;
            amounts[count] = n;
            count++;
        }
    }

    /** Takes n of an item; the entry leaves the bag when none is left. */
    public void removeItem(int id, int n) {
        int i = find(id);
        if (i < 0) {
            return;
        }
        amounts[i] -= n;
        // The entry goes when its amount reaches 0 or below; the shift keeps the rest in the order
        // first added.
        if (amounts[i] <= 0) {
            count--;
            for (int j = i; j < count; j++) {
                ids[j] = ids[j + 1];
                amounts[j] = amounts[j + 1];
            }
            // The list has shrunk, so the cursor and the scroll are brought back onto an entry.
            fit();
        }
    }

    public void removeSelected(int n) {
        removeItem(getSelected(), n);
    }

    /** All the units held. */
    public int itemCount() {
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += amounts[i];
        }
        return total;
    }

    public int entryCount() {
        return count;
    }

    public int countOf(int id) {
        int i = find(id);
        return i < 0 ? 0 : amounts[i];
    }

    /** The item id in a cell, or -1 for an empty cell. */
    public int getItemAt(int col, int row) {
        int i = indexAt(col, row);
        return i < 0 ? -1 : ids[i];
    }

    public int getAmountAt(int col, int row) {
        int i = indexAt(col, row);
        return i < 0 ? 0 : amounts[i];
    }

    /** The item id under the cursor, or -1 when the bag is empty. */
    public int getSelected() {
        // The cursor index is the entry's place in ids and amounts.
        return count > 0 ? ids[getScrollIndex()] : -1;
    }

    public int getSelectedAmount() {
        return count > 0 ? amounts[getScrollIndex()] : 0;
    }

    public void save(int slot) {
        // 4 bytes for the count and 8 per entry (id and amount); 3 entries take 28 bytes.
        SaveStore.create("XXGBAG" + slot, 4 + count * 8);
        SaveStore.writeInt(count);
        for (int i = 0; i < count; i++) {
            SaveStore.writeInt(ids[i]);
            SaveStore.writeInt(amounts[i]);
        }
        SaveStore.close();
    }

    /** Replaces the bag's entries with the saved ones; without a record the bag is unchanged. */
    public void load(int slot) {
        // Reads in the order save writes: the count, then each id with its amount.
        if (SaveStore.open("XXGBAG" + slot)) {
            count = SaveStore.readInt();
            for (int i = 0; i < count; i++) {
                ids[i] = SaveStore.readInt();
                amounts[i] = SaveStore.readInt();
            }
            // The loaded count can differ from the old one, so the cursor is refitted.
            fit();
        }
        // Runs whether or not a record was opened.
        SaveStore.close();
    }

    private int find(int id) {
        for (int i = 0; i < count; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }
}
