package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google Sign-In of Google Play services (no android.support-era version is served on
 * Maven Central): a plain stand-in with the members the app calls. Its sign-in intent is answered by the Google account picker; the
 * result intent carries the chosen account (see GoogleSignIn.getSignedInAccountFromIntent).
 */
public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("serverClientId", options.serverClientId);
    }
}
