package app.album;

import android.view.View;

import com.taldeza.dv.activitys.album.AlbumActvity;

import refresh.HideCallback;

public final class AlbumHideListener implements HideCallback {
    public final AlbumActvity activity;

    public AlbumHideListener(AlbumActvity activity) {
        this.activity = activity;
    }

    @Override
    public void onHideAction() {
        // Visible progress bar only ends the load-more gesture. Otherwise loadMoreRequested is set
        // even when no directory adapter exists to select position 3.
        if (activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.refreshLayout.finishLoadMore();
        } else {
            activity.fileAdapter.loadMoreRequested = true;
            if (activity.directoryAdapter != null) {
                activity.directoryAdapter.selectPosition(3);
            }
        }
    }
}
