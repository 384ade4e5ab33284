/*
 * Immutable settings that initialize stores in static state and that every server call reads. The
 * app key and zone choose the server path and address, the language feeds registration, and the
 * optional server address overrides both other sources in getServerUrl. They are built only
 * through the nested builder, whose defaults are the REAL zone with no language and no address.
 */
package com.cynovio.android.push;

import android.content.Context;

import com.cynovio.android.ServiceZone;

/**
 * What the push library is initialized with: the app key, the zone, the language that pushes are
 * sent in and, optionally, the push server's address (see CynoVioPush.SERVER_URL_PROPERTY).
 */
public final class CynoVioPushConfiguration {
    private final Context context;
    private final String appKey;
    private final ServiceZone serviceZone;
    private final String language;
    private final String serverUrl;

    private CynoVioPushConfiguration(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        serviceZone = builder.serviceZone;
        language = builder.language;
        serverUrl = builder.serverUrl;
    }

    public static Builder newBuilder(Context context, String appKey) {
        return new Builder(context, appKey);
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public String getLanguage() {
        return language;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String toString() {
        return "CynoVioPushConfiguration{appKey='" + appKey + "', zone=" + serviceZone + ", language='" + language
                + "', serverUrl='" + serverUrl + "'}";
    }

    public static final class Builder {
        private final Context context;
        private final String appKey;
        private ServiceZone serviceZone = ServiceZone.REAL;
        private String language;
        private String serverUrl;

        private Builder(Context context, String appKey) {
            // The application context is kept instead of the given one, because this configuration
            // ends up in a static field and would otherwise keep an activity alive.
            this.context = context.getApplicationContext();
            // The app key is not checked here; initialize rejects an empty one.
            this.appKey = appKey;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * A null or empty language leaves registerToken to send the device locale's language.
         */
        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * null leaves the address to the system property, else the zone's own.
         */
        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public CynoVioPushConfiguration build() {
            return new CynoVioPushConfiguration(this);
        }
    }
}
