/*
 * Holds one information item's details: ids, type fields borrowed from NoticeBean and
 * DoctorListBean, text fields, a collected flag and attached files. toString prints every field
 * except id.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class WzDetailsBean {

    public int id;
    public int informationId;
    public NoticeBean.InfoType infoType;
    public DoctorListBean.DoctorStatus type;
    /**
     * A primitive, so it reads false until something sets it.
     */
    public boolean isCollect;
    public String title;
    public String content;
    public String author;
    public String abstra;
    public String source;
    public String keyes;
    public String remark;
    public List<NoticeBean.FilesData> files;


    @Override
    public String toString() {
        return "WzDetailsBean{" +
                "informationId=" + informationId +
                ", infoType=" + infoType +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", author='" + author + '\'' +
                ", abstra='" + abstra + '\'' +
                ", source='" + source + '\'' +
                ", keyes='" + keyes + '\'' +
                ", files=" + files +
                ", remark='" + remark + '\'' +
                ", isCollect=" + isCollect +
                '}';
    }
}
