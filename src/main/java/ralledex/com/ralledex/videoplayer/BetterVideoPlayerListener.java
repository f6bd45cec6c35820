package ralledex.com.ralledex.videoplayer;

/**
 * What a {@link BetterVideoPlayer} reports to the screen that owns it (set with
 * BetterVideoPlayer.setCallback). The moment each method is called follows what the player
 * screens do in it: they start playback in onPreparing, save the position and pause in
 * onStarted, and hide their loaders in onPrepared.
 */
public interface BetterVideoPlayerListener {

    /** Playback has begun: after the first start of a source and after every resume. */
    void onPrepared(BetterVideoPlayer player);

    /** Playback has been paused (by the controls or by pause()). */
    void onStarted(BetterVideoPlayer player);

    /** A new source has been set and is loading. */
    void onPaused(BetterVideoPlayer player);

    /** The source is loaded and can be started. */
    void onPreparing(BetterVideoPlayer player);

    /** Share of the stream buffered so far, in percent. */
    void onBufferingUpdate(int percent);

    /** The source could not be opened or played. */
    void onError(BetterVideoPlayer player, Exception e);

    /** The source has played to its end. */
    void onCompletion(BetterVideoPlayer player);

    /** The controls have just been shown (true) or hidden (false). */
    void onBuffering(BetterVideoPlayer player, boolean isShowing);
}
