/*
 * Plays one episode of a series in an embedded video player, collecting candidate stream URLs at
 * run time and switching between them when one fails. Sources reach the shared videoSources list
 * by several paths: site requests evaluated as scripts in the off-screen hiddenWebView
 * (queueEpisodeSources, fetchSourceToken, fetchSources, fetchEmbedSource), host pages loaded into
 * webView and read by SourceSniffingClient, a reachability probe in loadStreamFromImdb, and
 * EventBus events; most paths start playback only while the player has no source yet. The
 * BetterVideoPlayerListener callbacks drive the loaders, the resume seek after a quality switch,
 * stepping through sourceIndex on error and moving to the next episode on completion. Keys, the
 * toolbar menu and dialogs cover volume, seeking, quality, downloads, subtitles and their offset.
 * Cast sessions, interstitial ads and fullscreen flags are handled around the activity lifecycle,
 * and the EventBus registration made in onCreate is undone in onDestroy.
 */
package ralledex.com.ralledex.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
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
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayerListener;
import ralledex.com.ralledex.bvp.subtitle.CaptionsView;
import dialogs.EpisodeListDialog;
import ralledex.com.ralledex.events.PlayerEvent;
import ralledex.com.ralledex.events.VideoSourcesEvent;
import ralledex.com.ralledex.events.SourceEvent;
import ralledex.com.ralledex.helpers.InputCodeMapper;
import ralledex.com.ralledex.helpers.PlayerAction;
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.Episode2;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.ServerGroup;
import ralledex.com.ralledex.models.Subtitle;
import ralledex.com.ralledex.models.VideoSource;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class PlayerPageSeriesHDO extends AppCompatActivity implements BetterVideoPlayerListener {
    /**
     * Outcome posted on EventBus and handled by onMessageEvent(RESULT_PLAYER_EVENT): SUCCESS
     * starts playback of the first known source, ERROR shows the change-server snackbar when
     * nothing is prepared or playing.
     */
    public static enum RESULT_PLAYER_EVENT {
        SUCCESS,
        ERROR
    }
    /**
     * AdMob interstitial; loadAd requests a new one after every close, and it is shown 4 s after
     * opening, 15 s after a start that stays paused, or in onStop.
     */
    InterstitialAd interstitialAd;
    /**
     * Posted once on adDelayHandler after App.adDelayMs; it flips adDelayPassed, which makes
     * onStop show the second SDK's interstitial instead of the AdMob one.
     */
    Runnable adDelayRunnable;
    Handler adDelayHandler;
    /**
     * Entries the captions dialog offers; filled from the app's subtitle list when empty, and
     * replaced by that same list object when SUB_READY arrives.
     */
    ArrayList<Subtitle> subtitles;
    /**
     * Last hyphen-separated piece of the movie URL, sent as the mid parameter of the token
     * request; stays empty if the split fails.
     */
    String movieSlug = "";
    ImageButton castLogo;
    /**
     * Scratch copy of the volume, 0 to 1 in steps of 0.1; the value under the volume preference is
     * reread before each key step, so the preference and not this field is the source of truth.
     */
    float volume = 1.0f;
    Handler handler = new Handler();
    /**
     * Zero-based position in the single episode list of seasons; shown to users and sent to the
     * subtitle search as episodeIndex + 1.
     */
    int episodeIndex = 0;
    int playCount = 0;
    ProgressBar loader;
    Movie movie;
    LinearLayout episodeLoader;
    Runnable hideControlsRunnable;
    final Handler controlsHandler = new Handler();
    /**
     * Set with seekPosition by the quality dialog so the next onPrepared seeks the new source to
     * where the old one was.
     */
    boolean resumeAfterSeek = false;
    int seekPosition = 0;
    /**
     * Set by onStarted and cleared at the end of onPrepared; while set, onPrepared skips the
     * resume seek.
     */
    boolean wasPaused = false;
    View decorView;
    Animation slideDownAnimation;
    Runnable hideVolumeRunnable;
    LinearLayout volumeControl;
    ImageView volumeIcon;
    SeekBar volumeSeekBar;
    private BetterVideoPlayer videoPlayer;
    XWalkView webView;
    XWalkView hiddenWebView;
    int seasonIndex = 0;
    /**
     * Added in onResume and removed in onPause, so Cast session events reach this activity only
     * while it is in the foreground.
     */
    private final SessionManagerListener sessionListener = new SessionListener();
    /**
     * File name of the current subtitle, doubling as the preference key of its offset in
     * milliseconds; the offset dialog only saves or restores keys longer than 10 characters.
     */
    String subtitleId = "";
    /**
     * One-shot flag set when a key pauses playback; the next onPrepared only clears it and skips
     * its loader, seek and title work.
     */
    boolean skipNextPrepare = false;
    boolean adDelayPassed = false;
    boolean fallbackPending = false;
    /**
     * Set by onError and cleared by onPreparing; a completion that arrives while it is set is
     * swallowed instead of advancing to the next episode.
     */
    boolean playbackError = false;
    /**
     * Errors counted since the last episode start or quality dialog; once it exceeds the number of
     * sources onError stops trying.
     */
    int failedSourceCount = 0;
    /**
     * Decoded URL last handed over by the SUCCESS event; written there and not read elsewhere in
     * this class.
     */
    String pendingUrl = "";
    /**
     * True until the first onPrepared or a playEpisode call; while true, onCompletion does not
     * move to the next episode.
     */
    boolean awaitingFirstPlay = true;
    /**
     * Lets the SUCCESS and ERROR events act even when the player is already prepared or playing;
     * playEpisode sets it and the first event that reads it as true clears it.
     */
    boolean retryOnError = false;
    /**
     * Index into videoSources of the source being tried; onError moves it forward with
     * wrap-around, and the quality and download dialogs preselect it.
     */
    int sourceIndex = 0;
    /**
     * Season index handed to playEpisode; stored only, while episode lookups keep using
     * seasonIndex.
     */
    int sourceSeasonIndex = 0;
    boolean resetPending = false;
    boolean exiting = false;

    int retryAttempts = 0;
    /**
     * Turns a KeyEvent into an action code 0 to 11 handled in onKeyDown; any other code falls
     * through to the default key handling.
     */
    InputCodeMapper keyMapper = new InputCodeMapper();
    /**
     * Requests a fresh interstitial unless data saver is on; called once in onCreate and again
     * from onAdClosed, so a shown ad is replaced by a new one.
     */
    private void loadAd() {

        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_player);
        castLogo = (ImageButton) findViewById(R.id.cast_logo);
        App.externalPlayerOpened = false;
        videoPlayer = (BetterVideoPlayer) findViewById(R.id.player);
        try {
            // Maps the stored size level to a dimension: 1 small, 2 normal, 3 to 7 the big
            // variants in the order written, anything else normal; e.g. level 4 picks
            // sub_size_big_big, and a missing preference reads as 2.
            videoPlayer.setSubSize(
                    App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 2 ? getResources().getDimensionPixelSize(R.dimen.sub_size_normal) :
                            App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 1 ? getResources().getDimensionPixelSize(R.dimen.sub_size_small) :
                                    App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 3 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big) :
                                            App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 4 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big) :
                                                    App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 5 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big) :
                                                            App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 6 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big) :
                                                                    App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 7 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big_big) :
                                                                            getResources().getDimensionPixelSize(R.dimen.sub_size_normal)


            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores the offset saved for the first known subtitle so its sync carries over; a key
        // never saved reads as 0 ms.
        if (App.getInstance().subtitles.size() > 0) {
            subtitleId = App.getInstance().subtitles.get(0).fileName;
            long l = App.getInstance().prefs.getLong(subtitleId, 0);
            videoPlayer.setOffSet(l);
        }
        try {

            // CastContext.getSharedInstance may throw where Cast is unavailable; the catch then
            // leaves both Cast fields null, and later code tests castSession for null before
            // casting.
            castSessionManager = CastContext.getSharedInstance(this).getSessionManager();
            castSession = castSessionManager.getCurrentCastSession();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a session already running, output goes to the receiver: the local player is hidden,
        // the cast logo shown and the screen held in portrait.
        if (castSession != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setVisibility(View.GONE);
            castLogo.setVisibility(View.VISIBLE);
        }

        // Slides the volume panel away; each volume key removes the pending run and posts it again
        // 2 s later, so the panel stays up while keys keep coming.
        hideVolumeRunnable = new Runnable() {
            public void run() {
                volumeControl.startAnimation(slideDownAnimation);
                volumeControl.setVisibility(View.GONE);

            }
        };
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_volume);
        volumeIcon = (ImageView) findViewById(R.id.volume_icon_image_view);
        volumeControl = (LinearLayout) findViewById(R.id.volume_control_player);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        this.movie = (Movie) getIntent().getSerializableExtra("movie");
        try {
            // E.g. a URL ending in some-show-4242 gives movieSlug 4242; a URL without hyphens
            // yields the whole URL, and a null movie or URL lands in the catch and leaves the slug
            // empty.
            String[] ss = this.movie.getUrl().split("-");
            this.movieSlug = ss[ss.length - 1];

        } catch (Exception e) {
            e.printStackTrace();
        }
        // One group named Main Server whose episodes mirror App.pendingItems in order, so index i
        // means the same episode in seasons.get(0).episodes and in pendingItems; seasonIndex stays
        // 0.
        seasons = new ArrayList<ServerGroup>();

        ServerGroup server = new ServerGroup();
        server.name = "Main Server";
        for (ChannelGroup h1 : App.pendingItems) {
            server.episodes.add(h1.episode);
        }
        seasons.add(server);
        episodeIndex = getIntent().getIntExtra("episode_index", 0);


        episodeLoader = (LinearLayout) findViewById(R.id.loader_episode);
        loader = (ProgressBar) findViewById(R.id.loader);
        // Ads are initialised and the first interstitial is requested at once; the listener
        // reloads after each close so an ad stays ready for the later show points.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
        loadAd();
        // adDelayPassed stays false for App.adDelayMs after opening; onStop uses it to choose
        // between the two ad SDKs.
        adDelayRunnable = new Runnable() {
            public void run() {
                adDelayPassed = true;
            }
        };
        adDelayHandler = new Handler();
        adDelayHandler.postDelayed(adDelayRunnable, (App.adDelayMs));

        // The second ad SDK is configured and preloaded only outside data saver; onStop shows it
        // once adDelayPassed is true and it reports ready.
        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
        }

        // 4 s after opening, and only when not casting, an already loaded interstitial is shown
        // with a wait toast; if none has loaded by then no ad is shown here.
        if (!App.dataSaverEnabled && castSession == null) {
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (interstitialAd.isLoaded()) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_wait_ads_mess), Toast.LENGTH_SHORT).show();
                                interstitialAd.show();
                            }
                        }
                    }, 4000);
        }

        // Initial fullscreen flags; onWindowFocusChanged applies the full immersive set each time
        // the window regains focus.
        decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);


        try {
            videoPlayer.setSubSize(
                    App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 2 ? getResources().getDimensionPixelSize(R.dimen.sub_size_normal) :
                            App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 1 ? getResources().getDimensionPixelSize(R.dimen.sub_size_small) :
                                    App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 3 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big) :
                                            App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 4 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big) :
                                                    App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 5 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big) :
                                                            App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 6 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big) :
                                                                    App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 7 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big_big) :
                                                                            getResources().getDimensionPixelSize(R.dimen.sub_size_normal)


            );


            // The color preference holds a color resource id and defaults to the white resource.
            videoPlayer.setSubColor(App.getInstance().prefs.getInt("prefs_sub_color_res59", R.color.md_white_1));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Controls auto-hide after the app-wide duration and also hide as soon as playback starts.
        videoPlayer.setHideControlsDuration(App.hideControlsDuration);
        videoPlayer.setHideControlsOnPlay(true);

        try {
            // The title extra arrives URL-encoded; URLDecoder turns + into spaces and %xx escapes
            // into characters, and a missing extra throws inside decode so the title stays unset.
            videoPlayer.getToolbar().setTitle(URLDecoder.decode(getIntent().getStringExtra("title")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoPlayer.getToolbar().inflateMenu(R.menu.menu_player_captions_cafe);


        try {
            // Binds the Cast route button to the menu item inflated just above, so the menu must
            // be inflated first.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), videoPlayer.getToolbar().getMenu(),
                    R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false leaves the item unconsumed, since each branch does its own work;
        // download and quality only open once at least one source is known.
        videoPlayer.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_captions) {
                    showCaptionsDialog();
                } else if (menuItem.getItemId() == R.id.action_scale) {
                    videoPlayer.cycleScaleType();
                } else if (menuItem.getItemId() == R.id.action_download) {
                    if (videoSources.size() > 0) {
                        showDownloadDialog();
                    }

                }
                else if (menuItem.getItemId() == R.id.action_captions_reload) {
                    reloadCaptions();

                } else if (menuItem.getItemId() == R.id.action_quality) {

                    if (videoSources.size() > 0) {
                        showQualityDialog();
                    }
                } else if (menuItem.getItemId() == R.id.action_episodes) {
                    EpisodeListDialog aps = new EpisodeListDialog();
                    aps.setSources(seasons, seasonIndex, episodeIndex, PlayerPageSeriesHDO.this);
                    aps.show(getSupportFragmentManager(), aps.getTag());
                } else if (menuItem.getItemId() == R.id.action_close) {
                    // Yes releases the player before finish so its media resources are freed, with
                    // a release failure only logged; No just closes the dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(PlayerPageSeriesHDO.this).create();
                    alertDialog.setTitle(getString(R.string.exit_label));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        videoPlayer.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    finish();
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label),
                            new DialogInterface.OnClickListener() {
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

                return false;

            }
        });

        // Routes onPreparing, onPrepared, onStarted, onError, onCompletion and onBuffering of the
        // player to this activity.
        videoPlayer.setCallback(this);
        videoPlayer.attachWindow(getWindow());
        webView = (XWalkView) findViewById(R.id.webview);
        // Off-screen web view that is never added to the layout; it loads the movie page so the
        // XHRs evaluated in it later run from that page. Scripts are on, file URL access is off
        // and scripts can't open new windows.
        hiddenWebView = new XWalkView(this);
        hiddenWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        hiddenWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        hiddenWebView.getSettings().setAllowContentAccess(true);
        hiddenWebView.getSettings().setJavaScriptEnabled(true);
        hiddenWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        hiddenWebView.setResourceClient(new PlainResourceClient(hiddenWebView));
        hiddenWebView.loadUrl(this.movie.getUrl());
        this.movieUrl = this.movie.getUrl();
        sourceIndex = 0;

        // Events posted before this registration are not delivered, so it comes before any source
        // or subtitle work starts; handlers run on the main thread as annotated.
        EventBus.getDefault().register(this);


        setupWebView();
        // With the external-player preference on, the embedded view is hidden and resolved URLs go
        // to openInExternalPlayer instead.
        if (App.getInstance().prefs.getBoolean("change_player", false))
            videoPlayer.setVisibility(View.GONE);

        if (App.getInstance().prefs.getBoolean("change_player", false))
            videoPlayer.setVisibility(View.GONE);


        // Sources are queued 3 s later instead of at once; the fetches evaluate scripts in
        // hiddenWebView, which was only just told to load the movie page.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        queueEpisodeSources(episodeIndex);
                    }
                }, 3000);

    }

    /**
     * Sets up the visible webView used to open host pages; SourceSniffingClient reads a stream URL
     * out of each page once it finishes loading. Scripts and database storage are enabled, file
     * URL access is not.
     */
    void setupWebView() {
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        webView.setResourceClient(new SourceSniffingClient(webView));
    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {
        player.hideControls();
        // A prepare that follows a key pause only clears the flag, so the loaders, resume seek and
        // title update below are skipped once.
        if (skipNextPrepare) {
            skipNextPrepare = false;
        } else {
            awaitingFirstPlay = false;
            episodeLoader.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
            // Seeks only after a quality switch with no start in between; e.g. switching at 600000
            // ms stores seekPosition 600000 and the new source resumes there.
            if (resumeAfterSeek && !wasPaused) {
                player.seekTo(seekPosition);
                resumeAfterSeek = false;
            }
            try {
                // Uses the season from the movie and the episode title from seasons; an index
                // outside the list throws and the earlier title stays.
                player.getToolbar().setTitle(this.movie.getTitle() + " - Season " + movie.season + " - " + this.seasons.get(this.seasonIndex).episodes.get(this.episodeIndex).title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            wasPaused = false;
        }
    }

    @Override
    public void onStarted(final BetterVideoPlayer player) {
        super.onPause();
        wasPaused = true;
        // Saves the position in ms under the movie_url extra, skipping values of 10 characters or
        // fewer, then pauses; wasPaused keeps a following onPrepared from seeking.
        String uu = getIntent().getStringExtra("movie_url");
        if (uu != null && uu.length() > 10) {
            App.getInstance().prefs.edit().putInt(uu, player.getCurrentPosition()).apply();
        }
        player.pause();
        // Cancels a pending auto-hide so the controls stay visible while paused.
        try {
            if (hideControlsRunnable != null)
                controlsHandler.removeCallbacks(hideControlsRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!App.dataSaverEnabled) {
            // 15 s later an interstitial appears only if the player still isn't playing; outside
            // data saver only.
            new Handler().postDelayed(
                    new Runnable() {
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

    }

    @Override
    public void onPreparing(BetterVideoPlayer player) {
        Log.i("PLAYER_PREPARING", "Prepared");
        // Clearing playbackError here means a completion after a successful prepare counts again
        // for moving to the next episode.
        loader.setVisibility(View.GONE);
        playbackError = false;
        // Applies the persisted volume, 0 to 1 and full by default, to both channels before
        // starting.
        float vol = App.getInstance().prefs.getFloat("volume", 1.0f);
        player.setVolume(vol, vol);
        player.start();
        // Five minutes (5 * 1000 * 60 = 300000 ms) later a buffering help dialog appears if more
        // than one source exists; Show me opens the quality list and Never ask again stores the
        // flag that stops it being scheduled.
        if (!App.getInstance().prefs.getBoolean("pref_bufferingMessageHelp_shown", false)) {
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try {
                                if (videoSources.size() > 1) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(PlayerPageSeriesHDO.this).create();
                                    alertDialog.setTitle(PlayerPageSeriesHDO.this.getString(R.string.too_much_buffering));
                                    alertDialog.setIcon(R.drawable.ic_action_icons8_snail_filled_100);
                                    alertDialog.setMessage(PlayerPageSeriesHDO.this.getString(R.string.buffering_help_mess));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, PlayerPageSeriesHDO.this.getString(R.string.got_it),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                }
                                            });
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, PlayerPageSeriesHDO.this.getString(R.string.show_me_label),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    showQualityDialog();
                                                }
                                            });
                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, PlayerPageSeriesHDO.this.getString(R.string.never_ask_again_label),
                                            new DialogInterface.OnClickListener() {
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
                    }, 5 * 1000 * 60);
        }

    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public synchronized void onError(BetterVideoPlayer player, Exception e) {
        try {
            // Reset first so the player can accept the next source; a reset failure is only
            // logged.
            player.reset();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
        loader.setVisibility(View.GONE);
            playbackError = true;
        // move on to the next known source, giving up after a full round
        if (videoSources.size() > 0) {
            // E.g. with sources [A, B, C] and A failing at index 0, the count becomes 1 and index
            // 1 picks B; after the last index it wraps to 0.
            failedSourceCount++;
            sourceIndex++;
            if (sourceIndex >= videoSources.size())
                sourceIndex = 0;
            // With three sources the fourth consecutive error gives up; the snackbar appears only
            // after an EPISODE_FAILED event set switchSourceOnFail.
            if (failedSourceCount > videoSources.size()) {
                if (switchSourceOnFail) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.player), getString(R.string.player_faild_load_movie_switch_source_mess), Snackbar.LENGTH_LONG);
                    loader.setVisibility(View.GONE);

                    snackbar.show();
                }
                return;
            } else {

                            Toast.makeText(getBaseContext(), getString(R.string.trying_next_source_label), Toast.LENGTH_SHORT).show();
                try {
                    // Host pages that are neither marked direct nor recognised as direct streams
                    // are opened in webView for sniffing; direct ones and unsupported hosts are
                    // played as they are.
                    if (App.getInstance().isSupportedHost(videoSources.get(sourceIndex).url)) {
                        if ((!videoSources.get(sourceIndex).direct)
                                && !App.getInstance().isDirectStreamUrl(videoSources.get(sourceIndex).url)) {
                            loader.setVisibility(View.VISIBLE);
                            webView.loadUrl(videoSources.get(sourceIndex).url);

                            try {
                                // The opened page is dropped from the list and the index stepped
                                // back, so the next error lands on the entry that moved into its
                                // slot; e.g. [A, B, C] at index 1 becomes [A, C] at index 0, and
                                // the next step picks C.
                                videoSources.remove(sourceIndex);
                                sourceIndex--;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        } else {
                            player.setSource(Uri.parse(videoSources.get(sourceIndex).url));
                        }
                    } else {
                        // Unsupported hosts are played straight from their URL and mark
                        // embeddedPlayback false.
                        embeddedPlayback = false;
                        player.setSource(Uri.parse(videoSources.get(sourceIndex).url));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }
        } catch (Exception ee) {
            e.printStackTrace();
            if (switchSourceOnFail) {
                Toast.makeText(getBaseContext(), getString(R.string.player_faild_load_movie_switch_source_mess), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {

        // A completion that follows an error is only consumed, so a failed source never advances
        // the episode.
        if (playbackError) {
            playbackError = false;
        } else {
            player.hideControls();
            // Moves on only for series after a first prepare; past the last episode of the group
            // the index is left one beyond the end and nothing plays.
            if (this.movie.isSeries() && !awaitingFirstPlay) {
                episodeIndex++;
                if (episodeIndex < this.seasons.get(this.seasonIndex).episodes.size()) {
                    playEpisode(episodeIndex, seasonIndex);
                }
            }
        }
    }

    @Override
    public void onBuffering(BetterVideoPlayer player, boolean isShowing) {
        // While buffering is shown, any pending auto-hide is replaced by one 5 s out; it posts the
        // HIDE event, which onMessageEvent(RESULT_EVENT_PLAYER_CTIVITY) handles on the main
        // thread.
        if (isShowing) {
            if (hideControlsRunnable != null)
                controlsHandler.removeCallbacks(hideControlsRunnable);
            hideControlsRunnable = new Runnable() {
                public void run() {
                    EventBus.getDefault().post(PlayerActivity.RESULT_EVENT_PLAYER_CTIVITY.HIDE);
                }
            };
            controlsHandler.postDelayed(hideControlsRunnable, 5000);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_PLAYER_EVENT event) {
        if (event == RESULT_PLAYER_EVENT.ERROR) {
            // Shown only when nothing is prepared or playing, or when retryOnError asks for it;
            // the flag is cleared either way.
            if ((!videoPlayer.isPrepared() && !videoPlayer.isPlaying()) || retryOnError) {
                retryOnError = false;

                try {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.activity_web_player),
                                    R.string.not_avail_change_server_mess, Snackbar.LENGTH_LONG);
                    snackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        } else if (event == RESULT_PLAYER_EVENT.SUCCESS) {

            // The title here numbers the episode from 1, e.g. episodeIndex 2 shows Episode 3,
            // until onPrepared sets the episode title.
            loader.setVisibility(View.GONE);
            episodeLoader.setVisibility(View.GONE);
            videoPlayer.getToolbar().setTitle(this.movie.getTitle() + " - Season " + movie.season + " - Episode " + (episodeIndex+1));
            // Skipped when the last stream went to an external player, so the embedded player is
            // not started as well.
            if (!externalPlayerUsed) {
                // Playback always starts from the first source in the list, decoded from its
                // URL-encoded form.
                String u = URLDecoder.decode(videoSources.get(0).url);

                try {
                    // Moves webView to App.fallbackUrl, leaving any host page opened earlier.
                    webView.loadUrl(App.fallbackUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ((!videoPlayer.isPrepared() && !videoPlayer.isPlaying()) || retryOnError) {
                    retryOnError = false;
                    try {
                        // Marks the movie from the intent as watched only once, with the episode
                        // number from the intent defaulting to 1.
                        if (!((Movie) getIntent().getSerializableExtra("movie")).isWatched()) {
                            App.getInstance().onMovieWatched((Movie) getIntent().getSerializableExtra("movie"), getIntent().getIntExtra("episode_number", 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Locally the index restarts at 0; a host page goes to webView for sniffing,
                    // anything else becomes the player source only if none is set.
                    if (this.castSession == null) {
                        sourceIndex = 0;
                        Uri uri = null;
                        try {
                            uri = Uri.parse(u);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        // Needs a parsed Uri and a URL containing http; e.g. a protocol-relative
                        // //host/x fails this test and shows the loading error.
                        if (uri != null && u != null && u.contains("http")) {
                            if (
                                    App.getInstance().isSupportedHost(u) && !videoSources.get(0).direct && !App.getInstance().isDirectStreamUrl(u)) {
                                loader.setVisibility(View.VISIBLE);
                                webView.loadUrl(u);
                            } else {
                                if (videoPlayer.getSource() == null) {
                                    videoPlayer.setSource(uri);
                                }
                                pendingUrl = u;


                            }


                        } else {
                            Toast.makeText(getBaseContext(), getString(R.string.error_loading_mov_mess), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // While casting, the quality list is offered instead of starting local
                        // playback.
                        showQualityDialog();


                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides visible controls; only a press with controls hidden shows them again
        // and asks to exit.
        if (this.videoPlayer.isControlsShown()) {
            videoPlayer.hideControls();
        } else {
            videoPlayer.showControls();
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Exit");
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // exiting is set and webView moved to a fixed page before release, so
                            // a host page loaded there stops before the activity leaves.
                            exiting = true;
                            if (webView != null) {
                                webView.loadUrl(getString(R.string.foo_lnk));
                            }
                            try {
                                videoPlayer.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            PlayerPageSeriesHDO.super.onBackPressed();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label),
                    new DialogInterface.OnClickListener() {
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

    void showQualityDialog() {
        // Each manual choice gets a full new round of error retries in onError.
        this.failedSourceCount=0;
        final CharSequence[] choix = new CharSequence[this.videoSources.size()];
        for (int i = 0; i < videoSources.size(); i++) {
            choix[i] = this.videoSources.get(i).label;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.select_resolution_label));

        // Labels are listed in videoSources order with the current source preselected; picking it
        // again only closes the dialog.
        alert.setSingleChoiceItems(choix, sourceIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sourceIndex == which) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    loader.setVisibility(View.VISIBLE);
                    // Position and resumeAfterSeek are stored first so onPrepared of the new
                    // source can seek back.
                    seekPosition = videoPlayer.getCurrentPosition();
                    resumeAfterSeek = true;
                    sourceIndex = which;
                    String u = URLDecoder.decode(videoSources.get(which).url);
                    if (u.trim().startsWith("//")) {
                        u = "http:" + u;
                    }
                    // When the local subtitle server is serving, captions are reattached from it
                    // because the source change resets the player.
                    if (App.getInstance().subtitleServed) {

                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        int ipAddress = wifiInfo.getIpAddress();

                        // subtitles are served by the local server on this device's Wi-Fi address
                        String sub_url;
                        sub_url = String.format("http://%d.%d.%d.%d:" + App.localPort, (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                                (ipAddress >> 16 & 0xff),
                                (ipAddress >> 24 & 0xff));
                        sub_url += "/sub";
                        try {
                            videoPlayer.setCaptions(Uri.parse(sub_url), CaptionsView.CMime.SUBRIP, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Uri uri = null;
                    try {
                        uri = Uri.parse(u);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    if (uri != null && u != null && u.contains("http")) {
                        try {
                            if (App.getInstance().isSupportedHost(u)) {
                                // Direct streams on supported hosts play from the list's raw URL
                                // and return before the list is touched.
                                if (videoSources.get(sourceIndex).direct
                                        || App.getInstance().isDirectStreamUrl(u)) {
                                    videoPlayer.reset();
                                    videoPlayer.setSource(Uri.parse(videoSources.get(sourceIndex).url));
                                    return;
                                }
                                try {
                                    // Host pages are removed and the index stepped back before
                                    // loading in webView, the same pattern as in onError, so a
                                    // page is never opened twice.
                                    videoSources.remove(which);
                                    sourceIndex--;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                loader.setVisibility(View.VISIBLE);
                                webView.loadUrl(u);

                            } else {
                                // Unsupported hosts play the decoded, prefixed URL directly.
                                videoPlayer.reset();
                                videoPlayer.setSource(uri);
                            }
                            embeddedPlayback = false;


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

    void showDownloadDialog() {

        final CharSequence[] choix = new CharSequence[this.videoSources.size()];
        for (int i = 0; i < videoSources.size(); i++) {
            choix[i] = this.videoSources.get(i).label;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.select_download_res_label));

        alert.setSingleChoiceItems(choix, sourceIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String u = URLDecoder.decode(videoSources.get(which).url);
                // HLS playlists are refused with a toast, since only single-file downloads are
                // started below.
                if (u.contains(".m3u8")) {
                    Toast.makeText(getBaseContext(), R.string.hls_not_downloadable, Toast.LENGTH_SHORT).show();
                } else {

                    if (u.trim().startsWith("//")) {
                        u = "http:" + u;
                    }
                    // Direct streams and unsupported hosts go to downloadMovie; host pages go to
                    // one of two resolving downloaders chosen by the URL substring test.
                    if (App.getInstance().isSupportedHost(u)) {
                        if (videoSources.get(which).direct
                                || App.getInstance().isDirectStreamUrl(u)) {
                            App.getInstance().downloadMovie(PlayerPageSeriesHDO.this, Uri.parse(u), getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));

                        } else {
                            if (u.contains("openload.") || u.contains("oload.")) {
                                App.getInstance().startDownloadDirect(PlayerPageSeriesHDO.this, u, getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                            } else {
                                App.getInstance().startDownloadSub(PlayerPageSeriesHDO.this, u, getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                            }
                        }
                    } else {
                        App.getInstance().downloadMovie(PlayerPageSeriesHDO.this, Uri.parse(u), getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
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




    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain because dialogs and toasts can bring the system bars back;
        // the sticky immersive flag hides them again after a swipe.
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerActivity.RESULT_EVENT_PLAYER_CTIVITY event) {

        // Handles the HIDE event posted by the buffering timer, hiding the controls only if they
        // are shown.
        if (videoPlayer.isControlsShown()) {
            videoPlayer.hideControls();
        }
    }
    @Override
    protected void onResume() {
        try {
            // Refreshes castSession, since a session may have started or ended while paused; a
            // null manager throws into the catch.
            castSession = castSessionManager.getCurrentCastSession();
            castSessionManager.addSessionManagerListener(sessionListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // Paired with the add in onResume so the listener never outlives the foreground
            // period.
            castSessionManager.removeSessionManagerListener(sessionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        videoPlayer.showControls();
        // Controls are shown for any key before it is mapped; codes 0 to 11 are handled below and
        // anything else goes to the default handling.
        int press = keyMapper.toDirection(event);
        switch (press) {
            case 0:
                // volume up
                if (this.videoPlayer.isPlaying() && this.videoPlayer.isPrepared()) {
                    try {
                        volumeIcon.getResources().getDrawable(R.drawable.ic_action_volume_up);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Volume up works only while playing and prepared; otherwise the break passes
                    // the key to the default handling.
                    handler.removeCallbacks(hideVolumeRunnable);
                    volumeControl.setVisibility(View.VISIBLE);
                    // Reads the stored value, adds 0.1 and caps at 1; e.g. 0.95 becomes 1.05 and
                    // is clamped to 1, then saved and applied to both channels.
                    volume = App.getInstance().prefs.getFloat("volume", 1.0f);
                    volume += 0.1f;
                    if (volume >= 1f) {
                        volume = 1f;
                    }
                    App.getInstance().prefs.edit().putFloat("volume", volume).apply();
                    videoPlayer.setVolume(volume, volume);

                    // Seek bar progress is volume times 100 truncated to an int, e.g. 0.5 gives
                    // 50.
                    double vv = volume * 100;

                    volumeSeekBar.setProgress((int) vv);
                    handler.postDelayed(hideVolumeRunnable, 2000);
                } else {
                    break;
                }
                return true;

            case 1:
                // seek back
                if (this.videoPlayer.isPlaying() && this.videoPlayer.isPrepared()) {

                    try {
                        int in = this.videoPlayer.getCurrentPosition();
                        in -= 20000;
                        this.videoPlayer.seekTo(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Seeking back moves 20000 ms only while playing; otherwise false reports the
                    // key as unhandled.
                    return false;
                }
                return true;
            case 2:
                // seek forward
                if (this.videoPlayer.isPlaying() && this.videoPlayer.isPrepared()) {
                    try {
                        int in = this.videoPlayer.getCurrentPosition();
                        in += 20000;
                        this.videoPlayer.seekTo(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return false;
                }
                return true;
            case 3:
                // volume down
                if (this.videoPlayer.isPlaying() && this.videoPlayer.isPrepared()) {
                    handler.removeCallbacks(hideVolumeRunnable);
                    volumeControl.setVisibility(View.VISIBLE);

                    volume = App.getInstance().prefs.getFloat("volume", 1.0f);
                    volume -= 0.1f;
                    // Volume down clamps at 0, and below 0.1 the off icon is looked up.
                    if (volume <= 0f)
                        volume = 0f;
                    if (volume < 0.1f) {
                        try {
                            volumeIcon.getResources().getDrawable(R.drawable.ic_action_volume_off);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    App.getInstance().prefs.edit().putFloat("volume", volume).apply();
                    this.videoPlayer.setVolume(volume, volume);
                    double vv = volume * 100;

                    volumeSeekBar.setProgress((int) vv);
                    handler.postDelayed(hideVolumeRunnable, 2000);
                } else {
                    break;
                }
                return true;

            case 4:
                videoPlayer.showControls();
                if (this.videoPlayer.isPlaying()) {
                    // Pausing from a key sets skipNextPrepare so the next onPrepared skips its
                    // loader and seek work.
                    skipNextPrepare = true;
                    this.videoPlayer.pause();
                } else if (this.videoPlayer.isPrepared()) {
                    this.videoPlayer.start();
                }
                return true;
            case 5:
                try {
                    if (this.videoPlayer.isPlaying()) {
                        skipNextPrepare = true;
                        this.videoPlayer.pause();
                    } else if (this.videoPlayer.isPrepared()) {
                        this.videoPlayer.start();
                    }
                    videoPlayer.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case 6:
                try {
                    // Codes 6 and 7 seek 20000 ms forward or back without checking whether the
                    // player is playing.
                    int in = this.videoPlayer.getCurrentPosition();
                    in += 20000;
                    this.videoPlayer.seekTo(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case 7:
                try {
                    int ou = this.videoPlayer.getCurrentPosition();
                    ou -= 20000;
                    this.videoPlayer.seekTo(ou);
                } catch (
                        Exception e
                        )

                {
                    e.printStackTrace();
                }
                return true;
            case 8:
                try {
                    this.videoPlayer.start();
                    videoPlayer.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case 9:
                try {

                    skipNextPrepare = true;
                    this.videoPlayer.pause();
                    videoPlayer.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return true;


            case 10:
                onBackPressed();
                return true;
            case 11:
                try {
                    showOptionsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

        }

        // Unmapped codes and volume keys while not playing reach the default handling here.
        return super.onKeyDown(keyCode, event);
    }

    void showOptionsDialog() {

        // Six entries whose positions match the cases below: subtitles, episodes, quality,
        // download, reload captions, exit.
        final CharSequence[] colors = {getString(R.string.open_subtitles_label),
                "Episodes",
                getString(R.string.change_quality_beta_label),
                getString(R.string.download_label),
                getString(R.string.captions_label_reload),
                getString(R.string.exit_label)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.options_label));
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    videoPlayer.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                switch (which) {
                    case 0: {
                        showCaptionsDialog();
                        break;
                    }


                    case 1: {
                        if (PlayerPageSeriesHDO.this.movie.isSeries()) {
                            EpisodeListDialog aps = new EpisodeListDialog();
                            // Opens the episode list at season 0, and only for series.
                            aps.setSources(PlayerPageSeriesHDO.this.seasons, 0, PlayerPageSeriesHDO.this.episodeIndex, PlayerPageSeriesHDO.this);
                            aps.show(getSupportFragmentManager(), aps.getTag());
                        }

                        break;
                    }
                    case 2: {
                        showQualityDialog();
                        break;
                    }
                    case 3: {
                        showDownloadDialog();
                        break;
                    }
                    case 4: {
                        reloadCaptions();
                        break;
                    }
                    case 5: {
                        AlertDialog alertDialog = new AlertDialog.Builder(PlayerPageSeriesHDO.this).create();
                        alertDialog.setTitle(getString(R.string.exit_label));
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
                        alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            videoPlayer.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        finish();
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label),
                                new DialogInterface.OnClickListener() {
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
                    }
                }


            }
        });
        builder.show();
    }

    void showCaptionsDialog() {
        // Subtitles switched off in settings only show a toast.
        if (!App.getInstance().prefs.getBoolean("captions", true)) {
            Toast.makeText(getBaseContext(), getString(R.string.please_turn_on_subtitles), Toast.LENGTH_LONG).show();
        } else {
            if (subtitles == null) {
                subtitles = new ArrayList<>();
            }
            // An empty list is filled from the app's list; if that is empty too a toast is shown
            // and no dialog opens.
            if (subtitles.size() == 0) {
                subtitles.addAll(App.getInstance().subtitles);
                if (subtitles.size() == 0) {
                    Toast.makeText(getBaseContext(), getString(R.string.no_sub_avail_label), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            final CharSequence[] choix = new CharSequence[subtitles.size()];
            for (int i = 0; i < subtitles.size(); i++) {
                // Entries named after the none label show that label alone; others show language |
                // file name.
                if (subtitles.get(i).fileName.equals(getString(R.string.none_label))) {
                    choix[i] = getString(R.string.none_label);
                } else {
                    choix[i] = subtitles.get(i).language + " | " + subtitles.get(i).fileName;
                }
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.select_sub_label));
            alert.setNeutralButton(getString(R.string.turn_off_sub), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        videoPlayer.removeCaptions();
                        loader.setVisibility(View.GONE);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alert.setPositiveButton(getString(R.string.change_sub_offset), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    showOffsetDialog();
                }
            });
            alert.setNegativeButton(getString(R.string.load_sub_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    loadSubtitleFromFile();
                }
            });
            // selectedSubtitle starts at 1, the first entry after the none placeholder that
            // SUB_READY puts at index 0; picking the current entry only closes the dialog.
            alert.setSingleChoiceItems(choix, selectedSubtitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (selectedSubtitle == which) {
                        dialog.dismiss();
                    } else {
                        selectedSubtitle = which;
                        // The none entry removes captions; any other starts a download, and the
                        // SUB_READY event then attaches it.
                        if (subtitles.get(which).downloadLink.equals(getString(R.string.none_label))) {
                            try {
                                videoPlayer.removeCaptions();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        } else {
                            loader.setVisibility(View.VISIBLE);
                            try {
                                App.getInstance().downloadSubtitle(subtitles.get(which).downloadLink, subtitles.get(which).fileName,
                                        subtitles.get(which), movie.getTitle());
                                // subtitleId switches to the chosen file so the offset dialog
                                // saves and restores under its name.
                                subtitleId = subtitles.get(which).fileName;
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerAction event) {
        if (event.action == PlayerAction.Action.SUB_READY) {
            // subtitles now refers to the app's own list, so inserting the none placeholder
            // changes that list too; containsNoneLabel keeps it from being inserted twice.
            subtitles = App.getInstance().subtitles;
            Subtitle noSub = new Subtitle();
            noSub.fileName = getString(R.string.none_label);
            noSub.downloadLink = getString(R.string.none_label);
            if (!App.getInstance().containsNoneLabel(subtitles)) {
                subtitles.add(0, noSub);
            }
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // Builds the local server address from the little-endian Wi-Fi address, as in
            // showQualityDialog.
            String serverUrl = String.format("http://%d.%d.%d.%d:" + App.localPort, (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
            // The path carries the selected index, e.g. index 2 gives /sub2.
            final String subUrl = serverUrl + "/sub" + selectedSubtitle;
            loader.setVisibility(View.GONE);
            // Captions are attached 200 ms later rather than at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoPlayer.setCaptions(Uri.parse(subUrl), CaptionsView.CMime.SUBRIP, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    public void playEpisode(int index_to_play, int s_index) {
        // Starts each episode with the give-up messages off, the player reset and the
        // direct-stream probe running for season and 1-based episode number.
        switchSourceOnFail = false;
        videoPlayer.reset();
        int pp = index_to_play + 1;
        loadStreamFromImdb(movie.season, pp);
        failedSourceCount = 0;
        externalPlayerUsed = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.hideControls();
            }
        }, 300);
        // The subtitle search uses the IMDb id when it has more than 3 characters, else the movie
        // id, with the 1-based episode number.
        if (App.getInstance().prefs.getBoolean("captions", true) && movie.isSeries()) {
            if (movie.getImdbId() != null && movie.getImdbId().length() > 3)
                App.getInstance().searchSubtitles(movie.getImdbId(), movie.getSeason(), "" + (index_to_play + 1), movie.getTitle());
            else
                App.getInstance().searchSubtitles(movie.getId(), movie.getSeason(), "" + (index_to_play + 1), movie.getTitle());
        }
        // Resets the per-episode retry state; retryOnError makes the next SUCCESS or ERROR event
        // act even while something plays.
        episodeLoaded = false;
        retryAttempts = 0;
        resetPending = false;
        awaitingFirstPlay = false;
        episodeLoader.setVisibility(View.VISIBLE);
        retryOnError = true;
        episodeIndex = index_to_play;
        sourceSeasonIndex = s_index;
        // The list is cleared after the probe was started, so a reachable direct stream found
        // later is still added, while sources of the previous episode are dropped.
        String url = seasons.get(seasonIndex).episodes.get(episodeIndex).url;
        videoSources.clear();
        episodeLinks.clear();
        currentUrl = url;
        queueEpisodeSources(index_to_play);
        // Stores the episode title under the movie URL plus episode, then marks the 1-based
        // episode watched.
        App.getInstance().prefs.edit().putString(movie.getUrl() + "episode", seasons.get(seasonIndex).episodes.get(episodeIndex).title).apply();
        try {
            App.getInstance().onMovieWatched(movie, index_to_play + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showOffsetDialog() {
        final Dialog offsetDialog = new Dialog(this);
        offsetDialog.setContentView(R.layout.dialog_soffset);
        Button setOffsetButton = (Button) offsetDialog.findViewById(R.id.button_set_2);
        Button plusOffsetButton = (Button) offsetDialog.findViewById(R.id.button_plus_offset);
        Button minusOffsetButton = (Button) offsetDialog.findViewById(R.id.button_minus_offset);
        final EditText offsetEditText = (EditText) offsetDialog.findViewById(R.id.edit_text_offset);
        Button finishButton = (Button) offsetDialog.findViewById(R.id.button_set_finish);
        final TextView valueTextView = (TextView) offsetDialog.findViewById(R.id.value_text_view);
        minusOffsetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or unparsable text counts as 0.0 before subtracting 0.1.
                double val = 0.0;
                Editable s = offsetEditText.getText();
                String v = s.toString().trim();
                if (v.isEmpty())
                    v = "0.0";
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0.0;
                    }
                }
                val -= 0.1;
                // Formats to at most three decimals without trailing zeros, e.g.
                // 0.30000000000000004 shows 0.3 and -0.1 shows -0.1.
                DecimalFormat format = new DecimalFormat("###.###");
                String formatted = format.format(val);
                // setText also fires the TextWatcher below, so each step applies the new offset to
                // the player at once.
                offsetEditText.setText(formatted);
                valueTextView.setText(formatted + " s");
                valueTextView.setTag("" + formatted);
            }
        });
        plusOffsetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double val = 0.0;
                Editable s = offsetEditText.getText();
                String v = s.toString().trim();
                if (v.isEmpty())
                    v = "0.0";
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0.0;
                    }
                }
                val += 0.1;
                DecimalFormat format = new DecimalFormat("###.###");
                String formatted = format.format(val);
                offsetEditText.setText(formatted);
                valueTextView.setText(formatted + " s");
                valueTextView.setTag("" + formatted);
            }
        });
        // Every edit is applied live: the text in seconds becomes ms, e.g. 1.5 gives 1500 and -0.2
        // gives -200; empty text counts as 0.
        offsetEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String ss = s.toString();
                if (ss.isEmpty())
                    ss = "0.0";
                valueTextView.setText(ss + " s");
                valueTextView.setTag(ss.trim());
                double val = 0.0;
                String v = (String) valueTextView.getTag();
                if (v == null)
                    v = "0.0";
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0.0;
                    }
                }
                long vv = (long) (val * 1000L);
                valueTextView.setText(val + "s");
                videoPlayer.setOffSet(vv);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offsetDialog.dismiss();
            }
        });
        // Only Set persists the offset, under subtitleId and only for keys longer than 10
        // characters; Finish just closes and keeps the live value.
        setOffsetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double val = 0.0;
                String v = (String) valueTextView.getTag();
                if (v == null)
                    v = "0.0";
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0.0;
                    }
                }
                long vv = (long) (1000.0 * val);
                if (subtitleId != null && subtitleId.length() > 10) {
                    App.getInstance().prefs.edit().putLong(subtitleId, vv).apply();
                }
                offsetDialog.dismiss();
            }
        });
        // restore the offset saved for the current subtitle
        if (subtitleId != null && subtitleId.length() > 10) {
            // -1000 marks no saved value; e.g. a saved 2500 ms is shown as 2.5.
            long l = App.getInstance().prefs.getLong(subtitleId, -1000L);
            if (l != -1000L) {
                double val = l / 1000.0;
                String formatted = new DecimalFormat("###.###").format(val);
                offsetEditText.setText(formatted);
                valueTextView.setText(formatted + " s");
                valueTextView.setTag(formatted + "");
            }
        }
        offsetDialog.show();
    }

    void loadSubtitleFromFile() {
        // Without write permission it asks for read and write with request code 1000 and returns;
        // the user must pick again after granting.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getBaseContext(), "Please grant Permission and retry", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        } else {
            StorageChooser chooser = new StorageChooser.Builder()
                    .withActivity(this)
                    .withFragmentManager(getFragmentManager())
                    .withMemoryBar(false)
                    .showHidden(false)
                    .allowCustomPath(true)
                    .setType("file")
                    .withPredefinedPath(Environment.getExternalStorageDirectory().toString())
                    .build();
            chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                @Override
                public void onSelect(String path) {
                    if (path != null) {
                        // Only .srt and .vtt paths are accepted, and both are passed with the
                        // SUBRIP type.
                        if (!path.endsWith(".srt") && !path.endsWith(".vtt")) {
                            Toast.makeText(getBaseContext(), getString(R.string.srt_vtt_only_sub), Toast.LENGTH_SHORT).show();
                        } else {
                            videoPlayer.setCaptionsFromPath(path, CaptionsView.CMime.SUBRIP, "");
                        }
                    }
                }
            });
            chooser.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSourcesEvent event) {
        // New sources go to index 1 so the source at index 0 keeps its place; each insert lands at
        // 1, so [P] plus [a, b] ends as [P, b, a].
        for (VideoSource v : event.sources) {
            if (!videoSources.contains(v)) {
                if (videoSources.size() > 0) {
                    videoSources.add(1, v);
                } else {
                    videoSources.add(v);
                }
            }
        }
        // Only an idle player takes the event's first source, even if that one was already known.
        if (videoPlayer.getSource() == null) {
            videoPlayer.setSource(Uri.parse(event.sources.get(0).url));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourceEvent event) {
        try {
            // Only the first source of the event is used, with the same index-1 insertion; the
            // player takes it only if it has no source yet.
            if (!videoSources.contains(event.sources.get(0))) {
                try {
                    if (videoSources.size() > 0) {
                        videoSources.add(1, event.sources.get(0));
                    } else {
                        videoSources.add(event.sources.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoSources.add(event.sources.get(0));
                }
            }
            if (videoPlayer.getSource() == null) {
                videoPlayer.setSource(Uri.parse(event.sources.get(0).url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSource event) {
        try {
            // Added without a duplicate check, at index 1 when the list is not empty.
            if (videoSources.size() > 0) {
                videoSources.add(1, event);
            } else {
                videoSources.add(event);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                videoSources.add(event);
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
        try {
            if (videoPlayer.getSource() == null) {
                videoPlayer.setSource(Uri.parse(event.url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvent event) {
        // After this event, onError shows its give-up message once all sources have failed.
        if (event.action == PlayerEvent.ACTION.EPISODE_FAILED) {
            switchSourceOnFail = true;
        }
    }


    /**
     * Links of the current episode; cleared by playEpisode.
     */
    ArrayList<Episode2> episodeLinks = new ArrayList<>();

    ArrayList<ServerGroup> seasons;
    /**
     * Ordered candidate streams of the current episode; index 0 is what SUCCESS plays, and the
     * direct-stream probe inserts at 0 while most events insert at 1.
     */
    ArrayList<VideoSource> videoSources = new ArrayList<>();
    ArrayList<VideoSource> alternateSources = new ArrayList<>();

    /**
     * Cleared whenever a stream resolved from a host page or an unsupported host is played.
     */
    boolean embeddedPlayback = true;

    boolean switchSourceOnFail = false;
    /**
     * Index of the chosen entry in the captions dialog, also used in the local subtitle path.
     */
    int selectedSubtitle = 1;
    String currentUrl = "";
    /**
     * Set when a stream went to an external player; keeps the SUCCESS event from starting the
     * embedded player.
     */
    boolean externalPlayerUsed = false;
    boolean episodeLoaded = false;
    private SessionManager castSessionManager;
    private CastSession castSession;
    /**
     * Guards reloadCaptions so repeated requests within 3 s are ignored.
     */
    boolean captionsReloading = false;

    private void reloadCaptions() {
        // The flag is set before the search and cleared by a timer 3 s later, whatever the search
        // does.
        if (captionsReloading == false) {
            captionsReloading = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerPageSeriesHDO.this.captionsReloading = false;
                }
            }, 3000);
            if (App.getInstance().prefs.getBoolean("captions", true)) {
                Toast.makeText(getBaseContext(), getString(R.string.captions_label_reloading), Toast.LENGTH_SHORT).show();

                    // Series search by season and 1-based episode, films by movie; both prefer an
                    // IMDb id longer than 3 characters.
                    if (movie.isSeries()) {
                        if (movie.getImdbId() != null && movie.getImdbId().length() > 3)
                            App.getInstance().searchSubtitles(movie.getImdbId(), movie.getSeason(), (episodeIndex+1)+"", movie.getTitle());
                        else
                            App.getInstance().searchSubtitles(movie.getId(), movie.getSeason(), (episodeIndex+1)+"", movie.getTitle());
                    } else {
                        if (movie.getImdbId() != null && movie.getImdbId().length() > 3)
                            App.getInstance().searchSubtitlesForMovie(movie, movie.getImdbId(), movie.getTitle());
                        else
                            App.getInstance().searchSubtitlesForMovie(movie, movie.getId(), movie.getTitle());
                    }






            } else {
                Toast.makeText(getBaseContext(), getString(R.string.captions_message_turn_off), Toast.LENGTH_SHORT).show();
            }
        }
    }
    void loadStreamFromImdb(String season, int episode_number) {
        // Does nothing unless the feature is switched on and the movie has an IMDb id of at least
        // 3 characters.
        if (App.imdbStreamActive == 0) {

            return;
        }
        if (movie.imdbId == null || movie.imdbId.length() < 3)
            return;



        String imdb = movie.imdbId;
        // E.g. imdbId abc1, season 2 and episode 5 give App.imdbStreamHostTv followed by
        // abc1_2_5.mp4.
        final String imdb_stream = App.imdbStreamHostTv + imdb + "_"+season+"_"+episode_number+".mp4";


        // The reachability check runs on the thread pool, and the result is handled on the main
        // thread in onPostExecute.
        new AsyncTask<Boolean[], Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Boolean[]... params) {
                return checkStream(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {

                onStreamChecked(result);
            }

            protected Boolean checkStream(Boolean[]... params) {
                return App.getInstance().isUrlReachable(imdb_stream);
            }

            protected void onStreamChecked(Boolean ok) {
                super.onPostExecute(ok);
                if (ok) {

                    VideoSource vs = new VideoSource();
                    vs.url = imdb_stream;
                    vs.label = "1080p HDSTREAM - [FCDN][HD]";
                    // A reachable stream goes to index 0 with a fixed label, so the SUCCESS event
                    // prefers it; the player takes it only if no source is set.
                    if (!videoSources.contains(vs)) {
                        videoSources.add(0, vs);
                        if (videoPlayer.getSource() == null) {

                            videoPlayer.setSource(Uri.parse(imdb_stream));
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{});
    }



    void fetchSourceToken(final Episode2 ep)
    {
             // The trailing timestamp parameter changes with each call, e.g. &_1700000000000, so
             // each request has a new URL.
             String url = "https://hdo.to/ajax/movie/token?eid=" + ep.dataId+"&mid=" + movieSlug+"&_"+System.currentTimeMillis();
             // synchronous XHR run inside the hidden web view
             String jsCodeToExecute ="(function()\n" +
                "{\n" +
                "    var xhr = new XMLHttpRequest();\n" +
                "    xhr.open('GET', " + jsString(url) + ", false);\n" +
                 "    xhr.setRequestHeader('accept','application/json, text/javascript, */*; q=0.01');"+
                "    xhr.send(null);\n" +
                "    return xhr.response;\n\n})();";
        hiddenWebView.evaluateJavascript(jsCodeToExecute, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                handleValue(value);
            }

            public void handleValue(String value)
            {

                // evaluateJavascript returns the result as a JSON string literal, so it is
                // unescaped before parsing; results under 10 characters are ignored.
                if (value != null && value.length() >= 10) {
                    String s = null;
                    try {
                        s = StringEscapeUtils.unescapeJava(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }


                    try {
                        // Takes the value after = in the first two comma-separated parts and
                        // strips quotes; e.g. "a='p1', b='p2';" gives x p1 and y p2, which
                        // fetchSources sends as its parameters.
                        String[] ss = s.replace(";", "").split(",");
                        String x = ss[0].trim().split("=")[1].trim().replaceAll("'", "");
                        String y = ss[1].trim().split("=")[1].trim().replaceAll("'", "").replaceAll("\"", "");

                        x = x.replaceAll("\"", "");
                        fetchSources(ep, x, y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    String movieUrl;

    /**
     * JSONObject.quote gives a quoted, escaped string literal; U+2028 and U+2029 are also escaped
     * because older JavaScript treats them as line breaks inside string literals.
     */
    private static String jsString(String value) {
        return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }


    /**
     * Reads a stream URL out of each host page loaded into webView once loading finishes; other
     * pages are ignored.
     */
    class SourceSniffingClient extends XWalkResourceClient {
        boolean finished = false;

        public SourceSniffingClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);

        }


        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            // One host family exposes its stream token as the text of an element whose id is
            // App.openloadStreamId; the token is appended to the fixed stream address.
            if (url.contains("openload.") || url.contains("oload.")) {
                PlayerPageSeriesHDO.this.webView.evaluateJavascript("(function(){var el = document.getElementById('" + App.openloadStreamId + "'); var xml = el.innerHTML; return xml;})()", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String value) {

                        handleValue(value);
                    }
                    public void handleValue(String u)
                    {

                        // The result must be at least 6 characters with no spaces; the quotes of
                        // the JSON-encoded result are removed from the built URL.
                        if (u != null && u.length() >= 6 && !u.contains(" ")) {
                            if (u.length() > 5) {
                                String ul = ("https://openload.co/stream/" + u).replace("\"", "");


                                // The resolved URL is cast, handed to an external player, or
                                // played locally only if no source is set; locally it is also
                                // appended to the list.
                                if (castSession != null) {

                                    videoPlayer.setVisibility(View.GONE);
                                    App.getInstance().castUrl(PlayerPageSeriesHDO.this, ul, 0);
                                } else {
                                    if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                        externalPlayerUsed = true;
                                        App.getInstance().openInExternalPlayer(PlayerPageSeriesHDO.this, ul);
                                    } else {
                                        embeddedPlayback = false;

                                        if (videoPlayer.getSource() == null) {
                                            videoPlayer.reset();
                                            videoPlayer.setSource(Uri.parse(ul));
                                        }
                                        VideoSource v = new VideoSource();
                                        v.label = App.getInstance().buildStreamLabel(ul);
                                        v.url = ul;
                                        videoSources.add(v);
                                    }
                                }
                            }
                        }

                    }
                });
            } else if (url.contains("streamango") || url.contains("streaming.php") || url.contains("thevideo.")) {
                // Other hosts are read from the first video element of the page, whose HTML is
                // returned as an escaped JSON string.
                PlayerPageSeriesHDO.this.webView.evaluateJavascript("(function(){var el = document.getElementsByTagName('video')[0]; var xml = el.outerHTML; return xml;})()", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String value) {

                        handleValue(value);
                    }
                    public void handleValue(String u)
                    {
                        if (u != null && u.length() >= 6) {
                            String s = null;
                            try {
                                s = StringEscapeUtils.unescapeJava(u);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }


                            // Jsoup parses the unescaped HTML so the src attribute of the video
                            // element can be read.
                            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(s);
                            Elements links = doc.select("video");

                            if (links.size() > 0) {

                                String uu = links.get(0).attr("src");
                                if (uu.length() >= 5) {
                                    uu = URLDecoder.decode(uu);
                                    if (uu.startsWith("//"))
                                        uu = "http:" + uu;
                                    final String ul = uu;
                                    // Needs more than 10 characters and http after decoding and
                                    // the http: prefix for protocol-relative URLs.
                                    if (uu != null && uu.length() > 10 && uu.contains("http")) {


                                        if (castSession != null) {

                                            videoPlayer.setVisibility(View.GONE);
                                            App.getInstance().castUrl(PlayerPageSeriesHDO.this, uu, 0);
                                        } else {
                                            if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                                externalPlayerUsed = true;
                                                App.getInstance().openInExternalPlayer(PlayerPageSeriesHDO.this, ul);
                                            } else {
                                                embeddedPlayback = false;
                                                if (uu.trim().startsWith("//")) {
                                                    uu = "http:" + uu;
                                                }
                                                if (videoPlayer.getSource() == null) {
                                                    videoPlayer.reset();
                                                    videoPlayer.setSource(Uri.parse(uu));
                                                }
                                                VideoSource v = new VideoSource();
                                                v.label = App.getInstance().buildStreamLabel(uu);
                                                v.url = uu;
                                                videoSources.add(v);
                                            }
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
     * Resource client for hiddenWebView that adds no behaviour of its own.
     */
    class PlainResourceClient extends XWalkResourceClient {
        public PlainResourceClient(XWalkView view) {
            super(view);
        }


    }



    void fetchSources(final Episode2 ep, String x, String y)
    {
        // x and y come from fetchSourceToken, so this request only runs after a token response has
        // parsed.
        String url = "https://hdo.to/ajax/movie/get_sources/" + ep.dataId+"?x=" + x+"&y=" + y;
        String jsCodeToExecute ="(function()\n" +
                "{\n" +
                "    var xhr = new XMLHttpRequest();\n" +
                "    xhr.open('GET', " + jsString(url) + ", false);\n" +
                "    xhr.setRequestHeader('accept','application/json, text/javascript, */*; q=0.01');"+
                "    xhr.send(null);\n" +
                "    return xhr.response;\n\n})();";
        hiddenWebView.evaluateJavascript(jsCodeToExecute, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                handleValue(value);
            }
            public void handleValue(String value)
            {

                if (value != null && value.length() >= 10) {
                    String s = null;
                    try {
                        s = StringEscapeUtils.unescapeJava(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Strips the quotes that evaluateJavascript adds around a string result before
                    // parsing it as JSON.
                    if (s.endsWith("\""))
                        s = s.substring(0, s.length()-1);
                    if (s.startsWith("\""))
                        s = s.substring(1);
                     try {
                     JSONObject ob = new JSONObject(s);
                     // Reads every file of every entry in playlist; the first file added to an
                     // empty list starts playback at once.
                     JSONArray ar = ob.getJSONArray("playlist");
                     for (int i=0; i<ar.length(); i++) {

                         try {
                             JSONObject ob0 = ar.getJSONObject(i);
                             JSONArray sr = ob0.getJSONArray("sources");
                             for (int j=0; j<sr.length(); j++) {
                                 JSONObject s2 = sr.getJSONObject(j);
                                 String file = s2.getString("file");
                                 VideoSource vs = new VideoSource();
                                 vs.label = App.getInstance().buildStreamLabel(file);
                                 vs.url = file;
                                 // contains decides duplicates by VideoSource equality; known
                                 // files add nothing new.
                                 boolean wasKnown = videoSources.contains(vs);
                                 if (!wasKnown) {
                                     if (file.trim().startsWith("//"))
                                         file = "http:" + file;
                                     videoSources.add(vs);
                                     // Only the first source in the list triggers playback;
                                     // casting or an external player returns, leaving the
                                     // remaining files of the response unread.
                                     if (videoSources.size() == 1) {

                                         if (castSession != null) {
                                             videoPlayer.setVisibility(View.GONE);
                                             App.getInstance().castUrl(PlayerPageSeriesHDO.this, file, 0);
                                             return;
                                         } else {
                                             if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                                 externalPlayerUsed = true;
                                                 App.getInstance().openInExternalPlayer(PlayerPageSeriesHDO.this, file);
                                                 return;
                                             } else {
                                                 embeddedPlayback = false;
                                                 videoPlayer.reset();
                                                 videoPlayer.setSource(Uri.parse(file));


                                             }

                                         }


                                     }
                                 }
                                 // For links matching these two domain substrings, other quality
                                 // variants are added by swapping the URL suffix, e.g. a URL
                                 // ending =m37 adds =m22 labelled 720p and =m18 labelled 360p.
                                 if (file.contains("blogspot") ||
                                         file.contains("google")) {
                                     if (wasKnown)
                                         continue;
                                     if (file.endsWith("=m22")) {
                                         VideoSource v = new VideoSource();
                                         v.label = "360p";
                                         v.url = file.replace("=m22", "=m18");

                                         videoSources.add(v);
                                     }

                                     if (file.endsWith("=m37")) {
                                         VideoSource v = new VideoSource();
                                         v.label = "720p";
                                         v.url = file.replace("=m37", "=m22");
                                         videoSources.add(v);
                                         VideoSource v2 = new VideoSource();
                                         v2.label = "360p";
                                         v2.url = file.replace("=m37", "=m18");
                                         videoSources.add(v2);
                                     }
                                 }
                             }
                         } catch (JSONException e) {
                             // "sources" may be a single object instead of an array
                             e.printStackTrace();
                             // In this fallback the single file is always played: cast, external
                             // player, or a reset and new source locally, whatever the list
                             // already holds.
                             JSONObject ob2 = ar.getJSONObject(i);
                             JSONObject s2 = ob2.getJSONObject("sources");
                             String file = s2.getString("file");

                             VideoSource vs = new VideoSource();
                             vs.label = App.getInstance().buildStreamLabel(file);
                             vs.url = file;
                             boolean wasKnown = videoSources.contains(vs);
                             if (!wasKnown) {
                                 videoSources.add(vs);
                             }
                             if ((file.contains("blogspot") ||
                                         file.contains("google")) && !wasKnown) {
                                     if (file.endsWith("=m22")) {
                                         VideoSource v = new VideoSource();
                                         v.label = "360p";
                                         v.url = file.replace("=m22", "=m18");

                                         videoSources.add(v);
                                     }

                                     if (file.endsWith("=m37")) {
                                         VideoSource v = new VideoSource();
                                         v.label = "720p";
                                         v.url = file.replace("=m37", "=m22");
                                         videoSources.add(v);
                                         VideoSource v2 = new VideoSource();
                                         v2.label = "360p";
                                         v2.url = file.replace("=m37", "=m18");
                                         videoSources.add(v2);
                                     }
                                 }

                             if (castSession != null) {

                                 videoPlayer.setVisibility(View.GONE);
                                 App.getInstance().castUrl(PlayerPageSeriesHDO.this, file, 0);
                                 return;
                             }else {
                                 if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                     externalPlayerUsed = true;
                                     App.getInstance().openInExternalPlayer(PlayerPageSeriesHDO.this, file);
                                     return;
                                 } else {
                                     embeddedPlayback = false;
                                     videoPlayer.reset();
                                     videoPlayer.setSource(Uri.parse(file));


                                 }
                             }



                         }
                     }


                     } catch (JSONException e) {
                     e.printStackTrace();
                     }

                }
            }
        });
    }


    void queueEpisodeSources(int index)
    {
        // With no pending episodes there is nothing to fetch and the player keeps its state.
        if (App.pendingItems.size() == 0)
            return;

        videoPlayer.reset();
        // index must be valid in App.pendingItems, which seasons mirrors in the same order.
        final ChannelGroup e = App.pendingItems.get(index);
        // the first link of type "1" or "6" is fetched right away, the rest 2 s apart
        Episode2 t = null;
        // Picks the first link whose serverId is 1 or 6 to fetch a token immediately.
        for (final Episode2 ll : e.links)
        {
            if (ll.serverId.equals("1") || ll.serverId.equals("6"))
            {
                if (t == null)
                    t = ll;
                else
                    continue;
            }

        }
        if (t != null)
            fetchSourceToken(t);
        // The remaining links run 2 s apart by their list position; e.g. links [L0 server 6, L1
        // server 3, L2 server 1] fetch L0 now, L1 at 2000 ms via the embed request and L2 at 4000
        // ms via the token request.
        for (int i=0; i<e.links.size(); i++) {
            final int j = i;
            if (t == null || (t != null && !t.dataId.equals(e.links.get(j).dataId))) {
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                Episode2 il = e.links.get(j);

                                if (!il.serverId.equals("1") && !il.serverId.equals("6")) {
                                    fetchEmbedSource(il);
                                } else
                                    fetchSourceToken(il);

                            }
                        }, i*2000);
            }
        }
    }
    void fetchEmbedSource(Episode2 ep)
    {
        // Asks for the embed address of a link; the response is JSON with a src field.
        String url = "https://hdo.to/ajax/movie/get_embed/" + ep.dataId;
        String jsCodeToExecute ="(function()\n" +
                "{\n" +
                "    var xhr = new XMLHttpRequest();\n" +
                "    xhr.open('GET', " + jsString(url) + ", false);\n" +
                "    xhr.setRequestHeader('accept','application/json, text/javascript, */*; q=0.01');"+
                "    xhr.send(null);\n" +
                "    return xhr.response;\n\n})();";
        hiddenWebView.evaluateJavascript(jsCodeToExecute, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                handleValue(value);
            }
            public void handleValue(String value)
            {

                if (value != null && value.length() >= 10) {
                    String s = null;
                    try {
                        s = StringEscapeUtils.unescapeJava(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (s.endsWith("\""))
                        s = s.substring(0, s.length()-1);
                    if (s.startsWith("\""))
                        s = s.substring(1);
                    // Backslashes are removed from src before use, and URLs of 10 characters or
                    // fewer are ignored.
                    try {
                        JSONObject ob = new JSONObject(s);
                        final String u = ob.getString("src");
                        if (u != null && u.length() > 10) {
                            VideoSource vs = new VideoSource();
                            vs.url = u.replace("\\","");
                            vs.label = App.getInstance().buildStreamLabel(vs.url);
                            if (!videoSources.contains(vs))
                                videoSources.add(vs);
                            // Only when this is the only source is the embed page opened in
                            // webView for sniffing; later ones just wait in the list.
                            if (videoSources.size() == 1)
                            webView.loadUrl(vs.url);
                        }
                    } catch (JSONException ev) {
                        ev.printStackTrace();

                    }
                }
            }
        });
    }
    @Override
    protected void onStop() {
        try {
            // Resets the app-wide tracking state each time the activity stops.
            App.getInstance().resetTrackingState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the ad delay the second SDK shows its interstitial if ready; before it the AdMob
        // one is shown if loaded, and data saver shows none.
        if (!App.dataSaverEnabled && adDelayPassed) {
            try {
                if (BribeTra.Interstitial.isReady(this))
                    BribeTra.Interstitial.show(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else {
            if (!App.dataSaverEnabled) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            } else {
                try {
                    controlsHandler.removeCallbacks(adDelayRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber registered in onCreate so no events reach the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reacts to Cast session changes while the activity is in the foreground; only start and
     * resume do anything.
     */
    private class SessionListener implements SessionManagerListener {
        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            invalidateOptionsMenu();
            // A session started during local playback continues the current source on the receiver
            // from the current position.
            if (videoPlayer.isPrepared()) {
                App.getInstance().castUrl(PlayerPageSeriesHDO.this, videoPlayer.getSource().toString(), videoPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onSessionStartFailed(Session session, int i) {

        }


        @Override
        public void onSessionEnding(Session session) {


        }

        @Override
        public void onSessionResumed(Session session, boolean b) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionEnded(Session session, int i) {
        }

        @Override
        public void onSessionResumeFailed(Session session, int i) {
        }

        @Override
        public void onSessionSuspended(Session session, int i) {
        }

        @Override
        public void onSessionResuming(Session session, String s) {
        }
    }
}
