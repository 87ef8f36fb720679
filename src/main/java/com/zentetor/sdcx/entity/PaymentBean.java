/*
 * Response carrying the three report prices and, for a payment, the WeChat Pay order parameters.
 * All values are strings with getters only.
 */
package com.zentetor.sdcx.entity;

/**
 * 报告单价，以及微信支付的参数
 */
public class PaymentBean {
    // 详版、简版、运营商的单价
    private String detail;
    private String simple;
    private String borrow;
    /**
     * The fields from appid through sign are the payment call parameters, and the getters return
     * them unchanged.
     */
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getDetail() {
        return detail;
    }

    public String getSimple() {
        return simple;
    }

    public String getBorrow() {
        return borrow;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
