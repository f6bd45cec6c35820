/*
 * Runs a series episode player: it builds server groups and episode lists from the launching
 * intent, resolves stream URLs for the chosen episode, and plays them in the embedded player, in
 * an external player, or on a cast device. Resolution goes through a remote AJAX endpoint, then a
 * script run inside the embedded web view that fetches the playlist JSON; an extra reachability
 * check can put a direct stream at the front of the list. Player callbacks, EventBus events and
 * key presses all act on shared flags (retrying, sourceResolved, sourceIndex, sourceAttempt,
 * ignoreNextPause) that steer retries, source switching and auto-advance. Subtitles come from the
 * app-wide list, are served from a local HTTP port, and carry a per-file timing offset kept in
 * preferences.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Activity and player callback target in one: BetterVideoPlayer reports prepare, start, error,
 * completion and buffering here, and the activity also subscribes to EventBus for source lists,
 * subtitle readiness, episode failures and its own RESULT_PLAYER_EVENT results.
 */
public class PlayerActivityXSeries extends AppCompatActivity implements BetterVideoPlayerListener {
    private BetterVideoPlayer videoPlayer;
    SeekBar volumeSeekBar;
    ImageView volumeIcon;
    Animation slideDownAnimation;
    Runnable hideVolumeRunnable;
    LinearLayout volumeControl;
    LinearLayout episodeLoader;
    Runnable hideControlsRunnable;
    View decorView;
    XWalkView webView;
    ProgressBar loader;
    ImageButton castLogo;
    /**
     * Playback volume in the range 0.0 to 1.0; the key handler reloads it from the "volume"
     * preference before each step, so this field only holds the latest computed value.
     */
    float volume = 1.0f;
    Handler handler = new Handler();
    /**
     * Zero-based position of the playing episode within servers.get(serverIndex).episodes; shown
     * to users and sent to services as episodeIndex + 1.
     */
    int episodeIndex = 0;
    int pendingIndex = 0;
    final Handler uiHandler = new Handler();
    /**
     * Set when a quality change must resume at resumePosition; onPrepared performs the seek once
     * and clears it.
     */
    boolean resumeSeekPending = false;
    int resumePosition = 0;
    /**
     * Set by onStarted and cleared by onPrepared; while true, onPrepared skips the pending resume
     * seek.
     */
    boolean paused = false;
    ArrayList<ServerGroup> servers;
    /**
     * Index into servers of the group being played; starts at 0 and is changed only by
     * playEpisode.
     */
    int serverIndex = 0;
    Movie movie;
    private CastSession castSession;
    private SessionManager sessionManager;
    private final SessionManagerListener sessionListener = new CastSessionListener();
    /**
     * Set just before a user-requested pause so that the next onPrepared call only clears it and
     * leaves loaders, resume seek and the paused flag alone.
     */
    boolean ignoreNextPause = false;
    boolean keepPlaying = false;
    /**
     * Set by onError and cleared by onPreparing or by the next onCompletion; it keeps a completion
     * caused by a failed source from advancing to the next episode.
     */
    boolean sourceError = false;
    /**
     * Number of source switches since the last reset; switchToNextSource stops once it reaches
     * videoSources.size(), and playEpisode and showResolutionDialog set it back to 0.
     */
    int sourceAttempt = 0;
    InterstitialAd interstitialAd;

    /**
     * Loads a fresh interstitial unless data saver mode is on; called once at start and again each
     * time an ad is closed, so a loaded ad is normally ready for the next show.
     */
    private void requestAd() {
        if(!App.dataSaverEnabled){

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }
    String currentUrl = "";
    /**
     * True until the first real onPrepared; onCompletion ignores completions while it is still
     * true, and playEpisode clears it.
     */
    boolean firstLoad = true;
    /**
     * Marks that a new episode is loading; the SUCCESS and ERROR handlers act while it is set (or
     * while nothing is prepared or playing) and clear it once they have acted.
     */
    boolean pendingSourceReload = false;
    /**
     * Index into videoSources of the stream in use; starts from the "index" extra, wraps to 0 in
     * switchToNextSource, and preselects the row in the quality and download dialogs.
     */
    int sourceIndex = 0;
    int initialServerIndex = 0;
    boolean sourceStarted = false;
    boolean exiting = false;
    int loadCount = 0;
    InputCodeMapper keyMapper = new InputCodeMapper();
    ArrayList<Subtitle> subtitles;
    /**
     * Selected row in the subtitle dialog; starts at 1 because the SUB_READY handler puts a "none"
     * entry at row 0. It also forms the local subtitle path, for example 2 gives "/sub2".
     */
    int subtitleIndex = 1;
    /**
     * Preference key for the subtitle timing offset, taken from the chosen subtitle's file name;
     * the offset dialog reads and saves it only when the key is longer than 10 characters.
     */
    String subtitleKey = "";
    Runnable adsReadyRunnable;
    Handler adsHandler;
    /**
     * Becomes true App.adDelayMs after onCreate; onStop then tries the BribeTra interstitial
     * instead of the Google one.
     */
    boolean adsReady = false;
    /**
     * False on the first request for an episode's playlist and true on the second; the first pass
     * may pick a source to play, the second only adds to videoSources.
     */
    boolean retrying = false;
    String episodeUrl = "";
    String lastSubtitleUrl = "";
    /**
     * Set once a playlist file has been handed to the cast device, the external player or the
     * embedded player; later files only add to videoSources. playEpisode clears it.
     */
    boolean sourceResolved = false;
    boolean sourceReady = false;
    ArrayList<Episode2> sourceInfos = new ArrayList<>();
    /**
     * Stream choices for the current episode, in the order the quality and download dialogs show
     * them; index 0 is reserved for the reachable direct stream and event sources are put at index
     * 1.
     */
    ArrayList<VideoSource> videoSources = new ArrayList<>();
    /**
     * Set by an EPISODE_FAILED PlayerEvent; switchToNextSource shows its failure message only
     * while this is true, and playEpisode clears it.
     */
    boolean episodeFailed = false;
    boolean captionsReloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_player);
        castLogo = (ImageButton) findViewById(R.id.cast_logo);
        App.externalPlayerOpened = false;
        videoPlayer = (BetterVideoPlayer) findViewById(R.id.player);
        try {
            // Maps the "pref_subtitle_size" value to a dimension: 1 small, 2 normal, 3 to 7 larger
            // steps, anything else normal; for example 4 selects sub_size_big_big.
            videoPlayer.setSubSize(App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 2 ? getResources().getDimensionPixelSize(R.dimen.sub_size_normal) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 1 ? getResources().getDimensionPixelSize(R.dimen.sub_size_small) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 3 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 4 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 5 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 6 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 7 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big_big) : getResources().getDimensionPixelSize(R.dimen.sub_size_normal));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Restores the saved timing offset for the first app-wide subtitle, keyed by its file
        // name; a missing key gives 0 ms.
        if(App.getInstance().subtitles.size()>0){
            subtitleKey = App.getInstance().subtitles.get(0).fileName;
            long l = App.getInstance().prefs.getLong(subtitleKey,0);
            videoPlayer.setOffSet(l);
        }
        // CastContext can throw when the casting framework is not available; sessionManager then
        // stays null and castSession stays null, so playback stays local.
        try {
            sessionManager = CastContext.getSharedInstance(this).getSessionManager();
            castSession = sessionManager.getCurrentCastSession();
        }catch (Exception sdf){
            sdf.printStackTrace();
        }
        // With an active cast session the local player is hidden and the cast logo shown;
        // loadPlayerSources will send the resolved URL to the device instead.
        if(castSession!=null){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setVisibility(View.GONE);
            castLogo.setVisibility(View.VISIBLE);
        }
        hideVolumeRunnable = new Runnable() {
            @Override
            public void run() {
                volumeControl.startAnimation(slideDownAnimation);
                volumeControl.setVisibility(View.GONE);
            }
        };
        MobileAds.initialize(this,getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestAd();
            }
        });
        requestAd();
        // Posted on its own handler, so it flips adsReady whether or not playback has started.
        adsReadyRunnable = new Runnable() {
            @Override
            public void run() {
                adsReady = true;
            }
        };
        adsHandler = new Handler();
        // adsReady becomes true after App.adDelayMs milliseconds.
        adsHandler.postDelayed(adsReadyRunnable,App.adDelayMs);
        if(!App.dataSaverEnabled){
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
        }
        // Four seconds after start, a loaded interstitial is shown with a short notice; skipped
        // while casting or in data saver mode.
        if(!App.dataSaverEnabled && castSession==null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(interstitialAd.isLoaded()){
                        Toast.makeText(getBaseContext(),getString(R.string.please_wait_ads_mess),Toast.LENGTH_SHORT).show();
                        interstitialAd.show();
                    }
                }
            },4000);
        }
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_volume);
        volumeIcon = (ImageView) findViewById(R.id.volume_icon_image_view);
        volumeControl = (LinearLayout) findViewById(R.id.volume_control_player);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        // Each server group comes from the extras "server0", "server1", … up to "servers_size" −
        // 1, and is labelled with its one-based number and episode count, for example "SOURCE 2
        // [10 Episodes]".
        movie = (Movie) getIntent().getSerializableExtra("movie");
        servers = new ArrayList<>();
        int serverCount = getIntent().getIntExtra("servers_size",0);
        for(int serverNum = 0; serverNum<serverCount; serverNum++){
            ArrayList<Episode> eps = getIntent().getParcelableArrayListExtra("server"+serverNum);
            ServerGroup group = new ServerGroup();
            group.name = "SOURCE "+(serverNum+1)+" ["+eps.size()+" Episodes]";
            group.url = "";
            group.episodes = eps;
            servers.add(group);
        }
        // Loads the site root in the web view so the playlist script in loadPlayerSources later
        // runs inside that loaded page.
        initWebView("https://xmovies8.es");
        // serverIndex is still 0 here, so the first episode always comes from the first server
        // group.
        initialServerIndex = serverIndex;
        episodeIndex = getIntent().getIntExtra("episode_index",0);
        episodeLoader = (LinearLayout) findViewById(R.id.loader_episode);
        loader = (ProgressBar) findViewById(R.id.loader);
        decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        try {
            // Repeats the size mapping from the start of onCreate and also applies the saved
            // subtitle colour, defaulting to white.
            videoPlayer.setSubSize(App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 2 ? getResources().getDimensionPixelSize(R.dimen.sub_size_normal) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 1 ? getResources().getDimensionPixelSize(R.dimen.sub_size_small) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 3 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 4 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 5 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 6 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big) : App.getInstance().prefs.getInt("pref_subtitle_size", 2) == 7 ? getResources().getDimensionPixelSize(R.dimen.sub_size_big_big_big_big_big) : getResources().getDimensionPixelSize(R.dimen.sub_size_normal));
            videoPlayer.setSubColor(App.getInstance().prefs.getInt("prefs_sub_color_res59", R.color.md_white_1));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        videoPlayer.setHideControlsDuration(App.hideControlsDuration);
        videoPlayer.setHideControlsOnPlay(true);
        try {
            // The title extra is URL-decoded; a missing or malformed title throws, is caught, and
            // leaves the toolbar title empty.
            videoPlayer.getToolbar().setTitle(URLDecoder.decode(getIntent().getStringExtra("title")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoPlayer.getToolbar().inflateMenu(R.menu.menu_player_captions_cafe);
        // Menu actions: captions, download, scale, caption reload, quality, episode list and
        // close; download and quality open only when videoSources already holds entries.
        videoPlayer.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()== R.id.action_captions){
                    showSubtitleDialog();
                } else if(item.getItemId()== R.id.action_download){
                    if(videoSources.size()>0){
                        showDownloadDialog();
                    }

                } else if(item.getItemId()== R.id.action_scale){
                    videoPlayer.cycleScaleType();
                } else if(item.getItemId()== R.id.action_captions_reload){
                    reloadCaptions();
                } else if(item.getItemId()== R.id.action_quality){
                    if(videoSources.size()>0){
                        showResolutionDialog();
                    }
                } else if(item.getItemId()== R.id.action_episodes){
                    EpisodeListDialog aps = new EpisodeListDialog();
                    aps.setSources(servers,serverIndex,episodeIndex,PlayerActivityXSeries.this);
                    aps.show(getSupportFragmentManager(), aps.getTag());
                } else if(item.getItemId()== R.id.action_close){
                    // Close asks for confirmation; Yes releases the player before finish() so
                    // playback stops with the activity.
                    AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityXSeries.this).create();
                    alertDialog.setTitle(getString(R.string.exit_label));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    });
                    alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                videoPlayer.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    try {
                        alertDialog.show();
                    }catch (Exception eee){
                        eee.printStackTrace();
                    }
                }
                return false;
            }
        });
        videoPlayer.setCallback(this);
        videoPlayer.attachWindow(getWindow());
        // Starting position in videoSources, given by the caller; it also decides which row the
        // dialogs preselect.
        sourceIndex = getIntent().getIntExtra("index",0);
        EventBus.getDefault().register(this);
        if(App.getInstance().prefs.getBoolean("change_player",false)){
            videoPlayer.setVisibility(View.GONE);
        }

        // One second after onCreate, loads sources for the episode at episodeIndex of server group
        // 0; this needs at least one server group and an episode_index inside its list, otherwise
        // get() throws inside the Runnable.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                String l = servers.get(serverIndex).episodes.get(episodeIndex).serverId;
                loadPlayerSources(l);

            }
        },1000);
        if(App.getInstance().prefs.getBoolean("change_player",false)){
            videoPlayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {
        player.hideControls();
        if(ignoreNextPause){
            ignoreNextPause = false;
        } else {
            firstLoad = false;
            episodeLoader.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
            if(resumeSeekPending && !paused){
                player.seekTo(resumePosition);
                resumeSeekPending = false;
            }
            paused = false;
        }
    }

    @Override
    public void onStarted(BetterVideoPlayer player) {
        super.onPause();
        paused = true;
        String uu = getIntent().getStringExtra("movie_url");
        if(uu!=null && uu.length()>10){
            App.getInstance().prefs.edit().putInt(uu,player.getCurrentPosition()).apply();
        }
        player.pause();
        try {
            if (hideControlsRunnable != null) {
                uiHandler.removeCallbacks(hideControlsRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!App.dataSaverEnabled){
            new Handler().postDelayed(new Runnable() {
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
    }

    @Override
    public void onPreparing(BetterVideoPlayer player) {
        Log.i("PLAYER_PREPARING","Prepared");
        sourceError = false;
        loader.setVisibility(View.GONE);
        float vol = App.getInstance().prefs.getFloat("volume",1.0f);
        player.setVolume(vol,vol);
        player.start();
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {
        sourceError = true;
        if(videoSources.size()!=0){
            switchToNextSource();
        }
    }

    /**
     * Moves sourceIndex forward with wrap-around and gives up after one full round. Example with 3
     * sources, sourceIndex 2 and sourceAttempt 0: the index becomes 3 and wraps to 0, the attempt
     * count becomes 1, and the source at 0 is played 500 ms later. When sourceAttempt reaches 3 it
     * returns without playing; the long failure message appears only if an EPISODE_FAILED event
     * arrived.
     */
    void switchToNextSource(){
        try {
            videoPlayer.reset();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            loader.setVisibility(View.GONE);
            if (videoSources.size() > 0) {
                sourceAttempt++;
                sourceIndex++;
                if(sourceIndex>=videoSources.size()){
                    sourceIndex = 0;
                }
                if(sourceAttempt>=videoSources.size()){
                    if(episodeFailed){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.player), getString(R.string.player_faild_load_movie_switch_source_mess), Snackbar.LENGTH_LONG);
                        snackbar.show();
                        loader.setVisibility(View.GONE);
                    }
                    return;
                }
                Toast.makeText(getBaseContext(), getString(R.string.trying_next_source_label), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Supported hosts whose stream is marked direct, or whose URL is a
                            // direct stream, go straight to the player; other supported hosts are
                            // opened in the web view with the loader shown. Any other host is
                            // given to the player as a plain URL.
                            if (App.getInstance().isSupportedHost(videoSources.get(sourceIndex).url)) {
                                if (videoSources.get(sourceIndex).direct || App.getInstance().isDirectStreamUrl(videoSources.get(sourceIndex).url)) {
                                    videoPlayer.reset();
                                    videoPlayer.setSource(Uri.parse(videoSources.get(sourceIndex).url));
                                } else {
                                    loader.setVisibility(View.VISIBLE);
                                    webView.loadUrl(videoSources.get(sourceIndex).url);
                                }
                            } else {
                                videoPlayer.reset();
                                videoPlayer.setSource(Uri.parse(videoSources.get(sourceIndex).url));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                },500);
            }
        }catch (Exception e){
            e.printStackTrace();
            if(episodeFailed){
                Toast.makeText(getBaseContext(), getString(R.string.player_faild_load_movie_switch_source_mess), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {
        if(!firstLoad){
            if(sourceError){
                sourceError = false;
            } else {
            player.hideControls();
            // play the next episode of the series
            episodeIndex += 1;
            if (movie.isSeries() && episodeIndex < servers.get(0).episodes.size()) {
                playEpisode(episodeIndex, 0);
            }
            }
        }
    }

    @Override
    public void onBuffering(BetterVideoPlayer player, boolean isShowing) {
        if(isShowing){
            if(hideControlsRunnable!=null){
                uiHandler.removeCallbacks(hideControlsRunnable);
            }
            hideControlsRunnable = new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(PlayerActivity.RESULT_EVENT_PLAYER_CTIVITY.HIDE);
                }
            };
            uiHandler.postDelayed(hideControlsRunnable,5000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_PLAYER_EVENT event){
        if(event==RESULT_PLAYER_EVENT.ERROR){
            if((!videoPlayer.isPrepared() && !videoPlayer.isPlaying() )||pendingSourceReload){
                pendingSourceReload = false;
                try {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_web_player), R.string.not_avail_change_server_mess, Snackbar.LENGTH_LONG);
                    snackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(event==RESULT_PLAYER_EVENT.SUCCESS){
            if(!retrying){
            loader.setVisibility(View.GONE);
            episodeLoader.setVisibility(View.GONE);
            videoPlayer.getToolbar().setTitle(movie.getTitle()+" - Season " + movie.season +" - Episode "+(episodeIndex+1));
            if(!sourceResolved){
                String url = currentUrl;
                if((!videoPlayer.isPrepared() && !videoPlayer.isPlaying() )||pendingSourceReload){
                    pendingSourceReload = false;
                    try {
                        // The movie is read again from the intent each time; failures in reading
                        // or marking it are caught so the SUCCESS handling finishes.
                        if (!((Movie) getIntent().getSerializableExtra("movie")).isWatched()) {
                            App.getInstance().onMovieWatched((Movie) getIntent().getSerializableExtra("movie"), getIntent().getIntExtra("episode_number", 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(castSession!=null){
                        showResolutionDialog();
                    }
                }
            }
            }
        }
    }


    @Override
    public void onBackPressed() {
        if(videoPlayer.isControlsShown()){
            videoPlayer.hideControls();
        } else {
            videoPlayer.showControls();
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Exit");
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exiting = true;
                    if(webView!=null){
                        webView.loadUrl(getString(R.string.foo_lnk));
                    }
                    try {
                        videoPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PlayerActivityXSeries.super.onBackPressed();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            try {
                alertDialog.show();
            }catch (Exception eee){
                eee.printStackTrace();
            }
        }
    }

    void showResolutionDialog(){
        sourceAttempt = 0;
        CharSequence[] choix = new CharSequence[videoSources.size()];
        for(int i = 0; i < videoSources.size(); i++){
            choix[i] = videoSources.get(i).label;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.select_resolution_label));
        alert.setSingleChoiceItems(choix, sourceIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(sourceIndex == which){
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    resumePosition = videoPlayer.getCurrentPosition();
                    resumeSeekPending = true;
                    sourceIndex = which;
                    String u = URLDecoder.decode(videoSources.get(which).url);
                    if(u.trim().startsWith("//")){
                        u = "http:" + u;
                    }
                    if(App.getInstance().subtitleServed){
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        int ipAddress = wifiInfo.getIpAddress();
                        String sub_url = String.format("http://%d.%d.%d.%d:" + App.localPort, (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
                        sub_url = sub_url+"/sub";
                        try {
                            videoPlayer.setCaptions(Uri.parse(sub_url), CaptionsView.CMime.SUBRIP, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Uri uri = null;
                    try {
                        uri = Uri.parse(u);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Only URLs containing "http" are played. The direct branch plays the stored,
                    // undecoded URL and returns before the final dismiss; the web view branch
                    // shows the loader until the page resolves a stream.
                    if (uri != null && u!=null && u.contains("http")) {
                        try {
                            if (App.getInstance().isSupportedHost(u)) {
                                if (videoSources.get(sourceIndex).direct || App.getInstance().isDirectStreamUrl(u)) {
                                    currentUrl = u;
                                    videoPlayer.reset();
                                    videoPlayer.setSource(Uri.parse(videoSources.get(sourceIndex).url));
                                    return;
                                } else {
                                    loader.setVisibility(View.VISIBLE);
                                    webView.loadUrl(u);
                                }
                            } else {
                                videoPlayer.reset();
                                videoPlayer.setSource(uri);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        alert.show();
    }

    /**
     * Downloads the chosen source. HLS playlists (".m3u8") are refused with a message. Direct or
     * unsupported-host URLs go to downloadMovie; supported non-direct hosts go to
     * startDownloadDirect when the URL contains one of the two checked host substrings, and
     * otherwise to startDownloadSub.
     */
    void showDownloadDialog(){
        CharSequence[] choix = new CharSequence[videoSources.size()];
        for(int i = 0; i < videoSources.size(); i++){
            choix[i] = videoSources.get(i).label;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.select_download_res_label));
        alert.setSingleChoiceItems(choix, sourceIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String u = URLDecoder.decode(videoSources.get(which).url);
                if(u.contains(".m3u8")){
                    Toast.makeText(getBaseContext(),R.string.hls_not_downloadable,Toast.LENGTH_SHORT).show();
                } else {
                    if(u.trim().startsWith("//")){
                        u = "http:" + u;
                    }
                    if (App.getInstance().isSupportedHost(u)) {
                        if (videoSources.get(which).direct || App.getInstance().isDirectStreamUrl(u)) {
                            App.getInstance().downloadMovie(PlayerActivityXSeries.this, Uri.parse(u), getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                        } else {
                            if (u.contains("openload.") || (u.contains("oload."))) {
                                App.getInstance().startDownloadDirect(PlayerActivityXSeries.this, u, getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                            } else if (App.getInstance().isSupportedHost(u)) {
                                App.getInstance().startDownloadSub(PlayerActivityXSeries.this, u, getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                            }
                        }
                    } else {
                        App.getInstance().downloadMovie(PlayerActivityXSeries.this, Uri.parse(u), getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));
                    }
                }
            }
        });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        alert.show();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    /**
     * Asks the AJAX endpoint for the episode's player URL and then fetches the playlist from
     * inside the web view. The first call per episode sets retrying and calls itself again with
     * "retry=2"; the second call resets retrying. The retry pass only adds sources, so each
     * episode makes two requests.
     */
    void loadPlayerSources(String ep_id){
        String url = "https://xmovies8.es/ajax/movie/load_player_v3?id=" + ep_id;
        if(retrying){
            url = "https://xmovies8.es/ajax/movie/load_player_v3?retry=2&id=" + ep_id;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response field "value" holds the playlist URL; a
                            // protocol-relative value gets "https:", and the current time in ms is
                            // appended as "&_=" so the request is not served from cache.
                            String l = new JSONObject(response).getString("value");
                            if(l.startsWith("//")){
                                l = "https:"+l;
                            }
                            String uu = l+"&_="+System.currentTimeMillis();
                            // the playlist is fetched from inside the web view page
                            String query = "(function()\n" +
                                    "{\n" +
                                    "    var xhr = new XMLHttpRequest();\n" +
                                    "    xhr.open('GET', "+JSONObject.quote(uu)+", false);\n" +
                                    "    xhr.setRequestHeader('accept','application/json, text/javascript, */*; q=0.01');    xhr.send(null);\n" +
                                    "    return xhr.response;\n" +
                                    "\n" +
                                    "})();";
                            webView.evaluateJavascript(query, new ValueCallback(){

                                @Override
                                public void onReceiveValue(Object s) {
                                    parseResponse((String)s);
                                }
                                // The script result comes back JSON-encoded as a string, so its
                                // body is wrapped in quotes and escaped. Turning the quote-brace
                                // pairs into braces and deleting every backslash gives back the
                                // object, for example "{\"playlist\":[…]}" becomes
                                // {"playlist":[…]}; this also turns escaped "\/" into "/".
                                public void parseResponse(String value) {
                                    value = value.replace("\"{", "{");
                                    value = value.replace("}\"", "}");
                                    value = value.replace("\\", "");
                                    JSONArray playlist = null;
                                    try {
                                        JSONObject files = new JSONObject(value);
                                        playlist = files.getJSONArray("playlist");
                                        for(int i=0; i<playlist.length(); i++) {
                                            String file = playlist.getJSONObject(i).getString("file");
                                            VideoSource vs = new VideoSource();
                                            vs.label = App.getInstance().buildStreamLabel(file);
                                            vs.url = file;
                                            // Whether a file counts as a duplicate depends on
                                            // VideoSource equality; equal entries from the retry
                                            // pass are skipped.
                                            if(!videoSources.contains(vs)){
                                            videoSources.add(vs);
                                            }
                                            // A source is chosen only on the first pass and only
                                            // while none has been resolved. Later entries and the
                                            // retry pass only add to videoSources. The first
                                            // file sets sourceResolved, so the remaining files
                                            // are only listed.
                                            if(sourceResolved||retrying){
                                            } else {
                                                if(castSession!=null){
                                                    castVideo(vs.url);
                                                    sourceResolved = true;
                                                } else if(App.getInstance().prefs.getBoolean("change_player",false)){
                                                    App.getInstance().openInExternalPlayer(PlayerActivityXSeries.this, vs.url);
                                                    sourceResolved = true;
                                                } else {
                                                    // If source isn't set, fallback to first source
                                                    if(videoPlayer.getSource()==null){
                                                        videoPlayer.reset();
                                                        videoPlayer.setSource(Uri.parse(vs.url));
                                                    }
                                                    sourceResolved = true;
                                                    currentUrl = vs.url;
                                                    sourceReady = true;
                                                    episodeLoader.setVisibility(View.GONE);
                                                    loader.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs after the loop even when parsing failed, so the loaders
                                    // are hidden and SUCCESS is posted on every pass that gets a
                                    // script result.
                                    sourceReady = true;
                                    episodeLoader.setVisibility(View.GONE);
                                    loader.setVisibility(View.GONE);
                                    try {
                                        EventBus.getDefault().post(RESULT_PLAYER_EVENT.SUCCESS);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    if(!retrying){
                                        retrying = true;
                                        loadPlayerSources(ep_id);
                                    } else {
                                        retrying = false;
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a failure of the first request hides the loaders and reports ERROR; a
                // failed retry request is silent and leaves retrying true until playEpisode resets
                // it.
                if(!retrying){
                    episodeLoader.setVisibility(View.GONE);
                    loader.setVisibility(View.GONE);
                    EventBus.getDefault().post(RESULT_PLAYER_EVENT.ERROR);
                }
            }
        });
        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_UpdateFFHQ");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerActivity.RESULT_EVENT_PLAYER_CTIVITY event){
        if(videoPlayer.isControlsShown()){
            videoPlayer.hideControls();
        }
    }

    @Override
    protected void onResume() {
        try {
            castSession = sessionManager.getCurrentCastSession();
            sessionManager.addSessionManagerListener(sessionListener);
        }catch (Exception sdf){
            sdf.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            sessionManager.removeSessionManagerListener(sessionListener);
        }catch (Exception sdf){
            sdf.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Casts from position 0; used only for the first resolved playlist file.
     */
    void castVideo(String url) {
        App.getInstance().castUrl(this,url,0);
    }

    /**
     * Listens for cast session changes; only start and resume do anything, both refreshing the
     * options menu.
     */
    private class CastSessionListener implements SessionManagerListener {

        @Override
        public void onSessionStarting(Session session) {

        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            PlayerActivityXSeries.this.invalidateOptionsMenu();
            // When a session starts while a local stream is prepared, that stream is sent to the
            // device at the current position, so playback continues there.
            if(videoPlayer.isPrepared()) {
                App.getInstance().castUrl(PlayerActivityXSeries.this,videoPlayer.getSource().toString(),videoPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {

        }

        @Override
        public void onSessionEnding(Session session) {

        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            PlayerActivityXSeries.this.invalidateOptionsMenu();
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
        public void onSessionResuming(Session session, String url) {

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        videoPlayer.showControls();
        int press = keyMapper.toDirection(event);
        switch (press) {
            case 0:
                // volume up
                if (videoPlayer.isPlaying() && videoPlayer.isPrepared()) {
                    try {
                        volumeIcon.getResources().getDrawable(R.drawable.ic_action_volume_up);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // display the volume bar and start the hide Runnable
                    handler.removeCallbacks(hideVolumeRunnable);
                    volumeControl.setVisibility(View.VISIBLE);
                    // Volume moves in 0.1 steps from the saved value and is clamped at 1.0; the
                    // bar shows volume × 100 truncated, for example 0.7 gives 70. The bar hides 2
                    // s after the last press.
                    volume = App.getInstance().prefs.getFloat("volume",1.0f);
                    volume += 0.1f;
                    if(volume>=1.0f){
                        volume = 1.0f;
                    }
                    App.getInstance().prefs.edit().putFloat("volume",volume).apply();
                    videoPlayer.setVolume(volume,volume);
                    int vv = (int) (volume*100.0f);
                    volumeSeekBar.setProgress(vv);
                    handler.postDelayed(hideVolumeRunnable, 2000);
                    return true;
                }
                break;
            case 1:
                // seek -20sec
                if (videoPlayer.isPlaying() && videoPlayer.isPrepared()) {
                    try {
                        int in = videoPlayer.getCurrentPosition();
                        in = in - 20000;
                        videoPlayer.seekTo(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            case 2:
                // seek +20sec
                if (videoPlayer.isPlaying() && videoPlayer.isPrepared()) {
                    try {
                        int in = videoPlayer.getCurrentPosition();
                        in = in + 20000;
                        videoPlayer.seekTo(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            case 3:
                // volume down
                if (videoPlayer.isPlaying() && videoPlayer.isPrepared()) {
                    // display the volume bar and start the hide Runnable
                    handler.removeCallbacks(hideVolumeRunnable);
                    volumeControl.setVisibility(View.VISIBLE);
                    // Float steps are truncated for the bar, for example 0.3 − 0.1 gives about
                    // 0.19999999 and progress 19. The volume is clamped at 0, and the off icon is
                    // fetched below 0.1.
                    volume = App.getInstance().prefs.getFloat("volume",1.0f);
                    volume -= 0.1f;
                    if(volume<=0.0f){
                        volume = 0.0f;
                    }
                    if(volume<0.1f){
                        try {
                            volumeIcon.getResources().getDrawable(R.drawable.ic_action_volume_off);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    App.getInstance().prefs.edit().putFloat("volume",volume).apply();
                    videoPlayer.setVolume(volume,volume);
                    int vv = (int) (volume*100.0f);
                    volumeSeekBar.setProgress(vv);
                    handler.postDelayed(hideVolumeRunnable, 2000);
                    return true;
                }
                break;
            case 4:
                // show controls and toggle play / pause
                videoPlayer.showControls();
                if(videoPlayer.isPlaying()){
                    // ignoreNextPause keeps the next onPrepared from treating this pause as a
                    // fresh load.
                    ignoreNextPause = true;
                    videoPlayer.pause();
                } else if(videoPlayer.isPrepared()){
                    videoPlayer.start();
                }
                return true;
            case 5:
                // toggle play / pause, then show controls
                try {
                    if (videoPlayer.isPlaying()) {
                        ignoreNextPause = true;
                        videoPlayer.pause();
                    } else if (videoPlayer.isPrepared()) {
                        videoPlayer.start();
                    }
                    videoPlayer.showControls();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            case 6:
                // seek +20sec
                try {
                    int in = videoPlayer.getCurrentPosition();
                        in = in + 20000;
                        videoPlayer.seekTo(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case 7:
                // seek -20sec
                try {
                    int ou = videoPlayer.getCurrentPosition();
                    ou = ou - 20000;
                    videoPlayer.seekTo(ou);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case 8:
                // play
                try {
                    videoPlayer.start();
                    videoPlayer.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case 9:
                // pause
                try {
                    ignoreNextPause = true;
                    videoPlayer.pause();

                    videoPlayer.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case 10:
                // BACK
                onBackPressed();
                return true;
            case 11:
                // options menu
                try {
                    showOptionsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Options dialog for remotes, with rows in this order: subtitles, episodes, quality, download,
     * reload captions, exit. Episodes open only for a series and always list server group 0;
     * quality and download open without checking for sources, so with none they show an empty
     * list.
     */
    void showOptionsDialog() {
        final CharSequence[] colors = {getString(R.string.open_subtitles_label), "Episodes", getString(R.string.change_quality_beta_label), getString(R.string.download_label), getString(R.string.captions_label_reload), getString(R.string.exit_label)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.options_label));
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    videoPlayer.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                switch (which) {
                    case 0: // Open subtitle
                        showSubtitleDialog();
                        break;
                    case 1: // Episodes dialog
                        if(movie.isSeries()) {
                            EpisodeListDialog aps = new EpisodeListDialog();
                            aps.setSources(servers, 0, episodeIndex, PlayerActivityXSeries.this);
                            aps.show(getSupportFragmentManager(), aps.getTag());
                        }
                        break;
                    case 2: // Change quality
                        showResolutionDialog();
                        break;
                    case 3: // Download movie
                        showDownloadDialog();
                        break;
                    case 4: // Reload subtitles
                        reloadCaptions();
                        break;
                    case 5: // Exit
                        AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityXSeries.this).create();
                        alertDialog.setTitle(getString(R.string.exit_label));
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                            }
                        });
                        alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    videoPlayer.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        try {
                            alertDialog.show();
                        }catch (Exception eee){
                            eee.printStackTrace();
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    void showSubtitleDialog() {
        // Needs the "captions" preference on (default true). The local list is filled from the
        // app-wide subtitles only when it is null or empty; if that is also empty a message is
        // shown and no dialog opens.
        if(!App.getInstance().prefs.getBoolean("captions",true)){
            Toast.makeText(getBaseContext(),getString(R.string.please_turn_on_subtitles),Toast.LENGTH_LONG).show();
        } else {
        if(subtitles==null){
            subtitles = new ArrayList<>();
        }
        if (subtitles == null ||subtitles.size()==0) {
            subtitles.addAll(App.getInstance().subtitles);
            if (subtitles.size() == 0) {
                Toast.makeText(getBaseContext(),getString(R.string.no_sub_avail_label),Toast.LENGTH_LONG).show();
                return;
            }
        }
        CharSequence[] choix = new CharSequence[subtitles.size()];
        for (int i = 0; i < subtitles.size(); i++) {
            // The "none" entry is shown by its label alone; other rows show "language | file
            // name".
            if (subtitles.get(i).fileName.equals(getString(R.string.none_label))) {
                choix[i] = getString(R.string.none_label);
            } else {
                choix[i] = subtitles.get(i).language + " | " + subtitles.get(i).fileName;
            }
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.select_sub_label));
        alert.setNeutralButton(getString(R.string.turn_off_sub), new DialogInterface.OnClickListener() {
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
                showSubtitleOffsetDialog();
            }
        });
        alert.setNegativeButton(getString(R.string.load_sub_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                showLoadSubtitleDialog();
            }
        });
        // Choosing the current row only closes the dialog. Choosing "none" removes the captions.
        // Any other row starts a download and shows the loader, which the SUB_READY handler hides,
        // and makes its file name the offset key.
        alert.setSingleChoiceItems(choix, subtitleIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (subtitleIndex == which) {
                    dialog.dismiss();
                } else {
                    subtitleIndex = which;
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
                            App.getInstance().downloadSubtitle(subtitles.get(which).downloadLink,subtitles.get(which).fileName,subtitles.get(which),movie.getTitle());
                            subtitleKey = subtitles.get(which).fileName;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }
            }
        });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        alert.show();
    }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerAction event){
        if (event.action == PlayerAction.Action.SUB_READY) {
            subtitles = App.getInstance().subtitles;
            Subtitle no_sub = new Subtitle();
            no_sub.fileName = getString(R.string.none_label);
            no_sub.downloadLink = getString(R.string.none_label);
            if(!App.getInstance().containsNoneLabel(subtitles)){
                subtitles.add(0,no_sub);
            }
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            String sub_url1 = String.format("http://%d.%d.%d.%d:" + App.localPort, (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
            final String sub_url = sub_url1+"/sub"+subtitleIndex;
            loader.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoPlayer.setCaptions(Uri.parse(sub_url), CaptionsView.CMime.SUBRIP, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },200);
        }
    }

    @Override
    protected void onStop() {
        try {
            App.getInstance().resetTrackingState();
        }catch (Exception eee){
            eee.printStackTrace();
        }
        // With data saver off, the BribeTra ad is tried once adsReady is set, and the interstitial
        // before that.
        if(!App.dataSaverEnabled && adsReady){
            try {
                if (BribeTra.Interstitial.isReady(this)) {
                    BribeTra.Interstitial.show(this);
                }
            }catch (Exception ee){
                ee.printStackTrace();
            }
        } else if(!App.dataSaverEnabled){
            if(interstitialAd.isLoaded()){
                interstitialAd.show();
            }
        } else {
            try {
                uiHandler.removeCallbacks(adsReadyRunnable);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    /**
     * Switches to an episode by zero-based index and server group. It resets retry, error and
     * resolution state, starts the reachability check for the direct stream, clears the source
     * lists and requests the playlist. The direct stream result arrives on the main thread after
     * this method returns, so the clear cannot remove it.
     */
    public void playEpisode(int index_to_play, int s_index){
        retrying = false;
        sourceAttempt = 0;
        episodeFailed = false;
        videoPlayer.reset();
        int pp = index_to_play+1;
        // The app-wide call receives the one-based episode number as text, for example index 4
        // becomes "5".
        App.getInstance().playMovie(movie,""+(pp));
        fetchSeasonStream(movie.season,pp);
        sourceResolved = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.hideControls();
            }
        },300);
        // Subtitle search uses the IMDb id when it is longer than 3 characters and the movie id
        // otherwise, always with the one-based episode number.
        if(App.getInstance().prefs.getBoolean("captions",true) && movie.isSeries()){
            if(movie.getImdbId()!=null && movie.getImdbId().length()>3){
                App.getInstance().searchSubtitles(movie.getImdbId(),movie.getSeason(),(index_to_play+1)+"",movie.getTitle());
            } else {
                App.getInstance().searchSubtitles(movie.getId(),movie.getSeason(),(index_to_play+1)+"",movie.getTitle());
            }
        }
        lastSubtitleUrl = "";
        sourceReady = false;
        loadCount = 0;
        sourceStarted = false;
        firstLoad = false;
            episodeLoader.setVisibility(View.VISIBLE);
        // Lets the SUCCESS and ERROR handlers react to the result of this episode's playlist load.
        pendingSourceReload = true;
        episodeIndex = index_to_play;
        serverIndex = s_index;
        initialServerIndex = s_index;
        String url = servers.get(serverIndex).episodes.get(episodeIndex).url;
        videoSources.clear();
        sourceInfos.clear();
        episodeUrl = url;
        loadPlayerSources(servers.get(serverIndex).episodes.get(episodeIndex).serverId);
        // Remembers the last played episode title under the movie id followed by "episode".
        App.getInstance().prefs.edit().putString(movie.getId()+"episode", servers.get(serverIndex).episodes.get(episodeIndex).title).apply();
        try {
            if (!((Movie) getIntent().getSerializableExtra("movie")).isWatched()) {
                App.getInstance().onMovieWatched((Movie) getIntent().getSerializableExtra("movie"), index_to_play + 1);
            }
        }
                catch (Exception e){
                    e.printStackTrace();
                }
    }

    /**
     * Configures the web view to block file-URL cross access, enable JavaScript and block
     * script-opened windows, then loads the given page; the playlist script later runs in that
     * page.
     */
    void initWebView(String u){
        webView = (XWalkView) findViewById(R.id.webview);

        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Disable  the window.open().
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        webView.setResourceClient(new PlayerXWalkResourceClient(webView));

        if (webView != null) {
            webView.loadUrl(u);
        }
    }

    /**
     * Resource client that only passes page-load completion on to the default handling.
     */
    class PlayerXWalkResourceClient extends XWalkResourceClient {
        public PlayerXWalkResourceClient(XWalkView xwalkView) {
            super(xwalkView);
        }
        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
        }
    }

    /**
     * Tries a direct stream built from the IMDb id, season and episode number. It does nothing
     * when App.imdbStreamActive is 0 or the id is shorter than 3 characters. Reachability is
     * checked on the thread pool and the result handled on the main thread.
     */
    void fetchSeasonStream(String season, int episode_number){
        if(App.imdbStreamActive==0){
            return;
        }
        if(movie.imdbId!=null && movie.imdbId.length()>=3){
        String imdb = movie.imdbId;
        // Example: imdb "tt123", season "2", episode 5 gives App.imdbStreamHostTv followed by
        // "tt123_2_5.mp4".
        final String imdb_stream = App.imdbStreamHostTv + imdb + "_" + season + "_" + episode_number + ".mp4";
        new AsyncTask<Boolean, String, Boolean>() {    @Override
        protected Boolean doInBackground(Boolean... params) {
            return isUrlReachable(params);
        }
            @Override
            protected void onPostExecute(final Boolean data) {
                handleResult(data);
            }

            protected Boolean isUrlReachable(Boolean[] params) {
                return App.getInstance().isUrlReachable(imdb_stream);
            }

            protected void handleResult(Boolean ok) {
                super.onPostExecute(ok);
                // A reachable stream is put first in videoSources with a fixed 1080p label and
                // becomes the player source only when none is set yet.
                if(ok){
                    VideoSource vs = new VideoSource();
                    vs.url = imdb_stream;
                    vs.label = "1080p HDSTREAM - [FCDN][HD]";
                    if (!videoSources.contains(vs)) {
                        videoSources.add(0, vs);
                        if(videoPlayer.getSource()==null){
                            videoPlayer.setSource(Uri.parse(imdb_stream));
                        }
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Offset dialog: minus and plus change the value by 0.1 s and write it to the field, and each
     * change of the field applies the offset to the player in milliseconds right away. The Set
     * button saves it under subtitleKey; Finish only closes the dialog.
     */
    void showSubtitleOffsetDialog(){
        final Dialog offsetDialog = new Dialog(this);
        offsetDialog.setContentView(R.layout.dialog_soffset);
        Button set_offset = (Button) offsetDialog.findViewById(R.id.button_set_2);
        Button button_plus_offset = (Button) offsetDialog.findViewById(R.id.button_plus_offset);
        Button button_minus_offset = (Button) offsetDialog.findViewById(R.id.button_minus_offset);
        final EditText edit_text_offset = (EditText) offsetDialog.findViewById(R.id.edit_text_offset);
        Button button_set_finish = (Button) offsetDialog.findViewById(R.id.button_set_finish);
        final TextView value_text_view = (TextView) offsetDialog.findViewById(R.id.value_text_view);
        button_minus_offset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or unparsable field counts as 0. Example: "0.2" becomes 0.1, is
                // formatted with "###.###" and written back, which triggers the text watcher.
                double val = 0;
                Editable s = edit_text_offset.getText();
                String v = s.toString().trim();
                if(v.isEmpty()){
                    v = "0.0";
                }
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                val = val - 0.1;
                DecimalFormat format = new DecimalFormat("###.###");
                String formatted = format.format(val);
                edit_text_offset.setText(formatted);
                value_text_view.setText(formatted + " s");
                value_text_view.setTag(""+formatted);
            }

        });
        button_plus_offset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double val = 0;
                Editable s = edit_text_offset.getText();
                String v = s.toString().trim();
                if(v.isEmpty()){
                    v = "0.0";
                }
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                val = val + 0.1;
                DecimalFormat format = new DecimalFormat("###.###");
                String formatted = format.format(val);
                edit_text_offset.setText(formatted);
                value_text_view.setText(formatted + " s");
                value_text_view.setTag(""+formatted);
            }

        });
        edit_text_offset.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                    String ss = s.toString();
                    if(ss.isEmpty()){
                        ss = "0.0";
                    }
                    value_text_view.setText(ss+" s");
                    value_text_view.setTag(ss.trim());
                double val = 0;

                    String v = (String) value_text_view.getTag();
                    if(v==null){
                        v = "0.0";
                    }
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                    long vv = (long) (val*1000);
                    value_text_view.setText(val+"s");
                    videoPlayer.setOffSet(vv);
            }
        });
        button_set_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offsetDialog.dismiss();
            }
        });
        set_offset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                // Reads the last value from the label's tag, so it saves the most recent typed or
                // stepped value; it is saved only when subtitleKey is longer than 10 characters.
                double val = 0;
                String v = (String) value_text_view.getTag();
                if(v==null){
                    v = "0.0";
                }
                if (v.length() > 0) {
                    try {
                        val = Double.parseDouble(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                long vv = (long) (val*1000);
                if(subtitleKey!=null && subtitleKey.length()>10){
                    App.getInstance().prefs.edit().putLong(subtitleKey,vv).apply();
                }
                offsetDialog.dismiss();
            }
        });
        // Fills the dialog with the saved offset; -1000 is the "not saved" marker, so a stored
        // value of exactly -1000 ms (-1 s) is shown as no value.
        if(subtitleKey!=null && subtitleKey.length()>10){
            long l = App.getInstance().prefs.getLong(subtitleKey,-1000);
            if(l!=-1000){
                double val = l/1000.0;
                DecimalFormat format = new DecimalFormat("###.###");
                String formatted = format.format(val);
                edit_text_offset.setText(formatted);
                value_text_view.setText(formatted + " s");
                value_text_view.setTag(formatted+"");
            }
        }
        offsetDialog.show();
    }

    /**
     * Without storage write permission it asks for read and write access with request code 1000
     * and returns; the user must open the dialog again after granting. With permission it opens a
     * file chooser at external storage.
     */
    void showLoadSubtitleDialog(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getBaseContext(), "Please grant Permission and retry", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1000);

        } else {
            StorageChooser chooser = new StorageChooser.Builder()
                    .withActivity(PlayerActivityXSeries.this)
                    .withFragmentManager(getFragmentManager())
                    .withMemoryBar(false)
                    .showHidden(false)
                    .allowCustomPath(true)
                    .setType("file")
                    .withPredefinedPath(Environment.getExternalStorageDirectory().toString())
                    .build();

            // only .srt and .vtt files are accepted as subtitles
            chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                @Override
                public void onSelect(String path) {
                    if(path!=null){
                        // Both .srt and .vtt files are passed with the SUBRIP type; any other
                        // extension shows a message.
                        if(path.endsWith(".srt") || path.endsWith(".vtt")){
                        videoPlayer.setCaptionsFromPath(path, CaptionsView.CMime.SUBRIP, "");
                    } else {
                            Toast.makeText(getBaseContext(),getString(R.string.srt_vtt_only_sub),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            chooser.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final VideoSourcesEvent event){
        for(VideoSource v : event.sources){
                if(!videoSources.contains(v)){
                    if(videoSources.size()>0){
                        videoSources.add(1,v);
                    } else {
                        videoSources.add(v);
                    }
                }
            }
        if(videoPlayer.getSource()==null){
            videoPlayer.setSource(Uri.parse(event.sources.get(0).url));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourceEvent event){
        try {
            if (!videoSources.contains(event.sources.get(0))) {
                try {
                    if (videoSources.size() > 0) {
                        videoSources.add(1, event.sources.get(0));
                    } else {
                        videoSources.add(event.sources.get(0));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    videoSources.add(event.sources.get(0));
                }
            }
            if(videoPlayer.getSource()==null){
                videoPlayer.setSource(Uri.parse(event.sources.get(0).url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSource event){
        try {
            if (videoSources.size() > 0) {
                videoSources.add(1, event);
            } else {
                videoSources.add(event);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                videoSources.add(event);
            }catch (Exception ee){
                ee.printStackTrace();
                return;
            }
        }
        try {
            if (videoPlayer.getSource() == null) {
                videoPlayer.setSource(Uri.parse(event.url));
            }
        }catch (Exception eee){
            eee.printStackTrace();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvent event){
        if(event.action == PlayerEvent.ACTION.EPISODE_FAILED){
            episodeFailed = true;
        }
    }

    /**
     * Ignores requests within 3 s of the last accepted one. With captions on it searches again: a
     * series by the one-based episode number, a movie by itself, using the IMDb id when it is
     * longer than 3 characters and the movie id otherwise.
     */
    private void reloadCaptions(){
        if(!captionsReloading){
            captionsReloading = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    captionsReloading = false;
                }
            },3000);
        if(App.getInstance().prefs.getBoolean("captions",true)){
            Toast.makeText(getBaseContext(),getString(R.string.captions_label_reloading),Toast.LENGTH_SHORT).show();
            if(movie.isSeries()){
                if(movie.getImdbId()!=null && movie.getImdbId().length()>3){
                    App.getInstance().searchSubtitles(movie.getImdbId(),movie.getSeason(),(episodeIndex+1)+"",movie.getTitle());
                } else {
                    App.getInstance().searchSubtitles(movie.getId(),movie.getSeason(),(episodeIndex+1)+"",movie.getTitle());
                }
            } else {
                if(movie.getImdbId()!=null && movie.getImdbId().length()>3){
                    App.getInstance().searchSubtitlesForMovie(movie,movie.getImdbId(),movie.getTitle());
                } else {
                    App.getInstance().searchSubtitlesForMovie(movie,movie.getId(),movie.getTitle());
                }
            }
        } else {
            Toast.makeText(getBaseContext(),getString(R.string.captions_message_turn_off),Toast.LENGTH_SHORT).show();
        }
    }
    }

    /**
     * Results posted by loadPlayerSources and handled by the matching onMessageEvent: SUCCESS
     * after a playlist script result, ERROR when the first endpoint request fails.
     */
    public enum RESULT_PLAYER_EVENT {
        SUCCESS,
        ERROR
    }
}
