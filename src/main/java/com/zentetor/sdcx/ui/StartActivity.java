/*
 * Shows the splash layout, reads the saved user name, password and agreement flag, and half a
 * second later hands over to AgreementStartActivity. It also holds an auto-login chain: getDataKey
 * fetches the RSA key, handleResponse stores it under the tag "密钥" and calls Login, Login sends
 * the encrypted saved password, and the "登录" reply saves the returned profile. Every ending of
 * that chain, whether success, failure reply, network error or exception, opens MainActivity on
 * tab 1 and closes this screen. Failure replies and network errors also clear the saved
 * "userinfo".
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.HttpKeyBean;
import com.zentetor.sdcx.entity.LoginBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.NoDialogCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.DeviceUtil;
import com.zentetor.sdcx.utils.RsaKey;
import com.zentetor.sdcx.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

public class StartActivity extends BaseActivity {
    // 密钥
    private HttpKeyBean keyinfo;
    /**
     * Read once in onCreate; userName and userpsd are the values Login sends.
     */
    private String userName, userpsd, first;

    /**
     * Reports resume and pause to JPush, matching this activity's lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        // Each value defaults to the empty string when nothing is saved.
        userName = Utils.getSP(StartActivity.this, "userinfo", "username", "");
        userpsd = Utils.getSP(StartActivity.this, "userinfo", "userpsd", "");
        first = Utils.getSP(StartActivity.this, "Agreement", "first", "");
        // After 500 ms hands over to AgreementStartActivity, unless Back has closed the splash;
        // finish() keeps Back from returning to the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                startActivity(new Intent(StartActivity.this, AgreementStartActivity.class));
                finish();
            }
        }, 500);
    }

    /**
     * Encrypts with the key from keyinfo; on any exception, including keyinfo still being null,
     * the empty string is returned.
     */
    public String passwordEncryption(String msg) {
        String result = "";
        try {
            String modulus = keyinfo.getModulus();
            String exponent = keyinfo.getExponent();
            result = RsaKey.encryptDataFromStr(msg, RsaKey.getPublicKey(modulus, exponent));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取服务器端的密钥
     */
    public void getDataKey() {
        OkGo.<String>get(SysConfig.getURL("key"))
                .tag(this)
                .execute(new NoDialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        handleResponse(data, call, response, "密钥");
                    }

                    // A failed key fetch drops the saved user info and goes to MainActivity on tab
                    // 1.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Utils.canlneSP(StartActivity.this, "userinfo");
                        Constant.selectedTab = 1;
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                        finish();
                    }

                });
    }

    public void Login() {
        // Posts the stored name, the password encrypted with the fetched key, and the device MAC
        // from DeviceUtil; a network failure here ends the same way as a failed key fetch.
        OkGo.<String>post(SysConfig.getURL("session"))
                .tag(this)
                .params("password", passwordEncryption(userpsd))
                .params("name", userName)
                .params("mac", DeviceUtil.getMac())
                .execute(new NoDialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        handleResponse(data, call, response, "登录");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Utils.canlneSP(StartActivity.this, "userinfo");
                        Constant.selectedTab = 1;
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                        finish();
                    }

                });
    }

    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        // Parsing happens before the try, so only errors after it reach the catch below.
        ReturnInfo info = gson.fromJson((String) body, ReturnInfo.class);
        try {
            if ("success".equals(info.getType())) {
                if ("登录".equals(tag)) {
                    Constant.isLogin = true;
                    // The avatar is cut to the part from "/upload" on and prefixed with a fixed
                    // host, so "/a/upload/p.png" becomes that host plus "/upload/p.png". An avatar
                    // without "/upload" is kept as is.
                    LoginBean loginBean = gson.fromJson(gson.toJson(info.content), LoginBean.class);
                    String avatar = loginBean.getAvatar();
                    if (!TextUtils.isEmpty(avatar) && avatar.indexOf("/upload") != -1) {
                        loginBean.setAvatar("http://app.example" + avatar.substring(avatar.indexOf("/upload"), avatar.length()));
                    }
                    // Stored under the same names that Setting reads back when it renames the
                    // user.
                    Utils.saveBean2Sp(this, loginBean, "userinfo", "login");
                    Constant.selectedTab = 1;
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    finish();
                } else if (tag.equals("密钥")) {
                    keyinfo = gson.fromJson(gson.toJson(info.content), HttpKeyBean.class);
                    // A null key skips login but, unlike a failure reply, keeps the saved user
                    // info.
                    if (keyinfo != null) {
                        Login();
                    } else {
                        Constant.selectedTab = 1;
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                        finish();
                    }
                }
            } else {
                Utils.canlneSP(StartActivity.this, "userinfo");
                Constant.selectedTab = 1;
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                finish();
            }
        } catch (Exception e) {
            Constant.selectedTab = 1;
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            finish();
        }
    }
}
