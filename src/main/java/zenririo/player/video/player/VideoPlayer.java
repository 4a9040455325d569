/*
 * A custom RelativeLayout that plays one media source with a MediaPlayer onto a TextureView and
 * draws its own controls, subtitles, loading spinner and gesture overlays. onFinishInflate builds
 * the child views and the player; openSource waits until both a surface and a source exist, then
 * calls prepareAsync, and onPrepared enables the controls and either starts playback or shows the
 * first frame. A Handler runs progressTask every 100 ms to sync the seek bar and time texts, and
 * runs hideControlsTask to fade the controls. layoutVideo sets the texture's scale-and-translate
 * matrix from the aspect mode and stores the scaled size that pinch zoom and panning build on.
 * One-finger swipes seek, or change brightness or volume, and events go to a VideoPlayerListener
 * that defaults to a VideoPlayerAdapter.
 */
package zenririo.player.video.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.ChasingDots;
import com.github.ybq.android.spinkit.style.Circle;
import com.github.ybq.android.spinkit.style.CubeGrid;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.github.ybq.android.spinkit.style.Pulse;
import com.github.ybq.android.spinkit.style.RotatingCircle;
import com.github.ybq.android.spinkit.style.RotatingPlane;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.github.ybq.android.spinkit.style.WanderingCubes;
import com.github.ybq.android.spinkit.style.Wave;

import java.util.Map;

import zenririo.player.video.R;
import zenririo.player.video.player.d.PlayerUtils;
import zenririo.player.video.player.d.VideoPlayerAdapter;
import zenririo.player.video.player.subtitle.CaptionsView;

/**
 * Simple view Layout containing a {@link TextureView}, and an indeterminate {@link ProgressBar}.
 */
public class VideoPlayer extends RelativeLayout implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerMarker{

  private SeekBar seekBar;
  private ProgressBar bottomProgressBar;
  private SpinKitView loadingView;
  private TextureView textureView;
  private TextView positionText, durationText, overlayText;
  private ImageView playPauseButton, nextButton, prevButton, actionImage;
  private View progressContainer, controlsView, containerView, touchOverlay, portraitView;
  private View nightView;
  private ImageButton controlsAspectButton, controlsFloatButton, controlsAudioButton, controlsRotateButton, controlsRepeatButton, controlsNightButton;
  private ImageButton linearAspectButton, linearFloatButton, linearAudioButton, rotLayoutRotateButton, rotLayoutRepeatButton, rotLayoutNightButton, alignSwitchButton;
  private SeekListener progressListener;
  private VideoPlayerListener callback;
  private LinearLayout linearLayout, rotLayout, switchLayout, actionLayout;
  private Toolbar toolbar;
  private View toolbarContainer;
  private TextView titleText;
  private Uri source;
  private CaptionsView captionsView;
  private int subtitleSize;
  private int subtitleColor;
  /**
   * Aspect mode picked by the aspect button: 0 uses the video's own ratio and 1 to 4 force fixed
   * ratios in layoutVideo; onClick wraps it from 5 back to 0.
   */
  private int aspectMode = 0;
  /**
   * Size of the video after layoutVideo fits it to the view, before any pinch zoom; the touch code
   * multiplies it by zoomScale to get the zoomed size.
   */
  private float scaledWidth;
  private float scaledHeight;
  /**
   * How far the zoomed video may be moved up, in pixels: zoomed height minus view height. The
   * pinch and pan code clamp the matrix translation to the range -maxPanY..0.
   */
  private float maxPanY;
  /**
   * Seek offset in milliseconds for a horizontal swipe, relative to seekBasePosition; it is
   * recomputed after clamping so the overlay shows the real jump.
   */
  private float seekOffset = -1;
  private float swipeDistance = 0;
  /**
   * Swipe direction set in onTouch: 1 right, 2 left, 3 down, 4 up. updateGesture uses it to pick
   * seeking versus brightness or volume, and the sign of the change.
   */
  private int swipeDirection = 0;
  /**
   * Set by the aspect button so that the next layoutVideo shows the new mode's name on the overlay
   * once, then clears it.
   */
  private boolean aspectChanged = false;
  /**
   * surfaceReady and prepared are the two gates openSource checks: it needs a live surface and
   * runs only while the player is not yet prepared.
   */
  private boolean surfaceReady;
  private boolean prepared;
  /**
   * Whether playback was running when a seek-bar drag or a horizontal swipe began, so the player
   * can be resumed afterwards.
   */
  private boolean wasPlaying;
  private boolean alignRight =  true; //default Right Align
  /**
   * True while the seek bar is being dragged; hideControls does nothing during that time so the
   * controls stay under the finger.
   */
  private boolean seeking = false;
  /**
   * In progressTask, true shows the total duration in durationText and false shows the time left;
   * tapping the duration text flips it.
   */
  private boolean showRemaining = true;
  private Map<String, String> headers;
  private MediaPlayer mediaPlayer;
  private Surface surface;
  /**
   * Index used by setLoadingStyle. readAttributes replaces this value, with 0 as the default
   * whenever XML attributes are present.
   */
  private int loadingStyle = 5;
  private boolean loop;
  private String videoTitle;
  private Handler handler;
  private AudioManager audioManager;
  private boolean showToolbar = true;
  private boolean showNextPrev =  false;
  /**
   * Size of the TextureView as reported by the surface texture callbacks; layoutVideo and the
   * gesture halves (left or right, top or bottom) use it.
   */
  private int viewWidth, viewHeight;
  /**
   * Display size sent to onViewportChanged: full fitted size for landscape video, 60% of it for
   * other video.
   */
  private float videoDisplayWidth, videoDisplayHeight;
  /**
   * maxVolume and startVolume are read in openSource. volumeLevel and brightnessLevel are the
   * values a swipe is applying, and baseBrightness is where the next brightness swipe starts.
   */
  private int maxVolume, startVolume, volumeLevel, brightnessLevel, baseBrightness;
  private float volumeDelta, brightnessDelta;
  /**
   * Set in layoutVideo when the view is wider than tall; showOrientationLayout then shows the side
   * button layouts instead of the portrait strip.
   */
  private  boolean landscapeVideo = false;
  /**
   * Whether the last tap landed on the left half of the view; updateSwitchLayout uses it to decide
   * where the align switch goes.
   */
  private  boolean leftSideTouch = false;
  private  boolean nightMode = false;
  /**
   * Keep a hideNextButton or hidePrevButton request in force so that showNavigationButtons doesn't
   * show those buttons again.
   */
  private  boolean nextHidden = false;
  private  boolean prevHidden = false;
  /**
   * Zoom mode flag. Any move during a pinch sets it, as does setZoomMode. While it is set,
   * one-finger moves pan instead of seeking or changing levels, and layoutVideo keeps the rotation
   * lock.
   */
  private  boolean multiTouch = false;
  private boolean rotationLocked = false;
  private boolean swipeLocked = false;
  /**
   * When true, layoutVideo only reapplies the last pan translation and skips the aspect fit.
   */
  private  boolean panMode = false;
  /**
   * Last finger position while panning, used to get the per-move delta.
   */
  private  PointF touchPoint = new PointF();
  private  boolean autoPlay = true;
  private  boolean showBottomProgress = false;
  private  boolean controlsLocked = false;
  private int hideControlsDuration = 2000;
  private boolean hideControlsOnPlay = false;
  /**
   * Position in milliseconds to seek to once after an autoplay prepare; it only applies when above
   * 0 and is reset to -1 after use.
   */
  private int initialPosition = -1;
  private Context context;

  /**
   * Each constructor keeps the context, which is used for toasts and the scale detector, and reads
   * any XML attributes; child views are built later in onFinishInflate.
   */
  public VideoPlayer(Context context) {
    super(context);
    this.context = context;
    readAttributes(context, null);
  }
  public VideoPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    readAttributes(context, attrs);
  }
  public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    readAttributes(context, attrs);
  }

  /**
   * Copies XML attributes over the field defaults, or loads only the subtitle defaults when there
   * are none. The black background is set in both cases, and the listener starts as a
   * VideoPlayerAdapter so callback calls have a target before setCallback.
   */
  private void readAttributes(Context context, AttributeSet attrs) {
    setBackgroundColor(Color.BLACK);
    this.context = context;
    if (attrs != null) {
      // The TypedArray is recycled in finally, so a failure while reading one attribute only
      // prints the error, and the values read before it are kept.
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VideoPlayer, 0, 0);
      try {
        String uriString = a.getString(R.styleable.VideoPlayer_videoSource);
        // Blank strings count as absent, so a whitespace-only source or title leaves the field
        // unchanged.
        if (uriString != null && !uriString.trim().isEmpty()) {
          source = Uri.parse(uriString);
        }
        String title = a.getString(R.styleable.VideoPlayer_videoTitle);
        if (title != null && !title.trim().isEmpty()) {
          videoTitle = title;
        }
        loadingStyle = a.getInt(R.styleable.VideoPlayer_loadingStyle, 0);
        hideControlsDuration = a.getInteger(R.styleable.VideoPlayer_hideControlsDuration, hideControlsDuration);
        hideControlsOnPlay = a.getBoolean(R.styleable.VideoPlayer_hideControlsOnPlay, false);
        autoPlay = a.getBoolean(R.styleable.VideoPlayer_autoPlay, true);
        loop = a.getBoolean(R.styleable.VideoPlayer_loopVideo, false);
        showRemaining = a.getBoolean(R.styleable.VideoPlayer_showDuration, true);
        showBottomProgress = a.getBoolean(R.styleable.VideoPlayer_showBottomProgressBar, false);
        gesturesEnabled = a.getBoolean(R.styleable.VideoPlayer_gesturesEnabled, false);
        showToolbar = a.getBoolean(R.styleable.VideoPlayer_showToolbar, true);
        controlsLocked = a.getBoolean(R.styleable.VideoPlayer_controlsLocked, false);
        // Subtitle size and color fall back to the library's dimension and color resources when
        // the attribute is missing.
        subtitleSize = a.getDimensionPixelSize(R.styleable.VideoPlayer_subtitleSize, getResources().getDimensionPixelSize(R.dimen.subtitle_size));
        subtitleColor = a.getColor(R.styleable.VideoPlayer_subtitleColor, ContextCompat.getColor(context, R.color.subtitle_color));
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        a.recycle();
      }
    } else {
      subtitleSize = getResources().getDimensionPixelSize(R.dimen.subtitle_size);
      subtitleColor = ContextCompat.getColor(context, R.color.subtitle_color);
    }
    callback = new VideoPlayerAdapter();
  }

  /**
   * With no listener the exception is rethrown wrapped in a RuntimeException; otherwise it goes to
   * the listener's onError.
   */
  private void reportError(Exception exception) {
    if (callback == null) {
      throw new RuntimeException(exception);
    }
    callback.onError(this, exception);
  }
  /**
   * The seekBar null check skips this once the view has been detached and its references cleared.
   * Disabled position text is dimmed to 40% alpha.
   */
  private void setControlsEnabled(boolean enabled) {
    if (seekBar != null) {
      seekBar.setEnabled(enabled);
      positionText.setEnabled(enabled);
      positionText.setAlpha(enabled ? 1f : 0.4f);
      touchOverlay.setEnabled(enabled);
    }
  }

  /**
   * Any Throwable from stop, for example in a state where stop isn't allowed, is ignored. Pending
   * hide and progress tasks are removed and the play icon is shown only while a handler exists.
   */
  public void stopPlayback() {
    if (mediaPlayer != null) {
      try {
        mediaPlayer.stop();
      } catch (Throwable ignored) {
      }
      if (handler != null) {
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(progressTask);
        playPauseButton.setImageResource(R.drawable.ic_play);
      }
    }
  }
  /**
   * params places linearLayout (aspect, float and audio buttons) and params2 places rotLayout
   * (rotate, repeat and night buttons) on opposite vertical edges. Each button's background is
   * swapped for the mirrored drawable of the other side. switchLayout is placed again because its
   * rules point at these two layouts.
   */
  public void applyAlignment() {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params2.addRule(RelativeLayout.CENTER_VERTICAL);
    if (alignRight) {
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      linearAspectButton.setBackgroundResource(R.drawable.svg_rightup_background);
      linearAudioButton.setBackgroundResource(R.drawable.svg_contrl_back_mirrord);
      linearFloatButton.setBackgroundResource(R.drawable.svg_rightdown_background);
      rotLayoutRotateButton.setBackgroundResource(R.drawable.svg_leftup_background);
      rotLayoutRepeatButton.setBackgroundResource(R.drawable.svg_control_back);
      rotLayoutNightButton.setBackgroundResource(R.drawable.svg_leftdown_background);
    } else {
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      linearAspectButton.setBackgroundResource(R.drawable.svg_leftup_background);
      linearAudioButton.setBackgroundResource(R.drawable.svg_control_back);
      linearFloatButton.setBackgroundResource(R.drawable.svg_leftdown_background);
      rotLayoutRotateButton.setBackgroundResource(R.drawable.svg_rightup_background);
      rotLayoutRepeatButton.setBackgroundResource(R.drawable.svg_contrl_back_mirrord);
      rotLayoutNightButton.setBackgroundResource(R.drawable.svg_rightdown_background);
    }
    linearLayout.setLayoutParams(params);
    rotLayout.setLayoutParams(params2);
    updateSwitchLayout();
  }
  /**
   * Does nothing while controls are locked. When showing, the auto-hide countdown is scheduled
   * first so the controls fade after hideControlsDuration.
   */
  public void toggleControlsVisibility() {
    if (!controlsLocked) {
      if (areControlsVisible()) {
        hideControls();
      } else {
        scheduleHideControls();
        showControls();
      }
    }
  }
  /**
   * Throws IllegalStateException before onPrepared or after releasePlayer; errors thrown by the
   * player itself are ignored.
   */
  public void setVolume(float left, float right) {
    if (mediaPlayer != null && prepared) {
      try {
        mediaPlayer.setVolume(left, right);
      } catch (Exception ignored) {}
    } else {
      throw new IllegalStateException("You cannot use setVolume(float, float) until the player is prepared.");
    }
  }
  /**
   * Silently does nothing after releasePlayer has cleared mediaPlayer.
   */
  public void seekTo(int msec) {
    if (mediaPlayer != null) {
      mediaPlayer.seekTo(msec);
    }
  }
  /**
   * Turns gestures on and supplies the window whose screenBrightness a left-half vertical swipe
   * changes; with no window attached, vertical swipes anywhere change volume.
   */
  public void attachWindow(Window window) {
    gesturesEnabled = true;
    this.window = window;
  }
  public void setShowNextPrevButtons(boolean isShow) {
    showNextPrev = isShow;
  }

  /**
   * Enabling zoom turns pan mode off so that layoutVideo runs a full fit. It reads the video size
   * from mediaPlayer, so it needs a player that hasn't been released.
   */
  public void setZoomMode(boolean enabled) {
    multiTouch = enabled;
    panMode = !enabled;
    layoutVideo(viewWidth, viewHeight, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
  }

  /**
   * Both getters return -1 once the player has been released.
   */
  public int getCurrentPosition() {
    if (mediaPlayer == null) {
      return -1;
    }
    return mediaPlayer.getCurrentPosition();
  }
  public int getDuration() {
    if (mediaPlayer == null) {
      return -1;
    }
    return mediaPlayer.getDuration();
  }
  public int getHideControlsDuration() {
    return hideControlsDuration;
  }
  public Toolbar getToolbar() {
    return toolbar;
  }
  /**
   * Setting a rule to 0 clears the opposite rule left by an earlier call. After a tap on the left
   * half, the switch sits right of whichever layout is on the left edge; otherwise it sits left of
   * the one on the right edge. Which layout that is depends on alignRight.
   */
  public void updateSwitchLayout() {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    if (leftSideTouch) {
      params.addRule(RelativeLayout.LEFT_OF, 0);
      if (alignRight) {
        params.addRule(RelativeLayout.RIGHT_OF, R.id.screen_rot_layout);
      } else {
        params.addRule(RelativeLayout.RIGHT_OF, R.id.linear_layout);
      }
    } else {
      params.addRule(RelativeLayout.RIGHT_OF, 0);
      if (alignRight) {
        params.addRule(RelativeLayout.LEFT_OF, R.id.linear_layout);
      } else {
        params.addRule(RelativeLayout.LEFT_OF, R.id.screen_rot_layout);
      }
    }
    switchLayout.setLayoutParams(params);
  }
  /**
   * Hides every control and the toolbar and removes the touch listener, so taps and gestures do
   * nothing; areControlsVisible reports false while locked.
   */
  public void lockControls() {
    controlsLocked = true;
    controlsView.setVisibility(View.GONE);
    hideSideButtons();
    toolbarContainer.setVisibility(View.GONE);
    touchOverlay.setOnTouchListener(null);
    touchOverlay.setClickable(false);
  }
  /**
   * Attaches a fresh TouchGestureListener, which creates a new scale detector and matrix buffer.
   * Controls stay hidden until the next tap.
   */
  public void unlockControls() {
    controlsLocked = false;
    touchOverlay.setClickable(true);
    touchOverlay.setOnTouchListener(new TouchGestureListener());
  }

  /**
   * Removing before posting restarts the countdown, so each interaction gives the controls a full
   * hideControlsDuration again.
   */
  public void scheduleHideControls() {
    if (handler != null) {
      handler.removeCallbacks(hideControlsTask);
      handler.postDelayed(hideControlsTask, hideControlsDuration);
    }
  }
  /**
   * Runs only when controls are unlocked, visible, still attached and not being dragged. The panel
   * is reset to opaque and in place, then slides down by its own height while fading, and is set
   * to GONE at the end.
   */
  public void hideControls() {
    if (!controlsLocked && areControlsVisible() && seekBar!=null && !seeking) {
      callback.onControlsVisibilityChanged(this, false);
      seekBar.setEnabled(false);
      hideAllControls();
      controlsView.animate().cancel();
      controlsView.setAlpha(1.f);
      controlsView.setTranslationY(0);
      controlsView.setVisibility(View.VISIBLE);
      controlsView.animate().alpha(0.f).translationY(controlsView.getHeight())
              .setInterpolator(new DecelerateInterpolator()).setListener(
              new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                  if (controlsView != null) {
                    controlsView.setVisibility(View.GONE);
                  }
                }
              }
      )
              .start();

      // The subtitle container slides down with the controls and then snaps back to 0 when done,
      // so captions return to their resting place.
      final View captionsParent = (View)captionsView.getParent();
      captionsParent.animate().cancel();
      captionsParent.animate().translationY(controlsView.getHeight())
              .setInterpolator(new DecelerateInterpolator()).setListener(
              new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                  captionsParent.setTranslationY(0);
                }
              }
      )
              .start();

      // The thin bottom progress bar fades in as the full controls fade out; showControls does the
      // reverse.
      if (showBottomProgress) {
        bottomProgressBar.animate().cancel();
        bottomProgressBar.setAlpha(0.f);
        bottomProgressBar.animate().alpha(1.f).start();
      }
      fadeOutToolbar();
    }
  }
  public void hideSideButtons() {
    playPauseButton.setVisibility(View.GONE);
    nextButton.setVisibility(View.GONE);
    prevButton.setVisibility(View.GONE);
  }
  public void hideAllControls() {
    hideSideButtons();
    linearLayout.setVisibility(View.GONE);
    rotLayout.setVisibility(GONE);
    switchLayout.setVisibility(GONE);
    portraitView.setVisibility(View.GONE);
  }
  /**
   * Reschedules itself every 100 ms and stops once the handler is cleared, the player is released
   * or unprepared, or the views are detached. pausePlayback and onCompletion also remove it.
   */
  private final Runnable progressTask = new Runnable() {
    @Override public void run() {
      if (handler == null || !prepared || seekBar == null || mediaPlayer == null) {
        return;
      }
      long currentPosition = mediaPlayer.getCurrentPosition();
      long duration = mediaPlayer.getDuration();
      // Cap to getDuration(), mediaPlayer.getCurrentPosition() can be greater
      currentPosition = currentPosition > duration ? duration : currentPosition;
      positionText.setText(PlayerUtils.formatTime(currentPosition, false));
      if (showRemaining) {
        durationText.setText(PlayerUtils.formatTime(duration, false));
      } else {
        durationText.setText(PlayerUtils.formatTime(duration - currentPosition, true));
      }
      seekBar.setProgress((int) currentPosition);
      seekBar.setMax((int) duration);

      bottomProgressBar.setProgress((int)currentPosition);
      bottomProgressBar.setMax((int)duration);

      // The external seek listener gets the same capped position on every tick.
      if (progressListener != null) {
        progressListener.onSeek((int)currentPosition, (int)duration);
      }
      if (handler != null) {
        handler.postDelayed(this, 100);
      }
    }
  };
  /**
   * Buffered percent is turned into seek-bar units. Example: max 200000 ms at 25% gives a
   * secondary progress of 50000. At exactly 100 the secondary progress is cleared to 0.
   */
  @Override public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    if (callback != null) {
      callback.onBufferingUpdate(percent);
    }
    if (seekBar == null) {
      return;
    }
    if (percent == 100) {
      seekBar.setSecondaryProgress(0);
      bottomProgressBar.setSecondaryProgress(0);
    } else {
      int progress = (int) (seekBar.getMax() * (percent / 100f));
      seekBar.setSecondaryProgress(progress);
      bottomProgressBar.setSecondaryProgress(progress);
    }
  }

  /**
   * One handler serves both sets of buttons, because the portrait strip and the side layouts reuse
   * the same ids. Branches that return skip the relayout at the end; next, previous and aspect
   * fall through to it.
   */
  @Override public void onClick(View view) {
    // Only flips the mode; the next progressTask tick shows the new text.
    if (view.getId() == R.id.duration) {
      scheduleHideControls();
      showRemaining = !showRemaining;
    } else if (view.getId() == R.id.position) {
    } else {
      if (view.getId() == R.id.play_pause) {
        scheduleHideControls();
        // This branch reads isPlaying directly from mediaPlayer, so it needs a player that hasn't
        // been released.
        if (mediaPlayer.isPlaying()) {
          callback.onPauseClicked(this, true);
          playPauseButton.setImageResource(R.drawable.ic_pause);
          pausePlayback();
        } else {
          playPauseButton.setImageResource(R.drawable.ic_play);
          if (hideControlsOnPlay && !controlsLocked) {
            // This delay is a fixed 2000 ms, not hideControlsDuration.
            handler.postDelayed(hideControlsTask, 2000);
          }
          startPlayback();
        }
        return;
      } else if (view.getId() == R.id.play_next) {
        scheduleHideControls();
        callback.onNextClicked(this);
        prevButton.setVisibility(VISIBLE);
        prevHidden = false;
        panMode = false;
        aspectMode = 0;
      } else if (view.getId() == R.id.play_prev) {
        scheduleHideControls();
        callback.onPreviousClicked(this);
        nextButton.setVisibility(VISIBLE);
        nextHidden = false;
        panMode = false;
        aspectMode = 0;
      } else if (view.getId() == R.id.repeat) {
        scheduleHideControls();
        // Only the flag changes here; onCompletion reads it to decide whether to restart.
        loop = !loop;
        rotLayoutRepeatButton.setImageResource(loop ? R.drawable.ic_repet_hover : R.drawable.ic_repet_normal);
        controlsRepeatButton.setImageResource(!loop ? R.drawable.ic_repet_normal : R.drawable.ic_repet_hover);
        Toast.makeText(context, loop ? "Repeat ON" : "Repeat OFF", Toast.LENGTH_LONG).show();
        return;
      } else if (view.getId() == R.id.aspect_ratio) {
        scheduleHideControls();
        panMode = false;
        aspectChanged = true;
        // Cycles through the five modes. Example: from 4 the value becomes 5, which wraps to 0
        // (the video's own ratio).
        aspectMode++;
        if (aspectMode == 5) {
          aspectMode = 0;
        }
      } else if (view.getId() == R.id.video_float) {
        callback.onFloatClicked(this, true);
        return;
      } else if (view.getId() == R.id.audio_only) {
        callback.onAudioOnlyClicked(this, true);
        return;
      } else if (view.getId() == R.id.screen_rotn) {
        scheduleHideControls();
        panMode = false;
        // The rotation lock is local state reported to the listener. layoutVideo clears it again
        // on the next layout when zoom mode is off.
        rotationLocked = !rotationLocked;
        if (rotationLocked) {
          rotLayoutRotateButton.setImageResource(R.drawable.ic_rotatelock_hover);
          controlsRotateButton.setImageResource(R.drawable.ic_rotatelock_hover);
          callback.onRotationLockChanged(this, true);
        } else {
          rotLayoutRotateButton.setImageResource(R.drawable.ic_rotatelock_normal);
          controlsRotateButton.setImageResource(R.drawable.ic_rotatelock_normal);
          callback.onRotationLockChanged(this, false);
        }
        Toast.makeText(context, rotationLocked ? "AutoRotation OFF" : "AutoRotation ON", Toast.LENGTH_LONG).show();
        return;
      } else if (view.getId() == R.id.night_mode_toggler) {
        scheduleHideControls();
        nightMode = !nightMode;
        if (nightMode) {
          rotLayoutNightButton.setImageResource(R.drawable.ic_nightmode_hover);
          controlsNightButton.setImageResource(R.drawable.ic_nightmode_hover);
          // Night mode only shows an overlay view; the video itself is not changed.
          nightView.setVisibility(VISIBLE);
        } else {
          rotLayoutNightButton.setImageResource(R.drawable.ic_nightmode_normal);
          controlsNightButton.setImageResource(R.drawable.ic_nightmode_normal);
          nightView.setVisibility(GONE);
        }
        Toast.makeText(context, nightMode ? "Night Mode ON" : "Night Mode OFF", Toast.LENGTH_LONG).show();
        return;
      } else if (view.getId() == R.id.align_switch) {
        scheduleHideControls();
        alignRight = !alignRight;
        applyAlignment();
        return;
      } else {
        return;
      }
      // Refits with the player's current video size and the last known view size, using the new
      // aspect mode.
      layoutVideo(viewWidth, viewHeight, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
    }
  }

  /**
   * Stops the progress ticks and fills both bars. With loop on, startPlayback starts the player
   * again, which plays the completed media again from the start.
   */
  @Override public void onCompletion(MediaPlayer mediaPlayer) {
    if (handler != null) {
      handler.removeCallbacks(progressTask);
    }
    int max = seekBar.getMax();
    seekBar.setProgress(max);
    bottomProgressBar.setProgress(max);
    if (loop) {
      startPlayback();
    } else {
      playPauseButton.setImageResource(R.drawable.ic_play);
      // In zoom mode the controls stay hidden after completion.
      if (!multiTouch) {
        showControls(); // don't show the controls in zoom mode
      }
    }
    // Unlike most callback calls, this one is checked for a null listener.
    if (callback != null) {
      callback.onCompletion(this);
    }
  }

  /**
   * Releases the player and clears view references and the handler. Runnables and animation
   * listeners that check these for null then return early.
   */
  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stop further loading
    releasePlayer();
    seekBar = null;
    positionText = null;
    durationText = null;
    controlsView = null;
    touchOverlay = null;
    progressContainer = null;
    if (handler != null) {
      handler.removeCallbacks(progressTask);
      handler = null;
    }
  }

  @Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    // -38 is not reported as an error
    if (what == -38) {
      return false;
    }
    // Builds a message with the numeric code and a name for the known MediaPlayer codes. Returning
    // false makes MediaPlayer call onCompletion afterwards as well.
    String type = "Preparation/playback error (" + what + "): ";
    if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
      type += "Timed out";
    } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
      type += "Server died";
    } else if (what == MediaPlayer.MEDIA_ERROR_IO) {
      type += "I/O error";
    } else if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
      type += "Unsupported";
    } else if (what == MediaPlayer.MEDIA_ERROR_MALFORMED) {
      type += "Malformed";
    } else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
      type += "Not valid for progressive playback";
    } else {
      type += "Unknown error";
    }
    reportError(new Exception(type));
    return false;
  }

  /**
   * Sets up the player and listeners first, then adds children in z-order: texture, spinner and
   * overlays, the full-size touch frame, the controls container and subtitles on top. It ends with
   * openSource, which returns at once unless the surface is already available.
   */
  @Override protected void onFinishInflate() {
    super.onFinishInflate();

    // Keep screen on if this View is inflated
    setKeepScreenOn(true);
    handler = new Handler();
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnBufferingUpdateListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnVideoSizeChangedListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View surfaceLayout = inflater.inflate(R.layout.include_surface, this, false);
    addView(surfaceLayout);

    textureView = (TextureView) surfaceLayout.findViewById(R.id.textureview);
    textureView.setSurfaceTextureListener(this);
    nightView = surfaceLayout.findViewById(R.id.night_view);
    progressContainer = inflater.inflate(R.layout.include_progress, this, false);
    loadingView = (SpinKitView)progressContainer.findViewById(R.id.spin_kit);
    bottomProgressBar = (ProgressBar)progressContainer.findViewById(R.id.progressBarBottom);
    TypedValue typedValue = new TypedValue();
    // The spinner takes the theme's accent color before its sprite is chosen, so the chosen style
    // is drawn in that color.
    getContext().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
    loadingView.setColor(typedValue.data);
    setLoadingStyle(loadingStyle);
    overlayText = (TextView) progressContainer.findViewById(R.id.position_textview);
    overlayText.setShadowLayer(3.f, 3.f, 3.f, Color.BLACK);
    actionImage = (ImageView) progressContainer.findViewById(R.id.action_image);
    actionLayout = (LinearLayout) progressContainer.findViewById(R.id.action_layout);
    addView(progressContainer);

    // Transparent full-size frame that receives taps and gestures for the video; the controls
    // container above it gets touches on its own buttons.
    touchOverlay = new FrameLayout(getContext());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      touchOverlay.setForeground(PlayerUtils.getThemeDrawable(getContext(), R.attr.selectableItemBackground));
    }
    addView(touchOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    //containerView
    containerView = inflater.inflate(R.layout.container_view, this, false);
    // The controls container spans the width and is centered in the player.
    LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
    containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    addView(containerView, containerParams);

    controlsView = containerView.findViewById(R.id.seeek_controls);
    controlsAspectButton = (ImageButton) controlsView.findViewById(R.id.aspect_ratio);
    controlsAspectButton.setOnClickListener(this);
    controlsFloatButton = (ImageButton) controlsView.findViewById(R.id.video_float);
    controlsFloatButton.setOnClickListener(this);
    controlsAudioButton = (ImageButton) controlsView.findViewById(R.id.audio_only);
    controlsAudioButton.setOnClickListener(this);
    controlsRotateButton = (ImageButton) controlsView.findViewById(R.id.screen_rotn);
    controlsRotateButton.setOnClickListener(this);
    controlsRepeatButton = (ImageButton) controlsView.findViewById(R.id.repeat);
    controlsRepeatButton.setOnClickListener(this);
    controlsNightButton = (ImageButton) controlsView.findViewById(R.id.night_mode_toggler);
    controlsNightButton.setOnClickListener(this);

    portraitView = controlsView.findViewById(R.id.include_portrait);

    //toolbarContainer
    toolbarContainer = containerView.findViewById(R.id.toolbar);
    toolbar = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_back);
    titleText = (TextView) toolbarContainer.findViewById(R.id.toolbar_title);
    titleText.setText(videoTitle);
    // show toolbar if specified in xml
    toolbarContainer.setVisibility(showToolbar ? View.VISIBLE : GONE);

    playPauseButton = (ImageButton) containerView.findViewById(R.id.play_pause);
    playPauseButton.setOnClickListener(this);

    nextButton = (ImageButton) containerView.findViewById(R.id.play_next);
    nextButton.setOnClickListener(this);
    prevButton = (ImageButton) containerView.findViewById(R.id.play_prev);
    prevButton.setOnClickListener(this);
    linearLayout = (LinearLayout) containerView.findViewById(R.id.linear_layout);
    linearAspectButton = (ImageButton) linearLayout.findViewById(R.id.aspect_ratio);
    linearAspectButton.setOnClickListener(this);
    linearFloatButton = (ImageButton) linearLayout.findViewById(R.id.video_float);
    linearFloatButton.setOnClickListener(this);
    linearAudioButton = (ImageButton) linearLayout.findViewById(R.id.audio_only);
    linearAudioButton.setOnClickListener(this);

    //rotation buttons layout
    rotLayout = (LinearLayout) containerView.findViewById(R.id.screen_rot_layout);
    rotLayoutRotateButton = (ImageButton) rotLayout.findViewById(R.id.screen_rotn);
    rotLayoutRotateButton.setOnClickListener(this);
    rotLayoutRepeatButton = (ImageButton) rotLayout.findViewById(R.id.repeat);
    rotLayoutRepeatButton.setOnClickListener(this);
    rotLayoutNightButton = (ImageButton) rotLayout.findViewById(R.id.night_mode_toggler);
    rotLayoutNightButton.setOnClickListener(this);

    switchLayout = (LinearLayout) containerView.findViewById(R.id.switch_layout);
    alignSwitchButton = (ImageButton) switchLayout.findViewById(R.id.align_switch);
    alignSwitchButton.setOnClickListener(this);

    //subtitle view
    View subtitleContainer = inflater.inflate(R.layout.include_subtitle, this, false);
    LayoutParams subtitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    subtitleParams.addRule(RelativeLayout.ABOVE, R.id.include_relativelayout);
    subtitleParams.alignWithParent = true;
    captionsView = (CaptionsView) subtitleContainer.findViewById(R.id.subs_box);
    // The captions view gets the player so it can follow playback position.
    captionsView.setPlayer(mediaPlayer);
    captionsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
    captionsView.setTextColor(subtitleColor);
    addView(subtitleContainer, subtitleParams);

    // Set up the seek bar normally
    seekBar = (SeekBar) controlsView.findViewById(R.id.seeker);
    seekBar.setOnSeekBarChangeListener(this);
    positionText = (TextView) controlsView.findViewById(R.id.position);
    positionText.setText(PlayerUtils.formatTime(0, false));
    durationText = (TextView) controlsView.findViewById(R.id.duration);
    // Time texts start at zero. Only the duration text is clickable, and a click flips between
    // total and remaining time.
    durationText.setText(PlayerUtils.formatTime(0, true));
    durationText.setOnClickListener(this);

    // Applies the XML controlsLocked setting, which decides whether the touch listener is
    // installed at all.
    if (controlsLocked) {
      lockControls();
    } else {
      unlockControls();
    }

    setBottomProgressBarVisibility(showBottomProgress);
    // The seek bar and time texts stay disabled until onPrepared enables them.
    setControlsEnabled(false);
    openSource();
  }

  /**
   * Marks the player ready, hides the spinner and sets the seek range to the duration. With
   * autoPlay it starts playback, shows controls and applies initialPosition once; without it,
   * start followed by pause renders the first frame. initialPosition is only used in the autoplay
   * branch.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override public void onPrepared(MediaPlayer player) {
    mediaPlayer.setOnVideoSizeChangedListener(this);
    loadingView.setVisibility(INVISIBLE);
    prepared = true;
    if (callback != null) {
      callback.onPrepared(this);
    }
    positionText.setText(PlayerUtils.formatTime(0, false));
    durationText.setText(PlayerUtils.formatTime(player.getDuration(), false));

    seekBar.setProgress(0);
    seekBar.setMax(player.getDuration());
    setControlsEnabled(true);

    if (autoPlay) {
      if (!controlsLocked) {
        // With hideControlsOnPlay, controls fade after 500 ms here rather than after the usual
        // delay.
        if(hideControlsOnPlay)
          handler.postDelayed(hideControlsTask, 500);
      }
      startPlayback();
      showControls();
      if(initialPosition > 0) {
        seekTo(initialPosition);
        initialPosition = -1;
      }
    } else {
      // Render the first frame without playing
      mediaPlayer.start();
      mediaPlayer.pause();
    }
  }

  /**
   * Only drags by the user seek; progressTask's own setProgress calls arrive with fromUser false
   * and are ignored. Each drag step seeks at once and updates the overlay time.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
    if (fromUser) {
      seekTo(progress);
      overlayText.setText(PlayerUtils.formatTime(progress, false));
    }
  }
  /**
   * Pauses during the drag so seeks don't fight playback, and shows the time overlay in place of
   * the side buttons.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    seeking = true;
    wasPlaying = isPlaying();
    if (wasPlaying)
      mediaPlayer.pause();

    hideSideButtons();

    actionLayout.setVisibility(VISIBLE);
    overlayText.setVisibility(VISIBLE);
  }

  /**
   * Resumes playback if it was running when the drag began; otherwise the play and navigation
   * buttons come back. The hide countdown restarts either way.
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    seeking = false;
    if (wasPlaying)
      mediaPlayer.start();
    else
      showNavigationButtons() ;

    actionLayout.setVisibility(GONE);
    overlayText.setVisibility(GONE);
    scheduleHideControls();

  }


  /**
   * If the player is already prepared (the surface was recreated), it is attached to the new
   * Surface; otherwise this may be the moment both gates open, so opening is tried again.
   */
  @Override public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    viewWidth = width;
    viewHeight = height;
    surfaceReady = true;
    surface = new Surface(surfaceTexture);
    if (prepared) {
      mediaPlayer.setSurface(surface);
    } else {
      openSource();
    }
  }

  /**
   * Returning true lets the TextureView release its SurfaceTexture; the Surface wrapper is
   * released here and cleared.
   */
  @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    surfaceReady = false;
    surface.release();
    surface = null;
    return true;
  }

  /**
   * While paused, a muted start and pause redraws the current frame at the new size. The video is
   * then refitted to the new dimensions.
   */
  @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    viewWidth = width;
    viewHeight = height;
    hideControls();
    if(!isPlaying() && prepared) {
      mediaPlayer.setVolume(0.0f, 0.0f);
      mediaPlayer.start();
      mediaPlayer.pause();
      playPauseButton.setImageResource(R.drawable.ic_play);
      mediaPlayer.setVolume(1.0f, 1.0f);
    }
    layoutVideo(width, height, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
  }

  @Override public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }

  /**
   * Refits using the new video size and the last known view size.
   */
  @Override public void onVideoSizeChanged(MediaPlayer mediaPlayer, int w, int h) {
    layoutVideo(viewWidth, viewHeight, w, h);
  }

  /**
   * Uses the alpha midpoint because the show and hide animations change alpha over time; a panel
   * more than half faded in counts as visible.
   */
  public boolean areControlsVisible() {
    return !controlsLocked && controlsView != null && controlsView.getAlpha() > 0.5f;
  }

  public boolean isPlaying() {
    return mediaPlayer != null && mediaPlayer.isPlaying();
  }

  /**
   * The flag keeps the button hidden through later calls to showNavigationButtons until onClick's
   * previous branch clears it.
   */
  public void hideNextButton() {
    nextButton.setVisibility(GONE);
    nextHidden = true;
  }

  public void hidePrevButton() {
    prevButton.setVisibility(GONE);
    prevHidden = true;
  }

  public void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  /**
   * Also read by showControls and hideControls, which fade this bar opposite to the controls.
   */
  public void setBottomProgressBarVisibility(boolean visible) {
    showBottomProgress = visible;
    bottomProgressBar.setVisibility(visible ? VISIBLE : GONE);
  }

  /**
   * reportError rethrows when this is set to null.
   */
  public void setCallback(VideoPlayerListener callback) {
    this.callback = callback;
  }

  public void setCaptionLoadListener(CaptionsView.CaptionsListener listener) {
    captionsView.setCaptionsViewLoadListener(listener);
  }

  public void setHideControlsDuration(int duration) {
    hideControlsDuration = duration;
  }

  public void setHideControlsOnPlay(boolean hide) {
    hideControlsOnPlay = hide;
  }

  public void setInitialPosition(int position) {
    initialPosition = position;
  }
  /**
   * Maps indexes 0 to 10 to spinner sprites; any other value falls back to ThreeBounce, the same
   * sprite as index 6.
   */
  public void setLoadingStyle(int style) {
    Sprite sprite;
    switch (style) {
      case 0:
       sprite = new DoubleBounce();
        break;
      case 1:
        sprite = new RotatingPlane();
        break;
      case 2:
        sprite = new Wave();
        break;
      case 3:
        sprite = new WanderingCubes();
        break;
      case 4:
        sprite = new Pulse();
        break;
      case 5:
        sprite = new ChasingDots();
        break;
      case 6:
        sprite = new ThreeBounce();
        break;
      case 7:
        sprite = new Circle();
        break;
      case 8:
        sprite = new CubeGrid();
        break;
      case 9:
        sprite = new FadingCircle();
        break;
      case 10:
        sprite = new RotatingCircle();
        break;
      default:
        sprite = new ThreeBounce();
        break;
    }
    loadingView.setIndeterminateDrawable(sprite);
  }

  public void setLoop(boolean loop) {
    this.loop = loop;
  }

  public void setProgressCallback(SeekListener progressCallback) {
    progressListener = progressCallback;
  }

  /**
   * Opens at once when a player exists. openSource returns early while the player is prepared, so
   * replacing a playing source needs resetPlayer first.
   */
  public void setSource(Uri source) {
    this.source = source;
    if (mediaPlayer != null) {
      openSource();
    }
  }
  /**
   * Needs the toolbar views, so it only works after onFinishInflate.
   */
  public void setTitle(String title) {
    titleText.setText(title);
  }
  /**
   * Acts only while playing. It cancels the pending auto-hide so controls stay up while paused,
   * and stops the progress ticks.
   */
  public void pausePlayback() {
    if (mediaPlayer != null && isPlaying()) {
      playPauseButton.setImageResource(R.drawable.ic_play);
      mediaPlayer.pause();
      callback.onPaused(this);
      if (handler != null) {
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(progressTask);
      }
    }
  }

  /**
   * After this both mediaPlayer and handler are null. setSource and openSource then do nothing,
   * and progressTask stops at its next check.
   */
  public void releasePlayer() {
    prepared = false;
    if (mediaPlayer != null) {
      try {
        mediaPlayer.release();
      } catch (Throwable ignored) {
      }
      mediaPlayer = null;
    }
    if (handler != null) {
      handler.removeCallbacks(progressTask);
      handler = null;
    }
  }

  /**
   * reset returns the player to its idle state; clearing prepared lets openSource load a source
   * again.
   */
  public void resetPlayer() {
    if (mediaPlayer != null) {
      prepared = false;
      mediaPlayer.reset();
    }
  }

  /**
   * Notifies the listener even when nothing changes. When the controls are unlocked and hidden,
   * they fade in and return to position 0. Captions are pushed up by the controls' height and
   * eased back, the bottom bar fades out and the toolbar fades in if enabled.
   */
  public void showControls() {
    callback.onControlsVisibilityChanged(this, true);
    if (!controlsLocked && !areControlsVisible() && seekBar != null) {
      seekBar.setEnabled(true);
      showOrientationLayout();
      controlsView.animate().cancel();
      controlsView.setAlpha(0f);
      controlsView.setVisibility(View.VISIBLE);
      controlsView.animate().alpha(1.f).translationY(0).setListener(null)
              .setInterpolator(new DecelerateInterpolator()).start();

      final View captionsParent = (View)captionsView.getParent();
      captionsParent.animate().cancel();
      captionsParent.setTranslationY(controlsView.getHeight());
      captionsParent.animate().translationY(0)
              .setInterpolator(new DecelerateInterpolator()).start();

      if (showBottomProgress) {
        bottomProgressBar.animate().cancel();
        bottomProgressBar.setAlpha(1.f);
        bottomProgressBar.animate().alpha(0.f).start();
      }

      if (showToolbar) {
        toolbarContainer.setBackgroundResource(R.drawable.topbar_background);
        toolbarContainer.animate().cancel();
        toolbarContainer.setAlpha(0f);
        toolbarContainer.setVisibility(View.VISIBLE);
        toolbarContainer.animate().alpha(1.f).setListener(null)
                .setInterpolator(new DecelerateInterpolator()).start();
      }
    }
  }
  /**
   * Next and previous buttons appear only when enabled through setShowNextPrevButtons and not
   * hidden individually.
   */
  public void showNavigationButtons() {
    playPauseButton.setVisibility(View.VISIBLE);
    if (showNextPrev) {
      if (!nextHidden)
        nextButton.setVisibility(View.VISIBLE);
      if (!prevHidden)
        prevButton.setVisibility(View.VISIBLE);
    }
  }
  /**
   * Landscape views get the side layouts and align switch; otherwise only the portrait strip is
   * shown.
   */
  public void showOrientationLayout() {
    showNavigationButtons();
    if (landscapeVideo) {
      linearLayout.setVisibility(VISIBLE);
      rotLayout.setVisibility(VISIBLE);
      switchLayout.setVisibility(VISIBLE);
      portraitView.setVisibility(GONE);
    } else {
      portraitView.setVisibility(VISIBLE);
      linearLayout.setVisibility(GONE);
      rotLayout.setVisibility(GONE);
      switchLayout.setVisibility(GONE);
    }
  }
  /**
   * Recreates the handler if it was cleared by releasePlayer. It then posts progressTask to start
   * the progress ticks and tells the listener.
   */
  public void startPlayback() {
    if (mediaPlayer != null) {
      playPauseButton.setImageResource(R.drawable.ic_pause);
      mediaPlayer.start();
      if (handler == null) {
        handler = new Handler();
      }
      handler.post(progressTask);
      callback.onPlaybackStarted(this);
    }
  }

  /**
   * Target position of a horizontal swipe in milliseconds; -1 means no seek is pending, and
   * finishGesture only seeks when it is 0 or more.
   */
  private float seekTarget = -1;
  /**
   * Enabled by the gesturesEnabled XML attribute or by attachWindow; when false, swipes are
   * detected but beginGesture and updateGesture do nothing.
   */
  private boolean gesturesEnabled;
  /**
   * Gesture mode for one touch: 0 none yet, 1 horizontal, 2 vertical; it is reset on each
   * ACTION_DOWN.
   */
  private int gestureMode = 0;
  private float downX, downY, swipeStartX, swipeStartY, seekBasePosition;
  /**
   * Counts updates within a gesture. Swipe seeks are applied on every 15th update, level overlays
   * appear from the 2nd, and the pinch overlay appears on the 1st.
   */
  private int gestureStep, marginX = 0, marginY = 0;
  /**
   * One matrix shared by layoutVideo, pinch zoom and panning; onTouch applies it to the
   * TextureView after every event.
   */
  private Matrix transformMatrix = new Matrix();
  private Window window;
  /**
   * Brightness swipes use levels 1 to 16, applied as level / 16. Example: level 8 gives a
   * screenBrightness of 0.5.
   */
  private int maxBrightness = 16;
  /**
   * zoomedWidth and zoomedHeight are scaledWidth and scaledHeight times zoomScale, rounded.
   * maxPanX is zoomedWidth minus the view width, and panX and panY are the last pan correction or
   * delta.
   */
  private float zoomedWidth, zoomedHeight, maxPanX, panX = 0, panY = 0;
  private  PointF lastTouch = new PointF();
  private long touchDownTime = 0;
  /**
   * Posted 2 s after an aspect change to clear the mode label; the play and navigation buttons
   * come back only if playback is paused.
   */
  private Runnable hideOverlayTask = new Runnable() {
    @Override
    public void run() {
      actionLayout.setVisibility(View.GONE);
      overlayText.setVisibility(View.GONE);

      //show playpause and navigation buttons
      try {
        if (!isPlaying()) {
          showNavigationButtons();
        }
      }catch (Exception ignored){
      }

    }
  };
  private  Runnable hideControlsTask = new Runnable() {
    @Override
    public void run() {
      hideControls();
    }
  };
  private ScaleGestureDetector scaleDetector;
  /**
   * Pinch zoom is kept between 1 and 5; layoutVideo resets it to minZoom.
   */
  private float zoomScale = 1.f, minZoom = 1.f;
  private float maxZoom = 5;

  /**
   * Touch state: 0 no finger, 1 one finger down, 2 pinch in progress.
   */
  private int touchState = 0;
  private float[] matrixValues;

  /**
   * The constructor allocates the shared matrix buffer and the scale detector, so every
   * unlockControls replaces both.
   */
  private class TouchGestureListener implements OnTouchListener {
    public TouchGestureListener() {
      super();
      matrixValues = new float[9];
      scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener());
    }

    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        // A pinch hides the controls and marks the pinch state so that ACTION_MOVE doesn't pan
        // during the pinch.
        if (areControlsVisible())
          hideControls();
        touchState = 2;
        return true;
      }
      /**
       * Zoom is clamped to minZoom..maxZoom, and the step is recomputed so the matrix lands
       * exactly on the limit. Example: at 4.5 a factor of 1.2 would give 5.4; zoom becomes 5 and
       * the factor becomes 5 / 4.5 ≈ 1.11.
       */
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float previousZoom = zoomScale;
        float scaleFactor = detector.getScaleFactor();
        zoomScale *= scaleFactor;
        if (zoomScale > maxZoom) {
          zoomScale = maxZoom;
          scaleFactor = maxZoom / previousZoom;
        } else if (zoomScale < minZoom) {
          zoomScale = minZoom;
          scaleFactor = minZoom / previousZoom;
        }
        // Zoom shown as a percent of the range. Example: zoomScale 3 with max 5 gives (2 × 100) /
        // 4 = 50 %.
        int zoomInPercentage = Math.round((zoomScale - 1) * 100 / (maxZoom - 1));
        overlayText.setText(zoomInPercentage + " %");
        gestureStep++;
        if (gestureStep == 1) {
          actionLayout.setVisibility(View.VISIBLE);
          overlayText.setVisibility(View.VISIBLE);
        }
        // Uses the zoomed size computed on the last ACTION_MOVE to set how far the content can
        // move.
        maxPanX = zoomedWidth - getWidth();
        maxPanY = zoomedHeight - getHeight();

        // While either scaled side still fits inside the view, scaling is about the view center;
        // once both sides overflow, it follows the pinch focus point.
        if ((scaledWidth * zoomScale) <= getWidth() || (scaledHeight * zoomScale) <= getHeight()) {
          transformMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
          // Only zooming out can leave an edge gap, so only then is the translation checked;
          // zooming in returns without a correction.
          if (scaleFactor < 1) {
            transformMatrix.getValues(matrixValues);
            float x = matrixValues[Matrix.MTRANS_X];
            float y = matrixValues[Matrix.MTRANS_Y];

            // If the zoomed width overflows, the x translation is pulled back within -maxPanX..0;
            // otherwise y is. Example: maxPanX 200 and x -260 give panX 60, returning to -200.
            if (Math.round(scaledWidth * zoomScale) >= getWidth()) {
              if (x < -maxPanX) {
                panX = -(x + maxPanX);
                panY = 0;
              } else if (x > 0) {
                panX = -x;
                panY = 0;
              }
            } else {
              if (y < -maxPanY) {
                panX = 0;
                panY = -(y + maxPanY);
              } else if (y > 0) {
                panX = 0;
                panY = -y;
              }
            }
          } else {
            return true;
          }

        } else {

          transformMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

          if (scaleFactor < 1) {
            transformMatrix.getValues(matrixValues);
            float x = matrixValues[Matrix.MTRANS_X];
            float y = matrixValues[Matrix.MTRANS_Y];

            //limit pan for x
            if (x < -maxPanX) {
              panX = -(x + maxPanX);
              panY = 0;

            } else if (x > 0) {
              panX = -x;
              panY = 0;
            }
            //limit pan for y
            if (y < -maxPanY) {
              panX = 0;
              panY = -(y + maxPanY);
            } else if (y > 0) {
              panX = 0;
              panY = -y;
            }
          } else {
            return true;
          }
        }
        // Applies the edge correction found above.
        transformMatrix.postTranslate(panX, panY);
        return true;
      }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // The scale detector sees every event first, so pinch callbacks run before the switch below
      // reads touchState.
      scaleDetector.onTouchEvent(event);
      float transX, transY;

      // Current translation of the matrix, which the pan clamps are measured against.
      transformMatrix.getValues(matrixValues);
      transX = matrixValues[Matrix.MTRANS_X];
      transY = matrixValues[Matrix.MTRANS_Y];
      PointF curr = new PointF(event.getX(), event.getY());

      switch (event.getActionMasked()) {
        // A new touch resets the gesture mode and records the down point and time for the tap and
        // threshold tests.
        case MotionEvent.ACTION_DOWN:
          touchDownTime = System.currentTimeMillis();
          downX = event.getX();
          downY = event.getY();
          gestureMode = 0;
          touchPoint.set(downX, downY);
          lastTouch.set(touchPoint);
          touchState = 1;

          break;

        // A second finger starts a pinch: controls are hidden and the step count reset.
        case MotionEvent.ACTION_POINTER_DOWN:
          touchPoint.set(event.getX(), event.getY());
          lastTouch.set(touchPoint);
          resetGesture();
          touchState = 2;
          break;

        case MotionEvent.ACTION_MOVE:
          // During a pinch only the zoomed size is updated. In zoom mode a one-finger move pans by
          // the delta since the last point.
          if (touchState == 2 || multiTouch) {
            multiTouch = true;  //if multiTouch true... gestures wont work
            zoomedWidth = Math.round(scaledWidth * zoomScale);
            zoomedHeight = Math.round(scaledHeight * zoomScale);
            if (touchState != 2) {
              float dx = curr.x - touchPoint.x;
              float dy = curr.y - touchPoint.y;
              boolean canScrollX = true;
              boolean canScrollY = true;

              // An axis is clamped only when the zoomed video overflows the view on it; a narrower
              // width also zeroes dx, and a shorter height zeroes dy.
              if (zoomedWidth < getWidth() && zoomedHeight < getHeight()) {
                canScrollX = false;
                canScrollY = false;

              } else if (zoomedWidth < getWidth()) {
                canScrollX = false;
                dx = 0;
              } else if (zoomedHeight < getHeight()) {
                dy = 0;
              }

              // if image can scroll beyond boundary
              if (canScrollY) {
                // Keeps the y translation within -maxPanY..0. Example: transY -50 and dy 80 would
                // give +30, so dy becomes 50 and the top edge lands at 0.
                if ((transY + dy) > 0) {
                  dy = -transY;
                } else if ((transY + dy) < -maxPanY) {
                  dy = -(transY + maxPanY);
                } // else default dy
              }

              if (canScrollX) {
                if ((transX + dx) > 0) {
                  dx = -transX; //left end
                } else if ((transX + dx) < -maxPanX) {
                  dx = -(transX + maxPanX); // right end
                } //else default dx
              }
              panX = dx;
              panY = dy;
              transformMatrix.postTranslate(dx, dy);
              touchPoint.set(curr.x, curr.y);
            }
          } else {
            // Before a gesture starts, movement is measured from the down point; afterwards it is
            // measured from where the gesture began.
            float diffX, diffY;
            if (gestureMode == 0) {
              diffX = event.getX() - downX;
              diffY = event.getY() - downY;
            } else {
              diffX = event.getX() - swipeStartX;
              diffY = event.getY() - swipeStartY;
            }
            // A 100 px move on one axis starts the gesture. Example: moving 120 px right sets mode
            // 1 and direction 1. X is tested first, so a diagonal move past both thresholds
            // becomes horizontal.
            if (gestureMode == 0 && Math.abs(diffX) > 100) {
              hideControls();

              gestureMode = 1;
              swipeStartX = event.getX();
              swipeStartY = event.getY();
              if (diffX > 0) {
                swipeDirection = 1;
              } else {
                swipeDirection = 2;
              }
              beginGesture();
            } else if (gestureMode == 0 && Math.abs(diffY) > 100) {
              hideControls();
              gestureMode = 2;
              swipeStartX = event.getX();
              swipeStartY = event.getY();
              if (diffY > 0) {
                swipeDirection = 3;
              } else {
                swipeDirection = 4;
              }
              beginGesture();
            }
            // Any mode other than vertical takes the horizontal distance and direction; vertical
            // takes the y values. The distance is always the positive size of the move.
            if (gestureMode == 1 || gestureMode != 2) {
              if (diffX > 0) {
                swipeDirection = 1;
                swipeDistance = diffX;
              } else {
                swipeDirection = 2;
                swipeDistance = -diffX;
              }
            } else {
              if (diffY > 0) {
                swipeDirection = 3;
                swipeDistance = diffY;
              } else {
                swipeDirection = 4;
                swipeDistance = -diffY;
              }
            }
            // Moves under the threshold start no gesture, so they update none.
            if (gestureMode != 0) {
              updateGesture();
            }
          }
          break;

        // A release under 150 ms with no gesture and no zoom is a tap. A release with no gesture
        // otherwise reports zoom mode and locks rotation. A finished swipe is completed by
        // finishGesture.
        case MotionEvent.ACTION_UP:
          touchState = 0;
          if (gestureMode == 0 && !multiTouch && (System.currentTimeMillis() - touchDownTime < 150) ) {
              handleTap();
          } else if (gestureMode == 0 && multiTouch || gestureMode <= 0) {
            callback.onZoomModeChanged(VideoPlayer.this, true);
            rotationLocked = true;
            callback.onRotationLockChanged(VideoPlayer.this, true);
            rotLayoutRotateButton.setImageResource(R.drawable.ic_rotatelock_hover);
            controlsRotateButton.setImageResource(R.drawable.ic_rotatelock_hover);
          } else {
            finishGesture();
          }
          break;

        // Lifting one finger of a pinch clears the zoom percent overlay.
        case MotionEvent.ACTION_POINTER_UP:
          hideOverlay();
          break;
      }
      // The matrix is applied on every event, so pinch and pan changes show up at once.
      textureView.setTransform(transformMatrix);
      textureView.invalidate();

      return true;
    }

    /**
     * Horizontal swipes pause playback and record the start position that the seek offset is added
     * to. Vertical swipes clear swipeLocked, which finishGesture reads to save the new level.
     */
    public void beginGesture() {
      if (gesturesEnabled) {
        gestureStep = 0;
        if (swipeDirection == 2 || swipeDirection == 1) {
          swipeLocked = true;
          wasPlaying = isPlaying();
          mediaPlayer.pause();
          seekBasePosition = mediaPlayer.getCurrentPosition();
          actionLayout.setVisibility(VISIBLE);
          overlayText.setVisibility(VISIBLE);
        } else {
          swipeLocked = false;
        }
      }
    }

    /**
     * Horizontal: videos of 6 s or less map the full width to the full duration. Longer ones map
     * the width to 120 s in the top half and 60 s in the bottom half. Example: width 1000 and a
     * 250 px swipe in the top half give 30000 ms. The target is clamped to 0..duration.
     */
    public void updateGesture() {
      if (gesturesEnabled) {
        if (swipeDirection == 2 || swipeDirection == 1) {
          if (mediaPlayer.getDuration() <= 6000) {
            seekOffset = (mediaPlayer.getDuration() * swipeDistance) / viewWidth;
          } else if (downY <= viewHeight/2) {
            seekOffset = (swipeDistance * 120000) / viewWidth;
          } else if (downY > viewHeight/2) {
            seekOffset = (swipeDistance * 60000) / viewWidth;
          }
          if (swipeDirection == 2) {
            seekOffset *= -1;
          }
          seekTarget = seekBasePosition + seekOffset;
          if (seekTarget < 0) {
            seekTarget = 0;
          } else if (seekTarget > mediaPlayer.getDuration()) {
            seekTarget = mediaPlayer.getDuration();
          }
          seekOffset = seekTarget - seekBasePosition;
          overlayText.setText(PlayerUtils.formatTime((long) seekTarget, false) + " [" + (swipeDirection == 2 ? "-" : "+") + PlayerUtils.formatTime((long) Math.abs(seekOffset), false) + "]");
          gestureStep++;
          // Seeks are sent only on every 15th update to limit seek calls; the seek bar follows the
          // target on every update.
          if (gestureStep >= 15) {
            seekTo((int) seekTarget);
            gestureStep = 0;
          }
          seekBar.setProgress((int) seekTarget);
        } else {
          seekTarget = -1;
          // A left-half swipe with a window attached changes brightness; any other vertical swipe
          // changes volume.
          if (!(downX >= viewWidth / 2) && window != null) {
            if (downX < viewWidth / 2) {
              // Half the view height covers the full range. Example: height 1000, max 16, a 250 px
              // upward swipe gives +8, so base 4 becomes 12, shown as 11. Downward swipes
              // (direction 3) subtract.
              brightnessDelta = (maxBrightness * swipeDistance) / (viewHeight / 2.0f);
              if (swipeDirection == 3) {
                brightnessDelta = -brightnessDelta;
              }
              brightnessLevel = baseBrightness + ((int) brightnessDelta);
              if (brightnessLevel < 1) {
                brightnessLevel = 1;
              } else if (brightnessLevel > maxBrightness) {
                brightnessLevel = maxBrightness;
              }
              String gesturePercent = String.format(getResources().getString(R.string.brightness), brightnessLevel - 1);
              gestureStep++;
              if (gestureStep >= 2) {
                overlayText.setText(gesturePercent);
                actionImage.setBackgroundResource(((brightnessLevel <=7 )? R.drawable.brightness_less : R.drawable.brightness_high));

                if (gestureStep == 2) {
                  actionLayout.setVisibility(VISIBLE);
                  overlayText.setVisibility(VISIBLE);
                  actionImage.setVisibility(VISIBLE);
                }
                // Brightness is written to the window's attributes, so it affects only this
                // window.
                WindowManager.LayoutParams windowAttributes = window.getAttributes();
                windowAttributes.screenBrightness = (float) brightnessLevel / maxBrightness;
                window.setAttributes(windowAttributes);
              }
            }
          } else {
            // Same scale as brightness. Example: max 15, height 1000, a 200 px upward swipe gives
            // +6, so start 5 becomes 11. The level is clamped to 0..max, and the icon shows mute
            // at 0, low volume at 7 or less, and full volume above that.
            volumeDelta = (maxVolume * swipeDistance) / (viewHeight / 2.0f);
            if (swipeDirection == 3) {
              volumeDelta = -volumeDelta;
            }
            volumeLevel = startVolume + ((int) volumeDelta);
            if (volumeLevel < 0) {
              volumeLevel = 0;
            } else if (volumeLevel > maxVolume) {
              volumeLevel = maxVolume;
            }
            String gesturePercent = String.format(getResources().getString(R.string.volume), volumeLevel);
            gestureStep++;
            if (gestureStep >= 2) {
              overlayText.setText(gesturePercent);
              if (volumeLevel == 0) {
                actionImage.setBackgroundResource(R.drawable.mute);
              } else if (volumeLevel <= 7) {
                actionImage.setBackgroundResource(R.drawable.less_volume);
              } else {
                actionImage.setBackgroundResource(R.drawable.volume);
              }
              if (gestureStep == 2) {
                actionLayout.setVisibility(VISIBLE);
                overlayText.setVisibility(VISIBLE);
                actionImage.setVisibility(VISIBLE);
              }
              // Flags of 0 set the music stream volume without showing the system volume UI.
              audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
            }
          }
        }
      }
    }

    /**
     * Vertical gestures save their end level as the base for the next swipe: brightness on the left
     * with a window attached, volume otherwise. swipeLocked marks horizontal gestures.
     */
    public void finishGesture() {
      if (downX < viewWidth/2 && window != null && !swipeLocked) {
        baseBrightness = brightnessLevel;
      } else if (gesturesEnabled && !swipeLocked) {
        startVolume = volumeLevel;
      }
      // Applies the last swipe target and resumes playback if it was running when the swipe began.
      if (seekTarget >= 0 && gesturesEnabled) {
        seekTo((int) seekTarget);
        if (wasPlaying) {
          mediaPlayer.start();
        }
      }
      // If playback is left paused, the controls are shown so the user can resume.
      if (!isPlaying()) {
        showControls();
      }
      actionLayout.setVisibility(View.GONE);
      overlayText.setVisibility(View.GONE);
      actionImage.setVisibility(View.GONE);
    }

    /**
     * Toggles the controls and records which half was tapped so the align switch moves to that
     * side.
     */
    public void handleTap() {
      toggleControlsVisibility();
      leftSideTouch = !(downX >= viewWidth / 2);
      updateSwitchLayout();
    }
    public void resetGesture() {
      if (areControlsVisible()) {
        hideControls();
      }
      gestureStep = 0;
    }

    public void hideOverlay() {
      actionLayout.setVisibility(View.GONE);
      overlayText.setVisibility(View.GONE);
    }
  }

  /**
   * Fades the toolbar to transparent and sets it to GONE at the end; showControls resets its alpha
   * to 0 and fades it back in.
   */
  private void fadeOutToolbar() {
    if (toolbarContainer.getVisibility() != View.VISIBLE) {
      // Already gone or invisible, don't run the animation.
      return;
    }
    toolbarContainer.animate().cancel();
    toolbarContainer.setAlpha(1f);
    toolbarContainer.setVisibility(View.VISIBLE);
    toolbarContainer.animate().alpha(0f).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        if (toolbarContainer != null) {
          toolbarContainer.setVisibility(View.GONE);
        }
      }
    }).start();
  }
  /**
   * Runs only when a surface and a source exist and the player is live and not yet prepared. It
   * attaches the surface, sets the source with any headers and starts prepareAsync, which ends in
   * onPrepared or onError. Setup failures go to reportError.
   */
  private void openSource() {
    if (!surfaceReady || source == null) {
      return;
    }
    if (mediaPlayer == null || prepared) {
      return;
    }
    try {
      hideControls();
      callback.onPreparing(this);
      mediaPlayer.setSurface(surface);
      if (source.getScheme().equals("http") || source.getScheme().equals("https")) {
        mediaPlayer.setDataSource(getContext(), source, headers);
      } else {
        mediaPlayer.setDataSource(getContext(), source, headers);
      }
      mediaPlayer.prepareAsync();
    } catch (Exception e) {
      reportError(e);
    }
    // Stream volume limits are read even when setup failed; volume swipes start from startVolume.
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
  }

  /**
   * Fits the video inside the view at the chosen ratio (height over width) and centers it with a
   * scale-and-translate matrix. Fixed modes use 16:9 style ratios, inverted for landscape video.
   * It also stores the fitted size for zoom and reports a display size to the listener.
   */
  private void layoutVideo(int width, int height, int videoWidth, int videoHeight) {
    double aspectRatio, viewAspect;
    String mode;
    // In pan mode only the last pan delta is reapplied, so the zoomed position is kept.
    if (panMode) {
      transformMatrix.postTranslate(panX, panY);
      textureView.setTransform(transformMatrix);
      return;
    }
    // Scale the video to the TextureView and keep aspect ratio
    if (aspectMode==1)  {
      aspectRatio = videoHeight > videoWidth ? (double)16 / 9 : (double)9 / 16;
      mode = " 16 : 9 ";
    } else if (aspectMode==2) {
      aspectRatio = videoHeight > videoWidth ? (double)18 / 9 : (double)9 / 18;
      mode = " 18 : 9 ";
    } else if (aspectMode==3) {
      aspectRatio = videoHeight > videoWidth ? (double)19 / 9 : (double)9 / 19;
      mode = " 19 : 9 ";
    } else if (aspectMode==4) {
      aspectRatio = videoHeight > videoWidth ? (double)5 / 3 : (double)3 / 5;
      mode = " 5 : 3 ";
    } else {
      // Mode 0 and any value outside 1 to 4 use the video's own ratio; out-of-range values are
      // reset to 0.
      aspectRatio = (double) videoHeight / videoWidth;
      aspectMode = 0;
      mode = "Default";
    }

    // Shows the new mode name for 2 s and hides the side buttons while it is shown.
    if (aspectChanged) {
      overlayText.setText(mode);
      actionLayout.setVisibility(View.VISIBLE);
      overlayText.setVisibility(View.VISIBLE);
      hideSideButtons();
      handler.removeCallbacks(hideOverlayTask);
      handler.postDelayed(hideOverlayTask, 2000);
      aspectChanged = false;
    }

    // A full fit outside zoom mode clears any rotation lock and tells the listener.
    if (rotationLocked && !multiTouch) {
      callback.onRotationLockChanged(VideoPlayer.this, false);
      rotationLocked = false;
      rotLayoutRotateButton.setImageResource(R.drawable.ic_rotatelock_normal);
      controlsRotateButton.setImageResource(R.drawable.ic_rotatelock_normal);
    }
    int newWidth, newHeight;
    // Height the video needs at full view width. Example: view 1080x1920 and a 1280x720 video
    // (ratio 0.5625) give 607, which is less than 1920, so the size is 1080x607 with marginY (1920
    // - 607) / 2 = 656.
    viewAspect = (double) width * aspectRatio;
    if (height > (int) viewAspect) {
      // limited by narrow width; restrict height
      newWidth = width;
      newHeight = (int) viewAspect;
    } else {
      // limited by short height; restrict width
      newHeight = height;
      // When the needed height doesn't fit, the height is fixed instead. Example: view 1920x1080
      // with the same video gives 1080 / 0.5625 = 1920 wide.
      newWidth = (int) (height / aspectRatio);
    }
    landscapeVideo = width > height;
    marginX = (width - newWidth) / 2;
    marginY = (height - newHeight) / 2;

    scaledWidth = newWidth;
    scaledHeight = newHeight;

    // Zoom is reset. The TextureView stretches content to the whole view, so the scale is the
    // fitted size divided by the view size, and the translation centers the result.
    zoomScale = minZoom;
    textureView.getTransform(transformMatrix);
    transformMatrix.setScale((float) newWidth / width, (float) newHeight / height);
    transformMatrix.postTranslate(marginX, marginY);
    textureView.setTransform(transformMatrix);

    callback.onZoomModeChanged(this, false);
    // Landscape video reports its fitted size; other video reports 60% of it. In a landscape view
    // the width is based on the view height.
    if (videoWidth > videoHeight) {
      if (width <= height) {
        videoDisplayWidth = width;
        videoDisplayHeight = (float) viewAspect;
      } else {
        videoDisplayWidth = height;
        videoDisplayHeight = (float) (height * aspectRatio);
      }
    } else {
      if (width <= height) {
        videoDisplayWidth = width * 0.6f;
        videoDisplayHeight = (float) (viewAspect * 0.6f);
      } else {
        videoDisplayWidth = height * 0.6f;
        videoDisplayHeight = (float) (height * aspectRatio * 0.6f);
      }
    }
    callback.onViewportChanged(this, videoDisplayWidth, videoDisplayHeight, width, height, videoWidth);
  }
}
