// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): its database cache
// store (≈ NoHttp DBCacheStore). It only has to exist and be accepted by p.a_2; nothing is cached.
package com.d.a.b;

import android.content.Context;

public class d {

    private boolean enable;

    public d(Context context) {
    }

    public d a(boolean enable) {
        // The flag is kept but nowhere read.
        this.enable = enable;
        return this;
    }
}
