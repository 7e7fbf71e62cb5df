/*
 * Holds seven public string fields read from JSON, three of them under camel-case keys, and prints
 * them all in toString.
 */
package com.oblania.speedDocUserApp.bean;

import com.google.gson.annotations.SerializedName;


public final class WechatDataBean {
    public String appid;
    public String partnerid;
    @SerializedName("prepayId")
    public String prepayid;
    @SerializedName("nonceStr")
    public String noncestr;
    @SerializedName("timeStamp")
    public String timestamp;
    public String sign;
    public String packageValue;

    @Override
    public String toString() {
        return "WechatDataBean{" +
                "appid='" + appid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                ", packageValue='" + packageValue + '\'' +
                '}';
    }
}
