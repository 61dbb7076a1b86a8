/*
 * Checks when the launcher activity forwards lifecycle events to native. Before SetInitialized
 * nothing is sent, and activity results and new intents are stored as text in launchInfo. After
 * it, each event is sent once per occurrence and launchInfo stays empty.
 */
package com.cysavia.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cysavia.NativeLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RiotSDKActivityTest {
    @Before
    public void reset() {
        NativeLibrary.reset();
        // Both values are static, so they are reset before each test rather than left from a test
        // that ran SetInitialized.
        ReflectionHelpers.setStaticField(RiotSDKActivityNative.class, "isInitialized", false);
        ReflectionHelpers.setStaticField(RiotSDKActivity.class, "launchInfo", "");
    }

    @Test
    public void beforeSetInitializedNothingReachesNativeAndIntentsAreKeptInLaunchInfo() {
        ActivityController<RiotSDKActivity> controller = Robolectric.buildActivity(RiotSDKActivity.class).setup();
        controller.get().onActivityResult(1, Activity.RESULT_OK, new Intent());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")));
        controller.get().onActivityResult(2, Activity.RESULT_CANCELED, null);
        controller.pause().stop().destroy();

        assertTrue(NativeLibrary.calls.isEmpty());
        // RESULT_OK is -1, and each entry ends with a semicolon. The result with a null Intent
        // adds no entry.
        assertEquals("requestCode=1,resultCode=-1,action=null,data=null;"
                        + "action=android.intent.action.VIEW,data=game://open;",
                ReflectionHelpers.getStaticField(RiotSDKActivity.class, "launchInfo"));
    }

    @Test
    public void afterSetInitializedEachCallbackReachesNativeOnce() {
        RiotSDKActivityNative.SetInitialized();
        ActivityController<RiotSDKActivity> controller = Robolectric.buildActivity(RiotSDKActivity.class).setup();
        // Restart is followed by a second start and resume. With the closing pause and stop, this
        // gives two of each of those four events and one each of create, restart and destroy.
        controller.pause().stop().restart().resume();
        Intent result = new Intent();
        controller.get().onActivityResult(7, Activity.RESULT_OK, result);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        controller.newIntent(intent);
        controller.pause().stop().destroy();

        String[] once = {"onCreateNative", "onRestartNative", "onDestroyNative", "onActivityResultNative", "onNewIntentNative"};
        for (String name : once) {
            assertEquals(name, 1, NativeLibrary.count(name));
        }
        String[] twice = {"onStartNative", "onResumeNative", "onPauseNative", "onStopNative"};
        for (String name : twice) {
            assertEquals(name, 2, NativeLibrary.count(name));
        }
        // Argument 1 is the request code and argument 3 is the same Intent object; argument 2 is
        // not checked here.
        assertEquals(7, NativeLibrary.last("onActivityResultNative")[1]);
        assertEquals(result, NativeLibrary.last("onActivityResultNative")[3]);
        assertEquals(intent, NativeLibrary.last("onNewIntentNative")[1]);
        assertEquals("", ReflectionHelpers.getStaticField(RiotSDKActivity.class, "launchInfo"));
    }
}
