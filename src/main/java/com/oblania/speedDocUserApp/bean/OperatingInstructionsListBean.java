/*
 * One instruction entry: title, content and attached files.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class OperatingInstructionsListBean {

    public int id;
    public String title;
    public String content;
    /**
     * Entries use NoticeBean.FilesData, which gives each file a path, fileName and id.
     */
    public List<NoticeBean.FilesData> files;

    public static final class FileDataBean{
        public int id;
        public String path;
        public int isDisable;
        public int isDelete;
    }
}
