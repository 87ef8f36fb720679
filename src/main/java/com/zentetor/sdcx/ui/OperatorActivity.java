/*
 * Loads one order's carrier report from order/list/<Constant.id> and shows three parts of it in
 * three list adapters. initView sets up the adapters before the request starts, because
 * handleResponse pushes data straight into them. The body string is parsed as a ReturnInfo
 * envelope. On success, content becomes a map and each of three keys is parsed into its own
 * BaseBean row type; on failure, the server's message is toasted.
 */
package com.zentetor.sdcx.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.ConsumptionStatisticsAdapter;
import com.zentetor.sdcx.adapter.ContactDetailsAdapter;
import com.zentetor.sdcx.adapter.TripRecordAdapter;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.BaseBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;
import com.zentetor.sdcx.weigth.ListViewForScrollView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The carrier report for the order in Constant.id: top contacts, monthly consumption and trips.
 */
public class OperatorActivity extends BaseActivity {
    private ContactDetailsAdapter contactAdapter;
    private ConsumptionStatisticsAdapter consumptionAdapter;
    private TripRecordAdapter tripAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operator_activity);
        setTitle("运营商报告");
        setBack();
        initView();
        OrderDetails();
    }

    private void initView() {
        // The views stay local; after setAdapter they are reached only through the adapters held
        // in fields.
        ListViewForScrollView lv_contact = (ListViewForScrollView) findViewById(R.id.lv_contact);
        ListViewForScrollView lv_consumption = (ListViewForScrollView) findViewById(R.id.lv_consumption);
        ListViewForScrollView lv_trip = (ListViewForScrollView) findViewById(R.id.lv_trip);
        contactAdapter = new ContactDetailsAdapter(this);
        consumptionAdapter = new ConsumptionStatisticsAdapter(this);
        tripAdapter = new TripRecordAdapter(this);
        lv_contact.setAdapter(contactAdapter);
        lv_consumption.setAdapter(consumptionAdapter);
        lv_trip.setAdapter(tripAdapter);
    }

    /**
     * 获取详情
     */
    public void OrderDetails() {
        // Constant.id is read when the request is built, so it must be set before this screen
        // starts. It is added to the URL as a path segment.
        OkGo.<String>get(SysConfig.getURL("order/list") + "/" + Constant.id)
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        handleResponse(t, call, response, "详情");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * tag selects which result to handle, and only 详情 is used. body must be the JSON string, or
     * the cast fails.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo result = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(result.getType())) {
            if (tag.equals("详情")) {
                // The report is read as a map only to reach its three lists.
                Map<String, Object> datas = gson.fromJson(gson.toJson(result.content), HashMap.class);
                // A missing key gives null, and toJson turns null into "null". fromJsonList then
                // returns an empty list, so that section shows no rows instead of failing.
                contactAdapter.setList(Utils.fromJsonList(gson.toJson(datas.get("top10_contact_detail_month")), BaseBean.Top10ContactDetailMonth.class));
                consumptionAdapter.setList(Utils.fromJsonList(gson.toJson(datas.get("carrier_consumption_stats_per_month")), BaseBean.CarrierConsumptionStatsPerMonth.class));
                tripAdapter.setList(Utils.fromJsonList(gson.toJson(datas.get("travel_track_analysis_per_city")), BaseBean.TravelTrackAnalysisPerCity.class));
            }
        } else {
            // Only a non-empty message is toasted.
            if (!TextUtils.isEmpty((String) result.content)) {
                Utils.toastMSG(this, (String) result.content);
            }
        }
    }
}
