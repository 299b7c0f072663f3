/*
 * Holds a short summary of one goods item for a selling list: id, name, picture, current and
 * original price, and sales count, all as Strings with no conversion or checks.
 */
package com.sellerio.shop.goods.model;

import java.io.Serializable;

/**
 * The add screen reads an instance from its Intent as the serializable extra named data, which
 * needs this type to be Serializable.
 */
public class SellingGoodsBean implements Serializable {
    private String goodsid;
    private String goodsname;
    private String goodspicture;
    private String goodsprice;
    private String originalprice;
    private String salescount;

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

    public String getGoodspicture() {
        return goodspicture;
    }

    public void setGoodspicture(String goodspicture) {
        this.goodspicture = goodspicture;
    }

    public String getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(String goodsprice) {
        this.goodsprice = goodsprice;
    }

    public String getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(String originalprice) {
        this.originalprice = originalprice;
    }

    public String getSalescount() {
        return salescount;
    }

    public void setSalescount(String salescount) {
        this.salescount = salescount;
    }
}
