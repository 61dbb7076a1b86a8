/*
 * Records each native login callback, with its pointer, platform and arguments, in
 * NativeLibrary.calls.
 */
package com.cysavia.account.rso.android;

import com.cysavia.NativeLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The game's native library's side of SocialLoginActivity (see NativeLibrary). */
@Implements(SocialLoginActivity.class)
public class ShadowSocialLoginActivity extends ShadowActivity {
    @Implementation
    protected static void onCancel(long ptr, int platform) {
        NativeLibrary.calls.add(new Object[] {"onCancel", ptr, platform});
    }

    @Implementation
    protected static void onLogin(long ptr, int platform, String idToken) {
        NativeLibrary.calls.add(new Object[] {"onLogin", ptr, platform, idToken});
    }

    @Implementation
    protected static void onError(long ptr, int platform, String error) {
        NativeLibrary.calls.add(new Object[] {"onError", ptr, platform, error});
    }
}
