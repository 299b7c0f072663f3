/*
 * Pairs a goods picture's file name with its description text in a serializable bean; both are
 * Strings that stay null until set.
 */
package com.sellerio.shop.goods.model;

import java.io.Serializable;

public class GoodsPicBean implements Serializable{

    private String goodsfilename;
    private String goodsdescription;

    public String getGoodsfilename() {
        return goodsfilename;
    }

    public void setGoodsfilename(String goodsfilename) {
        this.goodsfilename = goodsfilename;
    }

    public String getGoodsdescription() {
        return goodsdescription;
    }

    public void setGoodsdescription(String goodsdescription) {
        this.goodsdescription = goodsdescription;
    }
}
