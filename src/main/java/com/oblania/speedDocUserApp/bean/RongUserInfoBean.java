/*
 * Public mutable fields for one user's name, portrait, numeric baseId and a custom column string;
 * toString prints all four for logging.
 */
package com.oblania.speedDocUserApp.bean;


public final class RongUserInfoBean {

    public String realName;
    public String headPortrait;
    public int baseId;
    public String customColumn;

    @Override
    public String toString() {
        return "RongUserInfoBean{" +
                "realName='" + realName + '\'' +
                ", headPortrait='" + headPortrait + '\'' +
                ", baseId=" + baseId +
                ", customColumn='" + customColumn + '\'' +
                '}';
    }
}
