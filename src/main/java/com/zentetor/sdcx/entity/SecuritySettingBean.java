/*
 * Plain holder for registration and password settings: whether registration is open, a message for
 * that state, and the allowed password length range. It does no validation, so nothing here
 * ensures passwordMinLength ≤ passwordMaxLength.
 */
package com.zentetor.sdcx.entity;

public class SecuritySettingBean {
    /**
     * Reads false until set, so an unpopulated instance reports registration as closed.
     */
    private boolean registEnabled;
    private String registEnabledMsg;
    private long passwordMaxLength;
    private long passwordMinLength;

    public String getRegistEnabledMsg() {
        return registEnabledMsg;
    }

    public void setRegistEnabledMsg(String registEnabledMsg) {
        this.registEnabledMsg = registEnabledMsg;
    }

    public long getPasswordMaxLength() {
        return passwordMaxLength;
    }

    public void setPasswordMaxLength(long passwordMaxLength) {
        this.passwordMaxLength = passwordMaxLength;
    }

    public boolean isRegistEnabled() {
        return registEnabled;
    }

    public void setRegistEnabled(boolean registEnabled) {
        this.registEnabled = registEnabled;
    }

    public long getPasswordMinLength() {
        return passwordMinLength;
    }

    public void setPasswordMinLength(long passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }
}
