/*
 * Sends profile updates to the account service and turns each reply into stored account state and
 * a status report. completeUserInfo and modifyUserInfo differ only in how addAuthParams prepares
 * the caller's map. Both send the reply to handleLoginResult, which unwraps it and, on code 0,
 * saves tokens and the user into AccountManager through saveLoginResult before reporting through
 * AccountStatusReporter. uploadAvatar first uploads a Base64 image and, when a URL comes back,
 * chains into one of the two profile calls depending on whether the user is logged in. All results
 * arrive through ApiCallback, so nothing here returns a value to the caller.
 */
package com.lanmera.account.model;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.lanmera.account.AccountManager;
import com.lanmera.account.api.AvatarResult;
import com.lanmera.account.api.ServerLoginResult;
import com.lanmera.account.status.AccountStatusReporter;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCallback;
import com.lanmera.common.util.BitmapUtils;
import com.lanmera.common.util.Logger;

import java.util.Map;

public class LoginModelImpl implements LoginModel {
    private boolean pendingFlag;
    public String logTag = "LoginModelImpl";

    @Override
    public void setPendingFlag(boolean flag) {
        this.pendingFlag = flag;
    }

    /**
     * Passes true to addAuthParams, so no token is put into the map; the caller's map itself
     * becomes the request body and is changed in place.
     */
    public void completeUserInfo(Map<String, String> data) {
        addAuthParams(data, true);
        ServiceLocator.getAccountService().completeUserInfo(data).enqueue(new ApiCallback<Pack<ServerLoginResult>>() {
            @Override
            public void onResponse(Pack<ServerLoginResult> result, boolean success) {
                Logger.info(logTag, "completeUserInfo() : onResponse, result - " + result);
                // The whole Pack goes to handleLoginResult, which unwraps it; a reply with a
                // nonzero code is still treated as failure there.
                handleLoginResult(result);
            }

            @Override
            public void onFailure(Pack<ServerLoginResult> result, boolean success) {
                Logger.info(logTag, "completeUserInfo() : onFailure, result - " + result);
                // Reports with the server's errmsg when the failed reply carries one; the null
                // checks cover both a missing Pack and a Pack without data.
                AccountStatusReporter.report(3,
                        1,
                        result == null || result.data == null ? null : result.data.getErrmsg());
            }
        });
    }

    public void modifyUserInfo(Map<String, String> data) {
        // Puts the current token under "token" in the caller's map, replacing any value already
        // there, so the map must be mutable.
        addAuthParams(data, false);
        ServiceLocator.getAccountService().modifyUserInfo(data).enqueue(new ApiCallback<Pack<ServerLoginResult>>() {
            @Override
            public void onResponse(Pack<ServerLoginResult> result, boolean success) {
                Logger.info(logTag, "modifyUserInfo() : onResponse, result - " + result);
                handleLoginResult(result);
            }

            @Override
            public void onFailure(Pack<ServerLoginResult> result, boolean success) {
                Logger.info(logTag, "modifyUserInfo() : onFailure, result - " + result);
                AccountStatusReporter.report(3,
                        1,
                        result == null || result.data == null ? null : result.data.getErrmsg());
            }
        });
    }

    // Accepts either a Pack wrapping the login result or the login result itself.
    private void handleLoginResult(Object res) {
        // A null reply counts as failure and is reported without a message.
        if (res == null) {
            AccountStatusReporter.report(3, 1, null);
        } else {
            ServerLoginResult loginResult;

            // A Pack whose data is null or of another type fails both checks and is reported as
            // failure below.
            if (res instanceof Pack && ((Pack) res).data instanceof ServerLoginResult) {
                loginResult = (ServerLoginResult) ((Pack) res).data;
            } else if (res instanceof ServerLoginResult) {
                loginResult = (ServerLoginResult) res;
            } else {
                AccountStatusReporter.report(3, 1, null);
                return;
            }

            // Only code 0 counts as success. The result is saved before the success report, so
            // anything reacting to the report already finds the new token and user in
            // AccountManager.
            if (loginResult.getCode() == 0) {
                saveLoginResult(loginResult);
                AccountStatusReporter.report(2, 1, null);
            } else {
                AccountStatusReporter.report(3, 1, loginResult.getErrmsg());
            }
        }
    }

    private void saveLoginResult(ServerLoginResult result) {
        if (result != null) {
            Logger.debug(logTag, "server result: " + result);
            // Each token is stored only when non-empty, so a reply that omits one leaves the
            // stored value unchanged.
            if (!TextUtils.isEmpty(result.getToken())) {
                AccountManager.getInstance().setToken(result.getToken());
            }
            if (!TextUtils.isEmpty(result.getAdServiceToken())) {
                AccountManager.getInstance().setAdServiceToken(result.getAdServiceToken());
            }
            if (!TextUtils.isEmpty(result.getBailuToken())) {
                AccountManager.getInstance().setBailuToken(result.getBailuToken());
            }
            User user = result.getUser();
            // A user with id 0 is never stored.
            if (user != null && user.getId() != 0) {
                // The user replaces the stored one only when the ids match or nobody is logged in;
                // for example, when logged in as 42, a reply carrying user 57 stores nothing.
                if (user.getId() == AccountManager.getInstance().getUserId() || !AccountManager.getInstance().isLoggedIn()) {
                    AccountManager.getInstance().setUser(user, true);
                }
            }
        }
    }

    private void addAuthParams(Map data, boolean selfie) {
        String phone = AccountManager.getInstance().getPhone();
        if (selfie && phone != null && 0 != 0) {
            data.put(null, phone);
        }
        // Only modifyUserInfo passes false, so only it sends the token.
        if (!selfie) {
            data.put("token", AccountManager.getInstance().getToken());
        }
    }

    @Override
    public void uploadAvatar(String path, final Map<String, String> data) {
        // A null or empty path reports avatar failure with an empty message and sends no request.
        if (TextUtils.isEmpty(path)) {
            AccountStatusReporter.report(3, 2, "");
            return;
        }

        // The picture goes as Base64 text. The caller's data is used after the upload returns.
        Map<String, String> map = new android.support.v4.util.ArrayMap<>();
        // The image is read and encoded here, on the calling thread, before the request is queued.
        map.put("file", BitmapUtils.imageToBase64(path, null, null));

        ServiceLocator.getAccountService().uploadAvatar(map).enqueue(new ApiCallback<AvatarResult>() {
            @Override
            public void onResponse(AvatarResult avatarResult, boolean fromDb) {
                Logger.info(logTag, "uploadAvatar() : onResponse, result - " + avatarResult);
                // A missing result or an empty image URL counts as failure.
                if (avatarResult == null || TextUtils.isEmpty(avatarResult.getImageUrl())) {
                    AccountStatusReporter.report(3, 2, null);
                } else {
                    String avatarUrl = avatarResult.getImageUrl();
                    // Logged in: a fresh map holding only the URL goes through modifyUserInfo,
                    // which adds the token. Not logged in: the URL is merged into the caller's
                    // data for completeUserInfo; when data is null nothing further is sent and no
                    // status is reported.
                    if (AccountManager.getInstance().isLoggedIn()) {
                        ArrayMap<String, String> info = new ArrayMap<>();
                        info.put("headimgurl", avatarUrl);
                        modifyUserInfo(info);
                    } else if (data != null) {
                        data.put("headimgurl", avatarUrl);
                        completeUserInfo(data);
                    }
                }
            }

            @Override
            public void onFailure(AvatarResult result, boolean success) {
                Logger.info(logTag, "uploadAvatar() : onFailure, result - " + result);
                AccountStatusReporter.report(3, 2, result == null ? null : result);
            }
        });
    }
}
