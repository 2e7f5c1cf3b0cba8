package com.lanmera.push;

import android.content.Context;
import android.text.TextUtils;

import com.lanmera.account.AccountManager;
import com.lanmera.app.XgameApplication;
import com.lanmera.base.ServiceLocator;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.SharedPrefs;
import com.xiaomi.mipush.sdk.MiPushClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * MiPush registration: registers the device with MiPush, keeps the registration id it answers
 * with and binds it to the signed-in user on the server (register/push); on logout the binding
 * is removed.
 */
public class PushHelper {

    private static final String TAG = "PushManager";
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    private static final String KEY_REG_ID = "key_mipush_reg_id";

    /**
     * The registration id arrives later in XGameMessageReceiver.onReceiveRegisterResult.
     */
    public static void registerPush(Context context) {
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
    }

    /**
     * Keeps the id and, while a user is signed in, sends it with the user id to register/push.
     */
    public static void setRegId(String regId) {
        Context context = XgameApplication.getAppContext();
        SharedPrefs.putString(context, KEY_REG_ID, regId == null ? "" : regId);
        if (TextUtils.isEmpty(regId) || !AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        String userId = String.valueOf(AccountManager.getInstance().getUserId());
        ServiceLocator.getPushService().register(regId, userId).enqueue(new ApiCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.debug(TAG, "register push id success");
            }

            @Override
            public void onFailure(String error) {
                Logger.warn(TAG, "register push id fail: " + error);
            }
        });
    }

    /**
     * Called once a user has signed in: the id kept since it arrived is bound to that user.
     */
    public static void onLogin() {
        setRegId(SharedPrefs.getString(XgameApplication.getAppContext(), KEY_REG_ID, ""));
    }

    /**
     * Called before the account is cleared: register/push with the leaving user's token and no
     * user id, so pushes to that user stop reaching this device. The token goes in the form every
     * signed-in request carries (ApiFactory), since the request runs once the account is cleared.
     */
    public static void onLogout() {
        Context context = XgameApplication.getAppContext();
        String regId = SharedPrefs.getString(context, KEY_REG_ID, "");
        if (TextUtils.isEmpty(regId)) {
            return;
        }
        ServiceLocator.getPushService().unRegister("Bearer " + AccountManager.getInstance().getToken(), regId, "")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Logger.debug(TAG, "unregister push id, code " + response.code());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.warn(TAG, "unregister push id fail: " + t);
                    }
                });
    }
}
