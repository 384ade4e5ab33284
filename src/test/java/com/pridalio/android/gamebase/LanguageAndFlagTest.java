/*
 * Checks the display language and the flag on the static facade under Robolectric. A language set
 * before any successful initialize is dropped. After initialize, a set code overrides the device
 * locale until an empty code resets it. A language given in the configuration is applied and also
 * sent as the lang parameter of the launching request. setUp takes the shared server and a fresh
 * activity from StartFixture.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.stubs.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndFlagTest {
    private Activity activity;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = StartFixture.server();
        activity = StartFixture.activity();
    }

    @Test
    public void displayLanguageIsRefusedBeforeInitializeThenSetAndSentToTheServer() throws Exception {
        // The server does not know this app id, so initialize fails, and the set call just after
        // it has no effect: the getter still gives null.
        StartFixture.initialize(activity, "unknown-app", null);
        Gamebase.setDisplayLanguageCode("ja");
        assertNull(Gamebase.getDisplayLanguageCode());

        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        // Once initialize succeeds, the getter falls back to the device locale's language when no
        // code has been set.
        assertEquals(Locale.getDefault().getLanguage(), Gamebase.getDisplayLanguageCode());
        Gamebase.setDisplayLanguageCode("ko");
        assertEquals("ko", Gamebase.getDisplayLanguageCode());
        // An empty code is not stored as a value; it clears the override, so the getter returns to
        // the locale language.
        Gamebase.setDisplayLanguageCode("");
        assertEquals(Locale.getDefault().getLanguage(), Gamebase.getDisplayLanguageCode());

        // The configuration's language is set at initialize and goes with the launching request.
        GamebaseConfiguration configuration = GamebaseConfiguration.newBuilder(StartFixture.APP_ID, "1.0.0", "GG")
                .setServerUrl(server.getUrl()).setDisplayLanguageCode("fr").build();
        CountDownLatch done = new CountDownLatch(1);
        Gamebase.initialize(activity, configuration, (info, error) -> done.countDown());
        StartFixture.await(done);
        assertEquals("fr", Gamebase.getDisplayLanguageCode());
        List<JSONObject> received = server.getReceived();
        // Reads the newest request the server received, which the next assertion expects to be the
        // launching call made by this initialize.
        JSONObject last = received.get(received.size() - 1);
        assertEquals("getLaunching", last.getString("apiId"));
        assertEquals("fr", last.getJSONObject("parameters").getString("lang"));
    }

    @Test
    public void flagIsSetAndCleared() {
        // The flag reads false at the start, and each set call is then reflected in both
        // directions.
        assertFalse(Gamebase.getFlag());
        Gamebase.setFlag(true);
        assertTrue(Gamebase.getFlag());
        Gamebase.setFlag(false);
        assertFalse(Gamebase.getFlag());
    }
}
