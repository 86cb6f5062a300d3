package com.alrarix.stylish.jackets.editor.constant;

import com.alrarix.stylish.jackets.editor.R;

public class Constant {
    /**
     * Garment drawables of each list; a tapped row's position indexes straight into its array.
     */
    public static int[] menAddress = {R.drawable.men_jacket_1, R.drawable.men_jacket_2, R.drawable.men_jacket_3};
    /**
     * A row position in the women's list indexes this array directly, so its order must match the
     * list.
     */
    public static int[] womenAddress = {R.drawable.women_jacket_1, R.drawable.women_jacket_2, R.drawable.women_jacket_3};
}
