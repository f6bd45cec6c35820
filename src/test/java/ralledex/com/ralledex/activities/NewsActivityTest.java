/*
 * Robolectric tests of NewsActivity's three ViewPager tabs, which hold movie news, series news and
 * trailers, opened as the main screen opens it. Each test selects a tab, waits until that tab's
 * RecyclerView holds the expected number of backend items, checks row texts and checks what a
 * click starts. The error test takes the backend host down with StandIn.takeDown and restores it
 * in a finally block, so later tests see the server again even if an assertion fails.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import standin.StandIn;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class NewsActivityTest {

    private static NewsActivity open() {
        // Starts NewsActivity with the intent that Screens.fromMainScreen gives for the news
        // label.
        return Robolectric.buildActivity(NewsActivity.class, Screens.fromMainScreen(R.string.news_label)).setup().get();
    }

    /** The news list of tab `tab` once it holds `count` items. */
    private static RecyclerView tab(NewsActivity activity, int tab, int count) {
        // Looks the tab's page up with pager.getChildAt(tab), so it relies on the pager's children
        // being in tab order. It waits for the exact item count and for at least one laid-out
        // child, so callers' getChildAt calls do not return null.
        ViewPager pager = activity.findViewById(R.id.htab_viewpager);
        pager.setCurrentItem(tab);
        RecyclerView list = pager.getChildAt(tab).findViewById(R.id.recyclerview);
        Wait.until(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void movieNewsArePagedAndAnItemOpensItsArticle() {
        NewsActivity activity = open();
        RecyclerView list = tab(activity, 0, 10);
        assertEquals("Harbor Quiet film news #1", text(list.getChildAt(0), R.id.title));
        assertEquals("The film Harbor Quiet has a new date.", text(list.getChildAt(0), R.id.description));

        // scrolling to the end asks for the next page: the last 4 items
        list.scrollToPosition(9);
        // The first page holds 10 items; after scrolling to position 9 the count must reach
        // exactly 14.
        Wait.until(() -> list.getAdapter().getItemCount() == 14);

        // Holder 0 may have been recycled while scrolling to the end, so the list is scrolled back
        // and the test waits for the holder before clicking it.
        list.scrollToPosition(0);
        Wait.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://backend.ralledex.test/news/movie-1.html", article.getStringExtra("url"));
    }

    @Test
    public void seriesNewsAndTrailersHaveTheirOwnTabsAndATrailerPlaysOnYouTube() {
        NewsActivity activity = open();
        // The series tab must hold exactly 6 items, and its second row is checked.
        assertEquals("Lantern Glass series news #2", text(tab(activity, 1, 6).getChildAt(1), R.id.title));

        RecyclerView trailers = tab(activity, 2, 4);
        assertEquals("Harbor Quiet: official trailer", text(trailers.getChildAt(0), R.id.title));
        // A trailer row click starts YouTubePlayerActivity with the trailer's video id as the "id"
        // extra.
        trailers.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("tr00XQuieQ", player.getStringExtra("id"));
    }

    @Test
    public void aServerErrorLeavesTheListEmptyAndHidesTheLoader() {
        // With the host down every request fails; the loader must still end up GONE and the
        // adapter must stay empty. reset in the finally block brings the host back for other
        // tests.
        StandIn.takeDown("backend.ralledex.test");
        try {
            NewsActivity activity = open();
            ViewPager pager = activity.findViewById(R.id.htab_viewpager);
            View loader = pager.getChildAt(0).findViewById(R.id.loader);
            Wait.until(() -> loader.getVisibility() == View.GONE);
            assertEquals(0, ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        } finally {
            StandIn.reset();
        }
    }
}
