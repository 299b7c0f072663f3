/*
 * Serializable holder for one review: a date string, a float score and the text content, with
 * all-lowercase accessors.
 */
package com.sellerio.shop.my.model;

import java.io.Serializable;

public class EvaluateBean implements Serializable {

    private String evaluateDate;
    /**
     * A primitive float, so an unset score reads as 0.0 rather than null.
     */
    private float evaluateGoodsValue;
    private String evaluateGoodsContent;

    public String getEvaluatedate() {
        return evaluateDate;
    }

    public void setEvaluatedate(String evaluatedate) {
        this.evaluateDate = evaluatedate;
    }

    public float getEvaluategoodsvalue() {
        return evaluateGoodsValue;
    }

    public void setEvaluategoodsvalue(float evaluategoodsvalue) {
        this.evaluateGoodsValue = evaluategoodsvalue;
    }

    public String getEvaluategoodscontent() {
        return evaluateGoodsContent;
    }

    public void setEvaluategoodscontent(String evaluategoodscontent) {
        this.evaluateGoodsContent = evaluategoodscontent;
    }

    @Override
    public String toString() {
        // The score is printed inside quotes like the string fields, for example
        // evaluategoodsvalue='4.5'.
        return "EvaluateBean{" +
                "evaluatedate='" + evaluateDate + '\'' +
                ", evaluategoodsvalue='" + evaluateGoodsValue + '\'' +
                ", evaluategoodscontent='" + evaluateGoodsContent + '\'' +
                '}';
    }
}
