/*
 * Exercises the hdo.to movie and series screens, starting from the main search or from the
 * other-servers list, and goes through to playback. Tests first wait for the backend address and
 * register the expected stream files with the shadow media player. They then step from screen to
 * screen, building each next activity from the intent the previous one started. waitFor advances
 * the main looper's clock half a second per poll, because these screens ask the page for episodes
 * and sources after delays. harborWatchEpisodes is shared by two tests and returns the season
 * screen with its two episodes loaded.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adapters.FragmentTitlePagerAdapter;
import dialogs.EpisodeListDialog;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

/** The hdo.to screens: a movie and a series found by the search play in their players. */
@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class HdoScreensTest {

    /**
     * Prefix of the stream files; each test appends the file it expects to play.
     */
    private static final String FILES = "http://media.ralledex.test/files/";

    @Before
    public void remoteConfig() {
        // The screens build their requests from the backend address, so tests wait until the
        // remote config has set it.
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer));
    }

    /** Waits with the clock running: the screens ask the page for episodes and sources seconds apart. */
    private static void waitFor(BooleanSupplier condition) {
        Wait.until(() -> {
            // idleFor moves the paused main looper clock on by 500 ms, so delayed main-thread work
            // can run between checks; polling alone would not advance it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    private static void playable(String url) {
        // Without this the shadow media player cannot prepare the URL. Each file gets a duration
        // of 90000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90000, 0));
    }

    /** Taps the card at this position of a list of titles. */
    private static void tap(RecyclerView list, int position) {
        // The holder is created with a fresh FrameLayout as parent, not the list itself, and view
        // type 0 is assumed for every card.
        RecyclerView.ViewHolder card = list.getAdapter().onCreateViewHolder(new FrameLayout(list.getContext()), 0);
        list.getAdapter().onBindViewHolder(card, position);
        card.itemView.performClick();
    }

    @Test
    public void aMovieFoundByTheSearchListsItsSourcesAndPlaysOne() {
        String stream = FILES + "glass-meridian-1080p.mp4";
        playable(stream);
        // Built with no intent, as on a plain launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("glass meridian", true);
        // Submitting the query starts SearchResultsActivity, whose intent is read from the main
        // screen's shadow.
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = results.findViewById(R.id.htab_viewpager);
        // The pager's adapter is set only once the search results have arrived.
        Wait.until(() -> pager.getAdapter() != null);
        // Item 0 is the first tab; tapping its first card is expected to open the hdo movie
        // screen.
        tap(((FragmentTitlePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerview), 0);
        Intent open = shadowOf(results).getNextStartedActivity();
        assertEquals(MovieDetailActivityHDO.class.getName(), open.getComponent().getClassName());

        // the page's three links: two through a token to their files, one embed page
        MovieDetailActivityHDO detail = Robolectric.buildActivity(MovieDetailActivityHDO.class, open).setup().get();
        // The sources are asked for on a delay, so the clock must advance while this waits for all
        // three.
        waitFor(() -> detail.sources.size() == 3);
        // movie_lin opens the sources dialog; idling lets it show before it is read as the latest
        // dialog.
        detail.findViewById(R.id.movie_lin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        // Finds the expected stream's row by comparing URLs in list order; if none matches, get
        // runs past the end and the test fails.
        int row = 0;
        while (!detail.sources.get(row).url.equals(stream)) {
            row++;
        }
        RecyclerView.ViewHolder source = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(source, row);
        source.itemView.performClick();
        // After the row is selected, the negative button acts as Play and starts the player.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(stream, play.getStringExtra("url"));

        BetterVideoPlayer video = Robolectric.buildActivity(PlayerActivity.class, play).setup().get().findViewById(R.id.player);
        // Playing is checked first, and only then which source was taken.
        Wait.until(video::isPlaying);
        assertEquals(stream, video.getSource().toString());
    }

    /**
     * The episodes screen of Harbor Watch on hdo.to, reached as a person does: the series screen of a
     * search result (yes_series) offers the other servers for its season; the hdo copy opens its details.
     */
    private static SeriesActivityHDO harborWatchEpisodes() {
        // The same extras a series screen passes: its image, its own server, the title as query
        // and an empty season.
        Intent others = new Intent(App.getInstance(), SearchResultsAllServersSeries.class).putExtra("img_url", "http://images.ralledex.test/ys201.jpg")
                .putExtra("server", "yes_series").putExtra("query", "Harbor Watch").putExtra("season", "");
        SearchResultsAllServersSeries servers = Robolectric.buildActivity(SearchResultsAllServersSeries.class, others).setup().get();
        RecyclerView list = servers.findViewById(R.id.recyclerview);
        // One result is expected, the hdo copy of the series.
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        tap(list, 0);
        // The tapped card opens the generic detail screen for that copy.
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, shadowOf(servers).getNextStartedActivity()).setup().get();
        // The season count appears once the details have loaded, so the tap waits for it.
        Wait.until(() -> ((TextView) detail.findViewById(R.id.total_seasons)).getText().toString().equals("Total Seasons: 2"));
        detail.findViewById(R.id.movie_lin).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(SeriesActivityHDO.class.getName(), open.getComponent().getClassName());

        SeriesActivityHDO series = Robolectric.buildActivity(SeriesActivityHDO.class, open).setup().get();
        ListView episodes = series.findViewById(R.id.listview);
        // The episodes are fetched after a delay, hence waitFor; season 1 lists two.
        waitFor(() -> episodes.getAdapter().getCount() == 2);
        // The action bar title joins the series name and the season.
        assertEquals("Harbor Watch - Season 1", series.getSupportActionBar().getTitle().toString());
        assertEquals("Episode 2: Fog Bank", episodes.getAdapter().getItem(1).toString());
        return series;
    }

    @Test
    public void aSeriesFromTheOtherServersListPlaysAnEpisodeThenTheNextOne() {
        // Both files are registered up front, because the player moves to the second one without
        // being rebuilt.
        String first = FILES + "harbor-watch-s1e1.mp4", second = FILES + "harbor-watch-s1e2.mp4";
        playable(first);
        playable(second);
        SeriesActivityHDO series = harborWatchEpisodes();
        ((ListView) series.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Intent play = shadowOf(series).getNextStartedActivity();
        // An episode tap goes straight to PlayerPageSeriesHDO, with no sources dialog.
        assertEquals(PlayerPageSeriesHDO.class.getName(), play.getComponent().getClassName());

        PlayerPageSeriesHDO player = Robolectric.buildActivity(PlayerPageSeriesHDO.class, play).setup().get();
        BetterVideoPlayer video = player.findViewById(R.id.player);
        // The clock has to run while the player resolves the episode's stream.
        waitFor(video::isPlaying);
        assertEquals(first, video.getSource().toString());

        // The Episodes menu item shows EpisodeListDialog as a fragment; idling commits the
        // transaction before it is read as the first fragment.
        video.getToolbar().getMenu().performIdentifierAction(R.id.action_episodes, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = ((EpisodeListDialog) player.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.listview);
        // Position 1 is the second episode; the same player view must move to its file.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        waitFor(() -> video.isPlaying() && video.getSource().toString().equals(second));
    }

    @Test
    public void anEpisodesLongPressShowsItsDetailsFromTmdb() {
        SeriesActivityHDO series = harborWatchEpisodes();
        ListView episodes = series.findViewById(R.id.listview);
        // The listener is called directly with a null view; position 1 is Fog Bank, and the press
        // starts EpisodeDetailActivity.
        episodes.getOnItemLongClickListener().onItemLongClick(episodes, null, 1, 1);
        EpisodeDetailActivity info = Robolectric.buildActivity(EpisodeDetailActivity.class, shadowOf(series).getNextStartedActivity()).setup().get();
        // The details come from the lookup after a delay, so the title is polled before the date
        // is checked.
        Wait.until(() -> ((TextView) info.findViewById(R.id.episode_title)).getText().toString().equals("Fog Bank"));
        assertEquals("Aired on 2016-09-16", ((TextView) info.findViewById(R.id.episode_date)).getText().toString());
    }
}
