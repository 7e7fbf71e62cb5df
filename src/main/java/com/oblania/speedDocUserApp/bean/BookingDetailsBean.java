/*
 * Describes one booking in detail: the doctor, time range, address, fee, status fields, remaining
 * seconds, failure reason and recorded voice entries. The status-like fields reuse
 * DoctorListBean.DoctorStatus, and the nested types carry the doctor and voice data. Each type's
 * toString builds a log string.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class BookingDetailsBean {
    public int id;
    public DoctorData doctor;
    public String reserveStartTime;
    public String reserveEndTime;
    public String address;
    public int fee;
    /**
     * Shares DoctorListBean.DoctorStatus with reserveStatus and scheduleTimeType, so a change to
     * that class changes all three fields.
     */
    public DoctorListBean.DoctorStatus reserveType;
    public DoctorListBean.DoctorStatus reserveStatus;
    public int surplusChartSecs;
    public int surplusSecs;
    public String timeInterval;
    public int orderId;
    public String failReason;
    public DoctorListBean.DoctorStatus scheduleTimeType;
    public List<VoicesData> voices;


    /**
     * doctor is dereferenced with toString(), so it must be non-null here. The DoctorStatus fields
     * have no toString override and print as Object.toString. voices prints each VoicesData
     * through List.toString.
     */
    @Override
    public String toString() {
        return "BookingDetailsBean{" +
                "id=" + id +
                ", doctor=" + doctor.toString() +
                ", reserveStartTime='" + reserveStartTime + '\'' +
                ", reserveEndTime='" + reserveEndTime + '\'' +
                ", address='" + address + '\'' +
                ", fee=" + fee +
                ", reserveType=" + reserveType +
                ", reserveStatus=" + reserveStatus +
                ", surplusChartSecs=" + surplusChartSecs +
                ", surplusSecs=" + surplusSecs +
                ", timeInterval='" + timeInterval + '\'' +
                ", orderId=" + orderId +
                ", failReason='" + failReason + '\'' +
                ", scheduleTimeType=" + scheduleTimeType +
                ", voices=" + voices +
                '}';
    }

    public static class VoicesData{
        public int id;
        public String voicePath;
        public int isDelete;
        public int isDisable;

        /**
         * Leaves out isDelete and isDisable. For example, id 3 with path "a.mp3" prints
         * VoicesData{id=3, voicePath='a.mp3'}.
         */
        @Override
        public String toString() {
            return "VoicesData{" +
                    "id=" + id +
                    ", voicePath='" + voicePath + '\'' +
                    '}';
        }
    }

    public static class DoctorData {
        public int doctorId;
        public String hospitalName;
        public String departName;
        public String levelName;
        public String headPortrait;
        public String realName;
        /**
         * age is held as a String here, not as a number.
         */
        public String age;
        public String phone;
        public String specialty;
        public String sex;

        @Override
        public String toString() {
            return "DoctorData{" +
                    "doctorId=" + doctorId +
                    ", hospitalName='" + hospitalName + '\'' +
                    ", departName='" + departName + '\'' +
                    ", levelName='" + levelName + '\'' +
                    ", headPortrait='" + headPortrait + '\'' +
                    ", realName='" + realName + '\'' +
                    ", age='" + age + '\'' +
                    ", phone='" + phone + '\'' +
                    ", specialty='" + specialty + '\'' +
                    ", sex='" + sex + '\'' +
                    '}';
        }
    }
}
