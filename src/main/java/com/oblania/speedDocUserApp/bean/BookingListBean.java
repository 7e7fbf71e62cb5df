/*
 * One page of booking summaries with paging counters. Each BookingListData holds the list-level
 * subset of a booking, using its own BookingStatus and DoctorData types.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class BookingListBean {
    public int page;
    public int perPage;
    public int totalPage;
    public int totalRows;
    public List<BookingListData> data;


    public static class BookingListData {
        public int id;
        public String reserveStartTime;
        public BookingStatus reserveType;
        public BookingStatus reserveStatus;
        /**
         * fee is a String here, while BookingDetailsBean.fee is an int.
         */
        public String fee;
        public int surplusChartSecs;
        public int surplusSecs;
        public String timeInterval;
        public int orderId;
        public DoctorData doctor;
        public String address;
        public BookingStatus scheduleTimeType;
    }

    public static class BookingStatus {
        public String key;
        public String value;
    }

    /**
     * Differs from BookingDetailsBean.DoctorData: it adds baseId and professionTitle and has no
     * age, phone, sex or toString.
     */
    public static class DoctorData {
        public int baseId;
        public int doctorId;
        public String hospitalName;
        public String departName;
        public String levelName;
        public String headPortrait;
        public String realName;
        public String professionTitle;
        public String specialty;
    }
}
