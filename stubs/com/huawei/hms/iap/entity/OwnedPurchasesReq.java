// Stand-in for HMS IAP's OwnedPurchasesReq (HMS Core is not rebuilt here): the product type to list.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
