/*
 * Stand-in for the Belbelix ad SDK's PhasedLoadable, missing from the first commit: a native ad loaded
 * in phases (its images, then the check for a video, then the video).
 */
package com.belbelix.sdk.nativead.mediation;

public interface PhasedLoadable {

    void loadVideo(Listener listener);

    boolean isVideoAllowed();

    void finishLoad();

    boolean isVideoAvailable();

    void prepareVideo(boolean success);

    interface Listener {

        void onResourcesLoaded(PhasedLoadable loadable);

        void onVideoChecked(boolean hasVideo, PhasedLoadable loadable);
    }
}
