/*
 * Keeps a list of live activities in the order they were added and finishes them by class: all of
 * one class, all but one class, or every one.
 */
package com.norbenor.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 已创建的 Activity 栈（BaseActivity 在 onCreate/onDestroy 中加入/移除） */
public class ActivityStackManager {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removing an activity that is not in the list does nothing.
        activities.remove(activity);
    }

    /** 关闭除 cls 以外的所有页面 */
    public void popOtherActivity(Class<?> cls) {
        // Loops over a copy, so a removeActivity triggered while finishing cannot change the list
        // being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match: subclasses of cls count as other classes and are finished.
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    /** 关闭 cls 的所有页面 */
    public void popSingleActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    public void popAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
