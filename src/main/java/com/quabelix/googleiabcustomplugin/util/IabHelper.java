/*
 * Talks to Google Play's billing service, with API 3 and type inapp only. startSetup binds the
 * service and reports support. queryInventoryAsync lists owned purchases, and optionally product
 * details, off the main thread. launchPurchaseFlow and handleActivityResult carry out one
 * purchase. Each purchase is checked by verifiedPurchase against the constructor's Base64 public
 * key, and until setup connects mService is null, so queries and purchases report -1001.
 */
package com.quabelix.googleiabcustomplugin.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play billing v3 for in-app products, signed for the public key.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog;
	IInAppBillingService mService;
	int mRequestCode;
	/**
	 * Set together with mRequestCode when a purchase starts and cleared by the matching result, so
	 * each purchase is answered once.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey){
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable){
		mDebugLog = enable;
	}

	void logDebug(String msg){
		if(mDebugLog)
			Log.d("IabHelper", msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener){
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service){
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays -1001 if the call throws, so a failed check reads as not supported.
				int response = -1001;
				try {
					response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
				} catch (Exception e) {
				}
				listener.onIabSetupFinished(new IabResult(response, (response == 0) ? "Setup successful." : "Billing v3 not supported."));
			}

			public void onServiceDisconnected(ComponentName name){
			}
		};
		// When nothing can be bound, the listener hears code 3 right away.
		if(!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(3, "Billing unavailable."));
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener){
		// The blocking binder calls run on a new thread, and the listener then runs on the main
		// looper.
		new Thread() {
			public void run(){
				final Inventory inv = new Inventory();
				final IabResult result = queryInventory(inv, querySkuDetails, moreSkus);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run(){
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}.start();
	}

	IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus){
		try {
			logDebug("Querying owned items.");
			Bundle b = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
			List<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			ArrayList<String> skus = new ArrayList<String>();
			// A missing RESPONSE_CODE reads as 0 from Bundle.getInt, so it counts as success; a
			// nonzero code skips every purchase.
			for(int i = 0; b.getInt("RESPONSE_CODE") == 0 && i < data.size(); i++){
				Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
				// One bad signature ends the query with -1003, yet inv keeps the earlier purchases
				// and still reaches the listener.
				if(purchase == null)
					return new IabResult(-1003, "Signature verification failed.");
				inv.mPurchases.add(purchase);
				skus.add(purchase.getSku());
			}
			// For example, owned gold with moreSkus [gem] asks details for [gold, gem], and
			// duplicates stay in the list.
			if(querySkuDetails && b.getInt("RESPONSE_CODE") == 0){
				if(moreSkus != null)
					skus.addAll(moreSkus);
				// b is replaced here, so the final code comes from getSkuDetails when details were
				// asked for, and from getPurchases otherwise.
				b = new Bundle();
				b.putStringArrayList("ITEM_ID_LIST", skus);
				b = mService.getSkuDetails(3, mContext.getPackageName(), "inapp", b);
				for(int i = 0; b.getInt("RESPONSE_CODE") == 0 && i < b.getStringArrayList("DETAILS_LIST").size(); i++){
					inv.mSkuDetails.add(new SkuDetails("inapp", b.getStringArrayList("DETAILS_LIST").get(i)));
				}
			}
			return new IabResult(b.getInt("RESPONSE_CODE"), "Inventory query finished.");
		} catch (Exception e) {
			// Any throw, such as a null service, a missing list or unparsable details JSON, gives
			// -1001.
			return new IabResult(-1001, "Error refreshing inventory.");
		}
	}

	public boolean launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData){
		IabResult result;
		try {
			logDebug("Buying " + sku);
			Bundle b = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			result = new IabResult(b.getInt("RESPONSE_CODE"), "Unable to buy item " + sku);
			if(result.isSuccess()){
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(((PendingIntent) b.getParcelable("BUY_INTENT")).getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return true;
			}
		} catch (Exception e) {
			result = new IabResult(-1001, "Unable to buy item.");
		}
		// Reached on a nonzero code or a throw, and the method returns false after the listener
		// runs; for example, a service answering 4 gives 4|Unable to buy item gold.
		listener.onIabPurchaseFinished(result, null);
		return false;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		if(mPurchaseListener == null || requestCode != mRequestCode)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeat of the same result is ignored.
		mPurchaseListener = null;
		// Cancel gives 1 whatever data holds, and other failures report data's RESPONSE_CODE, or 6
		// if it is absent.
		if(resultCode == Activity.RESULT_CANCELED)
			listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
		else if(resultCode != Activity.RESULT_OK || data.getIntExtra("RESPONSE_CODE", 0) != 0)
			listener.onIabPurchaseFinished(new IabResult(data.getIntExtra("RESPONSE_CODE", 6), "Problem purchasing item."), null);
		else {
			// Missing extras make verifiedPurchase return null, so the listener gets -1003 and no
			// purchase.
			Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			listener.onIabPurchaseFinished((purchase != null) ? new IabResult(0, "Success.") : new IabResult(-1003, "Signature verification failed."), purchase);
		}
		return true;
	}

	// Null unless signed: SHA1withRSA over the JSON, Base64 key and signature
	Purchase verifiedPurchase(String json, String signature){
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// A key that does not decode to an X.509 RSA public key throws here, so every purchase
			// then fails verification.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(json.getBytes());
			// A JSONException from Purchase is caught below too, so unparsable data counts as
			// unsigned.
			return sig.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase("inapp", json, signature) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
