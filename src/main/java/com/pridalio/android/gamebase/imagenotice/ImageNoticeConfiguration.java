/*
 * Holds the image-notice options. Builder starts from defaults, and build fixes the values in an
 * immutable object.
 */
package com.pridalio.android.gamebase.imagenotice;

/**
 * How image notices show: the colour behind them and how long a request may take.
 */
public final class ImageNoticeConfiguration {
    private final int backgroundColor;
    private final long timeoutMillis;

    private ImageNoticeConfiguration(int backgroundColor, long timeoutMillis) {
        this.backgroundColor = backgroundColor;
        this.timeoutMillis = timeoutMillis;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public static final class Builder {
        /**
         * An ARGB value; the default has alpha 0x80 over black. ImageNoticeManager sends it as
         * RRGGBBAA hex.
         */
        private int backgroundColor = 0x80000000;
        /**
         * In milliseconds. ImageNoticeManager rounds it up to whole seconds, with at least 1, so
         * any value of 0 or less acts as 1 second.
         */
        private long timeoutMillis = 5000L;

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setTimeout(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public ImageNoticeConfiguration build() {
            return new ImageNoticeConfiguration(backgroundColor, timeoutMillis);
        }
    }
}
