// Stand-in for Huawei IAP's PurchaseIntentResult: the created order, with the checkout screen in its Status.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final int returnCode;
    private final String errMsg;
    private final Status status;

    public PurchaseIntentResult(int returnCode, String errMsg, Status status) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
        this.status = status;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public Status getStatus() {
        return status;
    }
}
