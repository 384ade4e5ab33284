/*
 * Checks the failure paths of the auth jobs, using AuthJobsTest's initialize, login, logout,
 * started and finishWebLogin. loginError starts a login and runs the given Runnable in place of
 * the sign-in. It then awaits the login, checks that no access token was kept, and returns the
 * error so each test can check its code. The other tests cover a refused stored token, logout
 * while the server drops connections, and a banned login. The ban test walks through the popup,
 * the detail page, and the popup shown again after the page closes.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.StartFixture;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.stubs.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules the auth jobs rest on: each IdP's error paths, refused logins, logout against a
 * failing server, and the ban popup.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {
    private Activity activity;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = StartFixture.server();
        activity = AuthJobsTest.initialize(server);
    }

    private GamebaseException loginError(String provider, Runnable signIn) throws Exception {
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, provider, null, login);
        // The Runnable runs between starting and awaiting, because Google and web logins wait on
        // an activity result.
        signIn.run();
        login.await();
        // No failed login may leave an access token.
        assertNull(Gamebase.getAccessToken());
        return login.error;
    }

    @Test
    public void googleLoginFailsOnACancelledOrFailedSignInAndOnAnEmptyClientId() throws Exception {
        assertEquals(3001, loginError("google", () -> {
            ShadowActivity.IntentForResult signIn = AuthJobsTest.started(activity);
            // A cancelled sign-in result ends the login with 3001 and shows no dialog.
            Gamebase.onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, null);
        }).getCode());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A failed sign-in also shows Play services' error dialog over the login's activity.
        assertEquals(3009, loginError("google", () -> {
            ShadowActivity.IntentForResult signIn = AuthJobsTest.started(activity);
            // A RESULT_OK with an empty intent fails the login with 3009.
            Gamebase.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new android.content.Intent());
        }).getCode());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Registering Google again with an empty client id takes effect only after initializing
        // again.
        StartFixture.app().addIdP("google", "");
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        // The Runnable is empty: this login completes without any sign-in activity result.
        GamebaseException error = loginError("google", () -> { });
        assertEquals(3009, error.getCode());
        // The 3009 error wraps a cause with code 3.
        assertEquals(3, ((GamebaseException) error.getCause()).getCode());
    }

    @Test
    public void aWebLoginWithNeitherSessionNorTokenFailsWith3009() throws Exception {
        // The callback carries only authCode, with no session or token, so the web login fails.
        assertEquals(3009, loginError("appleid", () -> AuthJobsTest.finishWebLogin(activity, "authCode=code-only")).getCode());
    }

    @Test
    public void aLoginRefusedByTheServerKeepsNoToken() throws Exception {
        AuthJobsTest.login(activity, "guest");
        AuthJobsTest.logout(activity);
        Outcome<AuthToken> stale = new Outcome<>();
        // The token stored by the earlier login is refused after the logout, and nothing of it is
        // kept.
        Gamebase.loginForLastLoggedInProvider(activity, stale);
        stale.await();
        assertEquals(GameServer.RESULT_INVALID_TOKEN, stale.error.getCode());
        assertNull(Gamebase.getAccessToken());
        assertNull(Gamebase.getUserId());
    }

    @Test
    public void logoutEndsTheSessionEvenWhenTheServerFails() throws Exception {
        AuthJobsTest.login(activity, "guest");
        // The server now drops connections, so the logout request fails.
        server.setConnectionPolicy(GameServer.ConnectionPolicy.DROP);
        Outcome<Void> logout = new Outcome<>();
        Gamebase.logout(activity, logout);
        logout.await();
        // The callback reports the failure, but the session is cleared anyway.
        assertNotNull(logout.error);
        assertNull(Gamebase.getAccessToken());
        assertNull(Gamebase.getUserId());
    }

    @Test
    public void aBannedLoginShowsTheBanPopupAndItsDetailPage() throws Exception {
        String userId = AuthJobsTest.login(activity, "guest").getUserId();
        AuthJobsTest.logout(activity);
        server.ban(userId, "PERMANENT", 0, 0, "cheating");
        Outcome<LaunchingInfo> initialized = new Outcome<>();
        // Initializing again with popups enabled is what makes the ban popup appear on login.
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder(StartFixture.APP_ID, "1.0.0", "GG")
                .setServerUrl(server.getUrl()).enablePopup(true).build(), initialized);
        initialized.await();

        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, "guest", null, login);
        AlertDialog popup = showingPopup();
        assertEquals("cheating", Gamebase.getBanInfo().message);
        // The positive button opens the ban detail page instead of ending the login.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShadowActivity.IntentForResult detail = AuthJobsTest.started(activity);
        assertEquals("file:///android_asset/Gamebase/html/ban/default-gamebase-banInfo.html", detail.intent.getStringExtra("url"));
        Activity page = Robolectric.buildActivity(WebViewActivity.class, detail.intent).setup().get();
        WebView webView = page.findViewById(R.id.gamebase_webview);
        // getBanInfo with callback=onBanInfo makes the page evaluate onBanInfo(...) with the ban
        // data, including the user id and "Permanent".
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://getBanInfo?callback=onBanInfo");
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onBanInfo(") && script.contains(userId) && script.contains("Permanent"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "gamebase://opencontact?type=loadurl&fallbackUrl=http%3A%2F%2F127.0.0.1%2Fcs");
        assertEquals("http://127.0.0.1/cs", shadowOf(webView).getLastLoadedUrl());
        // Closing the detail page shows the ban popup again as a new dialog.
        Gamebase.onActivityResult(detail.requestCode, Activity.RESULT_CANCELED, null);

        AlertDialog again = showingPopup();
        assertTrue(again != popup);
        // The negative button ends the login with RESULT_BANNED and keeps no token.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        login.await();
        assertEquals(GameServer.RESULT_BANNED, login.error.getCode());
        assertNull(Gamebase.getAccessToken());
    }

    /**
     * This waits up to 20 seconds for a showing dialog, then checks that it is the ban popup by
     * its title.
     */
    private static AlertDialog showingPopup() {
        long end = System.currentTimeMillis() + 20_000;
        AlertDialog dialog;
        while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || !dialog.isShowing()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no popup", System.currentTimeMillis() < end);
        }
        assertEquals("Account suspended", shadowOf(dialog).getTitle().toString());
        return dialog;
    }
}
