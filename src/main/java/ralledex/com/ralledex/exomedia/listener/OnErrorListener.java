package ralledex.com.ralledex.exomedia.listener;

/** Told when a VideoView cannot open or play its media. */
public interface OnErrorListener {
    /**
     * @return true when the listener has handled the error
     */
    boolean onError(Exception e);
}
