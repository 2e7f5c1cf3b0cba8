/*
 * Stand-in for OnItemClickListener of BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which
 * is not served on Maven Central in its android.support form. Only the members the app calls.
 */
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Touch listener for a RecyclerView showing a BaseQuickAdapter: a tap on a data row goes to
 * onSimpleItemClick, a tap on a child registered with BaseViewHolder.addOnClickListener goes to
 * onItemChildClick. Positions are data positions; taps on header, footer, empty and load-more rows
 * are ignored. It only watches the touches and never takes them from the rows.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private View pressedRow;
    private float downX;
    private float downY;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedRow = rv.findChildViewUnder(e.getX(), e.getY());
                downX = e.getX();
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                if (Math.abs(e.getX() - downX) > slop || Math.abs(e.getY() - downY) > slop) {
                    pressedRow = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                View row = pressedRow;
                pressedRow = null;
                if (row != null && row == rv.findChildViewUnder(e.getX(), e.getY())) {
                    dispatchClick(rv, row, e);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedRow = null;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A child takes the gesture (for example to scroll), so it is no tap.
        if (disallowIntercept) {
            pressedRow = null;
        }
    }

    private void dispatchClick(RecyclerView rv, View row, MotionEvent e) {
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row);
        int position = holder.getLayoutPosition() - adapter.getHeaderLayoutCount();
        if (position < 0 || position >= adapter.getData().size()) {
            return;
        }
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder baseHolder = (BaseViewHolder) holder;
            for (int id : baseHolder.getChildClickViewIds()) {
                View child = baseHolder.getView(id);
                if (child != null && child.isShown() && contains(rv, child, e)) {
                    onItemChildClick(adapter, child, position);
                    return;
                }
            }
        }
        onSimpleItemClick(adapter, row, position);
    }

    private static boolean contains(RecyclerView rv, View child, MotionEvent e) {
        Rect bounds = new Rect();
        child.getDrawingRect(bounds);
        rv.offsetDescendantRectToMyCoords(child, bounds);
        return bounds.contains((int) e.getX(), (int) e.getY());
    }
}
