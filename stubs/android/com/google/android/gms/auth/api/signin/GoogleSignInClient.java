package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GoogleSignInClient. getSignInIntent asks for the sign-in screen
 * with the server client id; revokeAccess adds that id to revokedClientIds.
 */
public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final List<String> revokedClientIds = new ArrayList<>();

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("serverClientId", options.serverClientId);
    }

    /**
     * Records at once; Play services' revokeAccess returns a Task that completes later.
     */
    public void revokeAccess() {
        revokedClientIds.add(options.serverClientId);
    }
}
