package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' sign-in status codes, with Google's values.
 */
public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;
}
