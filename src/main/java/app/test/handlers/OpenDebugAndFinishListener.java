/*
 * Click listener that opens DbgPreferActivity and then finishes the TestActivity, so the test
 * screen is closed rather than left beneath the debug screen.
 */
package app.test.handlers;

import android.content.Intent;
import android.view.View;

import com.taldeza.dv.activitys.debug.DbgPreferActivity;
import com.taldeza.dv.activitys.test.TestActivity;

public final class OpenDebugAndFinishListener implements View.OnClickListener {

    public final TestActivity activity;

    public OpenDebugAndFinishListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, DbgPreferActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
