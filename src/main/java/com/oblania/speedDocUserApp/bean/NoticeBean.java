/*
 * One page of notices, carrying only page and totalRows. Each NoticeDataBean links to an
 * InformationData article, which has files and an InfoType, and to a DoctorData. The type fields
 * use DoctorListBean.DoctorStatus.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class NoticeBean {
    public int page;
    public int totalRows;
    public List<NoticeDataBean> data;

    /**
     * Also the file entry type of OperatingInstructionsListBean.files, so changing it changes that
     * bean.
     */
    public static final class FilesData {
        public String path;
        public String fileName;
        public int id;
    }

    public static final class NoticeDataBean {
        public int id;
        public boolean isWrite;
        public boolean isRead;
        /**
         * noticesType and noticesDetailType use DoctorListBean.DoctorStatus, not
         * LatestNewsBean.NoticeType.
         */
        public DoctorListBean.DoctorStatus noticesType;
        public DoctorListBean.DoctorStatus noticesDetailType;
        public InformationData information;
        public DoctorData doctor;
        public String title;
        public String content;
        public boolean isCollect;
        public String createTime;

        /**
         * information, doctor and the two type fields have no toString override, so they print as
         * Object.toString. isRead is printed before isWrite, the reverse of the field order.
         */
        @Override
        public String toString() {
            return "NoticeDataBean{" +
                    "id=" + id +
                    ", doctor=" + doctor +
                    ", noticesType=" + noticesType +
                    ", noticesDetailType=" + noticesDetailType +
                    ", information=" + information +
                    ", isRead=" + isRead +
                    ", isWrite=" + isWrite +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", isCollect=" + isCollect +
                    ", createTime='" + createTime + '\'' +
                    '}';
        }
    }

    /**
     * type reuses DoctorListBean.DoctorStatus, while infoType is the full InfoType record. files
     * lists the attachments as FilesData.
     */
    public static final class InformationData {
        public int informationId;
        public DoctorListBean.DoctorStatus type;
        public InfoType infoType;
        public String source;
        public String keyes;
        public String title;
        public String abstra;
        public String content;
        public List<FilesData> files;
        public String author;
    }

    public static final class DoctorData {
        public int doctorId;
        public String realName;
        public String headPortrait;
        public String professionTitle;
        public String levelName;
        public String departName;
        public String hospitalName;
        public String specialty;
    }

    /**
     * A flat category record with a parent pid, an owner id, string timestamps and int flags.
     */
    public static final class InfoType {
        public int id;
        public String infoTypes;
        public String name;
        public int pid;
        public String fullName;
        public int ownerId;
        public String createTime;
        public String updateTime;
        public int isDisable;
        public int isDelete;
    }
}
