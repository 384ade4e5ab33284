/*
 * Holds the start-up settings a game passes to initialize; they are built in one pass by the
 * nested Builder and are all final afterwards. newBuilder fixes the app id, app version and store
 * code, which no setter can change. Every other setting starts at a Builder default and may be
 * overridden by chained setters. build() first packs the three popup switches into a
 * UIPopupConfiguration and then copies each builder field into a new GamebaseConfiguration.
 */
package com.pridalio.android.gamebase;

/**
 * What a game starts Gamebase with. The app id, app version and store code are required; the
 * server URL (the game server's gateway, a ws:// or wss:// URL) falls back to GamebaseSystemInfo's
 * when it is not set.
 */
public final class GamebaseConfiguration {
    private final String appId;
    private final String appVersion;
    private final String storeCode;
    private final String zoneType;
    private final String serverUrl;
    private final String serverApiVersion;
    private final String gameEngine;
    private final String displayLanguageCode;
    private final String pushType;
    private final UIPopupConfiguration popupConfiguration;

    /**
     * Reached only from Builder.build. Because it copies builder state, setter calls made later on
     * the same Builder do not alter an instance that was already built.
     */
    private GamebaseConfiguration(Builder builder) {
        appId = builder.appId;
        appVersion = builder.appVersion;
        storeCode = builder.storeCode;
        zoneType = builder.zoneType;
        serverUrl = builder.serverUrl;
        serverApiVersion = builder.serverApiVersion;
        gameEngine = builder.gameEngine;
        displayLanguageCode = builder.displayLanguageCode;
        pushType = builder.pushType;
        // Reads the field that build() sets just before calling this constructor, and that order
        // is what keeps it non-null.
        popupConfiguration = builder.popupConfiguration;
    }

    /**
     * These three values land in final Builder fields, so this is the only place they can be set.
     */
    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getZoneType() {
        return zoneType;
    }

    /**
     * Null unless setServerUrl was called on the Builder.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    public String getGameEngine() {
        return gameEngine;
    }

    public String getDisplayLanguageCode() {
        // Null unless setDisplayLanguageCode was called on the Builder.
        return displayLanguageCode;
    }

    public String getPushType() {
        return pushType;
    }

    public UIPopupConfiguration getUIPopupConfiguration() {
        return popupConfiguration;
    }

    /**
     * Which of Gamebase's own popups may show: none unless enablePopup is on, then each by its
     * own switch.
     */
    public static final class UIPopupConfiguration {
        public final boolean enablePopup;
        public final boolean enableLaunchingStatusPopup;
        public final boolean enableBanPopup;

        /**
         * Package-private, so games get instances only through Builder.build() and then read the
         * public final fields.
         */
        UIPopupConfiguration(boolean enablePopup, boolean enableLaunchingStatusPopup, boolean enableBanPopup) {
            this.enablePopup = enablePopup;
            this.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
            this.enableBanPopup = enableBanPopup;
        }
    }

    public static final class Builder {
        private final String appId;
        private final String appVersion;
        private final String storeCode;
        /**
         * Each default in this block applies when its matching setter is never called. serverUrl
         * and displayLanguageCode have no default and stay null.
         */
        private String zoneType = "real";
        private String serverUrl;
        private String serverApiVersion = "v1.3.0";
        private String gameEngine = "NATIVE";
        private String displayLanguageCode;
        private String pushType = "FCM";
        /**
         * Popups are off by default while both per-popup switches start on, so calling
         * enablePopup(true) alone enables both the launching-status popup and the ban popup.
         */
        private boolean enablePopup = false;
        private boolean enableLaunchingStatusPopup = true;
        private boolean enableBanPopup = true;

        private Builder(String appId, String appVersion, String storeCode) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.storeCode = storeCode;
        }

        public Builder setZoneType(String zoneType) {
            this.zoneType = zoneType;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setServerApiVersion(String serverApiVersion) {
            this.serverApiVersion = serverApiVersion;
            return this;
        }

        public Builder setGameEngine(String gameEngine) {
            this.gameEngine = gameEngine;
            return this;
        }

        public Builder setDisplayLanguageCode(String displayLanguageCode) {
            this.displayLanguageCode = displayLanguageCode;
            return this;
        }

        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder enablePopup(boolean enable) {
            this.enablePopup = enable;
            return this;
        }

        public Builder enableLaunchingStatusPopup(boolean enable) {
            this.enableLaunchingStatusPopup = enable;
            return this;
        }

        public Builder enableBanPopup(boolean enable) {
            this.enableBanPopup = enable;
            return this;
        }

        public GamebaseConfiguration build() {
            // A fresh object is made on each build from the current switches. For example,
            // enablePopup(true) then enableBanPopup(false) gives (true, true, false): the
            // launching-status popup is allowed and the ban popup is not. The assignment must come
            // before the constructor call below, which copies this field.
            popupConfiguration = new UIPopupConfiguration(enablePopup, enableLaunchingStatusPopup, enableBanPopup);
            return new GamebaseConfiguration(this);
        }

        /**
         * Written only by build(). Declaring it after build() makes no difference, since a field
         * is visible to every method of its class.
         */
        private UIPopupConfiguration popupConfiguration;
    }
}
