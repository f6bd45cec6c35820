package ralledex.com.ralledex;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import db.DatabaseManager;
import ralledex.com.ralledex.models.Anime;
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.PreferenceEntry;
import ralledex.com.ralledex.models.PreferencesModel;
import ralledex.com.ralledex.models.TVSchedule;
import ralledex.com.ralledex.models.Wwe;
import ralledex.com.ralledex.tv.StreamResolver;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class App extends android.support.multidex.MultiDexApplication {

    public static String baseUrl;
    public static String apiKey;
    public static String apiKey2;
    public static XWalkView primaryWebView;
    public static ArrayList<ChannelGroup> pendingItems = new ArrayList<>();
    public static boolean busy = false;
    public static String imdbStreamHost;
    public static String currentTitle2;
    public static String backupFileName = "BACKUP";
    public static String backupFolderName = "FREEFLIX_DATA";
    public DownloadManager downloadManager;
    public SharedPreferences prefs;
    Activity hostActivity;
    String currentTitle;
    String downloadTitle = "";
    boolean downloadDirectPending = false;
    boolean downloadSubPending = false;
    public static String lastQuery2 = "";
    public static String currentSearchText;
    public static String autoIptvUrl = "";
    public static int maxRetries = 8;
    public static int adInterstitialTimeout = 600000;
    public static boolean adsEnabled = false;
    public static String tvScheduleUrl = "";
    public static boolean dataSaverEnabled = false;
    public static String flenixBaseUrl = "";
    public static String backendServer = "";
    public static String rdClientId = "";
    public static String realDebridSecret = "";
    public static String openloadStreamId = "DtsBlkVFQx";
    public static int imdbStreamActive = 0;
    public static boolean addRequestsEnabled = false;
    public static String subUserAgent = "freeflix hq v1";
    public static String cartoonHdAjaxUrl = "https://cartoonhd.global/ajax";
    public static String flixanityAjaxUrl = "https://flixanity.mobi/ajax";
    public static String tnEmbedsPath = "tnembeds.php";
    public static String flixEmbedScript = "gonlflhyad.php";
    public static String episodeEmbedAction = "getEpisodeEmb";
    public static String movieEmbedAction = "getMovieEmb";
    public static boolean animeServerMode = false;
    public static int fmoviesMode = 2;
    public static String yesMoviesTokenUrl = "https://yesmovies.to/ajax/movie_token?";
    public static String yesMoviesSourcesUrl = "https://yesmovies.to/ajax/movie_sources/";
    public static String yesMoviesEmbedUrl = "https://yesmovies.to/ajax/movie_embed/";
    public static String kissAnimeUrl = "https://kissanime.ac";
    public DatabaseManager dbHelper;
    public void updateDatabase(final boolean toast) {
        loadSettings();
        String conf_url = lastQuery2 + getString(R.string.remote_conf_);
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
                            currentTitle2 = response.getString("mogo_imdb_stream_host_tv");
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

    private class ChannelFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return resolveLinks(urls);
        }

        protected String resolveLinks(String... params) {
            return StreamResolver.resolveChannelLinks(params[0]);
        }

        @Override
        protected void onPostExecute(String suffix) {

            appendResult(suffix);
        }

        protected void appendResult(String suffix) {
            super.onPostExecute(suffix);


            String tempTitle = suffix;
            if (tempTitle == null || tempTitle.length() == 0) return;

            String previousLink = currentChannel.url;


            tempTitle = previousLink + tempTitle;

            try {
                currentChannel.url = tempTitle;
                castChannel(null, currentChannel, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class BackupStreamLinkTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return resolveLinks(urls);
        }

        protected String resolveLinks(String... params) {
            return StreamResolver.resolveBackupChannelLinks(params[0]);
        }

        @Override
        protected void onPostExecute(String suffix) {

            appendResult(suffix);
        }

        protected void appendResult(String suffix) {
            super.onPostExecute(suffix);


            String tempTitle = suffix;
            if (tempTitle == null || tempTitle.length() == 0) return;

            tempTitle = currentChannel.url + tempTitle;

            try {
                currentChannel.url = tempTitle;
                castChannel(null, currentChannel, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class AltStreamLinkTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return resolveLinks(urls);
        }

        protected String resolveLinks(String... params) {
            return StreamResolver.resolveAltChannelLinks(params[0]);
        }

        @Override
        protected void onPostExecute(String suffix) {

            appendResult(suffix);


        }

        protected void appendResult(String suffix) {
            super.onPostExecute(suffix);


            String tempTitle = suffix;
            if (tempTitle == null || tempTitle.length() == 0) return;
            String previousLink = currentChannel.url;


            tempTitle = previousLink + tempTitle;

            try {
                currentChannel.url = tempTitle;
                castChannel(null, currentChannel, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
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

    class PageLoadClient extends XWalkResourceClient {

        public PageLoadClient(XWalkView xWalkView) {
            super(xWalkView);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

        }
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
}
