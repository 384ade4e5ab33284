/*
 * Adapts the library's Google IAP service to the IapModule interface. Each request goes to the
 * library, and its callback converts the library's results, purchases, product details and
 * subscription statuses into the PelnoZa types, tagging each with the "GG" store code. initialize
 * creates the service, so it has to run before any request or setUserId. Before every request the
 * service's user is reset to the SDK's current user id. Purchase-flow outcomes do not come back
 * through the launch call. They arrive through the updates listener given to the service at
 * creation, which forwards them to whatever PelnoZa listener is set at that moment.
 */
package pelnoza.google;

import android.app.Activity;
import android.content.Context;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.SdkAudit;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.google.GoogleIapService;
import com.pridalio.android.pelnoza.iap.PelnoZaIapProduct;
import com.pridalio.android.pelnoza.iap.PelnoZaIapProductDetailsResponseListener;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchase;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchaseFlowParams;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchaseResult;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchasesResponseListener;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchasesUpdatedListener;
import com.pridalio.android.pelnoza.iap.PelnoZaIapResult;
import com.pridalio.android.pelnoza.iap.PelnoZaIapSubscriptionStatus;
import com.pridalio.android.pelnoza.iap.PelnoZaIapSubscriptionsStatusResponseListener;
import com.pridalio.android.pelnoza.iap.PelnoZaStoreCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Google Play module: runs the Google IAP tasks through a {@link GoogleIapService}, for the
 * user set with {@link CynoVioSdk#setUserId(String)} (or this module's setUserId).
 */
public class GoogleIapModule implements com.pridalio.android.pelnoza.iap.module.IapModule {
    private static final String STORE_CODE = PelnoZaStoreCode.GOOGLE_PLAY_STORE;

    private final Context context;
    private final String appKey;
    private final ServiceZone serviceZone;
    /**
     * Null until initialize; each initialize replaces it, and dispose leaves the reference in
     * place.
     */
    private GoogleIapService service;
    /**
     * Volatile so a write from the setup callback is seen by whichever thread calls isInitialized.
     */
    private volatile boolean initialized;
    /**
     * Read on each library update batch while it may be set from another thread; while null,
     * updates are dropped.
     */
    private volatile PelnoZaIapPurchasesUpdatedListener purchasesUpdatedListener;

    public GoogleIapModule(Context context, String appKey, ServiceZone serviceZone) {
        this.context = context;
        this.appKey = appKey;
        this.serviceZone = serviceZone;
    }

    @Override
    public String getStoreCode() {
        return STORE_CODE;
    }

    @Override
    public void initialize() {
        SdkAudit.logSdkFunctionOnce(context, SdkAudit.ModuleId.MODULE_IAP_GOOGLE);
        // The library listener is fixed here, but it reads the field on every batch, so a PelnoZa
        // listener set after initialize still receives updates.
        service = new GoogleIapService(context, appKey, serviceZone, new IapService.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(List<IapPurchaseResult> results) {
                // Copied to a local so a concurrent reset to null cannot slip in between the check
                // and the call.
                PelnoZaIapPurchasesUpdatedListener listener = purchasesUpdatedListener;
                // With no listener the whole batch is discarded, not queued for later.
                if (listener == null) return;
                List<PelnoZaIapPurchaseResult> converted = new ArrayList<>();
                for (IapPurchaseResult result : results) {
                    // Each result keeps its own code; a result without a purchase gets a null
                    // purchase from toPurchase.
                    converted.add(new PelnoZaIapPurchaseResult(toResult(result.getResult()), toPurchase(result.getPurchase())));
                }
                listener.onPurchasesUpdated(STORE_CODE, converted);
            }
        });
        service.startSetup(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                // Any setup result other than success leaves the module uninitialized; only a
                // later initialize with a successful setup sets it true.
                initialized = result.isSuccess();
            }
        });
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setPurchasesUpdatedListener(PelnoZaIapPurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * The Gamebase payload rides in the reservation's extras.
     */
    @Override
    public void launchPurchaseFlow(Activity activity, PelnoZaIapPurchaseFlowParams params) {
        Map<String, String> extras = new HashMap<>();
        // The key is added only for a non-null payload, so otherwise the extras map goes out
        // empty; the developer payload is passed as given.
        if (params.getGamebasePayload() != null) extras.put("gamebasePayload", params.getGamebasePayload());
        currentService().launchPurchaseFlow(activity, new IapPurchaseFlowParams(params.getProductId(), params.getDeveloperPayload(), extras));
    }

    @Override
    public void requestConsumablePurchases(Activity activity, final PelnoZaIapPurchasesResponseListener listener) {
        currentService().queryConsumablePurchases(new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(IapResult result, List<IapPurchase> purchases) {
                // The result code, message and cause are copied unchanged; a null purchase list
                // stays null.
                listener.onPurchasesResponse(STORE_CODE, toResult(result), toPurchases(purchases));
            }
        });
    }

    @Override
    public void requestActivatedPurchases(Activity activity, final PelnoZaIapPurchasesResponseListener listener) {
        currentService().queryActivatedPurchases(new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(IapResult result, List<IapPurchase> purchases) {
                listener.onPurchasesResponse(STORE_CODE, toResult(result), toPurchases(purchases));
            }
        });
    }

    @Override
    public void requestProductDetails(Activity activity, final PelnoZaIapProductDetailsResponseListener listener) {
        currentService().queryProductDetails(new IapService.ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(IapResult result, List<IapProductDetails> productDetails, List<IapProduct> invalidProducts) {
                // These stay null when the library sends no list, so the listener can tell "none
                // sent" from an empty list.
                List<PelnoZaIapProduct> products = null;
                List<PelnoZaIapProduct> invalid = null;
                if (productDetails != null) {
                    products = new ArrayList<>();
                    for (IapProductDetails details : productDetails) {
                        IapProduct p = details.getProduct();
                        products.add(new PelnoZaIapProduct(p.getProductId(), p.getProductSeq(), p.getProductName(), p.getProductType(),
                                p.isActivated(), details.getPrice(), details.getPriceCurrencyCode(), details.getLocalizedPrice(),
                                details.getProductTitle(), details.getProductDescription()));
                    }
                }
                if (invalidProducts != null) {
                    invalid = new ArrayList<>();
                    for (IapProduct p : invalidProducts) {
                        // Invalid products have no store details, so price is 0f and currency,
                        // localized price, title and description are null.
                        invalid.add(new PelnoZaIapProduct(p.getProductId(), p.getProductSeq(), p.getProductName(), p.getProductType(),
                                p.isActivated(), 0f, null, null, null, null));
                    }
                }
                listener.onProductDetailsResponse(STORE_CODE, toResult(result), products, invalid);
            }
        });
    }

    @Override
    public void requestSubscriptionsStatus(Activity activity, boolean onlyActiveSubscriptions,
                                           final PelnoZaIapSubscriptionsStatusResponseListener listener) {
        // The library takes the opposite flag, so onlyActiveSubscriptions true is sent as false
        // and false as true.
        currentService().querySubscriptionsStatus(!onlyActiveSubscriptions, new IapService.SubscriptionsStatusResponseListener() {
            @Override
            public void onSubscriptionsStatusResponse(IapResult result, List<IapSubscriptionStatus> statuses) {
                List<PelnoZaIapSubscriptionStatus> converted = null;
                if (statuses != null) {
                    converted = new ArrayList<>();
                    for (IapSubscriptionStatus s : statuses) {
                        // Fields are copied one to one, with the library's product sequence going
                        // into productSeq, and every status is tagged with the Google store code.
                        converted.add(PelnoZaIapSubscriptionStatus.newBuilder().setStoreCode(STORE_CODE)
                                .setPaymentId(s.getPaymentId()).setOriginalPaymentId(s.getOriginalPaymentId())
                                .setPaymentSequence(s.getPaymentSequence()).setProductId(s.getProductId())
                                .setProductSeq(s.getProductSequence()).setProductType(s.getProductType())
                                .setUserId(s.getUserId()).setPrice(s.getPrice()).setPriceCurrencyCode(s.getPriceCurrencyCode())
                                .setAccessToken(s.getAccessToken()).setPurchaseType(s.getPurchaseType())
                                .setPurchaseTime(s.getPurchaseTime()).setExpiryTime(s.getExpiryTime())
                                .setDeveloperPayload(s.getDeveloperPayload()).setGamebasePayload(s.getGamebasePayload())
                                .setStatusCode(s.getStatusCode()).setStatusDescription(s.getStatusDescription())
                                .build());
                    }
                }
                listener.onSubscriptionsStatusResponse(STORE_CODE, toResult(result), converted);
            }
        });
    }

    @Override
    public void setUserId(String userId) {
        // The value only lasts until the next request, because currentService overwrites it with
        // CynoVioSdk.getUserId().
        service.setUserId(userId);
    }

    @Override
    public void setDebugMode(boolean enabled) {
        // Set through a static call on IapLog, not on this module's service, so it does not depend
        // on initialize.
        IapLog.setDebugMode(enabled);
    }

    @Override
    public void dispose() {
        // The guard lets dispose run before initialize; the purchases listener is kept, and
        // isInitialized reports false afterwards.
        if (service != null) service.dispose();
        initialized = false;
    }

    /**
     * The service, acting for the SDK's current user.
     */
    private GoogleIapService currentService() {
        // Runs before every request, so requests always act for the SDK's current user rather than
        // a value from setUserId.
        service.setUserId(CynoVioSdk.getUserId());
        return service;
    }

    private static PelnoZaIapResult toResult(IapResult result) {
        // Codes pass through unchanged, so library code 0 is PelnoZaIapResult.SUCCESS and
        // isSuccess holds.
        return new PelnoZaIapResult(result.getCode(), result.getMessage(), result.getCause());
    }

    private static List<PelnoZaIapPurchase> toPurchases(List<IapPurchase> purchases) {
        // Null in gives null out; an empty list gives an empty list.
        if (purchases == null) return null;
        List<PelnoZaIapPurchase> converted = new ArrayList<>();
        for (IapPurchase purchase : purchases) converted.add(toPurchase(purchase));
        return converted;
    }

    private static PelnoZaIapPurchase toPurchase(IapPurchase p) {
        // A null purchase maps to null instead of a purchase with empty fields.
        if (p == null) return null;
        return PelnoZaIapPurchase.newBuilder().setStoreCode(STORE_CODE).setProductId(p.getProductId())
                .setProductSequence(p.getProductSequence()).setProductType(p.getProductType())
                .setPaymentId(p.getPaymentId()).setOriginalPaymentId(p.getOriginalPaymentId())
                .setPaymentSequence(p.getPaymentSequence()).setPurchaseType(p.getPurchaseType())
                .setPrice(p.getPrice()).setPriceCurrencyCode(p.getPriceCurrencyCode()).setUserId(p.getUserId())
                .setAccessToken(p.getAccessToken()).setPurchaseTime(p.getPurchaseTime()).setExpiryTime(p.getExpiryTime())
                .setGamebasePayload(p.getGamebasePayload()).setDeveloperPayload(p.getDeveloperPayload())
                .build();
    }
}
