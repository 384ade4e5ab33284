package com.cynovio.android.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.cynovio.android.push.notification.CynoVioNotificationOptions;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The cloud push library: registers this device's token with the push server for the app key,
 * zone, agreement and language it was initialized with, queries and unregisters it, and hands
 * received messages to the receive listener (showing them as notifications as the default
 * options say). Server calls run on one background thread; callbacks come on the main thread.
 */
public final class CynoVioPush {
    private static final String TAG = "CynoVioPush";

    /**
     * The setting that points the library at another push server (a System property), used when
     * the configuration names none.
     */
    public static final String SERVER_URL_PROPERTY = "cynovio.push.url";
    public static final String PUSH_TYPE_FCM = "FCM";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static volatile String pushType;
    private static volatile CynoVioPushConfiguration configuration;
    private static volatile OnReceiveMessageListener receiveListener;

    public interface OnReceiveMessageListener {
        void onReceive(CynoVioPushMessage message, boolean isForeground);
    }

    public interface QueryTokenInfoCallback {
        void onQuery(PushResult result, TokenInfo tokenInfo);
    }

    public interface RegisterTokenCallback {
        void onRegister(PushResult result, TokenInfo tokenInfo);
    }

    public interface UnregisterTokenCallback {
        void onUnregister(PushResult result, String token);
    }

    private CynoVioPush() {
    }

    /**
     * Replaces the previous configuration. One without an app key leaves the library
     * uninitialized, so the calls after it fail with NOT_INITIALIZE.
     */
    public static void initialize(String pushType, CynoVioPushConfiguration configuration) {
        if (TextUtil.isEmpty(configuration.getAppKey())) {
            PushLog.e(TAG, "The app key is empty.");
            CynoVioPush.configuration = null;
            return;
        }
        CynoVioPush.pushType = pushType;
        CynoVioPush.configuration = configuration;
        PushPreferences.getPreferences(configuration.getContext())
                .setInitialized(configuration.getAppKey(), configuration.getServiceZone());
        PushLog.d(TAG, "initialize(" + pushType + ", " + configuration + ")");
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void queryTokenInfo(Context context, QueryTokenInfoCallback callback) {
        final CynoVioPushConfiguration config = configuration;
        if (config == null) {
            callback.onQuery(notInitialized(), null);
            return;
        }
        final String deviceId = PushPreferences.getPreferences(context).getDeviceId();
        executor.execute(() -> {
            try {
                final JSONObject answer = call(config, "GET", deviceId, null);
                final TokenInfo tokenInfo = TokenInfo.from(answer.optJSONObject("token"));
                mainHandler.post(() -> callback.onQuery(PushResult.SUCCESS, tokenInfo));
            } catch (IOException | JSONException e) {
                mainHandler.post(() -> callback.onQuery(serverError(e), null));
            }
        });
    }

    /**
     * Gets the token from the push type's provider and registers it, with the agreement, the
     * configuration's language (else the device's) and the device's country and time zone.
     */
    public static void registerToken(Context context, CynoVioPushAgreement agreement, RegisterTokenCallback callback) {
        final CynoVioPushConfiguration config = configuration;
        if (config == null) {
            callback.onRegister(notInitialized(), null);
            return;
        }
        final String type = pushType;
        if (!PUSH_TYPE_FCM.equals(type)) {
            callback.onRegister(new PushResult(PushResult.UNSUPPORTED_PUSH_TYPE, "Unsupported push type: " + type, null), null);
            return;
        }
        final String deviceId = PushPreferences.getPreferences(context).getDeviceId();
        executor.execute(() -> {
            final String token;
            try {
                token = FirebaseMessaging.getInstance().getToken();
            } catch (RuntimeException e) {
                mainHandler.post(() -> callback.onRegister(new PushResult(PushResult.PROVIDER_SDK_ERROR, "Failed to get the token: " + e.getMessage(), e), null));
                return;
            }
            try {
                final JSONObject body = new JSONObject()
                        .put("token", token)
                        .put("pushType", type)
                        .put("isNotificationAgreement", agreement.allowNotifications())
                        .put("isAdAgreement", agreement.allowAdvertisements())
                        .put("isNightAdAgreement", agreement.allowNightAdvertisements())
                        .put("timezone", TimeZone.getDefault().getID())
                        .put("country", LocaleUtil.getCountry())
                        .put("language", !TextUtil.isEmpty(config.getLanguage()) ? config.getLanguage() : Locale.getDefault().getLanguage())
                        .putOpt("uid", CynoVioSdk.getUserId());
                final TokenInfo tokenInfo = TokenInfo.from(call(config, "POST", deviceId, body).optJSONObject("token"));
                mainHandler.post(() -> callback.onRegister(PushResult.SUCCESS, tokenInfo));
            } catch (IOException | JSONException e) {
                mainHandler.post(() -> callback.onRegister(serverError(e), null));
            }
        });
    }

    /**
     * Removes this device's token from the server; the callback gets the removed token, or
     * TOKEN_NOT_REGISTERED when the server had none.
     */
    public static void unregisterToken(Context context, UnregisterTokenCallback callback) {
        final CynoVioPushConfiguration config = configuration;
        if (config == null) {
            callback.onUnregister(notInitialized(), null);
            return;
        }
        final String deviceId = PushPreferences.getPreferences(context).getDeviceId();
        executor.execute(() -> {
            try {
                final JSONObject removed = call(config, "DELETE", deviceId, null).optJSONObject("token");
                final PushResult result = removed != null ? PushResult.SUCCESS
                        : new PushResult(PushResult.TOKEN_NOT_REGISTERED, "No token is registered.", null);
                mainHandler.post(() -> callback.onUnregister(result, removed != null ? removed.optString("token") : null));
            } catch (IOException | JSONException e) {
                mainHandler.post(() -> callback.onUnregister(serverError(e), null));
            }
        });
    }

    /**
     * Called by the push type's message service for each message. Shown as a notification unless
     * the app is in the foreground and the default options do not enable foreground
     * notifications; the receive listener gets it either way.
     */
    public static void onMessageReceived(Context context, CynoVioPushMessage message) {
        final boolean foreground = isForeground(context);
        CynoVioNotificationOptions options = CynoVioNotification.getDefaultOptions(context);
        if (options == null) {
            options = CynoVioNotificationOptions.newDefaultOptions();
        }
        PushLog.d(TAG, "onMessageReceived(" + message + ", foreground=" + foreground + ")");
        if (!foreground || options.isForegroundEnabled()) {
            CynoVioNotification.notify(context, message, options);
        }
        final OnReceiveMessageListener listener = receiveListener;
        if (listener != null) {
            mainHandler.post(() -> listener.onReceive(message, foreground));
        }
    }

    private static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    private static PushResult notInitialized() {
        return new PushResult(PushResult.NOT_INITIALIZE, "CynoVioPush is not initialized.", null);
    }

    private static PushResult serverError(Exception e) {
        PushLog.w(TAG, "Push server call failed", e);
        return new PushResult(PushResult.API_SERVER_ERROR, e.getMessage(), e);
    }

    /**
     * The configuration's address, else the System property, else the zone's own.
     */
    static String getServerUrl(CynoVioPushConfiguration config) {
        if (!TextUtil.isEmpty(config.getServerUrl())) {
            return config.getServerUrl();
        }
        String property = System.getProperty(SERVER_URL_PROPERTY);
        if (!TextUtil.isEmpty(property)) {
            return property;
        }
        ServiceZone zone = config.getServiceZone();
        return zone == ServiceZone.ALPHA ? "https://alpha-api-push.cynovio.com"
                : zone == ServiceZone.BETA ? "https://beta-api-push.cynovio.com" : "https://api-push.cynovio.com";
    }

    /**
     * One call on this device's token; the answer's body when its header says success, else an
     * IOException with the server's code and message.
     */
    private static JSONObject call(CynoVioPushConfiguration config, String method, String deviceId, JSONObject body)
            throws IOException, JSONException {
        String url = getServerUrl(config) + "/push/v2.4/appkeys/" + config.getAppKey() + "/tokens?deviceId=" + deviceId;
        Request request = new Request.Builder().url(url)
                .method(method, body != null ? RequestBody.create(body.toString(), JSON) : null)
                .build();
        try (Response response = client.newCall(request).execute()) {
            JSONObject answer = new JSONObject(response.body() != null ? response.body().string() : "{}");
            JSONObject header = answer.optJSONObject("header");
            if (header == null || !header.optBoolean("isSuccessful")) {
                throw new IOException("HTTP " + response.code() + ", " + (header != null
                        ? header.optInt("resultCode") + " " + header.optString("resultMessage") : "no header"));
            }
            return answer;
        }
    }
}
