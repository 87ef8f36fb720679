/*
 * Shows one credit report in an Android screen and lets the user move between its parts. onCreate
 * binds the views, then either fetches the report for Constant.id over HTTP or, when the launching
 * intent carries tagP "xqbg" or "jjbg", renders a built-in sample report instead. Both paths reach
 * initData, which parses the report JSON into PresentationBean and fills the score, the personal
 * fields, the three-month platform breakdown, the action labels and two bullet lists. initData
 * also stores the three period objects in fields, and onClick reads them when a period tab is
 * tapped. The operator label that initData writes decides what a tap on it does: start an
 * authentication request or open another screen.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.QueryItemAdapter;
import com.zentetor.sdcx.adapter.QueryItemSanAdapter;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.PresentationBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;
import com.zentetor.sdcx.weigth.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Activity that owns every report view as a field; the fields are filled once in initView and then
 * updated by initData and onClick, so initView must run before either of them.
 */
public class MyPresentationQueryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Report labels: score and verdict, personal fields, tab buttons, loan and fee figures, the
     * thirteen CPL action values, one count label per platform category, three empty-state labels
     * and three explanation texts.
     */
    private TextView tv_final_score,
            tv_final_score_text,
            tv_createDate,
            tv_name,
            tv_code,
            tv_expiryDate,
            tv_gender,
            tv_age,
            tv_mobile,
            tv_idCard,
            tv_id_card_address,
            tv_yys,
            tv_platforms7day,
            tv_platforms1month,
            tv_platforms3month,
            tv_loans_count,
            tv_loans_settle_count,
            tv_loans_overdue_count,
            tv_loans_org_count,
            tv_latest_one_month,
            tv_latest_three_month,
            tv_latest_six_month,
            tv_history_suc_fee,
            tv_history_fail_fee,
            tv_latest_one_month_suc,
            tv_latest_one_month_fail,
            tv_CPL0001,
            tv_CPL0007,
            tv_CPL0008,
            tv_CPL0002,
            tv_CPL0014,
            tv_CPL0023,
            tv_CPL0025,
            tv_CPL0027,
            tv_CPL0015,
            tv_CPL0022,
            tv_CPL0024,
            tv_CPL0026,
            tv_CPL0031,
            tv_sum,
            tv_yhxfjrgs,
            tv_ybxffqpt,
            tv_p2pwd,
            tv_dxxfjrgs,
            tv_xykzx,
            tv_xedkgs,
            tv_cxbx,
            tv_csqcjr,
            tv_O2O,
            tv_wsyh,
            tv_hlwjrmh,
            tv_dsffwf,
            tv_yhgryw,
            tv_dsjjr,
            tv_rzzl,
            tv_xxzj,
            tv_db,
            tv_sbzl,
            tv_yhxwdk,
            tv_zxyh,
            tv_lcjg,
            tv_fdcjr,
            tv_no_1,
            tv_no_3,
            tv_no_4,
            tv_wtjd,
            tv_jietu_a,
            tv_jietu_b,
            tv_jietu_c;
    /**
     * Two list views that sit inside the scroll view; lv_1 shows risk items and lv_3 shows
     * suspicious-behaviour items.
     */
    private ListViewForScrollView lv_1, lv_3;
    /**
     * Adapter for lv_1, fed with the flattened risk items at the end of initData.
     */
    private QueryItemAdapter adapter;
    /**
     * Adapter for lv_3, fed with the flattened suspicious-behaviour items at the end of initData.
     */
    private QueryItemSanAdapter adapterSan;
    /**
     * Operator-authentication row, hidden in initView when Constant.TypePresentation is "detail"
     * or "simple".
     */
    private RelativeLayout rl_yys;
    /**
     * One row container per platform category, shown only when that category's count is above
     * zero, plus the section containers ll_10, ll_11, ll_12, ll_30 and the breakdown container
     * ll_dptzcjc.
     */
    private LinearLayout ll_sum,
            ll_yhxfjrgs,
            ll_ybxffqpt,
            ll_p2pwd,
            ll_dxxfjrgs,
            ll_xykzx,
            ll_xedkgs,
            ll_cxbx,
            ll_csqcjr,
            ll_O2O,
            ll_wsyh,
            ll_hlwjrmh,
            ll_dsffwf,
            ll_yhgryw,
            ll_dsjjr,
            ll_rzzl,
            ll_xxzj,
            ll_db,
            ll_sbzl,
            ll_yhxwdk,
            ll_zxyh,
            ll_lcjg,
            ll_fdcjr,
            ll_10,
            ll_11,
            ll_12,
            ll_30,
            ll_dptzcjc;
    /**
     * Outer scroll view, scrolled back to the top after each render.
     */
    private ScrollView sv;
    /**
     * Records the last tapped period tab as "7day", "1month" or "3month"; it starts as "7day".
     */
    private String type = "7day";
    /**
     * The three period breakdowns from the last parsed report; they stay null until initData runs,
     * so tab taps before that only restyle the tabs.
     */
    private PresentationBean.Platforms platforms7day,platforms1month, platforms3month;

    /**
     * Sets up the screen and picks the data source; the call order matters because initView fills
     * the fields that setDate, the tagP branch and initData all use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_query);
        setTitle("报告详情");
        setBack();
        // initView already applies visibility from Constant.TypePresentation; the tagP branch
        // below runs later and so overrides ll_10, ll_11, ll_12 and ll_30 for those cases.
        initView();
        setDate();
        // A null intent, a missing tagP or any tagP other than "xqbg" and "jjbg" all take the
        // network path; for example tagP "abc" calls OrderDetails.
        Intent intent = getIntent();
        if (intent==null||!("xqbg".equals( intent.getStringExtra("tagP"))||"jjbg".equals( intent.getStringExtra("tagP")))) {
            OrderDetails();
        }else{
            // "xqbg" keeps section ll_30 and hides the other three sections before the sample
            // report is rendered.
            if ("xqbg".equals( intent.getStringExtra("tagP"))) {
                ll_10.setVisibility(View.GONE);
                ll_11.setVisibility(View.GONE);
                ll_12.setVisibility(View.GONE);
                ll_30.setVisibility(View.VISIBLE);
            } else if ("jjbg".equals(intent.getStringExtra("tagP"))) {

                // "jjbg" hides all four sections; in both tagP cases the sample JSON below goes
                // straight to initData, so no request is made and the screen never depends on
                // Constant.id.
                ll_10.setVisibility(View.GONE);
                ll_11.setVisibility(View.GONE);
                ll_12.setVisibility(View.GONE);
                ll_30.setVisibility(View.GONE);
            }
            // sample report shown for the example entries
            initData("{\"platforms3month\": { " +
                    "\"sum\":\"3\"," +
                    "\"ybxffqpt\":\"1\"," +
                    "\"p2pwd\":\"1\"," +
                    "\"xykzx\":\"1\"}," +
                    "\"yysStatus\":\"waitAuthen\"," +
                    "\"code\":\"sdcx-xxxx\"," +
                    "\"gender\":\"男\"," +
                    "\"idCard\":\"5105****4253\"," +
                    "\"mobile\":\"130****0001\"," +
                    "\"platforms7day\":{}," +
                    "\"platforms1month\":{}," +
                    "\"expiryDate\":\"xxxx-xx-xx\"," +
                    "\"final_score\":1," +
                    "\"risk_items\":[]," +
                    "\"risks\":[[\"●风险名称：身份证命中中风险关注名单\",\"●风险类型：信用异常、异常借款\",\"●匹配类型:借款人身份证\"],[\"●风险名称：手机号命中中风险关注名单\",\"●风险类型：信用异常、异常借款\",\"●匹配类型:借款人手机\"]]," +
                    "\"name\":\"张三\"," +
                    "\"actions\":{" +
                    "\"CPL0014\": \"无记录\"," +
                    "\"CPL0025\": \"无记录\"," +
                    "\"CPL0015\": \"无记录\"," +
                    "\"CPL0026\": \"无记录\"," +
                    "\"CPL0001\": \"无记录\"," +
                    "\"CPL0023\": \"无记录\"," +
                    "\"CPL0002\": \"无记录\"," +
                    "\"CPL0024\": \"无记录\"," +
                    "\"CPL0007\": \"无记录\"," +
                    "\"CPL0008\": \"无记录\"," +
                    "\"CPL0027\": \"无记录\"," +
                    "\"CPL0022\": \"无记录\"," +
                    "\"CPL0031\": \"无记录\"}," +
                    "\"suspiciousBehavior\":[[\"●风险名称：3个月内申请信息关联多个身份证\",\"●3个月手机号关联身份证数：2\",\"●[6322********0512,5101**********6237]\"]]," +
                    "\"age\":28," +
                    "\"base\":{" +
                    "\"id_age\":\"27\"," +
                    "\"address_detect\":{" +
                    "\"mobile_address_city\":\"成都市\"," +
                    "\"id_card_city\":\"泸州市\"," +
                    "\"mobile_address\":\"四川省成都市\"," +
                    "\"id_card_province\":\"四川省\"," +
                    "\"mobile_address_province\":\"四川省\"," +
                    "\"id_card_address\":\"四川省泸州市纳溪区\"}," +
                    "\"id_gender\":\"M\"}," +
                    "\"createDate\":\"xxxx-xx-xx\"}");
        }



    }

    /**
     * Looks up every view by id, applies the presentation-type visibility, attaches the list
     * adapters and registers this activity as click listener for the tabs, the operator label and
     * the help link.
     */
    private void initView() {
        sv = (ScrollView) findViewById(R.id.sv);
        ll_10 = (LinearLayout) findViewById(R.id.ll_10);
        ll_11 = (LinearLayout) findViewById(R.id.ll_11);
        ll_12 = (LinearLayout) findViewById(R.id.ll_12);
        ll_30 = (LinearLayout) findViewById(R.id.ll_30);
        rl_yys = (RelativeLayout) findViewById(R.id.rl_yys);
        // Only two presentation types change the layout: "detail" keeps ll_30 and "simple" hides
        // it, both hide the operator row and sections ll_10 to ll_12; any other value leaves the
        // layout defaults.
        if ("detail".equals(Constant.TypePresentation)) {
            rl_yys.setVisibility(View.GONE);
            ll_30.setVisibility(View.VISIBLE);
            ll_10.setVisibility(View.GONE);
            ll_11.setVisibility(View.GONE);
            ll_12.setVisibility(View.GONE);
        } else if ("simple".equals(Constant.TypePresentation)) {
            rl_yys.setVisibility(View.GONE);
            ll_30.setVisibility(View.GONE);
            ll_10.setVisibility(View.GONE);
            ll_11.setVisibility(View.GONE);
            ll_12.setVisibility(View.GONE);
        }
        // Labels written by initData; each must exist in R.layout.presentation_query or the later
        // setText calls fail on null.
        tv_final_score = (TextView) findViewById(R.id.tv_final_score);
        tv_final_score_text = (TextView) findViewById(R.id.tv_final_score_text);
        tv_createDate = (TextView) findViewById(R.id.tv_createDate);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_expiryDate = (TextView) findViewById(R.id.tv_expiryDate);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_idCard = (TextView) findViewById(R.id.tv_idCard);
        tv_id_card_address = (TextView) findViewById(R.id.tv_id_card_address);
        tv_yys = (TextView) findViewById(R.id.tv_yys);
        tv_platforms7day = (TextView) findViewById(R.id.tv_platforms7day);
        tv_platforms1month = (TextView) findViewById(R.id.tv_platforms1month);
        tv_platforms3month = (TextView) findViewById(R.id.tv_platforms3month);
        tv_loans_count = (TextView) findViewById(R.id.tv_loans_count);
        tv_loans_settle_count = (TextView) findViewById(R.id.tv_loans_settle_count);
        tv_loans_overdue_count = (TextView) findViewById(R.id.tv_loans_overdue_count);
        tv_loans_org_count = (TextView) findViewById(R.id.tv_loans_org_count);
        tv_latest_one_month = (TextView) findViewById(R.id.tv_latest_one_month);
        tv_latest_three_month = (TextView) findViewById(R.id.tv_latest_three_month);
        tv_latest_six_month = (TextView) findViewById(R.id.tv_latest_six_month);
        tv_history_suc_fee = (TextView) findViewById(R.id.tv_history_suc_fee);
        tv_history_fail_fee = (TextView) findViewById(R.id.tv_history_fail_fee);
        tv_latest_one_month_suc = (TextView) findViewById(R.id.tv_latest_one_month_suc);
        tv_latest_one_month_fail = (TextView) findViewById(R.id.tv_latest_one_month_fail);
        tv_CPL0001 = (TextView) findViewById(R.id.tv_CPL0001);
        tv_CPL0007 = (TextView) findViewById(R.id.tv_CPL0007);
        tv_CPL0008 = (TextView) findViewById(R.id.tv_CPL0008);
        tv_CPL0002 = (TextView) findViewById(R.id.tv_CPL0002);
        tv_CPL0014 = (TextView) findViewById(R.id.tv_CPL0014);
        tv_CPL0023 = (TextView) findViewById(R.id.tv_CPL0023);
        tv_CPL0025 = (TextView) findViewById(R.id.tv_CPL0025);
        tv_CPL0027 = (TextView) findViewById(R.id.tv_CPL0027);
        tv_CPL0015 = (TextView) findViewById(R.id.tv_CPL0015);
        tv_CPL0022 = (TextView) findViewById(R.id.tv_CPL0022);
        tv_CPL0024 = (TextView) findViewById(R.id.tv_CPL0024);
        tv_CPL0026 = (TextView) findViewById(R.id.tv_CPL0026);
        tv_CPL0031 = (TextView) findViewById(R.id.tv_CPL0031);
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        tv_yhxfjrgs = (TextView) findViewById(R.id.tv_yhxfjrgs);
        tv_ybxffqpt = (TextView) findViewById(R.id.tv_ybxffqpt);
        tv_p2pwd = (TextView) findViewById(R.id.tv_p2pwd);
        tv_dxxfjrgs = (TextView) findViewById(R.id.tv_dxxfjrgs);
        tv_xykzx = (TextView) findViewById(R.id.tv_xykzx);
        tv_xedkgs = (TextView) findViewById(R.id.tv_xedkgs);
        tv_cxbx = (TextView) findViewById(R.id.tv_cxbx);
        tv_csqcjr = (TextView) findViewById(R.id.tv_csqcjr);
        tv_O2O = (TextView) findViewById(R.id.tv_O2O);
        tv_wsyh = (TextView) findViewById(R.id.tv_wsyh);
        tv_hlwjrmh = (TextView) findViewById(R.id.tv_hlwjrmh);
        tv_dsffwf = (TextView) findViewById(R.id.tv_dsffwf);
        tv_yhgryw = (TextView) findViewById(R.id.tv_yhgryw);
        tv_dsjjr = (TextView) findViewById(R.id.tv_dsjjr);
        tv_rzzl = (TextView) findViewById(R.id.tv_rzzl);
        tv_xxzj = (TextView) findViewById(R.id.tv_xxzj);
        tv_db = (TextView) findViewById(R.id.tv_db);
        tv_sbzl = (TextView) findViewById(R.id.tv_sbzl);
        tv_yhxwdk = (TextView) findViewById(R.id.tv_yhxwdk);
        tv_zxyh = (TextView) findViewById(R.id.tv_zxyh);
        tv_lcjg = (TextView) findViewById(R.id.tv_lcjg);
        tv_fdcjr = (TextView) findViewById(R.id.tv_fdcjr);
        // Category rows; their visibility is toggled per count, never their text, which lives in
        // the matching tv_ label.
        ll_sum = (LinearLayout) findViewById(R.id.ll_sum);
        ll_yhxfjrgs = (LinearLayout) findViewById(R.id.ll_yhxfjrgs);
        ll_ybxffqpt = (LinearLayout) findViewById(R.id.ll_ybxffqpt);
        ll_p2pwd = (LinearLayout) findViewById(R.id.ll_p2pwd);
        ll_dxxfjrgs = (LinearLayout) findViewById(R.id.ll_dxxfjrgs);
        ll_xykzx = (LinearLayout) findViewById(R.id.ll_xykzx);
        ll_xedkgs = (LinearLayout) findViewById(R.id.ll_xedkgs);
        ll_cxbx = (LinearLayout) findViewById(R.id.ll_cxbx);
        ll_csqcjr = (LinearLayout) findViewById(R.id.ll_csqcjr);
        ll_O2O = (LinearLayout) findViewById(R.id.ll_O2O);
        ll_wsyh = (LinearLayout) findViewById(R.id.ll_wsyh);
        ll_hlwjrmh = (LinearLayout) findViewById(R.id.ll_hlwjrmh);
        ll_dsffwf = (LinearLayout) findViewById(R.id.ll_dsffwf);
        ll_yhgryw = (LinearLayout) findViewById(R.id.ll_yhgryw);
        ll_dsjjr = (LinearLayout) findViewById(R.id.ll_dsjjr);
        ll_rzzl = (LinearLayout) findViewById(R.id.ll_rzzl);
        ll_xxzj = (LinearLayout) findViewById(R.id.ll_xxzj);
        ll_db = (LinearLayout) findViewById(R.id.ll_db);
        ll_sbzl = (LinearLayout) findViewById(R.id.ll_sbzl);
        ll_yhxwdk = (LinearLayout) findViewById(R.id.ll_yhxwdk);
        ll_zxyh = (LinearLayout) findViewById(R.id.ll_zxyh);
        ll_lcjg = (LinearLayout) findViewById(R.id.ll_lcjg);
        ll_fdcjr = (LinearLayout) findViewById(R.id.ll_fdcjr);
        // Empty-state labels: tv_no_1 and tv_no_3 replace the two lists when they have no items,
        // tv_no_4 replaces the breakdown when the sum is zero.
        tv_no_1 = (TextView) findViewById(R.id.tv_no_1);
        tv_no_3 = (TextView) findViewById(R.id.tv_no_3);
        tv_jietu_a = (TextView) findViewById(R.id.tv_jietu_a);
        tv_jietu_b = (TextView) findViewById(R.id.tv_jietu_b);
        tv_jietu_c = (TextView) findViewById(R.id.tv_jietu_c);
        tv_no_4 = (TextView) findViewById(R.id.tv_no_4);
        ll_dptzcjc = (LinearLayout) findViewById(R.id.ll_dptzcjc);
        lv_1 = (ListViewForScrollView) findViewById(R.id.lv_1);
        lv_3 = (ListViewForScrollView) findViewById(R.id.lv_3);
        // Adapters are attached before any data exists; initData later hands them lists through
        // loadData.
        adapter = new QueryItemAdapter(this);
        adapterSan = new QueryItemSanAdapter(this);
        lv_1.setAdapter(adapter);
        lv_3.setAdapter(adapterSan);
        // All three tabs share onClick, which tells them apart by view id.
        tv_platforms7day.setOnClickListener(this);
        tv_platforms1month.setOnClickListener(this);
        tv_platforms3month.setOnClickListener(this);
        tv_yys.setOnClickListener(this);
        // The help link is not kept in a field; it only needs a click listener.
        findViewById(R.id.tv_wtjd).setOnClickListener(this);
    }

    /**
     * Fills the three explanation texts shown with the platform breakdown; they are fixed and do
     * not depend on the report.
     */
    private void setDate() {
        // Html.fromHtml renders the font tag, so the examples at the end of each text appear in
        // grey while the rest keeps the default colour.
        tv_jietu_a.setText(Html.fromHtml("①  银行消费金融公司，依靠银行专业背景，具有消费金融牌照的公司。<font color='#999999'>比如：中银、捷信</font>"));
        tv_jietu_b.setText(Html.fromHtml("②  小额贷款公司，指自然人、企业法人与其他社会组织投资成立，不吸收公共存款，经营小额贷款业务的公司。<font color='#999999'>比如：啪啪钱包</font>"));
        tv_jietu_c.setText(Html.fromHtml("③  P2P网贷，P2P是指由第三方网贷平台网贷平台作为作为中介平台，借款人在平台发放借款标，投资人进行竞标向借款人放贷。<font color='#999999'>比如：拍拍贷、宜人贷</font>"));
    }

    /**
     * Marks one tab as selected by giving it the filled background and the baise colour, and gives
     * the other two the outline background and main_color; callers must pass the three tabs with
     * the tapped one first.
     */
    private void setTextBg(TextView selected, TextView other1, TextView other2) {
        selected.setBackgroundResource(R.drawable.yuanjiao_main_d);
        other1.setBackgroundResource(R.drawable.yuanjiao_main_null_one);
        other2.setBackgroundResource(R.drawable.yuanjiao_main_null_one);
        // Resources.getColor(int) looks the colour up by id on each call.
        selected.setTextColor(getResources().getColor(R.color.baise));
        other1.setTextColor(getResources().getColor(R.color.main_color));
        other2.setTextColor(getResources().getColor(R.color.main_color));
    }

    /**
     * Handles the three period tabs, the operator label and the help link; every other view id
     * falls through the switch without effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 7-day tab: restyle the tabs, then redraw the shared breakdown views from
            // platforms7day.
            case R.id.tv_platforms7day:
                type = "7day";
                // Restyling happens before the null check, so the tab highlights even when no
                // report has loaded yet.
                setTextBg(tv_platforms7day,tv_platforms1month,tv_platforms3month);
                // With no loaded report the breakdown views keep whatever the previous render left
                // in them.
                if(platforms7day!=null){
                    // A zero sum hides the whole breakdown and shows the tv_no_4 message instead,
                    // without touching the category rows.
                    if(platforms7day.getSum()==0){
                        tv_no_4.setVisibility(View.VISIBLE);
                        ll_dptzcjc.setVisibility(View.GONE);
                    }else{
                        tv_no_4.setVisibility(View.GONE);
                        ll_dptzcjc.setVisibility(View.VISIBLE);
                        // The sum label shows the total as given by the report; it is not computed
                        // from the category counts.
                        tv_sum.setText("总个数："+platforms7day.getSum()+"个");
                        // Each category follows the same rule: show its row with the count when
                        // the count is above zero, hide it otherwise, so a row from an earlier tab
                        // never stays visible.
                        if(platforms7day.getYhxfjrgs()>0){
                            ll_yhxfjrgs.setVisibility(View.VISIBLE);
                            tv_yhxfjrgs.setText("银行消费金融公司："+platforms7day.getYhxfjrgs()+"个");
                        }else{
                            ll_yhxfjrgs.setVisibility(View.GONE);
                        }

                        // With the sample report's 3-month data, ybxffqpt is 1, so after tapping
                        // the 3-month tab this row reads "一般消费分期平台：1个".
                        if(platforms7day.getYbxffqpt()>0){
                            ll_ybxffqpt.setVisibility(View.VISIBLE);
                            tv_ybxffqpt.setText("一般消费分期平台："+platforms7day.getYbxffqpt()+"个");
                        }else{
                            ll_ybxffqpt.setVisibility(View.GONE);
                        }

                        // In the sample 3-month data p2pwd is also 1, so this row shows as well;
                        // categories absent from that JSON stay hidden.
                        if(platforms7day.getP2pwd()>0){
                            ll_p2pwd.setVisibility(View.VISIBLE);
                            tv_p2pwd.setText("p2p网贷："+platforms7day.getP2pwd()+"个");
                        }else{
                            ll_p2pwd.setVisibility(View.GONE);
                        }

                        if(platforms7day.getDxxfjrgs()>0){
                            ll_dxxfjrgs.setVisibility(View.VISIBLE);
                            tv_dxxfjrgs.setText("大型消费金融公司："+platforms7day.getDxxfjrgs()+"个");
                        }else{
                            ll_dxxfjrgs.setVisibility(View.GONE);
                        }

                        // In the sample 3-month data xykzx is 1; together with ybxffqpt and p2pwd
                        // that is three visible rows, matching sum 3.
                        if(platforms7day.getXykzx()>0){
                            ll_xykzx.setVisibility(View.VISIBLE);
                            tv_xykzx.setText("信用卡中心："+platforms7day.getXykzx()+"个");
                        }else{
                            ll_xykzx.setVisibility(View.GONE);
                        }

                        if(platforms7day.getXedkgs()>0){
                            ll_xedkgs.setVisibility(View.VISIBLE);
                            tv_xedkgs.setText("小额贷款分期："+platforms7day.getXedkgs()+"个");
                        }else{
                            ll_xedkgs.setVisibility(View.GONE);
                        }

                        if(platforms7day.getCxbx()>0){
                            ll_cxbx.setVisibility(View.VISIBLE);
                            tv_cxbx.setText("财产保险："+platforms7day.getCxbx()+"个");
                        }else{
                            ll_cxbx.setVisibility(View.GONE);
                        }

                        if(platforms7day.getCsqcjr()>0){
                            ll_csqcjr.setVisibility(View.VISIBLE);
                            tv_csqcjr.setText("厂商汽车金融："+platforms7day.getCsqcjr()+"个");
                        }else{
                            ll_csqcjr.setVisibility(View.GONE);
                        }

                        // The O2O row uses lower-case "o2o" in its label text.
                        if(platforms7day.getO2O()>0){
                            ll_O2O.setVisibility(View.VISIBLE);
                            tv_O2O.setText("o2o："+platforms7day.getO2O()+"个");
                        }else{
                            ll_O2O.setVisibility(View.GONE);
                        }

                        if(platforms7day.getWsyh()>0){
                            ll_wsyh.setVisibility(View.VISIBLE);
                            tv_wsyh.setText("网上银行："+platforms7day.getWsyh()+"个");
                        }else{
                            ll_wsyh.setVisibility(View.GONE);
                        }

                        if(platforms7day.getHlwjrmh()>0){
                            ll_hlwjrmh.setVisibility(View.VISIBLE);
                            tv_hlwjrmh.setText("互联网金融门户："+platforms7day.getHlwjrmh()+"个");
                        }else{
                            ll_hlwjrmh.setVisibility(View.GONE);
                        }

                        if(platforms7day.getDsffwf()>0){
                            ll_dsffwf.setVisibility(View.VISIBLE);
                            tv_dsffwf.setText("第三方服务商："+platforms7day.getDsffwf()+"个");
                        }else{
                            ll_dsffwf.setVisibility(View.GONE);
                        }

                        if(platforms7day.getYhgryw()>0){
                            ll_yhgryw.setVisibility(View.VISIBLE);
                            tv_yhgryw.setText("银行个人业务："+platforms7day.getYhgryw()+"个");
                        }else{
                            ll_yhgryw.setVisibility(View.GONE);
                        }

                        if(platforms7day.getDsjjr()>0){
                            ll_dsjjr.setVisibility(View.VISIBLE);
                            tv_dsjjr.setText("大数据金融："+platforms7day.getDsjjr()+"个");
                        }else{
                            ll_dsjjr.setVisibility(View.GONE);
                        }

                        if(platforms7day.getRzzl()>0){
                            ll_rzzl.setVisibility(View.VISIBLE);
                            tv_rzzl.setText("融资租赁："+platforms7day.getRzzl()+"个");
                        }else{
                            ll_rzzl.setVisibility(View.GONE);
                        }

                        if(platforms7day.getXxzj()>0){
                            ll_xxzj.setVisibility(View.VISIBLE);
                            tv_xxzj.setText("信息中介："+platforms7day.getXxzj()+"个");
                        }else{
                            ll_xxzj.setVisibility(View.GONE);
                        }

                        if(platforms7day.getDb()>0){
                            ll_db.setVisibility(View.VISIBLE);
                            tv_db.setText("担保："+platforms7day.getDb()+"个");
                        }else{
                            ll_db.setVisibility(View.GONE);
                        }

                        if(platforms7day.getSbzl()>0){
                            ll_sbzl.setVisibility(View.VISIBLE);
                            tv_sbzl.setText("设备租赁："+platforms7day.getSbzl()+"个");
                        }else{
                            ll_sbzl.setVisibility(View.GONE);
                        }

                        if(platforms7day.getYhxwdk()>0){
                            ll_yhxwdk.setVisibility(View.VISIBLE);
                            tv_yhxwdk.setText("银行小微贷款："+platforms7day.getYhxwdk()+"个");
                        }else{
                            ll_yhxwdk.setVisibility(View.GONE);
                        }

                        if(platforms7day.getZxyh()>0){
                            ll_zxyh.setVisibility(View.VISIBLE);
                            tv_zxyh.setText("直销银行："+platforms7day.getZxyh()+"个");
                        }else{
                            ll_zxyh.setVisibility(View.GONE);
                        }

                        if(platforms7day.getLcjg()>0){
                            ll_lcjg.setVisibility(View.VISIBLE);
                            tv_lcjg.setText("理财机构："+platforms7day.getLcjg()+"个");
                        }else{
                            ll_lcjg.setVisibility(View.GONE);
                        }

                        // Last category; after it every row either shows a positive count or is
                        // hidden.
                        if(platforms7day.getFdcjr()>0){
                            ll_fdcjr.setVisibility(View.VISIBLE);
                            tv_fdcjr.setText("房地产金融："+platforms7day.getFdcjr()+"个");
                        }else{
                            ll_fdcjr.setVisibility(View.GONE);
                        }

                    }

                }

                // The 7-day case ends here; the fields of the other periods are not read.
                break;
            // 1-month tab: same rendering as the 7-day case but from platforms1month.
            case R.id.tv_platforms1month:
                type = "1month";
                // Passing the 1-month tab first highlights it and resets the other two.
                setTextBg(tv_platforms1month,tv_platforms7day,tv_platforms3month);
                // Skipped entirely while no report is loaded.
                if(platforms1month!=null){
                    // Zero sum shows tv_no_4 and hides ll_dptzcjc, as for the other periods.
                    if(platforms1month.getSum()==0){
                        tv_no_4.setVisibility(View.VISIBLE);
                        ll_dptzcjc.setVisibility(View.GONE);
                    }else{
                        tv_no_4.setVisibility(View.GONE);
                        ll_dptzcjc.setVisibility(View.VISIBLE);
                        // For example a sum of 5 is shown as "总个数：5个".
                        tv_sum.setText("总个数："+platforms1month.getSum()+"个");
                        // Same per-category rule: a count of 0 hides the row, 2 shows it as
                        // "银行消费金融公司：2个".
                        if(platforms1month.getYhxfjrgs()>0){
                            ll_yhxfjrgs.setVisibility(View.VISIBLE);
                            tv_yhxfjrgs.setText("银行消费金融公司："+platforms1month.getYhxfjrgs()+"个");
                        }else{
                            ll_yhxfjrgs.setVisibility(View.GONE);
                        }

                        if(platforms1month.getYbxffqpt()>0){
                            ll_ybxffqpt.setVisibility(View.VISIBLE);
                            tv_ybxffqpt.setText("一般消费分期平台："+platforms1month.getYbxffqpt()+"个");
                        }else{
                            ll_ybxffqpt.setVisibility(View.GONE);
                        }

                        if(platforms1month.getP2pwd()>0){
                            ll_p2pwd.setVisibility(View.VISIBLE);
                            tv_p2pwd.setText("p2p网贷："+platforms1month.getP2pwd()+"个");
                        }else{
                            ll_p2pwd.setVisibility(View.GONE);
                        }

                        if(platforms1month.getDxxfjrgs()>0){
                            ll_dxxfjrgs.setVisibility(View.VISIBLE);
                            tv_dxxfjrgs.setText("大型消费金融公司："+platforms1month.getDxxfjrgs()+"个");
                        }else{
                            ll_dxxfjrgs.setVisibility(View.GONE);
                        }

                        if(platforms1month.getXykzx()>0){
                            ll_xykzx.setVisibility(View.VISIBLE);
                            tv_xykzx.setText("信用卡中心："+platforms1month.getXykzx()+"个");
                        }else{
                            ll_xykzx.setVisibility(View.GONE);
                        }

                        if(platforms1month.getXedkgs()>0){
                            ll_xedkgs.setVisibility(View.VISIBLE);
                            tv_xedkgs.setText("小额贷款分期："+platforms1month.getXedkgs()+"个");
                        }else{
                            ll_xedkgs.setVisibility(View.GONE);
                        }

                        if(platforms1month.getCxbx()>0){
                            ll_cxbx.setVisibility(View.VISIBLE);
                            tv_cxbx.setText("财产保险："+platforms1month.getCxbx()+"个");
                        }else{
                            ll_cxbx.setVisibility(View.GONE);
                        }

                        if(platforms1month.getCsqcjr()>0){
                            ll_csqcjr.setVisibility(View.VISIBLE);
                            tv_csqcjr.setText("厂商汽车金融："+platforms1month.getCsqcjr()+"个");
                        }else{
                            ll_csqcjr.setVisibility(View.GONE);
                        }

                        if(platforms1month.getO2O()>0){
                            ll_O2O.setVisibility(View.VISIBLE);
                            tv_O2O.setText("o2o："+platforms1month.getO2O()+"个");
                        }else{
                            ll_O2O.setVisibility(View.GONE);
                        }

                        if(platforms1month.getWsyh()>0){
                            ll_wsyh.setVisibility(View.VISIBLE);
                            tv_wsyh.setText("网上银行："+platforms1month.getWsyh()+"个");
                        }else{
                            ll_wsyh.setVisibility(View.GONE);
                        }

                        if(platforms1month.getHlwjrmh()>0){
                            ll_hlwjrmh.setVisibility(View.VISIBLE);
                            tv_hlwjrmh.setText("互联网金融门户："+platforms1month.getHlwjrmh()+"个");
                        }else{
                            ll_hlwjrmh.setVisibility(View.GONE);
                        }

                        if(platforms1month.getDsffwf()>0){
                            ll_dsffwf.setVisibility(View.VISIBLE);
                            tv_dsffwf.setText("第三方服务商："+platforms1month.getDsffwf()+"个");
                        }else{
                            ll_dsffwf.setVisibility(View.GONE);
                        }

                        if(platforms1month.getYhgryw()>0){
                            ll_yhgryw.setVisibility(View.VISIBLE);
                            tv_yhgryw.setText("银行个人业务："+platforms1month.getYhgryw()+"个");
                        }else{
                            ll_yhgryw.setVisibility(View.GONE);
                        }

                        if(platforms1month.getDsjjr()>0){
                            ll_dsjjr.setVisibility(View.VISIBLE);
                            tv_dsjjr.setText("大数据金融："+platforms1month.getDsjjr()+"个");
                        }else{
                            ll_dsjjr.setVisibility(View.GONE);
                        }

                        if(platforms1month.getRzzl()>0){
                            ll_rzzl.setVisibility(View.VISIBLE);
                            tv_rzzl.setText("融资租赁："+platforms1month.getRzzl()+"个");
                        }else{
                            ll_rzzl.setVisibility(View.GONE);
                        }

                        if(platforms1month.getXxzj()>0){
                            ll_xxzj.setVisibility(View.VISIBLE);
                            tv_xxzj.setText("信息中介："+platforms1month.getXxzj()+"个");
                        }else{
                            ll_xxzj.setVisibility(View.GONE);
                        }

                        if(platforms1month.getDb()>0){
                            ll_db.setVisibility(View.VISIBLE);
                            tv_db.setText("担保："+platforms1month.getDb()+"个");
                        }else{
                            ll_db.setVisibility(View.GONE);
                        }

                        if(platforms1month.getSbzl()>0){
                            ll_sbzl.setVisibility(View.VISIBLE);
                            tv_sbzl.setText("设备租赁："+platforms1month.getSbzl()+"个");
                        }else{
                            ll_sbzl.setVisibility(View.GONE);
                        }

                        if(platforms1month.getYhxwdk()>0){
                            ll_yhxwdk.setVisibility(View.VISIBLE);
                            tv_yhxwdk.setText("银行小微贷款："+platforms1month.getYhxwdk()+"个");
                        }else{
                            ll_yhxwdk.setVisibility(View.GONE);
                        }

                        if(platforms1month.getZxyh()>0){
                            ll_zxyh.setVisibility(View.VISIBLE);
                            tv_zxyh.setText("直销银行："+platforms1month.getZxyh()+"个");
                        }else{
                            ll_zxyh.setVisibility(View.GONE);
                        }

                        if(platforms1month.getLcjg()>0){
                            ll_lcjg.setVisibility(View.VISIBLE);
                            tv_lcjg.setText("理财机构："+platforms1month.getLcjg()+"个");
                        }else{
                            ll_lcjg.setVisibility(View.GONE);
                        }

                        if(platforms1month.getFdcjr()>0){
                            ll_fdcjr.setVisibility(View.VISIBLE);
                            tv_fdcjr.setText("房地产金融："+platforms1month.getFdcjr()+"个");
                        }else{
                            ll_fdcjr.setVisibility(View.GONE);
                        }

                    }
                }

                break;
            // 3-month tab: same rendering from platforms3month, which is also what initData draws
            // on load.
            case R.id.tv_platforms3month:
                type = "3month";
                // The order of the two non-selected tabs does not matter, since both get the same
                // style.
                setTextBg(tv_platforms3month,tv_platforms1month,tv_platforms7day);
                // While no report has loaded, only the tab style changes.
                if(platforms3month!=null){
                    // Zero sum shows the empty message instead of the breakdown.
                    if(platforms3month.getSum()==0){
                        tv_no_4.setVisibility(View.VISIBLE);
                        ll_dptzcjc.setVisibility(View.GONE);
                    }else{
                        tv_no_4.setVisibility(View.GONE);
                        ll_dptzcjc.setVisibility(View.VISIBLE);
                        tv_sum.setText("总个数："+platforms3month.getSum()+"个");
                        if(platforms3month.getYhxfjrgs()>0){
                            ll_yhxfjrgs.setVisibility(View.VISIBLE);
                            tv_yhxfjrgs.setText("银行消费金融公司："+platforms3month.getYhxfjrgs()+"个");
                        }else{
                            ll_yhxfjrgs.setVisibility(View.GONE);
                        }

                        if(platforms3month.getYbxffqpt()>0){
                            ll_ybxffqpt.setVisibility(View.VISIBLE);
                            tv_ybxffqpt.setText("一般消费分期平台："+platforms3month.getYbxffqpt()+"个");
                        }else{
                            ll_ybxffqpt.setVisibility(View.GONE);
                        }

                        if(platforms3month.getP2pwd()>0){
                            ll_p2pwd.setVisibility(View.VISIBLE);
                            tv_p2pwd.setText("p2p网贷："+platforms3month.getP2pwd()+"个");
                        }else{
                            ll_p2pwd.setVisibility(View.GONE);
                        }

                        if(platforms3month.getDxxfjrgs()>0){
                            ll_dxxfjrgs.setVisibility(View.VISIBLE);
                            tv_dxxfjrgs.setText("大型消费金融公司："+platforms3month.getDxxfjrgs()+"个");
                        }else{
                            ll_dxxfjrgs.setVisibility(View.GONE);
                        }

                        if(platforms3month.getXykzx()>0){
                            ll_xykzx.setVisibility(View.VISIBLE);
                            tv_xykzx.setText("信用卡中心："+platforms3month.getXykzx()+"个");
                        }else{
                            ll_xykzx.setVisibility(View.GONE);
                        }

                        if(platforms3month.getXedkgs()>0){
                            ll_xedkgs.setVisibility(View.VISIBLE);
                            tv_xedkgs.setText("小额贷款分期："+platforms3month.getXedkgs()+"个");
                        }else{
                            ll_xedkgs.setVisibility(View.GONE);
                        }

                        if(platforms3month.getCxbx()>0){
                            ll_cxbx.setVisibility(View.VISIBLE);
                            tv_cxbx.setText("财产保险："+platforms3month.getCxbx()+"个");
                        }else{
                            ll_cxbx.setVisibility(View.GONE);
                        }

                        if(platforms3month.getCsqcjr()>0){
                            ll_csqcjr.setVisibility(View.VISIBLE);
                            tv_csqcjr.setText("厂商汽车金融："+platforms3month.getCsqcjr()+"个");
                        }else{
                            ll_csqcjr.setVisibility(View.GONE);
                        }

                        if(platforms3month.getO2O()>0){
                            ll_O2O.setVisibility(View.VISIBLE);
                            tv_O2O.setText("o2o："+platforms3month.getO2O()+"个");
                        }else{
                            ll_O2O.setVisibility(View.GONE);
                        }

                        if(platforms3month.getWsyh()>0){
                            ll_wsyh.setVisibility(View.VISIBLE);
                            tv_wsyh.setText("网上银行："+platforms3month.getWsyh()+"个");
                        }else{
                            ll_wsyh.setVisibility(View.GONE);
                        }

                        if(platforms3month.getHlwjrmh()>0){
                            ll_hlwjrmh.setVisibility(View.VISIBLE);
                            tv_hlwjrmh.setText("互联网金融门户："+platforms3month.getHlwjrmh()+"个");
                        }else{
                            ll_hlwjrmh.setVisibility(View.GONE);
                        }

                        if(platforms3month.getDsffwf()>0){
                            ll_dsffwf.setVisibility(View.VISIBLE);
                            tv_dsffwf.setText("第三方服务商："+platforms3month.getDsffwf()+"个");
                        }else{
                            ll_dsffwf.setVisibility(View.GONE);
                        }

                        if(platforms3month.getYhgryw()>0){
                            ll_yhgryw.setVisibility(View.VISIBLE);
                            tv_yhgryw.setText("银行个人业务："+platforms3month.getYhgryw()+"个");
                        }else{
                            ll_yhgryw.setVisibility(View.GONE);
                        }

                        if(platforms3month.getDsjjr()>0){
                            ll_dsjjr.setVisibility(View.VISIBLE);
                            tv_dsjjr.setText("大数据金融："+platforms3month.getDsjjr()+"个");
                        }else{
                            ll_dsjjr.setVisibility(View.GONE);
                        }

                        if(platforms3month.getRzzl()>0){
                            ll_rzzl.setVisibility(View.VISIBLE);
                            tv_rzzl.setText("融资租赁："+platforms3month.getRzzl()+"个");
                        }else{
                            ll_rzzl.setVisibility(View.GONE);
                        }

                        if(platforms3month.getXxzj()>0){
                            ll_xxzj.setVisibility(View.VISIBLE);
                            tv_xxzj.setText("信息中介："+platforms3month.getXxzj()+"个");
                        }else{
                            ll_xxzj.setVisibility(View.GONE);
                        }

                        if(platforms3month.getDb()>0){
                            ll_db.setVisibility(View.VISIBLE);
                            tv_db.setText("担保："+platforms3month.getDb()+"个");
                        }else{
                            ll_db.setVisibility(View.GONE);
                        }

                        if(platforms3month.getSbzl()>0){
                            ll_sbzl.setVisibility(View.VISIBLE);
                            tv_sbzl.setText("设备租赁："+platforms3month.getSbzl()+"个");
                        }else{
                            ll_sbzl.setVisibility(View.GONE);
                        }

                        if(platforms3month.getYhxwdk()>0){
                            ll_yhxwdk.setVisibility(View.VISIBLE);
                            tv_yhxwdk.setText("银行小微贷款："+platforms3month.getYhxwdk()+"个");
                        }else{
                            ll_yhxwdk.setVisibility(View.GONE);
                        }

                        if(platforms3month.getZxyh()>0){
                            ll_zxyh.setVisibility(View.VISIBLE);
                            tv_zxyh.setText("直销银行："+platforms3month.getZxyh()+"个");
                        }else{
                            ll_zxyh.setVisibility(View.GONE);
                        }

                        if(platforms3month.getLcjg()>0){
                            ll_lcjg.setVisibility(View.VISIBLE);
                            tv_lcjg.setText("理财机构："+platforms3month.getLcjg()+"个");
                        }else{
                            ll_lcjg.setVisibility(View.GONE);
                        }

                        if(platforms3month.getFdcjr()>0){
                            ll_fdcjr.setVisibility(View.VISIBLE);
                            tv_fdcjr.setText("房地产金融："+platforms3month.getFdcjr()+"个");
                        }else{
                            ll_fdcjr.setVisibility(View.GONE);
                        }

                    }
                }
                break;
            // The operator label acts on its current text, which initData sets from yysStatus.
            case R.id.tv_yys:
                // Reads the displayed label text so the choice follows what initData last wrote.
                String yysText =tv_yys.getText().toString();
                // "点击认证" (status waitAuthen) starts the authentication request; "点击查看" (status
                // reported) opens OperatorActivity; "认证中", "出报告失败" or an unset label do nothing.
                if("点击认证".equals(yysText)){
                    YYS();
                }else if("点击查看".equals(yysText)){
                    startActivity(new Intent(this,OperatorActivity.class));
                }

                break;
            // Help link: opens WebViewPathActivity on the article/help page.
            case R.id.tv_wtjd:
                // Title and path are static fields, so they are set before startActivity so they
                // are in place when that activity starts.
                WebViewPathActivity.title="问题解答";
                WebViewPathActivity.path = SysConfig.getURL("article/help");
                // The intent carries no extras; everything that screen needs here is in the two
                // static fields.
                startActivity(new Intent(this ,WebViewPathActivity.class));
                break;
        }
    }

    /**
     * Requests the report for the current order and renders it on success.
     */
    public void OrderDetails() {
        // The order id is appended as a path segment; for example Constant.id "42" gives the
        // order/list URL followed by "/42".
        String url = SysConfig.getURL("order/list");
        url += "/" + Constant.id;
        // The request is tagged with this activity through OkGo's tag, so it can be looked up by
        // that tag later.
        OkGo.get(url)
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    // The body arrives as a String and handleResponse with tag "详情" parses it and
                    // hands the content to initData.
                    @Override
                    public void onSuccess(String string, Call call, Response response) {
                        handleResponse(string, call, response, "详情");
                    }

                    // Failures go to the base callback first, then to HttpErrorCallback, and leave
                    // the screen as it was.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // super.onError runs before the shared handler, keeping DialogCallback's
                        // own error handling in place.
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });

    }

    /**
     * Starts operator authentication for the current order; called only from the operator label
     * when it reads "点击认证".
     */
    public void YYS() {

        // POST with the order id as form parameter orderId, tagged with this activity like the
        // report request.
        OkGo.post(SysConfig.getURL("customer/tongdunH5/yys"))
                .tag(this)
                .params("orderId", Constant.id)
                .execute(new DialogCallback<String>(this, String.class) {

                    // On success handleResponse uses tag "运营商认证", which treats the content as the
                    // page to open.
                    @Override
                    public void onSuccess(String string, Call call, Response response) {
                        handleResponse(string, call, response, "运营商认证");
                    }

                    // Errors are handled in the same two steps as in OrderDetails.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });


    }

    /**
     * body must be the raw response body as a String; both callers pass the String from
     * DialogCallback<String>. The tag selects what a successful result means.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        // A new Gson instance is created per response.
        Gson gson = new Gson();
        // The cast to String holds because both callers pass the String body from
        // DialogCallback<String>.
        ReturnInfo info = gson.fromJson((String) body, ReturnInfo.class);
        // Only type "success" is treated as a result; any other type is treated as a message to
        // show.
        if ("success".equals(info.getType())) {
            // The tag selects what to do with content; a tag other than the two known ones does
            // nothing even on success.
            if (tag.equals("详情")) {
                // The content is turned back into JSON so initData can parse it as a
                // PresentationBean, whatever form ReturnInfo holds it in.
                initData(gson.toJson(info.getContent()));
            }else if (tag.equals("运营商认证")) {
                // For authentication the content is the address of the page; it goes into the
                // static WebViewPathActivity fields before the activity starts.
                WebViewPathActivity.title="运营商认证";
                // The content is concatenated onto an empty string to form the path.
                WebViewPathActivity.path = "" + (String) info.getContent();
                // Starts the page only after title and path are set.
                Intent intent = new Intent(this, WebViewPathActivity.class);
                startActivity(intent);
            }
        } else {
            // A non-success reply shows its content as a toast when that content is not empty; an
            // empty content shows nothing.
            if (!TextUtils.isEmpty((CharSequence) info.getContent())) {
                // Utils.toastMSG receives the content as the message text.
                Utils.toastMSG(this, (String) info.getContent());
            }
        }
    }

    /**
     * Parses a report JSON string and writes every part of it to the views; called from
     * handleResponse after a fetch and from onCreate with the sample.
     */
    private void initData(String json) {
        Gson gson = new Gson();
        PresentationBean data = gson.fromJson(json, PresentationBean.class);
        // The shown score is 100 minus final_score; with the sample's final_score 1 this gives 99.
        long finalScore = 100 - data.getFinal_score();
        // Anything at or below zero is shown as "0"; for example final_score 130 gives -30 and
        // displays "0".
        if (finalScore <= 0) {
            tv_final_score.setText("0");
        } else {
            tv_final_score.setText(finalScore + "");
        }

        // The bands cover every value with no gaps: 80 and up, 60–79, 20–59, 19 and below; 99 from
        // the sample falls in the first.
        if (finalScore>= 80) {
            tv_final_score_text.setText("信用非常优秀");
        } else if (finalScore >= 60&&finalScore<=79) {
            tv_final_score_text.setText("信用良好");
        } else if (finalScore >= 20&&finalScore<=59) {
            tv_final_score_text.setText("信用中等");
        } else if (finalScore <= 19) {
            tv_final_score_text.setText("信用差");
        }


        // The date and code are shown as given by the report, with fixed prefixes.
        tv_createDate.setText("评估时间: " + data.getCreateDate());
        tv_code.setText("编号" + data.getCode());
        tv_name.setText(data.getName());
        tv_expiryDate.setText("报告将于" + data.getExpiryDate() + "  过期");
        tv_gender.setText(data.getGender());
        // Age is turned into text by string concatenation, since setText with a bare int would be
        // read as a resource id.
        tv_age.setText(data.getAge() + "");
        tv_idCard.setText(data.getIdCard());
        tv_mobile.setText(data.getMobile());
        // The ID-card address is written only when base is present; a report without base keeps
        // the previous text.
        if (data.getBase() != null) {
            tv_id_card_address.setText(data.getBase().getAddress_detect().getId_card_address());
        }

        // The four known statuses map to four label texts; an unknown status leaves the label
        // unchanged, and onClick then does nothing for it unless the old text matches.
        if ("waitAuthen".equals(data.getYysStatus())) {
            tv_yys.setText("点击认证");
        } else if ("authening".equals(data.getYysStatus())) {
            tv_yys.setText("认证中");
        }else if ("reported".equals(data.getYysStatus())) {
            tv_yys.setText("点击查看");
        }else if ("reportFailure".equals(data.getYysStatus())) {
            tv_yys.setText("出报告失败");
        }

        // All three periods are stored for the tabs, but only the 3-month breakdown is drawn here.
        platforms3month = data.getPlatforms3month();
        platforms1month = data.getPlatforms1month();
        platforms7day = data.getPlatforms7day();
        // A missing 3-month object leaves the breakdown views as they were.
        if(platforms3month!=null){
            // Zero sum shows tv_no_4 and hides ll_dptzcjc.
            if(platforms3month.getSum()==0){
                tv_no_4.setVisibility(View.VISIBLE);
                ll_dptzcjc.setVisibility(View.GONE);
            }else{
                tv_no_4.setVisibility(View.GONE);
                ll_dptzcjc.setVisibility(View.VISIBLE);
                // With the sample data this reads "总个数：3个".
                tv_sum.setText("总个数："+platforms3month.getSum()+"个");
                // The same per-category show-or-hide rule as the tab handler; the sample has no
                // yhxfjrgs, so this row is hidden.
                if(platforms3month.getYhxfjrgs()>0){
                    ll_yhxfjrgs.setVisibility(View.VISIBLE);
                    tv_yhxfjrgs.setText("银行消费金融公司："+platforms3month.getYhxfjrgs()+"个");
                }else{
                    ll_yhxfjrgs.setVisibility(View.GONE);
                }

                // Sample count 1 makes this row visible.
                if(platforms3month.getYbxffqpt()>0){
                    ll_ybxffqpt.setVisibility(View.VISIBLE);
                    tv_ybxffqpt.setText("一般消费分期平台："+platforms3month.getYbxffqpt()+"个");
                }else{
                    ll_ybxffqpt.setVisibility(View.GONE);
                }

                // Sample count 1 makes this row visible.
                if(platforms3month.getP2pwd()>0){
                    ll_p2pwd.setVisibility(View.VISIBLE);
                    tv_p2pwd.setText("p2p网贷："+platforms3month.getP2pwd()+"个");
                }else{
                    ll_p2pwd.setVisibility(View.GONE);
                }

                if(platforms3month.getDxxfjrgs()>0){
                    ll_dxxfjrgs.setVisibility(View.VISIBLE);
                    tv_dxxfjrgs.setText("大型消费金融公司："+platforms3month.getDxxfjrgs()+"个");
                }else{
                    ll_dxxfjrgs.setVisibility(View.GONE);
                }

                // Sample count 1 makes this row visible, the third of the three.
                if(platforms3month.getXykzx()>0){
                    ll_xykzx.setVisibility(View.VISIBLE);
                    tv_xykzx.setText("信用卡中心："+platforms3month.getXykzx()+"个");
                }else{
                    ll_xykzx.setVisibility(View.GONE);
                }

                if(platforms3month.getXedkgs()>0){
                    ll_xedkgs.setVisibility(View.VISIBLE);
                    tv_xedkgs.setText("小额贷款分期："+platforms3month.getXedkgs()+"个");
                }else{
                    ll_xedkgs.setVisibility(View.GONE);
                }

                if(platforms3month.getCxbx()>0){
                    ll_cxbx.setVisibility(View.VISIBLE);
                    tv_cxbx.setText("财产保险："+platforms3month.getCxbx()+"个");
                }else{
                    ll_cxbx.setVisibility(View.GONE);
                }

                if(platforms3month.getCsqcjr()>0){
                    ll_csqcjr.setVisibility(View.VISIBLE);
                    tv_csqcjr.setText("厂商汽车金融："+platforms3month.getCsqcjr()+"个");
                }else{
                    ll_csqcjr.setVisibility(View.GONE);
                }

                if(platforms3month.getO2O()>0){
                    ll_O2O.setVisibility(View.VISIBLE);
                    tv_O2O.setText("o2o："+platforms3month.getO2O()+"个");
                }else{
                    ll_O2O.setVisibility(View.GONE);
                }

                if(platforms3month.getWsyh()>0){
                    ll_wsyh.setVisibility(View.VISIBLE);
                    tv_wsyh.setText("网上银行："+platforms3month.getWsyh()+"个");
                }else{
                    ll_wsyh.setVisibility(View.GONE);
                }

                if(platforms3month.getHlwjrmh()>0){
                    ll_hlwjrmh.setVisibility(View.VISIBLE);
                    tv_hlwjrmh.setText("互联网金融门户："+platforms3month.getHlwjrmh()+"个");
                }else{
                    ll_hlwjrmh.setVisibility(View.GONE);
                }

                if(platforms3month.getDsffwf()>0){
                    ll_dsffwf.setVisibility(View.VISIBLE);
                    tv_dsffwf.setText("第三方服务商："+platforms3month.getDsffwf()+"个");
                }else{
                    ll_dsffwf.setVisibility(View.GONE);
                }

                if(platforms3month.getYhgryw()>0){
                    ll_yhgryw.setVisibility(View.VISIBLE);
                    tv_yhgryw.setText("银行个人业务："+platforms3month.getYhgryw()+"个");
                }else{
                    ll_yhgryw.setVisibility(View.GONE);
                }

                if(platforms3month.getDsjjr()>0){
                    ll_dsjjr.setVisibility(View.VISIBLE);
                    tv_dsjjr.setText("大数据金融："+platforms3month.getDsjjr()+"个");
                }else{
                    ll_dsjjr.setVisibility(View.GONE);
                }

                if(platforms3month.getRzzl()>0){
                    ll_rzzl.setVisibility(View.VISIBLE);
                    tv_rzzl.setText("融资租赁："+platforms3month.getRzzl()+"个");
                }else{
                    ll_rzzl.setVisibility(View.GONE);
                }

                if(platforms3month.getXxzj()>0){
                    ll_xxzj.setVisibility(View.VISIBLE);
                    tv_xxzj.setText("信息中介："+platforms3month.getXxzj()+"个");
                }else{
                    ll_xxzj.setVisibility(View.GONE);
                }

                if(platforms3month.getDb()>0){
                    ll_db.setVisibility(View.VISIBLE);
                    tv_db.setText("担保："+platforms3month.getDb()+"个");
                }else{
                    ll_db.setVisibility(View.GONE);
                }

                if(platforms3month.getSbzl()>0){
                    ll_sbzl.setVisibility(View.VISIBLE);
                    tv_sbzl.setText("设备租赁："+platforms3month.getSbzl()+"个");
                }else{
                    ll_sbzl.setVisibility(View.GONE);
                }

                if(platforms3month.getYhxwdk()>0){
                    ll_yhxwdk.setVisibility(View.VISIBLE);
                    tv_yhxwdk.setText("银行小微贷款："+platforms3month.getYhxwdk()+"个");
                }else{
                    ll_yhxwdk.setVisibility(View.GONE);
                }

                if(platforms3month.getZxyh()>0){
                    ll_zxyh.setVisibility(View.VISIBLE);
                    tv_zxyh.setText("直销银行："+platforms3month.getZxyh()+"个");
                }else{
                    ll_zxyh.setVisibility(View.GONE);
                }

                if(platforms3month.getLcjg()>0){
                    ll_lcjg.setVisibility(View.VISIBLE);
                    tv_lcjg.setText("理财机构："+platforms3month.getLcjg()+"个");
                }else{
                    ll_lcjg.setVisibility(View.GONE);
                }

                // Last category of the initial render.
                if(platforms3month.getFdcjr()>0){
                    ll_fdcjr.setVisibility(View.VISIBLE);
                    tv_fdcjr.setText("房地产金融："+platforms3month.getFdcjr()+"个");
                }else{
                    ll_fdcjr.setVisibility(View.GONE);
                }

            }
        }
        // The action values are written only when the report has an actions block; without it the
        // labels keep their previous text.
        PresentationBean.Actions actions = data.getActions();
        if (actions != null) {
            // Each label gets its field text directly; in the sample every value is "无记录".
            tv_CPL0001.setText(actions.xyp_cpl0001);
            tv_CPL0002.setText(actions.xyp_cpl0002);
            tv_CPL0007.setText(actions.xyp_cpl0007);
            tv_CPL0008.setText(actions.xyp_cpl0008);
            tv_CPL0014.setText(actions.xyp_cpl0014);
            tv_CPL0023.setText(actions.xyp_cpl0023);
            tv_CPL0025.setText(actions.xyp_cpl0025);
            tv_CPL0027.setText(actions.xyp_cpl0027);
            tv_CPL0015.setText(actions.xyp_cpl0015);
            tv_CPL0022.setText(actions.xyp_cpl0022);
            tv_CPL0024.setText(actions.xyp_cpl0024);
            tv_CPL0026.setText(actions.xyp_cpl0026);
            tv_CPL0031.setText(actions.xyp_cpl0031);
        }


        // riskEntries holds the text of each risk entry; riskItems collects the bullet items from
        // all entries in one flat list.
        List<String> riskEntries = new ArrayList<>();
        List<String> riskItems = new ArrayList<>();
        // Each element of risks is itself a group of bullet strings, as in the sample's two groups
        // of three.
        List risks = data.getRisks();
        // A null or empty list shows tv_no_1 instead of the list.
        if (risks != null && risks.size() > 0) {
            for (int j = 0; j < risks.size(); j++) {
                // Each group is turned into text by string concatenation, which gives the group's
                // toString, for example "[●A, ●B]".
                riskEntries.add(risks.get(j) + "");
            }
            // Any non-empty risks list also makes riskEntries non-empty, so this test repeats the
            // one above.
            if (riskEntries.size() > 0) {
                lv_1.setVisibility(View.VISIBLE);
                tv_no_1.setVisibility(View.GONE);
                // Every group is flattened into riskItems, so items of different groups end up
                // side by side in one list.
                for (int ii = 0; ii < riskEntries.size(); ii++) {
                    String entry = riskEntries.get(ii);
                    // Square brackets and line feeds are stripped from the whole text, which also
                    // removes brackets inside an item.
                    entry = entry.replace("[", "").replace("]", "").replace("\n", "");
                    // each risk entry lists its items separated by bullets
                    String[] items = entry.split("●");
                    // Index 0 is the text before the first bullet, so it is skipped; "●A, ●B"
                    // splits into "", "A, " and "B" and adds "A, " and "B". The sample's two
                    // groups of three give six items.
                    for (int j = 1; j < items.length; j++) {
                        riskItems.add(items[j]);
                    }
                }
                // The adapter gets the full flattened list in one call.
                adapter.loadData(riskItems);
            } else {
                // Reached only if risks had entries but riskEntries stayed empty.
                lv_1.setVisibility(View.GONE);
                tv_no_1.setVisibility(View.VISIBLE);
            }

        } else {
            // No risks: hide the list and show the empty message.
            lv_1.setVisibility(View.GONE);
            tv_no_1.setVisibility(View.VISIBLE);
        }

        // Suspicious behaviour is parsed exactly like risks and goes to lv_3 and adapterSan.
        List<String> behaviourEntries = new ArrayList<>();
        List<String> behaviourItems = new ArrayList<>();
        // Each element is a group of bullet strings; the sample has one group of three.
        List behaviours = data.getSuspiciousBehavior();
        if (behaviours != null && behaviours.size() > 0) {
            for (int j = 0; j < behaviours.size(); j++) {
                // Each group is stored as its toString text.
                behaviourEntries.add(behaviours.get(j) + "");
            }
            if (behaviourEntries.size() > 0) {
                lv_3.setVisibility(View.VISIBLE);
                tv_no_3.setVisibility(View.GONE);
                for (int ii = 0; ii < behaviourEntries.size(); ii++) {
                    String entry = behaviourEntries.get(ii);
                    // Removing brackets here also strips the brackets that wrap a bracketed list
                    // inside an item, such as the third sample item.
                    entry = entry.replace("[", "").replace("]", "").replace("\n", "");
                    String[] items = entry.split("●");
                    // Text before the first bullet is skipped; the sample's one group gives three
                    // items.
                    for (int j = 1; j < items.length; j++) {
                        behaviourItems.add(items[j]);
                    }
                }
                // The adapter receives every item of every group at once.
                adapterSan.loadData(behaviourItems);
            } else {
                // Shown when the groups yielded no entries.
                lv_3.setVisibility(View.GONE);
                tv_no_3.setVisibility(View.VISIBLE);
            }

        } else {
            // No suspicious behaviour: hide the list and show tv_no_3.
            lv_3.setVisibility(View.GONE);
            tv_no_3.setVisibility(View.VISIBLE);
        }
        // Scrolls back to the top after the lists are filled, since their content changes the
        // scroll view's height.
        sv.smoothScrollTo(0, 0);
        // Makes the scroll view focusable.
        sv.setFocusable(true);
    }


}
