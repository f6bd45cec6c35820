/*
 * Drives the catalogue search from the main screen's toolbar to SearchResultsActivity and checks
 * its tabs, parental filtering, dialogs and the detail launch. @Before waits until
 * App.backendServer names the test backend and selects server "5". @After resets StandIn, so a
 * backend taken down in one test is down only there. searchFromMainScreen submits the query,
 * checks the intent and builds the results activity from it. tabs and titles then read the
 * ViewPager adapter and each tab's RecyclerView without relying on layout.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import adapters.FragmentTitlePagerAdapter;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Movie;
import standin.StandIn;
import standin.StandInRunner;

/** Job 1: the catalogue search, from the main screen's search action. */
@RunWith(StandInRunner.class)
public class SearchResultsActivityTest {

    @Before
    public void backendKnown() {
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer));
        // The server is stored as a string, and "5" decides which catalogue entries the search
        // returns.
        App.getInstance().prefs.edit().putString("server", "5").apply();
    }

    @After
    public void serverUp() {
        StandIn.reset();
    }

    private SearchResultsActivity searchFromMainScreen(String typed) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, which is what makes MainActivity start the results
        // screen.
        search.setQuery(typed, true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(typed, intent.getStringExtra("query"));
        return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
    }

    /** The titles a tab shows, read from its cards. */
    private static List<String> titles(Fragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.recyclerview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row gets a fresh holder created against a throwaway FrameLayout parent and
            // bound by position, so titles are read even when the RecyclerView has laid out no
            // rows.
            RecyclerView.ViewHolder holder = list.getAdapter().onCreateViewHolder(new FrameLayout(tab.getContext()), 0);
            list.getAdapter().onBindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static FragmentTitlePagerAdapter tabs(SearchResultsActivity results) {
        ViewPager pager = results.findViewById(R.id.htab_viewpager);
        // The wait ends on whichever shows up first, the tabs or a dialog; in the dialog case the
        // adapter is still null and null is returned.
        Wait.until(() -> pager.getAdapter() != null || ShadowDialog.getLatestDialog() != null);
        return (FragmentTitlePagerAdapter) pager.getAdapter();
    }

    static String title(AlertDialog dialog) {
        // alertTitle is the appcompat id of the TextView in which AlertDialog shows its title.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void searchShowsMoviesAndSeriesOfTheServerAndOpensTheDetailScreen() {
        SearchResultsActivity results = searchFromMainScreen("harbor");
        FragmentTitlePagerAdapter tabs = tabs(results);
        assertEquals("Movies", tabs.getPageTitle(0));
        assertEquals("TV series", tabs.getPageTitle(1));
        // The progress bar is expected to be hidden once the tabs are filled.
        assertEquals(View.GONE, results.findViewById(R.id.progress_bar).getVisibility());
        // Server 5 searches gomovies/goseries/yes_*: the solar_st and hdo copies are left out
        assertEquals(List.of("Harbor Lights", "Harbor Run"), titles(tabs.getItem(0)));
        assertEquals(List.of("Harbor Watch"), titles(tabs.getItem(1)));

        RecyclerView movies = tabs.getItem(0).getView().findViewById(R.id.recyclerview);
        // Binding position 0 yields the first movie card, and clicking it starts
        // MovieDetailActivity with a serialized Movie.
        RecyclerView.ViewHolder card = movies.getAdapter().onCreateViewHolder(new FrameLayout(results), 0);
        movies.getAdapter().onBindViewHolder(card, 0);
        card.itemView.performClick();
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        Movie movie = (Movie) detail.getSerializableExtra("movie");
        assertEquals("gm101", movie.getId());
        assertEquals("http://images.ralledex.test/images_new/gomovies/gm101.jpg", movie.getImageUrl());
    }

    @Test
    public void parentalControlLeavesOutTitlesNotSafeForKids() {
        // With parental control on, "Harbor Run" is dropped from the movies tab and only "Harbor
        // Lights" remains.
        App.getInstance().prefs.edit().putBoolean("parental_control", true).apply();
        FragmentTitlePagerAdapter tabs = tabs(searchFromMainScreen("harbor"));
        assertEquals(List.of("Harbor Lights"), titles(tabs.getItem(0)));
    }

    @Test
    public void noResultShowsTheNoResultDialog() {
        SearchResultsActivity results = searchFromMainScreen("zzz unknown");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(results.getString(R.string.no_result_mess), title(dialog));
        // The neutral button both closes the dialog and ends the results activity.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Wait.until(results::isFinishing);
    }

    @Test
    public void backendErrorShowsTheServerErrorDialog() {
        // The backend host fails for this test only; @After brings it back.
        StandIn.takeDown("backend.ralledex.test");
        searchFromMainScreen("harbor");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Server error", title((AlertDialog) ShadowDialog.getLatestDialog()));
    }
}
