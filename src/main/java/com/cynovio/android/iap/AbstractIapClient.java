/*
 * Implements the server half of IapClient by passing each call to a MobillClient, and keeps the
 * product list from the last queryProducts call as a cache. queryCachedProduct looks in that cache
 * first and asks the server once more only on a miss. Store subclasses supply setup, disposal and
 * product-type support, and use the two protected verifyPurchase methods and getCountryCode for
 * their own purchase flow.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.iap.util.IapHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The IAP server side of an {@link IapClient}, through the Mobill client.
 */
public abstract class AbstractIapClient implements IapClient {
    private final Context context;
    private final MobillClient mobillClient;
    /**
     * Starts empty, so the first queryCachedProduct always goes to the server. Each successful
     * queryProducts replaces the whole list; volatile lets another worker thread see the newest
     * list.
     */
    private volatile List<IapProduct> cachedProducts = new ArrayList<>();

    protected AbstractIapClient(Context context, MobillClient mobillClient) {
        this.context = context;
        this.mobillClient = mobillClient;
    }

    @Override
    public String getAppKey() {
        return mobillClient.getAppKey();
    }

    protected String getCountryCode() {
        return IapHelper.getCountryCode(context);
    }

    @Override
    public List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params) throws IapException {
        // A failing call throws before the assignment, so the previous cache is kept.
        List<IapProduct> products = mobillClient.queryProducts(params);
        cachedProducts = products;
        return products;
    }

    /**
     * The list is asked again when the last one lacks the product.
     */
    @Override
    public IapProduct queryCachedProduct(@NonNull QueryProductDetailsParams params, @NonNull String productId) throws IapException {
        // Example: with a cache holding gem_100, asking for GEM_100 matches at once; asking for
        // coin misses, causes one queryProducts that also refreshes the cache, and throws
        // PRODUCT_NOT_REGISTERED (202) if coin is still absent.
        IapProduct product = findProduct(cachedProducts, productId);
        if (product == null) product = findProduct(queryProducts(params), productId);
        if (product == null) throw IapExceptions.newProductNotRegistered(productId);
        return product;
    }

    private static IapProduct findProduct(List<IapProduct> products, String productId) {
        for (IapProduct product : products) {
            // Matching ignores case. The first product that matches is returned, so duplicates
            // differing only in case resolve to the earlier one in the list.
            if (product.getProductId().equalsIgnoreCase(productId)) return product;
        }
        return null;
    }

    @Override
    public IapReservation reservePurchase(@NonNull ReservationParams params) throws IapException {
        return mobillClient.reservePurchase(params);
    }

    /**
     * Not part of IapClient: these are for store subclasses to call after the store's own billing
     * step.
     */
    protected IapPurchase verifyPurchase(ReservedVerificationParams params) throws IapException {
        return mobillClient.verifyPurchase(params);
    }

    protected IapPurchase verifyPurchase(UnreservedVerificationParams params) throws IapException {
        return mobillClient.verifyPurchase(params);
    }

    @Override
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws IapException {
        mobillClient.changePurchaseStatus(params);
    }

    @Override
    public List<IapPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params) throws IapException {
        return mobillClient.queryActivatedPurchases(params);
    }

    @Override
    public List<IapPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params) throws IapException {
        return mobillClient.queryConsumablePurchases(params);
    }

    @Override
    public List<IapSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params) throws IapException {
        return mobillClient.querySubscriptionsStatus(params);
    }
}
