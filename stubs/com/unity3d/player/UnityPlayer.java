// Stand-in for Unity's player class: a real game gets UnityPlayer from Unity itself.
// Called members only; UnitySendMessage logs what the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static final String TAG = "UnityPlayer";

	public static Activity currentActivity;

	/**
	 * Logs the message instead of calling the method on the game object as Unity does.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
