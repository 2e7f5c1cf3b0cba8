/*
 * Signs in with Facebook and turns the current Facebook profile into an AccountInfo passed to
 * deliverResult. login reuses an unexpired access token when one exists; otherwise it registers a
 * callback and opens the Facebook login with public_profile and email permissions. Both paths meet
 * in loginOrFetchProfile, which uses the cached profile or fetches one with the Graph me request
 * before building the account. The host must forward onActivityResult so the login callback fires,
 * and release unregisters it.
 */
package com.lanmera.usercenter.login.platform;

import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lanmera.common.util.Logger;
import com.lanmera.usercenter.login.AccountInfo;
import com.lanmera.usercenter.login.LoginCallback;
import com.lanmera.usercenter.login.LoginHelper;
import com.lanmera.usercenter.login.base.LoginType;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLogin extends LoginType {

    /**
     * Created only on the interactive path, so it stays null until loginWithFacebook runs.
     */
    private CallbackManager callbackManager;

    public FacebookLogin(int loginTypeCode) {
        super(loginTypeCode);
    }

    @Override
    public void login(LoginCallback callback) {
        // The base class handles the callback before either path starts.
        super.login(callback);
        if (!this.hasValidToken()){
            loginWithFacebook();
        }else {
            loginOrFetchProfile();
        }
    }

    private void loginWithFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginOrFetchProfile();
            }

            @Override
            public void onCancel() {
                // Cancellation is reported as a failure with an empty message.
                notifyFailure(loginTypeCode, "");
            }

            @Override
            public void onError(FacebookException error) {
                // A null error produces no notification.
                if (error != null) {
                    notifyFailure(loginTypeCode, error.toString());
                }
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(LoginHelper.getCurrentActivity(), Arrays.asList("public_profile", "email"));
    }

    private void fetchProfile() {
        Utility.getGraphMeRequestWithCacheAsync(this.getAccessTokenString(), new Utility.GraphMeRequestWithCacheCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String facebookId = jsonObject.optString("id");
                if (facebookId != null) {
                    String url;
                    url = jsonObject.optString("link");
                    // Builds a Profile from the Graph fields and makes it current, so
                    // buildUserFromProfile and later logins can read it.
                    Profile profile = new Profile(facebookId, jsonObject.optString("first_name"), jsonObject.optString("middle_name"), jsonObject.optString("last_name"), jsonObject.optString("name"), url != null ? Uri.parse(url) : null);
                    Profile.setCurrentProfile(profile);
                    buildUserFromProfile();
                }
            }

            @Override
            public void onFailure(FacebookException error) {
                if (error != null) {
                    notifyFailure(loginTypeCode, error.toString());
                }
            }
        });
    }

    private void buildUserFromProfile() {
        Profile profile = Profile.getCurrentProfile();
        AccountInfo account = new AccountInfo();
        // With no current profile, nothing is delivered and no failure is reported.
        if (profile != null) {
            account.setAccessToken(this.getAccessTokenString());
            account.setNickname(profile.getName());
            // Two picture sizes are requested: 100x100 for the small avatar and 150x150 for the
            // large one.
            Uri small = profile.getProfilePictureUri(100, 100);
            if (small != null) {
                account.setHeadImageUrl(small.toString());
            }
            Uri large = profile.getProfilePictureUri(150, 150);
            if (large != null) {
                account.setHeadImageUrlLarge(large.toString());
            }
            account.setOpenId(profile.getId());
            deliverResult(account);
        }
    }

    private void loginOrFetchProfile() {
        // Skips the network request when the SDK already holds a profile.
        if (Profile.getCurrentProfile() == null) {
            fetchProfile();
        } else {
            buildUserFromProfile();
        }
    }

    private String getAccessTokenString() {
        // Falls back to an empty string when no token is current.
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getToken() : "";
    }

    private boolean hasValidToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        Logger.log("facebook","   token="+token);
        // Valid only when a token exists and has not expired.
        boolean flag = token == null || token.isExpired();
        if (token != null){
            // Logs only whether the token string is present, masking its value.
            Logger.log("facebook","   tokenvalue="+(token.getToken() == null ? "null" : "***"));
        }
        return !flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook login result reach the registered callback. Before
        // loginWithFacebook runs there is no manager to forward to.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        super.release();
        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }
    }

}
