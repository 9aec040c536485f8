// Stands in for Google Play's in-app billing service interface, with only the calls IabHelper makes.
package com.android.vending.billing;

import android.os.Bundle;

/**
 * Unlike the AIDL interface, this declares no RemoteException.
 */
public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
