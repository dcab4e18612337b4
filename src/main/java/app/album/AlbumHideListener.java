/*
 * Reacts to the album list's load-more gesture by either closing it at once or flagging the file
 * adapter and selecting directory position 3.
 */
package app.album;

import android.view.View;

import com.taldeza.dv.activitys.album.AlbumActvity;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public final class AlbumHideListener implements OnLoadMoreListener {
    public final AlbumActvity activity;

    public AlbumHideListener(AlbumActvity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // While the progress bar is visible, the gesture is only closed, and neither the adapter
        // flag nor the directory selection is touched.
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
