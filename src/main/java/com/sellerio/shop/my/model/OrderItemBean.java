/*
 * Serializable holder for one order row. OrderAdapter parses lastGetMoney with Double.parseDouble
 * and tests the character before the first space in orderTime, so both strings must keep those
 * shapes for a row to bind.
 */
package com.sellerio.shop.my.model;

import java.io.Serializable;

public class OrderItemBean implements Serializable {

    private String orderId;
    private String orderIndex;
    private String orderTime;
    private String lastGetMoney;

    public String getOrderid() {
        return orderId;
    }

    public void setOrderid(String orderid) {
        this.orderId = orderid;
    }

    public String getOrderindex() {
        return orderIndex;
    }

    public void setOrderindex(String orderindex) {
        this.orderIndex = orderindex;
    }

    public String getOrdertime() {
        return orderTime;
    }

    public void setOrdertime(String ordertime) {
        this.orderTime = ordertime;
    }

    public String getLastgetmoney() {
        return lastGetMoney;
    }

    public void setLastgetmoney(String lastgetmoney) {
        this.lastGetMoney = lastgetmoney;
    }
}
