/*
 * Serializable holder for the three sales totals that OrderAdapter prints in its header row:
 * today's, the month's and the thirty-day amount, each a String shown as given after the RMB
 * prefix.
 */
package com.sellerio.shop.my.model;

import java.io.Serializable;

public class OrderHeadBean implements Serializable {

    private String todayMoney;
    private String monthMoney;
    private String thirtyDayMoney;

    public String getTodaymoney() {
        return todayMoney;
    }

    public void setTodaymoney(String todaymoney) {
        this.todayMoney = todaymoney;
    }

    public String getMonthmoney() {
        return monthMoney;
    }

    public void setMonthmoney(String monthmoney) {
        this.monthMoney = monthmoney;
    }

    public String getThirtydaymoney() {
        return thirtyDayMoney;
    }

    public void setThirtydaymoney(String thirtydaymoney) {
        this.thirtyDayMoney = thirtydaymoney;
    }

    @Override
    public String toString() {
        // Labels use the lowercase accessor names rather than the field names.
        return "OrderHeadBean{" +
                "todaymoney='" + todayMoney + '\'' +
                ", monthmoney='" + monthMoney + '\'' +
                ", thirtydaymoney='" + thirtyDayMoney + '\'' +
                '}';
    }
}
