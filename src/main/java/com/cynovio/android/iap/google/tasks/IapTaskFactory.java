package com.cynovio.android.iap.google.tasks;

import android.app.Activity;
import android.util.Pair;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;

import java.util.List;

/**
 * This creates the Google tasks, all bound to the one client given to newInstance. Each call
 * builds a new task, and the user is not checked here.
 */
public class IapTaskFactory {


    private final GoogleIapClient service;

    /**
     * The constructor is private; obtain instances through newInstance.
     */
    private IapTaskFactory(GoogleIapClient service) {
        this.service = service;
    }

    public static IapTaskFactory newInstance(GoogleIapClient service) {
        return new IapTaskFactory(service);
    }

    /**
     * 상품에 대한 결제 화면을 호출하는 {@link LaunchPurchaseFlowTask} 생성 합니다.
     *
     * @param activity
     * @param user
     * @param params
     */
    public IapTask<Void> createLaunchPurchaseFlow(
            Activity activity,
            GoogleUser user,
            IapPurchaseFlowParams params) {
        // params is unpacked immediately, so it must be non-null. The task keeps the activity for
        // the country code and the purchase screen.
        return new LaunchPurchaseFlowTask(
                service,
                activity,
                user,
                params.getProductId(),
                params.getDeveloperPayload(),
                params.getExtras());
    }

    /**
     * {@link LoginTask} 생성 합니다.
     *
     * @param user
     */
    public IapTask<Void> createLoginTask(GoogleUser user) {
        // This builds a LoginTask from the client and user only.
        return new LoginTask(service, user);
    }

    /**
     * IAP 결제 완료 후의 처리를 담당하는 {@link PurchaseProcessingTask} 생성 합니다.
     *
     * @param user
     * @param lastPurchaseResult
     * @param updatedPurchases
     */
    public IapTask<List<IapPurchaseResult>> createPurchaseProcessingTask(
            GoogleUser user,
            IapResult lastPurchaseResult,
            List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        // The last purchase result and updated purchases are handed over unchanged.
        return new PurchaseProcessingTask(
                service,
                user,
                lastPurchaseResult,
                updatedPurchases);
    }

    /**
     * Google IAP 초기화를 위한 {@link SetupTask} 생성 합니다.
     *
     * @param user
     * @param listener
     */
    public IapTask<Void> createSetupTask(
            GoogleUser user,
            IapService.SetupFinishedListener listener) {
        return new SetupTask(
                service,
                user,
                listener);
    }

    /**
     * 구독 상태 목록 조회를 위한 {@link QuerySubscriptionsStatusTask} 생성 합니다.
     *
     * @param user
     * @param includeSubscriptionsHistory
     */
    public IapTask<List<IapSubscriptionStatus>> createSubscriptionStatusTask(
            GoogleUser user,
            boolean includeSubscriptionsHistory) {
        // includeSubscriptionsHistory is forwarded as the task's boolean argument.
        return new QuerySubscriptionsStatusTask(
                service,
                user,
                includeSubscriptionsHistory);
    }

    /**
     * 사용자가 활성화된 상태로 가지고 있는 구매 상품 목록 조회를 위한 {@link QueryActivatedPurchasesTask} 생성 합니다.
     *
     * @param user
     */
    public IapTask<List<IapPurchase>> createActivatedPurchasesTask(
            GoogleUser user) {
        return new QueryActivatedPurchasesTask(
                service,
                user);
    }

    /**
     * 소비성 상품 구매 목록 조회를 위한 {@link QueryConsumablePurchasesTask} 생성 합니다.
     *
     * @param user
     */
    public IapTask<List<IapPurchase>> createConsumablePurchasesTask(
            GoogleUser user) {
        return new QueryConsumablePurchasesTask(
                service,
                user);
    }

    /**
     * 앱에 등록된 전체 상품 리스트 정보 조회를 위한 {@link QueryProductsDetailsTask} 생성 합니다.
     *
     * @param user
     */
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> createProductsTask(
            GoogleUser user) {
        return new QueryProductsDetailsTask(
                service,
                user);
    }

}
