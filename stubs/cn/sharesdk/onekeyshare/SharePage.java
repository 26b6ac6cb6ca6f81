package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for ShareSDK's share page: logs what it was given, and finishes.
 */
public class SharePage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.i("SharePage", getIntent().getStringExtra("platform") + ": " + getIntent().getStringExtra("text") + " " + getIntent().getStringExtra("imagePath"));
		finish();
	}
}
