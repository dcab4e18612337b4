/*
 * Fills the view's thumbnailTimes list with thumbnailCount time points spaced intervalMs apart
 * from zero and capped at the video duration, then posts a follow-up task to the view.
 */
package app.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.spx.library.player.ThumbExoPlayerView;

import app.util.MediaUtils;

/* 计算待显示缩略图的时间点 */
    public final class ThumbnailLoader implements Runnable {
        public final ThumbExoPlayerView view;
        public final int thumbnailCount;
        public final int intervalMs;

        public ThumbnailLoader(ThumbExoPlayerView view,int thumbnailCount, int intervalMs) {
            this.view=view;
            this.thumbnailCount = thumbnailCount;
            this.intervalMs = intervalMs;
        }

        @Override
        public final void run() {
            Context context = view.getContext();
            long duration = MediaUtils.getVideoDuration(context, view.mediaPath);
            long time = 0L;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // If setDataSource throws, the retriever is still released and run ends before any
                // times are added; a failed release is only logged.
                retriever.setDataSource(view.mediaPath);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Log.w("ThumbExoPlayerView", "retriever release failed", e);
                }
            }
            // Capping each point: with duration 2500, count 4 and interval 1000, the list gets 0,
            // 1000, 2000 and 2500.
            for (int i = 0; i < thumbnailCount; i++) {
                // 时间点不超过视频时长
                if (time > duration) {
                    time = duration;
                }
                // Entries are appended, so running the loader twice on the same view doubles the
                // list.
                view.thumbnailTimes.add(Long.valueOf(time));
                Log.d("ThumbExoPlayerView", "getThumbnail()  [" + i + "] time:" + time);
                time += (long) intervalMs;
            }
            view.post(new androidx.activity.HostTaskRunnable(view, 5));
            Log.d("ThumbExoPlayerView", "playerViewExoThumbnail \u7ebf\u7a0b\u7ed3\u675f");
        }
    }
