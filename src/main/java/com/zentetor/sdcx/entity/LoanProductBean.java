/*
 * Read-only loan product record: id, detail page address, name, applicant count, amount range,
 * description and logo. There are no setters, so values arrive through the fields.
 */
package com.zentetor.sdcx.entity;

/**
 * 贷款产品
 */
public class LoanProductBean {
    private long id;
    // 产品详情页
    private String url;
    private String name;
    // 申请人数
    private String risterNumber;
    /**
     * The range bounds are text, not numbers; parse them before comparing an amount against them.
     */
    private String betweenMinAmount;
    private String betweenMaxAmount;
    private String info;
    private String logo;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getRisterNumber() {
        return risterNumber;
    }

    public String getBetweenMinAmount() {
        return betweenMinAmount;
    }

    public String getBetweenMaxAmount() {
        return betweenMaxAmount;
    }

    public String getInfo() {
        return info;
    }

    public String getLogo() {
        return logo;
    }
}
