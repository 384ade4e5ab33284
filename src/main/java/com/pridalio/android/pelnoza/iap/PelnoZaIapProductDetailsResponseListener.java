/*
 * Callback for a product query: priced products and invalid ones; either list may be null.
 */
package com.pridalio.android.pelnoza.iap;

import java.util.List;

public interface PelnoZaIapProductDetailsResponseListener {
    void onProductDetailsResponse(String storeCode, PelnoZaIapResult result, List<PelnoZaIapProduct> products, List<PelnoZaIapProduct> invalidProducts);
}
