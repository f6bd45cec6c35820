/*
 * One Robolectric test of OLDPlayerActivityCartoon. It registers media info for the first
 * episode's file so ShadowMediaPlayer can prepare and play it, then builds the extras
 * CartoonDetailActivity would send for episode 1 and checks that BetterVideoPlayer plays that URL.
 * It then calls playEpisode(1) and checks the URL loaded by the WebView inside the XWalkView.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xwalk.core.XWalkView;

import java.util.ArrayList;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Cartoon;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class OLDPlayerActivityCartoonTest {

    /**
     * The same string is the first episode's URL, the "url" extra and the registered data source,
     * so ShadowMediaPlayer's lookup matches only while the three stay equal.
     */
    private static final String FIRST = "http://media.ralledex.test/files/paper-lanterns-1080p.mp4";

    @Test
    public void playsTheCartoonEpisodeItIsGivenAndLoadsThePickedEpisodesPage() {
        // MediaInfo(90000, 0) gives a 90,000 ms duration and no preparation delay, so the player
        // can start as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST), new ShadowMediaPlayer.MediaInfo(90000, 0));
        Cartoon cartoon = new Cartoon();
        cartoon.title = "Paper Lanterns";
        cartoon.url = "http://backend.ralledex.test/cartoon/paper-lanterns";
        cartoon.imageUrl = "http://images.ralledex.test/paper-lanterns.jpg";
        cartoon.server = "cartoon";
        ArrayList<Episode> episodes = new ArrayList<>();
        // Each row is {title, url}. Episode 2's URL is a page address rather than a media file,
        // and it is the URL the web view is expected to load.
        for (String[] e : new String[][]{{"1", FIRST}, {"2", "http://backend.ralledex.test/cartoon/paper-lanterns/2"}}) {
            Episode episode = new Episode();
            episode.title = e[0];
            episode.url = e[1];
            episodes.add(episode);
        }
        // as CartoonDetailActivity starts it for the first episode
        Intent intent = new Intent().putExtra("url", FIRST).putExtra("img_url", cartoon.imageUrl)
                .putExtra("movie", cartoon.toMovie()).putExtra("episode_index", 0)
                .putParcelableArrayListExtra("episodes", episodes).putExtra("title", "Paper Lanterns - episode 1")
                .putExtra("episode", "1").putExtra("title_simple", cartoon.title);
        OLDPlayerActivityCartoon activity = Robolectric.buildActivity(OLDPlayerActivityCartoon.class, intent).setup().get();
        BetterVideoPlayer player = activity.findViewById(R.id.player);
        // Preparation is asynchronous, so the test waits for isPlaying before reading the player's
        // source.
        Wait.until(() -> player.isPlaying());
        assertEquals(FIRST, player.getSource().toString());

        // its episode sheet asks for the second episode: the hidden web view opens that episode's
        // page, whose scripts would give the stream (they do not run here)
        activity.playEpisode(1);
        // Idling runs the load that playEpisode posts. The cast relies on the XWalkView's first
        // child being a WebView, whose shadow records the last loaded URL.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) ((XWalkView) activity.findViewById(R.id.webview)).getChildAt(0);
        assertEquals(episodes.get(1).url, shadowOf(page).getLastLoadedUrl());
    }
}
