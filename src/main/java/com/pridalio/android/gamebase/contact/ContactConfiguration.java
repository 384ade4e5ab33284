/*
 * Holds the options for opening the customer-centre page. They are set through Builder and fixed
 * by build. Each field stays null unless its setter was called.
 */
package com.pridalio.android.gamebase.contact;

import java.util.Map;

/**
 * What the customer-centre page is opened with: the user's name for it, extra data, and a path
 * added to its URL.
 */
public final class ContactConfiguration {
    private final String userName;
    private final String additionalURL;
    private final Map<String, String> extraData;

    private ContactConfiguration(Builder builder) {
        userName = builder.userName;
        additionalURL = builder.additionalURL;
        // The map is kept by reference, so later changes to the caller's map show in this
        // configuration. Several configurations built from one builder share that map.
        extraData = builder.extraData;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUserName() {
        return userName;
    }

    public String getAdditionalURL() {
        return additionalURL;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    public static final class Builder {
        private String userName;
        private String additionalURL;
        private Map<String, String> extraData;

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setAdditionalURL(String additionalURL) {
            this.additionalURL = additionalURL;
            return this;
        }

        public Builder setExtraData(Map<String, String> extraData) {
            this.extraData = extraData;
            return this;
        }

        /**
         * May be called more than once. Each result holds the builder's values at that moment.
         */
        public ContactConfiguration build() {
            return new ContactConfiguration(this);
        }
    }
}
