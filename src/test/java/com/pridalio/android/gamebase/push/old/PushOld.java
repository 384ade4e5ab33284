package com.pridalio.android.gamebase.push.old;

import android.content.Context;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.Pushable;

/**
 * Test adapter for the push type "OLD", of another version than the SDK, for PushAdapter's
 * version check (it reads INSTANCE as from a Kotlin object).
 */
public final class PushOld implements Pushable {
    public static final PushOld INSTANCE = new PushOld();

    @Override
    public String getAdapterVersion() {
        return "2.0.0";
    }

    @Override
    public GamebaseException validate(Context context) {
        return null;
    }
}
