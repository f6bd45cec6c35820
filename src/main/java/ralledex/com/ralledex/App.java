package ralledex.com.ralledex;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.uwetrottmann.trakt5.TraktV2;
import db.DatabaseManager;
import ralledex.com.ralledex.helpers.LocaleHelper;
import ralledex.com.ralledex.models.ChannelEntry;
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.ChannelTv;
import ralledex.com.ralledex.models.Download_;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.ServerItem;
import ralledex.com.ralledex.models.Subtitle;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.services.SubWebServerService;
import ralledex.com.ralledex.tv.StreamResolver;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import org.greenrobot.eventbus.EventBus;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;
import ralledex.com.ralledex.events.MovieEvent;
import ralledex.com.ralledex.helpers.CastAction;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import com.uwetrottmann.trakt5.entities.SearchResult;
import com.uwetrottmann.trakt5.entities.SyncEpisode;
import com.uwetrottmann.trakt5.entities.SyncItems;
import com.uwetrottmann.trakt5.entities.SyncMovie;
import com.uwetrottmann.trakt5.entities.SyncResponse;
import com.uwetrottmann.trakt5.entities.SyncShow;
import com.uwetrottmann.trakt5.enums.Extended;
import com.uwetrottmann.trakt5.enums.IdType;
import com.uwetrottmann.trakt5.enums.Type;
import ralledex.com.ralledex.sub_utils.SrtParser;
import ralledex.com.ralledex.sub_utils.SubtitleData;
import ralledex.com.ralledex.sub_utils.SubtitleHelper;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.threeten.bp.OffsetDateTime;
import retrofit2.Call;
import com.uwetrottmann.trakt5.entities.Episode;
import com.uwetrottmann.trakt5.entities.EpisodeCheckin;
import com.uwetrottmann.trakt5.entities.MovieCheckin;
import com.uwetrottmann.trakt5.entities.ShareSettings;
import ralledex.com.ralledex.helpers.Constants;
import ralledex.com.ralledex.models.TraktItem;
import java.util.UUID;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.android.volley.toolbox.JsonObjectRequest;
import ralledex.com.ralledex.models.Anime;
import ralledex.com.ralledex.models.PreferenceEntry;
import ralledex.com.ralledex.models.PreferencesModel;
import ralledex.com.ralledex.models.TVSchedule;
import ralledex.com.ralledex.models.Wwe;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URI;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import ralledex.com.ralledex.activities.ExpandedCastControlsActivity;
import ralledex.com.ralledex.events.SystemEvent;
import ralledex.com.ralledex.models.Cartoon;
import ralledex.com.ralledex.tv.Constant;
import java.text.DecimalFormat;
import android.webkit.ValueCallback;
import com.android.volley.AuthFailureError;
import ralledex.com.ralledex.events.SourceEvent;
import ralledex.com.ralledex.events.SourcesFoundEvent;
import ralledex.com.ralledex.events.VideoSourcesEvent;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang3.StringEscapeUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class App extends MultiDexApplication {

    public static String fallbackUrl = "";
    private static App mInstance;

    public static ArrayList<VideoSource> videoSources = new ArrayList<VideoSource>();
    public static ArrayList<VideoSource> videoSourceList = new ArrayList<VideoSource>();
    public static final String TAG = App.class.getSimpleName();
    private RequestQueue mRequestQueue;
    public String secureToken ="";
    public static String secureBase ="";
    public static String secureKey ="";


    public static enum APP_EVENT_DOWNLOAD { NEW_DOWNLOAD_STARTED, NEW_NOTIFICATION};

    public boolean webViewFailed = false;
    public static XWalkView primaryWebView, secondaryWebView, embedWebView, scriptWebView;
    IntentFilter intf = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                checkDownloadStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(APP_EVENT_DOWNLOAD.NEW_DOWNLOAD_STARTED);
        }
    };

    public SharedPreferences prefs;
    public TraktV2 traktClient;

    @Override
    protected void attachBaseContext(Context base) {
        if (prefs == null) {
            prefs = base.getSharedPreferences("ralledex.com.ralledex", MODE_PRIVATE);
        }
        int selectedLang = prefs.getInt("app_lang_index", 0);
        if (selectedLang == 0) {
            String lang = Locale.getDefault().getLanguage();
            super.attachBaseContext(LocaleHelper.setLocale(base, lang));
        } else {
            String lang = subtitleLanguages[selectedLang];
            super.attachBaseContext(LocaleHelper.setLocale(base, lang));
        }
    }

    public static ArrayList<ChannelGroup> pendingItems = new ArrayList<>();


    public static int requestTimeoutMs = 30000;
    Handler handler = new Handler();
    public static boolean busy = false;

    public static String tmdbImageBaseUrl = "";
    public static String backupFileName = "BACKUP";
    public static String backupFolderName = "FREEFLIX_DATA";
    public static String configBaseUrl = "";

    public String[] subtitleLanguages = {"none", "ar", "en",  "es",  "fr", "pt_BR", "de", "fil", "ru", "tr", "pt"};

    public static String autoIptvUrl = "";
    public static int maxRetries = 8;
    public static int adInterstitialTimeout = 10 * 60 * 1000;
    public static boolean amazonDevice = false;
    public static boolean androidTvDevice = false;
    public static int hideControlsDuration = 6;
    public static String tmdbApiKey = "";
    public static String tvScheduleUrl = "";
    public static boolean dataSaverEnabled = false;


    CountDownTimer expiryTimer;
    public static int pendingCount = 0;

    public static int adDelayMs = 1500000;

    public static String dopewareLabel = "";
    public static String flenixBaseUrl = "";
    public static String dopewareBase = "";

    public static String rdClientId = "";
    public static String realDebridSecret = "";

    public static String logoCastUrl = "";
    public DownloadManager downloadManager;

    String extractDir = "";

    public static String serverPort = "8088";
    public static int maxParallelRequests = 6;
    /** The screens show an interstitial when Random.nextInt(threadPoolSize) draws 1: one time in 4. */
    public static int threadPoolSize = 4;
    public static String appVersionLabel = "freeflix hq v1";
    public static String yesmoviesTokenUrl = "https://yesmovies.to/ajax/movie_token?";
    public static String yesmoviesSourcesUrl = "https://yesmovies.to/ajax/movie_sources/";
    public static String yesmoviesEmbedUrl = "https://yesmovies.to/ajax/movie_embed/";
    public static String kissanimeUrl = "https://kissanime.ac";

    Activity currentActivity;
    ChannelTv currentChannel;
    Runnable pendingRunnable;
    int movieIndex;
    public boolean isLoading = false;
    boolean rdLoading = false;
    boolean castLoading = false;
    public String ajaxToken = "";
    String subtitleQuery = "";
    boolean channelLoading = false;
    boolean channelLoaded = false;
    Movie selectedMovie = null;
    int selectedServer = -1;
    String pendingUrl = "";
    String pendingTitle = "";
    boolean sourcesLoading = false;
    boolean sourcesLoaded = false;

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(downloadCompleteReceiver, intf);


        mInstance = this;
        EventBus.getDefault().register(this);

        dopewareLabel = getString(R.string.dopeware_com);
        dopewareBase = getString(R.string.dopeware_com);
        flenixBaseUrl = getString(R.string.freeflix_net);
        autoIptvUrl = getString(R.string.iptv_link);
        secureBase = getString(R.string.freeflix_secure);
        secureKey = getString(R.string.freeflix_secure);
        secureToken = getString(R.string.freeflix_secure);
        configBaseUrl = getString(R.string.dopeware_com);
        tmdbApiKey = getString(R.string.tmdb_apikey);
        tvScheduleUrl =   getString(R.string.tv_sch_path);

        baseUrl = getString(R.string.flx_jaxa);


        logoCastUrl = dopewareBase +  getString(R.string.logo_cast_url);

        realDebridSecret =  getInstance().prefs.getString("rd_s", "");
        rdClientId = getInstance().prefs.getString("rd_c", "");

        imdbStreamHost = "http://203.0.113.10/home/movies28/";
        tvStreamHost = "http://203.0.113.10/home/tv28/";

        fallbackUrl = getString(R.string.foo_lnk);
        ajaxToken = getInstance().prefs.getString("flix_token", "");
        logIn();
        updateDatabase(false);
        loadTmdbConfig();
        loadServerList();
        startRdExpiryTimer();
        loadRemoteConfig();

        Random rnd = new Random();

        if(rnd.nextInt(10) == 5 )
        {
            addRequestsEnabled = true;
        }

        subtitles = new ArrayList<Subtitle>();
        prefs = getSharedPreferences("ralledex.com.ralledex", MODE_PRIVATE);

        dataSaverEnabled = getInstance().prefs.getBoolean(getString(R.string.lutihnahrpo) , false);
        try {
            extractDir = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/subs/";
            File directory = new File(extractDir);

            if (!directory.exists()) {
                directory.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AndroidThreeTen.init(this);
            traktClient = new TraktV2(getString(R.string.trakt_client_id));
            traktClient.accessToken(getInstance().prefs.getString("trakt_access_token", ""));
            traktClient.apiKey(getString(R.string.trakt_client_id));
            traktClient.refreshToken(getInstance().prefs.getString("trakt_refresh_token", ""));
        } catch (Exception e) {

            e.printStackTrace();
        }

        if (getInstance().prefs.getString("default_download_folder", null) == null) {
            downloadFolder = Environment.getExternalStorageDirectory() + "/BOXIPTV_Downloads/";
            getInstance().prefs.edit().putString("default_download_folder", downloadFolder).apply();
        } else {
            downloadFolder = getInstance().prefs.getString("default_download_folder", Environment.getExternalStorageDirectory() + "/BOXIPTV_Downloads/");
        }
        dbHelper = new DatabaseManager(this);

        Intent i= new Intent(getBaseContext(), SubWebServerService.class);
        try {
            startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            int launchCount = getInstance().prefs.getInt("launch_count_app", 0);


            if (!getInstance().prefs.getBoolean("user_registered", false) && launchCount > 0) {

                getInstance().prefs.edit().putBoolean("user_registered", true).apply();
                registerDevice();
            }

            launchCount++;
            getInstance().prefs.edit().putInt("launch_count_app", launchCount).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }


        amazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        androidTvDevice = isAndroidTv();


        if (getInstance().prefs.getBoolean("an_ther_fi_str",  true)) {
            getInstance().prefs.edit().putBoolean("an_ther_fi_str", false).apply();
            getInstance().prefs.edit().putString("server", "5").apply();
            getInstance().prefs.edit().putString("default_server", "5").apply();
            getInstance().prefs.edit().putString("default_series_server", "10").apply();
        }

        getInstance().prefs.edit().putBoolean("change_player_tv", false).apply();

        if (getInstance().prefs.getBoolean("is_first_start_v3", true)) {

            getInstance().prefs.edit().putBoolean("change_player", false).apply();
            getInstance().prefs.edit().putBoolean("is_first_start_v3", false).apply();


        }


        try {
            primaryWebView = new XWalkView(this);
            primaryWebView.getSettings().setAllowFileAccessFromFileURLs(true);
            primaryWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            primaryWebView.getSettings().setAllowContentAccess(true);
            primaryWebView.getSettings().setJavaScriptEnabled(true);
            primaryWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            primaryWebView.setResourceClient(new FlixResourceClient(primaryWebView));


            secondaryWebView = new XWalkView(this);
            secondaryWebView.getSettings().setAllowFileAccessFromFileURLs(true);
            secondaryWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            secondaryWebView.getSettings().setAllowContentAccess(true);
            secondaryWebView.getSettings().setJavaScriptEnabled(true);
            secondaryWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            secondaryWebView.setResourceClient(new SceneResourceClient(secondaryWebView));



            embedWebView = new XWalkView(this);
            embedWebView.getSettings().setAllowFileAccessFromFileURLs(true);
            embedWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            embedWebView.getSettings().setAllowContentAccess(true);
            embedWebView.getSettings().setJavaScriptEnabled(true);
            embedWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            embedWebView.setResourceClient(new LinkScrapeClient(embedWebView));

            scriptWebView = new XWalkView(this);
            scriptWebView.getSettings().setAllowFileAccessFromFileURLs(true);
            scriptWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            scriptWebView.getSettings().setAllowContentAccess(true);
            scriptWebView.getSettings().setJavaScriptEnabled(true);
            scriptWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            scriptWebView.setResourceClient(new PageLoadClient(scriptWebView));
            scriptWebView.loadUrl("https://subscene.com " );


        } catch (Exception e) {
            e.printStackTrace();

            webViewFailed = true;
        }


    }


    public boolean isAndroidTv() {

        try {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {

                androidTvDevice = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidTvDevice;

    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {

            mRequestQueue = Volley.newRequestQueue(this.getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);

    }


    public ArrayList<Subtitle> subtitles;
    public static int fmoviesMode = 2;
    public static String cartoonHdAjaxUrl ="https://cartoonhd.global/ajax";
    public static String flixanityAjaxUrl ="https://flixanity.mobi/ajax";
    public static String baseUrl = "";
    public static String tnEmbedsPath ="tnembeds.php";
    public static String flixEmbedScript ="gonlflhyad.php";
    public static String episodeEmbedAction ="getEpisodeEmb";
    public static String movieEmbedAction ="getMovieEmb";
    public static String castImageUrl = "";
    public static String castTitle = "";
    public static String imdbStreamHostTv;
    public static String imdbStreamHost;
    public static String tvStreamHost;
    public static boolean animeServerMode = false;
    public static boolean externalPlayerOpened = false;
    public static String openloadStreamId = "DtsBlkVFQx";
    public static int imdbStreamActive = 0;
    public static String downloadFolder = "";

    public static ArrayList<ChannelEntry> fetchedEpisodes = new ArrayList<>();


    Movie currentMovie2;


    public static long downloadId = -1L;

    public static boolean addRequestsEnabled = false;
    String downloadTitle = "";
    public void downloadMovie(Activity activity, final Uri originalUrl, String movieName, final String thumb){



        if(getInstance().prefs.getBoolean("parental_control", false))
        {
            Toast.makeText(getBaseContext(), getString(R.string.parental_control_is_on_dl), Toast.LENGTH_LONG).show();
            return;
        }

        downloadId = -1;



        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionCheck == PackageManager.PERMISSION_DENIED){
            Toast.makeText(getBaseContext(), "Please grant Permission and retry", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1000);
        } else if (getInstance().prefs.getBoolean("use_external_download_manager", false)
                && getInstance().prefs.getBoolean("external_download_manager_set", false)) {

            try {
                Uri uri = originalUrl;
                Intent intent = new Intent(Intent.ACTION_VIEW);

                String packageId = getInstance().prefs.getString("external_download_manager_package_id", "com.mxtech.videoplayer.ad");
                intent.setPackage(packageId);
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
        {

            getInstance().prefs.edit().putString("temp_dl_name_local", movieName).apply();

            {



                String revisedName = movieName.replaceAll("[()|?*<\":>+\\[\\]/']", ".").replace(" ", ".");
                revisedName = revisedName.replace("__", ".");
                final Download_ download_ = new Download_();
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                final File newFile = new File(downloadFolder + revisedName + ".mp4");
                if (newFile.exists()) {
                    final String dateStr = "" + System.currentTimeMillis();

                    getInstance().prefs.edit().putString("temp_dl_name", revisedName + dateStr).apply();
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("Duplicate Download");
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    alertDialog.setMessage("This movie has already been or is being downloaded. Should we download again?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES DOWNLOAD AGAIN",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String dateStr = "" + System.currentTimeMillis();
                                    String origTitle = getInstance().prefs.getString("temp_dl_name_local", dateStr);
                                    String savedName = getInstance().prefs.getString("temp_dl_name", dateStr);
                                    if (savedName == "") {
                                        savedName = dateStr;
                                    }

                                    DownloadManager.Request request = new DownloadManager.Request(originalUrl);
                                    request.setTitle(origTitle);
                                    request.setDescription(downloadFolder + savedName + ".mp4");
                                    request.setDestinationUri(Uri.fromFile(new File(downloadFolder + savedName + ".mp4")));

                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    long downloadReference = App.this.downloadManager.enqueue(request);

                                    download_.setFileName(origTitle);
                                    download_.setDate(dateStr);
                                    download_.setDownloadId("" + downloadReference);
                                    download_.setPath(downloadFolder + savedName + ".mp4");
                                    download_.setThumbImage(thumb);
                                    download_.setStatus("0");
                                    getInstance().dbHelper.addDownload(download_);

                                    getInstance().prefs.edit().remove("temp_dl_name_local").apply();
                                    getInstance().prefs.edit().remove("temp_dl_name").apply();
                                    EventBus.getDefault().postSticky(APP_EVENT_DOWNLOAD.NEW_DOWNLOAD_STARTED);
                                    Toast.makeText(getBaseContext(), "Download started", Toast.LENGTH_LONG).show();
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                            "CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } else {
                    DownloadManager.Request request = new DownloadManager.Request(originalUrl);
                    request.setTitle(movieName);
                    request.setDescription(downloadFolder + revisedName + ".mp4");
                    request.setDestinationUri(Uri.fromFile(new File(downloadFolder + revisedName + ".mp4")));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadId = downloadManager.enqueue(request);
                    download_.setFileName(movieName);
                    String dateStr = "" + System.currentTimeMillis();
                    download_.setDate(dateStr);
                    download_.setDownloadId(downloadId + "");
                    download_.setPath(downloadFolder + revisedName + ".mp4");
                    download_.setThumbImage(thumb);
                    download_.setStatus("0");
                    getInstance().dbHelper.addDownload(download_);
                    EventBus.getDefault().postSticky(APP_EVENT_DOWNLOAD.NEW_DOWNLOAD_STARTED);
                    Toast.makeText(getBaseContext(), "Download started", Toast.LENGTH_LONG).show();
                }
            }


        }
    }

    public DatabaseManager dbHelper;
    public int getActiveDownloadCount() {



        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        int download_cnt = 0;
        ArrayList<Download_> downloadArrayList;
        downloadArrayList = dbHelper.getDownloads();
        for( Download_ download : downloadArrayList){
            DownloadManager.Query c = new DownloadManager.Query();
            if(c != null)
            {
                try {
                    c.setFilterById(Long.parseLong(download.getDownloadId()));
                    Cursor cursor = mgr.query(c);
                    if(cursor.moveToFirst()){
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);
                        if(status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_RUNNING) {
                            download_cnt ++;
                        }
                    }
                    cursor.close();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return download_cnt;
    }

    public static ArrayList<ChannelTv> channelList = new ArrayList<>();

    public static ArrayList<ServerItem> favoriteList = new ArrayList<>();
    public static ArrayList<ServerItem> altIptvServers = new ArrayList<>();

    public void reportMovie(Movie movie) {
        try {
            String requestPath = flenixBaseUrl + getString(R.string.link_add_nsfk) + Uri.encode(movie.getTitle()) + "&id=" + movie.getId();
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    requestPath,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Toast.makeText(getBaseContext(), getString(R.string.movie_flagged), Toast.LENGTH_SHORT).show();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getBaseContext(), getString(R.string.error_occured_please_retry), Toast.LENGTH_SHORT).show();
                        }
                    });
            App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_Update_versionShowHot_NSFK");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as AltStreamLinkTask, with the suffix fetched by fetchChannelSuffix.
     */
    private class ChannelFetchTask extends AsyncTask<String, Void, String> {

        private final ChannelTv channel = App.this.currentChannel;

        @Override
        protected String doInBackground(String... chat) {
            return decodeSuffix(chat);
        }

        @Override
        protected void onPostExecute(String param) {
            appendResult(param);
        }

        protected String decodeSuffix(String[] chat){
            return StreamResolver.fetchChannelSuffix(chat[0]);
        }

        protected void appendResult(String param) {
            super.onPostExecute(param);

            if (param == null || param.length() == 0) {
                return;
            }

            castChannelWithSuffix(channel, param);
        }

    }

    /**
     * Fetches a suffix in the background, then on the main thread appends it to the url of the
     * channel that was current when the task was created, and casts that channel.
     */
    private class AltStreamLinkTask extends AsyncTask<String, Void, String> {

        private final ChannelTv channel = App.this.currentChannel;

        @Override
        protected String doInBackground(String... chat) {
            return decodeAppend(chat);
        }

        @Override
        protected void onPostExecute(String param) {
            appendResult(param);
        }

        protected String decodeAppend(String[] chat) {
            return StreamResolver.fetchAltSuffix(chat[0]);
        }

        protected void appendResult(String param) {
            super.onPostExecute(param);

            // A null or empty result casts nothing, and the activity playChannel got is still
            // finished by its own timer.
            if (param == null || param.length() == 0) {
                return;
            }

            castChannelWithSuffix(channel, param);
        }

    }

    /**
     * Same flow as AltStreamLinkTask, with the suffix fetched by fetchBackupSuffix.
     */
    private class BackupStreamLinkTask extends AsyncTask<String, Void, String> {

        private final ChannelTv channel = App.this.currentChannel;

        @Override
        protected String doInBackground(String... chat) {
            return decodeAlt(chat);
        }

        @Override
        protected void onPostExecute(String param) {
            appendResult(param);
        }

        protected String decodeAlt(String[] chat){
            return StreamResolver.fetchBackupSuffix(chat[0]);
        }

        protected void appendResult(String param) {
            super.onPostExecute(param);

            if (param == null || param.length() == 0) {
                return;
            }

            castChannelWithSuffix(channel, param);
        }

    }

    class PageLoadClient extends XWalkResourceClient {
        public PageLoadClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
        }
    }

    public static Map<String, String> headerCache = new HashMap<String, String>();


    public static ArrayList<String> recentSearches = new ArrayList<>();
    public static String backendServer = "";
    // Host of the catalogue's poster images (answered by the stand-in server on this machine)
    public static String imageServer = "http://images.ralledex.test";
    public static String subUserAgent = "freeflix hq v1";
    public boolean subtitleServed = false;
    public void addMovieView(Movie movie) {
        if (addRequestsEnabled) {
            try {
                String url = backendServer + "/api_v2/code/main/add_view_android.php?server=" + movie.getServer() + "&id=" + movie.getId();
                if (movie.usesDefaultServer()) {
                    url = backendServer + "/api_v2/code/main/add_view_android.php?server=-1&id=" + movie.getId();
                }
                StringRequest stringRequest = new StringRequest(0, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse( String response) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse( VolleyError error) {

                            }
                        });
                App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_Update_versionShowHot_ADDVIEW");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void downloadSubtitle(final String fileURL, final String subFileName, final Subtitle sub, final String movie_title) {
        if (sub.type == Subtitle.SUB_TYPE.SUBSCENE) {
            downloadSubtitle(sub);
        } else{
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] os){
                    return downloadInBackground((String[])os);
                }

                final String downloadInBackground(String... params){
                    try {

                        downloadSubtitleFile(fileURL, subFileName, sub, movie_title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            }.execute(new String[]{""});
    }}
    public boolean downloadSubtitleFile(final String fileURL, final String subFileName, final Subtitle sub, String movie_title) throws IOException {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getBaseContext(), "Storage Permissions needed to Download Subtitles", Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        String full_sub_file = extractDir + sub.fileName;
        if (sub.type == Subtitle.SUB_TYPE.SUBSCENE){
            try{

                full_sub_file = extractDir + sub.fileName.replace(" ", "."   ) + ".srt";

            } catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }

        if (!isInsideDir(extractDir, full_sub_file)) {
            return false;
        }

        File file_sub = new File(full_sub_file);
        if (file_sub.exists()){
            CastAction castAction = new CastAction();
            castAction.filePath = full_sub_file;
            castAction.subtitle = sub;
            castAction.title = movie_title;
            castAction.action = CastAction.Action.SERVE_SUB;
            castAction.encoding = sub.encoding;
            EventBus.getDefault().post(castAction);
            subtitleServed = true;
            return true;
        }
        URL url = new URL(fileURL);
        HttpURLConnection httpConn;
        int responseCode;
        try {
            httpConn = (HttpURLConnection) url.openConnection();
            responseCode = httpConn.getResponseCode();
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String saveFilePath;
            String fileName = "";
            String disposition = httpConn.getHeaderField("Content-Disposition");
            httpConn.getContentType();
            httpConn.getContentLength();

            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                if (index > 0) {
                    fileName = disposition.substring(index + 10,
                            disposition.length() - 1);
                }
            } else {
                // extracts file name from URL
                fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1,
                        fileURL.length());
            }

            // opens input stream from the HTTP connection
            InputStream inputStream = httpConn.getInputStream();
            saveFilePath =   extractDir + fileName;
            if (saveFilePath.endsWith(".zi")){
                saveFilePath += "p";
            }
            if (!isInsideDir(extractDir, saveFilePath)) {
                inputStream.close();
                httpConn.disconnect();
                return false;
            }
            // opens an output stream to save into file
            FileOutputStream outputStream = new FileOutputStream(saveFilePath);

            int bytesRead = -1;
            byte[] buffer = new byte[4096];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.close();
            inputStream.close();

            System.out.println("File downloaded");
            httpConn.disconnect();
            if (sub.type == Subtitle.SUB_TYPE.SUBSCENE) {
                unzipSubtitle(saveFilePath, full_sub_file, sub);
            } else{
                gunzipSubtitle(saveFilePath, full_sub_file, sub);
            }
            return true;
        } else {
            httpConn.disconnect();
            return false;
        }

    }
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        File base = new File(baseDir == null || baseDir.isEmpty() ? "." : baseDir).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return new File(path).getCanonicalFile().getPath().startsWith(basePath);
    }

    String parseToken(String xml2) {
        String token = "";
        Elements struct_s = Jsoup.parse(xml2).select("member");
        for (Element data : struct_s) {
            try {
                Element elName = data.select("name").first();
                if (elName.text().equals("token")) {
                    Element elValue = data.select("string").first();
                    String link2 = elValue.text();
                    if (link2 != null && link2.length() > 3) {
                        App.getInstance().prefs.edit().putString("opensub_token", link2).apply();
                        token = link2;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    void logIn(){
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] os){
                return performLogin((String[])os);
            }

            final String performLogin(String...params){
                String URL = "https://api.opensubtitles.org:443/xml-rpc";
                String payload = "<methodCall> <methodName>LogIn</methodName><params><param><value><string></string></value></param><param><value><string></string></value></param><param><value><string></string></value></param><param><value><string>" + App.subUserAgent + "</string></value></param></params></methodCall>";
                try {
                    String response = App.postRequest(URL, payload, getApplicationContext());
                    parseToken(response);
                } catch (Exception ex){
                    ex.printStackTrace();
                    return "";
                }
                return "Success";
            }
        }.execute(new String[]{""});
    }

    public void searchSubtitles(String query, String seasonNumber, String episode, String movie_title){
        seasonNumber = seasonNumber.trim();
        subtitles.clear();
        isLoading = false;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] os){
                return searchInBackground((String[]) os);
            }

            final String searchInBackground(String... params){
                int cnt = 0;
                String query = params[0];
                String query_payload = "";
                if (query.startsWith("tt")){
                    query_payload = "<member><name>imdbid</name><value><string>" + query.replace("tt", "") + "</string></value></member>";
                } else {
                    query_payload = "<member><name>query</name><value><string>" + TextUtils.htmlEncode(query) + "</string></value></member>";
                }
                String season = "<member><name>season</name><value><string>" + params[1] + "</string></value></member>";
                String episode = "<member><name>episode</name><value><string>" + params[2] + "</string></value></member>";
                Set<String> default_set = new HashSet<String>();
                default_set.add("eng--English");

                Set<String> set = App.getInstance().prefs.getStringSet("prefs_sub_lang_set", default_set);
                String lang_code = "";
                for (String ssii: set){
                    String tmp = ssii;
                    try{
                        ssii = ssii.split("--")[0];
                    } catch (Exception e){
                        e.printStackTrace();
                        ssii = tmp;
                    }
                    if (lang_code.length() > 0) {
                        lang_code = lang_code + "," + ssii;
                    } else {
                        lang_code = ssii;
                    } 
                }
                
                String URL = "http://api.opensubtitles.org:80/xml-rpc";
                String payload = "<methodCall>\n" +
                        "   <methodName>SearchSubtitles</methodName>\n" +
                        "      <params>\n" +
                        "        <param>\n" +
                        "            <value><string>" + App.getInstance().prefs.getString("opensub_token", "") +"</string></value>\n" +
                        "            </param>\n" +
                        "            <param>\n" +
                        "            <value>\n" +
                        "                <array>\n" +
                        "                <data>\n" +
                        "                <value>\n" +
                        "                <struct>\n" +
                        "                    <member>\n" +
                        "                    <name>sublanguageid</name>\n" +
                        "                    <value><string>"+ lang_code +"</string>\n" +
                        "                    </value>\n" +
                        "                    </member>\n" + "\n" +
                        "                    <member>\n" +
                        "                    <name>SubFormat</name>\n" +
                        "                    <value><string></string>\n" +
                        "                    </value>\n" +
                        "                    </member>\n" + "\n" + query_payload + "\n" + season + "\n" + episode + "\n\n" +

                        "                    <member>\n" +
                        "                    </member>\n" +
                        "                </struct>\n" +
                        "                </value>\n" +
                        "                </data>\n" +
                        "                </array>\n" +
                        "            </value>\n" +
                        "            </param>\n" +
                        "      </params>\n" +
                        "</methodCall>";
                try {
                    String response = App.postRequest(URL, payload, getApplicationContext());
                    
                    if (response.contains("401 Unauthorized")) {
                        return "";
                    } else {
                        // an expired session answers with a token field: log in again and repeat the search
                        if (response.contains("<name>token</name>") && !response.contains("414 Unknown User Agent") && !response.contains("414")) {
                            logIn();
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e){
                                e.printStackTrace();
                            }
                            searchSubtitlesForMovie(null, query, movie_title);
                            return "";
                        }
                    }
                    Document doc_tmp = Jsoup.parse(response);
                    Elements struct_s_tmp = doc_tmp.select("array");
                    if (struct_s_tmp == null) {
                        return "";
                    }

                    Element arr_tmp = struct_s_tmp.first();
                    if (arr_tmp == null) {
                        return "";
                    }
                    
                    for (Element struct : arr_tmp.select("struct")) {
                        Subtitle sub = new Subtitle();
                        
                        Elements members = struct.select("member");
                        if (members.size() < 5) {
                            continue;
                        }
                        for (Element member : members) {
                            Element elName = member.select("name").first();
                            if (elName.text().equals("SubFileName")) {
                                Element elValue = member.select("string").first();
                                String link = elValue.text();
                                if (link != null) {
                                    if (link.length() > 3 && link.contains("srt")){
                                        sub.fileName = link;
                                    }

                                }
                            }

                            if (elName.text().equals("LanguageName")) {
                                Element elValue = member.select("string").first();
                                String link = elValue.text();
                                if (link != null) {
                                    if (link.length() > 0){
                                        sub.language = link;
                                    }

                                }
                            }

                            if (elName.text().equals("SubEncoding")) {
                                Element elValue = member.select("string").first();
                                String link = elValue.text();
                                if (link != null) {
                                    if (link.length() > 3){
                                        sub.encoding = link;
                                    }

                                }
                            }

                            if (elName.text().equals("SubDownloadLink")) {
                                Element elValue = member.select("string").first();
                                String link = elValue.text();
                                if (link != null) {
                                    if (link.length() > 3){
                                        sub.downloadLink = link;
                                    }

                                }
                            }

                            if (sub.downloadLink != null && sub.downloadLink.length() > 5 && sub.fileName !=null && sub.language != null && sub.encoding != null){
                                sub.localPath = extractDir + sub.fileName;
                                
                                cnt++;
                                if (cnt > 1) {
                                    if (!sub.fileName.contains("trailer") && !sub.fileName.contains("Trailer")) {
                                        if (!subtitles.contains(sub)) {
                                            subtitles.add(sub);
                                            
                                            // the first match found is downloaded right away
                                            if (subtitles.size() == 1) {
                                                try{
                                                    extractDir = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/subs/";
                                                    File dir_ = new File(extractDir);
                                                    if (!dir_.exists()){
                                                        dir_.mkdir();
                                                    }
                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                
                                                try {
                                                    downloadSubtitleFile(sub.downloadLink, sub.fileName, sub, movie_title);
                                                    isLoading = true;
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    isLoading = false;
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            if (subtitles.size() > 30){
                                return "";
                            }
                        }
                    }

                } catch (IOException ex){
                    ex.printStackTrace();
                    return "";
                }
                return "Success";
            }
        }.execute(new String[]{query, seasonNumber, episode});

    }

    public void searchSubtitlesForMovie(final Movie movie_, String query, final String movie_title){

        subtitles.clear();
        isLoading = false;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] os){
                return searchInBackground((String[]) os);
            }
            @Override
            protected void onPostExecute(Object o){
                handleResult((String) o);
            }

            final String searchInBackground(String... params){
                int cnt = 0;
                String query = params[0];
                String query_payload = "";
                if (query.startsWith("tt")){
                    query_payload = "<member><name>imdbid</name><value><string>" + query.replace("tt", "") + "</string></value></member>";
                } else {
                    query_payload = "<member><name>query</name><value><string>" + TextUtils.htmlEncode(query) + "</string></value></member>";
                }
                Set<String> default_set = new HashSet<String>();
                default_set.add("eng--English");

                Set<String> set = App.getInstance().prefs.getStringSet("prefs_sub_lang_set", default_set);
                String lang_code = "";
                for (String ssii: set){
                    String tmp = ssii;
                    try{
                        ssii = ssii.split("--")[0];
                    } catch (Exception e){
                        e.printStackTrace();
                        ssii = tmp;
                    }
                    if (lang_code.length() > 0) {
                        lang_code = lang_code + "," + ssii;
                    } else {
                        lang_code = ssii;
                    }
                }

                String URL = "http://api.opensubtitles.org:80/xml-rpc";
                String payload = "<methodCall>\n" +
                        "   <methodName>SearchSubtitles</methodName>\n" +
                        "      <params>\n" +
                        "        <param>\n" +
                        "            <value><string>" + App.getInstance().prefs.getString("opensub_token", "") +"</string></value>\n" +
                        "            </param>\n" +
                        "            <param>\n" +
                        "            <value>\n" +
                        "                <array>\n" +
                        "                <data>\n" +
                        "                <value>\n" +
                        "                <struct>\n" +
                        "                    <member>\n" +
                        "                    <name>sublanguageid</name>\n" +
                        "                    <value><string>"+ lang_code +"</string>\n" +
                        "                    </value>\n" +
                        "                    </member>\n" + "\n" +
                        "                    <member>\n" +
                        "                    <name>SubFormat</name>\n" +
                        "                    <value><string></string>\n" +
                        "                    </value>\n" +
                        "                    </member>\n" + "\n" + query_payload + "\n" +

                        "                    <member>\n" +
                        "                    </member>\n" +
                        "                </struct>\n" +
                        "                </value>\n" +
                        "                </data>\n" +
                        "                </array>\n" +
                        "            </value>\n" +
                        "            </param>\n" +
                        "      </params>\n" +
                        "</methodCall>";
                try {
                    String response = App.postRequest(URL, payload, getApplicationContext());


                    if (response.contains("401 Unauthorized") || response == null) {
                        MovieEvent movieEvent = new MovieEvent();
                        movieEvent.movie = movie_;
                        EventBus.getDefault().post(movieEvent);
                        return "";
                    } else {
                        // an expired session answers with a token field: log in again and repeat the search
                        if (response.contains("<name>token</name>") && !response.contains("414 Unknown User Agent") && !response.contains("414")) {
                            logIn();
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e){
                                e.printStackTrace();
                            }
                            searchSubtitlesForMovie(movie_, query, movie_title);
                            return "";
                        }
                    }
                    Document doc_tmp = Jsoup.parse(response);
                    Elements struct_s_tmp = doc_tmp.select("array");
                    if (struct_s_tmp == null) {
                        return "";
                    }

                    Element arr_tmp = struct_s_tmp.first();
                    if (arr_tmp == null) {
                        return "";
                    }

                    for (Element struct : arr_tmp.select("struct")) {
                        Subtitle sub = new Subtitle();

                        Elements members = struct.select("member");
                        if (members.size() < 5) {
                            continue;
                        }
                        for (Element member : members) {
                            Element elName = member.select("name").first();
                            if (elName.text().equals("SubFileName")) {
                                Element elValue = member.select("string").first();
                                String link = elValue.text();
                                if (link != null) {
                                    if (link.length() > 3 && link.contains("srt")){
                                        sub.fileName = link;
                                    }

                                }
                            }

                            if (elName.text().equals("LanguageName")) {
                                Element elValue = member.select("string").first();
                                String link = elValue.text();
                                if (link != null) {
                                    if (link.length() > 0){
                                        sub.language = link;
                                    }

                                }
                            }

                            if (elName.text().equals("SubEncoding")) {
                                Element elValue = member.select("string").first();
                                String link = elValue.text();
                                if (link != null) {
                                    if (link.length() > 3){
                                        sub.encoding = link;
                                    }

                                }
                            }

                            if (elName.text().equals("SubDownloadLink")) {
                                Element elValue = member.select("string").first();
                                String link = elValue.text();
                                if (link != null) {
                                    if (link.length() > 3){
                                        sub.downloadLink = link;
                                    }

                                }
                            }

                            if (sub.downloadLink != null && sub.downloadLink.length() > 5 && sub.fileName !=null && sub.language != null && sub.encoding != null){
                                sub.localPath = extractDir + sub.fileName;

                                cnt++;
                                if (cnt > 1) {
                                    if (!sub.fileName.contains("trailer") && !sub.fileName.contains("Trailer")) {
                                        if (!subtitles.contains(sub)) {
                                            subtitles.add(sub);

                                            // the first match found is downloaded right away
                                            if (subtitles.size() == 1) {
                                                try{
                                                    extractDir = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/subs/";
                                                    File dir_ = new File(extractDir);
                                                    if (!dir_.exists()){
                                                        dir_.mkdir();
                                                    }
                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    downloadSubtitleFile(sub.downloadLink, sub.fileName, sub, movie_title);
                                                    isLoading = true;
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    isLoading = false;
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            if (subtitles.size() > 30){
                                return "";
                            }
                        }
                    }

                } catch (IOException ex){
                    ex.printStackTrace();
                    return "";
                }
                return "Success";
            }

            protected void handleResult(String string) {
                super.onPostExecute(string);
               if (subtitles.size() == 0){
                   MovieEvent movieEvent = new MovieEvent();
                   movieEvent.movie = movie_;
                   EventBus.getDefault().post(movieEvent);
               }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{query});

    }
    int pendingNumber;


    public static String postRequest(String stringUrl, String payload, Context context) throws IOException {
        URL url = new URL(stringUrl);
        HttpURLConnection uc = (HttpURLConnection) url.openConnection();
        String line;
        StringBuffer jsonString = new StringBuffer();

        uc.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        uc.setRequestMethod("POST");
        // Connect and read each time out after 10 seconds. A connect timeout is thrown to the
        // caller, while a read failure is logged and whatever was read so far is returned,
        // possibly "".
        uc.setConnectTimeout(10000);
        uc.setReadTimeout(10000);
        uc.setDoInput(true);
        uc.setDoOutput(true);
        uc.setInstanceFollowRedirects(true);

        // The body is written after connect. getOutputStream is what sends the POST payload,
        // encoded as UTF-8.
        uc.connect();
        OutputStreamWriter writer = new OutputStreamWriter(uc.getOutputStream(), "UTF-8");
        writer.write(payload);
        writer.close();


        try {


            // The response is decoded with the platform default charset, and line breaks are
            // dropped when lines are joined.
            BufferedReader br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            while ((line = br.readLine()) != null) {
                jsonString.append(line);
            }
            br.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        uc.disconnect();
        if (jsonString != null && jsonString.toString().contains("401 Unauthorized")) {
            getInstance().prefs.edit().remove("opensub_token").apply();
        }
        return jsonString.toString();
    }

    public void unzipSubtitle(String zipFile, String decompressedFile, Subtitle sub) {


        String strSourceZipFile = zipFile;

        try {
            //create object of FileInputStream
            FileInputStream fin = new FileInputStream(strSourceZipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                String entryPath = extractDir + ze.getName();
                File ff = new File(entryPath);
                // Entries that resolve outside the base are skipped, not extracted. An IOException
                // from canonicalising aborts the whole unzip through the outer catch, and no event
                // is posted.
                if (!isInsideExtractDir(ff)) {
                    zin.closeEntry();
                    continue;
                }
                decompressedFile = entryPath;
                // An already-extracted entry is served as-is and ends the loop, so later entries
                // in the archive are not written.
                if (ff.exists()) {
                    CastAction castAction = new CastAction();
                    castAction.filePath = decompressedFile;
                    castAction.subtitle = sub;
                    castAction.language = sub.language;
                    castAction.action = CastAction.Action.SERVE_SUB;
                    EventBus.getDefault().post(castAction);
                    subtitleServed = true;
                    return;

                }


                FileOutputStream fout = new FileOutputStream(decompressedFile);
                for (int c = zin.read(); c != -1; c = zin.read()) {
                    fout.write(c);
                }
                zin.closeEntry();
                fout.close();


            }
            zin.close();

        } catch (Exception e) {
            System.out.println(e);
            return;
        }

        // After the loop, decompressedFile holds the path of the last extracted entry. If no entry
        // was extracted, it still holds the caller's argument.
        CastAction castAction = new CastAction();
        castAction.filePath = decompressedFile;
        castAction.subtitle = sub;
        castAction.language = sub.language;
        castAction.action = CastAction.Action.SERVE_SUB;
        EventBus.getDefault().post(castAction);
        subtitleServed = true;


    }

    /**
     * Decides whether a zip entry would land under the extraction directory. When extractDir ends
     * with a separator it is the directory itself; otherwise it is a file-name prefix, and its
     * parent is the base. For example, "/data/subs/movie_" plus entry "a.srt" gives
     * "/data/subs/movie_a.srt", checked against "/data/subs/". An empty extractDir means the
     * working directory.
     */
    private boolean isInsideExtractDir(File file) throws IOException {
        File baseDir;
        if (extractDir.isEmpty()) {
            baseDir = new File(".");
        } else if (extractDir.endsWith(File.separator) || extractDir.endsWith("/")) {
            baseDir = new File(extractDir);
        } else {
            baseDir = new File(extractDir).getAbsoluteFile().getParentFile();
        }
        String base = baseDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/subs2" from passing as inside
        // "/data/subs". Both sides are canonical, so "../" segments and symlinks are resolved
        // before the prefix test.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public void gunzipSubtitle(String compressedFile, String decompressedFile, Subtitle sub) {

        byte[] buffer = new byte[1024];
        String outputFile = "";

        try {
            // Spaces in the output name become dots, so "My Sub.srt" is written as "My.Sub.srt".
            // The posted event carries this changed path, not the argument.
            outputFile = decompressedFile.replace(" ", ".");
            FileInputStream fileIn = new FileInputStream(compressedFile);

            GZIPInputStream gZIPInputStream = new GZIPInputStream(fileIn);

            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);

            int bytes_read;

            // Reads up to 1024 bytes at a time until the stream reports end. An IOException at any
            // point skips the cast event entirely.
            while ((bytes_read = gZIPInputStream.read(buffer)) > 0) {

                fileOutputStream.write(buffer, 0, bytes_read);
            }

            gZIPInputStream.close();

            fileOutputStream.close();

            System.out.println("The file was decompressed successfully!");

        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }

        // Unlike the zip path, no language is set on this action.
        CastAction castAction = new CastAction();
        castAction.filePath = outputFile;
        castAction.subtitle = sub;
        castAction.action = CastAction.Action.SERVE_SUB;
        EventBus.getDefault().post(castAction);
        subtitleServed = true;


    }

    /**
     * Converts an .srt file to a .vtt file beside it, reusing an existing .vtt. Every ".srt" in
     * the path is replaced, so "/x/ep1.srt" becomes "/x/ep1.vtt". A path without ".srt" maps to
     * itself, and the existence check then returns the input path unchanged. Returns null if
     * parsing or writing fails.
     */
    public String convertSrtToVtt(String file) {

        String ff = file.replace(".srt", ".vtt");
        try {
            File fi = new File(ff);
            if (fi.exists())
                return ff;

        }catch (Exception e){
            e.printStackTrace();
        }

        boolean error = false;

        String charsetname = "UTF-8";
        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);

            if (fis != null) {
                fis.close();
            }
            if (isr != null) {
                isr.close();
            }


            // The parser reads the input as UTF-8, and the output is also written as UTF-8.
            SrtParser parser = new SrtParser(charsetname);

            SubtitleData subtitle = parser.parse(new FileInputStream(file));

            SubtitleHelper writer = new SubtitleHelper("UTF-8");
            try {

                writer.write(subtitle, new FileOutputStream(file.replace(".srt", ".vtt")));
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
            }


        } catch (
                Exception e) {

            e.printStackTrace();
            error = true;
        }
        if (error) {
            return null;
        } else {
            return file.replace(".srt", ".vtt");
        }
    }


    public void loadDefaultServer() {
        // Copies the movie default (fallback "5") into the shared "server" key. The series variant
        // below writes the same key, so whichever ran last decides the active server.
        String ii = App.getInstance().prefs.getString("default_server", "5");
        App.getInstance().prefs.edit().putString("server", ii).apply();
    }

    public void loadDefaultSeriesServer() {
        // Series fallback is "10". It overwrites the same "server" key used for movies.
        String ii = App.getInstance().prefs.getString("default_series_server", "10");
        App.getInstance().prefs.edit().putString("server", ii).apply();
    }

    public boolean containsNoneLabel(ArrayList<Subtitle> captions) {
        for (Subtitle subtitle : captions) {

            // Compares against the localized "none" string, so the match depends on the current
            // locale. Null labels are skipped, and an empty list returns false.
            if (subtitle.fileName != null && subtitle.fileName.equals(getString(R.string.none_label))) {
                return true;
            }

        }
        return false;
    }

    public void onMovieWatched(Movie movie, int numb) {
        // Local files and live streams are never reported to Trakt. The user must be logged in,
        // and either check-in or watched-list sync must be enabled; both default to true when
        // unset.
        if (movie != null && (!movie.isLocalFile() && !movie.isLiveStream())) {
            if (getInstance().prefs.getBoolean("trakt_user_logged_in", false) && (getInstance().prefs.getBoolean("check_me_in", true) || getInstance().prefs.getBoolean("sync_watched_list_on", true))) {
                // The movie and episode number are stored before the check-in call, whichever
                // branch runs.
                currentMovie2 = movie;
                pendingNumber = numb;

                if (getInstance().prefs.getBoolean("check_me_in", true)) {
                    if (movie.isSeries()) {
                        checkInEpisode(movie, numb);
                    } else {
                        checkInMovie(movie);

                    }
                }
            }

        }
    }

    /** An anime tapped in an anime grid goes into the anime history (AnimeHistoryActivity). */
    public void onAnimeOpened(Movie movie) {
        dbHelper.addAnimeHistory(movie);
    }

    public void addToTraktWatchlist(final Movie movie, final int numb) {
        if (getInstance().prefs.getBoolean("trakt_user_logged_in", false)) {

            if (movie.isSeries()) {
                // Shows are added to the watchlist only when "add_favorites_on_shows" is enabled
                // (default true). Movies are always added when the user is logged in.
                if (getInstance().prefs.getBoolean("add_favorites_on_shows", true)) {
                    AsyncTask<String, Void, Boolean> task1 = new AsyncTask<String, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(String... params) {

                            return runTask(params);
                        }

                        protected Boolean runTask(String... params) {

                            // The client is created lazily on the background thread; a sign-in
                            // gives it the new tokens (USER_LOGGED_IN).
                            if (traktClient == null) {
                                traktClient = new TraktV2(getString(R.string.trakt_client_id));
                                traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                                traktClient.apiKey(getString(R.string.trakt_client_id));
                                traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));


                            }
                            try {
                                retrofit2.Response<List<SearchResult>> sh;
                                if (movie.getImdbId() != null && movie.getImdbId().length() > 0) {
                                    // The first search result is taken as the match. Shows are
                                    // searched with a limit of 3, by IMDb id when one is present
                                    // and by title and year otherwise.
                                    sh = traktClient.search().idLookup(IdType.IMDB, movie.getImdbId(), Type.SHOW, Extended.FULL, 1, 3).execute();


                                } else {
                                    sh = traktClient.search().textQuery(Type.SHOW, movie.getTitle(), movie.getYear(), "", "", "", "", "", null, 1, 3).execute();


                                }
                                retrofit2.Response<List<SearchResult>> aa = sh;
                                // An unsuccessful search, an empty result list or any exception
                                // all return false, so no toast is shown.
                                if (aa.isSuccessful() && aa.body().size() > 0) {
                                    SearchResult res = aa.body().get(0);
                                    SyncItems its = new SyncItems();
                                    SyncShow se = new SyncShow();
                                    se.ids = res.show.ids;
                                    its.shows(se);
                                    retrofit2.Response<SyncResponse> response3 = traktClient.sync()
                                            .addItemsToWatchlist(its)
                                            .execute();
                                    return response3.isSuccessful();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                e.getMessage();

                            }
                            return false;
                        }

                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            if (aBoolean) {
                                Toast.makeText(getBaseContext(), movie.getTitle() + " Sent to Trakt: Watchlist", Toast.LENGTH_LONG).show();

                            }
                        }


                    };
                    task1.execute();
                }
            } else {
                AsyncTask<String, Void, Boolean> task1 = new AsyncTask<String, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(String... params) {

                        return runTask(params);
                    }

                    protected Boolean runTask(String... params) {

                        if (traktClient == null) {
                            traktClient = new TraktV2(getString(R.string.trakt_client_id));
                            traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                            traktClient.apiKey(getString(R.string.trakt_client_id));
                            traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));


                        }
                        try {
                            Call<List<SearchResult>> sh;
                            if (movie.getImdbId() != null && movie.getImdbId().length() > 0) {
                                // The movie limits differ from the show path: 5 for an IMDb lookup
                                // and 2 for a text search. Only the first result is used.
                                sh = traktClient.search().idLookup(IdType.IMDB, movie.getImdbId(), Type.MOVIE, Extended.FULL, 1, 5);


                            } else {
                                sh = traktClient.search().textQuery(Type.MOVIE, movie.getTitle(), movie.getYear(), "", "", "", "", "", null, 1, 2);


                            }
                            retrofit2.Response<List<SearchResult>> aa = sh.execute();
                            if (aa.isSuccessful() && aa.body().size() > 0) {
                                SearchResult res = aa.body().get(0);
                                SyncItems its = new SyncItems();
                                SyncMovie se = new SyncMovie();
                                se.ids = res.movie.ids;
                                its.movies(se);
                                retrofit2.Response<SyncResponse> response3 = traktClient.sync()
                                        .addItemsToWatchlist(its)
                                        .execute();
                                return response3.isSuccessful();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (aBoolean) {
                            Toast.makeText(getBaseContext(), movie.getTitle() + "Sent to Trakt: Watchlist", Toast.LENGTH_LONG).show();

                        }
                    }


                };
                task1.execute();


            }
        }
    }

    public void markTraktWatched(final Movie movie, final int numb) {
        if (movie != null && getInstance().prefs.getBoolean("trakt_user_logged_in", false)) {
            // Only a series with a positive episode number takes the episode path. Movies, and
            // series with numb <= 0, fall through to the movie lookup below.
            if (movie.isSeries() && numb > 0) {
                AsyncTask<String, Void, Boolean> task1 = new AsyncTask<String, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(String... params) {

                        return runTask(params);
                    }

                    protected Boolean runTask(String... params) {

                        if (traktClient == null) {
                            traktClient = new TraktV2(getString(R.string.trakt_client_id));
                            traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                            traktClient.apiKey(getString(R.string.trakt_client_id));
                            traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));


                        }
                        try {
                            // Loads the episodes of the movie's season by IMDb id, as the check-in
                            // does, and takes the one whose number equals numb.
                            retrofit2.Response<List<Episode>> aa = traktClient.seasons().season(movie.getImdbId(), Integer.parseInt(movie.getSeason()), Extended.EPISODES).execute();
                            if (aa.isSuccessful() && aa.body() != null) {
                                Episode res = null;
                                for (Episode ep : aa.body()) {
                                    if (ep != null && ep.number == numb) {
                                        res = ep;
                                        break;

                                    }
                                }
                                if (res == null) {
                                    return false;
                                }

                                SyncItems its = new SyncItems();
                                SyncEpisode se = new SyncEpisode();
                                se.ids = res.ids;
                                // The history entry is stamped with the current time, not the time
                                // the item was actually watched.
                                OffsetDateTime time = OffsetDateTime.now();

                                se.watchedAt(time);

                                its.episodes(se);
                                retrofit2.Response<SyncResponse> response3 = traktClient.sync()
                                        .addItemsToWatchedHistory(its)
                                        .execute();

                                return response3.isSuccessful();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            e.getMessage();
                        }
                        return false;
                    }

                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (aBoolean) {
                        }
                    }
                };
                task1.execute();
            } else {
                AsyncTask<String, Void, Boolean> task1 = new AsyncTask<String, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(String... params) {

                        return runTask(params);
                    }

                    protected Boolean runTask(String... params) {

                        if (traktClient == null) {
                            traktClient = new TraktV2(getString(R.string.trakt_client_id));
                            traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                            traktClient.apiKey(getString(R.string.trakt_client_id));
                            traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));


                        }
                        try {
                            Call<List<SearchResult>> sh;
                            if (movie.getImdbId() != null && movie.getImdbId().length() > 0) {
                                sh = traktClient.search().idLookup(IdType.IMDB, movie.getImdbId(), Type.MOVIE, Extended.FULL, 1, 5);


                            } else {
                                sh = traktClient.search().textQuery(Type.MOVIE, movie.getTitle(), movie.getYear(), "", "", "", "", "", null, 1, 2);


                            }
                            retrofit2.Response<List<SearchResult>> aa = sh.execute();
                            if (aa.isSuccessful()) {
                                SearchResult res = aa.body().get(0);
                                SyncItems its = new SyncItems();
                                SyncMovie se = new SyncMovie();
                                se.ids = res.movie.ids;
                                OffsetDateTime time = OffsetDateTime.now();

                                se.watchedAt(time);


                                its.movies(se);
                                retrofit2.Response<SyncResponse> response3 = traktClient.sync()
                                        .addItemsToWatchedHistory(its)
                                        .execute();

                                return response3.isSuccessful();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            e.getMessage();
                        }
                        return false;
                    }

                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (aBoolean) {
                        }
                    }
                };
                task1.execute();
            }

        }


    }

    public void syncMoviesToTrakt() {
        if (getInstance().prefs.getBoolean("trakt_user_logged_in", false)) {

            final SyncItems its_movies = new SyncItems();
            final List<SyncMovie> mm_ss = new ArrayList<>();
            AsyncTask<String, Void, Boolean> task1 = new AsyncTask<String, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(String... params) {

                    return runTask(params);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shown from onPreExecute because toasts need the main thread. doInBackground
                    // must not touch the UI.
                    Toast.makeText(getBaseContext(), "Trakt Sync Started", Toast.LENGTH_LONG).show();

                }

                protected Boolean runTask(String... params) {

                    if (traktClient == null) {
                        traktClient = new TraktV2(getString(R.string.trakt_client_id));
                        traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                        traktClient.apiKey(getString(R.string.trakt_client_id));
                        traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));


                    }

                    // Series entries are skipped. Each movie is looked up on its own, so one
                    // failed lookup drops only that movie.
                    ArrayList<Movie> movies = dbHelper.getHistory();
                    for (Movie movie : movies) {

                        if (!movie.isSeries()) {

                            try {
                                String sn = movie.getTitle();
                                String year = movie.getYear();
                                Call<List<SearchResult>> sh = traktClient.search().textQuery(Type.MOVIE, sn, year, "", "", "", "", "", null, 1, 3);
                                retrofit2.Response<List<SearchResult>> aa = sh.execute();
                                if (aa.isSuccessful() && aa.body() != null && aa.body().size() != 0) {
                                    SearchResult res = aa.body().get(0);
                                    SyncMovie se = new SyncMovie();
                                    se.ids = res.movie.ids;
                                    OffsetDateTime time = OffsetDateTime.now();

                                    se.watchedAt(time);


                                    mm_ss.add(se);


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }


                    // All matched movies go to Trakt in one batched history call.
                    if (mm_ss.size() > 0) {
                        its_movies.movies(mm_ss);
                        try {
                            retrofit2.Response<SyncResponse> response3 = traktClient.sync()
                                    .addItemsToWatchedHistory(its_movies)
                                    .execute();
                            return response3.isSuccessful();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    // With nothing to send, the task still counts as success, so the synced flag
                    // below is set.
                    return true;
                }


                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        // The flag is written only after a successful run, on the main thread.
                        getInstance().prefs.edit().putBoolean("user_movies_history_synced_with_trakt", true).apply();
                        Toast.makeText(getBaseContext(), "Trakt Sync Complete", Toast.LENGTH_LONG).show();

                    }
                }


            };
            task1.execute();

        }
    }
    public static String currentStreamUrl;
    public static boolean isLoaded = false;
    public static String serverBaseUrl = "";
    /**
     * Shared static lists that live for the whole process. Callers must keep them in step
     * themselves.
     */
    public static ArrayList<ChannelGroup> channelGroups = new ArrayList<>();

    public void resetTrackingState() {
    }

    /**
     * Checks the given movie in on Trakt from a background task. The task's result is never read,
     * so nothing reports back to the caller or the user.
     */
    public void checkInMovie(final Movie movie) {
        // The client is built once, from the tokens stored at that moment (empty strings when
        // none are stored); a sign-in gives it the new tokens (USER_LOGGED_IN).
        if (traktClient == null) {
            traktClient = new TraktV2(getString(R.string.trakt_client_id));
            traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
            traktClient.apiKey(getString(R.string.trakt_client_id));
            traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));
        }
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return runInBackground(params);
            }

            // Returns null once checked in, true when the movie was not found on Trakt
            protected Boolean runInBackground(String... jsons) {
                retrofit2.Response<List<SearchResult>> res;
                try {
                    try {
                        // Any active check-in is cleared first. A failure here is only logged, so
                        // the new check-in is still attempted.
                        traktClient.checkin().deleteActiveCheckin().execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        Movie movie1 = movie;
                        String movieTitle = movie1.getTitle();
                        String movieDate = movie1.getYear();
                        // A non-empty IMDb id is looked up directly (up to 5 results). Otherwise a
                        // title-and-year text search runs (up to 3 results). Only the first hit is
                        // used either way.
                        if (movie1.getImdbId() != null && movie1.getImdbId().length() > 0) {
                            res = traktClient.search().idLookup(IdType.IMDB, movie1.getImdbId(), Type.MOVIE, Extended.FULL, 1, 5).execute();
                        } else {
                            res = traktClient.search().textQuery(Type.MOVIE, movieTitle, movieDate, "", "", "", "", "", null, 1, 3).execute();
                        }
                        if (res.isSuccessful() && res.body() != null && res.body().size() != 0) {
                            SearchResult sr = res.body().get(0);
                            MovieCheckin m = new MovieCheckin();
                            SyncMovie sm = new SyncMovie();
                            // The collected and watched times are both set to the moment of the
                            // check-in.
                            sm.collectedAt(OffsetDateTime.now());
                            sm.id(sr.movie.ids);
                            sm.watchedAt(OffsetDateTime.now());
                            m.venue_name = "BOX IPTV";
                            m.movie = sm;
                            ShareSettings ss = new ShareSettings();
                            // Sharing defaults to on for movies when the preference was never set,
                            // unlike episode check-ins, which default to off.
                            ss.facebook = App.getInstance().prefs.getBoolean("facebook_on", true);
                            ss.twitter = App.getInstance().prefs.getBoolean("twitter_on", true);
                            ss.tumblr = App.getInstance().prefs.getBoolean("tumblr_on", true);
                            m.sharing = ss;
                            // The message uses getTitle() while the search above used getName(),
                            // so the two can differ.
                            m.message = "Watching " + movie.getTitle() + " on BOX IPTV";
                            traktClient.checkin().checkin(m).execute();
                            return null;
                        }
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                }
                return null;
            }
        }.execute();
    }

    /**
     * Checks in one episode of the movie's season on Trakt. The IMDb id is passed as the show id,
     * and getSeason() must parse as an integer.
     */
    public void checkInEpisode(final Movie movie, final int episodeNumber) {
        if (traktClient == null) {
            traktClient = new TraktV2(getString(R.string.trakt_client_id));
            traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
            traktClient.apiKey(getString(R.string.trakt_client_id));
            traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));
        }
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return runInBackground(params);
            }

            // Returns null once checked in, false when the episode is missing, true when the season was not found
            protected Boolean runInBackground(String... jsons) {
                retrofit2.Response<List<Episode>> res;
                try {
                    try {
                        traktClient.checkin().deleteActiveCheckin().execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        Movie movie1 = movie;
                        // A season text that is null or not numeric throws NumberFormatException.
                        // The outer catch absorbs it and the task yields null.
                        res = traktClient.seasons().season(movie1.getImdbId(), Integer.parseInt(movie1.getSeason()), Extended.EPISODES).execute();
                        if (res.isSuccessful() && res.body() != null && res.body().size() != 0) {
                            Episode sr = null;
                            // The first episode whose number equals episodeNumber wins. Null
                            // entries in the list are skipped.
                            for (Episode se : res.body()) {
                                if (se != null && se.number == episodeNumber) {
                                    sr = se;
                                    break;
                                }
                            }
                            if (sr == null) {
                                return false;
                            }
                            EpisodeCheckin e = new EpisodeCheckin();
                            SyncEpisode sm = new SyncEpisode();
                            sm.collectedAt(OffsetDateTime.now());
                            sm.id(sr.ids);
                            sm.watchedAt(OffsetDateTime.now());
                            e.venue_name = "BOX IPTV";
                            e.episode = sm;
                            ShareSettings ss = new ShareSettings();
                            // Sharing defaults to off here when the preference was never set,
                            // unlike movie check-ins.
                            ss.facebook = App.getInstance().prefs.getBoolean("facebook_on", false);
                            ss.twitter = App.getInstance().prefs.getBoolean("twitter_on", false);
                            ss.tumblr = App.getInstance().prefs.getBoolean("tumblr_on", false);
                            e.sharing = ss;
                            e.message = "Watching this episode";
                            traktClient.checkin().checkin(e).execute();
                            return null;
                        }
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                }
                return null;
            }
        }.execute();
    }

    /**
     * Sends a GET (Volley method 0) registering this install under a fresh random GUID. Each call
     * makes a new GUID, and the token is always empty.
     */
    private void registerDevice() {
        String token = "";
        String guid = UUID.randomUUID().toString();
        // The path is appended to serverBaseUrl, which stays "" until something sets it.
        String URL = serverBaseUrl + "/projects/scripts/api/register_device_freeflix.php" +
                "?token=" + token + "&guid=" + guid;
        StringRequest stringRequest = new StringRequest(0, URL,
                new com.android.volley.Response.Listener<String>() {
                    // Both the response and any error are ignored, so registration failures pass
                    // silently.
                    @Override
                    public void onResponse(String response) {
                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_FCM");

    }

    /**
     * Removes the item from the Trakt list named by its sourceType: collection, history or
     * watchlist. Does nothing unless the user is marked as logged in.
     */
    public void removeFromTrakt(final TraktItem movie) {
        if (!App.getInstance().prefs.getBoolean("trakt_user_logged_in", false))
            return;
        // Unlike the other Trakt tasks, this one runs on the thread pool, so it may overlap with
        // them rather than queue behind them.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // runInBackground never returns null in this task, which the unboxing here relies
                // on.
                if (aBoolean) {
                    Toast.makeText(getBaseContext(), movie.getTitle() + " Removed from Trakt", Toast.LENGTH_LONG).show();
                }
            }

            protected Boolean runInBackground(String... jsons) {
                if (traktClient == null) {
                    traktClient = new TraktV2(getString(R.string.trakt_client_id));
                    traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                    traktClient.apiKey(getString(R.string.trakt_client_id));
                    traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));
                }
                retrofit2.Response<SyncResponse> syncr = null;
                retrofit2.Response<List<SearchResult>> aa = null;
                try {
                    retrofit2.Response<List<SearchResult>> res = null;
                    // Shows and movies are searched with their own type. Episodes are not
                    // supported and return false before any request is made.
                    if (movie.mediaType == TraktItem.TraktMediaType.SHOW) {
                        if (movie.id != null && movie.id.length() > 0) {
                            res = traktClient.search().idLookup(IdType.IMDB, movie.id, Type.SHOW, Extended.FULL, 1, 3).execute();
                        } else {
                            res = traktClient.search().textQuery(Type.SHOW, movie.getTitle(), movie.getYear(), "", "", "", "", "", null, 1, 3).execute();
                        }
                    } else if (movie.mediaType == TraktItem.TraktMediaType.MOVIE) {
                        if (movie.id != null && movie.id.length() > 0) {
                            res = traktClient.search().idLookup(IdType.IMDB, movie.id, Type.MOVIE, Extended.FULL, 1, 5).execute();
                        } else {
                            res = traktClient.search().textQuery(Type.MOVIE, movie.getTitle(), movie.getYear(), "", "", "", "", "", null, 1, 2).execute();
                        }
                    } else if (movie.mediaType == TraktItem.TraktMediaType.EPISODE) {
                        return false;
                    }
                    aa = res;
                    if (aa.isSuccessful() && aa.body().size() > 0) {
                        // Only the first search hit is removed, so a text search can match a
                        // different title with the same name.
                        SearchResult sr = aa.body().get(0);
                        SyncItems ss = new SyncItems();
                        if (movie.mediaType == TraktItem.TraktMediaType.SHOW) {
                            SyncShow se = new SyncShow();
                            se.ids = sr.show.ids;
                            ss.shows(se);
                        } else if (movie.mediaType == TraktItem.TraktMediaType.MOVIE) {
                            SyncMovie se = new SyncMovie();
                            se.ids = sr.movie.ids;
                            ss.movies(se);
                        }
                        syncr = null;
                        // A sourceType outside the three lists sends no request and reports false.
                        if (movie.sourceType == Constants.TraktMediaSourceType.COLLECTION) {
                            syncr = traktClient.sync().deleteItemsFromCollection(ss).execute();
                        } else if (movie.sourceType == Constants.TraktMediaSourceType.HISTORY) {
                            syncr = traktClient.sync().deleteItemsFromWatchedHistory(ss).execute();
                        } else if (movie.sourceType == Constants.TraktMediaSourceType.WATCHLIST) {
                            syncr = traktClient.sync().deleteItemsFromWatchlist(ss).execute();
                        }
                        if (syncr == null)
                            return false;
                        return syncr.isSuccessful();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }
                return false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes a show or a movie from the Trakt collection, chosen by isShow(). Does nothing unless
     * the user is marked as logged in.
     */
    public void removeFromTraktCollection(final Movie movie, final int episodeNumber) {
        if (!App.getInstance().prefs.getBoolean("trakt_user_logged_in", false))
            return;
        if (movie.isSeries()) {
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    return runInBackground(params);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // A true result means Trakt accepted the deletion. Every failure path returns
                    // false, so no toast appears.
                    if (aBoolean) {
                        Toast.makeText(getBaseContext(), movie.getTitle() + " Removed from Trakt", Toast.LENGTH_LONG).show();
                    }
                }

                protected Boolean runInBackground(String... jsons) {
                    if (traktClient == null) {
                        traktClient = new TraktV2(getString(R.string.trakt_client_id));
                        traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                        traktClient.apiKey(getString(R.string.trakt_client_id));
                        traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));
                    }
                    retrofit2.Response<SyncResponse> syncr = null;
                    retrofit2.Response<List<SearchResult>> aa = null;
                    try {
                        retrofit2.Response<List<SearchResult>> res = null;
                        // For shows, both the id lookup and the text search are capped at 3
                        // results.
                        if (movie.getImdbId() != null && movie.getImdbId().length() > 0) {
                            res = traktClient.search().idLookup(IdType.IMDB, movie.getImdbId(), Type.SHOW, Extended.FULL, 1, 3).execute();
                        } else {
                            res = traktClient.search().textQuery(Type.SHOW, movie.getTitle(), movie.getYear(), "", "", "", "", "", null, 1, 3).execute();
                        }
                        aa = res;
                        if (aa.isSuccessful() && aa.body().size() > 0) {
                            SearchResult sr = aa.body().get(0);
                            SyncItems ss = new SyncItems();
                            SyncShow se = new SyncShow();
                            // The whole show is removed from the collection, not a single episode.
                            se.ids = sr.show.ids;
                            ss.shows(se);
                            syncr = traktClient.sync().deleteItemsFromCollection(ss).execute();

                            return syncr.isSuccessful();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        e.getMessage();
                    }
                    return false;
                }
            }.execute();
        } else {
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    return runInBackground(params);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        Toast.makeText(getBaseContext(), movie.getTitle() + " Removed from Trakt", Toast.LENGTH_LONG).show();
                    }
                }

                protected Boolean runInBackground(String... jsons) {
                    if (traktClient == null) {
                        traktClient = new TraktV2(getString(R.string.trakt_client_id));
                        traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                        traktClient.apiKey(getString(R.string.trakt_client_id));
                        traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));
                    }
                    retrofit2.Response<SyncResponse> syncr = null;
                    retrofit2.Response<List<SearchResult>> aa = null;
                    try {
                        Call<List<SearchResult>> res = null;
                        // For movies, the id lookup allows 5 results and the text search only 2.
                        // Only the first hit matters.
                        if (movie.getImdbId() != null && movie.getImdbId().length() > 0) {
                            res = traktClient.search().idLookup(IdType.IMDB, movie.getImdbId(), Type.MOVIE, Extended.FULL, 1, 5);
                        } else {
                            res = traktClient.search().textQuery(Type.MOVIE, movie.getTitle(), movie.getYear(), "", "", "", "", "", null, 1, 2);
                        }
                        aa = res.execute();
                        if (aa.isSuccessful() && aa.body().size() > 0) {
                            SearchResult sr = aa.body().get(0);
                            SyncItems ss = new SyncItems();
                            SyncMovie se = new SyncMovie();
                            se.ids = sr.movie.ids;
                            ss.movies(se);
                            syncr = traktClient.sync().deleteItemsFromCollection(ss).execute();
                            return syncr.isSuccessful();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }.execute();
        }
    }

    /**
     * Adds a show or a movie to the Trakt collection. Does nothing unless the user is marked as
     * logged in.
     */
    public void addToTraktCollection(final Movie movie, final int episodeNumber) {
        if (!App.getInstance().prefs.getBoolean("trakt_user_logged_in", false))
            return;
        if (movie.isSeries()) {
            // Shows are only sent when "add_favorites_on_shows" is on, which defaults to true.
            // Movies are always sent.
            if (App.getInstance().prefs.getBoolean("add_favorites_on_shows", true)) {
                new AsyncTask<String, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... params) {
                        return runInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (aBoolean) {
                            Toast.makeText(getBaseContext(), movie.getTitle() + " Sent to Trakt", Toast.LENGTH_LONG).show();
                        }
                    }

                    protected Boolean runInBackground(String... jsons) {
                        if (traktClient == null) {
                            traktClient = new TraktV2(getString(R.string.trakt_client_id));
                            traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                            traktClient.apiKey(getString(R.string.trakt_client_id));
                            traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));
                        }
                        retrofit2.Response<SyncResponse> syncr = null;
                        retrofit2.Response<List<SearchResult>> aa = null;
                        try {
                            Call<List<SearchResult>> res = null;
                            if (movie.getImdbId() != null && movie.getImdbId().length() > 0) {
                                res = traktClient.search().idLookup(IdType.IMDB, movie.getImdbId(), Type.SHOW, Extended.FULL, 1, 3);
                            } else {
                                res = traktClient.search().textQuery(Type.SHOW, movie.getTitle(), movie.getYear(), "", "", "", "", "", null, 1, 3);
                            }
                            aa = res.execute();
                            // An empty search result ends the task with false, and no toast is
                            // shown.
                            if (aa.isSuccessful() && aa.body().size() > 0) {
                                SearchResult sr = aa.body().get(0);
                                SyncItems ss = new SyncItems();
                                SyncShow se = new SyncShow();
                                // The show's ids come from the search hit, so the collection entry
                                // follows Trakt's match rather than the local record.
                                se.ids = sr.show.ids;
                                ss.shows(se);
                                syncr = traktClient.sync().addItemsToCollection(ss).execute();
                                return syncr.isSuccessful();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            e.getMessage();
                        }
                        return false;
                    }
                }.execute();
            }
        } else {
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    return runInBackground(params);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        Toast.makeText(getBaseContext(), movie.getTitle() + " Sent to Trakt", Toast.LENGTH_LONG).show();
                    }
                }

                protected Boolean runInBackground(String... jsons) {
                    if (traktClient == null) {
                        traktClient = new TraktV2(getString(R.string.trakt_client_id));
                        traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                        traktClient.apiKey(getString(R.string.trakt_client_id));
                        traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));
                    }
                    retrofit2.Response<SyncResponse> syncr = null;
                    retrofit2.Response<List<SearchResult>> aa = null;
                    try {
                        Call<List<SearchResult>> res = null;
                        if (movie.getImdbId() != null && movie.getImdbId().length() > 0) {
                            res = traktClient.search().idLookup(IdType.IMDB, movie.getImdbId(), Type.MOVIE, Extended.FULL, 1, 5);
                        } else {
                            res = traktClient.search().textQuery(Type.MOVIE, movie.getTitle(), movie.getYear(), "", "", "", "", "", null, 1, 2);
                        }
                        aa = res.execute();
                        if (aa.isSuccessful() && aa.body().size() > 0) {
                            SearchResult sr = aa.body().get(0);
                            SyncItems ss = new SyncItems();
                            SyncMovie se = new SyncMovie();
                            se.ids = sr.movie.ids;
                            ss.movies(se);
                            syncr = traktClient.sync().addItemsToCollection(ss).execute();
                            return syncr.isSuccessful();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }.execute();
        }
    }
    Activity hostActivity;
    String currentTitle;
    boolean downloadDirectPending = false;
    boolean downloadSubPending = false;
    public static String yesMoviesTokenUrl = "https://yesmovies.to/ajax/movie_token?";
    public static String yesMoviesSourcesUrl = "https://yesmovies.to/ajax/movie_sources/";
    public static String yesMoviesEmbedUrl = "https://yesmovies.to/ajax/movie_embed/";
    public static String kissAnimeUrl = "https://kissanime.ac";
    public void updateDatabase(final boolean toast) {
        loadSettings();
        String conf_url = configBaseUrl + getString(R.string.remote_conf_);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, conf_url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (toast)
                                Toast.makeText(App.getInstance(), "Database Updated!", Toast.LENGTH_SHORT).show();
                            fmoviesMode = response.getInt("fmovies_mode");
                            yesMoviesTokenUrl = response.getString("yes_movies_token_link");
                            yesMoviesSourcesUrl = response.getString("yes_movies_sources_link");
                            yesMoviesEmbedUrl = response.getString("yes_movies_embed_link");
                            adInterstitialTimeout = response.getInt("admob_interstitial_time_out");
                            backendServer = response.getString("backend_server");
                            String am = response.getString("anime_server_mode");
                            animeServerMode = am != null && am.equalsIgnoreCase("google");
                            openloadStreamId = response.getString("openload_stream_id");
                            imdbStreamActive = response.getInt("imdb_stream_active_new");
                            imdbStreamHost = response.getString("mogo_imdb_stream_host");
                            imdbStreamHostTv = response.getString("mogo_imdb_stream_host_tv");
                            kissAnimeUrl = response.getString("anime_server_kiss");
                            subUserAgent = response.getString("sub_user_agent");
                            String defaultServer = "";
                            String defaultSeriesServer = "";
                            try {
                                defaultServer = response.getString("default_server").trim();
                                defaultSeriesServer = response.getString("default_series_server").trim();
                                App.getInstance().prefs.edit().putString("default_server", defaultServer).apply();
                                App.getInstance().prefs.edit().putString("default_series_server", defaultSeriesServer).apply();
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                App.getInstance().prefs.edit().putString("default_server", "5").apply();
                                App.getInstance().prefs.edit().putString("default_series_server", "10").apply();
                            }
                            autoIptvUrl = response.getString("auto_iptv_2");
                            tvScheduleUrl = response.getString("tv_schd");
                            flenixBaseUrl = response.getString("flenix_jx");
                            String cartoonHDUrl;

                            String flixanityUrl;
                            String tmpEmbedsPath;

                            String epAction;
                            String movAction;
                            JSONArray bases = (JSONArray) response.get("bases");
                            JSONObject base = bases.getJSONObject(0);
                            cartoonHDUrl = base.getString("url");
                            tmpEmbedsPath = base.getString("embedsPath");
                            base = bases.getJSONObject(1);
                            flixanityUrl = base.getString("url");
                            String tmpFlixEmbedScript = base.getString("embedsPath");
                            epAction = base.getString("flixanity_action_episode");
                            movAction = base.getString("flixanity_movie_action");
                            String rd1 = response.getString("rd_c");
                            String rd2 = response.getString("rd_s");
                            App.rdClientId = rd1;
                            App.realDebridSecret = rd2;
                            App.cartoonHdAjaxUrl = cartoonHDUrl;
                            App.flixanityAjaxUrl = flixanityUrl;
                            App.tnEmbedsPath = tmpEmbedsPath;
                            App.flixEmbedScript = tmpFlixEmbedScript;
                            App.episodeEmbedAction = epAction;
                            App.movieEmbedAction = movAction;
                            saveSettings();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            fmoviesMode = 2;
                            animeServerMode = false;
                            episodeEmbedAction = "getEpisodeEmb";
                            movieEmbedAction = "getMovieEmb";
                            yesMoviesTokenUrl = "https://yesmovies.to/ajax/movie_token?";
                            yesMoviesSourcesUrl = "https://yesmovies.to/ajax/movie_sources/";
                            yesMoviesEmbedUrl = "https://yesmovies.to/ajax/movie_embed/";
                            adInterstitialTimeout = 600000;
                            autoIptvUrl = "http://bit.ly/AUTO-IPTV";
                            flenixBaseUrl = getString(R.string.flx_jaxa);
                            cartoonHdAjaxUrl = "https://cartoonhd.global/ajax";
                            flixanityAjaxUrl = "https://flixanity.mobi/ajax";
                            tnEmbedsPath = "tnembeds.php";
                            flixEmbedScript = "gonlflhyad.php";
                            App.tvScheduleUrl = getString(R.string.tv_sch_path);
                            App.backendServer = getString(R.string.freeflix_net);

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (toast)
                                Toast.makeText(App.getInstance(), "Database Update Failed! Please retry", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
        // Access the RequestQueue through your singleton class.
        getInstance().addToRequestQueue(jsObjRequest, "MOVIES_App_UpdateFFHQ_FLIXANITY");
    }

    public static void notifyRequestAdded(Movie movie) {
        if (!App.addRequestsEnabled) return;
        if ("-1".equals(movie.getServerNumber())) {
            // do nothing
        } else {
            String requestAddedUrl = App.backendServer + "/api_v2/code/main/add_request_v3.php?server=" + movie.getServerNumber();


            StringRequest request2 = new StringRequest(Request.Method.GET, requestAddedUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            getInstance().addToRequestQueue(request2, "MOVIES_App_UpdateFFHQ_FLIXANITYADD");
        }


    }

    public static void notifyRequestSuccess(Movie movie) {
        if (!App.addRequestsEnabled) return;

        if ("-1".equals(movie.getServerNumber())) {
            // do nothing
        } else {
            String requestSuccessUrl = App.backendServer + "/api_v2/code/main/add_success_v3.php?server=" + movie.getServerNumber();
            StringRequest request3 = new StringRequest(Request.Method.GET, requestSuccessUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            getInstance().addToRequestQueue(request3, "MOVIES_App_UpdateFFHQ_FLIXANITYADDSUCCESS");
        }
    }

    public boolean isNetworkAvailable(Context context) {
        // Get Connectivity Manager class object from Systems Service
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get Network Info from connectivity Manager
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Check if no active networks are there or the network is not connected
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }


    public void startDownloadDirect(Activity c, String url, String name, String image) {
        if (getInstance().prefs.getBoolean("parental_control", false)) {
            Toast.makeText(getBaseContext(), getString(R.string.parental_control_is_on_dl), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(getBaseContext(), getString(R.string.starting_download_label), Toast.LENGTH_SHORT).show();
        url = url.replace("freeflix_embed", "");
        hostActivity = c;
        currentTitle = image;
        downloadTitle = name;
        downloadDirectPending = true;
        primaryWebView.loadUrl(url);
    }

    public void startDownloadSub(Activity c, String url, String name, String image) {
        if (getInstance().prefs.getBoolean("parental_control", false)) {
            Toast.makeText(getBaseContext(), getString(R.string.parental_control_is_on_dl), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(getBaseContext(), getString(R.string.starting_download_label), Toast.LENGTH_SHORT).show();
        url = url.replace("freeflix_embed", "");
        hostActivity = c;
        currentTitle = image;
        downloadTitle = name;
        downloadSubPending = true;
        primaryWebView.loadUrl(url);
    }

    public String buildStreamLabel(String url) {
        String host = extractDomain(url);
        String res = "720p - [" + host + "]";

        Random r = new Random();

        if (r.nextInt(10) > 2) {
            try {
                res = "720p - [" + host + "]";
            } catch (Exception ex) {
                ex.printStackTrace();
                res = "720p - [" + host + "]";
            }
        } else {
            try {
                res = "1080p - [" + host + "]";
            } catch (Exception ex) {
                ex.printStackTrace();
                res = "1080p - [" + host + "]";
            }
        }


        if (url.contains(".m3u8")) res = res + "[HLS]";
        res = res.replace("OPENLOAD", "OLOAD");
        return res;
    }

    public boolean backupPreferences(Activity c) {

        boolean success = false;
        if (ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getBaseContext(), "Please grant Permission and retry", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(c, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            return success;
        }

        Toast.makeText(c.getBaseContext(), getString(R.string.starting_backup), Toast.LENGTH_LONG).show();


        String PREF_FILE = Environment.getExternalStorageDirectory() + "/" + backupFolderName + "/";
        File m = new File(PREF_FILE);
        if (!m.exists()) {
            try {
                m.mkdir();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!m.exists()) {
                Toast.makeText(getBaseContext(), getString(R.string.backup_error), Toast.LENGTH_SHORT).show();
                return success;
            }


        }
        PREF_FILE = PREF_FILE + backupFileName;
        PreferencesModel model = buildPreferencesModel();


        try {
            File perFile = new File(PREF_FILE);
            if (perFile.exists()) {
                perFile.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            FileOutputStream fos = new FileOutputStream(new File(PREF_FILE), false);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(model);
            os.close();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), getString(R.string.backup_error), Toast.LENGTH_SHORT).show();
            return success;
        }
        Toast.makeText(c, getString(R.string.backup_success), Toast.LENGTH_LONG).show();
        success = true;
        return success;
    }

    public PreferencesModel buildPreferencesModel() {
        PreferencesModel model = new PreferencesModel();

        Map<String, ?> keys = getInstance().prefs.getAll();


        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            if (entry.getKey().equals("languages_list")) continue;
            if (entry.getKey().equals("change_player")) continue;
            if (entry.getKey().equals("dls")) continue;
            if (entry.getKey().equals(getString(R.string.lutihnahrpo))) continue;
            boolean is_type_found = false;
            PreferenceEntry e = new PreferenceEntry();
            e.key = entry.getKey();
            if (entry.getValue() instanceof String) {
                is_type_found = true;
                e.stringValue = (String) entry.getValue();
                e.valueType = PreferenceEntry.VALUE_TYPE.STRING;
            }

            if (entry.getValue() instanceof Integer) {
                is_type_found = true;
                e.intValue = (Integer) entry.getValue();
                e.valueType = PreferenceEntry.VALUE_TYPE.INTEGER;
            }

            if (entry.getValue() instanceof Boolean) {
                is_type_found = true;
                e.booleanValue = (Boolean) entry.getValue();
                e.valueType = PreferenceEntry.VALUE_TYPE.BOOLEAN;
            }
            if (is_type_found) {
                model.entries.add(e);
            }
        }
        model.favoriteAnime.addAll(dbHelper.getAnimeFavorites());
        model.watchedAnime.addAll(dbHelper.getAnimeHistory());
        model.favoriteMovies.addAll(dbHelper.getFavorites());
        model.watchedMovies.addAll(dbHelper.getHistory());
        model.wwes.addAll(dbHelper.getWweHistory());
        model.tvSchedules.addAll(dbHelper.getTvSchedules());
        try {
            Collections.reverse(model.favoriteMovies);
            Collections.reverse(model.favoriteAnime);
            Collections.reverse(model.watchedMovies);
            Collections.reverse(model.watchedAnime);
            Collections.reverse(model.tvSchedules);
            Collections.reverse(model.wwes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }

    public void restorePreferences(Activity c) {
        if (ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getBaseContext(), "Please grant Permission and retry", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(c, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            return;
        }
        Toast.makeText(c, getString(R.string.starting_restore), Toast.LENGTH_LONG).show();
        PreferencesModel model = null;
        try {

            String PREF_FILE = Environment.getExternalStorageDirectory() + "/" + backupFolderName + "/" + backupFileName;
            File f = new File(PREF_FILE);
            if (!f.exists()) {
                Toast.makeText(c, getString(R.string.restore_backup_error), Toast.LENGTH_LONG).show();

                return;
            }
            FileInputStream fos = new FileInputStream(new File(PREF_FILE));
            ObjectInputStream out = new ObjectInputStream(fos) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    Class<?> cls = super.resolveClass(desc);
                    if (!isBackupClass(cls)) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in backup");
                    }
                    return cls;
                }
            };
            Object obj = out.readObject();
            out.close();
            if (obj != null && (obj instanceof PreferencesModel))
                model = (PreferencesModel) obj;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }

        if (model == null) {
            Toast.makeText(c, getString(R.string.restore_backup_error), Toast.LENGTH_LONG).show();

            return;
        }
        try {
            ArrayList<PreferenceEntry> setttings = model.entries;
            ArrayList<Movie> favs = model.favoriteMovies;
            ArrayList<Movie> wachted = model.watchedMovies;

            ArrayList<Anime> favs_anime = model.favoriteAnime;
            ArrayList<Anime> wachted_anime = model.watchedAnime;
            ArrayList<Wwe> wwes = model.wwes;
            ArrayList<TVSchedule> tvSchedules = model.tvSchedules;

            SharedPreferences.Editor editor = getInstance().prefs.edit();
            for (PreferenceEntry entry : setttings) {
                switch (entry.valueType) {
                    case BOOLEAN:
                        editor.putBoolean(entry.key, entry.booleanValue);
                        break;
                    case STRING:
                        editor.putString(entry.key, entry.stringValue);
                        break;
                    case INTEGER:
                        editor.putInt(entry.key, entry.intValue);
                        break;
                }
            }
            editor.apply();
            for (Movie mv : favs) {
                dbHelper.addFavorite(mv);
            }
            for (Movie mv : wachted) {
                dbHelper.addToHistory(mv);
            }
            for (Anime mv : favs_anime) {
                dbHelper.addAnimeFavorite(mv.toMovie());
            }
            for (Anime mv : wachted_anime) {
                dbHelper.addAnimeHistory(mv.toMovie());
            }


            for (TVSchedule mv : tvSchedules) {
                dbHelper.addTvSchedule(mv);
            }

            for (Wwe mv : wwes) {
                dbHelper.addWwe(mv);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(c, getString(R.string.restore_backup_error), Toast.LENGTH_LONG).show();
        }
        Toast.makeText(c, getString(R.string.restore_success), Toast.LENGTH_LONG).show();

    }

    private static boolean isBackupClass(Class<?> cls) {
        while (cls.isArray()) cls = cls.getComponentType();
        if (cls.isPrimitive()) return true;
        String name = cls.getName();
        if (name.startsWith("ralledex.com.ralledex.")) return true;
        int dot = name.lastIndexOf('.');
        String pkg = dot < 0 ? "" : name.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util");
    }


    public String extractDomain(String s) {
        String host = "";
        if (s.contains("google") || s.contains("blogspot")) {
            return "GOOGLEVIDEO";
        }
        try {
            URI uri = new URI(s);
            host = uri.getHost();

            if (host.startsWith("www.")) {
                host = host.substring(4);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                host = s.split("/")[2];
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }

        if (host == null) host = "";
        if (host.contains(".")) {
            try {
                String[] sp = host.split("\\.");
                host = sp[sp.length - 2];
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }

        }
        return host.toUpperCase();
    }


    public void restartApp() {

        try {
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());

            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(mStartActivity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isSupportedHost(String url) {
        return (url.contains("openload.") || url.contains("seriesonline") || url.contains("thevideo.") || url.contains("oload.") || url.contains("streamango.") || url.contains("streaming.php") || url.contains("rapidvideo"));
    }

    public boolean isDirectStreamUrl(String url) {

        if (url.contains("openload.") || url.contains("oload.")) {
            return url.contains("stream");
        }
        if (url.contains("streamango.")) {
            return !url.contains("/embed/");
        }

        return url.length() > 60;

    }
    /**
     * Port that goes into the subtitle URL built in castUrl when casting over Wi-Fi.
     */
    public static String localPort = "8088";

    // Channels whose URL carries a known marker get a resolved part added before casting
    public void playChannel(final Activity activity, ChannelTv channel, ArrayList<ChannelTv> channelLst) {
        // Saved so the background tasks know which channel to append to and cast once their result
        // arrives.
        currentChannel = channel;

        if (channelLst != null) {
            channelList.clear();
            channelList.addAll(channelLst);
        }

        // Markers are checked in this order and only the first match runs, so a URL with several
        // markers takes the earliest branch.
        if (channel.url.contains(Constant.ALT_STREAM_MARKER)) {
            String lnkkk = Constant.ALT_STREAM_TOKEN;
            new AltStreamLinkTask().execute(lnkkk);
        } else if (channel.url.contains(Constant.BACKUP_STREAM_MARKER) || channel.url.contains(Constant.SECONDARY_BACKUP_MARKER)) {
            new BackupStreamLinkTask().execute(Constant.BACKUP_STREAM_TOKEN);
        } else if (channel.url.contains(Constant.DELETE_CHARS_MARKER)) {
            String lnkkk = Constant.DELETE_CHARS_TOKEN;
            new DeleteCharsStreamTask().execute(lnkkk);
        } else if (channel.url.contains(Constant.CHANNEL_FETCH_MARKER)) {
            String lnkkk = Constant.CHANNEL_FETCH_TOKEN;
            new ChannelFetchTask().execute(lnkkk);
        }
        else if (channel.url.contains(".m3u8")) {
            // With no M3U8_TOKEN an .m3u8 URL is cast unchanged, like any URL that matches no
            // marker.
            if (!TextUtils.isEmpty(Constant.M3U8_TOKEN)) {
                String lnkkk = Constant.M3U8_TOKEN;
                new ReversedDeleteStreamTask().execute(lnkkk);
            }
            else{
                try {
                    castChannel(null, channel, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            try {
                castChannel(null, channel, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The caller's screen is always closed after one second, whether or not a background task
        // has cast yet.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.finish();
                }
            }
        }, 1000);
    }

    /**
     * Casts one channel to the current session. With no session or no media client it only
     * finishes the activity, so nothing is cast. Must run on a thread with a Looper because it
     * makes a Handler.
     */
    /**
     * Casts the channel with the suffix appended to its url for this cast only. The url is
     * restored afterwards, so playing the same channel again appends a fresh suffix.
     */
    private void castChannelWithSuffix(ChannelTv channel, String suffix) {
        String originalUrl = channel.url;
        try {
            channel.url = originalUrl + suffix;
            castChannel(null, channel, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            channel.url = originalUrl;
        }
    }

    /**
     * Resumes the web timers that a screen's Back press paused for the whole app, and destroys
     * the screen's web view.
     */
    public static void releaseWebView(Activity activity) {
        XWalkView view = activity.findViewById(R.id.webview);
        if (view != null) {
            view.resumeTimers();
            view.onDestroy();
        }
    }

    public void castChannel(final Activity activity, ChannelTv channelTv, ArrayList<ChannelTv> channelt) {

        if (channelTv == null) {
            return;
        }

        String url = channelTv.url;
        String title = channelTv.name;

        // A channel cast drops any sources left by castUrl.
        videoSources.clear();

        if (channelt != null) {
            channelList.clear();
            channelList.addAll(channelt);
        }

        CastContext castContext = CastContext.getSharedInstance(this);
        final CastSession mCastSession = castContext.getSessionManager().getCurrentCastSession();

        if (mCastSession == null) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        // On the listener's first callback the expanded controls screen opens, the listener hands
        // itself to b, and the activity finishes. If the screen can't start it returns early and
        // leaves the activity open for the 5 s timer.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {

                Intent intent = new Intent(App.this.getApplicationContext(), ExpandedCastControlsActivity.class);

                try {
                    App.this.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

                remoteMediaClient.removeListener(this);

                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        });

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "BOX IPTV");
        movieMetadata.addImage(new WebImage(Uri.parse(channelTv.logoUrl)));

        if (activity != null) {
            try {
                // A poster extra counts only if it is over 15 chars and contains "http". It then
                // replaces the channel image in the metadata and on the channel object.
                String ll = activity.getIntent().getStringExtra("BIG_POSTER_URL");
                if (ll != null && ll.length() > 15) {
                    if (ll.contains("http")) {
                        movieMetadata.addImage(new WebImage(Uri.parse(ll)));
                        channelTv.logoUrl = ll;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The last cast URL, title and image are kept in these statics.
        currentStreamUrl = url;
        castTitle = title;
        castImageUrl = channelTv.logoUrl;

        MediaInfo.Builder mMediaInfoBuilder = new MediaInfo.Builder(url);

        mMediaInfoBuilder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
        // The content type comes only from whether the URL contains ".m3u8"; anything else is sent
        // as MP4.
        mMediaInfoBuilder.setContentType((url.contains(".m3u8")) ? "application/x-mpegURL" : "video/mp4");

        mMediaInfoBuilder.setMetadata(movieMetadata);
        final MediaInfo mMediaInfo = mMediaInfoBuilder.build();

        remoteMediaClient.load(mMediaInfo, true, 0L);

        // Fallback that closes the activity after 5 s in case the listener callback never comes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity != null) {
                        activity.finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 5000);

    }

    /**
     * Casts a single URL from a given start position in milliseconds. A negative pos is raised to
     * 0. The channel list is emptied because this is not channel playback.
     */
    public void castUrl(final Activity activity, String url, long pos) {

        channelList.clear();

        VideoSource videoSource = new VideoSource();
        videoSource.label = buildStreamLabel(url);
        videoSource.url = url;

        // Relies on VideoSource equality, so the same source is not listed twice.
        if (!videoSources.contains(videoSource)) {
            videoSources.add(videoSource);
        }

        if (pos < 0) {
            pos = 0;
        }

        CastContext castContext = CastContext.getSharedInstance(this);
        final CastSession mCastSession = castContext.getSessionManager().getCurrentCastSession();

        if (mCastSession == null) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {

                Intent intent = new Intent(App.this.getApplicationContext(), ExpandedCastControlsActivity.class);

                try {
                    App.this.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

                remoteMediaClient.removeListener(this);

                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        });

        // With no activity the title and image stay empty strings.
        String title = "";
        String img_url = "";
        if (activity != null) {
            title = activity.getIntent().getStringExtra("title_simple");
            img_url = activity.getIntent().getStringExtra("img_url");
        }

        String subb = "";
        final float txtSize = 1.5f;

        TextTrackStyle textTrackStyle = new TextTrackStyle();
        String backgroundColor = "#ad000000";
        String fontFamily = "Roboto Bold";

        textTrackStyle.setBackgroundColor(Color.parseColor(backgroundColor));
        textTrackStyle.setFontFamily(fontFamily);

        textTrackStyle.setFontScale(txtSize);

        textTrackStyle.setEdgeColor(Color.parseColor("#FF000000"));
        textTrackStyle.setWindowColor(Color.parseColor("#00AA00FF"));
        textTrackStyle.setForegroundColor(Color.parseColor("#FFFFFF"));

        // Subtitles are served from this device's local address when casting over Wi-Fi
        if(App.getInstance().subtitleServed) {
            try {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                WifiInfo wifiInfo = wm.getConnectionInfo();
                int ip = wifiInfo.getIpAddress();
                subb = String.format("http://%d.%d.%d.%d:" + localPort,
                        (ip & 0xff),
                        (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff));

                subb = subb + "/sub";
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure here, and any case where subb stays empty, falls back to the
                // loopback subtitle URL.
                subb = "http://127.0.0.1/sub";
            }
        }

        if (subb.isEmpty()) {
            subb = "http://127.0.0.1/sub";
        }

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "BOX IPTV");
        movieMetadata.addImage(new WebImage(Uri.parse(img_url)));

        try {
            String ll = activity.getIntent().getStringExtra("BIG_POSTER_URL");
            if (ll != null && ll.length() > 15) {
                if (ll.contains("http")) {
                    movieMetadata.addImage(new WebImage(Uri.parse(ll)));
                    img_url = ll;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        currentStreamUrl = url;
        castTitle = title;
        castImageUrl = img_url;

        MediaInfo.Builder mMediaInfoBuilder = new MediaInfo.Builder(url);

        mMediaInfoBuilder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
        mMediaInfoBuilder.setContentType((url.contains(".m3u8")) ? "application/x-mpegURL" : "video/mp4");

        mMediaInfoBuilder.setMetadata(movieMetadata);
        final MediaInfo mMediaInfo = mMediaInfoBuilder.build();

        // Captions only when the "captions_cc" preference is on. The track id 1 given to the
        // builder must match the active id in the long array, or no track is switched on.
        if (getInstance().prefs.getBoolean("captions_cc", false)) {
            List<MediaTrack> tracks = new ArrayList<>();
            MediaTrack englishSubtitle =
                    new MediaTrack.Builder(
                            1L, MediaTrack.TYPE_TEXT)
                            .setName("English Subtitle")
                            .setContentType("text/vtt")
                            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                            .setContentId(subb)
                            .setLanguage("en-US")
                            .build();
            tracks.add(englishSubtitle);

            mMediaInfoBuilder.setMediaTracks(tracks);

            mMediaInfoBuilder.setTextTrackStyle(textTrackStyle);
            remoteMediaClient.load(mMediaInfoBuilder.build(), true, pos, new long[]{1}, null);
        } else {

            remoteMediaClient.load(mMediaInfo, true, pos);
        }

        // The caller's screen is closed after 10 s if the listener has not closed it already.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity != null) {
                        activity.finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 10000);

        // For supported hosts that are not direct stream URLs, the entry just added for this URL
        // is taken back out; if several match, the last one is removed.
        if (isSupportedHost(url) && !isDirectStreamUrl(url)) {
            VideoSource zxadd = null;
            for (VideoSource vss : videoSources) {
                if (vss.url.equals(url)) {
                    zxadd = vss;
                }
            }
            if (zxadd != null) {
                videoSources.remove(zxadd);
            }
        }

    }

    /**
     * Opens the URL in an outside player after a delay of 500 ms with data saver on, otherwise 4
     * s. activity must be non-null, since the toast is shown through it before the delay.
     */
    public void openInExternalPlayer(final Activity activity, final String url) {

        Toast.makeText(activity.getBaseContext(), getString(R.string.opening_external_player_mess), Toast.LENGTH_LONG).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

                    // Indexes 0 to 3 pick fixed player packages. The default 4 uses the custom
                    // package id, but only if it is longer than 2 chars; otherwise no package is
                    // set and the system resolves the player.
                    int iind = App.getInstance().prefs.getInt("player_index", 4);
                    if (iind == 0) {
                        intent.setPackage("com.mxtech.videoplayer.ad");
                    } else if (iind == 1) {
                        intent.setPackage("org.videolan.vlc");
                    } else if (iind == 2) {
                        intent.setPackage("com.mxtech.videoplayer.pro");
                    } else if (iind == 3) {
                        intent.setPackage("com.bsplayer.bspandroid.free");
                    } else if (iind == 4) {
                        String cstm = App.getInstance().prefs.getString("custom_player_package_id", "");
                        if (cstm.length() > 2) {
                            intent.setPackage(cstm);
                        }
                    }

                    intent.setDataAndType(Uri.parse(url), (url.contains(".m3u8")) ? "application/x-mpegURL" : "video/mp4");

                    activity.startActivity(intent);

                    try {
                        if (activity != null) {
                            activity.finish();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Set only after startActivity succeeded; any failure shows the error toast
                    // instead.
                    externalPlayerOpened = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(App.this.getBaseContext(), getString(R.string.could_not_start_ext_player_mess), Toast.LENGTH_LONG).show();
                }

            }
        }, dataSaverEnabled ? 500 : 4000);
    }


    public boolean isValidUrl(String url) {
        return true;
    }

    /**
     * True only for an HTTP 200 reply; any other code or an IOException gives false. It opens a
     * blocking connection, so it must not be called on the main thread.
     */
    public boolean isUrlReachable(String url) {
        boolean retcode = false;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

            if (con.getResponseCode() == 200) {
                retcode = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retcode;
    }

    // Format file size
    public static String formatSize(long size) {
        // Zero and negative sizes both print as "0".
        if (size <= 0)
            return "0";

        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // Powers of 1024 pick the unit. For example 1536 gives log1024 of about 1.06, so group 1
        // and "1.5kB"; 1023 stays in group 0 and prints "1,023B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + units[digitGroups];
    }


    void loadTmdbConfig() {
        // A default base URL is saved first so readers have a value even if the request fails;
        // errors are ignored and keep the stored one.
        if (getInstance().prefs.getString("tmdb_base_url", null) == null) {
            getInstance().prefs.edit().putString("tmdb_base_url", "http://image.tmdb.org/t/p/").apply();
        }
        String key = tmdbApiKey;

        String lnk = "https://api.themoviedb.org/3/configuration?api_key=" + key;

        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest
                (Request.Method.GET, lnk, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONObject jsonObject = response.getJSONObject("images");
                            // The fetched base URL is kept in tmdbImageBaseUrl as well as in preferences.
                            tmdbImageBaseUrl = jsonObject.getString("base_url");
                            getInstance().prefs.edit().putString("tmdb_base_url", tmdbImageBaseUrl).apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        // Adding request to request queue
        getInstance().addToRequestQueue(jsObjRequest, "TMDBAPIREQ");
    }

    /**
     * Both lists are emptied at once and stay empty until the reply arrives. A request error
     * leaves them empty.
     */
    public void loadServerList() {
        favoriteList.clear();
        altIptvServers.clear();

        String lnk = configBaseUrl + "00000";

        com.android.volley.toolbox.JsonArrayRequest jsObjRequest = new com.android.volley.toolbox.JsonArrayRequest
                (Request.Method.GET, lnk, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            Set<String> ret = new HashSet<>();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject cat = response.getJSONObject(i);

                                String url = cat.getString("url");
                                String type = cat.getString("type");
                                String label = cat.getString("label");
                                String logo = cat.getString("logo_url");

                                // Each server is stored as one string with url, type, label and
                                // logo joined by "ffhq", so none of these may contain that text.
                                String un = url + "ffhq";
                                un += type + "ffhq";
                                un += label + "ffhq";
                                un += logo;

                                ServerItem item = new ServerItem();
                                item.logoUrl = logo;
                                item.name = label;
                                item.url = url;
                                item.type = type;

                                if (type.equals("2")) {
                                    altIptvServers.add(item);
                                } else {
                                    favoriteList.add(item);
                                }

                                ret.add(un);
                            }
                            // An empty reply keeps the set saved before. A JSONException partway
                            // leaves the lists partly filled and saves nothing.
                            if (ret.size() > 0) {
                                App.getInstance().prefs.edit().putStringSet("iptv_servers", ret).apply();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // Adding request to request queue
        getInstance().addToRequestQueue(jsObjRequest, "TMDBAPIREQ");
    }
    public String stripIllegalChars(String title) {
        // Removes apostrophes, question marks and colons only. For example "What's Up? Part: 2"
        // becomes "Whats Up Part 2".
        return title.replace("'", "").replace("?", "").replace(":", "");
    }

    /**
     * Cuts at the first "Season" (checked before lowercase "season") and drops dashes. For example
     * "Show - Season 1" gives "Show -", then "Show". A null title is caught and returns null.
     */
    public static String cleanTitle(String lnkext) {
        String ret = null;

        try {
            ret = lnkext;

            if (ret.contains("Season")) {
                ret = ret.split("Season")[0].trim();
            } else if (ret.contains("season")) {
                ret = ret.split("season")[0].trim();
            }
            ret = ret.replace(" - ", "").replace(" -", "").trim();
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = null;
        }
        return ret;
    }

    boolean isReady = false;

    public void playCartoon(final Cartoon cartoon, final String ep) {
        isReady = false;

        String asxsa = cleanTitle(cartoon.title);

        // A title that can't be cleaned stops here, so nothing is loaded or played.
        if (asxsa == null) {
            return;
        }

        // Arguments go as cleaned title, imdbId, episode; playMovie passes slug, title, episode.
        loadEpisodeLink(asxsa, cartoon.season, ep);

        playEpisode(cartoon.season, ep);

    }

    public void playMovie(Movie movie, final String ep) {
        isReady = false;
        loadEpisodeLink(movie.getTitle(), movie.season, ep);

        playEpisode(movie.season, ep);

        // Only one timer may be pending; the one from an earlier call is removed before the new
        // one is set.
        try {
            handler.removeCallbacks(doneRunnable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        doneRunnable = new Runnable() {
            @Override
            public void run() {
                rdLoading = false;

                SystemEvent category = new SystemEvent();
                category.action = SystemEvent.ACTION.DONE_LOADING_RD;
                EventBus.getDefault().post(category);
            }
        };
        // After 70 s the loading flag is cleared and DONE_LOADING_RD is posted, whether or not
        // loading finished.
        handler.postDelayed(doneRunnable, 1000 * 70);

    }

    Runnable doneRunnable;

    public static String imdbHost;
    public static String imdbApiKey;
    public static String channelNameToLoad;
    public static String adScript = "";

    public void fetchStreamLinks(String mediaId) {

        if (mediaId == null) {
            return;
        }
        if (mediaId.length() < 2) {
            return;
        }
        String url = "https://moviegrabber.tv/backend/media/getLinks?id=" + mediaId + "&format=json";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        SourcesFoundEvent bundle = new SourcesFoundEvent();
                        try {
                            JSONArray ar = response.getJSONArray("links");
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject ob = ar.getJSONObject(i);
                                String streamurl = ob.getString("url");
                                streamurl = URLDecoder.decode(streamurl, "UTF-8");
                                String label = ob.getString("name");
                                if (label.contains("1080p")) {
                                    label = "1080p - [GCDN]";
                                }
                                if (label.contains("720p")) {
                                    label = "720p - [GCDN]";
                                }
                                if (label.contains("360p")) {
                                    label = "360p - [GCDN]";
                                }
                                if (label.contains("480p")) {
                                    label = "480p - [GCDN]";
                                }
                                VideoSource vs = new VideoSource();
                                if (label.startsWith("Google Direct") || label.startsWith("Google File")) {
                                    label = "Google Drive - [GCDN]";

                                }
                                if (label.startsWith("MaxQuality")){
                                    label = "MaxQuality - [GCDN]";
                                }
                                vs.label = label;
                                vs.url = streamurl;
                                bundle.sources.add(vs);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bundle.sources.size() > 0) {
                            EventBus.getDefault().post(bundle);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().getRequestQueue().add(jsObjRequest);

    }

    public static void fetchGcdnLinks(String mediaId) {

        if (mediaId == null) {
            return;
        }
        if (mediaId.length() < 2) {
            return;
        }

        String url = "https://moviegrabber.tv/backend/media/getLinks?id=" + mediaId + "&format=json";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        VideoSourcesEvent bundle = new VideoSourcesEvent();
                        try {
                            JSONArray ar = response.getJSONArray("links");
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject ob = ar.getJSONObject(i);
                                String streamurl = ob.getString("url");
                                if (!streamurl.startsWith("http")) {
                                    continue;
                                }
                                streamurl = URLDecoder.decode(streamurl, "UTF-8");
                                String label = ob.getString("name");
                                if (label.contains("1080p")) {
                                    label = "1080p - [GCDN]";
                                }
                                if (label.contains("720p")) {
                                    label = "720p - [GCDN]";
                                }
                                if (label.contains("360p")) {
                                    label = "360p - [GCDN]";
                                }
                                if (label.contains("480p")) {
                                    label = "480p - [GCDN]";
                                }
                                VideoSource vs = new VideoSource();
                                if (label.startsWith("Google Direct") || label.startsWith("Google File")) {
                                    label = "Google Drive - [GCDN]";
                                }
                                if (label.startsWith("MaxQuality")){
                                    label = "MaxQuality - [GCDN]";
                                }
                                vs.label = label;
                                vs.url = streamurl;
                                bundle.sources.add(vs);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bundle.sources.size() > 0) {
                            EventBus.getDefault().post(bundle);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().getRequestQueue().add(jsObjRequest);
    }

    public static void fetchEpisodes(String mediaId) {
        fetchedEpisodes.clear();
        if (mediaId == null) {
            return;
        }
        if (mediaId.length() < 2) {
            return;
        }

        String url = "https://moviegrabber.tv/backend/media/getDetails?id=" + mediaId + "&format=json";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONObject json = response.getJSONObject("show");
                            JSONArray ar = json.getJSONArray("posts");
                            for (int i = 0; i < ar.length(); i++) {
                                try {
                                    JSONObject ob = ar.getJSONObject(i);
                                    String stream_id = ob.getString("id");
                                    if (stream_id == null || stream_id.length() <= 0) {
                                        continue;
                                    }
                                    ChannelEntry ep = new ChannelEntry();
                                    ep.id = stream_id;
                                    String[] ss = ob.getString("title").split(" ");
                                    String label = ss[ss.length - 1];
                                    ep.label = label;
                                    fetchedEpisodes.add(ep);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (fetchedEpisodes.size() > 0) {
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().getRequestQueue().add(jsObjRequest);

    }

    public void fetchFirstStream(String mediaId) {

        if (mediaId == null) {
            return;
        }
        if (mediaId.length() < 2) {
            return;
        }

        String url = "https://moviegrabber.tv/backend/media/getDetails?id=" + mediaId + "&format=json";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONObject json = response.getJSONObject("show");
                            JSONArray ar = json.getJSONArray("posts");
                            boolean done = false;
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject ob = ar.getJSONObject(i);
                                // only the first post that is not a 3D version is used
                                if (ob.getString("title").contains("[3D]") || done) {
                                    continue;
                                }
                                done = true;
                                String stream_id = ob.getString("id");
                                if (stream_id == null || stream_id.length() <= 0) {
                                    continue;
                                }
                                fetchStreamLinks(stream_id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().getRequestQueue().add(jsObjRequest);

    }

    public static void searchShowByTitle(final Movie movie) {

        if (movie == null) {
            return;
        }
        String qq = movie.getTitle();
        if (movie.getServer().contains("cartoon")) {
            qq = cleanTitle(qq);
        }
        String url = "https://moviegrabber.tv/backend/media/search?q=" + qq.trim() + "&format=json";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray ar = response.getJSONArray("shows");
                            for (int i = 0; i < ar.length(); i++) {
                                try {
                                    JSONObject ob = ar.getJSONObject(i);
                                    String tt = ob.getString("showname").trim();
                                    String tt1 = movie.getServer().contains("cartoon") ? cleanTitle(movie.getTitle()) : movie.getTitle();
                                    tt = keepLettersOnly(tt);
                                    tt1 = keepLettersOnly(tt1);
                                    if (!tt.equalsIgnoreCase(tt1)) {
                                        continue;
                                    }
                                    String id = ob.getString("showid");
                                    if (id == null || id.length() <= 0) {
                                        continue;
                                    }
                                    fetchEpisodes(id);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().getRequestQueue().add(jsObjRequest);

    }



    public static String keepLettersOnly(String s) {
        // Matches every character that is not a letter
        Pattern pattern = Pattern.compile("[^a-zA-Z]");
        // Create a matcher with an input string
        Matcher matcher = pattern.matcher(s);

        return matcher.replaceAll("");
    }

    public void searchShowWithYear(final Movie movie) {


        String qq = movie.getTitle() + " " + movie.getYear();
        String url = "https://moviegrabber.tv/backend/media/search?q=" + qq.trim() + "&format=json";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray ar = response.getJSONArray("shows");
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject ob = ar.getJSONObject(i);
                                String tt = ob.getString("showname");
                                String y = ob.getInt("year") + "";
                                if (tt.contains("(") && tt.contains(")") && tt.contains(y)) {
                                    tt = tt.replace("(" + y + ")", "");
                                }
                                String tt1 = movie.getTitle();
                                tt1 = keepLettersOnly(tt1);
                                tt = keepLettersOnly(tt);

                                String y1 = movie.getYear();
                                if (y1 == null || y1.length() == 0) {
                                    y1 = y;
                                }
                                if (!tt.equalsIgnoreCase(tt1)) {
                                    continue;
                                }
                                if (!y.equalsIgnoreCase(y1)) {
                                    continue;
                                }
                                String id = ob.getString("showid");
                                if (id == null || id.length() <= 0) {
                                    continue;
                                }
                                fetchFirstStream(id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().getRequestQueue().add(jsObjRequest);

    }

    boolean linkFound = false;
    Movie currentMovie = null;
    String pendingLinkTitle = "";
    String pendingLink = "";

    int expiresInSeconds = -1;

    public void loadMovie(Movie m) {
        linkFound = false;
        pendingLinkTitle = "";
        pendingLink = "";

        currentMovie = m;
        String baseUrl = "http://watchfree.ac/";
        String idStr = m.year;
        String title = stripIllegalChars(m.getTitle().trim());
        title = title.replace(" ", "-");


        String url = baseUrl + "movie-" + title + "-" + idStr + "-watch-free-putlocker.html";
        primaryWebView.loadUrl(url);

        if (App.getInstance().prefs.getBoolean("rd_signed_in",false)) {

            String baseUrl_2 = "http://scene-rls.net/?s=";
            String idStr_2 = m.year;
            String title_2 = stripIllegalChars(m.getTitle().trim());
            title_2 = title_2.replace(" ", "+");
            String url_2 = baseUrl_2 + title_2 + "+" + idStr_2 + "&submit=Find";
            secondaryWebView.loadUrl(url_2);
            rdLoading = true;

            String baseUrl_3 = "http://tv-release.pw/?s=";
            String title_3 = stripIllegalChars(m.getTitle().trim());
            title_3 = title_3.replace(" ", "+");
            String url_3 = baseUrl_3 + title_3 + "+" + idStr_2;
            embedWebView.loadUrl(url_3);

        }
        searchShowWithYear(m);
        loadSimilarMovies(m);
        try {
            handler.removeCallbacks(doneRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doneRunnable = new Runnable() {
            @Override
            public void run() {
                rdLoading = false;
                SystemEvent event = new SystemEvent();
                event.action = SystemEvent.ACTION.DONE_LOADING_RD;
                EventBus.getDefault().post(event);
            }
        };
        handler.postDelayed(doneRunnable, (getInstance().prefs.getBoolean("rd_signed_in",false) ? 60000 : 70000));
    }

    // Reads the player markup of the page and posts the embedded video sources
    void scrapePlayerSource() {
        String js = "(function(){var el = document.getElementsByClassName('player')[0]; var xml = el.outerHTML; return xml;})()";
        primaryWebView.evaluateJavascript(js, new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                handleValue((String) value);
            }

            public void handleValue(String value) {
                if (value == null) {
                    return;
                }
                if (value.length() < 50) {
                    return;
                }
                String s;
                try {
                    s = StringEscapeUtils.unescapeJava(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Document doc = Jsoup.parse(s);
                Elements links;
                links = doc.select("iframe");
                if (links.size() < 1) {
                    links = doc.select("video");
                    if (links.size() > 0) {
                        SourceEvent event = new SourceEvent();
                        Element el2 = links.get(0);
                        String src = el2.attr("src");
                        if (src.startsWith("//")) {
                            src = "http:" + src;
                        } else if (src.startsWith("/")) {
                            return;
                        }
                        VideoSource vs = new VideoSource();
                        String res = App.this.buildStreamLabel(src);
                        vs.url = src;
                        vs.label = res;
                        event.sources.add(vs);
                        if (event.sources.size() > 0) {
                            EventBus.getDefault().post(event);
                        }
                        primaryWebView.loadUrl(fallbackUrl);
                        return;
                    }
                } else {
                    SourcesFoundEvent event = new SourcesFoundEvent();
                    for (Element el2 : links) {
                        String src = el2.attr("src");
                        if (src.startsWith("//")) {
                            src = "http:" + src;
                        } else if (src.startsWith("/")) {
                            continue;
                        }
                        VideoSource vs = new VideoSource();
                        String res = App.this.buildStreamLabel(src);
                        vs.url = src;
                        vs.label = res;
                        event.sources.add(vs);
                    }
                    if (event.sources.size() > 0) {
                        EventBus.getDefault().post(event);
                    }
                    primaryWebView.loadUrl(App.fallbackUrl);
                }

            }
        });
    }

    void scrapeSecondaryPlayer() {
        String js = "(function(){var el = document.getElementsByClassName('player')[0]; var xml = el.outerHTML; return xml;})()";
        embedWebView.evaluateJavascript(js, new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                handleValue((String) value);
            }

            public void handleValue(String value) {
                if (value == null) {
                    return;
                }
                if (value.length() < 50) {
                    return;
                }
                String s;
                try {
                    s = StringEscapeUtils.unescapeJava(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                Document doc = Jsoup.parse(s);
                Elements links;
                links = doc.select("iframe");
                if (links.size() < 1) {
                    links = doc.select("video");
                    if (links.size() > 0) {
                        SourceEvent event = new SourceEvent();
                        Element el2 = links.get(0);
                        String src = el2.attr("src");
                        if (src.startsWith("//")) {
                            src = "http:" + src;
                        } else if (src.startsWith("/")) {
                            return;
                        }
                        VideoSource vs = new VideoSource();
                        String res = App.this.buildStreamLabel(src);
                        vs.url = src;
                        vs.label = res;
                        event.sources.add(vs);
                        if (event.sources.size() > 0) {
                            EventBus.getDefault().post(event);
                        }
                        embedWebView.loadUrl(fallbackUrl);
                        return;
                    }
                } else {
                    SourceEvent event = new SourceEvent();
                    for (Element el2 : links) {
                        String src = el2.attr("src");
                        if (src.startsWith("//")) {
                            src = "http:" + src;
                        } else if (src.startsWith("/")) {
                            continue;
                        }
                        VideoSource vs = new VideoSource();
                        String res = App.this.buildStreamLabel(src);
                        vs.url = src;
                        vs.label = res;
                        event.sources.add(vs);
                    }
                    if (event.sources.size() > 0 && (event.sources.get(0).url.contains("openload.") || event.sources.get(0).url.contains("oload."))) {
                        embedWebView.loadUrl(event.sources.get(0).url);
                        unrestrictLink(event.sources.get(0).url);
                    } else {
                        embedWebView.loadUrl(fallbackUrl);
                    }
                }
            }
        });
    }

    public boolean isKnownVideoHost(String link) {
        return link.contains("openload.") || link.contains("oload.") || link.contains("thevideo.");
    }

    public void startRdExpiryTimer() {
        if (getInstance().prefs.getBoolean("rd_signed_in",false)) {
            expiresInSeconds = Integer.parseInt(getInstance().prefs.getString("rd_expires_in", "-1"));
            if (expiresInSeconds != -1) {
                expiryTimer = new CountDownTimer(expiresInSeconds * 1000, 10000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        refreshRdToken();
                        if (expiryTimer != null) {
                            expiryTimer.start();
                        }
                    }
                };
                expiryTimer.start();
                refreshRdToken();
            }
        }
    }

    public void refreshRdToken() {
        if (getInstance().prefs.getBoolean("rd_signed_in",false)) {
            String url = "https://api.real-debrid.com/oauth/v2/token";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject ss = null;
                            try {
                                ss = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                String accessToken = ss.getString("access_token");
                                String refreshToken = ss.getString("refresh_token");
                                String expiresIn = ss.getString("expires_in");
                                getInstance().prefs.edit().putString("rd_access_token", accessToken).apply();
                                getInstance().prefs.edit().putString("rd_refresh_token", refreshToken).apply();
                                getInstance().prefs.edit().putString("rd_expires_in", expiresIn).apply();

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
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    String refreshToken = getInstance().prefs.getString("rd_refresh_token", "");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("client_id", rdClientId);
                    params.put("client_secret", realDebridSecret);
                    params.put("code", refreshToken);
                    params.put("grant_type", "http://oauth.net/grant_type/device/1.0");
                    return params;
                }
            };
            App.getInstance().getRequestQueue().add(stringRequest);
        }

    }

	public static String currentLink;
	public static String currentImage;
	public static String currentName;
	public static String currentQuery;
	public static String currentType;
	public static String currentServer;
	public static XWalkView mainWebView;
	public static XWalkView helperWebView;
	public static boolean loaded = false;
	public static String sourceMode = "BACKUP";
	public static String extraQuery = "";
	public static String extraToken = "";
	public static int defaultLimit = 8;
	public static boolean refreshPending = false;

	public ArrayList<VideoSource> videoSources2 = new ArrayList<>();

	public void resolveLinks(final ArrayList<String> foundUrls) {

		if (rdLoading == false) {
			return;
		}

		if (getInstance().prefs.getBoolean("rd_signed_in", false)) {
			String rdUnrestrictUrl = "https://api.real-debrid.com/rest/1.0/unrestrict/link";

			for (final String link : foundUrls) {

				if (rdLoading == false) {
					break;
				}

				StringRequest stringRequest = new StringRequest(Request.Method.POST, rdUnrestrictUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						if (rdLoading == false) {
							return;
						}

						JSONObject obj = null;
						try {
							obj = new JSONObject(response);
						}
						catch (JSONException e2) {
							e2.printStackTrace();
						}
						try {
							String fileSize = obj.getString("filesize");
							String downloadUrl = obj.getString("download");
							String fileName = obj.getString("filename");
							int streamable = obj.getInt("streamable");

							if (streamable == 1) {
								String host = obj.getString("host");
								try {
									if (host.contains(".")) {
										String[] splitHost = host.split("\\.");
										host = splitHost[0].toUpperCase();
									}
								}
								catch (Exception e3) {
									e3.printStackTrace();
								}
								// detect video quality
								String quality = "1080p";
								long fileSize2 = Long.parseLong(fileSize);
								if (fileSize2 < (1500 * 1000 * 1000)) {
									quality = "720p";
								}

								// detect again from filename
								try {
									if (fileName.contains("720p")) {
										quality = "720p";
									}

									if (fileName.contains("1080p")) {
										quality = "1080p";
									}

									if (fileName.contains("360p")) {
										quality = "360p";
									}

									if (fileName.contains("480p")) {
										quality = "480p";
									}

								}
								catch (Exception e3) {
									e3.printStackTrace();
								}

								VideoSource source = new VideoSource();
								if (fileSize.length() > 3) {
									fileSize = formatSize(Long.parseLong(fileSize));
									source.label = quality + " [" + fileSize + "][" + host.toUpperCase() + "][RDebrid]";
								}
								else {
									source.label = quality + " - [RDebrid]";
								}
								source.realDebrid = true;
								source.url = downloadUrl;
								EventBus.getDefault().post(source);
							}
						}
						catch (Exception e) {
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
						Map<String, String> params = new HashMap<String, String>();
						SharedPreferences prefs2 = getInstance().prefs;
						String tokenStr = prefs2.getString("rd_access_token", "");
						params.put("Authorization", "Bearer " + tokenStr);
						return params;
					}

					@Override
					public Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("link", link);
						return params;
					}

				};
				getInstance().addToRequestQueue(stringRequest, link);
			}

		}

		else {

			for (final String link : foundUrls) {

				if (!link.contains("openload.") && !link.contains("oload.")) {
					continue;
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						VideoSource source = new VideoSource();
						source.url = link;
						source.label = App.this.buildStreamLabel(link);
						EventBus.getDefault().post(source);

					}
				}, 1000);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SystemEvent event) {
		if (event.action == SystemEvent.ACTION.STOP_LOADING_RD) {
			rdLoading = false;
		}
	}

	/** A Trakt sign-in has stored new tokens: the client uses that account from now on. */
	@Subscribe
	public void onMessageEvent(TRAKT_TV_EVENT event) {
		if (event == TRAKT_TV_EVENT.USER_LOGGED_IN) {
			traktClient.accessToken(prefs.getString("trakt_access_token", ""));
			traktClient.refreshToken(prefs.getString("trakt_refresh_token", ""));
		}
	}

	public void loadSimilarMovies(final Movie m) {

		String movieName = m.getTitle();
		try {
			movieName = URLEncoder.encode(movieName, "UTF-8");
		}
		catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		movieName = movieName.replace("'", "ffhq");

		String urlStr = baseUrl + "/api_v2/code/main/get_similar_movies_v3.php?server=" + m.getServer() + "&q=" + movieName + "&year=" + m.year;
		JsonArrayRequest jsObjRequest = new JsonArrayRequest(urlStr, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject obj = response.getJSONObject(i);
						String documentTitle = obj.getString("title");
						String documentImageUrl = obj.getString("url");
						String documentServer = obj.getString("server");
						String documentQuality = obj.getString("quality");

						if (documentServer.equalsIgnoreCase("is_movies") && m.getTitle().equalsIgnoreCase(documentTitle)) {
							Movie mv = new Movie();
							mv.setUrl(documentImageUrl);
							mv.setQuality(documentQuality);

							loadEmbedSources(mv);
						}
						else if (documentServer.equalsIgnoreCase("fmovies_io")) {
							if (!getInstance().prefs.getBoolean("rd_signed_in", false)) {
								videoSources2.clear();
								embedWebView.loadUrl(documentImageUrl);

							}
						}
					}
					catch (JSONException e2) {
						e2.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		getInstance().addToRequestQueue(jsObjRequest, urlStr);
	}

	void loadEmbedSources(final Movie m) {
		String url = flixanityAjaxUrl + "/" + flixEmbedScript;
		if (m.getUrl().contains("cartoonhd")) {
			url = cartoonHdAjaxUrl + "/" + tnEmbedsPath;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ArrayList<VideoSource> sourceList = new ArrayList<VideoSource>();
				if (response.length() > 20) {

					try {
						JSONObject obj = new JSONObject(response);
						if (response.contains("google") || response.contains("blogspot.com") || response.contains("akamaized.")) {
							JSONArray mNames = obj.names();

							for (int x = 0; x < mNames.length(); x++) {

								try {
									String key = mNames.getString(x);
									JSONObject jsonObject = obj.getJSONObject(key);
									String embedUrl = jsonObject.getString("embed");
									String type = jsonObject.getString("type");

									if (type.contains("-")) {
										try {
											String[] split = type.split("-");
											type = split[1];
										}
										catch (Exception e1) {
											e1.printStackTrace();
										}
									}
									if (type.contains("blogspot") || type.contains("google") || type.contains("akamaized.")) {
										Document iframeDocument = Jsoup.parse(embedUrl);
										Elements iframes = iframeDocument.select("IFRAME");
										String iframeSourceUrl = iframes.get(0).attr("src");

										VideoSource source = new VideoSource();
										source.url = iframeSourceUrl.replace("\\", "");
										source.label = type + " - [" + App.getInstance().extractDomain(source.url) + "]";
										if (!sourceList.contains(source)) {
											sourceList.add(source);
										}
									}
								}
								catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}

						JSONArray names = obj.names();

						for (int i = 0; i < names.length(); i++) {

							try {
								String key = names.getString(i);
								JSONObject jsonObject = obj.getJSONObject(key);
								String embedUrl = jsonObject.getString("embed");
								String type = jsonObject.getString("type");

								if (type.contains("blogspot") || type.contains("google") || type.contains("akamaized.")) {
									continue;
								}

								Document iframeDocument = Jsoup.parse(embedUrl);
								Elements iframes = iframeDocument.select("IFRAME");
								String iframeSourceUrl = iframes.get(0).attr("src");

								VideoSource source = new VideoSource();
								source.label = type;
								source.url = iframeSourceUrl.replace("\\", "");
								source.label = getInstance().buildStreamLabel(source.url);
								if (!sourceList.contains(source)) {
									sourceList.add(source);
								}
							}
							catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					catch (Exception e1) {
						e1.printStackTrace();
					}

					if (sourceList.size() > 0) {
						SourcesFoundEvent event = new SourcesFoundEvent();
						for (VideoSource ev : sourceList) {
							event.sources.add(ev);
						}
						EventBus.getDefault().post(event);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", movieEmbedAction);
				params.put("idEl", m.getId());
				params.put("token", ajaxToken);
				params.put("nopop", "");
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				params.put("x-requested-with", "XMLHttpRequest");
				params.put("referer", m.getUrl());
				params.put("cookie", "BDC=2244c21a9db5723c5b71e11e24498db4; expires=Thu, 31-Dec-37 23:55:55 GMT; path=/");
				return params;
			}
		};

		getInstance().getRequestQueue().add(stringRequest);
	}

	void loadEpisodeLink(final String show_title, String season, final String episode_number) {

		String movieName = show_title;
		try {
			movieName = URLEncoder.encode(movieName, "UTF-8");
		}
		catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		String urlStr = baseUrl + "/api_v2/code/main/get_episode_link.php?q=" + movieName + "&season=" + season;
		JsonArrayRequest jsObjRequest = new JsonArrayRequest(urlStr, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject obj = response.getJSONObject(i);
						obj.getString("title");
						String documentImageUrl = obj.getString("url");

						if (documentImageUrl == null || documentImageUrl.length() <= 10) {
							continue;
						}

						documentImageUrl += "?p=" + episode_number + "&s=4";
						embedWebView.loadUrl(documentImageUrl);
						return;

					}
					catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		getInstance().addToRequestQueue(jsObjRequest, urlStr);
	}

	private void checkDownloadStatus() {

		if (downloadId != -1) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnIndex);
				int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
				int reason = c.getInt(columnReason);

				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					Toast.makeText(this, "DOWNLOAD SUCCESSFUL", Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_FAILED:
					String errorMessage = "";
					switch (reason) {
					case DownloadManager.ERROR_CANNOT_RESUME:
						errorMessage = "ERROR_CANNOT_RESUME";
						break;
					case DownloadManager.ERROR_DEVICE_NOT_FOUND:
						errorMessage = "ERROR_DEVICE_NOT_FOUND";
						break;
					case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
						errorMessage = "ERROR_FILE_ALREADY_EXISTS";
						break;
					case DownloadManager.ERROR_FILE_ERROR:
						errorMessage = "ERROR_FILE_ERROR";
						break;
					case DownloadManager.ERROR_HTTP_DATA_ERROR:
						errorMessage = "ERROR_HTTP_DATA_ERROR";
						break;
					case DownloadManager.ERROR_INSUFFICIENT_SPACE:
						errorMessage = "ERROR_INSUFFICIENT_SPACE";
						break;
					case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
						errorMessage = "ERROR_TOO_MANY_REDIRECTS";
						break;
					case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
						errorMessage = "ERROR_UNHANDLED_HTTP_CODE";
						break;
					case DownloadManager.ERROR_UNKNOWN:
						errorMessage = "ERROR_UNKNOWN";
						break;
					}
					Toast.makeText(this, "DOWNLOAD FAILED: " + errorMessage, Toast.LENGTH_LONG).show();
					break;
				}
			}
			c.close();
		}
	}

	void unrestrictLink(final String link) {

		if (getInstance().prefs.getBoolean("rd_signed_in", false)) {
			String rdUnrestrictUrl = "https://api.real-debrid.com/rest/1.0/unrestrict/link";

			StringRequest stringRequest = new StringRequest(Request.Method.POST, rdUnrestrictUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(response);
					}
					catch (JSONException e2) {
						e2.printStackTrace();
					}
					try {
						String fileSize = obj.getString("filesize");
						String downloadUrl = obj.getString("download");
						String fileName = obj.getString("filename");
						int streamable = obj.getInt("streamable");

						if (streamable == 1) {

							// detect video quality
							String quality = "1080p";
							long fileSize2 = Long.parseLong(fileSize);
							if (fileSize2 < (1500 * 1000 * 1000)) {
								quality = "720p";
							}

							// detect video quality from download file name
							try {

								if (fileName.contains("720p")) {
									quality = "720p";
								}
								if (fileName.contains("1080p")) {
									quality = "1080p";
								}
							}
							catch (Exception e4) {
								e4.printStackTrace();
							}

							VideoSource source = new VideoSource();

							String host = obj.getString("host");
							try {
								if (host.contains(".")) {
									String[] splitHost = host.split("\\.");
									host = splitHost[0].toUpperCase();
								}
							}
							catch (Exception e3) {
								e3.printStackTrace();
							}

							if (fileSize.length() > 3) {
								fileSize = formatSize(Long.parseLong(fileSize));
								source.label = quality + "[" + fileSize + "][" + host.toUpperCase() + "][RDebrid]";
							}
							else {
								source.label = quality + " - [RDebrid]";
							}
							source.realDebrid = true;
							source.url = downloadUrl;
							EventBus.getDefault().post(source);
						}
					}
					catch (Exception e) {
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
					Map<String, String> params = new HashMap<String, String>();
					SharedPreferences prefs2 = getInstance().prefs;
					String tokenStr = prefs2.getString("rd_access_token", "");
					params.put("Authorization", "Bearer " + tokenStr);
					return params;
				}

				@Override
				public Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("link", link);
					return params;
				}

			};
			getInstance().addToRequestQueue(stringRequest, link);
		}
	}

	public static void playEpisode(String season, String episode_numb) {
		if (fetchedEpisodes.size() == 0) {
			return;
		}

		boolean found = false;

		for (ChannelEntry ch : fetchedEpisodes) {
			if (ch.matches(season, episode_numb)) {
				if (!found) {
					found = true;
					fetchGcdnLinks(ch.id);
				}
			}
		}
	}
    public static String tcode;
    public static  final String logTag = App.class.getSimpleName();

    public void loadRemoteConfig(){
        AsyncTask asyncTask = new AsyncTask() {
            //Connect to url in background thread
            @Override
            protected Object doInBackground(Object[] objects) {
                return fetchConfig((String[]) objects);
            }

            //Get result in main thread
            @Override
            protected void onPostExecute(Object o) {
                applyConfig((String) o);
            }

            protected String fetchConfig(String... strings) {
                String url = strings[0];
                return StreamResolver.decodeHead( url);
            }

            protected void applyConfig(String result) {
                super.onPostExecute(result);

                //Initialise JSON array
                JSONArray jsonArray;

                try {
                    JSONObject json = new JSONObject(result);

                    //Get DATA array
                    jsonArray = json.getJSONArray("DATA");

                    if (null != jsonArray && jsonArray.length() > 0) {

                        Constant.loginUrl = jsonArray.getJSONObject(0).getString("loginUrl");
                        Constant.password = jsonArray.getJSONObject(0).getString("Password");
                        Constant.loginUrlNew = jsonArray.getJSONObject(0).getString("loginUrlNew");
                        Constant.passwordNew = jsonArray.getJSONObject(0).getString("PasswordNew");
                        Constant.btName = jsonArray.getJSONObject(0).getString("BtName");
                        Constant.agent = jsonArray.getJSONObject(0).getString("Agent");
                        Constant.referer = jsonArray.getJSONObject(0).getString("Referer");
                        Constant.disclaimer = jsonArray.getJSONObject(0).getString("Disclaimer");
                        Constant.eboundUrl = jsonArray.getJSONObject(0).getString("eboundUrl");
                        Constant.liveTvUrl = jsonArray.getJSONObject(0).getString("LiveTvUrl");
                        Constant.liveTvLogin = jsonArray.getJSONObject(0).getString("LiveTvLogin");
                        Constant.passwordLiveTv = jsonArray.getJSONObject(0).getString("PasswordLiveTv");
                        Constant.helloLogin = jsonArray.getJSONObject(0).getString("HelloLogin");
                        Constant.helloUrl = jsonArray.getJSONObject(0).getString("HelloUrl");
                        Constant.helloUrl1 = jsonArray.getJSONObject(0).getString("HelloUrl1");
                        Constant.passwordHello = jsonArray.getJSONObject(0).getString("PasswordHello");
                        Constant.nexgtvUrl = jsonArray.getJSONObject(0).getString("nexgtvUrl");
                        Constant.nexgtvToken = jsonArray.getJSONObject(0).getString("nexgtvToken");
                        Constant.nexgtvPass = jsonArray.getJSONObject(0).getString("nexgtvPass");
                        Constant.absCount = jsonArray.getJSONObject(0).getString("ABSCOUNT");
                        Constant.absCountPlayer = jsonArray.getJSONObject(0).getString("ABSCOUNTPlayer");

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("loginUrl", Constant.loginUrl);
                        editor.putString("Password", Constant.password);
                        editor.putString("loginUrlNew", Constant.loginUrlNew);
                        editor.putString("PasswordNew", Constant.passwordNew);
                        editor.putString("eboundUrl", Constant.eboundUrl);
                        editor.putString("Agent", Constant.agent);
                        editor.putString("referer", Constant.referer);
                        editor.putString("LiveTvUrl", Constant.liveTvUrl);
                        editor.putString("LiveTvLogin", Constant.liveTvLogin);
                        editor.putString("PasswordLiveTv", Constant.passwordLiveTv);
                        editor.putString("HelloLogin", Constant.helloLogin);
                        editor.putString("HelloUrl", Constant.helloUrl);
                        editor.putString("PasswordHello", Constant.passwordHello);
                        editor.putString("nexgtvUrl", Constant.nexgtvUrl);
                        editor.putString("nexgtvToken", Constant.nexgtvToken);
                        editor.putString("nexgtvPass", Constant.nexgtvPass);
                        editor.putString("ABSCOUNT", Constant.absCount);
                        editor.putString("ABSCOUNTPlayer", Constant.absCountPlayer);
                        editor.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        asyncTask.execute(new String[]{Constant.configUrl});
    }

    boolean containsLanguage(ArrayList<String> subs, String language){
        for (String ss: subs){
            if (ss.equalsIgnoreCase(language))
                return true;
        }
        return false;
    }
    public void loadSubtitles(Movie movie){
        if (movie != null) {

            if (movie.isSeries())
                return;
            subtitles.clear();
            Set<String> default_set = new HashSet<>();
            default_set.add("eng--English");
            Set<String> set = App.getInstance().prefs.getStringSet("prefs_sub_lang_set", default_set);
            ArrayList<String> lang_code = new ArrayList<>();

            for (String ss: set){
                String ssii = ss;
                try {
                    ssii = ss.split("--")[1];
                }catch (Exception ee){
                    ee.printStackTrace();
                }
                if ( ssii != null)
                    lang_code.add(ssii);
            }

            String param = Uri.encode(movie.getTitle(), " ").replace(" ", "+");
            String q = "https://subscene.com/subtitles/title?q=" +param;
            String query = "(function()\n" +
                    "{\n" +
                    "    var xhr = new XMLHttpRequest();\n" +
                    "    xhr.open('GET', '" + StringEscapeUtils.escapeEcmaScript(q) +"', false);\n" +
                    "    xhr.setRequestHeader('accept','*/*');" +
                    "    xhr.send(null);\n" +
                    "    return xhr.response;\n\n" +
                    "})();";
            App.scriptWebView.evaluateJavascript(query, new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    final String value = (String)o;
                    parseSearchResults(value);
                }

                public void parseSearchResults(final String value) {

                    if (value == null || value.length() < 100)
                        return;
                    String s = value;
                    try{
                        s = StringEscapeUtils.unescapeJava(value);
                    }catch (Exception ee){
                        ee.printStackTrace();
                        return;
                    }
                    Document doc = Jsoup.parse(s);
                    Elements links = doc.getElementsByClass("search-result");
                    if (links.size() == 0)
                        return;

                    boolean done = false;
                    Element ull = links.first().getElementsByTag("UL").first();
                    if (ull == null)
                        return;
                    Elements elss = ull.getElementsByClass("title");

                    for (Element c : elss){

                        if (done || c == null)
                            continue;

                        String tt = c.text().trim();
                        if (!tt.contains(movie.getTitle()))
                            continue;
                        if (!tt.contains(movie.getYear()))
                            continue;
                        if (movie.getYear().isEmpty())
                            continue;
                        done = true;
                        Element asa = c.getElementsByTag("A").first();
                        if (asa == null)
                            return;

                        String ul = "https://subscene.com" + asa.attr("href");
                        String query = "(function()\n" +
                                "{\n" +
                                "    var xhr = new XMLHttpRequest();\n" +
                                "    xhr.open('GET', '" +StringEscapeUtils.escapeEcmaScript(ul)+ "', false);\n" +
                                "    xhr.setRequestHeader('accept','*/*');" +
                                "    xhr.send(null);\n" +
                                "    return xhr.response;\n\n" +
                                "})();";
                        App.scriptWebView.evaluateJavascript(query, new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object o) {
                                final String value = (String)o;
                                parseSubtitlePage(value);
                            }

                            public void parseSubtitlePage(final String value) {

                                if (value == null || value.length() < 100)
                                    return;
                                String s1 = value;
                                try{
                                    s1 = StringEscapeUtils.unescapeJava(value);
                                }catch (Exception ee){
                                    ee.printStackTrace();
                                    return;
                                }
                                Document doc = Jsoup.parse(s1);
                                ArrayList<String> links = new ArrayList<String>();

                                Elements el = doc.getElementsByClass("a1");
                                for (Element g1 : el){

                                    Element ll = g1.getElementsByTag("a" ).first();
                                    if ( ll == null)
                                        continue;
                                    Elements els = ll.getElementsByTag("span");
                                    Element sp = els.first();
                                    if (sp ==null)
                                        continue;
                                    String lang = sp.text().trim();
                                    if (!containsLanguage(lang_code, lang))
                                        continue;
                                    if (els.size() <= 1)
                                        continue;
                                    String label = els.get(1).text().trim();
                                    String sub_url = "https://subscene.com" + ll.attr("href");
                                    final Subtitle ss = new Subtitle();
                                    ss.downloadLink = sub_url;
                                    ss.fileName =label;
                                    ss.language = lang;
                                    ss.type = Subtitle.SUB_TYPE.SUBSCENE;
                                    if ( !subtitles.contains(ss) )
                                        subtitles.add(ss);
                                    if (subtitles.size() == 1){
                                        downloadSubtitle( ss ); //download first subtitle entry that matches language
                                    }

                                }
                            }
                        });

                    }
                }
            });

        }
    }

    public void downloadSubtitle(final Subtitle sub ){
        String q = sub.downloadLink;
        String query = "(function()\n" +
                "{\n" +
                "    var xhr = new XMLHttpRequest();\n" +
                "    xhr.open('GET', '" +StringEscapeUtils.escapeEcmaScript(q) + "', false);\n" +
                "    xhr.setRequestHeader('accept','*/*');" +
                "    xhr.send(null);\n" +
                "    return xhr.response;\n\n" +
                "})();";
        App.scriptWebView.evaluateJavascript(query, new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                final String value = (String)o;
                parseDownloadPage(value);
            }

            public void parseDownloadPage(final String value) {

                if (value == null || value.length() < 100)
                    return;
                String s = value;
                try{
                    s = StringEscapeUtils.unescapeJava(value);
                }catch (Exception ee){
                    ee.printStackTrace();
                    return;
                }

                Document doc = Jsoup.parse(s);

                Element link = doc.getElementsByClass("download").first();
                if (link == null)
                    return;

                Element aa = link.getElementsByTag("A").first();
                if ( aa == null)
                    return;

                String ul = aa.attr("href");
                if (ul.startsWith("/"))
                    ul = "https://subscene.com" + ul;
                final String uu = ul;
                try {
                    extractDir = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/subs/" ;
                    File ff = new File(extractDir);
                    if (!ff.exists())
                        ff.mkdir();
                } catch (Exception ee){
                    ee.printStackTrace();
                }
                AsyncTask asyncTask = new AsyncTask() {
                    //Connect to url in background thread
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        return fetchSubtitle( (String[]) objects);
                    }

                    protected String fetchSubtitle(String... strings) {
                        try {
                            downloadSubtitleFile(uu, sub.fileName, sub, "");
                        }catch (IOException ee){
                            ee.printStackTrace();
                        }
                        return null;
                    }
                };
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MovieEvent eventMsg) {
        if (eventMsg.movie != null){
            loadSubtitles(eventMsg.movie);
        }
    }
    public void saveSettings(){
        SharedPreferences.Editor editor = prefs.edit();
        // save data
        editor.putInt("fmovies_mode", fmoviesMode );
        editor.putString("yes_movies_token_link", yesMoviesTokenUrl );
        editor.putString("yes_movies_sources_link", yesMoviesSourcesUrl );
        editor.putString("yes_movies_embed_link", yesMoviesEmbedUrl );
        editor.putInt("admob_interstitial_time_out", adInterstitialTimeout );
        editor.putString("backend_server", backendServer );
        editor.putBoolean("anime_server_mode", animeServerMode );
        editor.putString("openload_stream_id", openloadStreamId );
        editor.putInt("imdb_stream_active_new", imdbStreamActive );
        editor.putString("mogo_imdb_stream_host", imdbStreamHost );
        editor.putString("mogo_imdb_stream_host_tv", imdbStreamHostTv );
        editor.putString("anime_server_kiss", kissAnimeUrl );
        editor.putString("sub_user_agent", subUserAgent );
        editor.putString("auto_iptv_2" , autoIptvUrl );
        editor.putString("tv_schd" , tvScheduleUrl );
        editor.putString("flenix_jx" , flenixBaseUrl );
        editor.putString("FLIXANITY_SECOND_BASE_URL" , cartoonHdAjaxUrl );
        editor.putString("FLIXANITY_EPISODE_PATH" , tnEmbedsPath );
        editor.putString("FLIXANITY_BASE_URL" , flixanityAjaxUrl );
        editor.putString("FLIXANITY_EMBED_PATH" , flixEmbedScript );
        editor.putString("FLIXANITY_EPISODE__ACTION" , episodeEmbedAction );
        editor.putString("FLIXANITY_MOVIE_ACTION" , movieEmbedAction );
        editor.putString("rd_c", rdClientId);
        editor.putString("rd_s", realDebridSecret);
        editor.apply();
    }
    public void loadSettings(){
        // Restore preferences
        fmoviesMode = prefs.getInt("fmovies_mode", 2);
        yesMoviesTokenUrl = prefs.getString("yes_movies_token_link", "https://yesmovies.to/ajax/movie_token?");
        yesMoviesSourcesUrl = prefs.getString("yes_movies_sources_link", "https://yesmovies.to/ajax/movie_sources/");
        yesMoviesEmbedUrl = prefs.getString("yes_movies_embed_link", "https://yesmovies.to/ajax/movie_embed/");
        adInterstitialTimeout = prefs.getInt("admob_interstitial_time_out", 600000);
        backendServer = prefs.getString("backend_server", getString(R.string.freeflix_net));
        animeServerMode = prefs.getBoolean("anime_server_mode", false);
        openloadStreamId= prefs.getString("openload_stream_id", "DtsBlkVFQx");
        imdbStreamActive = prefs.getInt("imdb_stream_active_new", 0);
        imdbStreamHost = prefs.getString("mogo_imdb_stream_host", "");
        imdbStreamHostTv = prefs.getString("mogo_imdb_stream_host_tv", "");
        kissAnimeUrl = prefs.getString("anime_server_kiss", "https://kissanime.ac");
        subUserAgent = prefs.getString("sub_user_agent", "freeflix hq v1");
        autoIptvUrl = prefs.getString("auto_iptv_2","http://bit.ly/AUTO-IPTV");
        tvScheduleUrl = prefs.getString("tv_schd" , getString(R.string.tv_sch_path));
        flenixBaseUrl = prefs.getString("flenix_jx" , getString(R.string.flx_jaxa));
        cartoonHdAjaxUrl = prefs.getString("FLIXANITY_SECOND_BASE_URL" , "https://cartoonhd.global/ajax" ) ;
        tnEmbedsPath = prefs.getString("FLIXANITY_EPISODE_PATH" , "tnembeds.php" );
        flixanityAjaxUrl = prefs.getString("FLIXANITY_BASE_URL" ,"https://flixanity.mobi/ajax" );
        flixEmbedScript = prefs.getString("FLIXANITY_EMBED_PATH" ,"gonlflhyad.php");
        episodeEmbedAction = prefs.getString("FLIXANITY_EPISODE__ACTION" ,"getEpisodeEmb");
        movieEmbedAction = prefs.getString("FLIXANITY_MOVIE_ACTION" ,"getMovieEmb");

        rdClientId = prefs.getString("rd_c", "");
        realDebridSecret = prefs.getString("rd_s", "");


    }

    private class ReversedDeleteStreamTask extends AsyncTask {

        private final ChannelTv channel = currentChannel;
        //Connect to url in background thread
        @Override
        protected Object doInBackground(Object[] objects) {
            return decodeReversed((String[]) objects);
        }

        //Get result in main thread
        @Override
        protected void onPostExecute(Object o) {
            deleteAndAppend((String) o);
        }

        protected String decodeReversed(String... strings) {
            String sd =  strings[0];
            return StreamResolver.decodeReversed(sd);
        }

        protected void deleteAndAppend(String result) {
            super.onPostExecute(result);

            if (result == null || result.length() == 0)
                return;

            String sn = result.substring(13, result.length());
            StringBuilder builder = new StringBuilder(sn);
            int c = 0;
            for (int i = sn.length() - 1; i >= 0; i--, c++) {
                if (c == 10 || c == 22 || c == 34 || c == 46 || c == 58)
                    builder.deleteCharAt(i);
            }

            castChannelWithSuffix(channel, builder.toString());
        }
    }

    private class DeleteCharsStreamTask extends AsyncTask {

        private final ChannelTv channel = currentChannel;
        @Override
        protected Object doInBackground(Object[] objects) {
            return decodeDelete((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            deleteAndAppendDecoded( (String)o);
        }

        protected String decodeDelete(String... strings) {

            String sd =  strings[0];
            return StreamResolver.decodeDelete(sd);
        }

        protected void deleteAndAppendDecoded(String result) {
            super.onPostExecute(result);

            if (result == null || result.length() == 0)
                return;

            StringBuilder builder = new StringBuilder(result);
            int c = 0;
            for(int i=result.length() - 1; i>=0; i--, c++)
            {
                if (c == 10 || c == 22 || c == 34 || c == 46 || c == 58)
                    builder.deleteCharAt(i);
            }
            castChannelWithSuffix(channel, builder.toString());

        }

    }
    public static String hostUrl;
    public static String searchPath;
    public static String baseIptvUrl;

    String flenixId = "";

    class LinkScrapeClient extends XWalkResourceClient {

        public LinkScrapeClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            if(embedWebView==null || !embedWebView.getUrl().contains("fmovies")){
                return;
            }

            if(videoSources2.size() > 0){
                return;
            }

            final String script = "(function(){\n" +
                    " var value = '';\n" +
                    " var scripts = document.getElementsByTagName('SCRIPT'); \n" +
                    " for(var i=0; i<scripts.length; i++)\n" +
                    " {\n" +
                    "    value = value + ' ' + scripts[i].outerHTML;\n" +
                    " }\n" +
                    " return value;\n" +
                    "}())";

            embedWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String s){
                    ArrayList<String> RawLinks = new ArrayList<>();

                    if(videoSources2.size() > 0){
                        return;
                    }
                    if(s == null || s.length() < 100){
                        return;
                    }
                    String value = "";
                    try{
                        value = StringEscapeUtils.unescapeJava(s);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        return;
                    }

                    if(!value.contains("link_server_f1")){
                        return;
                    }

                    Document doc = Jsoup.parse(value);
                    Elements scripts = doc.select("SCRIPT");

                    if(scripts.size() < 1){
                        return;
                    }

                    for (Element d : scripts){
                        if(d.outerHtml().contains("link_server_f1")){
                            String t = d.outerHtml();
                            t = t.replace("</script>","").replace("<script>","").replace("\\n","").replace("\\t", "").trim();
                            String[] statements = t.split(";");

                            // each statement carries a quoted link
                            for(String aStatement : statements){
                                if(aStatement.length() < 10){
                                    continue;
                                }
                                try{
                                    String[] links = aStatement.split("\"");
                                    if(links.length < 2){
                                        links = aStatement.split("'");
                                    }
                                    t = links[1];

                                    if(t.startsWith("//")){
                                        t = "http:" + t;
                                    }
                                    RawLinks.add(t);
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    String theLink = "";

                    for (String l : RawLinks){

                        if(App.getInstance().isSupportedHost(l) && !l.contains("fmovie")){
                            VideoSource source = new VideoSource();

                            try{
                                String host = l.split("/")[2].toUpperCase();
                                source.label = host;
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }

                            if(l.contains("id=") && l.contains("vidnode.")){
                                continue;
                            }

                            if(!App.getInstance().isKnownVideoHost(l)) {
                                if (!l.contains("thevideo.")) {
                                    source.url = l;
                                    source.label = App.getInstance().buildStreamLabel(source.url);

                                    videoSources2.add(source);
                                }
                            }
                            else{
                                unrestrictLink(l);
                            }
                        }
                        if(l.contains("streaming.php")){
                            theLink = l;
                        }
                    }

                    if(theLink != null && theLink.length() > 2){
                        VideoSource source = new VideoSource();
                        source.label = App.getInstance().buildStreamLabel(theLink);
                        source.url = theLink;

                        videoSources2.add(source);
                    }

                    if(videoSources2.size() > 0){
                        Collections.reverse(videoSources2);
                    }

                    if(videoSources2.size() > 0){
                        SourcesFoundEvent result = new SourcesFoundEvent();
                        result.sources.addAll(videoSources2);

                        EventBus.getDefault().post(result);
                        if(embedWebView!=null){
                            embedWebView.loadUrl(fallbackUrl);
                        }
                    }
                }
            });
            super.onDocumentLoadedInFrame(view, frameId);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            if(url.contains("foo.txt")){
                return;
            }

            if(url.contains("watchfree")){
                scrapeSecondaryPlayer();
                return;
            }

            if(url.contains("openload.") || url.contains("oload.")){
                final String scrPre = "(function(){var el = document.getElementById('";
                final String scrPost = "'); var xml = el.innerHTML; return xml;})()";

                embedWebView.evaluateJavascript(scrPre+ openloadStreamId + scrPost, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }

                    public void handleValue(String s){
                        if(s==null || s.length() < 6){
                            return;
                        }
                        if(s.contains(" ")){
                            return;
                        }
                        if(s.length() > 5){
                            String link = "https://openload.co/stream/" + s;
                            link = link.replace("\"","");

                            SourceEvent sourceEvent = new SourceEvent();
                            VideoSource source = new VideoSource();
                            source.url = link;
                            source.label = buildStreamLabel(link);

                            sourceEvent.sources.add(source);
                            EventBus.getDefault().post(sourceEvent);

                            embedWebView.loadUrl(fallbackUrl);
                        }
                    }
                });
                return;
            }

            final ArrayList<String> RawLinks = new ArrayList<>();

            if(url.contains("tv-release.pw/?s=")){
                if (!rdLoading){
                    return;
                }

                embedWebView.evaluateJavascript("document.documentElement.innerHTML", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }

                    public void handleValue(String s){
                        if(s == null || s.length() < 5000){
                            return;
                        }

                        if(!rdLoading){
                            return;
                        }

                        if(s.contains("Checking your browser before accessing")){
                            return;
                        }

                        RawLinks.clear();
                        String searchResults = "";
                        try{
                            searchResults = StringEscapeUtils.unescapeJava(s);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            return;
                        }

                        Document doc = Jsoup.parse(searchResults);
                        Elements showliRs = doc.getElementsByClass("posts_table");

                        for (Element ad: showliRs){
                            if(RawLinks.size() > 3){
                                break;
                            }
                            try {
                                Element catA = ad.getElementsByClass("w18").get(0);
                                if(catA.text().contains("Movies")){
                                    Element TitleA = ad.getElementsByClass("w64 release").get(0);
                                    String r = stripIllegalChars(currentMovie.getTitle()) + " " + currentMovie.year;
                                    if(TitleA.text().contains(r)){
                                        String result = TitleA.select("a").get(0).attr("href");
                                        RawLinks.add(result);
                                    }
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(RawLinks.size() > 0){
                            embedWebView.loadUrl(RawLinks.get(0));
                            RawLinks.remove(0);
                        }
                    }
                });

                return;
            }
            if(!url.contains("tv-release.")){
                return;
            }

            if(!rdLoading){
                return;
            }

            embedWebView.evaluateJavascript("document.documentElement.innerHTML", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String s){
                    if (s == null || s.length() < 5000) {
                        return;
                    }

                    if(!rdLoading){
                        return;
                    }

                    final ArrayList<String> RawLinks2 = new ArrayList<>();

                    if (s.contains("Checking your browser before accessing")) {
                        return;
                    }

                    String value = "";
                    try{
                        value = StringEscapeUtils.unescapeJava(s);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        return;
                    }
                    try {
                        Document doc = Jsoup.parse(value);
                        Elements ld = doc.getElementsByClass("td_col").get(0).select("a");
                        for (Element e : ld) {
                            RawLinks2.add(e.attr("href"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(RawLinks2.size() > 0){
                        resolveLinks(RawLinks2);
                    }

                    if(RawLinks.size() > 0){
                        embedWebView.loadUrl(RawLinks.get(0));
                        RawLinks.remove(0);
                    }
                }
            });
        }
    }

    class SceneResourceClient extends XWalkResourceClient {
        public SceneResourceClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            if(url.contains("dopeware")){
                return;
            }

            if(url.contains("flenix.")){
                String fullPath = flenixBaseUrl + "&id=" + flenixId;

                String identityJs = "(function()\n" +
                        "{\n" +
                        "    var xhr = new XMLHttpRequest();\n" +
                        "    xhr.open('POST', '" + fullPath +
                        "', false);\n" +
                        "    xhr.setRequestHeader('accept','*/*');" +
                        "    xhr.send(null);\n" +
                        "    return xhr.response;\n" +
                        "\n" +
                        "})();";

                secondaryWebView.evaluateJavascript(identityJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }

                    public void handleValue(String s){
                        if(s == null || s.length() < 10){
                            return;
                        }

                        VideoSource source = new VideoSource();
                        source.label = "1080p [CDN]";
                        source.url = s.replace("\"","");
                        EventBus.getDefault().post(source);
                        secondaryWebView.loadUrl(fallbackUrl);
                    }
                });
                return;
            }

            final ArrayList<String> RawLinks = new ArrayList<>();

            final String script = "(function(){\n" +
                    " var value = '';\n" +
                    " var scripts = document.getElementsByClassName('post'); \n" +
                    " for(var i=0; i<scripts.length; i++)\n" +
                    " {\n" +
                    "    value = value + ' ' + scripts[i].outerHTML;\n" +
                    " }\n" +
                    " return value;\n" +
                    "}())";

            if(!url.contains("scene-rls.")){
                return;
            }
            if(!rdLoading){
                return;
            }
            secondaryWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String s){
                    if(s == null || s.length() < 100){
                        return;
                    }
                    if(!rdLoading){
                        return;
                    }

                    RawLinks.clear();
                    String searchResults = "";
                    try{
                        searchResults = StringEscapeUtils.unescapeJava(s);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        return;
                    }

                    Document doc = Jsoup.parse(searchResults);
                    Elements showliRs = doc.getElementsByClass("post");

                    for (Element ad: showliRs){
                        Element TitleA = ad.getElementsByClass("postTitle").get(0);
                        String r = stripIllegalChars(currentMovie.getTitle()) + " " + currentMovie.year;
                        if(TitleA.text().contains(r)){
                                for(Element k : ad.select("h2")){
                                    if(k.attr("style").equalsIgnoreCase("text-align: center;") ||
                                            k.text().contains("RapidGaToR") ||
                                            k.text().contains("NitroFlare")){
                                        for(Element lk : k.select("a")){
                                            if(!lk.attr("href").contains("scene-rls")){
                                                RawLinks.add(lk.attr("href"));
                                            }
                                        }
                                    }
                                }
                        }
                    }
                    if(RawLinks.size() > 0){
                        resolveLinks(RawLinks);
                    }
                    secondaryWebView.loadUrl(fallbackUrl);
                }
            });
        }
    }

    public static class WEB_EVENT {
        public String title = "";
        public String url ="";
        public STATUS status;
        public enum STATUS{
            SUCCESS,
            ERROR
        }
    }

    class FlixResourceClient extends XWalkResourceClient {
        boolean loadFlag = false;
        String lastStartedUrl = "";

        public FlixResourceClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
            lastStartedUrl = url;
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            if(url.contains("flixanity")){
                final String scrPre = "(function(){var el = document.documentElement; var xml = el.innerHTML; return xml;})()";
                primaryWebView.evaluateJavascript(scrPre, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }

                    public void handleValue(String s){
                        if(s == null || s.length() < 100){
                            return;
                        }
                        if(ajaxToken!=null && ajaxToken.length() > 0){
                            return;
                        }
                        String value = "";
                        try{
                            value = StringEscapeUtils.unescapeJava(s);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            return;
                        }

                        Document doc = Jsoup.parse(value);
                        Elements ads = doc.select("script");

                        // the token is the value of the first assignment in a script mentioning it
                        for (Element ad : ads){
                            String scriptTxt = ad.outerHtml();
                            if(scriptTxt.contains("token")){
                                String[] chunks = scriptTxt.split(";");
                                if(chunks.length > 0){
                                    scriptTxt = chunks[0];
                                    if(scriptTxt.contains("=")){
                                        chunks = scriptTxt.split("=");
                                        if(chunks.length > 0) {
                                            scriptTxt = chunks[chunks.length - 1];
                                            ajaxToken = scriptTxt.trim().replace("'","");
                                            primaryWebView.loadUrl(fallbackUrl);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                return;
            }
            if(url.contains("/foo.txt.")){
                return;
            }

            if(url.contains("watchfree.")){
                scrapePlayerSource();
            }
            if(primaryWebView == null) {
                primaryWebView = new XWalkView(App.this);
                primaryWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                primaryWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                primaryWebView.getSettings().setAllowContentAccess(true);
                primaryWebView.getSettings().setJavaScriptEnabled(true);
                primaryWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                FlixResourceClient flixResourceClient = new FlixResourceClient(primaryWebView);
                primaryWebView.setResourceClient(flixResourceClient);
            }

            // Download direct
            if(downloadDirectPending){
                downloadDirectPending = false;
                final String scrPre = "(function(){var el = document.getElementById('";
                final String scrPost = "'); var xml = el.innerHTML; return xml;})()";
                primaryWebView.evaluateJavascript(scrPre+ openloadStreamId + scrPost, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }
                    public void handleValue(String s){
                        if(s==null || s.length() < 6){
                            return;
                        }
                        if(s.contains(" ")){
                            return;
                        }
                        if(s.length() > 5) {
                            String link = "https://openload.co/stream/" + s + "?mime=true";
                            link = link.replace("\"", "");
                            downloadMovie(hostActivity, Uri.parse(link), downloadTitle, currentTitle);
                        }
                    }
                });
                return;
            }
            if(downloadSubPending){
                downloadSubPending = false;
                final String scrPre = "(function(){var el = document.getElementsByTagName('video')[0]; var xml = el.outerHTML; return xml;})()";
                primaryWebView.evaluateJavascript(scrPre, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }

                    public void handleValue(String s){
                        if(s==null || s.length() < 6){
                            return;
                        }
                        String value = "";
                        try{
                            value = StringEscapeUtils.unescapeJava(s);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            return;
                        }
                        Document doc = Jsoup.parse(value);
                        Elements ads = doc.select("video");
                        if(ads.size() > 0){
                            String result = ads.get(0).attr("src");
                            result = URLDecoder.decode(result);
                            if(result.startsWith("//")){
                                result = "http:" + result;
                            }

                            if(result != null && result.length() > 3){
                                downloadMovie(hostActivity, Uri.parse(result), downloadTitle, currentTitle);
                            }
                        }
                    }
                });
                return;
            }

            final String scrPre = "(function(){var el = document.getElementById('";
            final String scrPost = "'); var xml = el.innerHTML; return xml;})()";
            primaryWebView.evaluateJavascript(scrPre+ openloadStreamId + scrPost, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }
                public void handleValue(String s){
                    if(s==null || s.length() < 6){
                        return;
                    }

                    WEB_EVENT event = new WEB_EVENT();
                    event.title = lastStartedUrl;
                    if(s.contains(" ")){
                        EventBus.getDefault().post(event);
                        return;
                    }
                    if(s.length() > 5) {
                        String link = "https://openload.co/stream/" + s + "?mime=true";
                        link = link.replace("\"", "");
                        event.url = link;
                        event.status = WEB_EVENT.STATUS.SUCCESS;
                    }
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    static public enum TRAKT_TV_EVENT{
        USER_LOGGED_IN,
        USER_LOGGED_OUT
    }}
