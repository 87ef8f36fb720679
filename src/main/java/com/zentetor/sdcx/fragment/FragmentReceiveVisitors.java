/*
 * Shows a paged list of products from the server's "product" endpoint, filtered by one of four
 * type keys ("new", "high", "low" or "easy") kept in the shared Constant.productType. Three things
 * reset to page 1, clear the list and call ProductList: creating the view, tapping a type tab and
 * pulling to refresh. When scrolling stops at the bottom, the next page is fetched and appended.
 * Tapping an item while Constant.isLogin is true posts to that product's id and, on success, opens
 * WebViewPathActivity with the item's url; otherwise it opens LoginActivity. Both requests reply
 * through handleResponse, which tells them apart by a tag string.
 */
package com.zentetor.sdcx.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.ReceiveVisitorsAdapter;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.LoanProductBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.ui.LoginActivity;
import com.zentetor.sdcx.ui.WebViewPathActivity;
import com.zentetor.sdcx.utils.AndroidChengjingshiUtils;
import com.zentetor.sdcx.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as the click listener for the four type tabs and as the refresh listener for the swipe
 * layout.
 */
public class FragmentReceiveVisitors extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private Activity mActivity;
    private View v;
    private SwipeRefreshLayout swipeLayout;
    private TextView tv_credit,tv_guarantee,tv_mortgage,tv_zqzr,tv_no;
    private ImageView iv_a,iv_b,iv_c,iv_d;

    /**
     * One-based page number sent as pageNumber. Every fresh load resets it to 1, a
     * scroll-triggered load raises it before the request, and a failed list request lowers it
     * again.
     */
    private int pageNo=1;
    /**
     * True while the last row is on screen. It is rewritten on every scroll callback and read only
     * when scrolling stops.
     */
    private boolean isLoad=false;
    private ListView lv_list;
    /**
     * Rows gathered across pages. It stays null until the first successful list reply; after that
     * a reset clears it rather than replacing it, so later pages append to the same object.
     */
    private List<LoanProductBean> list;
    private ReceiveVisitorsAdapter adapter;
    /**
     * Copied from the tapped row so that SendProduct and its success branch use the same item. A
     * second tap before the reply arrives overwrites both fields.
     */
    private long productTypeId;
    private String url;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an Activity; this reference is used for the login intent and its
        // toast.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_receive_visitors, container, false);
        // The shared Constant.nowContext is pointed at the host activity each time the view is
        // built.
        Constant.nowContext = getActivity();
        initView();
        // Must follow initView, because Panduan writes to the views and sets the adapter that
        // initView creates.
        Panduan();
        return v;
    }

    private void initView() {
        new AndroidChengjingshiUtils(getActivity()).setImmerseLayout(v.findViewById(R.id.base_top),true);
        TextView title = (TextView) v.findViewById(R.id.base_title);
        title.setText("获客");
        tv_credit = (TextView) v.findViewById(R.id.tv_credit);
        tv_guarantee = (TextView) v.findViewById(R.id.tv_guarantee);
        tv_mortgage = (TextView) v.findViewById(R.id.tv_mortgage);
        tv_zqzr = (TextView) v.findViewById(R.id.tv_zqzr);
        tv_no = (TextView) v.findViewById(R.id.tv_no);
        iv_a = (ImageView) v.findViewById(R.id.iv_a);
        iv_b = (ImageView) v.findViewById(R.id.iv_b);
        iv_c = (ImageView) v.findViewById(R.id.iv_c);
        iv_d = (ImageView) v.findViewById(R.id.iv_d);
        lv_list = (ListView) v.findViewById(R.id.investment_listview);
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        adapter = new ReceiveVisitorsAdapter(getActivity());
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps made before any page has loaded. The position is used directly as
                // an index into list.
                if(list!=null&&list.size()>0){
                    productTypeId = list.get(position).getId();
                    url = list.get(position).getUrl();
                    if(Constant.isLogin){
                        SendProduct();
                    }else {
                        startActivity(new Intent(mActivity,LoginActivity.class));
                        Utils.toastMSG(mActivity,"请先登录");
                    }
                }
            }
        });
        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 5 and 6 visible with 11 total gives 5 + 6 = 11, so true;
                // with 20 total it is false. An empty list also gives 0 + 0 == 0, which is true.
                isLoad = firstVisibleItem + visibleItemCount == totalItemCount;
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once scrolling stops at the bottom of the list
                if (!isLoad || scrollState != SCROLL_STATE_IDLE) {
                    return;
                }
                // Raised before the request so that pageNumber carries the next page.
                pageNo++;
                ProductList();
            }
        });
        tv_credit.setOnClickListener(this);
        tv_guarantee.setOnClickListener(this);
        tv_mortgage.setOnClickListener(this);
        tv_zqzr.setOnClickListener(this);
    }

    /**
     * Each of the four branches highlights one tab and marks its indicator, whitens the other
     * three, then reloads from page 1. Any other value of Constant.productType leaves the tabs and
     * the list untouched and sends no request.
     */
    private void Panduan() {
        if("new".equals(Constant.productType)){
            tv_credit.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_color));
            tv_guarantee.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));
            tv_mortgage.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));
            tv_zqzr.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));

            iv_a.setBackgroundResource(R.mipmap.hk_tab);
            iv_b.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
            iv_c.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
            iv_d.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));

            // Clearing keeps the same list instance, so the next reply takes the append path in
            // handleResponse.
            pageNo=1;
            if (list != null) {
                list.clear();
            }
            lv_list.setAdapter(adapter);
            ProductList();
        }else if("high".equals(Constant.productType)){
            tv_guarantee.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_color));
            tv_credit.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));
            tv_mortgage.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));
            tv_zqzr.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));

            iv_b.setBackgroundResource(R.mipmap.hk_tab);
            iv_a.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
            iv_c.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
            iv_d.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));

            pageNo=1;
            if (list != null) {
                list.clear();
            }
            lv_list.setAdapter(adapter);
            ProductList();
        }else if("low".equals(Constant.productType)){
            tv_mortgage.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_color));
            tv_credit.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));
            tv_guarantee.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));
            tv_zqzr.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));

            iv_c.setBackgroundResource(R.mipmap.hk_tab);
            iv_b.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
            iv_a.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
            iv_d.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));

            pageNo=1;
            if (list != null) {
                list.clear();
            }
            lv_list.setAdapter(adapter);
            ProductList();
        }else if("easy".equals(Constant.productType)){
            tv_zqzr.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_color));
            tv_mortgage.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));
            tv_credit.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));
            tv_guarantee.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_jiu));

            iv_d.setBackgroundResource(R.mipmap.hk_tab);
            iv_b.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
            iv_c.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
            iv_a.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));

            pageNo=1;
            if (list != null) {
                list.clear();
            }
            lv_list.setAdapter(adapter);
            ProductList();
        }
    }

    @Override
    public void onClick(View v) {
        // Writes the type key into the static Constant before calling Panduan, which reads it
        // back, so the choice carries over to later instances of this fragment. Any other view id
        // does nothing.
        switch (v.getId()){
            case R.id.tv_credit:
                Constant.productType="new";
                Panduan();
                break;
            case R.id.tv_guarantee:
                Constant.productType="high";
                Panduan();
                break;
            case R.id.tv_mortgage:
                Constant.productType="low";
                Panduan();
                break;
            case R.id.tv_zqzr:
                Constant.productType="easy";
                Panduan();
                break;
        }
    }
    @Override
    public void onRefresh() {
        // Same reset as a tab switch, keeping the current type.
        pageNo=1;
        if (list != null) {
            list.clear();
        }
        lv_list.setAdapter(adapter);
        ProductList();
        // Stops the pull indicator as soon as the request is queued, not when its reply arrives.
        swipeLayout.setRefreshing(false);
    }
    public void ProductList() {
        // GET with a fixed page size of 10, the current pageNo and the shared type key. Tagging
        // with this fragment lets OkGo cancel these requests by tag.
        OkGo.get(SysConfig.getURL("product"))
                .tag(this)
                .params("pageSize", "10")
                .params("pageNumber", pageNo + "")
                .params("productType", Constant.productType)
                .execute(new DialogCallback<String>(getActivity(), String.class) {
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
    public void SendProduct() {
        // POST to the product path followed by "/" and the tapped id. Only the reply's type
        // decides whether the detail page opens; its content is not read.
        OkGo.post(SysConfig.getURL("product")+ "/" + productTypeId)
                .tag(this)
                .execute(new DialogCallback<String>(getActivity(),String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "数量");
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }
    /**
     * The tag routes the response: "列表" is used by ProductList and "数量" by SendProduct.
     * Any other value does nothing on success.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        // The reply may arrive after the fragment has left its activity.
        if (getActivity() == null) {
            return;
        }
        // Only a ReturnInfo type of "success" counts as success; anything else goes to the message
        // branch below.
        Gson gson = new Gson();
        ReturnInfo re = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(re.getType())) {
            if (tag.equals("列表")){
                // The content is round-tripped through JSON into a map, and its "content" entry is
                // parsed as the row list. So the expected reply has the rows at content.content.
                Map<String, Object> map = gson.fromJson(gson.toJson(re.getContent()), HashMap.class);
                if (list == null) {
                    // The first reply creates the list and later replies append to it. Example:
                    // page 1 with 10 rows, then page 2 with 4 rows, leaves 14 in list, and the
                    // adapter is given all 14.
                    list = Utils.fromJsonList(gson.toJson(map.get("content")), LoanProductBean.class);
                } else {
                    for (LoanProductBean product : Utils.fromJsonList(gson.toJson(map.get("content")), LoanProductBean.class)) {
                        list.add(product);
                    }
                }
                // The empty-state text shows only when no rows have been gathered at all, not when
                // a later page comes back empty.
                if (list != null && list.size() > 0) {
                    tv_no.setVisibility(View.GONE);
                    lv_list.setVisibility(View.VISIBLE);
                    adapter.loadData(list);
                } else {
                    tv_no.setVisibility(View.VISIBLE);
                    lv_list.setVisibility(View.GONE);
                }
                // The reply is parsed again so that only this page is checked. Example: pageNo 3
                // returning [] shows the end-of-list toast while the earlier 20 rows stay visible.
                if (pageNo >1){
                    List<LoanProductBean> l = Utils.fromJsonList(gson.toJson(map.get("content")), LoanProductBean.class);
                    if (l!=null){
                        if (l.size()<= 0) {
                            Toast toast = Toast.makeText(getActivity(), "亲，已经到底了!", Toast.LENGTH_LONG);
                            Utils.showMyToast(toast, 500);
                        }
                    }
                }
            }else if(tag.equals("数量")){
                // WebViewPathActivity takes its title and path from static fields, so both must be
                // set before it starts.
                WebViewPathActivity.title="产品详情";
                WebViewPathActivity.path=url;
                startActivity(new Intent(getActivity(),WebViewPathActivity.class));
            }
        } else {
            // On failure the content is treated as a message and is shown only if it is non-empty.
            if(!TextUtils.isEmpty((CharSequence)re.getContent())){
                Toast toast = Toast.makeText(getActivity(), (CharSequence) re.getContent(), Toast.LENGTH_LONG);
                Utils.showMyToast(toast, 500);
            }
        }
    }

}
