/*
 * Sends one GET request per prepared tracking URL, in order, on whatever thread runs the task.
 * TrackingTaskBuilder builds those URLs by passing each event's URL through TrackingUrlBuilder
 * with the time, media URL and error code. It skips events without a URL and returns null when
 * nothing is left to send.
 */
package com.belbelix.sdk.vast.player.tracking;

import android.text.TextUtils;

import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpMethod;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.vast.domain.TrackingEvent2;
import com.belbelix.sdk.vast.domain.TrackingUrlBuilder;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A task that is used to track various {@link com.belbelix.sdk.vast.domain.VastModel}'s events.
 */
class EventTrackingTask implements Runnable {

  /**
   * Fixed when the task is built, and never empty for a built task.
   */
  final List<String> urls;

  private final HttpClient httpClient;

  private EventTrackingTask(HttpClient httpClient,
                            List<String> urls) {

    this.httpClient = httpClient;
    this.urls = urls;
  }

  @Override
  public void run() {

    for (String url : urls) {

      // Only IOException is caught: it is logged and the loop moves on to the next URL. The
      // response is used only for the status code in the log.
      try {
        VASTLog.d("Trying to track event: url [" + url + "]");
        final HttpRequest request = new HttpRequest.Builder()
            .setHttpMethod(HttpMethod.GET)
            .setUrl(url)
            .build();
        VASTLog.d("Tracking event: url [" + url + "], statusCode [" + httpClient.execute(request).getStatusCode() + "]");
      } catch (IOException e) {
        VASTLog.d("Failed to track event: url: [" + url + "], reason ["
            + e.getMessage() + "]");
      }
    }
  }

  @SuppressWarnings("UnusedReturnValue")
  static class TrackingTaskBuilder {
    private String trackingUrl;
    private List<TrackingEvent2> events;
    private Long time;
    private Integer errorCode;

    TrackingTaskBuilder setErrorCode(Integer errorCode) {
      this.errorCode = errorCode;
      return this;
    }

    TrackingTaskBuilder setTime(Long time) {
      this.time = time;
      return this;
    }


    TrackingTaskBuilder setTrackingUrl(String trackingUrl) {
      this.trackingUrl = trackingUrl;
      return this;
    }

    TrackingTaskBuilder setEvents(List<TrackingEvent2> events) {
      // Wraps the list rather than copying it, so the caller's later changes show through; a null
      // list throws NullPointerException here.
      this.events = Collections.unmodifiableList(events);
      return this;
    }

    EventTrackingTask build(HttpClient httpClient) {
      if (events == null || events.isEmpty()) {
        return null;
      }

      final List<String> urls = new ArrayList<>();

      // Example: three events, one with an empty URL, give a task with two URLs. If all three URLs
      // are empty, build returns null.
      for (TrackingEvent2 event : events) {
        if (!TextUtils.isEmpty(event.url)) {
          final String trackUrl = TrackingUrlBuilder.from(event.url)
              .setTime(time)
              .setMediaUrl(trackingUrl)
              .setErrorCode(errorCode)
              .build();

          urls.add(trackUrl);
        }
      }

      if (urls.isEmpty()) {
        return null;
      }

      return new EventTrackingTask(httpClient, urls);
    }
  }

}
