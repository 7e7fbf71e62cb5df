// Stand-in for Umeng share SDK's obfuscated com.umeng.socialize.b.c (not available here):
// the share platforms the app offers.
package com.umeng.socialize.b;

public enum c {
    /** WeChat chat. */
    WEIXIN,
    /** WeChat Moments. */
    WEIXIN_CIRCLE,
    /** Sina Weibo. */
    SINA,
    QQ
}
