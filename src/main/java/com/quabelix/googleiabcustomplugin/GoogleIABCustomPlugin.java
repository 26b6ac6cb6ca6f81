/*
 * Connects Google Play in-app billing, through IabHelper, to Unity, and sends each outcome back
 * with UnitySendMessage to the "GoogleIABCustomAndroid" object. init must run first, because every
 * later method dereferences the shared mHelper it creates, and a null helper would throw. A
 * purchase goes through GoogleIABPassActivity: purchaseProduct starts that activity, the activity
 * calls startPurchaseFlow with itself as parent, and its onActivityResult feeds
 * handleActivityResult. Results are flattened into strings: "[|||]" separates fields, "[||||]"
 * separates records and "[|||||]" separates sections. Failures are sent as "response|message".
 */
package com.quabelix.googleiabcustomplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quabelix.googleiabcustomplugin.util.IabHelper;
import com.quabelix.googleiabcustomplugin.util.IabResult;
import com.quabelix.googleiabcustomplugin.util.Inventory;
import com.quabelix.googleiabcustomplugin.util.Purchase;
import com.quabelix.googleiabcustomplugin.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class GoogleIABCustomPlugin {
	// Debug tag, for logging
    static final String TAG = "GoogleIABCustomPlugin";

	private static GoogleIABCustomPlugin mInst;
	
	public static GoogleIABCustomPlugin instance() {
		if (mInst == null)
			mInst = new GoogleIABCustomPlugin();
		return mInst;
	}
	
	// The helper object
    IabHelper mHelper;
	
	public void init(String base64EncodedPublicKey){
		// Each call replaces the shared helper, so callbacks from an earlier helper can still
		// arrive.
		mHelper = new IabHelper(UnityPlayer.currentActivity, base64EncodedPublicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished. " + result.toString());

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                	UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid", "BillingNotSupported", result.getResponse() + "|" + result.getMessage());
                    return;
                }
                else{
                	UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid", "BillingSupported", "");
                }
            }
        });
	}
	
	public void enableLogging(boolean enable){
		mHelper.enableDebugLogging(enable);
	}
	
	public void queryInventory(String[] productIdentifiers){
		// The array is copied into a list; a null array is passed on as a null list rather than an
		// empty one.
		List<String> skus = null;
		if(productIdentifiers != null){
			skus = new ArrayList<String>(productIdentifiers.length);
			for(String sku: productIdentifiers){
				skus.add(sku);
			}
		}
		
		mHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
		    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		        Log.d(TAG, "Query inventory finished." + result.toString());

		        // Is it a failure?
		        if (!result.isSuccess()) {
		        	UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid", "QueryInventoryFailed", result.getResponse() + "|" + result.getMessage());
		            return;
		        }
		        
		        // The message holds the purchases, then "[|||||]", then the SKU details. For
		        // example, purchases P1 and P2 with one SKU S give "P1[||||]P2[|||||]S", and an
		        // empty inventory gives just "[|||||]".
		        String strContent = "";
		        List<Purchase> purchases = inv.getAllPurchases();
		        if(purchases != null){
		        	for(int i=0; i<purchases.size();i++){
			        	strContent = strContent + ((i>0)? "[||||]": "") + getPurchaseContentString(purchases.get(i));
			        }
		        }
		        
		        // split sign
		        strContent += "[|||||]";
		        
		        List<SkuDetails> skuDetails = inv.getAllSkuDetails();
		        if(skuDetails != null){
			        for(int i=0; i<skuDetails.size();i++){
			        	strContent = strContent + ((i>0)? "[||||]": "") + getSkuDetailsContentString(skuDetails.get(i));
			        }
		        }
		        
		        UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid", "QueryInventorySucceeded", strContent);		        
		    }
		});
	}
	
	/**
	 * The type "pass_purchase" and the extra keys "sku" and "developer_payload" must match the
	 * constants that GoogleIABPassActivity reads, or that activity will not start a purchase.
	 */
	public void purchaseProduct(String productIdentifier, String developerPayload){
		Activity currActivity = UnityPlayer.currentActivity;
		Intent i = new Intent(currActivity, GoogleIABPassActivity.class);
		i.setType("pass_purchase");
		i.putExtra("sku", productIdentifier);
		i.putExtra("developer_payload", developerPayload);
		currActivity.startActivity(i);
	}
	
	/**
	 * Passed to launchPurchaseFlow, so the result of the purchase UI comes back to the pass
	 * activity with this code.
	 */
	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase UI
	
	/**
	 * The helper's boolean is returned as is, and the pass activity finishes itself when it is
	 * false. The outcome reaches Unity only through the listener, with PurchaseFailed or
	 * PurchaseSucceeded.
	 */
	public boolean startPurchaseFlow(final Activity parentActivity, String productIdentifier, String developerPayload){
		return mHelper.launchPurchaseFlow(parentActivity, productIdentifier, RC_REQUEST, 
				new IabHelper.OnIabPurchaseFinishedListener() {
		    		public void onIabPurchaseFinished(IabResult result, Purchase info) {
		    			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + info);

		    			if(!result.isSuccess()){
		    				UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid", "PurchaseFailed", result.getResponse() + "|" + result.getMessage());
		    			}
		    			else{
		    				UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid", "PurchaseSucceeded", getPurchaseContentString(info));
		    			}
		    		}
		    	}, developerPayload);
	}
	
	/**
	 * A false result makes the pass activity fall back to its own super handling; it finishes in
	 * both cases.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	private String getPurchaseContentString(Purchase purchase){
		// Nine fields in a fixed order that the Unity side must split on "[|||]". String
		// concatenation turns a null field into the text "null", for example an absent developer
		// payload.
		String strContent = "";
		
		strContent = strContent + purchase.getItemType() + "[|||]";  
		strContent = strContent + purchase.getOrderId() + "[|||]";
		strContent = strContent + purchase.getPackageName() + "[|||]";  
		strContent = strContent + purchase.getSku() + "[|||]";  
		strContent = strContent + purchase.getPurchaseTime() + "[|||]";  
		strContent = strContent + purchase.getPurchaseState() + "[|||]";  
		strContent = strContent + purchase.getDeveloperPayload() + "[|||]";
		strContent = strContent + purchase.getToken() + "[|||]";
		strContent = strContent + purchase.getSignature();
		
		return strContent;
	}
	
	private String getSkuDetailsContentString(SkuDetails skuDetails){
		// Five fields in the order sku, type, price, title, description, with no trailing
		// separator.
		String strContent = "";
				
		strContent = strContent + skuDetails.getSku() + "[|||]";
		strContent = strContent + skuDetails.getType() + "[|||]";
		strContent = strContent + skuDetails.getPrice() + "[|||]"; 
		strContent = strContent + skuDetails.getTitle() + "[|||]";
		strContent = strContent + skuDetails.getDescription();  
		
		return strContent;
	}
}
