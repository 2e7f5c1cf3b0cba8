package com.lanmera.account;

import android.content.Context;
import android.text.TextUtils;

import com.lanmera.account.model.User;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.common.util.SharedPrefs;

/**
 * The signed-in account: its user, token and logged-in mark, kept in the "account" preferences so
 * they survive a restart.
 */
public class AccountManager {

    private static final String PREFS = "account";
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LOGGED_IN = "logged_in";

    private static volatile AccountManager instance;

    private User user;
    private String token;
    private boolean loggedIn;

    private AccountManager() {
        Context context = XgameApplication.getAppContext();
        user = GsonHelper.getInstance().fromJson(SharedPrefs.getString(context, PREFS, KEY_USER, null), User.class);
        token = SharedPrefs.getString(context, PREFS, KEY_TOKEN, null);
        loggedIn = SharedPrefs.getBoolean(context, PREFS, KEY_LOGGED_IN, false);
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * True once a login was marked and while a user and token are held.
     */
    public boolean isLoggedIn() {
        return loggedIn && user != null && !TextUtils.isEmpty(token);
    }

    public void markLoggedIn() {
        loggedIn = true;
        SharedPrefs.putBoolean(XgameApplication.getAppContext(), PREFS, KEY_LOGGED_IN, true);
    }

    public User getUser() {
        return user;
    }

    /**
     * 0 while no user is held.
     */
    public long getUserId() {
        return user == null ? 0 : user.getId();
    }

    /**
     * persist false keeps the user for this process only.
     */
    public void setUser(User user, boolean persist) {
        this.user = user;
        if (persist) {
            SharedPrefs.putString(XgameApplication.getAppContext(), PREFS, KEY_USER,
                    user == null ? null : GsonHelper.getInstance().toJson(user));
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        SharedPrefs.putString(XgameApplication.getAppContext(), PREFS, KEY_TOKEN, token);
    }

    /**
     * Forgets the user, token and logged-in mark.
     */
    public void clear() {
        user = null;
        token = null;
        loggedIn = false;
        SharedPrefs.clear(XgameApplication.getAppContext(), PREFS);
    }
}
