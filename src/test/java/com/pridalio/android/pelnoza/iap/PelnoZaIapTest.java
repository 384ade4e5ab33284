/*
 * Drives the IAP entry point end to end against a local IapServer and the BillingStandIn billing
 * client. Each test has its own server, which holds two active products and one inactive one, and
 * a reset billing client with prices for those same three products. The entry point keeps static
 * state, namely the in-progress flag, the listener and the initialized container, so setUp clears
 * it and initializes against the server URL. Answers are posted to the main looper, so the helpers
 * idle that looper until a callback fills an AtomicReference. Purchases are steered with
 * BillingStandIn.payNextFlow before the call. The results are then checked against the
 * reservations and purchases the server recorded and the purchases still owned in billing.
 */
package com.pridalio.android.pelnoza.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.billingclient.api.BillingStandIn;
import com.cynovio.android.CynoVioSdk;
import com.pridalio.stubs.IapServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PelnoZaIapTest {
    private IapServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = IapServer.start(0);
        // The boolean marks a product as usable. old_gem is false and is expected back in the
        // invalid list of product details.
        server.addProduct("gem_10", "CONSUMABLE", true);
        server.addProduct("sub_month", "AUTO_RENEWABLE", true);
        server.addProduct("old_gem", "CONSUMABLE", false);
        BillingStandIn.reset();
        // Prices are in micros, so 1990000 / 1,000,000 gives the 1.99 the product details test
        // asserts.
        BillingStandIn.addSkuDetails("inapp", "gem_10", 1990000L, "USD");
        BillingStandIn.addSkuDetails("subs", "sub_month", 4990000L, "USD");
        BillingStandIn.addSkuDetails("inapp", "old_gem", 990000L, "USD");
        CynoVioSdk.setUserId("user-1");
        // This state is static and outlives each test, so a purchase left in progress or a
        // listener from an earlier test would otherwise carry over.
        PelnoZaIap.purchaseInProgress.set(false);
        PelnoZaIap.setPurchaseResponseListener(null);
        PelnoZaIap.initialize(PelnoZaIapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey("app-key").addStore("GG").setForcedUrl(server.getUrl()).build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until the value arrives (10 s at most). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Loops until the reference is non-null, so a callback that sets null runs into the 10 s
        // limit and fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null) {
            // Robolectric does not run main-looper tasks by itself, so callbacks posted there run
            // only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("No answer in time.");
            Thread.sleep(10);
        }
        return ref.get();
    }

    private PelnoZaIapResult purchase(String storeCode, String productId, AtomicReference<PelnoZaIapPurchase> bought) throws Exception {
        AtomicReference<PelnoZaIapResult> result = new AtomicReference<>();
        PelnoZaIap.purchase(activity, storeCode, PelnoZaIapPurchaseFlowParams.newBuilder().setProductId(productId).build(),
                (code, r, p) -> { bought.set(p); result.set(r); });
        await(result);
        // Every finished purchase, whether it succeeded or failed, must clear the in-progress
        // flag, or the next purchase would throw.
        assertFalse(PelnoZaIap.getPurchaseInProgress().get());
        return result.get();
    }

    private List<PelnoZaIapPurchase> consumablePurchases() throws Exception {
        AtomicReference<List<PelnoZaIapPurchase>> purchases = new AtomicReference<>();
        PelnoZaIap.requestConsumablePurchases(activity, "GG", (code, r, list) -> purchases.set(list));
        return await(purchases);
    }

    @Test
    public void productDetailsHoldUsableAndUnusableProductsApart() throws Exception {
        AtomicReference<List<PelnoZaIapProduct>> usable = new AtomicReference<>();
        AtomicReference<List<PelnoZaIapProduct>> unusable = new AtomicReference<>();
        PelnoZaIap.requestProductDetails(activity, "GG", (code, r, products, invalid) -> { unusable.set(invalid); usable.set(products); });
        List<PelnoZaIapProduct> products = await(usable);
        // Only the two usable products are listed, in the order they were added, and old_gem is
        // reported as invalid instead.
        assertEquals(2, products.size());
        assertEquals("gem_10", products.get(0).getProductId());
        assertEquals(1.99f, products.get(0).getPrice(), 0.001f);
        assertEquals("sub_month", products.get(1).getProductId());
        assertEquals("old_gem", unusable.get().get(0).getProductId());
    }

    @Test
    public void unpaidPurchaseIsReservedThenFailsAndReleasesTheLock() throws Exception {
        PelnoZaIapResult result = purchase("GG", "gem_10", new AtomicReference<>());
        // With no payNextFlow set, the billing flow ends as cancelled by the user, but the server
        // still holds the reservation made before the flow started.
        assertEquals(PelnoZaIapResult.USER_CANCELED, result.getCode());
        assertEquals("RESERVED", server.reservations().get(0).getString("status"));
    }

    @Test
    public void paidPurchaseIsVerifiedMarkedConsumedAndListed() throws Exception {
        // As used in these tests, the arguments are a pending flag, an account id and a profile
        // id. Null for both ids leaves the purchase matching the current user.
        BillingStandIn.payNextFlow(false, null, null);
        AtomicReference<PelnoZaIapPurchase> bought = new AtomicReference<>();
        assertTrue(purchase("GG", "gem_10", bought).isSuccess());
        JSONObject reservation = server.reservations().get(0);
        assertEquals(reservation.getString("paymentSeq"), bought.get().getPaymentSequence());
        assertEquals("VERIFIED", reservation.getString("status"));
        assertEquals("VERIFY_COMPLETED", server.purchases().get(0).getString("status"));
        // An empty inapp list shows the consumable was consumed in billing after verification.
        assertTrue(BillingStandIn.purchases("inapp").isEmpty());
        assertEquals(bought.get().getAccessToken(), consumablePurchases().get(0).getAccessToken());
    }

    @Test
    public void heldSubscriptionIsActivatedForTheUserAndHasItsStatus() throws Exception {
        // An owned subscription that is not yet acknowledged; purchaseState 0 is the value this
        // test uses for a completed purchase.
        BillingStandIn.addOwnedPurchase("subs", "{\"orderId\":\"GPA.1\",\"productId\":\"sub_month\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"t-sub\",\"acknowledged\":false}");
        AtomicReference<List<PelnoZaIapPurchase>> activated = new AtomicReference<>();
        PelnoZaIap.requestActivatedPurchases(activity, "GG", (code, r, list) -> activated.set(list));
        PelnoZaIapPurchase purchase = await(activated).get(0);
        assertEquals("sub_month", purchase.getProductId());
        // The user id comes from the SDK user id set in setUp, not from the purchase JSON.
        assertEquals("user-1", purchase.getUserId());
        // Requesting activated purchases also acknowledges the subscription in billing.
        assertTrue(BillingStandIn.purchases("subs").get(0).isAcknowledged());

        AtomicReference<List<PelnoZaIapSubscriptionStatus>> statuses = new AtomicReference<>();
        PelnoZaIap.requestSubscriptionsStatus(activity, "GG", (code, r, list) -> statuses.set(list));
        assertEquals("ACTIVE", await(statuses).get(0).getStatusDescription());
    }

    @Test
    public void storeWithoutModuleAnswersNotSupported() throws Exception {
        AtomicReference<PelnoZaIapResult> details = new AtomicReference<>();
        // "XX" was never added with addStore, so it has no module, and purchase answers
        // NOT_SUPPORTED_MODULE the same way.
        PelnoZaIap.requestProductDetails(activity, "XX", (code, r, products, invalid) -> details.set(r));
        assertEquals(PelnoZaIapResult.NOT_SUPPORTED_MODULE, await(details).getCode());
        assertEquals(PelnoZaIapResult.NOT_SUPPORTED_MODULE, purchase("XX", "gem_10", new AtomicReference<>()).getCode());
    }

    @Test
    public void appInstallerDialogCancelGivesUserCanceled() {
        AtomicReference<PelnoZaAppInstallResult> result = new AtomicReference<>();
        PelnoZaAppInstaller.updateOrInstall(activity, result::set);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button's handler is run by idling the main looper on the next line, before
        // the result is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PelnoZaAppInstallResult.USER_CANCELED, result.get().getCode());
    }

    @Test
    public void pendingPurchaseIsNeitherVerifiedNorConsumed() throws Exception {
        BillingStandIn.payNextFlow(true, null, null);
        // A pending purchase gets code 205. It is neither sent to the server for verification nor
        // consumed, so it stays owned in billing.
        assertEquals(205, purchase("GG", "gem_10", new AtomicReference<>()).getCode());
        assertTrue(server.purchases().isEmpty());
        assertEquals(1, BillingStandIn.purchases("inapp").size());
    }

    @Test
    public void purchaseWithForeignProfileIsNotTakenAsThePendingOne() throws Exception {
        // A purchase whose profile id does not match is still verified as user-1's, but its
        // reservation stays RESERVED and the server marks the purchase as not reserved.
        BillingStandIn.payNextFlow(false, null, "another-profile");
        AtomicReference<PelnoZaIapPurchase> bought = new AtomicReference<>();
        assertTrue(purchase("GG", "gem_10", bought).isSuccess());
        assertEquals("RESERVED", server.reservations().get(0).getString("status"));
        assertFalse(server.purchases().get(0).getBoolean("reserved"));
        assertEquals("user-1", bought.get().getUserId());
    }

    @Test
    public void verificationErrors105And106StillConsume() throws Exception {
        // A foreign account id gives code 106, yet the purchase is still consumed.
        BillingStandIn.payNextFlow(false, "someone-else", null);
        assertEquals(106, purchase("GG", "gem_10", new AtomicReference<>()).getCode());
        assertTrue(BillingStandIn.purchases("inapp").isEmpty());

        BillingStandIn.payNextFlow(false, null, null);
        assertTrue(purchase("GG", "gem_10", new AtomicReference<>()).isSuccess());
        String token = server.purchases().get(0).getString("purchaseToken");
        // Re-adds an owned purchase carrying a token the server already verified. Listing
        // consumables consumes it again, and the server keeps one purchase instead of adding a
        // second.
        BillingStandIn.addOwnedPurchase("inapp", "{\"orderId\":\"GPA.2\",\"productId\":\"gem_10\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"" + token + "\",\"acknowledged\":false,\"obfuscatedAccountId\":\"user-1\"}");
        assertEquals(1, consumablePurchases().size());
        assertTrue(BillingStandIn.purchases("inapp").isEmpty());
        assertEquals(1, server.purchases().size());
    }

    /** Fault: a purchase that could not start left itself in progress, so every later one threw. */
    @Test
    public void aPurchaseBeforeInitializeLeavesNoneInProgress() throws Exception {
        // With no container the library counts as not initialized, so purchase must throw before
        // the flow starts.
        PelnoZaIap.container = null;
        try {
            PelnoZaIap.purchase(activity, "GG", PelnoZaIapPurchaseFlowParams.newBuilder().setProductId("gem_10").build(), (code, r, p) -> { });
            fail("purchase() before initialize() must throw.");
        } catch (IllegalStateException expected) {
        }
        assertFalse(PelnoZaIap.getPurchaseInProgress().get());
        assertNull(PelnoZaIap.getPurchaseResponseListener());
    }

    /** Fault: initialize() off the UI thread held the class lock while it waited for the UI thread. */
    @Test
    public void initializeOffTheUiThreadLeavesTheRequestMethodsFree() throws Exception {
        // No forced URL is set, and initialize runs on this thread so that it has to wait on the
        // UI thread.
        Thread init = new Thread(() -> PelnoZaIap.initialize(PelnoZaIapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey("app-key").addStore("GG").build()));
        init.setDaemon(true);
        init.start();
        // WAITING means initialize is parked on the UI thread. That thread only moves when the
        // test idles the main looper below.
        while (init.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        Thread request = new Thread(() -> PelnoZaIap.getModule("GG"));
        request.setDaemon(true);
        request.start();
        // If getModule does not return within 2 s, the request thread was blocked behind
        // initialize.
        request.join(2000);
        boolean blocked = request.isAlive();
        // Keeps idling the main looper so the waiting initialize can finish before the assertions.
        while (init.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            init.join(10);
        }
        assertFalse("getModule waited for initialize()", blocked);
        assertTrue(PelnoZaIap.isInitialized());
    }

    @Test(expected = PelnoZaInProgressException.class)
    public void secondPurchaseWhileOneIsInProgressThrows() throws Exception {
        PelnoZaIapPurchaseFlowParams params = PelnoZaIapPurchaseFlowParams.newBuilder().setProductId("gem_10").build();
        // The looper is never idled, so this purchase is still in progress when the second call
        // checks the flag.
        PelnoZaIap.purchase(activity, "GG", params, (code, r, p) -> { });
        PelnoZaIap.purchase(activity, "GG", params, (code, r, p) -> { });
    }
}
