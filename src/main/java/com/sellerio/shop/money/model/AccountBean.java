/*
 * Holds one snapshot of a shop account, parsed by JsonUtils.parseObject in MoneyFragment and kept
 * there as its account field; it is Serializable. The amounts are plain text, shown after a
 * currency prefix. The withdrawable amount is compared with "0.00" as text rather than parsed as a
 * number.
 */
package com.sellerio.shop.money.model;

import java.io.Serializable;

public class AccountBean implements Serializable {

    private String cancarryDescription;
    /**
     * Sent back unchanged as carrymoney by MoneyFragment.withdraw.
     */
    private String cancarryMoney;
    private String todayMoney;
    private String monthMoney;
    private String platformEnsureMoney;
    private String historyCarryTotal;
    private String total;
    /**
     * Defaults to false when nothing sets it. MoneyFragment sets it false itself after a
     * successful withdrawal, so the button stops working until the next load.
     */
    private boolean canCarry;
    private String msg;

    public String getCancarrydescription() {
        return cancarryDescription;
    }

    public void setCancarrydescription(String cancarryDescription) {
        this.cancarryDescription = cancarryDescription;
    }

    public String getCancarrymoney() {
        return cancarryMoney;
    }

    public void setCancarrymoney(String cancarryMoney) {
        this.cancarryMoney = cancarryMoney;
    }

    public String getTodaymoney() {
        return todayMoney;
    }

    public void setTodaymoney(String todayMoney) {
        this.todayMoney = todayMoney;
    }

    public String getMonthmoney() {
        return monthMoney;
    }

    public void setMonthmoney(String monthMoney) {
        this.monthMoney = monthMoney;
    }

    public String getPlatformensurenoney() {
        return platformEnsureMoney;
    }

    public void setPlatformensurenoney(String platformEnsureMoney) {
        this.platformEnsureMoney = platformEnsureMoney;
    }

    public String getHistorycarrytotal() {
        return historyCarryTotal;
    }

    public void setHistorycarrytotal(String historyCarryTotal) {
        this.historyCarryTotal = historyCarryTotal;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public boolean iscancarry() {
        return canCarry;
    }

    public void setIscancarry(boolean canCarry) {
        this.canCarry = canCarry;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
