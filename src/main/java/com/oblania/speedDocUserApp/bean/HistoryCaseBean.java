/*
 * A patient's history record. Five OperationBean sections share one shape of text plus a voice
 * list, and marriageStatus is a key/value pair.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class HistoryCaseBean {
    public String beforePath;
    /**
     * id is a String here, unlike the int ids in the nested types.
     */
    public String id;
    public OperationBean allergicDrug;
    public OperationBean operation;
    public OperationBean habit;
    public OperationBean medicalHistory;
    public MarriageStatus marriageStatus;
    public OperationBean foodAllergy;
    
    public static class OperationBean{
        public int id;
        public String type;
        public String content;
        /**
         * Each voice entry holds only id and voicePath.
         */
        public List<VoicesBean> voices;
        public String createTime;
        public String updateTime;
        public int healthInfoId;
        public int isDisable;
        public int isDelete;
    }

    public static class MarriageStatus{
        public String key;
        public String value;
    }

    public static class VoicesBean{
        public int id;
        public String voicePath;
    }
}
