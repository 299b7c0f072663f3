/*
 * Serializable holder for an industry id and name; the setters come before the field declarations,
 * which Java allows.
 */
package com.sellerio.shop.my.model;

import java.io.Serializable;

/**
 * <行业id>industryid</行业id>
 <行业名称>industryname</行业名称>
 */
public class Industry implements Serializable {

    public void setIndustryname(String industryname) {
        this.industryName = industryname;
    }

    public void setIndustryid(String industryid) {
        this.industryId = industryid;
    }

    private String industryId;
    private String industryName;


    public String getIndustryname() {
        return industryName;
    }

    public String getIndustryid() {
        return industryId;
    }
}
