/*
 * Loads the signed-in user's Trakt watchlist and lists it. onCreateView inflates the layout, keeps
 * the loader and RecyclerView in fields, picks a grid or linear layout manager from the
 * orientation and the screen width, then starts an AsyncTask on the thread pool. Its background
 * step builds one TraktV2 client from the stored tokens, fetches watchlist movies and then shows,
 * and turns each entry into a TraktItem with a title, overview, IMDb id, relative update time and
 * poster URL. The main-thread steps show the loader before the fetch, then hide it and hand the
 * finished list to a TraktAdapter.
 */
package ralledex.com.ralledex.dialogs;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.uwetrottmann.trakt5.entities.BaseShow;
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
 * Shows the movies and shows on the user's Trakt watchlist, as a grid in landscape and a single
 * list in portrait.
 */
public class WatchlistFragment extends Fragment {

    /**
     * Shown in onPreExecute and hidden in onPostExecute, so it stays up for the whole time both
     * requests run.
     */
    MKLoader loader;
    /**
     * Gets its layout manager at once but its adapter only when the task ends, so it is empty
     * while loading.
     */
    RecyclerView recyclerView;

    /**
     * Sets up AndroidThreeTen, the date-time library whose types the updated_at values below are
     * converted from.
     */
    public WatchlistFragment       () {
        AndroidThreeTen.init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_trakt_history, container, false);

        loader = view.findViewById(R.id.loader);
        recyclerView = view.findViewById(R.id.recyclerview);
        // Focus goes to the list now so key input lands on it; it is asked for again once rows
        // exist.
        recyclerView.requestFocus();

        // The width comes from the whole display, not from the fragment's container, so the column
        // count follows the screen.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        // Density turns pixels into dp for the column formula below.
        float density  = getResources().getDisplayMetrics().density;
        int widthPixels= outMetrics.widthPixels;
        // The nominal width in dp of one grid cell; a larger value gives fewer columns.
        int itemPadding_dp = 300;
        int numberOfColumns=0;

        // Columns are the width in dp over a 300 dp cell, rounded. For example, 2560 px at density
        // 2.0 is 1280 dp, and 1280 / 300 = 4.27, so 4 columns.
        numberOfColumns = Math.round((widthPixels / density) / itemPadding_dp);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Each grid row holds numberOfColumns items, for example 4 for the 1280 dp case worked
            // above.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
            recyclerView.setLayoutManager(mLayoutManager);
        } else {
            // A LinearLayoutManager is vertical by default, so each row holds one item.
            LinearLayoutManager mm = new LinearLayoutManager((getActivity()));
            recyclerView.setLayoutManager(mm);
        }

        // Blocking Trakt requests run in doInBackground. Only the pre and post steps touch views
        // on the main thread.
        new AsyncTask<String, Void, ArrayList<TraktItem>>() {

            // Runs on a pool thread; whatever it returns, even after a failure, is handed to
            // onPostExecute.
            @Override
            protected ArrayList<TraktItem> doInBackground(String... params) {

                // Movies are appended before shows, so the adapter gets all movies first.
                ArrayList<TraktItem> items = new ArrayList<>();

                // Both requests share this try, so an IOException on movies also skips shows, and
                // partial results are still returned.
                try {

                    // load watchlist movies
                    TraktV2 TRAKT = new TraktV2(getString(R.string.trakt_client_id));
                    // Tokens are read from the app's shared prefs, and the second argument is what
                    // is used when a key is missing.
                    TRAKT.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                    // The API key is the same client id that the constructor above received.
                    TRAKT.apiKey(getString(R.string.trakt_client_id));
                    TRAKT.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));

                    // execute() is a blocking Retrofit call, and Extended.FULL requests the
                    // extended records from which overview and updated_at are read below.
                    Response<List<BaseMovie>> response = TRAKT.users().watchlistMovies(UserSlug.ME, Extended.FULL).execute();
                    // A reply outside the 2xx range skips the movies without throwing, and the
                    // code goes on to the shows.
                    if (response.isSuccessful()) {

                        List<BaseMovie> responseList = response.body();
                        for (BaseMovie movie : responseList) {

                            // Entries without a movie object are skipped instead of becoming blank
                            // rows.
                            if (movie.movie!=null) {

                                TraktItem item = new TraktItem();
                                // Every item is tagged with the same WATCHLIST source type that
                                // the shows get below.
                                item.sourceType = Constants.TraktMediaSourceType.WATCHLIST;
                                // The title is set outside the try, so it survives a failure in
                                // the fields below.
                                item.setTitle(movie.movie.title);

                                // A failure on any line of this try jumps to the catch, so the
                                // fields after the failing line stay unset on that item.
                                try {
                                    item.setOverview(movie.movie.overview);
                                    item.mediaType = TraktItem.TraktMediaType.MOVIE;

                                    item.id = movie.movie.ids.imdb;
                                    // The last update as epoch milliseconds, the form DateUtils
                                    // takes.
                                    long timeMillis = movie.movie.updated_at.toInstant().toEpochMilli();
                                    // With a 1000 ms minimum resolution, recent updates read in
                                    // seconds rather than "0 minutes ago".
                                    CharSequence time = DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), 1000);
                                    item.setTime(time.toString());
                                }
                                catch (Exception e) {
                                    // Falls back to the plain local date-time if the relative form
                                    // fails.
                                    e.printStackTrace();
                                    // toLocalDateTime drops the offset, so this shows the stored
                                    // date and time as ISO-8601 text.
                                    item.setTime(movie.movie.updated_at.toLocalDateTime().toString());
                                }

                                // The id is read again outside the inner try, so an item that
                                // failed there still gets a poster URL.
                                String imdb = movie.movie.ids.imdb;
                                // Poster lookup by IMDb id at a requested height of 200.
                                String url = "http://img.omdbapi.com/?i=" + imdb + "&apikey=YOUR_OMDB_API_KEY&h=200";
                                item.setImageUrl(url);
                                // The item is added whether or not the inner try succeeded, as
                                // long as movie.movie was present.
                                items.add(item);
                            }
                        }
                    }

            // load watchlist shows
            Response<List<BaseShow>> showResponse = TRAKT.users().watchlistShows(UserSlug.ME, Extended.FULL).execute();
            // The show request above reuses the TRAKT client built for movies, with the same
            // tokens.
            if (showResponse.isSuccessful()) {
                // body() is iterated directly here.
                for (BaseShow baseShow : showResponse.body()) {

                    // Entries without a show object are skipped.
                    if (baseShow.show!=null) {

                        TraktItem item = new TraktItem();
                        item.sourceType = Constants.TraktMediaSourceType.WATCHLIST;
                        item.setTitle(baseShow.show.title);
                        // Media type and id are set before the try, so they stay even if the
                        // overview or time fails.
                        item.mediaType = TraktItem.TraktMediaType.SHOW;
                        // The show's IMDb id also becomes the key of the poster URL below.
                        item.id = baseShow.show.ids.imdb;

                        try {
                            item.setOverview(baseShow.show.overview);
                            long timeMillis = baseShow.show.updated_at.toInstant().toEpochMilli();
                            // The same 1000 ms resolution is used as for movies, so both kinds
                            // read alike.
                            CharSequence time = DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), 1000);
                            item.setTime(time.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Same fallback as for movies: the ISO local date-time without the
                            // offset.
                            item.setTime(baseShow.show.updated_at.toLocalDateTime().toString());
                        }

                        String imdb = baseShow.show.ids.imdb;
                        // Same poster URL form as for movies, keyed by the show's IMDb id.
                        String url = "http://img.omdbapi.com/?i=" + imdb + "&apikey=YOUR_OMDB_API_KEY&h=200";
                        item.setImageUrl(url);

                        items.add(item);
                    }
                }
            }

                } catch (IOException e) {
                    // Network failures land here and anything else, such as a null body, in the
                    // next handler; both only print the trace, so the user sees fewer or no items
                    // and no error.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The result is an empty list, never null, when nothing loaded.
                return items;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before doInBackground starts, so the spinner is up
                // before any request.
                loader.setVisibility(View.VISIBLE);
            }

            // Runs on the main thread with the list from doInBackground, never null.
            @Override
            protected void onPostExecute(ArrayList<TraktItem> s) {
                super.onPostExecute(s);
                // Hidden first and outside the try, so the spinner goes away even when no adapter
                // can be built.
                loader.setVisibility(View.GONE);

                // show downloaded items in the list
                try {
                    // If the fragment is detached, getActivity() is null. The exception is caught
                    // and no adapter is set.
                    TraktAdapter adapter = new TraktAdapter(getActivity().getBaseContext(), s, 33, getActivity());
                    // The adapter replaces any earlier one, with the whole list at once.
                    recyclerView.setAdapter(adapter);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // Focus is asked for again now that the list has rows that can take it.
                    recyclerView.requestFocus();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The view is returned at once while the load goes on; the loader is the only sign of
        // progress.
        return view;

    }

}
