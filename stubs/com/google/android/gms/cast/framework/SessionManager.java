/*
 * Stand-in for Google Cast's SessionManager. No cast device is ever found, so there is never a
 * current session; listeners are kept but no session event ever reaches them.
 */
package com.google.android.gms.cast.framework;

import java.util.LinkedHashSet;
import java.util.Set;

public class SessionManager {

    private final Set<SessionManagerListener<Session>> listeners = new LinkedHashSet<>();

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return null;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }
}
