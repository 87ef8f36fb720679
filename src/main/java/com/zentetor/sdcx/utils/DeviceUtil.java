/*
 * Reads the hardware address of the wlan0 interface and formats it as lowercase hex pairs joined
 * by colons.
 */
package com.zentetor.sdcx.utils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * wlan0的MAC地址；取不到时和系统一样返回 02:00:00:00:00:00
     */
    public static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if ("wlan0".equalsIgnoreCase(ni.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Masking with 0xff stops negative bytes from sign-extending, so the byte
                        // -1 prints as ff.
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returned after an exception and when no wlan0 with an address is found.
        return "02:00:00:00:00:00";
    }
}
