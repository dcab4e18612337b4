/*
 * Handles the album list's pull-down refresh by logging the current file type tag, then either
 * closing the refresh at once or asking the directory adapter to select position 2.
 */
package app.album;

import android.view.View;

import com.taldeza.dv.activitys.album.AlbumActvity;

import logging.FileLogger;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class AlbumRefreshListener implements OnRefreshListener {
    public final AlbumActvity activity;

    public AlbumRefreshListener(AlbumActvity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        FileLogger.log("AlbumActvity",
                android.support.v4.media.LogMessages.startMessage("手动下拉刷新回放列表 ")
                        .append(activity.currentFileTypeTag).toString());
        // Position 2 is selected only when the progress bar is hidden and the directory adapter
        // exists.
        if (activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.refreshLayout.finishRefresh();
        } else if (activity.directoryAdapter != null) {
            activity.directoryAdapter.selectPosition(2);
        }
    }
}
