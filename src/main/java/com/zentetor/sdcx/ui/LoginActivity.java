/*
 * Runs the login screen, which signs a user in either with an SMS code or with a password, chosen
 * by the type field that the two tab labels switch. Submitting validates the inputs and then
 * fetches a public key first. handleResponse receives every reply, tagged by a label string, and
 * on the key reply calls LoginCode or LoginPWD for the current mode. A successful login stores the
 * user bean and account in shared preferences, closes every activity through AppManager and opens
 * MainActivity. Sending a code starts a 60-second countdown in which a Timer thread posts to a
 * main-thread Handler that relabels and disables the send button.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.AppManager;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.HttpKeyBean;
import com.zentetor.sdcx.entity.LoginBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.NoDialogCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.DeviceUtil;
import com.zentetor.sdcx.utils.RsaKey;
import com.zentetor.sdcx.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_username, et_password, et_mobileCaptcha;
    private ImageView iv_eye;
    private LinearLayout ll_pwd, ll_code;
    private TextView tv_login_psd, tv_login_sms;
    /**
     * Current login mode, either login_code or login_pwd. It starts as login_code, so validation
     * and the choice of request follow SMS-code mode until the password tab is tapped. It decides
     * both which field tv_ok requires and which request the key reply triggers.
     */
    private String type = "login_code";
    /**
     * Inputs copied from the fields at click time; the request methods read these fields rather
     * than the views, so they send what was validated.
     */
    private String username, password, mobileCaptcha;
    /**
     * RSA modulus and exponent from the key endpoint; set in handleResponse before any login
     * request is sent, and read by passwordEncryption.
     */
    private HttpKeyBean keyinfo;

    private TextView tv_code;
    /**
     * Countdown timer and its task, kept so a new send can cancel the old countdown and onDestroy
     * can stop it.
     */
    private Timer mTimer;
    private MyTask _task;

    /**
     * Runs on every return to this screen, so the account saved after the last successful login
     * reappears in the username field; Utils.getSP is given the current username field as its
     * fallback value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String mobile = Utils.getSP(this, "username", "username",username);
        et_username.setText(mobile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitle("登录");
        setBack();
        initView();
    }

    private void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        tv_login_psd = (TextView) findViewById(R.id.tv_login_psd);
        tv_login_sms = (TextView) findViewById(R.id.tv_login_sms);
        tv_code = (TextView) findViewById(R.id.tv_code);
        et_mobileCaptcha = (EditText) findViewById(R.id.et_mobileCaptcha);
        tv_code.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.rl_eye).setOnClickListener(this);
        findViewById(R.id.rl_closeb).setOnClickListener(this);
        tv_login_psd.setOnClickListener(this);
        tv_login_sms.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code:
                // Only a well-formed mobile number may request a code, and the number kept in
                // username is the one SendTexting posts.
                username = et_username.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.isMobileNO(username)) {
                    Toast.makeText(this, "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
                    return;
                }
                SendTexting();
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, LoginForgetActivity.class));
                break;
            case R.id.rl_closeb:
                et_username.setText("");
                break;
            case R.id.tv_login_psd:
                // Switching tabs only swaps which input panel is visible and the tab colours, and
                // text typed in the hidden panel is kept; the username hint changes because
                // password mode also accepts account names.
                type = "login_pwd";
                ll_pwd.setVisibility(View.VISIBLE);
                ll_code.setVisibility(View.GONE);
                tv_login_psd.setTextColor(getResources().getColor(R.color.main_color));
                tv_login_sms.setTextColor(getResources().getColor(R.color.text_san));
                et_username.setHint("请输入账号或手机号码");
                break;
            case R.id.tv_login_sms:
                type = "login_code";
                ll_pwd.setVisibility(View.GONE);
                ll_code.setVisibility(View.VISIBLE);
                tv_login_psd.setTextColor(getResources().getColor(R.color.text_san));
                tv_login_sms.setTextColor(getResources().getColor(R.color.main_color));
                et_username.setHint("请输入手机号码");
                break;
            case R.id.rl_eye:
                // Plain TYPE_CLASS_TEXT means the password is currently visible, so this branch
                // hides it again with the password variation and transformation; any other input
                // type goes to the else branch and reveals it.
                if (et_password.getInputType() == InputType.TYPE_CLASS_TEXT) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_eye.setBackgroundResource(R.mipmap.eye_icon2);
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_eye.setBackgroundResource(R.mipmap.eye_icon1);
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_ok:
                // All three fields are read regardless of mode, but only the one the current type
                // needs is checked below; the username is not checked for phone format here,
                // because password login takes account names too.
                username = et_username.getText().toString();
                password = et_password.getText().toString();
                mobileCaptcha = et_mobileCaptcha.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(this, "请输入您的账号或手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("login_pwd".equals(type)) {
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(this, "请输入登录密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if ("login_code".equals(type)) {
                    if (TextUtils.isEmpty(mobileCaptcha)) {
                        Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Login never goes straight to the server: the key is fetched first and the login
                // request is sent from handleResponse once it arrives, so a fresh key is fetched
                // for each attempt.
                getDataKey();
                break;
        }
    }

    /**
     * 加密
     *
     * @param msg 密码
     */
    public String passwordEncryption(String msg) {
        // Builds an RSA public key from keyinfo's modulus and exponent and encrypts msg with it
        // through RsaKey; keyinfo must already be set by the key reply, and any exception,
        // including one from a null keyinfo, is printed and yields an empty string.
        String encryptStr = "";
        try {
            encryptStr = RsaKey.encryptDataFromStr(msg, RsaKey.getPublicKey(keyinfo.getModulus(), keyinfo.getExponent()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptStr;
    }


    /*** 获取密钥*/
    public void getDataKey() {
        // Fetches the key with NoDialogCallback, so no progress dialog shows for this step; the
        // login request that follows uses DialogCallback and shows one.
        OkGo.<String>get(SysConfig.getURL("key")).tag(this).execute(new NoDialogCallback<String>(this, String.class) {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "密钥");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

                HttpErrorCallback.handleError(call, response, e);
            }

        });
    }


    /**
     * 发送验证码
     */
    public void SendTexting() {
        // Posts the mobile number as typed, without fetching a key; a success reply starts the
        // countdown in handleResponse.
        OkGo.<String>post(SysConfig.getURL("session/login_sendTexting")).tag(this).params("mobile", username).execute(new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "验证码");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }

        });
    }

    /*** 密码登录*/
    public void LoginPWD() {
        // Sends the account name, the RSA-encrypted password and the device MAC from DeviceUtil to
        // the session endpoint; both login modes share this endpoint and differ only in sending
        // password or captcha.
        OkGo.<String>post(SysConfig.getURL("session")).tag(this).params("password", passwordEncryption(password)).params("name", username).params("mac", DeviceUtil.getMac()).execute(new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "登录");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }

        });
    }


    /**
     * 验证码登录
     */
    public void LoginCode() {
        // Same session request as LoginPWD, but with the SMS captcha in place of the password,
        // sent unencrypted.
        OkGo.<String>post(SysConfig.getURL("session")).tag(this).params("captcha", mobileCaptcha).params("name", username).params("mac", DeviceUtil.getMac()).execute(new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "登录");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }

        });
    }


    /**
     * Common success handler for all four requests: the raw body is parsed as a ReturnInfo, and
     * the tag string passed by the caller selects the branch; a reply whose type is not success
     * shows its content as a toast instead.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo info = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(info.getType())) {
            if (tag.equals("密钥")) {
                // content arrives as a generic parsed object, so it is serialised back to JSON and
                // parsed again to get a typed HttpKeyBean.
                keyinfo = gson.fromJson(gson.toJson(info.content), HttpKeyBean.class);
                if (keyinfo != null) {
                    if ("login_code".equals(type)) {//验证码登录
                        LoginCode();
                    } else if ("login_pwd".equals(type)) {//密码登录
                        LoginPWD();
                    }
                } else {
                    Toast.makeText(this, "请再点击立即登录按钮", Toast.LENGTH_SHORT).show();
                }
            } else if ("验证码".equals(tag)) {
                Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                // Cancelling the previous timer before starting a new one keeps two countdowns
                // from posting to the same button when a second code is sent.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                _task = new MyTask();
                mTimer = new Timer();
                // Delay 0 and period 1000 ms: the first tick posts 60 at once, then one lower
                // value each second, reaching 0 after 60 seconds.
                mTimer.schedule(_task, 0, 1000);
            } else if (tag.equals("登录")) {
                Constant.isLogin = true;
                LoginBean bean = gson.fromJson(gson.toJson(info.content), LoginBean.class);
                String avatar = bean.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    // An avatar path containing /upload is rewritten to the app server: everything
                    // from /upload on is kept and prefixed with the fixed host, so a path ending
                    // in /files/upload/a.png becomes the host plus /upload/a.png; avatars without
                    // /upload are stored unchanged.
                    if (avatar.indexOf("/upload") != -1) {//拼接头像地址
                        String avatarUrl = avatar.substring(avatar.indexOf("/upload"), avatar.length());
                        bean.setAvatar("http://app-server.example" + avatarUrl);
                    }
                }
                // The user bean and the account go to the userinfo preferences, and the account
                // also goes to the username preferences that onResume reads back.
                Utils.saveBean2Sp(this, bean, "userinfo", "login");
                Utils.saveSP(this, "userinfo", "username", username);//保存登录账号
                Utils.saveSP(this, "username", "username", username);//登录页回显的账号
                Utils.saveSP(this, "userinfo", "userpsd", password);//保存登录密码
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                // Every open activity is finished first and MainActivity is started with
                // selectedTab 4, so after login the back stack holds only the main screen, opened
                // on that tab.
                AppManager.getAppManager().finishAllActivity();
                Constant.selectedTab = 4;
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else {
            // content is cast to CharSequence for the toast, so this branch expects the server's
            // message to be a string.
            if (!TextUtils.isEmpty((CharSequence) info.getContent())) {
                Toast.makeText(this, (CharSequence) info.getContent(), Toast.LENGTH_SHORT).show();
            }
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps its thread from posting countdown messages after the activity
        // is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch tv_code; the timer
     * thread only posts the remaining seconds in msg.obj.
     */
    Handler changeTimeHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int seconds = (int) msg.obj;
            // At 0 the countdown ends: the timer and task are cancelled and the button is
            // re-enabled with its original label; any positive value keeps it disabled and shows
            // the seconds left.
            if (seconds <= 0) {
                mTimer.cancel();
                _task.cancel();
                tv_code.setEnabled(true);
                tv_code.setText("获取验证码");
            } else {
                tv_code.setEnabled(false);
                tv_code.setText(seconds + " 秒后重新发送");
            }
        }

    };

    /**
     * Each instance counts from 60, so every successful send restarts the countdown at full
     * length.
     */
    private class MyTask extends TimerTask {
        int i = 60;

        @Override
        public void run() {
            Message msg = new Message();
            // Post-decrement sends the current value and then lowers it, so the sequence is 60,
            // 59, down to 0.
            msg.obj = i--;
            changeTimeHadler.sendMessage(msg);
        }
    }

}
