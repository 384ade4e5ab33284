/*
 * An immutable set of three consent flags: registerToken sends them to the push server, and
 * TokenInfo rebuilds them from the server's answer. The builder fixes the notification flag when
 * it is created and lets the two advertisement flags be set before build.
 */
package com.cynovio.android.push;

/**
 * Which pushes the user agreed to receive: notifications at all, advertisements, and
 * advertisements at night.
 */
public final class CynoVioPushAgreement {
    private final boolean allowNotifications;
    private final boolean allowAdvertisements;
    private final boolean allowNightAdvertisements;

    private CynoVioPushAgreement(Builder builder) {
        allowNotifications = builder.allowNotifications;
        allowAdvertisements = builder.allowAdvertisements;
        allowNightAdvertisements = builder.allowNightAdvertisements;
    }

    /**
     * The notification flag must be chosen here; both advertisement flags start false until set.
     */
    public static Builder newBuilder(boolean allowNotifications) {
        return new Builder(allowNotifications);
    }

    public boolean allowNotifications() {
        return allowNotifications;
    }

    public boolean allowAdvertisements() {
        return allowAdvertisements;
    }

    public boolean allowNightAdvertisements() {
        return allowNightAdvertisements;
    }

    @Override
    public String toString() {
        return "CynoVioPushAgreement{notifications=" + allowNotifications + ", ad=" + allowAdvertisements
                + ", nightAd=" + allowNightAdvertisements + "}";
    }

    public static final class Builder {
        private final boolean allowNotifications;
        private boolean allowAdvertisements;
        private boolean allowNightAdvertisements;

        private Builder(boolean allowNotifications) {
            this.allowNotifications = allowNotifications;
        }

        public Builder setAllowAdvertisements(boolean allow) {
            allowAdvertisements = allow;
            return this;
        }

        public Builder setAllowNightAdvertisements(boolean allow) {
            allowNightAdvertisements = allow;
            return this;
        }

        /**
         * Each build copies the builder's current values, so the builder can be changed and built
         * again without affecting agreements built earlier.
         */
        public CynoVioPushAgreement build() {
            return new CynoVioPushAgreement(this);
        }
    }
}
