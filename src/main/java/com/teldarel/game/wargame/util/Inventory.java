package com.teldarel.game.wargame.util;

import java.util.HashMap;
import java.util.Map;

/** The in-app products owned, by sku. */
public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * This gives null for a sku with no verified purchase from the query.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
