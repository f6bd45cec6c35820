package ralledex.com.ralledex;

import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.uwetrottmann.trakt5.TraktV2;
import com.uwetrottmann.trakt5.entities.Episode;
import com.uwetrottmann.trakt5.entities.EpisodeCheckin;
import com.uwetrottmann.trakt5.entities.MovieCheckin;
import com.uwetrottmann.trakt5.entities.SearchResult;
import com.uwetrottmann.trakt5.entities.ShareSettings;
import com.uwetrottmann.trakt5.entities.SyncEpisode;
import com.uwetrottmann.trakt5.entities.SyncItems;
import com.uwetrottmann.trakt5.entities.SyncMovie;
import com.uwetrottmann.trakt5.entities.SyncResponse;
import com.uwetrottmann.trakt5.entities.SyncShow;
import com.uwetrottmann.trakt5.enums.Extended;
import com.uwetrottmann.trakt5.enums.IdType;
import com.uwetrottmann.trakt5.enums.Type;
import ralledex.com.ralledex.helpers.Constants;
import ralledex.com.ralledex.models.ChannelEntry;
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.TraktItem;
import ralledex.com.ralledex.tv.StreamResolver;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.threeten.bp.OffsetDateTime;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

import retrofit2.Call;
import retrofit2.Response;

public class App extends MultiDexApplication {

    public static String currentTitle2;
    public static String baseUrl;
    public static String apiKey;
    public static String apiKey2;
    public static String currentStreamUrl;
    public static XWalkView secondaryWebView;
    public static ArrayList<ChannelEntry> channelList2 = new ArrayList<>();
    public static boolean isLoaded = false;
    public static String currentSearchText = "";
    /**
     * Upper bound on retries for code that reads this value. It is shared by every user of the
     * class.
     */
    static public int maxRetries = 8;
    public static String serverBaseUrl = "";
    /**
     * Shared static lists that live for the whole process. Callers must keep them in step
     * themselves.
     */
    public static ArrayList<ChannelGroup> channelGroups = new ArrayList<>();
    public DownloadManager downloadManager;
    public SharedPreferences prefs;
    public TraktV2 traktClient;

    public void resetTrackingState() {
    }

    /**
     * Checks the given movie in on Trakt from a background task. The task's result is never read,
     * so nothing reports back to the caller or the user.
     */
    public void checkInMovie(final Movie movie) {
        // The client is built only once, from the tokens stored at that moment (empty strings when
        // none are stored). Tokens saved later are not picked up while this instance lives.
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
                Response<List<SearchResult>> res;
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
                Response<List<Episode>> res;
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
                Response<SyncResponse> syncr = null;
                Response<List<SearchResult>> aa = null;
                try {
                    Response<List<SearchResult>> res = null;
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
                    Response<SyncResponse> syncr = null;
                    Response<List<SearchResult>> aa = null;
                    try {
                        Response<List<SearchResult>> res = null;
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
                    Response<SyncResponse> syncr = null;
                    Response<List<SearchResult>> aa = null;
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
                        Response<SyncResponse> syncr = null;
                        Response<List<SearchResult>> aa = null;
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
                    Response<SyncResponse> syncr = null;
                    Response<List<SearchResult>> aa = null;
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

    /**
     * Resolves a stream part for the given address and, on success, appends it to the current
     * channel's address and casts it again.
     */
    private class ChannelFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            return fetchStreamLink(url);
        }

        protected String fetchStreamLink(String... url) {
            // Only the first argument is used. Calling execute() with no arguments throws in the
            // background thread.
            String link = StreamResolver.resolveStreamLink(url[0]);

            return link;
        }

        @Override
        protected void onPostExecute(String result) {
            appendResult(result);
        }

        // Appends the resolved part to the current channel's address and plays it again
        protected void appendResult(String result) {
            super.onPostExecute(result);
            // A null or empty result leaves the channel address unchanged and nothing is replayed.
            if (result != null && result.length() != 0) {
                // Each successful run appends again. For example, address "a" and result "b" give
                // "ab", and a second run with "b" gives "abb".
                result = App.this.currentChannel.url + result;

                try {
                    App.this.currentChannel.url = result;
                    // Any exception from casting is only logged, but the address has already been
                    // changed by then.
                    App.this.castChannel(null, App.this.currentChannel, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as ChannelFetchTask, using the alternative resolver.
     */
    private class AltStreamLinkTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            return fetchAltLink(url);
        }

        protected String fetchAltLink(String... url) {
            String link = StreamResolver.resolveAltStreamLink(url[0]);

            return link;
        }

        @Override
        protected void onPostExecute(String result) {
            appendResult(result);
        }

        // Appends the resolved part to the current channel's address and plays it again
        protected void appendResult(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                // A null or empty result leaves the address as it was. Otherwise the result is
                // appended, never substituted.
                result = App.this.currentChannel.url + result;

                try {
                    App.this.currentChannel.url = result;
                    App.this.castChannel(null, App.this.currentChannel, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hooks page-load completion for an XWalkView. Currently it only passes the event to the base
     * class.
     */
    class PageLoadClient extends XWalkResourceClient {

        public PageLoadClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
        }
    }
}
