/*
 * Loads one report order from the server by the static Constant.id and fills a details screen with
 * it. onCreate binds every view in initView, then OrderDetails sends a GET request. The reply
 * comes back through handleResponse with the tag "详情", which turns its content into a
 * PresentationBean and writes the header fields, and the loan-behaviour block when present, into
 * the views. Failed requests go to HttpErrorCallback, and replies whose type is not "success" are
 * shown as a toast.
 */
package com.zentetor.sdcx.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.PresentationBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

/**
 *                  报告详情
 *
 */
public class PresentationLouDetailsActivity extends BaseActivity {


    /**
     * Report header views (name, code, creation and expiry dates, gender, mobile, ID card), filled
     * straight from the PresentationBean getters.
     */
    private TextView tv_name;
    private TextView tv_code;
    private TextView tv_createDate;
    private TextView tv_expiryDate;
    private TextView tv_gender;
    private TextView tv_mobile;
    private TextView tv_idCard;
    private TextView tv_loans_count;
    private TextView tv_loans_settle_count;
    private TextView tv_loans_overdue_count;
    private TextView tv_loans_org_count;
    private TextView tv_latest_one_month;
    private TextView tv_latest_three_month;
    private TextView tv_latest_six_month;
    /**
     * Loan-behaviour views, filled from PresentationBean.Borrow. Each shows "无记录" when its value
     * is null or empty.
     */
    private TextView tv_borrow_name;
    private TextView tv_type;
    private TextView tv_last_visit_dt;
    private TextView tv_is_high_risk_user;
    private TextView tv_o30d_overdue_cnt;
    private TextView tv_total_in_order_cnt;
    private TextView tv_last_overdue_dt;
    private TextView tv_curr_overdue_amt;
    private TextView tv_curr_overdue_days;
    private TextView tv_first_overdue_dttip;
    private TextView tv_last_repay_tm;
    private TextView tv_repay_times;
    private TextView tv_curr_debt_product_cnt;
    private TextView tv_total_in_order_amtth;
    private TextView tv_his_overdue_amt;
    /**
     * Scroll container, returned to the top once the data has been written.
     */
    private ScrollView sv;

    private TextView tv_history_suc_fee;
    private TextView tv_history_fail_fee;
    private TextView tv_latest_one_month_suc;
    private TextView tv_latest_one_month_fail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_lou_details);
        setTitle("报告详情");
        setBack();
        initView();
        // Runs after initView so the reply handler can write into views that are already bound.
        OrderDetails();
    }

    private void initView() {
        sv = (ScrollView)findViewById(R.id.sv);
        tv_borrow_name = (TextView)findViewById(R.id.tv_borrow_name);
        tv_type = (TextView)findViewById(R.id.tv_type);
        tv_last_visit_dt = (TextView)findViewById(R.id.tv_last_visit_dt);
        tv_is_high_risk_user = (TextView)findViewById(R.id.tv_is_high_risk_user);
        tv_o30d_overdue_cnt = (TextView)findViewById(R.id.tv_o30d_overdue_cnt);
        tv_total_in_order_cnt = (TextView)findViewById(R.id.tv_total_in_order_cnt);
        tv_last_overdue_dt = (TextView)findViewById(R.id.tv_last_overdue_dt);
        tv_curr_overdue_amt = (TextView)findViewById(R.id.tv_curr_overdue_amt);
        tv_curr_overdue_days = (TextView)findViewById(R.id.tv_curr_overdue_days);
        tv_first_overdue_dttip = (TextView)findViewById(R.id.tv_first_overdue_dttip);
        tv_last_repay_tm = (TextView)findViewById(R.id.tv_last_repay_tm);
        tv_repay_times = (TextView)findViewById(R.id.tv_repay_times);
        tv_curr_debt_product_cnt = (TextView)findViewById(R.id.tv_curr_debt_product_cnt);
        tv_total_in_order_amtth = (TextView)findViewById(R.id.tv_total_in_order_amtth);
        tv_his_overdue_amt = (TextView)findViewById(R.id.tv_his_overdue_amt);

        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_code = (TextView)findViewById(R.id.tv_code);
        tv_createDate = (TextView)findViewById(R.id.tv_createDate);
        tv_expiryDate = (TextView)findViewById(R.id.tv_expiryDate);
        tv_gender = (TextView)findViewById(R.id.tv_gender);
        tv_mobile = (TextView)findViewById(R.id.tv_mobile);
        tv_idCard = (TextView)findViewById(R.id.tv_idCard);


        tv_loans_count = (TextView)findViewById(R.id.tv_loans_count);
        tv_loans_settle_count = (TextView)findViewById(R.id.tv_loans_settle_count);
        tv_loans_overdue_count = (TextView)findViewById(R.id.tv_loans_overdue_count);
        tv_loans_org_count = (TextView)findViewById(R.id.tv_loans_org_count);

        tv_latest_one_month = (TextView)findViewById(R.id.tv_latest_one_month);
        tv_latest_three_month = (TextView)findViewById(R.id.tv_latest_three_month);
        tv_latest_six_month = (TextView)findViewById(R.id.tv_latest_six_month);

        tv_history_suc_fee = (TextView)findViewById(R.id.tv_history_suc_fee);
        tv_history_fail_fee = (TextView)findViewById(R.id.tv_history_fail_fee);
        tv_latest_one_month_suc = (TextView)findViewById(R.id.tv_latest_one_month_suc);
        tv_latest_one_month_fail = (TextView)findViewById(R.id.tv_latest_one_month_fail);
    }




    /**
     * 订单详情
     */
    public void OrderDetails(){
        // Fetches order/list/{Constant.id}. Constant.id must be set before this screen starts, or
        // the path ends in 0.
        OkGo.<String>get(SysConfig.getURL("order/list")+"/"+Constant.id)
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // On success the raw body goes to handleResponse with the tag "详情", the
                        // only tag that method acts on.
                        PresentationLouDetailsActivity.this.handleResponse(s, call, response,"详情");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // super.onError runs the DialogCallback's own error handling before the
                        // shared HttpErrorCallback.
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }


    protected <T> void handleResponse(T body, Call call, Response response,String tag) {
        Gson gson = new Gson();
        // Gson parses the whole reply into ReturnInfo, from which type and content are read.
        ReturnInfo returnInfo = gson.fromJson((String) body, ReturnInfo.class);

        if ("success".equals(returnInfo.getType())) {
            if(tag.equals("详情")){
                // content holds whatever Gson made of that part of the JSON inside ReturnInfo. It
                // is therefore written back to JSON and parsed again as a PresentationBean to get
                // typed getters.
                PresentationBean bean = gson.fromJson(gson.toJson(returnInfo.content), PresentationBean.class);
                tv_name.setText(bean.getName());
                tv_code.setText(bean.getCode());
                tv_createDate.setText(bean.getCreateDate());
                tv_expiryDate.setText(bean.getExpiryDate());
                tv_gender.setText(bean.getGender());
                tv_mobile.setText(bean.getMobile());
                tv_idCard.setText(bean.getIdCard());


                bean.getActions();

                // The borrow part may be absent. When it is null, the loan-behaviour views keep
                // whatever text the layout gives them.
                PresentationBean.Borrow bean_borrow = bean.getBorrow();

                if(bean_borrow != null){


                    tv_borrow_name.setText(bean_borrow.getName());
                    // tv_type is a yes/no flag derived from the last overdue date. For example,
                    // any non-empty date string gives "是", while a null or empty date gives "否"
                    // and the date line below shows "无记录".
                    if(TextUtils.isEmpty(bean_borrow.getLast_overdue_dt())){
                        tv_type.setText("否");
                    }else{
                        tv_type.setText("是");
                    }

                    // Every line in this block follows one rule: TextUtils.isEmpty treats null and
                    // "" alike, so both show "无记录", and any other text is shown as it is.
                    tv_last_visit_dt.setText(TextUtils.isEmpty(bean_borrow.getLast_visit_dt())?"无记录":bean_borrow.getLast_visit_dt());
                    tv_is_high_risk_user.setText(TextUtils.isEmpty(bean_borrow.getIs_high_risk_user())?"无记录":bean_borrow.getIs_high_risk_user());
                    tv_o30d_overdue_cnt.setText(TextUtils.isEmpty(bean_borrow.getO30d_overdue_cnt())?"无记录":bean_borrow.getO30d_overdue_cnt());
                    tv_total_in_order_cnt.setText(TextUtils.isEmpty(bean_borrow.getTotal_in_order_cnt())?"无记录":bean_borrow.getTotal_in_order_cnt());
                    tv_last_overdue_dt.setText(TextUtils.isEmpty(bean_borrow.getLast_overdue_dt())?"无记录":bean_borrow.getLast_overdue_dt());
                    tv_curr_overdue_amt.setText(TextUtils.isEmpty(bean_borrow.getCurr_overdue_amt())?"无记录":bean_borrow.getCurr_overdue_amt());
                    tv_curr_overdue_days.setText(TextUtils.isEmpty(bean_borrow.getCurr_overdue_days())?"无记录":bean_borrow.getCurr_overdue_days());
                    // tv_first_overdue_dttip shows the first overdue date.
                    tv_first_overdue_dttip.setText(TextUtils.isEmpty(bean_borrow.getFirst_overdue_dt())?"无记录":bean_borrow.getFirst_overdue_dt());
                    tv_last_repay_tm.setText(TextUtils.isEmpty(bean_borrow.getLast_repay_tm())?"无记录":bean_borrow.getLast_repay_tm());
                    tv_repay_times.setText(TextUtils.isEmpty(bean_borrow.getRepay_times())?"无记录":bean_borrow.getRepay_times());
                    tv_curr_debt_product_cnt.setText(TextUtils.isEmpty(bean_borrow.getCurr_debt_product_cnt())?"无记录":bean_borrow.getCurr_debt_product_cnt());
                    // tv_total_in_order_amtth receives total_in_order_amt.
                    tv_total_in_order_amtth.setText(TextUtils.isEmpty(bean_borrow.getTotal_in_order_amt())?"无记录":bean_borrow.getTotal_in_order_amt());
                    tv_his_overdue_amt.setText(TextUtils.isEmpty(bean_borrow.getHis_overdue_amt())?"无记录":bean_borrow.getHis_overdue_amt());

                }


                // Returns the scroll view to the top after all text is set. setFocusable(true)
                // lets the scroll view itself take focus.
                sv.smoothScrollTo(0, 0);
                sv.setFocusable(true);

            }

        }else{

            // A non-success reply shows content as a toast when it is non-empty; content is cast
            // to text first.
            if(!TextUtils.isEmpty((CharSequence) returnInfo.getContent()))
                Utils.toastMSG(PresentationLouDetailsActivity.this,(String) returnInfo.getContent() );
        }

    }

}
