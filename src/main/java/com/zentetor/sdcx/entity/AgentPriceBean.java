/*
 * Plain data holder for an agent's price settings, with no logic beyond getters and setters. It
 * carries current values and min/max bounds for the borrow, detail and simple prices, and
 * commission, cost and extend prices in detail, simple and Yys variants. It also holds an id,
 * type, mobile, name, creation date string and url. Being Serializable, it can be passed whole
 * through Intent extras or Bundles.
 */
package com.zentetor.sdcx.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes that id, and instances serialized before such a change can no longer
 * be read back.
 */
public class AgentPriceBean implements Serializable {
    /**
     * A long that reads 0 until setId is called, so 0 also stands for "not set".
     */
    private long id;
    /**
     * borrowMin and borrowMax bound the borrow value. Nothing in this class checks that borrowMin
     * ≤ borrow ≤ borrowMax, so any such ordering has to be kept by whoever fills the bean.
     */
    private double borrowMax;
    private double borrowMin;
    /**
     * detail and simple each have their own Min/Max pair, and these pairs follow the same pattern
     * as borrow: stored as given, never compared.
     */
    private double detail;
    private double detailMax;
    private double detailMin;
    private double simple;
    private double simpleMax;
    private double simpleMin;
    /**
     * Like every double field here, it reads 0.0 until its setter is called.
     */
    private double borrow;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Declared between its accessors. getType returns null until setType is called.
     */
    private String type;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * A plain string stored as given, with no format check, and null until set.
     */
    private String mobile;

    public double getSimpleMin() {
        return simpleMin;
    }

    public void setSimpleMin(double simpleMin) {
        this.simpleMin = simpleMin;
    }

    public double getSimpleMax() {
        return simpleMax;
    }

    public void setSimpleMax(double simpleMax) {
        this.simpleMax = simpleMax;
    }

    public double getDetailMin() {
        return detailMin;
    }

    public void setDetailMin(double detailMin) {
        this.detailMin = detailMin;
    }

    public double getDetailMax() {
        return detailMax;
    }

    public void setDetailMax(double detailMax) {
        this.detailMax = detailMax;
    }

    public double getBorrowMax() {
        return borrowMax;
    }

    public void setBorrowMax(double borrowMax) {
        this.borrowMax = borrowMax;
    }

    public double getBorrow() {
        return borrow;
    }

    public void setBorrow(double borrow) {
        this.borrow = borrow;
    }

    public double getSimple() {
        return simple;
    }

    public void setSimple(double simple) {
        this.simple = simple;
    }

    public double getBorrowMin() {
        return borrowMin;
    }

    public void setBorrowMin(double borrowMin) {
        this.borrowMin = borrowMin;
    }

    public double getDetail() {
        return detail;
    }

    public void setDetail(double detail) {
        this.detail = detail;
    }

    /**
     * The commission, cost and extend prices, each read and written through its getter and setter
     * below.
     */
    private double priceCommission;
    /**
     * These four commission fields are independent values. priceCommission is not computed from
     * the Detail, Simple or Yys variants, and no setter updates another field.
     */
    private double priceCommissionDetail;
    private double priceCommissionSimple;
    private double priceCommissionYys;


    /**
     * The cost prices use the same three variants as the commission and extend groups, one field
     * each, with no relation enforced between them.
     */
    private double priceCostDetail;
    private double priceCostSimple;
    private double priceCostYys;

    /**
     * These are the extend prices for the same three variants. For example, setting
     * priceExtendDetail to 5.0 changes only that field, and getPriceExtendDetail then returns 5.0.
     */
    private double priceExtendDetail;
    private double priceExtendSimple;
    private double priceExtendYys;
    private String name;
    //创建时间
    private String createDate;
    //网址
    private String url;


    /**
     * The only accessor that is not tied to a variant, and it returns the same value for every
     * variant.
     */
    public double getPriceCommission() {
        return priceCommission;
    }

    public void setPriceCommission(double priceCommission) {
        this.priceCommission = priceCommission;
    }


    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public double getPriceExtendSimple() {
        return priceExtendSimple;
    }

    public void setPriceExtendSimple(double priceExtendSimple) {
        this.priceExtendSimple = priceExtendSimple;
    }

    public double getPriceExtendYys() {
        return priceExtendYys;
    }

    public void setPriceExtendYys(double priceExtendYys) {
        this.priceExtendYys = priceExtendYys;
    }

    public double getPriceCommissionYys() {
        return priceCommissionYys;
    }

    public void setPriceCommissionYys(double priceCommissionYys) {
        this.priceCommissionYys = priceCommissionYys;
    }

    public double getPriceCostSimple() {
        return priceCostSimple;
    }

    public void setPriceCostSimple(double priceCostSimple) {
        this.priceCostSimple = priceCostSimple;
    }

    public double getPriceExtendDetail() {
        return priceExtendDetail;
    }

    public void setPriceExtendDetail(double priceExtendDetail) {
        this.priceExtendDetail = priceExtendDetail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPriceCommissionSimple() {
        return priceCommissionSimple;
    }

    public void setPriceCommissionSimple(double priceCommissionSimple) {
        this.priceCommissionSimple = priceCommissionSimple;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getPriceCommissionDetail() {
        return priceCommissionDetail;
    }

    public void setPriceCommissionDetail(double priceCommissionDetail) {
        this.priceCommissionDetail = priceCommissionDetail;
    }

    public double getPriceCostDetail() {
        return priceCostDetail;
    }

    public void setPriceCostDetail(double priceCostDetail) {
        this.priceCostDetail = priceCostDetail;
    }

    public double getPriceCostYys() {
        return priceCostYys;
    }

    public void setPriceCostYys(double priceCostYys) {
        this.priceCostYys = priceCostYys;
    }

    /**
     * The url is returned exactly as stored, so it may be null or not a valid link.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
