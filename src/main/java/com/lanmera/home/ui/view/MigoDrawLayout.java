package com.lanmera.home.ui.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer of the home screen: the side menu (a child with layout_gravity start) lies over the
 * content. openMenu and closeMenu take the menu view and switch it at once, without a slide, so
 * the state listeners hear about it before the call returns (or, for a menu opened before the
 * first layout, once the layout is attached to its window).
 */
public class MigoDrawLayout extends DrawerLayout {

    private final List<DrawerListener> stateListeners = new ArrayList<>();

    public MigoDrawLayout(Context context) {
        this(context, null);
    }

    public MigoDrawLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MigoDrawLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Opens the menu. Before the first layout DrawerLayout only marks the menu open and tells no
     * listener, so the listeners are told here in that case, once the screen has been set up and
     * shown (posted, so a menu opened from onCreate is announced after onResume).
     */
    public void openMenu(final View menuView) {
        boolean laidOut = ViewCompat.isLaidOut(this);
        openDrawer(menuView, false);
        if (!laidOut) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (DrawerListener listener : stateListeners) {
                        listener.onDrawerOpened(menuView);
                    }
                }
            });
        }
    }

    public void closeMenu(View menuView) {
        closeDrawer(menuView, false);
    }

    /**
     * The listener hears when the menu has fully opened or closed, by a call or by a swipe.
     */
    public void addDrawerStateListener(final DrawerListener listener) {
        stateListeners.add(listener);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                listener.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                listener.onDrawerClosed(drawerView);
            }
        });
    }

    /**
     * Open and closed states of the menu.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
