/*
 * Models one page of a paged collection list: page counters and a list of entries. Each entry
 * wraps one information item, and that item carries its attached files, so the nesting runs page,
 * entry, information, files. All fields are public and mutable, with no defaults beyond Java's.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class WzCollectionListBean {


    public int page;
    public int perPage;
    public int totalPage;
    public int totalRows;
    public List<WzCollectionListData> data;

    public static class WzCollectionListData{
        public int id;
        public int appUserId;
        public int isDisable;
        public int isDelete;
        public String createTime;
        public String updateTime;
        public InformationData information;
    }

    public static final class InformationData{
        public int id;
        public String title;
        public String content;
        public String author;
        public String abstra;
        public String source;
        public String keyes;
        /**
         * Reuses NoticeBean.InfoType instead of a local type, so a change to that type changes
         * this one too.
         */
        public NoticeBean.InfoType infoType;
        public int isDisable;
        public int isDelete;
        public String createTime;
        public String updateTime;
        public List<FilesData> informationFiles;

    }


    public static final class FilesData{

        public int id;
        public String fileName;
        public String path;
        public int isDisable;
        public int isDelete;
        public String createTime;
        public String updateTime;

    }

}
