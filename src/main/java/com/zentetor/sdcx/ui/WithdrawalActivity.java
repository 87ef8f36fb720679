/*
 * Lets the user pick one of their saved bank cards, enter an amount and submit a withdrawal, then
 * shows the result screen. Balance and fee text come from the LoginBean stored in shared
 * preferences when the screen is built. The card list is fetched again in every onResume, so a
 * card added in BankCardAddActivity shows up on return. Both the card-list GET and the withdrawal
 * POST pass their JSON into handleResponse, which branches on a tag string ("列表" or "提现") and on
 * the response type. The chosen card lives in bankId and in the static Constant.selectedCard, and
 * Constant.withdrawalResult is set before WithdrawalSuccessActivity is started.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.BankCardAdapter;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.BankCardBean;
import com.zentetor.sdcx.entity.LoginBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;
import com.zentetor.sdcx.weigth.ListViewForScrollView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class WithdrawalActivity extends BaseActivity {
    private TextView tv_moneyBlance, tv_withdrawalFee, tv_add_card, tv_withdrawalFee1,tv_no;
    private EditText et_money;
    private CheckBox cb_agreement;
    private String money;
    private LoginBean loginBean;
    /**
     * Stays null until a card list loads or a row is tapped, and submit refuses to post while it
     * is null; every list load resets it to the first card's id.
     */
    private Long bankId;
    private ScrollView sv;
    private ListViewForScrollView lv_list;
    private BankCardAdapter adapter;
    /**
     * The last card list parsed from the server; item clicks index into it, so it must be the same
     * list handed to adapter.loadData.
     */
    private List<BankCardBean> list;

    @Override
    protected void onResume() {
        super.onResume();
        bankcard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal);
        setTitle("提现");
        setBack();
        initView();

    }


    private void initView() {
        TextView tv_right = (TextView) findViewById(R.id.base_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_no = (TextView) findViewById(R.id.tv_no);
        sv = (ScrollView) findViewById(R.id.sv);
        et_money = (EditText) findViewById(R.id.et_money);
        tv_moneyBlance = (TextView) findViewById(R.id.tv_moneyBlance);
        tv_add_card = (TextView) findViewById(R.id.tv_add_card);
        tv_withdrawalFee = (TextView) findViewById(R.id.tv_withdrawalFee);
        tv_withdrawalFee1 = (TextView) findViewById(R.id.tv_withdrawalFee1);
        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
        lv_list = (ListViewForScrollView) findViewById(R.id.lv_list);
        adapter = new BankCardAdapter(this);
        lv_list.setAdapter(adapter);
        // When no bean is stored, the balance and fee texts keep their layout defaults and the
        // fill-all-balance link does nothing.
        loginBean = (LoginBean) Utils.getBeanFromSp(this, "userinfo", "login");
        if (loginBean != null) {
            tv_moneyBlance.setText("可提现金额￥" + loginBean.getMoneyBlance());
            tv_withdrawalFee.setText("3.每笔提现需支付手续费" + loginBean.getWithdrawalFee() + "元,由支付平台收取");
            tv_withdrawalFee1.setText("3.每笔提现需支付手续费" + loginBean.getWithdrawalFee() + "元,由支付平台收取");

        }
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The static index is set before notifyDataSetChanged so the redraw sees the new
                // selection.
                Constant.selectedCard = position;
                adapter.notifyDataSetChanged(); // 会在主线程刷新
                bankId = list.get(position).getId();
            }
        });
        findViewById(R.id.tv_agreement_borrow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewPathActivity.title = "合作伙伴协议";
                WebViewPathActivity.path = SysConfig.getURL("article/page/AGREEMENT/AGREEMENT/hzhb");
                startActivity(new Intent(WithdrawalActivity.this, WebViewPathActivity.class));
            }
        });
        findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the agreement label flips the checkbox, the same as tapping the box
                // itself.
                boolean checked = cb_agreement.isChecked();
                if (!checked) {
                    cb_agreement.setChecked(true);
                } else {
                    cb_agreement.setChecked(false);
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithdrawalActivity.this, WithdrawalRecordActivity.class));
            }
        });
        tv_add_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithdrawalActivity.this, BankCardAddActivity.class));
            }
        });
        findViewById(R.id.tv_all_moneyBlance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginBean != null && !TextUtils.isEmpty(loginBean.getMoneyBlance())) {
                    et_money.setText(loginBean.getMoneyBlance());
                }
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: agreement first, then a non-empty amount, then a selected
                // card. The amount is checked only for emptiness and is sent as typed.
                if (cb_agreement.isChecked()) {
                    money = et_money.getText().toString();
                    if (TextUtils.isEmpty(money)) {
                        Utils.toastMSG(WithdrawalActivity.this, "请输入提现金额");
                    } else if (bankId == null) {
                        Utils.toastMSG(WithdrawalActivity.this, "请选择到账的银行卡");
                    } else {
                        withdrawal_save();
                    }


                } else {
                    Utils.toastMSG(WithdrawalActivity.this, "请勾选并同意合作伙伴协议");
                }

            }
        });
    }

    public void bankcard() {
        GetRequest request = OkGo.get(SysConfig.getURL("bankcard")).tag(this);
        request.execute(new DialogCallback<String>(this, String.class) {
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

    public void withdrawal_save() {
        // Both values go as form parameters; bankId is turned into text and is non-null here
        // because the submit handler checks it first.
        PostRequest request = OkGo.post(SysConfig.getURL("withdrawal/save")).tag(this).params("money", money).params("bankId", bankId + "");

        request.execute(new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "提现");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }


    /**
     * The body is cast to String and parsed as ReturnInfo. On "success" the list tag rebuilds the
     * card list and the withdrawal tag opens the success screen. On "unkonw" a withdrawal is
     * treated as a success, while a list load toasts the content and closes this screen. Any other
     * type shows the failure screen for a duplicate-order message, or otherwise toasts the
     * content.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo json = gson.fromJson((String) body, ReturnInfo.class);
        String type = json.getType();
        if ("success".equals(type)) {
            if (tag.equals("列表")) {
                // The content object is serialised back to JSON and parsed again, because Gson has
                // already turned it into generic maps.
                list = Utils.fromJsonList(gson.toJson(json.getContent()), BankCardBean.class);
                if(list!=null&&list.size()>0){
                    // For example, with 4 saved cards the add-card link is hidden, and with 3 it
                    // shows again.
                    if (list.size()>=4) {
                        tv_add_card.setVisibility(View.GONE);
                    }else {
                        tv_add_card.setVisibility(View.VISIBLE);
                    }
                    // The first card is preselected each time, so a submit straight after loading
                    // uses list.get(0).
                    Constant.name=list.get(0).getName();
                    bankId=list.get(0).getId();
                    Constant.selectedCard = 0;
                    tv_no.setVisibility(View.GONE);
                    lv_list.setVisibility(View.VISIBLE);
                    adapter.loadData(list);
                }else{
                    tv_no.setVisibility(View.VISIBLE);
                    lv_list.setVisibility(View.GONE);
                }
                // Scrolls back to the top after the list view's height may have changed.
                sv.smoothScrollTo(0, 0);
                sv.setFocusable(true);
            } else if ("提现".equals(tag)) {
                // WithdrawalSuccessActivity reads this static value instead of an intent extra, so
                // it must be set before startActivity.
                Constant.withdrawalResult = "success";
                startActivity(new Intent(this, WithdrawalSuccessActivity.class));
                finish();

            }

        } else if ("unkonw".equals(type)) {
            if ("提现".equals(tag)) {
                Constant.withdrawalResult = "success";
                startActivity(new Intent(this, WithdrawalSuccessActivity.class));
                finish();

            } else {
                if (!TextUtils.isEmpty((String) json.getContent())) {
                    Utils.toastMSG(this, (String) json.getContent());
                }
                finish();
            }

        } else {
            if (!TextUtils.isEmpty((String) json.getContent())) {
                if (((String) json.getContent()).contains("疑似重复提交订单")) {
                    Constant.withdrawalResult = "error";
                    // This screen is not finished here, so going back returns to the form with the
                    // amount still filled in.
                    startActivity(new Intent(this, WithdrawalSuccessActivity.class));

                } else {
                    Utils.toastMSG(this, (String) json.getContent());
                }
            }
        }
    }

}
