package com.pridalio.android.gamebase.termscheck;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.util.StringUtils;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

/**
 * Provides default parameter check API for terms
 */
public class TermsNullChecker {
    /**
     * Shows the Gamebase Terms UI
     *
     * @param isInitialized is Gamebase initialized
     * @param terms the instance object for GamebaseTerms.
     * @param hostActivity instance of {@link Activity} to use as the context of the Terms UI.
     * @param configuration Terms configuration
     * @param callback     the callback to receive the result of the Terms UI.
     */
    public static void showTerms(boolean isInitialized, GamebaseTerms terms, Activity hostActivity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
        // Checks run in a fixed order and stop at the first failure. Each failure logs a warning
        // and, when a callback exists, reports an error with null data. Not-initialized and null
        // terms use code 1; a missing argument uses 3.
        if (!isInitialized) {
            final String message = "Gamebase is not initialized. Please initialize Gamebase first.";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                GamebaseException exception =
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                                1, message);
                callback.onCallback(null, exception);
            }
            return;
        }

        if (terms == null) {
            final String message = "'terms' is null";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                GamebaseException exception =
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                                1, message);
                callback.onCallback(null, exception);
            }
            return;
        }

        // Missing arguments are reported with code 3, not the code 1 used for setup problems.
        if (hostActivity == null) {
            final String message = "activity is null";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                GamebaseException exception =
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                                3, message);
                callback.onCallback(null, exception);
            }
            return;
        }

        // The configuration is not checked here and is passed on as given, even when null.
        terms.showTerms(hostActivity, configuration, callback);
    }

    /**
     * Retrieves the contents of the Terms information.
     *
     * @param isInitialized is Gamebase initialized
     * @param terms the instance object for GamebaseTerms.
     * @param callback the callback to receive the results of the Terms request.
     */
    public static void queryTerms(boolean isInitialized, GamebaseTerms terms, GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        // Same order and codes as showTerms. No activity is needed for a query.
        if (!isInitialized) {
            final String message = "Gamebase is not initialized. Please initialize Gamebase first.";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                GamebaseException exception =
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                                1, message);
                callback.onCallback(null, exception);
            }
            return;
        }

        if (terms == null) {
            final String message = "'terms' is null";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                GamebaseException exception =
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                                1, message);
                callback.onCallback(null, exception);
            }
            return;
        }

        // The result goes through notifyQueryResult, so a null callback is tolerated here as well.
        terms.queryTerms(
                (data, error) -> TermsNullChecker.notifyQueryResult(callback, data, error)
        );
    }

    /**
     * Updates the Terms information.
     *
     * @param isInitialized is Gamebase initialized
     * @param terms the instance object for GamebaseTerms.
     * @param updateTermsConfiguration {@link GamebaseUpdateTermsConfiguration} configuration to be applied.
     * @param callback     the callback that receives the results regarding the Terms update request.
     */
    public static void updateTerms(boolean isInitialized, GamebaseTerms terms, GamebaseUpdateTermsConfiguration updateTermsConfiguration, GamebaseCallback callback) {
        // This callback takes only an error, so failures carry no data argument.
        if (!isInitialized) {
            final String message = "Gamebase is not initialized. Please initialize Gamebase first.";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                GamebaseException exception =
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                                1, message);
                callback.onCallback(exception);
            }
            return;
        }

        if (terms == null) {
            final String message = "'terms' is null";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                GamebaseException exception =
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                                1, message);
                callback.onCallback(exception);
            }
            return;
        }

        // The null check must come before the getters below, which would otherwise throw
        // NullPointerException.
        if (updateTermsConfiguration == null) {
            final String message = "'GamebaseUpdateTermsConfiguration' is null";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                GamebaseException exception =
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                                3, message);
                callback.onCallback(exception);
            }
            return;
        }

        // A termsSeq of 0 is accepted; only negative values are rejected.
        if (updateTermsConfiguration.getTermsSeq() < 0) {
            final String message = "'termsSeq' < 0";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                GamebaseException exception =
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                                3, message);
                callback.onCallback(exception);
            }
            return;
        }

        if (StringUtils.isNullOrEmpty(updateTermsConfiguration.getTermsVersion())) {
            final String message = "'termsVersion' is null or empty";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                GamebaseException exception =
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                                3, message);
                callback.onCallback(exception);
            }
            return;
        }

        // The contents list must have at least one entry. Null is tested first so size() is never
        // called on null.
        if (updateTermsConfiguration.getContents() == null || updateTermsConfiguration.getContents().size() < 1) {
            final String message = "The list of 'contents' is null or empty.";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                GamebaseException exception =
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                                3, message);
                callback.onCallback(exception);
            }
            return;
        }

        // Only the three validated fields are forwarded. The error is routed through
        // notifyCallback so a null callback is allowed.
        terms.updateTerms(updateTermsConfiguration.getTermsSeq(),
                updateTermsConfiguration.getTermsVersion(),
                updateTermsConfiguration.getContents(),
                (error) -> TermsNullChecker.notifyCallback(callback, error));
    }

    /**
     * Check if the terms have been agreed to within the game.
     *
     * @param terms the instance object for GamebaseTerms.
     * @return true / false
     */
    public static boolean isAgreed(GamebaseTerms terms) {
        // With no callback to report to, a null terms instance is treated as not agreed.
        if (terms == null) {
            final String message = "'terms' is null";
            Logger.w("GamebaseTermsNullChecker", message);
            return false;
        }

        return terms.isAgreed();
    }

    /**
     * Notify callback when update terms
     * @param callback the callback to notify
     * @param error the error, or null
     */
    private static void notifyCallback(GamebaseCallback callback, GamebaseException error) {
        // With a null callback the result is dropped silently.
        if (callback != null) {
            callback.onCallback(error);
        }
    }

    /**
     * Notify callback when queryTerms
     * @param callback the callback to notify
     * @param data the query result
     * @param error the error, or null
     */
    private static void notifyQueryResult(GamebaseDataCallback callback, GamebaseQueryTermsResult data, GamebaseException error) {
        // With a null callback the query result is dropped silently.
        if (callback != null) {
            callback.onCallback(data, error);
        }
    }
}
