/*
 * Covers the downloads flow with storage permissions granted. A download is queued from the
 * player's menu, then the list shows its In progress and Downloaded sections; entries are played,
 * removed and cancelled; and the cast player serves a file over the app's local HTTP server.
 * Helpers write patterned files into App.downloadFolder with chosen ages, keep finished entries in
 * the database, open DownloadsActivity from the main screen's button, and read the rows after a
 * manual layout. Popup entries are found by searching every window root for a ListView. Shared
 * state sits in App: its database, prefs, downloadId and localPort.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Download_;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.services.SubWebServerService;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class DownloadsActivityTest {

    /**
     * The stream the player is asked to download. The first test registers it with
     * ShadowMediaPlayer so the player can prepare it.
     */
    private static final String STREAM = "http://media.ralledex.test/movies/night-harbor-720p.mp4";

    @Before
    public void grantStorage() {
        // Granted before each test, so no screen meets a storage permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A file in the download folder, last changed hoursAgo hours ago. */
    private static File movieFile(String name, int size, int hoursAgo) throws Exception {
        File file = new File(App.downloadFolder, name);
        file.getParentFile().mkdirs();
        // Byte i holds i*7 cut to 8 bits, so every offset has a known value and the range checks
        // can compare exact slices. For example, offset 1000 holds 7000 mod 256 = 88.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(file.toPath(), bytes);
        // The age is given in milliseconds: 5 hours is now minus 18000000.
        file.setLastModified(System.currentTimeMillis() - hoursAgo * 3600000L);
        return file;
    }

    /** A finished download kept in the database, as a second visit finds it. */
    private static Download_ keptDownload(File file) {
        // Marks the first visit as done, so the list works from this database entry, as a later
        // visit would.
        App.getInstance().prefs.edit().putBoolean("first_time_downloads", false).apply();
        Download_ d = new Download_();
        d.setFileName(file.getName());
        d.setPath(file.getPath());
        d.setDownloadId("-1000");
        d.setStatus("1");
        // The date is the file's lastModified in milliseconds, stored as text.
        d.setDate("" + file.lastModified());
        App.getInstance().dbHelper.addDownload(d);
        return d;
    }

    private static DownloadsActivity openDownloads() {
        // Clicks the main screen button whose label equals downloads_label, then builds the
        // recorded intent by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.main_view);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            if (entry.getText().toString().equals(main.getString(R.string.downloads_label))) {
                entry.performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class, intent).setup().get();
        // Advances the main looper by 600 ms, so main-thread tasks due by then run before rows are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return downloads;
    }

    /** The rows the list shows: section titles and file names. */
    private static List<String> rows(DownloadsActivity activity) {
        // RecyclerView only has children after a layout, so the list is measured and laid out at
        // 1080x4000 by hand. A section row has section_text and a file row has file_name_text;
        // whichever is found is read.
        RecyclerView list = activity.findViewById(R.id.download_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.section_text);
            if (text == null) {
                text = row.findViewById(R.id.file_name_text);
            }
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /**
     * Searches only laid-out children, so it relies on an earlier rows call. The first row with
     * that name is returned.
     */
    private static View row(DownloadsActivity activity, String fileName) {
        RecyclerView list = activity.findViewById(R.id.download_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name_text);
            if (name != null && name.getText().toString().equals(fileName)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + fileName);
    }

    /** Clicks the item titled title in the popup menu that is showing. */
    private static void clickPopupItem(String title) {
        // Scans every root view WindowManagerGlobal holds and takes the first ListView in each. It
        // clicks the first entry whose toString equals title, then idles so the menu's handler
        // runs.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = findList(windows.getRootView(name));
            if (list == null) {
                continue;
            }
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i).toString().equals(title)) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search that returns the first ListView, the view itself included. It returns
     * null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void downloadStartedInThePlayerIsListedWithTheOldMoviesOfTheDownloadFolder() throws Exception {
        File old = movieFile("Old.Lighthouse.mp4", 3000, 5);
        // A file changed just now is not listed below, while the five-hour-old one appears under
        // Downloaded.
        movieFile("Still.Copying.mp4", 3000, 0);

        // The player's download action, as a detail screen starts the player
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ArrayList<VideoSource> sources = new ArrayList<>();
        VideoSource source = new VideoSource();
        source.label = "720p";
        source.url = STREAM;
        sources.add(source);
        Movie movie = new Movie();
        movie.setTitle("Night Harbor");
        movie.setUrl("http://backend.ralledex.test/movie/7");
        Bundle uris = new Bundle();
        uris.putParcelableArrayList("sources", sources);
        Intent intent = new Intent().putExtra("url", STREAM).putExtra("title", movie.getTitle()).putExtra("index", 0)
                .putExtra("movie", movie).putExtra("movie_url", movie.getUrl())
                .putExtra("img_url", "http://images.ralledex.test/posters/night-harbor.jpg").putExtra("uris", uris);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        BetterVideoPlayer view = player.findViewById(R.id.player);
        // After idling, the download action shows a choice dialog. Entry 0 is the only source.
        view.getToolbar().getMenu().performIdentifierAction(R.id.action_download, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, choices.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager dm = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        // Exactly one request is queued, and App.downloadId holds its id.
        assertEquals(1, shadowDm.getRequestCount());
        DownloadManager.Request request = shadowDm.getRequest(App.downloadId);
        ShadowDownloadManager.ShadowRequest enqueued = shadowOf(request);
        assertEquals(Uri.parse(STREAM), enqueued.getUri());
        assertEquals("Night Harbor", enqueued.getTitle().toString());
        // The file name is the title with its spaces turned into dots, plus .mp4: "Night Harbor"
        // becomes Night.Harbor.mp4 inside downloadFolder.
        assertEquals(Uri.fromFile(new File(App.downloadFolder + "Night.Harbor.mp4")), enqueued.getDestination());
        // A running status places the download in the In progress section.
        enqueued.setStatus(DownloadManager.STATUS_RUNNING);

        DownloadsActivity downloads = openDownloads();

        assertEquals(List.of("In progress", "Night Harbor", "Downloaded", old.getName()), rows(downloads));
        // After the visit the database holds 2 entries: the queued download and the old file.
        assertEquals(2, App.getInstance().dbHelper.getDownloads().size());

        // a row that showed the running download, reused for the finished one, drops its status mark
        RecyclerView list = downloads.findViewById(R.id.download_listview);
        // One holder is made for row 1's view type and bound first to the running download, then
        // to row 3, the finished file. Its status image must lose its background, so binding has
        // to clear the image and not only set it.
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().onBindViewHolder(row, 1);
        assertNotNull(row.itemView.findViewById(R.id.status_image).getBackground());
        list.getAdapter().onBindViewHolder(row, 3);
        assertNull(row.itemView.findViewById(R.id.status_image).getBackground());
        // The first visit clears first_time_downloads.
        assertFalse(App.getInstance().prefs.getBoolean("first_time_downloads", true));
    }

    @Test
    public void withNothingDownloadedTheFirstVisitListsTheMoviesOfTheFolder() throws Exception {
        File old = movieFile("Old.Lighthouse.mp4", 3000, 5);
        DownloadsActivity downloads = openDownloads();

        assertEquals(View.VISIBLE, downloads.findViewById(R.id.download_listview).getVisibility());
        assertEquals(List.of("Downloaded", old.getName()), rows(downloads));
    }

    @Test
    public void tappingADownloadPlaysItsFileInTheLocalPlayer() throws Exception {
        File file = movieFile("Quiet.Valley.mp4", 2000, 1);
        keptDownload(file);
        DownloadsActivity downloads = openDownloads();
        assertEquals(List.of("Downloaded", file.getName()), rows(downloads));

        // The image inside the row takes this tap. A tap on the row itself opens the popup menu
        // instead, as the removal test shows.
        row(downloads, file.getName()).findViewById(R.id.image).performClick();

        // No cast device is found, so the download opens in the local player, not the cast player
        Intent next = shadowOf(downloads).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(file.getPath(), ((Download_) next.getSerializableExtra("dl")).getPath());
        Uri local = Uri.fromFile(file);
        // The local file's URI is registered at 90000 ms. The player must hold exactly that Uri
        // and be playing after idling.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.toString()), new ShadowMediaPlayer.MediaInfo(90000, 0));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BetterVideoPlayer view = player.findViewById(R.id.player);
        assertEquals(local, view.getSource());
        assertTrue(view.isPlaying());
    }

    @Test
    public void removingAFinishedDownloadDeletesItsFileAndItsEntry() throws Exception {
        File file = movieFile("Grey.Tide.mp4", 2000, 1);
        keptDownload(file);
        DownloadsActivity downloads = openDownloads();

        // A row tap opens the popup. Removal also needs the confirmation's positive button and an
        // idle before the file and the entry are gone and the empty message shows.
        row(downloads, file.getName()).performClick();
        clickPopupItem(downloads.getString(R.string.remove_label));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertTrue(App.getInstance().dbHelper.getDownloads().isEmpty());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.empty_list_message).getVisibility());
    }

    @Test
    public void cancellingARunningDownloadRemovesItFromTheDownloadManagerAndTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Queues the download directly through App, with null as the last argument, then marks it
        // running so the list shows a row titled Night Harbor.
        App.getInstance().downloadMovie(main, Uri.parse(STREAM), "Night Harbor", null);
        ShadowDownloadManager dm = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest running = shadowOf(dm.getRequest(App.downloadId));
        running.setStatus(DownloadManager.STATUS_RUNNING);
        DownloadsActivity downloads = openDownloads();

        row(downloads, "Night Harbor").performClick();
        clickPopupItem("Cancel download");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancelling removes the request from the shadow DownloadManager, so its count drops to 0,
        // and it deletes the database entry too.
        assertEquals(0, dm.getRequestCount());
        assertTrue(App.getInstance().dbHelper.getDownloads().isEmpty());
    }

    @Test
    public void theCastPlayerServesTheDownloadThroughTheAppServerWholeOrInRangesAndClosesWithoutADevice() throws Exception {
        File file = movieFile("Far.Shore.mp4", 4096, 1);
        Download_ dl = new Download_();
        dl.setPath(file.getPath());
        dl.setFileName(file.getName());
        VideoCastPlayerActivity cast = Robolectric.buildActivity(VideoCastPlayerActivity.class,
                new Intent().putExtra("dl", dl)).setup().get();
        // The cast player starts SubWebServerService. Robolectric runs no service on its own, so
        // the service is built and created from that intent and destroyed in finally.
        Intent server = shadowOf(cast).getNextStartedService();
        assertEquals(SubWebServerService.class.getName(), server.getComponent().getClassName());
        ServiceController<SubWebServerService> service = Robolectric.buildService(SubWebServerService.class, server).create();
        try {
            // After 3100 ms of looper time with no cast device the cast screen is finishing, yet
            // the server still answers the requests below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
            assertTrue(cast.isFinishing());

            // bytes=1000-1099 asks for 100 bytes. The answer is 206 with Content-Range bytes
            // 1000-1099/4096 and exactly those bytes of the file.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + App.localPort + "/movie").openConnection();
            connection.setRequestProperty("Range", "bytes=1000-1099");
            assertEquals(206, connection.getResponseCode());
            assertEquals("bytes 1000-1099/4096", connection.getHeaderField("Content-Range"));
            byte[] expected = new byte[100];
            System.arraycopy(Files.readAllBytes(file.toPath()), 1000, expected, 0, 100);
            try (InputStream in = connection.getInputStream()) {
                assertArrayEquals(expected, in.readAllBytes());
            }

            // a suffix range is the file's last bytes
            HttpURLConnection suffix = (HttpURLConnection) new URL("http://127.0.0.1:" + App.localPort + "/movie").openConnection();
            // bytes=-100 is the last 100 of 4096 bytes: 4096-100 = 3996 through 4095. Reading the
            // header sends the request, and expected is overwritten in full.
            suffix.setRequestProperty("Range", "bytes=-100");
            assertEquals("bytes 3996-4095/4096", suffix.getHeaderField("Content-Range"));
            System.arraycopy(Files.readAllBytes(file.toPath()), 3996, expected, 0, 100);
            try (InputStream in = suffix.getInputStream()) {
                assertArrayEquals(expected, in.readAllBytes());
            }

            // without a range the whole file comes back unchanged
            HttpURLConnection whole = (HttpURLConnection) new URL("http://127.0.0.1:" + App.localPort + "/movie").openConnection();
            // With no Range header the answer is 200, typed video/mp4, and holds all 4096 bytes.
            assertEquals(200, whole.getResponseCode());
            assertEquals("video/mp4", whole.getContentType());
            try (InputStream in = whole.getInputStream()) {
                assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
            }
        } finally {
            service.destroy();
        }
    }

    @Test
    public void theExpandedCastControlsRecreatedAfterTheCastSessionEndedCloseInsteadOfCrashing() {
        // No cast session is current when the system recreates the controls screen
        ExpandedCastControlsActivity controls = Robolectric.buildActivity(ExpandedCastControlsActivity.class)
                .setup(new Bundle()).get();

        // The screen finishes itself during setup instead of throwing, which would fail the test.
        assertTrue(controls.isFinishing());
    }
}
