package com.pridalio.android.gamebase.base.log;

/**
 * One output of Logger. It decides, from Logger's level and a message's priority, whether it
 * prints the message.
 */
public interface Loggable {
    boolean isLoggable(int level, int priority);

    String getMessagePrefix();

    void setMessagePrefix(String prefix);

    void println(int priority, String tag, String msg, Throwable tr);
}
