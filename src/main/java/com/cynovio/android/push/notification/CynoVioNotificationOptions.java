/*
 * Immutable display settings for pushes, made only through its Builder. newDefaultOptions builds
 * the Builder's starting values, and buildUpon copies an instance back into a Builder for changes.
 * toJsonString and fromJsonString carry the five fields through PushPreferences as JSON under
 * their own names.
 */
package com.cynovio.android.push.notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How received pushes are shown: the priority, the small icon (a resource id, 0 for the app's
 * icon), whether they show while the app is in the foreground, and badge and sound.
 */
public final class CynoVioNotificationOptions {
    private final int priority;
    private final int smallIcon;
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final boolean soundEnabled;

    /**
     * The values are copied out of the builder, so changing that builder later leaves options
     * already built untouched.
     */
    private CynoVioNotificationOptions(Builder builder) {
        priority = builder.priority;
        smallIcon = builder.smallIcon;
        foregroundEnabled = builder.foregroundEnabled;
        badgeEnabled = builder.badgeEnabled;
        soundEnabled = builder.soundEnabled;
    }

    /**
     * Default priority, the app's icon, no foreground notifications, badge and sound on.
     */
    public static CynoVioNotificationOptions newDefaultOptions() {
        // The priority left at 0 here equals NotificationCompat.PRIORITY_DEFAULT.
        return new Builder().build();
    }

    /**
     * Returns a new Builder holding this instance's values, so its setters change a copy and this
     * instance stays as it is.
     */
    public Builder buildUpon() {
        Builder builder = new Builder();
        builder.priority = priority;
        builder.smallIcon = smallIcon;
        builder.foregroundEnabled = foregroundEnabled;
        builder.badgeEnabled = badgeEnabled;
        builder.soundEnabled = soundEnabled;
        return builder;
    }

    public int getPriority() {
        return priority;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Returns null when JSONObject refuses a value; setDefaultOptions then stores null, which
     * clears the stored options.
     */
    String toJsonString() {
        try {
            return new JSONObject().put("priority", priority).put("smallIcon", smallIcon)
                    .put("foregroundEnabled", foregroundEnabled).put("badgeEnabled", badgeEnabled)
                    .put("soundEnabled", soundEnabled).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * All five keys are required: a missing key or a wrong type throws JSONException, which
     * getDefaultOptions turns into null rather than filling in defaults.
     */
    static CynoVioNotificationOptions fromJsonString(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        Builder builder = new Builder();
        builder.priority = json.getInt("priority");
        builder.smallIcon = json.getInt("smallIcon");
        builder.foregroundEnabled = json.getBoolean("foregroundEnabled");
        builder.badgeEnabled = json.getBoolean("badgeEnabled");
        builder.soundEnabled = json.getBoolean("soundEnabled");
        return builder.build();
    }

    /**
     * The constructor is private, so code outside CynoVioNotificationOptions can get a Builder
     * only from buildUpon.
     */
    public static final class Builder {
        private int priority;
        /**
         * 0 stands for the app's icon, and notify falls back to a platform icon if the app has
         * none.
         */
        private int smallIcon;
        private boolean foregroundEnabled;
        /**
         * Badge and sound start on; foreground starts off and priority starts at 0.
         */
        private boolean badgeEnabled = true;
        private boolean soundEnabled = true;

        private Builder() {
        }

        /**
         * One of NotificationCompat's PRIORITY_ values.
         */
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder enableForeground(boolean enable) {
            foregroundEnabled = enable;
            return this;
        }

        public Builder enableBadge(boolean enable) {
            badgeEnabled = enable;
            return this;
        }

        public Builder enableSound(boolean enable) {
            soundEnabled = enable;
            return this;
        }

        public CynoVioNotificationOptions build() {
            return new CynoVioNotificationOptions(this);
        }
    }
}
