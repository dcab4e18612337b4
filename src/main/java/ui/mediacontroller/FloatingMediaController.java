/*
 * Shows playback controls in a separate panel window that covers the bottom third of an anchor
 * view, instead of placing them in the view tree. The constructor builds a Window around this view
 * through reflection. setAnchorView inflates the layout and picks the portrait or landscape
 * control set, and initControls binds the buttons, seek bar and time labels. show2 adds the
 * window's decor view to the WindowManager and starts a once-a-second progress loop, and hide2
 * removes it again. The showing, dragging and paused flags are shared by the loop, the key and
 * touch handlers and the seek listener. setAnchorView and setMediaPlayer must run before showing,
 * because show2, updateProgress and the button handlers read anchorView and cast player directly.
 */
package ui.mediacontroller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.NumberedStrings;

import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;

import app.backplay.listener.ActivityCallback;
import app.backplay.listener.ActivityHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import map.MapManager;

import guard.ActivityGuard;

import listener.PlayListener;

public class FloatingMediaController extends FrameLayout implements player.IMediaController, IMediaControllerActions
{
  /**
   * Static, so every instance shares it. It starts at 60000 ms, and hide2 and onTouchEvent
   * overwrite it with 6000, so every show after the first hide or landscape touch auto-hides after
   * 6 seconds.
   */
  public static int defaultTimeout = 60000;

  /**
   * Only these three reads go through the interface. Play, pause, seek and the capability flags
   * are reached by casting player to IjkVideoView, so the object passed to setMediaPlayer must be
   * one.
   */
  public interface MediaPlayerControl
  {
    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();
  }

  public interface OnControlShowHideListener
  {

  }

  /**
   * show2 posts this after its timeout and removes any earlier pending copy first. hide2 still
   * returns without effect unless the controller is in landscape.
   */
  public final Runnable hideRunnable = new Runnable() {
    @Override
    public void run()
    {
      g_2.l("showhide", "超时 隐藏");
      long l = System.currentTimeMillis();
      if (!(l < FloatingMediaController.defaultTimeout))
      {
        FloatingMediaController.this.hide2();
      }
    }
  };

  /**
   * The decor view of the reflected Window wraps this view. It, not this view, is what gets added
   * to and removed from the WindowManager.
   */
  public View decorView;

  /**
   * Forwards to the registered listener with a null view, so the listener cannot tell which button
   * was pressed.
   */
  public final View.OnClickListener fullScreenClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramView)
    {
      if (FloatingMediaController.this.fullScreenClickListener != null)
        FloatingMediaController.this.fullScreenClickListener.onClick(null);
    }
  };

  public View.OnClickListener fullScreenClickListener;

  /**
   * Same forwarding as fullScreenClick, for the GPS toggle in the landscape controls.
   */
  public final View.OnClickListener gpsClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramView)
    {
      if (FloatingMediaController.this.gpsClickListener != null)
        FloatingMediaController.this.gpsClickListener.onClick(null);
    }
  };

  public View.OnClickListener gpsClickListener;
  public ImageView gpsView = null;
  /**
   * Created on the constructing thread, so SpeedUpdateTask's posts run on that thread's looper.
   */
  public Handler handler = new Handler();
  public ImageView nextButton;
  public CharSequence pauseDescription;
  /**
   * Set by the pause paths and cleared on resume. showProgressRunnable reads it to decide whether
   * to snap the current-time label to the end time.
   */
  public boolean paused = false;
  public TextView wifiSpeedView;
  /**
   * Two decimals: 1.5 becomes "1.50".
   */
  public DecimalFormat speedFormat = new DecimalFormat("0.00");
  /**
   * Non-null only while the periodic task runs. startSpeedTimer checks this so at most one timer
   * exists per instance.
   */
  private Timer speedTimer;

  /**
   * The progress loop. Each run refreshes the seek bar, labels and pause icon, then reposts itself
   * while the user is not dragging, the window is showing and the player is playing. When any of
   * these fails, it stops reposting and pauses the map if a play listener is set. Unless playback
   * was paused by the user, it also copies the end time into the current-time label, which
   * togglePlayPause later reads as "at the end".
   */
  public final Runnable showProgressRunnable = new Runnable() {
    @Override
    public void run()
    {
      g_2.l(FloatingMediaController.this.logTag, "321231321 mShowProgress thread ");
      int i = FloatingMediaController.this.updateProgress();
      FloatingMediaController.this.updatePauseButton();
      if ((!FloatingMediaController.this.dragging) && (FloatingMediaController.this.showing) && (((IjkVideoView) FloatingMediaController.this.player).isPlaying()))
      {
        g_2.l(FloatingMediaController.this.logTag, "321231321 mDragging " + FloatingMediaController.this.dragging + " mShowing " + FloatingMediaController.this.showing + " mPlayer.isPlaying() " + ((IjkVideoView) FloatingMediaController.this.player).isPlaying());
        FloatingMediaController.this.removeCallbacks(this);
        // Aligns the next run to the next whole second of playback: at 4350 ms it waits 1000 - 350
        // = 650 ms. removeCallbacks first drops any duplicate that show2 or onStopTrackingTouch
        // posted, so only one copy stays pending.
        FloatingMediaController.this.postDelayed(this, 1000 - i % 1000);
        return;
      }

      if (FloatingMediaController.this.playListener != null)
      {
        MapManager.getInstance().pause();

        g_2.l("BackPlayIjkActivity", "MapManager1 播放结束");
      }
      g_2.l(FloatingMediaController.this.logTag, "321231321 播放结束 mDragging " + FloatingMediaController.this.dragging + " mShowing " + FloatingMediaController.this.showing + " mPlayer.isPlaying() " + ((IjkVideoView) FloatingMediaController.this.player).isPlaying());
      if (!FloatingMediaController.this.paused)
        FloatingMediaController.this.currentTimeView.setText(FloatingMediaController.this.endTimeView.getText());
    }
  };

  /**
   * Toggles playback, then shows the controller or restarts its hide timer.
   */
  public final View.OnClickListener pauseClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramView)
    {
      FloatingMediaController.this.togglePlayPause();
      g_2.l(FloatingMediaController.this.logTag, "mPauseListener 显示 " + FloatingMediaController.defaultTimeout / 1000 + "秒");
      FloatingMediaController.this.show2(FloatingMediaController.defaultTimeout);
    }
  };

  public ImageView pauseButton;
  public CharSequence playDescription;
  /**
   * Read through the interface for times, and cast to IjkVideoView for control calls.
   */
  public MediaPlayerControl player;
  /**
   * Stays -1 until setCurrentPlayer is called. togglePlayPause treats only types 2 and 3 as able
   * to replay from the end.
   */
  public int playerType = -1;
  public ImageView prevButton;
  public View.OnClickListener prevClickListener;
  /**
   * True between the WindowManager addView in show2 and the removeView in hide2. It guards against
   * adding or removing the decor view twice.
   */
  public boolean showing;
  /**
   * A one-shot switch. When false, the next BACK or MENU event skips backClickListener and sets it
   * back to true.
   */
  public boolean backListenerEnabled = true;
  public View.OnClickListener backClickListener;
  public View anchorView;
  public View.OnClickListener nextClickListener;
  public final Context context;
  public Window window;
  /**
   * Holds SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT. hide2 and onTouchEvent act
   * only in landscape.
   */
  public int orientation;
  /**
   * Defaults to false, so initControls hides the next and previous buttons unless this is set
   * before the controls are bound.
   */
  public boolean nextPrevVisible;
  public OnControlShowHideListener showHideListener;
  public SeekBar.OnSeekBarChangeListener seekBarListener;
  public WindowManager.LayoutParams windowParams;
  public WindowManager windowManager;
  public PlayListener playListener;

  public View.OnClickListener replayClickListener;
  public String logTag = "MediaController";

  /**
   * Whole seconds from the last updateProgress call, recorded only when a show/hide listener is
   * set. Both stay -1 until then.
   */
  public int lastCurrentSec = -1;
  public int lastTotalSec = -1;

  /**
   * Runs on the Timer's background thread and only posts to handler, so updateWifiSpeed touches
   * the views on the handler's thread.
   */
  public final class SpeedUpdateTask extends TimerTask{
    @Override
    public void run() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          updateWifiSpeed();
        }
      });
    }
  }

  private void startSpeedTimer() {
    // Resets the baseline so the first tick shows 0 rather than the whole byte total read at that
    // moment.
    if (speedTimer != null || !CameraUtils.shouldShowWifiSpeed(context)) return;
    lastRxKb = -1;
    speedTimer = new Timer();
    // 定时任务：0 秒后启动，每 1 秒执行一次
    speedTimer.scheduleAtFixedRate(new SpeedUpdateTask(), 0, 1000);
  }

  /**
   * The speed display runs only while the view is attached to a window.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    startSpeedTimer();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Cancels and clears the timer, so the next attach can create a new one through
    // startSpeedTimer.
    if (speedTimer != null) {
      speedTimer.cancel();
      speedTimer = null;
    }
  }

  /**
   * Fills the fixed window parameters for the panel: top-left gravity so x and y are absolute
   * screen offsets, a translucent format, and no focus or IME interaction. Width, height, x and y
   * are set later by updateFloatingLayout. The Window is created last, and a reflection failure
   * there throws out of the constructor.
   */
  public FloatingMediaController(Context context)
  {
    super(context);
    this.context = context;

    // 初始化 LayoutParams
    windowParams = new WindowManager.LayoutParams();
    windowParams.gravity = Gravity.TOP | Gravity.LEFT;
    windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    windowParams.x = 0;
    windowParams.format = PixelFormat.TRANSLUCENT;
    windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    windowParams.flags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    windowParams.token = null;
    windowParams.windowAnimations = 0;

    //初始化视频悬浮窗参数
    initFloatingWindowLayout();
  }

  /**
   * Recomputes the panel geometry whenever the anchor lays out. It pushes the change to the
   * WindowManager only while showing, since updateViewLayout needs the view to have been added.
   */
  public final View.OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      updateFloatingLayout();
      if (showing) {
        windowManager.updateViewLayout(decorView, windowParams);
      }
    }
  };
  public View rootView;
  public RelativeLayout portraitControls;
  public RelativeLayout landControls;

  /**
   * Places the panel over the bottom third of the anchor at full width. Example: an anchor at
   * screen (0, 200), 1080 x 600, gives width 1080, height 200, x = 0 + (1080 - 1080) / 2 = 0 and y
   * = 200 + 600 - 200 = 600. This requires a non-null anchorView and fills windowParams in place.
   */
  public final void updateFloatingLayout() {
    int[] location = new int[2];
    anchorView.getLocationOnScreen(location);
    decorView.measure(View.MeasureSpec.makeMeasureSpec(anchorView.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(anchorView.getHeight(), View.MeasureSpec.AT_MOST));
    g_2.m("mediacontroller updateFloatingWindowLayout() width " + anchorView.getWidth() + "  height " + anchorView.getHeight());

    WindowManager.LayoutParams lp = windowParams;
    lp.width = anchorView.getWidth();
    lp.height = anchorView.getHeight() / 3;

    lp.x = location[0] + (anchorView.getWidth() - lp.width) / 2;
    lp.y = location[1] + anchorView.getHeight() - lp.height;

    g_2.m("mediacontroller updateFloatingWindowLayout() x " + lp.x + "  y " + lp.y);
  }

  /**
   * Creates a bare Window through hidden platform classes: PhoneWindow's constructor above API 22,
   * PolicyManager.makeNewWindow at 22 and below. Any lookup or call failure becomes a
   * RuntimeException. This view becomes the window's content, so decorView wraps it.
   */
  private void initFloatingWindowLayout() {
    g_2.m("mediacontroller initFloatingWindowLayout() ");

    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    // 通过反射创建 Window 实例
    Window window = null;
    if (Build.VERSION.SDK_INT > 22) {
      try {
        Class<?> clazz = Class.forName("com.android.internal.policy.PhoneWindow");
        Constructor<?> ctor = clazz.getConstructor(Context.class);
        window = (Window) ctor.newInstance(context);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException("com.android.internal.policy.PhoneWindow could not be loaded", e);
      } catch (Exception e) {
        throw new RuntimeException("com.android.internal.policy.PhoneWindow class could not be instantiated", e);
      }
    } else {
      try {
        Class<?> clazz = Class.forName("com.android.internal.policy.PolicyManager");
        Method mtd = clazz.getMethod("makeNewWindow", Context.class);
        // This will run for API level 22 and below
        window = (Window) mtd.invoke(null, context);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException("com.android.internal.policy.PolicyManager could not be loaded", e);
      } catch (Exception e) {
        throw new RuntimeException("com.android.internal.policy.PolicyManager.makeNewWindow could not be invoked", e);
      }
    }

    this.window = window;
    // The window needs a WindowManager before its decor view and content are created below.
    window.setWindowManager(windowManager, null, null);
    window.requestFeature(Window.FEATURE_NO_TITLE);
    decorView = window.getDecorView();
    window.setContentView(this);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    // While the media controller is up, the volume control keys should
    // affect the media stream type
    window.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Takes focus inside the window so that key events reach dispatchKeyEvent.
    setFocusable(true);
    setFocusableInTouchMode(true);
    setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    requestFocus();
  }

  /**
   * On the first call with an anchor set, this refreshes the progress, applies the player's
   * limits, sizes the panel and adds the decor view. Every call then refreshes the pause icon,
   * restarts the progress loop and re-arms the hide timer. A timeout of 0 arms no new hide but
   * leaves an already pending one in place. A set show/hide listener must be an ActivityHolder,
   * because of the cast.
   */
  public final void show2(final int timeout)
  {
    if ((!this.showing) && (this.anchorView != null))
    {
      if (this.showHideListener != null) {
        ((ActivityHolder)this.showHideListener).activity.layoutOverlay.setVisibility(View.VISIBLE);
      }

      g_2.l(this.logTag , "321231321 show(timeout)");
      // Fills the labels and seek bar before the panel appears, so it does not briefly show stale
      // values.
      updateProgress();

      if (this.pauseButton != null)
      {
        this.pauseButton.requestFocus();
      }

      g_2.l(this.logTag , "IjkVideoView show " + (player == null));
      disableUnsupportedButtons2();

      updateFloatingLayout();
      // addView of an already added view fails, which the showing check above prevents.
      windowManager.addView(decorView, windowParams);
      this.showing = true;
    }

    updatePauseButton();

    // Posted even when already showing. The runnable's own removeCallbacks collapses duplicates on
    // its next run.
    post(this.showProgressRunnable);

    if (timeout != 0)
    {
      g_2.l(this.logTag , "清除超时");
      removeCallbacks(this.hideRunnable);
      postDelayed(this.hideRunnable, timeout);
    }
  }

  /**
   * In portrait it returns at once and keeps the controls up. Otherwise it switches the shared
   * timeout to 6 seconds, even if nothing is showing, stops the progress loop and removes the
   * panel. An IllegalArgumentException from removeView only means the view was already gone, so
   * showing is still cleared.
   */
  public void hide2()
  {
    // 小屏模式不隐藏
    if (orientation != SCREEN_ORIENTATION_LANDSCAPE) return;
    defaultTimeout = 6000;
    if (this.anchorView == null)
      return;
    if (this.showing) {
      try {
        removeCallbacks(this.showProgressRunnable);
        windowManager.removeView(decorView);
      } catch (IllegalArgumentException localIllegalArgumentException) {
        Log.w("MediaController", "already removed");
      }
      this.showing = false;
      if (this.showHideListener != null)
      {
        g_2.l("BackPlayIjkActivity", "321231321 hide()");
        ((ActivityHolder)this.showHideListener).activity.layoutOverlay.setVisibility(View.INVISIBLE);
      }
    }
  }

  public boolean dragging;

  /**
   * BACK events other than ACTION_UP are consumed here. So the BACK branch below sees only
   * ACTION_UP, where uniqueDown is false, and only MENU down events reach hide2 there.
   */
  @Override
  public final boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    int i = paramKeyEvent.getKeyCode();
    if ((paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getAction() != KeyEvent.ACTION_UP))
      return true;

    // True only for the first down event of a press, so holding a key toggles playback once rather
    // than on every auto-repeat.
    boolean uniqueDown = (paramKeyEvent.getRepeatCount() == 0) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN);
    if ((i == KeyEvent.KEYCODE_HEADSETHOOK) || (i == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || (i == KeyEvent.KEYCODE_SPACE))
    {
      if (uniqueDown)
      {
        togglePlayPause();
        g_2.l(this.logTag, "dispatchKeyEvent 显示 " + defaultTimeout / 1000 + "秒");
        show2(defaultTimeout);
        if (this.pauseButton != null) {
          this.pauseButton.requestFocus();
        }
      }
      return true;
    }

    if (i == KeyEvent.KEYCODE_MEDIA_PLAY)
    {
      // Starts only when not already playing, so a PLAY key during playback just returns true.
      if ((uniqueDown) && (!((IjkVideoView) this.player).isPlaying()))
      {
        ((IjkVideoView) this.player).start();
        updatePauseButton();
        g_2.l(this.logTag, "dispatchKeyEvent1 显示 " + defaultTimeout / 1000 + "秒");
        show2(defaultTimeout);
      }
      return true;
    }

    if ((i == KeyEvent.KEYCODE_MEDIA_STOP) || (i == KeyEvent.KEYCODE_MEDIA_PAUSE))
    {
      // STOP and PAUSE both pause, and only when currently playing.
      if ((uniqueDown) && (((IjkVideoView) this.player).isPlaying()))
      {
        ((IjkVideoView) this.player).pause();
        updatePauseButton();
        g_2.l(this.logTag , "dispatchKeyEvent2 显示 " + defaultTimeout / 1000 + "秒");
        show2(defaultTimeout);
      }
      return true;
    }

    // Volume, mute and camera keys pass through to normal handling without re-showing the
    // controller.
    if ((i == KeyEvent.KEYCODE_VOLUME_DOWN) || (i == KeyEvent.KEYCODE_VOLUME_UP) || (i == KeyEvent.KEYCODE_VOLUME_MUTE) || (i == KeyEvent.KEYCODE_CAMERA))
    {
      return super.dispatchKeyEvent(paramKeyEvent);
    }

    if (i == KeyEvent.KEYCODE_BACK || i == KeyEvent.KEYCODE_MENU)
    {
        // 监听返回事件
        NumberedStrings.logWithNumber("23453542 keyCode ", i, "devtrace");
        if (uniqueDown) {
            g_2.l(this.logTag , "23453542 uniqueDown " + uniqueDown);
            hide2();
        }
        // Runs for both BACK (up) and MENU events, then re-arms the one-shot switch for the next
        // press.
        if (backClickListener != null && backListenerEnabled)backClickListener.onClick(null);

        if (!backListenerEnabled) backListenerEnabled = true;
        return true;
    }

    // Any other key re-shows the controller, then dispatches normally.
    g_2.l(this.logTag , "dispatchKeyEvent4 显示 " + defaultTimeout / 1000 + "秒");
    show2(defaultTimeout);


    return super.dispatchKeyEvent(paramKeyEvent);
  }

  /**
   * Disables the pause button if the player cannot pause, and the seek bar only when neither seek
   * direction is allowed. It never re-enables them. setEnabled does that before calling here.
   */
  public final void disableUnsupportedButtons2()
  {
    g_2.l(this.logTag , "IjkVideoView disableUnsupportedButtons() " + (player == null));
    try
    {
      if ((this.pauseButton != null) && (!((IjkVideoView) this.player).canPause))
        this.pauseButton.setEnabled(false);
      if ((this.progressBar != null) && (!((IjkVideoView) this.player).canSeekBack) && (!((IjkVideoView) this.player).canSeekForward))
        this.progressBar.setEnabled(false);
    }
    catch (IncompatibleClassChangeError localIncompatibleClassChangeError)
    {
    }
  }

  /**
   * The seek bar runs from 0 to 1000, a per-mille of the duration. While dragging, it only
   * previews the target time in the current-time label. The actual seek happens when the touch
   * ends.
   */
  public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
  {
    @Override
    public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
    {
      // Ignores programmatic changes, such as updateProgress's setProgress calls, so only user
      // drags update the label.
      if (!paramBoolean){
        return;
      }
      g_2.l("3458954", "onProgressChanged");

      // Example: a 120000 ms duration at progress 250 gives 30000 ms, shown as "00:30". The long
      // cast keeps duration times 1000 from overflowing an int.
      long l = (long)FloatingMediaController.this.player.getDuration() * paramInt / 1000L;
      if (FloatingMediaController.this.currentTimeView != null) {
        FloatingMediaController.this.currentTimeView.setText(FloatingMediaController.this.formatTime((int)l));
      }

      if (FloatingMediaController.this.seekBarListener != null) {
        FloatingMediaController.this.seekBarListener.onProgressChanged(paramSeekBar, paramInt, paramBoolean);
      }

    }

    @Override
    public void onStartTrackingTouch(SeekBar paramSeekBar)
    {
      g_2.l("3458954", "onStartTrackingTouch");
      // Showing first and then setting dragging keeps the controller up. Removing the loop stops
      // it from fighting the user's thumb position.
      FloatingMediaController.this.show2(defaultTimeout);
      FloatingMediaController.this.dragging = true;
      g_2.l(FloatingMediaController.this.logTag, "321231321 removeCallbacks(mShowProgress)");
      FloatingMediaController.this.removeCallbacks(FloatingMediaController.this.showProgressRunnable);

      if (FloatingMediaController.this.seekBarListener != null) {
        FloatingMediaController.this.seekBarListener.onStartTrackingTouch(paramSeekBar);
      }

    }

    @Override
    public void onStopTrackingTouch(SeekBar paramSeekBar)
    {
      long l1 = FloatingMediaController.this.player.getDuration();


      // Same per-mille conversion as the preview, applied to the released position.
      long l2 = (long)(l1 * paramSeekBar.getProgress() / 1000L);
      g_2.l("3458954", "onStopTrackingTouch duration " + l1 + " newposition " + l2);

      ((IjkVideoView) FloatingMediaController.this.player).seekTo((int)l2);
      // Must be cleared before updateProgress, which returns early without updating anything while
      // dragging is true.
      FloatingMediaController.this.dragging = false;

      g_2.l(FloatingMediaController.this.logTag, "321231321 onStopTrackingTouch1");
      FloatingMediaController.this.updateProgress();
      FloatingMediaController.this.updatePauseButton();
      FloatingMediaController.this.show2(defaultTimeout);

      // Restarts the loop that onStartTrackingTouch removed.
      FloatingMediaController.this.post(FloatingMediaController.this.showProgressRunnable);

      if (FloatingMediaController.this.seekBarListener != null)
        FloatingMediaController.this.seekBarListener.onStopTrackingTouch(paramSeekBar);
    }
  };

  public SeekBar progressBar;

  /**
   * Reused by formatTime, which clears it before each call. initControls replaces it with a new
   * instance each time.
   */
  public StringBuilder mFormatBuilder;
  public Formatter mFormatter;
  public TextView currentTimeView;
  public TextView endTimeView;

  /**
   * In portrait it consumes every touch without acting. In landscape, lifting the finger toggles
   * visibility and a cancelled gesture hides. It always returns true so the rest of the gesture
   * keeps coming here.
   */
  @Override
  public final boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // 小屏模式不接收控制操作
    if (orientation != SCREEN_ORIENTATION_LANDSCAPE) return true;
    defaultTimeout = 6000;
    switch (paramMotionEvent.getAction()){
      case MotionEvent.ACTION_CANCEL:

        g_2.l(logTag , " ACTION_CANCEL 隐藏");
        hide2();
        break;
      case MotionEvent.ACTION_UP:
      { if (!showing) {
          g_2.l(logTag , "显示 6 秒");
        show2(defaultTimeout);
      } else {
          g_2.l(logTag , "隐藏");
        hide2();
      }

      }
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Moves the layout listener from the old anchor to the new one, then rebuilds the content. It
   * detects the orientation, inflates the layout, binds the matching control set, and calls
   * setOrientation, which also shows the controller. Passing null clears the anchor, so show2 will
   * not add the panel.
   */
  public void setAnchorView(View view)
  {
    if (this.anchorView != null) {
      this.anchorView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    this.anchorView = view;
    if (this.anchorView != null) {
      this.anchorView.addOnLayoutChangeListener(layoutChangeListener);
    }
    FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(-1, -2);
    g_2.l(logTag, "321231321 removeAllViews()");
    removeAllViews();
    orientation = ActivityGuard.isLandscape(context) ? SCREEN_ORIENTATION_LANDSCAPE : SCREEN_ORIENTATION_PORTRAIT;
    NumberLogLines.appendNumberAndLog(new StringBuilder("34534543 makeControllerView "), orientation, "devtrace");

    rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_controller, null);
    portraitControls = rootView.findViewById(R.id.videoControlPort);
    landControls = rootView.findViewById(R.id.videoControlLand);
    initControls(orientation == SCREEN_ORIENTATION_LANDSCAPE ? landControls : portraitControls);

    // setOrientation runs before addView, so its show2 call adds the decor view while the new
    // rootView is attached to this view just afterwards.
    setOrientation(orientation);
    addView(rootView, layoutparams);
  }

  public void setCurrentPlayer(int paramInt)
  {
    this.playerType = paramInt;
  }

  /**
   * Next and previous stay disabled without a click listener, even when enabling.
   * disableUnsupportedButtons2 runs afterwards so the player's limits override the requested
   * state.
   */
  @Override
  public void setEnabled(boolean paramBoolean)
  {
    if (this.pauseButton != null)
      this.pauseButton.setEnabled(paramBoolean);
    if (this.nextButton != null)
    {
      this.nextButton.setEnabled(paramBoolean && this.nextClickListener != null);
    }
    if (this.prevButton != null)
    {
      this.prevButton.setEnabled(paramBoolean && this.prevClickListener != null);
    }
    if (this.progressBar != null) {
      this.progressBar.setEnabled(paramBoolean);
    }
    g_2.l(this.logTag , "IjkVideoView setEnabled() " + (player == null));
    disableUnsupportedButtons2();
    super.setEnabled(paramBoolean);
  }

  public void setIsBackListener(boolean isBackListener)
  {
      // Passing false suppresses backClickListener for exactly one BACK or MENU event. See
      // dispatchKeyEvent.
      this.backListenerEnabled = isBackListener;
  }

  /**
   * If the controls are already bound, updatePauseButton casts the new player right away.
   */
  public void setMediaPlayer(MediaPlayerControl paramMediaPlayerControl)
  {
    g_2.l(this.logTag , "IjkVideoView setMediaPlayer1111 " );
    this.player = paramMediaPlayerControl;
    updatePauseButton();
  }

  public void setOnControlShowHideChange(OnControlShowHideListener paramOnControlShowHideListener)
  {
    this.showHideListener = paramOnControlShowHideListener;
  }

  public void setOnPlayListener(PlayListener callback)
  {
    this.playListener = callback;
  }

  public void setOnFullScreenListener(View.OnClickListener paramOnClickListener)
  {
    this.fullScreenClickListener = paramOnClickListener;
  }

  public void setOnGpsViewListener(View.OnClickListener paramOnClickListener)
  {
    this.gpsClickListener = paramOnClickListener;
  }

  public void setOnRePlayListener(View.OnClickListener replayOnClickListener)
  {
    this.replayClickListener = replayOnClickListener;
  }

  public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener)
  {
    this.seekBarListener = listener;
  }

  /**
   * Shows the controller using the current shared timeout before applying the orientation. On a
   * pad device the landscape set is always used, whatever value is passed. It needs the control
   * sets inflated by setAnchorView, and it rebinds every control field to the set that is now
   * visible.
   */
  public void setOrientation(int paramInt)
  {
    g_2.l("devtrace", "34534543 setOrientation " + paramInt + " Utils.isPad(mContext) " + ActivityGuard.isPad(context));
    showDefault();
    orientation = ActivityGuard.isPad(context) ? SCREEN_ORIENTATION_LANDSCAPE : paramInt;

    if (orientation == SCREEN_ORIENTATION_LANDSCAPE) {
      portraitControls.setVisibility(GONE);
      landControls.setVisibility(VISIBLE);
      initControls(landControls);
    } else {
      landControls.setVisibility(GONE);
      portraitControls.setVisibility(VISIBLE);
      initControls(portraitControls);
    }

  }

  /**
   * Rebinds all control fields to views inside the given container, replacing any references into
   * the other set. Views missing from the container leave their fields null, and most later uses
   * check for that.
   */
  public final void initControls(View controls)
  {
    Resources resources = this.context.getResources();
    this.playDescription = resources.getText(R.string.lockscreen_transport_play_description);
    this.pauseDescription = resources.getText(R.string.lockscreen_transport_pause_description);
    this.pauseButton = ((ImageView)controls.findViewById(R.id.pause));
    if (this.pauseButton != null)
    {
      this.pauseButton.requestFocus();
      this.pauseButton.setOnClickListener(this.pauseClickListener);
    }
    // Only the landscape control set is looked up for a full-screen button.
    View view = controls.findViewById(R.id.full_screen_land);
    if (view != null)
    {
      view.setOnClickListener(this.fullScreenClick);
    }

    this.gpsView = ((ImageView)controls.findViewById(R.id.gpsViewToggleLand));
    if (this.gpsView != null){
      this.gpsView.setOnClickListener(this.gpsClick);
      // The GPS toggle is bound whenever present, but shown only when CameraUtils allows it for
      // this context.
      if (CameraUtils.shouldShowGpsView(context)) {
        this.gpsView.setVisibility(View.VISIBLE);
      } else this.gpsView.setVisibility(View.GONE);
    }

    this.nextButton = ((ImageView)controls.findViewById(R.id.next));
    if ((this.nextButton != null) && (!this.nextPrevVisible))
    {
      this.nextButton.setVisibility(View.GONE);
    }
    this.prevButton = ((ImageView)controls.findViewById(R.id.prev));
    if ((this.prevButton != null) && (!this.nextPrevVisible))
    {
      this.prevButton.setVisibility(View.GONE);
    }
    this.progressBar = ((SeekBar)controls.findViewById(R.id.mediacontroller_progress));
    this.progressBar.setDrawingCacheBackgroundColor(Color.GREEN);
    if (this.progressBar != null)
    {
      this.progressBar.setOnSeekBarChangeListener(seekListener);
      // A scale of 1000 matches the per-mille arithmetic in updateProgress and seekListener.
      this.progressBar.setMax(1000);
    }

    this.endTimeView = ((TextView)controls.findViewById(R.id.time));
    this.currentTimeView = ((TextView)controls.findViewById(R.id.time_current));
    this.mFormatBuilder = new StringBuilder();
    this.mFormatter = new Formatter(this.mFormatBuilder, Locale.getDefault());

    this.wifiSpeedView = ((TextView)controls.findViewById(R.id.tvWifiSpeed));

    installPrevNextListeners();
  }

  /**
   * Each button is enabled only when its listener exists. A null listener also clears any previous
   * click handler.
   */
  public final void installPrevNextListeners()
  {
    if (this.nextButton != null)
    {
      this.nextButton.setOnClickListener(this.nextClickListener);
      this.nextButton.setEnabled(this.nextClickListener != null);
    }

    if (this.prevButton != null)
    {
      this.prevButton.setOnClickListener(this.prevClickListener);
      this.prevButton.setEnabled(this.prevClickListener != null);
    }
  }

  /**
   * Interface entry points. show always uses the shared defaultTimeout.
   */
  public void show()
  {
    showDefault();
  }

  public void hide()
  {
    hide2();
  }

  public void showDefault()
  {
    show2(defaultTimeout);
  }

  /**
   * Reports as the platform MediaController, so accessibility services describe it as a media
   * controller.
   */
  @Override
  public CharSequence getAccessibilityClassName()
  {
    return MediaController.class.getName();
  }

  public int getCurrentPlayer()
  {
    return this.playerType;
  }

  /**
   * Returns 0 when no player is set instead of failing.
   */
  public int getTotalDuration()
  {
    MediaPlayerControl localMediaPlayerControl = this.player;
    return localMediaPlayerControl != null ? localMediaPlayerControl.getDuration() : 0;
  }

  /**
   * Converts milliseconds to hours, minutes and seconds, dropping the leftover milliseconds.
   * Example: 3725000 ms is 3725 s, which gives h = 1, m = 2, s = 5 and "1:02:05". 65000 ms has no
   * hours and gives "01:05".
   */
  public final String formatTime(int paramInt1)
  {
    int i = paramInt1 / 1000;
    int j = i % 60;
    int k = i / 60 % 60;
    int m = i / 3600;
    this.mFormatBuilder.setLength(0);
    if (m > 0)
      return this.mFormatter.format("%d:%02d:%02d", new Object[] { Integer.valueOf(m), Integer.valueOf(k), Integer.valueOf(j) }).toString();

    return this.mFormatter.format("%02d:%02d", new Object[] { Integer.valueOf(k), Integer.valueOf(j) }).toString();
  }

  /**
   * Shows the pause icon while playing, since pausing is then the available action, and the play
   * icon otherwise. Landscape and portrait have separate drawables, and the content description
   * tracks the icon.
   */
  public final void updatePauseButton()
  {
    if ((this.rootView != null) && (this.pauseButton != null))
    {
        if (((IjkVideoView) player).isPlaying()) {
            if (this.orientation == SCREEN_ORIENTATION_LANDSCAPE) {
                this.pauseButton.setImageResource(R.drawable.selector_button_pause_land);
            } else {
                this.pauseButton.setImageResource(R.drawable.selector_button_pause);
            }
            this.pauseButton.setContentDescription(this.pauseDescription);
        }  else {
            if (this.orientation == SCREEN_ORIENTATION_LANDSCAPE) {
                this.pauseButton.setImageResource(R.drawable.selector_button_play_land);
            } else {
                this.pauseButton.setImageResource(R.drawable.selector_button_play);
            }

            this.pauseButton.setContentDescription(this.playDescription);
        }
    }
  }

  /**
   * Pauses without toggling (the auto-pause once an item is prepared). The view's pause also keeps
   * a player that is only prepared from starting.
   */
  public final void pausePlayback()
  {
    ((IjkVideoView) this.player).pause();
    // Marking it paused keeps showProgressRunnable from snapping the current time to the end when
    // the loop stops.
    this.paused = true;
    updatePauseButton();
  }

  /**
   * A set play listener must be an ActivityCallback, because of the casts. Pausing also pauses the
   * map for GPS devices. Resuming restarts the map from 0 when a GPS track exists. Then it either
   * replays or continues playback.
   */
  public final void togglePlayPause()
  {
    if (((IjkVideoView) this.player).isPlaying()){
        g_2.l(logTag, "暂停");
        ((IjkVideoView) this.player).pause();
        this.paused = true;
        if (this.playListener != null && ((ActivityCallback)playListener).activity.isGpsDevice) {
            g_2.l("BackPlayIjkActivity", "MapManager1 pause()");
            MapManager.getInstance().pause();
        }
    } else {
        g_2.l(logTag, "播放");
        if (this.playListener != null) {
            final ActivityCallback callback = (ActivityCallback) playListener;

            if (callback.activity.isGpsDevice && callback.activity.gpsList != null) {
                MapManager.getInstance().seekTo(0);
                MapManager.getInstance().play();
            }
        }
        this.paused = false;
        // Replays instead of resuming when both labels show the same text, for player types 2 and
        // 3 only. Because labels have one-second resolution, 65200 ms of 65900 ms both read
        // "01:05" and count as the end.
        if (this.currentTimeView.getText().toString().equals(this.endTimeView.getText().toString()) && (playerType == 3 || playerType == 2)){
            NumberLogLines.appendNumberAndLog(new StringBuilder("重播 ").append(currentTimeView.getText().toString()).append(" ").append(endTimeView.getText().toString()).append(" playtype "), playerType, logTag);
            if (this.replayClickListener != null)this.replayClickListener.onClick(null);
        } else {
            NumberLogLines.appendNumberAndLog(new StringBuilder("继续 ").append(currentTimeView.getText().toString()).append(" ").append(endTimeView.getText().toString()).append(" playtype "), playerType, logTag);
            ((IjkVideoView) this.player).start();
        }
    }

    updatePauseButton();
  }


  /**
   * Returns the current position in milliseconds, or 0 with no player or while dragging. For that
   * 0, showProgressRunnable waits a full second. Progress is computed only for a positive
   * duration.
   */
  public final int updateProgress()
  {
    if ((this.player == null) || (this.dragging)) {
        return 0;
    }

    int i = this.player.getCurrentPosition();
    int j = this.player.getDuration();
    if (this.progressBar != null)
    {
      if (j > 0)
      {
        // Computed in long: a 3000000 ms position times 1000 would overflow an int. Example: 30000
        // of 120000 ms gives 250.
        long l = 1000L * i / j;
        this.progressBar.setProgress((int)l);
      }
      int k = this.player.getBufferPercentage();
      // Buffer percent 0 to 100 is scaled to the 0 to 1000 range of the bar.
      this.progressBar.setSecondaryProgress(k * 10);
    }

    if (this.endTimeView != null)
      this.endTimeView.setText(formatTime(j));
    if (this.currentTimeView != null) {
      this.currentTimeView.setText(formatTime(i));
    }
    if (playListener != null) {
        final long duration = (long) i;
        final ActivityCallback callback = (ActivityCallback) playListener;
        // 根据当前播放位置设置地图播放的位置
        if (callback.activity.gpsList != null && callback.activity.gpsList.size() > 0) {
            // Keeps the map in step with the video: the first GPS point's time plus the current
            // position. This runs on each loop tick while playing.
            MapManager.getInstance().seekTo(callback.activity.gpsList.get(0).getTime() + duration);
            MapManager.getInstance().play();
        }
    }
    g_2.l(logTag, "MapManager1 mCurrentTime " + formatTime(i));

    if (this.showHideListener != null){
        int currentDuration = i / 1000;
        int totalDuration = j / 1000;
        g_2.l(logTag, "123436547 currentDuration " + currentDuration + " totalDuration " + totalDuration);

        lastCurrentSec = currentDuration;
        lastTotalSec = totalDuration;
    }

    return i;
  }

  /**
   * The previous byte total in KB. Negative means no baseline yet, so the next reading is reported
   * as 0.
   */
  public long lastRxKb = -1;
  /**
   * Called once a second by SpeedUpdateTask. The per-UID reading only decides whether counting is
   * supported, which gives 0 when it is not. The displayed rate comes from the device-wide
   * received total in KB, differenced against the last tick.
   */
  public final void updateWifiSpeed(){
    if (wifiSpeedView == null) return;

    wifiSpeedView.setVisibility(View.VISIBLE);

    long rx = 0;
    int uid = context.getApplicationInfo().uid;
    long rxBytes = TrafficStats.getUidRxBytes(uid);
    if(rxBytes == TrafficStats.UNSUPPORTED){
      rx = 0;
    } else {
      rx = (TrafficStats.getTotalRxBytes()) / 1024;
    }

    long currentRx = rx;
    // Example: a previous 50000 KB and a current 51536 KB give 1536 KB in this tick, shown below
    // as "1.50MB/s".
    rx = lastRxKb < 0 ? 0 : rx - lastRxKb;
    lastRxKb = currentRx;

    if (wifiSpeedView == null) {
      g_2.n(logTag, "mWifiSpeed == null");
      return;
    }
    Context context1 = context.getApplicationContext();
    WifiManager wifiManager = (WifiManager) context1.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiinfo = wifiManager.getConnectionInfo();
    // Offsets the reported RSSI by 120: -65 dBm displays as 55.
    int t = wifiinfo.getRssi() + 120;
    String length;
    // Values of 1024 KB and above switch to MB with two decimals. Lower values stay in KB.
    if (rx >= 1024.0) {
      double mb = rx/1024.0;
      length = "" + speedFormat.format(mb) + "MB/s";
    }else{
      length = "" + speedFormat.format(rx) + "KB/s";
    }


    wifiSpeedView.setText(length + " rssi " + t);
  }

  /**
   * Re-shows the controller but returns false, so the event is not consumed.
   */
  @Override
  public final boolean onTrackballEvent(MotionEvent paramMotionEvent) {
    g_2.l(this.logTag , "onTrackballEvent 显示 " + defaultTimeout / 1000 + "秒");
    show2(defaultTimeout);
    return false;
  }

  /**
   * The same numbers as Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT.
   */
  public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;
  public static final int SCREEN_ORIENTATION_PORTRAIT = 1;


  /**
   * Rebinds the controls only if a root has already been inflated by setAnchorView.
   */
  @Override
  public final void onFinishInflate() {
    super.onFinishInflate();
    if (rootView != null) {
      initControls(rootView);
    }
  }

  public void setOnBackListener(View.OnClickListener backOnClickListener) {
    this.backClickListener = backOnClickListener;
  }

}
