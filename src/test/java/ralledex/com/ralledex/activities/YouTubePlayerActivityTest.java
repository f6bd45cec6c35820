/*
 * Checks that YouTubePlayerActivity and TrailerActivity load a YouTube embed URL, built from a
 * video id with autoplay=1, into the first child web view of the YouTubePlayerView. It also checks
 * that without the YouTube app package the player shows failed_initialize_label and adds no view.
 * installYouTube() registers the package with the shadow package manager and must run before the
 * activity is built. playing() idles the looper, then reads the last URL the web view loaded.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class YouTubePlayerActivityTest {

    private static void installYouTube() {
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        shadowOf(App.getInstance().getPackageManager()).installPackage(youTube);
    }

    private static String playing(android.app.Activity activity) {
        // Idling first lets posted initialization finish, so the web view child exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        YouTubePlayerView view = activity.findViewById(R.id.youtube_player_view);
        return shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void playsTheTrailerIdTheDetailScreenFound() {
        installYouTube();
        // as the detail screens start it with the id from the backend's trailer search
        Intent intent = new Intent().putExtra("id", "k7Qp2Lm9xYz");
        YouTubePlayerActivity activity = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().get();
        // The "id" extra goes unchanged into the embed path, followed by "?autoplay=1".
        assertEquals("https://www.youtube.com/embed/k7Qp2Lm9xYz?autoplay=1", playing(activity));
    }

    @Test
    public void withoutTheYouTubeAppThePlayerReportsItCannotStart() {
        // The YouTube package is left uninstalled here, which takes the activity down its failure
        // path.
        YouTubePlayerActivity activity = Robolectric.buildActivity(YouTubePlayerActivity.class, new Intent().putExtra("id", "k7Qp2Lm9xYz")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.failed_initialize_label), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((YouTubePlayerView) activity.findViewById(R.id.youtube_player_view)).getChildCount());
    }

    @Test
    public void theMainScreensTrailerEntryPlaysItsFixedTrailer() {
        installYouTube();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.main_view);
        // The entry is found by its label rather than its index, so the order of entries does not
        // matter; every child of main_view is cast to Button.
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            if (entry.getText().toString().equals(main.getString(R.string.trailer_label))) {
                entry.performClick();
            }
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TrailerActivity.class.getName(), started.getComponent().getClassName());
        TrailerActivity trailer = Robolectric.buildActivity(TrailerActivity.class, started).setup().get();
        // TrailerActivity plays a fixed id from its own code rather than one passed in an extra.
        assertEquals("https://www.youtube.com/embed/avP5d16wEp0?autoplay=1", playing(trailer));
    }
}
