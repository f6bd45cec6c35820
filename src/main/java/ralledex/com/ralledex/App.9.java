package ralledex.com.ralledex;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.webkit.ValueCallback;
import com.uwetrottmann.trakt5.TraktV2;
import db.DatabaseManager;
import ralledex.com.ralledex.events.MovieEvent;
import ralledex.com.ralledex.models.ChannelEntry;
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.ChannelTv;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.Subtitle;
import ralledex.com.ralledex.tv.Constant;
import ralledex.com.ralledex.tv.StreamResolver;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class App extends MultiDexApplication {
    public static String tcode;
    public static String baseUrl;
    public static String apiKey;
    public static String imdbStreamHost;
    public static String currentTitle2;
    public static String currentSearchText;
    public static XWalkView primaryWebView, secondaryWebView, embedWebView, scriptWebView;
    public static ArrayList<ChannelGroup> pendingItems = new ArrayList<>();
    public static boolean busy = false;
    public static String backupFolderName = "FREEFLIX_DATA";
    public TraktV2 traktClient;
    public ArrayList<Subtitle> subtitles;
    public static String lastQuery2 = "";
    public static String autoIptvUrl = "";
    public static int maxRetries = 8;
    public static int adInterstitialTimeout = 600000;
    public static boolean adsEnabled = false;
    public static boolean adsEnabled2 = false;
    public static int connectionTimeout = 6;
    public static String tvScheduleUrl = "";
    public static String flenixBaseUrl = "";
    public static String backendServer = "";
    public static String rdClientId = "";
    public static String realDebridSecret = "";
    public static String localPort = "8088";
    public static  final String logTag = App.class.getSimpleName();
    public static boolean externalPlayerOpened = false;
    public static String openloadStreamId = "DtsBlkVFQx";
    public static int  imdbStreamActive = 0;
    public static  ArrayList<ChannelEntry> channelList2 = new  ArrayList<ChannelEntry>();
    public static String subUserAgent = "freeflix hq v1";
    public static String cartoonHdAjaxUrl = "https://cartoonhd.global/ajax";
    public static String flixanityAjaxUrl = "https://flixanity.mobi/ajax";
    public static String tnEmbedsPath = "tnembeds.php" ;
    public static String flixEmbedScript = "gonlflhyad.php" ;
    public static String episodeEmbedAction = "getEpisodeEmb" ;
    public static String movieEmbedAction = "getMovieEmb" ;
    public static boolean animeServerMode = false;
    public static int fmoviesMode = 2;
    public static String yesMoviesTokenUrl="https://yesmovies.to/ajax/movie_token?" ;
    public static String yesMoviesSourcesUrl = "https://yesmovies.to/ajax/movie_sources/" ;
    public static String yesMoviesEmbedUrl = "https://yesmovies.to/ajax/movie_embed/" ;
    public static String kissAnimeUrl = "https://kissanime.ac";
    public SharedPreferences prefs ;
    public DatabaseManager dbHelper;
    ChannelTv currentChannel;
    String extractDir = "";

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

            String param = movie.getTitle().replace(" ", "+");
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
        editor.putString("mogo_imdb_stream_host_tv", currentTitle2 );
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
        currentTitle2 = prefs.getString("mogo_imdb_stream_host_tv", "");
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
    private class ChannelFetchTask extends AsyncTask {
        //Connect to url in background thread
        @Override
        protected Object doInBackground(Object[] objects) {
            return decodeSuffix((String[]) objects);
        }

        //Get result in main thread
        @Override
        protected void onPostExecute(Object o) {
            appendResult((String) o);
        }

        protected String decodeSuffix(String... strings) {
            String sd =  strings[0];
               return StreamResolver.decodeSuffix(sd);
        }

        protected void appendResult(String result) {
            super.onPostExecute(result);

            if (result == null || result.length() == 0)
                return;
            String ll = currentChannel.url + result;
            try{
                currentChannel.url = ll;
                castChannel(null, currentChannel, null);
            }catch (Exception ee){
                ee.printStackTrace();
            }
        }

    }

    private class ReversedDeleteStreamTask extends AsyncTask {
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

            String ll = currentChannel.url + builder.toString();
            try {
                currentChannel.url = ll;
                castChannel(null, currentChannel, null);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    private class AltStreamLinkTask extends AsyncTask {
        //Connect to url in background thread
        @Override
        protected Object doInBackground(Object[] objects) {
            return decodeAppend((String[]) objects);
        }

        //Get result in main thread
        @Override
        protected void onPostExecute(Object o) {
            appendResult((String) o);
        }

        protected String decodeAppend(String... strings) {
            String sd =  strings[0];
            return StreamResolver.decodeAppend(sd);
        }

        protected void appendResult(String result) {
            super.onPostExecute(result);

            if (result == null || result.length() == 0)
                return;

            String ll = currentChannel.url + result;
            try{
                currentChannel.url = ll;
                castChannel(null, currentChannel, null);
            }catch (Exception ee){
                ee.printStackTrace();
            }
        }
    }

    private class DeleteCharsStreamTask extends AsyncTask {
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
            String ll = currentChannel.url + builder.toString();
            try{
                currentChannel.url = ll;
                castChannel(null, currentChannel, null);
            }catch (Exception ee){
                ee.printStackTrace();
            }

        }

    }
    private class BackupStreamLinkTask extends AsyncTask {
        //Connect to url in background thread
        @Override
        protected Object doInBackground(Object[] objects) {
            return decodeAlt((String[]) objects);
        }

        //Get result in main thread
        @Override
        protected void onPostExecute(Object o) {
            appendResult((String) o);
        }

        protected String decodeAlt(String... strings) {
            String sd =  strings[0];
            return StreamResolver.decodeAlt(sd);
        }

        protected void appendResult(String result) {
            super.onPostExecute(result);

            if (result == null || result.length() == 0)
                return;

            String ll = currentChannel.url + result;
            try{
                currentChannel.url = ll;
                castChannel(null, currentChannel, null);
            }catch (Exception ee){
                ee.printStackTrace();
            }
        }
    }

    class PageLoadClient extends XWalkResourceClient{

        public PageLoadClient(XWalkView view) {
            super(view);
        }
        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
        }


   }
}
