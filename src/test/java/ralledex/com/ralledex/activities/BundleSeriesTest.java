/*
 * Drives the series and movie screens reached from the main screen's search, after waiting for
 * App's server addresses and storing server "5" in prefs. The helper found walks from
 * MainActivity's search, through each tab of SearchResultsActivity, to the details screen of the
 * result from a given server. opened and next then build whichever screen the app started and
 * check its class. episodes and playing wait for the episode list and the player's source to
 * settle. The tests cover episodes played from each series screen, episode info, the seasons list,
 * a show host that is down, and a rotation before the show's page is read.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import adapters.FragmentTitlePagerAdapter;
import dialogs.EpisodeListDialog;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandIn;
import standin.StandInRunner;

/**
 * The bundle servers: a title found by the main screen's search opens its
 * series screen (SeriesActivityBundle, SeriesActivitySolar, SeriesActivitySolarST) or, for a movie,
 * its player, whose source comes from the sites' video API; episode info from a series screen.
 */
@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class BundleSeriesTest {

    /**
     * Base of every episode URL the tests expect. configured waits until App.imdbStreamHostTv
     * equals it, so the expected URLs match what the players are given.
     */
    private static final String TV = "http://media.ralledex.test/home/tv28/";

    @Before
    public void configured() {
        // The screens read these static App fields, so nothing may start until both hold the
        // expected addresses. The server preference is stored only after that.
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer) && TV.equals(App.imdbStreamHostTv));
        App.getInstance().prefs.edit().putString("server", "5").apply();
    }

    /** The main screen's search for typed, then a tap on its result from that server: the details screen, with OMDb's answer. */
    private static MovieDetailActivity found(String typed, String server) {
        // setQuery with submit set to true fires the search. Robolectric only records started
        // activities, so the SearchResultsActivity intent is taken from the shadow and set up by
        // hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(typed, true);
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = results.findViewById(R.id.htab_viewpager);
        // The loop below reads the pager adapter's count and its pages, so it must wait until the
        // adapter exists.
        Wait.until(() -> pager.getAdapter() != null);
        // Tries every row of every tab in turn and returns the first result whose Movie extra
        // names the wanted server. If none matches, the method throws an AssertionError.
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            RecyclerView list = ((FragmentTitlePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerview);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // Rows are not laid out, so each card is created with a fresh FrameLayout as
                // parent and view type 0, bound to position i, and clicked. The detail intent it
                // records shows which server the result came from.
                RecyclerView.ViewHolder card = list.getAdapter().onCreateViewHolder(new FrameLayout(results), 0);
                list.getAdapter().onBindViewHolder(card, i);
                card.itemView.performClick();
                Intent detail = shadowOf(results).getNextStartedActivity();
                if (((Movie) detail.getSerializableExtra("movie")).getServer().equals(server)) {
                    MovieDetailActivity screen = Robolectric.buildActivity(MovieDetailActivity.class, detail).setup().get();
                    TextView imdb = screen.findViewById(R.id.imdb_text);
                    // The details screen counts as ready once imdb_text ends with " | ". Returning
                    // earlier would race with the request that fills that text.
                    Wait.until(() -> imdb.getText().toString().endsWith(" | "));
                    return screen;
                }
            }
        }
        throw new AssertionError("nothing found on " + server);
    }

    /** Starts the screen the activity just opened, checking it is of that class. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Each call consumes one recorded start. Comparing class names fails the test when the
        // screen opened a different activity than expected.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the play button of the search result from that server opens. */
    private static <T extends Activity> T opened(String typed, String server, Class<T> screen) {
        MovieDetailActivity detail = found(typed, server);
        detail.findViewById(R.id.movie_lin).performClick();
        return next(detail, screen);
    }

    /** The episode list of a series screen once the show's page has been read. */
    private static ListView episodes(Activity series, int count) {
        // Waits until the adapter reports exactly count rows, so a list that stays at another size
        // never passes.
        ListView list = series.findViewById(R.id.listview);
        Wait.until(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /** The source the player plays once it has one. */
    private static String playing(Activity player) {
        // getSource stays null until the player has been given a source, so the wait comes before
        // the Uri is read as a string.
        BetterVideoPlayer video = player.findViewById(R.id.player);
        Wait.until(() -> video.getSource() != null);
        return video.getSource().toString();
    }

    /**
     * Registers each URL with ShadowMediaPlayer as 60000 ms of media with no preparation delay.
     * Without this, the shadow player has no media info for the source and cannot prepare it.
     */
    private static void playable(String... urls) {
        for (String url : urls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @Test
    public void yesSeriesPlaysTheTappedEpisodeAndTheEpisodeListPlaysTheNext() {
        // Both episodes are registered up front, because the second one is played later from the
        // player's episode dialog.
        playable(TV + "tt9200201_1_1.mp4", TV + "tt9200201_1_2.mp4");
        SeriesActivityBundle series = opened("harbor", "yes_series", SeriesActivityBundle.class);
        ListView list = episodes(series, 2);
        assertEquals("Episode 1: Low Tide", list.getAdapter().getItem(0).toString());

        // A click with a null view runs the list's item listener for position 0 (episode 1)
        // without any laid-out row.
        list.performItemClick(null, 0, 0);
        PlayerActivityBundleSeries player = next(series, PlayerActivityBundleSeries.class);
        assertEquals(TV + "tt9200201_1_1.mp4", playing(player));

        // the player's episode list plays the next episode
        BetterVideoPlayer video = player.findViewById(R.id.player);
        video.getToolbar().getMenu().performIdentifierAction(R.id.action_episodes, 0);
        // Idling the main looper runs the pending fragment transaction, so the dialog is in the
        // fragment list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        EpisodeListDialog sheet = (EpisodeListDialog) player.getSupportFragmentManager().getFragments().get(0);
        GridView grid = sheet.getDialog().findViewById(R.id.listview);
        // Grid cell 1 is episode 2. The wait holds until the player's source switches to the _1_2
        // file.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Wait.until(() -> video.getSource() != null && video.getSource().toString().equals(TV + "tt9200201_1_2.mp4"));
    }

    @Test
    public void aRotationBeforeTheServersAreReadStillListsTheEpisodes() {
        MovieDetailActivity detail = found("harbor", "yes_series");
        detail.findViewById(R.id.movie_lin).performClick();
        // The intent is kept so the series screen can be built while flix.ralledex.test is down.
        // reset sits in finally so a failed setup does not leave the host down for later tests.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // the show's page is not read yet when the screen is rotated
        StandIn.takeDown("flix.ralledex.test");
        ActivityController<SeriesActivityBundle> controller;
        try {
            controller = Robolectric.buildActivity(SeriesActivityBundle.class, intent).setup();
        } finally {
            StandIn.reset();
        }
        // recreate destroys and rebuilds the activity as a rotation does. The rebuilt screen must
        // still list both episodes once the host is back.
        SeriesActivityBundle series = controller.recreate().get();
        assertEquals("Episode 1: Low Tide", episodes(series, 2).getAdapter().getItem(0).toString());
    }

    @Test
    public void aShowPageWithoutServersStopsLoading() {
        MovieDetailActivity yes = found("harbor", "yes_series"), solar = found("fleet", "solar_series");
        yes.findViewById(R.id.movie_lin).performClick();
        solar.findViewById(R.id.movie_lin).performClick();
        // Both series intents are taken before the host goes down, so only the series screens run
        // without it.
        Intent yesSeries = shadowOf(yes).getNextStartedActivity(), solarSeries = shadowOf(solar).getNextStartedActivity();
        StandIn.takeDown("flix.ralledex.test");
        try {
            for (Activity series : new Activity[]{Robolectric.buildActivity(SeriesActivityBundle.class, yesSeries).setup().get(),
                    Robolectric.buildActivity(SeriesActivitySolar.class, solarSeries).setup().get()}) {
                // Each screen must hide its loader and keep the episode section hidden, instead of
                // loading forever.
                Wait.until(() -> series.findViewById(R.id.loader).getVisibility() == View.GONE);
                assertEquals(View.GONE, series.findViewById(R.id.linear_layout_episodes).getVisibility());
            }
        } finally {
            StandIn.reset();
        }
    }

    @Test
    public void solarSeriesPlaysTheTappedEpisode() {
        playable(TV + "tt9200310_1_1.mp4");
        SeriesActivitySolar series = opened("fleet", "solar_series", SeriesActivitySolar.class);
        ListView list = episodes(series, 3);
        assertEquals("Episode 3: Ballast", list.getAdapter().getItem(2).toString());

        // Position 0 is episode 1 of season 1, so the expected file ends in _1_1.
        list.performItemClick(null, 0, 0);
        assertEquals(TV + "tt9200310_1_1.mp4", playing(next(series, PlayerActivityBundleSeries.class)));
    }

    @Test
    public void solarStSeriesPlaysTheTappedEpisode() {
        playable(TV + "tt9200310_1_2.mp4");
        SeriesActivitySolarST series = opened("fleet", "solar_st_series", SeriesActivitySolarST.class);
        ListView list = episodes(series, 3);
        assertEquals("Episode 2", list.getAdapter().getItem(1).toString());

        // Position 1 plays episode 2 (_1_2), and this screen sends it to
        // PlayerActivitySeriesSolarST rather than the bundle player.
        list.performItemClick(null, 1, 1);
        assertEquals(TV + "tt9200310_1_2.mp4", playing(next(series, PlayerActivitySeriesSolarST.class)));
    }

    @Test
    public void series123PlaysTheTappedEpisodeInTheOldPlayer() {
        playable(TV + "tt9200310_1_3.mp4");
        // A series123 result opens the same screen class as solar_st_series, yet its episode at
        // position 2 goes to OLDPlayerActivityCartoon.
        SeriesActivitySolarST series = opened("fleet", "series123", SeriesActivitySolarST.class);
        episodes(series, 3).performItemClick(null, 2, 2);
        assertEquals(TV + "tt9200310_1_3.mp4", playing(next(series, OLDPlayerActivityCartoon.class)));
    }

    @Test
    public void xmoviesMoviePlaysItsSourceInTheSolarStPlayer() {
        String file = "http://media.ralledex.test/files/iron-meadow-720p.mp4";
        playable(file);
        // A movie has no series screen: its play button opens the player directly, and the player
        // plays the file URL.
        assertEquals(file, playing(opened("iron", "xmovies", PlayerActivitySeriesSolarST.class)));
    }

    @Test
    public void episodeInfoFromASearchResult() {
        SeriesActivityBundle series = opened("harbor", "yes_series", SeriesActivityBundle.class);
        ListView list = episodes(series, 2);
        // The long-press listener is called directly for row 1, the second episode, so the info
        // screen must show its title.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        EpisodeDetailActivity info = next(series, EpisodeDetailActivity.class);
        TextView title = info.findViewById(R.id.episode_title);
        Wait.until(() -> title.getText().toString().equals("Fog Bank"));
    }

    /** The seasons list from the details screen's server button, then its second season's episodes. */
    private static SeriesActivityBundle secondSeasonFromTheSeasonsList() {
        // Reaches season 2 through the details screen's change_server_button_new, which opens
        // SerieSeasonsActivity. There the second of two cards is bound and clicked by hand, as in
        // found.
        MovieDetailActivity detail = found("harbor", "yes_series");
        detail.findViewById(R.id.change_server_button_new).performClick();
        SerieSeasonsActivity seasons = next(detail, SerieSeasonsActivity.class);
        RecyclerView list = seasons.findViewById(R.id.recyclerview);
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder card = list.getAdapter().onCreateViewHolder(new FrameLayout(seasons), 0);
        list.getAdapter().onBindViewHolder(card, 1);
        card.itemView.performClick();
        return next(seasons, SeriesActivityBundle.class);
    }

    @Test
    public void aSeasonFromTheSeasonsListIsFoundOnTheOtherServers() {
        SeriesActivityBundle series = secondSeasonFromTheSeasonsList();
        // The action bar title carries the season. The copy found on the other servers must keep
        // season "2" while naming hdo_series as its server.
        assertEquals("Harbor Watch - Season 2", series.getSupportActionBar().getTitle().toString());
        series.findViewById(R.id.change_server_button_new).performClick();
        SearchResultsAllServersSeries others = next(series, SearchResultsAllServersSeries.class);
        RecyclerView list = others.findViewById(R.id.recyclerview);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder card = list.getAdapter().onCreateViewHolder(new FrameLayout(others), 0);
        list.getAdapter().onBindViewHolder(card, 0);
        card.itemView.performClick();
        Movie copy = (Movie) shadowOf(others).getNextStartedActivity().getSerializableExtra("movie");
        assertEquals("hdo_series", copy.getServer());
        assertEquals("2", copy.getSeason());
    }

    @Test
    public void episodeInfoFromTheSeasonsListShowsAnEpisodeWithoutStill() {
        SeriesActivityBundle series = secondSeasonFromTheSeasonsList();
        // This season has a single episode. Its info screen must show the title and hide
        // episode_poster, because the episode has no still.
        ListView list = episodes(series, 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        EpisodeDetailActivity info = next(series, EpisodeDetailActivity.class);
        TextView title = info.findViewById(R.id.episode_title);
        Wait.until(() -> title.getText().toString().equals("Thaw"));
        assertEquals(View.GONE, info.findViewById(R.id.episode_poster).getVisibility());
    }
}
