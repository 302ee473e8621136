package game.lib.data.item;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The crafting recipes with the cursor grid. A recipe's index is the kind of equipment it gives
 * (GameMain.equipCompound); crafting takes its ingredients from the bag.
 *
 * File (/compound.dat), big-endian: short recipeCount, then per recipe six shorts, fields 0..5
 * (0 its kind, 1 the product's item id, 2..4 unused, 5 the ingredient count), then per
 * ingredient short itemId, short amount.
 */
public class CompoundMap extends CursorList {
    private short[][] fields;
    private short[][] ingredients;
    private short[][] amounts;

    public CompoundMap(String path) throws IOException {
        InputStream is = CompoundMap.class.getResourceAsStream(path);
        if (is == null) {
            throw new IOException("missing resource " + path);
        }
        DataInputStream in = new DataInputStream(is);
        try {
            int count = in.readShort();
            fields = new short[count][6];
            ingredients = new short[count][];
            amounts = new short[count][];
            for (int r = 0; r < count; r++) {
                for (int f = 0; f < 6; f++) {
                    fields[r][f] = in.readShort();
                }
                // Field 5 sizes both arrays; the pairs follow the six fields directly.
                ingredients[r] = new short[fields[r][5]];
                amounts[r] = new short[fields[r][5]];
                for (int n = 0; n < fields[r][5]; n++) {
                    ingredients[r][n] = in.readShort();
                    amounts[r][n] = in.readShort();
                }
            }
        } finally {
            // Closed even when a short file ends the reading with an exception.
            in.close();
        }
    }

    /** True when the bag holds the ingredients for n of the recipe. */
    public boolean canCraft(Inventory bag, int recipe, int n) {
        // A recipe with no ingredients can always be crafted.
        for (int i = 0; i < ingredients[recipe].length; i++) {
            // Amounts scale with n: 2 per craft with n 3 needs 6 in the bag.
            if (bag.countOf(ingredients[recipe][i]) < amounts[recipe][i] * n) {
                return false;
            }
        }
        return true;
    }

    /** Takes the ingredients for n of the recipe from the bag. */
    public void craft(Inventory bag, int recipe, int n) {
        for (int i = 0; i < ingredients[recipe].length; i++) {
            // Nothing is checked here; canCraft is the test to run first.
            bag.removeItem(ingredients[recipe][i], amounts[recipe][i] * n);
        }
    }

    /** The recipe in a cell, or -1 for an empty cell. */
    public int getRecipeAt(int col, int row) {
        return indexAt(col, row);
    }

    /** A field of a recipe; 0 for -1 (an empty cell). */
    public int getField(int recipe, int field) {
        // Only -1 is turned into 0; any other index must name a recipe.
        return recipe < 0 ? 0 : fields[recipe][field];
    }

    public int getIngredient(int recipe, int n) {
        // recipe must name a recipe and n be below its field 5.
        return ingredients[recipe][n];
    }

    public int getIngredientAmount(int recipe, int n) {
        return amounts[recipe][n];
    }

    public int entryCount() {
        return fields.length;
    }
}
