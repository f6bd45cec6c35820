/*
 * Exercises the WWE screens against the backend host: the list opened from the main screen, a
 * search handed to WWESearchActivity, the dialog for an empty result, and WweHistoryActivity fed
 * from dbHelper. shows() waits until loading has finished and rows exist, and title() reads the
 * title view of a bound row. Tests chain screens by taking the intent one screen started and
 * building the next activity from it. Opening a show also records it in the history that the last
 * test reads and clears.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Wwe;
import standin.StandIn;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class WweActivityTest {

    /**
     * The wait checks both the item count and the child count, because the count can match before
     * layout, and a missing row would make findViewHolderForAdapterPosition return null.
     */
    private static RecyclerView shows(android.app.Activity activity, int count) {
        RecyclerView list = ((SuperRecyclerView) activity.findViewById(R.id.recyclerview)).getRecyclerView();
        Wait.until(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    /**
     * Works only for positions that are laid out; an off-screen position gives a null holder and
     * the call throws.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    private static WweActivity fromMainScreen() {
        // Screens.fromMainScreen builds the intent the main screen sends for the entry with this
        // label.
        return Robolectric.buildActivity(WweActivity.class, Screens.fromMainScreen(R.string.wwe_label)).setup().get();
    }

    @Test
    public void listsTheShowsNewestFirstAndOpensOneKeepingItInTheHistory() {
        WweActivity activity = fromMainScreen();
        RecyclerView list = shows(activity, 6);
        // Shows are ordered newest first, so the latest date is at position 0.
        assertEquals("Monday Night Brawl 14 December 2026", title(list, 0));

        // Clicking a row starts WWEDetailsActivity with the show's page URL and also puts the show
        // at the head of the stored history.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(WWEDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("https://123wwe.com/friday-showdown-2026-12-11/", details.getStringExtra("url"));
        assertEquals("Friday Showdown 11 December 2026", App.getInstance().dbHelper.getWweHistory().get(0).title);
    }

    @Test
    public void aServerErrorOnTheListSaysSo() {
        // takeDown makes requests to that host fail; the finally block brings it back so later
        // tests see a working backend.
        StandIn.takeDown("backend.ralledex.test");
        try {
            WweActivity activity = fromMainScreen();
            // The error arrives asynchronously, so the test polls for a toast before comparing its
            // text.
            Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.error_retry_later_mess), ShadowToast.getTextOfLatestToast());
        } finally {
            StandIn.reset();
        }
    }

    @Test
    public void searchFindsTheShowsByTitle() {
        WweActivity activity = fromMainScreen();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        EditText box = Screens.editText(activity.findViewById(R.id.search_view));
        box.setText("the kings return");
        // The search is submitted through IME_ACTION_SEARCH; it passes the query unchanged in the
        // "query" extra of the started activity.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("the kings return", search.getStringExtra("query"));

        WWESearchActivity results = Robolectric.buildActivity(WWESearchActivity.class, search).setup().get();
        RecyclerView list = shows(results, 1);
        assertEquals("Legends of the Cage: The King's Return", title(list, 0));
        // The results screen titles itself "Result for: " followed by the query.
        assertEquals("Result for: the kings return", results.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aSearchWithoutResultSaysSoAndCloses() {
        // The search screen is built directly with a query that has no match, which skips the list
        // screen.
        WWESearchActivity results = Robolectric.buildActivity(WWESearchActivity.class,
                new Intent().putExtra("query", "no such wrestler")).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(results.getString(R.string.go_back_check_query_mess), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's neutral button closes the search screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isFinishing());
    }

    @Test
    public void theHistoryShowsTheOpenedShowsAndClears() {
        // The history is seeded through dbHelper with each title set to its slug, so rows can be
        // told apart by title.
        for (String slug : new String[]{"iron-ring-classic-2026", "rising-stars-tag-cup-final"}) {
            Wwe show = new Wwe();
            show.title = slug;
            show.url = "https://123wwe.com/" + slug + "/";
            App.getInstance().dbHelper.addWwe(show);
        }
        WweActivity wwe = fromMainScreen();
        shadowOf(wwe).clickMenuItem(R.id.action_wwe_history);
        WweHistoryActivity history = Robolectric.buildActivity(WweHistoryActivity.class, shadowOf(wwe).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerview);
        Wait.until(() -> list.getChildCount() == 2);
        // The entry added last is shown first.
        assertEquals("rising-stars-tag-cup-final", title(list, 0));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://123wwe.com/iron-ring-classic-2026/", shadowOf(history).getNextStartedActivity().getStringExtra("url"));

        // Clearing asks for confirmation; once confirmed, both the adapter and the stored history
        // are empty.
        shadowOf(history).clickMenuItem(R.id.action_wwe_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(new ArrayList<Wwe>(), App.getInstance().dbHelper.getWweHistory());
    }
}
