/*
 * Makes the activity's status bar translucent and can push a title bar down by the status bar's
 * height, which is read from the system dimen resource.
 */
package com.zentetor.sdcx.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：状态栏透明，标题栏向下留出状态栏的高度
 */
public class AndroidChengjingshiUtils {
    private Activity activity;

    public AndroidChengjingshiUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param view    顶部的标题栏
     * @param padding 是否给标题栏加上状态栏高度的上边距
     */
    public void setImmerseLayout(View view, boolean padding) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (padding && view != null) {
            // The height is added to the view's current top padding, so calling this twice on one
            // view adds it twice.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    private int getStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the resource is missing, the id is 0 and the height is 0, so the padding stays the
        // same.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
