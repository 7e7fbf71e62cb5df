// Stand-in for JPush's cn.jpush.android.api.JPushInterface (push SDK, not available here).
// There is no push service: init only logs, and setAlias reports success to its callback.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init");
        }
    }

    /**
     * Binds the device to an alias ("" clears it). The result is reported later on the main
     * thread as gotResult(0, alias, no tags).
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        if (debugMode) {
            Log.d(TAG, "setAlias: " + alias);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, Collections.<String>emptySet());
            }
        });
    }
}
