/*
 * Unread counts per message category, as ints that are 0 when not set.
 */
package com.oblania.speedDocUserApp.bean;

public final class NotReadMessageBean {
    public int back;
    public int front;
    public int followup;
    public int reserve;
    public int pay;
    public int recover;
    public int other;
    public int visit;
    public int test;
}
