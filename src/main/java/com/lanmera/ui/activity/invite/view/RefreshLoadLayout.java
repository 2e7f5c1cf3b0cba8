/*
 * Extends SwipeRefreshLayout with a ProgressBar it builds itself, appends after inflation,
 * measures and places at the bottom centre. dispatchTouchEvent asks the LoadCallback after each
 * finished or cancelled gesture; setLoading keeps the loading flag, the indicator's visibility and
 * the callback's shown or hidden hooks in step. The loading and refreshing flags keep a load from
 * starting while either is under way.
 */
package com.lanmera.ui.activity.invite.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh over one scrolling view, plus a "loading more" indicator at its bottom. When a
 * touch on the list ends, the load callback decides whether more should load; if so the indicator
 * shows and the listener's onLoadMore runs. Whoever loads calls setLoading(false) when done.
 */
public class RefreshLoadLayout extends SwipeRefreshLayout {

    /**
     * Each method takes the scrolling child; shouldLoad decides after a gesture, and the shown and
     * hidden hooks run on each change of the loading state together with the indicator view.
     */
    public interface LoadCallback<T extends View> {
        boolean shouldLoad(T target);

        void onLoadViewShown(T target, View loadView);

        void onLoadViewHidden(T target, View loadView);
    }

    /**
     * A no-op base whose shouldLoad returns false, so it never starts a load; subclasses override
     * only what they need.
     */
    public static class SimpleLoadCallback<T extends View> implements LoadCallback<T> {
        @Override
        public boolean shouldLoad(T target) {
            return false;
        }

        @Override
        public void onLoadViewShown(T target, View loadView) {
        }

        @Override
        public void onLoadViewHidden(T target, View loadView) {
        }
    }

    private final ProgressBar loadView;
    private LoadCallback loadCallback;
    private RefreshLoadEvents.RefreshLoadListener listener;
    /**
     * Changed only through setLoading, which keeps it matching the indicator's visibility.
     */
    private boolean loading;

    public RefreshLoadLayout(Context context) {
        this(context, null);
    }

    public RefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadView = new ProgressBar(context);
        // Hidden until a load starts; it becomes a child only in onFinishInflate.
        loadView.setVisibility(GONE);
    }

    /**
     * The load indicator goes after the layout's own children, so the list stays the refresh target.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(loadView);
    }

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void setRefreshLoadListener(final RefreshLoadEvents.RefreshLoadListener listener) {
        this.listener = listener;
        // A later call replaces both the stored listener and the wrapped refresh listener.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        // Repeated calls with the same value return early, so each hook fires once per change.
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        loadView.setVisibility(loading ? VISIBLE : GONE);
        View target = getTarget();
        // With no callback or no target only the visibility changes.
        if (loadCallback != null && target != null) {
            if (loading) {
                loadCallback.onLoadViewShown(target, loadView);
            } else {
                loadCallback.onLoadViewHidden(target, loadView);
            }
        }
    }

    /**
     * The scrolling child: the first child that is not the load indicator or the refresh circle.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The ImageView test skips the refresh circle SwipeRefreshLayout adds; a content child
            // that is itself an ImageView would be skipped as well.
            if (child != loadView && !(child instanceof ImageView)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The parent handles the event first, so the gesture's scrolling is done before shouldLoad
        // inspects the target.
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !loading && !isRefreshing() && loadCallback != null && listener != null) {
            View target = getTarget();
            if (target != null && loadCallback.shouldLoad(target)) {
                // The flag is set before onLoadMore, so a gesture ending during the load cannot
                // start a second one.
                setLoading(true);
                listener.onLoadMore();
            }
        }
        return handled;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // SwipeRefreshLayout measures only its target and refresh circle, so the appended
        // indicator is measured here with the layout's own specs.
        measureChild(loadView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = loadView.getMeasuredWidth();
        int height = loadView.getMeasuredHeight();
        int x = (getMeasuredWidth() - width) / 2;
        // Example: a 1080x1920 layout with no bottom padding and a 144x144 indicator places it at
        // x = (1080-144)/2 = 468, y = 1920-144 = 1776.
        int y = getMeasuredHeight() - getPaddingBottom() - height;
        loadView.layout(x, y, x + width, y + height);
    }
}
