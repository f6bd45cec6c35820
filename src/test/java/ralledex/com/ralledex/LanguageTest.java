/*
 * Picks the fifth language entry in SettingsActivity's spinner, waits until it is saved under
 * app_lang_index, then builds a fresh App to check that attachBaseContext applies it as French.
 */
package ralledex.com.ralledex;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import ralledex.com.ralledex.activities.SettingsActivity;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class LanguageTest {

    @Test
    public void aLanguagePickedInTheSettingsIsTheAppsLocaleOnTheNextStart() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.spinner_language)).setSelection(4);
        // The preference may be written asynchronously, so the test polls through Wait instead of
        // reading it once.
        Wait.until(() -> App.getInstance().prefs.getInt("app_lang_index", 0) == 4);

        Locale before = Locale.getDefault();
        try {
            App next = new App();
            next.attachBaseContext(RuntimeEnvironment.application.getBaseContext());
            assertEquals("fr", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            // attachBaseContext may change the JVM default locale, so restoring it keeps later
            // tests unaffected.
            Locale.setDefault(before);
        }
    }
}
