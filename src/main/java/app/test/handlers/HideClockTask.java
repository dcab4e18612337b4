/*
 * Runnable that looks up the tv_time TextClock and sets it GONE, which also frees its layout
 * space. Like any view change, it must run on the UI thread.
 */
package app.test.handlers;

import android.view.View;
import android.widget.TextClock;

import com.taldeza.dv.activitys.test.TestActivity;
import com.taldeza.dv.aigz.R;

/**
 * 隐藏时间显示
 */
public final class HideClockTask implements Runnable {

    public final TestActivity activity;

    public HideClockTask(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TextClock textClock = (TextClock) this.activity.findViewById(R.id.tv_time);
        textClock.setVisibility(View.GONE);
    }
}
