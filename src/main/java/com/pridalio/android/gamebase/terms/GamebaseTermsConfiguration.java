/*
 * Holds one flag that is set through Builder and read with isForceShow. The builder starts the
 * flag false, so building without calling setForceShow leaves it off. Each build returns a new
 * immutable object, so reusing or changing the builder afterwards doesn't affect configurations
 * already built.
 */
package com.pridalio.android.gamebase.terms;

/**
 * How showTerms shows the terms: forced even when already agreed, or only when needed.
 */
public final class GamebaseTermsConfiguration {
    private final boolean forceShow;

    private GamebaseTermsConfiguration(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isForceShow() {
        return forceShow;
    }

    public static final class Builder {
        private boolean forceShow = false;

        public Builder setForceShow(boolean forceShow) {
            this.forceShow = forceShow;
            return this;
        }

        public GamebaseTermsConfiguration build() {
            return new GamebaseTermsConfiguration(forceShow);
        }
    }
}
