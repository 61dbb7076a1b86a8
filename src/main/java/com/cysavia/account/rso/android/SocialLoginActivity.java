/*
 * Runs an external social sign-in from a short-lived activity and relays the outcome to native
 * code identified by ptr. login starts the activity with the ptr and the SocialLoginParameters as
 * extras. onCreate starts the sign-in flow for platform 1 (Google) and finishes at once for any
 * other platform. onActivityResult reads the same extras back and routes the result through a
 * handler that calls the native onCancel, onLogin or onError, then finishes.
 */
package com.cysavia.account.rso.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SocialLoginActivity extends Activity {
    private static final String PTR = "ptr";
    private static final String LOGIN_PARAMS = "login-parameters";

    private static final int PLATFORM_GOOGLE_AUTH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated, e.g. on rotation: the sign-in already started answers this activity.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();
        SocialLoginParameters params = (SocialLoginParameters) intent.getSerializableExtra(LOGIN_PARAMS);
        switch (params.platform) {
            case PLATFORM_GOOGLE_AUTH:
                GoogleLogin.start(this, params.googleTokenOAuthId);
                return;
            default:
                finish();
        }
    }

    static void login(final long ptr, final SocialLoginParameters params, final Context context) {
        Intent activity = new Intent(context, SocialLoginActivity.class);
        // NEW_TASK is needed because the context passed in need not be an Activity.
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.putExtra(PTR, ptr);
        activity.putExtra(LOGIN_PARAMS, params);
        context.startActivity(activity);
    }

    /**
     * Revokes Google access whatever params.platform holds.
     */
    static void logout(final SocialLoginParameters params, final Context context)
    {
        GoogleLogin.logout(context, params.googleTokenOAuthId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final Intent intent = getIntent();
        // ptr falls back to -1 if the extra is missing.
        final long ptr = intent.getLongExtra(PTR, -1);
        final int platform = ((SocialLoginParameters) intent.getSerializableExtra(LOGIN_PARAMS)).platform;
        SocialLoginResultHandler handler = new SocialLoginResultHandler() {
            public void onCancel() {
                SocialLoginActivity.onCancel(ptr, platform);
            }
            public void onLogin(String token) {
                SocialLoginActivity.onLogin(ptr, platform, token);
            }
            public void onError(String errorMsg) {
                SocialLoginActivity.onError(ptr, platform, errorMsg);
            }
        };

        switch (platform) {
            case PLATFORM_GOOGLE_AUTH:
                GoogleLogin.onResult(handler, requestCode, resultCode, data);
                break;
        }

        // Finishes after every result, including request codes that GoogleLogin.onResult ignores;
        // in that case native code hears nothing.
        finish();
    }

    static native void onCancel(long ptr, int platform);
    static native void onLogin(long ptr, int platform, String idToken);
    static native void onError(long ptr, int platform, String error);
}
