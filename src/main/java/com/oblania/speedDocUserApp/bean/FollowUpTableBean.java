/*
 * One follow-up form: title, department, key/value status, situation and diagnosis text.
 */
package com.oblania.speedDocUserApp.bean;

public final class FollowUpTableBean {
    public int id;
    public String title;
    public String departName;
    public Status status;
    public String situation;
    public String diagnose;

    public static final class Status{
        public String key;
        public String value;
    }
}
