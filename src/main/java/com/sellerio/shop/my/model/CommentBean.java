/*
 * Serializable holder for one product's id, name, picture, current and original price and total
 * sales count, plus its list of EvaluateBean reviews. Every value, including prices and the sales
 * count, is kept as an unparsed String, and the accessors use all-lowercase names such as
 * getGoodsid for goodsId.
 */
package com.sellerio.shop.my.model;

import java.io.Serializable;
import java.util.List;

public class CommentBean implements Serializable {

    private String goodsId;
    private String goodsName;
    private String goodsPicture;
    private String goodsPrice;
    private String goodsOriginalPrice;
    private String totalSalesCount;

    /**
     * The setter stores and the getter returns the same list reference, so the caller and this
     * bean share one list.
     */
    private List<EvaluateBean> evaluateList;

    public String getGoodsid() {
        return goodsId;
    }

    public void setGoodsid(String goodsid) {
        this.goodsId = goodsid;
    }

    public String getGoodsname() {
        return goodsName;
    }

    public void setGoodsname(String goodsname) {
        this.goodsName = goodsname;
    }

    public String getGoodspicture() {
        return goodsPicture;
    }

    public void setGoodspicture(String goodspicture) {
        this.goodsPicture = goodspicture;
    }

    public String getGoodsprice() {
        return goodsPrice;
    }

    public void setGoodsprice(String goodsprice) {
        this.goodsPrice = goodsprice;
    }

    public String getGoodsoriginalprice() {
        return goodsOriginalPrice;
    }

    public void setGoodsoriginalprice(String goodsoriginalprice) {
        this.goodsOriginalPrice = goodsoriginalprice;
    }

    public String getTotalsalescount() {
        return totalSalesCount;
    }

    public void setTotalsalescount(String totalsalescount) {
        this.totalSalesCount = totalsalescount;
    }

    public List<EvaluateBean> getEvaluatelist() {
        return evaluateList;
    }

    public void setEvaluatelist(List<EvaluateBean> evaluatelist) {
        this.evaluateList = evaluatelist;
    }

}
