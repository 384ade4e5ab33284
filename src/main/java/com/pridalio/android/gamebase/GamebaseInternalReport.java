/*
 * Each report object builds its own logger from the launching stability values and stamps it with
 * the zone type, app type code and SDK version, plus the app id, version and store code taken from
 * the system info. The report methods then map the outcome of one SDK call to a report name, a
 * "Gamebase.x" message and a few string values made by values(), and hand them to send. Send turns
 * each report into one log entry, unless reporting was turned off when the object was built.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.Logger;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.common.GamebaseExceptionKt;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The SDK's reports about itself (the initialize result, auth results, store problems), sent
 * through the cloud logger to the log collector with the settings that the launching data's
 * stability values give: its app key, whether to send at all, and the lowest level sent. Before
 * launching data exists, the SDK's own report key is used. The collector's address is the cloud
 * logger's setting.
 */
public class GamebaseInternalReport implements GamebaseSystemInfo.OnSystemInfoListener {
    /**
     * Used as the logger's app key when there is no stability data or it has no app key of its
     * own.
     */
    static final String DEFAULT_REPORT_APP_KEY = "gamebase-internal-report";
    static final String REPORT_LOG_TYPE = "GamebaseInternalReport";

    private final Logger logger;
    /**
     * Fixed at construction. It is false only when stability data exists and its use flag is off;
     * with no stability data at all, reports are sent.
     */
    private final boolean enabled;

    public GamebaseInternalReport(Context context, LaunchingStability stability, String zoneType, String appTypeCode) {
        // A stability object with a null app key still falls back to the default key, while its
        // use flag and log level still apply.
        String appKey = stability != null && stability.getAppKey() != null ? stability.getAppKey() : DEFAULT_REPORT_APP_KEY;
        enabled = stability == null || stability.isUseFlag();
        logger = new Logger(context, appKey, null);
        // A null or unknown level name gives DEBUG, so reports of every level are sent.
        logger.setLogLevel(toLogLevel(stability != null ? stability.getLogLevel() : null));
        logger.setUserField("zoneType", zoneType);
        logger.setUserField("appTypeCode", appTypeCode);
        logger.setUserField("gamebaseSdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        // Seeds the app id, version and store code once. Later calls come only if this object is
        // registered as a system-info listener.
        onSystemInfoChanged(GamebaseSystemInfo.getInstance());
    }

    private static LogLevel toLogLevel(String level) {
        try {
            // Case is ignored, so "error" matches ERROR. A name that matches no constant makes
            // valueOf throw IllegalArgumentException, which gives DEBUG below.
            return level != null ? LogLevel.valueOf(level.toUpperCase()) : LogLevel.DEBUG;
        } catch (IllegalArgumentException e) {
            return LogLevel.DEBUG;
        }
    }

    @Override
    public void onSystemInfoChanged(GamebaseSystemInfo systemInfo) {
        // These three fields are overwritten on each call, so the logger carries whatever the
        // system info holds at that moment.
        logger.setUserField("appId", systemInfo.getAppId());
        logger.setUserField("appVersion", systemInfo.getAppVersion());
        logger.setUserField("storeCode", systemInfo.getStoreCode());
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Runs the block with this report.
     */
    public void withReport(Function1<GamebaseInternalReport, Unit> block) {
        // The block's Unit result is ignored; this only gives Kotlin callers the report as a
        // receiver-style argument.
        block.invoke(this);
    }

    /**
     * Sends one report: its name, the error if any (domain, code, message), and the values given.
     * A failure is sent at ERROR, anything else at INFO.
     */
    public void send(String name, String message, GamebaseException error, Map<String, ?> values) {
        // When disabled, nothing is sent, failures included.
        if (!enabled) {
            return;
        }
        // The level depends only on isFailure. An error it does not count as a failure still gets
        // its domain, code and message attached below, but is sent at INFO.
        boolean failed = GamebaseExceptionKt.isFailure(error);
        LogEntry entry = new LogEntry(REPORT_LOG_TYPE, failed ? LogLevel.ERROR : LogLevel.INFO,
                message != null ? message : name);
        entry.putUserField("reportName", name);
        if (error != null) {
            entry.putUserField("errorDomain", error.getDomain());
            entry.putUserField("errorCode", error.getCode());
            entry.putUserField("errorMessage", error.getMessage());
        }
        if (values != null) {
            // The caller's values are added after the fixed report and error fields.
            entry.putUserFields(values);
        }
        logger.log(entry);
    }

    /**
     * Takes alternating keys and values. A pair whose value is null is skipped, a trailing key
     * with no value is ignored, and each value is stored as String.valueOf. For example,
     * values("a", 1, "b", null, "c") gives {a="1"}. A key that is not a String throws
     * ClassCastException.
     */
    private static Map<String, Object> values(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
            }
        }
        return map;
    }

    public void reportInitialize(GamebaseCoreDataInitializeResult result) {
        GamebaseConfiguration configuration = result.getConfiguration();
        // The launching status code is added only when the result has both launching data and a
        // status. A null configuration leaves out appId.
        send("initialize", "Gamebase.initialize", result.getException(), values(
                "appId", configuration != null ? configuration.getAppId() : null,
                "launchingStatus", result.getLaunchingInfo() != null && result.getLaunchingInfo().getStatus() != null
                        ? result.getLaunchingInfo().getStatus().getCode() : null));
    }

    /**
     * A problem of the store side at start-up.
     */
    public void report(String appKey, Map<String, ?> settings, String message) {
        // No error is passed, so no error fields are attached. The settings map goes in as a
        // single string value made from its toString.
        send("purchaseInitialize", message, null, values("iapAppKey", appKey, "settings", settings));
    }

    public void reportLogin(String providerName, Map<String, Object> credentialMap, GamebaseException error) {
        // Only the provider name is reported; the credential map is not sent.
        send("login", "Gamebase.login", error, values("providerName", providerName));
    }

    public void reportLogin(Map<String, Object> credentialMap, GamebaseException error) {
        // The provider name comes from the map's "provider_name" entry. A null map or a missing
        // entry leaves the field out.
        send("loginWithCredential", "Gamebase.login", error, values("providerName", credentialMap != null ? credentialMap.get("provider_name") : null));
    }

    public void reportLoginForLastLoggedInProvider(String providerName, Map<String, Object> lastLoginInfo, GamebaseException error) {
        send("loginForLastLoggedInProvider", "Gamebase.loginForLastLoggedInProvider", error, values("providerName", providerName));
    }

    public void reportLoginWithForcingMappingTicket(Map<String, Object> credentialMap, ForcingMappingTicket ticket, GamebaseException error) {
        // The ticket's idPCode is reported under providerName.
        send("loginWithForcingMappingTicket", "Gamebase.loginWithForcingMappingTicket", error,
                values("providerName", ticket != null ? ticket.idPCode : null, "mappedUserId", ticket != null ? ticket.mappedUserId : null));
    }

    public void reportLogout(GamebaseException error, Map<String, Object> credentialMap) {
        // Only the outcome is reported, with no extra values.
        send("logout", "Gamebase.logout", error, null);
    }

    public void reportWithdraw(GamebaseException error) {
        send("withdraw", "Gamebase.withdraw", error, null);
    }

    public void reportRequestTemporaryWithdrawal(GamebaseException error) {
        send("requestTemporaryWithdrawal", "Gamebase.requestTemporaryWithdrawal", error, null);
    }

    public void reportCancelTemporaryWithdrawal(GamebaseException error) {
        send("cancelTemporaryWithdrawal", "Gamebase.cancelTemporaryWithdrawal", error, null);
    }

    public void reportAddMapping(String providerName, Map<String, Object> credentialMap, GamebaseException error) {
        send("addMapping", "Gamebase.addMapping", error, values("providerName", providerName));
    }

    public void reportAddMapping(Map<String, Object> credentialMap, GamebaseException error) {
        send("addMappingWithCredential", "Gamebase.addMapping", error, values("providerName", credentialMap != null ? credentialMap.get("provider_name") : null));
    }

    public void reportAddMappingForcibly(ForcingMappingTicket ticket, GamebaseException error) {
        // All three addMappingForcibly overloads share one report name and differ only in which
        // provider fields they attach.
        send("addMappingForcibly", "Gamebase.addMappingForcibly", error, values("providerName", ticket != null ? ticket.idPCode : null));
    }

    public void reportAddMappingForcibly(String dstProviderName, String srcProviderName, Map<String, Object> credentialMap, GamebaseException error) {
        send("addMappingForcibly", "Gamebase.addMappingForcibly", error, values("providerName", dstProviderName, "srcProviderName", srcProviderName));
    }

    public void reportAddMappingForcibly(String srcProviderName, Map<String, Object> credentialMap, GamebaseException error) {
        // Only the source provider is attached here.
        send("addMappingForcibly", "Gamebase.addMappingForcibly", error, values("srcProviderName", srcProviderName));
    }

    public void reportIssueTransferAccount(TransferAccountInfo info, GamebaseException error) {
        // The transfer account info is not sent, only the outcome.
        send("issueTransferAccount", "Gamebase.issueTransferAccount", error, null);
    }

    public void reportQueryTransferAccount(TransferAccountInfo info, GamebaseException error) {
        send("queryTransferAccount", "Gamebase.queryTransferAccount", error, null);
    }

    public void reportRenewTransferAccount(TransferAccountRenewConfiguration configuration, TransferAccountInfo info, GamebaseException error) {
        send("renewTransferAccount", "Gamebase.renewTransferAccount", error, null);
    }

    public void reportTransferAccountWithIdPLogin(String providerName, AuthToken authToken, GamebaseException error) {
        // The user id is taken from the returned token and is left out when the token is null.
        send("transferAccountWithIdPLogin", "Gamebase.transferAccountWithIdPLogin", error,
                values("providerName", providerName, "userId", authToken != null ? authToken.getUserId() : null));
    }
}
