/*
 * Abstract RelativeLayout that ties a VastPlayer, an EventTracker and view visibility together. On
 * attach it registers lifecycle callbacks and subscribes to the player's state, size and progress
 * listeners. It then asks MediaUriResolver for the media URI, which is handed to the player.
 * Player states and progress become tracking calls. Once the player is prepared, the view checks
 * the duration and starts visibility tracking, which starts or pauses the player. On detach
 * everything is unregistered and the player is released. Subclasses place the video surface and
 * may supply lifecycle callbacks and base dimensions.
 */
package com.belbelix.sdk.vast.player.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.concurrent.TimeUnit;

import com.belbelix.sdk.mediation.HierarchyVisibilityChecker;
import com.belbelix.sdk.mediation.ViewVisibilityTracker;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.mediation.VisibilityOptions;
import com.belbelix.sdk.utils.ViewUtils;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.VastPlayerState;
import com.belbelix.sdk.vast.player.tracking.EventTracker;

@SuppressWarnings("StaticInitializerReferencesSubClass")
public abstract class BaseVastPlayerView extends RelativeLayout implements ViewVisibilityTracker.Listener,
    VastPlayer.StateListener, VastPlayer.ProgressListener, VastPlayer.SizeListener, MediaUriResolver.UriReadyCallback {

  /**
   * Static, so one options object and one checker are shared by every instance.
   */
  private static final VisibilityOptions visibilityOptions = new VisibilityOptions(50);
  private static final VisibilityChecker visibilityChecker = new HierarchyVisibilityChecker();


  protected final EventTracker eventTracker;
  protected final VastPlayer vastPlayer;
  private final MediaUriResolver vastModelHolder;
  private ViewVisibilityTracker visibilityTracker;
  /**
   * Video height divided by width. It stays 0 until the first size change, and until then
   * adjustVideoSurfaceSize does nothing.
   */
  private double videoAspectRatio;

  /**
   * Kept so the same instance that was registered can later be unregistered.
   */
  private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

  protected BaseVastPlayerView(Context context,
                               VastModel vastModel,
                               VastPlayer vastPlayer,
                               EventTracker eventTracker) {

    super(context);
    this.eventTracker = eventTracker;
    this.vastPlayer = vastPlayer;
    this.vastModelHolder = new MediaUriResolver(vastModel);
  }

  /**
   * Only registers when the context resolves to an Activity. The subclass delegate may be null;
   * the forwarder allows for that.
   */
  private void registerLifecycleCallbacks() {

    final Activity activity = ViewUtils.getActivity(getContext());

    if (activity != null) {
      lifecycleCallbacks = new ActivityLifecycleForwarder(getLifecycleCallbacks());
      activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
  }

  private void unregisterLifecycleCallbacks() {

    final Activity activity = ViewUtils.getActivity(getContext());

    if (activity != null) {
      activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }
  }

  /**
   * Fits the video inside the base area while keeping its ratio. Example with ratio 0.5625
   * (1920x1080 video): a 1080x1920 area gives a height of (int)(1080*0.5625) = 607, and since 1920
   * > 607 the surface is 1080x607. A 1920x1080 area gives 1080, which is not greater than 1080, so
   * the surface is (int)(1080/0.5625) = 1920 by 1080.
   */
  private void adjustVideoSurfaceSize() {

    if (!(videoAspectRatio <= 0)) {

      final int viewWidth = getBaseWidth();
      final int viewHeight = getBaseHeight();
      final int videoWidth;
      final int videoHeight;
      final int viewAspectRatio = (int) (viewWidth * videoAspectRatio);

      if (viewHeight > viewAspectRatio) {
        videoWidth = viewWidth;
        videoHeight = viewAspectRatio;
      } else {
        videoWidth = (int) (viewHeight / videoAspectRatio);
        videoHeight = viewHeight;
      }
      onAdjustVideoSurfaceSize(videoWidth, videoHeight);
    }
  }

  /**
   * Nulling the field lets proceed(Prepared) create a new tracker without leaving the old one
   * running.
   */
  private void stopVisibilityTracking() {
    if (visibilityTracker != null) {
      visibilityTracker.destroy();
      visibilityTracker.setListener(null);
      visibilityTracker = null;
    }
  }

  /**
   * After this the player is released; this method is also reached from onDetachedFromWindow.
   */
  public void clear() {
    stopVisibilityTracking();
    vastPlayer.release();
  }

  /**
   * Defaults to the screen size; subclasses can override this and getBaseWidth to fit a different
   * area.
   */
  protected int getBaseHeight() {
    return getResources().getDisplayMetrics().heightPixels;
  }

  protected int getBaseWidth() {
    return getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * Returns null by default, meaning only the visibility tracker reacts to activity pause and
   * resume.
   */
  protected Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
    return null;
  }

  protected VastModel getVastModel() {
    return vastModelHolder.getVastModel();
  }

  protected boolean isTargetActivity(Activity activity) {
    return activity == ViewUtils.getActivity(getContext());
  }

  protected abstract void onAdjustVideoSurfaceSize(int width, int height);

  /**
   * The callback is set before resolveMediaUri, so a URI delivered during that call still reaches
   * onUriReady.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    registerLifecycleCallbacks();

    vastPlayer.setStateChangeListener(this);
    vastPlayer.setVideoSizeChangeListener(this);
    vastPlayer.setProgressChangeListener(this);

    vastModelHolder.setCallback(this);
    vastModelHolder.resolveMediaUri();
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    adjustVideoSurfaceSize();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    unregisterLifecycleCallbacks();
    // Cleared before clear() releases the player, so a URI that resolves late is not passed to
    // this view.
    vastModelHolder.setCallback(null);
    clear();
  }

  @Override
  public void onUriReady(Uri uri) {
    vastPlayer.setUri(uri);
  }

  /**
   * Negative positions and zero durations are skipped, which also avoids dividing by zero. The
   * quartile is the fraction played times four, truncated: 7500 of 20000 gives 1.5, so 1 and
   * firstQuartile. At the very end the value is 4 and only progress is sent. Repeat calls rely on
   * the storage skipping events already flagged as tracked.
   */
  @Override
  public void onVideoProgressChanged(long currentPosition, long duration) {

    if (currentPosition >= 0 && duration > 0) {

      final int quartile = (int) ((currentPosition / (float) duration) * 4);

      eventTracker.progress(currentPosition, duration);

      if (quartile == 0) {
        eventTracker.start(currentPosition, duration);
      } else if (quartile == 1) {
        eventTracker.firstQuartile(currentPosition, duration);
      } else if (quartile == 2) {
        eventTracker.midPoint(currentPosition, duration);
      } else if (quartile == 3) {
        eventTracker.thirdQuartile(currentPosition, duration);
      }
    }
  }

  @Override
  public void onVideoSizeChanged(int width, int height) {
    // Stored as height over width, then used at once to resize the surface.
    videoAspectRatio = height / (double) width;
    adjustVideoSurfaceSize();
  }

  @Override
  public void onViewInvisible(View view) {
    // Reached through VisibilityChangeFilter; these two callbacks are the only place this class
    // pauses or starts the player.
    vastPlayer.pause();
  }

  @Override
  public void onViewVisible(View view) {
    vastPlayer.start();
  }

  @Override
  public void proceed(VastPlayerState.Completed state) {
    eventTracker.complete();
  }

  @Override
  public void proceed(VastPlayerState.Error state) {
    eventTracker.error(state.errorCode);
  }

  @Override
  public void proceed(VastPlayerState.Loading state) {
    // No action required.
  }

  @Override
  public void proceed(VastPlayerState.Paused state) {
    eventTracker.pause(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());
  }

  @Override
  public void proceed(VastPlayerState.Playing state) {

    // The resuming flag decides whether a playing state counts as a resume or as the first
    // impression.
    if (state.resuming) {
      eventTracker.resume(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());
    } else {
      eventTracker.impression(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());
    }
  }

  @Override
  public void proceed(VastPlayerState.Prepared state) {

    // check if actual time of playing media matches to expected one
    final VastModel vastModel = getVastModel();
    // Durations are compared to within one second, the usual precision of declared durations, so
    // only a larger mismatch sends error 202 before playback starts.
    if (vastModel != null && vastModel.mediaModel != null) {
      // Example: with an expected 30000 ms and an actual 31500 ms, the 1500 ms difference exceeds
      // 1000, so error 202 is sent, but playback setup still continues.
      final long expectedDuration = vastModel.mediaModel.expectedDurationMillis;
      final long actualDuration = vastPlayer.getDuration();
      if (Math.abs(actualDuration - expectedDuration) > TimeUnit.SECONDS.toMillis(1)) {
        eventTracker.error(202);
      }
    }

    // Any earlier tracker is destroyed first, so repeated prepares do not leave two trackers
    // running. If from returns null, no visibility callbacks arrive and this class never starts
    // the player.
    stopVisibilityTracking();
    visibilityTracker = ViewVisibilityTracker.from(this, visibilityOptions, visibilityChecker);
    if (visibilityTracker != null) {
      visibilityTracker.setListener(new VisibilityChangeFilter(this));
    }
  }

  /**
   * The self-typed parameter T lets the shared setters return the concrete builder for chaining.
   * build returns null when the model, player, tracker or media model is missing; context is not
   * checked.
   */
  @SuppressWarnings("UnusedReturnValue")
  public abstract static class Builder<T extends Builder<T, R>, R extends BaseVastPlayerView> {

    private VastModel vastModel;
    private VastPlayer vastPlayer;
    private EventTracker eventTracker;

    protected Builder() {
      // Do nothing
    }

    protected abstract R create(
        Context context,
        VastModel vastModel,
        VastPlayer vastPlayer,
        EventTracker eventTracker);

    public R build(Context context) {
      if (vastModel == null || vastPlayer == null || eventTracker == null) {
        return null;
      }

      if (vastModel.mediaModel == null) {
        return null;
      }

      return create(context, vastModel, vastPlayer, eventTracker);
    }

    protected abstract T self();

    public T setTracker(EventTracker eventTracker) {
      this.eventTracker = eventTracker;
      return self();
    }

    public T setVastModel(VastModel vastModel) {
      this.vastModel = vastModel;
      return self();
    }

    public T setVastPlayer(VastPlayer vastPlayer) {
      this.vastPlayer = vastPlayer;
      return self();
    }
  }

  /**
   * Acts only on the activity that hosts this view: the optional delegate is notified first, then
   * the visibility tracker is stopped on pause and resumed on resume.
   */
  private class ActivityLifecycleForwarder extends ActivityLifecycleCallbacksAdapter {

    private final Application.ActivityLifecycleCallbacks delegate;

    private ActivityLifecycleForwarder(Application.ActivityLifecycleCallbacks delegate) {
      this.delegate = delegate;
    }

    @Override
    public void onActivityPaused(Activity activity) {

      if (isTargetActivity(activity)) {
        if (delegate != null) {
          delegate.onActivityPaused(activity);
        }

        if (visibilityTracker != null) {
          visibilityTracker.stop();
        }
      }
    }

    @Override
    public void onActivityResumed(Activity activity) {

      if (isTargetActivity(activity)) {
        if (delegate != null) {
          delegate.onActivityResumed(activity);
        }

        if (visibilityTracker != null) {
          visibilityTracker.resume();
        }
      }
    }
  }
}
