/*
 * Exposes playChannelAt, which passes the position unchanged to the inherited playChannel, so both
 * method names switch channels identically.
 */
package ralledex.com.ralledex.tv;

/**
 * Live-TV player that ChannelsAdapter tells apart from PlayerActivityLive2 only by the name of its
 * channel switch: it plays the same extras the same way, so it is that player under its own name.
 */
public class PlayerActivityLive extends PlayerActivityLive2 {

    public void playChannelAt(int position) {
        playChannel(position);
    }
}
