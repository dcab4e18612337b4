/*
 * Click listener whose only action is passing its TestActivity to the static
 * TestActivity.getRtcTime. It does nothing else itself.
 */
package app.test.handlers;

import android.view.View;

import com.taldeza.dv.activitys.test.TestActivity;

public final class BackClickListener implements View.OnClickListener {

    public final TestActivity activity;

    public BackClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TestActivity.getRtcTime(this.activity);
    }
}
