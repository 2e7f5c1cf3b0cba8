package com.lanmera.uisupport.wheelview;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * A helper class which provides methods for recycling wheel items
 */
public class RecycleBin {

    private WheelView wheelView;

    // Cached items
    private List<View> itemViews;
    // Cached empty items
    private List<View> emptyItems;

    /**
     * Constructor
     *
     * @param wheelView the wheel view
     */
    public RecycleBin(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * Recycles items from specified layout.
     * There are saved only items not included to specified range.
     * All the cached items are removed from original layout.
     *
     * @param layout      the layout containing items to be cached
     * @param firstItem   the number of first item in layout
     * @param itemChecker
     * @return the new value of first item number
     */
    public int recycleItems(LinearLayout layout, int firstItem, ItemChecker itemChecker) {
        int index = firstItem;
        // i advances only when a child is kept, because removing a child shifts the later ones
        // down into slot i; index still advances every pass.
        for (int i = 0; i < layout.getChildCount(); ) {
            if (!itemChecker.isItemValid(index)) {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);
                // Only removals at the head move firstItem, e.g. firstItem 5 with children 5, 6, 7
                // where 5 and 6 are invalid returns 7.
                if (i == 0) { // first item
                    firstItem++;
                }
            } else {
                i++; // go to next item
            }
            index++;
        }
        return firstItem;
    }

    /**
     * Gets item from cache.
     *
     * @return the cached item or null if there is no cached item
     */
    public View getRecycledItem() {
        return pollFirst(itemViews);
    }

    /**
     * Gets empty item from cache.
     *
     * @return the cached empty item or null if there is no cached item
     */
    public View getRecycledEmptyItem() {
        return pollFirst(emptyItems);
    }

    /**
     * Clears all views
     */
    public void clearAll() {
        if (itemViews != null) {
            itemViews.clear();
        }
        if (emptyItems != null) {
            emptyItems.clear();
        }
    }

    /**
     * The list is created lazily, so callers must keep the returned reference.
     */
    private List<View> addToList(View view, List<View> list) {
        if (list == null) {
            list = new LinkedList<View>();
        }
        list.add(view);
        return list;
    }

    private void recycleView(View view, int index) {
        int count = wheelView.getViewAdapter().getItemsCount();
        // On a non-cyclic wheel, positions outside 0..count-1 go to the empty-item cache;
        // everything else goes to the item cache.
        if ((index < 0 || index >= count) && !wheelView.isCyclic()
                ) {
            emptyItems = addToList(view, emptyItems);
        } else {
            while (index < 0) {
                index = count + index;
            }
            index %= count;
            itemViews = addToList(view, itemViews);
        }
    }

    /**
     * Views come back oldest first; null when nothing is cached or the list was never created.
     */
    private View pollFirst(List<View> list) {
        View view = null;
        if (list != null && list.size() > 0) {
            view = list.get(0);
            list.remove(0);
        }
        return view;
    }
}
