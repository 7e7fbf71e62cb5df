// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): its logger
// (≈ NoHttp Logger), writing to android.util.Log while debug logging is on.
package com.d.a;

import android.util.Log;

public final class m {

    private static boolean debug = false;
    private static String tag = "NoHttp";

    private m() {
    }

    /** 打开/关闭调试日志 */
    public static void a(boolean enable) {
        debug = enable;
    }

    /** 日志 tag */
    public static void a(String logTag) {
        tag = logTag;
    }

    /** 错误日志 */
    public static void d(String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
