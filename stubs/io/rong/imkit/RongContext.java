/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the kit's context, there once RongIM.init has run.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    /**
     * Called by RongIM.init.
     */
    static void init(Context context) {
        instance = new RongContext(context);
    }

    /**
     * null until RongIM.init has run.
     */
    public static RongContext getInstance() {
        return instance;
    }
}
