package com.android.vending.billing;

import android.os.*;

/**
 * Stand-in for Google Play's billing service interface (v3), for an in-process binder.
 */
public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder binder){
			// Just casts the binder; a generated AIDL stub wraps a remote binder in a proxy.
			return (IInAppBillingService) binder;
		}
	}
}
