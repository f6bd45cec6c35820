/*
 * Stand-in for the Belbelix ad SDK's EventManager, missing from the first commit: delivers the SDK's
 * events (a video file finished caching ...) to subscribers. Nothing caches videos here, so no event
 * is ever sent; subscriptions are only kept.
 */
package com.belbelix.sdk.vast;

import java.util.HashMap;
import java.util.Map;

public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    private final Map<EventSubscriber, String[]> subscriptions = new HashMap<>();

    private EventManager() {
    }

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribe(EventSubscriber subscriber, String[] actions) {
        subscriptions.put(subscriber, actions);
    }

    public synchronized void unsubscribe(EventSubscriber subscriber) {
        subscriptions.remove(subscriber);
    }
}
