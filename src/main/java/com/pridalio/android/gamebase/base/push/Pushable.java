package com.pridalio.android.gamebase.base.push;

import android.content.Context;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * A push type's provider adapter (push.<type>.Push<Type>): its version, which must match the
 * SDK's, and the check of what the app must define for it.
 */
public interface Pushable {
    String getAdapterVersion();

    /**
     * null when the app defines all the adapter needs.
     */
    GamebaseException validate(Context context);
}
