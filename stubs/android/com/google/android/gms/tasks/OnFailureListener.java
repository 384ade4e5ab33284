/*
 * Stand-in for Google Play services' OnFailureListener (com.google.android.gms.tasks, not served here).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
