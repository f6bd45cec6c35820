/*
 * Checks how the app handles its remote configuration. The first test waits for the start to fill
 * App's static settings, favorite list and IPTV server list, and to save the backend and image
 * base URL in preferences. The second takes the config host down, clears two of those statics and
 * runs updateDatabase(false) again. It expects both values back from the cached settings and the
 * splash screen to still move on to MainActivity.
 */
package ralledex.com.ralledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import ralledex.com.ralledex.activities.MainActivity;
import ralledex.com.ralledex.activities.SplashScreenActivity;
import ralledex.com.ralledex.tv.Constant;
import standin.StandIn;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class RemoteConfigTest {

    @After
    public void bringTheStandInBack() {
        // Runs after every test, so a host taken down in one test is served again in the next.
        StandIn.reset();
    }

    @Test
    public void theStartAppliesTheRemoteConfigAndTheIptvServerList() {
        App app = App.getInstance();
        // Each clause is checked on every turn of the looper; the subtitle token only has to be
        // longer than three characters, and its value is never compared.
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer) && App.favoriteList.size() == 5
                && app.prefs.getString("opensub_token", "").length() > 3 && Constant.liveTvLogin.equals("viewer"));
        assertEquals("http://media.ralledex.test/home/movies28/", App.imdbStreamHost);
        assertEquals("http://flix.ralledex.test/", App.flenixBaseUrl);
        assertEquals("ralledex v1", App.subUserAgent);
        assertEquals("News channels", App.favoriteList.get(0).name);
        assertEquals(1, App.altIptvServers.size());
        assertEquals("World channels", App.altIptvServers.get(0).name);
        // kept for the next start
        assertEquals("http://backend.ralledex.test", app.prefs.getString("backend_server", ""));
        // Polled rather than asserted at once, so the saved image base URL may arrive after the
        // checks above.
        Wait.until(() -> app.prefs.getString("tmdb_base_url", "").equals("http://images.ralledex.test/tmdb/"));
    }

    @Test
    public void withTheConfigFailingAppKeepsItsCachedSettingsAndStillReachesTheMainScreen() {
        App app = App.getInstance();
        // The first start must have cached the backend before the config host goes away, or there
        // would be nothing to fall back on.
        Wait.until(() -> app.prefs.getString("backend_server", "").equals("http://backend.ralledex.test"));
        StandIn.takeDown("config.ralledex.test");
        // Clearing these statics makes the asserts below prove the values were set again after the
        // failed request, not left over from the start.
        App.backendServer = null;
        App.imdbStreamHost = null;
        app.updateDatabase(false);
        // idleFor moves the main looper's clock forward two seconds and runs everything posted
        // with a delay inside that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("http://backend.ralledex.test", App.backendServer);
        assertEquals("http://media.ralledex.test/home/movies28/", App.imdbStreamHost);

        app.prefs.edit().putBoolean("FSIntro", false).apply();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Five simulated seconds let the splash's delayed work run, and getNextStartedActivity
        // then returns the intent it launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
