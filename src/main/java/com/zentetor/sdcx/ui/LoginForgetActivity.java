/*
 * Runs the password-reset screen; on opening it fetches the server's password length rule to set
 * the password hint and bound the new password. Sending an SMS code and submitting the reset both
 * fetch a public key first. The type field records which one asked, and when the key arrives
 * handleResponse calls SendTexting or FindPassword accordingly. All replies arrive in
 * handleResponse tagged by a label string; a successful reset finishes the activity, and a sent
 * code starts a 60-second countdown through a Timer and a main-thread Handler.
 */
package com.zentetor.sdcx.ui;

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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.entity.HttpKeyBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.entity.SecuritySettingBean;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.NoDialogCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.RsaKey;
import com.zentetor.sdcx.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 忘记密码
 */
public class LoginForgetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_eye;
    private EditText et_mobile, et_password, et_mobileCaptcha;
    private String mobile, password, mobileCaptcha;

    /**
     * Set just before each key request to code or register; null until the first click, and any
     * value other than code makes the key reply start the reset.
     */
    private String type;
    private HttpKeyBean keyinfo;
    /**
     * Password length rule from getRule; stays null until that reply succeeds, and while null the
     * length checks on submit are skipped.
     */
    private SecuritySettingBean bean;
    private TextView tv_code;
    private Timer mTimer;
    private MyTask _task;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_forget);
        setTitle("找回密码");
        setBack();
        initView();
        // The rule is requested once on creation, with a progress dialog, independent of the key
        // requests.
        getRule();
    }

    private void initView() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        et_mobileCaptcha = (EditText) findViewById(R.id.et_mobileCaptcha);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_code.setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.rl_closeb).setOnClickListener(this);
        findViewById(R.id.rl_eye).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code:
                mobile = et_mobile.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.isMobileNO(mobile)) {
                    Toast.makeText(this, "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code request carries an encrypted number, so this click fetches a key first
                // instead of calling SendTexting directly.
                type = "code";
                getDataKey();
                break;
            case R.id.rl_closeb:
                et_mobile.setText("");
                break;
            case R.id.rl_eye:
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
            case R.id.tv_ok:
                mobileCaptcha = et_mobileCaptcha.getText().toString();
                mobile = et_mobile.getText().toString();
                password = et_password.getText().toString();
                // Checks run in this order: phone present, phone format, password present,
                // password length, captcha present; the first failure shows its toast and stops
                // the submit.
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.isMobileNO(mobile)) {
                    Toast.makeText(this, "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (bean != null) {
                    // Length bounds are inclusive: with a rule of 6 to 16, a 5-character password
                    // is refused with the minimum message and a 16-character one passes.
                    if (password.length() < bean.getPasswordMinLength()) {
                        Toast.makeText(this, "密码长度最少" + bean.getPasswordMinLength() + "位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (password.length() > bean.getPasswordMaxLength()) {
                        Toast.makeText(this, "密码长度最长" + bean.getPasswordMaxLength() + "位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (TextUtils.isEmpty(mobileCaptcha)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // register serves only as a marker that the key reply treats as not code, which
                // routes it to FindPassword.
                type = "register";
                getDataKey();
                break;


        }
    }

    /**
     * 加密
     *
     * @param msg 待加密内容
     */
    public String passwordEncryption(String msg) {
        // Encrypts msg with an RSA public key built from keyinfo's modulus and exponent. It is
        // used both for the new password and for the mobile number. On any exception, such as one
        // from keyinfo not yet set, it prints the trace and returns an empty string.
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
        // Key fetch without a progress dialog; the reply goes to handleResponse under the key tag,
        // which then sends the request that type names.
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
        // The suffix ^! is appended to the mobile number before encryption, so the server receives
        // the number and that suffix as one ciphertext.
        OkGo.<String>post(SysConfig.getURL("customer/findPassword/send-texting")).tag(this).params("mobile", passwordEncryption(mobile + "^!")).execute(new DialogCallback<String>(this, String.class) {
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


    /*获取注册密码规则*/
    public void getRule() {
        // Fetches the password length rule; its reply fills bean and the password hint.
        OkGo.<String>get(SysConfig.getURL("session/passwordLength")).tag(this).execute(new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "注册规则");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }


    /**
     * 找回密码
     */
    public void FindPassword() {
        // The new password is encrypted, while the account name, which is the mobile number, and
        // the captcha are posted as typed.
        OkGo.<String>post(SysConfig.getURL("customer/findPassword/set")).tag(this).params("password", passwordEncryption(password)).params("name", mobile).params("captcha", mobileCaptcha).execute(new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "找回密码");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }


    /**
     * Shared handler for the four requests: the body is parsed as a ReturnInfo, and when its type
     * is success the caller's tag selects the branch; otherwise a non-empty content string is
     * shown as a toast.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo info = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(info.getType())) {
            if ("验证码".equals(tag)) {
                Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                // A resend replaces any running countdown; delay 0 with a 1000 ms period shows 60
                // at once and then counts down once a second.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                _task = new MyTask();
                mTimer = new Timer();
                mTimer.schedule(_task, 0, 1000);


            } else if ("注册规则".equals(tag)) {
                // content is re-serialised and parsed to get a typed rule; the hint then shows the
                // range, for example 6 to 16 for a rule with those bounds.
                bean = gson.fromJson(gson.toJson(info.content), SecuritySettingBean.class);
                if (bean != null) {
                    et_password.setHint("请输入登录密码(" + bean.getPasswordMinLength() + "至" + bean.getPasswordMaxLength() + "位)");
                }

            } else if (tag.equals("密钥")) {
                keyinfo = gson.fromJson(gson.toJson(info.content), HttpKeyBean.class);
                if (keyinfo != null) {
                    // The key reply continues whichever request set type last.
                    if ("code".equals(type)) {//发送验证码
                        SendTexting();
                    } else {//找回密码
                        FindPassword();
                    }
                } else {
                    Toast.makeText(this, "请再点击按钮", Toast.LENGTH_SHORT).show();
                }
            } else if (tag.equals("找回密码")) {
                // A successful reset closes this screen with no message, returning to the previous
                // screen.
                finish();

            }
        } else {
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
     * Runs on the main thread and updates tv_code from the seconds posted by MyTask; at 0 it
     * cancels the timer and task and restores the send button.
     */
    Handler changeTimeHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int seconds = (int) msg.obj;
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

    private class MyTask extends TimerTask {
        /**
         * Starts at 60 and post-decrements, so messages carry 60, 59, down to 0 before the handler
         * stops it.
         */
        int i = 60;

        @Override
        public void run() {
            Message msg = new Message();
            msg.obj = i--;
            changeTimeHadler.sendMessage(msg);
        }
    }


}
