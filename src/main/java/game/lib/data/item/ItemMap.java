package game.lib.data.item;

import java.io.IOException;

/** SKELETON: a read-only list of item ids; filled in by issue #6. */
public class ItemMap {
    public int columns = 1;
    public int rows = 3;

    public ItemMap(String path) throws IOException {
    }

    public void setLayout(int columns, int rows, boolean wrap) {
    }

    public int entryCount() {
        return 0;
    }

    public int getItemAt(int col, int row) {
        return -1;
    }

    public int getCursorX() {
        return 0;
    }

    public int getCursorY() {
        return 0;
    }

    public int getScrollIndex() {
        return 0;
    }

    public int getSelected() {
        return -1;
    }

    public void next(int step) {
    }

    public void previous(int step) {
    }
}
