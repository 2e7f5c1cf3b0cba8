/*
 * Gets IM auth tokens by binding an account through MiXunService and caches the whole response as
 * JSON in SharedPrefs. applyAuth answers from the cache when useCache is set and the stored JSON
 * yields a response; otherwise it makes the network call. A success writes the cache before
 * calling back, so a later cached call sees the same tokens. clearAuth writes an empty string over
 * the cache entry.
 */
package com.lanmera.im.auth;

import android.content.Context;

import com.lanmera.common.api.ApiCallback2;
import com.lanmera.base.api.Pack;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.im.model.MiBindAcountResponse;
import com.lanmera.im.service.ApiServices;

/**
 * IM 实现为小米迅的 auth
 */

public class MiAuthProvider implements AuthProvider {

    /**
     * SharedPrefs key holding the last successful binding response, serialized with GsonHelper.
     */
    private static final String Mi_IM_Auth_KEY = "Mi_IM_Auth_KEY";

    @Override
    public void applyAuth(final Context context, String imAccount, boolean useCache, final AuthCallback callback) {
        // With no callback there is nobody to tell the result to, so neither the cache nor the
        // network is touched.
        if (callback == null) {
            return;
        }
        if (useCache) {
            String res = SharedPrefs.getString(context, Mi_IM_Auth_KEY, "");
            MiBindAcountResponse response = GsonHelper.getInstance().fromJson(res, MiBindAcountResponse.class);
            // toTokens returns null only when the parse gave no response, and then the code falls
            // through to the network request.
            String[] auth = toTokens(response);
            if (auth != null) {
                callback.onResponse(auth);
                return;
            }
        }
        ApiServices.getMiXunService().bindMiXunAccount().enqueue(new ApiCallback2<Pack<MiBindAcountResponse>>() {
            @Override
            public void onSuccess(Pack<MiBindAcountResponse> pack) {
                if (pack == null) {
                    callback.onError(-1, "result is null");
                } else {
                    MiBindAcountResponse response = pack.data;
                    // A non-zero miResultCode counts as failure even when data is present; both
                    // cases report -1 and leave the cache unchanged.
                    if (response == null || response.miResultCode != 0) {
                        callback.onError(-1, "result is not null ,but response entity is null or result not 0");
                    } else {
                        String res = GsonHelper.getInstance().toJson(response);
                        SharedPrefs.putString(context, Mi_IM_Auth_KEY, res);
                        callback.onResponse(toTokens(response));
                    }
                }
            }

            @Override
            public void onFailure(Pack<MiBindAcountResponse> pack) {
                if (pack == null) {
                    callback.onError(-1, "result is null");
                } else {
                    // A failure that carries a pack passes the server's own code and message
                    // through; only the null case uses -1.
                    callback.onError(pack.code, pack.msg);
                }
            }
        });
    }

    @Override
    public boolean clearAuth(Context context) {
        SharedPrefs.putString(context, Mi_IM_Auth_KEY, "");
        return true;
    }

    private String[] toTokens(MiBindAcountResponse response) {
        // The callback always gets three strings in this fixed order: public key, b2 token, public
        // id. Receivers index the varargs array by this position.
        return response == null ? null : new String[]{response.publicKey, response.b2Token, response.publicId};
    }
}
