/*
 * Lays out five rows from an AbstractWheelAdapter around the current item and moves through items
 * by vertical drags. setCurrentItem wraps or clamps the index and then calls layoutItems.
 * layoutItems hands every row to the RecycleBin and fills the rows again from the adapter, reusing
 * recycled views. Drag moves call setCurrentItem once per row height. setCyclic takes effect only
 * at the next setCurrentItem.
 */
package com.lanmera.uisupport.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wheel of the items of an AbstractWheelAdapter: five rows with the current item in the middle.
 * Dragging by a row's height moves to the next or previous item. A cyclic wheel continues with the
 * first item after the last one; a plain one stops at its ends and shows empty rows beyond them.
 */
public class WheelView extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;

    private final RecycleBin recycleBin = new RecycleBin(this);
    private AbstractWheelAdapter viewAdapter;
    private boolean cyclic;
    private int currentItem;
    private int firstItem;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public AbstractWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        recycleBin.clearAll();
        removeAllViews();
        // Re-applies the old index to the new adapter, so it is wrapped or clamped to the new
        // count and the rows are rebuilt.
        setCurrentItem(currentItem);
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // With no adapter or no items nothing is laid out; this also guarantees count > 0 for the
        // modulo arithmetic in layoutItems.
        if (count <= 0) {
            currentItem = 0;
            return;
        }
        if (cyclic) {
            // Wraps both ways: with 12 items, -1 gives ((-1 % 12) + 12) % 12 = 11, and 12 gives 0.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        currentItem = index;
        layoutItems();
    }

    private void layoutItems() {
        // With current item 0 the rows cover items -2..2; on a plain wheel rows -2 and -1 fall
        // outside the items and get empty views.
        final int first = currentItem - VISIBLE_ITEMS / 2;
        // every row is rebuilt, so all of them go back to the bin first
        firstItem = recycleBin.recycleItems(this, firstItem, new ItemChecker() {
            @Override
            public boolean isItemValid(int index) {
                return false;
            }
        });
        int count = viewAdapter.getItemsCount();
        for (int i = first; i < first + VISIBLE_ITEMS; i++) {
            View row = null;
            if (cyclic || (i >= 0 && i < count)) {
                row = viewAdapter.getItem(((i % count) + count) % count, recycleBin.getRecycledItem(), this);
            }
            if (row == null) {
                // Past the ends of a plain wheel, or when the adapter returns null, an empty row
                // keeps the wheel five rows tall.
                row = recycleBin.getRecycledEmptyItem();
                if (row == null) {
                    row = new TextView(getContext());
                }
            }
            row.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(row);
        }
        firstItem = first;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || getChildCount() == 0) {
            return super.onTouchEvent(event);
        }
        // Before the first layout pass the rows have height 0; the floor of 1 keeps the drag
        // threshold positive.
        int rowHeight = Math.max(1, getChildAt(0).getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (Math.abs(dy) >= rowHeight) {
                    // Dragging down (positive dy) brings the previous item; resetting lastY
                    // afterwards means a drag of three row heights steps three times.
                    setCurrentItem(currentItem + (dy > 0 ? -1 : 1));
                    lastY = event.getY();
                }
                return true;
            default:
                return true;
        }
    }
}
