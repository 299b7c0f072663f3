/*
 * Serializable bean for one line item of an order. Every value, including price and quantity, is
 * held as a String with no parsing or validation. WaitOrderBean keeps a list of these, and
 * ReceiptBuilder prints each item's name, quantity and price as one three-column row on each
 * receipt copy.
 */
package com.sellerio.shop.home.model;

import java.io.Serializable;

/**
 * 商品信息
 */
public class Goods implements Serializable{
    private String goodsid;
    private String goodsname;
    /**
     * Kept as text, and the receipt prints whatever string is set, so any formatting of the amount
     * has to be done by whoever sets it.
     */
    private String goodsprice;
    private String goodspicture;
    /**
     * Also text; it fills the quantity column on the receipt exactly as stored.
     */
    private String goodsnum;
    private String goodstag;//商品标签
    private String originalprice;//原价

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(String goodsprice) {
        this.goodsprice = goodsprice;
    }

    public String getGoodspicture() {
        return goodspicture;
    }

    public void setGoodspicture(String goodspicture) {
        this.goodspicture = goodspicture;
    }

    public String getGoodsnum() {
        return goodsnum;
    }

    public void setGoodsnum(String goodsnum) {
        this.goodsnum = goodsnum;
    }

    public String getGoodstag() {
        return goodstag;
    }

    public void setGoodstag(String goodstag) {
        this.goodstag = goodstag;
    }

    public String getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(String originalprice) {
        this.originalprice = originalprice;
    }

    /**
     * Leaves out goodstag and originalprice, so those two fields never show up in log output built
     * from this method or from a list's toString.
     */
    @Override
    public String toString() {
        return "Goods{" +
                "goodsid='" + goodsid + '\'' +
                ", goodsname='" + goodsname + '\'' +
                ", goodsprice='" + goodsprice + '\'' +
                ", goodspicture='" + goodspicture + '\'' +
                ", goodsnum='" + goodsnum + '\'' +
                '}';
    }
}
