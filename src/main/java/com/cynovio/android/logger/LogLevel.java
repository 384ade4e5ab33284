package com.cynovio.android.logger;

/**
 * Log levels, in order of severity. A logger passes an entry whose level is at or above its
 * minimum; NONE as the minimum (or as an entry's level) logs nothing.
 */
public enum LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL, NONE
}
