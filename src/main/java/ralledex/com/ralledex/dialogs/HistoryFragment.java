/*
 * Lays out the list as CollectionFragment does and fills it from a background task that requests
 * up to 200 entries of the user's Trakt watch history, turning each into a TraktItem. The entry's
 * type string decides which nested object gives the title, overview, id and poster, and the
 * watched time is shown relative to now. After the list is built, the same task calls
 * calculateWatchTime, which makes more Trakt requests to total the runtime of watched movies. The
 * result goes to a new TraktAdapter on the main thread.
 */
package ralledex.com.ralledex.dialogs;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.threetenabp.AndroidThreeTen;
import com.tuyenmonkey.mkloader.MKLoader;
import com.uwetrottmann.trakt5.TraktV2;
import com.uwetrottmann.trakt5.entities.BaseMovie;
import com.uwetrottmann.trakt5.entities.HistoryEntry;
import com.uwetrottmann.trakt5.entities.UserSlug;
import com.uwetrottmann.trakt5.enums.Extended;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.TraktAdapter;
import ralledex.com.ralledex.helpers.Constants;
import ralledex.com.ralledex.models.TraktItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Shows the user's Trakt watch history.
 */
public class HistoryFragment extends Fragment {

    /**
     * Both are set in onCreateView and used later from the task's main-thread callbacks.
     */
    MKLoader loader;
    RecyclerView recyclerView;
    ViewPager viewPager;

    public HistoryFragment() {

        // Loads time-zone data for the ThreeTen backport used by the watched_at and updated_at
        // conversions.
        AndroidThreeTen.init(getActivity());

    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the same layout as CollectionFragment, with the same loader and recyclerview
        // ids.
        View view = inflater.inflate(R.layout.fragment_trakt_history, container, false);

        loader = view.findViewById(R.id.loader);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.requestFocus();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        // density is a float, so the division keeps fractions before rounding.
        float density  = getResources().getDisplayMetrics().density;
        int widthPixels= outMetrics.widthPixels;
        int itemPadding_dp = 300;
        int numberOfColumns=0;

        // The column count is the width in dp over a 300 dp cell, rounded. For example, 1280 px at
        // density 1.0 gives 1280 / 300 = 4.27, so 4 columns.
        numberOfColumns = Math.round((widthPixels / density) / itemPadding_dp);

        // Landscape uses the computed grid, and portrait always gets a single vertical list.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
            recyclerView.setLayoutManager(mLayoutManager);
        } else {
            LinearLayoutManager mm = new LinearLayoutManager((getActivity()));
            recyclerView.setLayoutManager(mm);
        }

        // The history request and calculateWatchTime both block, so they run in doInBackground.
        // The task uses the thread pool executor so it does not wait behind other AsyncTasks.
        new AsyncTask<String, Void, ArrayList<TraktItem>>() {

            @Override
            protected ArrayList<TraktItem> doInBackground(String... params) {

                // The list is built here and returned even when requests fail, so onPostExecute
                // always gets a list.
                ArrayList<TraktItem> items = new ArrayList<>();

                try {

                    // load watch history
                    TraktV2 TRAKT = new TraktV2(getString(R.string.trakt_client_id));
                    // Stored tokens are read from preferences, and a missing one becomes an empty
                    // string.
                    TRAKT.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                    TRAKT.apiKey(getString(R.string.trakt_client_id));
                    TRAKT.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));

                    // Requests page 1 with a limit of 200, so at most 200 history entries are
                    // listed.
                    Response<List<HistoryEntry>> response = TRAKT.users().history(UserSlug.ME, 1, 200, Extended.FULL, null, null).execute();
                    // An unsuccessful reply adds no items but still goes on to calculateWatchTime.
                    if (response.isSuccessful()) {

                        // parse through the list
                        List<HistoryEntry> responseList = response.body();
                        for (HistoryEntry movie : responseList) {

                            TraktItem item = new TraktItem();
                            // Stays empty for any type other than movie, show or episode. Such
                            // entries are still added with only their source type set.
                            String imdbId = "";

                            // Set before the type check, so the branches need not repeat it.
                            item.sourceType = Constants.TraktMediaSourceType.HISTORY;
                            // The type string picks the branch, and only that branch's nested
                            // object is read.
                            if (movie.type.equals("movie")) {
                                // Each branch wraps its setters in a try. Fields set before a
                                // failure stay, and the catch fills in the time.
                                try {
                                    item.setTitle(movie.movie.title);
                                    item.mediaType = TraktItem.TraktMediaType.MOVIE;
                                    item.setOverview(movie.movie.overview);
                                    item.id = movie.movie.ids.imdb;
                                    // The relative time is built from watched_at, while the
                                    // fallback below uses the movie's updated_at.
                                    long milliTime = movie.watched_at.toInstant().toEpochMilli();
                                    // A minimum resolution of 1000 ms keeps spans under a minute
                                    // in seconds rather than "0 minutes ago".
                                    CharSequence time = DateUtils.getRelativeTimeSpanString(milliTime, System.currentTimeMillis(), 1000);
                                    item.setTime(time.toString());
                                }
                                catch (Exception e) {
                                    // Falls back to the plain local date-time when the relative
                                    // form cannot be built.
                                    e.printStackTrace();
                                    item.setTime(movie.movie.updated_at.toLocalDateTime().toString());
                                }
                                // imdbId repeats item.id and only feeds the poster address.
                                imdbId = movie.movie.ids.imdb;
                            }
                            else if(movie.type.equals("show")) {

                                try {
                                    item.setOverview(movie.show.overview);
                                    item.setTitle(movie.show.title);
                                    item.mediaType = TraktItem.TraktMediaType.SHOW;
                                    // Shows are keyed by the show's IMDb id.
                                    item.id = movie.show.ids.imdb;
                                    long milliTime = movie.watched_at.toInstant().toEpochMilli();
                                    // As with movies, the relative time uses watched_at with a
                                    // 1000 ms minimum resolution.
                                    CharSequence time = DateUtils.getRelativeTimeSpanString(milliTime, System.currentTimeMillis(), 1000);
                                    item.setTime(time.toString());
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    // The show fallback uses the show's own updated_at.
                                    item.setTime(movie.show.updated_at.toLocalDateTime().toString());
                                }

                                imdbId = movie.show.ids.imdb;
                            }
                            else if(movie.type.equals("episode")) {

                                try {

                                    // Episode titles and overviews come from the episode, while
                                    // the show supplies the id.
                                    item.mediaType = TraktItem.TraktMediaType.EPISODE;
                                    item.setTitle(movie.episode.title);
                                    item.setOverview(movie.episode.overview);

                                    // The id is the show's slug turned into a string, not an IMDb
                                    // id, so episode items carry a different kind of id from movie
                                    // and show items.
                                    item.id = movie.show.ids.slug + "";

                                    long milliTime = movie.watched_at.toInstant().toEpochMilli();
                                    CharSequence time = DateUtils.getRelativeTimeSpanString(milliTime, System.currentTimeMillis(), 1000);
                                    item.setTime(time.toString());
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    // An episode falls back to its own updated_at.
                                    item.setTime(movie.episode.updated_at.toLocalDateTime().toString());
                                }

                                // The poster uses the episode's own IMDb id, not the show's.
                                imdbId = movie.episode.ids.imdb;
                            }

                            // An entry of any other type leaves imdbId empty, so the i parameter
                            // of the address is empty.
                            String posterUrl = "http://img.omdbapi.com/?i=" + imdbId + "&apikey=YOUR_OMDB_API_KEY&h=200";
                            item.setImageUrl(posterUrl);
                            // Every entry is added, so the list keeps Trakt's order and length.
                            items.add(item);
                        }

                    }

                    // Called here, off the main thread, because it makes its own blocking Trakt
                    // requests.
                    calculateWatchTime();

                } catch (IOException e) {
                    // Any exception, including one thrown out of calculateWatchTime, ends here,
                    // and the items built so far are still returned.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return items;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the main thread before doInBackground starts.
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(ArrayList<TraktItem> s) {
                super.onPostExecute(s);
                // Hidden before the adapter is built, so it clears even if that step throws.
                loader.setVisibility(View.GONE);

                // show downloaded items in the list
                try {

                    // If the fragment is detached, getActivity() is null. The exception is caught
                    // and the list stays without an adapter.
                    TraktAdapter adapter = new TraktAdapter(getActivity().getBaseContext(), s, 22, getActivity());
                    // A fresh adapter replaces any earlier one, and s is never null.
                    recyclerView.setAdapter(adapter);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.requestFocus();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Returned at once, and the list appears when the task finishes.
        return view;
    }


    /**
     * Sums the runtime of all watched movies, formatted as days, hours and minutes.
     */
    public String calculateWatchTime() {

        // Turning off the check_me_in preference, which defaults to on, skips every request and
        // returns an empty string.
        if (!App.getInstance().prefs.getBoolean("check_me_in", true)) {
            return "";
        }

        // The total is in minutes. It stays 0 if the first request throws an IOException, which
        // formats as "0d 0h 0 m".
        int totalWatchTime = 0;

        if(0 == 0) {

            // Builds its own client from the stored tokens instead of sharing the one in
            // doInBackground.
            TraktV2 TRAKT = new TraktV2(getActivity().getString(R.string.trakt_client_id));
            String access_token = App.getInstance().prefs.getString("trakt_access_token", "");
            TRAKT.accessToken(access_token);
            // The client id doubles as the API key Trakt expects on each request.
            TRAKT.apiKey(getString(R.string.trakt_client_id));
            TRAKT.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));

            try {

                // This first request only supplies the number of watched movies for the loop.
                Response<List<BaseMovie>> responseResponse = TRAKT.users().watchedMovies(UserSlug.ME, Extended.FULL).execute();
                // An unsuccessful response gives an empty string rather than a zero total.
                if (!responseResponse.isSuccessful()) {
                    return "";
                }

                // Each pass repeats the same request and adds the runtime at index j, so n movies
                // cost n + 1 requests.
                for (int j = 0; j < responseResponse.body().size(); j++) {
                    try {
                        Response<List<BaseMovie>> response = TRAKT.users().watchedMovies(UserSlug.ME, Extended.FULL).execute();
                        List<BaseMovie> responseList = response.body();
                        // For example, runtimes of 120 and 95 minutes total 215, which formats as
                        // "0d 3h 35 m".
                        totalWatchTime += responseList.get(j).movie.runtime;

                    } catch (IOException e) {
                        // The failure is logged and skipped, so only that movie's minutes are
                        // missing and the loop goes on to the next index.
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Dividing by 24 and then by 60 in integers equals dividing by 1440. For example, 3000
            // minutes gives 3000 / 1440 = 2d, (3000 / 60) % 24 = 2h and 3000 % 60 = 0, so "2d 2h 0
            // m".
            String watchTime = ((totalWatchTime / 24)/60) + "d " + ((totalWatchTime / 60)%24) + "h " + (totalWatchTime%60) + " m";
            return watchTime;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only when building the string throws.
        return "";
    }


}
