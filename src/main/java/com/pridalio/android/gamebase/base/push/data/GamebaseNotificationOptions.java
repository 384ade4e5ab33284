package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How a received push is shown as a notification.
 */
public class GamebaseNotificationOptions extends ValueObject {
    public boolean foregroundEnabled;
    public boolean badgeEnabled;
    public boolean soundEnabled;
    public int priority;
}
