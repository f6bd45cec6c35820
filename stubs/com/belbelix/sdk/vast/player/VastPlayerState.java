/*
 * Stand-in for the Belbelix ad SDK's VastPlayerState, missing from the first commit: the states of
 * VastPlayer. accept hands a state to the matching proceed of the listener (Idle and End have none).
 */
package com.belbelix.sdk.vast.player;

public abstract class VastPlayerState {

    public abstract void accept(VastPlayer.StateListener listener);

    public static class Idle extends VastPlayerState {
        @Override
        public void accept(VastPlayer.StateListener listener) {
        }
    }

    public static class Loading extends VastPlayerState {
        @Override
        public void accept(VastPlayer.StateListener listener) {
            listener.proceed(this);
        }
    }

    public static class Prepared extends VastPlayerState {
        @Override
        public void accept(VastPlayer.StateListener listener) {
            listener.proceed(this);
        }
    }

    public static class Playing extends VastPlayerState {

        /**
         * Whether playback resumes from Paused (rather than starting).
         */
        public final boolean resuming;

        public Playing(boolean resuming) {
            this.resuming = resuming;
        }

        @Override
        public void accept(VastPlayer.StateListener listener) {
            listener.proceed(this);
        }
    }

    public static class Paused extends VastPlayerState {
        @Override
        public void accept(VastPlayer.StateListener listener) {
            listener.proceed(this);
        }
    }

    public static class Completed extends VastPlayerState {
        @Override
        public void accept(VastPlayer.StateListener listener) {
            listener.proceed(this);
        }
    }

    public static class Error extends VastPlayerState {

        /**
         * The VAST error code.
         */
        public final int errorCode;

        public Error(int errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public void accept(VastPlayer.StateListener listener) {
            listener.proceed(this);
        }
    }

    public static class End extends VastPlayerState {
        @Override
        public void accept(VastPlayer.StateListener listener) {
        }
    }
}
