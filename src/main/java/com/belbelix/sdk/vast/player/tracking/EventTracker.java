/*
 * Turns player and ad events into HTTP tracking requests. Each public method picks a fixed numeric
 * event type and asks TrackerStorage for events of that type; timed events are filtered by
 * playback position. trackAt then wraps the events in an EventTrackingTask built around the media
 * URL and submits it to the executor. Builder.build and buildDefault return null unless there is a
 * model with a non-empty media URL, an executor and an HTTP client.
 */
package com.belbelix.sdk.vast.player.tracking;

import android.text.TextUtils;

import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.vast.domain.TrackingEvent2;
import com.belbelix.sdk.vast.domain.VastModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Used to track {@link TrackingEvent2} on occurrence of events.
 */

public class EventTracker {

  /**
   * Shared by every event method; every event it returns has already been flagged as tracked.
   */
  private final TrackerStorage storage;
  /**
   * Passed to every task so each tracking URL can carry it; build guarantees it is not empty.
   */
  private final String mediaUrl;
  private final HttpClient httpClient;
  private final ExecutorService executor;

  private EventTracker(TrackerStorage storage,
                       HttpClient httpClient,
                       ExecutorService executor,
                       String mediaUrl) {
    this.storage = storage;
    this.httpClient = httpClient;
    this.executor = executor;
    this.mediaUrl = mediaUrl;
  }

  /**
   * Plain variant with no time and no code; the timed and error variants differ only in which
   * argument they fill.
   */
  private void trackAll(List<TrackingEvent2> events) {
    trackAt(events, null, null);
  }

  private void trackWithCode(List<TrackingEvent2> events, Integer errorCode) {
    trackAt(events, null, errorCode);
  }

  private void trackWithTime(List<TrackingEvent2> events, Long time) {
    trackAt(events, time, null);
  }

  /**
   * Nothing is submitted when the list is null or empty, or when no event has a URL, because the
   * task builder then returns null. Submission is fire-and-forget: the returned Future is not
   * kept.
   */
  private void trackAt(List<TrackingEvent2> events, Long time, Integer errorCode) {

    if (events == null || events.isEmpty()) {
      return;
    }

    final EventTrackingTask task = new EventTrackingTask.TrackingTaskBuilder()
        .setEvents(events)
        .setTrackingUrl(mediaUrl)
        .setErrorCode(errorCode)
        .setTime(time)
        .build(httpClient);

    if (task != null) {
      executor.submit(task);
    }
  }

  /**
   * Each call creates its own cached thread pool and HTTP client. vastModel must not be null,
   * because its trackings are read before build runs. A model without a media URL still gives
   * null.
   */
  public static EventTracker buildDefault(VastModel vastModel) {
    return new EventTracker.Builder()
        .setExecutorService(Executors.newCachedThreadPool())
        .setHttpClient(new HttpClient())
        .setVastModel(vastModel)
        .setTrackerStorage(new TrackerStorage.TrackerStorageBuilder().setEvents(vastModel.trackings))
        .build();
  }

  /**
   * Timed events pass position and duration to the storage filter and stamp the position into the
   * URLs. For example, click(5000, 20000) asks for type-3 events with start 5000 and end 20000.
   */
  public void click(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(3, currentPosition, duration),
        currentPosition);
  }

  public void close(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(15, currentPosition, duration),
        currentPosition);
  }

  public void closeLinear(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(16, currentPosition, duration),
        currentPosition);
  }

  public void companionClick() {
    trackAll(storage.getEvents(6));
  }

  public void companionImpression() {
    trackAll(storage.getEvents(19));
  }

  public void complete() {
    trackAll(storage.getEvents(12));
  }

  public void creativeView(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(7, currentPosition, duration),
        currentPosition);
  }

  /**
   * Error events are fetched without a position filter and carry only the code, which may be null.
   */
  public void error(Integer errorCode) {
    trackWithCode(storage.getEvents(1), errorCode);
  }

  public void firstQuartile(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(9, currentPosition, duration),
        currentPosition);
  }

  public void iconClick() {
    trackAll(storage.getEvents(5));
  }

  public void iconImpression() {
    trackAll(storage.getEvents(4));
  }

  public void impression(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(2, currentPosition, duration),
        currentPosition);
  }

  public void midPoint(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(10, currentPosition, duration),
        currentPosition);
  }

  public void pause(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(13, currentPosition, duration),
        currentPosition);
  }

  /**
   * Called on every progress tick; events the storage has already flagged as tracked are skipped.
   */
  public void progress(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(17, currentPosition, duration),
        currentPosition);
  }

  public void resume(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(14, currentPosition, duration),
        currentPosition);
  }

  public void skip(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(18, currentPosition, duration),
        currentPosition);
  }

  public void start(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(8, currentPosition, duration),
        currentPosition);
  }

  public void thirdQuartile(long currentPosition, long duration) {
    trackWithTime(storage.getEventsInRange(11, currentPosition, duration),
        currentPosition);
  }

  public static class Builder {
    private TrackerStorage.TrackerStorageBuilder trackerStorage;
    private ExecutorService executorService;
    private HttpClient httpClient;
    private VastModel vastModel;

    /**
     * Every required input is checked before any storage is built. If no storage builder was
     * given, the storage is empty, and every event method then sends nothing.
     */
    public EventTracker build() {
      final String mediaUrl = vastModel == null || vastModel.mediaModel == null ? null : vastModel.mediaModel.mediaUrl;

      if (vastModel == null || executorService == null || httpClient == null || TextUtils.isEmpty(mediaUrl)) {
        return null;
      }
      final TrackerStorage storage = trackerStorage == null ? new TrackerStorage.TrackerStorageBuilder().build() :
          trackerStorage.build();
      return new EventTracker(storage, httpClient, executorService, mediaUrl);
    }

    public Builder setExecutorService(ExecutorService executorService) {
      this.executorService = executorService;
      return this;
    }

    public Builder setHttpClient(HttpClient httpClient) {
      this.httpClient = httpClient;
      return this;
    }

    public Builder setTrackerStorage(TrackerStorage.TrackerStorageBuilder trackerStorageBuilder) {
      this.trackerStorage = trackerStorageBuilder;
      return this;
    }

    public Builder setVastModel(VastModel vastModel) {
      this.vastModel = vastModel;
      return this;
    }
  }
}
