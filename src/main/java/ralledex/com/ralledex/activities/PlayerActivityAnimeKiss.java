/*
 * Only fills in a missing "uris" source list before the inherited player starts.
 */
package ralledex.com.ralledex.activities;

import android.os.Bundle;

/**
 * Player that AnimeDetailActivityKiss opens. Its launcher sends one episode list as "episodes",
 * with "episode_index", "url", "title" and "movie", which is what PlayerActivityFSeries reads for
 * a series, so it is that player under its own name. The launcher sends no "uris" source list,
 * which PlayerActivityFSeries requires: the episode's own link is then its one source.
 */
public class PlayerActivityAnimeKiss extends PlayerActivityFSeries {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This has to run before super.onCreate, because the parent reads the intent extras there.
        OLDPlayerActivityCartoon.addOwnLinkAsSource(getIntent());
        super.onCreate(savedInstanceState);
    }
}
