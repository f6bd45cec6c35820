/*
 * Covers the app's launch path. SplashScreenActivity waits, then starts MainActivity alone or, on
 * first run, IntroActivity on top of it; MainActivity's buttons each start their own screen.
 * splashAfterDelay advances the main looper in two steps to pin the delay between 3.9 and 4.1
 * seconds. It returns the splash's shadow, whose started intents the tests then take one at a
 * time.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import standin.StandInRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

@RunWith(StandInRunner.class)
public class SplashScreenActivityTest {

    private ShadowActivity splashAfterDelay() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // Nothing may start at 3900 ms, and the splash must be finishing by 4100 ms; a delay
        // outside that window fails here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadow.peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadow;
    }

    @Test
    public void launcherOpensTheMainScreenAfterTheDelay() {
        // Marks the intro as seen, so only MainActivity is started.
        App.getInstance().prefs.edit().putBoolean("FSIntro", false).apply();
        Intent next = splashAfterDelay().getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstRunShowsTheIntroAboveTheMainScreenAndItsButtonClosesIt() {
        ShadowActivity shadow = splashAfterDelay();
        // The last started comes first: the intro, with the main screen below it
        Intent intro = shadow.getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The default passed is true, so this holds only if the splash wrote FSIntro as false. The
        // launcher test shows that this value leads to the main screen alone on the next launch.
        assertTrue(!App.getInstance().prefs.getBoolean("FSIntro", true));

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        activity.findViewById(R.id.got_it_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachMainScreenEntryOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.main_view);
        // SCREENS and LABELS are read as parallel arrays: button i must show LABELS[i] and start
        // SCREENS[i]. Each intent is taken inside the loop, so every click is checked against its
        // own start.
        assertEquals(MainActivity.SCREENS.length, entries.getChildCount());
        for (int i = 0; i < MainActivity.SCREENS.length; i++) {
            Button entry = (Button) entries.getChildAt(i);
            assertEquals(main.getString(MainActivity.LABELS[i]), entry.getText().toString());
            entry.performClick();
            assertEquals(MainActivity.SCREENS[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
