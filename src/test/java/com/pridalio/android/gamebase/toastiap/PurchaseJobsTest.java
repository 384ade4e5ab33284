/*
 * Runs the purchase jobs end to end under Robolectric, with methods in name order so
 * a0BeforeInitializeAPurchaseGives1 runs first. Each test gets a fresh IAP server with three
 * products, one of them not activated, billing SKU details for each, and launching data that maps
 * gb_gem, gb_sub and gb_old to them. Most tests call start to initialize and log in a guest, then
 * pass facade calls to run, which waits on a latch for the callback. The asserts check that items,
 * receipts and subscriptions carry the Gamebase product ids. They also check the error codes that
 * come from validation, login state, a concurrent purchase and the payment library, and that a
 * payment broadcast finishes an unconsumed purchase.
 */
package com.pridalio.android.gamebase.toastiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingStandIn;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.StartFixture;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.purchase.toastiap.GamebasePurchaseBroadcastReceiver;
import com.pridalio.stubs.AppSetup;
import com.pridalio.stubs.GameServer;
import com.pridalio.stubs.IapServer;
import com.pridalio.stubs.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

/**
 * The purchase jobs through the Gamebase facade, GamebaseToastIap, PurchaseIAPAdapter and
 * PelnoZaIap, against the stand-in game server, IAP server and billing, for a guest user.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseJobsTest {
    /** The IAP server numbers its products from 1001, in the order they are added. */
    private static final long GEM_SEQ = 1001;

    /**
     * Kept so a test can add another app to the same game server.
     */
    private GameServer gameServer;
    /**
     * A new server for each test, started on port 0 and stopped in tearDown; tests read its
     * reservations and purchases.
     */
    private IapServer iapServer;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        gameServer = StartFixture.server();
        iapServer = IapServer.start(0);
        // Order sets the item sequences: gem_10 gets 1001, sub_month 1002 and old_gem 1003; the
        // false flag leaves old_gem not activated.
        iapServer.addProduct("gem_10", "CONSUMABLE", true);
        iapServer.addProduct("sub_month", "AUTO_RENEWABLE", true);
        iapServer.addProduct("old_gem", "CONSUMABLE", false);
        BillingStandIn.reset();
        // Prices are divided by one million, so 1990000 becomes the item price 1.99 checked in
        // itemListsCarryTheGamebaseProductIds.
        BillingStandIn.addSkuDetails("inapp", "gem_10", 1990000L, "USD");
        BillingStandIn.addSkuDetails("subs", "sub_month", 4990000L, "USD");
        BillingStandIn.addSkuDetails("inapp", "old_gem", 990000L, "USD");
        // The launching data gives the IAP URL and app key and maps gb_gem, gb_sub and gb_old to
        // the three market items with GG.
        StartFixture.app().setService("iap", iapServer.getUrl(), "iap-app-key")
                .addProduct("gb_gem", "GG", "gem_10", true)
                .addProduct("gb_sub", "GG", "sub_month", true)
                .addProduct("gb_old", "GG", "old_gem", false);
        activity = StartFixture.activity();
    }

    @After
    public void tearDown() {
        iapServer.stop();
    }

    /**
     * Initialize must succeed before the guest login; purchase calls made afterwards run as that
     * user.
     */
    private void start() throws Exception {
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        StartFixture.login(activity);
    }

    /**
     * Plain holder; run reads it only after the latch opens, which makes the callback's writes
     * visible.
     */
    static final class Result<T> {
        T data;
        GamebaseException error;
    }

    /** Runs one job and waits for its callback. */
    private <T> Result<T> run(Consumer<GamebaseDataCallback<T>> job) throws Exception {
        Result<T> result = new Result<>();
        CountDownLatch done = new CountDownLatch(1);
        job.accept((data, error) -> {
            result.data = data;
            result.error = error;
            done.countDown();
        });
        StartFixture.await(done);
        return result;
    }

    /**
     * Reads the code of an expected error; a successful job has no error here, so it is used only
     * where one is expected.
     */
    private static int code(Result<?> result) {
        return result.error.getCode();
    }

    @Test
    public void a0BeforeInitializeAPurchaseGives1() throws Exception {
        // This runs before any initialize in the class, so the purchase is refused with 1.
        assertEquals(1, code(this.<PurchasableReceipt>run(cb -> Gamebase.requestReceipt(activity, GEM_SEQ, cb))));
    }

    @Test
    public void validatorRejectsANullActivityAnItemSeqBelow1AndAnEmptyProductIdWith3() throws Exception {
        start();
        // A null activity, item sequence 0, an empty product id and a null activity for the item
        // list are each refused with 3.
        assertEquals(3, code(this.<PurchasableReceipt>run(cb -> Gamebase.requestReceipt(null, GEM_SEQ, cb))));
        assertEquals(3, code(this.<PurchasableReceipt>run(cb -> Gamebase.requestReceipt(activity, 0, cb))));
        assertEquals(3, code(this.<PurchasableReceipt>run(cb -> Gamebase.requestReceiptByProductId(activity, "", cb))));
        assertEquals(3, code(this.<List<PurchasableItem>>run(cb -> Gamebase.requestPurchasableItems(null, cb))));
    }

    @Test
    public void purchaseByItemSeqFindsTheProductInTheListAndFillsItsGamebaseProductId() throws Exception {
        start();
        // Unpaid: the billing flow is canceled, PelnoZaIap's 1 becomes 4002.
        assertEquals(4002, code(this.<PurchasableReceipt>run(cb -> Gamebase.requestReceipt(activity, GEM_SEQ, cb))));
        // The canceled flow still left a reservation at the IAP server for gem_10, the item behind
        // sequence 1001.
        assertEquals("gem_10", iapServer.reservations().get(0).getString("productId"));

        // The next billing flow pays, so the receipt names both the market item and the Gamebase
        // product id.
        BillingStandIn.payNextFlow(false, null, null);
        Result<PurchasableReceipt> bought = run(cb -> Gamebase.requestReceipt(activity, GEM_SEQ, cb));
        assertNull(bought.error);
        assertEquals("gem_10", bought.data.marketItemId);
        assertEquals("gb_gem", bought.data.gamebaseProductId);
        assertEquals(GEM_SEQ, bought.data.itemSeq);

        // The bought purchase is still unconsumed; retryTransaction then lists it under success
        // and lists nothing under fail.
        Result<List<PurchasableReceipt>> unconsumed = run(cb -> Gamebase.requestUnconsumedReceipts(activity, cb));
        assertEquals(bought.data.paymentSeq, unconsumed.data.get(0).paymentSeq);
        assertEquals("gb_gem", unconsumed.data.get(0).gamebaseProductId);
        Result<PurchasableRetryTransactionResult> retried = run(cb -> Gamebase.retryTransaction(activity, cb));
        assertEquals(bought.data.paymentSeq, retried.data.successList.get(0).paymentSeq);
        assertTrue(retried.data.failList.isEmpty());
    }

    @Test
    public void purchaseByGamebaseProductIdCarriesThePayloadAndTheProductId() throws Exception {
        start();
        // The first attempt by Gamebase product id is canceled too, giving 4002.
        assertEquals(4002, code(this.<PurchasableReceipt>run(cb -> Gamebase.requestReceiptByProductId(activity, "gb_gem", cb))));
        BillingStandIn.payNextFlow(false, null, null);
        // The payload passed with the product id comes back unchanged in the receipt.
        Result<PurchasableReceipt> bought = run(cb -> Gamebase.requestReceiptByProductIdAndPayload(activity, "gb_gem", "dev-payload", cb));
        assertNull(bought.error);
        assertEquals("gb_gem", bought.data.gamebaseProductId);
        assertEquals("gem_10", bought.data.marketItemId);
        assertEquals("dev-payload", bought.data.payload);
        // A product id that the game server does not know.
        assertEquals(3, code(this.<PurchasableReceipt>run(cb -> Gamebase.requestReceiptByProductId(activity, "gb_none", cb))));
    }

    @Test
    public void itemListsCarryTheGamebaseProductIds() throws Exception {
        start();
        // All three items are listed, the inactive gb_old included, in the IAP server's order.
        List<PurchasableItem> all = this.<List<PurchasableItem>>run(cb -> Gamebase.requestPurchasableItems(activity, cb)).data;
        assertEquals(3, all.size());
        assertEquals("gem_10", all.get(0).marketItemId);
        assertEquals("gb_gem", all.get(0).gamebaseProductId);
        assertEquals(1.99f, all.get(0).price, 0.001f);
        assertEquals("gb_old", all.get(2).gamebaseProductId);
        // Only two of the three items are in this list, and gb_sub is the second.
        List<PurchasableItem> valid = this.<List<PurchasableItem>>run(cb -> Gamebase.requestSubscribableItems(activity, cb)).data;
        assertEquals(2, valid.size());
        assertEquals("gb_sub", valid.get(1).gamebaseProductId);
    }

    @Test
    public void heldSubscriptionIsListedAndItsStatusFollowsIncludeExpired() throws Exception {
        start();
        // Two owned subscriptions to sub_month: one bought now and one with a purchaseTime of
        // 1000, long past.
        BillingStandIn.addOwnedPurchase("subs", "{\"orderId\":\"GPA.1\",\"productId\":\"sub_month\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"t-sub\",\"acknowledged\":false}");
        BillingStandIn.addOwnedPurchase("subs", "{\"orderId\":\"GPA.2\",\"productId\":\"sub_month\",\"purchaseTime\":1000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"t-old\",\"acknowledged\":false}");
        // Only one receipt is returned, though two subscriptions are owned.
        Result<List<PurchasableReceipt>> all = run(cb -> Gamebase.requestAllReceipts(activity, cb));
        assertEquals(1, all.data.size());
        assertEquals("gb_sub", all.data.get(0).gamebaseProductId);

        // Called on GamebaseToastIap itself: includeExpired false lists one status, and true lists
        // both owned subscriptions.
        GamebaseToastIap iap = GamebaseCore.getInstance().getToastIap();
        Result<List<PurchasableSubscriptionStatus>> active = run(cb -> iap.requestSubscriptionsStatus(activity, false, cb));
        assertEquals(1, active.data.size());
        assertEquals("gb_sub", active.data.get(0).gamebaseProductId);
        Result<List<PurchasableSubscriptionStatus>> withExpired = run(cb -> iap.requestSubscriptionsStatus(activity, true, cb));
        assertEquals(2, withExpired.data.size());
    }

    @Test
    public void aSecondPurchaseWhileOneRunsGives4003() throws Exception {
        start();
        // The first purchase is started without waiting, so the second begins while the first flow
        // is still running.
        Result<PurchasableReceipt> first = new Result<>();
        CountDownLatch done = new CountDownLatch(1);
        Gamebase.requestReceipt(activity, GEM_SEQ, (data, error) -> {
            first.error = error;
            done.countDown();
        });
        // The second is refused at once with 4003; the first then ends as a canceled flow with
        // 4002.
        assertEquals(4003, code(this.<PurchasableReceipt>run(cb -> Gamebase.requestReceipt(activity, GEM_SEQ, cb))));
        StartFixture.await(done);
        assertEquals(4002, first.error.getCode());
    }

    @Test
    public void pelnoZaIapResultsMapTo4007And4201() throws Exception {
        start();
        // The purchase is made for another user: verification fails with 106.
        BillingStandIn.payNextFlow(false, "someone-else", null);
        assertEquals(4007, code(this.<PurchasableReceipt>run(cb -> Gamebase.requestReceiptByProductId(activity, "gb_gem", cb))));
        // The product is not activated: the reservation fails with 102.
        assertEquals(4201, code(this.<PurchasableReceipt>run(cb -> Gamebase.requestReceiptByProductId(activity, "gb_old", cb))));
    }

    @Test
    public void aStoreCodeThatTheLaunchingDataDoesNotListGives4001() throws Exception {
        // An app with a guest IdP and the IAP service but, unlike the default app, no added
        // products.
        gameServer.addApp(new AppSetup("no-store-app").addIdP("guest", "guest-client")
                .setService("iap", iapServer.getUrl(), "iap-app-key"));
        assertNull(StartFixture.initialize(activity, "no-store-app", null));
        StartFixture.login(activity);
        assertEquals(4001, code(this.<PurchasableReceipt>run(cb -> Gamebase.requestReceipt(activity, GEM_SEQ, cb))));
    }

    @Test
    public void afterLogoutPurchasesAndPushRegistrationEndIn2AndReachNoServer() throws Exception {
        // A push server for this test only, whose tokens are checked after logout; it is stopped
        // at the end.
        PushServer pushServer = PushServer.start(0);
        StartFixture.app().setService("push", pushServer.getUrl(), "push-app-key");
        start();
        // Logout succeeds, so every job below runs with no user logged in.
        assertNull(this.<Void>run(cb -> Gamebase.logout(activity, e -> cb.onCallback(null, e))).error);

        // Even with a paying flow queued, the purchase ends with 2 and the login message.
        BillingStandIn.payNextFlow(false, null, null);
        Result<PurchasableReceipt> bought = run(cb -> Gamebase.requestReceiptByProductId(activity, "gb_gem", cb));
        assertEquals(2, code(bought));
        assertTrue(bought.error.getMessage().endsWith("Please login to Gamebase first."));
        assertEquals(2, code(this.<List<PurchasableReceipt>>run(cb -> Gamebase.requestUnconsumedReceipts(activity, cb))));
        assertEquals(2, code(this.<Void>run(cb -> Gamebase.registerPush(activity, new PushConfiguration(true, false, false, "en"),
                e -> cb.onCallback(null, e)))));
        // None of the refused jobs reached a server: no reservation, no purchase and no push token
        // under the app key.
        assertTrue(iapServer.reservations().isEmpty());
        assertTrue(iapServer.purchases().isEmpty());
        assertTrue(pushServer.tokens("push-app-key").isEmpty());
        pushServer.stop();
    }

    /**
     * Makes GamebaseSystemInfo report SDK version 9.9.9, so the adapters' versions are checked
     * against that value.
     */
    @Implements(GamebaseSystemInfo.class)
    public static class ShadowOtherSdkVersion {
        @Implementation
        public String getSDKVersion() {
            return "9.9.9";
        }
    }

    @Test
    @Config(shadows = ShadowOtherSdkVersion.class, instrumentedPackages = "com.pridalio.android.gamebase.GamebaseSystemInfo")
    public void anAdapterVersionOtherThanTheSdksStopsInitializeWith1() throws Exception {
        // Initialize fails with 1, and the message names the PurchaseGg adapter.
        GamebaseException error = StartFixture.initialize(activity, StartFixture.APP_ID, null);
        assertEquals(1, error.getCode());
        assertTrue(error.getMessage().contains("PurchaseGg"));
    }

    @Test
    public void aPaymentNotificationFinishesTheUnconsumedPurchase() throws Exception {
        start();
        BillingStandIn.addOwnedPurchase("inapp", "{\"orderId\":\"GPA.3\",\"productId\":\"gem_10\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"t-ipn\",\"acknowledged\":false,"
                + "\"obfuscatedAccountId\":\"" + Gamebase.getUserID() + "\"}");
        // An explicit broadcast to GamebasePurchaseBroadcastReceiver starts the work that finishes
        // the purchase.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(activity, GamebasePurchaseBroadcastReceiver.class));
        // The main looper is idled every 20 ms until billing holds no in-app purchase, or until 10
        // seconds pass.
        long end = System.currentTimeMillis() + 10_000;
        while (!BillingStandIn.purchases("inapp").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The purchase has left billing and was recorded at the IAP server for gem_10.
        assertTrue(BillingStandIn.purchases("inapp").isEmpty());
        assertEquals("gem_10", iapServer.purchases().get(0).getString("productId"));
    }
}
