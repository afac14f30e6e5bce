// Stand-in for Google Play Billing (com.android.billingclient.api): no app store can be had here.
// A purchase is read from the JSON the store signs, e.g.
// {"productIds":["remove_ads_wifi"],"purchaseToken":"t","purchaseState":0,"acknowledged":false};
// a "purchaseState" of 4 is a pending purchase, anything else a completed one.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class Purchase {
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        json = new JSONObject(originalJson);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        // A lone "productId" field is not read here, unlike the real class.
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        }
        return skus;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
