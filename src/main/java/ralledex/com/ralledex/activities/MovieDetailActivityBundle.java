package ralledex.com.ralledex.activities;

import android.net.Uri;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;

/**
 * The screen for the "bundle" servers (gomovies, solar_movies, yes_movies). MovieDetailActivity
 * opens it with the extras it gives PlayerActivitySeriesSolarST ("url", "movie", "episode_number",
 * "title", "title_simple", "img_url", "movie_url", "BIG_POSTER_URL"), and the search screens with
 * "movie": it is PlayerActivityBundleSeries under its own name, as PlayerActivitySeriesSolarST is.
 * A source picked in its VideoSourceAdapter list is played.
 */
public class MovieDetailActivityBundle extends PlayerActivityBundleSeries {

    public void onVideoSourceSelected(VideoSource source, boolean fromClick) {
        ((BetterVideoPlayer) findViewById(R.id.player)).setSource(Uri.parse(source.url));
    }
}
