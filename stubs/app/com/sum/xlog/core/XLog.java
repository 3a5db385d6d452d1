/*
 * Stand-in for com.sum.xlog.core.XLog, the public face of the XLog log library
 * (com.sum.xlog:xlog), which no registry here serves. A plain replacement: it writes through
 * android.util.Log (by way of f), formats the message from its arguments and prints a Throwable.
 * Levels: log/logf = DEBUG, warn = WARN, error = ERROR.
 */
package com.sum.xlog.core;

import android.util.Log;

public final class XLog {

    private XLog() {
    }

    public static void log(String tag, String msg) {
        f.print(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable t) {
        f.print(Log.DEBUG, tag, msg, t);
    }

    public static void logf(String tag, String format, Object... args) {
        f.print(Log.DEBUG, tag, format, null, args);
    }

    public static void logf(String tag, String format, Throwable t, Object... args) {
        f.print(Log.DEBUG, tag, format, t, args);
    }

    public static void warn(String tag, String msg) {
        f.print(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        f.print(Log.ERROR, tag, msg, null);
    }
}
