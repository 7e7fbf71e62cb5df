/*
 * Holds the order identifiers id and orderId, and toString prints both.
 */
package com.oblania.speedDocUserApp.bean;

/**
 * JavaBean of 订单信息
 */

public final class OrderBean {
    public int id;
    public int orderId;

    /**
     * For example, id 1 and orderId 2 print OrderBean{id=1, orderId=2}.
     */
    @Override
    public String toString() {
        return "OrderBean{" +
                "id=" + id +
                ", orderId=" + orderId +
                '}';
    }
}
