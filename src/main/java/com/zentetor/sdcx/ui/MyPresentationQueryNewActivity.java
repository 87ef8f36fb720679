/*
 * Displays one report screen. onCreate binds every view, then gets the report JSON in one of two
 * ways: from a literal held in the code when the launching Intent's tagP extra is xqbg or jjbg, or
 * otherwise from the order/list endpoint for Constant.id. Both paths end in initData, which parses
 * the JSON with Gson into PresentationBean, fills each section and keeps the six per-period count
 * beans in fields. onClick shares those fields: its one-, three- and six-month tabs restyle the
 * chosen tab through setTextBg and refill one detail block through setAllnum or setOrgnum.
 * setTvText colors each value gray when it equals a given default and in the main color otherwise.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.zentetor.sdcx.adapter.QueryFysxAdapter;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.PresentationBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.AndroidChengjingshiUtils;
import com.zentetor.sdcx.utils.Utils;
import com.zentetor.sdcx.weigth.ListViewForScrollView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 报告详情
 */
public class MyPresentationQueryNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows 100 minus the report's final_score, floored at zero; set in initData.
     */
    private TextView tv_final_score;
    private TextView tv_createDate;/*评估时间*/
    private TextView tv_name;/*姓名*/
    private TextView tv_code;/*编号*/
    private TextView tv_expiryDate;/*过期时间*/
    private TextView tv_gender;/*性别*/
    private TextView tv_age;/*年龄*/
    private TextView tv_mobile;/*手机号*/
    private TextView tv_idCard;/*身份证*/
    private TextView tv_id_card_address;/*归属地*/
    private TextView tv_yys;/*运营商认证*/
    /**
     * Holds the court records from the report's fysx list, through adapter; initData shows it only
     * when there is at least one record.
     */
    private ListViewForScrollView lv_1;
    /**
     * Empty-state block that initData swaps with lv_1, so exactly one of the two is visible after
     * a load.
     */
    private LinearLayout ll_fyno;
    /**
     * One view per xyp_cpl key of the report's actions object; setTvText draws a 未命中 value (否 for
     * CPL0031) in gray.
     */
    private TextView tv_CPL0001;
    private TextView tv_CPL0007;
    private TextView tv_CPL0008;
    private TextView tv_CPL0002;
    private TextView tv_CPL0014;
    private TextView tv_CPL0023;
    private TextView tv_CPL0025;
    private TextView tv_CPL0027;
    private TextView tv_CPL0015;
    private TextView tv_CPL0022;
    private TextView tv_CPL0024;
    private TextView tv_CPL0026;
    private TextView tv_CPL0031;
    /**
     * Tabs of the first count block; onClick highlights one and refills the detail rows below from
     * allnum1Bean, allnum3Bean or allnum6Bean.
     */
    private TextView tv_platforms1month;/*1个月*/
    private TextView tv_platforms3month;/*3个月*/
    private TextView tv_platforms6month;/*6个月*/
    /**
     * Totals and non-bank totals for each period, all set together in initData, while the detail
     * rows show one period at a time.
     */
    private TextView tv1_allnum_sum;
    private TextView tv3_allnum_sum;
    private TextView tv6_allnum_sum;
    private TextView tv1_allnum_notBankSum;
    private TextView tv3_allnum_notBankSum;
    private TextView tv6_allnum_notBankSum;
    /**
     * Detail rows of the first block, rewritten as a group by setAllnum for whichever period is
     * picked.
     */
    private TextView tv_allnum_ctyh;/*传统银行*/
    private TextView tv_allnum_wslsyh;/*互联网银行*/
    private TextView tv_allnum_cpxd;
    private TextView tv_allnum_cpwlxd;
    private TextView tv_allnum_cpxfjr;
    private TextView tv_allnum_cpqcjr;
    private TextView tv_allnum_cprzzl;
    private TextView tv_allnum_p2pjg;
    private TextView tv_allnum_xdjg;
    private TextView tv_allnum_xjd;
    private TextView tv_allnum_xfl;
    private TextView tv_allnum_dcl;
    private TextView tv_allnum_qt;/*其他*/
    /**
     * Tabs of the second block, wired to orgnum1Bean, orgnum3Bean and orgnum6Bean in the same way
     * as the first block's tabs.
     */
    private TextView tvb_platforms1month;/*1个月 机构查询*/
    private TextView tvb_platforms3month;/*3个月 机构查询*/
    private TextView tvb_platforms6month;/*6个月 机构查询*/
    /**
     * Per-period totals of the second block, filled in initData.
     */
    private TextView tv1_orgnum_sum;
    private TextView tv3_orgnum_sum;
    private TextView tv6_orgnum_sum;
    private TextView tv1_orgnum_notBankSum;
    private TextView tv3_orgnum_notBankSum;
    private TextView tv6_orgnum_notBankSum;
    /**
     * Detail rows of the second block, rewritten as a group by setOrgnum.
     */
    private TextView tv_orgnum_ctyh;//传统银行
    private TextView tv_orgnum_wslsyh;/*互联网银行*/
    private TextView tv_orgnum_cpxd;
    private TextView tv_orgnum_cpwlxd;
    private TextView tv_orgnum_cpxfjr;
    private TextView tv_orgnum_cpqcjr;
    private TextView tv_orgnum_cprzzl;
    private TextView tv_orgnum_p2pjg;
    private TextView tv_orgnum_xdjg;
    private TextView tv_orgnum_xjd;
    private TextView tv_orgnum_xfl;
    private TextView tv_orgnum_dcl;
    private TextView tv_orgnum_qt;/*其他*/
    /**
     * Risk results read from the risk object's Id fields; this group and the one below come from
     * the same Risk object, with 未命中 as the gray default.
     */
    private TextView tv_fysxrId;/*法院失信人*/
    private TextView tv_fybzxrId;/*法院被执行人*/
    private TextView tv_ybfxId;
    private TextView tv_zfxId;/*中风险*/
    private TextView tv_gfxId;/*高风险*/
    private TextView tv_fysxr;/*法院失信人*/
    private TextView tv_fybzxr;/*法院被执行人*/
    private TextView tv_ybfx;
    private TextView tv_zfx;/*中风险*/
    private TextView tv_gfx;/*高风险*/
    /**
     * Rule results, one view per Rule_name field of the report's rule object.
     */
    private TextView tv_Rule_name_QJE010;
    private TextView tv_Rule_name_QJE050;
    private TextView tv_Rule_name_QJT003;
    private TextView tv_Rule_name_QJT004;
    private TextView tv_Rule_name_QJE020;
    private TextView tv_Rule_name_QJE040;
    private TextView tv_Rule_name_QJT005;
    private TextView tv_Rule_name_QJT006;
    /**
     * Explanatory paragraphs filled by setDate from HTML, so the example part of each renders
     * gray.
     */
    private TextView tv_jietu_a;
    private TextView tv_jietu_b;
    private TextView tv_jietu_c;
    /**
     * Scroll view that initData returns to the top once the page is filled.
     */
    private ScrollView sv;
    /**
     * Sections shown or hidden as a pair, first in initView from Constant.TypePresentation, then
     * in onCreate from the tagP extra, which runs later and wins.
     */
    private LinearLayout ll_26;
    private LinearLayout ll_30;

    /**
     * Holds the period last picked on each block's tabs; onClick writes them.
     */
    private String type_allnum = "1month";
    private String type_orgnum = "1month";
    /**
     * Container that initView hides when TypePresentation is detail or simple.
     */
    private RelativeLayout rl_yys;
    /**
     * Adapter behind lv_1; created in initView, loaded in initData.
     */
    private QueryFysxAdapter adapter;
    /**
     * Period beans copied from the parsed report in initData.
     */
    private PresentationBean.Platforms platforms1month, platforms3month, platforms7day;
    /**
     * Count beans kept from the last initData, so a tab click can redraw the detail rows without
     * reparsing. They stay null until data arrives; setAllnum and setOrgnum ignore a null bean and
     * leave the old rows in place.
     */
    PresentationBean.Allnum allnum1Bean = null;
    PresentationBean.Allnum allnum3Bean = null;
    PresentationBean.Allnum allnum6Bean = null;
    PresentationBean.Allnum orgnum1Bean = null;
    PresentationBean.Allnum orgnum3Bean = null;
    PresentationBean.Allnum orgnum6Bean = null;

    /**
     * Binds views and static text, then uses the tagP extra to choose the data source. xqbg or
     * jjbg parse the embedded JSON and show or hide ll_26 and ll_30. Anything else, including a
     * null Intent or a missing extra, requests the report from the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.presentation_query_new);

        TextView base_title = (TextView) findViewById(R.id.base_title);
        base_title.setText("报告详情");

        AndroidChengjingshiUtils utils = new AndroidChengjingshiUtils(this);
        utils.setImmerseLayout(findViewById(R.id.rl_top), true);

        setBack();

        // The order matters: setDate and initData write into the views that initView binds, so
        // calling them first would hit null fields.
        initView();
        setDate();
        Intent intent = getIntent();
        // getStringExtra gives null when tagP is absent; calling equals on the literal keeps that
        // from throwing and sends the call to the network branch.
        if (intent != null && ("xqbg".equals(intent.getStringExtra("tagP")) || "jjbg".equals(intent.getStringExtra("tagP")))) {
            if ("xqbg".equals(intent.getStringExtra("tagP"))) {
                // Overrides the visibility initView chose from Constant.TypePresentation: xqbg
                // shows both sections and jjbg hides them.
                ll_26.setVisibility(View.VISIBLE);
                ll_30.setVisibility(View.VISIBLE);
            } else if ("jjbg".equals(intent.getStringExtra("tagP"))) {
                ll_26.setVisibility(View.GONE);
                ll_30.setVisibility(View.GONE);
            }
            // The report comes from this fixed JSON text rather than the server. It carries the
            // keys initData reads: the allnum and orgnum period objects, risk, rule, actions and
            // fysx.
            String json = "{\"allnum1\":{\"qt\":14,\"bankSum\":6,\"cprzzl\":0,\"cpqcjr\":0,\"p2pjg\":0,\"wslsyh\":1,\"sum\":51,\"dcl\":0,\"ctyh\":5,\"cpxfjr\":9,\"xdjg\":0,\"xjd\":2,\"cpxd\":3,\"notBankSum\":45,\"cpwlxd\":9,\"xfl\":8},\"allnum3\":{\"qt\":20,\"bankSum\":7,\"cprzzl\":0,\"cpqcjr\":0,\"p2pjg\":0,\"wslsyh\":1,\"sum\":77,\"dcl\":0,\"ctyh\":6,\"cpxfjr\":14,\"xdjg\":0,\"xjd\":3,\"cpxd\":5,\"notBankSum\":70,\"cpwlxd\":13,\"xfl\":15},\"yysStatus\":\"已出报告\",\"code\":\"sdcx000001\",\"gender\":\"男\",\"idCard\":\"5113************0809\",\"fysx\":[{\"ex_bad_time\":\"2017年5月20日\",\"ex_bad_posttime\":\"2017年9月20日\",\"ex_execut_cid\":\"11062*********2450\",\"ex_execut_name\":\"张三\",\"ex_bad_casenum\":\"（2017）淮执字第00256号\",\"ex_bad_concretesituation\":\"其他有履行能力而拒不履行生效法律文书确定义务\",\"ex_bad_court\":\"相山区人民法院\",\"ex_bad_basecompany\":\"相山区人民法院\",\"ex_execut_court\":\"相山区人民法院\",\"ex_execut_casenum\":\"（2017）淮执字第00256号\",\"ex_bad_cid\":\"11062*********2450\",\"ex_execut_money\":\"20000\",\"ex_bad_money\":\"30000\",\"ex_execut_statute\":\"已执行\",\"ex_bad_name\":\"张三\",\"ex_bad_base\":\"（2018）淮执字00256号\",\"ex_bad_performance\":\"全部未履行\",\"ex_execut_time\":\"2017年5月20日\"}],\"mobile\":\"181****0000\",\"rule\":{\"Rule_name_QJT006\":\"未命中\",\"Rule_name_QJE010\":\"命中\",\"Rule_name_QJE040\":\"未命中\",\"Rule_name_QJE050\":\"命中\",\"Rule_name_QJT003\":\"未命中\",\"Rule_name_QJT004\":\"未命中\",\"Rule_name_QJE020\":\"未命中\",\"Rule_name_QJT005\":\"未命中\"},\"orgnum3\":{\"qt\":16,\"bankSum\":5,\"cprzzl\":0,\"cpqcjr\":0,\"p2pjg\":0,\"wslsyh\":1,\"sum\":57,\"dcl\":0,\"ctyh\":4,\"cpxfjr\":11,\"xdjg\":0,\"xjd\":2,\"cpxd\":3,\"notBankSum\":52,\"cpwlxd\":10,\"xfl\":10},\"orgnum6\":{\"qt\":16,\"bankSum\":5,\"cprzzl\":0,\"cpqcjr\":0,\"p2pjg\":0,\"wslsyh\":1,\"sum\":59,\"dcl\":0,\"ctyh\":4,\"cpxfjr\":12,\"xdjg\":0,\"xjd\":3,\"cpxd\":3,\"notBankSum\":54,\"cpwlxd\":10,\"xfl\":10},\"expiryDate\":\"2020-01-22\",\"final_score\":\"86\",\"orgnum1\":{\"qt\":13,\"bankSum\":5,\"cprzzl\":0,\"cpqcjr\":0,\"p2pjg\":0,\"wslsyh\":1,\"sum\":48,\"dcl\":0,\"ctyh\":4,\"cpxfjr\":9,\"xdjg\":0,\"xjd\":2,\"cpxd\":3,\"notBankSum\":43,\"cpwlxd\":8,\"xfl\":8},\"name\":\"张三\",\"risk\":{\"zfxId\":\"未命中\",\"fybzxr\":\"命中\",\"ybfx\":\"未命中\",\"fybzxrId\":\"命中\",\"fysxrId\":\"命中\",\"gfx\":\"未命中\",\"ybfxId\":\"未命中\",\"fysxr\":\"命中\",\"zfx\":\"未命中\",\"gfxId\":\"未命中\"},\"allnum6\":{\"qt\":21,\"bankSum\":10,\"cprzzl\":0,\"cpqcjr\":0,\"p2pjg\":0,\"wslsyh\":1,\"sum\":92,\"dcl\":0,\"ctyh\":9,\"cpxfjr\":16,\"xdjg\":0,\"xjd\":4,\"cpxd\":9,\"notBankSum\":82,\"cpwlxd\":13,\"xfl\":19},\"actions\":{\"xyp_cpl0014\":\"0-2 个\",\"xyp_cpl0025\":\"未命中\",\"xyp_cpl0015\":\"未命中\",\"xyp_cpl0026\":\"未命中\",\"xyp_cpl0001\":\"0-9 个\",\"xyp_cpl0023\":\"未命中\",\"xyp_cpl0002\":\"0-5 个\",\"xyp_cpl0024\":\"未命中\",\"xyp_cpl0007\":\"未命中\",\"xyp_cpl0008\":\"1-5 个\",\"xyp_cpl0027\":\"未命中\",\"xyp_cpl0022\":\"未命中\",\"xyp_cpl0031\":\"否\"},\"age\":\"26\",\"createDate\":\"2020-01-15\"}";
            initData(json);
        } else {
            // Network path; the page fills in only after handleResponse sees a success reply.
            OrderDetails();
        }

    }

    private void initView() {

        sv = (ScrollView) findViewById(R.id.sv);
        ll_26 = (LinearLayout) findViewById(R.id.ll_26);
        ll_30 = (LinearLayout) findViewById(R.id.ll_30);
        rl_yys = (RelativeLayout) findViewById(R.id.rl_yys);
        // rl_yys is hidden for both known values; any other TypePresentation value leaves all
        // three containers as the layout defines them.
        if ("detail".equals(Constant.TypePresentation)) {
            rl_yys.setVisibility(View.GONE);
            ll_30.setVisibility(View.VISIBLE);
            ll_26.setVisibility(View.VISIBLE);
        } else if ("simple".equals(Constant.TypePresentation)) {
            rl_yys.setVisibility(View.GONE);
            ll_30.setVisibility(View.GONE);
            ll_26.setVisibility(View.GONE);
        }

        tv_final_score = (TextView) findViewById(R.id.tv_final_score);
        tv_createDate = (TextView) findViewById(R.id.tv_createDate);//评估时间
        tv_name = (TextView) findViewById(R.id.tv_name);//姓名
        tv_code = (TextView) findViewById(R.id.tv_code);//编号
        tv_expiryDate = (TextView) findViewById(R.id.tv_expiryDate);//过期时间
        tv_gender = (TextView) findViewById(R.id.tv_gender);//性别
        tv_age = (TextView) findViewById(R.id.tv_age);//年龄
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);//手机号
        tv_idCard = (TextView) findViewById(R.id.tv_idCard);//身份证
        tv_id_card_address = (TextView) findViewById(R.id.tv_id_card_address);//归属地
        tv_yys = (TextView) findViewById(R.id.tv_yys);//运营商认证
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

        tv_platforms1month = (TextView) findViewById(R.id.tv_platforms1month);//1个月
        tv_platforms3month = (TextView) findViewById(R.id.tv_platforms3month);//3个月
        tv_platforms6month = (TextView) findViewById(R.id.tv_platforms6month);//6个月

        tv1_allnum_sum = (TextView) findViewById(R.id.tv1_allnum_sum);
        tv3_allnum_sum = (TextView) findViewById(R.id.tv3_allnum_sum);
        tv6_allnum_sum = (TextView) findViewById(R.id.tv6_allnum_sum);
        tv1_allnum_notBankSum = (TextView) findViewById(R.id.tv1_allnum_notBankSum);
        tv3_allnum_notBankSum = (TextView) findViewById(R.id.tv3_allnum_notBankSum);
        tv6_allnum_notBankSum = (TextView) findViewById(R.id.tv6_allnum_notBankSum);

        tv_allnum_ctyh = (TextView) findViewById(R.id.tv_allnum_ctyh);//传统银行
        tv_allnum_wslsyh = (TextView) findViewById(R.id.tv_allnum_wslsyh);//互联网银行
        tv_allnum_cpxd = (TextView) findViewById(R.id.tv_allnum_cpxd);
        tv_allnum_cpwlxd = (TextView) findViewById(R.id.tv_allnum_cpwlxd);
        tv_allnum_cpxfjr = (TextView) findViewById(R.id.tv_allnum_cpxfjr);
        tv_allnum_cpqcjr = (TextView) findViewById(R.id.tv_allnum_cpqcjr);
        tv_allnum_cprzzl = (TextView) findViewById(R.id.tv_allnum_cprzzl);
        tv_allnum_p2pjg = (TextView) findViewById(R.id.tv_allnum_p2pjg);
        tv_allnum_xdjg = (TextView) findViewById(R.id.tv_allnum_xdjg);
        tv_allnum_xjd = (TextView) findViewById(R.id.tv_allnum_xjd);
        tv_allnum_xfl = (TextView) findViewById(R.id.tv_allnum_xfl);
        tv_allnum_dcl = (TextView) findViewById(R.id.tv_allnum_dcl);
        tv_allnum_qt = (TextView) findViewById(R.id.tv_allnum_qt);//其他
        // The tabs get listeners right after binding. A click before data arrives finds null
        // beans, so it only restyles the tabs.
        tv_platforms1month.setOnClickListener(this);
        tv_platforms3month.setOnClickListener(this);
        tv_platforms6month.setOnClickListener(this);
        //机构
        tvb_platforms1month = (TextView) findViewById(R.id.tvb_platforms1month);//1个月
        tvb_platforms3month = (TextView) findViewById(R.id.tvb_platforms3month);//3个月
        tvb_platforms6month = (TextView) findViewById(R.id.tvb_platforms6month);//6个月

        tv1_orgnum_sum = (TextView) findViewById(R.id.tv1_orgnum_sum);
        tv3_orgnum_sum = (TextView) findViewById(R.id.tv3_orgnum_sum);
        tv6_orgnum_sum = (TextView) findViewById(R.id.tv6_orgnum_sum);
        tv1_orgnum_notBankSum = (TextView) findViewById(R.id.tv1_orgnum_notBankSum);
        tv3_orgnum_notBankSum = (TextView) findViewById(R.id.tv3_orgnum_notBankSum);
        tv6_orgnum_notBankSum = (TextView) findViewById(R.id.tv6_orgnum_notBankSum);

        tv_orgnum_ctyh = (TextView) findViewById(R.id.tv_orgnum_ctyh);//传统银行
        tv_orgnum_wslsyh = (TextView) findViewById(R.id.tv_orgnum_wslsyh);//互联网银行
        tv_orgnum_cpxd = (TextView) findViewById(R.id.tv_orgnum_cpxd);
        tv_orgnum_cpwlxd = (TextView) findViewById(R.id.tv_orgnum_cpwlxd);
        tv_orgnum_cpxfjr = (TextView) findViewById(R.id.tv_orgnum_cpxfjr);
        tv_orgnum_cpqcjr = (TextView) findViewById(R.id.tv_orgnum_cpqcjr);
        tv_orgnum_cprzzl = (TextView) findViewById(R.id.tv_orgnum_cprzzl);
        tv_orgnum_p2pjg = (TextView) findViewById(R.id.tv_orgnum_p2pjg);
        tv_orgnum_xdjg = (TextView) findViewById(R.id.tv_orgnum_xdjg);
        tv_orgnum_xjd = (TextView) findViewById(R.id.tv_orgnum_xjd);
        tv_orgnum_xfl = (TextView) findViewById(R.id.tv_orgnum_xfl);
        tv_orgnum_dcl = (TextView) findViewById(R.id.tv_orgnum_dcl);
        tv_orgnum_qt = (TextView) findViewById(R.id.tv_orgnum_qt);
        tvb_platforms1month.setOnClickListener(this);
        tvb_platforms3month.setOnClickListener(this);
        tvb_platforms6month.setOnClickListener(this);
        //风险名单
        tv_fysxrId = (TextView) findViewById(R.id.tv_fysxrId);//法院失信人
        tv_fybzxrId = (TextView) findViewById(R.id.tv_fybzxrId);//法院被执行人
        tv_ybfxId = (TextView) findViewById(R.id.tv_ybfxId);
        tv_zfxId = (TextView) findViewById(R.id.tv_zfxId);//中风险
        tv_gfxId = (TextView) findViewById(R.id.tv_gfxId);//高风险

        tv_fysxr = (TextView) findViewById(R.id.tv_fysxr);//法院失信人
        tv_fybzxr = (TextView) findViewById(R.id.tv_fybzxr);//法院被执行人
        tv_ybfx = (TextView) findViewById(R.id.tv_ybfx);
        tv_zfx = (TextView) findViewById(R.id.tv_zfx);//中风险
        tv_gfx = (TextView) findViewById(R.id.tv_gfx);//高风险
        //规则命中
        tv_Rule_name_QJE010 = (TextView) findViewById(R.id.tv_Rule_name_QJE010);
        tv_Rule_name_QJE050 = (TextView) findViewById(R.id.tv_Rule_name_QJE050);
        tv_Rule_name_QJT003 = (TextView) findViewById(R.id.tv_Rule_name_QJT003);
        tv_Rule_name_QJT004 = (TextView) findViewById(R.id.tv_Rule_name_QJT004);
        tv_Rule_name_QJE020 = (TextView) findViewById(R.id.tv_Rule_name_QJE020);
        tv_Rule_name_QJE040 = (TextView) findViewById(R.id.tv_Rule_name_QJE040);
        tv_Rule_name_QJT005 = (TextView) findViewById(R.id.tv_Rule_name_QJT005);
        tv_Rule_name_QJT006 = (TextView) findViewById(R.id.tv_Rule_name_QJT006);

        // The adapter is attached empty here and filled later by initData.
        lv_1 = (ListViewForScrollView) findViewById(R.id.lv_1);
        ll_fyno = (LinearLayout) findViewById(R.id.ll_fyno);
        adapter = new QueryFysxAdapter(this);
        lv_1.setAdapter(adapter);

        tv_jietu_a = (TextView) findViewById(R.id.tv_jietu_a);
        tv_jietu_b = (TextView) findViewById(R.id.tv_jietu_b);
        tv_jietu_c = (TextView) findViewById(R.id.tv_jietu_c);


        // tv_yys acts as a button whose action depends on its current text, which initData sets.
        tv_yys.setOnClickListener(this);
        findViewById(R.id.tv_wtjd).setOnClickListener(this);


    }

    private void setDate() {
        // Html.fromHtml renders the font tag, so each line's example names show in #999999 gray
        // after the main text.
        tv_jietu_a.setText(Html.fromHtml("①  银行消费金融公司，依靠银行专业背景，具有消费金融牌照的公司。" + "<font color='#999999'>" + "比如：中银、捷信" + "</font>"));
        tv_jietu_b.setText(Html.fromHtml("②  小额贷款公司，指自然人、企业法人与其他社会组织投资成立，不吸收公共存款，经营小额贷款业务的公司。" + "<font color='#999999'>" + "比如：啪啪钱包" + "</font>"));
        tv_jietu_c.setText(Html.fromHtml("③  P2P网贷，P2P是指由第三方网贷平台网贷平台作为作为中介平台，借款人在平台发放借款标，投资人进行竞标向借款人放贷。" + "<font color='#999999'>" + "比如：拍拍贷、宜人贷" + "</font>"));
    }

    /**
     * Marks one tab selected and the other two unselected by swapping background drawables and
     * text colors; callers pass the clicked tab first. Each call resets all three tabs, so earlier
     * styling never carries over.
     */
    private void setTextBg(TextView selected, TextView other1, TextView other2) {
        selected.setBackgroundResource(R.drawable.yuanjiao_main_d);
        other1.setBackgroundResource(R.drawable.yuanjiao_main_null_one);
        other2.setBackgroundResource(R.drawable.yuanjiao_main_null_one);
        selected.setTextColor(getResources().getColor(R.color.baise));
        other1.setTextColor(getResources().getColor(R.color.main_color));
        other2.setTextColor(getResources().getColor(R.color.main_color));

    }


    /**
     * Dispatches on the clicked view's id. A period tab stores the choice, restyles its row and
     * refills its block; for example, tapping tvb_platforms3month passes orgnum3Bean to setOrgnum.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_platforms1month:
                type_allnum = "1month";
                setTextBg(tv_platforms1month, tv_platforms3month, tv_platforms6month);
                setAllnum(allnum1Bean);
                break;
            case R.id.tv_platforms3month:
                type_allnum = "3month";
                setTextBg(tv_platforms3month, tv_platforms1month, tv_platforms6month);
                setAllnum(allnum3Bean);
                break;
            case R.id.tv_platforms6month:
                type_allnum = "6month";
                setTextBg(tv_platforms6month, tv_platforms1month, tv_platforms3month);
                setAllnum(allnum6Bean);
                break;


            case R.id.tvb_platforms1month:
                type_orgnum = "1month";
                setTextBg(tvb_platforms1month, tvb_platforms3month, tvb_platforms6month);
                setOrgnum(orgnum1Bean);
                break;
            case R.id.tvb_platforms3month:
                type_orgnum = "3month";
                setTextBg(tvb_platforms3month, tvb_platforms1month, tvb_platforms6month);
                setOrgnum(orgnum3Bean);
                break;
            case R.id.tvb_platforms6month:
                type_orgnum = "6month";
                setTextBg(tvb_platforms6month, tvb_platforms1month, tvb_platforms3month);
                setOrgnum(orgnum6Bean);
                break;


            case R.id.tv_yys://运营商认证
                // The action follows the label that initData mapped from yysStatus. waitAuthen
                // gives 点击认证 and starts YYS, and reported gives 点击查看 and opens OperatorActivity;
                // any other label does nothing.
                String tvRZ = tv_yys.getText().toString();
                if ("点击认证".equals(tvRZ)) {
                    YYS();
                } else if ("点击查看".equals(tvRZ)) {
                    startActivity(new Intent(this, OperatorActivity.class));
                }
                break;

            case R.id.tv_wtjd:
                // WebViewPathActivity takes its title and URL from static fields, so they are set
                // before the start call rather than passed in the Intent.
                WebViewPathActivity.title = "问题解答";
                WebViewPathActivity.path = SysConfig.getURL("article/help");
                startActivity(new Intent(this, WebViewPathActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * 查看订单详情
     */
    public void OrderDetails() {
        // GET on order/list plus the slash and Constant.id; the id comes from shared static state,
        // not from the Intent. Tagging with the activity lets OkGo cancel the request by tag.
        OkGo.get(SysConfig.getURL("order/list") + "/" + Constant.id)
                .tag(this)//
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The tag 详情 tells handleResponse to treat the content as the report.
                        handleResponse(s, call, response, "详情");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The base callback runs first, then the shared HttpErrorCallback
                        // handling.
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * 运营商认证
     */
    public void YYS() {
        // POSTs the current order id as orderId; on success handleResponse opens the reply's
        // content as the path of a WebViewPathActivity.
        OkGo.post(SysConfig.getURL("customer/tongdunH5/yys"))
                .tag(this)//
                .params("orderId", Constant.id)//
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "运营商认证");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * 解析接口返回结果
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        // Parses the reply into ReturnInfo and branches on its type. On success, tag 详情 fills the
        // page and tag 运营商认证 opens the returned path. Any other type shows the content as a toast
        // when it is non-empty. The body is cast to String, so callers pass the String body their
        // callbacks receive.
        Gson gson = new Gson();
        ReturnInfo returnInfo = gson.fromJson((String) body, ReturnInfo.class);
        // Only the exact type success counts; every other value, null included, falls through to
        // the toast branch.
        if ("success".equals(returnInfo.getType())) {
            if (tag.equals("详情")) {
                // After the first parse the content is held as a loosely typed value, so it is
                // written back to JSON text and parsed again as PresentationBean inside initData.
                initData(gson.toJson(returnInfo.getContent()));
            } else if (tag.equals("运营商认证")) {
                WebViewPathActivity.title = "运营商认证";
                WebViewPathActivity.path = "" + (String) returnInfo.content;
                startActivity(new Intent(this, WebViewPathActivity.class));
            }
        } else if (!TextUtils.isEmpty((CharSequence) returnInfo.getContent())) {
            Utils.toastMSG(this, (String) returnInfo.getContent());
        }
    }

    private void initData(String json) {
        // Parses the report JSON and writes every section. The actions, risk and rule objects and
        // each count bean are checked for null and skipped when absent, so their views keep their
        // earlier or layout text.
        Gson gson = new Gson();
        PresentationBean bean = gson.fromJson(json, PresentationBean.class);
        // Shows 100 minus final_score, floored at 0: a final_score of 86 shows 14, and one of 100
        // or more shows 0.
        long score = 100L - bean.getFinal_score();
        if (score <= 0) {
            tv_final_score.setText("0");
        } else {
            tv_final_score.setText("" + score);
        }
        tv_createDate.setText("评估时间: " + bean.getCreateDate());
        tv_code.setText("编号" + bean.getCode());
        tv_name.setText(bean.getName());
        tv_expiryDate.setText("报告将于" + bean.getExpiryDate() + "  过期");
        tv_gender.setText(bean.getGender());
        tv_age.setText(bean.getAge() + "");
        tv_idCard.setText(bean.getIdCard());
        tv_mobile.setText(bean.getMobile());
        // The address is shown only when the base object is present; otherwise the view keeps its
        // layout text.
        if (bean.getBase() != null) {
            tv_id_card_address.setText(bean.getBase().getAddress_detect().getId_card_address());
        }

        // Maps yysStatus to the tv_yys label that onClick later reads back; a status outside these
        // four leaves the label unchanged.
        if ("waitAuthen".equals(bean.getYysStatus())) {
            tv_yys.setText("点击认证");
        } else if ("authening".equals(bean.getYysStatus())) {
            tv_yys.setText("认证中");
        } else if ("reported".equals(bean.getYysStatus())) {
            tv_yys.setText("点击查看");
        } else if ("reportFailure".equals(bean.getYysStatus())) {
            tv_yys.setText("出报告失败");
        }

        platforms3month = bean.getPlatforms3month();
        platforms1month = bean.getPlatforms1month();
        platforms7day = bean.getPlatforms7day();

        PresentationBean.Actions actions = bean.getActions();

        // Each value is gray when it equals 未命中 (or 否 for CPL0031) and main-colored otherwise; for
        // example, 0-9 个 in xyp_cpl0001 gets the main color.
        if (actions != null) {
            tv_CPL0001.setText(setTvText("未命中", actions.xyp_cpl0001, tv_CPL0001));
            tv_CPL0002.setText(setTvText("未命中", actions.xyp_cpl0002, tv_CPL0002));
            tv_CPL0007.setText(setTvText("未命中", actions.xyp_cpl0007, tv_CPL0007));
            tv_CPL0008.setText(setTvText("未命中", actions.xyp_cpl0008, tv_CPL0008));
            tv_CPL0014.setText(setTvText("未命中", actions.xyp_cpl0014, tv_CPL0014));
            tv_CPL0023.setText(setTvText("未命中", actions.xyp_cpl0023, tv_CPL0023));
            tv_CPL0025.setText(setTvText("未命中", actions.xyp_cpl0025, tv_CPL0025));
            tv_CPL0027.setText(setTvText("未命中", actions.xyp_cpl0027, tv_CPL0027));
            tv_CPL0015.setText(setTvText("未命中", actions.xyp_cpl0015, tv_CPL0015));
            tv_CPL0022.setText(setTvText("未命中", actions.xyp_cpl0022, tv_CPL0022));
            tv_CPL0024.setText(setTvText("未命中", actions.xyp_cpl0024, tv_CPL0024));
            tv_CPL0026.setText(setTvText("未命中", actions.xyp_cpl0026, tv_CPL0026));
            tv_CPL0031.setText(setTvText("否", actions.xyp_cpl0031, tv_CPL0031));
        }

        // Kept in fields so the first block's tabs in onClick can redraw without reparsing.
        allnum1Bean = bean.allnum1;
        allnum3Bean = bean.allnum3;
        allnum6Bean = bean.allnum6;

        if (allnum1Bean != null) {
            // Counts are turned into strings before the comparison, so a 0 shows gray and anything
            // else main-colored; a sum of 51 shows 51 in the main color.
            tv1_allnum_sum.setText(setTvText("0", allnum1Bean.sum + "", tv1_allnum_sum));
            tv1_allnum_notBankSum.setText(setTvText("0", allnum1Bean.notBankSum + "", tv1_allnum_notBankSum));
        }
        if (allnum3Bean != null) {
            tv3_allnum_sum.setText(setTvText("0", allnum3Bean.sum + "", tv3_allnum_sum));
            tv3_allnum_notBankSum.setText(setTvText("0", allnum3Bean.notBankSum + "", tv3_allnum_notBankSum));
        }
        if (allnum6Bean != null) {
            tv6_allnum_sum.setText(setTvText("0", allnum6Bean.sum + "", tv6_allnum_sum));
            tv6_allnum_notBankSum.setText(setTvText("0", allnum6Bean.notBankSum + "", tv6_allnum_notBankSum));
            // The detail rows first show the six-month figures, under the six-month tab that the
            // layout styles as selected. A tab click replaces them later.
            setAllnum(allnum6Bean);
        }

        orgnum1Bean = bean.orgnum1;
        orgnum3Bean = bean.orgnum3;
        orgnum6Bean = bean.orgnum6;

        if (orgnum1Bean != null) {
            tv1_orgnum_sum.setText(setTvText("0", orgnum1Bean.sum + "", tv1_orgnum_sum));
            tv1_orgnum_notBankSum.setText(setTvText("0", orgnum1Bean.notBankSum + "", tv1_orgnum_notBankSum));
        }
        if (orgnum3Bean != null) {
            tv3_orgnum_sum.setText(setTvText("0", orgnum3Bean.sum + "", tv3_orgnum_sum));
            tv3_orgnum_notBankSum.setText(setTvText("0", orgnum3Bean.notBankSum + "", tv3_orgnum_notBankSum));
        }
        if (orgnum6Bean != null) {
            tv6_orgnum_sum.setText(setTvText("0", orgnum6Bean.sum + "", tv6_orgnum_sum));
            tv6_orgnum_notBankSum.setText(setTvText("0", orgnum6Bean.notBankSum + "", tv6_orgnum_notBankSum));
            // As in the first block, the second block's detail rows start on the six-month figures
            // until a tab is clicked.
            setOrgnum(orgnum6Bean);
        }

        PresentationBean.Risk risk = bean.risk;
        if (risk != null) {
            // Both risk groups use 未命中 as the gray default, so a 命中 value stands out in the main
            // color.
            tv_fysxrId.setText(setTvText("未命中", risk.fysxrId, tv_fysxrId));
            tv_fybzxrId.setText(setTvText("未命中", risk.fybzxrId, tv_fybzxrId));
            tv_ybfxId.setText(setTvText("未命中", risk.ybfxId, tv_ybfxId));
            tv_zfxId.setText(setTvText("未命中", risk.zfxId, tv_zfxId));
            tv_gfxId.setText(setTvText("未命中", risk.gfxId, tv_gfxId));

            tv_fysxr.setText(setTvText("未命中", risk.fysxr, tv_fysxr));
            tv_fybzxr.setText(setTvText("未命中", risk.fybzxr, tv_fybzxr));
            tv_ybfx.setText(setTvText("未命中", risk.ybfx, tv_ybfx));
            tv_zfx.setText(setTvText("未命中", risk.zfx, tv_zfx));
            tv_gfx.setText(setTvText("未命中", risk.gfx, tv_gfx));
        }
        PresentationBean.Rule rule = bean.rule;
        if (rule != null) {
            // Rule results share the same rule: 未命中 is gray and any other text is main-colored.
            tv_Rule_name_QJE010.setText(setTvText("未命中", rule.Rule_name_QJE010, tv_Rule_name_QJE010));
            tv_Rule_name_QJE050.setText(setTvText("未命中", rule.Rule_name_QJE050, tv_Rule_name_QJE050));
            tv_Rule_name_QJT003.setText(setTvText("未命中", rule.Rule_name_QJT003, tv_Rule_name_QJT003));
            tv_Rule_name_QJT004.setText(setTvText("未命中", rule.Rule_name_QJT004, tv_Rule_name_QJT004));
            tv_Rule_name_QJE020.setText(setTvText("未命中", rule.Rule_name_QJE020, tv_Rule_name_QJE020));
            tv_Rule_name_QJE040.setText(setTvText("未命中", rule.Rule_name_QJE040, tv_Rule_name_QJE040));
            tv_Rule_name_QJT005.setText(setTvText("未命中", rule.Rule_name_QJT005, tv_Rule_name_QJT005));
            tv_Rule_name_QJT006.setText(setTvText("未命中", rule.Rule_name_QJT006, tv_Rule_name_QJT006));
        }

        List<PresentationBean.Fy> fysx = bean.fysx;
        // A null or empty court list shows ll_fyno instead of the list; otherwise adapter.loadData
        // receives the records.
        if (fysx != null && fysx.size() > 0) {
            ll_fyno.setVisibility(View.GONE);
            lv_1.setVisibility(View.VISIBLE);
            adapter.loadData(fysx);
        } else {
            ll_fyno.setVisibility(View.VISIBLE);
            lv_1.setVisibility(View.GONE);
        }

        // Runs last, after every section is written, so the page opens at the top of its filled
        // layout.
        sv.smoothScrollTo(0, 0);
        sv.setFocusable(true);

    }

    private void setAllnum(PresentationBean.Allnum bean) {
        // Writes the thirteen detail counts of the first block from one period bean; a null bean
        // leaves the rows untouched. A count of 0 turns gray, so cprzzl 0 is gray and ctyh 5 is
        // main-colored.
        if (bean != null) {
            tv_allnum_ctyh.setText(setTvText("0", bean.ctyh + "", tv_allnum_ctyh));//传统银行
            tv_allnum_wslsyh.setText(setTvText("0", bean.wslsyh + "", tv_allnum_wslsyh));//互联网银行
            tv_allnum_cpxd.setText(setTvText("0", bean.cpxd + "", tv_allnum_cpxd));
            tv_allnum_cpwlxd.setText(setTvText("0", bean.cpwlxd + "", tv_allnum_cpwlxd));
            tv_allnum_cpxfjr.setText(setTvText("0", bean.cpxfjr + "", tv_allnum_cpxfjr));
            tv_allnum_cpqcjr.setText(setTvText("0", bean.cpqcjr + "", tv_allnum_cpqcjr));
            tv_allnum_cprzzl.setText(setTvText("0", bean.cprzzl + "", tv_allnum_cprzzl));
            tv_allnum_p2pjg.setText(setTvText("0", bean.p2pjg + "", tv_allnum_p2pjg));
            tv_allnum_xdjg.setText(setTvText("0", bean.xdjg + "", tv_allnum_xdjg));
            tv_allnum_xjd.setText(setTvText("0", bean.xjd + "", tv_allnum_xjd));//现金贷
            tv_allnum_xfl.setText(setTvText("0", bean.xfl + "", tv_allnum_xfl));
            tv_allnum_dcl.setText(setTvText("0", bean.dcl + "", tv_allnum_dcl));
            tv_allnum_qt.setText(setTvText("0", bean.qt + "", tv_allnum_qt));//其他
        }
    }

    private void setOrgnum(PresentationBean.Allnum bean) {
        // Works like setAllnum, but fills the second block's thirteen rows from an orgnum bean.
        if (bean != null) {
            tv_orgnum_ctyh.setText(setTvText("0", bean.ctyh + "", tv_orgnum_ctyh));//传统银行
            tv_orgnum_wslsyh.setText(setTvText("0", bean.wslsyh + "", tv_orgnum_wslsyh));//互联网银行
            tv_orgnum_cpxd.setText(setTvText("0", bean.cpxd + "", tv_orgnum_cpxd));
            tv_orgnum_cpwlxd.setText(setTvText("0", bean.cpwlxd + "", tv_orgnum_cpwlxd));
            tv_orgnum_cpxfjr.setText(setTvText("0", bean.cpxfjr + "", tv_orgnum_cpxfjr));
            tv_orgnum_cpqcjr.setText(setTvText("0", bean.cpqcjr + "", tv_orgnum_cpqcjr));
            tv_orgnum_cprzzl.setText(setTvText("0", bean.cprzzl + "", tv_orgnum_cprzzl));
            tv_orgnum_p2pjg.setText(setTvText("0", bean.p2pjg + "", tv_orgnum_p2pjg));
            tv_orgnum_xdjg.setText(setTvText("0", bean.xdjg + "", tv_orgnum_xdjg));
            tv_orgnum_xjd.setText(setTvText("0", bean.xjd + "", tv_orgnum_xjd));//现金贷
            tv_orgnum_xfl.setText(setTvText("0", bean.xfl + "", tv_orgnum_xfl));
            tv_orgnum_dcl.setText(setTvText("0", bean.dcl + "", tv_orgnum_dcl));
            tv_orgnum_qt.setText(setTvText("0", bean.qt + "", tv_orgnum_qt));//其他
        }
    }


    /**
     * 展示数据颜色区分：与默认值相同显示灰色，否则显示主色
     */
    private CharSequence setTvText(String defaultValue, String value, TextView textView) {
        // Sets the view's color as a side effect and returns value unchanged for the caller's
        // setText, which keeps color and text paired per view. The match is on exact text: 0
        // against 0 is gray, while 0-2 个 or a null value gets the main color.
        if (defaultValue.equals(value)) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.text_jiu));
        } else {
            textView.setTextColor(ContextCompat.getColor(this, R.color.main_color));
        }
        return value;
    }


}
