/*
 * Drives ChannelsListActivity on M3U playlists read over HTTP. It covers grouping, search,
 * favourites, the off-air scan, the handoff to an external player, and a list the server lacks.
 * open starts the screen with the extras the server list sends and waits until its loader is gone.
 * channels reads the names the grid shows, in order. Each test then works through the toolbar
 * menu, rows and popups, and compares names and the action bar title.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ralledex.com.ralledex.activities.LiveTvScreens.clickItem;
import static ralledex.com.ralledex.activities.LiveTvScreens.items;
import static ralledex.com.ralledex.activities.LiveTvScreens.nextStarted;
import static ralledex.com.ralledex.activities.LiveTvScreens.row;
import static ralledex.com.ralledex.activities.LiveTvScreens.texts;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.ChannelTv;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class ChannelsListActivityTest {

    /**
     * A playlist with eight channels in the groups News, Business and Weather, plus one channel
     * without a group. The expected lists below follow this file's order.
     */
    static final String NEWS = "http://iptv.ralledex.test/lists/news.m3u";

    /** Opened as the server list opens it. */
    static ChannelsListActivity open(String url, String label) {
        // The extras carry a URL rather than a file (is_file false). A loader set to GONE is taken
        // as the end of loading, whether the list loaded or failed.
        Intent intent = new Intent().putExtra("is_file", false).putExtra("url", url).putExtra("type", "1").putExtra("label", label);
        ChannelsListActivity screen = Robolectric.buildActivity(ChannelsListActivity.class, intent).setup().visible().get();
        Wait.until(() -> screen.findViewById(R.id.loader).getVisibility() == View.GONE);
        return screen;
    }

    static List<String> channels(ChannelsListActivity screen) {
        return texts((RecyclerView) screen.findViewById(R.id.recyclerview), R.id.channel_text_view);
    }

    static void menu(ChannelsListActivity screen, int id) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void listsThePlaylistsChannelsByGroup() {
        ChannelsListActivity screen = open(NEWS, "News channels");
        ListView groups = screen.findViewById(R.id.listview);
        // The group list puts ALL CHANNELS first and UNGROUPED CHANNELS last, around the
        // playlist's own groups. The title counts the group that is shown, 8 for all.
        assertEquals(Arrays.asList("ALL CHANNELS", "News", "Business", "Weather", "UNGROUPED CHANNELS"), items(groups));
        assertEquals(Arrays.asList("Harbor News 24", "City Desk", "Morning Wire", "Market Watch Live", "Trade Floor",
                "Weather Now", "Storm Tracker", "Local Bulletin"), channels(screen));
        assertEquals("News channels, ALL CHANNELS: 8 Channels", screen.getSupportActionBar().getTitle().toString());

        // Position 2 is Business, which holds two channels. Position 4 is UNGROUPED CHANNELS,
        // which holds only Local Bulletin.
        clickItem(groups, 2);
        assertEquals(Arrays.asList("Market Watch Live", "Trade Floor"), channels(screen));
        clickItem(groups, 4);
        assertEquals(Arrays.asList("Local Bulletin"), channels(screen));
    }

    @Test
    public void searchFiltersTheGroupByName() {
        ChannelsListActivity screen = open(NEWS, "News channels");
        menu(screen, R.id.action_search);
        // Matching ignores case: "STORM" finds Storm Tracker. Clearing the text restores all 8
        // channels.
        LiveTvScreens.firstEditText(screen.findViewById(R.id.search_view)).setText("STORM");
        assertEquals(Arrays.asList("Storm Tracker"), channels(screen));
        LiveTvScreens.firstEditText(screen.findViewById(R.id.search_view)).setText("");
        assertEquals(8, channels(screen).size());
    }

    @Test
    public void aLongPressedChannelBecomesAFavourite() {
        ChannelsListActivity screen = open(NEWS, "News channels");
        // The favourites item toggles. With no favourites it only shows a toast; with one it shows
        // just that channel; a second press brings all channels back.
        menu(screen, R.id.action_favorites_channels_list);
        assertEquals("No favourite channels in this list", ShadowToast.getTextOfLatestToast());

        RecyclerView grid = screen.findViewById(R.id.recyclerview);
        // Row 5 is Weather Now. The favourite is then checked by name alone, through a bare
        // ChannelTv.
        row(grid, 5).performLongClick();
        LiveTvScreens.pickPopupEntry("Add to favourites");
        ChannelTv weather = new ChannelTv();
        weather.name = "Weather Now";
        assertTrue(App.getInstance().dbHelper.isFavoriteChannel(weather));

        menu(screen, R.id.action_favorites_channels_list);
        assertEquals(Arrays.asList("Weather Now"), channels(screen));
        menu(screen, R.id.action_favorites_channels_list);
        assertEquals(8, channels(screen).size());
    }

    @Test
    public void theScanDropsTheChannelsThatAreOffTheAir() throws Exception {
        ChannelsListActivity screen = open(NEWS, "News channels");
        List<String> urls = new ArrayList<>();
        for (ChannelTv c : screen.allChannels) urls.add(c.url);
        // Every channel URL from allChannels is registered through LiveTvScreens before the scan
        // probes them.
        LiveTvScreens.playerFollowsTheStandIn(urls);

        menu(screen, R.id.action_clean_channels);
        LiveTvScreens.press(DialogInterface.BUTTON_POSITIVE);
        // The scanned flag is already stored right after the confirmation. The list is read only
        // once cleanDialog has closed, by which time Morning Wire and Trade Floor are gone and the
        // title counts 6.
        assertTrue(App.getInstance().prefs.getBoolean("prefs_channels_list_scanned", false));
        Wait.until(() -> !screen.cleanDialog.isShowing());
        assertEquals(Arrays.asList("Harbor News 24", "City Desk", "Market Watch Live", "Weather Now", "Storm Tracker",
                "Local Bulletin"), channels(screen));
        assertEquals("News channels, ALL CHANNELS: 6 Channels", screen.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aTappedChannelPlaysAndThePlayerSwitchesToAnother() {
        ChannelsListActivity screen = open(NEWS, "News channels");
        row((RecyclerView) screen.findViewById(R.id.recyclerview), 1).performClick();
        Intent play = nextStarted(screen);
        assertEquals(PlayerActivityLiveTV.class.getName(), play.getComponent().getClassName());
        // The player gets the tapped row's index into the full list (1) and the bare channel name.
        assertEquals(1, play.getIntExtra("index", -1));
        assertEquals("City Desk", play.getStringExtra("title_simple"));

        // The live player hands the stream to MX Player, with the headers it needs
        PlayerActivityLiveTV player = Robolectric.buildActivity(PlayerActivityLiveTV.class, play).setup().get();
        // The live player at once starts an external VIEW intent for a fixed package. The headers
        // travel as a flat name/value string array.
        Intent external = nextStarted(player);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://media.ralledex.test/live/city-desk.m3u8", external.getDataString());
        assertEquals("com.mxtech.videoplayer.ad", external.getPackage());
        assertEquals("City Desk", external.getStringExtra("title"));
        assertEquals(Arrays.asList("User-Agent", "ralledex"), Arrays.asList(external.getStringArrayExtra("headers")));

        // Its channel list switches to the picked channel
        player.getWindow().getDecorView();
        RecyclerView list = player.findViewById(R.id.listview);
        // Row 6 is Storm Tracker. Picking it starts another external intent carrying that
        // channel's stream.
        row(list, 6).performClick();
        assertEquals("http://media.ralledex.test/live/storm-tracker.m3u8", nextStarted(player).getDataString());
    }

    @Test
    public void aShortListIsReadToo() {
        ChannelsListActivity screen = open("http://iptv.ralledex.test/lists/local.m3u", "Local channels");
        assertEquals(Arrays.asList("Town Hall TV", "River Radio"), channels(screen));
    }

    @Test
    public void aListTheServerDoesNotHaveFailsAfterTryingBothProtocols() {
        // A missing list ends with the failure toast, an empty grid, and playlistUrl left on the
        // https form, the second protocol tried.
        ChannelsListActivity screen = open("http://iptv.ralledex.test/lists/gone.m3u", "Gone");
        assertEquals("Failed to load Channels", ShadowToast.getTextOfLatestToast());
        assertEquals("https://iptv.ralledex.test/lists/gone.m3u", screen.playlistUrl);
        assertTrue(channels(screen).isEmpty());
    }
}
