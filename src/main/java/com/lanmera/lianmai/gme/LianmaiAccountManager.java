/*
 * Singleton auth provider that forwards auth requests to a MiAuthProvider it owns and, on
 * clearAuth, discards both that delegate and itself.
 */
package com.lanmera.lianmai.gme;

import android.content.Context;

import com.lanmera.im.auth.AuthCallback;
import com.lanmera.im.auth.AuthProvider;
import com.lanmera.im.auth.MiAuthProvider;

/**
 * 描述：在APP中如果验证成功后，需要告知IM声音系统，然后验证
 */
public class LianmaiAccountManager implements AuthProvider {

    private static LianmaiAccountManager mAccountManager;

    private AuthProvider mIApplyAuth;

    public static LianmaiAccountManager getInstance() {
        if (mAccountManager == null) {
            synchronized (LianmaiAccountManager.class) {
                if (mAccountManager == null) {
                    mAccountManager = new LianmaiAccountManager();
                }
            }
        }
        return mAccountManager;
    }

    private LianmaiAccountManager() {
        mIApplyAuth = new MiAuthProvider();
    }

    /**
     * The flag is inverted before forwarding: isForce true reaches the delegate as false.
     */
    @Override
    public void applyAuth(Context mContext, String userId, boolean isForce, AuthCallback authCallback) {
        if (mIApplyAuth != null) {
            // A caller without a callback (the login) still has the auth fetched and cached.
            mIApplyAuth.applyAuth(mContext, userId, !isForce, authCallback != null ? authCallback : new AuthCallback() {
                @Override
                public void onResponse(String... auth) {
                }

                @Override
                public void onError(int code, String error) {
                }
            });
        }
    }

    /**
     * Clears the delegate's auth, then drops the shared instance so the next getInstance builds a
     * new manager with a fresh MiAuthProvider. This object keeps no delegate afterwards, so its
     * later applyAuth calls do nothing. Returns true whatever the delegate reports.
     */
    @Override
    public boolean clearAuth(Context context) {
        if (mIApplyAuth != null) {
            mIApplyAuth.clearAuth(context);
        }

        if (mAccountManager != null) {
            mAccountManager = null;
        }

        if (mIApplyAuth != null) {
            mIApplyAuth = null;
        }

        return true;
    }
}
