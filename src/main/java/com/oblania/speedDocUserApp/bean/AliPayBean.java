/*
 * Holds the pre-order data for an Alipay payment as public fields, with toString for logging.
 * orderType and orderStatus share the nested key/value OrderStatus type.
 */
package com.oblania.speedDocUserApp.bean;

/**
 * JavaBean of 支付宝预订单信息
 */

public final class AliPayBean {
    public String serialNumber;
    public int orderManId;
    public String orderManName;
    public int resourceId;
    public OrderStatus orderType;
    public OrderStatus orderStatus;
    public int money;
    public String syncUrl;
    public String asyncUrl;

    /**
     * Calls orderType.toString() and orderStatus.toString() directly, so both must be non-null.
     * The other fields are concatenated and print "null" when unset.
     */
    @Override
    public String toString() {
        return "AliPayBean{" +
                "serialNumber='" + serialNumber + '\'' +
                ", orderManId=" + orderManId +
                ", orderManName='" + orderManName + '\'' +
                ", resourceId=" + resourceId +
                ", orderType=" + orderType.toString() +
                ", orderStatus=" + orderStatus.toString() +
                ", money=" + money +
                ", syncUrl='" + syncUrl + '\'' +
                ", asyncUrl='" + asyncUrl + '\'' +
                '}';
    }

    /**
     * A key/value pair that serves both the order type and the order status.
     */
    public static final class OrderStatus{
        public String key;
        public String value;

        @Override
        public String toString() {
            return "OrderStatus{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
