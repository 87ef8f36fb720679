/*
 * Read-only record of a bank card, also used for a withdrawal entry, so card fields and withdrawal
 * fields share one class. There are no setters, so values arrive through the fields and absent
 * ones stay null.
 */
package com.zentetor.sdcx.entity;

/**
 * 银行卡，也用于提现记录
 */
public class BankCardBean {
    private long id;
    // 持卡人
    private String name;
    // 卡号尾号
    private String number;
    private String bankName;
    // 提现记录：yyyy-MM-dd HH:mm:ss
    private String createDate;
    private String bankCard;
    /**
     * Amount and status are kept as text; parse them before any arithmetic.
     */
    private String money;
    private String tranStatus;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getBankCard() {
        return bankCard;
    }

    public String getMoney() {
        return money;
    }

    public String getTranStatus() {
        return tranStatus;
    }
}
