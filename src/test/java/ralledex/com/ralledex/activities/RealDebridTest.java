/*
 * Covers Real-Debrid in two steps: activating the device code from the screen reached through the
 * main screen, and resolving hoster links inside PlayerActivityFSeries for an app that is already
 * signed in. The activation test approves the displayed code through standin.RealDebrid. It then
 * follows the tokens App keeps in SharedPreferences across refreshes driven by the main looper's
 * clock. The resolution test passes two hoster links to resolveRealDebridLink and reads the
 * activity's sources list. StandIn.reset after each test clears whatever a test changed there.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.RealDebridSignedInApp;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;
import standin.RealDebrid;
import standin.StandIn;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class RealDebridTest {

    @After
    public void resetStandIn() {
        StandIn.reset();
    }

    @Test
    public void activationStoresTheTokenWhichAppsTimerKeepsRefreshing() {
        // This is the App singleton's store, the one both the activation screen and App's timer
        // are checked through.
        SharedPreferences prefs = App.getInstance().prefs;
        // the client id comes with the remote config
        Wait.until(() -> App.rdClientId.length() > 0);
        // TraktTest.fromMainScreen opens the screen through the main-screen entry labelled with
        // real_debrid_label.
        RealDebridActivationActivity screen = TraktTest.fromMainScreen(RealDebridActivationActivity.class, R.string.real_debrid_label);
        TextView code = screen.findViewById(R.id.activation_code_text);
        // The code is shown only after it has been fetched, so the test polls for it.
        Wait.until(() -> code.getText().length() > 0);
        assertEquals("https://real-debrid.com/device", ((TextView) screen.findViewById(R.id.verif_url_textview)).getText().toString());

        // approve must accept exactly the code shown on the screen, or the test fails here.
        assertTrue(RealDebrid.approve(code.getText().toString()));
        // Five seconds of main-looper time let the screen react to the approval before it is
        // expected to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Wait.until(screen::isFinishing);
        assertEquals("Account successfully linked", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("rd_signed_in", false));
        // App's timer refreshes the token at once and then each time it runs out
        Wait.until(() -> RealDebrid.isLatest(prefs.getString("rd_refresh_token", "")) && RealDebrid.issued() == 2);
        assertTrue(RealDebrid.isValid(prefs.getString("rd_access_token", "")));
        // The expiry is stored as a string of seconds.
        assertEquals("3600", prefs.getString("rd_expires_in", ""));

        String before = prefs.getString("rd_access_token", "");
        // Advancing the clock by the full 3600 s expiry must bring a third token issue and a
        // different access token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
        Wait.until(() -> RealDebrid.issued() == 3 && RealDebrid.isLatest(prefs.getString("rd_refresh_token", "")));
        assertFalse(before.equals(prefs.getString("rd_access_token", "")));
    }

    @Test
    @Config(application = RealDebridSignedInApp.class)
    public void thePlayerGetsTheUnrestrictedDownloadOfAHosterLink() {
        Movie movie = new Movie();
        movie.setTitle("Harbor Watch");
        movie.setServer("fmovies_series_io");
        movie.setImdbId("tt9200201");
        movie.season = "1";
        String source = "http://media.ralledex.test/files/night-harbor-720p.mp4";
        Bundle uris = new Bundle();
        // The source list starts empty, so any realDebrid entry found later came from resolution.
        uris.putParcelableArrayList("sources", new ArrayList<VideoSource>());
        Intent intent = new Intent().putExtra("url", source).putExtra("title", "Harbor Watch, Episode 2").putExtra("index", 0)
                .putExtra("movie", movie).putExtra("episode_number", 1).putExtra("imdbID", movie.getImdbId())
                .putExtra("title_simple", movie.getTitle()).putParcelableArrayListExtra("episodes", new ArrayList<>())
                .putExtra("episode_index", 1).putExtra("token", "").putExtra("uris", uris);
        PlayerActivityFSeries player = Robolectric.buildActivity(PlayerActivityFSeries.class, intent).setup().get();

        // the hoster links the player scrapes from the episode page go to Real-Debrid
        player.resolveRealDebridLink("https://openload.co/f/Xq7aB2/Harbor.Watch");
        // Two links are resolved but only one realDebrid source is expected, so this second link
        // must add nothing.
        player.resolveRealDebridLink("https://openload.co/f/gone00/Harbor.Watch");
        // The sources list fills in later, so the test polls it for an entry flagged realDebrid.
        Wait.until(() -> player.sources.stream().anyMatch(s -> s.realDebrid));
        VideoSource unrestricted = player.sources.stream().filter(s -> s.realDebrid).findFirst().get();
        assertEquals("https://download.real-debrid.com/d/RDXQ7AB2/The.Glass.Kite.2021.1080p.WEB.mp4", unrestricted.url);
        // The label puts quality, size and hoster in brackets and ends with the RDebrid marker.
        assertEquals("1080p[2GB][OPENLOAD][RDebrid]", unrestricted.label);
        assertEquals(1, player.sources.stream().filter(s -> s.realDebrid).count());
    }
}
