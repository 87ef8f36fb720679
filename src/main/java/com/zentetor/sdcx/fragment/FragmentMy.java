/*
 * Runs the account screen. On every resume it fills the name, mobile, avatar and agent rows from
 * the login bean cached in shared preferences under "userinfo"/"login", then asks the customer
 * endpoint for a fresh copy. Row clicks open settings, web pages, the agent screens, a QQ chat or
 * a tab of the main activity. Tapping the avatar opens a gallery/camera popup; the chosen photo is
 * framed, compressed, Base64-encoded into picStr and uploaded. All three network calls end in
 * handleResponse, which dispatches on a label string and writes results back into the cached bean.
 */
package com.zentetor.sdcx.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.squareup.picasso.Picasso;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.AppManager;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.BaseBean;
import com.zentetor.sdcx.entity.LoginBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.NoDialogCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.ui.AgentActivity;
import com.zentetor.sdcx.ui.AgentRegisterActivity;
import com.zentetor.sdcx.ui.LoginActivity;
import com.zentetor.sdcx.ui.MainActivity;
import com.zentetor.sdcx.ui.Setting;
import com.zentetor.sdcx.ui.WebViewPathActivity;
import com.zentetor.sdcx.utils.AndroidChengjingshiUtils;
import com.zentetor.sdcx.utils.Base64Coder;
import com.zentetor.sdcx.utils.Utils;
import com.zentetor.sdcx.weigth.MyPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The fragment is its own click listener, so the single onClick switch serves every view
 * registered in initView; the avatar popup uses a separate anonymous listener.
 */
public class FragmentMy extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onAttach, which runs before onCreateView and onResume, and used as the Context
     * for every view, preference, toast and network call below.
     */
    private Activity mActivity;
    private View rootView;
    private ImageView iv_head;
    private TextView tv_username;
    private TextView tv_mobile;
    private RelativeLayout rl_agent;
    private TextView tv_1;
    private MyPopupWindow menuWindow;
    /**
     * Both are filled by the photo callback just before putBytes runs; bitmapHead is put on screen
     * only after the upload reply reports success.
     */
    private Bitmap bitmapHead;
    private String picStr;

    /**
     * Passed to GalleryFinal; the shared result callback does not check them, so camera and
     * gallery results are handled identically.
     */
    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The bean is null when nothing is cached; the views then keep their layout defaults, but
        // getCustomer still runs.
        LoginBean bean = (LoginBean) Utils.getBeanFromSp(mActivity, "userinfo", "login");
        if (bean != null) {
            tv_username.setText("欢迎您， " + bean.getUsername());
            tv_mobile.setText(bean.getMobile());
            // The default photo serves both while loading and when the load fails, and the circle
            // transform crops the avatar to a round image.
            Picasso.with(mActivity)
                    .load(bean.getAvatar())
                    .placeholder(R.mipmap.my_photo)
                    .error(R.mipmap.my_photo)
                    .transform(new Utils.CircleTransform())
                    .into(iv_head);
            // The agent row and tv_1 are always shown or hidden together.
            if (bean.isAgent()) {
                rl_agent.setVisibility(View.VISIBLE);
                tv_1.setVisibility(View.VISIBLE);
            } else {
                rl_agent.setVisibility(View.GONE);
                tv_1.setVisibility(View.GONE);
            }

        }

        // handleResponse saves the refreshed bean without touching the views, so the new data
        // appears only on the next resume.
        getCustomer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        // Records this screen's activity in the shared Constant field.
        Constant.nowContext = mActivity;
        initView();
        return rootView;
    }

    private void initView() {
        new AndroidChengjingshiUtils(mActivity).setImmerseLayout(
                rootView.findViewById(R.id.base_top), true);
        tv_username = (TextView) rootView.findViewById(R.id.tv_username);
        tv_mobile = (TextView) rootView.findViewById(R.id.tv_mobile);
        iv_head = (ImageView) rootView.findViewById(R.id.iv_head);
        rl_agent = (RelativeLayout) rootView.findViewById(R.id.rl_agent);
        tv_1 = (TextView) rootView.findViewById(R.id.tv_1);

        tv_username.setOnClickListener(this);

        iv_head.setOnClickListener(this);

        rootView.findViewById(R.id.btn_exit).setOnClickListener(this);
        rootView.findViewById(R.id.rl_swhz).setOnClickListener(this);
        rootView.findViewById(R.id.rl_about).setOnClickListener(this);
        rootView.findViewById(R.id.rl_guidelines).setOnClickListener(this);
        rootView.findViewById(R.id.rl_syxy).setOnClickListener(this);
        rootView.findViewById(R.id.rl_qq).setOnClickListener(this);
        rootView.findViewById(R.id.rl_wx).setOnClickListener(this);
        rootView.findViewById(R.id.rl_transaction_record).setOnClickListener(this);

        rl_agent.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Each case either opens a screen, starts a network call or shows the photo picker.
        switch (v.getId()) {
            case R.id.tv_username:
                Intent it1 = new Intent(mActivity, Setting.class);
                startActivity(it1);
                break;

            case R.id.btn_exit:
                logOut();
                break;
            case R.id.iv_head:
                ShowPickDialog();
                break;
            case R.id.rl_guidelines:
                // WebViewPathActivity takes its title and URL from static fields, so both must be
                // set before startActivity; the same order is kept in each web-page case below.
                WebViewPathActivity.title = "帮助中心";
                WebViewPathActivity.path = SysConfig.getURL("article/help");
                startActivity(new Intent(mActivity, WebViewPathActivity.class));
                break;
            case R.id.rl_syxy:
                WebViewPathActivity.title = "隐私政策";
                WebViewPathActivity.path = SysConfig.getURL("article/page/AGREEMENT/AGREEMENT/yszc");
                startActivity(new Intent(mActivity, WebViewPathActivity.class));
                break;
            case R.id.rl_swhz:
                WebViewPathActivity.title = "商务合作";
                WebViewPathActivity.path = SysConfig.getURL("article/page/ABOUT_US/ABOUT_US/business");
                startActivity(new Intent(mActivity, WebViewPathActivity.class));
                break;
            case R.id.rl_about:
                WebViewPathActivity.title = "关于我们";
                WebViewPathActivity.path = SysConfig.getURL("article/page/ABOUT_US/ABOUT_US/aboutUs");
                startActivity(new Intent(mActivity, WebViewPathActivity.class));
                break;
            case R.id.rl_wx:
                WebViewPathActivity.title = "微信客服";
                WebViewPathActivity.path = SysConfig.getURL("article/page/ABOUT_US/ABOUT_US/WEIXIN");
                startActivity(new Intent(mActivity, WebViewPathActivity.class));
                break;
            case R.id.rl_agent:
                // Reads the cached bean again; a customer type of "agent" opens the agent screen,
                // any other type opens registration, and a null bean does nothing.
                LoginBean bean = (LoginBean) Utils.getBeanFromSp(mActivity, "userinfo", "login");
                if (bean != null) {
                    if ("agent".equals(bean.getCustomerType())) {
                        startActivity(new Intent(mActivity, AgentActivity.class));
                    } else {
                        startActivity(new Intent(mActivity, AgentRegisterActivity.class));
                    }

                }

                break;
            case R.id.rl_qq:
                if (Utils.isQQClientAvailable(mActivity)) {
                    // The QQ number comes from the cached bean and is placed into the mqqwpa chat
                    // URI; nothing happens if no bean is cached.
                    bean = (LoginBean) Utils.getBeanFromSp(mActivity, "userinfo", "login");
                    if (bean != null) {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + bean.getQq() + "&version=1";//uin是发送过去的qq号码
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }

                } else {
                    Utils.toastMSG(mActivity, "请先安装qq");
                }
                break;
            case R.id.rl_transaction_record:
                // Sets the shared tab index to 3 before starting MainActivity.
                Constant.selectedTab = 3;
                Intent it = new Intent(mActivity, MainActivity.class);
                startActivity(it);

                break;
            default:
                break;
        }

    }

    private void ShowPickDialog() {
        // The popup is dismissed first on any button; the first button opens single-photo gallery
        // selection and the second the camera, both reporting to the same callback.
        menuWindow = new MyPopupWindow(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.btn_one:
                        GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, mOnHanlderResultCallback);
                        break;
                    case R.id.btn_two:
                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA, mOnHanlderResultCallback);
                        break;
                    default:
                        break;
                }
            }
        }, "从相册中获取", "拍  照");

        // The exit button only serves as the anchor view; the popup is placed at the bottom centre
        // with no offset.
        menuWindow.showAtLocation((View) rootView.findViewById(R.id.btn_exit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void getCustomer() {
        // GET on the customer endpoint without a dialog; success goes to handleResponse under the
        // user-info label, errors to the shared HTTP error handler after the base callback.
        OkGo.<String>get(SysConfig.getURL("customer/customer"))
                .tag(this)
                .execute(new NoDialogCallback<String>(mActivity, String.class)  {
                    @Override
                    public void onSuccess(String resultInfo, Call call, Response response) {
                        handleResponse(resultInfo, call, response, "用户信息");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception exception) {
                        super.onError(call, response, exception);
                        HttpErrorCallback.handleError(call, response, exception);
                    }

                });
    }

    public void putBytes() {

        // Sends picStr as the base64Img form field, so picStr must be filled first, which the
        // photo callback does right before calling this.
        OkGo.<String>post(SysConfig.getURL("customer/uploadAvatar"))
                .tag(this)
                .params("base64Img", picStr)
                .execute(new NoDialogCallback<String>(mActivity, String.class)  {
                    @Override
                    public void onSuccess(String resultInfo, Call call, Response response) {
                        handleResponse(resultInfo, call, response, "更换头像");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception exception) {
                        super.onError(call, response, exception);
                        //输出错误信息
                        HttpErrorCallback.handleError(call, response, exception);
                    }

                });
    }

    public void logOut() {
        // DELETE on the session endpoint, using DialogCallback where the other two calls use
        // NoDialogCallback; success clears local login state.
        OkGo.<String>delete(SysConfig.getURL("session"))
                .tag(this)
                .execute(new DialogCallback<String>(mActivity, String.class) {
                    @Override
                    public void onSuccess(String resultInfo, Call call, Response response) {
                        handleResponse(resultInfo, call, response, "退出登录");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception exception) {
                        super.onError(call, response, exception);
                        HttpErrorCallback.handleError(call, response, exception);
                    }

                });
    }

    /**
     * Dispatches on tag, so each caller's label must match one of these strings exactly;
     * an unknown label is ignored even on success. The body must be JSON with a "type" field, and
     * only "success" counts as success.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        // Casting body to String holds because all three callers pass the String body from OkGo.
        ReturnInfo info = gson.fromJson((String) body, ReturnInfo.class);
        if ("success".equals(info.getType())) {
            if (tag.equals("用户信息")) {
                // The content arrives as a generic Gson structure; serialising and parsing it
                // again converts it into a LoginBean.
                LoginBean bean = gson.fromJson(gson.toJson(info.getContent()), LoginBean.class);
                String url = bean.getAvatar();
                // Keeps the avatar path from "/upload" onward and puts the fixed server host in
                // front, so "/files/upload/p.jpg" becomes host plus "/upload/p.jpg"; a URL without
                // "/upload" is stored unchanged.
                if (!TextUtils.isEmpty(url) && url.indexOf("/upload") != -1) {
                    bean.setAvatar("http://app-server.example" + url.substring(url.indexOf("/upload"), url.length()));
                }
                Utils.saveBean2Sp(mActivity, bean, "userinfo", "login");
            } else if (tag.equals("更换头像")) {
                // The upload reply carries the new file path, which is rewritten the same way into
                // the cached bean's avatar.
                BaseBean bean = gson.fromJson(gson.toJson(info.getContent()), BaseBean.class);
                String url = bean.getFileUploadPath();
                if (!TextUtils.isEmpty(url)) {
                    LoginBean bean1 = (LoginBean) Utils.getBeanFromSp(mActivity, "userinfo", "login");
                    if (url.indexOf("/upload") != -1) {
                        bean1.setAvatar("http://app-server.example" + url.substring(url.indexOf("/upload"), url.length()));
                    }
                    Utils.saveBean2Sp(mActivity, bean1, "userinfo", "login");
                }
                // The locally framed bitmap is shown whether or not the reply held a path.
                iv_head.setImageBitmap(bitmapHead);
                Toast.makeText(mActivity, "修改成功", Toast.LENGTH_SHORT).show();
            } else if (tag.equals("退出登录")) {
                // Preferences and the login flag are cleared before the host check, so logout
                // state holds even when the fragment is already detached.
                Utils.canlneSP(mActivity, "userinfo");
                Constant.isLogin = false;
                // The host may be gone by the time the reply arrives.
                if (getActivity() == null) {
                    return;
                }
                startActivity(new Intent(mActivity, LoginActivity.class));
                // The login screen is started before the host activity is finished through
                // AppManager.
                AppManager.getAppManager().finishActivity(mActivity);
            }
        } else {
            // On failure the content field is treated as message text and shown only when
            // non-empty.
            if (!TextUtils.isEmpty((CharSequence) info.getContent()))
                Toast.makeText(mActivity, (CharSequence) info.getContent(), Toast.LENGTH_SHORT).show();
        }
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Only the first photo is used, matching the single-selection gallery and the camera's
            // single shot.
            String photoPath = resultList.get(0).getPhotoPath();
            Uri photoUri = Uri.fromFile(new File(photoPath));
            try {
                // The full image is decoded, then replaced by a framed 200 by 200 version, so the
                // upload size does not depend on the source resolution.
                bitmapHead = MediaStore.Images.Media.getBitmap(
                        mActivity.getContentResolver(), photoUri);
                bitmapHead = Utils.createFramedPhoto(200, 200, bitmapHead, 200);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 60 JPEG keeps the Base64 form field small.
                bitmapHead.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                byte[] bytes = stream.toByteArray(); // 转为byte数组
                // encodeLines yields Base64 split into lines, and the resulting string is what
                // putBytes sends.
                picStr = new String(Base64Coder.encodeLines(bytes));
                putBytes();

            } catch (IOException e) {
                e.printStackTrace();
                // A decode failure shows a toast and skips the upload, so picStr keeps its
                // previous value.
                Toast.makeText(mActivity, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Picker failures or cancellations show the library's message as a toast.
            Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };


}
