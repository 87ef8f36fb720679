/*
 * Handles sign-up: a phone number is checked, then a verification code is requested, and a second
 * press submits the full form. onCreate first loads the password length rule, which later bounds
 * the password check and sets the field hint. Both the code request and the registration first
 * fetch a fresh RSA public key. The field type records which of the two asked for the key, and
 * handleResponse, the one dispatcher for every reply, picks the next call by its tag string. A
 * successful code request starts a once-a-second Timer whose ticks are posted through a Handler to
 * count the code button down from 60.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.graphics.Paint;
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
import com.zentetor.sdcx.base.AppManager;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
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
 * Acts as its own click listener; onClick routes every button by view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_username, et_password, et_mobile, et_mobileCaptcha;
    private TextView tv_code, tv_login;
    private ImageView iv_eye;
    /**
     * Snapshots of the inputs taken on each button press; the request methods read these fields
     * rather than the views, so they send the values that were validated at press time.
     */
    private String mobile, username, password, mobileCaptcha;
    /**
     * Either "code" or "register", set just before getDataKey; once the key arrives, "code" leads
     * to SendTexting and any other value leads to Register.
     */
    private String type;
    /**
     * _task and mTimer drive the resend countdown; both are replaced each time a code is sent, and
     * mTimer is cancelled in onDestroy.
     */
    private MyTask _task;
    private Timer mTimer;

    // 密码规则
    private SecuritySettingBean bean;
    // 密钥
    private HttpKeyBean keyinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        setTitle("注册");
        setBack();
        initView();
        // The rule arrives asynchronously; until it does, bean stays null and the password length
        // checks in onClick are skipped.
        getRule();
    }

    private void initView() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_mobileCaptcha = (EditText) findViewById(R.id.et_mobileCaptcha);
        tv_code = (TextView) findViewById(R.id.tv_code);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_login.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.rl_closeb).setOnClickListener(this);
        findViewById(R.id.rl_eye).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_closeb:
                et_mobile.setText("");
                break;
            case R.id.tv_code:
                // Only the number is checked here; the captcha, password and username are not
                // needed to request a code.
                mobile = et_mobile.getText().toString();

                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(RegisterActivity.this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.isMobileNO(mobile)) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
                    return;
                }
                type = "code";
                getDataKey();
                break;
            case R.id.tv_ok:
                // All four inputs are read first. Checks run in the order mobile empty, mobile
                // format, password empty, password length, captcha; the first failure shows a
                // toast and stops. The username is sent without any check.
                mobileCaptcha = et_mobileCaptcha.getText().toString();
                mobile = et_mobile.getText().toString();
                password = et_password.getText().toString();
                username = et_username.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(RegisterActivity.this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();

                    return;
                }
                if (!Utils.isMobileNO(mobile)) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机格式", Toast.LENGTH_SHORT).show();

                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(RegisterActivity.this, "请输入您的密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Limits apply only once getRule has loaded them; e.g. with a rule of 6 to 16, a
                // 5-character password is refused with the minimum and a 17-character one with the
                // maximum.
                if (bean != null) {
                    if (password.length() < bean.getPasswordMinLength()) {
                        Toast.makeText(RegisterActivity.this, "密码长度最少" + bean.getPasswordMinLength() + "位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (password.length() > bean.getPasswordMaxLength()) {
                        Toast.makeText(RegisterActivity.this, "密码长度最长" + bean.getPasswordMaxLength() + "位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (TextUtils.isEmpty(mobileCaptcha)) {
                    Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                type = "register";
                getDataKey();
                break;
            case R.id.tv_login:
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                break;
            case R.id.rl_eye://小眼睛控制
                // Visibility is judged by the exact input type: only plain TYPE_CLASS_TEXT counts
                // as visible and is switched to masked, while any other type, including the
                // password variation, is switched to plain text.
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
            case R.id.tv_agreement:
                // The title and URL reach WebViewPathActivity through its static fields, set
                // before it starts, not through the Intent.
                WebViewPathActivity.title = "用户注册协议";
                WebViewPathActivity.path = SysConfig.getURL("article/page/AGREEMENT/AGREEMENT/register");
                startActivity(new Intent(RegisterActivity.this, WebViewPathActivity.class));
                break;
        }

    }

    /**
     * Encrypts msg with the RSA key built from keyinfo's modulus and exponent. Any exception,
     * including keyinfo still being null, is caught, and then the empty string is returned and is
     * what gets sent.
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
        // A new key is fetched for every code request and every registration, and the reply is
        // routed to handleResponse under the tag "密钥".
        OkGo.<String>get(SysConfig.getURL("key"))
                .tag(this)
                .execute(new NoDialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        handleResponse(data, call, response, "密钥");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // After super.onError, the shared HttpErrorCallback handles the failure;
                        // no key is stored, so neither the code request nor the registration is
                        // sent.
                        HttpErrorCallback.handleError(call, response, e);
                    }

                });
    }

    public void SendTexting() {
        // Called only after a key has arrived; the number with the suffix "^!" appended is
        // encrypted and sent as the mobile parameter.
        OkGo.<String>post(SysConfig.getURL("customer/register/send-texting"))
                .tag(this)
                .params("mobile", passwordEncryption(mobile + "^!"))
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        handleResponse(data, call, response, "验证码");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }

                });
    }

    public void getRule() {
        // Loads the password length rule; its reply is handled under the tag "注册规则".
        OkGo.<String>get(SysConfig.getURL("session/passwordLength"))
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        handleResponse(data, call, response, "注册规则");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }

                });
    }

    public void Register() {
        // Only the password is encrypted; mobile, username and captcha are sent as typed, and
        // source is fixed to "android".
        OkGo.<String>post(SysConfig.getURL("customer/register"))
                .tag(this)
                .params("password", passwordEncryption(password))
                .params("mobile", mobile)
                .params("username", username)
                .params("mobileCaptcha", mobileCaptcha)
                .params("source", "android")
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        handleResponse(data, call, response, "注册");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }

                });
    }

    /**
     * One dispatcher for every request here; tag names which request answered. Only type
     * "success" acts; otherwise a non-empty content is shown, cast as text.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        // The body is parsed as ReturnInfo JSON. Each branch turns content into its own bean by
        // writing it back to JSON and parsing that JSON as the needed type.
        Gson gson = new Gson();
        ReturnInfo info = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(info.getType())) {
            if ("验证码".equals(tag)) {
                Toast.makeText(RegisterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                // Any running countdown is cancelled first so two timers never post ticks at once;
                // a new MyTask restarts at 60, fires at once, then fires every 1000 ms.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                _task = new MyTask();
                mTimer = new Timer();
                mTimer.schedule(_task, 0, 1000);
            } else if ("注册规则".equals(tag)) {
                // With a rule of 6 to 16, for example, the hint ends in "(6至16位)".
                bean = gson.fromJson(gson.toJson(info.content), SecuritySettingBean.class);
                if (bean != null) {
                    et_password.setHint("请输入登录密码(" + bean.getPasswordMinLength() + "至" + bean.getPasswordMaxLength() + "位)");
                }
            } else if (tag.equals("密钥")) {
                keyinfo = gson.fromJson(gson.toJson(info.content), HttpKeyBean.class);
                if (keyinfo != null) {
                    if ("code".equals(type)) {
                        SendTexting();
                    } else {
                        Register();
                    }
                } else {
                    // With a null key nothing is sent, and the user is asked to press the button
                    // again.
                    Toast.makeText(RegisterActivity.this, "请再点击按钮", Toast.LENGTH_SHORT).show();
                }
            } else if (tag.equals("注册")) {
                // The login flag is set and the mobile number is saved as the username. Tracked
                // activities are finished before MainActivity is started on tab 4, so the new
                // screen is not among those closed.
                Constant.isLogin = true;
                Utils.saveSP(RegisterActivity.this, "username", "username", mobile);
                Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                AppManager.getAppManager().finishAllActivity();
                Constant.selectedTab = 4;
                startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                finish();
            }
        } else {
            if (!TextUtils.isEmpty((CharSequence) info.getContent())) {
                Toast.makeText(RegisterActivity.this, (CharSequence) info.getContent(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further ticks reach a destroyed screen.
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Created with the no-argument Handler while the activity is built, so it is bound to the main
     * thread's looper; handleMessage can touch views even though the ticks come from the Timer
     * thread.
     */
    Handler changeTimeHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: ticks carry 60, 59 and so on down to 1, each disabling the button and
            // showing "n 秒后重新发送"; the tick carrying 0 stops the timer and restores the button.
            int times = (int) msg.obj;
            if (times <= 0) {
                mTimer.cancel();
                _task.cancel();
                tv_code.setEnabled(true);
                tv_code.setText("获取验证码");
            } else {
                tv_code.setEnabled(false);
                tv_code.setText(times + " 秒后重新发送");

            }
        }
    };

    /**
     * Each run posts the current count and then decrements it, so the first message carries 60 and
     * the 61st carries 0. A new instance is made for each sent code, so a resend starts over at
     * 60.
     */
    private class MyTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.obj = i--;
            changeTimeHadler.sendMessage(message);
        }

        int i = 60;
    }
}
