/*
 * Stand-in for Google Cast's Session: a connection to a cast device. No device is ever found
 * here, so a session is never connected.
 */
package com.google.android.gms.cast.framework;

public abstract class Session {

    public boolean isDisconnecting() {
        return false;
    }

    public boolean isDisconnected() {
        return true;
    }
}
