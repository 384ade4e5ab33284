/*
 * Bundles a terms sequence number, a version string and the per-item answers into an immutable
 * holder. Despite its name, newBuilder is a plain factory that calls the private constructor
 * directly. The list is stored as the very reference passed in, with no copy, so later changes to
 * that list show through getContents.
 */
package com.pridalio.android.gamebase.terms.data;

import java.util.List;

/**
 * What updateTerms sends: the terms' sequence and version, and the user's answer to each item.
 */
public final class GamebaseUpdateTermsConfiguration {
    private final int termsSeq;
    private final String termsVersion;
    private final List<GamebaseUpdateTermsContent> contents;

    private GamebaseUpdateTermsConfiguration(int termsSeq, String termsVersion, List<GamebaseUpdateTermsContent> contents) {
        this.termsSeq = termsSeq;
        this.termsVersion = termsVersion;
        this.contents = contents;
    }

    public static GamebaseUpdateTermsConfiguration newBuilder(int termsSeq, String termsVersion, List<GamebaseUpdateTermsContent> contents) {
        return new GamebaseUpdateTermsConfiguration(termsSeq, termsVersion, contents);
    }

    public int getTermsSeq() {
        return termsSeq;
    }

    public String getTermsVersion() {
        return termsVersion;
    }

    public List<GamebaseUpdateTermsContent> getContents() {
        return contents;
    }
}
