/*
 * Checks an 18-character ID number. The first 17 digits are multiplied by WEIGHT and summed, the
 * sum mod 11 indexes CHECK_CODE, and that character is compared with the last one, ignoring case.
 */
package com.zentetor.sdcx.utils;

/**
 * 身份证号校验（18位）
 */
public class IdCardUtils {
    // 前17位的加权因子
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 余数对应的校验码
    private static final String CHECK_CODE = "10X98765432";

    public static boolean verify(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHT[i];
        }
        return CHECK_CODE.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }
}
