package com.lanmera.im;

import android.content.Context;

import com.lanmera.app.TestApp;
import com.lanmera.app.XgameApplication;

/**
 * The app as it starts again after a run in which user 31 logged in and the IM key (k31) was
 * cached: the backend stand-in is up before the start, so requests made at the start reach it.
 * Tests choose it with {@code @Config(application = SignedInApp.class)}.
 */
public class SignedInApp extends XgameApplication {

    public static TestApp.Backend backend;

    @Override
    public void onCreate() {
        try {
            backend = TestApp.startBackend();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"id\":31,\"nickname\":\"Asha\"}")
                .putString("token", "tk31")
                .putBoolean("logged_in", true)
                .apply();
        prepare();
        super.onCreate();
    }

    /**
     * What the previous run left and the backend answers at the start: by default the cached key.
     */
    protected void prepare() {
        cacheKey("k31");
    }

    /**
     * Leaves the IM key in the cache as a bind answer with it would have.
     */
    protected void cacheKey(String key) {
        getSharedPreferences("xgame_prefs", Context.MODE_PRIVATE).edit()
                .putString("Mi_IM_Auth_KEY", "{\"ret\":0,\"publicid\":\"p31\",\"b2\":\"" + key
                        + "\",\"publickey\":\"pk31\"}")
                .apply();
    }
}
