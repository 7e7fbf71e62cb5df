/*
 * One page of hospital cards with paging counters. Each card ties a user and a hospital to a card
 * number, name and identity number.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class HospitalCardListBean {


    public int page;
    public int perPage;
    public int totalPage;
    public int totalRows;
    public List<HospitalCardBean> data;

    public static class HospitalCardBean{

        public int id;
        public int appUserId;
        public int hospitalId;
        public String hospitalName;
        public String cardNo;
        public String realName;
        public String identityNumber;
    }

}
