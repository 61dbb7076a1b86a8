/*
 * Drives the social login activity with a faked sign-in client and checks which of onLogin,
 * onCancel and onError native receives. Platform 1 opens the sign-in screen for a result; platform
 * 2 finishes at once without starting anything. A result from that screen ends the activity and
 * reaches exactly one callback, which carries the platform after the handle. Logout revokes access
 * for the given client id.
 */
package com.cysavia.account.rso.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cysavia.NativeLibrary;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginActivityTest {
    private static final long PTR = 9;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        NativeLibrary.reset();
        // The revoked ids list is static, so it is emptied before each test.
        GoogleSignInClient.revokedClientIds.clear();
    }

    /**
     * Starts the activity through the public login entry point, then builds it with setup from the
     * intent that call sent.
     */
    private SocialLoginActivity login(int platform) {
        SocialLoginActivity.login(PTR, new SocialLoginParameters(platform, "client-id"), app);
        return Robolectric.buildActivity(SocialLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Answers as the sign-in screen does: the status code and ID token in the result's extras. */
    private SocialLoginActivity signIn(Intent answer) {
        SocialLoginActivity activity = login(1);
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, screen.getAction());
        assertEquals("client-id", screen.getStringExtra("serverClientId"));
        // Delivers answer as the screen's result. The activity reads the status code and token
        // from its extras and finishes whatever they say.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, answer);
        assertTrue(activity.isFinishing());
        return activity;
    }

    private static Intent status(int statusCode) {
        return new Intent().putExtra("statusCode", statusCode);
    }

    @Test
    public void aSignedInAccountReachesOnLogin() {
        signIn(status(0).putExtra("idToken", "id-token"));

        // Status 0 with a token gives onLogin with the handle, platform 1 and that token.
        assertArrayEquals(new Object[] {"onLogin", PTR, 1, "id-token"}, NativeLibrary.last("onLogin"));
        assertEquals(1, NativeLibrary.calls.size());
    }

    @Test
    public void aRecreatedActivityStartsNoSecondSignIn() {
        SocialLoginActivity.login(PTR, new SocialLoginParameters(1, "client-id"), app);
        ActivityController<SocialLoginActivity> controller =
                Robolectric.buildActivity(SocialLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent screen = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // Forgets earlier starts, so a second sign-in started by recreate would show up.
        shadowOf(app).clearNextStartedActivities();
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // The result still reaches onLogin when delivered to the recreated instance, so the
        // pending sign-in survives recreation.
        shadowOf(controller.get()).receiveResult(screen, Activity.RESULT_OK, status(0).putExtra("idToken", "id-token"));
        assertArrayEquals(new Object[] {"onLogin", PTR, 1, "id-token"}, NativeLibrary.last("onLogin"));
    }

    @Test
    public void cancelFailureAndNoAnswerReachTheirCallbacks() {
        signIn(status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        assertArrayEquals(new Object[] {"onCancel", PTR, 1}, NativeLibrary.last("onCancel"));

        signIn(status(GoogleSignInStatusCodes.SIGN_IN_FAILED));
        // A failure status reports its own string form as the error text.
        assertArrayEquals(new Object[] {"onError", PTR, 1, "Status{statusCode=12500}"}, NativeLibrary.last("onError"));

        // A missing answer yields a fixed error text instead.
        signIn(null);
        assertArrayEquals(new Object[] {"onError", PTR, 1, "Received null from GoogleSignInApi.getSignInResultFromIntent"},
                NativeLibrary.last("onError"));
        // Three sign-ins give three callbacks, so none of them sent a second one.
        assertEquals(3, NativeLibrary.calls.size());
    }

    @Test
    public void anotherRequestCodeOrPlatformCallsNothing() {
        SocialLoginActivity activity = login(2);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        activity = login(1);
        // Request code 5 is not the sign-in's, so the result is ignored, yet the activity still
        // finishes.
        activity.onActivityResult(5, Activity.RESULT_OK, status(0).putExtra("idToken", "id-token"));
        assertTrue(activity.isFinishing());
        assertTrue(NativeLibrary.calls.isEmpty());
    }

    @Test
    public void logoutRevokesTheClientsAccess() {
        SocialLoginActivity.logout(new SocialLoginParameters(1, "client-id"), app);

        assertEquals("[client-id]", GoogleSignInClient.revokedClientIds.toString());
    }
}
