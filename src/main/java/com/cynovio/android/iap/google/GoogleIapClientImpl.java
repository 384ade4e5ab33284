/*
 * Implements the Google Play side of the IAP client. Product, purchase, consume and acknowledge
 * calls go to a GoogleBillingClient on a worker thread, and its BillingException and
 * InterruptedException are turned into IapException. Verification builds unreserved or reserved
 * parameter objects from the Purchase's original JSON and signature and passes them to
 * verifyPurchase. One purchase flow at a time is tracked by purchaseInProgress and
 * pendingTransaction under lock. launchPurchaseFlow sets both, and onPurchasesUpdated, the billing
 * client's callback, pairs matching purchases with the pending transaction, clears both and posts
 * the result to the listener on the UI thread.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.function.Predicate;
import com.cynovio.android.iap.AbstractIapClient;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.google.billing.BillingResults;
import com.cynovio.android.iap.google.billing.GoogleBillingClient;
import com.cynovio.android.iap.google.transaction.PendingTransaction;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import welmerix.PurchaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides the Android In-App Billing functions using Google Play Billing API.
 */
class GoogleIapClientImpl extends AbstractIapClient implements GoogleIapClient, PurchasesUpdatedListener {

    private static final String TAG = "GoogleIapClientImpl";
    /**
     * isSupportedProductType matches these names ignoring case, and getSupportedProductTypes
     * returns this same array object.
     */
    private static final String[] SUPPORTED_PRODUCT_TYPES = new String[]{
            "CONSUMABLE", "AUTO_RENEWABLE", "CONSUMABLE_AUTO_RENEWABLE"
    };

    /**
     * Guards purchaseInProgress and pendingTransaction, which are written by launchPurchaseFlow on
     * a worker thread, by dispose on the UI thread, and by the billing callback
     * onPurchasesUpdated.
     */
    private final Object lock = new Object();

    private final GoogleBillingClient billingClient;

    private final PurchaseUpdatedListener listener;

    /**
     * Set by launchPurchaseFlow and cleared by the next onPurchasesUpdated or by dispose; while it
     * is set, further launches are refused with PURCHASE_IN_PROGRESS.
     */
    private boolean purchaseInProgress = false;

    /**
     * Transaction of the most recently launched flow. onPurchasesUpdated attaches it only to
     * purchases accepted by isMatchingPendingPurchase, then drops it.
     */
    private PendingTransaction pendingTransaction = null;

    /* package */ GoogleIapClientImpl(Context context, MobillClient mobillClient, GoogleBillingClient billingClient, PurchaseUpdatedListener listener) {
        super(context, mobillClient);

        this.billingClient = billingClient;
        // Routes the billing client's purchase results to onPurchasesUpdated; without this
        // registration the listener is never told and purchaseInProgress is never cleared.
        billingClient.setPurchasesUpdatedListener(this);
        this.listener = listener;
    }

    public GoogleIapClientImpl(Context context, String appKey, ServiceZone serviceZone, PurchaseUpdatedListener listener) {
        // Builds its own MobillClient and GoogleBillingClient, while the package constructor takes
        // both ready-made.
        this(context, createMobillClient(context, appKey, serviceZone), new GoogleBillingClient.GoogleBillingClientBuilder(context).build(), listener);
    }

    /**
     * Creates a MobillClient instance.
     */
    public static MobillClient createMobillClient(Context context, String appKey, ServiceZone serviceZone) {
        // Every client built here is given the store code "GG" and the app's own package name.
        MobillClient mobillClient = new MobillClient.Builder()
                .setPackageName(context.getPackageName())
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setStoreCode("GG")
                .build();

        String countryCode = resolveCountryCode(context);
        // The acceleration domain is enabled for every country except KR and JP, compared ignoring
        // case. For example "us" enables it, "kr" does not, and the "ZZ" fallback also enables it.
        if (!("KR".equalsIgnoreCase(countryCode) || "JP".equalsIgnoreCase(countryCode))) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        return mobillClient;
    }

    private static String resolveCountryCode(Context context) {
        // Tries the SIM country ISO, then the locale country, then "ZZ", so the result is never
        // empty.
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        if (TextUtil.isEmpty(countryCode)) countryCode = LocaleUtil.getCountry();
        if (TextUtil.isEmpty(countryCode)) countryCode = "ZZ";
        return countryCode;
    }

    /**
     * Notifies {@link PurchaseUpdatedListener#onPurchaseUpdated(IapResult, List)} on Main thread.
     */
    private void notifyPurchasesUpdated(@NonNull final IapResult result, @Nullable final List<UpdatedPurchase> purchases) {
        // Posts to the UI thread so the listener always runs on the main thread, whichever thread
        // reported the result.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdated(result, purchases);
            }
        });
    }

    /**
     * Checks whether the obfuscated profile ID of the purchase matches {@code pending}.
     */
    private static boolean isObfuscatedAccountMatch(Purchase purchase, PendingTransaction pending) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        return accountIdentifiers != null && pending.matchesProfileId(accountIdentifiers.getObfuscatedProfileId());
    }

    /**
     * Checks that the pending purchase is one that was created most recently by a call to {@link #launchPurchaseFlow(Activity, SkuDetails, PendingTransaction)}.
     */
    private static boolean isMatchingPendingPurchase(Purchase purchase, PendingTransaction pending) {
        if (pending == null) return false;

        List<String> products = purchase.getProducts();
        // Accepts only a purchase that is not yet acknowledged, has an order ID as judged by
        // PurchaseUtils.isOrderIdEmpty, and has exactly one product equal to the pending product
        // ID, compared case-sensitively. For example, products ["gem_100"] with pending product
        // "gem_100" go on to the profile check, while ["gem_100", "gem_200"] is rejected.
        if (!purchase.isAcknowledged() && !PurchaseUtils.isOrderIdEmpty(purchase) && products.size() == 1 && products.get(0).equals(pending.getProductId())) {
            return isObfuscatedAccountMatch(purchase, pending);
        }
        return false;
    }

    @Override
    public void dispose() {
        // Resets the flow state under lock so a later launch is not refused as in progress, then
        // disposes the billing client outside the lock.
        Validate.runningOnUiThread();

        synchronized (lock) {
            purchaseInProgress = false;
            // Clear the pending purchase data.
            setPendingTransaction(null);
        }
        // Disconnect the billingClient.
        billingClient.dispose();
    }

    @Override
    public String[] getSupportedProductTypes() {
        return SUPPORTED_PRODUCT_TYPES;
    }

    @Override
    public boolean isSupportedProductType(String type) {
        // A null type returns false, since equalsIgnoreCase(null) is false.
        for (String t : SUPPORTED_PRODUCT_TYPES) {
            if (t.equalsIgnoreCase(type)) return true;
        }
        return false;
    }

    @Override
    public SkuDetails getSkuDetails(@NonNull String productType, @NonNull String productId) throws IapException {
        Validate.runningNotOnUiThread();

        // Queries a one-element list and returns the first result whose SKU equals productId
        // ignoring case. An empty result or no match throws product-not-registered.
        for (SkuDetails sku : querySkuDetails(productType, Collections.singletonList(productId))) {
            if (productId.equalsIgnoreCase(sku.getSku())) return sku;
        }
        throw IapExceptions.newProductNotRegistered(productId);
    }

    @Override
    public IapPurchase verifyUnreservedPurchase(@NonNull Purchase purchase, @NonNull String productId, float price, @NonNull String priceCurrencyCode, String obfuscatedusername) throws IapException {
        // Combines Google's raw purchase JSON and signature with the caller's price, currency and
        // user ID and the country code from getCountryCode.
        UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                .setProductId(productId)
                .setPurchaseData(purchase.getOriginalJson())
                .setPurchaseSignature(purchase.getSignature())
                .setPrice(price)
                .setPriceCurrencyCode(priceCurrencyCode)
                .setUserId(obfuscatedusername)
                .setCountryCode(getCountryCode())
                .build();

        return verifyPurchase(params);
    }

    @Override
    public IapPurchase verifyReservedPurchase(@NonNull Purchase purchase, @NonNull String productId, @NonNull String paymentSequence) throws IapException {
        ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(productId)
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(purchase.getOriginalJson())
                .setPurchaseSignature(purchase.getSignature())
                .build();

        return verifyPurchase(params);
    }

    @Override
    public String getClientId() {
        return billingClient.getClientId();
    }

    @Override
    public List<Purchase> queryPurchases(@NonNull String productType) throws IapException {
        // The billing call blocks, which is why it can throw InterruptedException, so it is
        // refused on the UI thread.
        Validate.runningNotOnUiThread();
        try {
            return billingClient.queryPurchases(productType);
        } catch (BillingException e) {
            throw BillingExceptionConverter.convert(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    public List<Purchase> queryPurchasesFiltered(@NonNull String productType, @NonNull Predicate<Purchase> predicate) throws IapException {
        Validate.runningNotOnUiThread();

        List<Purchase> purchases = new ArrayList<>();
        // Keeps the order from queryPurchases; the result is empty when no purchase passes the
        // predicate.
        for (Purchase purchase : queryPurchases(productType)) {
            if (predicate.test(purchase)) {
                purchases.add(purchase);
            }
        }
        return purchases;
    }

    @Override
    public List<SkuDetails> querySkuDetails(@NonNull String productType, @NonNull List<String> skus) throws IapException {
        Validate.runningNotOnUiThread();

        final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(productType)
                .build();

        try {
            return billingClient.querySkuDetails(params);
        } catch (BillingException e) {
            throw BillingExceptionConverter.convert(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails skuDetails, @NonNull PendingTransaction pending) {
        Validate.runningNotOnUiThread();

        // Checking and setting under one lock stops two concurrent launches from both starting.
        // The second caller is told through the listener rather than by an exception, and the
        // earlier pending transaction is kept.
        synchronized (lock) {
            if (purchaseInProgress) {
                notifyPurchasesUpdated(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }

            // Set the pending purchase data.
            setPendingTransaction(pending);
            purchaseInProgress = true;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(pending.getObfuscatedAccountId())
                .setObfuscatedProfileId(pending.getObfuscatedProfileId())
                .build();

        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void consumePurchase(@NonNull Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        // The purchase is identified to the billing client only by its token.
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        try {
            billingClient.consumePurchase(params);
        } catch (BillingException e) {
            throw BillingExceptionConverter.convert(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    /* package */ void setPendingTransaction(@Nullable PendingTransaction pending) {
        // Does no locking itself; within this class it is called inside synchronized(lock).
        pendingTransaction = pending;
    }

    /* package */ @Nullable PendingTransaction getPendingTransaction() {
        return pendingTransaction;
    }

    @Override
    public void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        try {
            billingClient.acknowledgePurchase(params);
        } catch (BillingException e) {
            throw BillingExceptionConverter.convert(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        // Reading and clearing the pending transaction under the lock keeps a concurrent
        // launchPurchaseFlow from interleaving with this callback.
        synchronized (lock) {
            List<UpdatedPurchase> updatedPurchases = null;
            // On failure or a null list, updatedPurchases stays null, and the listener gets null
            // purchases with the converted failure result.
            if (BillingResults.isSuccess(result) && purchases != null) {
                updatedPurchases = new ArrayList<>();

                for (Purchase purchase : purchases) {
                    // Every purchase in the batch is reported. Each one that matches the same
                    // pending transaction carries it, and the rest carry null.
                    PendingTransaction pending = getPendingTransaction();
                    // 이전에 이어하지 않은 미완료 구매가 처음으로 처리되는지 확인한다.
                    if (isMatchingPendingPurchase(purchase, pending)) {
                        updatedPurchases.add(new UpdatedPurchase(purchase, pending));
                    } else {
                        updatedPurchases.add(new UpdatedPurchase(purchase, null));
                    }

                }
            }

            // The pending purchase data has been processed, so discard the data.
            setPendingTransaction(null);
            // Clears the state whatever the outcome, so a cancelled or failed flow also frees the
            // next launch.
            purchaseInProgress = false;

            // Notify the listener of the outcome.
            notifyPurchasesUpdated(BillingResultConverter.convert(result), updatedPurchases);
        }
    }

    @Override
    public void startSetup(@NonNull final IapClient.SetupFinishedListener listener) {
        // Setup must start on the UI thread. The listener parameter here shadows the purchase
        // listener field and gets the converted setup result.
        Validate.runningOnUiThread();

        billingClient.startSetup(new GoogleBillingClient.BillingSetupListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                listener.onSetupFinished(BillingResultConverter.convert(result));
            }
        });
    }
}
