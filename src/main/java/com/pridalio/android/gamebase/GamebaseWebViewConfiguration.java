/*
 * Immutable web view options are made only through the Builder. build copies the builder's current
 * title and flag, so changing the builder afterwards does not affect an object already built.
 */
package com.pridalio.android.gamebase;

/**
 * How openWebView shows its page: the title, and whether the page's navigation bar shows.
 */
public final class GamebaseWebViewConfiguration {
    private final String title;
    private final boolean navigationBarVisible;

    private GamebaseWebViewConfiguration(String title, boolean navigationBarVisible) {
        this.title = title;
        this.navigationBarVisible = navigationBarVisible;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getTitle() {
        return title;
    }

    public boolean isNavigationBarVisible() {
        return navigationBarVisible;
    }

    public static final class Builder {
        private String title;
        /**
         * The navigation bar is shown unless it is turned off, and the title stays null unless it
         * is set.
         */
        private boolean navigationBarVisible = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNavigationBarVisible(boolean visible) {
            this.navigationBarVisible = visible;
            return this;
        }

        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(title, navigationBarVisible);
        }
    }
}
