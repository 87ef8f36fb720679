/*
 * Process-wide registry of open activities, used to close them all at once. BaseActivity adds each
 * screen when it is created and removes it when it finishes. finishAllActivity finishes every
 * listed screen and then empties the list.
 */
package com.zentetor.sdcx.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的Activity，用于一次关闭所有界面
 */
public class AppManager {
    private static AppManager instance;
    private final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    /**
     * Created on the first call and returned on every later one.
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈（MainActivity会再加一次，不重复添加）
     */
    public void addActivity(Activity activity) {
        // Duplicates are detected with equals(), so one activity is listed at most once.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // finish() is skipped for an activity that is already finishing, so this can be called
            // from that activity's own onDestroy.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Iterates over a copy, so the list can change while screens finish without disturbing the
        // loop.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
