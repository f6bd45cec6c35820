/*
 * Plays a multi-part video in a full-screen player. After a 3-second delay it asks a web endpoint
 * for the current part's source address, fetches the playlist through a script run in an embedded
 * web view, and hands the first playlist file to the player, or to an external player when the
 * change_player preference is set. The player's callbacks drive the rest: onPreparing applies the
 * saved volume and starts playback, onPrepared restores the saved position, and onCompletion moves
 * to the next part through selectPart. Positions are kept in the app preferences under the
 * movie_url extra, written in onPause, onStarted and the back-press exit. Remote keys map to
 * seeks, play/pause and menus, interstitial ads appear at set delays unless data saver is on, and
 * a cast session listener is attached only between onResume and onPause.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayerListener;
import dialogs.EpisodeListDialog;
import ralledex.com.ralledex.helpers.InputCodeMapper;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.models.ServerGroup;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class PlayerActivityWWE extends AppCompatActivity implements BetterVideoPlayerListener {
    private BetterVideoPlayer player;
    /**
     * Both cast fields stay null if the cast framework throws in onCreate; the calls on
     * sessionManager in onResume and onPause then throw inside their try blocks, so the activity
     * runs without cast.
     */
    private CastSession castSession;
    private SessionManager sessionManager;
    /**
     * Part loader overlay: selectPart shows it while a part's sources load, and onPreparing or a
     * too-short playlist response hides it.
     */
    LinearLayout episodeLoader;
    /**
     * The pending EventBus hide post scheduled by onBuffering, kept so a newer buffering event or
     * onStarted can cancel it before it fires.
     */
    Runnable hideControlsRunnable;
    View decorView;
    String sourceUrl;
    XWalkView webView;
    ProgressBar loader;
    ImageButton castButton;
    InterstitialAd interstitialAd;
    int retryCount = 0;
    /**
     * Main-thread handler that owns hideControlsRunnable. removeCallbacks only cancels what was
     * posted through this same handler, so the ad and load tasks posted on fresh Handlers
     * elsewhere cannot be cancelled here.
     */
    final Handler handler = new Handler();
    /**
     * When set, onPrepared seeks once to resumePosition and clears the flag, but only if playback
     * is not marked paused.
     */
    boolean seekOnResume = false;
    int resumePosition = 0;
    /**
     * Playlist entries from the last parsed response, in response order; only the first entry is
     * ever played.
     */
    List<VideoSource> videoSources = new ArrayList<>();
    /**
     * One-based number of the part being played, taken from the "part" extra (0 when absent).
     * selectPart increments or replaces it, and the episode dialog gets it minus one as the
     * selected row.
     */
    int currentPart = 0;
    String contentId = "";
    /**
     * Part count from the "size" extra. The episode list exists only when it is above 1, and
     * automatic advancing stops once currentPart passes it.
     */
    int episodeCount = 0;
    /**
     * Holds at most the single group built in onCreate, which lists one entry per part.
     */
    ArrayList<ServerGroup> sourceGroups = new ArrayList<>();
    private final SessionManagerListener sessionListener = new SessionListener();
    /**
     * Set by onStarted and cleared at the end of each full onPrepared run; while set, onPrepared
     * skips both resume seeks.
     */
    boolean paused = false;
    /**
     * Set just before a key-driven pause so the next onPrepared call returns right after hiding
     * the controls; that call clears it, so only one call is skipped.
     */
    boolean suppressPrepare = false;
    /**
     * onPaused shows the loader only when this is true.
     */
    boolean showLoaderOnBuffering = false;
    /**
     * Media length read in onPrepared; -1 until then or if reading it throws.
     */
    int duration = -1;
    boolean prepared = false;
    int unusedCounter = 0;
    boolean unusedFlag = false;
    /**
     * Address handed to the in-app player by the last response, stored even when it was rejected
     * as invalid.
     */
    String lastSourceUrl = "";
    /**
     * Turns key events into the action codes that onKeyDown switches on.
     */
    InputCodeMapper remoteKeyMapper = new InputCodeMapper();
    String unusedText = "";

    /**
     * Requests a fresh interstitial unless data saver is on. It runs once from onCreate and again
     * each time an ad is closed, so a new ad can be loaded for the next show.
     */
    private void loadInterstitialAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast framework can throw when it is unavailable on the device; the exception is
        // printed and setup continues without cast.
        try {
            sessionManager = CastContext.getSharedInstance(this).getSessionManager();
            castSession = sessionManager.getCurrentCastSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_player_solar2);
        castButton = findViewById(R.id.cast_logo);
        player = findViewById(R.id.player);
        episodeLoader = findViewById(R.id.loader_episode);
        loader = findViewById(R.id.loader);
        // Ads are initialised before the interstitial is built, its unit set and its first load
        // requested.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();
        // Four seconds after opening, the interstitial is shown with a short notice, but only if
        // its load has finished by then; otherwise nothing is shown at that point.
        if (!App.dataSaverEnabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd.isLoaded()) {
                        Toast.makeText(getBaseContext(), getString(R.string.please_wait_ads_mess), Toast.LENGTH_SHORT).show();
                        interstitialAd.show();
                    }
                }
            }, 4000);
        }
        this.decorView = getWindow().getDecorView();
        // Hides the status bar and lets the layout extend under it; onWindowFocusChanged later
        // applies the fuller immersive set.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);
        // currentPart defaults to 0 here, while the first loadSources call at the end of onCreate
        // defaults the same extra to 1. Without a "part" extra, part 1 is loaded and currentPart
        // stays 0 until selectPart changes it.
        currentPart = getIntent().getIntExtra("part", 0);
        episodeCount = getIntent().getIntExtra("size", 0);
        // Builds the group shown by the episode dialog, one entry per part: with size 3 it holds
        // PART 1, PART 2 and PART 3. With size 0 or 1 no group is made and both episode actions do
        // nothing.
        if (episodeCount > 1) {
            ServerGroup s = new ServerGroup();
            s.name = "SOURCE 1";
            for (int i = 0; i < episodeCount; i++) {
                Episode e = new Episode();
                e.title = "PART " + (i + 1);
                s.episodes.add(e);
            }
            sourceGroups.add(s);
        }
        contentId = getIntent().getStringExtra("id");
        // Tapping the player surface only brings the controls back; it does not toggle playback.
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                player.showControls();
            }
        });
        player.getToolbar().inflateMenu(R.menu.menu_wwe_player);
        player.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick( MenuItem item) {
                // Close asks for confirmation; Yes releases the player and finishes the activity
                // without saving the position, and a release failure does not block finishing.
                if (item.getItemId() == R.id.action_close) {
                    AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityWWE.this).create();
                    alertDialog.setTitle(getString(R.string.exit_label));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss( DialogInterface dialog) {
                        }
                    });
                    alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                player.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.no_label), new DialogInterface.OnClickListener() {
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
                } else if (item.getItemId() == R.id.action_scale) {
                    player.cycleScaleType();
                } else if (item.getItemId() == R.id.action_episodes) {
                    // The dialog gets group 0 and row currentPart - 1; for part 2 that is row 1,
                    // the second entry.
                    if (episodeCount > 1) {
                        EpisodeListDialog episodeDialog = new EpisodeListDialog();
                        episodeDialog.setSources(sourceGroups, 0, currentPart - 1, PlayerActivityWWE.this);
                        episodeDialog.show(getSupportFragmentManager(), episodeDialog.getTag());
                    }
                } else if (item.getItemId() == R.id.action_download) {
                    // Download is never offered for this content; the item only shows a notice.
                    Toast.makeText(getBaseContext(), "This Content cannot be downloaded", Toast.LENGTH_SHORT).show();
                }
                // Every item returns false, whether it was handled or not.
                return false;
            }
        });
        this.player.setHideControlsOnPlay(true);
        // The controls hide after App.hideControlsDuration.
        this.player.setHideControlsDuration(App.hideControlsDuration);
        // A missing or malformed title extra throws and is caught, so the toolbar title stays
        // unset.
        try {
            player.getToolbar().setTitle(URLDecoder.decode(getIntent().getStringExtra("title")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers this activity for the player callbacks below, before any source is set, so
        // onPreparing, onPrepared and onCompletion reach this class.
        player.setCallback(this);
        player.attachWindow(getWindow());
        webView = findViewById(R.id.webview);
        sourceUrl = getIntent().getStringExtra("url");
        initWebView(sourceUrl);

        // The subtitle hint is scheduled only if the player already reports playing at this point,
        // the hint has not been acknowledged, captions are on (default true) and the app holds at
        // least one subtitle; it then appears 60 seconds later.
        try {
            if (player.isPlaying()) {
                if (!App.getInstance().prefs.getBoolean("subtitle_info_done", false)) {
                    if (App.getInstance().prefs.getBoolean("captions", true)) {
                        if (App.getInstance().subtitles.size() > 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityWWE.this).create();
                                    alertDialog.setTitle(getString(R.string.sub_not_Sync_label));
                                    // Not cancelable, so only the Got it button closes it, and
                                    // that button stores subtitle_info_done so the hint is not
                                    // scheduled again.
                                    alertDialog.setCancelable(false);
                                    alertDialog.setIcon(R.drawable.ic_action_closed_caption);
                                    alertDialog.setMessage(getString(R.string.pick_another_sub_mess));
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.got_it), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            App.getInstance().prefs
                                                    .edit().putBoolean("subtitle_info_done", true).apply();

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
                            }, 60 * 1000);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The first source load waits 3 seconds, after initWebView has started loading the page
        // that loadSources runs its script in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSources(getIntent().getIntExtra("part", 1));
            }
        }, 3000);
    }

    /**
     * Enables scripting, file access and storage in the embedded web view and loads the site's
     * root page, which serves as the context where loadSources runs its request script. Any
     * earlier playlist is cleared.
     */
    void initWebView(String url) {
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setLayerType(XWalkView.LAYER_TYPE_HARDWARE, null);
        videoSources.clear();
        webView.loadUrl("https://123wwe.com");


    }


    /**
     * Runs when the player reports its media ready. The controls are hidden first, even on the
     * call that suppressPrepare makes return early.
     */
    @Override
    public void onPrepared( BetterVideoPlayer player) {
        player.hideControls();
        if (suppressPrepare) {
            suppressPrepare = false;
            return;
        }
        prepared = true;
        loader.setVisibility(View.GONE);
        // One-shot seek to a stored position; the flag is cleared so later prepares do not seek
        // again.
        if (seekOnResume && !paused) {
            player.seekTo(resumePosition);
            seekOnResume = false;
        }
        // Resumes from the position saved under the movie_url extra, five seconds earlier: a saved
        // 90000 ms seeks to 85000 ms. An extra of 10 characters or fewer, a paused state or no
        // saved entry (-1) skips the seek.
        String movieUrl = getIntent().getStringExtra("movie_url");
        if (movieUrl != null) {
            if (movieUrl.length() > 10) {
                if (!paused) {
                    int pos = App.getInstance().prefs.getInt(movieUrl, -1);
                    if (pos > -1) {
                        player.seekTo(pos - 5000);
                    }
                }
            }
        }
        // Length is read after any seeks; a failure leaves duration at its previous value.
        try {
            duration = player.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing paused here lets the next onPrepared perform its resume seeks again.
        paused = false;
    }

    /**
     * On the player's start callback this marks playback paused, saves the current position under
     * movie_url (same 10-character rule), pauses the player and cancels a pending controls-hide
     * post. With data saver off, a loaded interstitial is shown 15 seconds later if the player is
     * still not playing.
     */
    @Override
    public void onStarted( BetterVideoPlayer player) {
        super.onPause();
        paused = true;
        String movieUrl = getIntent().getStringExtra("movie_url");
        if (movieUrl != null) {
            if (movieUrl.length() > 10) {
                App.getInstance().prefs
                        .edit().putInt(movieUrl, player.getCurrentPosition()).apply();
            }
        }
        player.pause();
        try {
            if (hideControlsRunnable != null) {
                handler.removeCallbacks(hideControlsRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!App.dataSaverEnabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd.isLoaded()) {
                        if (!player.isPlaying())
                            interstitialAd.show();
                    }
                }
            }, 15000);

        }
    }

    /**
     * A pause shows the loader only when showLoaderOnBuffering is set; otherwise nothing changes
     * here.
     */
    @Override
    public void onPaused( BetterVideoPlayer player) {
        if (showLoaderOnBuffering) {
            loader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the volume stored under "volume" (1.0 when absent) to both channels, starts playback
     * and hides the part loader.
     */
    @Override
    public void onPreparing( BetterVideoPlayer player) {
        Log.i("PLAYER_PREPARING", "Prepared");
        float vol = App.getInstance().prefs.getFloat("volume", 1f);
        player.setVolume(vol, vol);
        player.start();
        episodeLoader.setVisibility(View.GONE);
    }

    @Override
    public void onBufferingUpdate( int percent) {

    }

    /**
     * Reports the failure in a long snackbar on the player view; if building or showing it throws,
     * a long toast with the same text is shown instead. Playback is not retried.
     */
    @Override
    public void onError( BetterVideoPlayer player,  Exception e) {
        try {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.player), getString(R.string.player_faild_wwe), Snackbar.LENGTH_LONG);
            snackbar.show();
        } catch (Exception e1) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), getString(R.string.player_faild_wwe),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When a part ends, index 0 tells selectPart to advance to the next part.
     */
    @Override
    public void onCompletion( BetterVideoPlayer player) {
        selectPart(0);
    }

    /**
     * Each time buffering shows, any earlier hide post is cancelled and a new one is scheduled, so
     * the HIDE event is posted 5 seconds after the latest buffering event rather than the first.
     */
    @Override
    public void onBuffering( BetterVideoPlayer player, boolean isShowing) {
        if (isShowing) {
            if (hideControlsRunnable != null) {
                handler.removeCallbacks(hideControlsRunnable);
            }
            hideControlsRunnable = new Runnable() {
                public void run() {
                    EventBus.getDefault().post(PlayerActivity.RESULT_EVENT_PLAYER_CTIVITY.HIDE);
                }
            };
            handler.postDelayed(hideControlsRunnable, 5000);
        }
    }

    /**
     * With controls visible, a back press only hides them. Otherwise the controls are shown and an
     * exit confirmation opens: Yes saves the position (same 10-character rule), releases the
     * player and completes the normal back handling; No just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (player.isControlsShown()) {
            player.hideControls();
            return;
        }
        player.showControls();

        AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityWWE.this).create();
        alertDialog.setTitle(getString(R.string.exit_label));
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss( DialogInterface dialog) {
            }
        });
        alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The position is read for the resume key before the player is released.
                String movieUrl = getIntent().getStringExtra("movie_url");
                if (movieUrl != null) {
                    if (movieUrl.length() > 10) {
                        App.getInstance().prefs
                                .edit().putInt(movieUrl, player.getCurrentPosition()).apply();
                    }
                }
                player.release();
                PlayerActivityWWE.super.onBackPressed();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.no_label), new DialogInterface.OnClickListener() {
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


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies sticky immersive mode whenever the window regains focus, since dialogs and
        // system bars can bring the bars back.
        if (hasFocus)
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onPause() {
        // Saves the position on every pause of the activity, using the same 10-character rule for
        // movie_url, while the player still holds its media (an exit has released it).
        String movieUrl = getIntent().getStringExtra("movie_url");
        if (movieUrl != null) {
            try {
                if (movieUrl.length() > 10 && player.isPrepared()) {
                    App.getInstance().prefs
                            .edit().putInt(movieUrl, player.getCurrentPosition()).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onPause();
        // The cast listener is removed after the base pause, pairing with onResume, which adds it
        // again.
        try {
            sessionManager.removeSessionManagerListener(sessionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the current cast session and re-attaches the listener that onPause removed, so
     * cast events reach the activity only while it is in the foreground.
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
     * Every key first shows the controls. The mapped action code picks the case; codes 0 and 3 are
     * consumed with no action, and unlisted codes fall back to the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.player.showControls();
        boolean handled = true;
        // Action code of the remote control key
        int press = remoteKeyMapper.toDirection(event);
        switch (press) {
            case 0:
            case 3:
                break;
            // Seeks back 20 seconds: at 65000 ms the player seeks to 45000 ms. When the player is
            // not both playing and prepared, the key is reported unhandled so the system can use
            // it.
            case 1:
                if (player.isPlaying() && player.isPrepared()) {
                    try {
                        int in = player.getCurrentPosition();
                        in = in - (20000);
                        player.seekTo(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    handled = false;
                }
                break;
            // Seeks forward 20 seconds, from 65000 ms to 85000 ms, under the same
            // playing-and-prepared condition as code 1.
            case 2:
                if (player.isPlaying() && player.isPrepared()) {
                    try {
                        int in = player.getCurrentPosition();
                        in = in + (20000);
                        player.seekTo(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    handled = false;
                }
                break;
            case 4:
                this.player.showControls();
                break;
            // Toggles playback. Pausing sets suppressPrepare first so the next onPrepared skips
            // its resume seeks; starting happens only once the player is prepared.
            case 5:
                try {
                    if (player.isPlaying()) {
                        suppressPrepare = true;
                        player.pause();

                    } else if (player.isPrepared()) {
                        player.start();

                    }
                    this.player.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Codes 6 and 7 seek forward and back 20 seconds without the playing-and-prepared
            // check of codes 1 and 2; exceptions from the player are caught and printed.
            case 6:
                try {
                    int in = player.getCurrentPosition();
                    in = in + (20000);
                    player.seekTo(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    int ou = player.getCurrentPosition();
                    ou = ou - (20000);
                    player.seekTo(ou);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Starts playback directly; code 9 is the matching pause, which also sets
            // suppressPrepare.
            case 8:
                try {
                    player.start();
                    this.player.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    suppressPrepare = true;
                    player.pause();
                    this.player.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Goes through the same confirmation flow as the back button.
            case 10:
                onBackPressed();
                break;
            // Opens the list dialog holding the same choices as the toolbar menu.
            case 11:
                try {
                    showOptionsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }


    /**
     * The tapped row index picks the switch case below, so the option order must match it: 0
     * episodes, 1 download notice, 2 exit confirmation. The controls are shown and the list closed
     * before acting.
     */
    void showOptionsDialog() {
        CharSequence[] options = new CharSequence[]{"Episodes", getString(R.string.download_label), getString(R.string.exit_label)};

        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivityWWE.this);
        builder.setTitle(getString(R.string.options_label));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    player.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                switch (which) {
                    case 0:
                        if (episodeCount > 1) {
                            EpisodeListDialog episodeDialog = new EpisodeListDialog();
                            episodeDialog.setSources(sourceGroups, 0, currentPart - 1, PlayerActivityWWE.this);
                            episodeDialog.show(getSupportFragmentManager(), episodeDialog.getTag());
                        }
                        break;
                    case 1:
                        Toast.makeText(getBaseContext(), "This Content cannot be downloaded", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityWWE.this).create();
                        alertDialog.setTitle(getString(R.string.exit_label));
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss( DialogInterface dialog) {
                            }
                        });
                        alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    player.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.no_label), new DialogInterface.OnClickListener() {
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
                }
            }
        });
        builder.show();
    }

    /**
     * Only session start and resume do anything; both call invalidateOptionsMenu so the options
     * menu is rebuilt, and the other callbacks are left empty.
     */
    private class SessionListener implements SessionManagerListener {

        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStartFailed(final Session session, int error) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionResumed(Session session,  boolean wasSuspended) {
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
     * Loads one part in two steps: a GET to the sources endpoint returns the address of the
     * playlist, then a script in the web view fetches that playlist. The first entry goes to the
     * in-app or the external player.
     */
    void loadSources(final int part) {

        String id = contentId;
        String url = "https://123wwe.com/ajax/v2_get_sources?id=" + id + "&part=" + part;
        // Volley method 0 is GET.
        StringRequest stringRequest = new StringRequest(0, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse( String response) {
                        try {
                            String value = new JSONObject(response).getString("value");
                            if (value.startsWith("//")) {
                                value = "https:" + value;
                            }
                            String apiUrl = value + "&_=" + System.currentTimeMillis();
                            // Escape the URL before embedding it in a single-quoted JavaScript string
                            String jsUrl = apiUrl.replace("\\", "\\\\").replace("'", "\\'");
                            // The script runs a synchronous XMLHttpRequest inside the page loaded
                            // by initWebView and returns its body. The replaces above escape
                            // backslashes before quotes; in the other order the backslashes added
                            // for quotes would be doubled.
                            String query = "(function()\n" +
                                    "{\n" +
                                    "    var xhr = new XMLHttpRequest();\n" +
                                    "    xhr.open('GET', '" + jsUrl + "', false);\n" +
                                    "    xhr.setRequestHeader('accept','application/json, text/javascript, */*; q=0.01');    xhr.send(null);\n" +
                                    "    return xhr.response;\n" +
                                    "\n" +
                                    "})();";
                            // evaluateJavascript hands back the script's return value as a
                            // JSON-encoded string, which handleResponse unwraps.
                            webView.evaluateJavascript(query, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue( String value) {
                                    handleResponse(value);
                                }

                                public void handleResponse( String value) {
                                    // A result shorter than 70 characters is reported as not
                                    // available and both loaders are hidden; parsing is still
                                    // attempted afterwards.
                                    if (value.length() < 70) {
                                        episodeLoader.setVisibility(View.GONE);
                                        loader.setVisibility(View.GONE);
                                        Snackbar snackbar = Snackbar
                                                .make(findViewById(R.id.activity_web_player), "Not available", Snackbar.LENGTH_LONG);
                                        snackbar.show();
                                    }
                                    // Unwraps the JSON-encoded string: the returned text
                                    // "{\"playlist\":[]}" with its outer quotes becomes
                                    // {"playlist":[]} after dropping the quote beside each brace
                                    // and removing every backslash.
                                    value = value.replace("\"{", "{").replace("}\"", "}").replace("\\", "");
                                    try {
                                        // Each playlist entry's file becomes a LINK source, in
                                        // order; the list is cleared first so a new part does not
                                        // keep entries from the previous part.
                                        JSONArray playlist = new JSONObject(value).getJSONArray("playlist");
                                        videoSources.clear();
                                        for (int i = 0; i < playlist.length(); i++) {
                                            String file = playlist.getJSONObject(i).getString("file");
                                            VideoSource source = new VideoSource();
                                            source.type = "LINK";
                                            source.url = file;
                                            videoSources.add(source);
                                        }
                                        // Only the first source is used. With change_player on, it
                                        // goes to the external player and the in-app player is
                                        // left untouched.
                                        if (videoSources.size() > 0) {
                                            loader.setVisibility(View.GONE);
                                            if (App.getInstance().prefs.getBoolean("change_player", false)) {
                                                App.getInstance().openInExternalPlayer(PlayerActivityWWE.this, videoSources.get(0).url);
                                            } else {
                                                player.setVisibility(View.VISIBLE);
                                                String link = videoSources.get(0).url;
                                                Uri uri = null;
                                                try {
                                                    uri = Uri.parse(link);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The link must parse and contain http. reset clears
                                                // the previous part before setSource loads the new
                                                // one, and a reset failure is tolerated; any other
                                                // link gets an error toast.
                                                if (uri != null && link != null && link
                                                        .contains("http")) {
                                                    try {
                                                        player.reset();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();

                                                    }
                                                    player.setSource(uri);

                                                } else {
                                                    Toast.makeText(getBaseContext(),
                                                            getString(R.string.error_loading_mov_mess),
                                                            Toast.LENGTH_LONG).show();
                                                }
                                                lastSourceUrl = link;
                                            }

                                        }
                                    } catch (JSONException e) {
                                        // A missing playlist or malformed body is printed and
                                        // leaves the loaders as they were.
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures are ignored: the loaders stay as they are and the request is not
            // retried.
            @Override
            public void onErrorResponse( VolleyError error) {

            }
        });
        // Queued on the app's shared request queue under a tag, which lets the app find or cancel
        // these requests together.
        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_UpdateFFHQ");
    }

    /**
     * Index 0 advances to the next part and any other index jumps to that part. A part loads only
     * while currentPart is at most episodeCount: with 3 parts, finishing part 3 makes currentPart
     * 4 and nothing loads. The part loader stays visible until onPreparing or a short response
     * hides it.
     */
    public void selectPart(int index) {
        if (index == 0) {
            currentPart++;
        } else
            currentPart = index;
        if (currentPart <= episodeCount) {
            episodeLoader.setVisibility(View.VISIBLE);
            loadSources(currentPart);
        }
    }
}
