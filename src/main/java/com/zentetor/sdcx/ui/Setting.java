/*
 * Lets the user change the username. The button requires a non-empty entry, then updateUsername
 * posts it as "name". On a success reply, handleResponse writes the new name into the stored login
 * bean and closes the screen.
 */
package com.zentetor.sdcx.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.entity.LoginBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

public class Setting extends BaseActivity {
    private EditText et_username;
    /**
     * Holds the value read on the press; handleResponse stores this same value, not the field's
     * current text.
     */
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        setTitle("修改用户名");
        setBack();
        et_username = (EditText) findViewById(R.id.et_username);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                username = et_username.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    Utils.toastMSG(Setting.this, "请输入您的新用户名");
                } else {
                    updateUsername();
                }

            }
        });
    }

    public void updateUsername() {
        // The reply is routed to handleResponse under the tag "修改用户名"; failures go to the shared
        // HttpErrorCallback after super.onError.
        OkGo.<String>post(SysConfig.getURL("customer/update"))
                .tag(this)
                .params("name", username)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        handleResponse(data, call, response, "修改用户名");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }

                });
    }

    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo info = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(info.getType())) {
            if ("修改用户名".equals(tag)) {
                // The saved LoginBean is read back, only its username is changed, and it is saved
                // under the same names, so the other stored login fields stay as they were.
                LoginBean bean = (LoginBean) Utils.getBeanFromSp(Setting.this, "userinfo", "login");
                bean.setUsername(username);
                Utils.saveBean2Sp(this, bean, "userinfo", "login");
                Utils.toastMSG(Setting.this, "修改成功");
                finish();
            }
        } else {
            // A non-success reply shows its content as a toast when that content is not empty; the
            // screen stays open so the user can try again.
            if(!TextUtils.isEmpty((CharSequence) info.getContent())) {
                Utils.toastMSG(Setting.this, (String) info.getContent());
            }
        }
    }
}
