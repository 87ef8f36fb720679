/*
 * Base for the app's screens. Each instance registers with AppManager when created and unregisters
 * on a finishing destroy. It also wires the shared title bar's title text and back button.
 */
package com.zentetor.sdcx.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zentetor.sdcx.R;

/**
 * 所有界面的基类：加入AppManager的堆栈，标题栏（title_bar）的标题和返回键
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // a screen destroyed to be made again (rotation) stays open
        if (isFinishing()) {
            // Removes this screen from the stack; finish() is skipped there because isFinishing()
            // is already true.
            AppManager.getAppManager().finishActivity(this);
        }
        super.onDestroy();
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Needs a content view that contains base_title, set before this call. A String argument
        // picks this overload over Activity.setTitle(CharSequence).
        TextView base_title = (TextView) findViewById(R.id.base_title);
        base_title.setText(title);
    }

    /**
     * 返回键关闭当前界面
     */
    public void setBack() {
        // Likewise needs base_back in the content view. A click only finishes this screen, and
        // onDestroy then removes it from AppManager.
        findViewById(R.id.base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
