/*
 * Asks the user to accept the service agreement and the privacy policy. Declining closes the
 * screen. The two links open WebViewPathActivity after setting its static title and path.
 * Accepting with a stored username and password logs in again: getDataKey fetches the RSA key from
 * "key", then Login encrypts the password with that key and posts to "session", and handleResponse
 * stores the returned LoginBean. Every route out of accepting ends on MainActivity with
 * Constant.selectedTab set to 1. Network errors and non-success replies also call Utils.canlneSP
 * on "userinfo" first.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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

/*
服务协议和美隐私政策是否同意界面
 */
public class AgreementStartActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_yszc;
    private TextView tv_no;
    private TextView tv_yes;
    private TextView tv_fwxy;
    /**
     * Both values are read once in onCreate. An empty string is the default and means no saved
     * credentials.
     */
    private String userName;
    private String userpsd;
    /**
     * Set by the key response, and it must be non-null before Login runs because
     * passwordEncryption reads it.
     */
    private HttpKeyBean keyinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_start_activity);
        userName = Utils.getSP(this, "userinfo", "username", "");
        userpsd = Utils.getSP(this, "userinfo", "userpsd", "");
        tv_yszc = (TextView) findViewById(R.id.tv_yszc);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_yes = (TextView) findViewById(R.id.tv_yes);
        tv_fwxy = (TextView) findViewById(R.id.tv_fwxy);
        tv_yszc.setOnClickListener(this);
        tv_no.setOnClickListener(this);
        tv_yes.setOnClickListener(this);
        tv_fwxy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no:
                finish();
                break;
            case R.id.tv_yes:
                // Both credentials must be present to attempt the login chain. Otherwise the app
                // goes straight to MainActivity.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userpsd)) {
                    getDataKey();
                } else {
                    // selectedTab is set before every start of MainActivity from this screen.
                    Constant.selectedTab = 1;
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
            case R.id.tv_yszc:
                // The page is passed through static fields, not intent extras, so the fields are
                // assigned before the activity is started.
                WebViewPathActivity.title = "隐私政策";
                WebViewPathActivity.path = SysConfig.getURL("article/page/AGREEMENT/AGREEMENT/yszc");
                startActivity(new Intent(this, WebViewPathActivity.class));
                break;
            case R.id.tv_fwxy:
                WebViewPathActivity.title = "服务协议";
                WebViewPathActivity.path = SysConfig.getURL("article/page/AGREEMENT/AGREEMENT/fwxy");
                startActivity(new Intent(this, WebViewPathActivity.class));
                break;
        }
    }

    /**
     * Builds a public key from the modulus and exponent in keyinfo and encrypts the password with
     * it. Any exception, including one caused by a null keyinfo, is caught, and the empty string
     * is returned instead.
     */
    public String passwordEncryption(String password) {
        String result = "";
        try {
            result = RsaKey.encryptDataFromStr(password, RsaKey.getPublicKey(keyinfo.getModulus(), keyinfo.getExponent()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /*网络请求*/
    public void getDataKey() {
        // First step of the login chain. A successful reply reaches handleResponse with the tag
        // "密钥", which then calls Login.
        OkGo.<String>get(SysConfig.getURL("key"))
                .tag(this)
                .execute(new NoDialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "密钥");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On a network failure, the saved "userinfo" store is passed to
                        // Utils.canlneSP before moving on to MainActivity.
                        Utils.canlneSP(AgreementStartActivity.this, "userinfo");
                        Constant.selectedTab = 1;
                        startActivity(new Intent(AgreementStartActivity.this, MainActivity.class));
                        finish();
                    }
                });

    }

    /**
     * Second step of the login chain. It sends the encrypted password, the stored name and the MAC
     * address from DeviceUtil.
     */
    public void Login() {
        OkGo.<String>post(SysConfig.getURL("session"))//
                .tag(this)
                .params("password", passwordEncryption(userpsd))
                .params("name", userName)
                .params("mac", DeviceUtil.getMac())
                .execute(new NoDialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "登录");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Utils.canlneSP(AgreementStartActivity.this, "userinfo");
                        Constant.selectedTab = 1;
                        startActivity(new Intent(AgreementStartActivity.this, MainActivity.class));
                        finish();
                    }
                });

    }

    /**
     * Dispatches on tag. Any exception raised while parsing or handling the reply falls to the
     * catch block, which moves on to MainActivity without calling canlneSP.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo entity = gson.fromJson((String) body, ReturnInfo.class);
        try {
            if ("success".equals(entity.getType())) {
                if ("登录".equals(tag)) {
                    Constant.isLogin = true;
                    // The content is untyped, so it is serialised back to JSON and parsed again as
                    // a LoginBean.
                    LoginBean loginBean = gson.fromJson(gson.toJson(entity.getContent()), LoginBean.class);
                    String path = loginBean.getAvatar();
                    // Keeps the avatar path from "/upload" onward and puts a fixed host in front.
                    // For example, "x/upload/a.png" becomes the host followed by "/upload/a.png".
                    // Paths without "/upload" are left as they are.
                    if (!TextUtils.isEmpty(path) && path.indexOf("/upload") != -1) {
                        path = "http://app.example" + path.substring(path.indexOf("/upload"), path.length());
                        loginBean.setAvatar(path);
                    }
                    // Saved under "userinfo"/"login", the same key that other screens read the
                    // login bean from.
                    Utils.saveBean2Sp(this, loginBean, "userinfo", "login");
                    Constant.selectedTab = 1;
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else if (tag.equals("密钥")) {
                    keyinfo = gson.fromJson(gson.toJson(entity.getContent()), HttpKeyBean.class);
                    // A missing key skips the login step and does not call canlneSP.
                    if (keyinfo != null) {
                        Login();
                    } else {
                        Constant.selectedTab = 1;
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    }
                }
            } else {
                // A non-success reply to either request is handled the same way as a network
                // error.
                Utils.canlneSP(AgreementStartActivity.this, "userinfo");
                Constant.selectedTab = 1;
                startActivity(new Intent(this, MainActivity.class));
                finish();

            }
        } catch (Exception e) {
            Constant.selectedTab = 1;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

}
