/*
 * Lists agent link entries fetched from "agent/getAgentExtend" while a loading dialog is shown.
 * The reply is parsed into AgentPriceBean items, which are passed to AllLinksAdapter. When the
 * list is null or empty, the tv_no view is shown in its place. Replies that are not successful
 * show the server's message as a toast.
 */
package com.zentetor.sdcx.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.AllLinksAdapter;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.entity.AgentPriceBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/*
全部链接
 */
public class AllLinksListActivity extends BaseActivity {
    private ListView lv_list;
    private AllLinksAdapter adapter;
    /**
     * Replaced on each successful reply, then handed to the adapter through loadData.
     */
    private List<AgentPriceBean> list;
    private TextView tv_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the layout named presentation_risk_list, where the list view has the id lv_data.
        setContentView(R.layout.presentation_risk_list);
        setTitle("全部链接");
        setBack();
        initView();
        // Runs after initView because handleResponse uses adapter, tv_no and lv_list.
        GetAgentExtend();
    }

    private void initView() {
        tv_no = (TextView) findViewById(R.id.tv_no);
        lv_list = (ListView) findViewById(R.id.lv_data);
        adapter = new AllLinksAdapter(this);
        lv_list.setAdapter(adapter);
    }

    /*网络请求*/
    public void GetAgentExtend() {
        OkGo.<String>get(SysConfig.getURL("agent/getAgentExtend"))//
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "列表");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }


    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo entity = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(entity.getType())) {
            if (tag.equals("列表")) {
                // The untyped content is serialised back to JSON so that Utils.fromJsonList can
                // build typed items from it.
                list = Utils.fromJsonList(gson.toJson(entity.getContent()), AgentPriceBean.class);
                // A null or empty list switches to the empty view. Otherwise the list is made
                // visible and filled.
                if (list != null && list.size() > 0) {
                    tv_no.setVisibility(View.GONE);
                    lv_list.setVisibility(View.VISIBLE);
                    adapter.loadData(list);
                } else {
                    tv_no.setVisibility(View.VISIBLE);
                    lv_list.setVisibility(View.GONE);
                }
            }

        } else {
            // A toast is shown only when content is a non-empty string.
            if (!TextUtils.isEmpty((String) entity.getContent())) {
                Utils.toastMSG(this, (String) entity.getContent());
            }
        }
    }

}
