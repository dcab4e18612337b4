/*
 * Keeps one shared stack of live activities so they can all be finished in one call; BaseActivity
 * pushes itself in onCreate and removes itself in onDestroy.
 */
package app.activity;

import android.app.Activity;

import com.bumptech.glide.manager.g_2;

import java.util.Stack;

public final class ActivityStack{
    public static Stack<Activity> activities; // Activity栈
    public static ActivityStack instance; // 单例模式

    public ActivityStack() {
        activities = new Stack<Activity>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Walks the stack from oldest to newest and finishes each entry without popping it; entries
     * leave the stack only as each BaseActivity runs onDestroy.
     */
    public final void finishAll() {
        for (Activity activity : activities)
            if (activity != null) {
                g_2.l("ActivityManager",
                        android.support.v4.media.LogMessages.startMessage("退出Activity ").append(activity.getClass()).toString());
                activity.finish();
            }
    }
}
