/*
 * Immutable start position and volume that NativeVastPlayerView applies once the player is
 * prepared.
 */
package com.belbelix.sdk.nativead.vast;

class PlaybackState {


    final long position;

    final float volume;

    PlaybackState(long position, float volume) {
        this.position = position;
        this.volume = volume;
    }

}
