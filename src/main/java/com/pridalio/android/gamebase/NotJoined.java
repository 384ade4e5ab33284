package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Interim: the error of a member whose part is not yet joined to the start. Each part's own
 * change replaces its members' use of it; when the last part is in, this class goes.
 */
public final class NotJoined {
    static final int CODE = 999;

    private NotJoined() {
    }

    public static GamebaseException error(String part) {
        return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.NotJoined", CODE,
                "The " + part + " part is not yet joined.");
    }
}
