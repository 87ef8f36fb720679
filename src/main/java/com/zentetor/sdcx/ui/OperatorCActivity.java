/*
 * Shows a screen that requests the "yys" endpoint when it is created. The back key, the base_back
 * button and the pay row all set Constant.selectedTab to 3, start MainActivity, call
 * finishAllActivity and then finish this activity. Each response body is parsed into ReturnInfo.
 * The only visible effect is on the failure path, where the server's content is shown as a toast.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.AppManager;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

public class OperatorCActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not also run. It
        // repeats the same navigation as the base_back button. Any other key goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Constant.selectedTab = 3;
            this.startActivity(new Intent(this, MainActivity.class));
            AppManager.getAppManager().finishAllActivity();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operator_c);
        setTitle("闪电查询");
        initView();
        getSecret();
    }

    private void initView() {
        findViewById(R.id.base_back).setOnClickListener(this);
        findViewById(R.id.rl_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_back:
                Constant.selectedTab = 3;
                this.startActivity(new Intent(this, MainActivity.class));
                AppManager.getAppManager().finishAllActivity();
                this.finish();
                break;
            case R.id.rl_pay:
                Constant.selectedTab = 3;
                this.startActivity(new Intent(this, MainActivity.class));
                AppManager.getAppManager().finishAllActivity();
                this.finish();
                break;
        }
    }

    public void getSecret() {
        // The request is tagged with this activity, so OkGo can cancel it by that tag. The body
        // arrives as a raw String and is parsed in handleResponse.
        OkGo.<String>get(SysConfig.getURL("yys"))
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        //handle response
                        handleResponse(t, call, response, "Secret");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // super.onError runs first, so DialogCallback's own error handling happens
                        // before the shared HttpErrorCallback.
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo result = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(result.getType())) {
            if ("验证码".equals(tag)) {

            } else {

            }
        } else {
            //失败提示
            if (!TextUtils.isEmpty((String) result.content)) {
                Utils.toastMSG(this, (String) result.content);
            }
        }
    }
}
