/*
 * Covers XMovies playback. MovieDetailPageXMovies collects a movie's sources and sends the picked
 * one to PlayerActivity. SeriesActivityXSeries and XMoviesSeriesActivity list a series' episodes
 * and hand them to PlayerActivityXSeries. stream() registers a URL with ShadowMediaPlayer so that
 * a player can prepare it, and playing() polls until the player's source equals that URL.
 * seriesScreen() goes through MovieDetailActivity's play click to get the intent a found series
 * opens. Every test first waits for App.backendServer to equal the test backend before opening any
 * screen.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialogs.EpisodeListDialog;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

/** Jobs 2 and 3 on the XMovies sources: a title found by the search plays in its player. */
@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class XMoviesTest {

    /**
     * Prefix shared by every source URL that stream() registers.
     */
    private static final String STREAMS = "https://xmovies8.es/stream/";

    @Before
    public void backendKnown() {
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs through resume, so loading started in onCreate is already under way when
        // this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The series screen that the detail screen's play opens for a series found by the search. */
    private static Intent seriesScreen(String server, String id, String title) {
        MovieDetailActivity detail = open(MovieDetailActivity.class,
                new Intent().putExtra("movie", MovieDetailActivityTest.result(server, id, title, "2018")));
        // The play entry starts the series screen; its intent is returned without being run, so
        // callers can check the target class first.
        detail.findViewById(R.id.movie_lin).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    /** The stand-in's streams play for a minute. */
    private static String stream(String path) {
        // MediaInfo takes a duration in ms and a preparation delay. Registration must happen
        // before a player sets this URL as its source, so the shadow has media info for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAMS + path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return STREAMS + path;
    }

    /**
     * The URLs are kept in detail.sources order, and the test uses their indexes as rdRecycler
     * adapter positions.
     */
    private static List<String> urls(MovieDetailPageXMovies detail) {
        List<String> urls = new ArrayList<>();
        for (VideoSource source : detail.sources) {
            urls.add(source.url);
        }
        return urls;
    }

    private static void playing(BetterVideoPlayer video, String url) {
        // The player's source is compared by its string form, so the URL must match exactly,
        // including the path.
        Wait.until(() -> video.getSource() != null && video.getSource().toString().equals(url));
    }

    @Test
    public void aMovieListsTheSitesSourcesAndPlaysThePickedOne() {
        MovieDetailPageXMovies detail = open(MovieDetailPageXMovies.class,
                new Intent().putExtra("movie", MovieDetailActivityTest.result("xmovies_new", "xm601", "Copper Meridian", "2017")));
        // the first ask names the site's first server, the second (retry) its other one
        String first = stream("960601/1.mp4"), second = stream("960601/2.mp4");
        // The first server's source arrives before the retry adds the second, so the wait is for
        // both.
        Wait.until(() -> urls(detail).containsAll(Arrays.asList(first, second)));
        detail.findViewById(R.id.movie_lin).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView.Adapter rows = detail.rdRecycler.getAdapter();
        // A holder is created and bound by hand at the second URL's index instead of being read
        // from the dialog's layout, so the click does not depend on the list being laid out.
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(new FrameLayout(detail), 0);
        rows.onBindViewHolder(row, urls(detail).indexOf(second));
        row.itemView.performClick();
        // After a row is picked, the dialog's negative button leads to the PlayerActivity intent
        // checked below.
        sources.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(second, play.getStringExtra("url"));
        playing(open(PlayerActivity.class, play).findViewById(R.id.player), second);
    }

    @Test
    public void aSeriesListsItsEpisodesAndThePlayersListPlaysTheNextOne() {
        Intent screen = seriesScreen("xseries_new", "xs701", "Salt Road");
        assertEquals(SeriesActivityXSeries.class.getName(), screen.getComponent().getClassName());
        SeriesActivityXSeries series = open(SeriesActivityXSeries.class, screen);
        ListView episodes = series.findViewById(R.id.listview);
        Wait.until(() -> episodes.getAdapter().getCount() == 3);
        // Positions start at 0, so item 1 is labelled "Episode 02".
        assertEquals("Episode 02", episodes.getAdapter().getItem(1).toString());

        // Clicking position 1 picks the second episode; its streams are registered after the
        // intent is taken and before the player opens.
        episodes.performItemClick(null, 1, 1);
        Intent play = shadowOf(series).getNextStartedActivity();
        String second = stream("xs701-1-2/1.mp4"), third = stream("xs701-1-3/1.mp4");
        PlayerActivityXSeries player = open(PlayerActivityXSeries.class, play);
        BetterVideoPlayer video = player.findViewById(R.id.player);
        // the player asks for the episode's sources a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        playing(video, second);
        // the player's second ask (its retry) lists the other server too, a moment later
        Wait.until(() -> player.videoSources.size() == 2);

        // The episodes menu action shows an EpisodeListDialog as the player's first fragment;
        // idling lets that transaction commit.
        video.getToolbar().getMenu().performIdentifierAction(R.id.action_episodes, 0);
        shadowOf(Looper.getMainLooper()).idle();
        EpisodeListDialog sheet = (EpisodeListDialog) player.getSupportFragmentManager().getFragments().get(0);
        GridView list = sheet.getDialog().findViewById(R.id.listview);
        // getView makes a view for position 2, the third episode, and the click switches the
        // player to the third stream.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        playing(video, third);
    }

    @Test
    public void anXMoviesSeriesOpensItsEpisodeListWhoseEpisodesGoToThePlayer() {
        Intent screen = seriesScreen("xmovies_series", "xs801", "Glass Archive");
        assertEquals(XMoviesSeriesActivity.class.getName(), screen.getComponent().getClassName());
        XMoviesSeriesActivity series = open(XMoviesSeriesActivity.class, screen);
        ListView episodes = series.findViewById(R.id.listview);
        Wait.until(() -> episodes.getAdapter().getCount() == 3);

        episodes.performItemClick(null, 0, 0);
        Intent play = shadowOf(series).getNextStartedActivity();
        assertEquals(PlayerActivityXSeries.class.getName(), play.getComponent().getClassName());
        // episode_index indexes the "server0" list; clicking position 0 must send the episode
        // whose serverId is xs801-1-1.
        ArrayList<Episode> sent = play.getParcelableArrayListExtra("server0");
        assertEquals("xs801-1-1", sent.get(play.getIntExtra("episode_index", -1)).serverId);
    }
}
