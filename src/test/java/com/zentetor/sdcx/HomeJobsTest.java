/*
 * Drives the home screen, the products tab, the article list and a few small screens through
 * Robolectric against the BackendServer that AppTest starts for each test. It checks what a user
 * would see: list rows, dialogs, toasts and started activities. Each test builds a screen with
 * start or home, then runs the main looper through waitFor or settle until okhttp's replies have
 * landed, and only then asserts. Some tests change the server's data or settings JSON before the
 * screen is built, so the change is already in place for the first request. The Asking subclass
 * records which callbacks BasePermissionsActivity makes.
 */
package com.zentetor.sdcx;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.LoanProductBean;
import com.zentetor.sdcx.entity.LoanStrategyBean;
import com.zentetor.sdcx.ui.BasePermissionsActivity;
import com.zentetor.sdcx.ui.ContentActivity;
import com.zentetor.sdcx.ui.LoanStrategyActivity;
import com.zentetor.sdcx.ui.LoginActivity;
import com.zentetor.sdcx.ui.MainActivity;
import com.zentetor.sdcx.ui.StipsActivity;
import com.zentetor.sdcx.ui.WebViewPathActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and products: H1-H7, R10, G8. */
public class HomeJobsTest extends AppTest {

    @Before
    public void grantStorage() {
        // storage and camera granted, so the main screen asks for nothing and only the screens' own starts are seen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The showing dialog that holds a view with this id, or null. */
    private static Dialog dialogWith(int id) {
        // The shown-dialogs list can still hold dialogs that have since closed, which is why
        // isShowing is checked. When several dialogs match, the first one in shown order is
        // returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** The stand-in's data file and its settings (package-private JSON), changed by a test only. */
    private JsonObject data() {
        // This reads the server's private field by reflection. Tests change the returned JSON
        // before they start a screen, so the change must come before the first request that reads
        // it.
        return ReflectionHelpers.getField(server, "data");
    }

    private JsonObject settings() {
        return ReflectionHelpers.getField(server, "settings");
    }

    /**
     * Rows of the product lists are LoanProductBean and rows of the article lists are
     * LoanStrategyBean. A row of any other type makes the cast throw ClassCastException, which
     * fails the test.
     */
    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            out.add(o instanceof LoanProductBean ? ((LoanProductBean) o).getName() : ((LoanStrategyBean) o).getTitle());
        }
        return out;
    }

    /**
     * An unset adapter counts as 0 rows, so the count can be polled from the moment the screen is
     * built.
     */
    private static int count(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /**
     * This returns once the product list has at least one row. Other startup requests, such as the
     * version check, may still be in flight, which is why some tests call settle afterwards.
     */
    private MainActivity home() throws Exception {
        MainActivity main = start(MainActivity.class);
        ListView products = main.findViewById(R.id.lv_loan_list);
        waitFor(() -> count(products) > 0);
        return main;
    }

    @Test
    public void h1_homeShowsAdOnceNoticesArticlesAndProducts() throws Exception {
        MainActivity main = home();
        Dialog ad = dialogWith(R.id.iv_img);
        assertNotNull(ad);
        // mTexts is the marquee view's private list, read by reflection; index 2 is the third
        // notice.
        List<String> notices = ReflectionHelpers.getField(main.findViewById(R.id.tv_ADMarquee), "mTexts");
        assertEquals("新用户注册即可查询信用报告", notices.get(2));
        // the newest three articles, the three most applied-for products
        assertEquals(Arrays.asList("征信查询次数多了怎么办", "如何看懂大数据信用报告", "逾期之后如何修复信用"), names(main.findViewById(R.id.lv_loan_strategy)));
        assertEquals(Arrays.asList("零花花", "闪电借", "安心贷"), names(main.findViewById(R.id.lv_loan_list)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_loan_strategy).getVisibility());
        // the installed version is the server's: no update prompt
        settle();
        // The update prompt is the dialog holding btn_ok, while the ad dialog is found by iv_img.
        assertNull(dialogWith(R.id.btn_ok));
        // a tap on the ad opens its page
        ad.findViewById(R.id.iv_img).performClick();
        // The tap closes the ad dialog as well as starting the page.
        assertFalse(ad.isShowing());
        assertEquals(WebViewPathActivity.class.getName(), next(main));
        // WebViewPathActivity.path is static, so it holds the URL of the last page handed over,
        // whichever screen set it.
        assertEquals(server.url + "article/page/AD/AD/ad", WebViewPathActivity.path);
        // the home built again shows no second ad
        home();
        assertNull(dialogWith(R.id.iv_img));
    }

    @Test
    public void h1_emptyIndexHidesAdAndSections() throws Exception {
        // Here the ad is an empty string and there are no articles. The products section still
        // shows, so its visibility is what the wait polls for.
        data().getAsJsonObject("index").addProperty("ad", "");
        data().add("articles", new JsonArray());
        MainActivity main = start(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.ll_loan_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_loan_strategy).getVisibility());
        assertNull(dialogWith(R.id.iv_img));
        // Constant.isShow keeps the true that AppTest.startServer set, since no ad was shown.
        assertTrue(Constant.isShow);
    }

    @Test
    public void h2_updatePromptWhenServerVersionDiffers() throws Exception {
        // The setting is changed before MainActivity is built, so the version check made at start
        // already sees a version that differs from the installed one.
        settings().addProperty("version", "1.1.0");
        start(MainActivity.class);
        waitFor(() -> dialogWith(R.id.btn_ok) != null);
        Dialog prompt = dialogWith(R.id.btn_ok);
        assertEquals("发现新版本是否更新？", ((TextView) prompt.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.btn_cancel).getVisibility());
        prompt.findViewById(R.id.btn_cancel).performClick();
        assertFalse(prompt.isShowing());

        // forced: no cancel, "立即更新" hands the download URL to a viewer
        settings().addProperty("forceAPP", true);
        MainActivity forced = start(MainActivity.class);
        waitFor(() -> dialogWith(R.id.btn_ok) != null);
        prompt = dialogWith(R.id.btn_ok);
        assertEquals(View.GONE, prompt.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, prompt.findViewById(R.id.tv_xian).getVisibility());
        prompt.findViewById(R.id.btn_ok).performClick();
        // getNextStartedActivity removes the intent it returns, so this intent can be read only
        // once.
        Intent view = shadowOf(forced).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url + "article/page/APP/APP/download", view.getDataString());
    }

    @Test
    public void h3_openArticleShowsItsContent() throws Exception {
        MainActivity main = home();
        ListView articles = main.findViewById(R.id.lv_loan_strategy);
        // Position and id 1 select the second of the three home articles listed in h1.
        articles.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewPathActivity.class.getName(), intent.getComponent().getClassName());
        WebViewPathActivity page = start(WebViewPathActivity.class, intent);
        assertEquals("资讯攻略", ((TextView) page.findViewById(R.id.base_title)).getText().toString());
        // The article is loaded from HTML carried in the intent, not from a URL, so the test reads
        // the last loadDataWithBaseURL call.
        String shown = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertEquals("<h3>如何看懂大数据信用报告</h3><p>重点看多头申请次数、逾期记录和法院执行信息。</p>", shown);
    }

    @Test
    public void h4_openProductAfterLogin() throws Exception {
        login("13800138000");
        // Both values are reset after login: selectedTab so that home opens on the home tab, and
        // path so that the wait can tell when this tap's reply has set it.
        Constant.selectedTab = 1;
        WebViewPathActivity.path = null;
        MainActivity main = home();
        ((ListView) main.findViewById(R.id.lv_loan_list)).performItemClick(null, 0, 0);
        waitFor(() -> WebViewPathActivity.path != null);
        // Row 0 is the first product, 零花花 in h1, which the server serves as product 3.
        assertEquals(server.url + "product/page/3", WebViewPathActivity.path);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewPathActivity.class.getName(), intent.getComponent().getClassName());
        WebViewPathActivity page = start(WebViewPathActivity.class, intent);
        assertEquals("产品详情", ((TextView) page.findViewById(R.id.base_title)).getText().toString());
        assertEquals(server.url + "product/page/3", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void h4_productNeedsLoginHereAndOnTheServer() throws Exception {
        // not logged in: the login screen, no request
        WebViewPathActivity.path = null;
        MainActivity main = home();
        ((ListView) main.findViewById(R.id.lv_loan_list)).performItemClick(null, 0, 0);
        // The login check runs before any request is sent, so next is read straight after the
        // click without waiting.
        assertEquals(LoginActivity.class.getName(), next(main));
        assertEquals("请先登录", toast());
        // the app thinks it is logged in but holds no session: the server's refusal is shown
        Constant.isLogin = true;
        // The reset means the wait below can only succeed on a toast caused by the server's
        // refusal, not on the earlier one.
        ShadowToast.reset();
        ((ListView) main.findViewById(R.id.lv_loan_list)).performItemClick(null, 0, 0);
        waitFor(() -> "请先登录".equals(toast()));
        settle();
        // null here means nothing started after the LoginActivity intent that was popped above.
        assertNull(next(main));
        assertNull(WebViewPathActivity.path);
    }

    @Test
    public void h4_productReplyAfterTheMainScreenIsGone() throws Exception {
        // This pops the intent the login screen started, so it cannot be taken later for one of
        // this test's own starts.
        next(login("13800138000"));
        // from the home tab and from the products tab
        for (int tab : new int[]{1, 2}) {
            Constant.selectedTab = tab;
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            // Tab 1 lists products in lv_loan_list, and tab 2 lists them in investment_listview.
            ListView list = c.get().findViewById(tab == 1 ? R.id.lv_loan_list : R.id.investment_listview);
            waitFor(() -> count(list) > 0);
            list.performItemClick(null, 0, 0);
            c.destroy(); // before the reply
            settle();
            // The reply arrives after destroy, and no screen is started from the destroyed
            // activity.
            assertNull(next(c.get()));
        }
    }

    @Test
    public void h5_productsTabTypesRefreshAndPaging() throws Exception {
        // "more products" on the home opens the main screen on the products tab
        click(home(), R.id.rl_loan_list);
        // The tap sets selectedTab to 2, and the MainActivity built next opens on that tab.
        assertEquals(2, Constant.selectedTab);
        MainActivity main = start(MainActivity.class);
        ListView list = main.findViewById(R.id.investment_listview);
        waitFor(() -> count(list) == 3);
        assertEquals(Arrays.asList("闪电借", "信用钱包", "精英贷"), names(list));
        click(main, R.id.tv_guarantee);
        waitFor(() -> count(list) == 2);
        assertEquals(Arrays.asList("安心贷", "精英贷"), names(list));
        click(main, R.id.tv_mortgage);
        waitFor(() -> names(list).equals(Arrays.asList("零花花", "信用钱包")));
        click(main, R.id.tv_zqzr);
        waitFor(() -> names(list).equals(Arrays.asList("闪电借", "零花花")));
        // productType follows the last product type chosen: easy after tv_zqzr.
        assertEquals("easy", Constant.productType);

        // scrolled to the end: page 2 is empty, the list stays and the end is told
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScroll(list, 0, 2, 2);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> "亲，已经到底了!".equals(toast()));
        // Page 2 comes back empty, so the two rows already shown stay.
        assertEquals(2, count(list));

        // pull to refresh loads page 1 afresh, without doubling rows
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.swipe_refresh), "mListener").onRefresh();
        // The spinner is already off before the reload's reply has arrived.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).isRefreshing());
        settle();
        // The list still has two rows, not four, because the refresh replaced page 1 instead of
        // appending to it.
        assertEquals(Arrays.asList("闪电借", "零花花"), names(list));

        // a tap needs a login here too
        list.performItemClick(null, 1, 1);
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    @Test
    public void h6_allArticles() throws Exception {
        MainActivity main = home();
        click(main, R.id.rl_loan_strategy);
        assertEquals(LoanStrategyActivity.class.getName(), next(main));
        LoanStrategyActivity all = start(LoanStrategyActivity.class);
        ListView list = all.findViewById(R.id.lv_data);
        // The full list has four articles, where the home screen shows the newest three.
        waitFor(() -> count(list) == 4);
        assertEquals("网贷申请前要注意什么", names(list).get(3));
        list.performItemClick(null, 3, 3);
        Intent intent = shadowOf(all).getNextStartedActivity();
        assertEquals(WebViewPathActivity.class.getName(), intent.getComponent().getClassName());
        // The article's HTML travels as the content extra, which WebViewPathActivity shows as in
        // h3.
        assertTrue(intent.getStringExtra("content").startsWith("<h3>网贷申请前要注意什么</h3>"));
    }

    @Test
    public void h7_thirdTileShowsComingSoon() throws Exception {
        MainActivity main = home();
        // settle lets every startup request land first, so no dialog appears after the tap.
        settle();
        click(main, R.id.iv_jtbg);
        Dialog soon = dialogWith(R.id.tv_ok);
        assertNotNull(soon);
        // The tile opens only the dialog and starts no screen.
        assertNull(next(main));
        soon.findViewById(R.id.tv_ok).performClick();
        assertFalse(soon.isShowing());
    }

    @Test
    public void r10_contentAndStipsShowTheirExtras() {
        ContentActivity content = start(ContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("content", "先查征信再借款"));
        assertEquals("先查征信再借款", ((TextView) content.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("攻略详情", ((TextView) content.findViewById(R.id.base_title)).getText().toString());
        StipsActivity tips = start(StipsActivity.class, new Intent(RuntimeEnvironment.getApplication(), StipsActivity.class).putExtra("msg", "认证失败"));
        assertEquals("认证失败", ((TextView) tips.findViewById(R.id.tv_msg)).getText().toString());
        click(tips, R.id.tv_ok);
        // tv_ok finishes the tips screen.
        assertTrue(tips.isFinishing());
    }

    /** A screen of the app that asks for permissions, recording what it is told. */
    public static class Asking extends BasePermissionsActivity {
        /**
         * Callbacks in the order they were made, each written as ok or fail followed by the
         * request code.
         */
        final List<String> told = new ArrayList<>();

        @Override
        public void permissionSuccess(int requestCode) {
            told.add("ok" + requestCode);
        }

        @Override
        public void permissionFail(int requestCode) {
            told.add("fail" + requestCode);
        }
    }

    @Test
    public void g8_requestPermissionReportsAtOnceOrAfterAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Asking a = start(Asking.class);
        a.requestPermission(new String[]{Manifest.permission.CAMERA}, 7);
        // Everything asked for is already granted, so success is reported at once and no system
        // request is made, as the next line checks.
        assertEquals(Arrays.asList("ok7"), a.told);
        assertNull(shadowOf(a).getLastRequestedPermission());

        // only the missing one is asked for; the answer is reported under the request's code
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        a.requestPermission(both, 8);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(8, asked.requestCode);
        // CAMERA is granted, so only RECORD_AUDIO goes into the system request.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // Code 9 is not this request's code, so it adds nothing to told.
        a.onRequestPermissionsResult(9, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The same permission is denied and then granted under code 8, giving fail8 and then ok8.
        a.onRequestPermissionsResult(8, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        a.onRequestPermissionsResult(8, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        a.onRequestPermissionsResult(8, new String[0], new int[0]); // the request was cancelled
        assertEquals(Arrays.asList("ok7", "fail8", "ok8", "fail8"), a.told);
    }

    @Test
    public void homeWithoutServerToastsTheFailure() throws Exception {
        // The port is closed before the first request, so every request the home screen sends
        // fails.
        server.stop();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> "网络连接失败，请检查网络".equals(toast()));
        // With no reply, ll_loan_list stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ll_loan_list).getVisibility());
        assertNull(dialogWith(R.id.iv_img));
    }
}
