// Stand-in for Umeng share SDK's com.umeng.socialize.PlatformConfig (not available here).
// The stand-in contacts no platform, so the credentials are accepted and not used.
package com.umeng.socialize;

public class PlatformConfig {

    /**
     * Empty bodies, where the SDK keeps these keys for its platforms.
     */
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
