/*
 * Stand-in for the BribeTra SDK's ListenerNotifier, missing from the first commit: calls a callback
 * for each listener of a collection (on a copy, so a listener may remove itself).
 */
package com.bribetra.sdk.util;

import com.bribetra.sdk.util.callback.ObjectCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListenerNotifier {

    private ListenerNotifier() {
    }

    public static void notifyListeners(Collection<?> listeners, ObjectCallback callback) {
        List<Object> copy;
        synchronized (listeners) {
            copy = new ArrayList<Object>(listeners);
        }
        for (Object listener : copy) {
            callback.call(listener);
        }
    }
}
