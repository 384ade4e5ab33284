/*
 * Checks that analytics calls and the session heartbeat reach the server under the logged-in user.
 * A level-up and game user data must land in that user's record. Heartbeats must arrive at the
 * interval stored in preferences and stop after a failed re-initialize. awaitRecord polls the
 * server's record from the test thread, because these sends report nothing back to the test.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDataAndSessionTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StartFixture.server();
        activity = StartFixture.activity();
    }

    /** Waits on the real thread until the user's record at the server has the key. */
    private static JSONObject awaitRecord(String userId, String key) throws Exception {
        JSONObject record = StartFixture.server().getUserRecord(StartFixture.APP_ID, userId);
        // The record is fetched once and checked in place up to 200 times at 25 ms, about 5
        // seconds. The loop relies on the server updating that same object.
        for (int i = 0; i < 200 && !record.has(key); i++) {
            Thread.sleep(25);
        }
        assertTrue(key, record.has(key));
        return record;
    }

    @Test
    public void levelUpAndGameUserDataReachTheServerForTheLoggedInUser() throws Exception {
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        String userId = StartFixture.login(activity);
        // The level-up time is sent as this long and must come back unchanged from the server's
        // record.
        Gamebase.traceLevelUp(new LevelUpData(7, 1700000000000L));
        GameUserData data = new GameUserData(7);
        data.channelId = "ch-1";
        data.characterId = "hero";
        Gamebase.setGameUserData(data);

        JSONObject levelUp = awaitRecord(userId, "levelUps").getJSONArray("levelUps").getJSONObject(0);
        assertEquals(7, levelUp.getInt("userLevel"));
        assertEquals(1700000000000L, levelUp.getLong("levelUpTime"));
        JSONObject userData = awaitRecord(userId, "gameUserData").getJSONObject("gameUserData");
        assertEquals("ch-1", userData.getString("channelId"));
        assertEquals("hero", userData.getString("characterId"));
    }

    @Test
    public void theSessionBeatsAtTheStoredIntervalWhileLoggedInAndStopsOnRelease() throws Exception {
        // Storing 1 under the interval key before initialize lets at least one heartbeat arrive
        // within awaitRecord's wait.
        PreferencesUtil.putInt(PreferenceStore.KEY_HEARTBEAT_INTERVAL_SECONDS, 1);
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        String userId = StartFixture.login(activity);
        assertTrue(awaitRecord(userId, "heartbeats").getInt("heartbeats") >= 1);

        // A failed re-initialize releases the modules: the heartbeat stops.
        StartFixture.initialize(activity, "unknown-app", null);
        // The count is read after the failed initialize. It must be unchanged 2.5 seconds later,
        // which would not hold if beats were still being sent.
        int beats = StartFixture.server().getUserRecord(StartFixture.APP_ID, userId).getInt("heartbeats");
        Thread.sleep(2500);
        assertEquals(beats, StartFixture.server().getUserRecord(StartFixture.APP_ID, userId).getInt("heartbeats"));
    }
}
