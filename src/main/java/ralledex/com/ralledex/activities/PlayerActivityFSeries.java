/*
 * Plays a movie or series episode from a list of candidate stream sources. Playback goes to the
 * embedded BetterVideoPlayer, a Cast device or an external player, depending on the current cast
 * session and the "change_player" preference. Source URLs on supported hosts that are not direct
 * streams are loaded into a hidden XWalkView; its resource client runs JavaScript on the finished
 * page to pull out a playable link and adds it to the shared sources list. Playback failures feed
 * tryNextSource, which rotates sourceIndex through that list, while EventBus subscribers take in
 * sources, subtitles and control events posted from App. Dialogs let the user pick quality,
 * download, subtitle, subtitle offset or episode, and interstitial ads are scheduled around
 * playback when data saver is off.
 */
package ralledex.com.ralledex.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.codekidlabs.storagechooser.StorageChooser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayerListener;
import ralledex.com.ralledex.bvp.subtitle.CaptionsView;
import dialogs.EpisodeListDialog;
import ralledex.com.ralledex.events.PlayerEvent;
import ralledex.com.ralledex.events.SourceEvent;
import ralledex.com.ralledex.events.VideoSourcesEvent;
import ralledex.com.ralledex.helpers.InputCodeMapper;
import ralledex.com.ralledex.helpers.PlayerAction;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.ServerGroup;
import ralledex.com.ralledex.models.Subtitle;
import ralledex.com.ralledex.models.VideoSource;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class PlayerActivityFSeries extends AppCompatActivity implements BetterVideoPlayerListener {
    /**
     * Hidden browser used only to load host pages and evaluate scraping scripts; onLoadFinished
     * recreates it with the same settings if it is null.
     */
    XWalkView webView;
    private BetterVideoPlayer player;
    ProgressBar loader;
    /**
     * Index into episodeGroups; onCreate builds a single group, so it stays 0 unless playEpisode
     * is called with another group index.
     */
    int episodeGroupIndex;
    Movie movie;
    LinearLayout episodeLoader;
    /**
     * Same list object as App.getInstance().subtitles, so the "none" entry inserted at position 0
     * in onCreate is also visible through App.
     */
    ArrayList<Subtitle> subtitles;
    /**
     * Set only for series; playEpisode, onCompletion and the episode dialog index into it, which
     * is why those paths are reached only through series checks.
     */
    ArrayList<ServerGroup> episodeGroups;
    ImageButton castLogo;
    /**
     * Non-null while a Cast session exists; each branch that resolves a URL checks it first and
     * casts instead of playing locally.
     */
    private CastSession castSession;
    private SessionManager sessionManager;
    /**
     * readyHandler posts readyRunnable, which sets adDelayPassed after App.adDelayMs; onStop
     * chooses which interstitial to show from that flag.
     */
    Handler readyHandler;
    Runnable readyRunnable;
    InterstitialAd interstitialAd;
    SeekBar volumeSeekBar;
    ImageView volumeIcon;
    LinearLayout volumeLayout;
    Animation slideDownAnimation;
    Runnable hideVolumeRunnable;
    /**
     * Volume from 0.0 to 1.0, mirrored in the "volume" preference so it survives across sessions
     * and is reapplied in onPreparing.
     */
    float volume = 1f;
    InputCodeMapper keyMapper;
    /**
     * Pending auto-hide task from onBuffering, kept so the previous one can be cancelled before a
     * new one is posted on uiHandler.
     */
    Runnable hideControlsRunnable;
    final Handler uiHandler = new Handler();
    View decorView;
    /**
     * Starting stream or page URL, read from the intent extra "url".
     */
    String url;

    /**
     * Set by the quality dialog before switching sources; onPrepared then seeks to restorePosition
     * once, only for non-series and only while wasPaused is false.
     */
    boolean restorePending = false;
    int restorePosition = 0;


    /**
     * Loads a new interstitial unless data saver is on; called at start-up and again from
     * onAdClosed so that a fresh ad is ready after each one is shown.
     */
    private void requestInterstitialAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Values carried over EventBus to onMessageEvent(RESULT_PLAYER_EVENT_XMOVIES), which reacts to
     * each on the main thread.
     */
    public enum RESULT_PLAYER_EVENT_XMOVIES {
        SUCCESS, ERROR
    }

    /**
     * Maps remote or keyboard keys to player actions. InputCodeMapper.toDirection turns the event
     * into an action code; handled codes return true so the key is consumed, and any other code
     * falls through to the superclass call at the end.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Codes 0 to 3 act only while the player is both playing and prepared; codes 4 to 11 act
        // whatever the player state.
        int press = keyMapper.toDirection(event);

        switch (press) {

            //Volume Up
            case 0:
                // When not playing and prepared, volume up is not consumed here and reaches the
                // superclass call at the end of the method.
                if (player.isPlaying() && player.isPrepared()) {
                    try {
                        volumeIcon.getResources().getDrawable(ralledex.com.ralledex.R.drawable.ic_action_volume_up);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cancels the pending hide so repeated presses keep the volume bar visible for
                    // a full 2 seconds after the last press.
                    handler.removeCallbacks(hideVolumeRunnable);
                    volumeLayout.setVisibility(View.VISIBLE);
                    // Starts from the stored level rather than the field; 0.95 plus 0.10 gives
                    // 1.05, which is clamped to 1.0 before being saved and applied to both
                    // channels.
                    volume = App.getInstance().prefs.getFloat("volume", 1.0f);
                    volume = volume + 0.10f;
                    if (volume >= 1.0f) {
                        volume = 1.0f;
                    }
                    App.getInstance().prefs.edit().putFloat("volume", volume).apply();
                    player.setVolume(volume, volume);

                    // Seek bar progress is a percentage of full volume, so 0.7 becomes 70; the int
                    // cast truncates, so a product such as 69.99 shows as 69.
                    double vv = (volume * 100);
                    volumeSeekBar.setProgress((int) vv);

                    handler.postDelayed(hideVolumeRunnable, 2000);
                    return true;
                }
                break;


            //Rewind
            case 1:
                // Rewinds 20,000 ms (20 seconds). The target is not limited to zero: at 5,000 ms
                // it becomes -15,000, which is passed to seekTo as is.
                if (player.isPlaying() && player.isPrepared()) {
                    try {
                        int in = player.getCurrentPosition();
                        in = in - 20000;
                        player.seekTo(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    return false;
                }


            //Fast-forward
            case 2:
                // Skips 20 seconds forward; as with rewind, the target is not limited to the
                // stream duration.
                if (player.isPlaying() && player.isPrepared()) {
                    try {
                        int in = player.getCurrentPosition();
                        in = in + 20000;
                        player.seekTo(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    return false;
                }


            //Volume Down
            case 3:
                // Lowers by 0.10 and clamps at 0.0: 0.05 minus 0.10 gives -0.05, which is stored
                // as 0.0.
                if (player.isPlaying() && player.isPrepared()) {
                    handler.removeCallbacks(hideVolumeRunnable);
                    volumeLayout.setVisibility(View.VISIBLE);
                    volume = App.getInstance().prefs.getFloat("volume", 1.0f);
                    volume = volume - 0.10f;
                    if (volume <= 0.0f) {
                        volume = 0.0f;
                    }
                    // Any level below 0.10 is treated as muted for the icon lookup.
                    if (volume < 0.10f) {
                        try {
                            volumeIcon.getResources().getDrawable(ralledex.com.ralledex.R.drawable.ic_action_volume_off);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    App.getInstance().prefs.edit().putFloat("volume", volume).apply();
                    player.setVolume(volume, volume);

                    double vv = (volume * 100);
                    volumeSeekBar.setProgress((int) vv);

                    handler.postDelayed(hideVolumeRunnable, 2000);

                    return true;
                }
                break;


            //Play / Pause
            case 4:
                // Toggles the on-screen controls, then flips playback. Pausing sets
                // suppressPrepare, so the next onPrepared call only clears the flag and skips the
                // title, restore and resume-seek work.
                player.toggleControls();
                if (player.isPlaying()) {
                    suppressPrepare = true;
                    player.pause();
                } else if (player.isPrepared()) {
                    player.start();
                }
                return true;

            //Play / Pause
            case 5:
                // Same play/pause as code 4, but inside a try block and with the controls toggled
                // after the playback change.
                try {
                    if (player.isPlaying()) {
                        suppressPrepare = true;
                        player.pause();
                    } else if (player.isPrepared()) {
                        player.start();
                    }
                    player.toggleControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;


            //Fast-forward
            case 6:
                // Unlike code 2, this 20-second skip runs even when the player is not playing or
                // not prepared.
                try {
                    int in = player.getCurrentPosition();
                    in = in + 20000;
                    player.seekTo(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            //Rewind
            case 7:
                try {
                    int ou = player.getCurrentPosition();
                    ou = ou - 20000;
                    player.seekTo(ou);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            //Play
            case 8:
                // Starts playback without checking isPrepared; any exception is only logged.
                try {
                    player.start();
                    player.toggleControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;

            //Pause
            case 9:
                // Sets suppressPrepare before pausing, for the same reason as the play/pause
                // codes.
                try {
                    suppressPrepare = true;
                    player.pause();
                    player.toggleControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;

            //Exit
            case 10:
                // Goes through onBackPressed, so the first press may only hide the controls rather
                // than open the exit dialog.
                onBackPressed();
                return true;

            //Options Menu
            case 11:
                try {
                    showOptionsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;

            default:
                break;


        }
        // Reached by unmapped codes and by the volume codes when the player is not playing and
        // prepared.
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Main-thread handler used for the volume bar hide task.
     */
    Handler handler = new Handler();
    /**
     * Ordered candidate streams for the current title or episode; the quality and download dialogs
     * list it by label and sourceIndex points into it. Event subscribers insert at position 1,
     * loadHdStream inserts at 0, and the scrapers append.
     */
    List<VideoSource> sources = new ArrayList<>();
    /**
     * Zero-based index of the current episode within its group; titles, subtitle searches and
     * watch records add 1.
     */
    int episodeIndex = 0;
    int attempts = 0;
    /**
     * Added to the SessionManager in onResume and removed in onDestroy.
     */
    private final SessionManagerListener sessionListener = new CastSessionListener();

    /**
     * False until App.adDelayMs has passed since onCreate; onStop uses it to choose between the
     * BribeTra interstitial and the Google Mobile Ads one.
     */
    boolean adDelayPassed = false;
    /**
     * Set by onStarted when it saves the position; onPrepared skips its restore and resume seeks
     * while it is true and then clears it.
     */
    boolean wasPaused = false;
    /**
     * Stream length in ms, -1 until onPrepared or the exit dialog reads it; saved under the
     * "movie_url" key plus "progress" on exit.
     */
    int duration = -1;
    /**
     * One-shot flag: after a user pause, the next onPrepared call only clears it.
     */
    boolean suppressPrepare = false;
    boolean buffering = false;
    boolean nativePlayback = true;
    /**
     * Set by tryNextSource and cleared in onPreparing; onCompletion reads it so that a completion
     * caused by a failed source does not advance the episode.
     */
    boolean playbackFailed = false;
    /**
     * Count of source switches made by tryNextSource; once it reaches the list size the rotation
     * stops. showResolutionDialog resets it to 0.
     */
    int sourceAttempt = 0;
    boolean playerReady = false;
    /**
     * Position in sources of the stream being played or resolved; starts from the intent extra
     * "index".
     */
    int sourceIndex = 0;
    boolean pendingReload = false;
    /**
     * Set once a scraped link has been handed to the player, Cast or the external player, so later
     * scrape results for the same episode only add list entries; playEpisode and the quality
     * dialog clear it.
     */
    boolean sourceResolved = false;
    boolean seekPending = false;
    boolean modeXmov = false;
    /**
     * Used by the toolbar download action only when it holds at least 10 characters.
     */
    String downloadUrl = "";
    boolean captionsLoaded = false;

    String subtitleUrl = "";
    /**
     * Selected row in the subtitle dialog, where row 0 is the "none" entry, so 1 is the first real
     * subtitle; SUB_READY also appends it to the subtitle server path.
     */
    int subtitleIndex = 1;
    /**
     * Keeps onCompletion from advancing: true for the first 10 seconds after onCreate, and cleared
     * by playEpisode or by the first completion it blocks.
     */
    boolean skipNextAutoAdvance = true;
    boolean episodeChanging = false;
    /**
     * Set by playEpisode so that document loads in the web view run scrapeScriptLinks.
     */
    boolean pendingJsScan = false;
    boolean linkScanDone = false;
    boolean switchingSource = false;

    boolean subtitleSynced = false;
    boolean linksFound = false;
    /**
     * Raw links pulled from page scripts; once non-empty, the scrape for this episode has run and
     * scrapeScriptLinks does nothing further until playEpisode clears it.
     */
    ArrayList<String> scrapedLinks = new ArrayList<>();

    /**
     * Builds the player screen. The order matters: the player view and preferences are read before
     * the cast check, the intent extras (movie, episodes, url, index, uris) are read before any
     * playback starts, and EventBus is registered before the first URL is loaded so that source
     * and subtitle events from App are not missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empties the app-wide source list so that entries from a previous player screen are not
        // cast or listed; the intent sources are added back further down.
        App.videoSources.clear();

        setContentView(ralledex.com.ralledex.R.layout.activity_xmovies_series_episode_player);

        App.externalPlayerOpened = false;

        castLogo = findViewById(ralledex.com.ralledex.R.id.cast_logo);
        player = findViewById(ralledex.com.ralledex.R.id.player);
        try {
            // Maps the "pref_subtitle_size" preference to a dimension: 1 small, 2 normal, 3 to 7
            // progressively larger sizes, and any other value normal.
            player.setSubSize(App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 2 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_normal) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 1 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_small) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 3 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 4 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 5 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_big_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 6 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_big_big_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 7 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_big_big_big_big_big) : getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_normal));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restores the subtitle offset saved under the first subtitle's file name, defaulting to 0
        // ms; showSubtitleOffsetDialog writes offsets under the same kind of key.
        if (App.getInstance().subtitles.size() > 0) {
            subtitleKey = App.getInstance().subtitles.get(0).fileName;
            long l = App.getInstance().prefs.getLong(subtitleKey, 0);
            player.setOffSet(l);
        }

        try {
            // CastContext can throw when Cast is unavailable; castSession then stays null and
            // local playback is used.
            sessionManager = CastContext.getSharedInstance(this).getSessionManager();
            castSession = sessionManager.getCurrentCastSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a live Cast session, the local player is hidden and the cast logo shown; the stream
        // is sent to the receiver further down.
        if (castSession != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            player.setVisibility(View.GONE);
            castLogo.setVisibility(View.VISIBLE);

        }

        // Hides the volume bar with the slide-down animation; posted 2 seconds after each volume
        // key press.
        hideVolumeRunnable = new Runnable() {
            @Override
            public void run() {

                volumeLayout.startAnimation(slideDownAnimation);
                volumeLayout.setVisibility(View.GONE);
            }
        };

        // Sets up the Google Mobile Ads interstitial and preloads it; onAdClosed reloads it so
        // another ad can be shown later.
        MobileAds.initialize(this, getResources().getString(ralledex.com.ralledex.R.string.admob_app_id));
        interstitialAd = new InterstitialAd(PlayerActivityFSeries.this);
        interstitialAd.setAdUnitId(getResources().getString(ralledex.com.ralledex.R.string.admob_intersticial_ad));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestInterstitialAd();
            }
        });

        requestInterstitialAd();

        readyRunnable = new Runnable() {
            @Override
            public void run() {
                adDelayPassed = true;
            }
        };
        readyHandler = new Handler();
        // After App.adDelayMs the flag changes which interstitial onStop shows.
        readyHandler.postDelayed(readyRunnable, App.adDelayMs);

        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
        }

        // Four seconds after start, when not casting, shows the preloaded interstitial if it has
        // finished loading; otherwise nothing is shown.
        if (!App.dataSaverEnabled && castSession == null) {
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd.isLoaded()) {
                        Toast.makeText(getBaseContext(), getString(ralledex.com.ralledex.R.string.please_wait_ads_mess), Toast.LENGTH_SHORT).show();
                        interstitialAd.show();
                    }
                }
            }, 4000);
        }

        volumeSeekBar = findViewById(ralledex.com.ralledex.R.id.seekbar_volume);
        volumeIcon = findViewById(ralledex.com.ralledex.R.id.volume_icon_image_view);
        volumeLayout = findViewById(ralledex.com.ralledex.R.id.volume_control_player);

        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                ralledex.com.ralledex.R.anim.slide_down);

        // After 10 seconds, completion events may advance to the next episode.
        final Handler ha = new Handler();
        ha.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipNextAutoAdvance = false;
            }
        }, 10000);

        keyMapper = new InputCodeMapper();

        movie = (Movie) getIntent().getSerializableExtra("movie");
        subtitles = App.getInstance().subtitles;
        // A sentinel subtitle whose file name and link both equal the "none" label; the subtitle
        // dialog checks for this label to remove captions instead of downloading. It is added only
        // if the list lacks one, so reopening the screen does not stack duplicates.
        Subtitle no_sub = new Subtitle();
        no_sub.fileName = getString(ralledex.com.ralledex.R.string.none_label);
        no_sub.downloadLink = getString(ralledex.com.ralledex.R.string.none_label);
        if (!App.getInstance().containsNoneLabel(subtitles)) {
            subtitles.add(0, no_sub);
        }
        episodeLoader = findViewById(ralledex.com.ralledex.R.id.loader_episode);
        loader = findViewById(ralledex.com.ralledex.R.id.loader);
        // decorView is kept for onWindowFocusChanged, which reapplies a fuller set of immersive
        // flags.
        decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // The intent's episode list is wrapped in a single server group named "SOURCE 1", so the
        // episode dialog and playEpisode can index by group and then by episode.
        if (movie.isSeries()) {
            episodeGroupIndex = 0;
            episodeIndex = getIntent().getIntExtra("episode_index", 0);
            episodeGroups = new ArrayList<>();
            ArrayList<Episode> eps = getIntent().getParcelableArrayListExtra("episodes");
            ServerGroup s = new ServerGroup();
            s.name = "SOURCE 1";
            s.url = "";
            s.episodes = eps;
            episodeGroups.add(s);
        }

        try {
            // Episode numbers passed to the subtitle search are one-based: episodeIndex 0 searches
            // for "1". The IMDb id is used when it is longer than 3 characters, otherwise the
            // movie id.
            if (App.getInstance().prefs.getBoolean("captions", true) && movie.isSeries()) {
                if (movie.getImdbId() != null && movie.getImdbId().length() > 3) {
                    App.getInstance().searchSubtitles(movie.getImdbId(), movie.getSeason(), (episodeIndex + 1) + "", movie.getTitle());
                } else {
                    App.getInstance().searchSubtitles(movie.getId(), movie.getSeason(), (episodeIndex + 1) + "", movie.getTitle());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Records the title as watched with the one-based episode number.
            App.getInstance().onMovieWatched((Movie) getIntent().getSerializableExtra("movie"), episodeIndex + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            player.setSubSize(App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 2 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_normal) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 1 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_small) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 3 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 4 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 5 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_big_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 6 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_big_big_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 7 ? getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_big_big_big_big_big) : getResources().getDimensionPixelSize(ralledex.com.ralledex.R.dimen.sub_size_normal));
            player.setSubColor(App.getInstance().prefs.getInt("prefs_sub_color_res59", ralledex.com.ralledex.R.color.md_white_1));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Series and movies get different toolbar menus; the Cast route button is attached to
        // media_route_menu_item in whichever one was inflated.
        player.setHideControlsDuration(App.hideControlsDuration);
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.toggleControls();
            }
        });
        if (movie.isSeries()) {
            player.getToolbar().inflateMenu(ralledex.com.ralledex.R.menu.menu_player_captions_cafe);
        } else {
            player.getToolbar().inflateMenu(ralledex.com.ralledex.R.menu.player_menu_xmov_captions);
        }
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), player.getToolbar().getMenu(),
                    ralledex.com.ralledex.R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Handles toolbar actions. Close asks for confirmation, scale cycles the video scale type,
        // episodes opens the list at the current group and episode, and quality and download need
        // at least one source. Returning false leaves the click unconsumed.
        player.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == ralledex.com.ralledex.R.id.action_close) {
                    final AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(PlayerActivityFSeries.this).create();
                    alertDialog.setTitle(getString(ralledex.com.ralledex.R.string.exit_label));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    alertDialog.setMessage(getString(ralledex.com.ralledex.R.string.stop_playback_exit_mess));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(ralledex.com.ralledex.R.string.yes_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                player.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(ralledex.com.ralledex.R.string.no_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    try {
                        alertDialog.show();
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }


                } else if (item.getItemId() == ralledex.com.ralledex.R.id.action_scale) {
                    player.cycleScaleType();
                } else if (item.getItemId() == ralledex.com.ralledex.R.id.action_episodes) {
                    EpisodeListDialog aps = new EpisodeListDialog();
                    aps.setSources(episodeGroups, episodeGroupIndex, episodeIndex, PlayerActivityFSeries.this);
                    aps.show(getSupportFragmentManager(), aps.getTag());
                } else if (item.getItemId() == ralledex.com.ralledex.R.id.action_captions_reload) {
                    reloadCaptions();
                } else if (item.getItemId() == ralledex.com.ralledex.R.id.action_quality) {
                    if (sources != null && sources.size() > 0) {
                        showResolutionDialog();
                    }
                }
                if (item.getItemId() == ralledex.com.ralledex.R.id.action_download) {
                    if (sources.size() > 0) {
                        showDownloadDialog();
                    }
                } else if (item.getItemId() == ralledex.com.ralledex.R.id.action_captions) {
                    showSubtitleDialog();
                }
                // download file if tapped
                if (item.getItemId() == ralledex.com.ralledex.R.id.action_download && downloadUrl != null && downloadUrl.length() >= 10) {
                    App.getInstance().downloadMovie(PlayerActivityFSeries.this, Uri.parse(downloadUrl), getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                }
                return false;
            }
        });


        player.setHideControlsOnPlay(true);

        try {
            // The title extra may be URL-encoded, so it is decoded before display; a missing title
            // throws and is only logged.
            player.getToolbar().setTitle(URLDecoder.decode(getIntent().getStringExtra("title")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        player.setCallback(this);
        player.attachWindow(getWindow());

        webView = findViewById(ralledex.com.ralledex.R.id.webview);
        // sources comes from the "sources" list inside the "uris" bundle extra and is copied into
        // App.videoSources, so the intent has to carry that bundle for the screen to start.
        url = getIntent().getStringExtra("url");
        sourceIndex = getIntent().getIntExtra("index", 0);
        sources = getIntent().getBundleExtra("uris").getParcelableArrayList("sources");
        App.videoSources.addAll(sources);

        EventBus.getDefault().register(this);

        // Passing null only configures the web view and its resource client without loading
        // anything.
        loadWebPage((String) null);

        // Three routes in priority order: Cast session, external player preference, then the
        // built-in player. In each, a supported host that is not a direct stream is loaded in the
        // web view so the resource client can scrape a playable URL, and anything else is cast,
        // opened or played as is.
        if (castSession != null) {
            player.setVisibility(View.GONE);
            if (App.getInstance().isSupportedHost(url) && !App.getInstance().isDirectStreamUrl(url)) {
                loader.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            } else {
                App.getInstance().castUrl(PlayerActivityFSeries.this, url, 0);
            }

        } else if (App.getInstance().prefs.getBoolean("change_player", false)) {
            player.setVisibility(View.GONE);
            if (App.getInstance().isSupportedHost(url) && !App.getInstance().isDirectStreamUrl(url)) {
                loader.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            } else {
                App.getInstance().openInExternalPlayer(PlayerActivityFSeries.this, url);
            }
        } else {
            if (App.getInstance().isSupportedHost(url) && !App.getInstance().isDirectStreamUrl(url)) {
                webView.loadUrl(url);
            } else {
                player.setSource(Uri.parse(url));
            }
        }

        try {
            // Checked only once, right after the source is set. The hint is queued only if the
            // player already reports playing at this point; it then appears after 60 seconds and,
            // once acknowledged, the "subtitle_info_done" preference stops it from being queued
            // again.
            if (player.isPlaying() && !App.getInstance().prefs.getBoolean("subtitle_info_done", false) && App.getInstance().prefs.getBoolean("captions", true) && App.getInstance().subtitles.size() > 0) {
                final Handler h$ = new Handler();
                h$.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog alertDialog;
                        alertDialog = new AlertDialog.Builder(PlayerActivityFSeries.this).create();
                        alertDialog.setTitle(getString(ralledex.com.ralledex.R.string.sub_not_Sync_label));
                        alertDialog.setCancelable(false);
                        alertDialog.setIcon(ralledex.com.ralledex.R.drawable.ic_action_closed_caption);
                        alertDialog.setMessage(getString(ralledex.com.ralledex.R.string.pick_another_sub_mess));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(ralledex.com.ralledex.R.string.got_it), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                App.getInstance().prefs.edit().putBoolean("subtitle_info_done", true).apply();
                            }
                        });

                        try {
                            alertDialog.show();
                        } catch (Exception eee) {
                            try {
                                eee.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 60000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Configures the web view for scraping: JavaScript on, cross-access from file URLs off,
     * scripts cannot open windows, and a WebResourceClient that reacts to finished loads. onCreate
     * calls it with null just to set it up.
     */
    void loadWebPage(String u) {
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        webView.setResourceClient(new WebResourceClient(webView));

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (webView != null && u != null) {

            webView.loadUrl(u);
        }
    }

    /**
     * Called when a source is ready. A prepare that follows a user pause only clears
     * suppressPrepare; otherwise the loaders are hidden and the title set, and for movies any
     * pending quality-switch position or saved resume position is applied once.
     */
    @Override
    public void onPrepared(BetterVideoPlayer player) {
        player.hideControls();
        if (suppressPrepare) {
            suppressPrepare = false;

        } else {
            playerReady = true;
            loader.setVisibility(View.GONE);
            episodeLoader.setVisibility(View.GONE);

            if (movie.isSeries()) {

                try {
                    // Uses the episode title from the group; if the lookup fails, the title falls
                    // back to "Episode" with the one-based number.
                    String v = episodeGroups.get(episodeGroupIndex).episodes.get(episodeIndex).title;
                    player.getToolbar().setTitle(movie.getTitle() + " - Season " + movie.season + " - " + v);
                } catch (Exception e) {
                    e.printStackTrace();
                    player.getToolbar().setTitle(movie.getTitle() + " - Season " + movie.season + " - Episode " + (episodeIndex + 1));
                }
            } else {
                if (restorePending && !wasPaused) {
                    player.seekTo(restorePosition);
                    restorePending = false;
                }

                // Resumes movies from the position saved under the "movie_url" extra, backed off
                // by 5 seconds: a saved 65,000 ms seeks to 60,000 ms. Keys of 10 characters or
                // fewer are ignored, as is the -1 default.
                String uu = getIntent().getStringExtra("movie_url");
                if (uu != null && uu.length() > 10 && !wasPaused) {
                    int pos = App.getInstance().prefs.getInt(uu, -1);
                    if (pos > -1) {
                        pos = pos - 5000; // 5 seconds earlier
                        player.seekTo(pos);
                    }
                }
                wasPaused = false;
                try {
                    // Captured here so the exit dialog can store it without querying the player
                    // again.
                    duration = player.getDuration();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Saves the current position under the "movie_url" key and sets wasPaused, so the next
     * onPrepared skips both resume seeks; it also cancels any pending auto-hide task.
     */
    @Override
    public void onStarted(final BetterVideoPlayer player) {

        super.onPause();
        wasPaused = true;
        String uu = getIntent().getStringExtra("movie_url");
        if (uu != null && uu.length() > 10) {
            App.getInstance().prefs.edit().putInt(uu, player.getCurrentPosition()).apply();
        }


        player.pause();

        try {
            if (hideControlsRunnable != null) {
                uiHandler.removeCallbacks(hideControlsRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fifteen seconds later, with data saver off, shows the interstitial only if it is loaded
        // and the player is not playing at that moment.
        if (!App.dataSaverEnabled) {
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd.isLoaded() && !player.isPlaying()) {
                        interstitialAd.show();
                    }

                }
            }, 15000);
        }
    }

    @Override
    public void onPaused(BetterVideoPlayer player) {
        // Shows the loader when the pause happens while the buffering flag is set.
        if (buffering) {
            loader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the stored volume and starts playback as soon as the player begins preparing, and
     * clears playbackFailed so that a later completion can advance episodes.
     */
    @Override
    public void onPreparing(final BetterVideoPlayer player) {
        Log.i("PLAYER_PREPARING", "Prepared");
        float vol = App.getInstance().prefs.getFloat("volume", 1.0f);
        player.setVolume(vol, vol);
        player.start();
        playbackFailed = false;
        // Until the user picks "never ask again", a help dialog is queued for 300,000 ms (5
        // minutes) later. It is shown only if more than one source exists by then, and its "show
        // me" button opens the quality dialog.
        if (!App.getInstance().prefs.getBoolean("pref_bufferingMessageHelp_shown", false)) {
            final Handler hh = new Handler();
            hh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sources.size() > 1) {
                            final AlertDialog alertDialog;
                            alertDialog = new AlertDialog.Builder(PlayerActivityFSeries.this).create();
                            alertDialog.setTitle(getString(ralledex.com.ralledex.R.string.too_much_buffering));
                            alertDialog.setIcon(ralledex.com.ralledex.R.drawable.ic_action_icons8_snail_filled_100);
                            alertDialog.setMessage(getString(ralledex.com.ralledex.R.string.buffering_help_mess));
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(ralledex.com.ralledex.R.string.got_it), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(ralledex.com.ralledex.R.string.show_me_label), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showResolutionDialog();
                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(ralledex.com.ralledex.R.string.never_ask_again_label), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    App.getInstance().prefs.edit().putBoolean("pref_bufferingMessageHelp_shown", true).apply();
                                }
                            });

                            try {
                                alertDialog.show();
                            } catch (Exception eee) {
                                eee.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300000);
        }

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    /**
     * Any player error moves playback to the next source.
     */
    @Override
    public void onError(BetterVideoPlayer player, Exception e) {
        tryNextSource();
    }

    // Switches playback to the next source in the list after a failure.
    synchronized void tryNextSource() {
        try {
            player.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loader.setVisibility(View.GONE);
            playbackFailed = true;
            if (sources.size() > 0) {
                sourceAttempt++;
                sourceIndex++;
                if (sourceIndex >= sources.size()) {
                    sourceIndex = 0;
                }

                if (sourceAttempt >= sources.size()) {

                    // episodeFailed is set by the EPISODE_FAILED PlayerEvent; without it the
                    // rotation ends without a message.
                    if (episodeFailed) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(ralledex.com.ralledex.R.id.player), getString(ralledex.com.ralledex.R.string.episode_not_avail_change_server_mess), Snackbar.LENGTH_LONG);
                        loader.setVisibility(View.GONE);
                        snackbar.show();
                    }
                    return;
                }
                Toast.makeText(getBaseContext(), getString(ralledex.com.ralledex.R.string.trying_next_source_label), Toast.LENGTH_SHORT).show();

                final Handler ha = new Handler();
                ha.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On a supported host, a direct stream goes straight to the player,
                            // while a page is loaded into the web view for scraping and removed
                            // from the list. sourceIndex is then stepped back so the next
                            // increment lands on the entry that shifted into its slot. Any other
                            // host is treated as a playable URL.
                            if (App.getInstance().isSupportedHost(sources.get(sourceIndex).url)) {
                                if (sources.get(sourceIndex).direct || App.getInstance().isDirectStreamUrl(sources.get(sourceIndex).url)) {

                                    player.setSource(Uri.parse(sources.get(sourceIndex).url));
                                } else {
                                    loader.setVisibility(View.VISIBLE);
                                    webView.loadUrl(sources.get(sourceIndex).url);

                                    try {
                                        sources.remove(sourceIndex);
                                        sourceIndex--;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                nativePlayback = false;
                                player.setSource(Uri.parse(sources.get(sourceIndex).url));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (episodeFailed) {
                Toast.makeText(getBaseContext(),getString(ralledex.com.ralledex.R.string.episode_not_avail_change_server_mess), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Auto-advances a series to the next episode in the same group. A completion after a failed
     * source only clears playbackFailed, and the first completion while skipNextAutoAdvance is set
     * is swallowed. Past the last episode, episodeIndex is left one beyond the end and nothing
     * plays.
     */
    @Override
    public void onCompletion(BetterVideoPlayer player) {
        player.hideControls();
        if (playbackFailed) {
            playbackFailed = false;
        } else if (movie.isSeries()) {
            if (skipNextAutoAdvance) {
                skipNextAutoAdvance = false;
            } else {
                episodeIndex++;
                if (episodeIndex < episodeGroups.get(episodeGroupIndex).episodes.size()) {
                    playEpisode(episodeIndex, episodeGroupIndex);
                }
            }
        }
    }

    /**
     * Each time the controls appear, the previous hide task is cancelled and a new one posts the
     * HIDE event after 5 seconds; onMessageEvent(RESULT_EVENT_PLAYER_CTIVITY) then hides the
     * controls.
     */
    @Override
    public void onBuffering(BetterVideoPlayer player, boolean isShowing) {
        if (isShowing) {
            if (hideControlsRunnable != null) {
                uiHandler.removeCallbacks(hideControlsRunnable);
            }
            hideControlsRunnable = new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(PlayerActivity.RESULT_EVENT_PLAYER_CTIVITY.HIDE);
                }
            };
            uiHandler.postDelayed(hideControlsRunnable, 5 * 1000);
        }
    }

    /**
     * ERROR shows a change-server snackbar, and SUCCESS loads the page named by the foo_lnk string
     * resource into the web view; the loader is hidden after either outcome.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_PLAYER_EVENT_XMOVIES event) {
        if (event == RESULT_PLAYER_EVENT_XMOVIES.ERROR) {
            try {

                Snackbar snackbar = Snackbar
                        .make(findViewById(ralledex.com.ralledex.R.id.activity_web_player), getString(ralledex.com.ralledex.R.string.not_avail_change_server_mess), Snackbar.LENGTH_LONG);
                snackbar.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (event == RESULT_PLAYER_EVENT_XMOVIES.SUCCESS) {
            if (webView != null) {
                webView.loadUrl(getString(ralledex.com.ralledex.R.string.foo_lnk));
            }
        }
        loader.setVisibility(View.GONE);
    }

    /**
     * Back works in two steps. If the controls are showing, back only hides them. Otherwise it
     * shows them and asks for confirmation; confirming stops playback and, for a movie with a
     * "movie_url" key longer than 10 characters, stores the position and the duration under that
     * key plus "progress" before leaving.
     */
    @Override
    public void onBackPressed() {
        if (player.isControlsShown()) {
            player.hideControls();
        } else {
            player.toggleControls();
            final AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(PlayerActivityFSeries.this).create();
            alertDialog.setTitle(getString(ralledex.com.ralledex.R.string.exit_label));
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            alertDialog.setMessage(getString(ralledex.com.ralledex.R.string.stop_playback_exit_mess));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(ralledex.com.ralledex.R.string.yes_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    player.stop();
                    if (!movie.isSeries()) {
                        String uu = getIntent().getStringExtra("movie_url");
                        if (uu != null && uu.length() > 10) {
                            App.getInstance().prefs.edit().putInt(uu, player.getCurrentPosition()).apply();
                            // The duration is read from the player here only when onPrepared did
                            // not already store it.
                            if (duration == -1) {
                                try {
                                    duration = player.getDuration();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            App.getInstance().prefs.edit().putInt(uu + "progress", duration).apply();
                        }
                    }
                    PlayerActivityFSeries.super.onBackPressed();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(ralledex.com.ralledex.R.string.no_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            try {
                alertDialog.show();
            } catch (Exception eee) {
                eee.printStackTrace();
            }

        }
    }

    /**
     * Reapplies the immersive flags each time the window regains focus, adding hidden navigation
     * and sticky immersive mode on top of the fullscreen flags set in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Target of the HIDE event posted by the delayed task from onBuffering.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerActivity.RESULT_EVENT_PLAYER_CTIVITY event) {
        if (player.isControlsShown()) {
            player.hideControls();
        }
    }

    /**
     * Refreshes castSession on every resume so the routing checks see a session started while the
     * screen was away. sessionManager is null if CastContext failed in onCreate, and the try block
     * then only logs.
     */
    @Override
    protected void onResume() {
        try {
            castSession = sessionManager.getCurrentCastSession();
            sessionManager.addSessionManagerListener(sessionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Unregisters from EventBus to match the registration in onCreate, then removes the Cast
     * listener.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        try {
            sessionManager.removeSessionManagerListener(sessionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Casts the URL from position 0.
     */
    void startCasting(String url) {
        App.getInstance().castUrl(PlayerActivityFSeries.this, url, 0);
    }

    /**
     * Drives the scraping. Each finished page load is matched on URL substrings, and a script is
     * run to pull out a playable URL, which is then cast, sent to an external player or played
     * locally, and added to sources.
     */
    class WebResourceClient extends XWalkResourceClient {

        public WebResourceClient(XWalkView xwalkView) {
            super(xwalkView);
        }


        @Override
        public void onLoadStarted(XWalkView view, final String url) {
            super.onLoadStarted(view, url);
        }

        /**
         * While playEpisode's pendingJsScan is set, each loaded frame triggers scrapeScriptLinks.
         * The flag is cleared only once scrapedLinks already holds links, so frames that load
         * before a scrape succeeds try again.
         */
        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            super.onDocumentLoadedInFrame(view, frameId);


            if (webView != null) {
                if (pendingJsScan) {
                    if (scrapedLinks.size() > 0) {
                        pendingJsScan = false;
                    }
                    scrapeScriptLinks();
                }
            }
        }

        /**
         * Routes by the finished URL: three host markers each get their own script, and any other
         * page is searched for a video element. Script results come back as strings that are
         * unescaped and then parsed with Jsoup.
         */
        @Override
        public void onLoadFinished(XWalkView view, final String url) {
            super.onLoadFinished(view, url);
            // Recreated with the same scraping settings so that evaluateJavascript below has a
            // view to run in.
            if (webView == null) {

                webView = new XWalkView(PlayerActivityFSeries.this);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setAllowContentAccess(true);

                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                webView.setResourceClient(new WebResourceClient(webView));
            }

            if (url.contains("openload.") || url.contains("oload.")) {

                // Reads the inner HTML of the element whose id is App.openloadStreamId and appends
                // it to the host's stream path.
                webView.evaluateJavascript("(function(){var el = document.getElementById('" + App.openloadStreamId + "'); var xml = el.innerHTML; return xml;})()", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String u) {


                        // Accepts only a result of at least 6 characters with no spaces; the
                        // double quotes around the returned string are stripped after the prefix
                        // is added.
                        if (u != null && u.length() >= 6 && !u.contains(" ") && u.length() > 5) {

                            u = "https://openload.co/stream/" + u;

                            u = u.replace("\"", "");
                            if (castSession != null) {
                                player.setVisibility(View.GONE);
                                startCasting(u);
                            } else if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                App.getInstance().openInExternalPlayer(PlayerActivityFSeries.this, u);
                            } else {
                                nativePlayback = false;

                                // Only the first resolved URL fills an empty player; later ones
                                // are still added to sources for the quality dialog.
                                if (player.getSource() == null) {
                                    player.reset();
                                    player.setSource(Uri.parse(u));
                                }

                                VideoSource v = new VideoSource();
                                v.label = App.getInstance().buildStreamLabel(u);
                                v.url = u;
                                sources.add(v);


                            }


                        }

                    }
                });


            } else if (url.contains("vidnode.")) {

                // Reads the first video element's HTML. The result comes back escaped, so
                // unescapeJava runs before Jsoup parses it. A src of 5 characters or more is used
                // directly; otherwise the page's SOURCE elements are collected.
                webView.evaluateJavascript("(function(){var el = document.getElementsByTagName('video')[0]; var xml = el.outerHTML; return xml;})()", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String u) {
                        if (u != null && u.length() >= 6) {
                            String s;
                            try {
                                s = StringEscapeUtils.unescapeJava(u);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            Document doc = Jsoup.parse(s);
                            Elements links = doc.select("video");
                            if (links.size() > 0) {
                                String uu = links.get(0).attr("src");
                                if (uu.length() < 5){
                                    // Joins the outer HTML of every SOURCE element, each preceded
                                    // by a space, so one Jsoup parse can list them all.
                                    String query = "(function(){\n" +
                                            " var value = '';\n" +
                                            " var scripts = document.getElementsByTagName('SOURCE'); \n" +
                                            " for(var i=0; i<scripts.length; i++)\n" +
                                            " {\n" +
                                            "    value = value + ' ' + scripts[i].outerHTML;\n" +
                                            " }\n" +
                                            " return value;\n" +
                                            "}())";
                                    webView.evaluateJavascript(query, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {

                                            if (s != null && s.length() >= 6) {
                                                String s1;
                                                try {
                                                    s1 = StringEscapeUtils.unescapeJava(s);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return;
                                                }
                                                Document doc = Jsoup.parse(s1);
                                                Elements links = doc.select("SOURCE");
                                                if (links.size() > 0) {
                                                    // Each src longer than 10 characters is added once,
                                                    // as judged by VideoSource.equals. The first one
                                                    // also starts casting or playback unless
                                                    // sourceResolved is already set. With the external
                                                    // player preference on, that first link is opened
                                                    // there and the remaining SOURCE elements are not
                                                    // processed.
                                                    for(Element e : links){
                                                        String u = e.attr("src");
                                                        if (u != null && u.length() > 10){
                                                            VideoSource vs = new VideoSource();
                                                            vs.url = u ;
                                                            vs.label = App.getInstance().buildStreamLabel(u);
                                                            if (!sources.contains(vs)){
                                                                sources.add(vs);
                                                            }
                                                            if(!sourceResolved) {
                                                                sourceResolved = true;
                                                                if (castSession != null) {
                                                                    player.setVisibility(View.GONE);
                                                                    startCasting(u);
                                                                }else {
                                                                    if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                                                        App.getInstance().openInExternalPlayer(PlayerActivityFSeries.this, u);
                                                                        return;
                                                                    }
                                                                    if (player.getSource()==null) {
                                                                        player.reset();
                                                                        player.setSource(Uri.parse(u));
                                                                    }
                                                                }
                                                            }
                                                            if (castSession != null) {
                                                                App.videoSources.add(vs);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });

                                }else {

                                    uu = URLDecoder.decode(uu);
                                    if (uu.startsWith("//")) {
                                        uu = "http:" + uu;
                                    }
                                    final String ul = uu;

                                    if (uu != null && uu.length() > 10 && uu.contains("http")) {

                                        if (castSession != null) {
                                            player.setVisibility(View.GONE);
                                            startCasting(uu);
                                        } else if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                            App.getInstance().openInExternalPlayer(PlayerActivityFSeries.this, ul);
                                        } else {
                                            nativePlayback = false;

                                            if (player.getSource() == null) {
                                                player.reset();
                                                player.setSource(Uri.parse(uu));
                                            }

                                            VideoSource v = new VideoSource();
                                            v.label = App.getInstance().buildStreamLabel(uu);
                                            v.url = uu;
                                            sources.add(v);

                                        }
                                    }
                                }
                            }
                        }else {
                            // With no video element, the first iframe is followed only when its
                            // src contains the marker checked below. It is loaded in the web view,
                            // which brings onLoadFinished back for that page.
                            webView.evaluateJavascript("(function(){var el = document.getElementsByTagName('iframe')[0]; var xml = el.outerHTML; return xml;})()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    if (s != null && s.length() >= 6) {
                                        String s1;
                                        try {
                                            s1 = StringEscapeUtils.unescapeJava(s);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        Document doc = Jsoup.parse(s1);
                                        Elements links = doc.select("iframe");
                                        if (links.size() > 0) {
                                            String uu = links.get(0).attr("src");
                                            if (uu != null && uu.length() > 10) {
                                                if (uu.contains("thevideo.")){
                                                    webView.loadUrl(uu);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });


            } else if (url.contains("seriesonline.")) {

                // The page being scraped is dropped from sources first, so only the links taken
                // from it remain; if sourceIndex is out of range, the exception is logged and
                // nothing is removed.
                try {
                    sources.remove(sourceIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Takes the whole document HTML and parses the download links on a background
                // thread; onPostExecute then runs on the main thread with the first new link.
                webView.evaluateJavascript("(function(){var el = document.documentElement.innerHTML;  return el;})()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String uu) {
                        if (uu != null && uu.length() >= 6) {
                            String s;
                            try {
                                s = StringEscapeUtils.unescapeJava(uu);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            final Document doc = Jsoup.parse(s);

                            new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void[] objects) {

                                    String ret = null;
                                    // Looks at elements with the class "dowload" and the first
                                    // anchor in each. An href is taken if it is at least 70
                                    // characters long or contains one of the two host markers.
                                    Elements links = doc.getElementsByClass("dowload");
                                    if (links.size() > 0) {
                                        for (Element link : links) {
                                            Elements a = link.select("A");
                                            if (a.size() != 0)
                                                if (a.get(0).attr("href").length() >= 70 || a.get(0).attr("href").contains("openload") || a.get(0).attr("href").contains("streamango")) {
                                                    String u = a.get(0).attr("href");
                                                    if (u != null && u.length() > 10) {
                                                        if (u.contains("?title=")) {
                                                            try {
                                                                String[] l = u.split("title=");
                                                                u = l[0];
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                        if (u.endsWith("?")) {
                                                            u = u.substring(0, u.length() - 1);
                                                        }
                                                        VideoSource vs = new VideoSource();
                                                        vs.url = u;
                                                        vs.label = App.getInstance().buildStreamLabel(u);
                                                        if (!sources.contains(vs)) {
                                                            sources.add(vs);
                                                            if (castSession != null) {
                                                                App.videoSources.add(vs);
                                                            }
                                                            // Returns the first link not already in sources;
                                                            // links already present are skipped entirely.
                                                            if (ret == null) {
                                                                ret = u;
                                                            }
                                                        }

                                                    }
                                                }
                                        }
                                    }
                                    return ret;
                                }

                                @Override
                                protected void onPostExecute(String u) {
                                    super.onPostExecute(u);

                                    // A link longer than 30 characters is used only if nothing has
                                    // resolved yet: supported hosts are loaded for another
                                    // scraping pass, and other links are cast, opened externally
                                    // or played. Without a link, the next source is tried after 1
                                    // second, unless the player is already prepared from a
                                    // resolved source.
                                    if (u != null && u.length() > 30) {

                                        if (!sourceResolved) {

                                            if (App.getInstance().isSupportedHost(u)) {
                                                Toast.makeText(getBaseContext(), getString(ralledex.com.ralledex.R.string.please_wait_label), Toast.LENGTH_SHORT).show();
                                                webView.loadUrl(u);
                                            } else {
                                                sourceResolved = true;
                                                if (castSession != null) {
                                                    player.setVisibility(View.GONE);
                                                    startCasting(u);
                                                } else if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                                    App.getInstance().openInExternalPlayer(PlayerActivityFSeries.this, u);
                                                } else {
                                                    if (player.getSource() == null) {
                                                        player.reset();
                                                        player.setSource(Uri.parse(u));
                                                    }
                                                }
                                            }
                                        }
                                    } else {

                                        if (player.isPrepared()) {
                                            if (sourceResolved) {

                                                return;
                                            }
                                        }

                                        final Handler ha = new Handler();
                                        ha.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                tryNextSource();
                                            }
                                        }, 1000);
                                    }
                                }
                            }.execute();
                        }
                    }
                });

            } else {

                // Check for regular video tag on file hosting
                webView.evaluateJavascript("(function(){var el = document.getElementsByTagName('video')[0]; var xml = el.outerHTML; return xml;})()", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String u) {
                        // For any other host, the first video element's src is used. A src under 5
                        // characters counts as broken and moves to the next source, unless the
                        // player is already prepared from a resolved link.
                        if (u != null && u.length() >= 6) {
                            String s;
                            try {
                                s = StringEscapeUtils.unescapeJava(u);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            Document doc = Jsoup.parse(s);
                            Elements links = doc.select("video");
                            if (links.size() > 0) {
                                String uu = links.get(0).attr("src");
                                if (uu.length() < 5) {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(getBaseContext(), "Broken Link", Toast.LENGTH_SHORT).show();
                                    if (sourceResolved) {
                                        if (player.isPrepared()) {
                                            return;
                                        }
                                    }
                                    tryNextSource();
                                } else {
                                    uu = URLDecoder.decode(uu);
                                    if (uu.startsWith("//")) {
                                        uu = "http:" + uu;
                                    }
                                    final String ul = uu;

                                    if (uu != null && uu.length() > 10 && uu.contains("http")) {
                                        if (uu.trim().startsWith("//")) {
                                            uu = "http:" + uu;
                                        }

                                        if (castSession != null) {
                                            player.setVisibility(View.GONE);
                                            startCasting(uu);
                                        } else if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                            App.getInstance().openInExternalPlayer(PlayerActivityFSeries.this, ul);
                                        } else {
                                            nativePlayback = false;

                                            if (player.getSource() == null) {
                                                player.reset();
                                                player.setSource(Uri.parse(uu));
                                            }

                                            VideoSource v = new VideoSource();
                                            v.label = App.getInstance().buildStreamLabel(uu);
                                            v.url = uu;
                                            sources.add(v);
                                        }


                                    }
                                }
                            }
                        }
                    }
                });


            }
        }
    }

    /**
     * resetTrackingState runs first. After the ready delay the BribeTra path is used; before it,
     * the loaded interstitialAd is shown. With data saver on, only the pending readyRunnable is
     * removed.
     */
    @Override
    protected void onStop() {
        try {
            App.getInstance().resetTrackingState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!App.dataSaverEnabled && adDelayPassed) {
            try {
                if (BribeTra.Interstitial.isReady(PlayerActivityFSeries.this)) {
                    BribeTra.Interstitial.show(PlayerActivityFSeries.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!App.dataSaverEnabled) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } else {
            try {
                uiHandler.removeCallbacks(readyRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    /**
     * Collects the outer HTML of every script in the page and, if no links have been scraped yet,
     * pulls quoted URLs from each script that mentions link_server_f1. Results under 10,000
     * characters are ignored.
     */
    void scrapeScriptLinks() {
        if (scrapedLinks.size() <= 0) {
            String query = "(function()\n" +
                    "{\n" +
                    "    var val = '';\n" +
                    "  var x = document.getElementsByTagName('SCRIPT');\n" +
                    "  for(var i=0; i<x.length; i++)\n" +
                    "    {\n" +
                    "      val = val + x[i].outerHTML;\n" +
                    "    }\n" +
                    "    return val;\n\n" +
                    "})()";


            webView.evaluateJavascript(query, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    processScripts(value);

                }

                public void processScripts(String value) {
                    if (scrapedLinks.size() <= 0) {

                        if (value != null && value.length() >= 10000) {
                            String s;
                            try {
                                s = StringEscapeUtils.unescapeJava(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            Document doc = Jsoup.parse(s);
                            Elements links = doc.select("SCRIPT");

                            if (links.size() >= 1) {
                                for (Element link : links) {

                                    if (link.outerHtml().contains("link_server_f1")) {
                                        String val = link.outerHtml();
                                        // Removes the script tags and the escaped newline and tab
                                        // sequences so that splitting on ";" yields one statement
                                        // per piece; statements shorter than 10 characters are
                                        // skipped.
                                        val = val.replace("</script>", "").replace("<script>", "").replace("\\n", "").replace("\\t", "").trim();
                                        String[] l = val.split(";");
                                        for (String s1 : l) {
                                            if (s1.length() >= 10) {

                                                try {
                                                    String[] aa = s1.split("\"");
                                                    if (aa.length < 2) {
                                                        aa = s1.split("'");
                                                    }
                                                    String u = aa[1];
                                                    if (u.startsWith("//")) {
                                                        u = "http:" + u;
                                                    }
                                                    scrapedLinks.add(u);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                                String theLink = "";
                                for (String s1 : scrapedLinks) {
                                    // Keeps links on supported hosts except those with the
                                    // excluded marker, and skips links with "id=" on the checked
                                    // host. Links with the third checked marker are not listed but
                                    // can still be sent to Real-Debrid.
                                    if (App.getInstance().isSupportedHost(s1) && !s1.contains("fmovie")) {
                                        VideoSource vs = new VideoSource();
                                        try {
                                            String h = s1.split("/")[2].toUpperCase();
                                            vs.label = h;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            vs.label = "720p";
                                        }

                                        if (s1.contains("id=")) {
                                            if (s1.contains("vidnode.")) {
                                                continue;
                                            }
                                        }

                                        if (s1.trim().startsWith("//")) {
                                            s1 = "http:" + s1;
                                        }

                                        if(!s1.contains("thevideo.")){
                                            vs.url = s1;
                                            vs.label = App.getInstance().buildStreamLabel(vs.url);
                                            sources.add(vs);
                                        }

                                        if (App.getInstance().isKnownVideoHost(s1)) {
                                            resolveRealDebridLink(s1);
                                        }
                                    }
                                    // A "streaming.php" link is remembered, with the last one
                                    // winning, and added after the loop.
                                    if (s1.contains("streaming.php")){
                                        theLink = s1;
                                    }
                                }
                                loader.setVisibility(View.GONE);
                                if (theLink!=null && theLink.length() > 2){
                                    VideoSource vs = new VideoSource();
                                    vs.label = App.getInstance().buildStreamLabel(theLink);
                                    vs.url = theLink;
                                    sources.add(vs);
                                }

                                // Reversing puts the streaming.php entry first, and that first
                                // source is loaded into the web view so that onLoadFinished
                                // resolves it. Real-Debrid results arrive later and are appended
                                // at the end.
                                if (sources.size() > 0) {
                                    Collections.reverse(sources);
                                }
                                if (sources.size() > 0) {
                                    linksFound = true;
                                    sourceIndex = 0;

                                    webView.loadUrl(sources.get(0).url);

                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Switches to another episode. index_to_play arrives zero-based and is made one-based for App,
     * the subtitle search and the watch record: index 3 plays episode 4, and episodeIndex is set
     * back to 3. All per-episode scrape and subtitle flags are reset before the new page loads.
     */
    public void playEpisode(int index_to_play, int s_index) {

        episodeFailed = false;
        player.reset();

        index_to_play++;
        App.getInstance().playMovie(movie, index_to_play + "");

        // loadHdStream's result arrives in onPostExecute on the main thread, which cannot run
        // before this method returns, so the sources.clear further down does not remove its entry.
        loadHdStream(movie.season, index_to_play);
        pendingJsScan = true;
        scrapedLinks.clear();
        subtitleSynced = false;
        captionsLoaded = false;
        seekPending = false;
        sourceResolved = false;
        subtitleUrl = "";
        linkScanDone = false;
        // Hides the controls 300 ms later, after the reset has run.
        final Handler ha0 = new Handler();
        ha0.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.hideControls();
            }
        }, 300);
        if (App.getInstance().prefs.getBoolean("captions", true)) {

            if (movie.isSeries()) {
                if (movie.getImdbId() != null && movie.getImdbId().length() > 3) {
                    App.getInstance().searchSubtitles(movie.getImdbId(), movie.getSeason(), (index_to_play) + "", movie.getTitle());

                } else {
                    App.getInstance().searchSubtitles(movie.getId(), movie.getSeason(), (index_to_play) + "", movie.getTitle());
                }
            }
        }
        playerReady = false;
        skipNextAutoAdvance = false;

        episodeLoader.setVisibility(View.VISIBLE);
        episodeChanging = true;
        episodeIndex = index_to_play - 1;
        episodeGroupIndex = s_index;
        // The episode page is loaded, not a stream; pendingJsScan makes the document-load callback
        // scrape its scripts.
        String url = episodeGroups.get(episodeGroupIndex).episodes.get(episodeIndex).url;


        sources.clear();

        webView.loadUrl(url);


        // Remembers the last played episode title under the movie URL plus "episode".
        App.getInstance().prefs.edit().putString(movie.getUrl() + "episode", episodeGroups.get(episodeGroupIndex).episodes.get(episodeIndex).title).apply();

        try {
            App.getInstance().onMovieWatched((Movie) getIntent().getSerializableExtra("movie"), index_to_play);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Lists sources by label with the current one preselected. HLS links (.m3u8) are refused.
     * Direct links and links on unsupported hosts are downloaded as URLs, pages of the two handled
     * host families go to App's host-specific download helpers, and other host pages are ignored.
     */
    void showDownloadDialog() {

        CharSequence colors[] = new CharSequence[sources.size()];
        for (int i = 0; i < sources.size(); i++) {
            colors[i] = sources.get(i).label;
        }


        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setTitle(getString(ralledex.com.ralledex.R.string.select_download_res_label));
        alert.setSingleChoiceItems(colors, sourceIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String u = (URLDecoder.decode(sources.get(which).url));

                if (u.contains(".m3u8")) { // HLS streams cannot be downloaded, inform user
                    Toast.makeText(getBaseContext(), ralledex.com.ralledex.R.string.hls_not_downloadable, Toast.LENGTH_SHORT).show();

                } else {
                    if (App.getInstance().isSupportedHost(u)) {
                        if (sources.get(which).direct || App.getInstance().isDirectStreamUrl(u)) {
                            App.getInstance().downloadMovie(PlayerActivityFSeries.this, Uri.parse(u), getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                        } else {

                            if (u.contains("openload.") || u.contains("oload.")) {
                                App.getInstance().startDownloadDirect(PlayerActivityFSeries.this, u, getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));

                            } else if (u.contains("streamango.") || u.contains("streaming.php")) {

                                App.getInstance().startDownloadSub(PlayerActivityFSeries.this, u, getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                            }
                        }
                    } else {
                        App.getInstance().downloadMovie(PlayerActivityFSeries.this, Uri.parse(u), getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));

                    }


                }

            }
        });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        alert.show();

    }

    /**
     * Lets the user pick another source. It resets sourceAttempt so tryNextSource gets a full
     * round again, and stores the current position in restorePosition so onPrepared can seek back
     * after the switch.
     */
    void showResolutionDialog() {
        sourceAttempt = 0;
        final CharSequence colors[] = new CharSequence[sources.size()];
        for (int i = 0; i < sources.size(); i++) {
            colors[i] = sources.get(i).label;
        }

        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setTitle(getString(ralledex.com.ralledex.R.string.select_resolution_label));
        alert.setSingleChoiceItems(colors, sourceIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, final int which) {

                if (sourceIndex == which) {
                    dialog.dismiss();
                } else {

                    dialog.dismiss();
                    sourceResolved = false;
                    switchingSource = true;

                    restorePosition = player.getCurrentPosition();
                    restorePending = true;

                    sourceIndex = which;
                    String u = (URLDecoder.decode(sources.get(which).url));


                    if (u.trim().startsWith("//")) {
                        u = "http:" + u;
                    }
                    // Reload subtitles from the local subtitle server

                    if (App.getInstance().subtitleServed) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        int ipAddress = wifiInfo.getIpAddress();

                        String sub_url = String.format("http://%d.%d.%d.%d:" + App.localPort, (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
                        sub_url += "/sub";

                        try {
                            player.setCaptions(Uri.parse(sub_url), CaptionsView.CMime.SUBRIP, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    {
                        final Uri uri;

                        try {
                            uri = Uri.parse(u);

                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // Only URLs containing "http" are switched to; otherwise the handler
                        // returns with sourceIndex already set to the choice.
                        if (uri == null || u == null || u.contains("http") == false) {
                            return;
                        }

                        try {
                            if (App.getInstance().isSupportedHost(u)) {
                                // Same routing as tryNextSource: direct streams restart the
                                // player, host pages are scraped and removed from the list with
                                // sourceIndex stepped back, and unsupported hosts play the parsed
                                // URI.
                                if (sources.get(sourceIndex).direct || App.getInstance().isDirectStreamUrl(u)) {
                                    player.reset();
                                    player.setSource(Uri.parse(sources.get(sourceIndex).url));
                                } else {
                                    loader.setVisibility(View.VISIBLE);
                                    webView.loadUrl(u);

                                    try {
                                        sources.remove(which);
                                        sourceIndex--;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {

                                player.reset();
                                player.setSource(uri);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                    dialog.dismiss();
                }

            }
        });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        alert.show();

    }

    /**
     * Shows the subtitle list, with buttons for turning captions off, changing the offset and
     * loading a local file. It requires the "captions" preference; an empty list is filled from
     * App once, and if it is still empty the user is told that none exist.
     */
    void showSubtitleDialog() {

        if (!App.getInstance().prefs.getBoolean("captions", true)) {
            Toast.makeText(getBaseContext(), getString(ralledex.com.ralledex.R.string.please_turn_on_subtitles), Toast.LENGTH_LONG).show();
        } else {
            if (subtitles == null) {
                subtitles = new ArrayList<>();
            }

            if (subtitles == null || subtitles.size() == 0) {
                subtitles.addAll(App.getInstance().subtitles);
                if (subtitles.size() == 0) {
                    Toast.makeText(getBaseContext(), getString(ralledex.com.ralledex.R.string.no_sub_avail_label), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Rows read "language | file name", except the sentinel row, which shows the none
            // label.
            CharSequence colors[] = new CharSequence[subtitles.size()];
            for (int i = 0; i < subtitles.size(); i++) {
                if (subtitles.get(i).fileName.equals(getString(ralledex.com.ralledex.R.string.none_label))) {
                    colors[i] = getString(ralledex.com.ralledex.R.string.none_label);
                } else {
                    colors[i] = subtitles.get(i).language + " | " + subtitles.get(i).fileName;
                }
            }


            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
            alert.setTitle(getString(ralledex.com.ralledex.R.string.select_sub_label));

            alert.setNeutralButton(getString(ralledex.com.ralledex.R.string.turn_off_sub), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        player.removeCaptions();
                        loader.setVisibility(View.GONE);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            alert.setPositiveButton(getString(ralledex.com.ralledex.R.string.change_sub_offset), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    showSubtitleOffsetDialog();
                }
            });

            alert.setNegativeButton(getString(ralledex.com.ralledex.R.string.load_sub_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    pickSubtitleFile();
                }
            });
            alert.setSingleChoiceItems(colors, subtitleIndex, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (subtitleIndex == which) {
                        dialog.dismiss();
                    } else {

                        subtitleIndex = which;

                        // Picking the sentinel removes the captions. Any other row downloads the
                        // subtitle through App, shows the loader and records the file name as
                        // subtitleKey for offsets; the captions are attached later, when App posts
                        // SUB_READY.
                        if (subtitles.get(which).downloadLink.equals(getString(ralledex.com.ralledex.R.string.none_label))) {
                            try {
                                player.removeCaptions();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dialog.dismiss();

                        } else {

                            loader.setVisibility(View.VISIBLE);
                            try {
                                App.getInstance().downloadSubtitle(subtitles.get(which).downloadLink, subtitles.get(which).fileName, subtitles.get(which), movie.getTitle());
                                subtitleKey = subtitles.get(which).fileName;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dialog.dismiss();
                        }

                    }


                }
            });

            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            alert.show();

        }
    }

    /**
     * Menu opened by remote-control code 11. The row order has to match the switch: subtitles,
     * episodes, quality, download, reload captions, exit.
     */
    void showOptionsDialog() {
        CharSequence colors[] = new CharSequence[]{getString(ralledex.com.ralledex.R.string.open_subtitles_label), "Episodes", getString(ralledex.com.ralledex.R.string.change_quality_beta_label), getString(ralledex.com.ralledex.R.string.download_label), getString(ralledex.com.ralledex.R.string.captions_label_reload), getString(ralledex.com.ralledex.R.string.exit_label)};

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(ralledex.com.ralledex.R.string.options_label));
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    player.toggleControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                switch (which) {
                    case 0:
                        showSubtitleDialog();
                        break;

                    case 1:
                        if (movie.isSeries()) {
                            EpisodeListDialog aps = new EpisodeListDialog();
                            // Opens the episode list at group 0 and the current episode.
                            aps.setSources(episodeGroups, 0, episodeIndex, PlayerActivityFSeries.this);
                            aps.show(getSupportFragmentManager(), aps.getTag());
                        }
                        break;
                    case 2:
                        showResolutionDialog();
                        break;

                    case 3:
                        showDownloadDialog();
                        break;

                    case 4:
                        reloadCaptions();
                        break;

                    case 5:
                        final AlertDialog alertDialog;
                        alertDialog = new AlertDialog.Builder(PlayerActivityFSeries.this).create();
                        alertDialog.setTitle(getString(ralledex.com.ralledex.R.string.exit_label));
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
                        alertDialog.setMessage(getString(ralledex.com.ralledex.R.string.stop_playback_exit_mess));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(ralledex.com.ralledex.R.string.yes_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    player.stop();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(ralledex.com.ralledex.R.string.no_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        try {
                            alertDialog.show();
                        } catch (Exception eee) {
                            eee.printStackTrace();
                        }
                        break;
                    default:
                        break;

                }
            }
        });
        builder.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerAction event) {
        if (event.action == PlayerAction.Action.SUB_READY) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            String sub_url = String.format("http://%d.%d.%d.%d:" + App.localPort, (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
            sub_url += "/sub" + subtitleIndex;

            subtitleUrl = sub_url;
            loader.setVisibility(View.GONE);
            try {
                player.setCaptions(Uri.parse(sub_url), CaptionsView.CMime.SUBRIP, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Offset dialog working in seconds. The plus and minus buttons step by 0.1 s and write the
     * text field, which fires afterTextChanged; that listener converts the value to milliseconds
     * and applies it live. The set button also stores the offset under subtitleKey.
     */
    void showSubtitleOffsetDialog() {

        final Dialog d = new Dialog(this);
        d.setContentView(ralledex.com.ralledex.R.layout.dialog_soffset);

        Button set_offset = d.findViewById(ralledex.com.ralledex.R.id.button_set_2);
        Button button_plus_offset = d.findViewById(ralledex.com.ralledex.R.id.button_plus_offset);
        Button button_minus_offset = d.findViewById(ralledex.com.ralledex.R.id.button_minus_offset);

        final EditText edit_text_offset = d.findViewById(ralledex.com.ralledex.R.id.edit_text_offset);
        Button button_set_finish = d.findViewById(ralledex.com.ralledex.R.id.button_set_finish);

        final TextView value_text_view = d.findViewById(ralledex.com.ralledex.R.id.value_text_view);


        button_minus_offset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                double val = 0;
                Editable s = edit_text_offset.getText();
                String v = s.toString().trim();
                if (v.isEmpty()) {
                    v = "0.0";
                }
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0;
                    }
                }

                // DecimalFormat "###.###" keeps at most three decimals, which hides double
                // rounding: 0.3 minus 0.1 gives 0.19999999999999998, shown as "0.2".
                val = val - 0.1;
                DecimalFormat format = new DecimalFormat("###.###");
                String formatted = format.format(val);

                edit_text_offset.setText(formatted);
                value_text_view.setText(formatted + " s");
                value_text_view.setTag(formatted + "");

            }
        });


        button_plus_offset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                double val = 0;
                Editable s = edit_text_offset.getText();
                String v = s.toString().trim();
                if (v.isEmpty()) {
                    v = "0.0";
                }
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0;
                    }
                }

                val = val + 0.1;
                DecimalFormat format = new DecimalFormat("###.###");
                String formatted = format.format(val);

                edit_text_offset.setText(formatted);
                value_text_view.setText(formatted + " s");
                value_text_view.setTag(formatted + "");
            }
        });

        edit_text_offset.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String ss = s.toString();

                if (ss.isEmpty()) {
                    ss = "0.0";
                }
                value_text_view.setText(ss + " s");
                value_text_view.setTag(ss.trim());

                double val = 0;
                String v = (String) value_text_view.getTag();
                if (v == null) {
                    v = "0.0";
                }
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0;
                    }
                }
                // Converts seconds to milliseconds, truncating: "1.25" becomes 1250, and text that
                // does not parse, such as "-", gives 0.
                long vv = (long) (val * 1000);

                value_text_view.setText(val + "s");
                player.setOffSet(vv);

            }
        });


        button_set_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        set_offset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                double val = 0;
                String v = (String) value_text_view.getTag();
                if (v == null) {
                    v = "0.0";
                }
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0;
                    }
                }
                long vv = (long) (val * 1000);

                // The offset is stored only for file names longer than 10 characters; with a
                // shorter or empty key it stays applied but is not saved.
                if (subtitleKey != null && subtitleKey.length() > 10) {
                    App.getInstance().prefs.edit().putLong(subtitleKey, vv).apply();
                }

                d.dismiss();


            }
        });

        // Prefills the stored offset. -1000 is the read default meaning nothing stored, and a
        // stored 1500 ms shows as "1.5".
        if (subtitleKey != null && subtitleKey.length() > 10) {
            long l = App.getInstance().prefs.getLong(subtitleKey, -1000);
            if (l != -1000) {
                double val = (l / 1000d);
                DecimalFormat format = new DecimalFormat("###.###");
                String formatted = format.format(val);

                edit_text_offset.setText(formatted);
                value_text_view.setText(formatted + " s");
                value_text_view.setTag(formatted + "");
            }

        }


        d.show();


    }


    /**
     * Lets the user attach a local subtitle file. Without storage permission it only requests it
     * (request code 1000), and the user has to open the picker again. Only .srt and .vtt paths are
     * accepted, and both are passed with the SUBRIP type.
     */
    void pickSubtitleFile() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getBaseContext(), "Please grant Permission and retry", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            return;
        }

        StorageChooser chooser = new StorageChooser.Builder().withActivity(PlayerActivityFSeries.this).withFragmentManager(getFragmentManager()).withMemoryBar(false).showHidden(false).allowCustomPath(true).setType("file").withPredefinedPath(Environment.getExternalStorageDirectory().toString()).build();

        // get path that the user has chosen
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                if (path != null) {
                    if (!path.endsWith(".srt") && !path.endsWith(".vtt")) {
                        Toast.makeText(getBaseContext(), getString(ralledex.com.ralledex.R.string.srt_vtt_only_sub), Toast.LENGTH_SHORT).show();
                    } else {
                        player.setCaptionsFromPath(path, CaptionsView.CMime.SUBRIP, "");
                    }
                }
            }
        });

        // show dialog
        chooser.show();
    }

    /**
     * Only session start and resume react. Both refresh the options menu, and a start while a
     * source is prepared casts the current source from the current position.
     */
    private class CastSessionListener implements SessionManagerListener {

        @Override
        public void onSessionStarting(Session session) {

        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            invalidateOptionsMenu();

            if (player.isPrepared()) {
                App.getInstance().castUrl(PlayerActivityFSeries.this, player.getSource().toString(), player.getCurrentPosition());
            }
        }

        @Override
        public void onSessionStartFailed(Session session, int i) {

        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {

            invalidateOptionsMenu();
        }

        @Override
        public void onSessionEnded(Session session, int i) {

        }

        @Override
        public void onSessionResumeFailed(Session session, int i) {

        }

        @Override
        public void onSessionEnding(Session session) {

        }

        @Override
        public void onSessionSuspended(Session session, int i) {

        }

        @Override
        public void onSessionResuming(Session session, String s) {

        }
    }


    /**
     * Set by the EPISODE_FAILED PlayerEvent and cleared by playEpisode; tryNextSource uses it to
     * decide whether to tell the user once every source has been tried.
     */
    boolean episodeFailed = false;
    /**
     * Debounce flag for reloadCaptions, cleared 3 seconds after each reload starts.
     */
    boolean captionsReloading = false;

    /**
     * Adds a single source reported by App. A new entry goes in at position 1, behind the current
     * first entry, and a player with no source starts with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourceEvent event) {

        try {
            if (!sources.contains(event.sources.get(0))) {
                try {

                    if (sources.size() > 0) {
                        sources.add(1, event.sources.get(0));
                    } else {
                        sources.add(event.sources.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sources.add(event.sources.get(0));
                }

            }
            if (player.getSource() == null) {
                player.setSource(Uri.parse(event.sources.get(0).url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same insertion rule for a batch. Each item goes in at position 1, so later items
     * end up ahead of earlier ones: A then B gives [first, B, A].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSourcesEvent event) {
        for (VideoSource v : event.sources) {
            if (!sources.contains(v)) {
                if (sources.size() > 0) {
                    sources.add(1, v);
                } else {
                    sources.add(v);
                }

            }
        }
        if (player.getSource() == null) {
            player.setSource(Uri.parse(event.sources.get(0).url));
        }
    }

    /**
     * Adds a single VideoSource posted directly, at position 1 and without a duplicate check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSource event) {
        try {
            if (sources.size() > 0) {
                sources.add(1, event);
            } else {
                sources.add(event);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                sources.add(event);
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }


        try {
            if (player.getSource() == null) {
                player.setSource(Uri.parse(event.url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a Real-Debrid sign-in, asks the unrestrict endpoint for a direct download of the link,
     * sending the stored access token as a bearer header and the link as the "link" form field. A
     * streamable answer is appended to sources with a quality guess; error responses are ignored.
     */
    void resolveRealDebridLink(final String link) {
        if (App.getInstance().prefs.getBoolean("rd_signed_in", false)) {

            String url = "https://api.real-debrid.com/rest/1.0/unrestrict/link";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject ss1 = null;
                            try {
                                ss1 = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject ss = ss1;
                                String filesize = ss.getString("filesize");
                                String download = ss.getString("download");
                                String filename = ss.getString("filename");
                                if (ss.getInt("streamable") == 1) {
                                    String q = "1080p";
                                    // Quality guess: 1,500,000,000 bytes or more is 1080p, and
                                    // less is 720p. A "720p" or "1080p" in the file name overrides
                                    // it, with 1080p winning when both appear.
                                    if (Long.parseLong(filesize) < 1500000000) {
                                        q = "720p";
                                    }

                                    try {
                                        if (filename.contains("720p")) {
                                            q = "720p";
                                        }
                                        if (filename.contains("1080p")) {
                                            q = "1080p";
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    VideoSource vs = new VideoSource();

                                    String host = ss.getString("host");

                                    try {
                                        // Keeps the first part of the host, upper-cased:
                                        // "example.com" becomes "EXAMPLE". A size string of more
                                        // than 3 characters gives a label such as
                                        // 1080p[<size>][EXAMPLE][RDebrid].
                                        if (host.contains(".")) {
                                            host = host.split("\\.")[0].toUpperCase();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (filesize.length() > 3) {
                                        String fz = App.formatSize(Long.parseLong(filesize));
                                        vs.label = q + "[" + fz + "][" + host.toUpperCase() + "][RDebrid]";
                                    } else {
                                        vs.label = q + " - [RDebrid]";

                                    }
                                    vs.realDebrid = true;
                                    vs.url = download;
                                    sources.add(vs);


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String token = App.getInstance().prefs.getString("rd_access_token", "");
                    headers.put("Authorization", "Bearer " + token);
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("link", link);

                    return params;
                }

            };
            // The link itself serves as the request tag.
            App.getInstance().addToRequestQueue(stringRequest, link);
        }

    }


    /**
     * Records the failure only; the user is told later, when tryNextSource runs out of sources.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvent event) {

        if (event.action == PlayerEvent.ACTION.EPISODE_FAILED) {


            if (!episodeFailed) {
                episodeFailed = true;
            }
        }

    }

    /**
     * Repeats the subtitle search for the current title at most once every 3 seconds. Series
     * search by season and one-based episode, and movies by title, each using the IMDb id when it
     * is longer than 3 characters. With captions off it only shows a message.
     */
    private void reloadCaptions() {
        if (!captionsReloading) {
            captionsReloading = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    captionsReloading = false;
                }
            }, 3000);

            if (App.getInstance().prefs.getBoolean("captions", true)) {
                Toast.makeText(getBaseContext(), getString(ralledex.com.ralledex.R.string.captions_label_reloading), Toast.LENGTH_SHORT).show();
                if (movie.isSeries()) {
                    if (movie.getImdbId() != null && movie.getImdbId().length() > 3) {
                        App.getInstance().searchSubtitles(movie.getImdbId(), movie.getSeason(), (episodeIndex + 1) + "", movie.getTitle());
                    } else {
                        App.getInstance().searchSubtitles(movie.getId(), movie.getSeason(), (episodeIndex + 1) + "", movie.getTitle());
                    }
                }else {
                    if(movie.getImdbId() != null && movie.getImdbId().length() > 3){
                        App.getInstance().searchSubtitlesForMovie(movie, movie.getImdbId(), movie.getTitle());
                    }else {
                        App.getInstance().searchSubtitlesForMovie(movie, movie.getId(), movie.getTitle());
                    }
                }
            } else {
                Toast.makeText(getBaseContext(), getString(ralledex.com.ralledex.R.string.captions_message_turn_off), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Preference key for the subtitle offset, set to the chosen subtitle's file name.
     */
    String subtitleKey = "";


    /**
     * Checks off the main thread for a ready-made file named after the IMDb id, season and
     * episode. For example "tt123", season "2", episode 5 gives App.imdbStreamHostTv +
     * "tt123_2_5.mp4".
     */
    void loadHdStream(String season, int episode_number) {
        // Needs an IMDb id of at least 3 characters.
        if (movie.imdbId != null && movie.imdbId.length() >= 3) {
            final String imdb = movie.imdbId;
            final String imdb_stream = App.imdbStreamHostTv + imdb + "_" + season + "_" + episode_number + ".mp4";
            new AsyncTask<Boolean, Boolean, Boolean>() {
                @Override
                protected Boolean doInBackground(Boolean[] booleen) {

                    return App.getInstance().isUrlReachable(imdb_stream);
                }

                @Override
                protected void onPostExecute(Boolean ok) {
                    super.onPostExecute(ok);
                    if (ok) {

                        VideoSource vs = new VideoSource();
                        vs.url = imdb_stream;
                        vs.label = "1080p HDSTREAM - [FCDN][HD]";
                        // A reachable file is put first in the list as the preferred source, and
                        // it plays at once only if the player has no source yet.
                        if (!sources.contains(vs)) {
                            sources.add(0, vs);
                            if (player.getSource() == null) {
                                player.setSource(Uri.parse(imdb_stream));
                            }
                        }

                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


    }

}
