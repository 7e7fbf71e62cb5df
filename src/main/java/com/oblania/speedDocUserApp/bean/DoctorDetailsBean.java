/*
 * A full doctor profile with collect and report flags and a list of per-day schedule counts.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class DoctorDetailsBean {
    public int baseId;
    public int doctorId;
    public String realName;
    public String sex;
    public String professionTitle;
    public String levelName;
    public String hospitalName;
    public String departName;
    public String specialty;
    public String headPortrait;
    public String major;
    public String nextReserveDate;
    public String intro;
    public DoctorStatus userCheckStatus;
    public boolean isCollect;
    public boolean isReport;
    /**
     * Each DayDate gives a day number, three counts and an isStop flag.
     */
    public List<DayDate> days;

    public static class DayDate {
        public int day;
        public int hospitalNum;
        public int netFeeNum;
        public int netFreeNum;
        public boolean isStop;
    }

    /**
     * Has the same key/value shape as DoctorListBean.DoctorStatus but is a separate type, so one
     * cannot be assigned to the other.
     */
    public static class DoctorStatus{
        public String key;
        public String value;
    }

}
