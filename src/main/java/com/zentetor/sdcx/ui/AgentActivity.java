/*
 * Shows the agent centre. The balance comes from the login object cached in shared preferences,
 * and the commission list is loaded from agent/getAgentPrice. Two buttons open the links screen
 * and the withdrawal screen. The request callback hands the body string to handleResponse, which
 * parses the ReturnInfo envelope and then either fills the list or toasts the server's message.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.AgentBudgetDetailedAdapter;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.entity.AgentPriceBean;
import com.zentetor.sdcx.entity.LoginBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/*
代理中心：余额、全部链接、提现、佣金明细
 */
public class AgentActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_moneyBlance;
    private TextView tv_no;
    private ListView lv_data;
    private AgentBudgetDetailedAdapter adapter;
    /**
     * Holds the last commission list parsed from the server; each successful reply replaces it.
     */
    private List<AgentPriceBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_activity);
        setTitle("代理中心");
        setBack();
        initView();
        // Must run after initView, because handleResponse uses adapter, tv_no and lv_data.
        GetAgentPrice();
    }

    private void initView() {
        tv_moneyBlance = (TextView) findViewById(R.id.tv_moneyBlance);
        tv_no = (TextView) findViewById(R.id.tv_no);
        lv_data = (ListView) findViewById(R.id.lv_data);
        adapter = new AgentBudgetDetailedAdapter(this);
        lv_data.setAdapter(adapter);
        // The balance comes from the cached login snapshot, as on the withdrawal screen.
        LoginBean loginBean = (LoginBean) Utils.getBeanFromSp(this, "userinfo", "login");
        // With no cached login, the balance view keeps its text from the layout.
        if (loginBean != null) {
            tv_moneyBlance.setText("￥" + loginBean.getMoneyBlance());
        }
        findViewById(R.id.rl_links).setOnClickListener(this);
        findViewById(R.id.tv_withdrawal).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_links:
                startActivity(new Intent(this, AllLinksListActivity.class));
                break;
            case R.id.tv_withdrawal:
                startActivity(new Intent(this, WithdrawalActivity.class));
                break;
        }
    }

    /*佣金明细*/
    public void GetAgentPrice() {
        // The request is tagged with this activity, so OkGo can find it by tag later.
        OkGo.<String>get(SysConfig.getURL("agent/getAgentPrice"))//
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "佣金");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The parent's onError runs first; the shared handler then logs the
                        // failure and toasts it.
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * body must be the raw JSON string, because the cast fails for any other T. tag selects which
     * result the success branch handles, and only 佣金 is handled here.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo entity = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(entity.getType())) {
            if (tag.equals("佣金")) {
                // content is serialized back to JSON and parsed as a list of AgentPriceBean. A
                // JSON null content becomes "null", which fromJsonList turns into an empty list.
                list = Utils.fromJsonList(gson.toJson(entity.getContent()), AgentPriceBean.class);
                // An empty list shows tv_no and hides the list. Otherwise the list is shown and
                // the adapter gets the rows.
                if (list.size() > 0) {
                    tv_no.setVisibility(View.GONE);
                    lv_data.setVisibility(View.VISIBLE);
                    adapter.loadData(list);
                } else {
                    tv_no.setVisibility(View.VISIBLE);
                    lv_data.setVisibility(View.GONE);
                }
            }
        } else {
            // On failure content is treated as the message; a null or empty message shows no
            // toast.
            if (!TextUtils.isEmpty((String) entity.getContent())) {
                Utils.toastMSG(this, (String) entity.getContent());
            }
        }
    }

}
