/*
 * Registration result: token, baseId held as a String, and rongyunToken.
 */
package com.oblania.speedDocUserApp.bean;

/**
 * JavaBean of 注册信息
 */

public final class RegisterBean {
    public String  token;
    public String  baseId;
    public String  rongyunToken;
}
