/*
 * Serializable summary of an order that is waiting to be accepted. It keeps identifiers, money and
 * time values as Strings, a list of Goods items and two boolean flags, with get/set pairs and a
 * toString but no other logic. ReceiptBuilder reads its orderindex, orderid and goodslist when it
 * prints.
 */
package com.sellerio.shop.home.model;

import java.io.Serializable;
import java.util.List;

/**
 * 等待接单
 */
public class WaitOrderBean implements Serializable {
    private String orderid;
    /**
     * Printed right after # in the receipt header with no separator; for example, index 5 gives #5
     * followed by the shop name.
     */
    private String orderindex;
    /**
     * String here, unlike the int status in OrderDetailBean.
     */
    private String orderstatus;
    private String deliverphonenumber;
    private String shoptouserposition;//商家到用户的位置
    private String useraddress;//用户地址
    /**
     * Count and total are stored as text and not worked out from goodslist, so they can disagree
     * with the items if set separately.
     */
    private String goodscount;//商品数量
    private String goodsmoney;//商品总金额
    private String deliverordertime;//下单时间
    private String shopdiscountmoney;//商家活动折扣
    private String lastgetmoney;//预计收入或实际收入
    /**
     * ReceiptBuilder iterates this list for both receipt copies, so a null list makes that print
     * fail with an empty result.
     */
    private List<Goods> goodslist;//商品列表
    /**
     * Both flags default to false until set.
     */
    private boolean showall;
    private boolean clickall;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderindex() {
        return orderindex;
    }

    public void setOrderindex(String orderindex) {
        this.orderindex = orderindex;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public String getDeliverphonenumber() {
        return deliverphonenumber;
    }

    public void setDeliverphonenumber(String deliverphonenumber) {
        this.deliverphonenumber = deliverphonenumber;
    }

    public String getShoptouserposition() {
        return shoptouserposition;
    }

    public void setShoptouserposition(String shoptouserposition) {
        this.shoptouserposition = shoptouserposition;
    }

    public String getUseraddress() {
        return useraddress;
    }

    public void setUseraddress(String useraddress) {
        this.useraddress = useraddress;
    }

    public String getGoodscount() {
        return goodscount;
    }

    public void setGoodscount(String goodscount) {
        this.goodscount = goodscount;
    }

    public String getGoodsmoney() {
        return goodsmoney;
    }

    public void setGoodsmoney(String goodsmoney) {
        this.goodsmoney = goodsmoney;
    }

    public String getDeliverordertime() {
        return deliverordertime;
    }

    public void setDeliverordertime(String deliverordertime) {
        this.deliverordertime = deliverordertime;
    }

    public String getShopdiscountmoney() {
        return shopdiscountmoney;
    }

    public void setShopdiscountmoney(String shopdiscountmoney) {
        this.shopdiscountmoney = shopdiscountmoney;
    }

    public boolean isShowall() {
        return showall;
    }

    public void setShowall(boolean showall) {
        this.showall = showall;
    }

    public boolean isClickall() {
        return clickall;
    }

    public void setClickall(boolean clickall) {
        this.clickall = clickall;
    }

    public String getLastgetmoney() {
        return lastgetmoney;
    }

    public void setLastgetmoney(String lastgetmoney) {
        this.lastgetmoney = lastgetmoney;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Goods> getGoodslist() {
        return goodslist;
    }

    public void setGoodslist(List<Goods> goodslist) {
        this.goodslist = goodslist;
    }

    /**
     * Includes goodslist, whose entries print through Goods.toString, which leaves out tag and
     * original price.
     */
    @Override
    public String toString() {
        return "WaitOrderBean{" +
                "orderid='" + orderid + '\'' +
                ", orderindex='" + orderindex + '\'' +
                ", orderstatus='" + orderstatus + '\'' +
                ", deliverphonenumber='" + deliverphonenumber + '\'' +
                ", shoptouserposition='" + shoptouserposition + '\'' +
                ", useraddress='" + useraddress + '\'' +
                ", goodscount='" + goodscount + '\'' +
                ", goodsmoney='" + goodsmoney + '\'' +
                ", deliverordertime='" + deliverordertime + '\'' +
                ", shopdiscountmoney='" + shopdiscountmoney + '\'' +
                ", lastgetmoney='" + lastgetmoney + '\'' +
                ", goodslist=" + goodslist +
                '}';
    }
}
