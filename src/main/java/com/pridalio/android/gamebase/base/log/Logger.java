package com.pridalio.android.gamebase.base.log;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.logcat.LogCatLoggable;

import java.util.HashMap;

/**
 * You can record log information according to log level.
 */
public class Logger {
    /** Priority constant for the println method; use Logger.v. */
    public static final int VERBOSE = 2;
    
    /** Priority constant for the println method; use Logger.d. */
    public static final int DEBUG = 3;
    
    /** Priority constant for the println method; use Logger.i. */
    public static final int INFO = 4;
    
    /** Priority constant for the println method; use Logger.w. */
    public static final int WARN = 5;
    
    /** Priority constant for the println method; use Logger.e. */
    public static final int ERROR = 6;
    
    /** Priority constant for the println method; use Logger.wtf. */
    public static final int ASSERT = 7;
    
    /**
     * Name under which the static block registers the logcat Loggable; removeLoggable(LOGCAT)
     * stops the default logcat output.
     */
    public static final String LOGCAT = "LogCat";
    
    /**
     * Starts at WARN. Every Loggable receives this value in isLoggable, so each Loggable decides
     * on its own how the level and priority compare.
     */
    private static int sLevel = WARN;
    /**
     * Keyed by name, so a second Loggable added under the same name replaces the first. HashMap
     * has no defined order, so the order in which Loggables receive a message is not defined. It
     * is not synchronized, so adding or removing while println iterates on another thread can
     * throw ConcurrentModificationException.
     */
    private static HashMap<String, Loggable> sLogs = new HashMap<String, Loggable>();
    
    static {
        // Runs when the class loads, so logcat output works before any caller adds a Loggable.
        addLoggable(LOGCAT, new LogCatLoggable());
    }
    
    /**
     * Adds a loggable logger.
     * 
     * @param name The name of the Loggable to add.
     * @param loggable The Loggable to add.
     */
    public static void addLoggable(String name, Loggable loggable) {
        // Replaces any Loggable already stored under the name. A null Loggable is stored and then
        // skipped by println.
        sLogs.put(name, loggable);
    }
    
    /**
     * Sends a {@link #DEBUG} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }
    
    
    /**
     * Sends a {@link #DEBUG} log message and log the exception.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void d(String tag, String msg, Throwable tr) {
        println(DEBUG, tag, msg, tr);
    }
    
    
    /**
     * Sends an {@link #ERROR} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }
    
    
    /**
     * Sends an {@link #ERROR} log message and log the exception.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void e(String tag, String msg, Throwable tr) {
        println(ERROR, tag, msg, tr);
    }
    
    
    /**
     * Gets the minimum log level for logging.
     * 
     * @return The minimum log level for logging.
     */
    public static int getLogLevel() {
        return sLevel;
    }
    
    
    /**
     * Sends an {@link #INFO} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }
    
    
    /**
     * Sends a {@link #INFO} log message and log the exception.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void i(String tag, String msg, Throwable tr) {
        println(INFO, tag, msg, tr);
    }
    
    
    /**
     * Low-level logging call.
     * 
     * @param priority The priority/type of this log message
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged
     */
    public static void println(int priority, String tag, String msg) {
        println(priority, tag, msg, null);
    }
    
    
    /**
     * Low-level logging call.
     * 
     * @param priority The priority/type of this log message
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged
     * @param tr An exception to log
     */
    public static void println(int priority, String tag, String msg, Throwable tr) {
        // Sends the message to every registered Loggable that accepts this priority under the
        // current level. With no Loggables registered, nothing is logged.
        Loggable targetLog;
        String logPrefix;
        
        for(String key : sLogs.keySet()) {
            targetLog = sLogs.get(key);
            
            // addLoggable accepts null values, so entries may be null.
            if(targetLog == null) {
                continue;
            }
            
            if(!targetLog.isLoggable(sLevel, priority)) {
                continue;
            }
            
            // The prefix is read on every call, so setMessagePrefix takes effect on the next
            // message. With prefix "Gamebase" and msg "hi" the Loggable gets "[Gamebase] hi". A
            // null or empty prefix passes msg unchanged. A null msg with a prefix becomes
            // "[Gamebase] null" through string concatenation.
            logPrefix = targetLog.getMessagePrefix();
            targetLog.println(priority, tag, !TextUtils.isEmpty(logPrefix) ? "[" + logPrefix + "] " + msg : msg, tr);
        }
    }
    
    
    /**
     * Removes a loggable logger.
     * 
     * @param name The name of the Loggable to remove.
     * @return The removed Loggable.
     */
    public static Loggable removeLoggable(String name) {
        // Returns null when nothing is registered under the name.
        return sLogs.remove(name);
    }
    
    
    /**
     * Sets the minimum log level for logging.
     * 
     * @param level The minimum log level for logging.
     */
    public static void setLogLevel(int level) {
        // No range check; any int is stored and handed to each Loggable's isLoggable.
        sLevel = level;
    }
    
    
    /**
     * Sets the string to prefix all messages logged through the Loggable with the message prefix. 
     * 
     * @param name The name of the Loggable to set.
     * @param prefix The string to prefix all messages.
     */
    public static void setMessagePrefix(String name, String prefix) {
        // Names that were never added are ignored without error.
        if(sLogs.containsKey(name)) {
            Loggable targetLog = sLogs.get(name);
            
            if(targetLog != null) {
                targetLog.setMessagePrefix(prefix);
            }
        }
    }
    
    
    /**
     * Sends a {@link #VERBOSE} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void v(String tag, String msg) {
        v(tag, msg, null);
    }
    
    
    /**
     * Sends a {@link #VERBOSE} log message and log the exception.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void v(String tag, String msg, Throwable tr) {
        println(VERBOSE, tag, msg, tr);
    }
    
    
    /**
     * Sends a {@link #WARN} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }
    
    
    /**
     * Sends a {@link #WARN} log message and log the exception.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void w(String tag, String msg, Throwable tr) {
        println(WARN, tag, msg, tr);
    }
    
    
    /**
     * Sends a {@link #WARN} log message and log the exception.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static void w(String tag, Throwable tr) {
        // Passes a null message, so only the prefix, if any, and the throwable reach the
        // Loggables.
        w(tag, null, tr);
    }
    
    
    /**
     * What a Terrible Failure: Report a condition that should never happen.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void wtf(String tag, String msg) {
        wtf(tag, msg, null);
    }
    
    
    /**
     * What a Terrible Failure: Report a condition that should never happen.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void wtf(String tag, String msg, Throwable tr) {
        println(ASSERT, tag, msg, tr);
    }
    
    
    /**
     * What a Terrible Failure: Report a condition that should never happen.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static void wtf(String tag, Throwable tr) {
        wtf(tag, null, tr);
    }
}
