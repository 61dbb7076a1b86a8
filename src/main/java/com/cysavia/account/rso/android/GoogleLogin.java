/*
 * Runs Google Sign-In to obtain an ID token for a given server client id. start opens the sign-in
 * screen from an activity with request code RC_SIGN_IN. The activity must then pass its
 * onActivityResult arguments to onResult, which ignores any other request code and otherwise
 * reports exactly one of cancel, login with the ID token, or error to the handler. logout revokes
 * the app's access through a client built with the same options.
 */
package com.cysavia.account.rso.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

class GoogleLogin {
    /**
     * Request code that start sends with the sign-in intent and onResult checks for.
     */
    private static int RC_SIGN_IN = 100;

    /**
     * Builds a new client on every call, so start and logout each get their own. Each uses the
     * default sign-in options plus a request for an ID token issued for serverClientId.
     */
    private static GoogleSignInClient getClient(Context context, String serverClientId) {
        // Configure sign-in to request an ID token for the given server client id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        return GoogleSignIn.getClient(context, gso);
    }

    static void start(Activity activity, String serverClientId) {
        Intent signInIntent = getClient(activity, serverClientId).getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    static void logout(Context context, String serverClientId) {
        // revokeAccess runs asynchronously and its Task is not waited on, so this returns before
        // the revoke finishes.
        getClient(context, serverClientId).revokeAccess();
    }

    static void onResult(SocialLoginResultHandler handler, int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            handler.onError("Received null from GoogleSignInApi.getSignInResultFromIntent");
            return;
        }

        Status status = result.getStatus();
        // Cancellation is checked before success, so a cancelled result never reaches onLogin.
        if (status.isCanceled() || status.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            handler.onCancel();
        } else if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            if (account != null) {
                handler.onLogin(account.getIdToken());
                return;
            }
            // A success that carries no account is still reported as an error, using the status
            // text.
            handler.onError(status.toString());
        } else {
            handler.onError(status.toString());
        }
    }
}
