// Stand-in for Huawei IAP's InAppPurchaseData: the fields of a purchase's JSON that the app reads.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String productId;
    private final int purchaseState;
    private final String purchaseToken;

    /**
     * Reads only three fields; Huawei's class exposes many more, such as the order ID.
     */
    public InAppPurchaseData(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        productId = data.optString("productId");
        purchaseState = data.optInt("purchaseState", -1);
        purchaseToken = data.optString("purchaseToken");
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
