/*
 * One page of hospital entries with paging counters. HospitalDataBean carries both the hospital
 * fields (name, icon, level, brief) and the card fields also found in HospitalCardListBean, so it
 * can hold either set.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class HospitalListBean {
    public int page;
    public int perPage;
    public int totalPage;
    public int totalRows;
    public List<HospitalDataBean> data;


    public static class HospitalDataBean {
        public int id;
        public int hospitalId;
        public String name;
        public String icon;
        public String level;
        public String brief;
        public int appUserId;
        public String hospitalName;
        public String cardNo;
        public String realName;
        public String identityNumber;

        /**
         * Prints all eleven fields, with hospitalId first and id later. Unset strings print as
         * null, for example hospitalId=0, name='null'.
         */
        @Override
        public String toString() {
            return "HospitalDataBean{" +
                    "hospitalId=" + hospitalId +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", level='" + level + '\'' +
                    ", brief='" + brief + '\'' +
                    ", appUserId=" + appUserId +
                    ", id=" + id +
                    ", hospitalName='" + hospitalName + '\'' +
                    ", cardNo='" + cardNo + '\'' +
                    ", realName='" + realName + '\'' +
                    ", identityNumber='" + identityNumber + '\'' +
                    '}';
        }
    }

}
