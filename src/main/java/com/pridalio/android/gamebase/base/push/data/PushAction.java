package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A tap on one of a push notification's buttons: the button's id and type and the message.
 */
public class PushAction extends ValueObject {
    public String actionId;
    public String actionType;
    public PushMessage message;
}
