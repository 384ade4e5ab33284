package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.function.Predicate;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.util.Validate;

import com.cynovio.android.iap.google.transaction.PendingTransaction;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the In-App Billing functions using Google Play Billing API.
 */
public interface GoogleIapClient extends IapClient {

    /**
     * Gets the client ID of the billing client.
     *
     * @return Client ID.
     */
    String getClientId();

    /**
     * Gets list of active purchases of a specified product type.
     *
     * @param productType Product type (e.g. {@link BillingClient.SkuType#INAPP})
     * @return List of the active purchases.
     * @throws IapException If fails to get list of the active purchases.
     */
    @WorkerThread
    List<Purchase> queryPurchases(@NonNull String productType) throws IapException;

    /**
     * Gets list of active purchases filtered according to the predicate to use.
     *
     * @param productType Product type (e.g. {@link BillingClient.SkuType#INAPP})
     * @param predicate   Predicate to use.
     * @return List of active purchases filtered.
     * @throws IapException If fails to get list of purchases.
     */
    @WorkerThread
    List<Purchase> queryPurchasesFiltered(@NonNull String productType, @NonNull Predicate<Purchase> predicate) throws IapException;

    /**
     * Gets a SkuDetails instance for a product.
     *
     * @param productType Product type. (e.g. {@link BillingClient.SkuType#INAPP})
     * @param productId   Product ID.
     * @return SkuDetails instance.
     * @throws IapException If an error occurs.
     */
    @WorkerThread
    SkuDetails getSkuDetails(@NonNull String productType, @NonNull String productId) throws IapException;

    /**
     * Gets SkuDetails instances from the provided list of products.
     *
     * @param productType Product type. (e.g. {@link BillingClient.SkuType#INAPP})
     * @param productIds  List of product IDs to query.
     * @return List of SkuDetails instances.
     * @throws IapException If an error occurs.
     */
    @WorkerThread
    List<SkuDetails> querySkuDetails(@NonNull String productType, @NonNull List<String> productIds) throws IapException;

    /**
     * Launches the purchase flow.
     *
     * @param activity Activity to launch the purchase UI.
     * @param sku      SkuDetails instance for the product to purchase.
     * @param pending  Pending purchase object to process.
     * @throws IapException If an error occurs.
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails sku, @NonNull PendingTransaction pending) throws IapException;

    /**
     * Consumes the purchase.
     *
     * @param purchase Purchase to consume.
     * @throws IapException If an error occurs.
     */
    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException;

    /**
     * Acknowledges the purchase.
     *
     * @param purchase Purchase to acknowledge.
     * @throws IapException If an error occurs.
     */
    @WorkerThread
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException;

    /**
     * Verifies the unreserved purchase with IAP server.
     *
     * @param purchase           Purchase
     * @param productId          Product ID of SKU.
     * @param price              Price of the in-app purchase.
     * @param priceCurrencyCode  Price currency code of the in-app purchase.
     * @param obfuscatedusername User ID.
     * @return IapPurchase instance.
     * @throws IapException If an error occurs.
     */
    IapPurchase verifyUnreservedPurchase(@NonNull Purchase purchase, @NonNull String productId, float price, @NonNull String priceCurrencyCode, String obfuscatedusername) throws IapException;

    /**
     * Verifies the reserved purchase with IAP server.
     *
     * @param purchase         Purchase
     * @param productId        Product ID of SKU.
     * @param paymentSequence  Check value that <code>"IapProfile"</code> has.
     * @return IapPurchase instance.
     * @throws IapException If an error occurs.
     */
    IapPurchase verifyReservedPurchase(@NonNull Purchase purchase, @NonNull String productId, @NonNull String paymentSequence) throws IapException;

    /**
     * A client listener to receive the response of the purchase flow.
     *
     * @see #launchPurchaseFlow(Activity, SkuDetails, PendingTransaction)
     */
    interface PurchaseUpdatedListener {

        /**
         * Called when the purchase flow finishes.
         * 
         * @param result Result of the purchase flow.
         * @param purchases List of updated purchases.
         */
        void onPurchaseUpdated(@NonNull IapResult result, @Nullable List<UpdatedPurchase> purchases);
    }

    /**
     * Purchase information passed to {@link PurchaseUpdatedListener}.
     */
    final class UpdatedPurchase {
        /**
         * The purchase is always set. The transaction is null when the purchase did not match the
         * pending transaction of the flow launched by launchPurchaseFlow.
         */
        private final Purchase purchase;
        private final PurchaseTransaction transaction;

        /**
         * Creates an instance.
         *
         * @param purchase Purchase
         * @param info     Purchase information.
         */
        /* package */ UpdatedPurchase(@NonNull Purchase purchase, @Nullable PurchaseTransaction info) {
            // Package-private, so only the client in this package creates these; both objects are
            // kept by reference.
            this.purchase = purchase;
            this.transaction = info;
        }

        /**
         * Gets the purchase object.
         *
         * @return The purchase object.
         */
        @NonNull
        public Purchase getPurchase() {
            return purchase;
        }

        /**
         * Gets the purchase information.
         * @return The purchase information if this purchase matches the transaction of the launched purchase flow. otherwise, {@code null}.
         */
        @Nullable
        public PurchaseTransaction getTransaction() {
            return transaction;
        }

        /**
         * Returns a JSON object that contains all fields in the current object.
         *
         * @return A newly created JSON object.
         * @throws JSONException If an error occurs while converting to JSON.
         */
        /* package */ @NonNull JSONObject toJson() throws JSONException {
            // putOpt skips null values, so a purchase without a matching transaction yields JSON
            // with no "Transaction" key rather than a null entry.
            JSONObject json = new JSONObject();
            json.putOpt("Transaction", transaction);
            json.putOpt("Purchase", purchase);
            return json;

        }

        /* package */ @Nullable String toIndentedJsonString() {
            // Indents each nested level by two spaces. A JSONException is printed and turned into
            // null, so toString never throws.
            try {
                return toJson().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /* package */ @Nullable String toJsonString() {
            // Same as toIndentedJsonString but on a single line; it also returns null if
            // conversion fails.
            try {
                return toJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @NonNull
        @Override
        public String toString() {
            // When conversion fails this reads "UpdatedPurchase: null".
            return ("UpdatedPurchase: " + toIndentedJsonString());
        }
    }

    /**
     * Builder for GoogleIapClient instances.
     */
    final class GoogleIapClientBuilder {

        /**
         * Fields stay null until their setters run; build rejects a missing app key, service zone
         * or listener.
         */
        private final Context context;
        private ServiceZone serviceZone;
        private PurchaseUpdatedListener listener;
        private String appKey;

        /**
         * Creates a GoogleIapClientBuilder instance.
         *
         * @param context Context
         */
        /* package */ GoogleIapClientBuilder(Context context) {
            // The context is stored as given and passed on to the client and its billing and
            // Mobill clients.
            this.context = context;
        }

        /**
         * Sets a service zone.
         *
         * @param serviceZone Service zone
         * @return GoogleIapClientBuilder
         */
        /* package */ GoogleIapClientBuilder setServiceZone(@NonNull ServiceZone serviceZone) {
            // Each setter returns this for chaining; calling it again replaces the earlier value.
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Sets a purchases updated listener.
         *
         * @param listener A listener for purchase updates.
         * @return GoogleIapClientBuilder
         * @see PurchaseUpdatedListener
         */
        /* package */ GoogleIapClientBuilder setListener(@NonNull PurchaseUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Sets an app key.
         *
         * @param appKey App key
         * @return GoogleIapClientBuilder
         */
        /* package */ GoogleIapClientBuilder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Creates a new GoogleIapClient instance.
         *
         * @return GoogleIapClientImpl
         */
        /* package */ GoogleIapClient build() {
            // Checks run in this order, so with several values missing the app key failure is
            // reported first. An empty app key fails as well as a null one.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(listener, "Purchase updated listener cannot be null.");

            // Goes through the public constructor, which also creates the Mobill client and the
            // Play billing client.
            return new GoogleIapClientImpl(context, appKey, serviceZone, listener);
        }
    }
}
