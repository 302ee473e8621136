package game.lib.data.item;

/** SKELETON: the bag; filled in by issue #6. */
public class Inventory {
    public static int gold;
    public int columns = 1;
    public int rows = 3;

    public Inventory(int capacity, int kinds) {
    }

    public void setLayout(int columns, int rows, boolean wrap) {
    }

    public void addItem(int id, int n) {
    }

    public void removeItem(int id, int n) {
    }

    public void removeSelected(int n) {
    }

    public int itemCount() {
        return 0;
    }

    public int entryCount() {
        return 0;
    }

    public int countOf(int id) {
        return 0;
    }

    public int getItemAt(int col, int row) {
        return -1;
    }

    public int getAmountAt(int col, int row) {
        return 0;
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

    public int getSelectedAmount() {
        return 0;
    }

    public void next(int step) {
    }

    public void previous(int step) {
    }

    public void save(int slot) {
    }

    public void load(int slot) {
    }
}
