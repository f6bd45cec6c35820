/*
 * Plays like its parent and additionally records the cartoon in the database history.
 */
package ralledex.com.ralledex.activities;

import android.os.Bundle;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.models.Movie;

/**
 * The cartoon player, opened by CartoonDetailActivityNew with the episode's "url", "title",
 * "title_simple", "episode", "img_url", "movie", "episode_number", "episode_index" and the episode
 * list "episodes": the extras CartoonDetailActivity gives OLDPlayerActivityCartoon (and an
 * "episode_number" no player reads), so it is that player under its own name. The cartoon it plays
 * goes into the cartoon history (CartoonHistoryActivity), which nothing else writes.
 */
public class PlayerActivityCartoon extends OLDPlayerActivityCartoon {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent runs first, so it has already filled in the episode and source extras before
        // the history is written.
        super.onCreate(savedInstanceState);
        Movie movie = (Movie) getIntent().getSerializableExtra("movie");
        // savedInstanceState is null only on the first creation, so a rotation or recreation does
        // not add the same cartoon again; a missing "movie" extra writes nothing.
        if (savedInstanceState == null && movie != null) {
            App.getInstance().dbHelper.addCartoonHistory(movie);
        }
    }
}
