/*
 * Drives the app's account screens under Robolectric against the server object, one test per job:
 * splash and agreement, main-tab switching, SMS and password login, registration, password reset,
 * the my page, the avatar, log-out and the info pages. Each test starts activities through the
 * inherited helpers, acts on views by id and then checks the toast text, the activity started
 * next, and the state left in the server's customer records, the SharedPreferences files and the
 * static Constant flags. Replies from the server are awaited with waitFor, while phone-side checks
 * are asserted straight after the click, which is how a local refusal is told apart from a server
 * one. Session state is shared through Constant.isLogin and the cached login bean, so tests that
 * need a session call login or loginMain first.
 */
package com.zentetor.sdcx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.LoginBean;
import com.zentetor.sdcx.fragment.FragmentHome;
import com.zentetor.sdcx.fragment.FragmentMy;
import com.zentetor.sdcx.fragment.FragmentPresentation;
import com.zentetor.sdcx.fragment.FragmentReceiveVisitors;
import com.zentetor.sdcx.ui.AgentRegisterActivity;
import com.zentetor.sdcx.ui.AgreementStartActivity;
import com.zentetor.sdcx.ui.LoginActivity;
import com.zentetor.sdcx.ui.LoginForgetActivity;
import com.zentetor.sdcx.ui.MainActivity;
import com.zentetor.sdcx.ui.RegisterActivity;
import com.zentetor.sdcx.ui.Setting;
import com.zentetor.sdcx.ui.StartActivity;
import com.zentetor.sdcx.ui.WebViewPathActivity;
import com.zentetor.sdcx.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, agreement, main tabs, log in, register, reset, my page (jobs A1-A12), against the backend stand-in. */
public class AccountJobsTest extends AppTest {
    /**
     * ZS is a mobile the server already knows, so logins with it succeed; NEW is one it does not
     * know, used both to register and as an unregistered number.
     */
    private static final String ZS = "13800138000", NEW = "13600136000";

    /**
     * Runs before every test, since any of them may start MainActivity.
     */
    @Before
    public void grant() {
        // the main screen asks for these on start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reads with private mode (0) and a null default, so a key that was never saved or has been
     * removed yields null, which the log-out and stale-account checks rely on.
     */
    private static String sp(String file, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).getString(key, null);
    }

    /**
     * The tests read a null bean here as no cached session.
     */
    private static LoginBean cached() {
        return (LoginBean) Utils.getBeanFromSp(RuntimeEnvironment.getApplication(), "userinfo", "login");
    }

    /**
     * For messages that only appear after a server reply, so they cannot be asserted right after
     * the click.
     */
    private static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(toast()));
    }

    /** The fragment that the main screen shows now. */
    private static Class<?> tab(MainActivity main) {
        // Runs queued main-looper work first so pending fragment transactions have committed
        // before the fragments are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // Exactly one fragment must be in the manager, so a tab switch that leaves the previous
        // fragment attached fails here.
        assertEquals(1, shown.size());
        return shown.get(0).getClass();
    }

    /** The activity opened WebViewPathActivity: its title, and the page it loads. */
    private static void opensPage(Activity from, String title, String path) throws Exception {
        // The click must have started WebViewPathActivity; start then creates that screen so its
        // title and last loaded URL can be read.
        assertEquals(WebViewPathActivity.class.getName(), next(from));
        WebViewPathActivity web = start(WebViewPathActivity.class);
        assertEquals(title, text(web, R.id.base_title));
        // The expected URL is the base from the sdcx.url system property plus the path, so it
        // follows whatever server that property points at.
        assertEquals(System.getProperty("sdcx.url") + path, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Logs in with an SMS code and opens the main screen that the login opens. */
    private MainActivity loginMain() throws Exception {
        // The login screen returned by login must itself have started MainActivity, which is then
        // created with the session in place.
        assertEquals(MainActivity.class.getName(), next(login(ZS)));
        return start(MainActivity.class);
    }

    private static void back(MainActivity main) {
        // Calls onKeyDown directly with a back key-down event, so the activity's own
        // press-twice-to-exit handling is what runs.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void a1_splashAgreeAutoLoginOpensHome() throws Exception {
        // The saved mobile and password are what the agreement screen uses for an automatic login
        // once the user agrees.
        Utils.saveSP(RuntimeEnvironment.getApplication(), "userinfo", "username", ZS);
        Utils.saveSP(RuntimeEnvironment.getApplication(), "userinfo", "userpsd", "abc123");
        StartActivity splash = start(StartActivity.class);
        // Advancing the main looper by 500 ms lets the splash delay pass, after which the splash
        // has started the agreement screen and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(AgreementStartActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
        AgreementStartActivity agree = start(AgreementStartActivity.class);
        click(agree, R.id.tv_yes);
        // The automatic login answers asynchronously, so the screen only finishes after the reply;
        // isLogin and the cached bean are checked after that.
        waitFor(agree::isFinishing);
        assertTrue(Constant.isLogin);
        // The cached user name comes from the server's profile for ZS, not from the saved mobile.
        assertEquals("zhangsan", cached().getUsername());
        assertEquals(MainActivity.class.getName(), next(agree));
        assertEquals(FragmentHome.class, tab(start(MainActivity.class)));
    }

    /** A1: no saved account opens the main screen at once; a refused one is forgotten. */
    @Test
    public void agreeWithoutOrWithStaleAccount() throws Exception {
        AgreementStartActivity agree = start(AgreementStartActivity.class);
        click(agree, R.id.tv_yes);
        assertTrue(agree.isFinishing());
        assertEquals(MainActivity.class.getName(), next(agree));
        // Second pass saves a password the server will refuse: the failed automatic login must
        // leave isLogin false and remove the saved mobile, yet still open the main screen.
        Utils.saveSP(RuntimeEnvironment.getApplication(), "userinfo", "username", ZS);
        Utils.saveSP(RuntimeEnvironment.getApplication(), "userinfo", "userpsd", "old-password");
        agree = start(AgreementStartActivity.class);
        click(agree, R.id.tv_yes);
        waitFor(agree::isFinishing);
        assertFalse(Constant.isLogin);
        assertNull(sp("userinfo", "username"));
        assertEquals(MainActivity.class.getName(), next(agree));
    }

    @Test
    public void a2_agreementPagesAndDecline() throws Exception {
        AgreementStartActivity agree = start(AgreementStartActivity.class);
        // Each policy link opens its web page and leaves the agreement screen open; only declining
        // finishes it, and declining starts nothing.
        click(agree, R.id.tv_yszc);
        opensPage(agree, "隐私政策", "article/page/AGREEMENT/AGREEMENT/yszc");
        click(agree, R.id.tv_fwxy);
        opensPage(agree, "服务协议", "article/page/AGREEMENT/AGREEMENT/fwxy");
        assertFalse(agree.isFinishing());
        click(agree, R.id.tv_no);
        assertTrue(agree.isFinishing());
        assertNull(next(agree));
    }

    @Test
    public void a3_mainTabsLoginAndBackTwice() throws Exception {
        // Without a session the home and visitors tabs switch in place, while the third and fourth
        // tab buttons start the login screen and leave the visitors tab showing.
        MainActivity main = start(MainActivity.class);
        assertEquals(FragmentHome.class, tab(main));
        click(main, R.id.llb);
        assertEquals(FragmentReceiveVisitors.class, tab(main));
        click(main, R.id.llc);
        assertEquals(LoginActivity.class.getName(), next(main));
        click(main, R.id.lld);
        assertEquals(LoginActivity.class.getName(), next(main));
        assertEquals(FragmentReceiveVisitors.class, tab(main));
        // After the login the main screen opens on the my tab, the last tab tapped (lld) before
        // logging in.
        main = loginMain();
        assertEquals(FragmentMy.class, tab(main));
        click(main, R.id.llc);
        assertEquals(FragmentPresentation.class, tab(main));
        // With a session the reports tab switches in place and starts no other activity.
        assertNull(next(main));
        // The first press shows the exit hint; idling 2100 ms lets its window lapse, so the second
        // press does not finish the screen and only the third, made right after it, does.
        back(main);
        assertEquals("再按一次退出程序", toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /** A3: a start on a login tab without a login (as a log-out leaves it) shows home; a recreated main screen keeps its tab. */
    @Test
    public void a3_loginTabAtStartAndRecreate() throws Exception {
        // With no session a saved selection of 4 is not honoured and the home tab is shown
        // instead.
        Constant.selectedTab = 4;
        assertEquals(FragmentHome.class, tab(start(MainActivity.class)));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(c.get(), R.id.llb);
        // Recreating must restore both the highlighted label colour of the selected tab and its
        // fragment.
        c.recreate();
        MainActivity main = c.get();
        assertEquals(main.getResources().getColor(R.color.home_text_yes), ((TextView) main.findViewById(R.id.tvb)).getCurrentTextColor());
        assertEquals(FragmentReceiveVisitors.class, tab(main));
        Fragment shown = main.getSupportFragmentManager().getFragments().get(0);
        // Tapping the tab that is already selected must not replace its fragment: the instance
        // before and after the click is the same object.
        click(main, R.id.llb);
        tab(main);
        assertSame(shown, main.getSupportFragmentManager().getFragments().get(0));
    }

    @Test
    public void a4_smsCodeLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, ZS);
        // Only a valid mobile gets a code sent; the button then disables itself and shows a
        // countdown.
        click(login, R.id.tv_code);
        waitToast("发送成功");
        TextView code = login.findViewById(R.id.tv_code);
        waitFor(() -> !code.isEnabled());
        // Either 60 or 59 is accepted because the countdown may tick once before the text is read.
        assertTrue(code.getText().toString(), code.getText().toString().matches("(60|59) 秒后重新发送"));
        // The code the server issued for ZS is taken from its sms map and typed in.
        type(login, R.id.et_mobileCaptcha, server.sms.get(ZS));
        click(login, R.id.tv_ok);
        waitFor(() -> Constant.isLogin);
        assertEquals("登录成功", toast());
        // The cached mobile has its middle four digits masked, while the preferences keep the full
        // mobile as the user name.
        assertEquals("138****8000", cached().getMobile());
        assertEquals(ZS, sp("userinfo", "username"));
        assertEquals(MainActivity.class.getName(), next(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void a5_passwordLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Switching to password mode shows the password row and hides the code row.
        click(login, R.id.tv_login_psd);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_pwd).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_code).getVisibility());
        // Password login takes the user name in place of a mobile; the bean still exposes the
        // unmasked mobile through getRealMobile, and the password is kept for the next automatic
        // login.
        type(login, R.id.et_username, "zhangsan");
        type(login, R.id.et_password, "abc123");
        click(login, R.id.tv_ok);
        waitFor(() -> Constant.isLogin);
        assertEquals(ZS, cached().getRealMobile());
        assertEquals("abc123", sp("userinfo", "userpsd"));
        assertEquals(MainActivity.class.getName(), next(login));
    }

    /** A4/A5: the login screen's own checks send nothing. */
    @Test
    public void loginLocalChecks() {
        // Every check here runs on the phone, so each toast is asserted straight after its click
        // with no waiting.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_code);
        assertEquals("请输入您的手机号码", toast());
        // Ten digits, one short of a mobile, fails the format check rather than the empty check.
        type(login, R.id.et_username, "1380013800");
        click(login, R.id.tv_code);
        assertEquals("请输入正确的手机格式", toast());
        type(login, R.id.et_username, ZS);
        click(login, R.id.tv_ok);
        assertEquals("请输入手机验证码", toast());
        click(login, R.id.tv_login_psd);
        click(login, R.id.tv_ok);
        assertEquals("请输入登录密码", toast());
        // Drains the main looper before checking the sms map, so main-thread work queued by the
        // clicks has run first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.sms.isEmpty());
    }

    /** A4/A5: unknown mobile, wrong SMS code, wrong password, unknown account. */
    @Test
    public void loginRefusals() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // A mobile the server does not know is refused as soon as a code is asked for.
        type(login, R.id.et_username, "13700137000");
        click(login, R.id.tv_code);
        waitToast("该手机号未注册");
        type(login, R.id.et_username, ZS);
        click(login, R.id.tv_code);
        waitToast("发送成功");
        // A seven-digit code cannot match the one issued.
        type(login, R.id.et_mobileCaptcha, "0000000");
        click(login, R.id.tv_ok);
        waitToast("验证码错误");
        click(login, R.id.tv_login_psd);
        type(login, R.id.et_username, "zhangsan");
        type(login, R.id.et_password, "abc124");
        click(login, R.id.tv_ok);
        waitToast("密码错误");
        // None of the refusals may leave a session, a cached bean or a started screen behind.
        assertFalse(Constant.isLogin);
        assertNull(cached());
        assertNull(next(login));
    }

    @Test
    public void a6_registerOpensMyTab() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        EditText password = reg.findViewById(R.id.et_password);
        // The password hint is filled in after the screen starts, so the test waits for it before
        // typing.
        waitFor(() -> password.getHint().toString().endsWith("(6至16位)"));
        type(reg, R.id.et_mobile, NEW);
        click(reg, R.id.tv_code);
        waitFor(() -> server.sms.containsKey(NEW));
        type(reg, R.id.et_username, "wangwu");
        type(reg, R.id.et_password, "wangwu1");
        type(reg, R.id.et_mobileCaptcha, server.sms.get(NEW));
        click(reg, R.id.tv_ok);
        waitFor(() -> Constant.isLogin);
        // The server keeps the chosen password, and the app keeps the mobile in the "username"
        // preferences file.
        assertEquals("wangwu1", server.customers.get(NEW).password);
        assertEquals(NEW, sp("username", "username"));
        assertEquals(MainActivity.class.getName(), next(reg));
        MainActivity main = start(MainActivity.class);
        // Registering opens the main screen on the my tab.
        assertEquals(FragmentMy.class, tab(main));
        // registering logged the session in: the my page fetches the new profile
        waitFor(() -> cached() != null);
        assertEquals("wangwu", cached().getUsername());
    }

    /** A6: password-length rule, mobile already registered, wrong code. */
    @Test
    public void registerRulesAndRefusals() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        EditText password = reg.findViewById(R.id.et_password);
        // Here only the ending of the hint is matched before typing.
        waitFor(() -> password.getHint().toString().endsWith("位)"));
        // ZS is already registered, so the server refuses the code request.
        type(reg, R.id.et_mobile, ZS);
        click(reg, R.id.tv_code);
        waitToast("该手机号已注册");
        type(reg, R.id.et_mobile, NEW);
        type(reg, R.id.et_mobileCaptcha, "123456");
        // Five characters is below the minimum of six and the seventeen-letter value above the
        // maximum of sixteen; both are caught on the phone and asserted without waiting.
        type(reg, R.id.et_password, "abc12");
        click(reg, R.id.tv_ok);
        assertEquals("密码长度最少6位", toast());
        type(reg, R.id.et_password, "abcdefghijklmnopq");
        click(reg, R.id.tv_ok);
        assertEquals("密码长度最长16位", toast());
        type(reg, R.id.et_password, "abc123");
        click(reg, R.id.tv_ok);
        // A valid length with a code that was never issued reaches the server and is refused, and
        // no customer record for NEW is created.
        waitToast("验证码错误");
        assertFalse(Constant.isLogin);
        assertFalse(server.customers.containsKey(NEW));
    }

    @Test
    public void a7_resetForgottenPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The forget link on the login screen opens the reset screen.
        click(login, R.id.tv_forget);
        assertEquals(LoginForgetActivity.class.getName(), next(login));
        LoginForgetActivity forget = start(LoginForgetActivity.class);
        type(forget, R.id.et_mobile, ZS);
        click(forget, R.id.tv_code);
        waitFor(() -> server.sms.containsKey(ZS));
        type(forget, R.id.et_password, "newpw88");
        type(forget, R.id.et_mobileCaptcha, server.sms.get(ZS));
        click(forget, R.id.tv_ok);
        waitFor(forget::isFinishing);
        // A successful reset finishes the screen and replaces the stored password.
        assertEquals("newpw88", server.customers.get(ZS).password);
    }

    /** A7: unknown mobile, short password, wrong code leave the password as it was. */
    @Test
    public void resetRefusals() throws Exception {
        LoginForgetActivity forget = start(LoginForgetActivity.class);
        EditText password = forget.findViewById(R.id.et_password);
        // The hint may still be null right after start, so it is null-checked before its ending is
        // read.
        waitFor(() -> password.getHint() != null && password.getHint().toString().endsWith("位)"));
        type(forget, R.id.et_mobile, NEW);
        click(forget, R.id.tv_code);
        waitToast("该手机号未注册");
        type(forget, R.id.et_mobile, ZS);
        type(forget, R.id.et_mobileCaptcha, "0000000");
        // The five-character "short" is refused on the phone before the code is ever checked.
        type(forget, R.id.et_password, "short");
        click(forget, R.id.tv_ok);
        assertEquals("密码长度最少6位", toast());
        type(forget, R.id.et_password, "newpw88");
        click(forget, R.id.tv_ok);
        waitToast("验证码错误");
        // After the server refuses the code the screen stays open and the stored password is
        // unchanged.
        assertFalse(forget.isFinishing());
        assertEquals("abc123", server.customers.get(ZS).password);
    }

    @Test
    public void a8_myPageRefreshedFromServer() throws Exception {
        // Logging in first fills the cache with the old name; the rename is then made on the
        // server record only.
        next(login(ZS));
        server.customers.get(ZS).username = "zhang3";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // At first the my page shows the cached name; the refresh rewrites the cache in the
        // background, and the label shows the new name only after a pause and resume redraws it.
        assertEquals("欢迎您， zhangsan", text(main, R.id.tv_username));
        assertEquals("138****8000", text(main, R.id.tv_mobile));
        // The agent row is visible for this account, and tapping it opens agent registration.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_agent).getVisibility());
        waitFor(() -> "zhang3".equals(cached().getUsername()));
        controller.pause().resume();
        assertEquals("欢迎您， zhang3", text(main, R.id.tv_username));
        click(main, R.id.rl_agent);
        assertEquals(AgentRegisterActivity.class.getName(), next(main));
    }

    @Test
    public void a9_changeUserName() throws Exception {
        MainActivity main = loginMain();
        // Tapping the user name on the my page opens Setting; saving a new name updates both the
        // server record and the cache.
        click(main, R.id.tv_username);
        assertEquals(Setting.class.getName(), next(main));
        Setting setting = start(Setting.class);
        type(setting, R.id.et_username, "zhang3");
        click(setting, R.id.tv_ok);
        waitFor(setting::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("zhang3", server.customers.get(ZS).username);
        assertEquals("zhang3", cached().getUsername());
    }

    /** A9: an empty name is refused on the phone, a taken one by the server. */
    @Test
    public void changeUserNameRefusals() throws Exception {
        next(login(ZS));
        Setting setting = start(Setting.class);
        // The empty-name toast is read at once, while the taken-name toast has to be awaited
        // because it comes from the server.
        click(setting, R.id.tv_ok);
        assertEquals("请输入您的新用户名", toast());
        type(setting, R.id.et_username, "lisi");
        click(setting, R.id.tv_ok);
        waitToast("用户名已存在");
        assertFalse(setting.isFinishing());
        assertEquals("zhangsan", cached().getUsername());
    }

    @Test
    public void a10_avatarFromGalleryAndCamera() throws Exception {
        next(login(ZS));
        // A 300x200 blue JPEG is written to the public Pictures folder so an image exists there
        // before the avatar menu is used.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity main = start(MainActivity.class);
        ImageView head = main.findViewById(R.id.iv_head);
        String before = null;
        // Each pass opens the avatar menu and picks one of its two buttons; both must upload a new
        // avatar and close the menu.
        for (int button : new int[]{R.id.btn_one, R.id.btn_two}) {
            click(main, R.id.iv_head);
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            menu.getContentView().findViewById(button).performClick();
            assertFalse(menu.isShowing());
            // old copies before into an effectively final local for the lambda; a pass only counts
            // once the server's avatar differs from the one the previous pass uploaded.
            String old = before;
            waitFor(() -> server.customers.get(ZS).avatar != null && !server.customers.get(ZS).avatar.equals(old));
            waitToast("修改成功");
            before = server.customers.get(ZS).avatar;
            // cropped and framed to 200x200 before the upload, and shown as it is
            java.awt.image.BufferedImage uploaded = ImageIO.read(new URL(before));
            // The uploaded file is read back from the avatar URL; the 300x200 source must come
            // back square at 200x200, and the head view's bitmap must be 200 wide too.
            assertEquals(200, uploaded.getWidth());
            assertEquals(200, uploaded.getHeight());
            assertEquals(200, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void a11_logOut() throws Exception {
        MainActivity main = loginMain();
        // Logging out must clear isLogin, the cached bean and the saved password, and replace the
        // main screen with the login screen.
        click(main, R.id.btn_exit);
        waitFor(() -> !Constant.isLogin);
        assertEquals(LoginActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
        assertNull(cached());
        assertNull(sp("userinfo", "userpsd"));
        // the server ended the session too
        Setting setting = start(Setting.class);
        // A rename after log-out must be refused by the server because the old session is gone.
        type(setting, R.id.et_username, "zhang3");
        click(setting, R.id.tv_ok);
        waitToast("请先登录");
    }

    @Test
    public void a12_infoPagesAndQq() throws Exception {
        MainActivity main = loginMain();
        // rows, titles and paths are parallel arrays: row i must open a web page titled titles[i]
        // that loads paths[i].
        int[] rows = {R.id.rl_guidelines, R.id.rl_syxy, R.id.rl_swhz, R.id.rl_about, R.id.rl_wx};
        String[] titles = {"帮助中心", "隐私政策", "商务合作", "关于我们", "微信客服"};
        String[] paths = {"article/help", "article/page/AGREEMENT/AGREEMENT/yszc", "article/page/ABOUT_US/ABOUT_US/business",
                "article/page/ABOUT_US/ABOUT_US/aboutUs", "article/page/ABOUT_US/ABOUT_US/WEIXIN"};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            opensPage(main, titles[i], paths[i]);
        }
        // With no such package installed the row only shows a hint and starts nothing; after a
        // PackageInfo with that package name is installed in the shadow package manager, the same
        // row starts an ACTION_VIEW intent with the chat URI.
        click(main, R.id.rl_qq);
        assertEquals("请先安装qq", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        click(main, R.id.rl_qq);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800820000&version=1", chat.getDataString());
        // the transaction records open the main screen on the reports tab
        click(main, R.id.rl_transaction_record);
        assertEquals(MainActivity.class.getName(), next(main));
        assertEquals(FragmentPresentation.class, tab(start(MainActivity.class)));
    }
}
