// Stand-in for Play Billing's BillingFlowParams (the Play Store's billing service is not rebuilt
// here): the details of the item that a billing flow sells.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            // the stand-in answers every flow alike, whatever the item
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
