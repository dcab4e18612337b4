/*
 * Click handler for the back button: it logs the click and asks the back-play activity to exit.
 */
package app.backplay.listener;

import android.view.View;

import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;

/**
 * 返回按钮点击监听类
 */
public final class BackClickListener implements View.OnClickListener {

    public final BackPlayIjkActivity activity;

    public BackClickListener(BackPlayIjkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        com.bumptech.glide.manager.g_2.l("BackPlayIjkActivity", "23453542 控件回调退出");
        // The clicked view is ignored, so the same action runs for any view it is attached to.
        activity.exitActivity();
    }
}
