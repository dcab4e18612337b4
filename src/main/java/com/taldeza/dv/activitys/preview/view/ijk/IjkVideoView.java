/*
 * A video widget that owns one media player and one swappable render view, and plays a URI through
 * whichever player type the app preferences choose. setVideoURI stores the URI and calls
 * openVideo, but a player is built only once the render view reports a surface. At that point
 * createPlayer configures the player, openVideo wires every listener and binds the surface, and
 * prepareAsync starts preparation. Two shared fields drive playback: currentState holds what the
 * player has reached, and targetState holds what callers asked for. Because of this, start, pause
 * and seekTo may be called before preparation finishes and take effect in the prepared or surface
 * callbacks.
 */
package com.taldeza.dv.activitys.preview.view.ijk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.NumberedStrings;
import androidx.activity.ProtocolAndWifiStrings;
import androidx.appcompat.app.AlertDialog;

import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;

import com.taldeza.dv.aigz.R;
import logging.FileLogger;
import app.camera.CameraDevice;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.Utility;
import player.AppPrefs;
import player.FileMediaDataSource;
import player.HudView;
import player.IMediaController;
import ui.mediacontroller.FloatingMediaController;
import ui.mediacontroller.IMediaControllerActions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.exo.IjkExoMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_CODEC;
import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_FORMAT;
import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_PLAYER;

/**
 * Implements the floating controller's player-control interface, so the controller drives playback
 * by calling start, pause, seekTo and the position getters on this view, which hands them on to
 * mediaPlayer.
 */
public class IjkVideoView extends FrameLayout implements FloatingMediaController.MediaPlayerControl {

    /**
     * Player kinds, compared with prefs.getPlayerType() in createPlayer, openVideo, release and
     * stopPlayback; a value with no constant here, such as 5, falls through to the default
     * IjkMediaPlayer branch of createPlayer.
     */
    private static final int PV_PLAYER__AndroidMediaPlayer = 1;
    private static final int PV_PLAYER__IjkMediaPlayer = 2;
    private static final int PV_PLAYER__IjkExoMediaPlayer = 3;
    private static final int RTSP = 4;
    private static final int PV_PLAYER__IjkMediaPlayer_2 = 6;

    /**
     * States named here; prepared (2) and playback completed (5) are written as bare numbers in
     * the listeners, so currentState can hold -1, 0, 1, 2, 3, 4 or 5.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;

    /**
     * Log tag passed to every logging call in this view.
     */
    public String tag = "IjkVideoView";
    public Uri uri;
    /**
     * Reset to null by setVideoURI and passed unchanged to setDataSource in openVideo.
     */
    public Map<String, String> headers;//封装http协议的头属性信息

    /**
     * Last percentage from the buffering listener; getBufferPercentage returns it only while a
     * player exists.
     */
    public int bufferPercentage;

    // all possible internal states
    public int currentState = 0;
    /**
     * currentState is what the player has reached, targetState is what callers want; prepared and
     * surface callbacks compare targetState with STATE_STARTED to decide whether to start.
     */
    public int targetState = 0;

    // render surface
    public ConnectCallback.ISurfaceHolder surfaceHolder = null;

    /**
     * Subtitle line created and added at the bottom of this layout in initVideoView; the
     * timed-text listener writes into it.
     */
    public TextView subtitleView;

    /**
     * The live player; null before openVideo and after release or stopPlayback, so most methods
     * check it or isInPlaybackState first.
     */
    public IMediaPlayer mediaPlayer = null;


    // recording the seek position while preparing
    public int seekWhenPrepared;

    /**
     * Aspect-ratio values handed to the render view; the field aspectRatio starts at index 3,
     * which holds the value 3.
     */
    public static final int[] aspectRatios = {
            0, 1, 2, 3, 4, 5
    };

    /**
     * Application context, so the view does not hold the activity context for services and
     * preferences.
     */
    public Context appContext;

    /**
     * Cast both to FloatingMediaController and to IMediaControllerActions throughout, so any
     * controller set here must be both.
     */
    public IMediaController mediaController;
    public IMediaPlayer.OnCompletionListener onCompletionListener;
    public IMediaPlayer.OnPreparedListener onPreparedListener;
    public IMediaPlayer.OnErrorListener onErrorListener;

    /**
     * Video size read from the player on prepare and on size change; setRenderView reapplies it
     * when both are above 0.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Surface size reported by onSurfaceChanged; compared with the video size when the render view
     * wants to wait for a resize before playback starts.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    /**
     * Sample aspect ratio numerator and denominator from the player, pushed to the render view
     * alongside the video size.
     */
    public int sarNum;
    public int sarDen;
    /**
     * Millisecond timestamps whose differences become hudView.loadCost and hudView.seekCost.
     */
    public long prepareStartTime = 0;
    public long prepareEndTime = 0;
    public long seekStartTime = 0;
    public long seekEndTime = 0;
    /**
     * Last rotation reported by the info listener; setRenderView applies it to each new render
     * view.
     */
    public int videoRotation;
    public AppPrefs prefs;
    /**
     * Set when audio rendering starts and cleared when the end-of-stream check in the info
     * listener fires, so that check fires at most once per audio start.
     */
    public boolean audioRenderingStarted = false;

    public boolean canPause = true;
    public boolean canSeekBack = true;
    public boolean canSeekForward = true;

    /**
     * Copies the new size and sample aspect ratio into the fields and the render view, then
     * requests layout so the view can resize.
     */
    public IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            g_2.l(tag,"onVideoSizeChanged");
            // Values are read back from the player instead of taken from the callback arguments.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            sarNum = mp.getVideoSarNum();
            sarDen = mp.getVideoSarDen();
            // A 0 width or height leaves the render view and layout untouched, which keeps the
            // render view from being sized to nothing.
            if (videoWidth != 0 && videoHeight != 0) {
                if (IjkVideoView.this.renderView != null) {
                    IjkVideoView.this.renderView.setVideoSize(videoWidth, videoHeight);
                    IjkVideoView.this.renderView.setVideoSampleAspectRatio(sarNum, sarDen);
                }

                NumberLogLines.appendNumberAndLog(new StringBuilder("onVideoSizeChanged mVideoSarNum ").append(sarNum).append(" mVideoSarDen "),sarDen,tag);
                requestLayout();
            }

        }
    };
    /**
     * Runs when prepareAsync finishes: records load time, marks the prepared state (2), notifies
     * the outside listener, applies any queued seek and starts playback if targetState asks for
     * it.
     */
    public IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            FileLogger.log(tag,"ijkplayer 播放信息 准备完成");
            g_2.l(tag, "播放器加载完成 onPrepared");

            // Example: prepareStartTime 1000 and prepareEndTime 1450 give hudView.loadCost 450 ms;
            // hudView must already be set through setHudView, since it is written without a null
            // check.
            prepareEndTime = System.currentTimeMillis();
            hudView.loadCost = prepareEndTime - prepareStartTime;
            // Moving to 2 makes isInPlaybackState true, which the seekTo and start calls below
            // depend on.
            currentState = 2;


            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mediaPlayer);
            }

            // The controller stays disabled from attachMediaController until this point, because
            // isInPlaybackState was false when it was attached.
            if (mediaController != null) {
                ((FloatingMediaController) mediaController).setEnabled(true);
                ((IMediaControllerActions) mediaController).show();
            }

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // Taken before seekTo, because seekTo in a playback state resets seekWhenPrepared to 0
            // and this local is still needed by the show-controller check below.
            int seekToPosition = seekWhenPrepared;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }

            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(sarNum, sarDen);

                    NumberLogLines.appendNumberAndLog(new StringBuilder("234234 mVideoWidth ").append(videoWidth).append(" mVideoHeight ").append(videoHeight).append(" mSurfaceWidth ").append(surfaceWidth).append(" mSurfaceHeight "), surfaceHeight,tag);
                    // Starts now only if the render view does not wait for a resize or the surface
                    // already matches the video; otherwise onSurfaceChanged starts playback once
                    // the sizes agree.
                    if (!renderView.shouldWaitForResize() || surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
                        if (targetState == STATE_STARTED) {
                            start();
                            if (mediaController != null) {
                                ((IMediaControllerActions) mediaController).show();
                            }
                        } else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
                            if (mediaController != null) {
                                ((IMediaControllerActions) mediaController).show();
                            }
                        }
                    }
                }
            } else if (targetState == STATE_STARTED) {
                start();
            }

        }
    };
    /**
     * Marks completed (5) in both states, stops the player, hides the controller and then notifies
     * the outside listener.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            FileLogger.log(tag,"ijkplayer 播放信息 加载完成");
            g_2.l(tag,"onCompletion");
            currentState = 5;
            targetState = 5;
            mediaPlayer.stop();
            if (mediaController != null) {
                ((IMediaControllerActions) mediaController).hide();
            }

            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mediaPlayer);
            }

        }
    };
    /**
     * Forwards every info event to the outside listener first, builds a labelled string for the
     * log, then reacts to the events this view handles; it always returns true.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (onInfoListener != null) {
                onInfoListener.onInfo(mp, what, extra);
            }

            // The label starts with the numeric code, for example "(3)", and known codes append a
            // text label.
            String extraTag = "(" + what + ")";
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    extraTag += "视频渲染开始";
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    extraTag += "视频旋转";
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    extraTag += "音频渲染开始";
                    break;
                case 10003:
                    extraTag += "音频解码开始";
                    break;
                case 10004:
                    extraTag += "视频解码开始";
                    break;
                case 10005:
                    extraTag += "打开输出";
                    break;
                case 10006:
                    extraTag += "找到流信息";
                    break;
                case 10007:
                    extraTag += "组件打开";
                    break;
                case 10008:
                    extraTag += "视频 seek 渲染开始";
                    break;
                case 10009:
                    extraTag += "音频 seek 渲染开始";
                    break;
                case 10100:
                    extraTag += "精确 seek 完成";
                    break;
            }

            FileLogger.log(tag,"ijkplayer 播放信息 "+extraTag);
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.d(tag, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    Log.d(tag, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    // Arms the end-of-stream check in the buffering-start branch below.
                    audioRenderingStarted = true;
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    // Rotation in degrees arrives in extra; it is kept so a render view created
                    // later gets the same rotation.
                    videoRotation = extra;
                    Log.d(tag, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    if (renderView != null) {
                        renderView.setVideoRotation(extra);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Log.d(tag, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.d(tag, "MEDIA_INFO_BUFFERING_START:");
                    Log.d(tag, " mMediaPlayer.getDuration() "+mediaPlayer.getDuration()+" "+mediaPlayer.getCurrentPosition());
                    //回放完毕
                    if (completionListener != null){
                        if (uri != null && uri.toString().contains("rtsp"))
                        {
                            if (audioRenderingStarted) {

                                if ((mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition()) < 1200) {
                                    completionListener.onCompletion(mp);
                                    audioRenderingStarted = false;
                                }
                            }
                        }
                    }

                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.d(tag, "MEDIA_INFO_BUFFERING_END:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    Log.d(tag, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Log.d(tag, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Log.d(tag, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Log.d(tag, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Log.d(tag, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Log.d(tag, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
            }
            return true;
        }
    };
    /**
     * Moves both states to error and hides the controller, then lets the outside listener handle
     * the error; if it does not, shows a dialog while the view is attached to a window. It always
     * reports the error as handled.
     */
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            FileLogger.log(tag,"OnErrorListener Error: " + framework_err + "," + impl_err);
            g_2.n(tag,"OnErrorListener Error: " + framework_err + "," + impl_err);

            currentState = -1;
            targetState = -1;
            if (mediaController != null) {
                ((IMediaControllerActions) mediaController).hide();
            }

            // A true return from the outside listener skips the dialog entirely.
            if (onErrorListener != null && onErrorListener.onError(mediaPlayer, framework_err, impl_err)) {
                return true;
            } else {
                // getWindowToken is null when the view is not attached, and no dialog is shown
                // then.
                if (getWindowToken() != null) {
                    appContext.getResources();
                    // Only a framework error of MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                    // gets its own message; every other code uses the unknown-error text.
                    int messageId = framework_err == IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK ? R.string.VideoView_error_text_invalid_progressive_playback : R.string.VideoView_error_text_unknown;


                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    builder.setMessage(messageId);

                    // The dialog's button hands on to the outside completion listener, so the host
                    // reacts as it does when playback ends.
                    builder.setPositiveButton(R.string.VideoView_error_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (onCompletionListener != null) {
                                        onCompletionListener.onCompletion(mediaPlayer);
                                    }
                                }
                            });
                    // Not cancelable, so the button is the only way out of the dialog.
                    builder.setCancelable(false);
                    builder.create().show();
                }

                return true;
            }
        }
    };
    /**
     * Stores the latest percentage for getBufferPercentage.
     */
    public IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            NumberedStrings.logWithNumber("onBufferingUpdate ",percent,tag);
            bufferPercentage = percent;
        }
    };
    /**
     * Example: seekStartTime 2000 set in seekTo and a completion at 2300 give hudView.seekCost 300
     * ms; hudView must be set, as it is written without a check.
     */
    public IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            seekEndTime = System.currentTimeMillis();

            hudView.seekCost = seekEndTime - seekStartTime;
        }
    };
    /**
     * Null text leaves the previous subtitle on screen.
     */
    public IMediaPlayer.OnTimedTextListener timedTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
            if (text != null) {
                subtitleView.setText(text.getText());
            }
        }
    };

    /**
     * Connects the render view's surface lifecycle to the player: creation binds or opens, a size
     * change may start playback, and destruction unbinds.
     */
    public ConnectCallback.IRenderCallback surfaceCallback = new ConnectCallback.IRenderCallback() {
        @Override
        public void onSurfaceCreated(ConnectCallback.ISurfaceHolder holder) {
            // Events from a render view other than the current one are only logged, which guards
            // against late callbacks from a view that setRenderView already replaced.
            if (holder.getRenderView() != renderView) {
                Log.e(tag, "onSurfaceCreated: unmatched render callback\n");
            } else {
                // With an existing player the new surface is just bound; otherwise this is the
                // point where a URI set earlier finally gets its player, since openVideo returns
                // early without a surface holder.
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    holder.bindToMediaPlayer(mediaPlayer);
                } else {
                    openVideo();
                }

            }
        }

        @Override
        public void onSurfaceChanged(ConnectCallback.ISurfaceHolder holder, int width, int height) {
            ConnectCallback view = holder.getRenderView();
            if (view != renderView) {
                Log.e(tag, "onSurfaceChanged: unmatched render callback\n");
            } else {
                // Example: with a 1280x720 video and a 1280x720 surface, hasValidSize is true even
                // when the render view waits for a resize, so a started target plays from any
                // queued seek position.
                surfaceWidth = width;
                surfaceHeight = height;
                boolean isValidState = targetState == STATE_STARTED;
                boolean hasValidSize = !renderView.shouldWaitForResize() || videoWidth == width && videoHeight == height;
                if (mediaPlayer != null && isValidState && hasValidSize) {
                    if (seekWhenPrepared != 0) {
                        seekTo(seekWhenPrepared);
                    }

                    start();
                }

            }
        }

        @Override
        public void onSurfaceDestroyed(ConnectCallback.ISurfaceHolder holder) {
            FileLogger.log(tag,"3487596 onSurfaceDestroyed()");
            ConnectCallback view = holder.getRenderView();
            if (view != renderView) {
                Log.e(tag, "onSurfaceDestroyed: unmatched render callback\n");
            } else {
                FileLogger.log(tag,"3487596 mSurfaceHolder = null");
                // Clearing the holder stops openVideo from building a player until a new surface
                // arrives.
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    // Detaches the player from the surface that is going away; the player itself
                    // is kept.
                    mediaPlayer.setDisplay((SurfaceHolder) null);
                }

            }
        }
    };


    /**
     * The render view currently added to this layout, or null for the no-view render kind.
     */
    public ConnectCallback renderView;
    public int aspectRatio = aspectRatios[3];
    /**
     * Holds render kind integers in preference order, surface, texture and then none, as set in
     * initVideoView; toggleRender cycles through them.
     */
    public ArrayList renderList = new ArrayList();
    /**
     * renderIndex points into renderList, and currentRender is the kind at that index, reused by
     * reset to rebuild the same kind.
     */
    public int renderIndex = 0;
    public int currentRender = 0;

    public HudView hudView;


    /**
     * Layout constructor; all setup is done in initVideoView.
     */
    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initVideoView();
    }


    /**
     * Reads preferences, may take over a background service's player, builds the first render view
     * and adds the subtitle view. State starts idle in both fields.
     */
    private void initVideoView() {

        g_2.l(tag,"3487596 initVideoView()");
        appContext = this.getContext().getApplicationContext();
        prefs = new AppPrefs(appContext);

        // With background play enabled the service is started and its static player is adopted, so
        // an earlier player can keep going without a new one.
        String backgroundPlayKey = prefs.context.getString(R.string.pref_key_enable_background_play);
        if (prefs.sharedPreferences.getBoolean(backgroundPlayKey, false)) {
            Context context = this.getContext();
            context.startService(new Intent(context, MediaPlayerService.class));
            mediaPlayer = MediaPlayerService.mediaPlayer;
            g_2.l(tag,"initBackground() mMediaPlayer 置空 ");

            if (mediaPlayer != null)
                g_2.l(tag, "initBackground mMediaPlayer!=null");


            if (hudView!=null)
                hudView.setMediaPlayer(mediaPlayer);
        }

        g_2.l(tag,"3487596  initRenders()");
        // Cleared first so each enabled preference adds its render kind once.
        renderList.clear();
        String surfaceViewKey = prefs.context.getString(R.string.pref_key_enable_surface_view);
        if (prefs.sharedPreferences.getBoolean(surfaceViewKey, false)) {
            renderList.add(IjkVideoView.RENDER_SURFACE_VIEW);
        }

        String textureViewKey = prefs.context.getString(R.string.pref_key_enable_texture_view);
        if (prefs.sharedPreferences.getBoolean(textureViewKey, false)) {
            renderList.add(IjkVideoView.RENDER_TEXTURE_VIEW);
        }

        String noViewKey = prefs.context.getString(R.string.pref_key_enable_no_view);
        if (prefs.sharedPreferences.getBoolean(noViewKey, false)) {
            renderList.add(IjkVideoView.RENDER_NONE);
        }

        // With no render preference enabled, the surface view is used.
        if (renderList.isEmpty()) {
            renderList.add(IjkVideoView.RENDER_SURFACE_VIEW);
        }

        // renderIndex is 0 here, so the first enabled kind is the one set up.
        currentRender = (Integer) renderList.get(renderIndex);
        setRender(currentRender);

        // Zeroed so setRenderView does not apply a size until the player reports one.
        videoWidth = 0;
        videoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;

        // Text size 24 and gravity 17, which is Gravity.CENTER; the layout params give full width
        // (-1), wrapped height (-2) and bottom placement.
        subtitleView = new TextView(this.getContext());
        subtitleView.setTextSize(24);
        subtitleView.setGravity(17);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        addView(subtitleView, layoutParam);
    }

    /**
     * Builds and configures a player for the given kind, without attaching listeners or a surface;
     * openVideo does that afterwards. If the detached-surface preference is on, the result of any
     * branch is wrapped in a TextureMediaPlayer.
     */
    public final IMediaPlayer createPlayer(int playerType) {
        IMediaPlayer mediaPlayer = null;

        NumberedStrings.logWithNumber("playerType = ",playerType,tag);

        // On API 22 and lower IjkMediaPlayer is used instead of ExoPlayer
        if (playerType == IjkVideoView.PV_PLAYER__IjkExoMediaPlayer && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            playerType = IjkVideoView.PV_PLAYER__IjkMediaPlayer;
        }

        // The platform player gets no options here.
        if (playerType == IjkVideoView.PV_PLAYER__AndroidMediaPlayer) {
            FileLogger.log(tag,"初始化播放器 类型:AndroidMediaPlayer");
            AndroidMediaPlayer m = new AndroidMediaPlayer();
            mediaPlayer = m;
        } else if (playerType == IjkVideoView.PV_PLAYER__IjkMediaPlayer) {
            g_2.l(tag,"IjkPlayer 初始化播放器 IjkMediaPlayer");
            FileLogger.log(tag,"初始化播放器 类型:IjkMediaPlayer");
            mediaPlayer = new IjkMediaPlayer();
            ((IjkMediaPlayer)mediaPlayer).setAudioStreamType(AudioManager.STREAM_MUSIC);
            IjkMediaPlayer.native_setLogLevel(8);


            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "mediacodec", 0L);
            ((IjkMediaPlayer)mediaPlayer).setOnNativeInvokeListener(new NativeInvokeListener());


            HashMap<String, String> headers = new HashMap<String, String>();


            // An IOException is only printed, and the method still returns the player.
            try {
                ((IjkMediaPlayer)mediaPlayer).setDataSource(uri.toString(),headers);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((IjkMediaPlayer)mediaPlayer).setLooping(false);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);

            g_2.l(tag,"ijkSetting 软解");
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "mediacodec", 0L);


            g_2.l(tag,"ijkSetting 不使用OpenSLES");
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "opensles", 0L);


            // The string is used only for the log line; the option itself is passed as the numeric
            // value next to it.
            String pixelFormat = "SDL_FCC_RV32";
            g_2.l(tag,"ijkSetting 像素格式 " + pixelFormat);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "overlay-format", 842225234);


            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);


            Log.e(tag, "initOptions");

            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1L);

            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_FORMAT, "analyzeduration", 1L);

            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_FORMAT, "flush_packets", 1L);

            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);

            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "fast", 1L);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "max-buffer-size", 1);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "min-frames", 100);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "infbuf", 0L);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "reconnect", 5L);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_CODEC, "skip_loop_filter", -16L);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_CODEC, "skip_frame", 0L);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "framedrop", 5L);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "fps", 20L);

            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "packet-buffering", 1L);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "max-buffer-size", 15*1024*1024);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "min-frames", 100);
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_FORMAT, "probesize", 60*1024*1024L);

            g_2.m("设置成不快放");
            ((IjkMediaPlayer)mediaPlayer).setOption(OPT_CATEGORY_PLAYER, "dropframe_when_poor_network", 0L);
        } else if (playerType == IjkVideoView.PV_PLAYER__IjkExoMediaPlayer) {
            FileLogger.log(tag,"初始化播放器 类型:IjkExoMediaPlayer");
            mediaPlayer = new IjkExoMediaPlayer(appContext);
        } else if (playerType == IjkVideoView.RTSP) {
            FileLogger.log(tag,"初始化播放器 类型:rtsp");
            if (uri != null) {
                IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
                mediaPlayer = ijkMediaPlayer;
                Context context = appContext;

                g_2.l("IJKOption","RTSP 参数");
                // A decoder type of 0 turns on hardware decoding with the rotate and resolution
                // preferences; any other value uses software decoding.
                int decoderType = CameraUtils.getDecoderType(context);

                IjkMediaPlayer.native_setLogLevel(8);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);

                if (decoderType == 0) {
                    g_2.l("IJKOption","ijkSetting 硬解");
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec", 1L);
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "videotoolbox", 1L);

                    String autoRotateKey = prefs.context.getString(R.string.pref_key_using_media_codec_auto_rotate);
                    long autoRotate;
                    if (prefs.sharedPreferences.getBoolean(autoRotateKey, false)) {
                        g_2.l("IJKOption","ijkSetting 媒体编码自动旋转");
                        autoRotate = 1L;
                    } else {
                        g_2.l("IJKOption","ijkSetting 媒体编码不自动旋转");
                        autoRotate = 0L;
                    }
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", autoRotate);

                    String resolutionChangeKey = prefs.context.getString(R.string.pref_key_media_codec_handle_resolution_change);
                    long resolutionChange;
                    if (prefs.sharedPreferences.getBoolean(resolutionChangeKey, false)) {
                        g_2.l("IJKOption","ijkSetting 媒体编解码器处理分辨率更改");
                        resolutionChange = 1L;
                    } else {
                        g_2.l("IJKOption","ijkSetting 媒体编解码器处理分辨率不更改");
                        resolutionChange = 0L;
                    }
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", resolutionChange);
                } else {
                    g_2.l("IJKOption","ijkSetting 软解");
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec", 0L);
                }

                String openSlKey = prefs.context.getString(R.string.pref_key_using_opensl_es);
                if (prefs.sharedPreferences.getBoolean(openSlKey, false)) {
                    g_2.l("IJKOption","ijkSetting 使用OpenSLES");
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "opensles", 1L);
                } else {
                    g_2.l("IJKOption","ijkSetting 不使用OpenSLES");
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "opensles", 0L);
                }

                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "overlay-format", 842225234L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L);

                Log.e("IJKOption", "initOptions");

                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "analyzeduration", 1L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "flush_packets", 1L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "fast", 1L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "max-buffer-size", 1L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "min-frames", 100L);
                // The maximum cached duration comes from camera settings, read as an Integer and
                // widened to long.
                long maxCachedDuration = CameraUtils.getMaxCachedDuration(context).intValue();
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "max_cached_duration", maxCachedDuration);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "infbuf", 0L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "probesize", 200L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "reconnect", 5L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_CODEC, "skip_loop_filter", -16L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_CODEC, "skip_frame", 0L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "framedrop", 5L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "fps", 20L);

                // Fast-play mode 0 keeps frames under poor network; any other value allows
                // dropping them.
                if (CameraUtils.getFastPlayMode(context).intValue() == 0) {
                    g_2.m("设置成不快放");
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "dropframe_when_poor_network", 0L);
                } else {
                    g_2.m("设置成快放");
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "dropframe_when_poor_network", 1L);
                }

                // Marks the source as a live stream for the player.
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "isLive", 1L);
            }
        } else if (playerType == IjkVideoView.PV_PLAYER__IjkMediaPlayer_2) {
            g_2.l(tag,"IjkPlayer 初始化播放器 PV_PLAYER__IjkMediaPlayer_2");
            FileLogger.log(tag,"初始化播放器 类型:PV_PLAYER__IjkMediaPlayer_2");
            IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();

            g_2.l("IJKOption","播放器 6 参数");

            IjkMediaPlayer.native_setLogLevel(8);
            ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);

            g_2.l("IJKOption","ijkSetting 软解");
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec", 0L);


            g_2.l("IJKOption","ijkSetting 不使用OpenSLES");
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "opensles", 0L);


            String pixelFormat = "SDL_FCC_RV32";
            g_2.l("IJKOption","ijkSetting 像素格式 " + pixelFormat);
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "overlay-format", 842225234);


            ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);


            Log.e("IJKOption", "initOptions");

            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1L);

            ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "analyzeduration", 1);

            ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
            ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "flush_packets", 1L);

            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);

            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "fast", 1L);
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "packet-buffering", 1L);
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "max-buffer-size", 15*1024*1024);
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "min-frames", 100);
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "infbuf", 0);
            ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "probesize", 1024*10*1024L);
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "reconnect", 5L);
            ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
            ijkMediaPlayer.setOption(OPT_CATEGORY_CODEC, "skip_loop_filter", -16L);
            ijkMediaPlayer.setOption(OPT_CATEGORY_CODEC, "skip_frame", 0L);
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "framedrop", 5L);


            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "fps", 20L);

            g_2.m("设置成不快放");
            ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "dropframe_when_poor_network", 0L);

            mediaPlayer = ijkMediaPlayer;
        } else {
            FileLogger.log(tag,"默认 初始化播放器 类型:IjkMediaPlayer");
            if (uri != null) {
                IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
                mediaPlayer = ijkMediaPlayer;
                IjkMediaPlayer.native_setLogLevel(8);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);

                String mediaCodecKey = prefs.context.getString(R.string.pref_key_using_media_codec);
                if (prefs.sharedPreferences.getBoolean(mediaCodecKey, true)) {
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec", 1L);
                    String autoRotateKey = prefs.context.getString(R.string.pref_key_using_media_codec_auto_rotate);
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate",
                            prefs.sharedPreferences.getBoolean(autoRotateKey, false) ? 1L : 0L);
                    String resolutionChangeKey = prefs.context.getString(R.string.pref_key_media_codec_handle_resolution_change);
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change",
                            prefs.sharedPreferences.getBoolean(resolutionChangeKey, false) ? 1L : 0L);
                } else {
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec", 0L);
                }

                String openSlKey = prefs.context.getString(R.string.pref_key_using_opensl_es);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "opensles",
                        prefs.sharedPreferences.getBoolean(openSlKey, false) ? 1L : 0L);

                String pixelFormatKey = prefs.context.getString(R.string.pref_key_pixel_format);
                String pixelFormat = prefs.sharedPreferences.getString(pixelFormatKey, "");
                // An empty pixel-format preference selects the numeric format value also used by
                // the other branches; otherwise the stored string is passed as is.
                if (TextUtils.isEmpty(pixelFormat)) {
                    // SDL_FCC_RV32
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "overlay-format", 842225234L);
                } else {
                    ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "overlay-format", pixelFormat);
                }
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "framedrop", 1L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "analyzeduration", 1L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "probesize", 1024L);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "opensles", 0L);
            }
        }

        // Applies after every branch, so any kind can be wrapped.
        String detachedSurfaceKey = prefs.context.getString(R.string.pref_key_enable_detached_surface_texture);
        if (prefs.sharedPreferences.getBoolean(detachedSurfaceKey, false)) {
            mediaPlayer = new TextureMediaPlayer(mediaPlayer);
        }

        return mediaPlayer;
    }

    /**
     * Reports playing only when the player is in a playback state and playing. For the listed
     * device protocols on rtsp URIs, a HUD that has not refreshed for more than 2000 ms counts as
     * stalled and returns false.
     */
    public final boolean isPlaying() {
        boolean ret = false;
        CameraDevice device = Utility.cameraDevice;
        // Reads Utility.cameraDevice and then hudView without a null check, so the HUD must be set
        // for these devices.
        if (ProtocolAndWifiStrings.isProtocol(device, "HimDvr") ||
                ProtocolAndWifiStrings.isProtocol(device, "nortano") ||
                ProtocolAndWifiStrings.isProtocol(device, "eeasytechDvr"))
        {
            if (uri != null && uri.toString().contains("rtsp"))
            {
                Log.d(tag, "mUri " + uri.toString());

                // HUD 超过2秒没有刷新，视为预览卡死
                long last_refresh = hudView.lastRefreshTime;
                // Example: now 10000 and lastRefreshTime 7500 give 2500 > 2000, so the preview is
                // treated as stalled.
                if (System.currentTimeMillis() - last_refresh > 2000) {
                    FileLogger.log(tag,"设备hub没有刷新，判定为预览卡死");
                    return false;
                }
            }
        }


        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            ret = true;
        }

        return ret;
    }


    /**
     * Opens the current URI only when a surface holder exists: releases any old player, builds and
     * wires a new one, binds the surface and starts asynchronous preparation. Failures go through
     * errorListener.
     */
    @TargetApi(23)
    public final void openVideo() {

        FileLogger.log(tag,"3487596 打开视频 ");
        // Without a URI nothing is opened; setVideoURI calls back in once a URI is given.
        if (uri == null)
        {
            FileLogger.log(tag,"mUri == null 打开视频失败");
            return;
        } else {
            // Without a surface nothing is opened; onSurfaceCreated calls openVideo when one
            // arrives.
            if (surfaceHolder != null) {
                // false keeps targetState, so a start() requested before the surface existed still
                // plays after preparation.
                release(false);
                // Audio focus is requested for every type except RTSP; release and stopPlayback
                // abandon it under the same condition.
                if (prefs.getPlayerType() != RTSP) {
                    AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                    am.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) null,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                }

                FileLogger.log(tag,"mMediaPlayer 赋值 ");
                try {
                    mediaPlayer = this.createPlayer(prefs.getPlayerType());
                    getContext();
                    g_2.l(tag,"attachMediaController1");


                    // Listeners are attached before prepareAsync so that no prepare, size or error
                    // event is missed.
                    mediaPlayer.setOnPreparedListener(this.preparedListener);
                    mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
                    mediaPlayer.setOnCompletionListener(this.completionListener);
                    mediaPlayer.setOnErrorListener(this.errorListener);
                    mediaPlayer.setOnInfoListener(this.infoListener);
                    mediaPlayer.setOnBufferingUpdateListener(this.bufferingUpdateListener);
                    mediaPlayer.setOnSeekCompleteListener(this.seekCompleteListener);
                    mediaPlayer.setOnTimedTextListener(this.timedTextListener);
                    bufferPercentage = 0;
                    // A MediaDataSource is used on API 23 and up only when the preference is on
                    // and the URI is a plain path or a file: URI; example: "/sdcard/a.mp4" has an
                    // empty scheme, so the whole string is the path.
                    String scheme = uri.getScheme();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && prefs.sharedPreferences.getBoolean(prefs.context.getString(R.string.pref_key_using_mediadatasource), false)
                            && (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file"))) {
                        FileMediaDataSource dataSource = new FileMediaDataSource(new File(TextUtils.isEmpty(scheme) ? uri.toString() : uri.getPath()));
                        FileLogger.log(tag,"使用MediaDataSource " + dataSource);
                        mediaPlayer.setDataSource(dataSource);
                        g_2.l(tag,"attachMediaController2");
                    } else {
                        g_2.l(tag,"attachMediaController3");
                        // Type 2 already received its data source in createPlayer.
                        if (prefs.getPlayerType() != PV_PLAYER__IjkMediaPlayer) {
                            mediaPlayer.setDataSource(appContext, uri, headers);
                        }
                    }

                    // Binding must come before prepareAsync so frames have a surface to go to.
                    bindSurfaceHolder(mediaPlayer, surfaceHolder);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setScreenOnWhilePlaying(true);

                    g_2.l(tag,"attachMediaController4");
                    prepareStartTime = System.currentTimeMillis();
                    // Time is taken just before preparation so loadCost covers preparation alone.
                    mediaPlayer.prepareAsync();

                    if (hudView!=null)
                    {
                        hudView.setMediaPlayer(mediaPlayer);
                    }

                    g_2.l(tag,"attachMediaController5");

                    // Initialized (1) is still outside the playback states, so seekTo and start
                    // only record their request until onPrepared.
                    currentState = STATE_INITIALIZED;
                    attachMediaController();
                } catch (IOException ioException) {
                    FileLogger.log(tag,"3487596 播放异常 IOException: " + uri + " ex " + ioException);
                    Log.w(tag, "Unable to open content: " + uri, ioException);
                    currentState = STATE_ERROR;
                    targetState = STATE_ERROR;
                    errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    return;
                } catch (IllegalArgumentException argumentException) {
                    FileLogger.log(tag,"3487596 播放异常 IllegalArgumentException: " + uri + " ex " + argumentException);
                    Log.w(tag, "Unable to open content: " + uri, argumentException);
                    currentState = STATE_ERROR;
                    targetState = STATE_ERROR;
                    errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    return;
                }

                return;
            }
            else
            {
                FileLogger.log(tag,"3487596 mSurfaceHolder == null 打开视频失败");
                return;
            }

        }
    }

    /**
     * A null holder detaches the display; a null player is ignored.
     */
    private void bindSurfaceHolder(IMediaPlayer mp, ConnectCallback.ISurfaceHolder holder) {
        if (mp != null) {
            if (holder == null) {
                mp.setDisplay((SurfaceHolder) null);
            } else {
                holder.bindToMediaPlayer(mp);
            }

        }
    }

    /**
     * Hides any previous controller, attaches the new one and shows it; controller must be
     * non-null, since it is cast and shown without a check.
     */
    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            ((IMediaControllerActions) mediaController).hide();
        }

        mediaController = controller;
        attachMediaController();
        ((IMediaControllerActions) mediaController).show();
    }


    /**
     * Reads the controller's showing flag, so the controller must be a FloatingMediaController.
     */
    public final void toggleMediaController() {
        if (((FloatingMediaController) mediaController).showing) {
            ((IMediaControllerActions) mediaController).hide();
        } else {
            ((IMediaControllerActions) mediaController).show();
        }

    }

    /**
     * Builds a render view of the given kind and installs it through setRenderView; an unknown
     * kind is only logged and keeps the current view.
     */
    public void setRender(int render) {

        NumberedStrings.logWithNumber("3487596 setRender ",render,tag);
        switch (render) {
            case IjkVideoView.RENDER_NONE:
                this.setRenderView(null);
                break;
            case IjkVideoView.RENDER_TEXTURE_VIEW:
                // A texture view is bound to an existing player at once and gets its size and
                // ratio, so playback continues on the new view.
                TextureRenderView renderView = new TextureRenderView(this.getContext());
                if (mediaPlayer != null) {
                    renderView.getSurfaceHolder().bindToMediaPlayer(mediaPlayer);
                    renderView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    renderView.setVideoSampleAspectRatio(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
                    renderView.setAspectRatio(aspectRatio);
                }
                this.setRenderView(renderView);
                break;
            case IjkVideoView.RENDER_SURFACE_VIEW:
                // A surface view is bound later, when its surface is created and onSurfaceCreated
                // runs.
                SurfaceRenderView surfaceRenderView = new SurfaceRenderView(this.getContext());
                this.setRenderView(surfaceRenderView);
                break;
            default:
                Log.e(tag, String.format(Locale.getDefault(), "invalid render %d\n", render));
        }

    }
    /**
     * Connects controller and view once both a player and a controller exist; the controller is
     * enabled only in a playback state, and onPrepared enables it later otherwise.
     */
    public final void attachMediaController() {
        g_2.l(tag,"attachMediaController()");
        if (mediaPlayer == null)
        {
            g_2.l(tag,"mMediaPlayer == null");
        }
        else
        {
            g_2.l(tag,"mMediaPlayer != null");
        }


        if (mediaController == null)
        {
            g_2.l(tag,"mMediaController == null");
        }

        if (mediaPlayer != null && mediaController != null) {
            g_2.l(tag,"mMediaController.setMediaPlayer");
            ((FloatingMediaController) mediaController).setMediaPlayer(this);
            // The controller is anchored to the parent view when there is one, else to this view.
            View anchorView = this.getParent() instanceof View ? (View) this.getParent() : this;
            ((FloatingMediaController) mediaController).setAnchorView((View) anchorView);

            ((FloatingMediaController) mediaController).setEnabled(isInPlaybackState());
        }

    }

    /**
     * True only with a player in state 2, 3, 4 or 5, meaning prepared, started, paused or
     * completed.
     */
    public final boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_INITIALIZED;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    /**
     * Outside info listener; infoListener forwards every event to it before its own handling.
     */
    public IMediaPlayer.OnInfoListener onInfoListener;

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }


    /**
     * Always 0; no audio session is read from the player.
     */
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        // 0 when there is no player, whatever the field holds.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public int getCurrentPosition() {
        // 0 outside a playback state, and getDuration returns -1 there.
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int)mediaPlayer.getDuration();
        }

        return -1;
    }

    /**
     * Pauses only a playing player, but always sets targetState, so a pause requested before
     * preparation stops the prepared listener from starting playback.
     */
    public final void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }

        targetState = STATE_PAUSED;
    }

    /**
     * Stops the background service's shared player if playing, releases it and clears the static
     * reference, so initVideoView will not adopt it again.
     */
    public final void releaseBackgroundPlayer() {
        if (MediaPlayerService.mediaPlayer != null) {
            if (MediaPlayerService.mediaPlayer.isPlaying()) {
                MediaPlayerService.mediaPlayer.stop();
            }

            MediaPlayerService.mediaPlayer.release();
            MediaPlayerService.mediaPlayer = null;
        }

        MediaPlayerService.mediaPlayer = null;
    }


    /**
     * Resets and releases the player and returns to idle; targetState is cleared only when asked,
     * which openVideo avoids so pending start requests survive reopening.
     */
    public final void release(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            FileLogger.log(tag,"正在返初始化");
            mediaPlayer.reset();
            mediaPlayer.release();
            g_2.l(tag,"release mMediaPlayer 置空 ");
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }

            // 4 is the RTSP type, which never requested audio focus in openVideo.
            if (prefs.getPlayerType() != 4) {
                AudioManager am = (AudioManager)appContext.getSystemService("audio");
                am.abandonAudioFocus(null);
            }

        }
    }

    /**
     * Null when there is no player.
     */
    public ITrackInfo[] getTrackInfo() {
        return mediaPlayer == null ? null : mediaPlayer.getTrackInfo();
    }


    /**
     * Seeks at once in a playback state and clears any queued position; otherwise queues msec for
     * onPrepared or onSurfaceChanged to apply.
     */
    public final void seekTo(int msec) {
        if (isInPlaybackState()) {
            seekStartTime = System.currentTimeMillis();
            mediaPlayer.seekTo((long)msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }

    }

    /**
     * Starts only in a playback state, but always records the wish, so a call before preparation
     * makes onPrepared or onSurfaceChanged start playback.
     */
    public final void start() {
        g_2.l(tag,"3458954 start() 1");
        if (isInPlaybackState()) {
            g_2.l(tag,"3458954 start() 2");
            mediaPlayer.start();
            currentState = STATE_STARTED;
        }

        targetState = STATE_STARTED;
    }



    /**
     * Stops and releases the player, detaches it from the HUD and clears both states, so nothing
     * restarts playback until a new open.
     */
    public final void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();

            g_2.l(tag,"stopPlayback() mMediaPlayer 置空 ");

            mediaPlayer = null;

            if (hudView != null) {
                hudView.setMediaPlayer(null);
            }

            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            if (prefs.getPlayerType() != 4) {
                AudioManager am = (AudioManager)appContext.getSystemService("audio");
                am.abandonAudioFocus(null);
            }

        }
    }

    /**
     * Render kinds stored in renderList and switched on in setRender.
     */
    private static final int RENDER_SURFACE_VIEW = 1;
    private static final int RENDER_NONE = 0;
    private static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * Puts a new render view of the current kind in place of the old one, so the next player gets
     * a fresh surface (a surface once drawn by the software decoder cannot take a hardware
     * decoder's output) and the last frame is gone.
     */
    public final void reset() {
        setRender(currentRender);
    }

    /**
     * Rebuilds the render view through reset, so the next player gets a fresh surface after a
     * decoder change.
     */
    public final void applyDecodeSetting() {
        reset();
    }

    /**
     * Also rebuilds the render view, which removes the last frame from the screen.
     */
    public final void clearSurface() {
        reset();
    }

    /**
     * Moves to the next enabled render kind, wrapping around, and installs it.
     */
    public final int toggleRender() {
        g_2.l(tag,"3487596 toggleRender()");
        // Pre-increment happens before the modulo: with two kinds and index 1, 2 % 2 gives 0, back
        // to the first kind.
        renderIndex = ++renderIndex % renderList.size();
        currentRender = (Integer) renderList.get(renderIndex);
        setRender(currentRender);
        return currentRender;
    }

    /**
     * Handles media keys only in a playback state with a controller; play/pause and headset hook
     * toggle, play starts, stop and pause pause, and other handled keys toggle the controller.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume up, volume down, mute, menu, call and end call (codes 4, 24, 25, 164, 82,
        // 5, 6) are always left to the default handling.
        boolean isKeyCodeSupported = keyCode != 4 && keyCode != 24 && keyCode != 25 && keyCode != 164 && keyCode != 82 && keyCode != 5 && keyCode != 6;
        if (isInPlaybackState() && isKeyCodeSupported && mediaController != null) {
            // Headset hook and play/pause toggle between pause with the controller shown and start
            // with it hidden.
            if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    if (!mediaPlayer.isPlaying()) {
                        start();
                        ((IMediaControllerActions) mediaController).hide();
                    }

                    return true;
                }

                // Any remaining key that is not stop or pause only toggles the controller and
                // still reaches super below.
                if (keyCode != KeyEvent.KEYCODE_MEDIA_STOP && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    this.toggleMediaController();
                } else {
                    if (mediaPlayer.isPlaying()) {
                        pause();
                        ((IMediaControllerActions) mediaController).show();
                    }

                    return true;
                }
            } else {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    ((IMediaControllerActions) mediaController).show();
                } else {
                    start();
                    ((IMediaControllerActions) mediaController).hide();
                }

                return true;
            }
        }

        // Keys not consumed above go to the default FrameLayout handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A touch toggles the controller during playback; returning false leaves the event unconsumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (isInPlaybackState() && mediaController != null) {
            this.toggleMediaController();
        }

        return false;
    }

    /**
     * Trackball input behaves like touch.
     */
    @Override
    public final boolean onTrackballEvent(MotionEvent ev) {
        if (isInPlaybackState() && mediaController != null) {
            this.toggleMediaController();
        }

        return false;
    }

    /**
     * Creates the HUD over the given table; prepare, seek and stall checks use it, so it should be
     * set before playback.
     */
    public void setHudView(TableLayout tableLayout) {
        hudView = new HudView(this.getContext(), tableLayout);
    }

    /**
     * Swaps the render view: detaches the player and removes the old view and its callback, then
     * adds the new one centred with size, ratio and rotation applied. Null leaves no render view.
     */
    public void setRenderView(ConnectCallback renderView) {
        g_2.l(tag,"3487596 setRenderView");
        // Detaching the display first keeps the player from drawing into a view that is being
        // removed.
        if (this.renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay((SurfaceHolder) null);
            }

            View view = this.renderView.getView();
            // The callback is removed before the view, so the old view's surface events no longer
            // reach this class.
            this.renderView.removeRenderCallback(surfaceCallback);
            this.renderView = null;
            this.removeView(view);
        }

        if (renderView == null) {
            g_2.l(tag,"3487596 setRenderView");
        } else {
            this.renderView = renderView;
            // Known size and ratio are applied only when positive, so a view made before
            // preparation waits for the player's values.
            renderView.setAspectRatio(aspectRatio);
            if (videoWidth > 0 && videoHeight > 0) {
                renderView.setVideoSize(videoWidth, videoHeight);
            }

            if (sarNum > 0 && sarDen > 0) {
                renderView.setVideoSampleAspectRatio(sarNum, sarDen);
            }

            View renderUIView = this.renderView.getView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER);
            renderUIView.setLayoutParams(lp);
            this.addView(renderUIView);
            // Adding the callback after the view is added means onSurfaceCreated binds or opens
            // the player once the new surface exists.
            this.renderView.addRenderCallback(surfaceCallback);
            this.renderView.setVideoRotation(videoRotation);
        }
    }

    /**
     * Only a plain IjkMediaPlayer changes speed; other types, including a TextureMediaPlayer
     * wrapper, ignore the call.
     */
    public void setSpeed(float speed) {
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
        }

    }

    /**
     * Parses the path into a Uri and follows setVideoURI.
     */
    public void setVideoPath(String path) {
        this.setVideoURI(Uri.parse(path));
    }

    /**
     * Stores the URI, clears headers and any queued seek, and tries to open at once; without a
     * surface the open waits for onSurfaceCreated.
     */
    public void setVideoURI(Uri uri) {
        FileLogger.log(tag,"设置视频路径 " + uri);
        this.uri = uri;
        headers = null;
        seekWhenPrepared = 0;
        this.openVideo();
        requestLayout();
        invalidate();
    }
    /**
     * Plain accessors for the surface and video sizes kept by the callbacks.
     */
    public int getmSurfaceWidth() {
        return surfaceWidth;
    }

    public int getmSurfaceHeight() {
        return surfaceHeight;
    }

    public int getmVideoWidth() {
        return videoWidth;
    }

    public int getmVideoHeight() {
        return videoHeight;
    }
    /**
     * Returns 0 for hardware decoding, 1 for software and -1 for no player or another value, the
     * same 0-for-hardware meaning CameraUtils.getDecoderType has in createPlayer.
     */
    public int getVideoDecode()
    {
        int result = -1;
        if (mediaPlayer == null) {
            return -1;
        }

        // The player must be an IjkMediaPlayer itself; any other type, including a wrapped one,
        // makes this cast throw.
        switch(((IjkMediaPlayer) mediaPlayer).getVideoDecoder()){

            // software decoder
            case 1:
                result = 1;
                break;
            // hardware decoder
            case 2:
                result = 0;
                break;
        }
        return result;

    }
}
