/*
 * Plays one episode of a series in a video player view, collecting candidate stream URLs from
 * several servers and switching between them when one fails. onCreate rebuilds the server groups
 * from the launch intent. loadEpisodeSources and fetchSources then issue Volley requests whose
 * results land in videoSources. Each result either goes straight to the player or is loaded into
 * the embedded XWalkView, where WebVideoResourceClient scrapes the page for the real stream.
 * Player callbacks drive the rest: onError walks videoSources round-robin, onCompletion moves on
 * through playEpisode, and EventBus messages add sources, subtitles and hide requests. Shared
 * fields such as videoSources, sourceIndex, sourceResolved and pendingSwitch link these paths,
 * which touch them in whatever order network and player events arrive.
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
import ralledex.com.ralledex.R;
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
import ralledex.com.ralledex.models.Episode2;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.ServerGroup;
import ralledex.com.ralledex.models.Subtitle;
import ralledex.com.ralledex.models.VideoSource;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Implements BetterVideoPlayerListener so that playerView reports preparing, prepared, started,
 * error, completion and buffering back to this activity. The link is made by
 * playerView.setCallback(this) in onCreate, so none of those callbacks fire before that point.
 */
public class PlayerActivityBundleSeries extends AppCompatActivity implements BetterVideoPlayerListener {

    /**
     * Posted once from onCreate with a delay of App.adDelayMs; its only effect is to set
     * adsAllowed, which onStop reads to choose which interstitial to show.
     */
    Runnable adDelayRunnable;
    Handler adDelayHandler;
    /**
     * Backing list for the subtitle picker. showSubtitlesDialog fills it from App's list the first
     * time, and the SUB_READY handler replaces it and may put a "none" entry at index 0.
     */
    ArrayList<Subtitle> subtitles;
    private BetterVideoPlayer playerView;
    private CastSession castSession;
    private SessionManager sessionManager;
    SeekBar volumeBar;
    ImageView volumeIcon;
    Animation slideDownAnimation;
    /**
     * Hides the volume overlay with the slide-down animation. Every volume key press removes it
     * and posts it again 2 s later, so the overlay disappears 2 s after the last press.
     */
    Runnable hideVolumeRunnable;
    LinearLayout volumeControl;
    LinearLayout episodeLoader;
    /**
     * Created by onBuffering to post a HIDE event after 5 s; onBuffering replaces it on each
     * buffering start and onStarted removes it.
     */
    Runnable hideControlsRunnable;

    View decorView;
    String url;
    XWalkView webView;
    ProgressBar loader;
    ImageButton castLogo;
    /**
     * One ServerGroup per intent extra "server0" to "server{n-1}". loadEpisodeSources and
     * playEpisode take the same episodeIndex from each group, so entries at equal positions are
     * treated as the same episode.
     */
    ArrayList<ServerGroup> servers;
    Movie movie;
    Episode episode;

    InterstitialAd interstitialAd;
    /**
     * Playback volume in the range 0 to 1. It is read from and written back to the "volume"
     * preference on every volume key, so the level carries over between sessions.
     */
    float volume = 1;
    Handler handler = new Handler();

    /**
     * Zero-based position in servers.get(serverIndex).episodes; every episode number shown or sent
     * elsewhere is episodeIndex + 1.
     */
    int episodeIndex = 0;
    int pendingIndex = 0;
    final Handler hideHandler = new Handler();
    /**
     * seekPending and seekPosition carry the playback position across a quality switch:
     * showQualityDialog sets them and onPrepared seeks once the new source is ready, but only
     * while paused is false.
     */
    boolean seekPending = false;
    int seekPosition = 0;
    /**
     * Set in onStarted and cleared at the end of onPrepared; while it is true, onPrepared does not
     * apply a pending seek.
     */
    boolean paused = false;
    /**
     * Index into servers of the group currently playing; -1 until onCreate reads
     * "server_default_index" from the intent.
     */
    int serverIndex = -1;

    /**
     * Registered in onResume and removed in onDestroy, so Cast session events only reach this
     * activity while it is in that span.
     */
    private final SessionManagerListener sessionListener = new CastSessionListener();

    /**
     * Preference key under which the subtitle offset (in ms) is stored; it is the fileName of the
     * active subtitle. Offsets are saved and restored only when this key is longer than 10
     * characters.
     */
    String subtitleOffsetKey = "";
    /**
     * Set just before a key-driven pause; the next onPrepared consumes it and returns right after
     * hiding the controls, skipping loader hiding, the pending seek and the title update.
     */
    boolean ignoreShow = false;

    /**
     * Becomes true once adDelayRunnable runs. From then on, onStop uses the BribeTra interstitial
     * instead of the AdMob one.
     */
    boolean adsAllowed = false;
    boolean errorShown = false;
    /**
     * True from onError until the next onPreparing. onCompletion uses it to tell a completion
     * caused by a failed source from a real end of episode and clears it instead of advancing.
     */
    boolean sourceFailed = false;

    /**
     * Outcomes delivered through EventBus to onMessageEvent(RESULT_PLAYER_EVENT). SUCCESS starts
     * playback of the first collected source when nothing is resolved yet; ERROR shows a "change
     * server" snackbar.
     */
    public enum RESULT_PLAYER_EVENT {
        SUCCESS,
        ERROR
    }

    /**
     * Loads a new interstitial unless data saver is on. It runs at startup and again from
     * onAdClosed, so a fresh ad is loading after each one is dismissed.
     */
    private void requestAds() {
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
        playerView = (BetterVideoPlayer) findViewById(R.id.player);

        // Maps the "pref_subtitle_size" preference to a dimension: 1 small, 2 normal, 3 to 7
        // progressively bigger, any other value normal. The default is 2, so an unset preference
        // gives the normal size.
        try {
            playerView.setSubSize(
                    App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 2 ? getResources().getDimensionPixelSize(R.dimen.sub_size_normal)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 1 ? getResources().getDimensionPixelSize(R.dimen.sub_size_small)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 3 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 4 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 5 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 6 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 7 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big_big)
                            : getResources().getDimensionPixelSize(R.dimen.sub_size_normal));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restores the stored subtitle offset for the first subtitle in App's list, keyed by its
        // file name; with no stored value the offset becomes 0.
        if (App.getInstance().subtitles.size() > 0) {
            subtitleOffsetKey = App.getInstance().subtitles.get(0).fileName;
            long l = App.getInstance().prefs.getLong(subtitleOffsetKey, 0);
            playerView.setOffSet(l);

        }
        // A failure here leaves sessionManager and castSession null. Later code therefore checks
        // castSession for null and wraps every sessionManager call in a try block.
        try {
            sessionManager = CastContext.getSharedInstance(this).getSessionManager();
            castSession = sessionManager.getCurrentCastSession();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // With an active Cast session the local player is hidden and the cast logo shown, and the
        // resolver branches below send URLs to the Cast device instead.
        if (castSession != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            playerView.setVisibility(View.GONE);
            castLogo.setVisibility(View.VISIBLE);
        }
        hideVolumeRunnable = new Runnable() {
            public void run() {
                volumeControl.startAnimation(slideDownAnimation);
                volumeControl.setVisibility(View.GONE);
            }
        };

        volumeBar = (SeekBar) findViewById(R.id.seekbar_volume);
        volumeIcon = (ImageView) findViewById(R.id.volume_icon_image_view);
        volumeControl = (LinearLayout) findViewById(R.id.volume_control_player);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        movie = (Movie) getIntent().getSerializableExtra("movie");
        servers = new ArrayList<>();
        // Rebuilds the server list from indexed extras. For example k = 1 with 10 episodes gives a
        // group named "SOURCE 2 [10 Episodes]" with an empty url; a missing "server{k}" extra
        // would make eps null and throw here.
        int j = getIntent().getIntExtra("servers_size", 0);

        for (int k = 0; k < j; k++) {
            ArrayList<Episode> eps = getIntent().getParcelableArrayListExtra("server" + k);
            ServerGroup s = new ServerGroup();
            s.name = "SOURCE " + (k + 1) + " [" + eps.size() + " Episodes]";
            s.url = "";
            s.episodes = eps;
            servers.add(s);
        }
        // defaultServer mirrors serverIndex here and again in playEpisode.
        serverIndex = getIntent().getIntExtra("server_default_index", 0);
        defaultServer = serverIndex;
        episodeIndex = getIntent().getIntExtra("episode_index", 0);

        episodeLoader = (LinearLayout) findViewById(R.id.loader_episode);
        loader = (ProgressBar) findViewById(R.id.loader);

        // AdMob setup: the interstitial listener requests the next ad whenever one is closed, and
        // requestAds starts the first load immediately.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestAds();
            }
        });
        requestAds();

        // After App.adDelayMs the runnable sets adsAllowed, which switches onStop from the AdMob
        // interstitial to the BribeTra one.
        adDelayRunnable = new Runnable() {
            @Override
            public void run() {
                adsAllowed = true;
            }
        };
        adDelayHandler = new Handler();
        // adsAllowed flips to true after App.adDelayMs milliseconds.
        adDelayHandler.postDelayed(adDelayRunnable, App.adDelayMs);
        // The BribeTra interstitial is only prepared when data saver is off, matching the onStop
        // branch that shows it.
        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
        }

        // Four seconds after start, a loaded AdMob interstitial is shown with a short notice, but
        // only when data saver is off and nothing is being cast.
        if (!App.dataSaverEnabled && castSession == null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (interstitialAd.isLoaded()) {
                        Toast.makeText(getBaseContext(), getString(R.string.please_wait_ads_mess), Toast.LENGTH_SHORT).show();
                        interstitialAd.show();
                    }
                }
            }, 4000);
        }

        // Lets the layout extend under the status bar and hides it; onWindowFocusChanged applies
        // its own flag set later on each focus gain.
        decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // Selects the starting episode from the intent's server and episode indexes; either index
        // out of range throws here and ends onCreate.
        episode = servers.get(serverIndex).episodes.get(episodeIndex);

        try {
            // Applies the same size mapping as above and then the subtitle colour preference,
            // which is stored as a colour resource id and defaults to white.
            playerView.setSubSize(
                    App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 2 ? getResources().getDimensionPixelSize(R.dimen.sub_size_normal)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 1 ? getResources().getDimensionPixelSize(R.dimen.sub_size_small)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 3 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 4 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 5 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 6 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big)
                            : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 7 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big_big)
                            : getResources().getDimensionPixelSize(R.dimen.sub_size_normal));
            playerView.setSubColor(App.getInstance().prefs.getInt("prefs_sub_color_res59", R.color.md_white_1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Controls hide automatically after App.hideControlsDuration and whenever playback starts.
        playerView.setHideControlsDuration(App.hideControlsDuration);
        playerView.setHideControlsOnPlay(true);
        try {
            // The intent title is URL-decoded, so "Show%20Name" appears as "Show Name"; a missing
            // or malformed title only logs the exception and leaves the toolbar untitled.
            playerView.getToolbar().setTitle(URLDecoder.decode(getIntent().getStringExtra("title")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        playerView.getToolbar().inflateMenu(R.menu.menu_player_captions_cafe);
        try {
            CastButtonFactory.setUpMediaRouteButton(
                    getApplicationContext(), playerView.getToolbar().getMenu(), R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Handles toolbar items. Download and quality are ignored while videoSources is empty,
        // because both dialogs build their choices from that list. Returning false leaves the
        // event unconsumed.
        playerView.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_captions) {
                    showSubtitlesDialog();
                } else if (item.getItemId() == R.id.action_scale) {
                    playerView.cycleScaleType();
                } else if (item.getItemId() == R.id.action_download) {
                    if (videoSources.size() > 0) showDownloadDialog();
                } else if (item.getItemId() == R.id.action_captions_reload) {
                    reloadCaptions();
                } else if (item.getItemId() == R.id.action_quality) {
                    if (videoSources.size() > 0) showQualityDialog();
                } else if (item.getItemId() == R.id.action_episodes) {
                    // Hands the dialog the full server list, the current server and episode
                    // positions and this activity.
                    EpisodeListDialog aps = new EpisodeListDialog();
                    aps.setSources(servers, serverIndex, episodeIndex, PlayerActivityBundleSeries.this);
                    aps.show(getSupportFragmentManager(), aps.getTag());
                } else if (item.getItemId() == R.id.action_close) {

                    // Exit confirmation: "yes" releases the player (errors only logged) and
                    // finishes the activity; "no" just dismisses.
                    AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityBundleSeries.this).create();
                    alertDialog.setTitle(getString(R.string.exit_label));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        playerView.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    finish();
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                            getString(R.string.no_label), new DialogInterface.OnClickListener() {
                                @Override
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

        // The callback must be set before any source is loaded, or the preparing, prepared and
        // error handlers that drive source switching would not run.
        playerView.setCallback(this);
        playerView.attachWindow(getWindow());
        webView = (XWalkView) findViewById(R.id.webview);

        // sourceIndex starts from the intent's "index" extra and selects the entry in videoSources
        // that the quality dialog shows as current.
        url = getIntent().getStringExtra("url");
        sourceIndex = getIntent().getIntExtra("index", 0);
        // Registration comes before loadEpisodeSources so that any event posted while sources are
        // gathered (sources, SUB_READY, HIDE) reaches the @Subscribe handlers.
        EventBus.getDefault().register(this);

        // Requests are queued before configureWebView clears videoSources. Volley delivers
        // responses on the main thread after onCreate returns, so the clear happens before any
        // source is added.
        loadEpisodeSources();

        configureWebView(url);
        // With the "change_player" preference set, the internal player is hidden and the resolver
        // branches hand URLs to an external player instead.
        if (App.getInstance().prefs.getBoolean("change_player", false)) {
            playerView.setVisibility(View.GONE);
        }
        if (App.getInstance().prefs.getBoolean("change_player", false)) {
            playerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list of episode entries to query: the current server's episode first, then the
     * same episode index from every server in reverse order, skipping entries whose URL equals the
     * current one (case-insensitive). For servers [S0, S1, S2] with serverIndex 1 the order is S1,
     * S2, S0, because S1 reappears in the loop and is dropped by the URL check.
     */
    void loadEpisodeSources() {
        episodeSources.clear();
        Episode2 e = new Episode2();
        e.dataId = servers.get(serverIndex).episodes.get(episodeIndex).url;
        e.serverId = servers.get(serverIndex).episodes.get(episodeIndex).serverId;
        episodeSources.add(e);
        ArrayList<ServerGroup> server_FFHQ_temp = new ArrayList<>();
        // A reversed copy is used so that servers itself keeps its order, which serverIndex and
        // the episode dialog depend on.
        server_FFHQ_temp.addAll(servers);
        Collections.reverse(server_FFHQ_temp);

        for (ServerGroup s : server_FFHQ_temp) {
            try {
                Episode ep = s.episodes.get(episodeIndex);
                if (ep != null && !ep.url.equalsIgnoreCase(servers.get(serverIndex).episodes.get(episodeIndex).url)) {
                    Episode2 el = new Episode2();
                    el.dataId = ep.url;
                    el.serverId = ep.serverId;
                    episodeSources.add(el);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        fetchSources(episodeSources);
    }

    /**
     * Runs after each page finishes loading in webView. It executes a script in the page to pull
     * out a stream URL, then casts it, opens it externally, or sets it on the player and appends
     * it to videoSources. Which script runs depends on substrings of the loaded URL; pages
     * matching neither group are ignored.
     */
    class WebVideoResourceClient extends XWalkResourceClient {

        boolean loaded = false;

        public WebVideoResourceClient(XWalkView xwalkView) {
            super(xwalkView);

        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onLoadFinished(XWalkView view, final String url) {
            super.onLoadFinished(view, url);
            // First host group: the script returns the innerHTML of the element whose id is
            // App.openloadStreamId, which is appended to a fixed stream path.
            if (url.contains("openload.") || url.contains("oload.")) {
                webView.evaluateJavascript("(function(){var el = document.getElementById('" + App.openloadStreamId + "'); var xml = el.innerHTML; return xml;})()", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        handleOpenloadHtml((String) o);
                    }

                    public void handleOpenloadHtml(String u) {
                        // The result arrives as a JSON string literal, so its quotes are stripped
                        // on the next line. Requiring at least 6 characters and no spaces rejects
                        // short results such as "null" and text that is not an id.
                        if (u != null && u.length() >= 6 && !u.contains(" ") && u.length() > 5) {
                            String ul = ("https://openload.co/stream/" + u).replace("\"", "");
                            // Three-way dispatch used by both scrapers: cast when a session
                            // exists, hand to an external player when "change_player" is set,
                            // otherwise play internally. Internally the URL becomes the source
                            // only if the player has none; it is always appended to videoSources
                            // so the quality dialog can offer it.
                            if (castSession != null) {
                                playerView.setVisibility(View.GONE);
                                App.getInstance().castUrl(PlayerActivityBundleSeries.this, ul, 0);
                            } else if (App.getInstance().prefs.getBoolean("change_player", false)) {

                                sourceResolved = true;
                                App.getInstance().openInExternalPlayer(PlayerActivityBundleSeries.this, ul);
                            } else {
                                loadFresh = false;
                                if (playerView.getSource() == null) {
                                    playerView.reset();
                                    playerView.setSource(Uri.parse(ul));
                                }
                                VideoSource v = new VideoSource();
                                v.label = App.getInstance().buildStreamLabel(ul);
                                v.url = ul;
                                videoSources.add(v);
                            }
                        }
                    }
                });
            } else if (url.contains("streamango") || url.contains("streaming.php") || url.contains("thevideo.")) {
                // Second host group: the script returns the outerHTML of the first video element,
                // and the src attribute is read from it below.
                webView.evaluateJavascript("(function(){var el = document.getElementsByTagName('video')[0]; var xml = el.outerHTML; return xml;})()", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        handleVideoHtml((String) o);
                    }

                    public void handleVideoHtml(String u) {
                        if (u != null && u.length() >= 6) {
                            try {
                                u = StringEscapeUtils.unescapeJava(u);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            Document doc = Jsoup.parse(u);
                            Elements links = doc.select("video");
                            if (links.size() > 0) {
                                String uu = links.get(0).attr("src");
                                if (uu.length() >= 5) {
                                    uu = URLDecoder.decode(uu);
                                    if (uu.startsWith("//")) uu = "http:" + uu;
                                    final String ul = uu;
                                    if (uu != null && uu.length() > 10 && uu.contains("http")) {
                                        if (castSession != null) {
                                            playerView.setVisibility(View.GONE);
                                            App.getInstance().castUrl(PlayerActivityBundleSeries.this, uu, 0);
                                        } else if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                            sourceResolved = true;
                                            App.getInstance().openInExternalPlayer(PlayerActivityBundleSeries.this, ul);
                                        } else {
                                            loadFresh = false;
                                            if (uu.trim().startsWith("//")) uu = "http:" + uu;
                                            if (playerView.getSource() == null) {
                                                playerView.reset();
                                                playerView.setSource(Uri.parse(uu));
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
                });
            }
        }
    }

    /**
     * Prepares webView for scraping: scripts on (the resolvers rely on evaluateJavascript),
     * file-URL access off, no script-opened windows, and WebVideoResourceClient installed. It also
     * empties videoSources, so a call made after sources have arrived would discard them.
     */
    void configureWebView(String url) {
        url.replace("/watching.html", "");
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new WebVideoResourceClient(webView));
        videoSources.clear();
    }


    /**
     * Called when a source is ready. Controls are hidden first in every case; the ignoreShow check
     * then skips the rest for a prepare that follows a key-driven pause.
     */
    @Override
    public void onPrepared(final BetterVideoPlayer player) {
        player.hideControls();
        if (ignoreShow) {
            ignoreShow = false;
            return;
        }
        // Clearing initialLoad allows onCompletion to auto-advance to the next episode from now
        // on.
        initialLoad = false;
        episodeLoader.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        // Applies the position saved by showQualityDialog, so a quality change resumes where the
        // old stream was.
        if (seekPending && !paused) {
            player.seekTo(seekPosition);
            seekPending = false;
        }

        try {
            // Title format is "<title> - Season <season> - <episode title>"; a missing movie or a
            // bad index only logs the exception.
            player.getToolbar().setTitle(movie.getTitle() + " - Season " + movie.season + " - " + servers.get(serverIndex).episodes.get(episodeIndex).title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paused = false;
    }

    /**
     * Saves the current position under the intent's "movie_url" string as a preference key, only
     * when that string is longer than 10 characters. It then pauses the player and cancels any
     * pending hide-controls runnable.
     */
    @Override
    public void onStarted(final BetterVideoPlayer player) {
        super.onPause();
        paused = true;
        String uu = getIntent().getStringExtra("movie_url");
        if (uu != null && uu.length() > 10) {
            App.getInstance().prefs.edit().putInt(uu, player.getCurrentPosition()).apply();
        }
        player.pause();

        try {
            if (hideControlsRunnable != null) hideHandler.removeCallbacks(hideControlsRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fifteen seconds later a loaded interstitial is shown, but only if the player is not
        // playing at that moment.
        if (!App.dataSaverEnabled) {
            new Handler().postDelayed(new Runnable() {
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

    /**
     * Runs as a source starts preparing: clears sourceFailed so later completions count as real,
     * applies the stored volume to both channels and starts playback.
     */
    @Override
    public void onPreparing(BetterVideoPlayer player) {
        Log.i("PLAYER_PREPARING", "Prepared");
        loader.setVisibility(View.GONE);
        sourceFailed = false;
        float vol = App.getInstance().prefs.getFloat("volume", 1);
        player.setVolume(vol, vol);
        player.start();
        // Unless the user chose "never ask again", a buffering help dialog is scheduled after
        // 300000 ms (5 minutes). It appears only when there is more than one source to switch to.
        if (!App.getInstance().prefs.getBoolean("pref_bufferingMessageHelp_shown", false)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (videoSources.size() > 1) {

                            AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityBundleSeries.this).create();
                            alertDialog.setTitle(getString(R.string.too_much_buffering));
                            alertDialog.setIcon(R.drawable.ic_action_icons8_snail_filled_100);
                            alertDialog.setMessage(getString(R.string.buffering_help_mess));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                    getString(R.string.got_it), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                                    getString(R.string.show_me_label), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // "Show me" opens the quality dialog so the user can
                                            // pick another entry from videoSources.
                                            showQualityDialog();

                                        }
                                    });

                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                                    getString(R.string.never_ask_again_label), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Persisting the flag stops the check above from
                                            // scheduling the dialog in any later onPreparing.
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
     * retryCount counts source switches made by onError since the last reset; showQualityDialog
     * and playEpisode set it back to 0.
     */
    int retryCount = 0;
    String currentUrl = "";

    /**
     * initialLoad blocks auto-advance in onCompletion until onPrepared or playEpisode clears it.
     */
    boolean initialLoad = true;
    /**
     * pendingSwitch lets the SUCCESS and ERROR handlers act even while something is already
     * prepared or playing; playEpisode sets it and those handlers clear it.
     */
    boolean pendingSwitch = false;
    /**
     * sourceIndex is the entry of videoSources currently playing; onError advances it and the
     * quality and download dialogs preselect it.
     */
    int sourceIndex = 0;
    int defaultServer = 0;
    boolean subtitlesShown = false;
    boolean exiting = false;
    int retryAttempt = 0;
    InputCodeMapper keyMapper = new InputCodeMapper();
    int selectedSubtitleIndex = 1;
    String currentSourceUrl = "";
    /**
     * sourceResolved, once true, stops later resolver results and SUCCESS events from replacing
     * the playing source; playEpisode resets it.
     */
    boolean sourceResolved = false;
    boolean downloadPending = false;
    /**
     * episodeSources holds the per-server entries built by loadEpisodeSources; videoSources holds
     * playable or scrapeable URLs in playback priority order; fallbackSources collects embed
     * results from hosts not recognised by isSupportedHost.
     */
    ArrayList<Episode2> episodeSources = new ArrayList<>();
    ArrayList<VideoSource> videoSources = new ArrayList<>();
    ArrayList<VideoSource> fallbackSources = new ArrayList<>();
    boolean loadFresh = true;
    /**
     * episodeFailed is set by a PlayerEvent EPISODE_FAILED and decides whether onError shows a
     * final failure message.
     */
    boolean episodeFailed = false;

    /**
     * Moves playback to the next entry of videoSources, wrapping at the end, and gives up once
     * retryCount exceeds the list size. For three sources it tries up to three switches; the
     * fourth error only shows a snackbar, and only if episodeFailed is set. With an empty list
     * nothing happens beyond the reset and hiding the loader.
     */
    @Override
    public synchronized void onError(BetterVideoPlayer player, Exception e) {
        try {
            try {
                player.reset();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            loader.setVisibility(View.GONE);
            sourceFailed = true;
            if (videoSources.size() > 0) {
                retryCount++;
                sourceIndex++;
                if (sourceIndex >= videoSources.size()) sourceIndex = 0;
                if (retryCount > videoSources.size()) {
                    if (episodeFailed) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.player), getString(R.string.player_faild_load_movie_switch_source_mess), Snackbar.LENGTH_LONG);
                        loader.setVisibility(View.GONE);
                        snackbar.show();
                    }
                    return;
                }

                Toast.makeText(getBaseContext(), getString(R.string.trying_next_source_label), Toast.LENGTH_SHORT).show();

                try {
                    // Supported hosts that are not direct streams are loaded into webView for
                    // scraping. Direct ones, and URLs from unsupported hosts, go straight to the
                    // player.
                    if (App.getInstance().isSupportedHost(videoSources.get(sourceIndex).url)) {
                        if (!videoSources.get(sourceIndex).direct && !App.getInstance().isDirectStreamUrl(videoSources.get(sourceIndex).url)) {
                            loader.setVisibility(View.VISIBLE);
                            webView.loadUrl(videoSources.get(sourceIndex).url);
                            try {
                                // The scrape target is removed because the resolver will add the
                                // scraped URL itself. sourceIndex is stepped back so the next
                                // increment lands on the entry that shifted into this slot: with
                                // [A, B, C], failing on A, B is loaded and removed, leaving [A, C]
                                // with sourceIndex 0, and the next error moves to C.
                                videoSources.remove(sourceIndex);
                                sourceIndex--;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            return;
                        } else {
                            player.setSource(Uri.parse(videoSources.get(sourceIndex).url));
                            return;
                        }
                    } else {
                        loadFresh = false;
                        player.setSource(Uri.parse(videoSources.get(sourceIndex).url));
                        return;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }
            }
        } catch (Exception e1) {
            e.printStackTrace();
            if (episodeFailed)
                Toast.makeText(getBaseContext(), getString(R.string.player_faild_load_movie_switch_source_mess), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A completion right after a failed source only clears sourceFailed. Otherwise, for a series
     * past the initial load, the next episode on the same server plays if there is one; after the
     * last episode nothing is started.
     */
    @Override
    public void onCompletion(BetterVideoPlayer player) {

        if (sourceFailed) {
            sourceFailed = false;
        } else {
            player.hideControls();
            if (movie.isSeries()) {
                if (!initialLoad) {
                    episodeIndex++;
                    if (episodeIndex < servers.get(serverIndex).episodes.size()) {
                        playEpisode(episodeIndex, serverIndex);
                    }
                }
            }
        }
    }

    /**
     * While the buffering indicator is shown, a HIDE event is posted after 5 s. Any earlier
     * pending one is removed first, so only the latest buffering start counts.
     */
    @Override
    public void onBuffering(BetterVideoPlayer player, boolean isShowing) {
        if (isShowing) {

            if (hideControlsRunnable != null) hideHandler.removeCallbacks(hideControlsRunnable);
            hideControlsRunnable = new Runnable() {
                @Override
                public void run() {

                    // This activity is itself registered on EventBus, so the HIDE event comes back
                    // to onMessageEvent(RESULT_EVENT_PLAYER_CTIVITY) and hides the controls.
                    EventBus.getDefault().post(PlayerActivity.RESULT_EVENT_PLAYER_CTIVITY.HIDE);
                }
            };
            hideHandler.postDelayed(hideControlsRunnable, 5000);

        }
    }

    /**
     * Handles results of source gathering. Because && binds tighter than ||, the checks below act
     * when nothing is prepared or playing, or whenever pendingSwitch is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerActivityBundleSeries.RESULT_PLAYER_EVENT event) {
        if (event == PlayerActivityBundleSeries.RESULT_PLAYER_EVENT.ERROR) {
            if (!playerView.isPrepared() && !playerView.isPlaying() || pendingSwitch) {
                pendingSwitch = false;
                try {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.activity_web_player), R.string.not_avail_change_server_mess, Snackbar.LENGTH_LONG);
                    snackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (event == PlayerActivityBundleSeries.RESULT_PLAYER_EVENT.SUCCESS) {
            // SUCCESS updates the title to "Episode <episodeIndex + 1>" even when a source is
            // already resolved.
            loader.setVisibility(View.GONE);
            episodeLoader.setVisibility(View.GONE);
            playerView.getToolbar().setTitle(movie.getTitle() + " - Season " + movie.season + " - Episode " + (episodeIndex + 1));
            if (!sourceResolved) {
                // Playback starts from the first collected source. webView is first sent to
                // App.fallbackUrl, away from any page it was scraping.
                String u = URLDecoder.decode(videoSources.get(0).url);
                try {
                    webView.loadUrl(App.fallbackUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!playerView.isPrepared() && !playerView.isPlaying() || pendingSwitch) {

                    pendingSwitch = false;
                    try {
                        // The episode is reported as watched only if the intent's movie is not
                        // already marked; "episode_number" defaults to 1.
                        if (!((Movie) getIntent().getSerializableExtra("movie")).isWatched())
                            App.getInstance().onMovieWatched((Movie) getIntent().getSerializableExtra("movie"), getIntent().getIntExtra("episode_number", 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Locally, supported non-direct hosts are scraped through webView and anything
                    // else becomes the player source if none is set yet. A URL without "http" only
                    // shows an error toast.
                    if (castSession == null) {
                        sourceIndex = 0;
                        Uri uri = null;
                        try {
                            uri = Uri.parse(u);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (uri != null && u != null && u.contains("http")) {
                            if (App.getInstance().isSupportedHost(u) && !App.getInstance().isDirectStreamUrl(u)) {
                                loader.setVisibility(View.VISIBLE);
                                webView.loadUrl(u);
                            } else {
                                if (playerView.getSource() == null)
                                    playerView.setSource(uri);
                                currentUrl = u;
                            }
                        } else {
                            Toast.makeText(getBaseContext(), getString(R.string.error_loading_mov_mess), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // While casting, no local playback starts; the quality dialog is shown
                        // instead.
                        showQualityDialog();
                    }
                }
            }
        }
    }

    /**
     * Back first hides visible controls. A second back shows them and asks for confirmation;
     * confirming sends webView to a fixed string-resource URL, releases the player and lets the
     * superclass close the activity.
     */
    @Override
    public void onBackPressed() {

        if (playerView.isControlsShown()) {
            playerView.hideControls();
        } else {
            playerView.showControls();
            AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityBundleSeries.this).create();
            alertDialog.setTitle("Exit");
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exiting = true;
                            if (webView != null)
                                webView.loadUrl(getString(R.string.foo_lnk));
                            try {
                                playerView.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            PlayerActivityBundleSeries.super.onBackPressed();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                    getString(R.string.no_label), new DialogInterface.OnClickListener() {
                        @Override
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
     * Lists every entry of videoSources by label with the current sourceIndex preselected.
     * Resetting retryCount gives onError a full round of retries after a manual switch.
     */
    void showQualityDialog() {
        retryCount = 0;
        CharSequence[] choix = new CharSequence[videoSources.size()];
        for (int i = 0; i < videoSources.size(); i++) {
            choix[i] = videoSources.get(i).label;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.select_resolution_label));
        alert.setSingleChoiceItems(choix, sourceIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking the current entry only closes the dialog. Any other pick saves the
                // position for onPrepared and switches sources.
                if (sourceIndex == which) {
                    dialog.dismiss();
                    return;
                } else {
                    dialog.dismiss();
                    loader.setVisibility(View.VISIBLE);
                    seekPosition = playerView.getCurrentPosition();
                    seekPending = true;
                    sourceIndex = which;
                    String u = URLDecoder.decode(videoSources.get(which).url);

                    if (u.trim().startsWith("//")) u = "http:" + u;
                    if (App.getInstance().subtitleServed) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        int ipAddress = wifiInfo.getIpAddress();
                        String sub_url = String.format("http://%d.%d.%d.%d:" + App.localPort, (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
                        sub_url = sub_url + "/sub";
                        try {
                            playerView.setCaptions(Uri.parse(sub_url), CaptionsView.CMime.SUBRIP, "");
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
                                // A non-direct supported host is removed and scraped in webView,
                                // as in onError, and sourceIndex is stepped back one because of
                                // the removal.
                                if (!videoSources.get(sourceIndex).direct && !App.getInstance().isDirectStreamUrl(u)) {
                                    try {
                                        videoSources.remove(which);
                                        sourceIndex--;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    loader.setVisibility(View.VISIBLE);
                                    webView.loadUrl(u);

                                } else {
                                    // Direct streams reset the player and play the stored URL, not
                                    // the decoded one, and return before the final dismiss.
                                    playerView.reset();
                                    playerView.setSource(Uri.parse(videoSources.get(sourceIndex).url));
                                    return;
                                }
                            } else {
                                playerView.reset();
                                playerView.setSource(uri);
                            }
                            loadFresh = false;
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
     * Download picker over videoSources. HLS playlists (".m3u8") are refused with a toast.
     * Non-direct supported hosts use one of two App download routes chosen by host; everything
     * else is downloaded as a plain file with the intent's title and image URL.
     */
    void showDownloadDialog() {
        CharSequence[] choix = new CharSequence[videoSources.size()];
        for (int i = 0; i < videoSources.size(); i++) {
            choix[i] = videoSources.get(i).label;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.select_download_res_label));
        alert.setSingleChoiceItems(choix, sourceIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String u = URLDecoder.decode(videoSources.get(which).url);
                if (u.contains(".m3u8")) {
                    Toast.makeText(getBaseContext(), R.string.hls_not_downloadable, Toast.LENGTH_SHORT).show();
                } else {
                    if (u.trim().startsWith("//")) u = "http:" + u;
                    if (App.getInstance().isSupportedHost(u)) {
                        if (!videoSources.get(which).direct && !App.getInstance().isDirectStreamUrl(u)) {
                            if (u.contains("openload.") || u.contains("oload.")) {
                                App.getInstance().startDownloadDirect(PlayerActivityBundleSeries.this, u, getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                            } else
                                App.getInstance().startDownloadSub(PlayerActivityBundleSeries.this, u, getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                        } else {
                            App.getInstance().downloadMovie(PlayerActivityBundleSeries.this, Uri.parse(u), getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                        }
                    } else {
                        App.getInstance().downloadMovie(PlayerActivityBundleSeries.this, Uri.parse(u), getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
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
     * Re-applies the full-screen system UI flags each time the window regains focus, for example
     * after a dialog closes.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(5894);
        }
    }

    /**
     * Receives the HIDE event posted from onBuffering.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerActivity.RESULT_EVENT_PLAYER_CTIVITY event) {
        if (playerView.isControlsShown()) playerView.hideControls();
    }

    /**
     * Refreshes castSession in case a session started or ended while the activity was in the
     * background, then listens for further changes.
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
     * Unregistering stops EventBus from delivering to a destroyed activity; the Cast listener
     * added in onResume is removed here as well.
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
     * Any key first shows the controls, then keyMapper turns the event into an action code from 0
     * to 11 as labelled below. Codes it does not map, and volume keys while not playing, fall
     * through to the default handling at the end.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        playerView.showControls();
        int in, ou;
        int press = keyMapper.toDirection(event);
        switch (press) {
            case 0: // volume up
                if (playerView.isPlaying() && playerView.isPrepared()) {

                    try {
                        volumeIcon.getResources().getDrawable(R.drawable.ic_action_volume_up);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.removeCallbacks(hideVolumeRunnable);
                    volumeControl.setVisibility(View.VISIBLE);
                    // Volume goes up 0.1 from the stored value and is capped at 1: 0.95 gives
                    // 1.05, which becomes 1 and sets the bar to 100. The value is saved so
                    // onPreparing applies it to the next source.
                    volume = App.getInstance().prefs.getFloat("volume", 1);
                    volume += 0.1F;
                    if (volume >= 1) volume = 1;
                    App.getInstance().prefs.edit().putFloat("volume", volume).apply();
                    playerView.setVolume(volume, volume);
                    double vv = volume * 100;
                    volumeBar.setProgress((int) vv);
                    handler.postDelayed(hideVolumeRunnable, 2000);
                    return true;
                }
                break;

            case 1: // seek back
                // Seeks 20000 ms back or forward, but only while playing and prepared; otherwise
                // the key is left unhandled.
                if (playerView.isPlaying() && playerView.isPrepared()) {
                    try {
                        in = playerView.getCurrentPosition();
                        in -= 20000;
                        playerView.seekTo(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else
                    return false;

            case 2: // seek forward
                if (playerView.isPlaying() && playerView.isPrepared()) {
                    try {
                        in = playerView.getCurrentPosition();
                        in += 20000;
                        playerView.seekTo(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else
                    return false;

            case 3: // volume down
                if (playerView.isPlaying() && playerView.isPrepared()) {

                    handler.removeCallbacks(hideVolumeRunnable);
                    volumeControl.setVisibility(View.VISIBLE);
                    // Volume goes down 0.1 and stops at 0: 0.05 gives -0.05, which becomes 0.
                    // Below 0.1 the muted icon drawable is looked up.
                    volume = App.getInstance().prefs.getFloat("volume", 1);
                    volume -= 0.1F;
                    if (volume <= 0) volume = 0;
                    if (volume < 0.1F) {
                        try {
                            volumeIcon.getResources().getDrawable(R.drawable.ic_action_volume_off);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    App.getInstance().prefs.edit().putFloat("volume", volume).apply();
                    playerView.setVolume(volume, volume);
                    double vv = volume * 100;
                    volumeBar.setProgress((int) vv);
                    handler.postDelayed(hideVolumeRunnable, 2000);
                    return true;
                }
                break;

            case 4: // media pause
                playerView.showControls();
                if (playerView.isPlaying()) {
                    // ignoreShow makes the next onPrepared skip its post-load work after this
                    // pause.
                    ignoreShow = true;
                    playerView.pause();
                } else if (playerView.isPrepared())
                    playerView.start();
                return true;

            case 5: // play / pause toggle
                try {
                    if (playerView.isPlaying()) {
                        ignoreShow = true;
                        playerView.pause();
                    } else if (playerView.isPrepared())
                        playerView.start();
                    playerView.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            // Unlike codes 1 and 2, fast forward and rewind seek 20000 ms without checking whether
            // the player is playing or prepared.
            case 6: // fast forward
                try {
                    in = playerView.getCurrentPosition();
                    in += 20000;
                    playerView.seekTo(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            case 7: // rewind
                try {
                    ou = playerView.getCurrentPosition();
                    ou -= 20000;
                    playerView.seekTo(ou);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            case 8: // play
                try {
                    playerView.start();
                    playerView.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            case 9: // pause
                try {
                    ignoreShow = true;
                    playerView.pause();
                    playerView.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            // The back code reuses onBackPressed, so the same two-step hide-then-confirm sequence
            // applies.
            case 10: // back
                onBackPressed();
                return true;

            case 11: // menu
                try {

                    showOptionsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            default:
                break;
        }
        // Reached only for unmapped codes and for volume codes while not playing; the superclass
        // then handles the key normally.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Options menu for remote-style input. The switch below matches items by position, so
     * reordering the array requires changing the cases too.
     */
    void showOptionsDialog() {

        CharSequence[] colors = new CharSequence[]
                {
                        getString(R.string.open_subtitles_label),
                        "Episodes",
                        getString(R.string.change_quality_beta_label),
                        getString(R.string.download_label),
                        getString(R.string.captions_label_reload),
                        getString(R.string.exit_label)
                };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.options_label));
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    playerView.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();

                switch (which) {
                    case 0:
                        showSubtitlesDialog();
                        break;
                    case 1:
                        if (movie.isSeries()) {
                            EpisodeListDialog aps = new EpisodeListDialog();
                            // From this menu the episode dialog always receives server index 0,
                            // unlike the toolbar item, which passes serverIndex.
                            aps.setSources(servers, 0, episodeIndex, PlayerActivityBundleSeries.this);
                            aps.show(getSupportFragmentManager(), aps.getTag());
                        }

                        break;
                    case 2:
                        showQualityDialog();
                        break;
                    case 3:
                        showDownloadDialog();
                        break;
                    case 4:
                        reloadCaptions();
                        break;
                    case 5:
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                PlayerActivityBundleSeries.this).create();
                        alertDialog.setTitle(getString(R.string.exit_label));
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                getString(R.string.yes_label),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            playerView.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        finish();

                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                                getString(R.string.no_label),
                                new DialogInterface.OnClickListener() {
                                    @Override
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

    /**
     * Shows the subtitle picker when captions are enabled. An empty list is filled once from App's
     * list; if that is empty too, only a toast is shown. Buttons turn captions off, open the
     * offset dialog or load a local file.
     */
    void showSubtitlesDialog() {
        if (!App.getInstance().prefs.getBoolean("captions", true)) {
            Toast.makeText(getBaseContext(), getString(R.string.please_turn_on_subtitles), Toast.LENGTH_LONG).show();
        } else {
            if (subtitles == null) {
                subtitles = new ArrayList<>();
            }
            if (subtitles == null || subtitles.size() == 0) {

                subtitles.addAll(App.getInstance().subtitles);
                if (subtitles.size() == 0) {
                    Toast.makeText(getBaseContext(), getString(R.string.no_sub_avail_label), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            CharSequence[] choix = new CharSequence[subtitles.size()];
            for (int i = 0; i < subtitles.size(); i++) {
                // The "none" entry shows just its label; every other row reads "language |
                // fileName".
                if (subtitles.get(i).fileName.equals(getString(R.string.none_label))) {
                    choix[i] = getString(R.string.none_label);
                } else choix[i] = subtitles.get(i).language + " | " + subtitles.get(i).fileName;

            }
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.select_sub_label));
            alert.setNeutralButton(getString(R.string.turn_off_sub), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        playerView.removeCaptions();
                        loader.setVisibility(View.GONE);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alert.setPositiveButton(getString(R.string.change_sub_offset), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    showSubtitleOffsetDialog();
                }
            });

            alert.setNegativeButton(getString(R.string.load_sub_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    pickSubtitleFile();
                }
            });


            // selectedSubtitleIndex starts at 1, the first real subtitle once a "none" entry sits
            // at index 0. Picking the current row only closes the dialog.
            alert.setSingleChoiceItems(choix, selectedSubtitleIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (selectedSubtitleIndex == which) {
                        dialog.dismiss();
                        return;
                    } else {
                        selectedSubtitleIndex = which;

                        // The "none" entry is identified by its downloadLink equalling the none
                        // label, as set in the SUB_READY handler.
                        if (subtitles.get(which).downloadLink.equals(getString(R.string.none_label))) {
                            try {


                                playerView.removeCaptions();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        } else {
                            loader.setVisibility(View.VISIBLE);

                            try {
                                // Starts the download through App and makes this file name the
                                // offset key, so offsets saved from now on belong to this
                                // subtitle.
                                App.getInstance().downloadSubtitle(subtitles.get(which).downloadLink, subtitles.get(which).fileName, subtitles.get(which), movie.getTitle());
                                subtitleOffsetKey = subtitles.get(which).fileName;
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
     * On SUB_READY the picker list is taken from App. A "none" entry is put first unless one is
     * already present, and the chosen subtitle is attached from the local server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerAction event) {
        if (event.action == PlayerAction.Action.SUB_READY) {

            subtitles = App.getInstance().subtitles;
            Subtitle no_sub = new Subtitle();
            no_sub.fileName = getString(R.string.none_label);
            no_sub.downloadLink = getString(R.string.none_label);
            if (!App.getInstance().containsNoneLabel(subtitles))
                subtitles.add(0, no_sub);


            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // Same address conversion as in showQualityDialog, but the path ends with the selected
            // index, for example "/sub1" for selectedSubtitleIndex 1.
            String sub_url = String.format("http://%d.%d.%d.%d:" + App.localPort, (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
            sub_url = sub_url + "/sub" + selectedSubtitleIndex;
            loader.setVisibility(View.GONE);
            final String sub_url1 = sub_url;
            // The captions are attached after a 200 ms delay, with any failure only logged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        playerView.setCaptions(Uri.parse(sub_url1), CaptionsView.CMime.SUBRIP, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onStop() {
        try {
            // Tracking state in App is reset on every stop, before the ad logic, and a failure
            // there does not stop the rest of the method.
            App.getInstance().resetTrackingState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads on stop: once adsAllowed, the BribeTra interstitial is shown if ready. Before that,
        // a ready AdMob one is shown. With data saver on, only the delay runnable is cancelled.
        if (!App.dataSaverEnabled && adsAllowed) {
            try {
                if (BribeTra.Interstitial.isReady(this))
                    BribeTra.Interstitial.show(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!App.dataSaverEnabled) {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
        } else {
            try {
                hideHandler.removeCallbacks(adDelayRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    /**
     * Switches to another episode, with index_to_play zero-based. It resets the player and retry
     * state, starts the direct-stream probe and the subtitle search for episode index_to_play + 1,
     * rebuilds the source lists for the chosen server, and stores the episode title and watched
     * state.
     */
    public void playEpisode(final int index_to_play, int s_index) {
        episodeFailed = false;
        playerView.reset();

        int pp = index_to_play + 1;
        App.getInstance().playMovie(movie, "" + pp);
        // The probe runs in the background and puts its URL at the front of videoSources, so it
        // takes precedence over later results when it succeeds.
        loadImdbStream(movie.season, pp);
        retryCount = 0;
        sourceResolved = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playerView.hideControls();
            }
        }, 300);

        if (App.getInstance().prefs.getBoolean("captions", true)) {
            if (movie.isSeries()) {
                if (movie.getImdbId() != null && movie.getImdbId().length() > 3) {
                    // Subtitles are searched by IMDb id when it is longer than 3 characters,
                    // otherwise by the movie's own id.
                    App.getInstance().searchSubtitles(movie.getImdbId(), movie.getSeason(), "" + (index_to_play + 1), movie.getTitle());
                } else {
                    App.getInstance().searchSubtitles(movie.getId(), movie.getSeason(), "" + (index_to_play + 1), movie.getTitle());
                }
            }
        }


        downloadPending = false;
        retryAttempt = 0;
        subtitlesShown = false;
        initialLoad = false;
        episodeLoader.setVisibility(View.VISIBLE);
        // pendingSwitch lets the next SUCCESS event start playback even if the previous episode is
        // still prepared.
        pendingSwitch = true;
        episodeIndex = index_to_play;
        serverIndex = s_index;
        defaultServer = s_index;
        String url;


        url = servers.get(serverIndex).episodes.get(episodeIndex).url;
        // Both lists are cleared before loadEpisodeSources refills them, so results from the
        // previous episode are dropped; fallbackSources is not cleared.
        videoSources.clear();
        episodeSources.clear();
        currentSourceUrl = url;
        loadEpisodeSources();

        // The last played episode title is stored under the movie URL plus "episode".
        App.getInstance().prefs.edit().putString(movie.getUrl() + "episode", servers.get(serverIndex).episodes.get(episodeIndex).title).apply();
        try {
            if (!((Movie) getIntent().getSerializableExtra("movie")).isWatched())
                App.getInstance().onMovieWatched((Movie) getIntent().getSerializableExtra("movie"), index_to_play + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String extractEpisodeId(String url) {
        String p = "";
        String[] sp = url.split("/");
        if (sp.length == 7) {
            p = sp[sp.length - 3];
        }
        if (sp.length == 6) {
            p = sp[sp.length - 2];
        }
        String[] vv = p.split("-");
        p = vv[vv.length - 1];
        p = p.replace("/", "");

        return p;
    }

    /**
     * Queries every episode entry. Numeric server ids below 14 go through the token endpoint
     * (fetchEmbedSource); others fetch an embed URL directly. A serverId that does not parse is
     * treated as 6 and so takes the token path.
     */
    void fetchSources(ArrayList<Episode2> ids) {
        String id;

        id = extractEpisodeId(movie.getUrl());
        for (int i = 0; i < ids.size(); i++) {

            int sid;
            try {
                sid = Integer.parseInt(ids.get(i).serverId.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                sid = 6;
            }
            if (sid < 14) {
                String mId = ids.get(i).dataId;
                // The URL carries the episode id, the movie id from extractEpisodeId and the
                // current time as "_", so each request URL is distinct.
                String uu = App.yesMoviesTokenUrl + "eid=" + ids.get(i).dataId + "&mid=" + id + "&_=" + System.currentTimeMillis();
                fetchEmbedSource(uu, mId);
            } else {
                String mId = ids.get(i).dataId;
                String url = App.yesMoviesEmbedUrl + mId;

                fetchVideoSource(url);
            }
        }
    }

    /**
     * Fetches a JSON object and uses its "src" field. Parsing waits 1.5 s; after a valid URL is
     * added, a further 3 s pass before it is loaded into webView for scraping, and only if no
     * source has been resolved by then.
     */
    void fetchVideoSource(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String value) {
                        // Responses shorter than 10 characters are ignored; failed requests are
                        // ignored as well, because the error listener is empty.
                        if (value.length() >= 10) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final JSONObject obj = new JSONObject(value);
                                        String u = obj.getString("src");
                                        if (u.trim().startsWith("//")) u = "http:" + u;
                                        final VideoSource vs = new VideoSource();
                                        vs.label = App.getInstance().buildStreamLabel(u);
                                        vs.url = u;

                                        if (u != null && u.length() >= 10) {
                                            videoSources.add(vs);
                                            final String si = u;
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!sourceResolved) {
                                                        currentUrl = si;
                                                        // sourceIndex points at this entry so later failures
                                                        // continue from it.
                                                        sourceIndex = videoSources.indexOf(vs);
                                                        loader.setVisibility(View.VISIBLE);
                                                        webView.loadUrl(si);
                                                    }
                                                }
                                            }, 3000);
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1500);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Requests go through App's shared queue under a tag.
        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_UpdateFFHQ_FLIXANITY1");
    }

    /**
     * Two-step lookup. The first response holds two assignments, from which the x and y tokens are
     * read; the second request passes them to the sources endpoint. The resulting playlist is
     * parsed in the background into videoSources and fallbackSources, and onPostExecute plays the
     * first entry if nothing is resolved yet.
     */
    void fetchEmbedSource(String uu, final String mId) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, uu,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String value) {
                        // For a response such as "_x='abc', _y=\"def\";" the semicolon is removed,
                        // the text is split on commas, and the text after "=" in each part loses
                        // its quotes, giving x = "abc" and y = "def". The response must contain at
                        // least two comma-separated parts, each with an "=".
                        final String[] ss = value.replace(";", "").split(",");
                        String x = ss[0].trim().split("=")[1].trim().replaceAll("'", "");
                        String y = ss[1].trim().split("=")[1].trim().replaceAll("'", "").replaceAll("\"", "");
                        x = x.replaceAll("\"", "");
                        String url = App.yesMoviesSourcesUrl + mId + "?x=" + x + "&y=" + y;
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(final String value) {
                                        // Responses under 100 characters are ignored. Backslashes
                                        // are removed and a quote at either end is stripped so the
                                        // body parses as a JSON object.
                                        if (value != null && value.length() >= 100) {
                                            final String value_ = value.replaceAll("\\\\", "").replaceAll("^\"|\"$", "");

                                            new AsyncTask<Void, Void, Void>() {
                                                @Override
                                                protected Void doInBackground(Void... voids) {
                                                    try {
                                                        final JSONObject o = new JSONObject(value_);

                                                        final JSONArray ar = o.getJSONArray("playlist");
                                                        for (int i = 0; i < ar.length(); i++) {
                                                            JSONObject ob = null;
                                                            String file = "";
                                                            try {

                                                                ob = ar.getJSONObject(i);
                                                                JSONArray sr = ob.getJSONArray("sources");

                                                                for (int j = 0; j < sr.length(); j++) {
                                                                    JSONObject s = sr.getJSONObject(j);
                                                                    String label = "";
                                                                    String type = "";

                                                                    try {
                                                                        label = s.getString("label");
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    file = s.getString("file");
                                                                    try {
                                                                        type = s.getString("type");
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    // The label joins the optional label and type, for
                                                                    // example "720p" and "mp4" give "720p - mp4"; with
                                                                    // no label it is just the type.
                                                                    if (label.length() > 0) {
                                                                        label = label + " - " + type;
                                                                    } else label = type;
                                                                    final VideoSource vs = new VideoSource();
                                                                    vs.label = label;
                                                                    vs.url = file;
                                                                    // For a valid URL containing "blogspot" or "google"
                                                                    // that is not yet listed, lower-quality variants are
                                                                    // added by rewriting the suffix: "=m22" adds a 360p
                                                                    // "=m18" entry, and "=m37" adds 720p "=m22" and 360p
                                                                    // "=m18" entries.
                                                                    if ((file.contains("blogspot") || file.contains("google")) && !videoSources.contains(vs) && App.getInstance().isValidUrl(file)) {
                                                                        videoSources.add(vs);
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
                                                                            v = new VideoSource();
                                                                            v.label = "360p";
                                                                            v.url = file.replace("=m37", "=m18");
                                                                            videoSources.add(v);
                                                                        }
                                                                        // sourceIndex follows the main entry of the last
                                                                        // such URL.
                                                                        sourceIndex = videoSources.indexOf(vs);
                                                                    }

                                                                    // Supported hosts are also added to videoSources
                                                                    // with a label built from the URL; unsupported ones
                                                                    // are kept in fallbackSources without duplicates.
                                                                    if (App.getInstance().isSupportedHost(file)) {
                                                                        vs.label = App.getInstance().buildStreamLabel(file);
                                                                        videoSources.add(vs);
                                                                    } else if (!fallbackSources.contains(vs)) {
                                                                        fallbackSources.add(vs);
                                                                    }
                                                                }
                                                            } catch (JSONException e) {
                                                                // "sources" may be a single object instead of an array
                                                                e.printStackTrace();
                                                                // Single-object form of "sources": the same rules
                                                                // apply, with the label always built from the URL,
                                                                // and URLs containing a fixed excluded substring are
                                                                // kept out of fallbackSources.
                                                                ob = ar.getJSONObject(i);
                                                                JSONObject s = ob.getJSONObject("sources");
                                                                file = s.getString("file");
                                                                try {
                                                                    s.getString("type");
                                                                } catch (JSONException e1) {
                                                                    e1.printStackTrace();
                                                                }
                                                                final VideoSource vs = new VideoSource();
                                                                vs.label = App.getInstance().buildStreamLabel(file);
                                                                vs.url = file;

                                                                if ((file.contains("blogspot") || file.contains("google")) && !videoSources.contains(vs) && App.getInstance().isValidUrl(file)) {
                                                                    videoSources.add(vs);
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
                                                                        v = new VideoSource();
                                                                        v.label = "360p";
                                                                        v.url = file.replace("=m37", "=m18");
                                                                        videoSources.add(v);
                                                                    }
                                                                }

                                                                if (App.getInstance().isSupportedHost(file)) {
                                                                    vs.label = App.getInstance().buildStreamLabel(file);
                                                                    videoSources.add(vs);
                                                                } else if (!fallbackSources.contains(vs) && !vs.url.contains("lemonstream")) {
                                                                    fallbackSources.add(vs);
                                                                }
                                                            }
                                                        }


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                    return null;
                                                }


                                                // Runs on the main thread after parsing. If nothing
                                                // is resolved yet, the first entry is scraped
                                                // through webView when its host is supported,
                                                // otherwise cast, opened externally or played
                                                // directly. sourceResolved is set in every branch,
                                                // so later responses do not replace it.
                                                @Override
                                                protected void onPostExecute(Void aVoid) {
                                                    if (!sourceResolved && videoSources.size() > 0) {
                                                        VideoSource vs = videoSources.get(0);
                                                        if (App.getInstance().isSupportedHost(vs.url)) {
                                                            loader.setVisibility(View.VISIBLE);
                                                            webView.loadUrl(vs.url);
                                                        } else {

                                                            if (castSession != null) {

                                                                App.getInstance().castUrl(PlayerActivityBundleSeries.this, vs.url, 0);
                                                            } else if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                                                sourceResolved = true;
                                                                App.getInstance().openInExternalPlayer(PlayerActivityBundleSeries.this, vs.url);
                                                            } else {
                                                                playerView.reset();
                                                                playerView.setSource(Uri.parse(vs.url));
                                                                currentUrl = vs.url;
                                                            }
                                                        }
                                                        sourceResolved = true;
                                                    }

                                                    super.onPostExecute(aVoid);
                                                }
                                            }.execute();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
                        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_UpdateFFHQ_FLIXANITY12");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_UpdateFFHQ_FLIXANITY10");
    }

    /**
     * Cast session listener; only start and resume react. A new session receives the current
     * source and position when the local player is prepared, and both refresh the options menu.
     */
    private class CastSessionListener implements SessionManagerListener {
        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            invalidateOptionsMenu();
            if (playerView.isPrepared()) {
                App.getInstance().castUrl(PlayerActivityBundleSeries.this, playerView.getSource().toString(), playerView.getCurrentPosition());
            }
        }

        @Override
        public void onSessionStartFailed(Session session, int i) {

        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumeFailed(Session session, int i) {
        }

        @Override
        public void onSessionSuspended(Session session, int i) {
        }

        @Override
        public void onSessionEnded(Session session, int error) {
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }

    }

    /**
     * Edits the subtitle offset in seconds. The text field and the plus and minus 0.1 buttons
     * update a label whose tag holds the value; every text change applies it live in milliseconds,
     * and "set" also saves it for the current subtitle.
     */
    void showSubtitleOffsetDialog() {
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.dialog_soffset);
        final Button set_offset = (Button) d.findViewById(R.id.button_set_2);
        final Button button_plus_offset = (Button) d.findViewById(R.id.button_plus_offset);
        final Button button_minus_offset = (Button) d.findViewById(R.id.button_minus_offset);
        final EditText edit_text_offset = (EditText) d.findViewById(R.id.edit_text_offset);
        final Button button_set_finish = (Button) d.findViewById(R.id.button_set_finish);
        final TextView value_text_view = (TextView) d.findViewById(R.id.value_text_view);
        button_minus_offset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                double val = 0;
                Editable s = edit_text_offset.getText();
                String v = s.toString().trim();
                // Empty text counts as 0.0 and unparsable text as 0, so minus on an empty field
                // gives "-0.1".
                if (v.isEmpty()) v = "0.0";
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0;
                    }
                }
                val -= 0.1;
                // "###.###" keeps at most three decimals, hiding floating-point noise: 0.2 + 0.1
                // shows as "0.3".
                DecimalFormat format = new DecimalFormat("###.###");
                String formatted = format.format(val);
                edit_text_offset.setText(formatted);
                value_text_view.setText(formatted + " s");
                value_text_view.setTag("" + formatted);
            }
        });

        button_plus_offset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                double val = 0;
                Editable s = edit_text_offset.getText();
                String v = s.toString().trim();
                if (v.isEmpty()) v = "0.0";
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0;
                    }
                }
                val += 0.1;
                DecimalFormat format = new DecimalFormat("###.###");
                String formatted = format.format(val);
                edit_text_offset.setText(formatted);
                value_text_view.setText(formatted + " s");
                value_text_view.setTag("" + formatted);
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
            public void afterTextChanged(Editable editable) {
                // Live preview: the tag is parsed and converted to milliseconds, for example
                // "1.25" gives 1250 ms applied to the player. The label is then rewritten as
                // "1.25s".
                String s = editable.toString();
                if (s.isEmpty()) s = "0.0";
                value_text_view.setText(s + " s");
                value_text_view.setTag(s.trim());


                double val = 0;
                String v = (String) value_text_view.getTag();
                if (v == null) v = "0.0";
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0;
                    }
                }
                long vv = (long) (val * 1000);
                value_text_view.setText(val + "s");
                playerView.setOffSet(vv);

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
                if (v == null) v = "0.0";
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        val = 0;
                    }
                }
                long vv = (long) (val * 1000);
                // Saves the offset under the subtitle's file name only when that key is longer
                // than 10 characters; otherwise it stays for this session only.
                if (subtitleOffsetKey != null && subtitleOffsetKey.length() > 10) {
                    App.getInstance().prefs.edit().putLong(subtitleOffsetKey, vv).apply();
                }
                d.dismiss();
            }
        });


        // -1000 marks "nothing stored", so a saved offset of exactly -1.0 s is treated as absent
        // and not pre-filled.
        if (subtitleOffsetKey != null && subtitleOffsetKey.length() > 10) {
            long l = App.getInstance().prefs.getLong(subtitleOffsetKey, -1000);
            if (l != -1000) {
                double val = l / 1000.0;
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
     * Lets the user attach a local subtitle file. Without write permission it asks for read and
     * write storage access (request code 1000) and the user has to retry. Only ".srt" and ".vtt"
     * paths are accepted, and both are passed as SubRip.
     */
    void pickSubtitleFile() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getBaseContext(), "Please grant Permission and retry", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        } else {
            final StorageChooser chooser = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager()).withMemoryBar(false).showHidden(false)
                    .allowCustomPath(true).setType("file").withPredefinedPath(Environment.getExternalStorageDirectory().toString()).build();

            chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                @Override
                public void onSelect(String path) {
                    if (path != null) {
                        if (!path.endsWith(".srt") && !path.endsWith(".vtt")) {
                            Toast.makeText(getBaseContext(), getString(R.string.srt_vtt_only_sub), Toast.LENGTH_SHORT).show();
                        } else {
                            playerView.setCaptionsFromPath(path, CaptionsView.CMime.SUBRIP, "");
                        }
                    }
                }
            });
            chooser.show();
        }
    }

    /**
     * Adds new sources at index 1, behind the current first entry, so the first entry keeps its
     * priority; into an empty list they are appended. The first source of the event plays only if
     * the player has none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSourcesEvent event) {

        for (VideoSource v : event.sources) {
            if (!videoSources.contains(v)) {
                if (videoSources.size() > 0) {
                    videoSources.add(1, v);
                } else {
                    videoSources.add(v);
                }
            }
        }
        if (playerView.getSource() == null)
            playerView.setSource(Uri.parse(event.sources.get(0).url));
    }

    /**
     * Same insertion rule for a single-source event; if the insert fails, the source is appended
     * instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourceEvent event) {
        try {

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
            if (playerView.getSource() == null) {
                playerView.setSource(Uri.parse(event.sources.get(0).url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A bare VideoSource is inserted at index 1 without a duplicate check, and played only when
     * the player has no source.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSource event) {
        try {
            try {
                if (videoSources.size() > 0) {
                    videoSources.add(1, event);
                } else videoSources.add(event);
            } catch (Exception e) {
                e.printStackTrace();
                videoSources.add(event);
            }
            if (playerView.getSource() == null) {
                playerView.setSource(Uri.parse(event.url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the episode as failed, so onError shows its final message once retries are exhausted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PlayerEvent event) {
        if (event.action == PlayerEvent.ACTION.EPISODE_FAILED) {
            episodeFailed = true;
        }

    }

    /**
     * Set for 3 s after each reload so that repeated requests in that window are ignored.
     */
    boolean captionsReloading = false;

    /**
     * Searches for subtitles again for the current episode (series) or the movie, by IMDb id when
     * it is longer than 3 characters, otherwise by the movie id. With captions turned off it only
     * shows a toast.
     */
    private void reloadCaptions() {
        if (captionsReloading) return;
        captionsReloading = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                captionsReloading = false;
            }
        }, 3000);

        if (App.getInstance().prefs.getBoolean("captions", true)) {
            Toast.makeText(getBaseContext(), getString(R.string.captions_label_reloading), Toast.LENGTH_SHORT).show();
            if (movie.isSeries()) {
                if (movie.getImdbId() != null && movie.getImdbId().length() > 3) {

                    App.getInstance().searchSubtitles(movie.getImdbId(), movie.getSeason(), "" + (episodeIndex + 1), movie.getTitle());
                } else {
                    App.getInstance().searchSubtitles(movie.getId(), movie.getSeason(), "" + (episodeIndex + 1), movie.getTitle());
                }
            } else {
                if (movie.getImdbId() != null && movie.getImdbId().length() > 3) {
                    App.getInstance().searchSubtitlesForMovie(movie, movie.getImdbId(), movie.getTitle());
                } else {
                    App.getInstance().searchSubtitlesForMovie(movie, movie.getId(), movie.getTitle());
                }
            }
        } else
            Toast.makeText(getBaseContext(), getString(R.string.captions_message_turn_off), Toast.LENGTH_SHORT).show();

    }


    /**
     * Probes App.imdbStreamHostTv + imdbId + "_" + season + "_" + episode + ".mp4", for example
     * "<id>_2_5.mp4". The probe runs off the main thread. An existing URL goes to the front of
     * videoSources and plays only if the player has no source yet. Nothing happens when
     * App.imdbStreamActive is 0 or the id is shorter than 3 characters.
     */
    void loadImdbStream(String season, int episode_number) {

        if (App.imdbStreamActive != 0 && movie.imdbId != null && movie.imdbId.length() >= 3) {
            final String imdb = movie.imdbId;
            final String imdb_stream = App.imdbStreamHostTv + imdb + "_" + season + "_" + episode_number + ".mp4";
            // Runs on the thread pool executor, so the reachability check runs in parallel with
            // other AsyncTasks instead of waiting for them.
            new AsyncTask<Boolean, Boolean, Boolean>() {
                @Override
                protected Boolean doInBackground(Boolean... params) {

                    return App.getInstance().isUrlReachable(imdb_stream);

                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        final VideoSource vs = new VideoSource();
                        vs.url = imdb_stream;
                        vs.label = "1080p HDSTREAM - [FCDN][HD]";
                        // The probed URL is added only once; it becomes the source only if nothing
                        // else has been set by the time the check completes.
                        if (!videoSources.contains(vs)) {
                            videoSources.add(0, vs);
                            if (playerView.getSource() == null)
                                playerView.setSource(Uri.parse(imdb_stream));

                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }
}
