/*
 * Supplies wheel rows for the consecutive integers minValue to maxValue, both included, mapping a
 * row index to minValue + index. getItemText turns that value into text through the format pattern
 * or plain decimal. getItem reuses the cached row view or inflates one, then writes that text plus
 * label into its text view. The inflation, lookup and highlight helpers and the two resource ids
 * are inherited from AbstractWheelAdapter.
 */
package com.lanmera.uisupport.wheelview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for numeric wheels.
 */
public class NumericWheelAdapter extends AbstractWheelAdapter {

    // Values
    private int minValue;
    /**
     * If maxValue is below minValue the count is zero or negative, so no index passes the range
     * checks and every row comes back empty.
     */
    private int maxValue;
    // format
    private String format;
    /**
     * Distinct text views that getItem has filled; the contains check keeps a reused view from
     * being added twice.
     */
    private ArrayList<View> itemViews;
    /**
     * Appended after each row's number text; empty means no suffix.
     */
    private String label = "";
    /**
     * Row index drawn highlighted when itemResourceId is -1; it starts at 0.
     */
    private int selectedIndex;

    /**
     * Constructor
     *
     * @param context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format   the format string
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.itemViews = new ArrayList<View>();
        this.minValue = minValue;
        this.maxValue = maxValue;
        // A null format makes getItemText fall back to Integer.toString.
        this.format = format;
    }

    /**
     * Constructor
     *
     * @param context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence text = null;
        if (index >= 0 && index < getItemsCount()) {
            // With minValue 1900, index 5 gives 1905; with minValue 0, format "%02d" and index 7
            // the text is "07".
            int value = minValue + index;
            text = format != null ? String.format(format, value) : Integer.toString(value);
        }
        return text;
    }

    @Override
    public int getItemsCount() {
        // Both ends count, so 0 to 9 gives 10 rows.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = null;
        if (index >= 0 && index < getItemsCount()) {
            if (cachedView == null) {
                // A new row view is inflated only when the wheel passes no cached view to reuse.
                cachedView = createItemView(itemResourceId, parent);
            }
            TextView numberText = findTextView(cachedView, itemTextResourceId);
            if (!itemViews.contains(numberText)) {
                itemViews.add(numberText);
            }
            if (numberText != null) {
                CharSequence text = getItemText(index);
                String value = text == null ? "" : text.toString();
                numberText.setText(value + label);
                // Highlight state is touched only when itemResourceId is -1. Unhighlighting
                // non-selected rows matters because a reused view may still carry the highlight
                // from the index it showed before.
                if (itemResourceId == -1) {
                    if (index == selectedIndex) {
                        highlightItem(numberText);
                    } else {
                        unhighlightItem(numberText);
                    }
                }
            }
            view = cachedView;
        }
        // Null for an index outside 0 to count - 1.
        return view;
    }
}
