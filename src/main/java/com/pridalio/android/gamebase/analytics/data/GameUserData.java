package com.pridalio.android.gamebase.analytics.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The user's level and where the user plays.
 */
public class GameUserData extends ValueObject {
    public int userLevel;
    public String channelId;
    public String characterId;
    public String characterClassId;

    public GameUserData(int userLevel) {
        this.userLevel = userLevel;
    }
}
