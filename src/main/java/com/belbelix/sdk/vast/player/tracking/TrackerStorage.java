/*
 * Holds tracking events grouped by type. The builder copies a flat list and groups it by event
 * type, keeping the original order within each type. Each lookup returns that type's events whose
 * isTracked is false and that pass an optional position check, and flags each returned event as
 * tracked.
 */
package com.belbelix.sdk.vast.player.tracking;

import android.util.SparseArray;

import com.belbelix.sdk.vast.domain.TrackingEvent2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackerStorage {

  final SparseArray<List<TrackingEvent2>> eventsByType;

  TrackerStorage(SparseArray<List<TrackingEvent2>> eventsByType) {
    this.eventsByType = eventsByType;
  }

  synchronized List<TrackingEvent2> getEvents(int type) {
    return getEventsInRange(type, -1, -1);
  }

  /**
   * Returns null for a type that has no events, and an unmodifiable empty list when none qualify.
   * A start or end of -1 skips isReached; getEvents relies on this. Synchronized so that flag
   * checks and updates from different threads do not interleave.
   */
  synchronized List<TrackingEvent2> getEventsInRange(int type, long start, long end) {
    final List<TrackingEvent2> result;
    final List<TrackingEvent2> events = eventsByType.get(type);

    if (events == null) {
      result = null;
    } else {
      final List<TrackingEvent2> tempList = new ArrayList<>();
      for (TrackingEvent2 event : events) {
        boolean notTrackedEvent = !event.isTracked();
        if (notTrackedEvent && (start == -1 || end == -1 || event.isReached(end, start))) {
          // ArrayList.add always returns true, so this one line both collects the event and sets
          // its tracked flag.
          event.tracked = tempList.add(event);
        }
      }
      result = Collections.unmodifiableList(tempList);
    }
    return result;
  }

  @SuppressWarnings("UnusedReturnValue")
  public static class TrackerStorageBuilder {
    private List<TrackingEvent2> events;

    public TrackerStorageBuilder setEvents(List<TrackingEvent2> events) {
      // Copies the list, so later changes to the caller's list are not seen; a null list throws.
      this.events = new ArrayList<>(events);
      return this;
    }

    public TrackerStorage build() {
      List<TrackingEvent2> tempList = events;
      if (tempList == null) {
        tempList = Collections.emptyList();
      }

      final SparseArray<List<TrackingEvent2>> parentEvents = new SparseArray<>();

      // Each type's list is created on the first event of that type, so every stored list is
      // non-empty.
      for (TrackingEvent2 event : tempList) {
        final int eventType = event.type;
        List<TrackingEvent2> events = parentEvents.get(eventType);
        if (events == null) {
          events = new ArrayList<>();
          parentEvents.append(eventType, events);
        }

        events.add(event);
      }
      return new TrackerStorage(parentEvents);
    }

  }

}
