package ralledex.com.ralledex;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.webkit.ValueCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import ralledex.com.ralledex.events.SourceEvent;
import ralledex.com.ralledex.events.SourcesFoundEvent;
import ralledex.com.ralledex.events.SystemEvent;
import ralledex.com.ralledex.events.VideoSourcesEvent;
import ralledex.com.ralledex.models.ChannelEntry;
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.tv.StreamResolver;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class App extends MultiDexApplication {

    public static String imdbHost;
    public static String imdbApiKey;
    public static String channelNameToLoad;
    public static String apiKey;
    public static String apiKey2;
    public static String currentSearchText;
    public static XWalkView primaryWebView;
    public static XWalkView secondaryWebView;
    public static XWalkView embedWebView;
    public static ArrayList<ChannelGroup> pendingItems = new ArrayList<>();
    public static int requestTimeoutMs = 30000;
    public static boolean busy = false;
    public static String backupFileName = "BACKUP";
    public static String backupFolderName = "FREEFLIX_DATA";
    public static String lastQuery2 = "";
    public static String autoIptvUrl = "";
    public static int maxRetries = 8;
    public static boolean adsEnabled = false;
    public static boolean adsEnabled2 = false;
    public static String adScript = "";
    public static String fallbackUrl = "";
    public static String rdClientId = "";
    public static String realDebridSecret = "";
    public static ArrayList<ChannelEntry> channelList2 = new ArrayList<>();
    public static String episodeEmbedAction = "getEpisodeEmb";
    public SharedPreferences prefs;

    private class ChannelFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return StreamResolver.fetchChannelLinks(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null || result.length() == 0) {
                return;
            }
            String ll = "" + App.this.currentChannel.url  + result;
            try {
                App.this.currentChannel.url = ll;
                App.this.playChannel(null, App.this.currentChannel, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class AltStreamLinkTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return StreamResolver.fetchAltStreamLinks(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null || result.length() == 0) {
                return;
            }
            String ll = "" + App.this.currentChannel.url  + result;
            try {
                App.this.currentChannel.url = ll;
                App.this.playChannel(null, App.this.currentChannel, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class BackupStreamLinkTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return StreamResolver.fetchBackupStreamLinks(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null || result.length() == 0) {
                return;
            }
            String ll = "" + App.this.currentChannel.url  + result;
            try {
                App.this.currentChannel.url = ll;
                App.this.playChannel(null, App.this.currentChannel, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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
        channelList2.clear();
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
                                    channelList2.add(ep);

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
                        if (channelList2.size() > 0) {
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

        String number = matcher.replaceAll("");
        return number;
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

    Handler handler = new Handler();
    Runnable doneRunnable;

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

    boolean rdLoading = false;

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

    class PageLoadClient extends XWalkResourceClient {


        public PageLoadClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
        }
    }

    CountDownTimer expiryTimer;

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

}
