/*
 * Collects a phone number, name, ID-card number and service password for a carrier report, then
 * drives a chain of requests: on start it fetches a secret, and a confirmed submit creates a task,
 * polls it and saves the result. Every network reply goes through handleResponse, which picks the
 * next request from the tag string its caller passes and from the errorCode in the body. The
 * fields secret, taskId, pollCount and dialog are shared across these asynchronous callbacks, so
 * createTask relies on secret already being set and save relies on taskId from a 200 reply to
 * createTask. The flow ends in OperatorCActivity after a successful save, or in OperatorBActivity
 * when polling answers 203.
 */
package com.zentetor.sdcx.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.NoDialogCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.IdCardUtils;
import com.zentetor.sdcx.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class OperatorAActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only by a success reply to getSecret, and sent as both header and parameter to
     * createTask; a tap on rl_pay before that reply arrives uses whatever it holds, initially
     * null.
     */
    private String secret;
    /**
     * These four are copied from the edit fields on each validated tap of rl_pay and reused by
     * polling, save and the handoff to OperatorBActivity.
     */
    private String userPhoneNo;
    private String userName;
    private String userIdCard;
    private String pass;
    private EditText et_userPhoneNo;
    private EditText et_userName;
    private EditText et_userIdCard;
    private EditText et_pass;
    /**
     * Replaced by a new Dialog on every submit; the callbacks dismiss whichever one it holds at
     * that moment.
     */
    private Dialog dialog = null;
    /**
     * Counts the 201 replies of one submission; each tap on rl_pay starts again from 0.
     */
    private int pollCount;
    /**
     * Taken from data.taskId of a 200 reply to createTask; because of the string concatenation, a
     * missing key yields the text "null".
     */
    private String taskId;
    private CheckBox cb_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operator_a);
        setTitle("运营商报告");
        setBack();
        initView();
        getSecret();
    }

    private void initView() {
        et_userPhoneNo = (EditText) findViewById(R.id.et_userPhoneNo);
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_userIdCard = (EditText) findViewById(R.id.et_userIdCard);
        et_pass = (EditText) findViewById(R.id.et_pass);
        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);

        // Pre-fills the identity fields from the launching intent; a missing extra gives null,
        // which an EditText shows as empty.
        Intent intent = getIntent();
        if (intent != null) {
            et_userName.setText(intent.getStringExtra("name"));
            et_userIdCard.setText(intent.getStringExtra("idCard"));
            et_userPhoneNo.setText(intent.getStringExtra("mobile"));
        }

        findViewById(R.id.tv_agreement_borrow).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_wjmm).setOnClickListener(this);
        findViewById(R.id.rl_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement_borrow:
                // The title and address reach WebViewPathActivity through its static fields, not
                // intent extras, so both must be set before startActivity.
                WebViewPathActivity.title = "个人征信查询授权书";
                WebViewPathActivity.path = SysConfig.getURL("article/page/AGREEMENT/AGREEMENT/yys");
                startActivity(new Intent(this, WebViewPathActivity.class));
                break;
            case R.id.tv_agreement:
                // Tapping the agreement text flips the checkbox whichever state it is in.
                if (!cb_agreement.isChecked())
                    cb_agreement.setChecked(true);
                else
                    cb_agreement.setChecked(false);
                break;
            case R.id.tv_wjmm:
                WebViewPathActivity.title = "忘记密码";
                WebViewPathActivity.path = SysConfig.getURL("article/page/AGREEMENT/AGREEMENT/forgetpass");
                startActivity(new Intent(this, WebViewPathActivity.class));
                break;
            case R.id.rl_pay:
                // Checks run in order and stop at the first failure with a single toast:
                // agreement, phone present and well-formed, name present and accepted, ID card
                // present and valid, password present.
                if (!cb_agreement.isChecked()) {
                    Utils.toastMSG(this, "请勾选报告查询协议");
                    return;
                }
                userPhoneNo = et_userPhoneNo.getText().toString();
                userName = et_userName.getText().toString();
                userIdCard = et_userIdCard.getText().toString();
                pass = et_pass.getText().toString();

                if (TextUtils.isEmpty(userPhoneNo)) {
                    Utils.toastMSG(this, "请输入您的手机号码");
                    return;
                }
                if (!Utils.isMobileNO(userPhoneNo)) {
                    Utils.toastMSG(this, "请输入正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(userName)) {
                    Utils.toastMSG(this, "请输入姓名");
                    return;
                }
                // Utils.VerifyName returning true rejects the name, the opposite sense of the
                // other checks here.
                if (Utils.VerifyName(userName)) {
                    Utils.toastMSG(this, "请输入正确的姓名");
                    return;
                }
                if (TextUtils.isEmpty(userIdCard)) {
                    Utils.toastMSG(this, "请输入身份证号码");
                    return;
                }
                if (!IdCardUtils.verify(userIdCard)) {
                    Utils.toastMSG(this, "请输入正确的身份证号码");
                    return;
                }
                if (TextUtils.isEmpty(pass)) {
                    Utils.toastMSG(this, "请输入服务密码");
                    return;
                }
                // The loading dialog stays open through createTask, polling and save. It is
                // dismissed on errors, on a successful save, on a 203 handoff, on a failure message,
                // when polling gives up, and on unrecognised codes that carry a message.
                pollCount = 0;
                dialog();
                OrderDetails();
                break;
        }
    }


    /**
     * Builds a fresh modal loading dialog that neither Back nor an outside touch can close;
     * requestWindowFeature must come before setContentView because Android rejects feature
     * requests once content is set.
     */
    public void dialog() {
        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCancelable(false);
        View v = View.inflate(this, R.layout.dialog_loading, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //获取secret
    public void getSecret() {
        // Runs once from onCreate with a DialogCallback, whereas the later steps use
        // NoDialogCallback alongside the activity's own dialog; on error secret is left unchanged.
        OkGo.get(SysConfig.getURL("yys")).tag(this)
                .execute(new DialogCallback<String>(this, String.class) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "Secret");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    //提交detail
    public void OrderDetails() {
        OkGo.post(SysConfig.getOperatorURL("createTask")).tag(this)
                .headers("secret", secret)
                .params("userPhoneNo", userPhoneNo)
                .params("userName", userName)
                .params("userIdCard", userIdCard)
                .params("pass", pass)
                .params("secret", secret)
                .execute(new NoDialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "task");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                        // handleResponse never sees failed calls, so this is where the loading
                        // dialog closes on a network error.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    //轮训
    public void QuerySubmitInfos() {
        // One status poll. handleResponse repeats it on each 201, moves on to save on 200 and
        // hands off to OperatorBActivity on 203. Unlike createTask, it sends secret only as a
        // parameter, not as a header.
        OkGo.post(SysConfig.getOperatorURL("querySubmitInfos")).tag(this)
                .params("userPhoneNo", userPhoneNo)
                .params("taskId", taskId)
                .params("pass", pass)
                .params("secret", secret)
                .execute(new NoDialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "轮训");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    //保存
    public void save() {
        // Stores the finished report under Constant.orderId together with taskId and the identity
        // typed on this screen; a success reply opens OperatorCActivity.
        OkGo.post(SysConfig.getURL("yys/save")).tag(this)
                .params("orderId", Constant.orderId)
                .params("taskId", taskId)
                .params("idCard", userIdCard)
                .params("name", userName)
                .params("mobile", userPhoneNo)
                .execute(new NoDialogCallback<String>(this, String.class) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "保存");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Reads each reply in two stages. ReturnInfo's type and content are checked first, and only
     * when type is not "success" and content is empty is the raw body parsed again as a map for
     * errorCode and errorMsg. body is cast to String, which is what every caller passes.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo info = gson.fromJson((String) body, ReturnInfo.class);
        // On success only the secret and save tags act; a success reply to createTask or to a poll
        // changes nothing and leaves the dialog as it is.
        if ("success".equals(info.getType())) {
            if ("Secret".equals(tag))
                secret = "" + (String) info.getContent();
            else if ("保存".equals(tag)) {

                Intent intent = new Intent(this, OperatorCActivity.class);
                if (dialog != null) {
                    dialog.dismiss();
                }
                startActivity(intent);
            }
        } else {
            // A non-empty content is treated as the final answer: the dialog closes, the text is
            // shown and no further request follows.
            if (!TextUtils.isEmpty((String) info.getContent())) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Utils.toastMSG(this, (String) info.getContent());
            } else {
                Map m = gson.fromJson(body.toString(), HashMap.class);
                // The raw errorCode value is turned back into JSON text and normalised by
                // Utils.splitString, then compared as a string with the codes below.
                String errorCode = Utils.splitString(gson.toJson(m.get("errorCode")));
                String errorMsg = m.get("errorMsg") + "";
                if ("201".equals(errorCode)) {
                    // The 51st 201 reply closes the dialog, shows the failure toast and stops
                    // polling. Up to then each 201 fires the next poll at once, with no delay.
                    pollCount++;
                    if (pollCount > 50) {
                        dialog.dismiss();
                        Utils.toastMSG(this, "认证失败");
                    } else {
                        QuerySubmitInfos();
                    }
                } else if ("200".equals(errorCode)) {
                    // 200 means the step has finished. After createTask it reads data.taskId and
                    // starts polling; after a poll it saves. A 200 for any other tag is ignored.
                    if ("task".equals(tag)) {
                        Map task = gson.fromJson(gson.toJson(m.get("data")), HashMap.class);
                        taskId = task.get("taskId") + "";
                        QuerySubmitInfos();
                    } else if ("轮训".equals(tag)) {
                        save();
                    }
                } else if ("203".equals(errorCode)) {
                    // During polling, 203 passes the task, secret and identity to
                    // OperatorBActivity to continue with an SMS code; a message is both toasted
                    // and forwarded as errorMsg. A 203 for any other tag does nothing.
                    if ("轮训".equals(tag)) {
                        Intent intent = new Intent(this, OperatorBActivity.class);
                        intent.putExtra("taskId", taskId);
                        intent.putExtra("secret", secret);
                        intent.putExtra("idCard", userIdCard);
                        intent.putExtra("name", userName);
                        intent.putExtra("mobile", userPhoneNo);
                        if (!TextUtils.isEmpty(errorMsg)) {
                            intent.putExtra("errorMsg", errorMsg);
                            Utils.toastMSG(this, errorMsg);
                        }
                        dialog.dismiss();
                        startActivity(intent);
                    }
                } else {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Utils.toastMSG(this, errorMsg);
                    }
                }
            }
        }
    }
}
