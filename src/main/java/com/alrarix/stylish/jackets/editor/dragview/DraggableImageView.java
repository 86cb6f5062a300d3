package com.alrarix.stylish.jackets.editor.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * An ImageView that draws its overlays over its own image; a finger put down on an overlay drags
 * it until lifted.
 */
public class DraggableImageView extends ImageView {

    private ArrayList<DraggableBitmap> overlays = new ArrayList<DraggableBitmap>();
    private DraggableBitmap dragged;
    private float lastX, lastY;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The returned index is the one replaceOverlayBitmap takes. After removeAll, earlier indexes
     * no longer point at anything.
     */
    public int addOverlayBitmap(DraggableBitmap overlay) {
        overlays.add(overlay);
        invalidate();
        return overlays.size() - 1;
    }

    /**
     * The given overlay stands where the one it replaces stood, so a garment keeps its place.
     */
    public void replaceOverlayBitmap(DraggableBitmap overlay, int index) {
        // The index must already hold an overlay. ArrayList.set throws for one past the end, so
        // this cannot append.
        DraggableBitmap old = overlays.set(index, overlay);
        overlay.left = old.left;
        overlay.top = old.top;
        invalidate();
    }

    public void removeAll() {
        overlays.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // List order is draw order: later overlays are drawn over earlier ones, which is why touch
        // search runs from the end.
        for (DraggableBitmap overlay : overlays) {
            canvas.drawBitmap(overlay.bitmap, overlay.left, overlay.top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // The topmost overlay under the finger is the one picked up.
                for (int i = overlays.size() - 1; i >= 0 && dragged == null; i--) {
                    if (overlays.get(i).contains(event.getX(), event.getY())) {
                        dragged = overlays.get(i);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.left += event.getX() - lastX;
                    dragged.top += event.getY() - lastY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                break;
        }
        // Taken on every event, DOWN included, so a MOVE shifts by the distance from the previous
        // point. Down at (10,10), then a move to (60,110), moves the overlay by (50,100).
        lastX = event.getX();
        lastY = event.getY();
        // A DOWN that misses every overlay returns false, so the view gets no more events of that
        // gesture.
        return dragged != null;
    }
}
