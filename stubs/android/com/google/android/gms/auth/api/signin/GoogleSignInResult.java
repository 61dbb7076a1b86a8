/*
 * Makes the account from the ID token only when the status succeeds.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' GoogleSignInResult: the status, and the account when it succeeded.
 */
public final class GoogleSignInResult {
    private final Status status;
    private final GoogleSignInAccount account;

    public GoogleSignInResult(Status status, String idToken) {
        this.status = status;
        this.account = status.isSuccess() ? new GoogleSignInAccount(idToken) : null;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
