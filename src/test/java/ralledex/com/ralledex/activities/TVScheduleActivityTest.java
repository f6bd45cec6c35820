/*
 * Drives the TV schedule screen under Robolectric: it picks a day, opens an episode, keeps and
 * clears the history, filters to favorites, uses the television date picker, and shows an error
 * toast when the schedule host is down. Each test builds the screen with fromMainScreen, which
 * lets the first load start. It then uses pick to switch days and waits until the action bar
 * title, the adapter count and the laid-out rows all agree. The device is set back to a phone
 * before and after every test, and StandIn.reset runs after each one, so a television mode set by
 * one test never reaches the next.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Movie;
import standin.StandIn;
import standin.StandInRunner;

/**
 * Config installs PageScripts as a Robolectric shadow for every activity built in this class.
 */
@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class TVScheduleActivityTest {

    /** The device's mode; App.isAndroidTv keeps a TV once seen in a static field, so a phone resets it. */
    private static void uiMode(int type) {
        // The shadowed UiModeManager reports the given type from now on; clearing the flag
        // afterwards makes App look at the mode again rather than at a value left by an earlier
        // test.
        UiModeManager uiMode = (UiModeManager) App.getInstance().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(type);
        App.androidTvDevice = false;
    }

    /**
     * Runs before every test, so each one starts as a phone even if the previous test switched to
     * television.
     */
    @Before
    public void onAPhone() {
        uiMode(Configuration.UI_MODE_TYPE_NORMAL);
    }

    @After
    public void serverBackOnAPhone() {
        // Runs after every test, including the one that takes the schedule host down.
        StandIn.reset();
        uiMode(Configuration.UI_MODE_TYPE_NORMAL);
    }

    /** The schedule screen from the main screen's entry, once its first load (today) is under way. */
    private static TVScheduleActivity fromMainScreen() {
        // Screens.fromMainScreen gives the intent of the main screen's entry with this label;
        // setup runs create, start and resume, so the first load begins here.
        TVScheduleActivity schedule = Robolectric.buildActivity(TVScheduleActivity.class, Screens.fromMainScreen(R.string.tv_schedule_label)).setup().get();
        // Advancing the main looper's clock by two seconds runs the posted and delayed main-thread
        // work, so the initial load is under way before a test picks another date.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return schedule;
    }

    /** Picks a date in the calendar as a person would: the day, then OK; waits for that day's list. */
    private static RecyclerView pick(TVScheduleActivity schedule, int year, int month, int day, String title, int count) {
        // On a phone the calendar item opens the material date picker; idling the looper commits
        // its fragment, so the lookup by tag below finds it.
        shadowOf(schedule).clickMenuItem(R.id.action_calendar);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) schedule.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker counts months from zero while callers pass calendar months, so a month of 3
        // is handed over as 2.
        picker.onDayOfMonthSelected(year, month - 1, day);
        // Pressing the dialog's own OK button, rather than calling a listener, makes the activity
        // react exactly as it would to a user.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        RecyclerView list = schedule.findViewById(R.id.recyclerview);
        // All three checks are needed: the title follows the chosen day, the adapter count shows
        // the new list arrived, and the child count shows the rows are laid out, which text needs
        // to find their view holders.
        Wait.until(() -> title.equals(String.valueOf(schedule.getSupportActionBar().getTitle()))
                && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // The view holder is null for a position whose row is not laid out, so callers first wait
        // until the child count covers that position.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aDateShowsItsEpisodesAndAnotherDateOthers() {
        TVScheduleActivity schedule = fromMainScreen();

        RecyclerView list = pick(schedule, 2026, 3, 2, "Monday, 2/3/2026", 2);
        // The live news has no season page and is left out
        assertEquals("Harbor Lights", text(list, 0, R.id.title));
        assertEquals("Salt and Iron", text(list, 0, R.id.episode_title));
        assertEquals("Season 2 - Episode 5", text(list, 0, R.id.episode_number));
        assertEquals("RDX One", text(list, 0, R.id.channel_label));
        assertEquals("Start: 8:00 PM", text(list, 0, R.id.start_time));
        assertEquals("End: 9:00 PM", text(list, 0, R.id.end_time));
        assertEquals("The Copper Valley", text(list, 1, R.id.title));
        assertEquals("Dry Creek", text(list, 1, R.id.episode_title));

        list = pick(schedule, 2026, 3, 3, "Tuesday, 3/3/2026", 2);
        assertEquals("Orbit Station", text(list, 0, R.id.title));
        assertEquals("Relay", text(list, 0, R.id.episode_title));
        assertEquals("Midnight Bakers", text(list, 1, R.id.title));
        assertEquals("Season 1 - Episode 1", text(list, 1, R.id.episode_number));
        // The token the page handed out was kept for the series screens
        assertTrue(App.getInstance().prefs.getString("is_stream_series_token", "").length() > 3);
    }

    @Test
    public void openingAnEpisodeOpensItsSeasonAndKeepsItInTheHistory() {
        TVScheduleActivity schedule = fromMainScreen();
        RecyclerView list = pick(schedule, 2026, 3, 4, "Wednesday, 4/3/2026", 1);

        // getNextStartedActivity returns the started intent without launching anything, so the
        // test builds SeriesActivityISStream itself from that intent further down.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent series = shadowOf(schedule).getNextStartedActivity();
        assertEquals(SeriesActivityISStream.class.getName(), series.getComponent().getClassName());
        // The extras handed over are the movie with its season page URL, the season index as a
        // string rather than an int, and the is_tv_schedule flag.
        Movie movie = (Movie) series.getSerializableExtra("movie");
        assertEquals("Frontier Medics", movie.getTitle());
        assertEquals("http://schedule.ralledex.test/show/frontier-medics/season/2", movie.getUrl());
        assertEquals("2", series.getStringExtra("season_index"));
        assertTrue(series.getBooleanExtra("is_tv_schedule", false));
        // The season screen reads the season page the schedule links to
        SeriesActivityISStream season = Robolectric.buildActivity(SeriesActivityISStream.class, series).setup().get();
        ListView episodes = season.findViewById(R.id.listview);
        // The wait checks for null first because the list has no adapter until the season page has
        // been read.
        Wait.until(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 4);
        assertEquals("Episode 1", episodes.getAdapter().getItem(0).toString());

        // Building the history screen from the intent this menu item starts shows that the episode
        // opened above was stored.
        shadowOf(schedule).clickMenuItem(R.id.action_history_tvschedule);
        TVScheduleHistoryActivity history = Robolectric.buildActivity(TVScheduleHistoryActivity.class,
                shadowOf(schedule).getNextStartedActivity()).setup().get();
        RecyclerView kept = history.findViewById(R.id.recyclerview);
        Wait.until(() -> kept.getChildCount() == 1);
        assertEquals("Frontier Medics", text(kept, 0, R.id.title));
        assertEquals("New Wing", text(kept, 0, R.id.episode_title));

        // Opened again from the history, it goes to the same season page
        kept.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The movie sent from the history row must carry the same season URL as the one opened
        // from the schedule.
        Movie again = (Movie) shadowOf(history).getNextStartedActivity().getSerializableExtra("movie");
        assertEquals(movie.getUrl(), again.getUrl());
    }

    @Test
    public void clearingTheHistoryEmptiesIt() {
        TVScheduleActivity schedule = fromMainScreen();
        RecyclerView list = pick(schedule, 2026, 3, 2, "Monday, 2/3/2026", 2);
        // Opening the second row is what adds it to the history; the history screen is then built
        // directly, without an intent from the schedule.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        TVScheduleHistoryActivity history = Robolectric.buildActivity(TVScheduleHistoryActivity.class).setup().get();
        RecyclerView kept = history.findViewById(R.id.recyclerview);
        Wait.until(() -> kept.getChildCount() == 1);

        // The clear item asks for confirmation first, and the positive button confirms it.
        shadowOf(history).clickMenuItem(R.id.action_wwe_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> kept.getChildCount() == 0);
        // The database is checked as well as the list, so the clear must also remove dbHelper's
        // stored rows.
        assertEquals(0, App.getInstance().dbHelper.getTvSchedules().size());
    }

    @Test
    public void theFavoritesShowOnlyTheFavoriteShowsAiringThatDay() {
        // The favorite is stored before the screen is built, and its title matches a show airing
        // on the first day picked.
        Movie favorite = new Movie();
        favorite.setTitle("Harbor Lights");
        favorite.setUrl("http://schedule.ralledex.test/show/harbor-lights/season/2");
        App.getInstance().dbHelper.addFavorite(favorite);
        TVScheduleActivity schedule = fromMainScreen();

        RecyclerView list = pick(schedule, 2026, 3, 2, "Monday, 2/3/2026", 2);
        // With favorites switched on, only the favorite show's row stays.
        shadowOf(schedule).clickMenuItem(R.id.action_favorites_tvschedule);
        Wait.until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Harbor Lights", text(list, 0, R.id.title));

        // On Tuesday none of them airs: the whole day stays listed and the screen says so
        pick(schedule, 2026, 3, 3, "Tuesday, 3/3/2026", 2);
        // Switching favorites on for a day where no favorite airs keeps both rows and shows a
        // snackbar; idling the looper lets it appear before its text is read.
        shadowOf(schedule).clickMenuItem(R.id.action_favorites_tvschedule);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the text view of the support library's snackbar through the window's decor view.
        TextView message = schedule.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(schedule.getString(R.string.no_favorites_show_airing_on) + " Tuesday, 3/3/2026", message.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void onATelevisionThePlatformDatePickerChoosesTheDay() {
        // In television mode the calendar item opens the platform DatePickerDialog instead of the
        // material one, so it is found as the latest dialog.
        uiMode(Configuration.UI_MODE_TYPE_TELEVISION);
        TVScheduleActivity schedule = fromMainScreen();

        shadowOf(schedule).clickMenuItem(R.id.action_calendar);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate also takes a zero-based month, so 2 is the third month, the same day the
        // phone test picks by passing 3.
        picker.updateDate(2026, 2, 4);
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        RecyclerView list = schedule.findViewById(R.id.recyclerview);
        Wait.until(() -> "Wednesday, 4/3/2026".equals(String.valueOf(schedule.getSupportActionBar().getTitle()))
                && list.getChildCount() == 1);
        assertEquals("Frontier Medics", text(list, 0, R.id.title));
    }

    @Test
    public void aServerErrorIsReported() {
        // With the schedule host down, the screen's first load fails.
        StandIn.takeDown("schedule.ralledex.test");
        TVScheduleActivity schedule = fromMainScreen();
        Wait.until(() -> "Error occured, retry later".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loader must be hidden again rather than left showing.
        assertEquals(android.view.View.GONE, schedule.findViewById(R.id.loader).getVisibility());
    }
}
