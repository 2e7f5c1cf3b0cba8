package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In of Google Play services (no android.support-era version is served on
 * Maven Central): a plain stand-in with the members the app calls. The account of the last successful sign-in is kept for this process.
 * A sign-in result intent carries the account as the extras "id", "idToken", "displayName" and
 * "photoUrl"; without an "id" the sign-in was cancelled (status 12501).
 */
public final class GoogleSignIn {

    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException(12501, "sign-in cancelled"));
        }
        String photo = data.getStringExtra("photoUrl");
        lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"),
                data.getStringExtra("displayName"), photo == null ? null : Uri.parse(photo));
        return new Task<>(lastAccount, null);
    }
}
