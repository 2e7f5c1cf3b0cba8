package com.lanmera.uisupport.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters. Item views are inflated from itemResourceId, or are plain TextViews
 * when itemResourceId is -1; the text goes to the view with id itemTextResourceId, or to the item
 * view itself when that id is 0.
 */
public abstract class AbstractWheelAdapter {

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#333333");
    private static final int NORMAL_COLOR = Color.parseColor("#999999");

    protected Context context;

    /**
     * Layout of an item view; -1 builds a plain TextView.
     */
    protected int itemResourceId = -1;

    /**
     * Id of the TextView inside the item view; 0 means the item view is the TextView.
     */
    protected int itemTextResourceId;

    protected AbstractWheelAdapter(Context context) {
        this.context = context;
    }

    /**
     * @return the text of the item at index, or null outside the items
     */
    public abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    /**
     * @param cachedView a recycled item view to reuse, or null
     * @return the filled item view, or null when index is outside the items
     */
    public abstract View getItem(int index, View cachedView, ViewGroup parent);

    protected View createItemView(int resource, ViewGroup parent) {
        if (resource == -1) {
            return new TextView(context);
        }
        return LayoutInflater.from(context).inflate(resource, parent, false);
    }

    /**
     * @return the item's TextView, or null when the view has none
     */
    protected TextView findTextView(View view, int textResource) {
        if (textResource == 0) {
            return view instanceof TextView ? (TextView) view : null;
        }
        return (TextView) view.findViewById(textResource);
    }

    protected void highlightItem(TextView view) {
        view.setTextColor(HIGHLIGHT_COLOR);
    }

    protected void unhighlightItem(TextView view) {
        view.setTextColor(NORMAL_COLOR);
    }
}
