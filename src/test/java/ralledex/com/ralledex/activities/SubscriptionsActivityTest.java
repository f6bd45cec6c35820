/*
 * Tests the subscriptions list reached from the notifications screen's menu. It works over two
 * series that the @Before method writes straight into the subscriptions table under the device
 * guid pref. open builds the screen named by the intent the menu item starts and waits for both
 * rows; unfollow presses a row's remove button and confirms the dialog. The tests then check which
 * rows survive, given the backend's reply for each series, and that the local table matches the
 * list.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.DatabaseHelper;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class SubscriptionsActivityTest {

    @Before
    public void followTwoSeries() {
        App.getInstance().prefs.edit().putString("guid", "device-7f3a").apply();
        // Rows go in through a separate DatabaseHelper that is closed before any screen opens.
        // Northern Lines is inserted first, so it comes second in the newest-first list.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.application).getWritableDatabase();
        String[][] rows = {{"northern_lines", "Northern Lines"}, {"the_quiet_fleet", "The Quiet Fleet"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("simple_name_", row[0]);
            values.put("_title", row[1]);
            values.put("image_url", "http://images.ralledex.test/posters/" + row[0] + ".jpg");
            db.insert("subscriptions", null, values);
        }
        db.close();
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView open() throws Exception {
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        notifications.onOptionsItemSelected(new RoboMenuItem(R.id.action_subscriptions));
        Intent intent = shadowOf(notifications).getNextStartedActivity();
        // The target class is loaded from the intent's class name, so the test builds whatever
        // screen the menu item actually starts.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        RecyclerView list = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.recyclerview);
        Wait.until(() -> list.getChildCount() == 2);
        return list;
    }

    private static void unfollow(RecyclerView list, int position) {
        // Confirms on the latest dialog, so the remove click must have opened it just before.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.remove_but).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aFollowedSeriesOpensItsSeasonsAndIsUnfollowed() throws Exception {
        RecyclerView list = open();
        // newest first
        assertEquals("The Quiet Fleet", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        list.getChildAt(0).findViewById(R.id.image).performClick();
        Intent seasons = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals("ralledex.com.ralledex.activities.SerieSeasonsActivity", seasons.getComponent().getClassName());
        assertEquals("The Quiet Fleet", seasons.getStringExtra("query"));
        // it searches one of the backend's server numbers, each of which holds the series' seasons
        assertTrue(Arrays.asList("7", "8", "5", "10", "12", "15").contains(seasons.getStringExtra("server")));
        RecyclerView found = Robolectric.buildActivity(SerieSeasonsActivity.class, seasons).setup().get().findViewById(R.id.recyclerview);
        Wait.until(() -> found.getAdapter().getItemCount() > 0);

        // Unfollowing row 0 removes The Quiet Fleet from both the list and the table, leaving
        // Northern Lines.
        unfollow(list, 0);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Northern Lines", App.getInstance().dbHelper.getSubscriptions().get(0).getTitle());
    }

    @Test
    public void twoSeriesUnfollowedBeforeTheFirstReplyEachGetTheirOwnReply() throws Exception {
        RecyclerView list = open();
        // The Quiet Fleet is followed on the backend, Northern Lines is not
        unfollow(list, 0);
        // Position 1 is still Northern Lines here only because the first removal waits for the
        // backend's reply. The test then needs both toasts and one row left, so a reply applied to
        // the wrong row would drop Northern Lines instead.
        unfollow(list, 1);
        Wait.until(() -> list.getAdapter().getItemCount() == 1 && ShadowToast.shownToastCount() == 2);
        assertEquals("Northern Lines", App.getInstance().dbHelper.getSubscriptions().get(0).getTitle());
        assertEquals(1, App.getInstance().dbHelper.getSubscriptions().size());
    }

    @Test
    public void aSeriesTheBackendDoesNotKnowForThisDeviceStays() throws Exception {
        RecyclerView list = open();
        unfollow(list, 1);
        // The backend refuses Northern Lines, so the error toast appears and the table still holds
        // both series.
        Wait.until(() -> "An Error occured.Please retry later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, App.getInstance().dbHelper.getSubscriptions().size());
    }
}
