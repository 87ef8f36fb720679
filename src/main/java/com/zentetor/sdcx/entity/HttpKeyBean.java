/*
 * Read-only holder for an RSA public key given as hexadecimal modulus and exponent strings.
 */
package com.zentetor.sdcx.entity;

/**
 * RSA公钥（十六进制的模和指数）
 */
public class HttpKeyBean {
    private String modulus;
    private String exponent;

    public String getModulus() {
        return modulus;
    }

    public String getExponent() {
        return exponent;
    }
}
