package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class CaseDetailsBean {
    public int id;
    public String title;
    public String hospitalName;
    public String caseTime;
    public String beforePath;
    /**
     * All six sections share one type. Images and voices both use CaseListBean.ImageData, so a
     * voice path is carried in url.
     */
    public CaseDetaContent clinicalContent;
    public CaseDetaContent drugListContent;
    public CaseDetaContent diagnosticResultsContent;
    public CaseDetaContent inspectionContent;
    public CaseDetaContent dischargeReportContent;
    public CaseDetaContent remarkContent;

    public static final class CaseDetaContent{
        public int id;
        public int patientCaseId;
        public String contentType;
        public String careContent;
        public List<CaseListBean.ImageData> images;
        public List<CaseListBean.ImageData> voices;
        public String updateTime;
        public String createTime;
        public int isDisable;
        public int isDelete;
    }
}
