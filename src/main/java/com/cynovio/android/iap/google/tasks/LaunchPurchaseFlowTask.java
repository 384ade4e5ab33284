package com.cynovio.android.iap.google.tasks;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.PurchaseAuditLogger;
import com.cynovio.android.iap.util.IapHelper;

import java.util.Map;

/**
 * 인앱 결제 플로우 요청을 위한 정보를 {@link GoogleIapClient} 로 넘겨 결제 화면을 호출하는 작업을 담당하는 클래스.
 */
class LaunchPurchaseFlowTask extends AbstractSinglePurchaseTask<Void> {
    private final static String TAG = "LaunchPurchaseFlowTask";

    private final Activity activity;
    private final String productId;
    private final String developerPayload;
    private final Map<String, String> extras;

    /**
     * 인앱 결제 요청 작업을 실행하기 위한 {@link com.cynovio.android.iap.IapTask} 객체를 생성 합니다.
     *
     * @param service   Google Play Billing Client 인스턴스를 이용하여 인앱 결제를 진행하는 구현 객체
     * @param activity  결제 결과 화면 표시를 위한 Android {@link Activity} 객체
     * @param user      유저 계정 정보
     * @param productId 요청할 아이템의 상품 ID
     * @param developerPayload 디벨로퍼 페이로드
     * @param extras    추가적인 디벨로퍼 정보
     */
    LaunchPurchaseFlowTask(
            GoogleIapClient service,
            Activity activity,
            GoogleUser user,
            String productId,
            String developerPayload,
            Map<String, String> extras) {
        // The task name LAUNCH_PURCHASE is also the audit action that launchPurchaseFlow logs
        // under.
        super(service, "LAUNCH_PURCHASE", user);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * 인앱 결제 요청 작업을 실행하기 위한 {@link com.cynovio.android.iap.IapTask} 객체를 생성 합니다.
     *
     * @param service     Google Play Billing Client 인스턴스를 이용하여 인앱 결제를 진행하는 구현 객체
     * @param auditLogger 작업시 사용될 로그 기록 객체
     * @param activity    결제 결과 화면 표시를 위한 Android {@link Activity} 객체
     * @param user        유저 계정 정보
     * @param productId   요청할 아이템의 상품 ID
     * @param developerPayload 디벨로퍼 페이로드
     * @param extras      추가적인 디벨로퍼 정보
     */
    LaunchPurchaseFlowTask(
            GoogleIapClient service,
            PurchaseAuditLogger auditLogger,
            Activity activity,
            GoogleUser user,
            String productId,
            String developerPayload,
            Map<String, String> extras) {
        super(service, "LAUNCH_PURCHASE", user, auditLogger);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Consumable reprocessing errors are swallowed, but subscription reprocessing errors propagate
     * and stop the launch. Other product types are not reprocessed. "inapp" and "subs" are the
     * Play Billing SKU type names.
     */
    void verifyProductPurchasable(IapProduct product) throws IapException {

        if (IapHelper.isConsumable(product)) {

            try {
                // 소비성 상품의 미처리 구매를 재처리 합니다.
                reprocessPurchase("inapp", product.getProductId());
            } catch (IapException e) {
                // 소비성 상품의 재처리 실패는 결제 진행을 막지 않습니다.
            }

        } else if (IapHelper.isAutoRenewable(product) || IapHelper.isConsumableAutoRenewable(product)) {

            // 구독 상품의 미처리 구매를 재처리 합니다.
            reprocessPurchase("subs", product.getProductId());
        }
    }

    @Override
    public Void call() throws IapException {
        // Order matters here. The user check comes first, so nothing is queried without an ID.
        // Reprocessing runs before a new reservation is made. The reservation must exist before
        // launching, because its payment sequence goes into the pending transaction.
        IapLog.d(TAG, "Execute the purchase flow launching task.\n"
                + "productId: " + productId + '\n'
                + "developerPayload: " + developerPayload);

        // UserId 확인
        ensureUserRegistered();

        // 상품 정보 조회
        IapProduct product = queryProduct(productId);

        // 요청한 상품의 정보가 이상이 없는지 확인
        validateProduct(product);

        // 미처리 구매에 대한 재처리
        verifyProductPurchasable(product);

        // IAP 결제에 필요한 상품 상세 정보 조회
        SkuDetails productDetails = queryProductDetails(product);

        // 결제 예약
        String countryCode = IapHelper.getCountryCode(activity.getApplicationContext());

        // The country code is read from the application context and sent with the reservation.
        IapReservation reservation = reserveProductPurchase(
                product, productDetails, countryCode, developerPayload, extras);

        launchPurchaseFlow(activity, productDetails, reservation);

        IapLog.i(TAG, "Purchase flow launching was successful.");

        // Success only means the purchase screen was launched; the task has no value to return.
        return null;
    }
}
