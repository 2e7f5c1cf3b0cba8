/*
 * A lazily created singleton that reads every persisted value once, in its constructor, and serves
 * later reads from its fields. Most setters write the field and the matching preference key
 * together, but setSign and setLoginType write only the preference, and setUser may skip it.
 * isLoggedIn combines the stored mark with the held user and token, and clear resets fields and
 * preferences together.
 */
package com.lanmera.account;

import android.content.Context;
import android.text.TextUtils;

import com.lanmera.account.model.User;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.common.util.SharedPrefs;

/**
 * The signed-in account: its user, tokens, login phone and logged-in mark, kept in the "account"
 * preferences so they survive a restart.
 */
public class AccountManager {

    private static final String PREFS = "account";
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_AD_TOKEN = "ad_service_token";
    private static final String KEY_BAILU_TOKEN = "bailu_token";
    private static final String KEY_PHONE = "phone";
    /**
     * KEY_SIGN and KEY_LOGIN_TYPE are written by setters but never loaded back into fields by this
     * class.
     */
    private static final String KEY_SIGN = "sign";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_LOGGED_IN = "logged_in";

    /**
     * volatile so a thread that sees a non-null instance outside the lock also sees the fields the
     * constructor set.
     */
    private static volatile AccountManager instance;

    private User user;
    private String token;
    private String adServiceToken;
    private String bailuToken;
    private String phone;
    private boolean loggedIn;

    /**
     * Needs XgameApplication's instance already set, since the context comes from getAppContext;
     * the user is rebuilt from the JSON that setUser stored.
     */
    private AccountManager() {
        Context context = XgameApplication.getAppContext();
        user = GsonHelper.getInstance().fromJson(SharedPrefs.getString(context, PREFS, KEY_USER, null), User.class);
        token = SharedPrefs.getString(context, PREFS, KEY_TOKEN, null);
        adServiceToken = SharedPrefs.getString(context, PREFS, KEY_AD_TOKEN, null);
        bailuToken = SharedPrefs.getString(context, PREFS, KEY_BAILU_TOKEN, null);
        phone = SharedPrefs.getString(context, PREFS, KEY_PHONE, null);
        loggedIn = SharedPrefs.getBoolean(context, PREFS, KEY_LOGGED_IN, false);
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    // The second null check inside the lock stops two threads that both passed the
                    // first check from each building an instance.
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    private static void store(String key, String value) {
        SharedPrefs.putString(XgameApplication.getAppContext(), PREFS, key, value);
    }

    /**
     * True once a login was marked and while a user and token are held.
     */
    public boolean isLoggedIn() {
        // All three must hold: for example markLoggedIn() followed by setToken(null) gives false,
        // while the stored mark stays true.
        return loggedIn && user != null && !TextUtils.isEmpty(token);
    }

    /**
     * The mark alone does not make isLoggedIn true; a user and a non-empty token must also be set,
     * in any order.
     */
    public void markLoggedIn() {
        loggedIn = true;
        SharedPrefs.putBoolean(XgameApplication.getAppContext(), PREFS, KEY_LOGGED_IN, true);
    }

    /**
     * The account itself, for its login details (the phone).
     */
    public AccountManager getAccount() {
        return this;
    }

    public User getUser() {
        return user;
    }

    public User getCurrentUser() {
        return user;
    }

    public User getUserInfo() {
        return user;
    }

    /**
     * 0 while no user is held.
     */
    public long getUserId() {
        // XgameApplication passes this to LianMaiManager as a string, so that value is "0" when no
        // one is signed in.
        return user == null ? 0 : user.getId();
    }

    /**
     * persist false keeps the user for this process only.
     */
    public void setUser(User user, boolean persist) {
        this.user = user;
        if (persist) {
            // With persist false the stored JSON is left as it was, so the next start restores the
            // previously stored user rather than this one.
            store(KEY_USER, user == null ? null : GsonHelper.getInstance().toJson(user));
        }
    }

    public void saveUser(User user, boolean persist) {
        setUser(user, persist);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        // Written at once, so the token survives a restart even if markLoggedIn has not been
        // called yet.
        store(KEY_TOKEN, token);
    }

    /**
     * The session the game servers know the user by: the login token.
     */
    public String getSessionId() {
        return token;
    }

    public String getAdToken() {
        return adServiceToken;
    }

    public void setAdServiceToken(String adServiceToken) {
        this.adServiceToken = adServiceToken;
        store(KEY_AD_TOKEN, adServiceToken);
    }

    public String getBailuToken() {
        return bailuToken;
    }

    public void setBailuToken(String bailuToken) {
        this.bailuToken = bailuToken;
        store(KEY_BAILU_TOKEN, bailuToken);
    }

    /**
     * The phone number the user logged in with, or null.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        store(KEY_PHONE, phone);
    }

    public void setSign(String sign) {
        store(KEY_SIGN, sign);
    }

    public void setLoginType(int loginType) {
        SharedPrefs.putInt(XgameApplication.getAppContext(), PREFS, KEY_LOGIN_TYPE, loginType);
    }

    /**
     * Forgets the user, tokens, phone and logged-in mark.
     */
    public void clear() {
        user = null;
        token = null;
        adServiceToken = null;
        bailuToken = null;
        phone = null;
        loggedIn = false;
        // Fields are reset as well as the preferences because reads come from fields, which are
        // loaded only once per process.
        SharedPrefs.clear(XgameApplication.getAppContext(), PREFS);
    }

    public void logout() {
        clear();
    }
}
