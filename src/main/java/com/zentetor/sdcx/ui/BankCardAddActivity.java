/*
 * Collects a bank card number, the bank's reserved mobile number, a name and an ID number, checks
 * them in a fixed order and posts them to the bank-card bind endpoint. initView prefills and locks
 * the name and ID fields from the shared Constant.name and a stored login bean. onClick copies the
 * four inputs into fields that save() sends as request parameters. The reply goes through
 * handleResponse, which on success opens the withdrawal screen. Checking stops at the first
 * failure with a toast, so save() runs only after all eight checks pass.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.LoginBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.IdCardUtils;
import com.zentetor.sdcx.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 绑定银行卡
 */
public class BankCardAddActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_bankcardNum;
    private EditText et_mobile;
    private EditText et_name;
    private EditText et_idCardNum;
    /**
     * Filled by onClick right before save(), which reads them. They hold the values from the last
     * submit attempt.
     */
    private String bankcardNum, mobile, name, idCardNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_card_add);
        setTitle("绑定银行卡");
        setBack();
        initView();
    }

    private void initView() {
        et_bankcardNum = (EditText) findViewById(R.id.et_bankcardNum);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_name = (EditText) findViewById(R.id.et_name);
        et_idCardNum = (EditText) findViewById(R.id.et_idCardNum);
        LoginBean loginBean = (LoginBean) Utils.getBeanFromSp(this, "userinfo", "login");
        // When Constant.name is non-empty but no login bean is stored, neither branch runs. The
        // fields then stay empty and keep the layout's own focusability.
        if (!TextUtils.isEmpty(Constant.name)) {
            if (loginBean != null) {
                // Made non-focusable so the prefilled identity cannot be edited. The name comes
                // from the shared Constant.name, while the ID number comes from the login bean.
                et_name.setFocusable(false);
                et_idCardNum.setFocusable(false);
                et_name.setText(Constant.name);
                et_idCardNum.setText(loginBean.getIdCard());
            }
        }else {
            et_name.setFocusable(true);
            et_idCardNum.setFocusable(true);
        }

        findViewById(R.id.rl_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_submit: // 提交
                // The text is read again on every click, so edits made after a failed check are
                // picked up.
                bankcardNum = et_bankcardNum.getText().toString();
                mobile = et_mobile.getText().toString();
                name = et_name.getText().toString();
                idCardNum = et_idCardNum.getText().toString();
                // Each emptiness check comes before its format check, so an empty field gets the
                // "please enter" toast rather than the format message. The first failure returns
                // without sending anything.
                if (TextUtils.isEmpty(bankcardNum)) {
                    Utils.toastMSG(BankCardAddActivity.this, "请输入银行卡号");
                    return;
                }
                if (!Utils.checkBankCard(bankcardNum)) {
                    Utils.toastMSG(BankCardAddActivity.this, "请输入正确的银行卡号");
                    return;
                }
                if (TextUtils.isEmpty(mobile)) {
                    Utils.toastMSG(BankCardAddActivity.this, "请输入银行预留手机号");
                    return;
                }
                if (!Utils.isMobileNO(mobile)) {
                    Utils.toastMSG(BankCardAddActivity.this, "请输入正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    Utils.toastMSG(BankCardAddActivity.this, "请您输入姓名");
                    return;
                }
                // Here a true result from Utils.VerifyName is what rejects the name.
                if (Utils.VerifyName(name)) {
                    Utils.toastMSG(BankCardAddActivity.this, "姓名格式不正确");
                    return;
                }
                if (TextUtils.isEmpty(idCardNum)) {
                    Utils.toastMSG(BankCardAddActivity.this, "请输入身份证号");
                    return;
                }
                if (!IdCardUtils.verify(idCardNum)) {
                    Utils.toastMSG(BankCardAddActivity.this, "请输入正确的身份证号码");
                    return;
                }
                save();
                break;
        }
    }

    public void save(){
        // The parameters are the member fields set in onClick, so save() relies on onClick having
        // filled them first. The request is tagged with this activity.
        PostRequest request = OkGo.post(SysConfig.getURL("bankcard/bind"))
                .tag(this)
                .params("mobile", mobile)
                .params("idCardNum", idCardNum)
                .params("name", name)
                .params("bankcardNum", bankcardNum);
        request.execute(new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "保存");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Both the dialog callback's own error handling and the shared HttpErrorCallback
                // run, in that order.
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    /**
     * tag says which request produced the body, and only "保存" is acted on. On success the
     * withdrawal screen is opened and this one finished, so Back does not return to the form. On
     * failure the server's content is shown only when it is non-empty.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson =new Gson();
        ReturnInfo returnInfo = gson.fromJson((String)body,ReturnInfo.class);
        if ("success".equals(returnInfo.getType())) {
            if("保存".equals(tag)){
                Utils.toastMSG(this, "添加成功");
                Intent intent = new Intent(this, WithdrawalActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            if(!TextUtils.isEmpty((CharSequence) returnInfo.getContent())) {
                Utils.toastMSG(this, (String) returnInfo.getContent());
            }
        }
    }
    
}
