/*
 * Holds process-wide mutable static values that screens read and write directly, such as the login
 * flag, the selected bottom tab, the chosen report type and the current activity. They are plain
 * static fields, so each starts from its initializer again when the process restarts.
 */
package com.zentetor.sdcx.base;

import android.app.Activity;

import java.util.List;

/**
 * 存储常用的变量值
 */

public class Constant {


    //微信SDK的APPID
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    //是否登陆
    public static boolean isLogin = false;
    //广告页是否展示
    public static boolean isShow = true;
    public static String productType = "new";
    //当前打开的fragment，底部导航条
    public static int selectedTab = 1;
    public static String withdrawalResult;
    public static long id = 0;
    public static String TypePresentation = "detail";
    //存储订单的id
    public static String orderId;
    public static String name;
    public static Activity nowContext;

    //申请哪一个的
    public static String type;

    public static List<String> risk_detail;

    public static int selectedCard;

    public static String url;







}
