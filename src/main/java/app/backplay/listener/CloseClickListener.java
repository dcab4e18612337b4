/*
 * Click handler that closes the PhotoActivity it was built with by calling finish on it, whatever
 * view was clicked.
 */
package app.backplay.listener;

import android.view.View;

import com.taldeza.dv.activitys.backplay.PhotoActivity;

public final class CloseClickListener implements View.OnClickListener {
    private final PhotoActivity activity;
    public CloseClickListener(PhotoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
