/*
 * Helpers that live-TV tests use to drive screens under Robolectric. Each action that can post
 * work drains the main looper afterward, so listeners, layout and posted callbacks have run before
 * the test reads any state. RecyclerView rows are forced into a fixed 1080x1920 layout so a view
 * holder exists for the requested position, while ListView and popup entries are read through
 * their adapters. Dialogs, popups and started activities are taken as the latest one recorded by
 * Robolectric's shadows, so each call must follow the action that produced it. The last two
 * helpers make real HTTP requests and use the answer codes to decide how ShadowMediaPlayer treats
 * each URL.
 */
package ralledex.com.ralledex.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.Wait;

/** What the live-TV tests do on the screens: read and tap grid rows, pick popup-menu entries. */
public final class LiveTvScreens {

    /** Waits until App holds the IPTV server list the stand-in serves. */
    public static void serverListLoaded() {
        // Both counts must match exactly (5 favourites and 1 alternate server), so a list that is
        // larger or smaller than this never satisfies the wait.
        Wait.until(() -> App.favoriteList.size() == 5 && App.altIptvServers.size() == 1);
    }

    /**
     * Returns the item view at a position by scrolling, measuring and laying out the list at a
     * fixed 1080x1920 px size, then idling the looper so binding finishes. A RecyclerView with no
     * size binds no holders, so the layout step is required. If the position is still not laid
     * out, findViewHolderForAdapterPosition returns null and the call throws NullPointerException.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view with this id in every row of the list. */
    public static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Calls row for each adapter position in turn, so the result follows adapter order, and an
        // empty adapter gives an empty list. A row whose textId view is missing or is not a
        // TextView makes this throw.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    public static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf makes a null item read as "null" and every other item read as its
            // toString.
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    public static void clickItem(ListView list, int position) {
        // The clicked view is passed as null, so an item listener that reads its view argument
        // gets null. The id comes from the adapter through getItemIdAtPosition.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry with this title in the popup menu shown last. */
    public static void pickPopupEntry(String title) {
        // Idling first makes sure a popup shown by posted code exists before it is looked up. If
        // no popup was shown, getLatestPopupWindow gives null and the next line throws. The first
        // entry whose String.valueOf equals the title is clicked, and no match ends in an
        // AssertionError naming the title.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = findList(popup.getContentView());
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(entries.getAdapter().getItem(i)))) {
                entries.performItemClick(null, i, entries.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    /**
     * Searches depth-first, checking each view before its children, and returns the first ListView
     * it meets, or null if the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Uses the same depth-first search as findList, so it returns the first EditText in child
     * order, or null if there is none.
     */
    public static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses a button of the dialog shown last and lets its listener run. */
    public static android.support.v7.app.AlertDialog press(int which) {
        // The cast fails if the latest dialog is a platform AlertDialog rather than the support
        // one. which is a DialogInterface.BUTTON_* constant, and the dialog is returned so callers
        // can inspect it after the click.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    public static Intent nextStarted(Activity activity) {
        // Idling first records any startActivity made from posted code. getNextStartedActivity
        // removes the intent it returns, so a second call gives the next started activity or null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The device's player: a stream plays when the stand-in serves it, and fails when it does not. */
    public static void playerFollowsTheStandIn(List<String> urls) throws IOException {
        // Sends one request per URL. A 200 answer registers MediaInfo with duration -1 and no
        // preparation delay, so playback prepares at once. Any other code registers
        // IOException("HTTP <code>"), for example "HTTP 404", which ShadowMediaPlayer raises for
        // that data source. An unreachable URL throws from getResponseCode and stops the remaining
        // URLs.
        for (String url : urls) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code == 200) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(-1, 0));
            } else {
                ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("HTTP " + code));
            }
        }
    }

    /** The answer code of the stand-in for this address. */
    public static int status(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Unlike playerFollowsTheStandIn, this request sends a User-Agent header, so an answer
        // that depends on that header can differ between the two helpers.
        connection.setRequestProperty("User-Agent", "test");
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }
}
