/*
 * Holds one product category as a serializable bean: its id, its display name and the id of the
 * category it sits under.
 */
package com.sellerio.shop.goods.model;

import java.io.Serializable;

public class CategoryBean implements Serializable {
    /**
     * The add screen treats -1 here as a top-level category, and otherwise matches this value
     * against another category's categoryid to list subcategories.
     */
    private int parentcategoryid;
    private int categoryid;
    private String categoryname;

    public int getParentcategoryid() {
        return parentcategoryid;
    }

    public void setParentcategoryid(int parentcategoryid) {
        this.parentcategoryid = parentcategoryid;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }
}
