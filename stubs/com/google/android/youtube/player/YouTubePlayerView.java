/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView. The real view binds to the
 * player service of the YouTube app (package com.google.android.youtube). Here initialize()
 * looks for that app as the real view does: when it is not installed it reports SERVICE_MISSING
 * to the listener; when it is, it hands out a player that plays in a WebView inside this view,
 * through YouTube's embed page (https://www.youtube.com/embed/<video id>). Both answers come after
 * the call returns, as the real view's do.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    /**
     * Any Context is accepted, while the real view needs an activity that extends
     * YouTubeBaseActivity.
     */
    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!youTubeInstalled()) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.SERVICE_MISSING);
                    return;
                }
                // wasRestored is always false here, while the real view reports whether a saved
                // player state was restored.
                listener.onInitializationSuccess(YouTubePlayerView.this, new EmbedPlayer(), false);
            }
        });
    }

    private boolean youTubeInstalled() {
        try {
            getContext().getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A player that loads YouTube's embed page for the video into a WebView in this view. */
    private final class EmbedPlayer implements YouTubePlayer {

        private WebView webView;

        @Override
        public void addFullscreenControlFlag(int controlFlag) {
            // The embed page brings its own full-screen control.
        }

        @Override
        public void loadVideo(String videoId) {
            if (webView == null) {
                webView = new WebView(getContext());
                webView.getSettings().setJavaScriptEnabled(true);
                addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
        }
    }
}
