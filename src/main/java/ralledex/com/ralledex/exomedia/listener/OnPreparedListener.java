/*
 * A no-argument callback that VideoView calls once preparation has finished.
 */
package ralledex.com.ralledex.exomedia.listener;

/** Told when the media given to a VideoView is ready to play. */
public interface OnPreparedListener {
    void onPrepared();
}
