// Stand-in for Umeng share SDK's com.umeng.socialize.ShareAction (not available here).
// No share app is present: share() only logs what would be shared and, when a listener is set,
// reports onStart and then onResult for the chosen platform on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.b.c;
import com.umeng.socialize.media.i;

public class ShareAction {

    private static final String TAG = "ShareAction";

    private final Activity activity;
    private c platform;
    private String text;
    private i media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(c platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(i media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (Config.DEBUG) {
            Log.d(TAG, "share to " + platform + " from " + activity.getClass().getSimpleName()
                    + ": text=" + text + ", media=" + media);
        }
        if (listener == null) {
            return;
        }
        final UMShareListener l = listener;
        final c p = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onStart(p);
                l.onResult(p);
            }
        });
    }
}
