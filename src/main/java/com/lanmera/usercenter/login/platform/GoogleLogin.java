/*
 * Signs in with Google and converts the signed-in account into an AccountInfo for deliverResult.
 * login first checks for a current activity, then logs a warning if the configured server client
 * ID is malformed. An unexpired last-signed-in account is used at once. Otherwise it builds a
 * sign-in client and starts the sign-in screen with request code 2222, whose result must be
 * forwarded into onActivityResult. The client is kept in a static field shared by all instances.
 */
package com.lanmera.usercenter.login.platform;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.lanmera.common.util.Logger;
import com.lanmera.migo.R;
import com.lanmera.usercenter.login.AccountInfo;
import com.lanmera.usercenter.login.LoginCallback;
import com.lanmera.usercenter.login.LoginHelper;
import com.lanmera.usercenter.login.base.LoginType;

/**
 * 登陆验证成功后，以 idToken 作为 accessToken 回传，而非 userId
 */
public class GoogleLogin extends LoginType {

    /**
     * Static, so all instances share one client and the latest createSignInClient call replaces
     * it.
     */
    private static GoogleSignInClient googleSignInClient;
    private GoogleApiClient apiClient;

    public GoogleLogin(int loginTypeCode) {
        super(loginTypeCode);
    }

    @Override
    public void login(LoginCallback callback) {
        super.login(callback);
        // Returns silently when there is no activity or main looper; no failure is reported.
        if (LoginHelper.getCurrentActivity() == null || LoginHelper.getCurrentActivity().getMainLooper() == null) {
            return;
        }

        // Only logs on a bad ID; sign-in still goes ahead.
        checkServerClientId();
        if (!this.isSignedInAccount()) {
            createSignInClient();
            Intent signInIntent = googleSignInClient.getSignInIntent();
            // The request code 2222 must match the check in onActivityResult.
            LoginHelper.getCurrentActivity().startActivityForResult(signInIntent, 2222);
        } else {
            GoogleSignInAccount accountInfo = GoogleSignIn.getLastSignedInAccount(LoginHelper.getCurrentActivity());
            this.handleSignInAccount(accountInfo);
        }
    }

    private void handleSignInAccount(GoogleSignInAccount account) {
        AccountInfo info = new AccountInfo();
        info.setOpenId(account.getId());
        info.setAccessToken(account.getIdToken());
        // The single photo URL fills both avatar sizes; with no photo both stay unset.
        if (account.getPhotoUrl() != null) {
            info.setHeadImageUrlLarge(account.getPhotoUrl().toString());
            info.setHeadImageUrl(account.getPhotoUrl().toString());
        }
        info.setNickname(account.getDisplayName());
        deliverResult(info);
    }

    private void createSignInClient() {
        if (LoginHelper.getCurrentActivity() == null || LoginHelper.getCurrentActivity().getMainLooper() == null) {
            return;
        }

        // Requests email and an ID token issued for the configured server client ID.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(LoginHelper.getResString(R.string.server_client_id))
                .build();
        apiClient = new GoogleApiClient.Builder(LoginHelper.getCurrentActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        // Rebuilt on every interactive login, replacing the shared static client.
        googleSignInClient = GoogleSignIn.getClient(LoginHelper.getCurrentActivity(), gso);
    }

    /**
     * 校验 strings.xml 中 server_client_id 的格式
     */
    private void checkServerClientId() {
        String serverClientId = LoginHelper.getResString(R.string.server_client_id).trim();
        // The check runs on the trimmed string, so stray whitespace in the resource does not
        // trigger the warning.
        if (!serverClientId.endsWith(".apps.googleusercontent.com")) {
            String message = "" + "Invalid server client ID in strings.xml, must end with " +
                    ".apps.googleusercontent.com";
            Logger.log("GoogleLogin", message);
        }
    }

    private boolean isSignedInAccount() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(LoginHelper.getCurrentActivity());
        // Signed in only when an account exists and has not expired.
        return account != null && !account.isExpired();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the base class.
        if (requestCode == 2222) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInAccount(task);
        }
    }

    private void handleSignInAccount(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed, and that becomes a
            // failure carrying the exception message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            this.handleSignInAccount(account);
        } catch (ApiException exception) {
            notifyFailure(loginTypeCode, exception.getMessage());
        }
    }

    public GoogleSignInClient getSignInClient() {
        // Builds the client lazily. It can still return null when no activity is current, because
        // createSignInClient then returns early.
        if (googleSignInClient == null) {
            createSignInClient();
        }
        return googleSignInClient;
    }

}
