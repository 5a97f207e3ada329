// Stand-in for Huawei IAP's client, a billing service: nothing is owned until a checkout result is
// delivered to parsePurchaseResultInfoFromIntent. Owned records live in the app's SharedPreferences.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;

import com.huawei.hmf.tasks.Task;

public class IapClient {
    public static final String LOGIN_ACTION = "com.huawei.hms.iap.LOGIN";
    public static final String CHECKOUT_ACTION = "com.huawei.hms.iap.CHECKOUT";
    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    public static class PriceType {
        public static final int IN_APP_NONCONSUMABLE = 1;
    }

    /** Keys: TOKEN/data, TOKEN/signature and TOKEN/priceType for each owned record; order/priceType. */
    private SharedPreferences owned() {
        return activity.getSharedPreferences("iap_owned", Context.MODE_PRIVATE);
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        // Only a Huawei ID is checked here; the real service can also fail, for example with
        // ORDER_ACCOUNT_AREA_NOT_SUPPORTED.
        if (AccountAuthManager.getHuaweiId(activity) != null) {
            return Task.forResult(new IsEnvReadyResult());
        }
        return Task.forException(new IapApiException(
                new Status(OrderStatusCode.ORDER_HWID_NOT_LOGIN, new Intent(LOGIN_ACTION))));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        // Records live on this device for every account alike, while the real service keeps them
        // per Huawei ID on its servers.
        SharedPreferences owned = owned();
        OwnedPurchasesResult result = new OwnedPurchasesResult();
        for (String key : owned.getAll().keySet()) {
            String token = key.endsWith("/data") ? key.substring(0, key.length() - "/data".length()) : null;
            if (token != null && owned.getInt(token + "/priceType", -1) == req.getPriceType()) {
                result.getInAppPurchaseDataList().add(owned.getString(key, null));
                result.getInAppSignature().add(owned.getString(token + "/signature", null));
            }
        }
        return Task.forResult(result);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        // Any product is accepted and an owned one is not refused, unlike the real service, which
        // can fail with ORDER_PRODUCT_OWNED.
        owned().edit().putInt("order/priceType", req.getPriceType()).apply();
        Intent checkout = new Intent(CHECKOUT_ACTION).putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.forResult(new PurchaseIntentResult(OrderStatusCode.ORDER_STATE_SUCCESS, "success",
                new Status(OrderStatusCode.ORDER_STATE_SUCCESS, checkout)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseResultInfo info = new PurchaseResultInfo(
                data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
        if (info.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS) {
            try {
                String token = new InAppPurchaseData(info.getInAppPurchaseData()).getPurchaseToken();
                SharedPreferences owned = owned();
                owned.edit().putString(token + "/data", info.getInAppPurchaseData())
                        .putString(token + "/signature", info.getInAppDataSignature())
                        .putInt(token + "/priceType", owned.getInt("order/priceType", -1)).apply();
            } catch (JSONException e) {
                Log.w("IapClient", "purchase data not kept: " + e.getMessage());
            }
        }
        return info;
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        String token = req.getPurchaseToken();
        SharedPreferences owned = owned();
        if (!owned.contains(token + "/data")) {
            return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, null)));
        }
        owned.edit().remove(token + "/data").remove(token + "/signature").remove(token + "/priceType").apply();
        return Task.forResult(new ConsumeOwnedPurchaseResult());
    }
}
