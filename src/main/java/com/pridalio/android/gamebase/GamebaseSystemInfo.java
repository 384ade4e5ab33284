/*
 * A single process-wide instance holds the values that other code sets (app id, version, zone,
 * engine, server API version, store code, configuration) and reads device values from Android on
 * each call. initialize must run first for the getters that need a context; before it, they return
 * null, and the device key falls back to the guest id. Listeners are told only through
 * setConfiguration, and the display language comes from the GamebaseLanguage once one is given.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.provider.Settings;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.common.BuildConfig;
import com.pridalio.android.gamebase.base.common.DeviceInfo;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app, device, zone, store and language values that requests and reports carry: the device's
 * from Android, the app's from the configuration of the last initialize.
 */
public final class GamebaseSystemInfo {
    /**
     * The gateway used when the configuration gives none; the system property
     * "gamebase.server.url" overrides it.
     */
    static final String DEFAULT_SERVER_URL = "wss://gateway.gamebase.pridalio.com/ws";

    public interface OnSystemInfoListener {
        void onSystemInfoChanged(GamebaseSystemInfo systemInfo);
    }

    private static final GamebaseSystemInfo instance = new GamebaseSystemInfo();

    /**
     * A copy-on-write set: a listener added twice is kept once, and notifyChanged iterates over a
     * snapshot, so listeners may add or remove others while being notified.
     */
    private final Set<OnSystemInfoListener> listeners = new CopyOnWriteArraySet<>();
    private Context context;
    private GamebaseLanguage language;
    private GamebaseConfiguration configuration;
    private String appId;
    private String appVersion;
    private String zoneType;
    private String gameEngine;
    private String serverApiVersion;
    private String storeCode;

    private GamebaseSystemInfo() {
    }

    public static GamebaseSystemInfo getInstance() {
        return instance;
    }

    public void initialize(Context context, GamebaseLanguage language) {
        // Keeps the application context rather than the caller's, so no activity is held.
        this.context = context.getApplicationContext();
        this.language = language;
    }

    public void addOnSystemInfoListener(OnSystemInfoListener listener) {
        listeners.add(listener);
    }

    public void removeAllOnSystemInfoListener() {
        listeners.clear();
    }

    private void notifyChanged() {
        for (OnSystemInfoListener listener : listeners) {
            listener.onSystemInfoChanged(this);
        }
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        this.configuration = configuration;
        // Only this setter notifies listeners. Values from setAppId, setStoreCode and the others
        // reach listeners only if they were set before this call.
        notifyChanged();
    }

    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    public String getZoneType() {
        return zoneType;
    }

    public void setGameEngine(String gameEngine) {
        this.gameEngine = gameEngine;
    }

    public String getGameEngine() {
        return gameEngine;
    }

    public void setServerApiVersion(String serverApiVersion) {
        this.serverApiVersion = serverApiVersion;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getServerUrl() {
        // The system property is read on every call, so setting it later still takes effect.
        return System.getProperty("gamebase.server.url", DEFAULT_SERVER_URL);
    }

    public String getSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public GamebaseLanguage getGamebaseLanguage() {
        return language;
    }

    public String getDisplayLanguageCode() {
        // Before initialize, this falls back to the device's language.
        return language != null ? language.getDisplayLanguageCode() : getDeviceLanguageCode();
    }

    public String getDeviceLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountryCodeOfDevice() {
        return Locale.getDefault().getCountry();
    }

    public String getCountryCodeOfUSIM() {
        // This and the other context-based getters return null until initialize has run.
        return context != null ? DeviceInfo.getSimCountryIso(context) : null;
    }

    public String getNetworkName() {
        return context != null ? DeviceInfo.getNetworkOperator(context) : null;
    }

    public String getNetworkOperatorName() {
        return context != null ? DeviceInfo.getNetworkOperatorName(context) : null;
    }

    public String getDeviceModel() {
        return DeviceInfo.getDeviceModel();
    }

    public String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    public String getOsCodeForGamebaseServer() {
        return DeviceInfo.getPlatformId();
    }

    /**
     * The device's id for the server: Android's id for the app, or a random one kept in the
     * preferences when Android gives none.
     */
    public String getDeviceKey() {
        String androidId = context != null
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        // With no context, a null id or an empty id, the guest id is used instead.
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        return getGuestUUID();
    }

    /**
     * The guest's id on this device: made once, then kept (encrypted) in the preferences.
     */
    public String getGuestUUID() {
        // The first call creates and stores the id; later calls return the stored one for as long
        // as the preferences keep it.
        String uuid = PreferencesUtil.getEncryptedString("guest_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            PreferencesUtil.putEncryptedString("guest_uuid", uuid);
        }
        return uuid;
    }
}
