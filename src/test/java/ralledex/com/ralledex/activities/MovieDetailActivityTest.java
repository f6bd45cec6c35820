package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Movie;
import standin.StandInRunner;

/** Jobs 2, 1 (seasons) and 20: a title's details, opened as the search screen opens it. */
@RunWith(StandInRunner.class)
public class MovieDetailActivityTest {

    @Before
    public void backendKnown() {
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer));
    }

    /** A search result, as SearchResultsActivity builds it from the backend's reply. */
    static Movie result(String server, String id, String title, String year) {
        Movie m = new Movie();
        m.setServer(server);
        m.prepare();
        m.setTitle(title);
        m.setId(id);
        m.year = year;
        m.season = "";
        m.setUrl("http://flix.ralledex.test/watch/" + id);
        m.setImageUrl("http://images.ralledex.test/images_new/" + server + "/" + id + ".jpg");
        m.setPlot("list plot");
        m.setCast("list cast");
        m.setRating("IMDb 7.4");
        m.normalize();
        return m;
    }

    private static MovieDetailActivity open(Movie movie, boolean fromDiscover) {
        Intent intent = new Intent(App.getInstance(), MovieDetailActivity.class);
        intent.putExtra("movie", movie);
        intent.putExtra("is_from_discover", fromDiscover);
        return Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
    }

    private static String text(MovieDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void aMovieFromANotificationOpensItsDetailScreen() {
        Intent launch = new Intent(App.getInstance(), MainActivity.class);
        launch.putExtra("movie", result("gomovies", "gm101", "Harbor Lights", "2015"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("gm101", ((Movie) detail.getSerializableExtra("movie")).getId());
    }

    @Test
    public void detailsFromOmdbThenTrailerAndPlayKeepTheTitleInTheWatchList() {
        Movie movie = result("gomovies", "gm101", "Harbor Lights", "2015");
        MovieDetailActivity detail = open(movie, false);
        Wait.until(() -> text(detail, R.id.director).equals("Ada Kerrigan"));
        assertEquals("A lighthouse keeper's daughter finds letters that change what her town believes about a storm.", text(detail, R.id.plot));
        assertEquals("Mira Solen, Jon Halvard", text(detail, R.id.cast));
        assertEquals("Northwind Pictures", text(detail, R.id.prodution));
        assertEquals("7.4 | ", text(detail, R.id.imdb_text));

        // The trailer id comes from the backend; the trailer button opens the YouTube player with it
        Wait.until(() -> {
            detail.findViewById(R.id.trailer_lin).performClick();
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        Intent trailer = shadowOf(detail).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("hl0yt5Xk2aQ", trailer.getStringExtra("id"));

        detail.findViewById(R.id.movie_lin).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(MovieDetailActivityBundle.class.getName(), play.getComponent().getClassName());
        assertEquals("http://flix.ralledex.test/watch/gm101", play.getStringExtra("url"));
        assertEquals(1, play.getIntExtra("episode_number", 0));
        assertEquals("http://img.omdbapi.com/?i=tt9100101&apikey=YOUR_OMDB_API_KEY&h=600", play.getStringExtra("BIG_POSTER_URL"));
        assertTrue(App.getInstance().dbHelper.isInWatchList(movie));
    }

    @Test
    public void favouriteButtonAddsAndRemovesTheTitle() {
        Movie movie = result("gomovies", "gm103", "Paper Orchard", "2020");
        MovieDetailActivity detail = open(movie, false);
        Button favourite = detail.findViewById(R.id.add_favorites);
        favourite.performClick();
        assertTrue(App.getInstance().dbHelper.isInFavorites(movie));
        assertEquals("Favourite", favourite.getText().toString());
        favourite.performClick();
        assertFalse(App.getInstance().dbHelper.isInFavorites(movie));
        assertEquals("Add to favourites", favourite.getText().toString());
    }

    @Test
    public void parentalControlBlocksPlayingATitleNotSafeForKids() {
        App.getInstance().prefs.edit().putBoolean("parental_control", true).apply();
        Movie movie = result("gomovies", "gm102", "Harbor Run", "2018");
        movie.setNotSafeForKids(true);
        MovieDetailActivity detail = open(movie, false);
        detail.findViewById(R.id.movie_lin).performClick();
        assertEquals(detail.getString(R.string.parental_control_active_content_resctr_lab), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void reportButtonFirstExplainsThenFlagsTheTitle() {
        MovieDetailActivity detail = open(result("gomovies", "gm103", "Paper Orchard", "2020"), false);
        detail.findViewById(R.id.all_season_button_new_1).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Not suitable for kids", SearchResultsActivityTest.title(notice));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        detail.findViewById(R.id.all_season_button_new_1).performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detail.getString(R.string.movie_flagged), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void similarTitlesFromTmdbInDiscoverMode() {
        MovieDetailActivity detail = open(result("gomovies", "gm101", "Harbor Lights", "2015"), true);
        RecyclerView similar = detail.findViewById(R.id.recyclerview_similar);
        Wait.until(() -> similar.getAdapter() != null);
        // Harbor Lights is a drama: the other drama is similar, the thriller is not
        assertEquals(1, similar.getAdapter().getItemCount());
        RecyclerView.ViewHolder card = similar.getAdapter().onCreateViewHolder(new FrameLayout(detail), 0);
        similar.getAdapter().onBindViewHolder(card, 0);
        assertEquals("Paper Orchard", ((TextView) card.itemView.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void seriesSeasonsOpenFromTheServerButton() {
        MovieDetailActivity detail = open(result("yes_series", "ys201", "Harbor Watch", "2016"), false);
        Wait.until(() -> text(detail, R.id.total_seasons).equals("Total Seasons: 2"));
        detail.findViewById(R.id.change_server_button_new).performClick();
        Intent seasons = shadowOf(detail).getNextStartedActivity();
        assertEquals(SerieSeasonsActivity.class.getName(), seasons.getComponent().getClassName());
        assertEquals("Harbor Watch", seasons.getStringExtra("query"));
        assertEquals("yes_series", seasons.getStringExtra("server"));

        SerieSeasonsActivity list = Robolectric.buildActivity(SerieSeasonsActivity.class, seasons).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerview);
        Wait.until(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder card = recycler.getAdapter().onCreateViewHolder(new FrameLayout(list), 0);
        recycler.getAdapter().onBindViewHolder(card, 1);
        assertEquals("Harbor Watch", ((TextView) card.itemView.findViewById(R.id.title)).getText().toString());
        card.itemView.performClick();
        Intent episodes = shadowOf(list).getNextStartedActivity();
        assertEquals(SeriesActivityBundle.class.getName(), episodes.getComponent().getClassName());
        assertEquals("2", ((Movie) episodes.getSerializableExtra("movie")).getSeason());
    }
}
