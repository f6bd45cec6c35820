/*
 * Adds one public method to MovieDetailPageSolarST and otherwise inherits all of its behavior.
 */
package ralledex.com.ralledex.activities;

import ralledex.com.ralledex.models.VideoSource;

/**
 * The detail screen for the "bundle" servers (yes_movies; gomovies and solar_movies from
 * MovieDetailActivity). The search screens open it exactly as they open the other per-source
 * detail screens (extra "movie", "is_from_all_server_activity"), and MovieDetailActivity adds the
 * player extras, which a detail screen leaves unread: it is MovieDetailPageSolarST under its own
 * name. A source picked in its VideoSourceAdapter list goes to that screen's chooseSource.
 */
public class MovieDetailActivityBundle extends MovieDetailPageSolarST {

    /**
     * Passes the source and the fromClick flag on unchanged; all handling happens in the inherited
     * chooseSource.
     */
    public void onVideoSourceSelected(VideoSource source, boolean fromClick) {
        chooseSource(source, fromClick);
    }
}
