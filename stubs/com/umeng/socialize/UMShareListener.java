// Stand-in for Umeng share SDK's com.umeng.socialize.UMShareListener (not available here):
// the outcome of ShareAction.share(), reported on the main thread.
package com.umeng.socialize;

import com.umeng.socialize.b.c;

public interface UMShareListener {

    void onStart(c platform);

    void onResult(c platform);

    /** t may be null. */
    void onError(c platform, Throwable t);

    void onCancel(c platform);
}
