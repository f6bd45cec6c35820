/*
 * Tests the live-TV category screen ChannelsListActivity2 against the livetv host. It covers the
 * category list with pinned entries first, the channels of a picked category, filtering by search,
 * and playback through PlayerActivityLive2 into an intent carrying the stream URL and header
 * extras. @Before installs the expected player package and waits for the "referer" preference the
 * config sets. @After resets StandIn so that a taken-down host does not affect later tests. play()
 * clicks a row, runs the live player activity and returns the intent that activity starts.
 */
package ralledex.com.ralledex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ralledex.com.ralledex.activities.LiveTvScreens.clickItem;
import static ralledex.com.ralledex.activities.LiveTvScreens.items;
import static ralledex.com.ralledex.activities.LiveTvScreens.nextStarted;
import static ralledex.com.ralledex.activities.LiveTvScreens.row;
import static ralledex.com.ralledex.activities.LiveTvScreens.texts;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.activities.LiveTvScreens;
import standin.StandIn;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class ChannelsListActivity2Test {

    @Before
    public void mxPlayerIsInstalled() {
        // The package is installed for every test; play() expects PlayerActivityLive2 to start an
        // activity once it has the stream.
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mx);
        // The referer the live-TV config sets
        Wait.until(() -> App.getInstance().prefs.getString("referer", "").equals("http://livetv.ralledex.test/"));
    }

    @After
    public void bringTheStandInBack() {
        StandIn.reset();
    }

    /** Opened as the server list opens its "Live categories" entry. */
    static ChannelsListActivity2 open() {
        // These extras match what the server list sends for its "Live categories" entry: not a
        // file, type "6".
        Intent intent = new Intent().putExtra("is_file", false).putExtra("url", "http://livetv.ralledex.test/api/categories")
                .putExtra("type", "6").putExtra("label", "Live categories");
        // visible() attaches the window, so RecyclerView rows are laid out and row() and texts()
        // can read them.
        return Robolectric.buildActivity(ChannelsListActivity2.class, intent).setup().visible().get();
    }

    static List<String> channels(ChannelsListActivity2 screen) {
        return texts((RecyclerView) screen.findViewById(R.id.recyclerview), R.id.channel_text_view);
    }

    @Test
    public void listsTheCategoriesAndTheChannelsOfThePickedOne() {
        ChannelsListActivity2 screen = open();
        Wait.until(() -> screen.findViewById(R.id.loader).getVisibility() == View.GONE && screen.displayedChannels.size() > 0);
        ListView categories = screen.findViewById(R.id.listview);
        // USA, sports and kids are put first
        assertEquals(Arrays.asList("USA", "SPORTS", "KIDS", "DOCUMENTARY", "KIDS", "MUSIC", "SPORTS", "USA", "UNGROUPED CHANNELS"),
                items(categories));
        assertEquals(Arrays.asList("Liberty One", "Coast to Coast", "Main Street", "Route Nine"), channels(screen));
        assertEquals("http://livetv.ralledex.test/images/liberty-one.png", screen.displayedChannels.get(0).logoUrl);

        // Position 3 is DOCUMENTARY, whose two channels replace the four shown at start.
        clickItem(categories, 3);
        Wait.until(() -> screen.findViewById(R.id.loader).getVisibility() == View.GONE && screen.displayedChannels.size() == 2);
        assertEquals(Arrays.asList("Deep Blue", "Old Roads"), channels(screen));
        // The title has the form "<category>: <count> Channels".
        assertEquals("DOCUMENTARY: 2 Channels", screen.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aCategoryPickedAgainIsSearchedOnce() {
        ChannelsListActivity2 screen = open();
        Wait.until(() -> screen.displayedChannels.size() == 4);
        // the USA entry of the list, after the pinned USA the screen opened with
        clickItem((ListView) screen.findViewById(R.id.listview), 7);
        // After picking that USA entry, the screen shows the same four channels once.
        Wait.until(() -> screen.findViewById(R.id.loader).getVisibility() == View.GONE && screen.displayedChannels.size() == 4);
        org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.action_search);
        // Setting the text filters the shown channels without a submit, leaving one "Liberty One"
        // row.
        LiveTvScreens.firstEditText(screen.findViewById(R.id.search_view)).setText("liberty");
        assertEquals(Arrays.asList("Liberty One"), channels(screen));
    }

    private Intent play(ChannelsListActivity2 screen, int position) {
        row((RecyclerView) screen.findViewById(R.id.recyclerview), position).performClick();
        Intent player = nextStarted(screen);
        assertEquals(PlayerActivityLive2.class.getName(), player.getComponent().getClassName());
        PlayerActivityLive2 live = Robolectric.buildActivity(PlayerActivityLive2.class, player).setup().get();
        // The live player starts its next activity only after setup returns, so the test polls for
        // it.
        Wait.until(() -> org.robolectric.Shadows.shadowOf(live).peekNextStartedActivity() != null);
        return nextStarted(live);
    }

    @Test
    public void aChannelPlaysWithTheTokenItsMarkerAsksForAndTheHeaders() throws Exception {
        ChannelsListActivity2 screen = open();
        Wait.until(() -> screen.displayedChannels.size() == 4);

        Intent appended = play(screen, 0);
        String url = appended.getDataString();
        // The token the marker asked for makes the URL answer 200, while the same path without it
        // answers 403.
        assertTrue(url, url.startsWith("http://media.ralledex.test/live/append-token/liberty-one.m3u8?token="));
        assertEquals(200, LiveTvScreens.status(url));
        assertEquals(403, LiveTvScreens.status("http://media.ralledex.test/live/append-token/liberty-one.m3u8"));
        // Header extras are flat arrays of alternating names and values.
        assertEquals(Arrays.asList("User-Agent", "ralledex"), Arrays.asList(appended.getStringArrayExtra("headers")));
        assertEquals(Arrays.asList("Referer", "http://livetv.ralledex.test/"), Arrays.asList(appended.getStringArrayExtra("referer")));

        // The stripped source hides filler characters the player takes out
        String stripped = play(screen, 3).getDataString();
        assertTrue(stripped, stripped.startsWith("http://media.ralledex.test/live/stripped-token/route-nine.m3u8?token="));
        assertEquals(200, LiveTvScreens.status(stripped));

        // A channel without a marker plays as it is
        assertEquals("http://media.ralledex.test/live/main-street.m3u8", play(screen, 2).getDataString());
    }

    @Test
    public void withTheLiveTvBackendDownNothingIsListed() {
        StandIn.takeDown("livetv.ralledex.test");
        ChannelsListActivity2 screen = open();
        // Time for the 503 to come back
        long later = System.currentTimeMillis() + 1500;
        Wait.until(() -> System.currentTimeMillis() > later);
        // With the host down, the loader never hides and neither list gets entries.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loader).getVisibility());
        assertEquals(0, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
        assertTrue(channels(screen).isEmpty());
    }
}
