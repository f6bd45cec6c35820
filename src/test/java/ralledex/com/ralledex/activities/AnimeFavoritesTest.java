/*
 * Puts titles into the anime favorites and history screens and then clears both. A long press adds
 * a title to the favorites through its popup menu, and a tap opens a title, which puts it in the
 * history. Both screens are then opened from the catalogue's menu, checked against the expected
 * titles and emptied through clearFromTheMenu(). Each clear is checked in the screen's list and in
 * App's dbHelper, so the screen and the database must agree.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Anime;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class AnimeFavoritesTest {

    /**
     * Picks the screen's clear menu item and confirms with the positive button of the latest
     * dialog Robolectric recorded.
     */
    private static void clearFromTheMenu(android.app.Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_wwe_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the confirmation posted before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favoritesAndHistoryShowAndClearWhatWasKept() {
        AnimeListActivityKiss list = Robolectric.buildActivity(AnimeListActivityKiss.class, AnimeListTest.mainEntry(R.string.anime_kiss_label)).setup().get();
        Wait.until(() -> list.animes.size() >= 12);
        // a long press offers to keep the title among the favorites
        AnimeDetailTest.tap(list.recyclerView, 1, true);
        // The long press shows a PopupWindow, not a dialog, so it is taken from the application
        // shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = AnimeDetailTest.find(popup.getContentView(), ListView.class);
        // Row 0 must carry the add-to-favorites label; clicking it adds the title at grid position
        // 1.
        assertEquals(list.getString(R.string.add_fav_label), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        // a tap opens the title and keeps it in the history
        AnimeDetailTest.tap(list.recyclerView, 0, false);

        shadowOf(list).clickMenuItem(R.id.action_favorites_anime);
        AnimesFavoritesAcvivity favorites = Robolectric.buildActivity(AnimesFavoritesAcvivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Only the long-pressed title is a favorite; the tapped one is not.
        assertEquals(List.of("Whispering Forest"), AnimeListTest.titles(favorites.animes));
        AnimeDetailTest.tap(favorites.recyclerView, 0, false);
        Intent detail = shadowOf(favorites).getNextStartedActivity();
        assertEquals(AnimeDetailActivityKiss.class.getName(), detail.getComponent().getClassName());
        // The title travels as a Serializable Anime under "anime", and its URL points at the
        // second catalogue's page.
        assertEquals("http://backend.ralledex.test/kissanime/Anime/whispering-forest", ((Anime) detail.getSerializableExtra("anime")).url);
        clearFromTheMenu(favorites);
        assertTrue(favorites.animes.isEmpty());
        // Checks the database as well, so a list emptied only on screen would fail.
        assertTrue(App.getInstance().dbHelper.getAnimeFavorites().isEmpty());

        shadowOf(list).clickMenuItem(R.id.action_history_anime);
        AnimeHistoryActivity history = Robolectric.buildActivity(AnimeHistoryActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // the title opened from the favorites came last, and is shown first
        assertEquals(List.of("Whispering Forest", "Starfall Academy"), AnimeListTest.titles(history.animes));
        clearFromTheMenu(history);
        assertTrue(history.animes.isEmpty());
        // The history table must be empty as well, as the favorites were.
        assertTrue(App.getInstance().dbHelper.getAnimeHistory().isEmpty());
    }
}
