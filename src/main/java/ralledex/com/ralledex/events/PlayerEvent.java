/*
 * Pairs one playback ACTION with its channel; both fields are null until the sender sets them.
 */
package ralledex.com.ralledex.events;

import ralledex.com.ralledex.models.ChannelTv;

/**
 * Playback state posted by players and RadioPlayerService.
 */
public class PlayerEvent {

    public enum ACTION {
        PREPARED, COMPLETED, ERROR, EPISODE_FAILED
    }

    public ACTION action;
    public ChannelTv channel;
}
