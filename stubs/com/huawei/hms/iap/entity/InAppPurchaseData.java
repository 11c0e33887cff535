// Stand-in for HMS IAP's InAppPurchaseData (HMS Core is not rebuilt here): a purchase's JSON, parsed.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final int purchaseState;
    private final String purchaseToken;
    private final String productId;
    private final String developerPayload;
    private final String orderId;
    private final long purchaseTime;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        purchaseState = data.getInt("purchaseState");
        purchaseToken = data.getString("purchaseToken");
        productId = data.getString("productId");
        developerPayload = data.optString("developerPayload");
        orderId = data.optString("orderId");
        purchaseTime = data.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderID() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
