package com.cynovio.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovio.android.ServiceZone;

import java.util.UUID;

/**
 * What the push library keeps on the device: the app key and zone of the last initialize, this
 * install's device id, and the default notification options (as JSON).
 */
public final class PushPreferences {
    private static final String NAME = "com.cynovio.push";
    private static final String APP_KEY = "appKey";
    private static final String SERVICE_ZONE = "serviceZone";
    private static final String DEVICE_ID = "deviceId";
    private static final String NOTIFICATION_OPTIONS = "notificationOptions";

    private final SharedPreferences preferences;

    private PushPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PushPreferences getPreferences(Context context) {
        return new PushPreferences(context);
    }

    public String getAppKey() {
        return preferences.getString(APP_KEY, null);
    }

    /**
     * null before the first initialize.
     */
    public ServiceZone getServiceZone() {
        String zone = preferences.getString(SERVICE_ZONE, null);
        return zone != null ? ServiceZone.valueOf(zone) : null;
    }

    public void setInitialized(String appKey, ServiceZone zone) {
        preferences.edit().putString(APP_KEY, appKey).putString(SERVICE_ZONE, zone.name()).apply();
    }

    /**
     * Made once per install, then kept: the server keeps this device's token under it.
     */
    public synchronized String getDeviceId() {
        String id = preferences.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    public String getNotificationOptions() {
        return preferences.getString(NOTIFICATION_OPTIONS, null);
    }

    public void setNotificationOptions(String json) {
        preferences.edit().putString(NOTIFICATION_OPTIONS, json).apply();
    }
}
