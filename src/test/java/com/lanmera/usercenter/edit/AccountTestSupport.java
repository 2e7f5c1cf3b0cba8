package com.lanmera.usercenter.edit;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.TestApp;

/**
 * Test support for the account screens.
 */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /**
     * A user signed in with the given profile (JSON of account.model.User) and token "tk".
     */
    public static void signIn(String userJson) {
        AccountManager.getInstance().setUser(new Gson().fromJson(userJson, User.class), true);
        AccountManager.getInstance().setToken("tk");
        AccountManager.getInstance().markLoggedIn();
    }

    /**
     * Taps the list's item at the position, as a finger would.
     */
    public static void tapItem(final RecyclerView list, int position) throws Exception {
        TestApp.waitFor(() -> list.getChildCount() > 0);
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
