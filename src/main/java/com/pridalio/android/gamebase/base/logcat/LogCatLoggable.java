/*
 * Sends Logger's messages to logcat. isLoggable passes a priority at or above the level, and
 * println writes the message along with any throwable's stack trace.
 */
package com.pridalio.android.gamebase.base.logcat;

import android.util.Log;

import com.pridalio.android.gamebase.base.log.Loggable;

/**
 * Logger's default output: Android's logcat, for messages at or above Logger's level.
 */
public class LogCatLoggable implements Loggable {
    private String messagePrefix;

    @Override
    public boolean isLoggable(int level, int priority) {
        return priority >= level;
    }

    @Override
    public String getMessagePrefix() {
        return messagePrefix;
    }

    @Override
    public void setMessagePrefix(String prefix) {
        messagePrefix = prefix;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        String text = msg;
        if (tr != null) {
            // With a throwable, its stack trace follows the message on a new line, or stands alone
            // when the message is null.
            text = (msg != null ? msg + "\n" : "") + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, String.valueOf(text));
    }
}
