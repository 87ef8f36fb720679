/*
 * A form for registering an agent with four fields: platform type, platform name, agent name and
 * phone. The phone field is prefilled from the saved login bean. The type is chosen from a fixed
 * list in a picker and written into tv_platformType. Submit copies the four fields into members,
 * checks them in order and stops at the first missing one with a toast. It then calls AgentSave,
 * which posts them to "agent/save". handleResponse parses the reply as a ReturnInfo: success opens
 * AgentActivity and closes this screen, and any other reply shows the server's content as a toast.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;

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

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AgentRegisterWriteActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_platformName;
    private EditText et_agentName;
    private EditText et_agentPhone;
    private TextView tv_platformType;
    /**
     * These four fields are a snapshot of the form taken on submit, and AgentSave sends them as
     * request parameters.
     */
    private String platformType;
    private String platformName;
    private String agentName;
    private String agentPhone;
    /**
     * Rebuilt on every picker tap. The picker callback indexes into it, so its order must match
     * the picker's items.
     */
    private List<String> typeList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_rigester_write);
        setBack();
        setTitle("注册代理商");
        initView();
    }

    private void initView() {
        et_platformName = (EditText) findViewById(R.id.et_platformName);
        et_agentName = (EditText) findViewById(R.id.et_agentName);
        et_agentPhone = (EditText) findViewById(R.id.et_agentPhone);
        tv_platformType = (TextView) findViewById(R.id.tv_platformType);
        // Reads the bean stored under "userinfo"/"login". When there is none, the phone field is
        // left for the user to fill in.
        LoginBean entity = (LoginBean) Utils.getBeanFromSp(this, "userinfo", "login");
        if (entity!=null) {
            et_agentPhone.setText(entity.getRealMobile());
        }
        findViewById(R.id.rl_select).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                platformType = tv_platformType.getText().toString();
                platformName = et_platformName.getText().toString();
                agentName = et_agentName.getText().toString();
                agentPhone = et_agentPhone.getText().toString();
                // The type counts as unset while the label still shows the prompt text. Any other
                // text, including a picked item, passes.
                if ("请选择平台类型".equals(platformType)) {
                    Utils.toastMSG(this, "请选择平台类型");
                    return;
                }
                // TextUtils.isEmpty only rejects an empty string, so input made only of spaces
                // passes this check.
                if (TextUtils.isEmpty(platformName)) {
                    Utils.toastMSG(this, "请输入平台名称");
                    return;
                }
                if (TextUtils.isEmpty(agentName)) {
                    Utils.toastMSG(this, "输入您的姓名");
                    return;
                }

                if (TextUtils.isEmpty(agentPhone)) {
                    Utils.toastMSG(this, "输入您的联系电话");
                    return;
                }
                AgentSave();
                break;
            case R.id.rl_select:
                typeList = new ArrayList<>();
                typeList.add("放贷机构");
                typeList.add("中介公司");
                typeList.add("借条商户");
                typeList.add("微信公众号");
                typeList.add("个人代理");
                typeList.add("其他");
                // Closes the soft keyboard so it does not cover the picker.
                Utils.hideInputWindow(this);
                Utils.setPicker(this, typeList, new SinglePicker.OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        // The picked index maps back into typeList. For example, index 1 sets the
                        // second label in the list.
                        tv_platformType.setText(typeList.get(index));
                    }
                }, "请选择平台类型");
                break;

        }
    }

    public void AgentSave() {
        // Tagging the request with the activity links it to this screen in OkGo. The parameters
        // come from the snapshot taken in onClick.
        OkGo.<String>post(SysConfig.getURL("agent/save"))//
                .tag(this)
                .params("platformType",platformType)
                .params("platformName",platformName)
                .params("agentName",agentName)
                .params("agentPhone",agentPhone)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "代理商");
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The DialogCallback handling runs first, then HttpErrorCallback reacts to
                        // the failure.
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }


    /**
     * The body is cast to String, so only String responses are handled. "代理商" is the only tag this
     * screen uses.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo entity = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(entity.getType())) {
            if ("代理商".equals(tag)) {
                Utils.toastMSG(this,"注册成功");
                // Finishing after starting AgentActivity keeps the back button from returning to
                // the filled-in form.
                startActivity(new Intent(this, AgentActivity.class));
                finish();
            }
        } else {
            // The server's message is shown only when content is a non-empty string.
            if (!TextUtils.isEmpty((String) entity.getContent())) {
                Utils.toastMSG(this, (String) entity.getContent());
            }
        }
    }

}
