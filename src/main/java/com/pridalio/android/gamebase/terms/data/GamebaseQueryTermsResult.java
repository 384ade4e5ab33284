package com.pridalio.android.gamebase.terms.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * The game's terms as the server keeps them, and the user's answers so far.
 */
public class GamebaseQueryTermsResult extends ValueObject {
    public int termsSeq;
    public String termsVersion;
    public String termsCountryType;
    public List<GamebaseUpdateTermsContent> contents;
}
