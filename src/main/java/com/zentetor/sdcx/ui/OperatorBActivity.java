/*
 * Takes the SMS code for a carrier task handed over in the intent, then submits it, polls and
 * saves much as OperatorAActivity does. A one-second Timer drives a 60-second countdown: MyTask
 * runs on the timer thread and posts each value to changeTimeHadler, which updates tv_code on the
 * main thread and re-enables it at zero. All replies go through handleResponse, which picks the
 * next call from the tag and the errorCode. A successful save opens OperatorCActivity, codes 302
 * and 303 open StipsActivity, and unrecognised codes with a message close this screen.
 */
package com.zentetor.sdcx.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zentetor.sdcx.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class OperatorBActivity extends BaseActivity implements View.OnClickListener {

    /**
     * taskId, secret and the identity fields come only from the launching intent; taskId is sent
     * by the code calls, while save sends task_ids instead.
     */
    private String taskId;
    private String secret;
    /**
     * Filled from data.task_id of a 200 reply to a submit or poll; the key here is task_id, not
     * the taskId read in OperatorAActivity.
     */
    private String task_ids;
    private String idCard;
    private String name;
    private String mobile;
    private String code;
    private EditText et_code;
    private TextView tv_code;
    private Dialog dialog = null;
    /**
     * _task and mTimer hold the current countdown; a 200 reply to a code refresh replaces both,
     * and the handler and onDestroy cancel whichever is current.
     */
    private MyTask _task;
    private Timer mTimer;
    /**
     * Counts the 201 replies of one code submission; each tap on rl_pay starts again from 0.
     */
    private int pollCount;
    private boolean islunxun;
    private String errorMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operator_b);
        setTitle("运营商认证");
        setBack();
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            taskId = intent.getStringExtra("taskId");
            secret = intent.getStringExtra("secret");
            idCard = intent.getStringExtra("idCard");
            name = intent.getStringExtra("name");
            mobile = intent.getStringExtra("mobile");
            errorMsg = intent.getStringExtra("errorMsg");
        }

        tv_code = (TextView) findViewById(R.id.tv_code);
        et_code = (EditText) findViewById(R.id.et_code);

        // 定时器
        _task = new MyTask();
        // The countdown starts at once: the first tick has no delay and later ticks come every
        // 1000 ms, so tv_code is disabled almost immediately.
        mTimer = new Timer();
        mTimer.schedule(_task, 0, 1000);

        tv_code.setOnClickListener(this);
        findViewById(R.id.rl_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_code:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Requests a fresh SMS code; a 200 reply restarts the countdown.
                getNewPhoneCode();
                break;
            case R.id.rl_pay:
                code = et_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Utils.toastMSG(this, "请输入手机验证码");
                    return;
                }
                // The dialog opens before the request so every reply path below has one to close.
                pollCount = 0;
                dialog();
                SubmitPhoneCode();
                break;
        }
    }

    public void dialog() {
        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCancelable(false);
        View v = View.inflate(this, R.layout.dialog_loading, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //刷新验证码
    public void getNewPhoneCode() {
        // Sends only the secret header and taskId.
        OkGo.post(SysConfig.getOperatorURL("getNewPhoneCode")).tag(this)
                .headers("secret", secret)
                .params("taskId", taskId)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "刷新验证码");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    //提交手机验证码
    public void SubmitPhoneCode() {
        // Submits the entered code; a 200 reply carries data.task_id and leads straight to save,
        // while 201 starts polling through QueryPhoneCodeInfos.
        OkGo.post(SysConfig.getOperatorURL("submitPhoneCode")).tag(this)
                .headers("secret", secret)
                .params("taskId", taskId)
                .params("code", code)
                .execute(new NoDialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "提交手机验证码");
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

    //轮训提交后的验证码
    public void QueryPhoneCodeInfos() {
        // Re-sends the same code and taskId; handleResponse calls it again on each 201 until
        // pollCount passes 50.
        OkGo.post(SysConfig.getOperatorURL("queryPhoneCodeInfos")).tag(this)
                .headers("secret", secret)
                .params("taskId", taskId)
                .params("code", code)
                .execute(new NoDialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "轮训提交后的验证码");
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
        // Sends task_ids from the submit or poll reply, not the intent's taskId, along with
        // Constant.orderId and the identity from the intent.
        OkGo.post(SysConfig.getURL("yys/save")).tag(this)
                .params("orderId", Constant.orderId)
                .params("taskId", task_ids)
                .params("idCard", idCard)
                .params("name", name)
                .params("mobile", mobile)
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
     * Reads replies in the same two stages as OperatorAActivity: ReturnInfo first, then the raw
     * body as a map when type is not success and content is empty. The 201 branch does not check
     * the tag, so a 201 to any call starts or continues polling.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo info = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(info.getType())) {
            if ("保存".equals(tag)) {
                Intent intent = new Intent(this, OperatorCActivity.class);
                if (dialog != null) {
                    dialog.dismiss();
                }
                startActivity(intent);
            }
        } else if (!TextUtils.isEmpty((String) info.getContent())) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Utils.toastMSG(this, (String) info.getContent());
        } else {
            Map m = gson.fromJson(body.toString(), HashMap.class);
            String errorCode = Utils.splitString(gson.toJson(m.get("errorCode")));
            String errorMsg = "" + m.get("errorMsg");
            if ("200".equals(errorCode)) {
                if ("刷新验证码".equals(tag)) {
                    Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                    // tv_code is enabled again only after the previous countdown reached zero and
                    // cancelled its Timer, and a cancelled Timer cannot be scheduled again, so a
                    // fresh Timer and MyTask are created.
                    _task = new MyTask();
                    mTimer = new Timer();
                    mTimer.schedule(_task, 0, 1000);
                } else if ("提交手机验证码".equals(tag)) {
                    Map task = gson.fromJson(gson.toJson(m.get("data")), HashMap.class);
                    task_ids = task.get("task_id") + "";
                    save();
                } else if ("轮训提交后的验证码".equals(tag)) {
                    Map task = gson.fromJson(gson.toJson(m.get("data")), HashMap.class);
                    task_ids = task.get("task_id") + "";
                    save();
                }
            } else if ("201".equals(errorCode)) {
                // Up to 50 polls follow at once with no delay; the 51st 201 closes the dialog and
                // shows the failure toast.
                pollCount++;
                if (pollCount > 50) {
                    dialog.dismiss();
                    Utils.toastMSG(this, "认证失败");
                } else {
                    QueryPhoneCodeInfos();
                }
            } else if ("204".equals(errorCode)) {
                // 204 and 403 close the dialog and show errorMsg but, unlike the branches below,
                // keep this screen open.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Utils.toastMSG(this, errorMsg);
            } else if ("403".equals(errorCode)) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Utils.toastMSG(this, errorMsg);
            } else if ("302".equals(errorCode) || "303".equals(errorCode)) {
                // 302 and 303 move to StipsActivity with the message and finish this screen; with
                // an empty message nothing happens and the dialog stays open.
                if (!TextUtils.isEmpty(errorMsg)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Intent intent = new Intent(OperatorBActivity.this, StipsActivity.class);
                    intent.putExtra("msg", errorMsg);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Any other code with a message closes this screen after the toast.
                if (!TextUtils.isEmpty(errorMsg)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Utils.toastMSG(this, errorMsg);
                    finish();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any further ticks from being scheduled; Timer.cancel has no effect if the timer
        // was already cancelled at zero.
        mTimer.cancel();
    }

    //验证码重新发送倒计时
    private class MyTask extends TimerTask {
        /**
         * Post-decrement sends 60, 59, …, 1 and then 0, so one run lasts 61 ticks, about 60
         * seconds, before the handler sees 0 and stops it.
         */
        int i = 60;

        @Override
        public void run() {
            Message message = new Message();
            message.obj = i--;
            changeTimeHadler.sendMessage(message);
        }
    }

    /**
     * 定时器执行顺序：
     * 1.设置定时器 --》2.调用mTimer.schedule(_task,0,1000）--》3.执行定时器的run方法--》4.handler处理
     * handler接到消息后，执行handleMessage方法
     **/
    Handler changeTimeHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the Handler, the main thread where the activity is
            // built, so views can be changed here; at 0 it cancels both the timer and the task and
            // restores the label.
            int i = (int) msg.obj;
            if (i <= 0) {
                mTimer.cancel();
                _task.cancel();
                tv_code.setEnabled(true);
                tv_code.setText("获取验证码");
            } else {
                tv_code.setEnabled(false);
                tv_code.setText(i + " 秒后重新发送");
            }
        }
    };
}
