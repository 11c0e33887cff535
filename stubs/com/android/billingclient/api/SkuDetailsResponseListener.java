// Stand-in for Play Billing's SkuDetailsResponseListener (the Play Store's billing service is not
// rebuilt here).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
