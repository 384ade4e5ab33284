/*
 * Checks the arguments of each in-app-purchase call before passing it on to GamebaseToastIap.
 * Every method checks the callback first, then the activity and any arguments specific to the
 * call, then the GamebaseToastIap instance, and forwards the call unchanged only if all the checks
 * pass. A null callback can't be told about anything, so it is only logged and the call is
 * dropped. Argument errors reach the callback with code 3 and an appended message, while a null
 * GamebaseToastIap is reported with code 1 and no message. All methods are static and share only
 * the two constants.
 */
package com.pridalio.android.gamebase.toastiap.validation;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.util.StringUtils;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;

import java.util.List;

/**
 * Holds only static helpers; each one mirrors one GamebaseToastIap call, with the instance moved
 * to the first parameter.
 */
public class ToastIapRequestValidator {

    /**
     * Tag for the warning logged when the callback is null, the one case that can't be reported
     * back to the caller.
     */
    private static final String TAG_GAMEBASE_TOASTIAP_NULL_CHECKER = "GamebaseToastIapNullChecker";
    /**
     * Error domain for every error given to a callback here, with code 3 for bad arguments and
     * code 1 for a null GamebaseToastIap.
     */
    private static final String DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER =
            "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker";

    public static void requestPurchase(GamebaseToastIap gamebaseToastIap, Activity activity,
            long itemSeq, GamebaseDataCallback<PurchasableReceipt> callback) {

        // The callback is checked first because without it no later error could be delivered, so
        // the call ends after a warning and the purchase never starts.
        if (callback == null) {
            Logger.w(TAG_GAMEBASE_TOASTIAP_NULL_CHECKER, "requestPurchase() failed : callback is null");
            return;
        }

        // Argument errors are reported before the instance check, so a null activity together with
        // a null gamebaseToastIap gives code 3 with this message, not code 1.
        if (activity == null) {
            callback.onCallback(null, GamebaseError
                    .newErrorWithAppendMessage(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 3,
                            "requestPurchase() failed : activity is null"));
            return;
        }

        // itemSeq must be positive: 0 or -5 fails here with code 3, while 1 passes on.
        if (itemSeq < 1) {
            callback.onCallback(null, GamebaseError
                    .newErrorWithAppendMessage(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 3,
                            "requestPurchase() failed : itemSeq < 1"));
            return;
        }

        // Last check; newError adds no message here, unlike the argument errors above.
        if (gamebaseToastIap == null) {
            callback.onCallback(null,
                    GamebaseError.newError(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 1));
            return;
        }

        // The callback is passed straight through, so once all checks pass only GamebaseToastIap
        // answers it; this class does not call it on that path.
        gamebaseToastIap.requestPurchase(activity, itemSeq, callback);
    }

    /**
     * Runs the same checks as requestPurchase without the itemSeq test: callback, then activity,
     * then instance, and the list callback is forwarded unchanged.
     */
    public static void requestItemListPurchasable(GamebaseToastIap gamebaseToastIap, Activity activity,
            GamebaseDataCallback<List<PurchasableItem>> callback) {

        if (callback == null) {
            Logger.w(TAG_GAMEBASE_TOASTIAP_NULL_CHECKER, "requestItemListPurchasable() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError
                    .newErrorWithAppendMessage(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 3,
                            "requestItemListPurchasable() failed : activity is null"));
            return;
        }

        if (gamebaseToastIap == null) {
            callback.onCallback(null,
                    GamebaseError.newError(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 1));
            return;
        }

        gamebaseToastIap.requestItemListPurchasable(activity, callback);
    }

    /**
     * Checks the query for receipts that are not consumed in the same order; only the list type in
     * the callback differs from the item-list check above.
     */
    public static void requestItemListOfNotConsumed(GamebaseToastIap gamebaseToastIap, Activity activity,
            GamebaseDataCallback<List<PurchasableReceipt>> callback) {

        if (callback == null) {
            Logger.w(TAG_GAMEBASE_TOASTIAP_NULL_CHECKER, "requestItemListOfNotConsumed() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError
                    .newErrorWithAppendMessage(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 3,
                            "requestItemListOfNotConsumed() failed : activity is null"));
            return;
        }

        if (gamebaseToastIap == null) {
            callback.onCallback(null,
                    GamebaseError.newError(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 1));
            return;
        }

        gamebaseToastIap.requestItemListOfNotConsumed(activity, callback);
    }

    /**
     * Checks the console item-list query; its callback type is the same as in
     * requestItemListPurchasable, and the checks run in the same order.
     */
    public static void requestItemListAtIAPConsole(GamebaseToastIap gamebaseToastIap, Activity activity,
            GamebaseDataCallback<List<PurchasableItem>> callback) {

        if (callback == null) {
            Logger.w(TAG_GAMEBASE_TOASTIAP_NULL_CHECKER, "requestItemListAtIAPConsole() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError
                    .newErrorWithAppendMessage(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 3,
                            "requestItemListAtIAPConsole() failed : activity is null"));
            return;
        }

        if (gamebaseToastIap == null) {
            callback.onCallback(null,
                    GamebaseError.newError(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 1));
            return;
        }

        gamebaseToastIap.requestItemListAtIAPConsole(activity, callback);
    }

    /**
     * Checks the activated-purchases query; the receipts come back as a list through the callback
     * that is passed on.
     */
    public static void requestActivatedPurchases(GamebaseToastIap gamebaseToastIap, Activity activity,
            GamebaseDataCallback<List<PurchasableReceipt>> callback) {

        if (callback == null) {
            Logger.w(TAG_GAMEBASE_TOASTIAP_NULL_CHECKER, "requestActivatedPurchases() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError
                    .newErrorWithAppendMessage(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 3,
                            "requestActivatedPurchases() failed : activity is null"));
            return;
        }

        if (gamebaseToastIap == null) {
            callback.onCallback(null,
                    GamebaseError.newError(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 1));
            return;
        }

        gamebaseToastIap.requestActivatedPurchases(activity, callback);
    }

    /**
     * Checks the retry-transaction call, whose callback takes a single
     * PurchasableRetryTransactionResult rather than a list.
     */
    public static void requestRetryTransaction(GamebaseToastIap gamebaseToastIap, Activity activity,
            GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {

        if (callback == null) {
            Logger.w(TAG_GAMEBASE_TOASTIAP_NULL_CHECKER, "requestRetryTransaction() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError
                    .newErrorWithAppendMessage(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 3,
                            "requestRetryTransaction() failed : activity is null"));
            return;
        }

        if (gamebaseToastIap == null) {
            callback.onCallback(null,
                    GamebaseError.newError(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 1));
            return;
        }

        gamebaseToastIap.requestRetryTransaction(activity, callback);
    }

    /**
     * isIncludeExpired has no invalid value and is forwarded as given; only the callback, activity
     * and instance are checked.
     */
    public static void requestSubscriptionsStatus(GamebaseToastIap gamebaseToastIap, Activity activity,
            boolean isIncludeExpired, GamebaseDataCallback<List<PurchasableSubscriptionStatus>> callback) {

        if (callback == null) {
            Logger.w(TAG_GAMEBASE_TOASTIAP_NULL_CHECKER, "requestSubscriptionsStatus() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError
                    .newErrorWithAppendMessage(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 3,
                            "requestSubscriptionsStatus() failed : activity is null"));
            return;
        }

        if (gamebaseToastIap == null) {
            callback.onCallback(null,
                    GamebaseError.newError(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 1));
            return;
        }

        gamebaseToastIap.requestSubscriptionsStatus(activity, isIncludeExpired, callback);
    }

    /**
     * Purchase by product id; its log and error texts say requestPurchase(), the same as the
     * item-sequence purchase, so the messages alone don't tell the two calls apart.
     */
    public static void requestPurchaseWithProductId(GamebaseToastIap gamebaseToastIap, Activity activity,
            String gamebaseProductId, String developerPayload, GamebaseDataCallback<PurchasableReceipt> callback) {

        if (callback == null) {
            Logger.w(TAG_GAMEBASE_TOASTIAP_NULL_CHECKER, "requestPurchase() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError
                    .newErrorWithAppendMessage(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 3,
                            "requestPurchase() failed : activity is null"));
            return;
        }

        // An empty product id is rejected with code 3; developerPayload is not checked and reaches
        // GamebaseToastIap as given.
        if (StringUtils.isEmpty(gamebaseProductId)) {
            callback.onCallback(null, GamebaseError
                    .newErrorWithAppendMessage(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 3,
                            "requestPurchase() failed : gamebaseProductId is empty"));
            return;
        }

        if (gamebaseToastIap == null) {
            callback.onCallback(null,
                    GamebaseError.newError(DOMAIN_GAMEBASE_TOASTIAP_NULL_CHECKER, 1));
            return;
        }

        gamebaseToastIap.requestPurchaseWithProductID(activity, gamebaseProductId, developerPayload, callback);
    }

}
