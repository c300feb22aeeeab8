// Stand-in for Unity's main activity: a real game gets UnityPlayerActivity from Unity itself.
// Called members only; once created it is the current activity, as with Unity's player.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike Unity's activity, this one starts no player view and only sets the current
		// activity.
		UnityPlayer.currentActivity = this;
	}
}
