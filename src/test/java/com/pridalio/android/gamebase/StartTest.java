/*
 * Tests app start and initialize through the static facade with Robolectric. It checks that the
 * init provider gave the core singleton the application context. It checks that initialize returns
 * launching info built from the server's app setup and can run again. It checks that an unknown
 * app or a missing context fails initialize, and that a launching status outside 2xx blocks login.
 * It also checks how the status popup setting decides whether a maintenance dialog holds back the
 * initialize callback. setUp takes the shared server from StartFixture, which resets the app setup
 * on every call, and builds a fresh activity.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.stubs.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Activity activity;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = StartFixture.server();
        activity = StartFixture.activity();
    }

    @Test
    public void appStartRunsActiveAppThroughTheInitProvider() {
        assertNotNull(GamebaseCore.getInstance().getContext());
        // The stored context is the application context itself, since its getApplicationContext
        // returns the same object.
        assertSame(GamebaseCore.getInstance().getContext(), GamebaseCore.getInstance().getContext().getApplicationContext());
    }

    @Test
    public void initializeGivesTheServersLaunchingInfoAndStartsAfreshTheSecondTime() throws Exception {
        AtomicReference<LaunchingInfo> info = new AtomicReference<>();
        // The expected values come from the AppSetup in StartFixture.server: type GAME, store GG
        // mapped to store-gg, stability key report-key and first optional policy policyA.
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, info));
        assertTrue(Gamebase.isInitialized());
        assertEquals("GAME", info.get().getAppTypeCode());
        assertEquals(200, info.get().getStatus().getCode());
        assertEquals("store-gg", info.get().getIapIdMap().get("GG"));
        assertEquals("report-key", info.get().getTcgbClient().getStability().getAppKey());
        assertEquals("policyA", info.get().getTcgbClient().getInnerCommonIndicator().getOptionalPolicies().get(0));

        // Changing the setup between calls shows that the second initialize fetches launching data
        // again rather than reusing the first result.
        StartFixture.app().setAppTypeCode("GAME2");
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, info));
        assertTrue(Gamebase.isInitialized());
        assertEquals("GAME2", info.get().getAppTypeCode());
    }

    @Test
    public void aRefusedInitializeEndsInTheServersErrorAndLeavesGamebaseUninitialized() throws Exception {
        GamebaseException error = StartFixture.initialize(activity, "unknown-app", null);
        assertNotNull(error);
        assertEquals(GameServer.RESULT_UNKNOWN_APP, error.getCode());
        assertFalse(Gamebase.isInitialized());
    }

    @Test
    public void aLaunchingStatusThatIsNot2xxStopsLoginWith3701() throws Exception {
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        // The status changes only after initialize has succeeded, so login is what meets the 303.
        // It fails with 3701 and keeps the server's 303 as the cause.
        StartFixture.app().setStatus(303, "INSPECTING_SERVICE");
        AtomicReference<GamebaseException> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Gamebase.login(activity, "guest", null, (AuthToken token, GamebaseException e) -> {
            error.set(e);
            done.countDown();
        });
        StartFixture.await(done);
        assertEquals(3701, error.get().getCode());
        assertEquals(303, ((GamebaseException) error.get().getCause()).getCode());
    }

    /** Initialize under the status popup switch; the callback's launching data lands in info. */
    private CountDownLatch initializeWithStatusPopup(boolean enable, AtomicReference<LaunchingInfo> info) {
        CountDownLatch done = new CountDownLatch(1);
        // enablePopup stays true in both tests; only the launching-status popup switch differs.
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder(StartFixture.APP_ID, "1.0.0", "GG").setServerUrl(server.getUrl())
                .enablePopup(true).enableLaunchingStatusPopup(enable).build(), (data, e) -> {
            info.set(data);
            done.countDown();
        });
        return done;
    }

    @Test
    public void aMaintenanceStatusIsShownWithItsMessageAndInitializeAnswersWhenTheDialogCloses() throws Exception {
        StartFixture.app().setMaintenance("Back at 10:00", "http://127.0.0.1/maintenance");
        AtomicReference<LaunchingInfo> info = new AtomicReference<>();
        CountDownLatch done = initializeWithStatusPopup(true, info);
        long end = System.currentTimeMillis() + 20_000;
        // The dialog is shown from the main looper, which Robolectric keeps paused, so the loop
        // idles the looper until a dialog appears or 20 seconds pass.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Back at 10:00", shadowOf(dialog).getMessage().toString());
        // The count is still 1, so the initialize callback has not run while the dialog is open.
        assertEquals(1, done.getCount());
        // Clicking the positive button closes the dialog; only then does the callback run with the
        // 303 launching info.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFixture.await(done);
        assertEquals(303, info.get().getStatus().getCode());
    }

    @Test
    public void withTheStatusPopupOffInitializeAnswersAtOnceWithoutADialog() throws Exception {
        StartFixture.app().setMaintenance("Back at 10:00", "http://127.0.0.1/maintenance");
        AtomicReference<LaunchingInfo> info = new AtomicReference<>();
        StartFixture.await(initializeWithStatusPopup(false, info));
        assertEquals(303, info.get().getStatus().getCode());
        // With the switch off, the callback still gets the 303 status, but no dialog is ever
        // created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void initializeWithoutActiveAppEndsInError32() throws Exception {
        // Reflection clears the core's private appContext and the PreferencesUtil singleton, so
        // initialize runs as if no app start had happened. Both are restored in finally so later
        // tests in this JVM see the normal state.
        Field appContext = GamebaseCore.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        Field preferences = PreferencesUtil.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        Object savedContext = appContext.get(GamebaseCore.getInstance());
        Object savedPreferences = preferences.get(null);
        appContext.set(GamebaseCore.getInstance(), null);
        preferences.set(null, null);
        try {
            GamebaseException error = StartFixture.initialize(activity, StartFixture.APP_ID, null);
            // initialize reports code 32 through its callback rather than throwing, and the facade
            // stays uninitialized.
            assertEquals(32, error.getCode());
            assertFalse(Gamebase.isInitialized());
        } finally {
            appContext.set(GamebaseCore.getInstance(), savedContext);
            preferences.set(null, savedPreferences);
        }
    }
}
