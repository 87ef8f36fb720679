/*
 * Builds an RSA public key from hex strings for the modulus and exponent, then encrypts UTF-8 text
 * with PKCS#1 v1.5 padding and returns the ciphertext as lowercase hex. getPublicKey produces the
 * key that encryptDataFromStr takes.
 */
package com.zentetor.sdcx.utils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密：公钥由服务器给的十六进制模和指数生成，密文转成十六进制
 */
public class RsaKey {

    public static PublicKey getPublicKey(String modulus, String exponent) throws Exception {
        // Both strings are parsed in radix 16, so they must be hex with no prefix.
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16));
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    public static String encryptDataFromStr(String data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // With PKCS#1 padding the input must be at least 11 bytes shorter than the modulus, or
        // doFinal throws.
        byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
