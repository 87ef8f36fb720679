/*
 * Turns two Back presses into an app exit. The first press sets a flag, shows a toast and
 * schedules a reset on the main thread after 2000 ms. A second press before the reset cancels it,
 * hides the toast and finishes all activities through AppManager.
 */
package com.zentetor.sdcx.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zentetor.sdcx.base.AppManager;

/**
 * 双击返回键退出：第一次提示，2秒内再按一次退出
 */
public class DoubleClickExitHelper {
    private final Activity mActivity;
    private boolean isOnKeyBacking;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mBackToast;

    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isOnKeyBacking) {
            mHandler.removeCallbacks(onBackTimeRunnable);
            if (mBackToast != null) {
                mBackToast.cancel();
            }
            // 退出
            AppManager.getAppManager().finishAllActivity();
        } else {
            isOnKeyBacking = true;
            mBackToast = Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT);
            mBackToast.show();
            mHandler.postDelayed(onBackTimeRunnable, 2000);
        }
        // Returns true on both presses, so the caller treats the key as consumed.
        return true;
    }

    /**
     * Runs when the 2000 ms pass without a second press: it clears the flag and hides the toast.
     */
    private Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isOnKeyBacking = false;
            if (mBackToast != null) {
                mBackToast.cancel();
            }
        }
    };
}
