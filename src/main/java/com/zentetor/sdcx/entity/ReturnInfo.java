/*
 * Holds the parsed reply envelope: callers test type against "success" and read content as either
 * data or a message.
 */
package com.zentetor.sdcx.entity;

/**
 * 接口返回的统一格式：{"type":"success","content":...}
 */
public class ReturnInfo {
    // "success" 表示成功，其他都是失败
    private String type;
    // 失败时是提示信息（字符串）
    public Object content;

    public String getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }
}
