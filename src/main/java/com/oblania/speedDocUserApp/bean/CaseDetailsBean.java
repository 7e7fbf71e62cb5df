/*
 * One medical case with six content sections that all share the CaseContent shape. Each section
 * carries its text in careContent, plus image and voice lists.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class CaseDetailsBean {
    public int id;
    public String title;
    public String hospitalName;
    public String caseTime;
    public String beforePath;
    public CaseContent clinicalContent;
    public CaseContent drugListContent;
    public CaseContent diagnosticResultsContent;
    public CaseContent inspectionContent;
    public CaseContent dischargeReportContent;
    public CaseContent remarkContent;

    public static final class CaseContent{
        public int id;
        public int patientCaseId;
        public String contentType;
        public String careContent;
        public List<CaseListBean.ImageData> images;
        /**
         * Voice entries also use CaseListBean.ImageData, so their location is read from the url
         * field.
         */
        public List<CaseListBean.ImageData> voices;
        public String updateTime;
        public String createTime;
        public int isDisable;
        public int isDelete;
    }
}
