package com.pridalio.android.gamebase.toastlogger;

/**
 * What a game starts the logger with: its app key on the log collector and, optionally, the
 * collector's address (else the cloud logger's "cynovio.logger.url" property, else its default).
 */
public class LoggerConfiguration {
    private final String appKey;
    private final String collectorUrl;

    private LoggerConfiguration(Builder builder) {
        appKey = builder.appKey;
        collectorUrl = builder.collectorUrl;
    }

    public static Builder newBuilder(String appKey) {
        return new Builder(appKey);
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * null when not set.
     */
    public String getCollectorUrl() {
        return collectorUrl;
    }

    public static class Builder {
        private final String appKey;
        private String collectorUrl;

        private Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder setCollectorUrl(String collectorUrl) {
            this.collectorUrl = collectorUrl;
            return this;
        }

        public LoggerConfiguration build() {
            return new LoggerConfiguration(this);
        }
    }
}
