/*
 * Stand-in for com.sum.xlog.core.f, the shrunk-name printer of the XLog log library
 * (com.sum.xlog:xlog), which no registry here serves. A plain replacement: it writes through
 * android.util.Log, formats the message from its arguments and prints a Throwable.
 * Levels: a = DEBUG, b = INFO, c = WARN, d = WARN, e = ERROR, f = VERBOSE (method trace).
 */
package com.sum.xlog.core;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

public final class f {

    private f() {
    }

    public static void a(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, null, args);
    }

    public static void a(String tag, String msg, Throwable t) {
        print(Log.DEBUG, tag, msg, t);
    }

    public static void a(String tag, String format, Throwable t, Object... args) {
        print(Log.DEBUG, tag, format, t, args);
    }

    public static void a(String tag, Throwable t) {
        print(Log.DEBUG, tag, t == null ? null : t.toString(), t);
    }

    public static void b(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void b(String tag, String msg, Throwable t) {
        print(Log.INFO, tag, msg, t);
    }

    public static void b(String tag, String format, Object... args) {
        print(Log.INFO, tag, format, null, args);
    }

    public static void c(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void c(String tag, String format, Object... args) {
        print(Log.WARN, tag, format, null, args);
    }

    public static void d(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void f(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    /**
     * Formats only when there are arguments, so a message with a stray '%' stays as written; a
     * format that does not fit its arguments is written as the format followed by the arguments.
     */
    static void print(int priority, String tag, String format, Throwable t, Object... args) {
        String msg = String.valueOf(format);
        if (args != null && args.length > 0) {
            try {
                msg = String.format(format, args);
            } catch (IllegalFormatException | NullPointerException e) {
                msg = format + " " + Arrays.toString(args);
            }
        }
        switch (priority) {
            case Log.VERBOSE:
                if (t == null) Log.v(tag, msg); else Log.v(tag, msg, t);
                break;
            case Log.DEBUG:
                if (t == null) Log.d(tag, msg); else Log.d(tag, msg, t);
                break;
            case Log.INFO:
                if (t == null) Log.i(tag, msg); else Log.i(tag, msg, t);
                break;
            case Log.WARN:
                if (t == null) Log.w(tag, msg); else Log.w(tag, msg, t);
                break;
            default:
                if (t == null) Log.e(tag, msg); else Log.e(tag, msg, t);
                break;
        }
    }
}
