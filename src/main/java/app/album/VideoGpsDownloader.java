/*
 * Runnable that downloads a file item's video GPS data from its HTTP path to its local path.
 * Whenever the download reports a path or item change, it tells the given callback by calling
 * onPathChanged(null).
 */
package app.album;

import com.selnelor.cameralib.device.bean.FileItem;

import com.selnelor.cameralib.utils.FileUtils;

import app.cydatec.FileListCallback;

public final class VideoGpsDownloader implements Runnable {
    public final FileItem item;
    public final FileListCallback callback;

    public VideoGpsDownloader(FileItem item, FileListCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        FileUtils.downloadFile(
                item.getVideoGpsHttpPath(),
                item.getVideoGpsLocalPath(),
                new FileListCallback() {
                    @Override
                    public void onPathChanged(String path) {
                        // Both change reports forward the same null path, so the caller learns
                        // only that the download reported back, not which path or position
                        // changed.
                        if (callback != null) {
                            callback.onPathChanged(null);
                        }
                    }

                    @Override
                    public void onItemChanged(int position, String filePath) {
                        if (callback != null) {
                            // A null callback is allowed; the download still runs, and its reports
                            // are dropped.
                            callback.onPathChanged(null);
                        }
                    }

                    @Override
                    public void onScroll(float dx, float dy) {
                    }
                },
                3000);
    }
}
