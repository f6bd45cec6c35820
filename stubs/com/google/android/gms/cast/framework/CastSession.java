/*
 * Stand-in for Google Cast's CastSession: a session with a cast receiver. No device is ever
 * found here, so SessionManager hands out none, and one without a receiver has no media client.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {

    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }
}
