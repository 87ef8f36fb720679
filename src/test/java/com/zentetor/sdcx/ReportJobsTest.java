/*
 * Tests the credit-report flow against BackendServer: the order form, the payment screen, the
 * reports tab with its paging, the report screens, and the three carrier-authentication screens
 * with their SMS step. The helpers build on each other. loggedIn logs the ZS user in through the
 * login screen, and order fills in the form and returns the id the app keeps in Constant.orderId.
 * paid then marks that order successful in server.orders, and reports opens MainActivity on tab 3
 * for one report type. Tests set Constant fields before building a screen and read the results
 * after settle. Two tests point the carrier calls at a local HttpServer or at a closed port
 * through system properties.
 */
package com.zentetor.sdcx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zentetor.sdcx.adapter.QueryItemAdapter;
import com.zentetor.sdcx.adapter.QueryItemSanAdapter;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.fragment.FragmentPresentation;
import com.zentetor.sdcx.ui.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.net.*;
import java.util.concurrent.atomic.AtomicInteger;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Credit reports: ordering, paying, the reports tab, the report screens and carrier authentication. */
public class ReportJobsTest extends AppTest {
    /**
     * Two mobiles and one ID number are shared across the tests. ID passes the form's ID check,
     * while the same number with a different last digit fails it (see
     * r1_formIsCheckedBeforeTheOrder).
     */
    private static final String ZS = "13800138000", LS = "13900139000", ID = "110105198803120022";

    /**
     * The row view is built afresh from the adapter with a null convertView, rather than read from
     * the list's children.
     */
    private static String cell(ListView lv, int row, int... ids) {
        return text(lv.getAdapter().getView(row, null, lv), ids);
    }

    /**
     * A real row view is passed along with the position, so a click handler that reads the view
     * finds one.
     */
    private static void tap(ListView lv, int row) {
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    /**
     * Pops the next started intent and fails unless it targets cls. It returns the intent so the
     * test can start that screen with its extras; if nothing was started, getComponent throws
     * NullPointerException.
     */
    private static Intent started(Activity a, Class<?> cls) {
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return in;
    }

    /** zhangsan logged in; the screens the login opened are forgotten. */
    private void loggedIn() throws Exception {
        // The loop then drains every intent the login screen started, so later calls to started
        // and next see only what the test itself does.
        LoginActivity login = login(ZS);
        while (next(login) != null) ;
    }

    /** Orders a report of the kind (xqbg, jjbg, jtbg) for zhangsan through the form; the new order's id. */
    private long order(String kind) throws Exception {
        // The form reads the report kind from Constant.type. orderId is cleared so the wait below
        // can only see this order's id.
        Constant.type = kind;
        Constant.orderId = null;
        PresentationFillInfoActivity fi = start(PresentationFillInfoActivity.class);
        type(fi, R.id.et_name, "张三");
        type(fi, R.id.et_idCard, ID);
        type(fi, R.id.et_mobile, ZS);
        click(fi, R.id.tv_agreement);
        click(fi, R.id.rl_pay);
        waitFor(() -> Constant.orderId != null);
        // A created order leads on to the payment screen, and its intent is popped here.
        started(fi, PaymentActivity.class);
        // The app keeps the order id as a string, while server.orders is keyed by long.
        return Long.parseLong(Constant.orderId);
    }

    /** An order the test marks paid (the server then builds its report). */
    private long paid(String kind) throws Exception {
        long id = order(kind);
        // The status is written straight into the server's order; no payment is made.
        server.orders.get(id).status = "success";
        return id;
    }

    /** The main screen on the reports tab showing the kind; its order list. */
    private ListView reports(String kind) throws Exception {
        // TypePresentation picks the report type shown (detail or borrow) and selectedTab 3 picks
        // the reports tab. Both are set before MainActivity is built.
        Constant.TypePresentation = kind;
        Constant.selectedTab = 3;
        MainActivity main = start(MainActivity.class);
        settle();
        return main.findViewById(R.id.investment_listview);
    }

    /** The carrier form as a borrow row opens it, submitted with the carrier account. */
    private OperatorAActivity carrier(String phone, String pass) throws Exception {
        // The extras are the ones a borrow row passes, and phone is also the carrier account.
        return carrier(new Intent().putExtra("name", "张三").putExtra("idCard", ID).putExtra("mobile", phone), pass);
    }

    private OperatorAActivity carrier(Intent in, String pass) throws Exception {
        // The first settle lets the requests the form sends on start land before typing. The
        // second lets the submit and whatever follows it run to the end.
        OperatorAActivity oa = start(OperatorAActivity.class, in);
        settle();
        type(oa, R.id.et_pass, pass);
        click(oa, R.id.tv_agreement);
        click(oa, R.id.rl_pay);
        settle();
        return oa;
    }

    @Test
    public void r1_orderReport() throws Exception {
        loggedIn();
        long id = order("xqbg");
        backend.BackendServer.Order o = server.orders.get(id);
        // An xqbg order is stored with type detail and status initialize, along with the form's
        // name, ID and mobile.
        assertEquals("detail initialize 张三 " + ID + " " + ZS, o.type + " " + o.status + " " + o.name + " " + o.idCard + " " + o.mobile);
    }

    @Test
    public void r1_formIsCheckedBeforeTheOrder() throws Exception {
        // Not logged in: the agreement check comes before the login check, so the first toast is
        // about the agreement.
        Constant.type = "jjbg";
        PresentationFillInfoActivity fi = start(PresentationFillInfoActivity.class);
        click(fi, R.id.rl_pay);
        assertEquals("请勾选并同意征信报告查询协议", toast());
        click(fi, R.id.tv_agreement);
        click(fi, R.id.rl_pay);
        assertEquals("请先登录", toast());
        started(fi, LoginActivity.class);
        // After sending the user to login, the form finishes itself.
        assertTrue(fi.isFinishing());

        loggedIn();
        fi = start(PresentationFillInfoActivity.class);
        click(fi, R.id.tv_agreement);
        // Each case holds a name, an ID number and the toast expected. The name is checked before
        // the ID number, so zhang fails on its format even with a valid ID.
        String[][] cases = {{"", "", "请输入您的真实姓名"}, {"zhang", ID, "姓名格式不正确"}, {"张三", "", "请输入您的身份证号码"},
                {"张三", "110105198803120023", "请输入正确的身份证号码"}};
        for (String[] c : cases) {
            type(fi, R.id.et_name, c[0]);
            type(fi, R.id.et_idCard, c[1]);
            click(fi, R.id.rl_pay);
            assertEquals(c[2], toast());
        }
        // the mobile is left to the server
        type(fi, R.id.et_idCard, ID);
        // 12345 gets past the app's own checks and is refused by the server. So no order is stored
        // and no screen is started.
        type(fi, R.id.et_mobile, "12345");
        click(fi, R.id.rl_pay);
        settle();
        assertEquals("请输入正确的手机号码", toast());
        assertTrue(server.orders.isEmpty());
        assertNull(next(fi));
    }

    @Test
    public void r2_payThenTheReportsTab() throws Exception {
        loggedIn();
        long id = order("xqbg");
        // A controller is used so the test can pause and resume the screen; each resume checks the
        // order's status again.
        ActivityController<PaymentActivity> c = Robolectric.buildActivity(PaymentActivity.class).setup();
        PaymentActivity pay = c.get();
        settle();
        // The price is fetched from the server, hence the settle before reading it.
        assertEquals("19.9元", text(pay, R.id.tv_Price));
        click(pay, R.id.tv_pay);
        settle();
        // the pay request reached the WeChat SDK, which refuses it as the WeChat app is absent
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
        // The status is still initialize, so the resume starts nothing.
        c.pause().resume();
        settle();
        assertNull("unpaid stays", next(pay));
        // With payFailure, the failure toast shows and the screen stays open.
        server.orders.get(id).status = "payFailure";
        c.pause().resume();
        settle();
        assertEquals("支付失败", toast());
        assertNull(next(pay));
        assertFalse(pay.isFinishing());

        // With success, the app returns to MainActivity on the reports tab for the detail type,
        // and the payment screen finishes.
        server.orders.get(id).status = "success";
        c.pause().resume();
        settle();
        started(pay, MainActivity.class);
        assertEquals(3, Constant.selectedTab);
        assertEquals("detail", Constant.TypePresentation);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void r3_reportsTab() throws Exception {
        loggedIn();
        // One paid order and one unpaid one. The unpaid order was created last and is listed
        // first, so the list runs newest first.
        long done = paid("xqbg");
        order("xqbg");
        ListView lv = reports("detail");
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("待支付", cell(lv, 0, R.id.tv_statusMsg));
        assertEquals("已出报告", cell(lv, 1, R.id.tv_statusMsg));
        assertEquals("点击查看", cell(lv, 1, R.id.tv_zt));
        Activity main = (Activity) lv.getContext();
        // Tapping a finished report puts its order id in Constant.id and opens the report.
        tap(lv, 1);
        started(main, MyPresentationQueryNewActivity.class);
        assertEquals(done, Constant.id);
        // Constant.type is cleared so the next assertion shows that the unpaid row's tap set it
        // again.
        Constant.type = null;
        tap(lv, 0);
        started(main, PaymentActivity.class);
        assertEquals("xqbg", Constant.type);

        // tv_guarantee switches to another report type, for which this user has no orders, so
        // tv_no shows.
        click(main, R.id.tv_guarantee);
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no).getVisibility());
    }

    @Test
    public void r3_pagingAndRefresh() throws Exception {
        loggedIn();
        long first = order("xqbg");
        for (int i = 0; i < 10; i++) order("xqbg");
        ListView lv = reports("detail");
        // Eleven orders exist, and the first page holds 10 of them.
        assertEquals(10, lv.getAdapter().getCount());
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
        // The first scroll, at 10 rows, loads page 2 with the one remaining order. The second, at
        // 11 rows, finds page 3 empty and shows the end toast.
        for (int n : new int[]{10, 11}) {
            scroll.onScroll(lv, 0, n, n);
            scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            settle();
        }
        assertEquals(11, lv.getAdapter().getCount());
        // The oldest order ends up in the last row, with its id at the end of the code text.
        assertTrue(cell(lv, 10, R.id.tv_code).endsWith("" + first));
        assertEquals("亲，已经到底了!", toast());

        // The reports list belongs to the FragmentPresentation in fragment_content, whose refresh
        // is called directly.
        FragmentPresentation fp = (FragmentPresentation) ((MainActivity) lv.getContext()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        fp.onRefresh();
        settle();
        // The refresh reloads page 1 only, so the list is back to 10 rows.
        assertEquals(10, lv.getAdapter().getCount());
    }

    @Test
    public void r4_viewFinishedReport() throws Exception {
        loggedIn();
        // The report screen reads Constant.id. Before payment the server has no report, so a toast
        // is shown instead.
        long id = Constant.id = order("xqbg");
        start(MyPresentationQueryNewActivity.class);
        settle();
        assertEquals("报告尚未生成，请先支付", toast());
        server.orders.get(id).status = "success";
        MyPresentationQueryNewActivity q = start(MyPresentationQueryNewActivity.class);
        settle();
        assertEquals("23", text(q, R.id.tv_final_score));
        assertEquals("张三 女 北京市朝阳区", text(q, R.id.tv_name, R.id.tv_gender, R.id.tv_id_card_address));
        assertEquals("3 5 8", text(q, R.id.tv1_allnum_sum, R.id.tv3_allnum_sum, R.id.tv6_allnum_sum));
        assertEquals("3", text(q, R.id.tv_allnum_xjd));
        // tv_platforms1month switches the counts to the one-month window, where the count goes
        // from 3 to 2.
        click(q, R.id.tv_platforms1month);
        assertEquals("2", text(q, R.id.tv_allnum_xjd));
        assertEquals("2", text(q, R.id.tv_orgnum_xjd));
        assertEquals("命中 未命中 命中", text(q, R.id.tv_fybzxrId, R.id.tv_fysxrId, R.id.tv_gfxId));
        assertEquals("命中 未命中", text(q, R.id.tv_Rule_name_QJE010, R.id.tv_Rule_name_QJT003));
        ListView court = q.findViewById(R.id.lv_1);
        assertEquals(1, court.getAdapter().getCount());
        assertEquals("（2023）京0105执1234号", cell(court, 0, R.id.tv_ex_bad_casenum));
        // ll_fyno stays hidden because there is a court record.
        assertEquals(View.GONE, q.findViewById(R.id.ll_fyno).getVisibility());
    }

    @Test
    public void r5_sampleReport() throws Exception {
        // The sample needs no login and no order. tv_shili starts the report screen, and the
        // intent it started is used to build that screen; the score differs from the real report's
        // 23.
        for (String kind : new String[]{"xqbg", "jjbg"}) {
            Constant.type = kind;
            PresentationFillInfoActivity fi = start(PresentationFillInfoActivity.class);
            click(fi, R.id.tv_shili);
            Intent in = started(fi, MyPresentationQueryNewActivity.class);
            MyPresentationQueryNewActivity q = start(MyPresentationQueryNewActivity.class, in);
            assertEquals("14", text(q, R.id.tv_final_score));
            assertEquals("张三", text(q, R.id.tv_name));
            // ll_26 is shown for xqbg only.
            assertEquals(kind.equals("xqbg") ? View.VISIBLE : View.GONE, q.findViewById(R.id.ll_26).getVisibility());
        }
    }

    @Test
    public void r6_creditQueryAgreement() throws Exception {
        Constant.type = "xqbg";
        PresentationFillInfoActivity fi = start(PresentationFillInfoActivity.class);
        click(fi, R.id.tv_agreement);
        // A tap on the agreement text ticks the checkbox as well.
        assertTrue(((CheckBox) fi.findViewById(R.id.cb_agreement)).isChecked());
        click(fi, R.id.tv_agreement_borrow);
        WebViewPathActivity web = start(WebViewPathActivity.class, started(fi, WebViewPathActivity.class));
        String url = server.url + "article/page/AGREEMENT/AGREEMENT/zxxy";
        // The agreement page is loaded as a URL from the server.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void r7_carrierAuthentication() throws Exception {
        loggedIn();
        long id = paid("jtbg");
        ListView lv = reports("borrow");
        // A paid jtbg order in the borrow list waits for carrier authentication.
        assertEquals("已出报告(待认证)", cell(lv, 0, R.id.tv_statusMsg));
        assertEquals("点击认证", cell(lv, 0, R.id.tv_zt));
        tap(lv, 0);
        OperatorAActivity oa = carrier(started((Activity) lv.getContext(), OperatorAActivity.class), "123456");
        // The form is filled in from the row's extras: name, ID and mobile.
        assertEquals("张三 " + ID + " " + ZS, text(oa, R.id.et_userName, R.id.et_userIdCard, R.id.et_userPhoneNo));
        // The ZS account is accepted without an SMS step, so the form goes straight to the waiting
        // screen and the order turns authening.
        started(oa, OperatorCActivity.class);
        assertEquals("authening", server.orders.get(id).yysStatus);

        OperatorCActivity oc = start(OperatorCActivity.class);
        // selectedTab is set to 1 so the next assertion shows that rl_pay set it to 3.
        Constant.selectedTab = 1;
        click(oc, R.id.rl_pay);
        started(oc, MainActivity.class);
        assertEquals(3, Constant.selectedTab);
    }

    @Test
    public void r7_smsCodeStep() throws Exception {
        loggedIn();
        long id = paid("jtbg");
        // The LS carrier account asks for an SMS code, so the form opens OperatorBActivity and
        // shows the number masked in the toast.
        OperatorAActivity oa = carrier(LS, "654321");
        assertEquals("短信验证码已发送至139****9000", toast());
        OperatorBActivity ob = start(OperatorBActivity.class, started(oa, OperatorBActivity.class));
        settle();
        // The resend countdown is running, so tv_code is disabled.
        assertFalse(ob.findViewById(R.id.tv_code).isEnabled());
        assertTrue(text(ob, R.id.tv_code).endsWith("秒后重新发送"));

        click(ob, R.id.rl_pay);
        assertEquals("请输入手机验证码", toast());
        type(ob, R.id.et_code, "abc");
        click(ob, R.id.rl_pay);
        settle();
        assertEquals("验证码错误", toast());
        // The old code is removed so that containsKey below proves a new one was sent.
        server.sms.remove(LS);
        click(ob, R.id.tv_code);
        settle();
        assertEquals("发送成功", toast());
        assertTrue("a new code was sent", server.sms.containsKey(LS));

        type(ob, R.id.et_code, server.sms.get(LS));
        click(ob, R.id.rl_pay);
        settle();
        started(ob, OperatorCActivity.class);
        assertEquals("authening", server.orders.get(id).yysStatus);
    }

    @Test
    public void r7_threeWrongCodesEndOnTheMessageScreen() throws Exception {
        loggedIn();
        paid("jtbg");
        OperatorBActivity ob = start(OperatorBActivity.class, started(carrier(LS, "654321"), OperatorBActivity.class));
        // Three wrong codes in a row.
        for (int n = 0; n < 3; n++) {
            type(ob, R.id.et_code, "abc");
            click(ob, R.id.rl_pay);
            settle();
        }
        StipsActivity tips = start(StipsActivity.class, started(ob, StipsActivity.class));
        // The code screen finishes as the message screen starts.
        assertTrue(ob.isFinishing());
        assertEquals("验证码错误次数过多，请稍后重新认证", text(tips, R.id.tv_msg));
        click(tips, R.id.tv_ok);
        assertTrue(tips.isFinishing());
    }

    @Test
    public void r7_carrierFormRules() throws Exception {
        // Started without extras, so every field is empty and the checks run in order: agreement,
        // phone, name, ID and then password.
        OperatorAActivity oa = start(OperatorAActivity.class);
        settle();
        click(oa, R.id.rl_pay);
        assertEquals("请勾选报告查询协议", toast());
        click(oa, R.id.tv_agreement);
        // Each row holds a phone, name, ID and password, then the toast expected. The 10-digit
        // phone and the 17-character ID fail their format checks.
        String[][] cases = {{"", "", "", "", "请输入您的手机号码"}, {"1380013800", "", "", "", "请输入正确的手机号码"},
                {ZS, "", "", "", "请输入姓名"}, {ZS, "zs", "", "", "请输入正确的姓名"}, {ZS, "张三", "", "", "请输入身份证号码"},
                {ZS, "张三", "11010519880312002", "", "请输入正确的身份证号码"}, {ZS, "张三", ID, "", "请输入服务密码"}};
        for (String[] c : cases) {
            type(oa, R.id.et_userPhoneNo, c[0]);
            type(oa, R.id.et_userName, c[1]);
            type(oa, R.id.et_userIdCard, c[2]);
            type(oa, R.id.et_pass, c[3]);
            click(oa, R.id.rl_pay);
            assertEquals(c[4], toast());
        }
        // refused by the carrier service: message shown, loading dialog closed
        assertEquals("服务密码错误", toast(carrier(ZS, "000000")));
    }

    /**
     * Fails unless the loading dialog is closed and no screen was started, then returns the latest
     * toast.
     */
    private static String toast(OperatorAActivity oa) {
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(oa).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void r7_pollingGivesUpAfterFiftyWaits() throws Exception {
        // Counts every request the local carrier service receives.
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", x -> {
            calls.incrementAndGet();
            // Every request is answered with errorCode 201, so the app keeps polling until it
            // gives up.
            byte[] b = "{\"errorCode\":201,\"errorMsg\":\"wait\"}".getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        busy.start();
        // The carrier calls take their base URL from this property, so it is set before the form
        // submits.
        System.setProperty("sdcx.operator.url", "http://127.0.0.1:" + busy.getAddress().getPort() + "/");
        carrier(ZS, "123456");
        assertEquals("认证失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // One createTask and then 50 polls makes 51 calls.
        assertEquals("createTask and 50 polls", 51, calls.get());
        // the SMS-code step gives up the same way, and a second try polls as long as the first
        OperatorBActivity ob = start(OperatorBActivity.class, new Intent().putExtra("taskId", "T1"));
        type(ob, R.id.et_code, "123456");
        for (int n = 1; n <= 2; n++) {
            click(ob, R.id.rl_pay);
            settle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Each submit adds 51 calls: 102 after the first and 153 after the second.
            assertEquals("submit and 50 polls", 51 + 51 * n, calls.get());
        }
        // stop(0) closes the server at once.
        busy.stop(0);
    }

    /** R7: a refused save, or a network error while polling, saving or submitting the code, closes the loading dialog. */
    @Test
    public void r7_failuresCloseTheLoadingDialog() throws Exception {
        // not logged in: yys/save refuses
        assertEquals("请先登录", toast(carrier(ZS, "123456")));
        // A free loopback port is bound and then closed, so requests to that URL are refused.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        String dead = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();
        okhttp3.Dispatcher d = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        for (String url : new String[]{"sdcx.operator.url", "sdcx.url"}) {
            // Not logged in here, like the first case above.
            OperatorAActivity oa = start(OperatorAActivity.class, new Intent().putExtra("name", "张三").putExtra("idCard", ID).putExtra("mobile", ZS));
            settle();
            type(oa, R.id.et_pass, "123456");
            click(oa, R.id.tv_agreement);
            click(oa, R.id.rl_pay);
            // createTask answers; then the polls, or the save, meet a closed port
            while (d.runningCallsCount() > 0) Thread.sleep(10);
            // The property is swapped only after createTask has answered, and restored afterwards
            // so the next round's createTask gets through again.
            String was = System.getProperty(url);
            System.setProperty(url, dead);
            settle();
            assertFalse(url, ShadowDialog.getLatestDialog().isShowing());
            System.setProperty(url, was);
        }
        // This time the code submit itself meets the closed port.
        System.setProperty("sdcx.operator.url", dead);
        OperatorBActivity ob = start(OperatorBActivity.class, new Intent().putExtra("taskId", "T1"));
        type(ob, R.id.et_code, "123456");
        click(ob, R.id.rl_pay);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void r8_viewCarrierReport() throws Exception {
        loggedIn();
        paid("jtbg");
        // With 60000 ms, the carrier report is still pending when the row is tapped, so the tap
        // only toasts.
        server.yysMillis = 60000;
        carrier(ZS, "123456");
        ListView lv = reports("borrow");
        tap(lv, 0);
        assertEquals("报告获取中请耐心等待", toast());
        // With 0, the next report is ready at once.
        server.yysMillis = 0;
        paid("jtbg");
        // A different phone, and its report has no carrier records.
        carrier("13700137000", "111111");
        lv = reports("borrow");
        // no carrier records: a free recheck
        assertEquals("免费重查 点击查看", cell(lv, 0, R.id.tv_zt) + " " + cell(lv, 1, R.id.tv_zt));
        tap(lv, 0);
        started((Activity) lv.getContext(), OperatorAActivity.class);
        tap(lv, 1);
        OperatorActivity op = start(OperatorActivity.class, started((Activity) lv.getContext(), OperatorActivity.class));
        settle();
        ListView contacts = op.findViewById(R.id.lv_contact), trips = op.findViewById(R.id.lv_trip), months = op.findViewById(R.id.lv_consumption);
        assertEquals(4, contacts.getAdapter().getCount());
        assertEquals("13912345678 北京 3 995", cell(contacts, 0, R.id.tv_a, R.id.tv_b, R.id.tv_c, R.id.tv_d));
        double spent = 0;
        // The monthly amounts are summed, giving 169.3 yuan in all.
        for (int i = 0; i < months.getAdapter().getCount(); i++) spent += Double.parseDouble(cell(months, i, R.id.tv_b));
        assertEquals("yuan, from the cents billed", 169.3, spent, 0.001);
        assertEquals(4, trips.getAdapter().getCount());
        assertEquals("北京 上海", cell(trips, 0, R.id.tv_a, R.id.tv_c));
    }

    @Test
    public void r9_otherReportScreens() throws Exception {
        loggedIn();
        long id = Constant.id = paid("xqbg");
        // The type extra detail picks the xqbg report's details.
        PresentationDetailsActivity det = start(PresentationDetailsActivity.class, new Intent().putExtra("type", "detail"));
        settle();
        assertEquals("77", text(det, R.id.tv_final_score));
        ListView risks = det.findViewById(R.id.lv_data);
        assertEquals(6, risks.getAdapter().getCount());
        String first = cell(risks, 0, R.id.tv_risk_detail, R.id.tv_count); // the first of the hit items, and their count
        assertTrue(first, first.endsWith(" 快易花 借款2000元 3条"));
        tap(risks, 0);
        PresentationRiskItemsActivity items = start(PresentationRiskItemsActivity.class, started(det, PresentationRiskItemsActivity.class));
        // The first risk item lists its three hits.
        assertEquals(3, ((ListView) items.findViewById(R.id.lv_data)).getAdapter().getCount());
        // carrier authentication from the report opens the web page the server returns
        assertEquals("点击认证", text(det, R.id.tv_yys));
        // The server returns the page path yys/h5/ followed by the order id, which is handed to
        // WebViewPathActivity.path.
        click(det, R.id.rl_yys);
        settle();
        started(det, WebViewPathActivity.class);
        assertEquals(server.url + "yys/h5/" + id, WebViewPathActivity.path);

        PresentationLouDetailsActivity lou = start(PresentationLouDetailsActivity.class);
        settle();
        assertEquals("张三 是 7 4", text(lou, R.id.tv_borrow_name, R.id.tv_type, R.id.tv_total_in_order_cnt, R.id.tv_repay_times));

        MyPresentationQueryActivity q = start(MyPresentationQueryActivity.class);
        settle();
        assertEquals("23 信用中等", text(q, R.id.tv_final_score, R.id.tv_final_score_text));
        assertEquals("总个数：5个", text(q, R.id.tv_sum));
        assertEquals("7 个 是", text(q, R.id.tv_CPL0001, R.id.tv_CPL0031));
        // The tagP extra jjbg opens the sample version, whose rows read as having no records.
        MyPresentationQueryActivity sample = start(MyPresentationQueryActivity.class,
                new Intent().putExtra("tagP", "jjbg"));
        assertEquals("无记录 无记录", text(sample, R.id.tv_CPL0001, R.id.tv_CPL0031));
        // tv_platforms7day narrows the count to the seven-day window, from 5 to 1.
        click(q, R.id.tv_platforms7day);
        assertEquals("总个数：1个", text(q, R.id.tv_sum));
        // a recycled row given an empty entry keeps nothing of the row before
        ListView lv1 = q.findViewById(R.id.lv_1), lv3 = q.findViewById(R.id.lv_3);
        ((QueryItemAdapter) lv1.getAdapter()).loadData(java.util.Arrays.asList("A, ", ""));
        ((QueryItemSanAdapter) lv3.getAdapter()).loadData(java.util.Arrays.asList("A, ", ""));
        for (ListView lv : new ListView[]{lv1, lv3}) {
            // Row 0 is built fresh and then handed back as convertView for row 1. The empty entry
            // must clear the A that row 0 showed.
            View row = lv.getAdapter().getView(0, null, lv);
            assertEquals("A", text(row, R.id.tv_risk_detail));
            assertEquals("", text(lv.getAdapter().getView(1, row, lv), R.id.tv_risk_detail));
        }
    }

    @Test
    public void r11_weChatCallbacksAreShown() throws Exception {
        // A controller is used so a new intent can be delivered to the live screen.
        ActivityController<PresentationFillInfoActivity> c = Robolectric.buildActivity(PresentationFillInfoActivity.class).setup();
        PresentationFillInfoActivity fi = c.get();
        // An ACTION_VIEW intent without WeChat extras is passed to the SDK, and no toast results.
        c.newIntent(new Intent(Intent.ACTION_VIEW));
        assertNull("not from WeChat: the SDK hands nothing on", toast());

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.openId = "o1";
        auth.code = "c1";
        auth.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        fi.onResp(auth);
        // An auth response makes three toasts in all, and the last one is the cancel text.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("操作已取消", toast());
        // Each pay error code maps to its own text, and ERR_COMM gets the unknown-error text.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM};
        String[] texts = {"操作成功", "授权被拒绝", "未知错误"};
        for (int i = 0; i < codes.length; i++) {
            PayResp pay = new PayResp();
            pay.errCode = codes[i];
            fi.onResp(pay);
            assertEquals(texts[i], toast());
        }

        LaunchFromWX.Req launch = new LaunchFromWX.Req();
        fi.onReq(launch);
        assertEquals("Launch From Weixin", toast());
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.openId = "o2";
        // The message's extend object carries the info text and a file path, and the toast shows
        // only the openid.
        show.message = new WXMediaMessage(new WXAppExtendObject("info", "/sdcard/a"));
        fi.onReq(show);
        assertEquals("openid = o2", toast());
    }
}
