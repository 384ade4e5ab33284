package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * Who makes the renewed values: the server (AUTO) or the user (MANUAL).
 */
public enum RenewalModeType {
    AUTO,
    MANUAL
}
