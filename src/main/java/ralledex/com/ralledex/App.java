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

public class App extends MultiDexApplication {

    public static String fallbackUrl = "";
    private static App mInstance;

    public ArrayList<VideoSource> videoSources = new ArrayList<VideoSource>();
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

    public static String lastQuery = "";
    public static String backupFileName = "BACKUP";
    public static String backupFolderName = "FREEFLIX_DATA";
    public static String lastQuery2 = "";

    public String[] subtitleLanguages = {"none", "ar", "en",  "es",  "fr", "pt_BR", "de", "fil", "ru", "tr", "pt"};

    public static String autoIptvUrl = "";
    public static int maxRetries = 8;
    public static int adInterstitialTimeout = 10 * 60 * 1000;
    public static boolean adsEnabled = false;
    public static boolean adsEnabled2 = false;
    public static int connectionTimeout = 6;
    public static String tmdbApiKey = "";
    public static String tvScheduleUrl = "";
    public static boolean dataSaverEnabled = false;


    CountDownTimer expiryTimer;
    public static int pendingCount = 0;

    public static int bufferSizeBytes = 1500000;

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
        lastQuery2 = getString(R.string.dopeware_com);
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
            currentSearchText = Environment.getExternalStorageDirectory() + "/BOXIPTV_Downloads/";
            getInstance().prefs.edit().putString("default_download_folder", currentSearchText).apply();
        } else {
            currentSearchText = getInstance().prefs.getString("default_download_folder", Environment.getExternalStorageDirectory() + "/BOXIPTV_Downloads/");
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


        adsEnabled = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        adsEnabled2 = isAndroidTv();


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

                adsEnabled2 = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adsEnabled2;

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
    public static String apiKey;
    public static String apiKey2;
    public static String currentTitle2;
    public static String imdbStreamHost;
    public static String tvStreamHost;
    public static boolean animeServerMode = false;
    public static boolean externalPlayerOpened = false;
    public static String openloadStreamId = "DtsBlkVFQx";
    public static int imdbStreamActive = 0;
    public static String currentSearchText;

    public static ArrayList<ChannelEntry> channelList2 = new ArrayList<>();


    Movie currentMovie2;


    public static long downloadId = -1L;

    public static boolean addRequestsEnabled = false;


    String downloadTitle;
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
                final File newFile = new File(currentSearchText + revisedName + ".mp4");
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
                                    request.setDescription(currentSearchText + savedName + ".mp4");
                                    request.setDestinationUri(Uri.fromFile(new File(currentSearchText + savedName + ".mp4")));

                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    long downloadReference = App.this.downloadManager.enqueue(request);

                                    download_.setFileName(origTitle);
                                    download_.setDate(dateStr);
                                    download_.setDownloadId("" + downloadReference);
                                    download_.setPath(currentSearchText + savedName + ".mp4");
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
                    request.setDescription(currentSearchText + revisedName + ".mp4");
                    request.setDestinationUri(Uri.fromFile(new File(currentSearchText + revisedName + ".mp4")));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadId = downloadManager.enqueue(request);
                    download_.setFileName(movieName);
                    String dateStr = "" + System.currentTimeMillis();
                    download_.setDate(dateStr);
                    download_.setDownloadId(downloadId + "");
                    download_.setPath(currentSearchText + revisedName + ".mp4");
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
            String requestPath = flenixBaseUrl + getString(R.string.link_add_nsfk) + movie.getTitle() + "&id=" + movie.getId();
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

    // Appends the resolved suffix to the current channel link and casts the channel.
    private class ChannelFetchTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            return StreamResolver.resolveChannelLink(urls[0]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result == null || result.length() == 0)
                return;

            String linkNew = currentChannel.url + result;
            try {
                currentChannel.url = linkNew;
                castChannel(null, currentChannel, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    private class AltStreamLinkTask extends AsyncTask<String, Void, String> {


        protected String doInBackground(String... urls) {
            return StreamResolver.resolveAltLink(urls[0]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result == null || result.length() == 0)
                return;

            String linkNew = currentChannel.url + result;
            try {
                currentChannel.url = linkNew;
                castChannel(null, currentChannel, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
    private class BackupStreamLinkTask extends AsyncTask<String, Void, String> {


        protected String doInBackground(String... urls) {
            return StreamResolver.resolveBackupLink(urls[0]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result == null || result.length() == 0)
                return;

            String linkNew = currentChannel.url + result;
            try {
                currentChannel.url = linkNew;
                castChannel(null, currentChannel, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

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

}
