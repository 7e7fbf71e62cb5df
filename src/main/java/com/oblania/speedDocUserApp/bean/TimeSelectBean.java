/*
 * Public mutable fields for one schedule slot: day, start and end times, fees, add-number counts
 * and limit, flags and timestamps, with status and time type held as nested key/value pairs.
 */
package com.oblania.speedDocUserApp.bean;

public final class TimeSelectBean {


    public int id;
    public int freeAddNum;
    public int feeAddNum;
    public int addFee;
    public int addNumLimit;
    public String day;
    public KeyValue scheduleDayStatus;
    public KeyValue scheduleTimeType;
    public String startTime;
    public String endTime;
    public int fee;
    public String address;
    public int isDisable;
    public int isDelete;
    public String createTime;
    public String updateTime;

    public static final class KeyValue{
        public String key;
        public String value;
    }
}
