/*
 * Holds one order as parsed from the "orderlist" array in TodayOrderFragment. fastjson fills it
 * through the setters, whose all-lowercase names (setOrderid, setDeliverphonenumber) give the JSON
 * keys, not the camel-case field names. It is Serializable, so instances can travel in an Intent
 * or Bundle.
 */
package com.sellerio.shop.today.model;

import java.io.Serializable;

public class TodayOrderBean implements Serializable {
    private String orderId;
    private String orderIndex;
    private String orderTime;
    /**
     * The only numeric field; JSON without this key leaves it at 0.
     */
    private int orderStatus;
    private String deliverPhone;
    private String deliverName;
    private String userAddress;
    /**
     * Money values are kept as strings, so any arithmetic on them must parse them first.
     */
    private String goodsMoney;
    private String shopDiscountMoney;
    private String lastGetMoney;

    /**
     * fastjson also takes key names from these getters when it writes an instance, so renaming a
     * getter or setter changes the JSON mapping.
     */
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

    public int getOrderstatus() {
        return orderStatus;
    }

    public void setOrderstatus(int orderstatus) {
        this.orderStatus = orderstatus;
    }

    public String getDeliverphonenumber() {
        return deliverPhone;
    }

    public void setDeliverphonenumber(String deliverphonenumber) {
        this.deliverPhone = deliverphonenumber;
    }

    public String getDelivername() {
        return deliverName;
    }

    public void setDelivername(String delivername) {
        this.deliverName = delivername;
    }

    public String getUseraddress() {
        return userAddress;
    }

    public void setUseraddress(String useraddress) {
        this.userAddress = useraddress;
    }

    public String getGoodsmoney() {
        return goodsMoney;
    }

    public void setGoodsmoney(String goodsmoney) {
        this.goodsMoney = goodsmoney;
    }

    public String getShopdiscountmoney() {
        return shopDiscountMoney;
    }

    public void setShopdiscountmoney(String shopdiscountmoney) {
        this.shopDiscountMoney = shopdiscountmoney;
    }

    public String getLastgetmoney() {
        return lastGetMoney;
    }

    public void setLastgetmoney(String lastgetmoney) {
        this.lastGetMoney = lastgetmoney;
    }

    /**
     * Used for debug logging of parsed pages; keys follow the lowercase JSON names, and
     * orderstatus is quoted even though it is an int.
     */
    @Override
    public String toString() {
        return "TodayOrderBean{" +
                "orderid='" + orderId + '\'' +
                ", orderindex='" + orderIndex + '\'' +
                ", ordertime='" + orderTime + '\'' +
                ", orderstatus='" + orderStatus + '\'' +
                ", deliverphonenumber='" + deliverPhone + '\'' +
                ", delivername='" + deliverName + '\'' +
                ", useraddress='" + userAddress + '\'' +
                ", goodsmoney='" + goodsMoney + '\'' +
                ", shopdiscountmoney='" + shopDiscountMoney + '\'' +
                ", lastgetmoney='" + lastGetMoney + '\'' +
                '}';
    }
}
