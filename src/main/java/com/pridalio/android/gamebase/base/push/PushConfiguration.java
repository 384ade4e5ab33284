package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Which pushes the user agreed to, and in which language they come (null or empty: the display
 * language).
 */
public class PushConfiguration extends ValueObject {
    public boolean pushEnabled;
    public boolean adAgreement;
    public boolean adAgreementNight;
    public String displayLanguageCode;

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String displayLanguageCode) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
        this.displayLanguageCode = displayLanguageCode;
    }
}
