package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Which pushes the user agreed to, and in which language they come.
 */
public class PushConfiguration extends ValueObject {
    public boolean pushEnabled;
    public boolean adAgreement;
    public boolean adAgreementNight;
    public String displayLanguageCode;
}
