/*
 * Converts each successful OkGo response to its body text and casts that text to T, so T must be
 * String or a supertype of String.
 */
package com.zentetor.sdcx.net;

import android.app.Activity;

import com.lzy.okgo.callback.AbsCallback;

import okhttp3.Response;

/**
 * 不显示加载框的回调，返回响应的字符串
 */
public abstract class NoDialogCallback<T> extends AbsCallback<T> {
    private Class<T> clazz;

    public NoDialogCallback(Activity activity, Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertSuccess(Response response) throws Exception {
        return clazz.cast(response.body().string());
    }
}
