/*
 * Public fields filled from the launching data. Each getter returns its field as-is, null
 * included, with no empty default.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The launching data's settings for the SDK itself.
 */
public class LaunchingTcgbClient extends ValueObject {
    public LaunchingStability stability;
    public LaunchingInnerCommonIndicator commonIndicator;

    public LaunchingStability getStability() {
        return stability;
    }

    public LaunchingInnerCommonIndicator getInnerCommonIndicator() {
        return commonIndicator;
    }
}
