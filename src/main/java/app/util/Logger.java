/*
 * Static wrappers: log writes at info level, debug at debug level, and e at error level with its
 * throwable.
 */
package app.util;

import android.util.Log;

/**
 * The app's log calls, written to android.util.Log.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
