/*
 * Pairs a billing response code with a message, and only code 0 counts as success; toString joins
 * the two as code|message, for example 3|Billing unavailable.
 */
package com.quabelix.googleiabcustomplugin.util;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message){
		mResponse = response;
		mMessage = message;
	}

	public int getResponse(){
		return mResponse;
	}

	public String getMessage(){
		return mMessage;
	}

	public boolean isSuccess(){
		return mResponse == 0;
	}

	public String toString(){
		return mResponse + "|" + mMessage;
	}
}
