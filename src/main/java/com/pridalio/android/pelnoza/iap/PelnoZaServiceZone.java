package com.pridalio.android.pelnoza.iap;

/**
 * The zone of the IAP service.
 */
public enum PelnoZaServiceZone {
    ALPHA,
    BETA,
    REAL
}
