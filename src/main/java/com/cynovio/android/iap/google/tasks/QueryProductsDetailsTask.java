/*
 * Builds the product list for the app. It fetches the products with queryProducts and asks Billing
 * for SkuDetails on every product id, once per supported product type. All returned details are
 * merged into one map keyed by SKU. Each product is then sorted into a valid list, converted with
 * toProductDetails, or an invalid list. The returned pair holds the valid details first and the
 * invalid products second, and both lists are written to the audit log.
 */
package com.cynovio.android.iap.google.tasks;

import android.util.Pair;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.PurchaseAuditEvent;
import com.cynovio.android.iap.google.audit.PurchaseAuditLogger;
import welmerix.PurchaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QueryProductsDetailsTask extends GoogleIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {
    private static final String TAG = "QueryProductsDetailsTask";

    QueryProductsDetailsTask(GoogleIapClient iapClient, GoogleUser user) {
        super(iapClient, "QUERY_PRODUCTS", user);
    }

    QueryProductsDetailsTask(GoogleIapClient iapClient, GoogleUser user, PurchaseAuditLogger auditLogger) {
        super(iapClient, "QUERY_PRODUCTS", user, auditLogger);
    }

    private void reportQueryResult(List<IapProductDetails> productDetailsList, List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful." +
                "\nproductDetailsList: " + productDetailsList +
                "\ninvalidProductList: " + invalidProductList);

        PurchaseAuditEvent event = PurchaseAuditEvent.builder()
                .withProductDetails(productDetailsList)
                .withInvalidProducts(invalidProductList)
                .build();

        // The count in the message covers only the valid products.
        logAuditEvent("QUERY_PRODUCTS_DETAILS", "Products details query was successful(" + productDetailsList.size() + " products).", event);
    }

    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        List<IapProduct> products = queryProducts();
        // The map is shared across types, so if the same SKU comes back for two types, the details
        // from the later type overwrite the earlier ones.
        Map<String, SkuDetails> detailsMap = new HashMap<>();
        for (String type : getSupportedProductTypes()) {
            String skuType = PurchaseUtils.toSkuType(type);

            // Every product id is sent for every type, not only the products of that type.
            // Filtering by type happens later through isProductTypeSupported.
            List<String> skuIds = new ArrayList<>();
            for (IapProduct product : products) {
                skuIds.add(product.getProductId());
            }

            List<SkuDetails> equivalentProductDetailsList = queryProductDetailsList(skuType, skuIds);
            for (SkuDetails productDetails : equivalentProductDetailsList) {
                detailsMap.put(productDetails.getSku(), productDetails);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();
        for (IapProduct product : products) {
            SkuDetails productDetails = detailsMap.get(product.getProductId());
            // A product is invalid if Billing returned no details for its id, if its type is
            // unsupported, or if it is not activated. Example: an activated product of a supported
            // type whose id Billing does not know ends up in invalidProductList.
            if (productDetails == null ||
                    !isProductTypeSupported(product.getProductType()) ||
                    !product.isActivated()) {
                invalidProductList.add(product);
            } else {
                productDetailsList.add(toProductDetails(product, productDetails));
            }
        }

        reportQueryResult(productDetailsList, invalidProductList);
        return new Pair<>(productDetailsList, invalidProductList);
    }
}
