/*
 * Drives the FMovies and Flenix detail, series and player screens from a search result through to
 * playback. Each test waits for a screen's source list to fill and opens the sources dialog. play
 * then picks one row and presses Play, and the test follows the started intent into a player.
 * plays waits there until BetterVideoPlayer has taken the expected file. remoteConfig runs first:
 * it waits for the remote addresses and registers every stream file with the shadow media player.
 * subtitle reads the App's shared subtitle list, so the series test can check that it holds a
 * single entry after each episode.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xwalk.core.XWalkView;

import java.util.ArrayList;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

/** The FMovies / Flenix sites: a title found by the search plays in its player, with its subtitles. */
@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class FMoviesScreensTest {

    /**
     * Embed page prefix; a title's id is appended, as in EMBED + "fm601".
     */
    private static final String EMBED = "http://vidstream.ralledex.test/streaming.php?id=";
    /**
     * Files prefix; a key plus ".mp4" gives the stream the player is expected to end on.
     */
    private static final String FILES = "http://vidstream.ralledex.test/files/";

    @Before
    public void remoteConfig() {
        // Screens read these two addresses, so no test starts before the remote config has set
        // them.
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer) && "http://flix.ralledex.test/".equals(App.flenixBaseUrl));
        // One key for each stream played below; the two series keys belong to the first and second
        // episodes played in the series test.
        for (String key : new String[]{"fm601", "fx621", "fs631-1-1", "fs631-1-2"}) {
            // The shadow media player can prepare only data sources it knows. MediaInfo(120000, 0)
            // gives each file a 120000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + key + ".mp4"), new ShadowMediaPlayer.MediaInfo(120000, 0));
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent searchResult(String server, String id, String title, String year) {
        // Puts the Movie built by MovieDetailActivityTest.result under the "movie" extra that the
        // detail screens read.
        return new Intent().putExtra("movie", MovieDetailActivityTest.result(server, id, title, year));
    }

    /** Picks the source with this address in the open sources dialog and presses Play; the player it starts. */
    private static Intent play(Activity screen, ArrayList<VideoSource> sources, String url) {
        // Precondition: the screen has already shown its sources dialog, which is read here as the
        // latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        // The row is created and bound by hand at the index of the wanted source. indexOf relies
        // on VideoSource equality treating the probe, which carries only the address, as equal to
        // the listed source.
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(row, sources.indexOf(PlayerActivityFSeriesTest.source(null, url)));
        row.itemView.performClick();
        // Clicking the row selects the source; the negative button then serves as Play.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the posted work that starts the player, so
        // getNextStartedActivity can see its intent.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static BetterVideoPlayer plays(Activity player, String stream) {
        BetterVideoPlayer video = player.findViewById(R.id.player);
        // The player sets its source asynchronously, so this polls until the source equals the
        // expected stream; the view is returned for further steps.
        Wait.until(() -> video.getSource() != null && video.getSource().toString().equals(stream));
        return video;
    }

    @Test
    public void anFMoviesMovieListsTheSitesServerAndPlaysItsStream() {
        MovieDetailFMovies detail = open(MovieDetailFMovies.class, searchResult("fmovies_io", "fm601", "Copper Meridian", "2017"));
        // The detail screen fills sources in the background, so the button is tapped only once the
        // site's embed is listed.
        Wait.until(() -> detail.sources.contains(PlayerActivityFSeriesTest.source(null, EMBED + "fm601")));
        detail.findViewById(R.id.movie_lin).performClick();
        // The player receives the embed page, not the file; the last line checks that the player
        // itself arrives at fm601.mp4.
        Intent player = play(detail, detail.sources, EMBED + "fm601");
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(EMBED + "fm601", player.getStringExtra("url"));
        plays(open(PlayerActivity.class, player), FILES + "fm601.mp4");
    }

    @Test
    public void anFMoviesMovieOnTheDetailScreenOpensItsPageInTheWebPlayer() {
        // Given an fmovies_io result, the generic detail screen starts the web player with the
        // site's watch page instead of showing a sources dialog.
        MovieDetailActivity detail = open(MovieDetailActivity.class, searchResult("fmovies_io", "fm601", "Copper Meridian", "2017"));
        detail.findViewById(R.id.movie_lin).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebPlayerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://flix.ralledex.test/watch/fm601", web.getStringExtra("url"));
        // The XWalkView's first child is taken as the WebView, so the loaded URL can be read
        // through its shadow.
        WebView page = (WebView) ((XWalkView) open(WebPlayerActivity.class, web).findViewById(R.id.webview)).getChildAt(0);
        assertEquals("http://flix.ralledex.test/watch/fm601", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aFlenixMovieGetsItsStreamFromThePagesRequestAndPlaysIt() {
        String stream = FILES + "fx621.mp4";
        MovieDetailActivityFlenix detail = open(MovieDetailActivityFlenix.class, searchResult("flenix", "fx621", "Velvet Lantern", "2012"));
        // For Flenix the listed source is already the file address, so the same string is both the
        // row picked and the stream played.
        Wait.until(() -> detail.videoSources.contains(PlayerActivityFSeriesTest.source(null, stream)));
        detail.findViewById(R.id.movie_lin).performClick();
        Intent player = play(detail, detail.videoSources, stream);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        plays(open(PlayerActivity.class, player), stream);
    }

    @Test
    public void anFMoviesSeriesEpisodePlaysAndThePlayersEpisodeListPlaysTheNext() {
        // A series result goes through the generic detail screen, which is expected to start
        // SeriesActivityFmovies.
        MovieDetailActivity detail = open(MovieDetailActivity.class, searchResult("fmovies_series_io", "fs631", "Ember Hollow", "2018"));
        detail.findViewById(R.id.movie_lin).performClick();
        SeriesActivityFmovies series = open(SeriesActivityFmovies.class, shadowOf(detail).getNextStartedActivity());
        ListView episodes = series.findViewById(R.id.listview);
        // Waits until the adapter exists and holds the three episodes of the page.
        Wait.until(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 3);
        assertEquals("Episode 1: The Warm Ground", episodes.getAdapter().getItem(0).toString());

        // Tapping the first episode makes the screen load that episode's sources into
        // series.sources.
        episodes.performItemClick(null, 0, 0);
        Wait.until(() -> series.sources.contains(PlayerActivityFSeriesTest.source(null, EMBED + "fs631-1-1")));
        Intent player = play(series, series.sources, EMBED + "fs631-1-1");
        assertEquals(PlayerActivityFSeries.class.getName(), player.getComponent().getClassName());
        PlayerActivityFSeries activity = open(PlayerActivityFSeries.class, player);
        BetterVideoPlayer video = plays(activity, FILES + "fs631-1-1.mp4");
        // The subtitle arrives after playback starts, so this polls the shared list for the first
        // episode's file.
        Wait.until(() -> subtitle("Ember.Hollow.S01E01.720p.WEB.srt"));

        // the next episode's subtitle search, the second in this run, finds its subtitle too
        PlayerActivityFSeriesTest.pickEpisode(activity, video, 1);
        // The same player view must switch to the second file after the pick from the player's
        // episode list.
        plays(activity, FILES + "fs631-1-2.mp4");
        Wait.until(() -> subtitle("Ember.Hollow.S01E02.720p.WEB.srt"));
    }

    @Test
    public void afterARotationATappedSeriesEpisodeStillListsItsSources() {
        MovieDetailActivity detail = open(MovieDetailActivity.class, searchResult("fmovies_series_io", "fs631", "Ember Hollow", "2018"));
        detail.findViewById(R.id.movie_lin).performClick();
        // The controller is kept so that the activity can be recreated as on a rotation.
        ActivityController<SeriesActivityFmovies> controller = Robolectric.buildActivity(SeriesActivityFmovies.class, shadowOf(detail).getNextStartedActivity()).setup();
        // Waiting for the three episodes means the rotation happens only after the list has
        // loaded.
        Wait.until(() -> controller.get().episodes.size() == 3);
        // recreate() destroys the activity and rebuilds it from its saved state; the tap below
        // goes to the new instance, which must still list sources.
        SeriesActivityFmovies series = controller.recreate().get();
        ((ListView) series.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Wait.until(() -> series.sources.contains(PlayerActivityFSeriesTest.source(null, EMBED + "fs631-1-1")));
    }

    private static boolean subtitle(String fileName) {
        // Exactly one entry is required, so a first episode's subtitle left beside the second one
        // fails the check.
        return App.getInstance().subtitles.size() == 1 && App.getInstance().subtitles.get(0).fileName.equals(fileName);
    }
}
