/*
 * A placeholder IapModule for a store with no working billing: every query and purchase attempt
 * answers with a not-supported error, tagged with the store code given at construction.
 * Initialization, user id, debug mode and dispose do nothing, and isInitialized reports false.
 * Callbacks are handed to UiThreadHelper.runOnUiThread rather than called directly. The purchase
 * flow reports through the listener stored by setPurchasesUpdatedListener, while each request
 * method answers the listener passed to that call.
 */
package pelnoza.stub;

import android.app.Activity;

import com.cynovio.android.util.UiThreadHelper;
import com.pridalio.android.pelnoza.iap.PelnoZaIapProductDetailsResponseListener;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchaseFlowParams;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchaseResult;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchasesResponseListener;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchasesUpdatedListener;
import com.pridalio.android.pelnoza.iap.PelnoZaIapResult;
import com.pridalio.android.pelnoza.iap.PelnoZaIapSubscriptionsStatusResponseListener;
import com.pridalio.android.pelnoza.iap.module.IapModule;

import java.util.ArrayList;
import java.util.List;

public class StubIapModule implements IapModule {
    /**
     * Passed back as the first argument of every callback so receivers can tell which store
     * answered.
     */
    public final String storeCode;
    public PelnoZaIapPurchasesUpdatedListener purchasesUpdatedListener;

    public StubIapModule(String storeCode) {
        this.storeCode = storeCode;
    }

    /**
     * Static equivalent of getStoreCode; a null module throws NullPointerException.
     */
    public static String storeCodeOf(StubIapModule module) {
        return module.storeCode;
    }

    @Override
    public String getStoreCode() {
        return storeCode;
    }

    @Override
    public void initialize() {}

    @Override
    public boolean isInitialized() { return false; }

    @Override
    public void setPurchasesUpdatedListener(PelnoZaIapPurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    @Override
    public void launchPurchaseFlow(Activity activity, PelnoZaIapPurchaseFlowParams params) {
        // One result holding a not-supported error and a null purchase is built on every call,
        // whatever the params.
        List<PelnoZaIapPurchaseResult> purchaseResults = new ArrayList<>();
        purchaseResults.add(new PelnoZaIapPurchaseResult(PelnoZaIapResult.newNotSupportedModuleError(), null));

        // Copied into a final local so the Runnable captures the listener present at this moment;
        // a later setPurchasesUpdatedListener call does not change who receives this result.
        final PelnoZaIapPurchasesUpdatedListener listener = purchasesUpdatedListener;
        // Without a registered listener the error is dropped silently and nothing is scheduled.
        if (listener == null) return;

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(storeCode, purchaseResults);
            }
        });
    }

    @Override
    public void requestConsumablePurchases(Activity activity, PelnoZaIapPurchasesResponseListener listener) {
        // The request methods pass null in place of any purchases, details or statuses, so
        // listeners must cope with null data alongside the error result.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(storeCode, PelnoZaIapResult.newNotSupportedModuleError(), null);
            }
        });
    }

    @Override
    public void requestProductDetails(Activity activity, PelnoZaIapProductDetailsResponseListener listener) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both data arguments are null here, unlike the single null in the purchases and
                // subscription callbacks.
                listener.onProductDetailsResponse(storeCode, PelnoZaIapResult.newNotSupportedModuleError(), null, null);
            }
        });
    }

    @Override
    public void setUserId(String userId) {
    }

    @Override
    public void setDebugMode(boolean enabled) {

    }

    @Override
    public void requestSubscriptionsStatus(Activity activity, boolean onlyActiveSubscriptions,
                                           PelnoZaIapSubscriptionsStatusResponseListener listener) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSubscriptionsStatusResponse(storeCode, PelnoZaIapResult.newNotSupportedModuleError(), null);
            }
        });
    }

    @Override
    public void requestActivatedPurchases(Activity activity, PelnoZaIapPurchasesResponseListener listener) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(storeCode, PelnoZaIapResult.newNotSupportedModuleError(), null);
            }
        });
    }

    @Override
    public void dispose() {
    }
}
