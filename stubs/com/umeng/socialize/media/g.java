// Stand-in for Umeng share SDK's obfuscated com.umeng.socialize.media.g (not available here):
// an image to share, here a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class g {

    private final int drawableRes;

    public g(Context context, int drawableRes) {
        this.drawableRes = drawableRes;
    }

    @Override
    public String toString() {
        return "image:0x" + Integer.toHexString(drawableRes);
    }
}
