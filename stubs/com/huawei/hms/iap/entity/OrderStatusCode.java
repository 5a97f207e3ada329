// Stand-in for Huawei IAP's OrderStatusCode: distinct codes, none of them 1; 0 is success.
package com.huawei.hms.iap.entity;

public class OrderStatusCode {
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_CANCEL = 2;
    public static final int ORDER_STATE_FAILED = 3;
    public static final int ORDER_PRODUCT_OWNED = 4;
    public static final int ORDER_PRODUCT_NOT_OWNED = 5;
    public static final int ORDER_HWID_NOT_LOGIN = 6;
    public static final int ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 7;
}
