/*
 * The home tab screen. onCreateView inflates the layout, wires the two lists and click targets,
 * and then fires the index request and the version check. All server replies, including the
 * product request sent when a product is tapped, go through handleResponse, which branches on a
 * tag string. The index reply fills the article and product lists, the marquee and a one-time ad
 * dialog. The product reply opens the url saved at tap time, and the version reply may show an
 * update dialog. Other screens get their inputs through static fields on Constant and
 * WebViewPathActivity that are set just before each startActivity.
 */
package com.zentetor.sdcx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.qualerix.utils.AndroidHelper;
import com.squareup.picasso.Picasso;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.HomeLoanStrategyAdapter;
import com.zentetor.sdcx.adapter.ReceiveVisitorsAdapter;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.LoanProductBean;
import com.zentetor.sdcx.entity.LoanStrategyBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.entity.Version;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.NoDialogCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.ui.LoanStrategyActivity;
import com.zentetor.sdcx.ui.LoginActivity;
import com.zentetor.sdcx.ui.MainActivity;
import com.zentetor.sdcx.ui.PresentationFillInfoActivity;
import com.zentetor.sdcx.ui.WebViewPathActivity;
import com.zentetor.sdcx.utils.AndroidChengjingshiUtils;
import com.zentetor.sdcx.utils.Utils;
import com.zentetor.sdcx.weigth.ADMarqueeTextView;
import com.zentetor.sdcx.weigth.ListViewForScrollView;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own click listener for the three report images and the two "more" rows registered in
 * initView, and dispatches on the view id.
 */
public class FragmentHome extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView before initView runs, because every findViewById in initView goes
     * through it.
     */
    private View rootView;
    private ADMarqueeTextView tv_ADMarquee;
    private ReceiveVisitorsAdapter adapter;
    private ImageView iv_img;
    /**
     * Captured in onAttach and used for dialogs, toasts and intents. The version branch of
     * handleResponse checks it for null.
     */
    private Activity mActivity;
    private ListViewForScrollView lv_loan_list;
    private ScrollView sv;
    /**
     * Id of the most recently tapped product. SendProduct appends it to the request path, so it
     * must be set before that call.
     */
    private long productTypeId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Publishes the host activity through the shared static so that code outside this fragment
        // can reach it.
        Constant.nowContext = getActivity();
        // initView must run before the requests so that the adapters, section layouts, marquee and
        // ScrollView exist when handleResponse touches them.
        initView();
        Index();
        // The version check runs alongside the index request. The replies may arrive in either
        // order, and each is handled independently by its tag.
        getVerson();
        return rootView;
    }

    private void initView() {
        AndroidChengjingshiUtils androidChengjingshiUtils = new AndroidChengjingshiUtils(getActivity());
        androidChengjingshiUtils.setImmerseLayout(rootView.findViewById(R.id.base_top), true);

        //设置标题
        TextView baseTitle = (TextView) rootView.findViewById(R.id.base_title);
        baseTitle.setText("闪电查询");
        tv_ADMarquee = (ADMarqueeTextView) rootView.findViewById(R.id.tv_ADMarquee);
        sv = (ScrollView) rootView.findViewById(R.id.sv);


        lv_loan_strategy = (ListViewForScrollView) rootView.findViewById(R.id.lv_loan_strategy);
        strategyAdapter = new HomeLoanStrategyAdapter(getActivity());
        lv_loan_strategy.setAdapter(strategyAdapter);

        lv_loan_list = (ListViewForScrollView) rootView.findViewById(R.id.lv_loan_list);
        adapter = new ReceiveVisitorsAdapter(getActivity());
        lv_loan_list.setAdapter(adapter);
        //下面两个模块用于控制数据为null时，模块的显示状态
        ll_loan_strategy = (LinearLayout) rootView.findViewById(R.id.ll_loan_strategy);
        ll_loan_list = (LinearLayout) rootView.findViewById(R.id.ll_loan_list);

        // position indexes straight into borrowingArticle, which is the same list handleResponse
        // passes to strategyAdapter.loadData. The null/size guard ignores taps before the index
        // reply has arrived.
        lv_loan_strategy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (borrowingArticle != null && borrowingArticle.size() > 0) {
                    // The title goes through the static field, while the article body goes in the
                    // intent extra "content".
                    WebViewPathActivity.title = "资讯攻略";
                    Intent intent = new Intent(getActivity(), WebViewPathActivity.class);
                    intent.putExtra("content", borrowingArticle.get(position).getContent());
                    startActivity(intent);
                }
            }
        });

        lv_loan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (borrowingProducts != null && borrowingProducts.size() > 0) {
                    // The id and url are kept in fields because SendProduct builds its path from
                    // the id. The product reply, handled later, opens the saved url.
                    productTypeId = borrowingProducts.get(position).getId();
                    url = borrowingProducts.get(position).getUrl();
                    // Only logged-in users send the product request. Otherwise the login screen
                    // opens and the tapped product is not requested.
                    if (Constant.isLogin) {
                        SendProduct();
                    } else {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        Utils.toastMSG(mActivity, "请先登录");
                    }
                }

            }
        });

        //设置点击事件
        rootView.findViewById(R.id.iv_xqbg).setOnClickListener(this);
        rootView.findViewById(R.id.iv_jjbg).setOnClickListener(this);
        rootView.findViewById(R.id.iv_jtbg).setOnClickListener(this);
        //查看更多
        rootView.findViewById(R.id.rl_loan_list).setOnClickListener(this);
        rootView.findViewById(R.id.rl_loan_strategy).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The two report images need a login and record their kind ("xqbg" or "jjbg") in
        // Constant.type before opening the form. iv_jtbg only shows the notice dialog, with or
        // without a login.
        switch (v.getId()) {
            case R.id.iv_xqbg:
                if (Constant.isLogin) {
                    Constant.type = "xqbg";
                    startActivity(new Intent(mActivity, PresentationFillInfoActivity.class));
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    Utils.toastMSG(mActivity, "请先登录");
                }
                break;
            case R.id.iv_jjbg:
                if (Constant.isLogin) {
                    Constant.type = "jjbg";
                    startActivity(new Intent(mActivity, PresentationFillInfoActivity.class));
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    Utils.toastMSG(mActivity, "请先登录");
                }
                break;
            case R.id.iv_jtbg:
                dialogQD();
                break;
            case R.id.rl_loan_list:
                // selectedTab picks the bottom navigation tab. It is set to 2 before MainActivity starts
                // so the list tab is the one shown.
                Constant.selectedTab = 2;
                startActivity(new Intent(mActivity, MainActivity.class));
                break;
            case R.id.rl_loan_strategy:
                startActivity(new Intent(mActivity, LoanStrategyActivity.class));
                break;


        }

    }

    /**
     * Section wrappers that handleResponse hides when the matching list in the index reply is null
     * or empty.
     */
    private LinearLayout ll_loan_strategy, ll_loan_list;

    /**
     * 对话框用来展示图片的
     *
     * @param adUr       广告图片地址
     * @param adClickUrl 点击图片后打开的地址
     */
    public void dialog(String adUr, final String adClickUrl) {

        // Cancelable, so the back key closes the ad as well as the close button.
        final Dialog dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCancelable(true);
        View inflate = View.inflate(mActivity, R.layout.dolog_img, null);
        iv_img = (ImageView) inflate.findViewById(R.id.iv_img);
        // Picasso loads the image asynchronously, so the dialog can appear before the picture
        // does. iv_img is replaced on each call.
        Picasso.with(mActivity).load(adUr).into(iv_img);
        iv_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                WebViewPathActivity.title = "介绍";
                // The click target goes through the static path field. adClickUrl is never null
                // here because handleResponse builds it by string concatenation.
                WebViewPathActivity.path = adClickUrl;
                startActivity(new Intent(mActivity, WebViewPathActivity.class));
            }
        });
        inflate.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * Not cancelable, so the back key is ignored and only the OK button closes the notice.
     */
    public void dialogQD() {
        final Dialog dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCancelable(false);
        View inflate = View.inflate(mActivity, R.layout.dolog_qidai, null);
        inflate.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(inflate);
        dialog.show();
    }


    /**
     * Url of the most recently tapped product. It is read when the product reply arrives, not when
     * the request is sent.
     */
    private String url;

    /**
     * The dialog is not cancelable. When isForceAPP is true the cancel button and its divider are
     * hidden, so opening downloadUrl through an ACTION_VIEW intent is the only way to close it.
     */
    public void dialogzz(final String downloadUrl, boolean isForceAPP) {
        final Dialog dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCancelable(false);
        View inflate = View.inflate(mActivity, R.layout.dialog_login, null);
        Button btn_cancel = (Button) inflate.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) inflate.findViewById(R.id.btn_ok);
        TextView tv_name = (TextView) inflate.findViewById(R.id.tv_name);
        TextView tv_xian = (TextView) inflate.findViewById(R.id.tv_xian);
        tv_name.setText("发现新版本是否更新？");
        btn_ok.setText("立即更新");
        btn_cancel.setText("稍后更新");

        if (isForceAPP) {
            btn_cancel.setVisibility(View.GONE);
            tv_xian.setVisibility(View.GONE);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
            tv_xian.setVisibility(View.VISIBLE);
        }


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(downloadUrl);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * 访问首页
     */
    public void Index() {
        // POSTs to the "index" endpoint. Tagging with this fragment lets OkGo cancel the request
        // by that tag.
        OkGo.<String>post(SysConfig.getURL("index"))
                .tag(this)
                .execute(new DialogCallback<String>(getActivity(), String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The "主页" tag selects the index branch of handleResponse.
                handleResponse(s, call, response, "主页");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The base callback's onError runs first, then the shared error handler.
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }

        });
    }

    /**
     * Unlike the other requests this is a GET, and its callback is built with mActivity rather
     * than getActivity().
     */
    public void getVerson() {
        OkGo.get(SysConfig.getURL("appdownload"))
                .tag(this)
                .execute(new NoDialogCallback<String>(mActivity, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "更新");

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);

            }


        });
    }

    /**
     * 首页
     */
    List<LoanStrategyBean> borrowingArticle;
    List<LoanProductBean> borrowingProducts;


    /**
     * 建议总结
     */
    HomeLoanStrategyAdapter strategyAdapter;
    ListViewForScrollView lv_loan_strategy;

    /**
     * 产品选择
     */
    public void SendProduct() {
        // For productTypeId 12 the request goes to the "product" URL followed by "/12". The reply
        // selects the "数量" branch.
        OkGo.<String>post(SysConfig.getURL("product") + "/" + productTypeId)
                .tag(this)
                .execute(new DialogCallback<String>(getActivity(), String.class) {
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
     * tag chooses the branch: "主页" for the index, "数量" for a product, "更新" for the version. Any
     * other value does nothing on success.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        // The reply may arrive after the fragment has left its activity.
        if (getActivity() == null) {
            return;
        }
        // body is cast to String, which holds because all three callers use String callbacks. Any
        // type other than "success", including null, goes to the message branch.
        Gson gson = new Gson();
        // Gson throws JsonSyntaxException if the body is not valid JSON.
        ReturnInfo returnInfo = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(returnInfo.getType())) {
            if (tag.equals("主页")) {
                // Turning the content back into JSON lets it be re-read as a map, whatever object
                // type getContent returned.
                String json = gson.toJson(returnInfo.getContent());
                //主页处理
                HashMap hashMap = gson.fromJson(json, HashMap.class);
                // adUrl must be a JSON string or absent; any other JSON type makes this cast throw
                // ClassCastException.
                String adUrl = (String) hashMap.get("adUrl");
                // Concatenating with "" turns a missing adClickUrl into the four-letter string
                // "null" rather than a null reference.
                String adClickUrl = hashMap.get("adClickUrl") + "";

                //广告
                if (!TextUtils.isEmpty(adUrl) && Constant.isShow) {
                    Constant.isShow = false;
                    dialog(adUrl, adClickUrl);
                }

                List<String> horseRaceLamp = Utils.fromJsonList(gson.toJson(hashMap.get("horseRaceLamp")), String.class);

                /**
                 * 资讯攻略
                 */
                borrowingArticle = Utils.fromJsonList(gson.toJson(hashMap.get("borrowingArticle")), LoanStrategyBean.class);
                borrowingProducts = Utils.fromJsonList(gson.toJson(hashMap.get("borrowingProducts")), LoanProductBean.class);

                // Each section shows only when its list has items. A reply with no articles hides
                // the strategy section, and its adapter keeps whatever it had before.
                if (borrowingArticle != null && borrowingArticle.size() > 0) {
                    ll_loan_strategy.setVisibility(View.VISIBLE);
                    strategyAdapter.loadData(borrowingArticle);
                } else {
                    ll_loan_strategy.setVisibility(View.GONE);
                }
                if (borrowingProducts != null && borrowingProducts.size() > 0) {
                    ll_loan_list.setVisibility(View.VISIBLE);
                    adapter.loadData(borrowingProducts);
                } else {
                    ll_loan_list.setVisibility(View.GONE);
                }


                // The marquee is configured only when there are texts. Otherwise it is left as it
                // was.
                if (horseRaceLamp != null && horseRaceLamp.size() > 0) {
                    tv_ADMarquee.setSpeed(3);
                    tv_ADMarquee.setInterval(1500);
                    tv_ADMarquee.setFrontColor(Color.parseColor("#666666"));
                    tv_ADMarquee.setBackColor(Color.BLACK);
                    tv_ADMarquee.setTexts(horseRaceLamp);
                }
                // Scrolls back to the top once the lists are filled, so the page opens at its
                // start after the lists change height.
                sv.smoothScrollTo(0, 0);
                sv.setFocusable(true);

            } else if (tag.equals("数量")) {
                // The reply content is not read; success alone opens the url saved when the
                // product was tapped.
                WebViewPathActivity.title = "产品详情";
                WebViewPathActivity.path = url;
                startActivity(new Intent(getActivity(), WebViewPathActivity.class));
            } else if (tag.equals("更新")) {
                if (mActivity == null) {
                    return;
                }
                String json = gson.toJson(returnInfo.getContent());
                Version version = gson.fromJson(json, Version.class);
                // Compares the installed version string with "v" plus the server version. For
                // example, installed "v1.2.0" against server "1.2.0" matches and shows nothing,
                // while server "1.3.0" differs and shows the dialog. Any difference, including an
                // older server version, triggers it.
                String old = AndroidHelper.getApplicationVersionString(mActivity);
                if (version!=null){
                    if (old != null && !old.equals("v" + version.getVersion())) {
                        // Exceptions raised while building or showing the update dialog are caught
                        // and dropped, so the fragment continues without it.
                        try {
                            dialogzz(version.getUrl(), version.isForceAPP());
                        } catch (Exception e) {
                        }

                    }
                }
            }
        } else {
            // On a non-success reply the content is cast to CharSequence and shown as a short
            // toast when non-empty.
            if (!TextUtils.isEmpty((CharSequence) returnInfo.getContent())) {
                Toast.makeText(getActivity(), (CharSequence) returnInfo.getContent(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
