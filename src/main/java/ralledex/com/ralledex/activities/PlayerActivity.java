/*
 * Adds nothing to playback, only a log tag and a one-value event enum on top of the inherited
 * player.
 */
package ralledex.com.ralledex.activities;

/**
 * Player opened from the movie detail screens. It reads the same extras as PlayerActivityFSeries
 * (movie, url, index, uris, title, img_url, episodes …) and plays the same way, so it is that
 * player under its own name. RESULT_EVENT_PLAYER_CTIVITY is the EventBus event the players post
 * to hide their controls after buffering.
 */
public class PlayerActivity extends PlayerActivityFSeries {

    public static final String TAG = "PlayerActivity";

    public enum RESULT_EVENT_PLAYER_CTIVITY {
        HIDE
    }
}
