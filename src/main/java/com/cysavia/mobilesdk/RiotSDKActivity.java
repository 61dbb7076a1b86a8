/*
 * Unity player activity that forwards each lifecycle callback, after the superclass has handled
 * it, to RiotSDKActivityNative. Those static methods pass the call on to native code only once
 * that side has been marked initialized. Activity results and new intents that arrive before then
 * are not forwarded. Instead a short text record of each is appended to the static launchInfo
 * string.
 */
package com.cysavia.mobilesdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class RiotSDKActivity extends UnityPlayerActivity
{
    private static final String TAG = "riot-sdk-activity";
    /**
     * Static, so records survive activity re-creation within the process; each record ends with
     * ';' and records pile up in arrival order.
     */
    private static String launchInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The returned flag is ignored here; lifecycle calls made before initialization are simply
        // not forwarded.
        RiotSDKActivityNative.onCreate(savedInstanceState);
    }

    @Override
    protected  void onStart()
    {
        super.onStart();
        RiotSDKActivityNative.onStart();
    }

    @Override
    protected  void onRestart()
    {
        super.onRestart();
        RiotSDKActivityNative.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        RiotSDKActivityNative.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        RiotSDKActivityNative.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        RiotSDKActivityNative.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        RiotSDKActivityNative.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
        {
            // False means the native side was not yet initialized, so the result was not delivered
            // and is recorded instead.
            Boolean sentToSdk = RiotSDKActivityNative.onActivityResult(requestCode, resultCode, data);
            if (!sentToSdk)
            {
                Log.w(TAG, "onActivityResultNative hasn't been initialized yet");
                String action = data.getAction();
                String dataUri = data.getDataString();
                // Example: requestCode 1 and resultCode -1 with an intent that has no action or
                // data appends "requestCode=1,resultCode=-1,action=null,data=null;".
                launchInfo += String.format("requestCode=%s,resultCode=%s,action=%s,data=%s;",
                        requestCode,
                        resultCode,
                        action,
                        dataUri);
            }
        }
        else
        {
            Log.w(TAG, "RiotSDKActivity onActivityResult intent is null");
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent != null)
        {
            Boolean sentToSdk = RiotSDKActivityNative.onNewIntent(intent);
            if (!sentToSdk)
            {
                Log.w(TAG, "onNewIntentNative hasn't been initialized yet");
                String action = intent.getAction();
                String dataUri = intent.getDataString();
                // Same record as above, without the request and result codes.
                launchInfo += String.format("action=%s,data=%s;", action, dataUri);
            }
        }
        else
        {
            Log.w(TAG, "RiotSDKActivity onNewIntent intent is null");
        }
    }
}
