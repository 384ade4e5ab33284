package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.StartFixture;
import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.concurrent.CountDownLatch;

/**
 * One callback's outcome, for the auth tests: pass it as the callback, then await().
 */
final class Outcome<T> implements GamebaseDataCallback<T>, GamebaseCallback {
    private final CountDownLatch done = new CountDownLatch(1);
    T data;
    GamebaseException error;

    @Override
    public void onCallback(T data, GamebaseException exception) {
        this.data = data;
        this.error = exception;
        done.countDown();
    }

    @Override
    public void onCallback(GamebaseException exception) {
        onCallback(null, exception);
    }

    /** Idles the main looper until the callback came; gives back the data. */
    T await() throws InterruptedException {
        StartFixture.await(done);
        return data;
    }

    boolean isDone() {
        return done.getCount() == 0;
    }
}
