package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.StartFixture;
import com.pridalio.android.gamebase.auth.data.AuthToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The auth jobs through the Gamebase facade against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StartFixture.server();
        activity = StartFixture.activity();
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
    }

    @Test
    public void guestLoginThenLogout() throws Exception {
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, "guest", null, login);
        AuthToken token = login.await();
        assertNull(login.error);
        assertNotNull(token.getAccessToken());
        assertEquals(token.getUserId(), Gamebase.getUserId());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());

        Outcome<Void> logout = new Outcome<>();
        Gamebase.logout(activity, logout);
        logout.await();
        assertNull(logout.error);
        assertNull(Gamebase.getUserId());
    }
}
