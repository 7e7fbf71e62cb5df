/*
 * A flat level record with ids, a name, string timestamps and a disable flag.
 */
package com.oblania.speedDocUserApp.bean;

public final class LevelsBean {
    public int id;
    public int pid;
    public String name;
    public String createTime;
    public String updateTime;
    public int isDisable;
}
