package com.pridalio.android.pelnoza.iap;

/**
 * Codes of the stores whose modules are in this build.
 */
public final class PelnoZaStoreCode {
    public static final String GOOGLE_PLAY_STORE = "GG";

    private PelnoZaStoreCode() {
    }
}
