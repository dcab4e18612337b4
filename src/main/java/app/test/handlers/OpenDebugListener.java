/*
 * Click listener that opens DbgPreferActivity on top of the TestActivity without finishing it, so
 * the test screen stays in the back stack below the debug page.
 */
package app.test.handlers;

import android.content.Intent;
import android.view.View;

import com.taldeza.dv.activitys.debug.DbgPreferActivity;
import com.taldeza.dv.activitys.test.TestActivity;

public final class OpenDebugListener implements View.OnClickListener {

    public final TestActivity activity;

    public OpenDebugListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, DbgPreferActivity.class);
        this.activity.startActivity(intent);
    }
}
