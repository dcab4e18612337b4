/*
 * ResultListener tied to a TestActivity. It hands each changed item list to an UpdateListTask on
 * the UI thread, where the test adapter is refreshed.
 */
package app.test.handlers;

import com.taldeza.dv.activitys.test.TestActivity;

import java.util.List;

import app.callback.ResultListener;

public final class ListCallback implements ResultListener {

    public final TestActivity activity;

    public ListCallback(TestActivity activity) {
        this.activity = activity;
    }

    public final void onItemsChanged(List list) {
        this.activity.runOnUiThread(new UpdateListTask(this, list));
    }
}
