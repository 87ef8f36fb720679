/*
 * Read-only article record with title, update time, logo and content, all strings with getters
 * only.
 */
package com.zentetor.sdcx.entity;

/**
 * 资讯攻略（文章）
 */
public class LoanStrategyBean {
    private String title;
    // yyyy-MM-dd HH:mm:ss
    private String updateDate;
    private String logo;
    // 文章内容
    private String content;

    public String getTitle() {
        return title;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getLogo() {
        return logo;
    }

    public String getContent() {
        return content;
    }
}
