/*
 * Serializable holder for a merchant account's profile: shop identity and contact details,
 * business settings, delivery options, location, settlement bank details, and pictures of the
 * licence and identity card. It performs no validation or conversion. Every numeric-looking value,
 * such as prices, coordinates and fees, is a String, and the flags are primitive booleans.
 * Accessors use all-lowercase names, with is-prefixed getters for the booleans, for example
 * isBusinessstate for businessState.
 */
package com.sellerio.shop.my.model;

import java.io.Serializable;

public class User implements Serializable {

    private String shopId;
    private String username;
    private String nickname;
    private String logoPicture;
    private String contactsTel;
    private String serviceTime;
    private String shopAddress;
    private String shopCity;
    private String shopName;
    /**
     * Primitive boolean, so an unset business state reads as false; the same holds for
     * needDeliver, selfShop, cityDelivery and countryDelivery.
     */
    private boolean businessState;

    private String industryId;
    private String oneWords;//一句话介绍
    private String firstOrder;//商家起送价
    /**
     * Two separate String slots with their own accessors; this class does not relate them to each
     * other or to firstOrder.
     */
    private String satisfyReduce1;
    private String satisfyReduce2;

    /**
     * These accessors come before the userPhoneNumber field they use; Java permits a field to be
     * declared after the methods that read it.
     */
    public String getUserphonenumber() {
        return userPhoneNumber;
    }

    public void setUserphonenumber(String userphonenumber) {
        this.userPhoneNumber = userphonenumber;
    }

    private String userPhoneNumber;
    private String enterpriseName;
    /**
     * Bank number, bank name and cardholder are plain Strings with no format check; this class
     * does not call BankBinLookup to fill bankName.
     */
    private String bankNumber;
    private String bankName;
    private String cardholder;
    /**
     * Picture fields hold String values only; nothing here loads or checks them.
     */
    private String identityCardPicture;
    private String businessLicencePicture;

    private boolean needDeliver;//是否外送

    private boolean selfShop;//是否自营商户
    private boolean cityDelivery;//是否支持同城配送
    private boolean countryDelivery;//是否支持跨省配送

    private String areaId;//地区id
    /**
     * Longitude and latitude stay Strings, so a caller that needs numbers must parse them and
     * handle empty or malformed values.
     */
    private String longitude;
    private String latitude;
    private String singleboxMoney;//单盒装费用

    public String getShopid() {
        return shopId;
    }

    public void setShopid(String shopid) {
        this.shopId = shopid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLogopicture() {
        return logoPicture;
    }

    public void setLogopicture(String logopicture) {
        this.logoPicture = logopicture;
    }

    public String getContactstel() {
        return contactsTel;
    }

    public void setContactstel(String contactstel) {
        this.contactsTel = contactstel;
    }

    public String getServicetime() {
        return serviceTime;
    }

    public void setServicetime(String servicetime) {
        this.serviceTime = servicetime;
    }

    public String getShopaddress() {
        return shopAddress;
    }

    public void setShopaddress(String shopaddress) {
        this.shopAddress = shopaddress;
    }

    public String getShopcity() {
        return shopCity;
    }

    public void setShopcity(String shopcity) {
        this.shopCity = shopcity;
    }

    public String getShopname() {
        return shopName;
    }

    public void setShopname(String shopname) {
        this.shopName = shopname;
    }

    public boolean isBusinessstate() {
        return businessState;
    }

    public void setBusinessstate(boolean businessstate) {
        this.businessState = businessstate;
    }

    public String getIndustryid() {
        return industryId;
    }

    public void setIndustryid(String industryid) {
        this.industryId = industryid;
    }

    public boolean isSelfshop() {
        return selfShop;
    }

    public void setSelfshop(boolean selfshop) {
        this.selfShop = selfshop;
    }

    public String getOnewords() {
        return oneWords;
    }

    public void setOnewords(String onewords) {
        this.oneWords = onewords;
    }

    public String getFirstorder() {
        return firstOrder;
    }

    /**
     * The parameter has the same camel-case name as the field, so the assignment needs this to
     * reach the field.
     */
    public void setFirstorder(String firstOrder) {
        this.firstOrder = firstOrder;
    }

    public String getSatisfyreduce1() {
        return satisfyReduce1;
    }

    public void setSatisfyreduce1(String satisfyreduce1) {
        this.satisfyReduce1 = satisfyreduce1;
    }

    public String getSatisfyreduce2() {
        return satisfyReduce2;
    }

    public void setSatisfyreduce2(String satisfyreduce2) {
        this.satisfyReduce2 = satisfyreduce2;
    }

    public String getEnterprisename() {
        return enterpriseName;
    }

    public void setEnterprisename(String enterprisename) {
        this.enterpriseName = enterprisename;
    }

    public String getBanknumber() {
        return bankNumber;
    }

    public void setBanknumber(String banknumber) {
        this.bankNumber = banknumber;
    }

    public String getBankname() {
        return bankName;
    }

    public void setBankname(String bankname) {
        this.bankName = bankname;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public String getIdentitycardpicture() {
        return identityCardPicture;
    }

    public void setIdentitycardpicture(String identitycardpicture) {
        this.identityCardPicture = identitycardpicture;
    }

    public String getBusinesslicencepicture() {
        return businessLicencePicture;
    }

    public void setBusinesslicencepicture(String businesslicencepicture) {
        this.businessLicencePicture = businesslicencepicture;
    }

    public boolean isNeeddeliver() {
        return needDeliver;
    }

    public void setNeeddeliver(boolean needdeliver) {
        this.needDeliver = needdeliver;
    }

    public boolean isCitydelivery() {
        return cityDelivery;
    }

    public void setCitydelivery(boolean citydelivery) {
        this.cityDelivery = citydelivery;
    }

    public boolean isCountrydelivery() {
        return countryDelivery;
    }

    public void setCountrydelivery(boolean countrydelivery) {
        this.countryDelivery = countrydelivery;
    }

    public String getAreaid() {
        return areaId;
    }

    public void setAreaid(String areaid) {
        this.areaId = areaid;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSingleboxmoney() {
        return singleboxMoney;
    }

    public void setSingleboxmoney(String singleboxmoney) {
        this.singleboxMoney = singleboxmoney;
    }

}
