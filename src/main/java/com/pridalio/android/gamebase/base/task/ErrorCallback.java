/*
 * Receives the failing Task together with the GamebaseException describing the error.
 */
package com.pridalio.android.gamebase.base.task;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface ErrorCallback {
	void onError(Task task, GamebaseException exception);
}
