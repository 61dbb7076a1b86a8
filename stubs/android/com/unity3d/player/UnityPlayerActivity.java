package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity, which the Unity engine provides in a game's build: a
 * plain Activity, so RiotSDKActivity's lifecycle overrides run without the engine.
 */
public class UnityPlayerActivity extends Activity {
}
