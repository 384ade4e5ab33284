package com.pridalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridalio.stubs.AppSetup;
import com.pridalio.stubs.GameServer;
import com.pridalio.stubs.LogCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the example under Robolectric: it starts the stand-in servers on 127.0.0.1, starts the
 * app (its init provider), then the example activity, and waits for its results. It is run by the
 * README's example command (the "example" profile), not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private static final CountDownLatch finished = new CountDownLatch(1);

    static void done() {
        finished.countDown();
    }

    @Test
    public void runExample() throws Exception {
        LogCollector collector = LogCollector.start(0);
        System.setProperty("cynovio.logger.url", collector.getUrl());
        GameServer server = new GameServer(new AppSetup("example-app").setAppTypeCode("GAME")
                .addIdP("guest", "guest-client").addStore("GG", "store-gg")).start(0);
        System.setProperty("example.server.url", server.getUrl());
        try {
            RuntimeEnvironment.getApplication().getContentResolver()
                    .acquireContentProviderClient("com.pridalio.android.gamebase.gamebaseinitprovider").close();
            Robolectric.buildActivity(ExampleActivity.class).setup();
            long end = System.currentTimeMillis() + 30_000;
            while (!finished.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.close();
            collector.stop();
        }
    }
}
