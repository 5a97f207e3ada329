/*
 * Connects a Flutter UI to HMS services through one method channel. Dart calls arrive in
 * onMethodCall, which starts sign-in, update checks, in-app purchase flows or wearable actions.
 * Native outcomes go back to Dart through postToFlutter. Purchase flows are chains of async tasks:
 * an environment check, then an owned-purchase query, then either an "owned" report or a new
 * purchase intent whose checkout screen returns in onActivityResult. A record counts as owned only
 * when its RSA signature verifies against an embedded key, its product ID matches the single sold
 * product and its purchase state is 0. The last such record is kept in pendingPurchaseData so
 * consumeGoods can consume it later.
 */
package com.cyroro.scrolling.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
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
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import com.huawei.hmf.tasks.Task;

import wear.WearEngineHelper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;

public class MainActivity extends FlutterActivity {
    private static final String TAG = "MainActivity";
    // 华为登录相关
    public AccountAuthService authService;
    /**
     * Built once from the default auth request parameters; ensureAuthService only creates it while
     * it is still null.
     */
    public AccountAuthParams authParams;
    //获取页面的主线程的handler对象
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until configureFlutterEngine runs. postToFlutter drops messages while it is null, and
     * initWearEngine hands the current value to the helper.
     */
    public MethodChannel channel;
    /**
     * Raw purchase JSON of the last verified, purchased record found by an owned-purchase query.
     * An empty string means there is nothing to consume. onConsumeSuccess resets it to empty.
     */
    public String pendingPurchaseData = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Releases the wearable helper before the activity is torn down by super.onDestroy.
        WearEngineHelper.getInstance().release();
        super.onDestroy();
    }


    //-----------------------apk更新---------start
    public static class UpdateCheckCallback implements CheckUpdateCallBack {
        /**
         * Holds the activity weakly, so a pending update check does not keep a destroyed activity
         * alive. get() returns null once the activity has been collected.
         */
        public final WeakReference<Context> activityWeakReference;

        public UpdateCheckCallback(Context activity) {
            // 初始化 UpdateCallback
            this.activityWeakReference = new WeakReference<>(activity);
        }


        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                // -99 is only the default used when the intent carries no such extra, so absent
                // values can be told apart in the log.
                int status = intent.getIntExtra("status", -99);
                Log.i(TAG, "check update status is:" + status);
                int rtnCode = intent.getIntExtra("failcause", -99);
                String rtnMessage = intent.getStringExtra("failreason");
                // When true, the check ends at System.exit(0) below, after any update dialog has
                // been requested.
                boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                Log.i(TAG, "rtnCode = " + rtnCode + "rtnMessage = " + rtnMessage);

                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                // The instanceof test also rejects a missing extra, because null is never an
                // instance. In that case no dialog is shown.
                if (info instanceof ApkUpgradeInfo) {
                    Context activity = activityWeakReference.get();
                    // The activity may already be gone; the dialog is then skipped, but the log
                    // line and the exit check still run.
                    if (activity != null) {
                        JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, (ApkUpgradeInfo) info, false);
                    }
                    Log.i(TAG, "check update success and there is a new update");
                }
                Log.i(TAG, "check update isExit=" + isExit);
                if (isExit) {
                    // Terminates the whole process, including the Flutter engine, without normal
                    // activity shutdown.
                    System.exit(0);
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            // Only logs; the intent passed in is not read.
            Log.w(TAG, "info not instanceof ApkUpgradeInfo");
        }

        @Override
        public void onMarketStoreError(int i) {
            // 调用接口失败回调
        }

        @Override
        public void onUpdateStoreError(int i) {
            // 检测更新失败的回调
        }
    }

    /**
     * 检测更新
     */
    public void checkAppUpdate() {
        // Each check gets a new callback that holds this activity weakly. The result arrives later
        // in UpdateCheckCallback.onUpdateInfo.
        JosApps.getAppUpdateClient(this).checkAppUpdate(this, new UpdateCheckCallback(this));
    }
    //-----------------------apk更新---------end

    //华为登录相关---------start
    public final void silentSignIn() {
        // authService is null until ensureAuthService has run, so it must come before silentSignIn
        // is called.
        ensureAuthService();
        Task<AuthAccount> task = authService.silentSignIn();
        // On success, Flutter receives silentSignInByHwId=true through onSignInAccount.
        task.addOnSuccessListener(this::onSignInAccount);
        // On failure, onSilentSignInError falls back to the full-screen sign-in page when the
        // error is an ApiException.
        task.addOnFailureListener(this::onSilentSignInError);
    }

    public final void startSignIn() {
        ensureAuthService();
        Intent signInIntent = authService.getSignInIntent();
        // Asks for the sign-in page to be shown full screen.
        signInIntent.putExtra("intent.extra.isfullscreen", true);
        // Request code 1111 routes the result to handleSignInResult in onActivityResult.
        startActivityForResult(signInIntent, 1111);
    }

    /**
     * 创建华为帐号授权参数和授权服务
     */
    public final void ensureAuthService() {
        // Both objects are created once and kept for later calls, so repeated sign-ins do not
        // rebuild the params or the service.
        if (authParams == null) {
            authParams = new AccountAuthParamsHelper(
                    AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams();
        }
        // 自动弹窗的华为登录
        if (authService == null) {
            this.authService = AccountAuthManager.getService(this, authParams); // paramsHelper包含华为登录的一些授权信息
        }
    }

    /**
     * init hms sdk
     */
    public final void initHms() {
        // AGC服务初始化
        // 通过JosApps init方法初始化HMS SDK。
        JosApps.getJosAppsClient(this).init(
                new AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)).addOnSuccessListener(
                this::onInitSuccess).addOnFailureListener(MainActivity::logInitFailure);
    }

    /**
     * Used by the buy flow. Only non-consumable records are requested, and the results go to
     * handleOwnedPurchasesForWatch, which starts a new purchase when no verified, purchased record
     * is found.
     */
    public final void queryOwnedPurchases() {
        OwnedPurchasesReq ownedReq = new OwnedPurchasesReq();
        ownedReq.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);

        Iap.getIapClient(this.getActivity()).obtainOwnedPurchases(ownedReq)
                .addOnSuccessListener(this::handleOwnedPurchasesForWatch)
                .addOnFailureListener(MainActivity::logOwnedPurchasesForWatchError);
    }

    /**
     * 购买前需要先校验手机端是否支持
     */
    public final void buyGoods() {
        // Buy flow entry. If the environment is ready, onBuyEnvReady queries owned purchases. If
        // it fails, onBuyEnvError may show a login screen whose result returns with request code
        // 3003.
        Iap.getIapClient(this).isEnvReady().addOnSuccessListener(
                this::onBuyEnvReady).addOnFailureListener(this::onBuyEnvError);
    }

    /**
     * Sends the same query as queryOwnedPurchases, but the results go to handleOwnedPurchases.
     * That handler only reports paymentWatchCheck to Flutter and never starts a purchase.
     */
    public final void checkOwnedPurchases() {
        OwnedPurchasesReq ownedReq = new OwnedPurchasesReq();
        ownedReq.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);

        // Call the obtainOwnedPurchases API to obtain information about the orders that a user has paid for consumables, non-consumables, or subscriptions
        Iap.getIapClient(this.getActivity()).obtainOwnedPurchases(ownedReq)
                .addOnSuccessListener(this::handleOwnedPurchases)
                .addOnFailureListener(MainActivity::logOwnedPurchasesError);
    }

    /**
     * Returns true only when sign is a valid signature over the UTF-8 bytes of content under
     * publicKey. Empty content, sign or key returns false before any crypto work. The listed
     * checked exceptions are logged, and the method then returns false.
     */
    public static boolean verifySignature(String content, String sign, String publicKey, String algorithm) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign)) {
            return false;
        }
        if (TextUtils.isEmpty(publicKey)) {
            return false;
        }

        // 如果 algorithm 为空，则使用默认值
        if (TextUtils.isEmpty(algorithm)) {
            // An empty algorithm falls back to the same algorithm that verifyPurchase passes
            // explicitly.
            algorithm = "SHA256WithRSA";
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key string is Base64 of an X.509 SubjectPublicKeyInfo encoding, which
            // X509EncodedKeySpec expects.
            byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(pubKey);
            // The bytes must match exactly what was signed, so content is encoded as UTF-8 before
            // it is fed to the verifier.
            signature.update(content.getBytes("utf-8"));
            // The signature is also Base64 text and is decoded before it is compared.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            Log.e("doCheck", "NoSuchAlgorithmException" + e);
        } catch (InvalidKeySpecException e) {
            Log.e("doCheck", "InvalidKeySpecException" + e);
        } catch (InvalidKeyException e) {
            Log.e("doCheck", "InvalidKeyException" + e);
        } catch (SignatureException e) {
            Log.e("doCheck", "SignatureException" + e);
        } catch (UnsupportedEncodingException e) {
            Log.e("doCheck", "UnsupportedEncodingException" + e);
        }
        return false;
    }

    //华为登录相关---------end

    public static boolean verifyPurchase(String inAppPurchaseData, String inAppSignature, String publicKey) {
        // The signature is checked first, so the JSON is only parsed for the product ID once it is
        // known to be authentic.
        if (!verifySignature(inAppPurchaseData, inAppSignature, publicKey, "SHA256WithRSA")) {
            return false;
        }
        return isTargetProduct(inAppPurchaseData);
    }

    /**
     * 校验产品 id
     */
    public static boolean isTargetProduct(String purchaseData) {
        try {
            // Parses the purchase JSON. Malformed JSON raises JSONException, which is logged, and
            // the method returns false.
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(purchaseData);
            // This ID must stay equal to the one set in createPurchaseIntent, or verified
            // purchases of that product will be rejected.
            return inAppPurchaseDataBean.getProductId().equals("scrolling_watch20240730_6");
        } catch (JSONException e) {
            Log.e(TAG, "checkProductIdAndPriceAndCurrency: " + e.getMessage());
        }
        return false;
    }

    /**
     * 购买商品
     */
    public final void createPurchaseIntent() {
        // Dart is told that a purchase is starting before the request is sent, so it receives true
        // even if the request later fails.
        Log.d(TAG, "createPurchaseIntent: 商品购买");
        postToFlutter("createPurchaseIntent", true);
        PurchaseIntentReq req = new PurchaseIntentReq();
        // Must equal the product ID literal in isTargetProduct; otherwise verifyPurchase rejects
        // every purchase of this product.
        req.setProductId("scrolling_watch20240730_6");
        req.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);


        // This payload string travels with the order created by this request.
        req.setDeveloperPayload("watch");

        // Captured once, so the success lambda launches checkout on the same activity that created
        // the request.
        Activity activity = this.getActivity();
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity)
                .createPurchaseIntent(req);

        // On success, launchPurchaseIntent opens checkout with request code 1008. On failure, the
        // error is only logged and Flutter hears nothing more.
        task.addOnSuccessListener(result -> launchPurchaseIntent(activity, result))
                .addOnFailureListener(MainActivity::logPurchaseIntentError);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The channel name must match the name used on the Dart side; this instance is also the
        // one that postToFlutter writes to.
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.cyroro.scrolling.phone/channel");
        // Incoming calls run on the platform main thread, where this handler is invoked.
        channel.setMethodCallHandler(this::onMethodCall);
    }

    /**
     * Most branches reply success(1) as soon as the async work has been started, not when it
     * finishes. The real outcome reaches Dart later through postToFlutter events.
     * getConnectedDevice replies on its own, and unknown method names get notImplemented.
     */
    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        /**
         * selector Channel 方法
         * hmsInit 初始化
         * checkUpdate 检查更新
         * silentSignInByHwId 华为静默登陆
         * signInNewWayByHwId 华为弹框登陆
         */
        if (call.method.equals("hmsInit")) {
            initHms();
            result.success(1);
        } else if (call.method.equals("checkUpdate")) {
            checkAppUpdate();
            result.success(1);
        } else if (call.method.equals("silentSignInByHwId")) {    // 华为静默登陆授权
            silentSignIn();
            result.success(1);
        } else if (call.method.equals("signInNewWayByHwId")) {   // 华为自动弹窗登陆授权
            startSignIn();
            result.success(1);
        } else if (call.method.equals("buyGoods")) {   // 购买手表产品
            buyGoods();
            result.success(1);
        } else if (call.method.equals("checkIsBuy")) {   // 检查是否购买
            checkIsBuy();
            result.success(1);
        } else if (call.method.equals("consumeGoods")) {   // 消耗商品
            consumeGoods();
            result.success(1);
        } else if (call.method.equals("initWearEngine")) {   // 华为手表穿戴错初始化
            initWearEngine();
            result.success(1);
        } else if (call.method.equals("getAvailableKBytes")) {   // 穿戴剩余空间
            getAvailableStorage();
            result.success(1);
        } else if (call.method.equals("getConnectedDevice")) {   // 获取穿戴状态
            getConnectedDevice(result);
        } else if (call.method.equals("sendMessageToWatch")) {   // 发送消息
            // call.argument returns null when Dart omits "message", and that null is passed on
            // unchanged.
            sendMessageToWatch(call.argument("message"));
            result.success(1);
        } else if (call.method.equals("sendFileToWatch")) {      // 发送文件至手表
            sendFileToWatch(call.argument("filePath"));
            result.success(1);
        } else if (call.method.equals("openWatchApp")) {         // 打开手表应用
            // Pings the device through the wearable helper.
            WearEngineHelper.getInstance().pingDevice();
            result.success(1);
        } else if (call.method.equals("receiverMessage")) {     // 接收手表传输消息
            WearEngineHelper.getInstance().registerMessageReceiver();
            result.success(1);
        } else if (call.method.equals("unregisterReceiverMessage")) {     // 注销接收手表消息
            WearEngineHelper.getInstance().unregisterMessageReceiver();
            result.success(1);
        } else if (call.method.equals("cancelSendFile")) {         // 取消发送文件
            String filePath = call.argument("filePath");
            WearEngineHelper.getInstance().cancelFileTransfer(filePath);
            result.success(1);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 检查是否购买
     */
    public final void checkIsBuy() {
        // Mirrors buyGoods, but a required login returns with request code 2701, and the flow then
        // continues to checkOwnedPurchases, which reports status instead of buying.
        Iap.getIapClient(this).isEnvReady().addOnSuccessListener(
                this::onCheckIsBuyEnvReady).addOnFailureListener(this::onCheckIsBuyError);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes pair each startActivityForResult or startResolutionForResult call with
        // its handler: 3003 is the buy-flow login, 2701 the check-flow login, 1111 account sign-in
        // and 1008 the checkout screen.
        if (requestCode == 3003) {
            handleEnvResolutionResult(data);
        } else if (requestCode == 2701) {
            handleCheckIsBuyResult(data);
        } else if (requestCode == 1111) {
            handleSignInResult(data);
        } else if (requestCode == 1008) {
            // With no result intent there is nothing to parse; the method returns without posting
            // paymentWatch.
            if (data == null) {
                Log.e(TAG, "onActivityResult: data is null");
                return;
            }
            // 一般是支付购买手表
            // Call the parsePurchaseResultInfoFromIntent API to process information about a payment result.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            // Example: a successful payment whose data verifies and has purchase state 0 posts
            // paymentWatch=1. A failed verification, a state other than 0 or a cancel posts 0.
            switch (purchaseResultInfo.getReturnCode()) {
                case OrderStatusCode.ORDER_STATE_SUCCESS:
                    String originalJson = purchaseResultInfo.getInAppPurchaseData();
                    String signature = purchaseResultInfo.getInAppDataSignature();
                    Log.i(TAG, "onActivityResult: 支付成功");
                    if (verifyPurchase(originalJson, signature,
                            "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAwlnIkMb4lRTmep1w8k9Hfuj5EnPy+ckQAC6MP3qI1eT9Se/2Ju+SX+CwPFKu6xS+jWPupoc1cT7ljeRCTS/65I69xZLd70R3othbO/pPOTyVef7qI1J76x8rS1qYlovmzwJZG0S8DpuouKQggMz37cgBu7aUysqalbyTUkkz9l5wn4ZYw8W3fuDZAv2tyhGcnLlFYElqDolLByohHEDTydrLAPnzFle5q0svH4BuT7vefYyxEZjkXuhkgbtzJzu1EFbQqIKw6VAmp6KLI294oXfljMMqUyPy3E02jGIvjG6zYnmyMcnXIU9L+2swof35MXcG7ElLtXeRgs4A6JL2H4N1uxEf1ojZbgpEPHAuMhivSfqiPnKP4m7y6L4DQGIRVEZ4CVTmoSoep0ZfjWOL0GjmlzIz3VQlwqdJbCpQD+sH7WI1WoAp/MlOB8J1F7sBqcaIsvprpnBX+ckHK4xB5zcKOaDbk9b/Z/om65mV5T7kYEJ+p7ffjjtakPvuAatXAgMBAAE=")) {
                        try {
                            InAppPurchaseData purchaseData = new InAppPurchaseData(originalJson);
                            if (purchaseData.getPurchaseState() == 0) {
                                postToFlutter("paymentWatch", 1);
                                Log.d(TAG, "obtainOwnedPurchases: 已购买");
                            } else {
                                postToFlutter("paymentWatch", 0);
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "onSuccess: " + e.getMessage());
                        }
                    } else {
                        postToFlutter("paymentWatch", 0);
                        Log.d(TAG, "obtainOwnedPurchases: 验证失败");
                    }
                    break;
                // A cancelled payment is reported to Dart as 0, the same value as a failed
                // verification.
                case OrderStatusCode.ORDER_STATE_CANCEL:
                    postToFlutter("paymentWatch", 0);
                    // The user cancels payment.
                    Log.i(TAG, "onActivityResult: 用户取消支付");
                    break;
                case OrderStatusCode.ORDER_STATE_FAILED:
                // These return codes are only logged; no paymentWatch event is posted for them.
                case 1:
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    Log.i(TAG, "onActivityResult: order state code " + purchaseResultInfo.getReturnCode());
                    break;
            }
        } else {
            // Determine the processing logic based on requestCode.
            Log.d(TAG, "onActivityResult: unknown requestCode");
        }
    }

    /****************************************以下为购买手表逻辑方法**********************************************************************/
    public final void handleEnvResolutionResult(Intent data) {
        // A null intent is ignored, so Flutter receives no silentSignInByHwId event from this
        // path.
        if (data != null) {
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if (returnCode == OrderStatusCode.ORDER_STATE_SUCCESS) {
                // Reports the IAP login result on the same event used by account sign-in. On
                // success, the interrupted buy flow resumes with the owned-purchase query.
                postToFlutter("silentSignInByHwId", true);
                queryOwnedPurchases();
            } else {
                postToFlutter("silentSignInByHwId", false);
                Log.d(TAG, "onActivityResult: 登录失败returnCode=" + returnCode);
            }
        }
    }

    /**
     * 初始化成功后，检查应用更新
     */
    private void onInitSuccess(Void aVoid) {
        // Obtain the execution result.
        Log.d(TAG, "init success");
        // The update check runs only after HMS init has succeeded.
        checkAppUpdate();
    }

    /**
     * Init failure is only logged; no update check runs and Flutter is not told.
     */
    public static void logInitFailure(Exception e) {
        Log.d(TAG, "init failed, " + e.getMessage());
    }

    /**
     * The ready result is not inspected; success alone moves the buy flow on to the owned query.
     */
    private void onBuyEnvReady(IsEnvReadyResult result) {
        queryOwnedPurchases();
    }

    private void onBuyEnvError(Exception e) {
        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            Status status = iapApiException.getStatus();
            // Only the not-logged-in status is recoverable here, and only when it carries a
            // resolution. Every other status is logged, and the buy flow stops.
            if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                Log.d(TAG, "isEnvReady: 未登录帐号");
                // 如果用户没有登录联运型，未登录华为帐号的会返回
                // Call the startResolutionForResult method to users to log in with a HUAWEI ID.
                if (status.hasResolution()) {
                    // The login screen's result comes back with request code 3003 and is handled
                    // by handleEnvResolutionResult.
                    try {
                        // Display the login screen returned by IAP.
                        status.startResolutionForResult(this, 3003);
                    } catch (IntentSender.SendIntentException exp) {
                        Log.d(TAG, "isEnvReady: 启动IAP返回的登录页面失败" + exp.getMessage());
                    }
                }
            } else if (status.getStatusCode() == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                // The user is not located in a country or region where HUAWEI IAP is supported.
                Log.d(TAG, "isEnvReady: 用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中");
            } else {
                Log.d(TAG, "isEnvReady: getStatusCode=" + status.getStatusCode());
            }
        } else {
            // Other external errors.
            Log.d(TAG, "isEnvReady: 其他外部错误");
        }
    }

    /**
     * 处理查询到的购买记录
     */
    private void handleOwnedPurchasesForWatch(OwnedPurchasesResult result) {
        // Obtain the order data when the execution is successful.
        Log.i(TAG, "obtainOwnedPurchases: 提供非消耗型商品对应的服务");
        // A null result, a null list or an empty list all count as "no purchase", and a new
        // purchase intent is created.
        if (result != null && result.getInAppPurchaseDataList() != null && !result.getInAppPurchaseDataList().isEmpty()) {
            Log.i(TAG, "obtainOwnedPurchases: size=" + result.getInAppPurchaseDataList().size());
            for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                // Each record is paired with the signature at the same index.
                String inAppPurchaseDataSignature = result.getInAppSignature().get(i);

                Log.i(TAG, "obtainOwnedPurchases: 检查支付状态");
                // The record must both verify and name the sold product to be treated as an owned
                // purchase.
                boolean isVerified = verifyPurchase(inAppPurchaseData, inAppPurchaseDataSignature,
                        "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAwlnIkMb4lRTmep1w8k9Hfuj5EnPy+ckQAC6MP3qI1eT9Se/2Ju+SX+CwPFKu6xS+jWPupoc1cT7ljeRCTS/65I69xZLd70R3othbO/pPOTyVef7qI1J76x8rS1qYlovmzwJZG0S8DpuouKQggMz37cgBu7aUysqalbyTUkkz9l5wn4ZYw8W3fuDZAv2tyhGcnLlFYElqDolLByohHEDTydrLAPnzFle5q0svH4BuT7vefYyxEZjkXuhkgbtzJzu1EFbQqIKw6VAmp6KLI294oXfljMMqUyPy3E02jGIvjG6zYnmyMcnXIU9L+2swof35MXcG7ElLtXeRgs4A6JL2H4N1uxEf1ojZbgpEPHAuMhivSfqiPnKP4m7y6L4DQGIRVEZ4CVTmoSoep0ZfjWOL0GjmlzIz3VQlwqdJbCpQD+sH7WI1WoAp/MlOB8J1F7sBqcaIsvprpnBX+ckHK4xB5zcKOaDbk9b/Z/om65mV5T7kYEJ+p7ffjjtakPvuAatXAgMBAAE=");
                Log.i(TAG, "obtainOwnedPurchases: 检查支付状态2");
                if (isVerified) {
                    try {
                        InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
                        // Each record is handled on its own, so a list with several records can
                        // post several events or call createPurchaseIntent more than once.
                        if (purchaseData.getPurchaseState() == 0) {
                            // purchased
                            // 标记为已购买
                            pendingPurchaseData=inAppPurchaseData;
                            // The value 2 means "already owned, found by query", which sets it
                            // apart from 1, the value for a payment just completed in
                            // onActivityResult.
                            postToFlutter("paymentWatch", 2);
                            Log.d(TAG, "obtainOwnedPurchases: 已购买");
                        } else {
                            // A verified record with a state other than 0 starts a new purchase.
                            createPurchaseIntent();
                        }
                    } catch (JSONException e) {
                        // A JSON error is only logged, so neither an event nor a purchase follows
                        // for this record.
                        Log.d(TAG, "onSuccess: " + e.getMessage());
                    }
                } else {
                    // A record that fails verification or names another product also leads to a
                    // new purchase.
                    createPurchaseIntent();
                    Log.d(TAG, "obtainOwnedPurchases: 验证失败");
                }
            }
        } else {
            // 没有支付记录，进行发起购买
            createPurchaseIntent();
            Log.d(TAG, "obtainOwnedPurchases: 没有购买记录");
        }
    }

    public static void logOwnedPurchasesForWatchError(Exception e) {
        // Only logged; the buy flow ends here without any event to Flutter.
        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            Log.d(TAG, "obtainOwnedPurchases failed: " + iapApiException.getStatusCode());
        } else {
            // Other external errors
            Log.d(TAG, "obtainOwnedPurchases failed: 其他外部错误");
        }
    }

    public static void logPurchaseIntentError(Exception e) {
        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            Log.d(TAG, "createPurchaseIntent: 失败 " + iapApiException.getStatusCode());
        } else {
            // Other external errors
            Log.d(TAG, "createPurchaseIntent: 其他外部错误");
        }
    }

    /**
     * Static, so it takes the activity explicitly from the caller. Without a resolution, no
     * checkout is shown and nothing is posted to Flutter.
     */
    public static void launchPurchaseIntent(Activity activity, PurchaseIntentResult result) {
        // Obtain the execution result.
        Log.i(TAG, "createPurchaseIntent: 获取创建订单的结果" + result.getErrMsg());
        Status status = result.getStatus();
        Log.i(TAG, "createPurchaseIntent: " + result.getReturnCode());
        if (status.hasResolution()) {
            try {
                // Display the checkout screen returned by IAP.
                Log.i(TAG, "createPurchaseIntent: 启动IAP返回的收银台页面");
                // The checkout result returns with request code 1008 and is handled in the payment
                // branch of onActivityResult.
                status.startResolutionForResult(activity, 1008);
            } catch (IntentSender.SendIntentException exp) {
                Log.d(TAG, "createPurchaseIntent: 获取创建订单的结果" + exp.getMessage());
            }
        }
    }

    /**
     * As in the buy flow, the ready result itself is not read.
     */
    private void onCheckIsBuyEnvReady(IsEnvReadyResult result) {
        checkOwnedPurchases();
    }

    /**
     * Same status handling as onBuyEnvError, but the login result returns with 2701, so the check
     * flow resumes instead of the buy flow.
     */
    private void onCheckIsBuyError(Exception e) {
        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            Status status = iapApiException.getStatus();
            if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                Log.d(TAG, "checkIsBuy: 未登录帐号");
                // The account has not been logged in and the Account Kit login screen is displayed.
                if (status.hasResolution()) {
                    try {
                        // The result is routed to handleCheckIsBuyResult by onActivityResult.
                        status.startResolutionForResult(this, 2701);
                    } catch (IntentSender.SendIntentException exp) {
                        Log.d(TAG, "checkIsBuy: 启动IAP返回的登录页面失败" + exp.getMessage());
                    }
                }
            } else if (status.getStatusCode() == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                // The user is not located in a country or region where HUAWEI IAP is supported.
                Log.d(TAG, "checkIsBuy: 用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中");
            } else {
                Log.d(TAG, "checkIsBuy: getStatusCode=" + status.getStatusCode());
            }
        } else {
            // Other external errors.
            Log.d(TAG, "checkIsBuy: 其他外部错误");
        }
    }

    /**
     * Reports ownership to Dart as paymentWatchCheck true or false for each record, and never
     * starts a purchase. An empty or missing list posts a single false.
     */
    private void handleOwnedPurchases(OwnedPurchasesResult result) {
        // Obtain the order data when the execution is successful.
        Log.i(TAG, "obtainOwnedPurchases: 提供非消耗型商品对应的服务");
        if (result != null && result.getInAppPurchaseDataList() != null && !result.getInAppPurchaseDataList().isEmpty()) {
            Log.i(TAG, "obtainOwnedPurchases: size=" + result.getInAppPurchaseDataList().size());
            for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                String inAppPurchaseDataSignature = result.getInAppSignature().get(i);

                Log.i(TAG, "obtainOwnedPurchases: 检查支付状态");
                boolean isVerified = verifyPurchase(inAppPurchaseData, inAppPurchaseDataSignature,
                        "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAwlnIkMb4lRTmep1w8k9Hfuj5EnPy+ckQAC6MP3qI1eT9Se/2Ju+SX+CwPFKu6xS+jWPupoc1cT7ljeRCTS/65I69xZLd70R3othbO/pPOTyVef7qI1J76x8rS1qYlovmzwJZG0S8DpuouKQggMz37cgBu7aUysqalbyTUkkz9l5wn4ZYw8W3fuDZAv2tyhGcnLlFYElqDolLByohHEDTydrLAPnzFle5q0svH4BuT7vefYyxEZjkXuhkgbtzJzu1EFbQqIKw6VAmp6KLI294oXfljMMqUyPy3E02jGIvjG6zYnmyMcnXIU9L+2swof35MXcG7ElLtXeRgs4A6JL2H4N1uxEf1ojZbgpEPHAuMhivSfqiPnKP4m7y6L4DQGIRVEZ4CVTmoSoep0ZfjWOL0GjmlzIz3VQlwqdJbCpQD+sH7WI1WoAp/MlOB8J1F7sBqcaIsvprpnBX+ckHK4xB5zcKOaDbk9b/Z/om65mV5T7kYEJ+p7ffjjtakPvuAatXAgMBAAE=");
                Log.i(TAG, "obtainOwnedPurchases: 检查支付状态2");
                if (isVerified) {
                    try {
                        InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
                        if (purchaseData.getPurchaseState() == 0) {
                            // purchased
                            // 标记为已购买
                            pendingPurchaseData=inAppPurchaseData;
                            postToFlutter("paymentWatchCheck", true);
                            Log.d(TAG, "obtainOwnedPurchases: 已购买");
                        } else {
                            // not purchased
                            // 未购买
                            postToFlutter("paymentWatchCheck", false);
                        }
                    } catch (JSONException e) {
                        // On a JSON error no paymentWatchCheck event is posted for this record.
                        Log.d(TAG, "onSuccess: " + e.getMessage());
                    }
                } else {
                    postToFlutter("paymentWatchCheck", false);
                    Log.d(TAG, "obtainOwnedPurchases: 验证失败");
                }
            }
        } else {
            // No non-consumables are found.
            postToFlutter("paymentWatchCheck", false);
            Log.d(TAG, "obtainOwnedPurchases: 没有购买记录");
        }
    }

    public static void logOwnedPurchasesError(Exception e) {
        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            Log.d(TAG, "obtainOwnedPurchases failed: " + iapApiException.getStatusCode());
        } else {
            // Other external errors
            Log.d(TAG, "obtainOwnedPurchases failed: 其他外部错误");
        }
    }

    /**
     * 处理华为登录后的结果
     *
     * @param data 返回的数据
     */
    public final void handleSignInResult(Intent data) {
        // Without an intent nothing is parsed and Dart gets no sign-in event.
        if (data == null) {
            Log.d(TAG, "handleSignInResult: signIn intent is null");
            return;
        }
        Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
        // The task is already complete when parsed from the intent, so its result can be read
        // synchronously.
        if (authAccountTask.isSuccessful()) {
            AuthAccount authAccount = authAccountTask.getResult();
            onSignInAccount(authAccount);
            Log.i(TAG, "Sign in success.");
        } else {
            // A failed interactive sign-in is reported on the same event name as silent sign-in.
            postToFlutter("silentSignInByHwId", false);
            Log.e(TAG, "sign in failed : " + ((ApiException) authAccountTask.getException()).getStatusCode());
        }
    }

    /**
     * Resumes the check flow after the IAP login screen. The login outcome is posted first, then
     * checkOwnedPurchases runs only on success.
     */
    public final void handleCheckIsBuyResult(Intent data) {
        if (data != null) {
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if (returnCode == OrderStatusCode.ORDER_STATE_SUCCESS) {
                postToFlutter("silentSignInByHwId", true);
                checkOwnedPurchases();
            } else {
                postToFlutter("silentSignInByHwId", false);
                Log.d(TAG, "onActivityResult: 登录失败returnCode=" + returnCode);
            }
        }
    }

    /**
     * Shared by silent and interactive sign-in. Only the flag true reaches Dart; the account
     * details are logged and not sent.
     */
    public final void onSignInAccount(AuthAccount authAccount) {
        Log.i(TAG, "display name:" + authAccount.getDisplayName());
        postToFlutter("silentSignInByHwId", true);
    }

    public final void getAvailableStorage() {
        // The helper reports the result on its own; onMethodCall has already replied 1.
        WearEngineHelper.getInstance().queryAvailableKBytes();
    }

    public final void initWearEngine() {
        // Hands the channel to the helper, and that value is null if configureFlutterEngine has
        // not run yet.
        WearEngineHelper.getInstance().init(this, channel);
    }

    /**
     * The only channel method that answers with data. The helper's device info is returned
     * directly, and any exception becomes a channel error with code getConnectedDeviceError.
     */
    public final void getConnectedDevice(MethodChannel.Result result) {
        try {
            result.success(WearEngineHelper.getInstance().getDeviceInfo());
        } catch (Exception e) {
            result.error("getConnectedDeviceError", e.getMessage(), null);
        }
    }

    /**
     * 发送文件至手表
     */
    public final void sendFileToWatch(String filePath) {
        // The helper pings the device before sending the file, as the helper's method name states.
        WearEngineHelper.getInstance().pingThenSendFile(filePath);
    }

    private void onSilentSignInError(Exception e) {
        // Only an ApiException leads to the full-screen sign-in page. Any other failure ends
        // silently, with no event to Flutter.
        if (e instanceof ApiException) {
            Log.d(TAG, "静默登录失败: " + ((ApiException) e).getStatusCode());
            // 拉起全屏授权页
            startSignIn();
        }
    }

    public static void logConsumeError(Exception e) {
        // Only logged. pendingPurchaseData is left unchanged, so a later consumeGoods call retries
        // the same record.
        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            Log.e(TAG, "consumeGoods onFailure: " + iapApiException.getStatusCode());
        } else {
            // Other external errors.
            Log.e(TAG, "consumeGoods onFailure: 其他外部错误");
        }
    }

    /**
     * Clears the stored record and tells Dart the product is no longer owned, so
     * paymentWatchCheck=false follows a successful consume.
     */
    private void onConsumeSuccess(ConsumeOwnedPurchaseResult result) {
        // Obtain the execution result.
        pendingPurchaseData="";
        postToFlutter("paymentWatchCheck",false);
        Log.i(TAG, "onSuccess: 消耗商品");
    }

    public final void consumeGoods() {
        // With no stored record, the method returns without posting anything to Flutter.
        if(pendingPurchaseData.isEmpty()){
            Log.i(TAG, "consumeGoods: 没有商品");
            return;
        }
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // 解析购买商品的JSON串对象
        String purchaseToken = "";
        try {
            // The purchase token is read from the stored purchase JSON.
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(pendingPurchaseData);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
        } catch (JSONException e) {
            Log.e(TAG, "consumeGoods: " + e.getMessage());
        }
        // Set PurchaseToken to the value of purchaseToken in InAppPurchaseData.
        req.setPurchaseToken(purchaseToken);

        // The request goes to the IAP client of this activity. Success is handled by
        // onConsumeSuccess and failure by logConsumeError.
        Iap.getIapClient(this.getActivity()).consumeOwnedPurchase(req).addOnSuccessListener(this::onConsumeSuccess).addOnFailureListener(MainActivity::logConsumeError);
    }

    private void notifyFlutter(String method, Object arguments) {
        // Assumes the main thread and a non-null channel; both are ensured by postToFlutter, its
        // only caller here.
        channel.invokeMethod(method, arguments);
    }

    public void postToFlutter(String method, Object arguments) {
        // While the channel is null the message is dropped, not queued, so events raised before
        // configureFlutterEngine are lost.
        if (channel != null) {
            // Posting moves the call onto the main looper, where messages run in the order they
            // were posted.
            mainHandler.post(() -> notifyFlutter(method, arguments));
        }
    }

    /**
     * 发送消息到手表
     */
    public final void sendMessageToWatch(String message) {
        // The helper pings the device before sending the message, as the helper's method name
        // states.
        WearEngineHelper.getInstance().sendMessageWithPing(message);
    }
}
