/*
 * Collects a name, an ID card number and a mobile number for a credit report order, checks them,
 * and posts a prepay request. The order id that comes back is stored in Constant.orderId before
 * PaymentActivity opens. The report kind comes from the static Constant.type, which is read in two
 * places: initView uses it to pick the titles and the type value sent to the server, and the
 * sample-link click uses it to pick the screen to open. The activity also registers with the
 * WeChat SDK and acts as its event handler: onNewIntent passes each new intent to
 * api.handleIntent, which calls back onReq or onResp. Server replies from OrderPrice go through
 * handleResponse, keyed by a tag string.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.utils.IdCardUtils;
import com.zentetor.sdcx.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

public class PresentationFillInfoActivity extends BaseActivity  implements View.OnClickListener ,IWXAPIEventHandler{


    /**
     * WeChat API handle, created and registered with Constant.APP_ID in initView. onNewIntent uses
     * it, so initView must have run in onCreate before any new intent arrives.
     */
    private IWXAPI api;
    private CheckBox cb_agreement;
    private TextView tv_title;
    private EditText et_name;
    private EditText et_idCard;
    private EditText et_mobile;
    private TextView tv_c;
    private TextView tv_cc;
    /**
     * Copies of the three inputs, taken when pay is clicked. OrderPrice sends these fields, not
     * the live text, so they are refreshed from the EditTexts before each order.
     */
    private String name;
    private String idCard;
    private String mobile;
    /**
     * Server-side report kind, derived from Constant.type in initView: "xqbg" gives "detail",
     * "jjbg" gives "simple" and "jtbg" gives "borrow". For any other value it stays null.
     */
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.persentation_fill_infos);
        setTitle("信用报告");
        setBack();
        initView();
    }

    private void initView() {
        api = WXAPIFactory.createWXAPI(PresentationFillInfoActivity.this, Constant.APP_ID,true);
        api.registerApp(Constant.APP_ID);
        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_c = (TextView) findViewById(R.id.tv_c);
        tv_cc = (TextView) findViewById(R.id.tv_cc);

        et_name = (EditText) findViewById(R.id.et_name);
        et_idCard = (EditText) findViewById(R.id.et_idCard);
        et_mobile = (EditText) findViewById(R.id.et_mobile);

        // Only the operator report ("jtbg") shows tv_cc; the detailed and simple reports hide it.
        if("xqbg".equals(Constant.type)){
            type = "detail";
            tv_title.setText("闪电详版报告查询");
            tv_c.setText("②  获取详版报告");
            tv_cc.setVisibility(View.GONE);
        }else if("jjbg".equals(Constant.type)){
            type = "simple";
            tv_title.setText("闪电简版报告查询");
            tv_c.setText("②  获取简版报告");
            tv_cc.setVisibility(View.GONE);
        }else if("jtbg".equals(Constant.type)){
            type = "borrow";
            tv_title.setText("闪电运营商报告查询");
            tv_c.setText("②  获取运营商报告");
            tv_cc.setVisibility(View.VISIBLE);
        }


        findViewById(R.id.tv_agreement_borrow).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);

        findViewById(R.id.tv_shili).setOnClickListener(this);
        findViewById(R.id.rl_pay).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Pay runs its checks in a fixed order and stops at the first failure with a toast:
            // agreement box, login, non-empty name, name format, non-empty ID card, then the ID
            // card check. Only when all of them pass is the order placed.
            case R.id.rl_pay:
                if(!cb_agreement.isChecked()){
                    Utils.toastMSG(this,"请勾选并同意征信报告查询协议");
                    return;
                }
                // A logged-out user is sent to LoginActivity and this screen is finished, so
                // anything typed here is dropped and the user has to reopen the form.
                if(!Constant.isLogin){
                    startActivity(new Intent(PresentationFillInfoActivity.this, LoginActivity.class));
                    Utils.toastMSG(PresentationFillInfoActivity.this, "请先登录");
                    finish();
                    return;
                }
                name = et_name.getText().toString();
                idCard = et_idCard.getText().toString();
                mobile = et_mobile.getText().toString();

                if(TextUtils.isEmpty(name)){
                    Utils.toastMSG(PresentationFillInfoActivity.this, "请输入您的真实姓名");
                    return;
                }
                // A true result from Utils.VerifyName is treated as a badly formed name.
                if(Utils.VerifyName(name)){
                    Utils.toastMSG(PresentationFillInfoActivity.this, "姓名格式不正确");
                    return;
                }
                if(TextUtils.isEmpty(idCard)){
                    Utils.toastMSG(PresentationFillInfoActivity.this, "请输入您的身份证号码");
                    return;
                }
                if (!IdCardUtils.verify(idCard)){
                    Utils.toastMSG(PresentationFillInfoActivity.this, "请输入正确的身份证号码");
                    return;
                }
                OrderPrice();

                break;
            case R.id.tv_agreement_borrow:
                WebViewPathActivity.title = "个人征信查询授权书";
                // WebViewPathActivity takes its title and URL from static fields, so both are
                // assigned before startActivity.
                WebViewPathActivity.path = SysConfig.getURL("article/page/AGREEMENT/AGREEMENT/zxxy");
                startActivity(new Intent(PresentationFillInfoActivity.this, WebViewPathActivity.class));
                break;
            // Tapping the agreement text toggles the check box: an unchecked box becomes checked
            // and the method returns early, while a checked box becomes unchecked.
            case R.id.tv_agreement:
                if(!cb_agreement.isChecked()){
                    cb_agreement.setChecked(true);
                    return;
                }
                cb_agreement.setChecked(false);
                break;
            // The sample link opens MyPresentationQueryNewActivity for the detailed and simple
            // reports and OperatorActivity for the operator report. In each case it passes the
            // Constant.type value as the extra "tagP".
            case R.id.tv_shili:
                if("xqbg".equals(Constant.type)){
                    intent = new Intent(PresentationFillInfoActivity.this, MyPresentationQueryNewActivity.class);
                    intent.putExtra("tagP","xqbg");
                }else if("jjbg".equals(Constant.type)){
                    intent = new Intent(PresentationFillInfoActivity.this, MyPresentationQueryNewActivity.class);
                    intent.putExtra("tagP","jjbg");
                }else if("jtbg".equals(Constant.type)){
                    intent = new Intent(PresentationFillInfoActivity.this, OperatorActivity.class);
                    intent.putExtra("tagP","jtbg");
                }else{
                    intent = null;
                }

                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current with the newest intent. handleIntent then hands any
		// WeChat payload it carries to onReq or onResp on this handler.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
        // The request type is matched against the SDK command constants, and any other type is
        // ignored.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                goToGetMsg();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
                Toast.makeText(this, "Launch From Weixin", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {

        int result;

        Toast.makeText(this, "openid = " + resp.openId, Toast.LENGTH_SHORT).show();
        // Only an authorization response carries a code, so the cast to SendAuth.Resp is guarded
        // by this type check.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Toast.makeText(this, "code = " + ((SendAuth.Resp) resp).code, Toast.LENGTH_SHORT).show();
        }
        // Maps the SDK result code to a message resource: ERR_OK gives success, user cancel gives
        // cancel, auth denied gives deny, and any other code gives unknown. The chosen resource id
        // is then shown as a long toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }


    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // The media object is taken to be a WXAppExtendObject, whose extInfo and filePath are read
        // below.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        // Builds one text from the description, extInfo and filePath, with a newline between each.
        StringBuffer msg = new StringBuffer();
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);
    }
    private void goToGetMsg() {
    }




    /**
     * 下单
     */
    public void OrderPrice(){
        // Posts the four fields to order/prePay, and tag(this) ties the request to this activity
        // in OkGo. Because type is joined to "", a null type is sent as the text "null". A
        // successful reply goes to handleResponse with the tag "生成订单"; a failure first runs the
        // callback's own error handling, then HttpErrorCallback.
        OkGo.<String>post(SysConfig.getURL("order/prePay"))
                .tag(this)
                .params("name", name)
                .params("idCard", idCard)
                .params("mobile", mobile)
                .params("type",""+type)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        PresentationFillInfoActivity.this.handleResponse(s, call, response,"生成订单");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }


    protected <T> void handleResponse(T body, Call call, Response response,String tag) {
        Gson gson = new Gson();
        // Assumes body is a String of JSON in ReturnInfo form.
        ReturnInfo returnInfo = gson.fromJson((String) body, ReturnInfo.class);

        // Only a reply whose type is "success" counts. For the "生成订单" tag, content is turned into
        // text, passed through Utils.splitString and stored in the static Constant.orderId, which
        // is set before PaymentActivity starts.
        if ("success".equals(returnInfo.getType())) {
            if(tag.equals("生成订单")){
                Constant.orderId = Utils.splitString(String.valueOf(returnInfo.content));
                startActivity(new Intent(PresentationFillInfoActivity.this, PaymentActivity.class));
            }
        }else{

            // Any other reply type shows content as a toast when it is non-empty; content is cast
            // to text for this.
            if(!TextUtils.isEmpty((CharSequence) returnInfo.getContent())){
                Utils.toastMSG(PresentationFillInfoActivity.this,(String) returnInfo.getContent() );
            }
        }

    }



}
