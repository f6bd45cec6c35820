/*
 * Decides which player operations the current VastPlayerState allows, using instanceof checks
 * against its subclasses. VastPlayer asks it before forwarding volume, position, duration, seek,
 * start, pause and prepare calls. A state missing from a method's list, such as Error or End,
 * makes that method return false.
 */
package com.belbelix.sdk.vast.player;

class StateChecker {

    static boolean isPaused(VastPlayerState state) {
        return state instanceof VastPlayerState.Paused;
    }

    private static boolean isIdle(VastPlayerState state) {
        return state instanceof VastPlayerState.Idle;
    }

    private static boolean isLoading(VastPlayerState state) {
        return state instanceof VastPlayerState.Loading;
    }


    private static boolean isPrepared(VastPlayerState state) {
        return state instanceof VastPlayerState.Prepared;
    }

    private static boolean isPlaying(VastPlayerState state) {
        return state instanceof VastPlayerState.Playing;
    }

    private static boolean isCompleted(VastPlayerState state) {
        return state instanceof VastPlayerState.Completed;
    }

    /**
     * Volume and position are allowed from Idle onward, before any source is prepared; only the
     * unlisted states such as Error and End are refused.
     */
    boolean canSetVolume(final VastPlayerState state) {
        return isIdle(state)
                || isLoading(state)
                || isPrepared(state)
                || isPlaying(state)
                || isPaused(state)
                || isCompleted(state);
    }

    boolean canGetPosition(final VastPlayerState state) {
        return isIdle(state)
                || isLoading(state)
                || isPrepared(state)
                || isPlaying(state)
                || isPaused(state)
                || isCompleted(state);
    }

    /**
     * Duration, seeking and starting need a prepared engine, so Idle and Loading are refused.
     */
    boolean canGetDuration(final VastPlayerState state) {
        return isPrepared(state)
                || isPlaying(state)
                || isPaused(state)
                || isCompleted(state);
    }

    boolean canSeek(final VastPlayerState state) {
        return isPrepared(state)
                || isPlaying(state)
                || isPaused(state)
                || isCompleted(state);
    }

    /**
     * Starting is accepted while already Playing, in which case VastPlayer calls play again and
     * sends out a new Playing state.
     */
    boolean canStart(final VastPlayerState state) {
        return isPrepared(state)
                || isPlaying(state)
                || isPaused(state)
                || isCompleted(state);
    }

    /**
     * Pausing needs playback to have begun; Prepared is not listed, so pausing a prepared but
     * unstarted video does nothing.
     */
    boolean canPause(final VastPlayerState state) {
        return isPlaying(state)
                || isPaused(state)
                || isCompleted(state);
    }

    /**
     * Only Loading permits prepare, and that is the state setUri enters after storing a Uri. Once
     * Prepared arrives, further prepare calls do nothing.
     */
    boolean canPrepare(final VastPlayerState state) {
        return isLoading(state);
    }
}
