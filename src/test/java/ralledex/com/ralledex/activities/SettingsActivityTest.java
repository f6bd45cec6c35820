package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Movie;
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

        assertFalse(prefs().getBoolean("captions", true));
        assertTrue(prefs().getBoolean("prefs_show_big_cobers", false));
        assertEquals(4, prefs().getInt("pref_subtitle_size", 2));
        assertEquals(1, prefs().getInt("player_index", 4));
        assertEquals(R.color.sub_color_yellow, prefs().getInt("prefs_sub_color_res59", 0));
    }

    @Test
    public void parentalControlIsSetWithAPasscodeAndOnlyThatPasscodeTurnsItOff() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.switch_parental).performClick();
        enterPasscode("12");
        assertFalse(prefs().getBoolean("parental_control", false));

        activity.findViewById(R.id.switch_parental).performClick();
        enterPasscode("4321");
        assertTrue(prefs().getBoolean("parental_control", false));
        assertEquals(4321, prefs().getInt("nsfk_passcode", 0));

        activity.findViewById(R.id.switch_parental).performClick();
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
        Movie movie = new Movie();
        movie.setTitle("Harbor Lights");
        movie.setUrl("http://media.ralledex.test/files/harbor-lights.mp4");
        movie.setServer("gomovies");
        App.getInstance().dbHelper.addFavorite(movie);
        SettingsActivity activity = open();
        select(activity, R.id.spinner_sub_size, 5);
        activity.findViewById(R.id.backup_button).performClick();

        select(activity, R.id.spinner_sub_size, 0);
        App.getInstance().dbHelper.removeFavorite(movie);
        assertEquals(0, App.getInstance().dbHelper.getFavorites().size());

        activity.findViewById(R.id.restore_button).performClick();
        assertEquals(6, prefs().getInt("pref_subtitle_size", 2));
        assertEquals("Harbor Lights", App.getInstance().dbHelper.getFavorites().get(0).getTitle());
    }

    @Test
    public void theDownloadFolderIsPickedFromTheStorage() {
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
        Wait.until(() -> true);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> true);

        assertEquals(movies.getAbsolutePath() + "/", prefs().getString("default_download_folder", null));
        assertEquals(movies.getAbsolutePath() + "/", App.currentSearchText);
    }
}
