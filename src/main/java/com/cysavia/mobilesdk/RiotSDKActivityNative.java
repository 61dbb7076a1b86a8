/*
 * Static gate between the activity's lifecycle callbacks and their native implementations. One
 * static flag, set by SetInitialized and never cleared here, decides whether each wrapper calls
 * its native counterpart. Every wrapper returns true when it forwarded the call and false when it
 * did nothing. This lets the caller record what was missed.
 */
package com.cysavia.mobilesdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class RiotSDKActivityNative
{
    private static final String TAG = "riot-sdk-activity-native";
    /**
     * Starts false, so every wrapper is a no-op returning false until SetInitialized runs.
     */
    private static Boolean isInitialized = false;

    /**
     * Only sets the flag; events skipped earlier are not replayed here.
     */
    public static void SetInitialized()
    {
        isInitialized = true;
        Log.i(TAG, "RiotSDKActivityNative: SetInitialized called.");
    }

    /**
     * Same pattern as every wrapper below: call the native method only when initialized and report
     * whether it was called.
     */
    public static Boolean onCreate(Bundle savedInstanceState)
    {
        if (isInitialized)
        {
            onCreateNative(savedInstanceState);
            return true;
        }
        return false;
    }

    public static Boolean onStart()
    {
        if (isInitialized)
        {
            onStartNative();
            return true;
        }
        return false;
    }

    public static Boolean onRestart()
    {
        if (isInitialized)
        {
            onRestartNative();
            return true;
        }
        return false;
    }

    public static Boolean onResume()
    {
        if (isInitialized)
        {
            onResumeNative();
            return true;
        }
        return false;
    }

    public static Boolean onPause()
    {
        if (isInitialized)
        {
            onPauseNative();
            return true;
        }
        return false;
    }

    public static Boolean onStop()
    {
        if (isInitialized)
        {
            onStopNative();
            return true;
        }
        return false;
    }

    public static Boolean onDestroy()
    {
        if (isInitialized)
        {
            onDestroyNative();
            return true;
        }
        return false;
    }

    public static Boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (isInitialized)
        {
            onActivityResultNative(requestCode, resultCode, data);
            return true;
        }
        return false;
    }

    public static Boolean onNewIntent(Intent intent)
    {
        if (isInitialized)
        {
            onNewIntentNative(intent);
            return true;
        }
        return false;
    }

    /**
     * Native methods bind at runtime to a loaded native library; the wrappers above call them only
     * after the flag is set.
     */
    public static native void onCreateNative(Bundle savedInstanceState);

    public static native void onStartNative();

    public static native void onRestartNative();

    public static native void onResumeNative();

    public static native void onPauseNative();

    public static native void onStopNative();

    public static native void onDestroyNative();

    public static native void onActivityResultNative(int requestCode, int resultCode, Intent data);

    public static native void onNewIntentNative(Intent intent);
}
