/*
 * Robolectric tests for Logger against a local LogCollector. They check the fields common to every
 * log plus the user's fields at each level, level filtering, and listener callbacks for success,
 * an HTTP error and an unreachable collector. Each test gets a new collector. Teardown stops it
 * and clears the user id, which is set through a static SDK call and so would otherwise carry into
 * the next test.
 */
package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.cynovio.android.CynoVioSdk;
import com.pridalio.stubs.LogCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * Upper bound for each wait on the collector or on the listener queue, in milliseconds.
     */
    private static final long TIMEOUT_MS = 10000;

    private LogCollector collector;
    private Application app;

    @Before
    public void setUp() throws Exception {
        collector = LogCollector.start(0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clears the user set in the first test so "user-7" cannot leak into other tests.
        CynoVioSdk.setUserId(null);
        collector.stop();
    }

    @Test
    public void eachLevelReachesTheCollectorWithCommonAndUserFields() throws Exception {
        // Set before logging so every entry, the crash entry included, carries userId "user-7".
        CynoVioSdk.setUserId("user-7");
        final Logger logger = new Logger(app, "app-key-1", collector.getUrl());
        logger.setUserField("world", "w1");
        // The check against LogLevel.values()[i] assumes DEBUG, INFO, WARN, ERROR and FATAL are
        // the first five levels in that order, with FATAL at index 4 for the crash entry.
        final LogLevel[] levels = {LogLevel.DEBUG, LogLevel.INFO, LogLevel.WARN, LogLevel.ERROR};
        for (LogLevel level : levels) {
            // "stage" is the level's ordinal, so entry i must hold i, e.g. WARN gives 2.
            logger.log(level, "message " + level, Map.of("stage", level.ordinal()));
        }
        final LogEntry crash = new LogEntry("CRASH", LogLevel.FATAL, "boom");
        crash.setSessionId("session-3");
        crash.putField("crashStyle", "android-java");
        logger.log(crash);

        // Entries are checked by position, so this relies on the collector keeping send order.
        final List<JSONObject> got = collector.awaitEntries(5, TIMEOUT_MS);
        assertEquals(5, got.size());
        for (int i = 0; i < 5; i++) {
            final JSONObject json = got.get(i);
            assertEquals("app-key-1", json.getString("appKey"));
            assertEquals("AOS", json.getString("platform"));
            assertEquals(Build.VERSION.RELEASE, json.getString("osVersion"));
            assertEquals(app.getPackageName(), json.getString("packageName"));
            assertEquals(CynoVioSdk.getSdkVersion(), json.getString("sdkVersion"));
            assertEquals("user-7", json.getString("userId"));
            assertEquals("w1", json.getString("world"));
            assertEquals(LogLevel.values()[i].name(), json.getString("logLevel"));
            // Every entry gets a transaction id; for the crash entry it must equal the entry's own
            // id.
            assertNotNull(json.getString("transactionId"));
            if (i < 4) {
                assertEquals("message " + levels[i], json.getString("logMessage"));
                assertEquals(i, json.getInt("stage"));
            }
        }
        final JSONObject last = got.get(4);
        assertEquals("CRASH", last.getString("logType"));
        assertEquals("session-3", last.getString("sessionId"));
        assertEquals("android-java", last.getString("crashStyle"));
        assertEquals(crash.getTransactionId(), last.getString("transactionId"));
    }

    @Test
    public void levelFilterDropsLowerLevels() throws Exception {
        final Logger logger = new Logger(app, "app-key-1", collector.getUrl());
        // NONE blocks even FATAL, so nothing from this call may arrive.
        logger.setLogLevel(LogLevel.NONE);
        logger.log(LogLevel.FATAL, "dropped");
        // With a WARN threshold, DEBUG and INFO are dropped and WARN and ERROR pass.
        logger.setLogLevel(LogLevel.WARN);
        logger.log(LogLevel.DEBUG, "dropped");
        logger.log(LogLevel.INFO, "dropped");
        logger.log(LogLevel.WARN, "kept");
        logger.log(LogLevel.ERROR, "last");

        // One sending thread in order: once "last" is in, every earlier log that was sent is too.
        final List<JSONObject> got = collector.awaitEntries(2, TIMEOUT_MS);
        assertEquals(2, got.size());
        assertEquals("WARN", got.get(0).getString("logLevel"));
        assertEquals("ERROR", got.get(1).getString("logLevel"));
    }

    @Test
    public void listenerHearsSuccessAndErrors() throws Exception {
        // Capacity 4 holds the three callbacks expected here with room to spare.
        final BlockingQueue<Object[]> heard = new ArrayBlockingQueue<>(4);
        final LogListener listener = new LogListener() {
            @Override
            public void onSuccess(LogEntry entry) {
                heard.add(new Object[]{"ok", entry});
            }

            @Override
            public void onError(LogEntry entry, Exception error) {
                heard.add(new Object[]{"error", entry, error});
            }
        };
        final String url = collector.getUrl();
        final LogEntry sent = new LogEntry("NORMAL", LogLevel.INFO, "hello");
        final Logger logger = new Logger(app, "app-key-1", url);
        logger.addListener(listener);
        logger.log(sent);
        // poll waits at most TIMEOUT_MS and returns null if no callback came.
        Object[] result = heard.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertEquals("ok", result[0]);
        assertSame(sent, result[1]);

        // Answered non-2xx: a path the collector does not serve.
        final Logger wrongPath = new Logger(app, "app-key-1", url.replace(LogCollector.PATH, "/nowhere"));
        wrongPath.addListener(listener);
        wrongPath.log(LogLevel.ERROR, "lost");
        result = heard.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertEquals("error", result[0]);
        assertTrue(((Exception) result[2]).getMessage().contains("404"));

        // The collector is down.
        collector.stop();
        // Logged with the first logger after its collector stopped; onError must get back the
        // entry built from this message.
        logger.log(LogLevel.ERROR, "lost too");
        result = heard.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertEquals("error", result[0]);
        assertEquals("lost too", ((LogEntry) result[1]).getLogMessage());
    }
}
