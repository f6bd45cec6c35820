package ralledex.com.ralledex;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;
import com.uwetrottmann.trakt5.TraktV2;
import com.uwetrottmann.trakt5.entities.SearchResult;
import com.uwetrottmann.trakt5.entities.SyncEpisode;
import com.uwetrottmann.trakt5.entities.SyncItems;
import com.uwetrottmann.trakt5.entities.SyncMovie;
import com.uwetrottmann.trakt5.entities.SyncResponse;
import com.uwetrottmann.trakt5.entities.SyncShow;
import com.uwetrottmann.trakt5.enums.Extended;
import com.uwetrottmann.trakt5.enums.IdType;
import com.uwetrottmann.trakt5.enums.Type;
import db.DatabaseManager;
import ralledex.com.ralledex.helpers.CastAction;
import ralledex.com.ralledex.models.ChannelEntry;
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.Subtitle;
import ralledex.com.ralledex.sub_utils.SrtParser;
import ralledex.com.ralledex.sub_utils.SubtitleData;
import ralledex.com.ralledex.sub_utils.SubtitleHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.greenrobot.eventbus.EventBus;
import org.threeten.bp.OffsetDateTime;
import org.xwalk.core.XWalkView;

import retrofit2.Call;
import retrofit2.Response;

public class App extends android.support.multidex.MultiDexApplication {

    public static XWalkView secondaryWebView;
    public static ArrayList<ChannelGroup> pendingItems = new ArrayList<>();

    public static String baseUrl;
    public static String apiKey;
    public static String apiKey2;
    public static boolean busy = false;
    public static String imdbStreamHost;
    public static String currentSearchText;
    public static String lastQuery2 = "";
    public static String currentTitle2;
    public static ArrayList<ChannelEntry> channelList2 = new ArrayList<>();
    public DownloadManager downloadManager;
    public DatabaseManager dbHelper;
    Movie currentMovie2;
    int pendingNumber;


    public TraktV2 traktClient;
    public SharedPreferences prefs;
    String extractDir = "";
    public boolean castOverWifi = false;

    /**
     * Appends the resolved suffix to the current channel's stream URL and casts it.
     */
    private class AltStreamLinkTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return decodeAppend(params);
        }

        protected String decodeAppend(String... params) {

            return ralledex.com.ralledex.tv.StreamResolver.getAltLinkSuffix(params[0]);


        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null || result.length() == 0) {


            } else {

                // Each successful run appends the suffix to the stored URL again, so running the
                // task twice for one channel doubles the suffix. A null or empty suffix leaves the
                // URL unchanged and nothing is cast.
                String ll = App.this.currentChannel.url + result;
                try {

                    App.this.currentChannel.url = ll;
                    castChannel(null, currentChannel, null);

                } catch (
                        Exception e)

                {
                    e.printStackTrace();

                }

            }


        }
    }


    /**
     * Appends the resolved suffix to the current channel's stream URL and casts it.
     */
    private class ChannelFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return decodeSuffix(params);
        }

        protected String decodeSuffix(String... params) {

            return ralledex.com.ralledex.tv.StreamResolver.getLinkSuffix(params[0]);


        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null || result.length() == 0) {


            } else {

                // Same rule as the alternate task: the suffix is appended to the channel's URL in
                // place, and an empty result casts nothing.
                String ll = App.this.currentChannel.url + result;
                try {

                    App.this.currentChannel.url = ll;
                    castChannel(null, currentChannel, null);

                } catch (
                        Exception e)

                {
                    e.printStackTrace();

                }

            }


        }
    }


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
        if (jsonString != null && jsonString.toString().contains("")) {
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
                    castOverWifi = true;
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
        castOverWifi = true;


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
        castOverWifi = true;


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

                            // The client is created lazily on the background thread. It keeps the
                            // tokens read from preferences at that moment, so later token changes
                            // are not seen while this instance exists.
                            if (traktClient == null) {
                                traktClient = new TraktV2(getString(R.string.trakt_client_id));
                                traktClient.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                                traktClient.apiKey(getString(R.string.trakt_client_id));
                                traktClient.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));


                            }
                            try {
                                Response<List<SearchResult>> sh;
                                if (movie.getImdbId() != null && movie.getImdbId().length() > 0) {
                                    // The first search result is taken as the match. Shows are
                                    // searched with a limit of 3, by IMDb id when one is present
                                    // and by title and year otherwise.
                                    sh = traktClient.search().idLookup(IdType.IMDB, movie.getImdbId(), Type.SHOW, Extended.FULL, 1, 3).execute();


                                } else {
                                    sh = traktClient.search().textQuery(Type.SHOW, movie.getTitle(), movie.getYear(), "", "", "", "", "", null, 1, 3).execute();


                                }
                                Response<List<SearchResult>> aa = sh;
                                // An unsuccessful search, an empty result list or any exception
                                // all return false, so no toast is shown.
                                if (aa.isSuccessful() && aa.body().size() > 0) {
                                    SearchResult res = aa.body().get(0);
                                    SyncItems its = new SyncItems();
                                    SyncShow se = new SyncShow();
                                    se.ids = res.show.ids;
                                    its.shows(se);
                                    Response<SyncResponse> response3 = traktClient.sync()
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
                            Response<List<SearchResult>> aa = sh.execute();
                            if (aa.isSuccessful() && aa.body().size() > 0) {
                                SearchResult res = aa.body().get(0);
                                SyncItems its = new SyncItems();
                                SyncMovie se = new SyncMovie();
                                se.ids = res.movie.ids;
                                its.movies(se);
                                Response<SyncResponse> response3 = traktClient.sync()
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
                            // Searches by show title with no year and up to 30 results. A hit is
                            // matched on episode number alone, so the season is not compared.
                            Call<List<SearchResult>> sh = traktClient.search().textQuery(Type.SHOW, movie.getTitle(), null, "", "", "", "", "", null, 1, 30);


                            Response<List<SearchResult>> aa = sh.execute();
                            if (aa.isSuccessful()) {
                                SearchResult res = new SearchResult();
                                for (SearchResult se : aa.body()) {
                                    if (se.episode != null && se.episode.number == numb) {
                                        res = se;
                                        break;

                                    }
                                }

                                SyncItems its = new SyncItems();
                                SyncEpisode se = new SyncEpisode();
                                se.ids = res.episode.ids;
                                // The history entry is stamped with the current time, not the time
                                // the item was actually watched.
                                OffsetDateTime time = OffsetDateTime.now();

                                se.watchedAt(time);

                                its.episodes(se);
                                Response<SyncResponse> response3 = traktClient.sync()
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
                            Response<List<SearchResult>> aa = sh.execute();
                            if (aa.isSuccessful()) {
                                SearchResult res = aa.body().get(0);
                                SyncItems its = new SyncItems();
                                SyncMovie se = new SyncMovie();
                                se.ids = res.movie.ids;
                                OffsetDateTime time = OffsetDateTime.now();

                                se.watchedAt(time);


                                its.movies(se);
                                Response<SyncResponse> response3 = traktClient.sync()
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
                                Response<List<SearchResult>> aa = sh.execute();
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
                            Response<SyncResponse> response3 = traktClient.sync()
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
}
