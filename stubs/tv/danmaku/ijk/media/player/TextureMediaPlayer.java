// Stand-in for ijkplayer's TextureMediaPlayer (not served): wraps another player for detached-surface
// rendering; with no renderer it hands every call on to the wrapped player.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Unlike ijkplayer's TextureMediaPlayer, this stub has no way to attach a SurfaceTexture. The real
 * class, once a texture is set, ignores setDisplay and setSurface and frees the texture in reset
 * and release. Here every call goes straight to the wrapped player, so output always uses whatever
 * holder or surface was last passed in.
 */
public class TextureMediaPlayer implements IMediaPlayer {
    private final IMediaPlayer inner;

    public TextureMediaPlayer(IMediaPlayer inner) {
        this.inner = inner;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        inner.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        inner.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        inner.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(IMediaDataSource dataSource) {
        inner.setDataSource(dataSource);
    }

    @Override
    public void prepareAsync() {
        inner.prepareAsync();
    }

    @Override
    public void start() {
        inner.start();
    }

    @Override
    public void stop() {
        inner.stop();
    }

    @Override
    public void pause() {
        inner.pause();
    }

    @Override
    public void seekTo(long msec) {
        inner.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return inner.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return inner.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return inner.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return inner.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return inner.getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        return inner.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return inner.getVideoSarDen();
    }

    @Override
    public void reset() {
        inner.reset();
    }

    @Override
    public void release() {
        inner.release();
    }

    @Override
    public void setAudioStreamType(int streamType) {
        inner.setAudioStreamType(streamType);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        inner.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return inner.getTrackInfo();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        inner.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        inner.setOnCompletionListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        inner.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        inner.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        inner.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        inner.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        inner.setOnInfoListener(listener);
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        inner.setOnTimedTextListener(listener);
    }
}
