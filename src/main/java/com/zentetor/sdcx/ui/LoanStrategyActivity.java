/*
 * Fetches the borrowing-article list with a GET when the screen is created and fills a ListView
 * adapter with it. Tapping a row opens WebViewPathActivity with that article's content. The reply
 * passes from the DialogCallback to handleResponse. It parses a ReturnInfo, turns its content into
 * LoanStrategyBean items and stores them in borrowingArticle, the list the click handler reads by
 * position. Until a successful, non-empty reply arrives, taps do nothing.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.LoanStrategyAdapter;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.entity.LoanStrategyBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 资讯攻略
 */
public class LoanStrategyActivity extends BaseActivity {
    private ListView lv_data;
    private LoanStrategyAdapter strategyAdapter;
    /**
     * Null until a successful reply. The adapter is loaded with this same list, so a row position
     * indexes it directly.
     */
    private List<LoanStrategyBean> borrowingArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_strategy_list);
        setTitle("资讯攻略");
        setBack();
        lv_data = (ListView) findViewById(R.id.lv_data);
        strategyAdapter = new LoanStrategyAdapter(this);
        lv_data.setAdapter(strategyAdapter);
        Index();

        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (borrowingArticle!=null&&borrowingArticle.size()>0){
                    // The title is passed through a static field on WebViewPathActivity rather
                    // than the intent, so it must be set before startActivity.
                    WebViewPathActivity.title = "资讯攻略";
                    Intent intent = new Intent(LoanStrategyActivity.this, WebViewPathActivity.class);
                    intent.putExtra("content", borrowingArticle.get(position).getContent());
                    startActivity(intent);
                }

            }
        });
    }

    public void Index(){
        // The request is tagged with this activity, and its reply is routed to handleResponse
        // under the tag "主页".
        GetRequest request = OkGo.get(SysConfig.getURL("article/BORROWING/BORROWING"))
                .tag(this);
        request.execute(new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "主页");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }

        });
    }

    /**
     * Only the tag "主页" is acted on. An empty or null parsed list leaves the adapter unchanged.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo returnInfo = gson.fromJson((String)body,ReturnInfo.class);
        if ("success".equals(returnInfo.getType())) {
            if(tag.equals("主页")){
                // Gson has parsed content as a generic structure, so it is turned back into JSON
                // and parsed again as a typed list. For example, a content array of three objects
                // yields three LoanStrategyBean rows.
                String content = gson.toJson(returnInfo.getContent());
                borrowingArticle = Utils.fromJsonList(content, LoanStrategyBean.class);
                if (borrowingArticle!=null&&borrowingArticle.size()>0){
                    strategyAdapter.loadData(borrowingArticle);
                }
            }
        }else {
            // On failure, the server's content is toasted only when it is non-empty. The cast
            // assumes that content is text.
            if(!TextUtils.isEmpty((CharSequence) returnInfo.getContent())) {
                Toast.makeText(this, (CharSequence) returnInfo.getContent(), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
