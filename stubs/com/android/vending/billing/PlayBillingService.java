// Stands in for Google Play's in-app billing service. It answers unpaid: billing v3 is supported,
// nothing is owned, a buy is refused as cancelled by the user. Only a test's own call gives it an
// owned purchase (own) or lets one buy go on to the purchase screen (buyIntent). It signs nothing.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.Bundle;

import java.util.ArrayList;

public class PlayBillingService extends Binder implements IInAppBillingService {
    private final ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
    public final ArrayList<String> consumed = new ArrayList<>();
    public PendingIntent buyIntent;

    public void own(String purchaseData, String signature) {
        data.add(purchaseData);
        signatures.add(signature);
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", buyIntent == null ? 1 : 0);
        bundle.putParcelable("BUY_INTENT", buyIntent);
        buyIntent = null;
        return bundle;
    }

    /**
     * This ignores type and continuationToken and returns everything at once with no continuation
     * token, unlike Google Play.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(data));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                data.remove(i);
                signatures.remove(i);
                consumed.add(purchaseToken);
                return 0;
            }
        }
        return 8;
    }
}
