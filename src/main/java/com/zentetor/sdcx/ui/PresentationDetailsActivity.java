/*
 * Shows one report. The code, creation date and report type come from the launching Intent, and
 * the rest comes from a GET to order/list/{Constant.id} issued in onCreate. handleResponse fills
 * the person's fields, sets the operator-verification label from yysStatus and loads the risk
 * items into the list adapter, hiding that section when there are none. Four header rows collapse
 * or expand their content sections, and a tap counter's parity picks the direction for each. The
 * operator row either posts to the verification endpoint and opens the returned path in
 * WebViewPathActivity, or opens OperatorActivity, depending on the label currently shown.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.PresentationDetailsAdapter;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.BaseBean;
import com.zentetor.sdcx.entity.PresentationBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;
import com.zentetor.sdcx.weigth.ListViewForScrollView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PresentationDetailsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_jbxx_c, ll_fxtc_c, ll_jd_c, ll_yhyj_c;
    /**
     * Tap counters for the four collapsible sections. An even count means the next tap takes the
     * first branch in onClick. They only grow, so the parity carries the state, not the value.
     */
    private int jbxxToggleCount, fxtcToggleCount, jdToggleCount, yhyjToggleCount;
    private ImageView iv_jbxx, iv_fxtc, iv_jd, iv_yhyj;
    private TextView tv_code, tv_createDate, tv_final_score, tv_name, tv_gender, tv_age, tv_idCard, tv_mobile, tv_id_card_address;
    private ScrollView sv;
    private RelativeLayout rl_yys;
    private LinearLayout ll_risk_items;
    private TextView tv_yys;
    private ListViewForScrollView lv_data;
    /**
     * Null until the details response arrives, and the item click listener checks this before
     * indexing. The adapter is loaded from this same list, so a click position is used directly as
     * an index into it.
     */
    private List<BaseBean> risk_list;
    private PresentationDetailsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_details);
        setTitle("报告详情");
        setBack();
        initView();
        OrderDetails();
    }

    private void initView() {
        sv = (ScrollView) findViewById(R.id.sv);
        sv.smoothScrollTo(0, 10);
        sv.setFocusable(true);
        ll_jbxx_c = (LinearLayout) findViewById(R.id.ll_jbxx_c);
        ll_fxtc_c = (LinearLayout) findViewById(R.id.ll_fxtc_c);
        ll_jd_c = (LinearLayout) findViewById(R.id.ll_jd_c);
        ll_yhyj_c = (LinearLayout) findViewById(R.id.ll_yhyj_c);
        iv_jbxx = (ImageView) findViewById(R.id.iv_jbxx);
        iv_fxtc = (ImageView) findViewById(R.id.iv_fxtc);
        iv_jd = (ImageView) findViewById(R.id.iv_jd);
        iv_yhyj = (ImageView) findViewById(R.id.iv_yhyj);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_createDate = (TextView) findViewById(R.id.tv_createDate);
        tv_final_score = (TextView) findViewById(R.id.tv_final_score);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_idCard = (TextView) findViewById(R.id.tv_idCard);
        tv_id_card_address = (TextView) findViewById(R.id.tv_id_card_address);
        ll_risk_items = (LinearLayout) findViewById(R.id.ll_risk_items);
        tv_yys = (TextView) findViewById(R.id.tv_yys);
        rl_yys = (RelativeLayout) findViewById(R.id.rl_yys);
        Intent intent = this.getIntent();
        if (intent != null) {
            tv_code.setText(intent.getStringExtra("code"));
            tv_createDate.setText(intent.getStringExtra("createDate"));
            // Only type "detail" shows the operator-verification row. A missing extra gives null
            // and hides the row.
            String type = intent.getStringExtra("type");
            if ("detail".equals(type)) {
                rl_yys.setVisibility(View.VISIBLE);
            } else {
                rl_yys.setVisibility(View.GONE);
            }
        }
        lv_data = (ListViewForScrollView) findViewById(R.id.lv_data);
        adapter = new PresentationDetailsAdapter(this);
        lv_data.setAdapter(adapter);
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Guards against taps that come before risk_list is loaded. The chosen item's
                // risk_detail is passed through the static Constant.risk_detail, not as an Intent
                // extra.
                if (risk_list != null && risk_list.size() > 0) {
                    Constant.risk_detail = risk_list.get(position).getRisk_detail();
                    PresentationDetailsActivity.this.startActivity(new Intent(PresentationDetailsActivity.this, PresentationRiskItemsActivity.class));
                }
            }
        });
        rl_yys.setOnClickListener(this);
        findViewById(R.id.ll_jbxx).setOnClickListener(this);
        findViewById(R.id.ll_fxtc).setOnClickListener(this);
        findViewById(R.id.ll_jd).setOnClickListener(this);
        findViewById(R.id.ll_yhyj).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_jbxx:
                // This section uses the opposite parity to the other three: an even count hides
                // it. So the first tap collapses ll_jbxx_c, while the first tap on any of the
                // others expands it. For example, jbxxToggleCount 0 hides the section and becomes
                // 1, and the next tap shows it and becomes 2.
                if (jbxxToggleCount % 2 == 0) {
                    Animation niu = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
                    iv_jbxx.startAnimation(niu);
                    ll_jbxx_c.setVisibility(View.GONE);
                } else {
                    Animation niu = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_sui);
                    iv_jbxx.startAnimation(niu);
                    ll_jbxx_c.setVisibility(View.VISIBLE);
                }
                jbxxToggleCount++;
                break;
            case R.id.ll_fxtc:
                // For the other three sections, count 0 plays rotate_anim_a, shows the content and
                // becomes 1. Count 1 plays rotate_anim_b, hides the content and becomes 2.
                if (fxtcToggleCount % 2 == 0) {
                    Animation niu = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_a);
                    iv_fxtc.startAnimation(niu);
                    ll_fxtc_c.setVisibility(View.VISIBLE);
                } else {
                    Animation niu = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_b);
                    iv_fxtc.startAnimation(niu);
                    ll_fxtc_c.setVisibility(View.GONE);
                }
                fxtcToggleCount++;
                break;
            case R.id.ll_jd:
                if (jdToggleCount % 2 == 0) {
                    Animation niu = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_a);
                    iv_jd.startAnimation(niu);
                    ll_jd_c.setVisibility(View.VISIBLE);
                } else {
                    Animation niu = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_b);
                    iv_jd.startAnimation(niu);
                    ll_jd_c.setVisibility(View.GONE);
                }
                jdToggleCount++;
                break;
            case R.id.ll_yhyj:
                if (yhyjToggleCount % 2 == 0) {
                    Animation niu = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_a);
                    iv_yhyj.startAnimation(niu);
                    ll_yhyj_c.setVisibility(View.VISIBLE);
                } else {
                    Animation niu = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_b);
                    iv_yhyj.startAnimation(niu);
                    ll_yhyj_c.setVisibility(View.GONE);
                }
                yhyjToggleCount++;
                break;
            case R.id.rl_yys://运营商
                // The displayed label doubles as the state, and handleResponse sets it from
                // yysStatus. Only 点击认证 starts verification and only 点击查看 opens OperatorActivity.
                // 认证中, 出报告失败 and any initial layout text do nothing. Changing these strings in one
                // place requires changing them in the other.
                String yysStatus = tv_yys.getText().toString();
                if ("点击认证".equals(yysStatus)) {
                    YYS();
                } else if ("点击查看".equals(yysStatus)) {
                    this.startActivity(new Intent(this, OperatorActivity.class));
                }
                break;
        }
    }


    /**
     * 获取详情
     */
    public void OrderDetails() {
        // The report id is added as a path segment, so Constant.id must be set before this
        // activity starts.
        OkGo.<String>get(SysConfig.getURL("order/list") + "/" + Constant.id)
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        //handle response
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
     * 运营商认证
     */
    public void YYS() {
        // Posts the same Constant.id as orderId. The success content is used as the path opened in
        // WebViewPathActivity.
        OkGo.<String>post(SysConfig.getURL("customer/tongdunH5/yys"))
                .tag(this)
                .params("orderId", Constant.id)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        //handle response
                        handleResponse(t, call, response, "运营商认证");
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
        ReturnInfo result = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(result.getType())) {
            if (tag.equals("详情")) {
                // Content is serialized back to JSON and read as a PresentationBean. The final
                // score and age are joined with "" so that setText gets text even if they are
                // numbers. Without that, the int overload would treat the value as a resource id.
                PresentationBean presentationBean = gson.fromJson(gson.toJson(result.content), PresentationBean.class);
                tv_final_score.setText(presentationBean.getFinal_score() + "");
                tv_name.setText(presentationBean.getName());
                tv_gender.setText(presentationBean.getGender());
                tv_age.setText(presentationBean.getAge() + "");
                tv_idCard.setText(presentationBean.getIdCard());
                tv_mobile.setText(presentationBean.getMobile());
                tv_id_card_address.setText(presentationBean.getBase().getAddress_detect().getId_card_address());
                // Maps yysStatus to the label that onClick later reads: waitAuthen to 点击认证,
                // authening to 认证中, reported to 点击查看 and reportFailure to 出报告失败. Any other value
                // keeps the previous text.
                if ("waitAuthen".equals(presentationBean.getYysStatus())) {//点击认证
                    tv_yys.setText("点击认证");
                } else if ("authening".equals(presentationBean.getYysStatus())) {//认证中
                    tv_yys.setText("认证中");

                } else if ("reported".equals(presentationBean.getYysStatus())) {//点击查看
                    tv_yys.setText("点击查看");
                } else if ("reportFailure".equals(presentationBean.getYysStatus())) {//出报告失败
                    tv_yys.setText("出报告失败");
                }
                risk_list = presentationBean.getRisk_items();
                // A null or empty list hides the whole risk section and skips loadData.
                if (null != risk_list && risk_list.size() > 0) {
                    ll_risk_items.setVisibility(View.VISIBLE);
                    adapter.loadData(risk_list);
                } else {
                    ll_risk_items.setVisibility(View.GONE);
                }
            } else if (tag.equals("运营商认证")) {
                // Title and path are passed to WebViewPathActivity through its static fields,
                // which are set before startActivity.
                WebViewPathActivity.title = "运营商认证";
                WebViewPathActivity.path = (String) result.content + "";
                this.startActivity(new Intent(this, WebViewPathActivity.class));
            }
        } else {
            //失败提示
            if (!TextUtils.isEmpty((String) result.content)) {
                Utils.toastMSG(this, (String) result.content);
            }
        }
    }
}
