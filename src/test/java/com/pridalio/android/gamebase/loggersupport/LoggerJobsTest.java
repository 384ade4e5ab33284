/*
 * Checks the jobs behind Gamebase's logger API. Sent logs are checked against the local
 * LogCollector, and LoggerListener callbacks are checked through a blocking queue. Crash reports
 * travel through the default uncaught-exception handler. SDK audit entries depend on a static
 * usage cache that the last test clears by reflection. One collector serves the whole class and is
 * cleared before each test. Each test saves the default handler and installs one that records what
 * it receives, which stands for the handler present before the crash reporter. tearDown restores
 * the saved handler and removes the listener.
 */
package com.pridalio.android.gamebase.loggersupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.cynovio.android.audit.SdkAudit;
import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.Logger;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.stubs.LogCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The logger jobs from Gamebase's logger API: logs and properties, crash reports and the SDK
 * audit log, against the stand-in collector.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerJobsTest {
    /**
     * Bounds each wait for a listener callback or a collector entry; crash threads are joined for
     * three times this.
     */
    private static final long TIMEOUT_MS = 10000;

    /** One collector for the class: the SDK audit logger, made once, reads its address once. */
    private static LogCollector collector;

    private Application app;
    private Thread.UncaughtExceptionHandler savedHandler;
    /**
     * Thread-safe, because crash handlers add to it from the crashing threads.
     */
    private final List<Throwable> previousHandlerGot = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started only on the first test; the system property gives the audit logger the
        // collector's URL before it first reads it.
        if (collector == null) {
            collector = LogCollector.start(0);
            System.setProperty(Logger.COLLECTOR_URL_PROPERTY, collector.getUrl());
        }
        // Entries from earlier tests are cleared, so each test counts only its own.
        collector.clear();
        app = RuntimeEnvironment.getApplication();
        // Saved before being replaced, so tearDown can put it back.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler installed before the crash reporter.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previousHandlerGot.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        Gamebase.setLoggerListener(null);
    }

    @AfterClass
    public static void stopCollector() {
        if (collector != null) {
            collector.stop();
            System.clearProperty(Logger.COLLECTOR_URL_PROPERTY);
        }
    }

    /**
     * Every logger here uses the app key "game-key" and the given collector URL.
     */
    private void initializeLogger(String collectorUrl) {
        Gamebase.initializeLogger(app, LoggerConfiguration.newBuilder("game-key").setCollectorUrl(collectorUrl).build());
    }

    /**
     * Keeps collector entries whose logType starts with the prefix, in the order the collector
     * received them.
     */
    private static List<JSONObject> received(String logTypePrefix) {
        final List<JSONObject> found = new ArrayList<>();
        for (JSONObject json : collector.getEntries()) {
            if (json.optString("logType").startsWith(logTypePrefix)) {
                found.add(json);
            }
        }
        return found;
    }

    /**
     * Throws on a new thread so the uncaught exception reaches the default handler chain. The join
     * waits until the handlers have run, and the exception is returned so tests can compare it by
     * identity.
     */
    private static Throwable crashOnThread(String message) throws InterruptedException {
        final IllegalStateException crash = new IllegalStateException(message);
        final Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join(3 * TIMEOUT_MS);
        return crash;
    }

    /**
     * onSuccess adds a one-item array and onError a two-item array, so the array length tells
     * which callback ran.
     */
    private static LoggerListener listener(BlockingQueue<Object[]> heard) {
        return new LoggerListener() {
            @Override
            public void onSuccess(LogEntry log) {
                heard.add(new Object[]{log});
            }

            @Override
            public void onError(LogEntry log, Exception exception) {
                heard.add(new Object[]{log, exception});
            }
        };
    }

    @Test
    public void logsAtEachLevelReachTheCollectorWithPropertiesAndTheListenerHearsEach() throws Exception {
        final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
        // The listener is set before initialization and hears every log sent afterwards.
        Gamebase.setLoggerListener(listener(heard));
        initializeLogger(collector.getUrl());
        // The property set after initialization appears as a field in every log that follows.
        Gamebase.setLoggerProperty("world", "w1");
        final LogLevel[] levels = {LogLevel.DEBUG, LogLevel.INFO, LogLevel.WARN, LogLevel.ERROR, LogLevel.FATAL};
        // Each level sends three logs in order: plain, formatted and with parameters, which makes
        // 15 in all.
        for (LogLevel level : levels) {
            Gamebase.log(level, "plain " + level);
            Gamebase.logWithArgs(level, "args %s %d", level, 7);
            Gamebase.logWithParams(level, "params " + level, Map.of("stage", level.name()));
        }

        final List<String> heardIds = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            final Object[] result = heard.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            assertNotNull(result);
            assertEquals(1, result.length);
            // All 15 callbacks must be successes, and their transaction ids are kept in the order
            // they were heard.
            heardIds.add(((LogEntry) result[0]).getTransactionId());
        }
        final List<JSONObject> got = received("NORMAL");
        assertEquals(15, got.size());
        for (int i = 0; i < 15; i++) {
            final JSONObject json = got.get(i);
            // Entry i belongs to level i / 3. For example, entry 7 is the second log of WARN, the
            // formatted one, which gives "args WARN 7".
            final LogLevel level = levels[i / 3];
            assertEquals(level.name(), json.getString("logLevel"));
            assertEquals("game-key", json.getString("appKey"));
            assertEquals("w1", json.getString("world"));
            // Matching ids position by position shows the listener heard the logs in the order the
            // collector received them.
            assertEquals(heardIds.get(i), json.getString("transactionId"));
        }
        assertEquals("plain INFO", got.get(3).getString("logMessage"));
        assertEquals("args WARN 7", got.get(7).getString("logMessage"));
        assertEquals("ERROR", got.get(11).getString("stage"));
    }

    @Test
    public void listenerHearsFailedLogs() throws Exception {
        final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
        Gamebase.setLoggerListener(listener(heard));
        // Replacing the collector path makes the collector answer 404, so the send fails.
        initializeLogger(collector.getUrl().replace(LogCollector.PATH, "/nowhere"));
        Gamebase.log(LogLevel.ERROR, "lost");

        final Object[] result = heard.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertEquals(2, result.length);
        assertEquals("lost", ((LogEntry) result[0]).getLogMessage());
        // The failure is reported through onError with the log and an exception that mentions the
        // 404.
        assertTrue(((Exception) result[1]).getMessage().contains("404"));
    }

    @Test
    public void uncaughtExceptionIsSentOnceAsACrashLogAndThePreviousHandlerStillRuns() throws Exception {
        // A second crash while the first is handled: the previous handler runs inside the
        // handling of the first.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            previousHandlerGot.add(e);
            try {
                if (previousHandlerGot.size() == 1) {
                    crashOnThread("second");
                }
            } catch (InterruptedException ignored) {
            }
        });
        initializeLogger(collector.getUrl());
        Gamebase.setLoggerProperty("world", "w1");
        final Throwable crash = crashOnThread("first");

        // The second crash was raised while the first was being handled. It reached neither the
        // previous handler nor the collector, so each holds only the first crash.
        assertEquals(List.of(crash), previousHandlerGot);
        final List<JSONObject> crashLogs = received("CRASH");
        assertEquals(1, crashLogs.size());
        final JSONObject json = crashLogs.get(0);
        // No activity was started, so the crash is typed as inactive and carries no session id.
        assertEquals("CRASH_FROM_INACTIVATED_STATE", json.getString("logType"));
        assertFalse(json.has("sessionId"));
        assertEquals("FATAL", json.getString("logLevel"));
        assertEquals(crash.toString(), json.getString("logMessage"));
        assertEquals("android-java", json.getString("crashStyle"));
        assertEquals("game-key", json.getString("appKey"));
        assertEquals("w1", json.getString("world"));
        // The dump is Base64 text. It starts with the product line, includes memory and display
        // sections, and ends with the crash's stack trace.
        final String dump = new String(Base64.getDecoder().decode(json.getString("crashDumpData")));
        assertTrue(dump.startsWith("Product: " + Build.PRODUCT + "\n"));
        assertTrue(dump.contains("\n[Runtime memory] total: "));
        assertTrue(dump.contains("\n[Display] "));
        assertTrue(dump.endsWith("\n" + Log.getStackTraceString(crash)));
    }

    @Test
    public void aCrashLogThatTheCollectorRefusesEndsTheWaitAtOnce() throws Exception {
        // A refused crash log must not hold up the crashing thread.
        initializeLogger(collector.getUrl().replace(LogCollector.PATH, "/nowhere"));
        final long start = System.currentTimeMillis();
        final Throwable crash = crashOnThread("refused");
        // Finishing well under 5 seconds shows the refusal ended the wait rather than a timeout,
        // and the previous handler still got the crash.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals(List.of(crash), previousHandlerGot);
    }

    @Test
    public void crashTypeIsCrashOnlyWhileAnActivityIsStarted() throws Exception {
        initializeLogger(collector.getUrl());
        // While this activity is started, a crash is typed CRASH and carries a non-empty session
        // id.
        final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        crashOnThread("in session");
        // After the stop, the next crash is typed as inactive and has no session id.
        activity.pause().stop();
        crashOnThread("after session");

        assertEquals(2, previousHandlerGot.size());
        final List<JSONObject> crashLogs = received("CRASH");
        assertEquals(2, crashLogs.size());
        assertEquals("CRASH", crashLogs.get(0).getString("logType"));
        assertFalse(crashLogs.get(0).getString("sessionId").isEmpty());
        assertEquals("CRASH_FROM_INACTIVATED_STATE", crashLogs.get(1).getString("logType"));
        assertFalse(crashLogs.get(1).has("sessionId"));
    }

    @Test
    public void loggerModuleIsAuditedOncePerAppVersion() throws Exception {
        // The static usage cache in SdkAudit is reached by reflection; clearing it makes the next
        // call behave as if in a new process.
        final Field usageFlags = SdkAudit.class.getDeclaredField("usageFlags");
        usageFlags.setAccessible(true);
        final Map<?, ?> processCache = (Map<?, ?>) usageFlags.get(null);
        processCache.clear(); // a new process

        // Four initializations produce two audits. The second call runs in the same process, and
        // the third, after a clear, has the same app version, so only the first and fourth are
        // sent.
        initializeLogger(collector.getUrl());
        initializeLogger(collector.getUrl());
        processCache.clear();
        initializeLogger(collector.getUrl());
        final PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Raising the version code makes the fourth initialization count as a new app version.
        info.versionCode++;
        processCache.clear();
        initializeLogger(collector.getUrl());

        // One sending thread in order: once the second is in, every earlier one is too.
        collector.awaitEntries(2, TIMEOUT_MS);
        final List<JSONObject> audits = received("sdk-audit");
        assertEquals(2, audits.size());
        for (JSONObject json : audits) {
            assertEquals("l&c", json.getString("sdkFunction"));
            assertEquals("INFO", json.getString("logLevel"));
        }
    }
}
