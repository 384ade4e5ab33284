/*
 * Stand-in for Google Play services' Tasks (com.google.android.gms.tasks, not served here): makes
 * the completed tasks that the sign-in stand-in answers with.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null, false);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception, false);
    }
}
