/*
 * Turns libVLC player events into UI updates on the VLC back-play activity. Buffering drives the
 * loading indicator and applies any pending seekPosition once the buffer reaches 100.
 * LengthChanged and Playing fill the total-time label, and for .ts files the label uses the stored
 * videoTotalTime. TimeChanged and PositionChanged update the current-time label and the seek bar.
 * EndReached either restarts from the seek bar's fraction or shows the finished state. State is
 * shared with the activity through its fields seekPosition, isResumed, isPlayEnd, videoTotalTime
 * and displayTitle.
 */
package app.backplay.listener;

import android.util.Log;
import android.view.View;

import com.taldeza.dv.activitys.backplay.BackPlayVlcActivity;
import com.selnelor.cameralib.utils.Utility;
import app.camera.CameraDevice;
import map.MapManager;

import org.videolan.libvlc.MediaPlayer;

public final class VlcEventListener implements MediaPlayer.EventListener {

    public final BackPlayVlcActivity activity;
    
    public VlcEventListener(BackPlayVlcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(MediaPlayer.Event ev) {
        if (ev.type == MediaPlayer.Event.Buffering) {
            Log.d("BackPlayVlcActivity", "VLC Buffering：" + ev.getBuffering());
            // The buffer percentage is truncated to int, so 99.7 becomes 99 and still counts as
            // unfinished.
            activity.bufferState = (int) ev.getBuffering();
            if (activity.bufferState >= 100) {
                // A pending seek is applied once, at full buffer, and then cleared together with
                // isResumed, so the next full buffer hides the loader.
                if (activity.seekPosition > 0) {
                    Log.d("BackPlayVlcActivity", "VLC Buffering：lastPos " + activity.seekPosition);
                    activity.mediaPlayer.setPosition(activity.seekPosition);
                    activity.seekPosition = 0;
                    activity.isResumed = false;
                } else {
                    Log.d("BackPlayVlcActivity", "VLC Buffering：隐藏加载框 " + activity.seekPosition);
                    activity.showLoading(false, 100);
                    activity.updatePlayIcon(1);
                }
            } else {
                // While a seek is pending the loader shows 0 instead of the buffer percentage.
                if (activity.seekPosition > 0) {
                    activity.showLoading(true, 0);
                } else {
                    activity.showLoading(true, (int) ev.getBuffering());
                }
            }
        } else if (ev.type == MediaPlayer.Event.Playing) {
            Log.d("BackPlayVlcActivity", "VLC Playing");
            Log.d("BackPlayVlcActivity", "mMediaPlayer.getTitle()：" + activity.mediaPlayer.getTitle());
            Log.d("BackPlayVlcActivity", "mMediaPlayer.getLength()：" + activity.mediaPlayer.getLength());
            String fileName = activity.fileItems.get(activity.playingIndex).getFileName();
            // A zero length returns early and leaves the total-time label as it was.
            if (activity.mediaPlayer.getLength() == 0) {
                return;
            }
            // For .ts files videoTotalTime holds whole seconds and is scaled by 1000; other files
            // use the player's length, which is in milliseconds.
            if (fileName.endsWith(".ts")) {
                activity.totalTimeView.setText(activity.formatTime((int) activity.videoTotalTime * 1000));
            } else {
                activity.totalTimeView.setText(activity.formatTime((int) activity.mediaPlayer.getLength()));
            }
        } else if (ev.type == MediaPlayer.Event.LengthChanged) {
            // The length is cut to whole seconds, so 65432 ms becomes 65 and the label shows 65000
            // ms.
            long length = ev.getLengthChanged() / 1000;
            Log.d("BackPlayVlcActivity", "VLC LengthChanged " + length * 1000);
            if (length != 0) {
                activity.videoTotalTime = length;
                if (activity.fileItems.get(activity.playingIndex).getFileName().endsWith(".ts")) {
                    activity.totalTimeView.setText(activity.formatTime((int) length * 1000));
                }
            }
        } else if (ev.type == MediaPlayer.Event.TimeChanged) {
            // Any time tick clears isPlayEnd, which EndReached sets.
            activity.isPlayEnd = false;
            String fileName = activity.fileItems.get(activity.playingIndex).getFileName();
            String s;
            if (fileName.endsWith(".ts")) {
                // .ts times are shown 1000 ms ahead, so a tick at 4200 ms is formatted as 5200.
                s = activity.formatTime((int) ev.getTimeChanged() + 1000);
            } else {
                s = activity.formatTime((int) ev.getTimeChanged());
            }
            activity.displayTitle = s;
            activity.currentTimeView.setText(s);
        } else if (ev.type == MediaPlayer.Event.Stopped) {
            Log.d("BackPlayVlcActivity", "VLC Stopped");
            activity.showLoading(false, -1);
        } else if (ev.type == MediaPlayer.Event.EndReached) {
            Log.d("BackPlayVlcActivity", "VLC 播放结束");
            activity.isPlayEnd = true;

            // The overlay may be null, so it is hidden only when present.
            View view = activity.overlayLayout;
            if (view != null) {
                view.setVisibility(View.GONE);
            }

            CameraDevice device = Utility.cameraDevice;
            com.bumptech.glide.manager.g_2.l("BackPlayVlcActivity", "固件版本号:" + device.deviceAttr.getVersionCode());

            // The restart needs isResumed, a firmware version below 111 and the named protocol.
            // Playback then restarts at the seek bar progress as a fraction, so progress 42 gives
            // 0.42.
            if (activity.isResumed && device.deviceAttr.getVersionCode() < 111 && androidx.activity.ProtocolAndWifiStrings.isProtocol(device, "HimDvr")) {

                com.bumptech.glide.manager.g_2.l("BackPlayVlcActivity",
                        " 拖动导致的播放结束 " + activity.seekBar.getProgress() / 100.0f);
                activity.stopPlayer();
                activity.startPlayback(activity.seekBar.getProgress() / 100.0f);

            } else {
                // Otherwise the finished state copies the total time into the current-time label
                // and displayTitle, pauses the map and sets play icon state 0.
                activity.currentTimeView.setText(activity.totalTimeView.getText());
                activity.displayTitle = activity.totalTimeView.getText().toString();
                activity.seekBar.setMax(100);

                MapManager.getInstance().pause();
                activity.updatePlayIcon(0);
            }
        } else if (ev.type == MediaPlayer.Event.Opening) {
            Log.d("BackPlayVlcActivity", "VLC Opening");
            // Opening shows the loader, and Stopped and EncounteredError hide it; each of these
            // passes -1 as the second argument.
            activity.showLoading(true, -1);
        } else if (ev.type == MediaPlayer.Event.EncounteredError) {
            Log.d("BackPlayVlcActivity", "VLC EncounteredError");
            activity.showLoading(false, -1);
        } else if (ev.type == MediaPlayer.Event.MediaChanged) {
            Log.d("BackPlayVlcActivity", "VLC MediaChanged");
        } else if (ev.type == MediaPlayer.Event.PositionChanged) {
            // The position is a fraction from 0 to 1, scaled to the 0–100 seek range and
            // truncated, so 0.375 gives 37.
            activity.seekBar.setProgress((int) (ev.getPositionChanged() * 100));
        } else if (ev.type == MediaPlayer.Event.SeekableChanged) {
            Log.d("BackPlayVlcActivity", "VLC SeekableChanged");
        } else if (ev.type == MediaPlayer.Event.PausableChanged) {
            Log.d("BackPlayVlcActivity", "VLC PausableChanged");
        } else if (ev.type == MediaPlayer.Event.Vout) {
            Log.d("BackPlayVlcActivity", "VLC Vout" + ev.getVoutCount());
        } else if (ev.type == MediaPlayer.Event.ESAdded) {
            Log.d("BackPlayVlcActivity", "VLC ESAdded");
        } else if (ev.type == MediaPlayer.Event.ESDeleted) {
            Log.d("BackPlayVlcActivity", "VLC ESDeleted");
        } else if (ev.type == MediaPlayer.Event.ESSelected) {
            Log.d("BackPlayVlcActivity", "VLC ESSelected");
        }
    }
}
