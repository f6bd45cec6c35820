/*
 * Tests of the path from a push message to the screens. push builds the data Bundle of a type "1"
 * message and hands it to a newly created GMSService. The service stores the message through
 * dbHelper and may post a tray notification. NotificationsActivity then lists stored entries, a
 * row opens NotificationItemActivity, and "watch now" opens MovieDetailActivity. Service work is
 * asynchronous, so every test waits for tray or database counts before reading them, and the tray
 * is read through the NotificationManager shadow.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;

import adapters.NotificationAdapter;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.services.GMSService;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class NotificationsActivityTest {

    /**
     * Every call creates a new service. The message text is "New on " plus the server, for example
     * "New on gomovies". The given title becomes the notification title, while the movie title
     * shown later ("Lantern Street (2024)") comes from the lookup of server and id.
     */
    private static void push(String server, String id, String title) {
        Bundle data = new Bundle();
        data.putString("not_type", "1");
        data.putString("title", title);
        data.putString("movie_id", id);
        data.putString("server", server);
        data.putString("message", "New on " + server);
        GMSService service = Robolectric.buildService(GMSService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
    }

    private static NotificationManager tray() {
        // Robolectric's shadow of this manager records every notification posted, which the tests
        // count and read.
        return (NotificationManager) RuntimeEnvironment.application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushedMessageIsStoredShownInTheTrayAndListedAndOpensItsMovie() {
        push("gomovies", "gm201", "Tonight");
        Wait.until(() -> shadowOf(tray()).size() == 1);
        assertEquals("Tonight", shadowOf(shadowOf(tray()).getAllNotifications().get(0)).getContentTitle());

        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class,
                Screens.fromMainScreen(R.string.notifications_label)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        Wait.until(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Tonight", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("New on gomovies", ((TextView) row.findViewById(R.id.message)).getText().toString());

        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationItemActivity.class.getName(), opened.getComponent().getClassName());
        NotificationItemActivity item = Robolectric.buildActivity(NotificationItemActivity.class, opened).setup().get();
        assertEquals("Lantern Street (2024)", ((TextView) item.findViewById(R.id.movie_title)).getText().toString());

        item.findViewById(R.id.watch_now).performClick();
        Intent detail = shadowOf(item).getNextStartedActivity();
        assertEquals("ralledex.com.ralledex.activities.MovieDetailActivity", detail.getComponent().getClassName());
        assertEquals("Lantern Street (2024)", ((Movie) detail.getSerializableExtra("movie")).getTitle());
    }

    @Test
    public void aTappedNotificationOpensTheMovieItAnnounces() {
        // The test waits for the first message to be stored before pushing the second, which fixes
        // their order. It then waits until tray entry 0 is the newer one and reads the
        // PendingIntent's saved intent through its shadow without sending it.
        push("gomovies", "gm201", "Tonight");
        Wait.until(() -> shadowOf(tray()).size() == 1 && App.getInstance().dbHelper.getNotifications().size() == 1);
        push("solar_series", "ss310", "New episode");
        Wait.until(() -> "New episode".equals(shadowOf(shadowOf(tray()).getAllNotifications().get(0)).getContentTitle()));

        Intent tapped = shadowOf(shadowOf(tray()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationItemActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("The Quiet Fleet (2023)", ((Movie) tapped.getSerializableExtra("movie")).getTitle());
    }

    @Test
    public void aSwipedRowIsRemovedFromTheListAndTheDatabase() {
        push("solar_series", "ss310", "New episode");
        Wait.until(() -> App.getInstance().dbHelper.getNotifications().size() == 1);
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        Wait.until(() -> list.getChildCount() == 1);

        ((NotificationAdapter) list.getAdapter()).onItemSelected(0);

        assertEquals(0, App.getInstance().dbHelper.getNotifications().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list_message).getVisibility());
    }

    @Test
    public void withNotificationsOffTheMessageIsKeptButNotShownAndAnUnknownMovieIsDropped() {
        // Notifications are switched off before either push. The "nope" id finds no movie, so that
        // message is dropped, and only "Kept" is stored while the tray stays empty.
        App.getInstance().prefs.edit().putBoolean("notifications", false).apply();
        push("gomovies", "nope", "Gone");
        push("cafemovie", "cf77", "Kept");
        Wait.until(() -> App.getInstance().dbHelper.getNotifications().size() == 1);
        assertEquals("Kept", App.getInstance().dbHelper.getNotifications().get(0).getTitle());
        // the cafemovie source's android url is used when it holds a quality mark
        assertTrue(App.getInstance().dbHelper.getNotifications().get(0).getMovie().getUrl().endsWith(">>480p"));
        // Even a stored message posts nothing to the tray while the preference is off.
        assertEquals(0, shadowOf(tray()).size());
    }
}
