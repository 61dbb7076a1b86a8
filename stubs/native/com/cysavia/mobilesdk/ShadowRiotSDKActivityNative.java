/*
 * Each lifecycle hook only appends an array of its name and arguments to NativeLibrary.calls, so
 * the calls made can be inspected afterwards.
 */
package com.cysavia.mobilesdk;

import android.content.Intent;
import android.os.Bundle;

import com.cysavia.NativeLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's native library's side of RiotSDKActivityNative (see NativeLibrary). */
@Implements(RiotSDKActivityNative.class)
public class ShadowRiotSDKActivityNative {
    @Implementation
    protected static void onCreateNative(Bundle savedInstanceState) {
        NativeLibrary.calls.add(new Object[] {"onCreateNative", savedInstanceState});
    }

    @Implementation
    protected static void onStartNative() {
        NativeLibrary.calls.add(new Object[] {"onStartNative"});
    }

    @Implementation
    protected static void onRestartNative() {
        NativeLibrary.calls.add(new Object[] {"onRestartNative"});
    }

    @Implementation
    protected static void onResumeNative() {
        NativeLibrary.calls.add(new Object[] {"onResumeNative"});
    }

    @Implementation
    protected static void onPauseNative() {
        NativeLibrary.calls.add(new Object[] {"onPauseNative"});
    }

    @Implementation
    protected static void onStopNative() {
        NativeLibrary.calls.add(new Object[] {"onStopNative"});
    }

    @Implementation
    protected static void onDestroyNative() {
        NativeLibrary.calls.add(new Object[] {"onDestroyNative"});
    }

    @Implementation
    protected static void onActivityResultNative(int requestCode, int resultCode, Intent data) {
        NativeLibrary.calls.add(new Object[] {"onActivityResultNative", requestCode, resultCode, data});
    }

    @Implementation
    protected static void onNewIntentNative(Intent intent) {
        NativeLibrary.calls.add(new Object[] {"onNewIntentNative", intent});
    }
}
