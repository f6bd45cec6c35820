/*
 * Builds an EpisodeDetailActivity from the same extras a series screen sends on a long press, then
 * waits for the screen to fill its text views from the episode lookup. The open helper creates the
 * activity, and text reads the text of one view. The single test waits for the title first, then
 * checks the air date, plot, stars and crew lines.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import standin.StandInRunner;

/** Job 5: episode info from TMDB, opened with the extras a series screen puts on a long press. */
@RunWith(StandInRunner.class)
public class EpisodeDetailActivityTest {

    private static EpisodeDetailActivity open(String imdb, String season, String episode) {
        Intent intent = new Intent(App.getInstance(), EpisodeDetailActivity.class);
        intent.putExtra("season", season);
        intent.putExtra("episode_number", episode);
        intent.putExtra("poster", "http://images.ralledex.test/images_new/yes_series/ys201.jpg");
        intent.putExtra("imdb", imdb);
        // setup() takes the activity through create, start and resume, so the screen has already
        // begun its lookup when it is returned.
        return Robolectric.buildActivity(EpisodeDetailActivity.class, intent).setup().get();
    }

    private static String text(EpisodeDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEpisodeFoundThroughTheImdbId() {
        EpisodeDetailActivity episode = open("tt9200201", "1", "1");
        // The title appears only once the lookup answers, so the test polls for it; the other
        // fields are then expected to be set already.
        Wait.until(() -> text(episode, R.id.episode_title).equals("Low Tide"));
        assertEquals("Aired on 2016-09-09", text(episode, R.id.episode_date));
        assertEquals("The unit pulls a stranger from the ice and finds a map in his coat.", text(episode, R.id.episode_plot));
        assertEquals("Vera Lind", text(episode, R.id.episode_stars));
        assertEquals("Director: Ola Brandt, Writer: Rhea Castel", text(episode, R.id.episode_crew));
    }
}
