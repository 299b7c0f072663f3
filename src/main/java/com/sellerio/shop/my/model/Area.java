/*
 * Serializable holder for an area id and name, reached through all-lowercase accessors such as
 * getAreaid for areaId.
 */
package com.sellerio.shop.my.model;

import java.io.Serializable;

//地区
public class Area implements Serializable {

    private String areaId;
    private String areaName;

    public String getAreaid() {
        return areaId;
    }

    public void setAreaid(String areaid) {
        this.areaId = areaid;
    }

    public String getAreaname() {
        return areaName;
    }

    public void setAreaname(String areaname) {
        this.areaName = areaname;
    }
}
