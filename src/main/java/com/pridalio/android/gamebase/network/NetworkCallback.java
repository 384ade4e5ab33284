package com.pridalio.android.gamebase.network;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.task.Task;

/**
 * The result of one request sent through NetworkManager: the reply and a null exception, or a
 * null reply and the transport error. A reply may still be a server-side failure
 * ({@link NetworkResponse#isSuccessful()}).
 */
public interface NetworkCallback {
    void onResponse(Task task, NetworkResponse response, GamebaseException exception);
}
