package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Flurry analytics, whose service has shut down: logs sessions.
 */
public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey){
		Log.i("FlurryAgent", "start " + apiKey);
	}

	public static void onEndSession(Context context){
		Log.i("FlurryAgent", "end");
	}
}
