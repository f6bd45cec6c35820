/*
 * Robolectric tests of WWEDetailsActivity, opened with the url, title and poster extras that
 * open() builds from a slug; PlayerActivityWWETest reuses open() too. Once the screen has read the
 * show page, it does one of three things. With several parts it fills its grid and waits for a
 * pick. With a single part it starts PlayerActivityWWE itself and finishes. When the page holds no
 * show it shows a toast and starts nothing.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class WWEDetailsActivityTest {

    /** As the WWE lists open a show. */
    static WWEDetailsActivity open(String slug, String title) {
        // The url ends with a slash after the slug. The player's movie_url drops that slash and
        // appends the part number, so part 2 ends in "/2".
        Intent intent = new Intent().putExtra("url", "https://123wwe.com/" + slug + "/").putExtra("title", title)
                .putExtra("poster", "http://images.ralledex.test/wwe/" + slug + ".jpg");
        return Robolectric.buildActivity(WWEDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void listsThePartsOfTheShowPageAndOpensThePickedOne() {
        WWEDetailsActivity activity = open("monday-night-brawl-2026-12-14", "Monday Night Brawl 14 December 2026");
        GridView grid = activity.findViewById(R.id.listview);
        // Parts load asynchronously, so the test waits for all three entries before reading them.
        Wait.until(() -> grid.getAdapter().getCount() == 3);
        assertEquals("Monday Night Brawl 14 December 2026", ((TextView) activity.findViewById(R.id.series_title_text)).getText().toString());
        // Grid items are the labels themselves, "PART n" with n counted from 1, so position 2
        // holds "PART 3".
        assertEquals("PART 3", grid.getAdapter().getItem(2));

        // Position 1 is the second entry, so the player intent carries part 2 and size 3.
        grid.performItemClick(null, 1, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivityWWE.class.getName(), player.getComponent().getClassName());
        assertEquals("40117", player.getStringExtra("id"));
        assertEquals(2, player.getIntExtra("part", 0));
        assertEquals(3, player.getIntExtra("size", 0));
        // its resume position is kept under the show's address and the part number
        assertEquals("https://123wwe.com/monday-night-brawl-2026-12-14/2", player.getStringExtra("movie_url"));
    }

    @Test
    public void aShowInOnePartOpensThePlayerAtOnce() {
        WWEDetailsActivity activity = open("legends-of-the-cage-the-kings-return", "Legends of the Cage: The King's Return");
        // With a single part the screen finishes after starting the player, so once isFinishing is
        // true the started intent is there to read.
        Wait.until(activity::isFinishing);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("39871", player.getStringExtra("id"));
        assertEquals(1, player.getIntExtra("size", 0));
    }

    @Test
    public void aPageWithoutShowSaysItIsNotAvailable() {
        WWEDetailsActivity activity = open("no-such-show", "Nothing");
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.show_not_avail_label), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) activity.findViewById(R.id.listview)).getAdapter().getCount());
        // A null next intent proves no player was started, so the empty grid is the only outcome.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
