/*
 * Parses Google Play's purchase JSON once, in the constructor, keeping productId as the sku and
 * purchaseToken as the token; the raw string and its signature are kept unchanged, since verify
 * checks the signature over exactly those bytes.
 */
package com.teldarel.game.wargame.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase: Google Play's JSON for it and that JSON's signature. */
public class Purchase {
    final String mSku, mToken, mOriginalJson, mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
