package game.lib.data.item;

import java.io.IOException;

/** SKELETON: recipes; filled in by issue #6. */
public class CompoundMap {
    public int columns = 1;
    public int rows = 3;

    public CompoundMap(String path) throws IOException {
    }

    public void setLayout(int columns, int rows, boolean wrap) {
    }

    public boolean canCraft(Inventory bag, int recipe, int n) {
        return false;
    }

    public void craft(Inventory bag, int recipe, int n) {
    }

    public int getRecipeAt(int col, int row) {
        return -1;
    }

    public int getField(int recipe, int field) {
        return 0;
    }

    public int getIngredient(int recipe, int n) {
        return 0;
    }

    public int getIngredientAmount(int recipe, int n) {
        return 0;
    }

    public int entryCount() {
        return 0;
    }

    public int getScrollIndex() {
        return 0;
    }

    public int getCursorX() {
        return 0;
    }

    public int getCursorY() {
        return 0;
    }

    public void next(int step) {
    }

    public void previous(int step) {
    }
}
