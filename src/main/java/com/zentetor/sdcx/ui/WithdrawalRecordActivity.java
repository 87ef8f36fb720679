/*
 * Shows the user's withdrawal history one page of 10 at a time, together with the amounts already
 * paid out and still in process. OrderList requests page pageNo, and handleResponse appends that
 * page to list and reloads the adapter. The scroll listener asks for the next page when scrolling
 * stops with the last row on screen. Pull-to-refresh goes back to page 1 and empties the
 * accumulated list before fetching again.
 */
package com.zentetor.sdcx.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.WithdrawalRecordAdapter;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.entity.BankCardBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class WithdrawalRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ListView lv_list;
    private TextView tv_no,tv_moneySuccess,tv_moneyProcess;
    private WithdrawalRecordAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * 1-based page sent as pageNumber; it is raised before each next-page request.
     */
    private int pageNo = 1;
    private List<BankCardBean> list;
    /**
     * Set on every onScroll call to whether the last row is visible, and read when scrolling
     * stops.
     */
    private boolean isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_record);
        setTitle("提现记录");
        setBack();
        initView();
        OrderList();
    }

    private void initView() {
        tv_no = (TextView) findViewById(R.id.tv_no);
        lv_list = (ListView) findViewById(R.id.investment_listview);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        adapter = new WithdrawalRecordAdapter(this);
        lv_list.setAdapter(adapter);
        tv_moneySuccess=(TextView)findViewById(R.id.tv_moneySuccess);
        tv_moneyProcess=(TextView)findViewById(R.id.tv_moneyProcess);



        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // For example, with 10 rows loaded, first visible row 3 and 7 rows on screen, 3 +
                // 7 = 10, so stopping there requests page 2. Each stop at the bottom requests
                // another page, even after an empty page.
                if (isLoad && scrollState == SCROLL_STATE_IDLE) {
                    pageNo++;
                    OrderList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                isLoad = firstVisibleItem + visibleItemCount == totalItemCount;

            }
        });

    }

    @Override
    public void onRefresh() {
        // The list is cleared rather than set to null, so handleResponse keeps appending to the
        // same instance.
        pageNo = 1;

        if (list != null) {
            list.clear();
        }
        // Setting the adapter again resets the ListView's scroll position to the top.
        lv_list.setAdapter(adapter);
        OrderList();
        // The refresh spinner is hidden at once while the request is still running.
        swipeLayout.setRefreshing(false);
    }


    public void OrderList() {
        GetRequest request = OkGo.get(SysConfig.getURL("withdrawal")).tag(this).params("pageSize", "10").params("pageNumber", pageNo + "");
        request.execute(new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "列表");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // the failed page is asked for again on the next stop at the bottom
                pageNo--;
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }


    protected <T> void handleResponse(T body, Call call, Response response, String tag) {

        Gson gson = new Gson();
        ReturnInfo json = gson.fromJson((String) body, ReturnInfo.class);
        String type = json.getType();
        if ("success".equals(type)) {
            if (tag.equals("列表")) {
               // The content holds moneySuccess, moneyProcess and a page object whose content
               // array holds the records.
               Map<String, Object> map = gson.fromJson(gson.toJson(json.getContent()), HashMap.class);
                // Gson reads numbers inside a plain HashMap as Double, so a total of 100 shows as
                // "100.0"; string values would show with their quotes.
                tv_moneySuccess.setText(""+gson.toJson(map.get("moneySuccess")));
                tv_moneyProcess.setText(""+gson.toJson(map.get("moneyProcess")));
                Map<String, Object> page = gson.fromJson(gson.toJson(map.get("page")), HashMap.class);
                // The list is null only before the first response; later pages and refreshed page
                // 1 are added to the end of it.
                if (list == null) {
                    list = Utils.fromJsonList(gson.toJson(page.get("content")), BankCardBean.class);
                } else {
                    List<BankCardBean> contentlist = Utils.fromJsonList(gson.toJson(page.get("content")), BankCardBean.class);
                    for (BankCardBean bean : contentlist) {
                        list.add(bean);
                    }
                }
                if (list != null && list.size() > 0) {
                    tv_no.setVisibility(View.GONE);
                    lv_list.setVisibility(View.VISIBLE);
                    adapter.loadData(list);
                } else {
                    tv_no.setVisibility(View.VISIBLE);
                    lv_list.setVisibility(View.GONE);
                }
                // The page content is parsed a second time only to tell whether a later page came
                // back empty.
                if (pageNo > 1) {
                    List<BankCardBean> contentlist = Utils.fromJsonList(gson.toJson(page.get("content")), BankCardBean.class);
                    if (contentlist.size() <= 0) {
                        Utils.showMyToast(Toast.makeText(this, "亲，已经到底了!", Toast.LENGTH_LONG), 500);
                    }
                }
            }
        } else {
            // Any type other than "success" shows the content text as a short toast and leaves the
            // loaded list unchanged.
            if (!TextUtils.isEmpty((String) json.getContent())) {
                Utils.showMyToast(Toast.makeText(this, (String) json.getContent(), Toast.LENGTH_LONG), 500);
            }
        }
    }

}
