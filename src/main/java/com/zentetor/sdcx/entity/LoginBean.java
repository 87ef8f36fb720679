/*
 * Logged-in user profile, Serializable so the whole object can be written to storage and read
 * back. Only avatar and username have setters, so those two can be changed locally after login;
 * every other field is read-only.
 */
package com.zentetor.sdcx.entity;

import java.io.Serializable;

/**
 * 登录用户信息，序列化后存在SP里
 */
public class LoginBean implements Serializable {
    private String avatar;
    private String username;
    // 显示用的手机号
    private String mobile;
    // 完整手机号
    private String realMobile;
    // 是否显示代理入口
    private boolean agent;
    // "agent" 表示已是代理
    private String customerType;
    private String qq;
    // 可提现金额
    private String moneyBlance;
    // 提现手续费
    private String withdrawalFee;
    private String idCard;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealMobile() {
        return realMobile;
    }

    /**
     * A primitive boolean, so a missing value reads as false and the agent entry is not shown.
     */
    public boolean isAgent() {
        return agent;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getQq() {
        return qq;
    }

    /**
     * Balance and fee are text; parse both before subtracting the fee.
     */
    public String getMoneyBlance() {
        return moneyBlance;
    }

    public String getWithdrawalFee() {
        return withdrawalFee;
    }

    public String getIdCard() {
        return idCard;
    }
}
