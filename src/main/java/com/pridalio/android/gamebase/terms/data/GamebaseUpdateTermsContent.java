package com.pridalio.android.gamebase.terms.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One item of the terms and whether the user agreed to it.
 */
public class GamebaseUpdateTermsContent extends ValueObject {
    public int termsContentSeq;
    public boolean agreed;

    public GamebaseUpdateTermsContent(int termsContentSeq, boolean agreed) {
        this.termsContentSeq = termsContentSeq;
        this.agreed = agreed;
    }
}
