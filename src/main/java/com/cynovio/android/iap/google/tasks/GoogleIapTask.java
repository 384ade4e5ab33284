package com.cynovio.android.iap.google.tasks;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.google.audit.PurchaseAuditEvent;
import com.cynovio.android.iap.google.audit.PurchaseAuditLogger;
import com.cynovio.android.iap.google.transaction.PendingTransaction;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;
import com.cynovio.android.iap.google.transaction.PurchasedTransaction;
import com.cynovio.android.iap.google.transaction.TransactionBuilder;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;
import welmerix.PurchaseUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * {@link IapTask} 의 Google 인앱 결제 구현 클래스.
 * <p>
 * task 별로 Return 타입을 정의 합니다.
 */
abstract class GoogleIapTask<T> extends IapTask<T> {

    public final static String TAG = "GoogleIapTask";

    private final GoogleIapClient service;
    private final String taskName;
    /**
     * This may be null. Methods that need a user go through requireUser or requireUserId, which
     * log and throw.
     */
    private final GoogleUser user;
    private final PurchaseAuditLogger auditLogger;
    /**
     * Legacy Purchase 재처리 작업을 위한 클래스
     */
    class LegacyPurchaseReprocessor {
        /**
         * The reprocess task uses this task's client and user under its own fixed task name. It
         * goes through the three-argument constructor, so it gets a fresh audit logger from the
         * client instead of sharing this task's logger.
         */
        IapTask<List<IapPurchaseResult>> createReprocessTask() {
            return new ReprocessLegacyPurchasesTask(service, "REPROCESS_LEGACY_PURCHASES", user);
        }
    }

    /**
     * {@link GoogleIapTask} 의 모든 서브 클래스에서 사용해야 하는 생성자
     *
     * @param service   결제 진행을 위한 {@link GoogleIapClient} 인스턴스
     * @param taskName  작업 이름
     * @param user      Google 과 연동된 작업을 위한 {@link GoogleUser} 인스턴스
     */
    GoogleIapTask(GoogleIapClient service, String taskName, GoogleUser user) {
        // Each task built this way gets its own logger created from the client. Use the
        // four-argument constructor to share or substitute a logger.
        this(service, taskName, user, PurchaseAuditLogger.create(service));
    }

    /**
     * {@link GoogleIapTask} 의 모든 서브 클래스에서 사용해야 하는 생성자
     *
     * @param service       결제 진행을 위한 {@link GoogleIapClient} 인스턴스
     * @param taskName      작업 이름
     * @param user          Google 과 연동된 작업을 위한 {@link GoogleUser} 인스턴스
     * @param auditLogger   로깅을 위한 {@link PurchaseAuditLogger} 인스턴스
     */
    GoogleIapTask(GoogleIapClient service, String taskName, GoogleUser user, PurchaseAuditLogger auditLogger) {
        this.service = service;
        this.taskName = taskName;
        this.user = user;
        this.auditLogger = auditLogger;
    }

    /**
     * 상품이 활성화된 상태인지 확인 합니다. 요청한 상품이 활성화된 상태가 아닐 경우에는 실패 사유를 로그로 남기고, 예외를 발생 합니다.
     *
     * @param product 활성화에 대해 확인하고자 하는 인앱 결제 상품에 대한 {@link IapProduct} 인스턴스
     * @throws IapException
     *          해당 상품은 활성화된 상태가 아닙니다.
     */
    private void ensureProductActivated(IapProduct product) throws IapException {
        // An inactive product is logged with the product attached to the event. An unsupported
        // type in checkProductType logs under the same CHECK_PRODUCT action but without an event.
        if (!product.isActivated()) {
            IapException e = IapExceptions.newProductNotActivated(product.getProductId());
            logAuditError("CHECK_PRODUCT", e, PurchaseAuditEvent.builder().withProduct(product).build());
            throw e;
        }
    }

    /**
     * 실패 로그를 남깁니다.
     *
     * @param action        로그를 남길 작업 이름
     * @param e             반환된 예외
     */
    private void logAuditFailure(String action, IapException e) {
        // A null exception message is logged as an empty string. No event is attached, unlike
        // logAuditError.
        auditLogger.log(taskName, action, TextUtil.emptyStringIfNull(e.getMessage()), user, e);
    }

    /**
     * 현재 사용자의 ID 를 반환 합니다.
     *
     * @return 현재 사용자의 ID
     */
    private String currentUserId() {
        // A missing user yields null here rather than an exception. Only requireUser and
        // requireUserId raise the error.
        return user != null ? user.getUserId() : null;
    }

    /**
     * 인앱 결제 상품 정보를 반환 합니다. 결제를 위한 NHN Cloud IAP {@link IapProduct} 인스턴스와 Google IAP {@link SkuDetails} 인스턴스를
     * 이용하여 {@link IapProductDetails} 를 생성 합니다.
     *
     * @param product   결제를 위한 NHN Cloud IAP 인앱 상품
     * @param details   Google IAP 인앱 상품 정보
     *
     * @return 생성된 {@link IapProductDetails} 인앱 결제 상품 정보
     * @throws IapException
     *          {@link IapExceptions#SERVICE_UNAVAILABLE}<br>
     *          조회된 상품 가격이 유효하지 않습니다.
     */
    IapProductDetails toProductDetails(IapProduct product, SkuDetails details) throws IapException {
        // A price of zero or less is rejected before any product details or reservation are built.
        // Play Billing reports prices in micros, millionths of the currency unit, so 1990000 means
        // 1.99. The check works on the raw micros, so any positive value passes, even 1.
        if (details.getPriceAmountMicros() <= 0L) {
            throw IapExceptions.SERVICE_UNAVAILABLE;
        }

        return PurchaseUtils.toProductDetails(product, details);
    }

    /**
     * 예약된 결제에 대한 확인 API를 요청 합니다.<br>
     * 결제를 예약하지 않은 상품에 대한 작업은 {@link #verifyPurchasedTransaction(Purchase, PurchasedTransaction)} 을 이용해야 합니다.
     * 결제 확인 작업 성공 시 구매한 아이템에 대해 발행 받은 결제 정보를 담은 {@link IapPurchase} 인스턴스를 반환 합니다.
     *
     * @param purchase  결제 완료 후 얻은 {@link Purchase} 에 포함된 결제 정보
     * @param pendingTransaction    결제 예약 확인을 위한 결제 정보
     *
     * @return 발행된 결제 정보를 담은 {@link IapPurchase} 인스턴스
     * @throws IapException
     */
    IapPurchase verifyReservedPurchase(Purchase purchase, PendingTransaction pendingTransaction) throws IapException {
        // The event is built before the call so that success and failure entries carry the same
        // purchase data.
        PurchaseAuditEvent auditEvent = PurchaseAuditEvent.builder().withPurchase(purchase).build();

        try {
            // A reserved purchase is verified with the product ID and payment sequence held in the
            // pending transaction.
            IapPurchase iapPurchase = service.verifyReservedPurchase(
                purchase, pendingTransaction.getProductId(), pendingTransaction.getPaymentSequence());

            IapLog.d(TAG, "Purchase verification was successful: " + purchase);

            // 로깅
            logAuditEvent("VERIFY_PURCHASE", "Purchase verification was successful.", auditEvent);

            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);

            // 실패 로깅
            logAuditError("VERIFY_PURCHASE", e, auditEvent);
            throw e;
        }
    }

    /**
     * 결제 정보에 대한 확인 API 를 요청 합니다.<br>
     * 거래 정보의 종류에 따라 예약된 결제 또는 예약하지 않은 결제에 대한 확인 작업을 진행 합니다.
     *
     * @param purchase  결제 완료 후 얻은 {@link Purchase} 에 포함된 결제 정보
     * @return  발행된 결제 정보를 담은 {@link IapPurchase} 인스턴스
     */
    IapPurchase verifyPurchase(Purchase purchase,
                               PurchaseTransaction transaction) throws IapException {

        // Only the two known transaction subtypes are accepted. A null transaction fails both
        // instanceof checks and ends in IllegalStateException. That exception is unchecked, so it
        // is not an IapException and is not audit-logged.
        if (transaction instanceof PendingTransaction) {
            return verifyReservedPurchase(purchase, (PendingTransaction) transaction);
        } else if (transaction instanceof PurchasedTransaction) {
            return verifyPurchasedTransaction(purchase, (PurchasedTransaction) transaction);
        } else {
            throw new IllegalStateException("Transaction could not be processed.");
        }
    }

    /**
     * 결제 정보에 대한 확인 API 를 요청 합니다.<br>
     * 결제를 예약하지 않은 상품에 결제 정보에 대해 확인 작업을 진행 합니다. 예약한 상품은 {@link #verifyReservedPurchase(Purchase, PendingTransaction)} 을 이용해야 합니다.
     * 결제 정보에 대한 확인 API 요청 성공 시 구매한 아이템에 대해 발행 받은 결제 정보를 담은 {@link IapPurchase} 인스턴스를 반환 합니다.
     *
     * @param purchase  결제 완료 후 얻은 {@link Purchase} 에 포함된 결제 정보
     * @param transaction    결제 예약 없이 결제 확인을 위한 결제 정보
     *
     * @return 발행된 결제 정보를 담은 {@link IapPurchase} 인스턴스
     * @throws IapException
     */
    IapPurchase verifyPurchasedTransaction(Purchase purchase, PurchasedTransaction transaction) throws IapException {
        PurchaseAuditEvent auditEvent = PurchaseAuditEvent.builder().withPurchase(purchase).build();

        try {
            // An unreserved purchase has no reservation to match. So the product ID, price,
            // currency and user ID from the transaction are sent with the purchase for
            // verification.
            IapPurchase iapPurchase = service.verifyUnreservedPurchase(
                purchase,
                transaction.getProductId(),
                IapHelper.priceFloatValueOfMicros(transaction.getPriceAmountMicros()),
                transaction.getPriceCurrencyCode(),
                transaction.getUserId());

            IapLog.d(TAG, "Purchase verification was successful: " + purchase);

            // 로깅
            logAuditEvent("VERIFY_PURCHASE", "Purchase verification was successful.", auditEvent);

            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);

            // 실패 로깅
            logAuditError("VERIFY_PURCHASE", e, auditEvent);
            throw e;
        }
    }

    /**
     * 각각의 프로덕트에 대한 결제 예약을 요청 합니다.
     *
     * @param product       결제 예약 API 요청을 위한 NHN Cloud IAP 인앱 상품
     * @param details       결제 예약 API 요청을 위한 Google IAP 인앱 상품 정보
     * @param countryCode   결제 예약 API 요청을 위한 국가 코드
     * @param developerPayload  예약된 결제 구매 아이템에 대한 디벨로퍼 페이로드 설정 값
     * @param extras    예약된 결제 구매 아이템에 대한 임의의 추가 정보
     *
     * @return 클라이언트 측에서 설정한 데이터를 포함한 결제 예약 정보
     * @throws IapException
     */
    IapReservation reserveProductPurchase(IapProduct product, SkuDetails details, String countryCode, String developerPayload, Map<String, String> extras) throws IapException {
        // Converting first means a non-positive Play price stops here with SERVICE_UNAVAILABLE,
        // and no reservation request is sent.
        IapProductDetails productDetails = toProductDetails(product, details);
        return reservePurchase(productDetails, countryCode, developerPayload, extras);
    }

    /**
     * 각각의 프로덕트에 대한 결제 예약을 요청 합니다.
     *
     * @param productDetails    결제 예약 API 요청을 위한 인앱 결제 상품
     * @param countryCode   결제 예약 API 요청을 위한 국가 코드
     * @param developerPayload  예약된 결제 구매 아이템에 대한 디벨로퍼 페이로드 설정 값
     * @param extras    예약된 결제 구매 아이템에 대한 임의의 추가 정보
     * @return 클라이언트 측에서 설정한 데이터를 포함한 결제 예약 정보
     * @throws IapException
     */
    IapReservation reservePurchase(IapProductDetails productDetails, String countryCode, String developerPayload, Map<String, String> extras) throws IapException {
        // A missing user ID is logged and thrown before any reservation request is made.
        String userId = requireUserId();

        try {
            // The price goes out through IapHelper.priceFloatValueOfMicros with its currency code.
            // Unreserved verification uses the same conversion.
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productDetails.getProductId())
                    .setProductType(productDetails.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(productDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(countryCode)
                    .setExtras(extras)
                    .build();

            IapReservation reservation = service.reservePurchase(params);

            IapLog.d(TAG, "Purchase reservation was successful: " + productDetails.getProductId());

            // 로깅
            PurchaseAuditEvent auditEvent = PurchaseAuditEvent.builder().withReservation(reservation).build();
            logAuditEvent("RESERVE_PURCHASE", "Purchase reservation was successful.", auditEvent);

            return reservation;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve purchase." + e);

            // The failure event is built from the product details because no reservation exists
            // yet. The success path uses the returned reservation instead.
            PurchaseAuditEvent auditEvent = PurchaseAuditEvent.builder().withProductDetails(productDetails).build();
            // 실패 로깅
            logAuditError("RESERVE_PURCHASE", e, auditEvent);
            throw e;
        }
    }

    /**
     * Google Play 상품 상세 정보 목록을 조회 합니다.
     *
     * @param skuType   조회하고자 하는 상품의 타입
     * @param skuIds    상품의 ID 문자열 리스트
     *
     * @return {@link SkuDetails} 로 이루어진 리스트
     * @throws IapException
     */
    List<SkuDetails> queryProductDetailsList(String skuType, List<String> skuIds) throws IapException {
        try {
            return service.querySkuDetails(skuType, skuIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);

            // 실패 로깅
            logAuditFailure("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * 사용자의 모든 구독 상태 목록을 조회 합니다.
     *
     * @param includeExpired 만료된 구독에 대한 상태 포함 여부
     * @return 조회된 구독 목록
     * @throws IapException
     */
    List<IapSubscriptionStatus> querySubscriptionsStatus(boolean includeExpired) throws IapException {
        // This fails before the params are built if there is no user ID. includeExpired is passed
        // straight through.
        String userId = requireUserId();

        QuerySubscriptionsStatusParams params = QuerySubscriptionsStatusParams.newBuilder()
                .setUserId(userId)
                .setIncludeExpiredSubscriptions(includeExpired)
                .build();

        try {
            return service.querySubscriptionsStatus(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query subscriptions status: " + e);

            // 실패 로깅
            logAuditFailure("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    /**
     * 현재 설정된 사용자의 ID 가 유효한 값인지 확인 합니다. 사용자의 ID 가 없을 경우에는 실패 사유를 로그로 남기고, 예외를 발생 합니다.
     *
     * @throws IapException
     *         {@link IapExceptions#USER_ID_NOT_REGISTERED}<br>
     *         등록된 사용자 ID 가 없습니다.
     */
    void ensureUserRegistered() throws IapException {
        // UserId 확인
        requireUserId();
    }

    /**
     * 상품에 대한 결제 화면을 호출 합니다. {@link PendingTransaction} 객체를 새로 생성하여  지정된 상품에 대해 진행중인 구매 정보를 담아 실행 합니다.
     *
     * @param activity      결제 화면을 출력할 {@link Activity} 인스턴스
     * @param productDetails    결제 화면을 출력할 상품의 정보
     * @param reservation   결제 예약 API 를 이용하여 얻어온 {@link PendingTransaction} 을 위한 {@link IapReservation}
     *
     * @throws IapException
     *          결제 정보 생성 중 JSON 처리에 실패한 경우
     */
    void launchPurchaseFlow(Activity activity, SkuDetails productDetails, IapReservation reservation) throws IapException {

        // The launch is audit-logged before the profile and transaction are built, so a
        // LAUNCH_PURCHASE entry exists even when building fails afterwards.
        PurchaseAuditEvent auditEvent = PurchaseAuditEvent.builder().withReservation(reservation).build();
        logAuditEvent("LAUNCH_PURCHASE", "Launch purchase flow(" + productDetails.getSku() + ").", auditEvent);

        IapProfile profile;
        try {
            profile = IapProfile.builder()
                    .setProductType(reservation.getProductType())
                    .setPaymentSequence(reservation.getPaymentSeq())
                    .build();
        } catch (JSONException e) {
            // The JSONException is wrapped so callers only handle IapException. The error entry
            // reuses the launch event.
            IapException exception = IapExceptions.newJsonParsingError(e);
            logAuditError("LAUNCH_PURCHASE", exception, auditEvent);
            throw exception;
        }

        // The pending transaction carries the reservation's product type and payment sequence
        // through the profile, plus the user's ID. requireUser can still throw here, after the
        // launch entry was already logged.
        PendingTransaction transaction = TransactionBuilder.forProfile(profile)
                .withProductId(reservation.getProductId())
                .withUserId(requireUser().getUserId())
                .build();

        service.launchPurchaseFlow(activity, productDetails, transaction);
    }

    /**
     * 구독이나 비소모성 아이템에 대해 구매를 승인 합니다.
     *
     * @param purchase  승인 할 구매 토큰 정보
     *
     * @throws IapException
     *          구매 승인에 실패한 경우
     */
    void acknowledgePurchase(final Purchase purchase) throws IapException {
        PurchaseAuditEvent auditEvent = PurchaseAuditEvent.builder().withPurchase(purchase).build();

        try {
            service.acknowledgePurchase(purchase);

            IapLog.d(TAG, "Purchase acknowledgement was successful: " + purchase.getProducts());

            // 로깅
            logAuditEvent("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", auditEvent);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to acknowledge purchase: " + e);

            // 실패 로깅
            logAuditError("ACKNOWLEDGE_PURCHASE", e, auditEvent);
            throw e;
        }
    }

    /**
     * 결제 완료된 구매 아이템의 결제 정보를 담고 있는 {@link IapPurchase} 를 이용하여 결제 정보 상태를 확인 완료로 변경 합니다.
     *
     * @param iapPurchase  Google Play Billing IAP 작업으로 얻어진 결제 정보
     *
     * @throws IapException
     *          결과 코드 104 를 제외한 상태 변경 실패
     */
    void markPurchaseVerified(final IapPurchase iapPurchase) throws IapException {
        PurchaseAuditEvent auditEvent = PurchaseAuditEvent.builder().withPurchase(iapPurchase).build();

        // Only the purchase's access token and the fixed status VERIFY_COMPLETED are sent.
        ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(iapPurchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .build();

        try {
            service.changePurchaseStatus(params);

            IapLog.d(TAG, "Purchase status changing was successful: " + iapPurchase.getProductId());

            // 로깅
            logAuditEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", auditEvent);
        } catch (IapException e) {
            // The failure is audit-logged before the 104 check. A 104 result is recorded as an
            // error, yet the method returns normally and the caller goes on as if the status had
            // changed.
            IapLog.e(TAG, "Failed to change purchase status: " + e);

            // 실패 로깅
            logAuditError("CHANGE_PURCHASE_STATUS", e, auditEvent);

            // 결과 코드 104 는 실패로 보지 않고 정상 처리 합니다.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    /**
     * A setup failure is never thrown. It is wrapped in an exception only so it can be
     * audit-logged.
     */
    void startSetup(final IapService.SetupFinishedListener listener) {
        service.startSetup(new IapClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IapResult result) {

                if (result.isSuccess()) {

                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to billing setup: " + result);

                    logAuditFailure("SETUP", new IapException(result));
                }
                // The listener is called in both outcomes with the original result, after any
                // failure entry is written.
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * 지원되는 상품 타입인지 확인 합니다. 지원하지 않는 상품 타입일 경우에는 실패 사유를 로그로 남기고, 예외를 발생 합니다.
     *
     * @param productType 지원 가능한 상품 타입인지 확인하고자 하는 상품 타입 정보
     *
     * @throws IapException
     *          지원하지 않는 상품 타입일 경우
     */
    void checkProductType(String productType) throws IapException {
        if (!isProductTypeSupported(productType)) {
            IapException e = IapExceptions.newProductTypeNotSupported(productType);
            logAuditFailure("CHECK_PRODUCT", e);
            throw e;
        }
    }

    /**
     * 해당 작업 도중 발생한 에러에 대한 로그를 남깁니다.
     *
     * @param action    로그를 남길 작업 이름
     * @param e         반환된 예외
     * @param event     로그에 남길 작업 시 사용한 {@link PurchaseAuditEvent} 인스턴스 데이터
     */
    void logAuditError(String action, IapException e, PurchaseAuditEvent event) {
        auditLogger.log(taskName, action, TextUtil.emptyStringIfNull(e.getMessage()), user, e, event);
    }

    /**
     * 입력 받은 작업명과 작업 시 사용한 {@link PurchaseAuditEvent} 인스턴스 데이터로 로그를 남깁니다.
     *
     * @param action 작업명
     * @param message 로그에 남길 메시지
     * @param event 작업 시 사용한 데이터
     */
    void logAuditEvent(String action, String message, PurchaseAuditEvent event) {
        auditLogger.log(taskName, action, message, user, event);
    }

    /**
     * This works like logAuditFailure but takes a caller-supplied message instead of the
     * exception's message.
     */
    void logAuditException(String action, String message, IapException e) {
        auditLogger.log(taskName, action, message, user, e);
    }

    /**
     * 입력 받은 작업명과 작업 시 사용한 메시지로 로그를 남깁니다.
     *
     * @param action 작업명
     * @param message 로그에 남길 메시지
     */
    void logAuditMessage(String action, String message) {
        auditLogger.log(taskName, action, message, user);
    }

    /**
     * 서비스에 설정된 앱 키를 반환 합니다.
     *
     * @return 앱 키
     */
    String fetchAppKey() {
        return service.getAppKey();
    }

    /**
     * 소모성 구매 아이템을 소모 처리 합니다. 소모성 구매 아이템의 결제 정보를 담고 있는 {@link Purchase} 인스턴스를 이용하여
     * 소모 처리를 진행 합니다.
     *
     * @param purchase  소모성 구매 아이템의 결제 정보를 담고 있는 {@link Purchase} 인스턴스
     *
     * @throws IapException
     *          소모 처리에 실패한 경우
     */
    void consumePurchase(final Purchase purchase) throws IapException {
        PurchaseAuditEvent auditEvent = PurchaseAuditEvent.builder().withPurchase(purchase).build();

        try {
            service.consumePurchase(purchase);

            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProducts());

            // 로깅
            logAuditEvent("CONSUME_PURCHASE", "Purchase consumption was successful.", auditEvent);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);

            // 실패 로깅
            logAuditError("CONSUME_PURCHASE", e, auditEvent);
            throw e;
        }
    }

    /**
     * 요청한 상품의 정보가 이상이 없는지 확인 합니다. 비활성화된 상품에 대한 검토가 이루어지며, 지원하지 않는 상품 타입일 경우에 대한 체크가
     * 이루어집니다.
     *
     * @param product 결제를 위해 검토하고자 하는 인앱 결제 상품의 {@link IapProduct} 인스턴스
     *
     * @throws IapException
     *          해당 상품이 비활성화된 상태이거나, 지원하지 않는 상품 타입일 경우
     */
    void validateProduct(IapProduct product) throws IapException {
        // Activation is checked before the type, so an inactive product of an unsupported type
        // reports not-activated.
        ensureProductActivated(product);
        checkProductType(product.getProductType());
    }

    /**
     * 지원되는 상품 타입인지 확인 합니다.
     *
     * @param productType 지원 가능한 상품 타입인지 확인하고자 하는 상품 타입 정보
     *
     * @return 상품 타입 지원 여부
     */
    boolean isProductTypeSupported(String productType) {
        return service.isSupportedProductType(productType);
    }

    /**
     * 상품에 대한 Google Play 상세 정보를 조회 합니다.
     *
     * @param product   조회하고자 하는 상품에 대한 NHN Cloud IAP 인앱 상품 객체
     *
     * @return  조회된 상품 구매에 대한 Google IAP 상세 정보 {@link SkuDetails} 인스턴스
     * @throws IapException
     */
    SkuDetails queryProductDetails(IapProduct product) throws IapException {
        try {
            // The IAP product type is mapped to a Play SKU type before the lookup, and only this
            // one product ID is requested.
            return service.getSkuDetails(PurchaseUtils.toSkuType(product.getProductType()), product.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);

            // 실패 로깅
            logAuditFailure("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    /**
     * NHN Cloud 에 등록된 특정 상품에 대한 정보를 조회 합니다.
     *
     * @param productId 등록 상품에 대한 제품 ID
     *
     * @return 조회된 상품 정보
     * @throws IapException
     */
    IapProduct queryProduct(String productId) throws IapException {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();

        try {
            return service.queryCachedProduct(params, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);

            // The failure event carries only the requested ID, since no product was obtained.
            PurchaseAuditEvent auditEvent = PurchaseAuditEvent.builder().withProductId(productId).build();

            // 실패 로깅
            logAuditError("QUERY_PRODUCT", e,  auditEvent);
            throw e;
        }
    }

    /**
     * 입력된 {@link Purchase} 인스턴스에서 해당 구매 아이템의 상품 ID 를 반환 합니다. 상품 ID 를 확인할 수 없는 경우 null 을 반환 합니다.
     *
     * @param purchase 구매 아이템의 결제 정보를 포함한 {@link Purchase} 인스턴스
     *
     * @return 구매 아이템 상품 ID
     */
    String safeProductIdOf(Purchase purchase) {
        // This returns null instead of throwing. checkProductIdInPurchase has already logged the
        // failure, so the audit trail still records it.
        try {
            return checkProductIdInPurchase(purchase);
        } catch (IapException e) {
            return null;
        }
    }

    /**
     * 지원하는 상품 타입 목록을 반환 합니다.
     *
     * @return 지원 상품 타입 목록
     */
    String[] getSupportedProductTypes() {
        return service.getSupportedProductTypes();
    }

    IapProductDetails resolveProductDetails(String productId) throws IapException {
        IapProduct product = queryProduct(productId);
        // Three steps run in order: the registered product, its Play details, then the price
        // check. Each step's method logs its own failure, and the failure propagates.
        return toProductDetails(product, queryProductDetails(product));
    }

    /**
     * 입력된 {@link Purchase} 인스턴스에서 해당 구매 아이템의 상품 ID 를 반환 합니다. 상품 ID 를 확인할 수 없는 경우
     * 실패 로그를 남기고, 예외를 발생 합니다.
     *
     * @param purchase 구매 아이템의 결제 정보를 포함한 {@link Purchase} 인스턴스
     *
     * @return 구매 아이템 상품 ID
     *
     * @throws IapException
     */
    String checkProductIdInPurchase(Purchase purchase) throws IapException {
        try {
            return PurchaseUtils.getSingleProductId(purchase);
        } catch (IapException e) {
            logAuditError("CHECK_PRODUCT_ID_IN_PURCHASE", e, PurchaseAuditEvent.builder().withPurchase(purchase).build());
            throw e;
        }
    }

    /**
     * 레거시 구매 재처리 작업을 생성하는 {@link LegacyPurchaseReprocessor} 를 반환 합니다.
     */
    LegacyPurchaseReprocessor legacyPurchaseReprocessor() {
        return new LegacyPurchaseReprocessor();
    }

    /**
     * GoogleIAP 구매 아이템 목록 결과를 조회 합니다.
     *
     * @param productType 조회할 구매 아이템 타입
     */
    List<Purchase> queryPurchases(String productType) throws IapException {
        try {
            return service.queryPurchases(productType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);

            // 실패 로깅
            logAuditFailure("QUERY_PURCHASES", e);
            throw e;
        }
    }

    /**
     * 사용자가 활성화된 상태로 가지고 있는 구매 상품 목록을 반환합니다.
     *
     * @return 사용자가 현재 소유한 구매 상품 목록
     * @throws IapException
     */
    List<IapPurchase> queryActivatedPurchases() throws IapException {
        // The activated and consumable purchase queries are both scoped to the current user ID,
        // which is required before any request.
        String userId = requireUserId();

        QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder()
                .setUserId(userId)
                .build();

        try {
            return service.queryActivatedPurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);

            // 실패 로깅
            logAuditFailure("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    /**
     * 사용자의 소비성 상품 구매 목록을 조회 합니다.
     *
     * @return 소비성 상품 구매 목록
     * @throws IapException
     */
    List<IapPurchase> queryConsumablePurchases() throws IapException {
        String userId = requireUserId();

        QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
                .setUserId(userId)
                .build();

        try {
            return service.queryConsumablePurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);

            // 실패 로깅
            logAuditFailure("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * 등록된 전체 상품 리스트 정보를 반환합니다.
     *
     * @return 등록된 전체 상품 리스트 정보
     * @throws IapException
     */
    List<IapProduct> queryProducts() throws IapException {
        // This uses the same activation flag as queryProduct but asks for the whole list through
        // queryProducts rather than queryCachedProduct.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();

        try {
            return service.queryProducts(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);

            // 실패 로깅
            logAuditFailure("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    /**
     * 현재 설정된 유저 정보를 반환 합니다.
     *
     * @return 사용자 정보
     */
    GoogleUser requireUser() throws IapException {
        // This only checks that a user object exists. A user with an empty ID still passes here,
        // unlike requireUserId. Both failures log under CHECK_USER_ID.
        if (user == null) {
            IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            logAuditFailure("CHECK_USER_ID", exception);
            throw exception;
        }

        return user;
    }

    /**
     * 현재 설정된 사용자의 ID 가 유효한 값인지 확인 합니다. 사용자의 ID 가 없을 경우에는 실패 사유를 로그로 남기고, 예외를 발생 합니다.
     *
     * @throws IapException
     *          {@link IapExceptions#USER_ID_NOT_REGISTERED}<br>
     *          등록된 사용자 ID 가 없습니다.
     */
    String requireUserId() throws IapException {
        String userId = currentUserId();

        if (TextUtil.isEmpty(userId)) {
            // This is the same exception constant that requireUser throws, so callers cannot tell
            // a missing user from a missing ID.
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logAuditFailure("CHECK_USER_ID", e);
            throw e;
        }

        return userId;
    }
}
