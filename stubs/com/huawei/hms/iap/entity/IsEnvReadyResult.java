// Stand-in for HMS IAP's IsEnvReadyResult (HMS Core is not rebuilt here): a passed environment check.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
