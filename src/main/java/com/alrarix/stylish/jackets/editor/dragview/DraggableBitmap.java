package com.alrarix.stylish.jackets.editor.dragview;

import android.graphics.Bitmap;

/**
 * A garment bitmap and where its top left corner stands on the canvas.
 */
public class DraggableBitmap {

    Bitmap bitmap;
    float left, top;

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The right and bottom edges are excluded: a 100 wide bitmap at left 0 holds x from 0 up to
     * 99.99, not 100.
     */
    boolean contains(float x, float y) {
        return x >= left && x < left + bitmap.getWidth() && y >= top && y < top + bitmap.getHeight();
    }
}
