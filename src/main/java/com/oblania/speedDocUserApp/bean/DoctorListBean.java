/*
 * One page of doctor summaries with paging counters. Each DoctorListData holds profile fields and
 * a key/value check status.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class DoctorListBean {
	public int page;
	public int perPage;
	public int totalPage;
	public int totalRows;
	public List<DoctorListData> data;


	public static class DoctorListData {
		public DoctorStatus userCheckStatus;
		public int haved; //是否被关注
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
	}

	/**
	 * Also used by BookingDetailsBean and NoticeBean, so changing its fields changes those beans
	 * too.
	 */
	public static class DoctorStatus{
		public String key;
		public String value;
	}
}
