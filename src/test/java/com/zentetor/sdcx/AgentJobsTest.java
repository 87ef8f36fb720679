/*
 * Covers the agent and withdrawal screens: becoming an agent, the agent centre's commissions,
 * promotion-link editing, the QR poster, withdrawing to a card, binding a card and the withdrawal
 * record list. Tests arrange data directly in the server's customers and orders maps, log in as
 * AGENT or USER, drive the screens by view id, and assert toasts, the next activity and the
 * records the server ends up holding. List screens are read through their adapters; rows stays at
 * -1 until an adapter is set, so a wait on a row count cannot pass before the list loads. Several
 * results pass through statics in Constant (url, withdrawalResult, selectedCard), which the tests
 * read directly.
 */
package com.zentetor.sdcx;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.ui.AgentActivity;
import com.zentetor.sdcx.ui.AgentQueryActivity;
import com.zentetor.sdcx.ui.AgentRegisterActivity;
import com.zentetor.sdcx.ui.AgentRegisterWriteActivity;
import com.zentetor.sdcx.ui.AllLinksListActivity;
import com.zentetor.sdcx.ui.BankCardAddActivity;
import com.zentetor.sdcx.ui.MainActivity;
import com.zentetor.sdcx.ui.WithdrawalActivity;
import com.zentetor.sdcx.ui.WithdrawalRecordActivity;
import com.zentetor.sdcx.ui.WithdrawalSuccessActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agents and withdrawals: jobs G1-G7 and the rules they rest on. */
public class AgentJobsTest extends AppTest {
    /**
     * AGENT is already an agent with one promotion link, one bank card and a balance; USER is not
     * an agent until g1 makes it one.
     */
    static final String AGENT = "13900139000", USER = "13800138000";

    /**
     * Asks the adapter for a fresh row view with nothing to recycle, so the row reflects the
     * adapter's current data.
     */
    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * Returns -1 while the ListView has no adapter, so it is never mistaken for an empty but
     * loaded list (0).
     */
    static int rows(android.app.Activity a, int id) {
        ListView lv = (ListView) a.findViewById(id);
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    /** A visitor orders a report through the agent's promotion link 1 (its web page's form). */
    BackendServer.Order visitorOrder() throws Exception {
        // Posts the public page's form for link 1 over plain OkHttp, the way a browser visitor
        // would, so the order exists before any app screen is opened.
        FormBody form = new FormBody.Builder().add("type", "detail").add("name", "王五")
                .add("idCard", "510503199205170810").add("mobile", "13700137000").build();
        // The response is closed at once; only the order it creates matters.
        new OkHttpClient().newCall(new Request.Builder().url(server.url + "agent/page/1").post(form).build()).execute().close();
        // Returns the first order attributed to AGENT, and fails the test if the post created
        // none.
        for (BackendServer.Order o : server.orders.values()) if (AGENT.equals(o.agent)) return o;
        throw new AssertionError("no order");
    }

    BackendServer.Customer agent() {
        return server.customers.get(AGENT);
    }

    @Test
    public void g1_becomeAgentFromMyPage() throws Exception {
        login(USER);
        MainActivity main = start(MainActivity.class); // the login left the my tab selected
        waitFor(() -> main.findViewById(R.id.rl_agent) != null);
        click(main, R.id.rl_agent);
        assertEquals(AgentRegisterActivity.class.getName(), next(main));
        AgentRegisterActivity reg = start(AgentRegisterActivity.class);
        click(reg, R.id.tv_submit);
        assertEquals(AgentRegisterWriteActivity.class.getName(), next(reg));

        AgentRegisterWriteActivity form = start(AgentRegisterWriteActivity.class);
        // The contact phone starts filled with the mobile of the logged-in account.
        assertEquals(USER, text(form, R.id.et_agentPhone));
        click(form, R.id.rl_select);
        // Picks the fifth entry of the platform-type list; the form then shows its label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("个人代理", text(form, R.id.tv_platformType));
        type(form, R.id.et_platformName, "张三的平台");
        type(form, R.id.et_agentName, "张三");
        click(form, R.id.tv_submit);
        waitFor(form::isFinishing);
        assertEquals("注册成功", toast());
        assertEquals(AgentActivity.class.getName(), next(form));
        // On success the form moves on to the agent centre and the server's record for USER
        // changes type to agent.
        assertEquals("agent", server.customers.get(USER).customerType);
    }

    @Test
    public void g1_formChecksBeforeSaving_andAnAgentCannotRegisterTwice() throws Exception {
        login(AGENT);
        AgentRegisterWriteActivity form = start(AgentRegisterWriteActivity.class);
        // The form checks run in a fixed order (platform type, platform name, agent name, contact
        // phone), each toast appearing at once.
        click(form, R.id.tv_submit);
        assertEquals("请选择平台类型", toast());
        click(form, R.id.rl_select);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(form, R.id.tv_submit);
        assertEquals("请输入平台名称", toast());
        type(form, R.id.et_platformName, "李四的平台");
        click(form, R.id.tv_submit);
        assertEquals("输入您的姓名", toast());
        type(form, R.id.et_agentName, "李四");
        // The phone field is cleared because it starts filled with the login mobile.
        type(form, R.id.et_agentPhone, "");
        click(form, R.id.tv_submit);
        assertEquals("输入您的联系电话", toast());
        type(form, R.id.et_agentPhone, AGENT);
        click(form, R.id.tv_submit);
        // With every field valid the server still refuses, because AGENT already is an agent, and
        // the form stays open.
        waitFor(() -> "您已经是代理商".equals(toast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void g2_agentCentreShowsPaidCommissionsAndLeadsOn() throws Exception {
        BackendServer.Order order = visitorOrder();
        login(AGENT);
        AgentActivity centre = start(AgentActivity.class);
        // An unpaid order earns no commission, so the centre shows its empty view and hides the
        // list.
        waitFor(() -> centre.findViewById(R.id.tv_no).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, centre.findViewById(R.id.lv_data).getVisibility()); // unpaid: no commission

        order.status = "success";
        Constant.isLogin = false;
        login(AGENT); // a fresh login snapshot holds the new balance
        AgentActivity paid = start(AgentActivity.class);
        waitFor(() -> rows(paid, R.id.lv_data) == 1);
        // 121.90 matches the 100.00 the withdrawal form shows for this agent in g5 plus this
        // single order's 21.9 commission.
        assertEquals("￥121.90", text(paid, R.id.tv_moneyBlance));
        View r = row((ListView) paid.findViewById(R.id.lv_data), 0);
        assertEquals("详版", text(r, R.id.tv_type));
        // The buyer's mobile is masked, and the date column shows the first ten characters of
        // createDate.
        assertEquals("137****7000", text(r, R.id.tv_mobile));
        assertEquals("21.9元", text(r, R.id.tv_priceCommission));
        assertEquals(order.createDate.substring(0, 10), text(r, R.id.tv_createDate));
        order.createDate = "2024-03-11"; // a date with no time
        AgentActivity dateOnly = start(AgentActivity.class);
        waitFor(() -> rows(dateOnly, R.id.lv_data) == 1);
        // Cutting to ten characters leaves a date-only value unchanged.
        assertEquals("2024-03-11", text(row((ListView) dateOnly.findViewById(R.id.lv_data), 0), R.id.tv_createDate));

        // The links and withdrawal buttons are checked on the earlier paid screen, which is still
        // open.
        click(paid, R.id.rl_links);
        assertEquals(AllLinksListActivity.class.getName(), next(paid));
        click(paid, R.id.tv_withdrawal);
        assertEquals(WithdrawalActivity.class.getName(), next(paid));
    }

    @Test
    public void g3_promotionLinks_copyEditDelete() throws Exception {
        login(AGENT);
        AllLinksListActivity links = start(AllLinksListActivity.class);
        waitFor(() -> rows(links, R.id.lv_data) == 1);
        ListView lv = (ListView) links.findViewById(R.id.lv_data);
        View r = row(lv, 0);
        assertEquals("李四的推广", text(r, R.id.tv_name));
        assertEquals("29.9", text(r, R.id.tv_priceExtendDetail));

        // Tapping the URL cell copies the link's public page address to the clipboard.
        r.findViewById(R.id.ll_url).performClick();
        assertEquals("复制成功", toast());
        ClipboardManager cm = (ClipboardManager) links.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.url + "agent/page/1", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // The edit dialog opens filled with the link's current prices.
        r.findViewById(R.id.rl_update).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("29.9", ((EditText) d.findViewById(R.id.et_priceExtendDetail)).getText().toString());
        ((EditText) d.findViewById(R.id.et_priceExtendDetail)).setText("39.9");
        ((EditText) d.findViewById(R.id.et_name)).setText("新链接");
        d.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "修改成功".equals(toast()));
        assertFalse(d.isShowing());
        // After the save the open row already shows the new price, and a list freshly loaded from
        // the server confirms both the name and the price.
        assertEquals("39.9", text(row(lv, 0), R.id.tv_priceExtendDetail));
        AllLinksListActivity again = start(AllLinksListActivity.class);
        waitFor(() -> rows(again, R.id.lv_data) == 1);
        View fresh = row((ListView) again.findViewById(R.id.lv_data), 0);
        assertEquals("新链接", text(fresh, R.id.tv_name));
        assertEquals("39.9", text(fresh, R.id.tv_priceExtendDetail));

        // Deleting empties the open list in place; a newly opened list shows the empty view
        // instead.
        fresh.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(0, rows(again, R.id.lv_data));
        AllLinksListActivity none = start(AllLinksListActivity.class);
        waitFor(() -> none.findViewById(R.id.tv_no).getVisibility() == View.VISIBLE);
    }

    @Test
    public void g3_priceEditChecks_emptyFieldLocally_outOfRangeByServer() throws Exception {
        login(AGENT);
        AllLinksListActivity links = start(AllLinksListActivity.class);
        waitFor(() -> rows(links, R.id.lv_data) == 1);
        ListView lv = (ListView) links.findViewById(R.id.lv_data);
        row(lv, 0).findViewById(R.id.rl_update).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_name)).setText("");
        // An empty name and an empty operator price are refused on the phone, one toast each, read
        // at once.
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入链接名称", toast());
        ((EditText) d.findViewById(R.id.et_name)).setText("李四的推广");
        ((EditText) d.findViewById(R.id.et_priceExtendYys)).setText("");
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入运营商定价", toast());
        ((EditText) d.findViewById(R.id.et_priceExtendYys)).setText("39.9");
        ((EditText) d.findViewById(R.id.et_priceExtendSimple)).setText("99");
        // A simple price of 99 passes the phone's checks but the server refuses it with its
        // allowed range; the dialog stays open and the row keeps its old 14.9.
        d.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "简版定价须在9.9至29.9元之间".equals(toast()));
        assertTrue(d.isShowing());
        assertEquals("14.9", text(row(lv, 0), R.id.tv_priceExtendSimple));
    }

    @Test
    public void g4_qrPosterOfALinkIsSavedAsAnImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The poster is written to external storage, so the write permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login(AGENT);
        AllLinksListActivity links = start(AllLinksListActivity.class);
        waitFor(() -> rows(links, R.id.lv_data) == 1);
        // Tapping the QR cell stores the link address in Constant.url and opens the poster screen.
        row((ListView) links.findViewById(R.id.lv_data), 0).findViewById(R.id.ll_qr).performClick();
        assertEquals(AgentQueryActivity.class.getName(), next(links));
        assertEquals(server.url + "agent/page/1", Constant.url);

        AgentQueryActivity poster = start(AgentQueryActivity.class);
        // The save button becomes visible once the poster is ready; saving writes sdcx/sdcx.jpg
        // under external storage and closes the screen.
        waitFor(() -> poster.findViewById(R.id.tv_submit).getVisibility() == View.VISIBLE);
        click(poster, R.id.tv_submit);
        assertEquals("保存成功", toast());
        File saved = new File(Environment.getExternalStorageDirectory(), "sdcx/sdcx.jpg");
        assertTrue(saved.length() > 0);
        assertTrue(poster.isFinishing());
    }

    /**
     * Opens the withdrawal form and waits until its card list holds the agent's one card.
     */
    WithdrawalActivity withdrawalForm() throws Exception {
        WithdrawalActivity w = start(WithdrawalActivity.class);
        waitFor(() -> rows(w, R.id.lv_list) == 1);
        return w;
    }

    @Test
    public void g5_withdrawToTheCard_thenTheResultScreen() throws Exception {
        login(AGENT);
        WithdrawalActivity w = withdrawalForm();
        // The form shows the balance and each card by its last four digits.
        assertEquals("可提现金额￥100.00", text(w, R.id.tv_moneyBlance));
        assertEquals("（尾号4642）", text(row((ListView) w.findViewById(R.id.lv_list), 0), R.id.tv_number));
        // Tapping the agreement text is enough to pass the agreement check here, with no tick set
        // by hand.
        click(w, R.id.tv_agreement);
        type(w, R.id.et_money, "50");
        click(w, R.id.tv_submit);
        waitFor(w::isFinishing);
        assertEquals(WithdrawalSuccessActivity.class.getName(), next(w));
        BackendServer.Withdrawal made = agent().withdrawals.get(0);
        // The server records the amount, compared with zero tolerance, and the id of the card
        // used.
        assertEquals(50, made.money, 0);
        assertEquals(1, made.bankId);
        WithdrawalSuccessActivity result = start(WithdrawalSuccessActivity.class);
        // The result screen opened after a success shows its success title.
        assertEquals("恭喜大大", text(result, R.id.tv_title));
    }

    @Test
    public void g5_withdrawalRefusals_localChecksThenLowBalanceThenDuplicate() throws Exception {
        login(AGENT);
        WithdrawalActivity w = withdrawalForm();
        type(w, R.id.et_money, "10");
        click(w, R.id.tv_submit);
        // The agreement check comes before the amount check; the box is then ticked directly.
        assertEquals("请勾选并同意合作伙伴协议", toast());
        ((CheckBox) w.findViewById(R.id.cb_agreement)).setChecked(true);
        type(w, R.id.et_money, "");
        click(w, R.id.tv_submit);
        assertEquals("请输入提现金额", toast());

        click(w, R.id.tv_all_moneyBlance); // the whole balance leaves nothing for the fee
        assertEquals("100.00", text(w, R.id.et_money));
        click(w, R.id.tv_submit);
        // The full 100.00 fills the field but is refused by the server because each withdrawal
        // also carries a 2.00 fee, so at most 98.00 could go; nothing is recorded.
        waitFor(() -> "可提现余额不足（每笔手续费2.00元）".equals(toast()));
        assertTrue(agent().withdrawals.isEmpty());

        // An amount of 10 succeeds and closes the form.
        type(w, R.id.et_money, "10");
        click(w, R.id.tv_submit);
        waitFor(w::isFinishing);
        // A second withdrawal of 10 is refused: Constant.withdrawalResult becomes "error", the
        // result screen opens in its failure state, and only the first withdrawal exists.
        WithdrawalActivity again = withdrawalForm();
        ((CheckBox) again.findViewById(R.id.cb_agreement)).setChecked(true);
        type(again, R.id.et_money, "10");
        click(again, R.id.tv_submit);
        waitFor(() -> "error".equals(Constant.withdrawalResult));
        assertEquals(WithdrawalSuccessActivity.class.getName(), next(again));
        assertFalse(again.isFinishing()); // stays open to change the amount
        assertEquals(1, agent().withdrawals.size());
        WithdrawalSuccessActivity result = start(WithdrawalSuccessActivity.class);
        assertEquals("提现失败", text(result, R.id.tv_title));
    }

    @Test
    public void g6_bindABankCard() throws Exception {
        login(AGENT);
        WithdrawalActivity w = withdrawalForm();
        click(w, R.id.tv_add_card);
        assertEquals(BankCardAddActivity.class.getName(), next(w));
        BankCardAddActivity add = start(BankCardAddActivity.class);
        assertEquals("李四", text(add, R.id.et_name)); // the card holder is the account's owner
        assertEquals("510503199205170810", text(add, R.id.et_idCardNum));
        // The new card is appended as the second card, with a bank name the form never asked for.
        type(add, R.id.et_bankcardNum, "6217001234567890122");
        type(add, R.id.et_mobile, AGENT);
        click(add, R.id.rl_submit);
        waitFor(add::isFinishing);
        assertEquals("添加成功", toast());
        assertEquals(WithdrawalActivity.class.getName(), next(add));
        List<BackendServer.Card> cards = agent().cards;
        assertEquals(2, cards.size());
        assertEquals("中国建设银行", cards.get(1).bankName);
        WithdrawalActivity back = start(WithdrawalActivity.class);
        waitFor(() -> rows(back, R.id.lv_list) == 2);
        ((ListView) back.findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
        // After the second card is clicked the form is reopened, and the selection held in
        // Constant reads 0.
        WithdrawalActivity again = start(WithdrawalActivity.class);
        waitFor(() -> rows(again, R.id.lv_list) == 2);
        assertEquals("the marker follows the first card, the target again", 0, Constant.selectedCard);
    }

    @Test
    public void g6_cardFormChecksLocallyBeforeAnyRequest() throws Exception {
        login(USER);
        BankCardAddActivity add = start(BankCardAddActivity.class);
        // The valid card and ID numbers differ from the rejected ones only in the last digit, so
        // those checks look at the final digit; each row of steps fills all four fields with one
        // value wrong and names the toast it must raise.
        String id = "110105198803120022", card = "6217001234567890122";
        String[][] steps = {
                {"6217001234567890123", USER, "张三", id, "请输入正确的银行卡号"},
                {card, "12345", "张三", id, "请输入正确的手机号码"},
                {card, USER, "zhang", id, "姓名格式不正确"},
                {card, USER, "张三", "110105198803120023", "请输入正确的身份证号码"}};
        for (String[] s : steps) {
            type(add, R.id.et_bankcardNum, s[0]);
            type(add, R.id.et_mobile, s[1]);
            type(add, R.id.et_name, s[2]);
            type(add, R.id.et_idCardNum, s[3]);
            click(add, R.id.rl_submit);
            assertEquals(s[4], toast()); // shown at once: no request was made
        }
    }

    @Test
    public void g7_withdrawalRecords_totalsRefreshPaging() throws Exception {
        // Seeds twelve withdrawals of 1 to 12 yuan, the first three arrived and the rest in
        // progress: the success total is 1+2+3 = 6.0 and the in-progress total 4+...+12 = 72.0.
        BackendServer.Customer c = agent();
        for (int i = 1; i <= 12; i++) {
            BackendServer.Withdrawal x = new BackendServer.Withdrawal();
            x.createDate = "2024-03-" + (10 + i) + " 10:00:00";
            x.bankCard = "6222 **** **** 4642";
            x.money = i;
            x.tranStatus = i <= 3 ? "已到账" : "处理中";
            c.withdrawals.add(x);
        }
        login(AGENT);
        WithdrawalActivity w = withdrawalForm();
        click(w, R.id.base_right);
        assertEquals(WithdrawalRecordActivity.class.getName(), next(w));
        WithdrawalRecordActivity rec = start(WithdrawalRecordActivity.class);
        // The first page holds ten records with the newest (i = 12) first.
        waitFor(() -> rows(rec, R.id.investment_listview) == 10);
        assertEquals("6.0", text(rec, R.id.tv_moneySuccess));
        assertEquals("72.0", text(rec, R.id.tv_moneyProcess));
        ListView lv = (ListView) rec.findViewById(R.id.investment_listview);
        assertEquals("2024-03-22", text(row(lv, 0), R.id.tv_createDate));

        // The scroll listener is driven by hand: onScroll with first 0, 10 visible and 10 total
        // puts the last row in view, and going idle then asks for the next page.
        android.widget.AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
        // page 2 fails once (no server), then the next stop at the bottom asks for it again
        System.setProperty("sdcx.url", "http://127.0.0.1:1/");
        // This first bottom stop goes to the dead address, and settle lets that request fail
        // before the working address is restored.
        scroll.onScroll(lv, 0, 10, 10);
        scroll.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        System.setProperty("sdcx.url", server.url);
        scroll.onScroll(lv, 0, 10, 10); // the last row is in sight
        scroll.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(rec, R.id.investment_listview) == 12);
        assertEquals("2024-03-11", text(row(lv, 11), R.id.tv_createDate));
        // With all 12 loaded and the last row in view, another bottom stop shows the end toast and
        // adds nothing.
        scroll.onScroll(lv, 2, 10, 12);
        scroll.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> "亲，已经到底了!".equals(toast()));
        assertEquals(12, rows(rec, R.id.investment_listview));

        // Marking the 12-yuan record arrived and refreshing reloads page one: ten rows again and a
        // success total of 6 + 12 = 18.0.
        c.withdrawals.get(11).tranStatus = "已到账";
        rec.onRefresh();
        waitFor(() -> rows(rec, R.id.investment_listview) == 10);
        assertEquals("18.0", text(rec, R.id.tv_moneySuccess));
        assertEquals("2024-03-22", text(row(lv, 0), R.id.tv_createDate));
    }
}
