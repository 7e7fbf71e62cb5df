/*
 * One page of payment records with paging counters. money is a String, and orderStatus is a
 * key/value pair distinct from AliPayBean.OrderStatus.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.List;

public final class PaymentNoticeBean {
    public int page;
    public int perPage;
    public int totalPage;
    public int totalRows;
    public List<PaymentData> data;


    public static final class PaymentData {
        public int id;
        public String serialNumber;
        public String money;
        public String updateTime;
        public OrderStatus orderStatus;
    }

    public static final class OrderStatus {
        public String key;
        public String value;
    }
}
