package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine: the current activity, and a log line for each message.
 */
public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message){
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
