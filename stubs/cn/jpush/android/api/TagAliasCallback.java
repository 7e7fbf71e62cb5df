// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (push SDK, not available here):
// the result of JPushInterface.setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** code 0 = success, 6002 = timeout, anything else = error. */
    void gotResult(int code, String alias, Set<String> tags);
}
