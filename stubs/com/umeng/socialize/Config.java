// Stand-in for Umeng share SDK's com.umeng.socialize.Config (not available here): the debug switch.
package com.umeng.socialize;

public class Config {

    /** Debug logging of the share stand-in (ShareAction). */
    public static boolean DEBUG = false;
}
