package com.zentetor.sdcx;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import com.zentetor.sdcx.base.AppManager;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.Dispatcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's job tests: the backend stand-in on a free loopback port for each test, the
 * app's static state as at a fresh start, and waiting for answers that arrive on okhttp's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    private final List<Activity> created = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        // Constant's fields are static and outlive one test in Robolectric's class loader
        Constant.isLogin = false;
        Constant.isShow = true;
        Constant.selectedTab = 1;
        Constant.productType = "new";
        Constant.TypePresentation = "detail";
        Constant.withdrawalResult = null;
        Constant.orderId = Constant.name = Constant.type = Constant.url = null;
        Constant.id = 0;
        Constant.nowContext = null;
        Constant.risk_detail = null;
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, android.os.Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    @After
    public void stopServer() throws Exception {
        AppManager.getAppManager().finishAllActivity();
        // the code countdowns' timers outlive their screens and would post into the next test
        for (Activity a : created) {
            for (Field f : a.getClass().getDeclaredFields()) {
                if (f.getType() == Timer.class) {
                    f.setAccessible(true);
                    if (f.get(a) != null) {
                        ((Timer) f.get(a)).cancel();
                    }
                }
            }
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen the activity started last, or null. */
    protected static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Runs the main looper until no request is in flight and nothing is left to run. */
    protected static void settle() throws Exception {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The texts of the views, joined by spaces. */
    protected static String text(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
        return b.toString();
    }

    protected static String text(Activity a, int... ids) {
        return text(a.getWindow().getDecorView(), ids);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs in with an SMS code through the login screen, as a user does. */
    protected LoginActivity login(final String mobile) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, mobile);
        click(login, R.id.tv_code);
        waitFor(() -> server.sms.containsKey(mobile));
        type(login, R.id.et_mobileCaptcha, server.sms.get(mobile));
        click(login, R.id.tv_ok);
        waitFor(() -> Constant.isLogin);
        return login;
    }
}
