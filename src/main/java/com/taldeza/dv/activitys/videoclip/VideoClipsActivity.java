/*
 * Lets the user cut a time range out of one video. onCreate checks the input file, starts
 * playback, loads thumbnails on a separate thread and gives both seek bars one listener. The bars
 * run from 0 to 1000, and timeAt scales them to milliseconds of durationMs. startClip turns the
 * two positions into one stream-copy command on the FfmpegCmdManager singleton. The manager's
 * single callback field links the queue to this screen: startClip installs a callback that posts
 * results to the UI thread, and onDestroy swaps it out once the screen is gone.
 */
package com.taldeza.dv.activitys.videoclip;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.selnelor.cameralib.utils.FileUtils;
import com.spx.library.player.ThumbExoPlayerView;
import com.taldeza.dv.aigz.R;

import java.io.File;
import java.util.Locale;

import app.ffmpeg.FfmpegCmdManager;
import app.ffmpeg.FfmpegTask;
import app.player.ThumbnailLoader;
import app.util.MediaUtils;

/**
 * Cuts a piece out of the video named by the "video_path" extra. The two bars choose the start
 * and the end; the clip is written by the ffmpeg queue (stream copy) into
 * files/<app name>/videoEdit/HimDvr/, and HostTaskRunnable task 4 then shows its path and adds it to the
 * gallery.
 */
public class VideoClipsActivity extends Activity {
    private static final String TAG = "VideoClipsActivity";
    /**
     * Number of thumbnails, and also the divisor that spaces them evenly over the video.
     */
    private static final int THUMBNAIL_COUNT = 8;
    /** Stands in for a screen's callback after it is gone, so a running task holds no screen. */
    private static final FfmpegCmdManager.FfmpegCallback IDLE_CALLBACK = new FfmpegCmdManager.FfmpegCallback() {
        @Override
        public void success() {
        }

        @Override
        public void onProgress(float prog) {
        }

        @Override
        public void onFailure(String msg) {
        }
    };

    public String videoPath;
    /** Path of the last clip written; hasVideoFile() tells whether it exists. */
    public String filePath;
    /**
     * Stays 0 when onCreate returns early; every bar position is scaled by it.
     */
    public long durationMs;
    public VideoView videoView;
    public ThumbExoPlayerView thumbView;
    public SeekBar startBar;
    public SeekBar endBar;
    public TextView startText;
    public TextView endText;
    public TextView progressText;
    public Button clipButton;
    /** Result panel, shown by HostTaskRunnable task 4 once the clip exists. */
    public View loadingView;
    public TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_clip);
        videoPath = getIntent().getStringExtra("video_path");
        ((TextView) findViewById(R.id.title_content)).setText(R.string.video_clip_title);
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView = findViewById(R.id.clip_video_view);
        thumbView = findViewById(R.id.clip_thumb_view);
        startBar = findViewById(R.id.clip_start_bar);
        endBar = findViewById(R.id.clip_end_bar);
        startText = findViewById(R.id.clip_start_text);
        endText = findViewById(R.id.clip_end_text);
        progressText = findViewById(R.id.clip_progress_text);
        clipButton = findViewById(R.id.clip_button);
        loadingView = findViewById(R.id.clip_result_layout);
        infoText = findViewById(R.id.clip_info_text);

        // A missing or empty path disables the button and returns before the bars get their range
        // or listener, so the screen stays inert apart from the toast.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            Toast.makeText(this, getString(R.string.clip_no_video), Toast.LENGTH_LONG).show();
            clipButton.setEnabled(false);
            return;
        }
        durationMs = MediaUtils.getVideoDuration(this, videoPath);
        videoView.setVideoPath(videoPath);
        videoView.start();

        thumbView.mediaPath = videoPath;
        // Example: a 40000 ms video gives one thumbnail every 5000 ms; a duration of 0 still gives
        // 1 so the loader never steps by zero.
        int interval = (int) Math.max(1L, durationMs / THUMBNAIL_COUNT);
        new Thread(new ThumbnailLoader(thumbView, THUMBNAIL_COUNT, interval)).start();

        // Per-mille positions whatever the length: on a 600000 ms video each step is 600 ms.
        startBar.setMax(1000);
        endBar.setMax(1000);
        startBar.setProgress(0);
        endBar.setProgress(1000);
        // One listener serves both bars and refreshes both labels; only drags by the user seek the
        // preview, so changes made in code only update the text.
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
                if (fromUser) {
                    videoView.seekTo((int) timeAt(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);
        // The listener was attached after setProgress, so no callback has filled the labels yet.
        showRange();

        clipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClip();
            }
        });
    }

    /**
     * Multiplies before dividing so short videos keep their precision: 90000 ms at 250 gives 22500
     * ms.
     */
    public long timeAt(int progress) {
        return durationMs * progress / 1000L;
    }

    public void showRange() {
        startText.setText(getString(R.string.clip_start_time, formatTime(timeAt(startBar.getProgress()))));
        endText.setText(getString(R.string.clip_end_time, formatTime(timeAt(endBar.getProgress()))));
    }

    public static String formatTime(long ms) {
        long seconds = ms / 1000L;
        // Example: 3725000 ms is 3725 s, shown as "01:02:05"; hours are not capped at two digits.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public boolean hasVideoFile() {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /** Queues "ffmpeg -ss start -t length -i in -c copy out" on the shared ffmpeg queue. */
    public void startClip() {
        long start = timeAt(startBar.getProgress());
        long end = timeAt(endBar.getProgress());
        // The bars move independently, so start can pass end; equal positions are also refused as
        // an empty clip.
        if (end <= start) {
            Toast.makeText(this, getString(R.string.clip_range_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        FfmpegCmdManager manager = FfmpegCmdManager.getInstance();
        // The manager holds only one callback field, so a second job is refused while one runs
        // rather than taking over that field.
        if (manager.running) {
            Toast.makeText(this, getString(R.string.transcoding), Toast.LENGTH_SHORT).show();
            return;
        }
        manager.initWorkDir(getApplicationContext());
        String dir = getFilesDir().getAbsolutePath() + File.separator + getString(R.string.aigz_app_name)
                + File.separator + "videoEdit" + File.separator + "HimDvr" + File.separator;
        // The millisecond timestamp keeps repeated clips of the same source from overwriting each
        // other.
        final String outputPath = dir + FileUtils.getBaseName(videoPath) + "_clip_" + System.currentTimeMillis() + ".mp4";
        FfmpegTask task = new FfmpegTask();
        // Times go in seconds with three decimals, and Locale.US keeps the decimal point a dot.
        // Example: start 22500 and end 60000 give "-ss 22.500 -t 37.500".
        task.cmd = String.format(Locale.US, "ffmpeg -ss %.3f -t %.3f -i %s -c copy %s",
                start / 1000.0, (end - start) / 1000.0, videoPath, outputPath);
        task.outputPath = outputPath;
        manager.callback = new FfmpegCmdManager.FfmpegCallback() {
            @Override
            public void success() {
                // Set before posting to the UI thread, so hasVideoFile sees the new clip as soon
                // as success returns.
                filePath = outputPath;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clipButton.setEnabled(true);
                        progressText.setText(getString(R.string.clip_saved, outputPath));
                    }
                });
                // Posted after the text update, so task 4 runs once the saved message is already
                // set.
                runOnUiThread(new androidx.activity.HostTaskRunnable(VideoClipsActivity.this, 4));
            }

            @Override
            public void onProgress(final float prog) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fraction is dropped: 42.9 shows as 42.
                        progressText.setText(getString(R.string.current_transcode_progress, (int) prog));
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clipButton.setEnabled(true);
                        progressText.setText(getString(R.string.clip_failed, msg));
                    }
                });
            }
        };
        // The button stays off until success or onFailure turns it back on.
        clipButton.setEnabled(false);
        progressText.setText(R.string.transcoding);
        manager.enqueue(task);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing in this class restarts the video after the pause.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        FfmpegCmdManager manager = FfmpegCmdManager.getInstance();
        if (manager.callback != null) {
            // A running job keeps reporting to the empty callback instead of this destroyed
            // screen; with nothing running the field is simply cleared.
            manager.callback = manager.running ? IDLE_CALLBACK : null;
        }
        super.onDestroy();
    }
}
