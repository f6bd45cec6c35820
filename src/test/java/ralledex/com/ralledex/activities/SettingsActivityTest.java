/*
 * Checks that SettingsActivity writes the shared prefs the rest of the app reads, and that those
 * prefs then change what the player, the backup and the subtitle search do. Each test opens the
 * screen through open, changes widgets through select and the dialog helpers, and reads
 * App.getInstance().prefs back. Where a later screen is involved, such as PlayerActivity or
 * PlayerActivityFSeries, it is built only after the setting has been made.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class, Screens.fromMainScreen(R.string.settings_label)).setup().get();
    }

    private static SharedPreferences prefs() {
        return App.getInstance().prefs;
    }

    private static void select(SettingsActivity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        Wait.until(() -> true);
    }

    /**
     * Fills the passcode field of the latest dialog and confirms it. Callers must have clicked the
     * parental switch just before, because the dialog is looked up, not passed in.
     */
    private static void enterPasscode(String code) {
        Wait.until(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passcode_text)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> true);
    }

    @Test
    public void theSettingsWriteThePrefsThePlayersAndListsRead() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.switch_captions).performClick();
        activity.findViewById(R.id.switch_big_covers).performClick();
        select(activity, R.id.spinner_sub_size, 3);
        select(activity, R.id.spinner_player, 1);
        RecyclerView colors = activity.findViewById(R.id.recyclerview_colors);
        colors.findViewHolderForAdapterPosition(1).itemView.performClick();

        // Each default given to the getters differs from the expected value, so a write that never
        // happened fails instead of passing on the default. For example, player_index defaults to
        // 4 here and the subtitle size to 2.
        assertFalse(prefs().getBoolean("captions", true));
        assertTrue(prefs().getBoolean("prefs_show_big_cobers", false));
        // Spinner position 3 is stored as 4, because the size pref is the position plus one. The
        // backup test confirms this with position 5 stored as 6.
        assertEquals(4, prefs().getInt("pref_subtitle_size", 2));
        assertEquals(1, prefs().getInt("player_index", 4));
        // Row 1 of the colour list stores the colour resource id itself, R.color.sub_color_yellow,
        // as the int.
        assertEquals(R.color.sub_color_yellow, prefs().getInt("prefs_sub_color_res59", 0));
    }

    @Test
    public void parentalControlIsSetWithAPasscodeAndOnlyThatPasscodeTurnsItOff() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.switch_parental).performClick();
        // Turning the control on with "12" leaves it off. Entering "4321" next turns it on, and it
        // is stored as the int 4321.
        enterPasscode("12");
        assertFalse(prefs().getBoolean("parental_control", false));

        activity.findViewById(R.id.switch_parental).performClick();
        enterPasscode("4321");
        assertTrue(prefs().getBoolean("parental_control", false));
        assertEquals(4321, prefs().getInt("nsfk_passcode", 0));

        activity.findViewById(R.id.switch_parental).performClick();
        // Once the control is on, a different passcode keeps it on; only the stored 4321 turns it
        // off.
        enterPasscode("1111");
        assertTrue(prefs().getBoolean("parental_control", false));
        activity.findViewById(R.id.switch_parental).performClick();
        enterPasscode("4321");
        assertFalse(prefs().getBoolean("parental_control", false));
    }

    @Test
    public void backupThenRestoreBringsThePrefsAndListsBack() {
        shadowOf(RuntimeEnvironment.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A favourite saved before the backup and removed after it is the list state the restore
        // must bring back.
        Movie movie = new Movie();
        movie.setTitle("Harbor Lights");
        movie.setUrl("http://media.ralledex.test/files/harbor-lights.mp4");
        movie.setServer("gomovies");
        App.getInstance().dbHelper.addFavorite(movie);
        SettingsActivity activity = open();
        select(activity, R.id.spinner_sub_size, 5);
        activity.findViewById(R.id.backup_button).performClick();

        // Both changes made after the backup must be undone: size position 0 and the removed
        // favourite. Restore reads back 6, which was stored for position 5, and the favourite's
        // title.
        select(activity, R.id.spinner_sub_size, 0);
        App.getInstance().dbHelper.removeFavorite(movie);
        assertEquals(0, App.getInstance().dbHelper.getFavorites().size());

        activity.findViewById(R.id.restore_button).performClick();
        assertEquals(6, prefs().getInt("pref_subtitle_size", 2));
        assertEquals("Harbor Lights", App.getInstance().dbHelper.getFavorites().get(0).getTitle());
    }

    @Test
    public void theDownloadFolderIsPickedFromTheStorage() {
        // The folder is created before the screen opens so the picker can list it; picker entries
        // are matched by name with a trailing slash.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        SettingsActivity activity = open();
        activity.findViewById(R.id.download_folder_text).performClick();
        Wait.until(() -> true);
        android.app.AlertDialog folders = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = folders.getListView();
        for (int i = 0; i < names.getCount(); i++) {
            if ("Movies/".equals(names.getItemAtPosition(i))) {
                names.performItemClick(null, i, i);
            }
        }
        // The confirm dialog is fetched fresh after the item click, and the stored path keeps the
        // trailing slash.
        Wait.until(() -> true);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> true);

        assertEquals(movies.getAbsolutePath() + "/", prefs().getString("default_download_folder", null));
        // Both the pref and App.downloadFolder are asserted, so a change that reaches only one of
        // them fails.
        assertEquals(movies.getAbsolutePath() + "/", App.downloadFolder);
    }

    @Test
    public void thePickedExternalPlayerWithItsSwitchOnPlaysTheMovie() {
        SettingsActivity activity = open();
        // Player spinner position 1 with the external player switch on makes PlayerActivity hand
        // the URL to the org.videolan.vlc package, as asserted below.
        select(activity, R.id.spinner_player, 1);
        activity.findViewById(R.id.switch_external_player).performClick();

        // a movie played as the detail screens start the player
        String url = "http://media.ralledex.test/files/night-harbor-720p.mp4";
        VideoSource source = new VideoSource();
        source.label = "720p";
        source.url = url;
        ArrayList<VideoSource> sources = new ArrayList<>();
        sources.add(source);
        Bundle uris = new Bundle();
        uris.putParcelableArrayList("sources", sources);
        Movie movie = new Movie();
        movie.setTitle("Night Harbor");
        movie.setUrl("http://flix.ralledex.test/watch/gm101");
        Intent play = new Intent().putExtra("url", url).putExtra("title", movie.getTitle()).putExtra("index", 0)
                .putExtra("movie", movie).putExtra("movie_url", movie.getUrl()).putExtra("uris", uris);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        // Advances the main looper five seconds, so any delayed start of the external player has
        // run before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent vlc = shadowOf(player).getNextStartedActivity();
        assertEquals("org.videolan.vlc", vlc.getPackage());
        assertEquals(url, vlc.getDataString());
    }

    @Test
    public void thePickedSubtitleLanguageIsTheOneTheSubtitleSearchAsksFor() {
        SettingsActivity activity = open();
        TextView languages = activity.findViewById(R.id.sub_languages_text);
        assertEquals("English", languages.getText().toString());
        languages.performClick();
        Wait.until(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // English, the default shown above, is toggled off at row 0 and row 3 is toggled on,
        // leaving "French" as the only pick.
        list.performItemClick(list.getChildAt(0), 0, 0); // English off
        list.performItemClick(list.getChildAt(3), 3, 3); // French on
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> true);
        assertEquals("French", languages.getText().toString());

        // the episode's subtitle search (Harbor Lights 1x2 has an English and a French subtitle)
        Robolectric.buildActivity(PlayerActivityFSeries.class,
                PlayerActivityFSeriesTest.seriesIntent(PlayerActivityFSeriesTest.series(), 1)).setup();
        // The series screen is built after the setting is saved. Its first subtitle must then be
        // the French file, although the episode also has an English one.
        Wait.until(() -> !App.getInstance().subtitles.isEmpty());
        assertEquals("Harbor.Lights.S01E02.FRENCH.srt", App.getInstance().subtitles.get(0).fileName);
    }
}
