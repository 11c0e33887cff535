// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): each message meant
// for the game is logged under the tag "Unity", where tests and the start example read it back.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + " " + message);
    }
}
