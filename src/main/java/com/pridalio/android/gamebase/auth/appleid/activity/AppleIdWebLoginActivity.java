package com.pridalio.android.gamebase.auth.appleid.activity;

import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity;

/**
 * The Apple ID web login: the member web login under its own activity.
 */
public class AppleIdWebLoginActivity extends MemberWebViewLoginActivity {
}
