package com.zentetor.sdcx.entity;

/**
 * 产品列表项（ProcuctAdapter 只用到类型）
 */
public class ProductInfo {
}
