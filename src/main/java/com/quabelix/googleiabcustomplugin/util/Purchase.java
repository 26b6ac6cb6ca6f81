/*
 * Wraps one signed purchase record, parsing the JSON once in the constructor, which throws
 * JSONException on bad input; each getter then reads one field by its key.
 */
package com.quabelix.googleiabcustomplugin.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String mItemType;
	String mSignature;
	JSONObject mJson;

	public Purchase(String itemType, String json, String signature) throws JSONException {
		mItemType = itemType;
		mJson = new JSONObject(json);
		mSignature = signature;
	}

	public String getItemType(){
		return mItemType;
	}

	public String getOrderId(){
		// A missing key gives an empty string, or 0 from the numeric getters, so absent fields
		// never throw.
		return mJson.optString("orderId");
	}

	public String getPackageName(){
		return mJson.optString("packageName");
	}

	public String getSku(){
		return mJson.optString("productId");
	}

	public long getPurchaseTime(){
		return mJson.optLong("purchaseTime");
	}

	public int getPurchaseState(){
		return mJson.optInt("purchaseState");
	}

	public String getDeveloperPayload(){
		return mJson.optString("developerPayload");
	}

	public String getToken(){
		return mJson.optString("purchaseToken");
	}

	public String getSignature(){
		return mSignature;
	}
}
