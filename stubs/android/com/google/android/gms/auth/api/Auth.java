package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' Auth entry point (Google sign-in is a service that is not rebuilt
 * here). The sign-in screen's answer is read from the result Intent's extras "statusCode" (int)
 * and "idToken" (String), which the host's part (a test or the example) puts there.
 */
public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static final class GoogleSignInApi {
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            Status status = new Status(data.getIntExtra("statusCode", Status.INTERNAL_ERROR));
            return new GoogleSignInResult(status, data.getStringExtra("idToken"));
        }
    }
}
