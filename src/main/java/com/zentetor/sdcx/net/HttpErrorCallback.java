/*
 * Turns a failed request into one message and logs it. The message uses the HTTP status when a
 * response exists and a connection message otherwise, and it is toasted on Constant.nowContext
 * when one is set.
 */
package com.zentetor.sdcx.net;

import android.util.Log;

import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络请求失败的统一处理：提示用户并记录日志
 */
public class HttpErrorCallback {
    private static final String TAG = "HttpErrorCallback";

    public static void handleError(Call call, Response response, Exception e) {
        String msg = response != null ? "请求失败(" + response.code() + ")" : "网络连接失败，请检查网络";
        Log.e(TAG, msg, e);
        // 没有Context，用当前界面
        if (Constant.nowContext != null) {
            Utils.toastMSG(Constant.nowContext, msg);
        }
    }
}
