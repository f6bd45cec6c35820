/*
 * Drives each anime catalogue from its list screen, through the detail screen's episode grid, to
 * the player. Every screen is built by hand from the intent the previous one recorded as started.
 * Wait.until polls while background loads fill the lists, and the main looper is advanced
 * explicitly where a screen acts on a timer.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

/** Job 6: the episodes of both anime catalogues, from their detail screens to the player. */
@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class AnimePlayTest {

    @Test
    public void anEpisodeOfTheFirstCataloguePlaysTheSitesStreamOfThatEpisode() {
        // The test waits for at least 12 titles rather than an exact count, because tapping index
        // 0 only needs the first row to be present.
        AnimesListActivity list = Robolectric.buildActivity(AnimesListActivity.class, AnimeListTest.mainEntry(R.string.anime_label)).setup().get();
        Wait.until(() -> list.animes.size() >= 12);
        AnimeDetailTest.tap(list.recyclerView, 0, false);
        AnimeDetailActivity page = Robolectric.buildActivity(AnimeDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        GridView episodes = page.findViewById(R.id.listview);
        Wait.until(() -> episodes.getAdapter().getCount() == 12);

        // The click passes null as the view, so the grid's listener has to work from the position
        // and id alone; position 4 is the fifth episode.
        episodes.performItemClick(null, 4, 4);
        Intent play = shadowOf(page).getNextStartedActivity();
        String stream = "https://xmovies8.es/stream/1001-35-5/1.mp4";
        // The stream is registered with ShadowMediaPlayer before the player is built, so the
        // shadow media player has media info for it: 60000 ms long and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayerActivityAnime player = Robolectric.buildActivity(PlayerActivityAnime.class, play).setup().get();
        // the player asks for the episode's sources a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BetterVideoPlayer video = player.findViewById(R.id.player);
        // The source is set only after the delayed request completes, so the test polls instead of
        // asserting straight after idling.
        Wait.until(() -> video.getSource() != null);
        assertEquals(stream, video.getSource().toString());
    }

    @Test
    public void theSecondCataloguesListStaysAfterTheTimerAndAnEpisodeOpensThePlayer() {
        AnimeListActivityKiss list = Robolectric.buildActivity(AnimeListActivityKiss.class, AnimeListTest.mainEntry(R.string.anime_kiss_label)).setup().get();
        Wait.until(() -> list.animes.size() >= 12);
        AnimeDetailTest.tap(list.recyclerView, 0, false);
        AnimeDetailActivityKiss page = Robolectric.buildActivity(AnimeDetailActivityKiss.class, shadowOf(list).getNextStartedActivity()).setup().get();
        GridView episodes = page.findViewById(R.id.listview);
        Wait.until(() -> episodes.getAdapter().getCount() == 12);
        // 8 s after the load the screen reads the page again, which has moved on to the fallback page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The count is still exactly 12 after the timer, so the second read must neither empty the
        // grid nor add its episodes again.
        assertEquals(12, episodes.getAdapter().getCount());

        // Position 1 is the second episode. The test checks only the URL extra the detail screen
        // hands to the Kiss player, not playback.
        episodes.performItemClick(null, 1, 1);
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivityAnimeKiss.class.getName(), play.getComponent().getClassName());
        assertEquals("http://backend.ralledex.test/kissanime/Anime/starfall-academy/Episode-002?id=1001002", play.getStringExtra("url"));
    }
}
