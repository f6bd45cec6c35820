/*
 * Covers the TV home screen and what it leads to: the main-screen entry shown only in television
 * mode, adding a playlist by URL or by file, the saved history, the TV settings, and a playlist
 * downloaded in the built-in browser. history flattens the IPTV history table into "type name url"
 * strings; the tests show type 1 for a file and type 2 for a URL. Most tests start at home, click
 * a frame, take the started intent and build the next screen from it. These paths usually end on
 * ChannelsListActivity with its url and is_file extras.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralledex.com.ralledex.activities.LiveTvScreens.nextStarted;
import static ralledex.com.ralledex.activities.LiveTvScreens.press;
import static ralledex.com.ralledex.activities.LiveTvScreens.row;
import static ralledex.com.ralledex.activities.LiveTvScreens.texts;

import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.HistoryItem;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class TVHomeActivityTest {

    static List<String> history() {
        List<String> entries = new ArrayList<>();
        for (HistoryItem item : App.getInstance().dbHelper.getIptvHistory()) {
            entries.add(item.type + " " + item.name + " " + item.url);
        }
        return entries;
    }

    static TVHomeActivity home() {
        return Robolectric.buildActivity(TVHomeActivity.class).setup().get();
    }

    @Test
    public void onATvTheMainScreenOffersTheTvHome() {
        // With the default UI mode, "TV home" is left out. It is offered only after the
        // UiModeManager shadow reports television, on a MainActivity built afterwards.
        assertFalse(labels(Robolectric.buildActivity(MainActivity.class).setup().get()).contains("TV home"));
        UiModeManager uiMode = (UiModeManager) App.getInstance().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.main_view);
        // The entry is found by label, since the television mode adds an entry the default list
        // lacks.
        entries.getChildAt(labels(main).indexOf("TV home")).performClick();
        assertEquals(TVHomeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    private static List<String> labels(MainActivity main) {
        LinearLayout entries = main.findViewById(R.id.main_view);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) labels.add(((Button) entries.getChildAt(i)).getText().toString());
        return labels;
    }

    @Test
    public void anAddedUrlOpensItsChannelsAndIsKeptInTheHistory() {
        TVHomeActivity home = home();
        home.findViewById(R.id.add_file).performClick();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url_text)).setText("http://iptv.ralledex.test/lists/kids.m3u ");
        ((EditText) dialog.findViewById(R.id.name_text)).setText("Kids");
        press(DialogInterface.BUTTON_POSITIVE);

        Intent channels = nextStarted(home);
        assertEquals(ChannelsListActivity.class.getName(), channels.getComponent().getClassName());
        // The URL typed with a trailing space arrives trimmed.
        assertEquals("http://iptv.ralledex.test/lists/kids.m3u", channels.getStringExtra("url"));
        assertFalse(channels.getBooleanExtra("is_file", true));
        // The channel list is titled with the typed name
        ChannelsListActivity screen = Robolectric.buildActivity(ChannelsListActivity.class, channels).setup().get();
        // The title is read only once it ends with " Channels", which is the point where it shows
        // the playlist's count of 8 under the typed name "Kids".
        Wait.until(() -> String.valueOf(screen.getSupportActionBar().getTitle()).endsWith(" Channels"));
        assertEquals("Kids, ALL CHANNELS: 8 Channels", screen.getSupportActionBar().getTitle().toString());
        // The history keeps the typed name, beside the entry named after the file
        assertEquals(Arrays.asList("2 kids.m3u http://iptv.ralledex.test/lists/kids.m3u", "2 Kids http://iptv.ralledex.test/lists/kids.m3u"),
                history());
    }

    @Test
    public void anAddressWithoutHttpIsRefused() {
        TVHomeActivity home = home();
        // history_frame_add opens a dialog with the same url_text field. A URL without a scheme is
        // refused with a toast before anything is started or saved.
        home.findViewById(R.id.history_frame_add).performClick();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url_text)).setText("iptv.ralledex.test/lists/kids.m3u");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("url not valid", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(home));
        assertTrue(history().isEmpty());
    }

    @Test
    public void aPickedPlaylistFileListsItsChannels() throws Exception {
        // The playlist is written into the Downloads folder before the screen opens, using
        // ChannelsListActivity.downloadPlaylist on the world list, so the chooser lists a file
        // with real content.
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File list = new File(downloads, "my-world.m3u");
        Files.write(list.toPath(), ChannelsListActivity.downloadPlaylist("http://iptv.ralledex.test/lists/world.m3u").getBytes(StandardCharsets.UTF_8));

        TVHomeActivity home = home();
        home.findViewById(R.id.storage_frame).performClick();
        android.app.AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        List<String> names = new ArrayList<>();
        for (CharSequence item : shadowOf(chooser).getItems()) names.add(item.toString());
        // The item is picked by name, so its position in the chooser does not matter.
        shadowOf(chooser).clickOnItem(names.indexOf("my-world.m3u"));

        Intent channels = nextStarted(home);
        assertTrue(channels.getBooleanExtra("is_file", false));
        assertEquals(list.getAbsolutePath(), channels.getStringExtra("url"));
        // A picked file is saved with type 1 and its absolute path, and is_file is true, unlike a
        // typed URL.
        assertEquals(Arrays.asList("1 my-world.m3u " + list.getAbsolutePath()), history());

        ChannelsListActivity screen = Robolectric.buildActivity(ChannelsListActivity.class, channels).setup().get();
        // The group list starts with ALL CHANNELS and ends with UNGROUPED CHANNELS, with the
        // playlist's own groups between them; all 8 channels are shown.
        assertEquals(Arrays.asList("ALL CHANNELS", "Europe", "Africa", "Asia", "Americas", "UNGROUPED CHANNELS"),
                LiveTvScreens.items(screen.findViewById(R.id.listview)));
        assertEquals(8, texts((RecyclerView) screen.findViewById(R.id.recyclerview), R.id.channel_text_view).size());
    }

    @Test
    public void theHistoryOpensEditsAndRemovesItsEntries() {
        // Two entries are saved straight into the table, the file first, so the history screen
        // shows the later link, News, on top.
        HistoryItem file = new HistoryItem();
        file.name = "saved.m3u";
        file.url = "/sdcard/Download/saved.m3u";
        file.type = "1";
        App.getInstance().dbHelper.addIptvHistory(file);
        HistoryItem link = new HistoryItem();
        link.name = "News";
        link.url = "http://iptv.ralledex.test/lists/news.m3u";
        link.type = "2";
        App.getInstance().dbHelper.addIptvHistory(link);

        TVHomeActivity home = home();
        home.findViewById(R.id.history_frame).performClick();
        Intent open = nextStarted(home);
        assertEquals(TvHistoryActivity.class.getName(), open.getComponent().getClassName());
        TvHistoryActivity screen = Robolectric.buildActivity(TvHistoryActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("News", "saved.m3u"), texts(list, R.id.item_histoty_name));

        // The file row opens through its option button and the Open entry, which starts a file
        // intent with its stored path.
        row(list, 1).findViewById(R.id.option_button).performClick();
        LiveTvScreens.pickPopupEntry("Open");
        Intent channels = nextStarted(screen);
        assertTrue(channels.getBooleanExtra("is_file", false));
        assertEquals("/sdcard/Download/saved.m3u", channels.getStringExtra("url"));

        // A click on the row itself also brings up the popup. Edit changes the name and URL in
        // place, keeping type 2 and the entry's order.
        row(list, 0).performClick();
        LiveTvScreens.pickPopupEntry("Edit");
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_text)).setText("World news");
        ((EditText) dialog.findViewById(R.id.url_text)).setText("http://iptv.ralledex.test/lists/world.m3u");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("2 World news http://iptv.ralledex.test/lists/world.m3u", "1 saved.m3u /sdcard/Download/saved.m3u"),
                history());
        assertEquals(Arrays.asList("World news", "saved.m3u"), texts(list, R.id.item_histoty_name));

        row(list, 1).findViewById(R.id.option_button).performClick();
        // Remove drops the file row from both the screen and the table.
        LiveTvScreens.pickPopupEntry("Remove");
        assertEquals(Arrays.asList("World news"), texts(list, R.id.item_histoty_name));
        assertEquals(1, history().size());
    }

    @Test
    public void theTvSettingsSwitchesKeepTheirPrefs() {
        TVHomeActivity home = home();
        home.findViewById(R.id.settings_frame).performClick();
        Intent open = nextStarted(home);
        assertEquals(SettingsActivityTV.class.getName(), open.getComponent().getClassName());
        SettingsActivityTV settings = Robolectric.buildActivity(SettingsActivityTV.class, open).setup().get();

        // Both switches are read below with true as the default, so a click must store false.
        settings.findViewById(R.id.setting_show_adult_cat).performClick();
        settings.findViewById(R.id.settings_show_channel_logo).performClick();
        assertFalse(App.getInstance().prefs.getBoolean("pref_show_adult_cat", true));
        assertFalse(App.getInstance().prefs.getBoolean("prefs_show_channel_logo_tv", true));

        // MX Player is not installed: the external player stays off
        settings.findViewById(R.id.settings_external_player_tv).performClick();
        // Without the player package the switch is refused: a toast appears, the checkbox stays
        // unchecked and the pref stays false.
        assertEquals("Please Install MXPlayer", ShadowToast.getTextOfLatestToast());
        assertFalse(((android.widget.CheckBox) settings.findViewById(R.id.switch_external_player_tv)).isChecked());
        assertFalse(App.getInstance().prefs.getBoolean("prefs_external_player_tv", true));
    }

    @Test
    public void aPlaylistDownloadedInTheWebBrowserOpensItsChannels() {
        TVHomeActivity home = home();
        home.findViewById(R.id.web_br_frame).performClick();
        Intent open = nextStarted(home);
        assertEquals(WebActivityChannels.class.getName(), open.getComponent().getClassName());
        WebActivityChannels browser = Robolectric.buildActivity(WebActivityChannels.class, open).setup().get();

        // The page's link to a playlist starts a download
        XWalkView page = browser.findViewById(R.id.webview);
        // The XWalkView's first child is read as a plain WebView, so the shadow's download
        // listener can be called directly.
        WebView web = (WebView) page.getChildAt(0);
        // The content disposition carries the file name, sports.m3u, and the reported length is 0.
        // The size checked below therefore comes from the bytes saved, not from this argument.
        shadowOf(web).getDownloadListener().onDownloadStart("http://iptv.ralledex.test/lists/sports.m3u", "ralledex",
                "attachment; filename=sports.m3u", "audio/x-mpegurl", 0);
        // The channel screen starts only after the download, so the intent is peeked at until it
        // appears and then taken.
        Wait.until(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent channels = nextStarted(browser);
        assertTrue(channels.getBooleanExtra("is_file", false));
        File saved = new File(channels.getStringExtra("url"));
        assertEquals("sports.m3u", saved.getName());
        // More than 1000 bytes shows the playlist's content was saved, not an empty file.
        assertTrue(saved.length() > 1000);
    }
}
