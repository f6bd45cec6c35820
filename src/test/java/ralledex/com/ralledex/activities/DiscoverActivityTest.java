/*
 * Walks the movie discovery flow: DiscoverActivity's three TMDB tabs, its search hand-off to
 * SearchActivityDiscover, and MovieDetailActivity opened in discover mode. fromMainScreen launches
 * the screen with the intent the main screen builds; tab takes the fragment behind a pager
 * position and unwraps its SuperRecyclerView; titles binds every adapter position into a fresh
 * card, so items that are not laid out can be read too. The lists and the image configuration load
 * asynchronously, so each test waits on item counts, child counts or the image base url before
 * asserting.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.FragmentTitlePagerAdapter;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Movie;
import standin.StandInRunner;

/** Job 4: TMDB's popular, now playing and upcoming movies in tabs, and the TMDB search, on to a title's details. */
@RunWith(StandInRunner.class)
public class DiscoverActivityTest {

    private static DiscoverActivity fromMainScreen() {
        // Screens.fromMainScreen supplies the intent that the main screen's discover_label entry
        // would start.
        return Robolectric.buildActivity(DiscoverActivity.class, Screens.fromMainScreen(R.string.discover_label)).setup().get();
    }

    /** The titles of a grid's cards, in order. */
    private static List<String> titles(Activity activity, RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A holder is created and bound for each position, so the titles do not depend on what
            // the RecyclerView has laid out; view type 0 is passed for every item, and the
            // FrameLayout only serves as a parent for inflation.
            RecyclerView.ViewHolder card = list.getAdapter().onCreateViewHolder(new FrameLayout(activity), 0);
            list.getAdapter().onBindViewHolder(card, i);
            titles.add(((TextView) card.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static RecyclerView tab(DiscoverActivity discover, int position) {
        ViewPager pager = discover.findViewById(R.id.htab_viewpager);
        // getItem returns the fragment at that position, whose view exists only after the pager
        // has created it.
        View page = ((FragmentTitlePagerAdapter) pager.getAdapter()).getItem(position).getView();
        return ((SuperRecyclerView) page.findViewById(R.id.recyclerview)).getRecyclerView();
    }

    @Test
    public void theThreeTabsShowTmdbsListsMostPopularFirst() {
        DiscoverActivity discover = fromMainScreen();
        TabLayout tabs = discover.findViewById(R.id.htab_tabs);
        assertEquals("Popular", tabs.getTabAt(0).getText().toString());
        assertEquals("Now playing", tabs.getTabAt(1).getText().toString());
        assertEquals("Upcoming", tabs.getTabAt(2).getText().toString());

        // All 24 movies: the first page of 20 asks for the next one as it is shown
        RecyclerView popular = tab(discover, 0);
        // 24 is the first page of 20 plus 4 from the second page, which is fetched only while the
        // grid shows the first; if no second page is requested, the wait never succeeds.
        Wait.until(() -> popular.getAdapter().getItemCount() == 24);
        List<String> all = titles(discover, popular);
        assertEquals(Arrays.asList("Lantern Street", "The Glass Ferry", "The Ninth Orchard"), all.subList(0, 3));
        // Index 23 is the last item, so it comes from the second page.
        assertEquals("Static Garden", all.get(23));

        RecyclerView nowPlaying = tab(discover, 1);
        Wait.until(() -> nowPlaying.getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList("Lantern Street", "The Glass Ferry", "Copper Moon", "Salt and Cedar", "Northbound Static"), titles(discover, nowPlaying));

        RecyclerView upcoming = tab(discover, 2);
        Wait.until(() -> upcoming.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("The Ninth Orchard", "Glass Tide", "Ember Choir"), titles(discover, upcoming));
    }

    @Test
    public void aTitleOfATabOpensItsDetailsInDiscoverMode() {
        // Poster urls are built from App.tmdbImageBaseUrl, which arrives asynchronously; waiting
        // keeps the Movie's image url from being built from an empty base.
        Wait.until(() -> !App.tmdbImageBaseUrl.isEmpty());
        DiscoverActivity discover = fromMainScreen();
        RecyclerView upcoming = tab(discover, 2);
        // This waits for laid-out children rather than the adapter count, because the click needs
        // a view holder for position 1.
        Wait.until(() -> upcoming.getChildCount() == 3);
        upcoming.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(discover).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), details.getComponent().getClassName());
        // is_from_discover is the flag that makes the detail screen offer the server search
        // checked at the end of the next test.
        assertTrue(details.getBooleanExtra("is_from_discover", false));
        Movie movie = (Movie) details.getSerializableExtra("movie");
        assertEquals("Glass Tide", movie.getTitle());
        assertEquals("2026", movie.year);
        // The image url combines the configured base url, a size segment and the poster's path.
        assertEquals("http://images.ralledex.test/tmdb/w185/940109.jpg", movie.getImageUrl());
    }

    @Test
    public void aSearchShowsTheMatchingTitlesOnlyAndOpensOne() {
        DiscoverActivity discover = fromMainScreen();
        shadowOf(discover).clickMenuItem(R.id.action_search);
        EditText box = Screens.editText(discover.findViewById(R.id.search_view));
        box.setText("harbor");
        // Submitting with the search action starts SearchActivityDiscover with the query instead
        // of filtering the tabs in place.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(discover).getNextStartedActivity();
        assertEquals(SearchActivityDiscover.class.getName(), search.getComponent().getClassName());

        SearchActivityDiscover results = Robolectric.buildActivity(SearchActivityDiscover.class, search).setup().get();
        // The results title quotes the query as typed.
        assertEquals("Results for \"harbor\"", results.getSupportActionBar().getTitle().toString());
        RecyclerView list = ((SuperRecyclerView) results.findViewById(R.id.recyclerview)).getRecyclerView();
        Wait.until(() -> list.getChildCount() == 2);
        // Only the two titles that match the query are listed.
        assertEquals(Arrays.asList("Harbor Lights", "Harbor Run"), titles(results, list));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(results).getNextStartedActivity();
        assertTrue(details.getBooleanExtra("is_from_discover", false));
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, details).setup().get();
        assertEquals("Harbor Run", ((TextView) detail.findViewById(R.id.movie_title)).getText().toString());
        // Opened from discover, the screen offers the search of the backend's servers for the title
        detail.findViewById(R.id.change_server_button_new).performClick();
        Intent servers = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchResultsAllServers.class.getName(), servers.getComponent().getClassName());
        // The server search receives the movie's title as its query.
        assertEquals("Harbor Run", servers.getStringExtra("query"));
    }

    @Test
    public void aSearchWithoutResultSaysSoAndCloses() {
        // Opened directly with a query that matches nothing, without passing through
        // DiscoverActivity.
        SearchActivityDiscover results = Robolectric.buildActivity(SearchActivityDiscover.class,
                new Intent().putExtra("query", "no such film")).setup().get();
        // Idling five seconds of main-looper time lets the search finish and the dialog be posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(results.getString(R.string.go_back_check_query_mess), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button dismisses the dialog and finishes the results screen, which the idle
        // lets complete.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isFinishing());
    }
}
