/*
 * Forwards a click to the activity's shared storage selector, passing the front button's view id
 * as the choice.
 */
package app.album;

import android.view.View;

import com.taldeza.dv.activitys.album.AlbumActvity;

public final class AlbumPrimaryClickListener implements View.OnClickListener {
    public final AlbumActvity activity;

    public AlbumPrimaryClickListener(AlbumActvity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AlbumActvity.selectStorageOrToggle(activity, activity.frontButton.getId());
    }
}
