/*
 * Common playback contract shared by SurfacePlayer and VlcPlayer and driven by SeekCorrector;
 * seekToPosition takes milliseconds in the first and a percent in the second.
 */
package app.player;

import android.content.Context;

public interface PlayerControl {
     void stop();

     void loadMedia(Context context, String url);
     void initPlayer();

     void enableFramePreview();

     void pause();

     void play();

     int getDuration();

     int getCurrentPosition();

      void setPlaySpeed2(float speed);

     boolean isPlaying();

     void seekToPosition(long ratio);

}
