package com.pridalio.android.gamebase.network;

/**
 * The same callback under the name that Kotlin callers use as a SAM constructor:
 * {@code NetworkResponseCallback { task, response, exception -> }}.
 */
@FunctionalInterface
public interface NetworkResponseCallback extends NetworkCallback {
}
