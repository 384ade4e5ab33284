/*
 * Checks Logger's routing of messages to its registered Loggables. Each Loggable receives calls
 * that pass its own level test, with its own message prefix added as "[prefix] " unless the prefix
 * is null or empty. Logcat output is read back through Robolectric's ShadowLog and reduced to a
 * priority and the message. The second test adds a Loggable that accepts only the exact level, and
 * it removes and re-adds the logcat one. restore undoes this shared static state after each test.
 */
package com.pridalio.android.gamebase.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.pridalio.android.gamebase.base.logcat.LogCatLoggable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @After
    public void restore() {
        // Logger's setup is static, so the test Loggable, the logcat prefix and the WARN level are
        // reset for the next test.
        Logger.removeLoggable("test");
        Logger.setMessagePrefix(Logger.LOGCAT, null);
        Logger.setLogLevel(Logger.WARN);
    }

    /**
     * Reduces each logcat entry for the tag to "priority message" so whole lines can be compared.
     */
    private static List<String> logcat(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.type + " " + item.msg);
        }
        return lines;
    }

    @Test
    public void logcatGetsPrefixedMessagesAtOrAboveTheLevel() {
        Logger.setMessagePrefix(Logger.LOGCAT, "Gamebase");
        // At WARN the debug line is dropped and the warning is printed with the prefix in
        // brackets.
        Logger.d("T1", "hidden");
        Logger.w("T1", "shown");
        Logger.setLogLevel(Logger.DEBUG);
        // Once the level is DEBUG, the debug line passes, and its throwable's stack trace follows
        // the message after a newline.
        Logger.d("T1", "now shown", new RuntimeException("boom"));
        // An empty prefix adds no brackets, so the error line is printed as written.
        Logger.setMessagePrefix(Logger.LOGCAT, "");
        Logger.e("T1", "plain");

        List<String> lines = logcat("T1");
        assertEquals(3, lines.size());
        assertEquals(Log.WARN + " [Gamebase] shown", lines.get(0));
        assertTrue(lines.get(1).startsWith(Log.DEBUG + " [Gamebase] now shown\njava.lang.RuntimeException: boom"));
        assertEquals(Log.ERROR + " plain", lines.get(2));
    }

    // Each Loggable applies its own rule to the level; this one takes only the level's exact priority.
    @Test
    public void eachLoggableFiltersByItsOwnRuleAndRemovedOnesGetNothing() {
        List<String> got = new ArrayList<>();
        Logger.addLoggable("test", new Loggable() {
            private String prefix;

            // Accepts a message only when its priority equals the level, so at INFO an error is
            // skipped here but still reaches logcat.
            @Override
            public boolean isLoggable(int level, int priority) {
                return priority == level;
            }

            @Override
            public String getMessagePrefix() {
                return prefix;
            }

            @Override
            public void setMessagePrefix(String prefix) {
                this.prefix = prefix;
            }

            @Override
            public void println(int priority, String tag, String msg, Throwable tr) {
                got.add(priority + " " + tag + " " + msg);
            }
        });
        // The prefix is set for this Loggable only; logcat's prefix stays null, so its lines below
        // have no brackets.
        Logger.setMessagePrefix("test", "P");
        Logger.setLogLevel(Logger.INFO);
        Logger.i("T2", "info");
        Logger.e("T2", "error");
        // With logcat removed, the next message reaches only the test Loggable.
        Logger.removeLoggable(Logger.LOGCAT);
        try {
            Logger.i("T2", "only test");
        } finally {
            // The finally block puts logcat back even if logging fails, so later tests still get
            // logcat output.
            Logger.addLoggable(Logger.LOGCAT, new LogCatLoggable());
        }
        Logger.removeLoggable("test");
        // Once removed, the test Loggable gets nothing more, so this line reaches logcat only.
        Logger.i("T2", "only logcat");

        assertEquals(List.of(Logger.INFO + " T2 [P] info", Logger.INFO + " T2 [P] only test"), got);
        assertEquals(List.of(Log.INFO + " info", Log.ERROR + " error", Log.INFO + " only logcat"), logcat("T2"));
    }
}
