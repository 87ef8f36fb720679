/*
 * Builds request URLs by appending a path or method name to a base address read from a system
 * property, with a local default.
 */
package com.zentetor.sdcx.net;

/**
 * 接口地址。服务器地址取系统属性 sdcx.url / sdcx.operator.url，默认本机
 */
public class SysConfig {

    /**
     * 后台接口：path 不带开头的 "/"
     */
    public static String getURL(String path) {
        return System.getProperty("sdcx.url", "http://127.0.0.1:8080/") + path;
    }

    /**
     * 运营商认证服务的接口
     */
    public static String getOperatorURL(String method) {
        return System.getProperty("sdcx.operator.url", "http://127.0.0.1:8080/operator/") + method;
    }
}
