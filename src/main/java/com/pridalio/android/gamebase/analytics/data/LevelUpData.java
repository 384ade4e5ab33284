/*
 * Holds a reached user level and its levelUpTime, both set by the constructor and left public and
 * writable.
 */
package com.pridalio.android.gamebase.analytics.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A level the user reached, and when.
 */
public class LevelUpData extends ValueObject {
    public int userLevel;
    public long levelUpTime;

    public LevelUpData(int userLevel, long levelUpTime) {
        this.userLevel = userLevel;
        this.levelUpTime = levelUpTime;
    }
}
