/*
 * A failed report. It reuses LatestNewsBean.NoticeType for its status and BookingDetailsBean types
 * for doctor and voices.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class ReportsFailedBean {
    public int reportId;
    public String createTime;
    public LatestNewsBean.NoticeType reportStatus;
    public BookingDetailsBean.DoctorData doctor;
    public String failReason;
    public List<BookingDetailsBean.VoicesData> voices;
}
