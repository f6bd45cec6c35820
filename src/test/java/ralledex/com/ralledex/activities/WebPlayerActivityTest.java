/*
 * Drives WebPlayerActivity under Robolectric with the extras a detail screen sends, then fires its
 * web view's page-load and download callbacks by hand. open() builds the activity and reports the
 * page as started and finished. pageOffersItsFile() calls the download listener with a fixed URL,
 * disposition, MIME type and length. Each test writes the "change_player" and "player_index"
 * preferences before open(), then either acts on the dialog the download raises or checks that no
 * dialog appears. The main looper is idled after each callback so that work the activity posted
 * has run before the assertions.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.xwalk.core.XWalkView;

import java.time.Duration;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Movie;
import standin.StandInRunner;

/** The web player as MovieDetailActivity starts it for an "fmovies_io" movie: the movie's page. */
@RunWith(StandInRunner.class)
public class WebPlayerActivityTest {

    /**
     * The "url" extra carries this page, and it must also be the URL the web view loaded last.
     */
    private static final String PAGE = "http://media.ralledex.test/embed/night-harbor-720p";
    /**
     * The download URL the page offers; tests expect it unchanged in the download request and in
     * the external player's intent.
     */
    private static final String FILE = "http://media.ralledex.test/files/night-harbor-720p.mp4";

    private App app;
    private WebPlayerActivity activity;
    private WebView page;

    @Before
    public void openThePage() {
        // The write-storage permission is granted before any test opens the activity, so every
        // download test runs with it held.
        app = App.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * open() writes no preferences itself, so a test that needs "change_player" or "player_index"
     * must set them before calling it.
     */
    private void open() {
        Movie movie = new Movie();
        movie.setTitle("Night Harbor");
        movie.setServer("fmovies_io");
        movie.setUrl("http://backend.ralledex.test/movie/night-harbor");
        movie.setImageUrl("http://images.ralledex.test/night-harbor.jpg");
        Intent intent = new Intent().putExtra("url", PAGE).putExtra("title", movie.getTitle()).putExtra("movie", movie)
                .putExtra("episode_number", 1).putExtra("title_simple", movie.getTitle())
                .putExtra("img_url", movie.getImageUrl()).putExtra("movie_url", movie.getUrl())
                .putExtra("BIG_POSTER_URL", movie.getImageUrl());
        // setup() runs create through resume, so the web view exists and has started loading
        // before the callbacks below are fired.
        activity = Robolectric.buildActivity(WebPlayerActivity.class, intent).setup().get();
        // The WebView that the shadow calls go through is the XWalkView's first child; the cast
        // fails if the layout puts anything else there.
        page = (WebView) ((XWalkView) activity.findViewById(R.id.webview)).getChildAt(0);
        // the web view reports the page loaded (it runs none of its scripts here)
        shadowOf(page).getWebViewClient().onPageStarted(page, PAGE, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
        // Idling runs what the activity posted on page finish, such as hiding progress_web, which
        // thePageIsShownOnceLoaded checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pageOffersItsFile() {
        // The last argument is the content length; the download test later finds it as the string
        // "734003200" in the "dls" preference set.
        shadowOf(page).getDownloadListener().onDownloadStart(FILE, "Mozilla/5.0", "attachment; filename=\"night-harbor-720p.mp4\"", "video/mp4", 734003200L);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePageIsShownOnceLoaded() {
        open();
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_web).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void aDownloadThePageOffersIsCaughtAndGoesToTheDownloadManager() {
        // With "change_player" true the download is caught and a dialog is offered; the last test
        // leaves it unset and no dialog appears.
        app.prefs.edit().putBoolean("change_player", true).apply();
        open();
        pageOffersItsFile();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button sends the file to the system DownloadManager; idling lets the
        // enqueue finish before the shadow manager is queried.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // App.downloadId holds the id of the enqueued request, which lets the test fetch that
        // exact request from the shadow manager.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(App.downloadId));
        assertEquals(FILE, request.getUri().toString());
        assertEquals("Night Harbor", request.getTitle().toString());
        assertTrue(app.prefs.getStringSet("dls", null).contains("734003200"));
    }

    @Test
    public void aCaughtDownloadCanPlayInTheExternalPlayer() {
        // player_index 0 selects the external player whose package the started VIEW intent must
        // name.
        app.prefs.edit().putBoolean("change_player", true).putInt("player_index", 0).apply();
        open();
        pageOffersItsFile();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idleFor advances the clock by 300 ms rather than only draining due tasks, so delayed
        // work from the negative click runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("com.mxtech.videoplayer.ad", sent.getPackage());
        assertEquals(FILE, sent.getDataString());
        // After handing the file to the external player, the activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheExternalPlayerPrefOrACastSessionTheDownloadIsLeftToThePage() {
        // No preferences are written here, so "change_player" keeps its default and the download
        // is not intercepted.
        open();
        pageOffersItsFile();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
