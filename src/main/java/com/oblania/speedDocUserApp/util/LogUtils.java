/*
 * Thin wrappers over android.util.Log at four levels. Each turns a null message into an empty
 * string and logs only while the static enabled flag is set. Each returns Log's result, or -1 when
 * logging is off.
 */
package com.oblania.speedDocUserApp.util;

import android.util.Log;

public class LogUtils {

    /**
     * The flag is public and mutable. Setting it to false silences all four methods at once.
     */
    public static boolean enabled = true;
    private static final int FAILURE_CODE = -1;

    public static int info(String tag, String message) {
        // A null message is logged as an empty line.
        if (message == null) {
            message = "";
        }
        if (enabled) {
            return Log.i(tag, message);
        }
        return FAILURE_CODE;
    }

    public static int debug(String tag, String message) {
        if (message == null) {
            message = "";
        }
        if (enabled) {
            return Log.d(tag, message);
        }
        return FAILURE_CODE;
    }

    public static int error(String tag, String message) {
        if (message == null) {
            message = "";
        }
        if (enabled) {
            return Log.e(tag, message);
        }
        return FAILURE_CODE;
    }

    public static int warn(String tag, String message) {
        if (message == null) {
            message = "";
        }
        if (enabled) {
            return Log.w(tag, message);
        }
        return FAILURE_CODE;
    }

}
