/*
 * Stand-in for the Unity engine's UnityPlayer. Unity is the host that loads this plug-in and is
 * not rebuilt here: this keeps only what the plug-in uses, the activity Unity sets and the call
 * that hands a message to a GameObject, which is logged under the tag "Unity" so a run shows
 * what reached Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Only logs, whereas Unity hands the message to the GameObject.
        Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
    }
}
