/*
 * Encodes bytes as Base64 using Android's DEFAULT flags, which wrap long output into lines.
 */
package com.zentetor.sdcx.utils;

import android.util.Base64;

/**
 * Base64编码
 */
public class Base64Coder {

    /**
     * 编码，每76个字符换行
     */
    public static String encodeLines(byte[] in) {
        return Base64.encodeToString(in, Base64.DEFAULT);
    }
}
