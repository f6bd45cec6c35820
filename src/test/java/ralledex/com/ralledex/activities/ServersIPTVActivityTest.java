/*
 * Covers the live TV server grid reached from the main screen's "Live TV" entry: which lists it
 * shows, the intent each row starts, and the dialogs placed before sports lists, adult-logo lists
 * and the live categories. The @Before method opens the grid fresh for every test and keeps the
 * screen and its RecyclerView in fields. open clicks a row and returns the next started intent. A
 * null from open means the click showed a dialog instead; the test then answers it through
 * LiveTvScreens.press and looks for the intent again.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ralledex.com.ralledex.activities.LiveTvScreens.nextStarted;
import static ralledex.com.ralledex.activities.LiveTvScreens.row;
import static ralledex.com.ralledex.activities.LiveTvScreens.texts;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.ServerItem;
import ralledex.com.ralledex.tv.ChannelsListActivity2;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class ServersIPTVActivityTest {

    ServersIPTVActivity servers;
    RecyclerView grid;

    @Before
    public void openTheServerListFromTheMainScreen() {
        LiveTvScreens.serverListLoaded();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.main_view);
        // Clicks every button labelled "Live TV"; if none matches, nothing is started and the
        // class-name check below fails.
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            if (entry.getText().toString().equals("Live TV")) entry.performClick();
        }
        Intent intent = nextStarted(main);
        assertEquals(ServersIPTVActivity.class.getName(), intent.getComponent().getClassName());
        servers = Robolectric.buildActivity(ServersIPTVActivity.class, intent).setup().get();
        grid = servers.findViewById(R.id.listview);
    }

    /**
     * Returns what nextStarted reports after the click; the tests treat null as a dialog having
     * come up instead of a screen.
     */
    private Intent open(int position) {
        row(grid, position).performClick();
        return nextStarted(servers);
    }

    @Test
    public void listsTheStandInsServersAndOpensAPlaylist() {
        assertEquals(Arrays.asList("News channels", "Sports channels", "Kids channels", "More lists", "Live categories"),
                texts(grid, R.id.label_text_view));
        Intent channels = open(0);
        assertEquals(ChannelsListActivity.class.getName(), channels.getComponent().getClassName());
        // The check uses true as its default for is_file, so the row must send false explicitly
        // for a network playlist.
        assertEquals("http://iptv.ralledex.test/lists/news.m3u", channels.getStringExtra("url"));
        assertEquals("News channels", channels.getStringExtra("label"));
        assertFalse(channels.getBooleanExtra("is_file", true));
    }

    @Test
    public void withParentalControlASportListAsksForThePasscode() {
        App.getInstance().prefs.edit().putBoolean("parental_control", true).putInt("nsfk_passcode", 2468).apply();
        // With parental control on and passcode 2468, picking the sports row asks for the passcode
        // first. The entry 1357 is refused with a toast, and nothing starts.
        assertNull(open(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog1)).setText("1357");
        LiveTvScreens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(servers));

        // The refused try does not lock the row: a second pick asks again, and 2468 starts the
        // sports list.
        assertNull(open(1));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog1)).setText("2468");
        LiveTvScreens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://iptv.ralledex.test/lists/sports.m3u", nextStarted(servers).getStringExtra("url"));
        // Unlocked for this screen: the next pick opens at once
        assertEquals("Sports channels", open(1).getStringExtra("label"));
    }

    @Test
    public void withoutParentalControlASportListAsksForConsent() {
        // Without parental control the same row asks for consent. The negative button starts
        // nothing, and the positive one starts the list.
        assertNull(open(1));
        LiveTvScreens.press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(nextStarted(servers));
        open(1);
        LiveTvScreens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://iptv.ralledex.test/lists/sports.m3u", nextStarted(servers).getStringExtra("url"));
    }

    @Test
    public void sportListsAreHiddenWhenTheirCategoryIsSwitchedOff() {
        // The switch is written after @Before built its screen, so a new ServersIPTVActivity is
        // built to read it. The new list loses only "Sports channels".
        App.getInstance().prefs.edit().putBoolean("pref_show_Sport_cat", false).apply();
        ServersIPTVActivity again = Robolectric.buildActivity(ServersIPTVActivity.class).setup().get();
        assertEquals(Arrays.asList("News channels", "Kids channels", "More lists", "Live categories"),
                texts((RecyclerView) again.findViewById(R.id.listview), R.id.label_text_view));
    }

    @Test
    public void moreListsShowsTheAlternativeServers() {
        // Row 3 is "More lists", which opens a second grid rather than a playlist.
        Intent more = open(3);
        assertEquals(ServersIPTVActivityMore.class.getName(), more.getComponent().getClassName());
        ServersIPTVActivityMore moreScreen = Robolectric.buildActivity(ServersIPTVActivityMore.class, more).setup().get();
        RecyclerView moreGrid = moreScreen.findViewById(R.id.listview);
        assertEquals(Arrays.asList("World channels"), texts(moreGrid, R.id.label_text_view));
        row(moreGrid, 0).performClick();
        assertEquals("http://iptv.ralledex.test/lists/world.m3u", nextStarted(moreScreen).getStringExtra("url"));
    }

    @Test
    public void onMoreListsAListWithAnAdultLogoAsksForConsent() {
        // This item shares the World list's URL, so the dialog on its row can come only from its
        // name, type or logo.
        ServerItem late = new ServerItem();
        late.name = "Late channels";
        late.url = "http://iptv.ralledex.test/lists/world.m3u";
        late.type = "2";
        late.logoUrl = "http://images.ralledex.test/logos/porn.png";
        // Appended to App.altIptvServers before the more screen is built, so it shows as row 1,
        // after "World channels".
        App.altIptvServers.add(late);
        ServersIPTVActivityMore moreScreen = Robolectric.buildActivity(ServersIPTVActivityMore.class, open(3)).setup().get();
        row((RecyclerView) moreScreen.findViewById(R.id.listview), 1).performClick();
        assertNull(nextStarted(moreScreen));
        LiveTvScreens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Late channels", nextStarted(moreScreen).getStringExtra("label"));
    }

    @Test
    public void liveCategoriesNeedMxPlayer() {
        // Row 4 is "Live categories". Without the player package installed, it shows the install
        // prompt instead of starting anything.
        assertNull(open(4));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(servers.getString(R.string.mx_player_install),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        // Installing the package in the shadow package manager is enough for the same row to start
        // ChannelsListActivity2 with type "6" and its label.
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(servers.getPackageManager()).installPackage(mx);
        Intent categories = open(4);
        assertEquals(ChannelsListActivity2.class.getName(), categories.getComponent().getClassName());
        assertEquals("6", categories.getStringExtra("type"));
        assertEquals("Live categories", categories.getStringExtra("label"));
    }
}
