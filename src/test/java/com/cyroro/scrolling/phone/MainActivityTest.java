/*
 * Drives MainActivity through Host, which launches it from the launch intent and calls its channel
 * as Dart would. The HMS account, update and IAP services it reaches are the imitations under
 * stubs, so the tests set accounts, store versions and checkout answers themselves. Each test
 * builds its own Host. host.events() returns only the events since the previous read, so each
 * events assertion covers just the calls made after the last one.
 */
package com.cyroro.scrolling.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.support.account.AccountAuthManager;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Names the same product that buyGoods opens the checkout for, so changing only its token or
     * productId gives a mismatching purchase.
     */
    private static final String PURCHASE =
            "{\"productId\":\"scrolling_watch20240730_6\",\"purchaseState\":0,\"purchaseToken\":\"token1\"}";

    /**
     * An account of the Huawei ID type in AccountManager is what lets silent sign-in and the IAP
     * environment check pass with no sign-in screen, as the silent sign-in test shows.
     */
    private void addHuaweiId(Host host) {
        shadowOf(AccountManager.get(host.context)).addAccount(new Account("Alice", AccountAuthManager.ACCOUNT_TYPE));
    }

    /**
     * Fails the test unless the next screen started for a result has this request code; with no
     * screen started at all, screen is null and reading requestCode throws NullPointerException.
     */
    private ShadowActivity.IntentForResult screen(Host host, int requestCode) {
        ShadowActivity.IntentForResult screen = host.nextScreen();
        assertEquals(requestCode, screen.requestCode);
        return screen;
    }

    @Test
    public void launchIntentStartsMainActivityWhichAnswersTheChannel() throws Exception {
        Host host = new Host();
        assertTrue(host.controller.get() instanceof MainActivity);
        // An unknown method must report notImplemented rather than an error, and hmsInit replies 1
        // on the spot.
        assertTrue(host.call("noSuchMethod").notImplemented);
        assertEquals(1, host.call("hmsInit").value);
    }

    @Test
    public void updateDialogOnlyWhenTheStoreHasANewerVersion() throws Exception {
        Host host = new Host();
        // With no version published, checkUpdate finds nothing newer and shows no dialog.
        host.call("checkUpdate");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // After the store gets version 2, hmsInit alone brings up the dialog, so hmsInit runs the
        // update check too.
        AppUpdateClient.publish(host.context, 2);
        host.call("hmsInit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 2 is available.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void silentSignInWithAHuaweiIdOnTheDevice() throws Exception {
        Host host = new Host();
        addHuaweiId(host);
        host.call("silentSignInByHwId");
        assertEquals(List.of("silentSignInByHwId true"), host.events());
        // With an account present the silent path succeeds without opening any screen.
        assertNull(host.nextScreen());
    }

    @Test
    public void signInFallsBackToTheSignInScreen() throws Exception {
        Host host = new Host();
        host.call("silentSignInByHwId");
        // Without an account, silent sign-in falls back to screen 1111, and an answer that carries
        // accountName counts as signed in.
        host.answer(screen(host, 1111), new Intent().putExtra("accountName", "Bob"));
        assertEquals(List.of("silentSignInByHwId true"), host.events());
        host.call("signInNewWayByHwId");
        // An answer without accountName reports false, and both sign-in methods report under the
        // silentSignInByHwId event.
        host.answer(screen(host, 1111), new Intent());
        assertEquals(List.of("silentSignInByHwId false"), host.events());
    }

    @Test
    public void buyLogsInThenOpensTheCheckoutForTheProduct() throws Exception {
        Host host = new Host();
        host.call("buyGoods");
        // With no Huawei ID, buyGoods first opens the login screen 3003; returnCode 0 there
        // reports sign-in true, and then the checkout for the fixed product is started as screen
        // 1008.
        host.answer(screen(host, 3003), new Intent().putExtra("returnCode", 0));
        assertEquals(List.of("silentSignInByHwId true", "createPurchaseIntent true"), host.events());
        assertEquals("scrolling_watch20240730_6", screen(host, 1008).intent.getStringExtra("productId"));
    }

    @Test
    public void deliveredPurchaseWithoutTheAppsSignatureIsRefused() throws Exception {
        Host host = new Host();
        addHuaweiId(host);
        host.call("buyGoods");
        // A successful checkout whose signature does not verify against the app's key: the
        // purchase is still stored, but the app answers paymentWatch 0.
        host.answer(screen(host, 1008), new Intent().putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS)
                .putExtra("inAppPurchaseData", PURCHASE).putExtra("inAppDataSignature", "c2lnbmF0dXJl"));
        assertEquals(List.of("createPurchaseIntent true", "paymentWatch 0"), host.events());
        host.call("checkIsBuy");
        // checkIsBuy finds the stored record, but its signature fails, so the product counts as
        // not bought.
        assertEquals(List.of("paymentWatchCheck false"), host.events());
        host.call("buyGoods");
        // The refused purchase does not block a new checkout, and only createPurchaseIntent true
        // arrives before the screen is answered.
        assertEquals(List.of("createPurchaseIntent true"), host.events());
        host.answer(screen(host, 1008), new Intent().putExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL));
        // A cancelled checkout also gives paymentWatch 0, the same event value as the refused one.
        assertEquals(List.of("paymentWatch 0"), host.events());
    }

    @Test
    public void checkIsBuyLogsInThenFindsNoPurchase() throws Exception {
        Host host = new Host();
        host.call("checkIsBuy");
        // checkIsBuy uses its own login request code, 2701 rather than buyGoods's 3003, and
        // afterwards finds no owned record.
        host.answer(screen(host, 2701), new Intent().putExtra("returnCode", 0));
        assertEquals(List.of("silentSignInByHwId true", "paymentWatchCheck false"), host.events());
    }

    @Test
    public void consumeWithNothingPendingSendsNothing() throws Exception {
        Host host = new Host();
        addHuaweiId(host);
        // consumeGoods replies 1 even when no purchase is stored, and sends no event.
        assertEquals(1, host.call("consumeGoods").value);
        assertEquals(List.of(), host.events());
    }

    @Test
    public void onlySignedDataOfTheProductIsVerified() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The key is encoded with NO_WRAP, while sign uses DEFAULT, which breaks lines, so these
        // checks show verifyPurchase accepting a line-wrapped signature.
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String other = PURCHASE.replace("scrolling_watch20240730_6", "another_product");
        assertTrue(MainActivity.verifyPurchase(PURCHASE, sign(keys, PURCHASE), publicKey));
        // Changing the token after signing must fail, and so must a correctly signed purchase of
        // another product, so verifyPurchase checks both the signature and the productId.
        assertFalse(MainActivity.verifyPurchase(PURCHASE.replace("token1", "token2"), sign(keys, PURCHASE), publicKey));
        assertFalse(MainActivity.verifyPurchase(other, sign(keys, other), publicKey));
        // An empty signature gives false rather than an exception.
        assertFalse(MainActivity.verifySignature(PURCHASE, "", publicKey, null));
    }

    /**
     * Signs the UTF-8 bytes with SHA256withRSA, which is what verifyPurchase must check against to
     * accept them.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA256WithRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
    }
}
