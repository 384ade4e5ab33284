package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * How a received push is shown as a notification: in the foreground too or not, badge, sound,
 * priority (NotificationCompat's PRIORITY_ values) and the small icon's drawable name (null: the
 * app's icon).
 */
public class GamebaseNotificationOptions extends ValueObject {
    public boolean foregroundEnabled;
    public boolean badgeEnabled;
    public boolean soundEnabled;
    public int priority;
    public String smallIconName;

    /**
     * The options from their JSON form (toString's); null when it is unreadable.
     */
    public static GamebaseNotificationOptions from(String jsonString) {
        try {
            return fromJson(jsonString, GamebaseNotificationOptions.class);
        } catch (Exception e) {
            Logger.w("GamebaseNotificationOptions", "Unreadable options: " + jsonString);
            return null;
        }
    }
}
