/*
 * Robolectric tests that drive the player screen the way the details screen launches it. Each test
 * opens a three-part show through WWEDetailsActivityTest.open, clicks a part in its grid, and
 * builds PlayerActivityWWE from the intent the details screen started, so the player gets exactly
 * the extras that click produced. Durations are registered with ShadowMediaPlayer before the
 * player is built, since the shadow player has to know a data source before it can prepare it. The
 * first test checks which address the player loads, and that the address answers as MP4 over HTTP.
 * The second checks that leaving the player stores the playback position under the intent's
 * movie_url key.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class PlayerActivityWWETest {

    /**
     * Prefix of every part's address: a part number and ".mp4" are appended, so part 2 becomes the
     * ".../part2.mp4" address the first test expects for the second grid entry.
     */
    private static final String SHOW = "http://media.ralledex.test/wwe/monday-night-brawl-2026-12-14/part";

    /** The source as a player fetches it: the stand-in's placeholder stream. */
    private static void assertPlays(Uri source) throws Exception {
        // Makes a real HTTP request to the source. Either assert fails unless the address answers
        // status 200 with the content type video/mp4.
        HttpURLConnection connection = (HttpURLConnection) new URL(source.toString()).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("video/mp4", connection.getContentType());
    }

    @Test
    public void thePickedPartAndThePartPickedFromThePlayersListPlay() throws Exception {
        // Registers a 60000 ms (one minute) duration for parts 1 to 3. Both the part opened first
        // and the part picked later from the sheet must be known to the shadow player.
        for (int part = 1; part <= 3; part++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SHOW + part + ".mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The details screen opens the second of three parts
        WWEDetailsActivity details = WWEDetailsActivityTest.open("monday-night-brawl-2026-12-14", "Monday Night Brawl 14 December 2026");
        GridView grid = details.findViewById(R.id.listview);
        Wait.until(() -> grid.getAdapter().getCount() == 3);
        // The clicked view is null. Position 1 is the second of the three entries, so the player
        // should be handed part 2.
        grid.performItemClick(null, 1, 1);
        // Uses the very intent the details screen started rather than a hand-made one, so the
        // player sees the id, part, size and movie_url extras that the click put in.
        PlayerActivityWWE activity = Robolectric.buildActivity(PlayerActivityWWE.class, shadowOf(details).getNextStartedActivity()).setup().get();
        BetterVideoPlayer player = activity.findViewById(R.id.player);
        // Moves the main looper three seconds ahead so that delayed work posted during setup can
        // run before the source is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Wait.until(() -> player.getSource() != null);
        assertEquals(SHOW + "2.mp4", player.getSource().toString());
        assertPlays(player.getSource());

        // Opens the parts sheet from the player's toolbar menu. The idle after it lets the
        // fragment transaction finish, so the sheet is in the fragment manager when it is looked
        // up.
        player.getToolbar().getMenu().performIdentifierAction(R.id.action_episodes, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first fragment the player's manager holds, and expects it to be the sheet just
        // shown.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        GridView parts = sheet.getDialog().findViewById(R.id.listview);
        assertEquals(3, parts.getAdapter().getCount());
        // Unlike the grid click above, this click passes a real item view from the adapter.
        // Position 2 is part 3, which the wait then detects by the ".mp4" suffix of the new
        // source.
        parts.performItemClick(parts.getAdapter().getView(2, null, parts), 2, 2);
        Wait.until(() -> player.getSource().toString().endsWith("3.mp4"));
        assertPlays(player.getSource());
    }

    @Test
    public void leavingThePlayerKeepsThePositionToResumeFrom() {
        // Only part 1 is registered here, with 600000 ms (ten minutes), so seeking to 120000 ms
        // (two minutes) stays well inside the media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SHOW + "1.mp4"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        WWEDetailsActivity details = WWEDetailsActivityTest.open("monday-night-brawl-2026-12-14", "Monday Night Brawl 14 December 2026");
        GridView grid = details.findViewById(R.id.listview);
        Wait.until(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(details).getNextStartedActivity();
        ActivityController<PlayerActivityWWE> controller = Robolectric.buildActivity(PlayerActivityWWE.class, intent).setup();
        BetterVideoPlayer player = controller.get().findViewById(R.id.player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Seeking waits until the shadow player reports playing, so the new position applies to a
        // started stream.
        Wait.until(player::isPlaying);
        player.seekTo(120000);
        shadowOf(Looper.getMainLooper()).idle();

        // Back, confirmed
        player.hideControls();
        // With the controls hidden, back is expected to raise an AlertDialog. Clicking its
        // positive button confirms leaving the player.
        controller.get().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the rest of the lifecycle, so any saving done on pause, stop or destroy has
        // happened before the preferences are read.
        controller.pause().stop().destroy();
        // The position is read under the movie_url extra. The default of -1 makes a missing entry
        // fail, and >= allows for playback that moved past the seek point before leaving.
        assertTrue(App.getInstance().prefs.getInt(intent.getStringExtra("movie_url"), -1) >= 120000);
    }
}
