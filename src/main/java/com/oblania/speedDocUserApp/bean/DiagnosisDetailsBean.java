/*
 * A diagnosis result split into four sections: initial, result, readme and suggestion. Each
 * section holds text content plus voice and image lists of id/url entries.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class DiagnosisDetailsBean {
    public int id;
    public String beforePath;
    public DiagnosisDetailsData initial;
    public DiagnosisDetailsData result;
    public DiagnosisDetailsData readme;
    public DiagnosisDetailsData suggestion;

    public static final class DiagnosisDetailsData {
        public int reserveResultId;
        public String contentType;
        public String content;
        /**
         * voices and imgs share the DiagnosisDetailsMedias type, so both expose only id and url.
         */
        public List<DiagnosisDetailsMedias> voices;
        public List<DiagnosisDetailsMedias> imgs;

    }
    public static final class DiagnosisDetailsMedias{
        public int id;
        public String url;
    }
}
