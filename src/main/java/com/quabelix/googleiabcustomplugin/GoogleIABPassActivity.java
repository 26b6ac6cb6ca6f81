package com.quabelix.googleiabcustomplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Short-lived host for the purchase UI, started only by purchaseProduct.
 */
public class GoogleIABPassActivity extends Activity {
	public static final String EXTRA_TAG_SKU = "sku";
	public static final String EXTRA_TAG_DEVELOPER_PAYLOAD = "developer_payload";
	public static final String PASS_TYPE_PURCHASE = "pass_purchase";
	
	GoogleIABCustomPlugin mPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mPlugin = GoogleIABCustomPlugin.instance();
		
		if(getIntent().getType().equals(PASS_TYPE_PURCHASE)){
			String sku = getIntent().getStringExtra(EXTRA_TAG_SKU);
			String developer_payload = getIntent().getStringExtra(EXTRA_TAG_DEVELOPER_PAYLOAD);
			
			// If the flow does not start, no result will arrive, so the activity closes itself.
			if(!mPlugin.startPurchaseFlow(this, sku, developer_payload)){
				//Cancel the activity
				finish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(mPlugin.TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (!mPlugin.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(mPlugin.TAG, "onActivityResult handled by IABUtil.");
        }
        
        // Closes after any result, whether billing handled it or not.
        finish();
    }
	
	/**
	 * Only the purchase result closes this activity.
	 */
	@Override
    public void onBackPressed() {
        // Back presses are ignored.
    }
}
