package com.qx.fchj150301.willingox.utils.crashinfo;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the open screens: FBaseAct and the older act.BaseActivity add each one in onCreate and
 * remove it in onDestroy.
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** The screen opened last, or null when none is open. */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Takes the screen off the stack. FBaseAct calls it from onDestroy, when the screen is already
     * going away (finishing it there would also end a screen recreated after a rotation).
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Closes every screen. The process keeps running, so a screen the caller starts right after
     * still opens.
     */
    public void AppExit(Context context) {
        finishAllActivity();
    }

    /** True when no screen is open (the user has left the app). */
    public boolean isOutsideActivity() {
        return activityStack.isEmpty();
    }
}
