package com.pridalio.android.gamebase.protocol;

/**
 * What a gamebase://opencontact URL asks for: loadurl loads its fallbackUrl.
 */
public enum OpenContactSchemeType {
    loadurl
}
