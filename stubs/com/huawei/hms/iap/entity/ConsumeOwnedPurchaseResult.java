// Stand-in for HMS IAP's ConsumeOwnedPurchaseResult (HMS Core is not rebuilt here): a done consumption.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
