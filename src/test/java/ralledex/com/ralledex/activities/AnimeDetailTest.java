/*
 * Drives the two anime catalogues from list to detail to player, building each screen with
 * Robolectric from the intent the previous screen started. tap() waits until a grid position has a
 * view holder and then clicks it. find() returns the first view of a type in a view tree.
 * answerPageScript() acts as the detail screen's web view and answers its last evaluated script
 * with markup fetched and filtered by Jsoup. The detail screens fill their episode grids only
 * after that answer, so each test calls it before reading them.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xwalk.core.XWalkView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class AnimeDetailTest {

    /** Taps (or long-presses) the grid's entry at this position once the grid has laid it out. */
    static void tap(SuperRecyclerView grid, int position, boolean longPress) {
        // Positions are looked up on the wrapped RecyclerView, which holds the adapter's view
        // holders.
        RecyclerView list = grid.getRecyclerView();
        Wait.until(() -> {
            // Advancing 20 ms per poll lets the list's posted layout passes run; a position not
            // yet bound has no view holder and gives null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // Looked up again after the wait, because the holder found inside the lambda isn't kept.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        if (longPress) {
            item.performLongClick();
        } else {
            item.performClick();
        }
        // Runs what the click posted, such as a started activity or a shown popup, before the
        // caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first, the root before its children in index order, and returns null when no
     * view of the type exists.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The hidden web view runs no scripts here: the test answers the last script the screen gave
     * it as the loaded page would, with the outer HTML of the page's elements of the class the
     * script asks for, read from the stand-in's page.
     */
    static void answerPageScript(XWalkView view, String pageUrl, String className) throws Exception {
        // The XWalkView's first child must be the WebView whose shadow recorded the script, or the
        // cast fails.
        WebView web = (WebView) view.getChildAt(0);
        // Fails the test unless the screen's last script asks for this class name, so the answer
        // can't be given to a different script.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("getElementsByClassName('" + className + "')"));
        StringBuilder value = new StringBuilder();
        // The whole class attribute must match, so class="server row" matches "server row", but an
        // element whose class is only "row" does not.
        for (Element e : Jsoup.connect(pageUrl).get().getElementsByAttributeValue("class", className)) {
            // Each match is prefixed with a space, giving " <div…>…</div> <div…>…</div>" for two
            // matches and an empty string for none.
            value.append(' ').append(e.outerHtml());
        }
        // JSONObject.quote turns the markup into a JSON string literal, the form a real script
        // evaluation hands its callback for a string result.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(value.toString()));
        // Runs what the callback posted, so the grids and spinners are filled before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchFromASuggestionThenListTheEpisodesAndPlayOne() throws Exception {
        // mainEntry() returns the intent MainActivity starts for the labelled entry, after the
        // remote config has arrived.
        AnimeListActivityKiss list = Robolectric.buildActivity(AnimeListActivityKiss.class, AnimeListTest.mainEntry(R.string.anime_kiss_label)).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_search);
        // find() reaches the EditText and ListView inside the search view, since the test has no
        // ids for them.
        find(list.searchView, EditText.class).setText("lantern");
        ListView suggestions = find(list.searchView, ListView.class);
        Wait.until(() -> suggestions.getCount() == 3);
        assertEquals("iron lantern", list.searchView.getSuggestionAtPosition(0));
        // No row view is passed, only position and id 0; the screen starts its search with that
        // suggestion's text.
        suggestions.performItemClick(null, 0, 0);
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals("iron lantern", search.getStringExtra("query"));

        SearchResultActivtyAnime results = Robolectric.buildActivity(SearchResultActivtyAnime.class, search).setup().get();
        // Results arrive asynchronously, and exactly three are expected.
        Wait.until(() -> results.animes.size() == 3);
        // shown in the opposite order to the server's
        assertEquals(List.of("Iron Lantern Movie: Last Signal", "Iron Lantern (Dub)", "Iron Lantern"), AnimeListTest.titles(results.animes));
        // Position 2 is the last title shown, "Iron Lantern".
        tap(results.recyclerView, 2, false);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(AnimeDetailActivityKiss.class.getName(), detail.getComponent().getClassName());

        AnimeDetailActivityKiss page = Robolectric.buildActivity(AnimeDetailActivityKiss.class, detail).setup().get();
        String url = "http://backend.ralledex.test/kissanime/Anime/iron-lantern";
        // The detail screen loads the title's page in the XWalkView's inner WebView, and the
        // shadow records that URL.
        assertEquals(url, shadowOf((WebView) page.webView.getChildAt(0)).getLastLoadedUrl());
        // the page's episode table is read 8 s after the load started
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The class name must match the script the screen evaluated once those 8 seconds had
        // passed.
        answerPageScript(page.webView, url, "listing listing8515 full");
        GridView episodes = page.findViewById(R.id.listview);
        assertEquals(24, episodes.getAdapter().getCount());
        assertEquals("Iron Lantern Episode 001", episodes.getAdapter().getItem(0).toString());

        // Position 2 is the third row, so the player gets Episode-003 and the screen saves "003"
        // under the page URL followed by "episode".
        episodes.performItemClick(null, 2, 2);
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivityAnimeKiss.class.getName(), play.getComponent().getClassName());
        String episode = "http://backend.ralledex.test/kissanime/Anime/iron-lantern/Episode-003?id=1003003";
        assertEquals(episode, play.getStringExtra("url"));
        // Trimmed before comparing, so whitespace around the saved number doesn't matter.
        assertEquals("003", App.getInstance().prefs.getString(url + "episode", "").trim());

        // The player can't prepare a data source without registered media info; this one lasts
        // 60000 ms and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayerActivityAnimeKiss player = Robolectric.buildActivity(PlayerActivityAnimeKiss.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The player's source must be exactly the episode URL that the detail screen passed.
        assertEquals(episode, ((BetterVideoPlayer) player.findViewById(R.id.player)).getSource().toString());
    }

    @Test
    public void theFirstCatalogueListsEachServersEpisodesAndPlaysOneInTheAnimePlayer() throws Exception {
        AnimesListActivity list = Robolectric.buildActivity(AnimesListActivity.class, AnimeListTest.mainEntry(R.string.anime_label)).setup().get();
        // At least twelve, because the grid may ask for further pages straight after the first.
        Wait.until(() -> list.animes.size() >= 12);
        tap(list.recyclerView, 0, false);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(AnimeDetailActivity.class.getName(), detail.getComponent().getClassName());

        AnimeDetailActivity page = Robolectric.buildActivity(AnimeDetailActivity.class, detail).setup().get();
        WebView web = (WebView) page.webView.getChildAt(0);
        String url = "http://backend.ralledex.test/9anime/watch/starfall-academy";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the page has loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        answerPageScript(page.webView, url, "server row");
        // the server with id 28 is left out; the direct one stays, as the remote config's anime mode allows
        Spinner servers = page.findViewById(R.id.spinner_servers);
        // Two sources remain, and the first entry shows its source number with that server's
        // episode count.
        assertEquals(2, servers.getAdapter().getCount());
        assertEquals("SOURCE 1  [ 12 episodes ]", servers.getAdapter().getItem(0));
        GridView episodes = page.findViewById(R.id.listview);
        assertEquals(12, episodes.getAdapter().getCount());

        episodes.performItemClick(null, 4, 4);
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivityAnime.class.getName(), play.getComponent().getClassName());
        assertEquals("https://9anime.ch/watch/starfall-academy.1001/ep-5", play.getStringExtra("url"));
        // Every server's episode list goes with the intent; the second server's list travels as
        // server1.
        assertEquals(2, play.getIntExtra("servers_size", 0));
        ArrayList<Episode> second = play.getParcelableArrayListExtra("server1");
        assertEquals("1001-24-1", second.get(0).serverId);
    }

    @Test
    public void anEpisodeOfTheServerPickedInTheSpinnerIsPlayedFromThatServer() throws Exception {
        AnimesListActivity list = Robolectric.buildActivity(AnimesListActivity.class, AnimeListTest.mainEntry(R.string.anime_label)).setup().get();
        Wait.until(() -> list.animes.size() >= 12);
        tap(list.recyclerView, 0, false);
        AnimeDetailActivity page = Robolectric.buildActivity(AnimeDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.webView.getChildAt(0);
        String url = "http://backend.ralledex.test/9anime/watch/starfall-academy";
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        answerPageScript(page.webView, url, "server row");

        ((Spinner) page.findViewById(R.id.spinner_servers)).setSelection(1);
        // Lets the spinner's selection take effect before the grid is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) page.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Intent play = shadowOf(page).getNextStartedActivity();
        // The default of -1 makes a missing extra fail this check.
        assertEquals(1, play.getIntExtra("server_index", -1));
        ArrayList<Episode> second = play.getParcelableArrayListExtra("server1");
        // The URL played is the first episode of server1, which shows that the tap read the second
        // server's list.
        assertEquals(second.get(0).url, play.getStringExtra("url"));
    }
}
