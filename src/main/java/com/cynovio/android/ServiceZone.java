package com.cynovio.android;

/**
 * The zone of the cloud services that a module talks to.
 */
public enum ServiceZone {
    ALPHA,
    BETA,
    REAL
}
