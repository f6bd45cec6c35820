/*
 * Checks that PlayerActivity plays the launch URL and switches source from its quality dialog.
 * Media info of 60 s is registered for two URLs, and the activity is started with the first URL
 * plus both sources in the "uris" bundle. The test then picks the second row of the quality dialog
 * and expects the player's source to become that URL. The main looper is idled after setup and
 * after each click so posted playback and dialog work completes before the player is read.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import standin.StandInRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;

@RunWith(StandInRunner.class)
public class PlayerActivityTest {

    private static final String FIRST = "http://media.ralledex.test/movies/first-source-of-the-movie-in-high-quality-720p.mp4";
    private static final String SECOND = "http://media.ralledex.test/movies/second-source-of-the-movie-in-low-quality-360p.mp4";

    private static VideoSource source(String label, String url) {
        VideoSource s = new VideoSource();
        s.label = label;
        s.url = url;
        return s;
    }

    @Test
    public void playsTheFirstSourceAndSwitchesToThePickedOne() {
        for (String url : new String[]{FIRST, SECOND}) {
            // The media player shadow only prepares URLs it has media info for, so both sources
            // are registered before launch.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // As the detail screens start it: the chosen url, the title and the list of sources
        ArrayList<VideoSource> sources = new ArrayList<>();
        sources.add(source("720p", FIRST));
        sources.add(source("360p", SECOND));
        Movie movie = new Movie();
        movie.setTitle("Night Harbor");
        movie.setUrl("http://backend.ralledex.test/movie/7");
        Bundle uris = new Bundle();
        uris.putParcelableArrayList("sources", sources);
        Intent intent = new Intent()
                .putExtra("url", FIRST).putExtra("title", movie.getTitle()).putExtra("index", 0)
                .putExtra("movie", movie).putExtra("movie_url", movie.getUrl()).putExtra("uris", uris);

        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Runs the work posted during setup so the player's source is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        BetterVideoPlayer player = activity.findViewById(R.id.player);
        assertEquals(FIRST, player.getSource().toString());

        MenuItem quality = player.getToolbar().getMenu().findItem(R.id.action_quality);
        // The quality item is looked up first and then performed by its id, as a tap on the
        // toolbar would.
        player.getToolbar().getMenu().performIdentifierAction(quality.getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Row index 1 matches the second entry of sources, the 360p SECOND URL.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SECOND, player.getSource().toString());
    }
}
