/*
 * Gets a user signature for the IM login, either from SharedPrefs or from SigService, and passes
 * it to the callback as a single string. An empty cached value counts as missing, which is also
 * how clearAuth clears it. Only a non-empty signature from the server is cached and returned;
 * every other result goes to onError.
 */
package com.lanmera.im.auth;

import android.content.Context;
import android.text.TextUtils;

import com.lanmera.common.api.ApiCallback2;
import com.lanmera.base.api.Pack;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.im.model.Sig;
import com.lanmera.im.service.ApiServices;

/**
 * IM 实现为腾讯云 的 sign
 */

public class SigAuthProvider implements AuthProvider {

    /**
     * SharedPrefs key holding the plain signature string, not JSON.
     */
    private static final String APP_SDK_ACCOUNT = "key_user_sig";

    @Override
    public void applyAuth(final Context context, String imAccount, boolean useCache, final AuthCallback callback) {
        if (callback == null) {
            return;
        }
        if (useCache) {
            String res = SharedPrefs.getString(context, APP_SDK_ACCOUNT, "");
            // An empty value falls through to the network call, so calling clearAuth forces a
            // fresh request.
            if (!TextUtils.isEmpty(res)) {
                callback.onResponse(res);
                return;
            }
        }
        ApiServices.getSigService().getSig().enqueue(new ApiCallback2<Pack<Sig>>() {
            @Override
            public void onSuccess(Pack<Sig> result) {
                if (result == null) {
                    // Error code 0 marks the local "no pack at all" case; when a pack exists, the
                    // server's code and message are passed through.
                    callback.onError(0, "result is null");
                    return;
                }
                if (result.data != null && !TextUtils.isEmpty(result.data.userSig)) {
                    SharedPrefs.putString(context, APP_SDK_ACCOUNT, result.data.userSig);
                    callback.onResponse(result.data.userSig);
                } else {
                    // A pack with no data or an empty userSig is reported with the pack's code and
                    // msg, even though the call itself succeeded.
                    callback.onError(result.code, result.msg);
                }
            }

            @Override
            public void onFailure(Pack<Sig> result) {
                if (result == null) {
                    callback.onError(0, "result is null");
                } else {
                     callback.onError(result.code, result.msg);
                }
            }
        });
    }

    @Override
    public boolean clearAuth(Context context) {
        SharedPrefs.putString(context, APP_SDK_ACCOUNT, "");
        return true;
    }
}
