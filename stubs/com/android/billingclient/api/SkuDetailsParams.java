// Stand-in for Play Billing's SkuDetailsParams (the Play Store's billing service is not rebuilt
// here): the SKUs and the SKU type of a details query.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List<String> mSkusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return mSkusList;
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            mParams.mSkusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            // the stand-in sells in-app items only
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
