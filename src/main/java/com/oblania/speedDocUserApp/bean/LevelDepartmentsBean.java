/*
 * One page of departments with paging counters. Each DepartmentsData has an id, name, brief and
 * pid, and its toString prints all four.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class LevelDepartmentsBean {
	public int page;
	public int perPage;
	public int totalPage;
	public int totalRows;
	public List<DepartmentsData> data;


	public static class DepartmentsData {
		public int departmentId;
		public String name;
		public String brief;
		public int pid;

		@Override
		public String toString() {
			return "DepartmentsData{" +
					"departmentId=" + departmentId +
					", name='" + name + '\'' +
					", brief='" + brief + '\'' +
					", pid=" + pid +
					'}';
		}
	}
}
