/*
 * Tests the anime catalogue screens' loading, paging, filtering and failure dialogs against the
 * backend served by StandIn. It also holds mainEntry() and titles(), which the other anime tests
 * reuse. mainEntry() waits for the remote config's backend and then taps MainActivity's labelled
 * button. Filters live in the app's preferences: some tests write them before building the screen,
 * and others pick them in the filter dialog, whose positive button saves them and rebuilds the
 * activity.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Anime;
import standin.StandIn;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class AnimeListTest {

    @After
    public void bringTheStandInBack() {
        StandIn.reset();
    }

    /** MainActivity's anime entry, as a person taps it, once the remote config has given the backend. */
    static Intent mainEntry(int label) {
        // Waits for the backend from the remote config, so a screen built from the returned intent
        // already has its server.
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.main_view);
        // Entries are matched by their shown text against the label's string; if none matches, no
        // click happens and the method returns null.
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            if (entry.getText().toString().equals(main.getString(label))) {
                entry.performClick();
            }
        }
        // Returns the started intent rather than an activity, so each caller builds the screen
        // itself.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Keeps the list's order, so comparing the result also checks the screen's order.
     */
    static List<String> titles(ArrayList<Anime> animes) {
        List<String> titles = new ArrayList<>();
        for (Anime a : animes) {
            titles.add(a.title);
        }
        return titles;
    }

    @Test
    public void theListPagesAndHonoursTheFilterPickedInItsDialog() {
        // The controller is kept because applying the filter recreates the activity, and
        // controller.get() then returns the new one.
        ActivityController<AnimesListActivity> controller = Robolectric.buildActivity(AnimesListActivity.class, mainEntry(R.string.anime_label)).setup();
        AnimesListActivity list = controller.get();
        // the most viewed first, adult titles hidden, twelve a page: the grid asks for more at once
        Wait.until(() -> list.animes.size() >= 12);
        assertEquals("Starfall Academy", list.animes.get(0).title);
        assertEquals("http://backend.ralledex.test/9anime/watch/starfall-academy", list.animes.get(0).url);
        // scrolling down asks for the next pages until the last one (28 titles in all)
        Wait.until(() -> {
            // Scrolling to the last loaded title on each turn triggers the next page; the loop
            // ends when all 28 are in, or Wait fails it after fifteen seconds.
            list.recyclerView.getRecyclerView().scrollToPosition(list.animes.size() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.animes.size() == 28;
        });
        // 28 distinct titles show that no page was appended twice.
        assertEquals(28, titles(list.animes).stream().distinct().count());
        assertEquals("Crystal Garden Special", list.animes.get(27).title);

        shadowOf(list).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.spinner_genre)).setSelection(1); // Action
        ((Spinner) filter.findViewById(R.id.spinner_lang)).setSelection(1); // Subbed
        ((Spinner) filter.findViewById(R.id.spinner_sort)).setSelection(2); // Title
        // The positive button saves the picks in preferences and rebuilds the screen.
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Action", App.getInstance().prefs.getString("genre_anime", ""));

        // the screen is rebuilt and loads page 0 with the new filter
        AnimesListActivity filtered = controller.get();
        // Proves the activity was replaced rather than refreshed in place.
        assertNotSame(list, filtered);
        // Action plus Subbed leaves six titles, listed by title as the sort pick asks.
        Wait.until(() -> filtered.animes.size() == 6);
        assertEquals(List.of("Neon Samurai 9", "Shadow of the Ninth Gate", "Shadow of the Ninth Gate Movie",
                "Skyward Mecha Corps", "Starfall Academy", "Thunder Ramen Brothers"), titles(filtered.animes));
    }

    @Test
    public void theFilterAppliedAfterTheScreenTurnedRebuildsTheList() {
        ActivityController<AnimesListActivity> controller = Robolectric.buildActivity(AnimesListActivity.class, mainEntry(R.string.anime_label)).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        // the screen turns with the dialog open: both are built anew
        AnimesListActivity turned = controller.recreate().get();
        // Runs what the recreate posted, so the latest dialog is the one that belongs to the
        // rebuilt screen.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.spinner_genre)).setSelection(1); // Action
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Action", App.getInstance().prefs.getString("genre_anime", ""));
        // Applying the filter rebuilds the screen that was already turned as well.
        assertNotSame(turned, controller.get());
    }

    @Test
    public void theAdultSwitchOffAndTheSecondCatalogueShowTheOtherTitles() {
        // apply() updates the in-memory preferences at once, so the screen built next reads the
        // adult switch, type and language even before the disk write completes.
        App.getInstance().prefs.edit().putBoolean("pref_hide_adult_content_anime", false)
                .putString("type_anime", "OVA").putString("lang_anime", "All").apply();
        AnimeListActivityKiss list = Robolectric.buildActivity(AnimeListActivityKiss.class, mainEntry(R.string.anime_kiss_label)).setup().get();
        Wait.until(() -> list.animes.size() == 3);
        // Sorted before comparing, so the screen's own order isn't tested here.
        assertEquals(List.of("Velvet Night Club", "Velvet Night Club (Dub)", "Whispering Forest OVA"), titles(list.animes).stream().sorted().toList());
        assertEquals("http://backend.ralledex.test/kissanime/Anime/velvet-night-club", list.animes.stream()
                .filter(a -> a.title.equals("Velvet Night Club")).findFirst().get().url);
    }

    @Test
    public void aServerErrorOffersToChangeTheFilterOrRetry() {
        Intent entry = mainEntry(R.string.anime_label);
        // Taken down after mainEntry(), which needs the backend from the config, and before the
        // screen asks for its first page.
        StandIn.takeDown("backend.ralledex.test");
        AnimesListActivity list = Robolectric.buildActivity(AnimesListActivity.class, entry).setup().get();
        // Waits for an AlertDialog that is actually showing, because the latest dialog may still
        // be none or an older one.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.change_filter_label), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(list.getString(R.string.retry_label), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertTrue(list.animes.isEmpty());
    }

    @Test
    public void aSearchWithoutMatchShowsNoTitleAndStopsLoading() {
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer));
        // Built directly with a query extra instead of through the search view; "zzz" matches no
        // title.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivtyAnime.class).putExtra("query", "zzz");
        SearchResultActivtyAnime results = Robolectric.buildActivity(SearchResultActivtyAnime.class, search).setup().get();
        // A hidden progress bar marks the end of loading, and an empty result leaves the screen
        // open.
        Wait.until(() -> results.progressBar.getVisibility() == View.GONE);
        assertTrue(results.animes.isEmpty());
        assertTrue(!results.isFinishing());
    }

    @Test
    public void aFilterWithoutMatchOffersToChangeItOrRetry() {
        // Sports with 2010 matches no title, so the list stays empty and offers the same
        // change-filter dialog as a server error.
        App.getInstance().prefs.edit().putString("genre_anime", "Sports").putString("year_anime", "2010").apply();
        AnimeListActivityKiss list = Robolectric.buildActivity(AnimeListActivityKiss.class, mainEntry(R.string.anime_kiss_label)).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.change_filter_label), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(list.animes.isEmpty());
    }
}
