package game.lib.data.item;

/**
 * A list shown as a grid of columns by rows with a cursor: the cursor moves through the entries
 * and the grid scrolls by whole rows to keep it in view.
 */
public abstract class CursorList {
    public int columns = 1;
    public int rows = 3;
    private boolean wrap;
    private int selected;
    private int top;

    public abstract int entryCount();

    /** Sets the grid and puts the cursor on the first entry. */
    public void setLayout(int columns, int rows, boolean wrap) {
        this.columns = columns;
        this.rows = rows;
        this.wrap = wrap;
        selected = 0;
        top = 0;
    }

    /** The entry shown in a cell of the grid, or -1 for an empty cell. */
    int indexAt(int col, int row) {
        // A cell's index counts from the first shown row; with 2 columns and top 1, cell (1, 0) is
        // entry (1 + 0) * 2 + 1 = 3.
        int i = (top + row) * columns + col;
        return i < entryCount() ? i : -1;
    }

    public int getCursorX() {
        return selected % columns;
    }

    public int getCursorY() {
        return selected / columns - top;
    }

    /** The selected entry's place in the list. */
    public int getScrollIndex() {
        return selected;
    }

    public void next(int step) {
        // Without wrap, a step past the end leaves the cursor where it is.
        if (selected + step < entryCount()) {
            selected += step;
        } else if (wrap) {
            selected = 0;
        }
        fit();
    }

    public void previous(int step) {
        if (selected - step >= 0) {
            selected -= step;
        } else if (wrap && entryCount() > 0) {
            selected = entryCount() - 1;
        }
        fit();
    }

    /** Keeps the cursor on an entry and its row in view, after a move or a removal. */
    void fit() {
        if (selected >= entryCount()) {
            // After a removal the cursor falls back to the last entry; an empty list keeps it at
            // 0.
            selected = entryCount() > 0 ? entryCount() - 1 : 0;
        }
        // The last top row that still fills the grid; 7 entries in 2 columns make 4 rows, so with
        // 3 rows shown it is 1.
        int lastTop = (entryCount() + columns - 1) / columns - rows;
        if (top > lastTop) {
            top = lastTop > 0 ? lastTop : 0;
        }
        int row = selected / columns;
        // Scrolls by the fewest rows that bring the cursor's row into view.
        if (row < top) {
            top = row;
        } else if (row >= top + rows) {
            top = row - rows + 1;
        }
    }
}
