/*
 * A no-argument callback that VideoView calls from its player's completion callback.
 */
package ralledex.com.ralledex.exomedia.listener;

/** Told when a VideoView has played its media to the end. */
public interface OnCompletionListener {
    void onCompletion();
}
