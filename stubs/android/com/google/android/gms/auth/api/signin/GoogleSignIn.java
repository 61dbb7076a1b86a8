package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * Stand-in for Play services' GoogleSignIn: makes a client for the given options.
 */
public final class GoogleSignIn {
    /**
     * The context is ignored here; Play services' client keeps it.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }
}
