/*
 * Adds a loading dialog to NoDialogCallback, which still turns the response body into the result
 * string. The dialog is built once, in the constructor, for each callback. onBefore shows it when
 * the request starts and onAfter dismisses it when the request ends, whether it succeeded or
 * failed.
 */
package com.zentetor.sdcx.net;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.lzy.okgo.request.BaseRequest;
import com.zentetor.sdcx.R;

/**
 * 请求时显示加载框的回调，返回响应的字符串
 */
public abstract class DialogCallback<T> extends NoDialogCallback<T> {
    private Dialog dialog;

    public DialogCallback(Activity activity, Class<T> clazz) {
        super(activity, clazz);
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(View.inflate(activity, R.layout.dialog_loading, null));
        // Touching outside the dialog does not close it, so it stays up until onAfter dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        // 请求开始，显示加载框
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onAfter(T t, Exception e) {
        super.onAfter(t, e);
        // 请求结束，关闭加载框
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
