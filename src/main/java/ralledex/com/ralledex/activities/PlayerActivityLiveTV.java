/*
 * Lets a channel be chosen by object as well as by position.
 */
package ralledex.com.ralledex.activities;

import ralledex.com.ralledex.models.ChannelTv;
import ralledex.com.ralledex.tv.PlayerActivityLive2;

/**
 * Live-TV player opened from the M3U channel lists (ChannelsListActivity). It reads the same
 * extras as PlayerActivityLive2 (channels, index, img_url, title_simple, type) and plays the same
 * way, so it is that player under its own name; a tap in its channel list hands over the channel
 * itself rather than its position.
 */
public class PlayerActivityLiveTV extends PlayerActivityLive2 {

    public void playChannel(ChannelTv channel) {
        // indexOf compares with equals; a channel not in the list gives -1 and falls back to
        // position 0, the first channel.
        int index = channels.indexOf(channel);
        playChannel(index < 0 ? 0 : index);
    }
}
