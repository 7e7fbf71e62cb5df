/*
 * One page of case summaries with paging counters. Each CaseDataBean holds a case's title,
 * hospital and time, plus its image and voice lists.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class CaseListBean {
    public int page;
    public int perPage;
    public int totalPage;
    public int totalRows;
    public List<CaseDataBean> data;


    public static final class CaseDataBean{
        public int id;
        public String caseTime;
        public String hospitalName;
        public String beforePath;
        public String title;
        public List<ImageData> imgs;
        /**
         * Typed as ImageData like imgs, so a voice entry's location is read from url.
         */
        public List<ImageData> voices;
    }

    /**
     * Changing ImageData also changes CaseDetailsBean.CaseContent.
     */
    public static final class ImageData{
        public int id;
        public String url;
        public int isDelete;
        public int isDisable;
        public String updateTime;
        public String createTime;
    }

}
