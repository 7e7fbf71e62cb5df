/*
 * One page of news items with paging counters. Each LatestNewsData describes one notice: its
 * doctor, two NoticeType values, linked ids, text and read/write flags.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class LatestNewsBean {
	public int page;
	public int perPage;
	public int totalPage;
	public int totalRows;
	public List<LatestNewsData> data;


	public static final class LatestNewsData{
		public int id;
		public String createTime;
		/**
		 * Reuses BookingDetailsBean.DoctorData. This toString concatenates it rather than calling
		 * toString, so a null doctor prints as null instead of throwing.
		 */
		public BookingDetailsBean.DoctorData doctor;
		public NoticeType noticesType;
		public NoticeType noticesDetailType;
        public int informationId;
        public int followUpId;
        public String title;
        public String content;
        public int reserveId;
        public int reportId;
        public boolean isWrite;
        public boolean isRead;

		@Override
		public String toString() {
			return "LatestNewsData{" +
					"id=" + id +
					", createTime='" + createTime + '\'' +
					", doctor=" + doctor +
					", noticesType=" + noticesType +
					", noticesDetailType=" + noticesDetailType +
					", informationId=" + informationId +
					", followUpId=" + followUpId +
					", title='" + title + '\'' +
					", content='" + content + '\'' +
					", reserveId=" + reserveId +
					", reportId=" + reportId +
					", isWrite=" + isWrite +
					", isRead=" + isRead +
					'}';
		}
	}

	public static final class NoticeType{
		public String key;
		public String value;

		/**
		 * ReportsFailedBean uses this type too. For example, key "A" and value "B" print
		 * NoticeType{key='A', value='B'}.
		 */
		@Override
		public String toString() {
			return "NoticeType{" +
					"key='" + key + '\'' +
					", value='" + value + '\'' +
					'}';
		}
	}
}
