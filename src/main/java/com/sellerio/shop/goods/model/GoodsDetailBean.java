/*
 * Carries the full record of one goods item as plain properties with a getter and setter each and
 * no logic: every setter stores its argument as given, null included, and nothing is checked or
 * converted. Prices, counts, ids, state codes and timestamps are all Strings, so any parsing or
 * arithmetic belongs to callers. categoryid is the one int, and the five flags are booleans that
 * stay false until set. It implements Serializable so an instance can be put in an Intent or
 * Bundle as a serializable extra.
 */
package com.sellerio.shop.goods.model;

import java.io.Serializable;

public class GoodsDetailBean implements Serializable
{
    /**
     * The id is text, not a number; the add screen likewise reads a new item's id as a String from
     * the goodsid key of the server's reply.
     */
    private String goodsid;
    private String goodsname;
    private String goodsextendname;
    /**
     * The add screen sends the chosen subcategory's id under this name and never the top
     * category's id, which appears only inside categorypath.
     */
    private int categoryid;
    /**
     * The add screen builds this as parentId-parentName/subId-subName, so parent 12 named Food
     * with subcategory 34 named Tea gives 12-Food/34-Tea.
     */
    private String categorypath;
    /**
     * Prices stay as the typed text; the add screen requires goodsprice and originalprice to be
     * non-empty but sends costprice even when it is empty.
     */
    private String goodsprice;
    private String costprice;
    private String originalprice;
    /**
     * The seckill price and counts are Strings too, so any arithmetic on them needs parsing first,
     * and an unset value is null rather than zero.
     */
    private String seckillprice;
    private String seckilltotalcount;
    private String seckilledcount;
    /**
     * Boolean flags start as false, unlike the String fields, which start as null.
     */
    private boolean importgoods;
    private boolean nextdaydelivery;
    private boolean cutprice;
    private String goodsboardtype;
    private String goodsboardvalue;
    private String homeareaindex;
    private boolean citydelivery;
    private boolean countrydelivery;
    private String shopuserid;
    private String onewords;
    /**
     * The add screen sends -1 or 1 here as text, depending on which of its two submit buttons was
     * pressed.
     */
    private String goodsstate;
    private String checkedstate;
    /**
     * The add screen sends the typed box count only when the user's industry id is "3", and "0"
     * otherwise.
     */
    private String boxnumber;
    private String totalsalescount;
    /**
     * The add screen sends no picture with the item itself; it uploads one afterwards in a
     * separate request keyed by the returned goodsid.
     */
    private String goodspicture;
    private String goodsdescriptionhtml;
    /**
     * Both timestamps are unparsed Strings, and no format is enforced here.
     */
    private String updatetime;
    private String createtime;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getGoodsextendname() {
        return goodsextendname;
    }

    public void setGoodsextendname(String goodsextendname) {
        this.goodsextendname = goodsextendname;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategorypath() {
        return categorypath;
    }

    public void setCategorypath(String categorypath) {
        this.categorypath = categorypath;
    }

    public String getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(String goodsprice) {
        this.goodsprice = goodsprice;
    }

    public String getCostprice() {
        return costprice;
    }

    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public String getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(String originalprice) {
        this.originalprice = originalprice;
    }

    public String getSeckillprice() {
        return seckillprice;
    }

    public void setSeckillprice(String seckillprice) {
        this.seckillprice = seckillprice;
    }

    public String getSeckilltotalcount() {
        return seckilltotalcount;
    }

    public void setSeckilltotalcount(String seckilltotalcount) {
        this.seckilltotalcount = seckilltotalcount;
    }

    public String getSeckilledcount() {
        return seckilledcount;
    }

    public void setSeckilledcount(String seckilledcount) {
        this.seckilledcount = seckilledcount;
    }

    /**
     * Boolean getters use the JavaBeans is-prefix form, so the property names stay importgoods,
     * nextdaydelivery and so on.
     */
    public boolean isImportgoods() {
        return importgoods;
    }

    public void setImportgoods(boolean importgoods) {
        this.importgoods = importgoods;
    }

    public boolean isNextdaydelivery() {
        return nextdaydelivery;
    }

    public void setNextdaydelivery(boolean nextdaydelivery) {
        this.nextdaydelivery = nextdaydelivery;
    }

    public boolean isCutprice() {
        return cutprice;
    }

    public void setCutprice(boolean cutprice) {
        this.cutprice = cutprice;
    }

    public String getGoodsboardtype() {
        return goodsboardtype;
    }

    public void setGoodsboardtype(String goodsboardtype) {
        this.goodsboardtype = goodsboardtype;
    }

    public String getGoodsboardvalue() {
        return goodsboardvalue;
    }

    public void setGoodsboardvalue(String goodsboardvalue) {
        this.goodsboardvalue = goodsboardvalue;
    }

    public String getHomeareaindex() {
        return homeareaindex;
    }

    public void setHomeareaindex(String homeareaindex) {
        this.homeareaindex = homeareaindex;
    }

    public boolean isCitydelivery() {
        return citydelivery;
    }

    public void setCitydelivery(boolean citydelivery) {
        this.citydelivery = citydelivery;
    }

    public boolean isCountrydelivery() {
        return countrydelivery;
    }

    public void setCountrydelivery(boolean countrydelivery) {
        this.countrydelivery = countrydelivery;
    }

    public String getShopuserid() {
        return shopuserid;
    }

    public void setShopuserid(String shopuserid) {
        this.shopuserid = shopuserid;
    }

    public String getOnewords() {
        return onewords;
    }

    public void setOnewords(String onewords) {
        this.onewords = onewords;
    }

    public String getGoodsstate() {
        return goodsstate;
    }

    public void setGoodsstate(String goodsstate) {
        this.goodsstate = goodsstate;
    }

    public String getCheckedstate() {
        return checkedstate;
    }

    public void setCheckedstate(String checkedstate) {
        this.checkedstate = checkedstate;
    }

    public String getBoxnumber() {
        return boxnumber;
    }

    public void setBoxnumber(String boxnumber) {
        this.boxnumber = boxnumber;
    }

    public String getTotalsalescount() {
        return totalsalescount;
    }

    public void setTotalsalescount(String totalsalescount) {
        this.totalsalescount = totalsalescount;
    }

    public String getGoodspicture() {
        return goodspicture;
    }

    public void setGoodspicture(String goodspicture) {
        this.goodspicture = goodspicture;
    }

    public String getGoodsdescriptionhtml() {
        return goodsdescriptionhtml;
    }

    public void setGoodsdescriptionhtml(String goodsdescriptionhtml) {
        this.goodsdescriptionhtml = goodsdescriptionhtml;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
