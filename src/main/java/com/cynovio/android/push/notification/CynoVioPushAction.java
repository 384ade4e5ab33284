package com.cynovio.android.push.notification;

import com.cynovio.android.push.CynoVioPushMessage;

/**
 * A tap on one of a notification's buttons: the button's id and type, and the message it was on.
 */
public final class CynoVioPushAction {
    private final String actionId;
    private final String actionType;
    private final CynoVioPushMessage message;

    CynoVioPushAction(String actionId, String actionType, CynoVioPushMessage message) {
        this.actionId = actionId;
        this.actionType = actionType;
        this.message = message;
    }

    public String getActionId() {
        return actionId;
    }

    public String getActionType() {
        return actionType;
    }

    public CynoVioPushMessage getMessage() {
        return message;
    }
}
