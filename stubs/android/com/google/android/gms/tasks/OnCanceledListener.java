/*
 * Stand-in for Google Play services' OnCanceledListener (com.google.android.gms.tasks, not served here).
 */
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
