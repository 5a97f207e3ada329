// Stand-in for Huawei IAP's IsEnvReadyResult: the environment check passed.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
