// Stand-in for HMS IAP's OwnedPurchasesReq (HMS Core is not rebuilt here): the product type to list.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    public void setPriceType(int priceType) {
        // the stand-in has one product type
    }
}
