/*
 * One page of departments with paging counters. Each DepartmentBean has an id, name, image, brief
 * and pid.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class HotDepartmentBean {
    public int page;
    public int perPage;
    public int totalPage;
    public int totalRows;
    public List<DepartmentBean> data;


    public static class DepartmentBean {
        public int departmentId;
        public String name;
        public String img;
        public String brief;
        public int pid;
    }
}
