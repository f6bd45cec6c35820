/*
 * Runs the IS-stream movie and series screens through to PlayerActivity. The way in is the main
 * search, the detail screen's season picker or a season screen built directly, and one run is
 * signed in to Real-Debrid. Before each test remoteConfig waits for the backend and TV stream host
 * addresses and stores "5" under the "server" preference. searchAndOpen, click and play carry each
 * test from search box to card, from a sources dialog row to the started intent, and from that
 * intent to a player holding a source. season builds the season screen from a Movie that already
 * carries its IMDb id. assertPlaysRealDebrid also fetches the download address over HTTP and
 * checks the answer.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adapters.FragmentTitlePagerAdapter;
import dialogs.EpisodeListDialog;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.RealDebridSignedInApp;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

/** The IS-stream sources: is_movies and is_series titles found by the main search play. */
@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class IsStreamScreensTest {

    /**
     * Prefix of the site's embed files; names carry title, episode and quality, as in
     * "the-glass-kite-720p.mp4".
     */
    private static final String FILES = "http://media.ralledex.test/is/";

    @Before
    public void remoteConfig() {
        // The TV stream host address is needed later to build the expected file of the next
        // episode.
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer) && App.imdbStreamHostTv.startsWith("http://media.ralledex.test/"));
        // Stored before any screen is built, so every screen in the test reads it.
        App.getInstance().prefs.edit().putString("server", "5").apply();
    }

    /** Searches from the main screen's search box and taps the first card of the tab. */
    private static Intent searchAndOpen(String typed, int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The second argument submits the query, which starts SearchResultsActivity from the main
        // screen.
        search.setQuery(typed, true);
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = results.findViewById(R.id.htab_viewpager);
        // The pager's adapter exists only once the results have arrived.
        Wait.until(() -> pager.getAdapter() != null);
        // The tab index picks whose list is used: the tests pass 0 for the movie and 1 for the
        // series.
        RecyclerView cards = ((FragmentTitlePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerview);
        click(cards, 0);
        return shadowOf(results).getNextStartedActivity();
    }

    /** Taps a row of a list, as the person sees it. */
    private static void click(RecyclerView list, int position) {
        // Unlike a plain view type 0, the holder is created with the row's own view type and the
        // list as parent, so lists mixing row kinds bind the right one.
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().onBindViewHolder(row, position);
        row.itemView.performClick();
    }

    /**
     * A probe holding only the URL, compared with contains and indexOf against the listed sources.
     */
    private static VideoSource source(String url) {
        VideoSource s = new VideoSource();
        s.url = url;
        return s;
    }

    /** The player the screen started, once it has a source. */
    private static PlayerActivity play(Intent intent, String... streams) {
        // Every given stream, including ones switched to later, is registered with a 60000 ms
        // duration so the shadow player can prepare it.
        for (String url : streams) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Fails at once if the screen started anything other than PlayerActivity.
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Waits only until a source is set, not until it plays.
        Wait.until(() -> ((BetterVideoPlayer) activity.findViewById(R.id.player)).getSource() != null);
        return activity;
    }

    /** The season screen as the detail screen's season picker opens it, once OMDb gave the IMDb id. */
    private static SeriesActivityISStream season(String number) {
        // The Movie carries what the detail screen would pass on: page URL, cast, IMDb id and a
        // season equal to season_index.
        Movie movie = MovieDetailActivityTest.result("is_series", "is701", "Pocket Rangers", "2019");
        movie.setUrl("https://cartoonhd.cc/show/pocket-rangers");
        movie.setCast("2");
        movie.imdbId = "tt9700701";
        movie.season = number;
        Intent intent = new Intent(App.getInstance(), SeriesActivityISStream.class)
                .putExtra("season_index", number).putExtra("movie", movie).putExtra("img_url", movie.getImageUrl());
        return Robolectric.buildActivity(SeriesActivityISStream.class, intent).setup().get();
    }

    private static ListView episodes(SeriesActivityISStream season, int count) {
        ListView episodes = season.findViewById(R.id.listview);
        // The episodes arrive asynchronously; the count pins the exact list length, for example 2
        // for season 2.
        Wait.until(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == count);
        return episodes;
    }

    @Test
    public void aMovieFoundByTheSearchPlaysASourceOfItsSite() {
        Intent open = searchAndOpen("glass kite", 0);
        assertEquals(MovieDetailActivityIsStream.class.getName(), open.getComponent().getClassName());
        MovieDetailActivityIsStream detail = Robolectric.buildActivity(MovieDetailActivityIsStream.class, open).setup().get();
        // Once the site's embeds have come the loader gives way to the play button
        Wait.until(() -> !detail.videoSources.isEmpty());
        // The loader is hidden by main-thread work after a delay, so each poll advances the clock
        // by 100 ms.
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return detail.findViewById(R.id.progress_play).getVisibility() == View.GONE;
        });
        String embed = FILES + "the-glass-kite-720p.mp4";
        // Both qualities of the site are listed; the 720p one is played below.
        assertTrue(detail.videoSources.contains(source(FILES + "the-glass-kite-1080p.mp4")));

        detail.findViewById(R.id.movie_lin).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // The row index comes from indexOf on a URL probe of the embed.
        click(sources.findViewById(R.id.recyclerview), detail.videoSources.indexOf(source(embed)));
        sources.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(detail).getNextStartedActivity();
        // The embed address reaches the player unchanged.
        assertEquals(embed, play.getStringExtra("url"));
        BetterVideoPlayer player = play(play, embed).findViewById(R.id.player);
        assertEquals(embed, player.getSource().toString());
    }

    @Test
    public void anEpisodeOfASeriesFoundByTheSearchPlaysAndThePlayersListPlaysTheNext() {
        Intent open = searchAndOpen("pocket rangers", 1);
        assertEquals(MovieDetailActivity.class.getName(), open.getComponent().getClassName());
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, open).setup().get();
        // The cast line shows that the details have loaded, so the season picker is opened only
        // after it appears.
        Wait.until(() -> ((TextView) detail.findViewById(R.id.cast)).getText().toString().equals("Tess Alder, Milo Reyes"));
        // The backend gives the number of seasons: the picker offers two more
        detail.findViewById(R.id.change_server_button_new).performClick();
        ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Four rows are expected in the picker; row 0 opens season 1.
        assertEquals(4, picker.getAdapter().getCount());
        picker.performItemClick(null, 0, 0);
        Intent seasonOne = shadowOf(detail).getNextStartedActivity();
        assertEquals(SeriesActivityISStream.class.getName(), seasonOne.getComponent().getClassName());

        SeriesActivityISStream season = Robolectric.buildActivity(SeriesActivityISStream.class, seasonOne).setup().get();
        // Season 1 must list three episodes, labelled "Episode 1" and onward.
        ListView episodes = episodes(season, 3);
        assertEquals("Episode 1", episodes.getAdapter().getItem(0).toString());
        episodes.performItemClick(null, 0, 0);
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = sources.findViewById(R.id.recyclerview);
        // Sources keep arriving after the dialog shows, so the test waits for at least one and
        // takes the first.
        Wait.until(() -> rows.getAdapter().getItemCount() > 0);
        click(rows, 0);
        sources.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(season).getNextStartedActivity();
        // The first source that came: the stream host's file of the episode or one of the site's embeds
        String first = play.getStringExtra("url");
        // Either kind of source may arrive first, so the URL may match either the stream host's
        // file or one of the site's embed files.
        assertTrue(first, first.matches(".*/(tt9700701_1_1|is/pocket-rangers-s1e1-\\w+)\\.mp4"));
        // Index 0 tells the player which entry of its episode list is current.
        assertEquals(0, play.getIntExtra("episode_index", -1));

        // Built from the stream host address and the IMDb id, on the same pattern as the first
        // episode's file tt9700701_1_1.
        String next = App.imdbStreamHostTv + "tt9700701_1_2.mp4";
        // The first and the next stream are both registered, since the player switches without
        // being rebuilt.
        PlayerActivity activity = play(play, first, next);
        BetterVideoPlayer player = activity.findViewById(R.id.player);
        player.getToolbar().getMenu().performIdentifierAction(R.id.action_episodes, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView list = ((EpisodeListDialog) activity.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.listview);
        // Position 1 in the player's episode grid is the second episode.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Wait.until(() -> player.getSource() != null && player.getSource().toString().equals(next));
    }

    /** Signed in to Real-Debrid: the site's hoster link of a movie and of an episode is listed unrestricted and plays. */
    @Test
    @Config(application = RealDebridSignedInApp.class)
    public void signedInToRealDebridTheHosterLinksOfAMovieAndAnEpisodePlayUnrestricted() throws Exception {
        // The same movie search as above, run under RealDebridSignedInApp.
        MovieDetailActivityIsStream detail = Robolectric.buildActivity(MovieDetailActivityIsStream.class, searchAndOpen("glass kite", 0)).setup().get();
        // The unrestricted link is added after the others, so the test waits for a source flagged
        // realDebrid.
        Wait.until(() -> detail.videoSources.stream().anyMatch(s -> s.realDebrid));
        detail.findViewById(R.id.movie_lin).performClick();
        assertPlaysRealDebrid(detail, detail.videoSources, "https://download.real-debrid.com/d/RDXQ7AB2/The.Glass.Kite.2021.1080p.WEB.mp4");

        MovieDetailActivity series = Robolectric.buildActivity(MovieDetailActivity.class, searchAndOpen("pocket rangers", 1)).setup().get();
        Wait.until(() -> ((TextView) series.findViewById(R.id.cast)).getText().length() > 0);
        series.findViewById(R.id.change_server_button_new).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Picker row 1 opens the season screen that is started here.
        SeriesActivityISStream season = Robolectric.buildActivity(SeriesActivityISStream.class, shadowOf(series).getNextStartedActivity()).setup().get();
        // Taps the second of its two episodes.
        episodes(season, 2).performItemClick(null, 1, 1);
        Wait.until(() -> season.sources.stream().anyMatch(s -> s.realDebrid));
        assertPlaysRealDebrid(season, season.sources, "https://download.real-debrid.com/d/RDKD93LM/Pocket.Rangers.S02E02.720p.mkv");
    }

    /** Picks the listed Real-Debrid source in the open sources dialog, plays it, and fetches what the player plays. */
    private static void assertPlaysRealDebrid(android.app.Activity screen, List<VideoSource> listed, String download) throws Exception {
        // Takes the first flagged source; the callers wait until one exists, so get() finds one.
        VideoSource rd = listed.stream().filter(s -> s.realDebrid).findFirst().get();
        assertEquals(download, rd.url);
        // Flagged sources carry "[RDebrid]" at the end of their label.
        assertTrue(rd.label, rd.label.endsWith("[RDebrid]"));
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // The row is located by the source's own position in the screen's list.
        click(sources.findViewById(R.id.recyclerview), listed.indexOf(rd));
        sources.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BetterVideoPlayer player = play(shadowOf(screen).getNextStartedActivity(), download).findViewById(R.id.player);
        assertEquals(download, player.getSource().toString());
        // Asks the download address itself for HTTP 200 and a video/mp4 type, so the listed link
        // must answer and not only be passed along.
        HttpURLConnection connection = (HttpURLConnection) new URL(download).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("video/mp4", connection.getContentType());
    }

    @Test
    public void anEpisodeTheStreamHostLacksListsTheEmbedsOfTheSite() {
        // Builds season 2 directly, skipping the search and the detail screen.
        SeriesActivityISStream season = season("2");
        episodes(season, 2).performItemClick(null, 0, 0);
        // The list must settle at exactly two entries, both the site's embeds, in the order
        // checked below.
        Wait.until(() -> season.sources.size() == 2);
        List<String> urls = new ArrayList<>();
        for (VideoSource s : season.sources) {
            urls.add(s.url);
        }
        // Order matters: 720p comes before 480p.
        assertEquals(List.of(FILES + "pocket-rangers-s2e1-720p.mp4", FILES + "pocket-rangers-s2e1-480p.mp4"), urls);
    }

    @Test
    public void anEpisodesLongPressShowsItsTmdbDetails() {
        SeriesActivityISStream season = season("2");
        ListView episodes = episodes(season, 2);
        // A long press on position 1, with the row's view, starts EpisodeDetailActivity for the
        // second episode.
        episodes.getOnItemLongClickListener().onItemLongClick(episodes, episodes.getChildAt(1), 1, 1);
        EpisodeDetailActivity info = Robolectric.buildActivity(EpisodeDetailActivity.class, shadowOf(season).getNextStartedActivity()).setup().get();
        // The details load asynchronously, so the title is polled before the plot is checked.
        Wait.until(() -> ((TextView) info.findViewById(R.id.episode_title)).getText().toString().equals("Thaw Trail"));
        assertEquals("Spring opens a trail nobody in the park has walked.", ((TextView) info.findViewById(R.id.episode_plot)).getText().toString());
    }
}
