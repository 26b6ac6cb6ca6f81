/*
 * Wraps one product's details JSON, parsed once in the constructor; the type is given by the
 * caller rather than read from the JSON, and missing keys read as empty strings.
 */
package com.quabelix.googleiabcustomplugin.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String mItemType;
	JSONObject mJson;

	public SkuDetails(String itemType, String json) throws JSONException {
		mItemType = itemType;
		mJson = new JSONObject(json);
	}

	public String getSku(){
		return mJson.optString("productId");
	}

	public String getType(){
		return mItemType;
	}

	public String getPrice(){
		return mJson.optString("price");
	}

	public String getTitle(){
		return mJson.optString("title");
	}

	public String getDescription(){
		return mJson.optString("description");
	}
}
