/*
 * Serializable detail record for one order, covering shop, receiver, courier, tracking, timing and
 * money data as plain fields with get/set pairs and no logic. ReceiptBuilder reads the shop name,
 * required and created times, note, receiver name, phone and address, discount and amount to pay
 * from it. The order number, sequence index and item rows come from the matching WaitOrderBean
 * instead. Money values are Strings, so no arithmetic or rounding happens in this class.
 */
package com.sellerio.shop.home.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情实体类
 */
public class OrderDetailBean implements Serializable {
    /**
     * Held as an int here, while WaitOrderBean stores its status as a String, so comparing the two
     * needs a conversion.
     */
    private int orderstatus; //订单状态
    private String shopid;
    private String shopname;
    private String ordercreatetime;//下单时间
    private String payment;//支付方式
    /**
     * Receiver name, phone and address are each printed after a label on both receipt copies; a
     * null value turns into the text null through string concatenation.
     */
    private String receivername;//收货人姓名
    private String receiverphone;//收货人电话
    private String receiveraddress;//收货人地址
    private String deliverphonenumber;//配送员电话
    private String delivername; //配送员姓名
    private String deliverinfo; //配送情况
    private String trackingname; //物流名称
    private String trackingnumber; //物流单号
    /**
     * Printed after the 送达时间 label with no formatting, so the string must already be in the form
     * wanted on paper.
     */
    private String requiredsendtime;//要求送达时间
    /**
     * The receipt prints this line only when StringUtil.isEmpty reports the note as non-empty, so
     * an absent note leaves no bare label.
     */
    private String ordernote;//订单备注
    private String discountinfo;//活动折扣信息
    private String servicesphone;//客服电话
    private String shopphone;//店铺电话
    /**
     * The money fields below are never parsed here; ReceiptBuilder passes discountmoney and
     * paymoney straight into two-column rows, so the printed amount to pay is whatever value was
     * supplied, not a total worked out from the other fields.
     */
    private String ordermoney;//订单金额
    private String sendmoney;//配送费
    private String discountmoney;//优惠金额
    private String boxsmoney;//餐盒费
    private String paymoney;//应支付金额
    /**
     * Typed as List<Object>, so readers must cast entries; receipt item rows are taken from
     * WaitOrderBean.getGoodslist rather than from this list.
     */
    private List<Object> goodslist;//商品列表

    public int getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(int orderstatus) {
        this.orderstatus = orderstatus;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getOrdercreatetime() {
        return ordercreatetime;
    }

    public void setOrdercreatetime(String ordercreatetime) {
        this.ordercreatetime = ordercreatetime;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getReceivername() {
        return receivername;
    }

    public void setReceivername(String receivername) {
        this.receivername = receivername;
    }

    public String getReceiverphone() {
        return receiverphone;
    }

    public void setReceiverphone(String receiverphone) {
        this.receiverphone = receiverphone;
    }

    public String getReceiveraddress() {
        return receiveraddress;
    }

    public void setReceiveraddress(String receiveraddress) {
        this.receiveraddress = receiveraddress;
    }

    public String getDeliverphonenumber() {
        return deliverphonenumber;
    }

    public void setDeliverphonenumber(String deliverphonenumber) {
        this.deliverphonenumber = deliverphonenumber;
    }

    public String getRequiredsendtime() {
        return requiredsendtime;
    }

    public void setRequiredsendtime(String requiredsendtime) {
        this.requiredsendtime = requiredsendtime;
    }

    public String getOrdernote() {
        return ordernote;
    }

    public void setOrdernote(String ordernote) {
        this.ordernote = ordernote;
    }

    public String getDiscountinfo() {
        return discountinfo;
    }

    public void setDiscountinfo(String discountinfo) {
        this.discountinfo = discountinfo;
    }

    public String getServicesphone() {
        return servicesphone;
    }

    public void setServicesphone(String servicesphone) {
        this.servicesphone = servicesphone;
    }

    public String getShopphone() {
        return shopphone;
    }

    public void setShopphone(String shopphone) {
        this.shopphone = shopphone;
    }

    public String getOrdermoney() {
        return ordermoney;
    }

    public void setOrdermoney(String ordermoney) {
        this.ordermoney = ordermoney;
    }

    public String getSendmoney() {
        return sendmoney;
    }

    public void setSendmoney(String sendmoney) {
        this.sendmoney = sendmoney;
    }

    public String getDiscountmoney() {
        return discountmoney;
    }

    public void setDiscountmoney(String discountmoney) {
        this.discountmoney = discountmoney;
    }

    public String getBoxsmoney() {
        return boxsmoney;
    }

    public void setBoxsmoney(String boxsmoney) {
        this.boxsmoney = boxsmoney;
    }

    public String getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(String paymoney) {
        this.paymoney = paymoney;
    }

    public String getDelivername() {
        return delivername;
    }

    public void setDelivername(String delivername) {
        this.delivername = delivername;
    }

    public String getDeliverinfo() {
        return deliverinfo;
    }

    public void setDeliverinfo(String deliverinfo) {
        this.deliverinfo = deliverinfo;
    }

    public String getTrackingname() {
        return trackingname;
    }

    public void setTrackingname(String trackingname) {
        this.trackingname = trackingname;
    }

    public String getTrackingnumber() {
        return trackingnumber;
    }

    public void setTrackingnumber(String trackingnumber) {
        this.trackingnumber = trackingnumber;
    }

    /**
     * Returns the stored reference itself, so changes made through it alter this bean's list.
     */
    public List<Object> getGoodslist() {
        return goodslist;
    }

    /**
     * Stores the caller's list without copying, so later changes by the caller show through this
     * bean.
     */
    public void setGoodslist(List<Object> goodslist) {
        this.goodslist = goodslist;
    }
}
