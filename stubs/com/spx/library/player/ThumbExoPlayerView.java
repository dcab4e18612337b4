// Stand-in for com.spx.library's ThumbExoPlayerView (not served): a row of thumbnail frames of
// the video at mediaPath, one per time in thumbnailTimes, taken with MediaMetadataRetriever.
package com.spx.library.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThumbExoPlayerView extends LinearLayout {
    /** The id this view takes when its layout gives it none. */
    public static final int VIEW_ID = View.generateViewId();

    /** Path of the video file the frames come from. */
    public String mediaPath;
    /** Times of the frames to show, in milliseconds; filled from any thread. */
    public final List<Long> thumbnailTimes = new CopyOnWriteArrayList<>();

    public ThumbExoPlayerView(Context context) {
        this(context, null);
    }

    public ThumbExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getId() == View.NO_ID) {
            setId(VIEW_ID);
        }
    }

    /** Replaces the shown frames with one frame per entry of thumbnailTimes. Call on the UI thread. */
    public void updateThumb() {
        removeAllViews();
        if (mediaPath == null || thumbnailTimes.isEmpty()) {
            return;
        }
        List<Bitmap> frames = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mediaPath);
            for (Long time : thumbnailTimes) {
                Bitmap frame = retriever.getFrameAtTime(time * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    frames.add(frame);
                }
            }
        } catch (RuntimeException e) {
            Log.w("ThumbExoPlayerView", "no frames from " + mediaPath, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
        for (Bitmap frame : frames) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(frame);
            addView(image, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
