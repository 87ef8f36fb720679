/*
 * Holds a version record: the version string, the download url, and a flag read through isForceAPP
 * that marks the update as forced.
 */
package com.zentetor.sdcx.entity;

/**
 * 服务器上的最新版本
 */
public class Version {
    // 不带 "v"
    private String version;
    // 下载地址
    private String url;
    // 是否强制更新
    private boolean forceAPP;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForceAPP() {
        return forceAPP;
    }
}
