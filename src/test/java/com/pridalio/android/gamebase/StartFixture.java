package com.pridalio.android.gamebase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.stubs.AppSetup;
import com.pridalio.stubs.GameServer;
import com.pridalio.stubs.LogCollector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The stand-in game server and log collector on 127.0.0.1, shared by the tests of the start and
 * of the parts joined to it, and the waits that Robolectric's paused main looper needs.
 */
public final class StartFixture {
    public static final String APP_ID = "start-app";

    private static GameServer gameServer;
    private static LogCollector collector;
    private static AppSetup app;

    private StartFixture() {
    }

    /**
     * Robolectric creates the manifest's content providers when they are first resolved, not
     * before Application.onCreate as Android does: resolving GamebaseInitProvider stands for the
     * app's start.
     */
    public static void startApp() {
        for (String authority : new String[] {"com.pridalio.android.gamebase.gamebaseinitprovider",
                "com.pridalio.android.gamebase.gamebasepushinitprovider"}) {
            RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(authority).close();
        }
    }

    /**
     * Starts the app and, once per test JVM, the servers; the app setup goes back to its plain
     * state each call.
     */
    public static synchronized GameServer server() throws IOException {
        startApp();
        if (gameServer == null) {
            collector = LogCollector.start(0);
            System.setProperty("cynovio.logger.url", collector.getUrl());
            gameServer = new GameServer().start(0);
        }
        app = new AppSetup(APP_ID).setAppTypeCode("GAME").addIdP("guest", "guest-client")
                .addStore("GG", "store-gg").setStability("report-key", true, "DEBUG")
                .setCommonIndicator(true, "policyA");
        gameServer.addApp(app);
        gameServer.setConnectionPolicy(GameServer.ConnectionPolicy.ACCEPT);
        return gameServer;
    }

    public static AppSetup app() {
        return app;
    }

    public static LogCollector collector() {
        return collector;
    }

    public static GamebaseConfiguration configuration(String appId) {
        return GamebaseConfiguration.newBuilder(appId, "1.0.0", "GG").setServerUrl(gameServer.getUrl()).build();
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the main looper until the latch opens, for at most 20 seconds.
     */
    public static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Gamebase.initialize with the given app id against the stand-in; gives back the error, or
     * null with the launching info in the holder.
     */
    public static GamebaseException initialize(Activity activity, String appId, AtomicReference<LaunchingInfo> info) throws Exception {
        AtomicReference<GamebaseException> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Gamebase.initialize(activity, configuration(appId), (data, exception) -> {
            if (info != null) {
                info.set(data);
            }
            error.set(exception);
            done.countDown();
        });
        await(done);
        return error.get();
    }

    /**
     * A guest login through the facade, which must succeed; gives back the user id.
     */
    public static String login(Activity activity) throws Exception {
        AtomicReference<GamebaseException> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Gamebase.login(activity, "guest", null, (token, exception) -> {
            error.set(exception);
            done.countDown();
        });
        await(done);
        assertNull(error.get());
        assertNotNull(Gamebase.getUserID());
        return Gamebase.getUserID();
    }
}
