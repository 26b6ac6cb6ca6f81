/*
 * Holds what one inventory query found; IabHelper fills both lists directly, and the getters
 * return those same lists.
 */
package com.quabelix.googleiabcustomplugin.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	List<Purchase> mPurchases = new ArrayList<Purchase>();
	List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();

	public List<Purchase> getAllPurchases(){
		return mPurchases;
	}

	public List<SkuDetails> getAllSkuDetails(){
		return mSkuDetails;
	}
}
