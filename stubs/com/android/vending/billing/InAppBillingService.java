package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's billing service, answering unpaid: nothing for sale or owned.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
	public int isBillingSupported(int apiVersion, String packageName, String type){
		return "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle){
		Bundle b = new Bundle();
		b.putStringArrayList("DETAILS_LIST", new ArrayList<>());
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload){
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 4);
		return b;
	}

	/**
	 * Like getSkuDetails, this omits the RESPONSE_CODE that Google Play's replies carry, so a
	 * reader's getInt gets 0.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken){
		Bundle b = new Bundle();
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
		return b;
	}
}
