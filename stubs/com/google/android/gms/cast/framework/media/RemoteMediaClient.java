/*
 * Stand-in for Google Cast's RemoteMediaClient: controls playback on a cast receiver. No device
 * is ever found here, so no session hands one out; a load reaches no receiver, nothing plays,
 * and the listeners kept are never told of any status.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    private final List<Listener> listeners = new ArrayList<>();

    public interface Listener {

        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        load(mediaInfo, autoplay, playPosition, null, null);
    }

    /**
     * Returns nothing and sends nothing, whereas the real load returns a PendingResult for the
     * request it sends to the receiver.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition, long[] activeTrackIds,
                     JSONObject customData) {
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean hasMediaSession() {
        return false;
    }
}
