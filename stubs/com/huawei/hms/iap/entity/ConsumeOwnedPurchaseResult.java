// Stand-in for Huawei IAP's ConsumeOwnedPurchaseResult: the consume went through.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
