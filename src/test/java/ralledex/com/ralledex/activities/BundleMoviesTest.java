/*
 * Covers the bundle and Solar ST movie detail screens. Each waits for its play tile's progress
 * indicator to hide, then opens a dialog that lists sources. A chosen source must start
 * PlayerActivity with the expected URL, and that player is then built and checked for its source.
 * sourcesDialog opens the dialog and waits for the list, row finds an entry by its label, and
 * plays checks the started intent and the player's source. Before each test, a setup step waits
 * until the remote config has set the backend address.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

/** Job 2 on to job 3 for the bundle / Solar ST movie servers: a search result's sources, played. */
@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class BundleMoviesTest {

    /**
     * This is the prefix of every stream URL these tests expect; each test appends the file name
     * for its title.
     */
    private static final String STREAMS = "http://media.ralledex.test/home/movies28/";

    @Before
    public void backendKnown() {
        // Without this wait, a screen built by a test could read App.backendServer before the
        // remote config has set it.
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer));
    }

    /** Taps the play tile once a source is found and waits until the sources dialog lists `count`. */
    private static RecyclerView sourcesDialog(MovieDetailPageSolarST page, int count) {
        // The tile is clicked only once its progress indicator is gone, that is, once a source has
        // been found.
        Wait.until(() -> page.findViewById(R.id.progress_play).getVisibility() == View.GONE);
        page.findViewById(R.id.movie_lin).performClick();
        // getLatestDialog returns the most recent dialog, so this must run right after the click
        // and before any other dialog appears.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        Wait.until(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The row of the dialog's list labelled `label`. */
    private static View row(RecyclerView list, String label) {
        // A fresh view holder is created and bound for each position. Matching therefore works
        // even when the dialog's list has laid out no rows, and the returned view carries the
        // listeners the adapter installs.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(new FrameLayout(list.getContext()), 0);
            list.getAdapter().onBindViewHolder(row, i);
            if (((TextView) row.itemView.findViewById(R.id.label_text_view)).getText().toString().equals(label)) {
                return row.itemView;
            }
        }
        // This is reached only when no row's label matches, and it fails with the missing label.
        throw new AssertionError("no source " + label);
    }

    /** The player the detail screen started plays `url`. */
    private static void plays(Intent play, String url) {
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("url"));
        // The URL is registered before the player is built, so the shadow media player knows it as
        // a 60-second source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        // Idling runs the posted work, so the player has set its source before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, ((BetterVideoPlayer) player.findViewById(R.id.player)).getSource().toString());
    }

    @Test
    public void aSolarMoviesTitlePlaysFromTheDetailScreensPlayTile() {
        Intent intent = new Intent(App.getInstance(), MovieDetailActivity.class);
        intent.putExtra("movie", MovieDetailActivityTest.result("solar_movies", "sm611", "Copper Meadow", "2017"));
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        // The generic detail screen's play tile must route a solar_movies title to
        // MovieDetailActivityBundle; only the class of the started screen is checked before it is
        // built.
        detail.findViewById(R.id.movie_lin).performClick();
        Intent bundle = shadowOf(detail).getNextStartedActivity();
        assertEquals(MovieDetailActivityBundle.class.getName(), bundle.getComponent().getClassName());

        // OMDb gives the IMDb id; the stream host has the title in HD and 720p
        MovieDetailActivityBundle page = Robolectric.buildActivity(MovieDetailActivityBundle.class, bundle).setup().get();
        RecyclerView list = sourcesDialog(page, 2);
        row(list, "1080p HDSTREAM - [FCDN][HD]").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        plays(shadowOf(page).getNextStartedActivity(), STREAMS + "tt9600611_hd.mp4");
    }

    @Test
    public void aSolarStMoviesSearchResultPlaysFromItsDetailPage() {
        Intent intent = new Intent(App.getInstance(), MovieDetailPageSolarST.class);
        intent.putExtra("movie", MovieDetailActivityTest.result("solar_st_movies", "st401", "Harbor Lights", "2015"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MovieDetailPageSolarST page = Robolectric.buildActivity(MovieDetailPageSolarST.class, intent).setup().get();
        // A long press on a source plays it at once
        row(sourcesDialog(page, 2), "720p HDSTREAM - [FCDN]").performLongClick();
        // Here the long press alone starts the player, with no further dialog pressed.
        plays(shadowOf(page).getNextStartedActivity(), STREAMS + "tt9100101.mp4");
    }

    @Test
    public void theOtherServersListOpensOneScreenForAnIsMoviesCopy() {
        Intent intent = new Intent(App.getInstance(), MovieDetailActivityBundle.class);
        intent.putExtra("movie", MovieDetailActivityTest.result("solar_movies", "sm611", "Copper Meadow", "2017"));
        MovieDetailActivityBundle page = Robolectric.buildActivity(MovieDetailActivityBundle.class, intent).setup().get();
        // This button opens SearchResultsAllServers for the same title; exactly one other server
        // is expected to hold a copy.
        page.findViewById(R.id.change_server_button_new).performClick();
        SearchResultsAllServers servers = Robolectric.buildActivity(SearchResultsAllServers.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView list = servers.findViewById(R.id.recyclerview);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder card = list.getAdapter().onCreateViewHolder(new FrameLayout(servers), 0);
        list.getAdapter().onBindViewHolder(card, 0);
        card.itemView.performClick();
        assertEquals(MovieDetailActivityIsStream.class.getName(), shadowOf(servers).getNextStartedActivity().getComponent().getClassName());
        // A second getNextStartedActivity returning null proves the card click started exactly one
        // screen.
        assertNull(shadowOf(servers).getNextStartedActivity());
    }
}
