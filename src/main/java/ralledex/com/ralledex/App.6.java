package ralledex.com.ralledex;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.Toast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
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
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.ChannelTv;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.ServerItem;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.tv.Constant;
import ralledex.com.ralledex.tv.StreamResolver;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Application-wide holder for shared lists, the last cast item, and the helpers that start
 * casting, open external players and fetch remote lists. Static fields are shared by every screen,
 * so each play or cast call replaces what the last one left.
 */
public class App extends MultiDexApplication {

    public static XWalkView embedWebView;

    /**
     * These static lists live as long as the process; callers that replace them clear them first
     * rather than assigning a new list, so references held elsewhere stay in sync.
     */
    public static ArrayList<ChannelGroup> pendingItems = new ArrayList<>();
    public static boolean busy = false;
    public static String lastQuery = "";

    public static String backupFileName = "BACKUP";
    public static String backupFolderName = "FREEFLIX_DATA";

    public static String lastQuery2 = "";
    public static String autoIptvUrl = "";

    public static String tmdbApiKey = "";

    public static boolean dataSaverEnabled = false;

    public static ArrayList<VideoSource> videoSources = new ArrayList<>();
    /**
     * Port that goes into the subtitle URL built in castUrl when casting over Wi-Fi.
     */
    public static String localPort = "8088";

    public static boolean externalPlayerOpened = false;

    /**
     * Replaced whenever playChannel or castChannel gets a non-null list, and emptied by castUrl.
     */
    public static ArrayList<ChannelTv> channelList = new ArrayList<>();

    public static ArrayList<ServerItem> favoriteList = new ArrayList<>();
    /**
     * Filled by loadServerList: entries whose type is "2" go here, all others go to favoriteList.
     */
    public static ArrayList<ServerItem> altIptvServers = new ArrayList<>();

    public DownloadManager downloadManager;

    public SharedPreferences prefs;

    public boolean castOverWifi = false;

    /**
     * Fetches a suffix in the background, then on the main thread appends it to currentChannel.url
     * and casts. It reads currentChannel when the result arrives, so a later playChannel call
     * before then gets the suffix instead.
     */
    private class AltStreamLinkTask extends AsyncTask<String, Void, String> {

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

            // The suffix changes the channel object's url for good; its url still contains the
            // marker, so playing the same object again appends another suffix.
            String newString = App.this.currentChannel.url + param;
            try {
                App.this.currentChannel.url = newString;
                castChannel(null, App.this.currentChannel, null);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Same flow as AltStreamLinkTask, with the suffix fetched by fetchBackupSuffix.
     */
    private class BackupStreamLinkTask extends AsyncTask<String, Void, String> {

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

            String newString = App.this.currentChannel.url + param;

            try {
                App.this.currentChannel.url = newString;
                castChannel(null, App.this.currentChannel, null);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Same flow as AltStreamLinkTask, with the suffix fetched by fetchChannelSuffix.
     */
    private class ChannelFetchTask extends AsyncTask<String, Void, String> {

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

            String newString = App.this.currentChannel.url + param;
            try {
                App.this.currentChannel.url = newString;
                castChannel(null, App.this.currentChannel, null);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    ChannelTv currentChannel;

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

        MediaMetadata movieMetadata = new MediaMetadata(1);
        movieMetadata.putString("com.google.android.gms.cast.metadata.TITLE", title);
        movieMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", "BOX IPTV");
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
        baseUrl = url;
        apiKey2 = title;
        apiKey = channelTv.logoUrl;

        MediaInfo.Builder mMediaInfoBuilder = new MediaInfo.Builder(url);

        mMediaInfoBuilder.setStreamType(1);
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
        String tytl = "";
        String img_url = "";
        if (activity != null) {
            tytl = activity.getIntent().getStringExtra("title_simple");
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
        if(App.getInstance().castOverWifi) {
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

        MediaMetadata movieMetadata = new MediaMetadata(1);
        movieMetadata.putString("com.google.android.gms.cast.metadata.TITLE", tytl);
        movieMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", "BOX IPTV");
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

        baseUrl = url;
        apiKey2 = tytl;
        apiKey = img_url;

        MediaInfo.Builder mMediaInfoBuilder = new MediaInfo.Builder(url);

        mMediaInfoBuilder.setStreamType(1);
        mMediaInfoBuilder.setContentType((url.contains(".m3u8")) ? "application/x-mpegURL" : "video/mp4");

        mMediaInfoBuilder.setMetadata(movieMetadata);
        final MediaInfo mMediaInfo = mMediaInfoBuilder.build();

        // Captions only when the "captions_cc" preference is on. The track id 1 given to the
        // builder must match the active id in the long array, or no track is switched on.
        if (getInstance().prefs.getBoolean("captions_cc", false)) {
            List<MediaTrack> tracks = new ArrayList<>();
            MediaTrack englishSubtitle =
                    new MediaTrack.Builder(
                            1L, 1)
                            .setName("English Subtitle")
                            .setContentType("text/vtt")
                            .setSubtype(1)
                            .setContentId(subb)
                            .setLanguage("en-US")
                            .build();
            tracks.add(englishSubtitle);

            mMediaInfoBuilder.setMediaTracks(tracks);

            mMediaInfoBuilder.setTextTrackStyle(textTrackStyle);
            remoteMediaClient.load(mMediaInfo, true, pos, new long[]{1}, null);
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

    class PageLoadClient extends XWalkResourceClient {
        public PageLoadClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
        }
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
                            // The fetched base URL is kept in lastQuery as well as in preferences.
                            lastQuery = jsonObject.getString("base_url");
                            getInstance().prefs.edit().putString("tmdb_base_url", lastQuery).apply();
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

        String lnk = lastQuery2 + "00000";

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

    public static String imdbStreamHost;
    public String stripIllegalChars(String title) {
        // Removes apostrophes, question marks and colons only. For example "What's Up? Part: 2"
        // becomes "Whats Up Part 2".
        return title.replace("'", "").replace("?", "").replace(":", "");
    }

    public static String currentTitle2;

    public static String baseUrl;
    public static String apiKey;
    public static String apiKey2;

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

    public static String currentSearchText;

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
    /**
     * Created with the App, so it runs on the thread that built the App.
     */
    Handler handler = new Handler();
    boolean rdLoading = false;

}
