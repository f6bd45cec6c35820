/*
 * Stand-in for the Belbelix ad SDK's VastMediaLoadingEventSubscriber, missing from the first commit:
 * waits for the caching of one video file to end (see EventManager, which sends no event here).
 */
package com.belbelix.sdk.vast;

public class VastMediaLoadingEventSubscriber implements EventSubscriber {

    private static final String[] EVENT_ACTIONS = {
            "com.belbelix.sdk.vast.MEDIA_LOADED",
            "com.belbelix.sdk.vast.MEDIA_LOADING_FAILED"
    };

    private final String mediaUrl;
    private Listener listener;

    public VastMediaLoadingEventSubscriber(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public static String[] getEventActions() {
        return EVENT_ACTIONS.clone();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onLoaded(String url, String localPath);

        void onError(String url, String message);
    }
}
