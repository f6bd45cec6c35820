/*
 * Drives PlayerActivityFSeries under Robolectric with an intent shaped like a series launch. Each
 * test then checks what the BetterVideoPlayer ends up playing, what lands in the App's
 * SharedPreferences, which dialogs, toasts and started intents appear, and what the
 * DownloadManager shadow recorded. The @Before method waits for the App singleton's remote config
 * and subtitle token and registers media info for the stream URLs, so every test starts from the
 * same shared App state. The static builders series, source and seriesIntent make the launch
 * intent. clickMenu, pick and pickEpisode press toolbar items and list rows, idling the main
 * looper afterwards so posted work and dialogs exist before the next assertion.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;

import dialogs.EpisodeListDialog;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.bvp.subtitle.CaptionsView;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.services.SubWebServerService;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

/** The series player as SeriesActivityFmovies starts it: one episode's sources and the season's episodes. */
@RunWith(StandInRunner.class)
public class PlayerActivityFSeriesTest {

    private static final String HOST = "http://media.ralledex.test/";
    private static final String SOURCE = HOST + "files/night-harbor-720p.mp4";
    private static final String LOW = HOST + "files/night-harbor-360p.mp4";

    /**
     * The App singleton; its prefs carry what the activity remembers, such as the picked episode,
     * the saved position and the volume, and the tests both seed and read them.
     */
    private App app;

    @Before
    public void startedApp() {
        app = App.getInstance();
        // the app has its remote config and an OpenSubtitles session
        Wait.until(() -> App.imdbStreamHostTv != null && App.imdbStreamHostTv.startsWith(HOST)
                && app.prefs.getString("opensub_token", "").length() > 3);
        // Granted up front so any code path that checks WRITE_EXTERNAL_STORAGE sees it already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the two sources and the stream host's season 1 episodes 1 and 2 get media info; any
        // other URL has none registered.
        for (String url : new String[]{SOURCE, LOW, App.imdbStreamHostTv + "tt0000701_1_1.mp4", App.imdbStreamHostTv + "tt0000701_1_2.mp4"}) {
            // MediaInfo(120000, 0) gives each URL a 120 s duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(120000, 0));
        }
    }

    static VideoSource source(String label, String url) {
        VideoSource s = new VideoSource();
        s.label = label;
        s.url = url;
        return s;
    }

    static Movie series() {
        Movie movie = new Movie();
        movie.setTitle("Harbor Lights");
        movie.setServer("fmovies_series_io");
        movie.setUrl("http://backend.ralledex.test/series/harbor-lights");
        movie.setImdbId("tt0000701");
        movie.season = "1";
        return movie;
    }

    /**
     * The launch extras are the 720p SOURCE as "url", four episodes whose URLs end in 1 to 4, and
     * both sources bundled under "uris"/"sources". episodeIndex goes into "episode_number",
     * "episode_index" and the title as written, so 0 gives "Harbor Lights, Episode 0", the title
     * the download test expects.
     */
    static Intent seriesIntent(Movie movie, int episodeIndex) {
        ArrayList<Episode> episodes = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            Episode e = new Episode();
            e.title = "Episode " + i;
            e.url = "http://backend.ralledex.test/series/harbor-lights/1/" + i;
            episodes.add(e);
        }
        ArrayList<VideoSource> sources = new ArrayList<>();
        sources.add(source("720p", SOURCE));
        sources.add(source("360p", LOW));
        Bundle uris = new Bundle();
        uris.putParcelableArrayList("sources", sources);
        return new Intent().putExtra("url", SOURCE).putExtra("title", movie.getTitle() + ", Episode " + episodeIndex)
                .putExtra("img_url", "http://images.ralledex.test/harbor-lights.jpg").putExtra("index", 0)
                .putExtra("movie", movie).putExtra("episode_number", episodeIndex).putExtra("imdbID", movie.getImdbId())
                .putExtra("title_simple", movie.getTitle()).putExtra("movie_url", movie.getUrl())
                .putParcelableArrayListExtra("episodes", episodes).putExtra("server_default_index", 0)
                .putExtra("episode_index", episodeIndex).putExtra("token", "").putExtra("uris", uris);
    }

    /**
     * Runs the menu action as if tapped, then drains the main looper so any dialog or fragment it
     * posts exists when the caller looks for it.
     */
    private static void clickMenu(BetterVideoPlayer player, int id) {
        player.getToolbar().getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The position is zero-based, so 1 picks "Episode 2". The helper casts the first fragment in
     * the support fragment manager, so the sheet must be the first fragment the activity holds.
     */
    static void pickEpisode(PlayerActivityFSeries activity, BetterVideoPlayer player, int position) {
        clickMenu(player, R.id.action_episodes);
        EpisodeListDialog sheet = (EpisodeListDialog) activity.getSupportFragmentManager().getFragments().get(0);
        GridView grid = sheet.getDialog().findViewById(R.id.listview);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the player's direct children are searched, and the helper fails with an AssertionError
     * when none is a CaptionsView.
     */
    private static CaptionsView captions(BetterVideoPlayer player) {
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof CaptionsView) {
                return (CaptionsView) player.getChildAt(i);
            }
        }
        throw new AssertionError("no captions view");
    }

    @Test
    public void pickedEpisodePlaysFromTheEpisodeStreamHostAndIsRemembered() {
        Movie movie = series();
        PlayerActivityFSeries activity = Robolectric.buildActivity(PlayerActivityFSeries.class, seriesIntent(movie, 0)).setup().get();
        BetterVideoPlayer player = activity.findViewById(R.id.player);
        // The test polls because the source may not be set yet when setup returns.
        Wait.until(() -> player.getSource() != null);
        assertEquals(SOURCE, player.getSource().toString());

        pickEpisode(activity, player, 1);

        // Grid position 1 maps to season 1, episode 2 on the stream host: the imdb id, season and
        // episode number joined by underscores.
        String episodeStream = App.imdbStreamHostTv + "tt0000701_1_2.mp4";
        Wait.until(() -> player.getSource() != null && player.getSource().toString().equals(episodeStream));
        // The pref key is the movie URL plus "episode", and it holds the picked episode's title.
        assertEquals("Episode 2", app.prefs.getString(movie.getUrl() + "episode", ""));
    }

    @Test
    public void episodeMissingOnTheStreamHostLeavesThePlayerWithoutSource() throws Exception {
        PlayerActivityFSeries activity = Robolectric.buildActivity(PlayerActivityFSeries.class, seriesIntent(series(), 0)).setup().get();
        BetterVideoPlayer player = activity.findViewById(R.id.player);
        // Position 3 is the fourth episode, and its URL has no media info registered either.
        pickEpisode(activity, player, 3); // the stream host has three episodes of the season
        // The real sleep gives background work time to finish, then idle runs whatever it posted
        // to the main thread; the player must still have no source.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player.getSource());
    }

    @Test
    public void episodeSubtitleIsFoundDownloadedAndShownWithTheChosenSizeAndColour() {
        // Size index 3 is expected to map to R.dimen.sub_size_big, and the colour pref holds a
        // colour resource id whose value is compared with the caption colour below.
        app.prefs.edit().putInt("pref_subtitle_size", 3).putInt("prefs_sub_color_res59", R.color.colorAccent).apply();
        // the device is on Wi-Fi: the player fetches the subtitle from the app's server at that address
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The loopback address makes the Wi-Fi address resolve to this test process itself.
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Only create() is called; the finally block destroys the service even when an assertion
        // fails, so the server does not outlive the test.
        ServiceController<SubWebServerService> server = Robolectric.buildService(SubWebServerService.class).create();
        try {
            PlayerActivityFSeries activity = Robolectric.buildActivity(PlayerActivityFSeries.class, seriesIntent(series(), 1)).setup().get();
            BetterVideoPlayer player = activity.findViewById(R.id.player);
            CaptionsView captions = captions(player);
            // Each check seeks to 2000 ms once the player is prepared and advances the main looper
            // by 300 ms, so the captions can show the cue at that time. The loop ends once the
            // expected line is shown.
            Wait.until(() -> {
                if (player.isPrepared()) {
                    player.seekTo(2000);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return captions.getText().toString().equals("The boats came back before the storm.");
            });
            // The first entry of app.subtitles names the file that was downloaded for episode
            // index 1.
            assertEquals("Harbor.Lights.S01E02.720p.WEB.srt", app.subtitles.get(0).fileName);
            assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.sub_size_big), captions.getTextSize(), 0.01);
            assertEquals(0xFFFF8F00, captions.getCurrentTextColor());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void noSubtitleInTheChosenLanguageLeavesTheCaptionsEmpty() throws Exception {
        // Only German is wanted, and this episode is expected to have no subtitle in it.
        java.util.Set<String> german = new java.util.HashSet<>();
        german.add("ger--German");
        app.prefs.edit().putStringSet("prefs_sub_lang_set", german).apply();
        PlayerActivityFSeries activity = Robolectric.buildActivity(PlayerActivityFSeries.class, seriesIntent(series(), 1)).setup().get();
        // The sleep lets the subtitle search finish and the idle runs what it posted, after which
        // both the subtitle list and the captions must still be empty.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.subtitles.isEmpty());
        assertEquals("", captions(activity.findViewById(R.id.player)).getText().toString());
    }

    @Test
    public void withTheExternalPlayerPrefTheStreamOpensInThePickedPlayer() {
        // change_player turns the external player on and player_index 1 selects which one; the
        // package asserted below is that choice.
        app.prefs.edit().putBoolean("change_player", true).putInt("player_index", 1).apply();
        PlayerActivityFSeries activity = Robolectric.buildActivity(PlayerActivityFSeries.class, seriesIntent(series(), 0)).setup().get();
        // The toast is already shown by the end of setup, before the looper is advanced.
        assertEquals(app.getString(R.string.opening_external_player_mess), ShadowToast.getTextOfLatestToast());
        // Five seconds of main-looper time let delayed work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("org.videolan.vlc", sent.getPackage());
        assertEquals(SOURCE, sent.getDataString());
        assertEquals("video/mp4", sent.getType());
        // The activity finishes itself after handing the stream off.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedSourceIsDownloadedThroughTheDownloadManager() {
        PlayerActivityFSeries activity = Robolectric.buildActivity(PlayerActivityFSeries.class, seriesIntent(series(), 0)).setup().get();
        BetterVideoPlayer player = activity.findViewById(R.id.player);
        clickMenu(player, R.id.action_download);
        // Row 1 of the download dialog is the 360p entry, so LOW becomes the requested URI.
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // App.downloadId holds the id of the request that was enqueued.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(App.downloadId));
        assertEquals(LOW, request.getUri().toString());
        assertEquals("Harbor Lights, Episode 0", request.getTitle().toString());
        // The file name is the title with spaces turned into dots plus ".mp4": "Harbor Lights,
        // Episode 0" becomes "Harbor.Lights,.Episode.0.mp4".
        assertTrue(request.getDestination().getPath().endsWith("/Harbor.Lights,.Episode.0.mp4"));
    }

    @Test
    public void withParentalControlOnNothingIsDownloaded() {
        app.prefs.edit().putBoolean("parental_control", true).apply();
        PlayerActivityFSeries activity = Robolectric.buildActivity(PlayerActivityFSeries.class, seriesIntent(series(), 0)).setup().get();
        clickMenu(activity.findViewById(R.id.player), R.id.action_download);
        // A row is still picked, yet parental control must stop the request and show only the
        // toast.
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);

        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(app.getString(R.string.parental_control_is_on_dl), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movieResumesBeforeTheSavedPositionAndTheVolumeKeyIsRemembered() {
        // A movie rather than a series is launched through the same intent builder; its saved
        // position is stored under its URL.
        Movie movie = new Movie();
        movie.setTitle("Night Harbor");
        movie.setServer("fmovies_io");
        movie.setUrl("http://backend.ralledex.test/movie/night-harbor");
        app.prefs.edit().putInt(movie.getUrl(), 65000).putFloat("volume", 0.4f).apply();
        Intent intent = seriesIntent(movie, 0);
        PlayerActivityFSeries activity = Robolectric.buildActivity(PlayerActivityFSeries.class, intent).setup().get();
        BetterVideoPlayer player = activity.findViewById(R.id.player);
        Wait.until(() -> player.isPlaying());
        // Playback resumes at 60000 ms, 5 s before the saved 65000.
        assertEquals(60000, player.getCurrentPosition());

        // DPAD_UP raises the stored volume by one step of 0.1, from 0.4 to 0.5.
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(0.5f, app.prefs.getFloat("volume", 0), 0.001f);
    }
}
