package com.pridalio.android.gamebase.protocol;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.task.Task;
import com.pridalio.android.gamebase.network.NetworkResponse;

/**
 * Told once per request sent through WebSocketClient: with the reply, or with null and the error.
 */
public interface WebSocketCallback {
    void onResponse(Task client, NetworkResponse response, GamebaseException exception);
}
