/*
 * Process-wide, lazily created holder that carries state between the inline and fullscreen player
 * views. The VastModel is set before FullscreenActivity starts and cleared when that activity
 * finishes for good. The saved position and volume are written when the fullscreen view pauses,
 * then read and cleared by the inline view on resume.
 */
package com.belbelix.sdk.nativead.vast;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;

final class PlayerStateHolder {

    private static PlayerStateHolder instance;

    private VastModelState vastModelState;

    private SavedPlaybackState savedState;

    private PlayerStateHolder() {
    }

    static PlayerStateHolder getInstance() {
        if (instance == null) {
            instance = new PlayerStateHolder();
        }
        return instance;
    }

    VastModelState getState() {
        return vastModelState;
    }

    void setState(VastModelState vastModelState) {
        this.vastModelState = vastModelState;
    }

    SavedPlaybackState getSavedState() {
        return savedState;
    }

    void setSavedState(SavedPlaybackState savedState) {
        this.savedState = savedState;
    }

    /**
     * Snapshot of the playback position and volume taken from a player.
     */
    static class SavedPlaybackState {

        final long position;

        final float volume;

        private SavedPlaybackState(long position, float volume) {
            this.position = position;
            this.volume = volume;
        }

        static class SavedPlaybackStateFactory {

            SavedPlaybackState create(VastPlayer vastPlayer) {
                // A null player yields null, which the resume code treats as nothing to restore.
                return vastPlayer != null
                        ? new SavedPlaybackState(
                        vastPlayer.getCurrentPosition(),
                        vastPlayer.getVolume())
                        : null;
            }
        }
    }

    static class VastModelState {

        final VastModel vastModel;

        private VastModelState(VastModel vastModel) {
            this.vastModel = vastModel;
        }

        static class VastModelStateFactory {

            VastModelState create(VastModel vastModel) {
                return new VastModelState(vastModel);
            }
        }
    }
}
