/*
 * Runs a pay-for-report flow. onCreate fetches the unit prices and shows the one that matches
 * Constant.type. The pay button posts Constant.orderId to order/pay and passes the returned
 * payload to the WeChat SDK as a PayReq, and onResume polls order/status. All three responses go
 * through handleResponse, which branches on the tag each caller passes. Constant.orderId and
 * Constant.type are read here but not assigned, so they must be set before this activity opens.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.AppManager;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.PaymentBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.NoDialogCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class PaymentActivity extends BaseActivity {
    /**
     * Created in onCreate with Constant.APP_ID and used only to send the PayReq built in the 支付
     * branch.
     */
    private IWXAPI api;
    private TextView tv_Price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        setTitle("支付");
        setBack();
        tv_Price = (TextView) findViewById(R.id.tv_Price);
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID, true);
        findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderPay();
            }
        });
        OrderPrice();
    }


    /**
     * 获取订单单价
     */
    public void OrderPrice() {
        OkGo.<String>get(SysConfig.getURL("order/price"))
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        //handle response
                        handleResponse(t, call, response, "获取单价");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * 订单支付
     */
    public void OrderPay() {
        // Concatenating with "" turns Constant.orderId into its text form whatever its type, so a
        // null id is sent as "null".
        OkGo.<String>post(SysConfig.getURL("order/pay"))
                .tag(this)
                .params("id", "" + Constant.orderId)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        //handle response
                        handleResponse(t, call, response, "支付");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * 订单支付状态
     */
    public void OrderStatus() {
        // Called from onResume, so it runs on the first start right after onCreate, while
        // OrderPrice may still be in flight. It runs again each time the activity comes back to
        // the foreground, for example after the payment app returns control. Unlike the other two
        // requests, it uses NoDialogCallback.
        OkGo.<String>post(SysConfig.getURL("order/status"))
                .tag(this)
                .params("id", "" + Constant.orderId)
                .execute(new NoDialogCallback<String>(this, String.class) {

                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        //handle response
                        handleResponse(t, call, response, "支付状态");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * The tag selects the branch and must match the strings the callers pass.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo result = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(result.getType())) {
            // The round trip through toJson turns whatever Gson built for content back into JSON,
            // so it can be read as a PaymentBean. For example, Constant.type "jtbg" shows
            // getBorrow() plus "元". A type other than xqbg, jjbg or jtbg leaves tv_Price
            // unchanged.
            if (tag.equals("获取单价")) {
                PaymentBean paymentBean = gson.fromJson(gson.toJson(result.content), PaymentBean.class);
                if ("xqbg".equals(Constant.type)) {
                    tv_Price.setText(paymentBean.getDetail() + "元");
                } else if ("jjbg".equals(Constant.type)) {
                    tv_Price.setText(paymentBean.getSimple() + "元");
                } else if ("jtbg".equals(Constant.type)) {
                    tv_Price.setText(paymentBean.getBorrow() + "元");
                }
            } else if ("支付".equals(tag)) {
                // Content must be a JSON object that holds a payLoad object. When payLoad is
                // absent, toJson(null) gives "null" and fromJson of that returns null, which leads
                // to the 商户出错啦 toast below.
                Map<String, Object> map = gson.fromJson(gson.toJson(result.content), HashMap.class);
                Map<String, Object> payLoadMap = gson.fromJson(gson.toJson(map.get("payLoad")), HashMap.class);
                String packages = "";
                if (payLoadMap != null) {
                    // package is read from the raw map because it is a Java keyword and cannot be
                    // a plain field name in PaymentBean. A missing key becomes the text "null".
                    packages = payLoadMap.get("package") + "";
                    PaymentBean paymentBean = gson.fromJson(gson.toJson(map.get("payLoad")), PaymentBean.class);
                    PayReq request = new PayReq();
                    //由自己的服务器返回一个json串来生成request对象
                    request.appId = paymentBean.getAppid();
                    request.partnerId = paymentBean.getPartnerid();
                    request.prepayId = paymentBean.getPrepayid();
                    request.packageValue = packages;
                    request.nonceStr = paymentBean.getNoncestr();
                    request.timeStamp = paymentBean.getTimestamp();
                    request.sign = paymentBean.getSign();
                    // The boolean that sendReq returns is not read. The payment outcome is checked
                    // by OrderStatus when this activity resumes.
                    api.sendReq(request);
                } else {
                    Utils.toastMSG(this, "商户出错啦！");
                }
            } else if ("支付状态".equals(tag)) {
                // initialize leaves the screen as it is and payFailure shows a toast. Every other
                // value is handled as paid, including a null content, which becomes "null" here.
                String status = "" + (String) result.content;
                if ("initialize".equals(status)) {//待支付

                } else if ("payFailure".equals(status)) {//支付失败
                    Utils.toastMSG(this, "支付失败");
                } else {//支付成功

                    // Maps the purchase type to the report kind: xqbg to detail, jjbg to simple
                    // and jtbg to borrow. These match the price getters used in the price branch.
                    // Any other type leaves TypePresentation as it was.
                    if ("xqbg".equals(Constant.type)) {
                        Constant.TypePresentation = "detail";
                    } else if ("jjbg".equals(Constant.type)) {
                        Constant.TypePresentation = "simple";
                    } else if ("jtbg".equals(Constant.type)) {
                        Constant.TypePresentation = "borrow";
                    }
                    // finish() removes this payment screen after MainActivity starts, so back
                    // cannot return to it.
                    Constant.selectedTab = 3;
                    this.startActivity(new Intent(this, MainActivity.class));
                    AppManager.getAppManager().finishAllActivity();
                    this.finish();
                }
            }
        } else {
            //失败提示
            if (!TextUtils.isEmpty((String) result.content)) {
                Utils.toastMSG(this, (String) result.content);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        OrderStatus();
    }
}
