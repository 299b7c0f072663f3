/*
 * Serializable holder pairing a delivery method's code with its display name; neither setter
 * checks its input, so either field may be null.
 */
package com.sellerio.shop.home.model;

import java.io.Serializable;

/**
 * 配送方式
 */
public class DeliveryBean implements Serializable {
    private String code;//方式代码
    private String name;//方式名称

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
