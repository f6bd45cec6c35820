/*
 * Exercises the cartoon screens: the paged list with its filter dialog, search, the detail
 * screen's episode list and player, favourites and history. Each screen is built from the intent
 * the previous one recorded. grid waits until a SuperRecyclerView's inner list has both the
 * expected item count and laid-out rows, and title scrolls a position into view before reading its
 * bound title. Favourites and history are also checked through App's dbHelper, so the database
 * must agree with the screens. clickPopupItem finds the popup menu among the window manager's
 * views rather than through ShadowDialog.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Cartoon;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandIn;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class CartoonScreensTest {

    private static RecyclerView grid(Activity activity, int count) {
        RecyclerView list = ((SuperRecyclerView) activity.findViewById(R.id.recyclerview)).getRecyclerView();
        // The wait includes child views because findViewHolderForAdapterPosition returns null
        // until rows are laid out.
        Wait.until(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        // scrollToPosition only requests a layout; idling the main looper runs it, so a holder
        // exists for that position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    /** The backend's address comes with the remote config, as on the splash screen. */
    private static void remoteConfig() {
        // The remote config loads in the background, and this waits until it has set the backend
        // address.
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer));
    }

    private static ActivityController<CartoonListActivity> fromMainScreen() {
        // remoteConfig runs first, so the list's first load already has the backend address.
        remoteConfig();
        return Robolectric.buildActivity(CartoonListActivity.class, Screens.fromMainScreen(R.string.cartoon_label)).setup();
    }

    private static SearchResultActivtyCartoon search(CartoonListActivity activity, String query) {
        // The search action is opened, and the query is submitted with the IME search action. The
        // list screen then starts the results screen, which is built from that intent.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        EditText box = Screens.editText(activity.findViewById(R.id.search_view));
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return Robolectric.buildActivity(SearchResultActivtyCartoon.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** The cartoon as the list hands it to the detail screen. */
    private static Movie rocketRadish() {
        // Season and year are set here, unlike in byTitle, so the other-servers lookup receives
        // season "1".
        Cartoon cartoon = new Cartoon();
        cartoon.title = "Rocket Radish";
        cartoon.url = "https://cartoons.ralledex.test/show/rocket-radish";
        cartoon.imageUrl = "http://images.ralledex.test/cartoons/rocket-radish.jpg";
        cartoon.server = "cartoon8";
        cartoon.season = "1";
        cartoon.year = "2020";
        return cartoon.toMovie();
    }

    @Test
    public void theListPagesAndHonoursTheFilter() {
        ActivityController<CartoonListActivity> controller = fromMainScreen();
        // The first page holds 20 cartoons.
        RecyclerView list = grid(controller.get(), 20);
        assertEquals("Cloudberry Knights", title(list, 0));
        // scrolling to the end asks for the next page: the last 6 of the 26 cartoons
        list.scrollBy(0, 100000);
        list = grid(controller.get(), 26);
        assertEquals("Penguin Parade", title(list, 25));

        // genre Comedy, sorted by title
        shadowOf(controller.get()).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.spinner_genre)).setSelection(3);
        ((Spinner) filter.findViewById(R.id.spinner_sort)).setSelection(2);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Comedy", App.getInstance().prefs.getString("genre_cartoon", ""));
        assertEquals("title", App.getInstance().prefs.getString("pref_filter_sort_cartoon", ""));

        // the screen is rebuilt and loads page 0 with the filter
        list = grid(controller.recreate().get(), 13);
        assertEquals("Acorn Academy", title(list, 0));
        assertEquals("Whisker Wharf", title(list, 12));
    }

    @Test
    public void theFilterAppliedAfterTheScreenTurnedIsStoredAndRebuildsTheList() {
        ActivityController<CartoonListActivity> controller = fromMainScreen();
        shadowOf(controller.get()).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        // the screen turns with the dialog open: both are built anew
        CartoonListActivity turned = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.spinner_genre)).setSelection(3);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Comedy", App.getInstance().prefs.getString("genre_cartoon", ""));
        // The controller now holds an activity newer than turned, which proves that applying the
        // filter rebuilt the screen once more.
        assertNotSame(turned, controller.get());
    }

    @Test
    public void searchFindsCartoonsByTitleAndOpensOne() {
        SearchResultActivtyCartoon results = search(fromMainScreen().get(), "rocket radish");
        RecyclerView list = grid(results, 2);
        assertEquals("Rocket Radish", title(list, 0));
        assertEquals("Rocket Radish Season 2", title(list, 1));
        // The title quotes the query exactly as typed.
        assertEquals("Results for \"rocket radish\"", results.getSupportActionBar().getTitle().toString());

        // Opening position 1 must pass the season-2 show's own URL, not the first result's URL.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(results).getNextStartedActivity();
        assertEquals(CartoonDetailActivityNew.class.getName(), details.getComponent().getClassName());
        assertEquals("https://cartoons.ralledex.test/show/rocket-radish-season-2", ((Movie) details.getSerializableExtra("movie")).getUrl());
    }

    @Test
    public void aSearchWithoutMatchSaysSoAndCloses() {
        SearchResultActivtyCartoon results = search(fromMainScreen().get(), "zebra quokka");
        // With no match, a dialog appears instead of results, and its neutral button must finish
        // the screen.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(results.getString(R.string.go_back_check_query_mess), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isFinishing());
    }

    @Test
    public void aServerErrorOnTheSearchSaysSoAndCloses() {
        remoteConfig();
        // The backend host is taken down so the search request fails. The finally block resets it,
        // so later steps can reach it again.
        StandIn.takeDown("backend.ralledex.test");
        try {
            // The screen is built directly with only the query extra, skipping the list screen,
            // because only the search's failure is under test.
            SearchResultActivtyCartoon results = Robolectric.buildActivity(SearchResultActivtyCartoon.class,
                    new Intent().putExtra("query", "pebble")).setup().get();
            Wait.until(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(results.getString(R.string.server_error_occcured), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(results.isFinishing());
        } finally {
            StandIn.reset();
        }
    }

    @Test
    public void theDetailsListTheShowPagesEpisodesAndPlayOne() {
        String third = "https://cartoons.ralledex.test/watch/rocket-radish-3.mp4";
        // The file is registered with 90 seconds before the player is built, so the player can
        // start and report isPlaying.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(third), new ShadowMediaPlayer.MediaInfo(90000, 0));
        CartoonDetailActivityNew details = Robolectric.buildActivity(CartoonDetailActivityNew.class,
                new Intent().putExtra("movie", rocketRadish())).setup().get();
        ListView episodes = details.findViewById(R.id.listview);
        Wait.until(() -> episodes.getAdapter().getCount() == 9);
        assertEquals("Episode 1", episodes.getAdapter().getItem(0).toString());
        assertEquals("Episode 9", episodes.getAdapter().getItem(8).toString());

        // Position 2 is the third episode. The intent carries index 2 (zero-based), episode number
        // 3, and a title joining the show title with "Episode 3".
        episodes.performItemClick(null, 2, 2);
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(PlayerActivityCartoon.class.getName(), play.getComponent().getClassName());
        assertEquals(third, play.getStringExtra("url"));
        assertEquals(2, play.getIntExtra("episode_index", -1));
        assertEquals(3, play.getIntExtra("episode_number", -1));
        assertEquals("Rocket Radish - Episode 3", play.getStringExtra("title"));

        PlayerActivityCartoon player = Robolectric.buildActivity(PlayerActivityCartoon.class, play).setup().get();
        BetterVideoPlayer video = player.findViewById(R.id.player);
        Wait.until(() -> video.isPlaying());
        assertEquals(third, video.getSource().toString());
        // By the time playback runs, the cartoon must also be the first history entry.
        assertEquals("Rocket Radish", App.getInstance().dbHelper.getCartoonHistory().get(0).title);

        // "other servers" looks the season up across the movie servers
        details.findViewById(R.id.button_change_server).performClick();
        Intent others = shadowOf(details).getNextStartedActivity();
        assertEquals(SearchResultsAllServersSeries.class.getName(), others.getComponent().getClassName());
        // The query is the show title, and season "1" comes from the Movie that rocketRadish
        // builds.
        assertEquals("Rocket Radish", others.getStringExtra("query"));
        assertEquals("1", others.getStringExtra("season"));
    }

    @Test
    public void favouritesMarkedInTheListAreShownAndCleared() {
        CartoonListActivity activity = fromMainScreen().get();
        RecyclerView list = grid(activity, 20);
        // The long press on position 1 opens the popup, and its add-to-favourites item stores that
        // row's cartoon.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        clickPopupItem(activity, activity.getString(R.string.add_fav_label));
        assertEquals("Noodle Ninjas", App.getInstance().dbHelper.getCartoonFavorites().get(0).title);

        // The favourites screen is reached through the menu item with id action_favorites_anime.
        shadowOf(activity).clickMenuItem(R.id.action_favorites_anime);
        CartoonsFavoritesAcvivity favorites = Robolectric.buildActivity(CartoonsFavoritesAcvivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView kept = grid(favorites, 1);
        assertEquals("Noodle Ninjas", title(kept, 0));
        kept.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Noodle Ninjas", ((Movie) shadowOf(favorites).getNextStartedActivity().getSerializableExtra("movie")).getTitle());

        // The clear action asks for confirmation. Its positive button must empty both the shown
        // adapter and the table.
        shadowOf(favorites).clickMenuItem(R.id.action_wwe_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter already on screen must drop to zero without the screen being rebuilt.
        assertEquals(0, kept.getAdapter().getItemCount());
        assertEquals(new ArrayList<Cartoon>(), App.getInstance().dbHelper.getCartoonFavorites());
    }

    @Test
    public void aFavouriteOpenedAgainLooksItsSeasonUpOnTheOtherServers() {
        CartoonListActivity activity = fromMainScreen().get();
        grid(activity, 20).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        clickPopupItem(activity, activity.getString(R.string.add_fav_label));

        shadowOf(activity).clickMenuItem(R.id.action_favorites_anime);
        CartoonsFavoritesAcvivity favorites = Robolectric.buildActivity(CartoonsFavoritesAcvivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The favourite is read back from the database, and the lookup must still receive season
        // "1" for it.
        grid(favorites, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        CartoonDetailActivityNew details = Robolectric.buildActivity(CartoonDetailActivityNew.class,
                shadowOf(favorites).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.button_change_server).performClick();
        Intent others = shadowOf(details).getNextStartedActivity();
        assertEquals(SearchResultsAllServersSeries.class.getName(), others.getComponent().getClassName());
        assertEquals("1", others.getStringExtra("season"));
    }

    @Test
    public void theHistoryShowsThePlayedCartoonsAndClears() {
        // Each cartoon is played by building PlayerActivityCartoon directly with the url, Movie,
        // index, number, episode list and title extras. That is how the history gets filled
        // without the detail screen.
        for (Movie movie : new Movie[]{rocketRadish(), byTitle("Penguin Parade")}) {
            ArrayList<Episode> episodes = new ArrayList<>();
            Episode episode = new Episode();
            episode.title = "Episode 1";
            // The episode URL is derived from the show URL: the /show/ segment becomes /watch/ and
            // -1.mp4 is appended.
            episode.url = movie.getUrl().replace("/show/", "/watch/") + "-1.mp4";
            episodes.add(episode);
            Robolectric.buildActivity(PlayerActivityCartoon.class, new Intent().putExtra("url", episode.url)
                    .putExtra("movie", movie).putExtra("episode_index", 0).putExtra("episode_number", 1)
                    .putParcelableArrayListExtra("episodes", episodes).putExtra("title", movie.getTitle() + " - Episode 1")
                    .putExtra("episode", "Episode 1").putExtra("title_simple", movie.getTitle())).setup();
        }
        CartoonListActivity activity = fromMainScreen().get();
        shadowOf(activity).clickMenuItem(R.id.action_history_anime);
        CartoonHistoryActivity history = Robolectric.buildActivity(CartoonHistoryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = grid(history, 2);
        // Penguin Parade was played second but is shown first, so the history lists the newest
        // entry first.
        assertEquals("Penguin Parade", title(list, 0));
        // Position 1 is Rocket Radish, and the started intent carries its show URL, not the watch
        // URL.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://cartoons.ralledex.test/show/rocket-radish",
                ((Movie) shadowOf(history).getNextStartedActivity().getSerializableExtra("movie")).getUrl());

        shadowOf(history).clickMenuItem(R.id.action_wwe_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(new ArrayList<Cartoon>(), App.getInstance().dbHelper.getCartoonHistory());
    }

    private static Movie byTitle(String title) {
        // Only title and server are set. The URL slug and image name are the lowercased title with
        // spaces turned into hyphens, so "Penguin Parade" gives "penguin-parade"; season and year
        // stay unset.
        Cartoon cartoon = new Cartoon();
        cartoon.title = title;
        cartoon.url = "https://cartoons.ralledex.test/show/" + title.toLowerCase().replace(' ', '-');
        cartoon.imageUrl = "http://images.ralledex.test/cartoons/" + title.toLowerCase().replace(' ', '-') + ".jpg";
        cartoon.server = "cartoon8";
        return cartoon.toMovie();
    }

    /** Clicks the item with this text in the popup menu now shown. */
    private static void clickPopupItem(Activity activity, String text) {
        // Idling first lets the popup shown by the long press be attached.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow window manager lists the attached root views, and each one is searched for
        // its first ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (View window : windows) {
            ListView items = listIn(window);
            // items is null for a window without a list, and the loop is then skipped.
            for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
                if (items.getAdapter().getItem(i).toString().equals(text)) {
                    // The item is clicked with a null view, and idling runs the resulting work
                    // before returning.
                    items.performItemClick(null, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // This is reached only when no window had an item with that text.
        throw new AssertionError("no popup item " + text);
    }

    private static ListView listIn(View view) {
        // A depth-first search returns the first ListView at or under view, or null when there is
        // none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
