/*
 * Builds a list or grid in onCreateView and fills it from a background task that fetches the
 * user's collected movies and then collected shows from Trakt. Each one becomes a TraktItem with
 * title, overview, relative update time, IMDb id and a poster address. The task shows the loader
 * before it starts and, once done, hides it and hands the combined list to a new TraktAdapter.
 * Movies always come before shows, and a failure while loading the shows keeps the movies already
 * added.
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
 * Shows the movies and shows in the user's Trakt collection.
 */
public class CollectionFragment extends Fragment {


    /**
     * Both views are looked up in onCreateView and used again by the task's main-thread callbacks.
     */
    MKLoader loader;
    RecyclerView recyclerView;

    public CollectionFragment() {
        // Loads time-zone data for the ThreeTen backport, which the updated_at conversions below
        // use.
        AndroidThreeTen.init(getActivity());
    }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Reuses the history layout, so that layout must provide the loader and recyclerview ids.
         View view = inflater.inflate(R.layout.fragment_trakt_history, container, false);

         loader = view.findViewById(R.id.loader);
         recyclerView = view.findViewById(R.id.recyclerview);
         // Focus is requested now and again once the adapter is set.
         recyclerView.requestFocus();

         // The width comes from the default display's metrics, and the density comes from the
         // resources.
         Display display = getActivity().getWindowManager().getDefaultDisplay();
         DisplayMetrics outMetrics = new DisplayMetrics ();
         display.getMetrics(outMetrics);
         float density  = getResources().getDisplayMetrics().density;
         int widthPixels= outMetrics.widthPixels;
         int itemPadding_dp = 300;
         int numberOfColumns=0;

         // Columns are the screen width in dp divided by a 300 dp cell, rounded. For example, 1920
         // px at density 2.0 is 960 dp, and 960 / 300 = 3.2, so 3 columns. density is a float, so
         // the width is not truncated before dividing.
         numberOfColumns = Math.round((widthPixels / density) / itemPadding_dp);

         // Only landscape uses the grid. Portrait always shows a single vertical list.
         if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
             GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
             recyclerView.setLayoutManager(mLayoutManager);
         } else {
             LinearLayoutManager mm = new LinearLayoutManager((getActivity()));
             recyclerView.setLayoutManager(mm);
         }

         // The Trakt calls block, so they run in doInBackground off the main thread, while
         // onPreExecute and onPostExecute touch views on it. The task is started on
         // THREAD_POOL_EXECUTOR so it runs alongside other AsyncTasks instead of queuing on the
         // default serial executor.
         new AsyncTask<String, Void, ArrayList<TraktItem>>() {

             @Override
             protected ArrayList<TraktItem> doInBackground(String... params) {

                 ArrayList<TraktItem> items = new ArrayList<>();

                 // One try covers both requests, so an IOException while loading movies also skips
                 // the shows. Items already added are still returned. An unsuccessful response
                 // only skips its own part.
                 try {

                     // load collected movies
                     TraktV2 TRAKT = new TraktV2(getString(R.string.trakt_client_id));
                     // Tokens come from preferences, and a missing one is passed as an empty
                     // string.
                     TRAKT.accessToken(App.getInstance().prefs.getString("trakt_access_token", ""));
                     TRAKT.apiKey(getString(R.string.trakt_client_id));
                     // The client id also goes in as the API key, which Trakt expects on every
                     // call.
                     TRAKT.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token", ""));

                     // Extended.FULL asks Trakt for full records, which carry the overview and
                     // update time read below. execute() blocks until the reply arrives.
                     Response<List<BaseMovie>> response = TRAKT.users().collectionMovies(UserSlug.ME, Extended.FULL).execute();
                     if (response.isSuccessful()) {

                         // The body is the whole collection at once, since the request sets no
                         // page or limit.
                         List<BaseMovie> responseList = response.body();
                         for (BaseMovie movie : responseList) {

                             TraktItem item = new TraktItem();
                             // The media type is set before the try, so a movie whose fields fail
                             // still counts as a movie.
                             item.mediaType = TraktItem.TraktMediaType.MOVIE;

                             try {
                                 // Each setter runs inside the try, so any failure, such as a
                                 // missing update time, drops to the fallback time while fields
                                 // already set are kept.
                                 item.setOverview(movie.movie.overview);
                                 item.setTitle(movie.movie.title);
                                 item.sourceType = Constants.TraktMediaSourceType.COLLECTION;
                                 // updated_at is converted to epoch ms so DateUtils can compare it
                                 // with the current time.
                                 long milliTime = movie.movie.updated_at.toInstant().toEpochMilli();
                                 // A minimum resolution of 1000 ms lets recent updates read in
                                 // seconds, such as "30 seconds ago", instead of rounding down to
                                 // minutes.
                                 CharSequence time = DateUtils.getRelativeTimeSpanString(milliTime, System.currentTimeMillis(), 1000);
                                 item.setTime(time.toString());
                             }
                             catch (Exception e) {
                                 // If the relative time cannot be built, the item falls back to
                                 // the plain local date-time of the update.
                                 e.printStackTrace();
                                 item.setTime(movie.movie.updated_at.toLocalDateTime().toString());
                             }

                             String imdb = movie.movie.ids.imdb;
                             // The IMDb id serves both as the item id and as the poster key.
                             item.id = movie.movie.ids.imdb;
                             // The poster is looked up by IMDb id with a requested height of 200.
                             String posterUrl = "http://img.omdbapi.com/?i=" + imdb + "&apikey=YOUR_OMDB_API_KEY&h=200";
                             item.setImageUrl(posterUrl);

                             items.add(item);

                         }
                     }

                 // load collected shows
                 Response<List<BaseShow>> showResponse = App.getInstance().traktClient.users().collectionShows(UserSlug.ME, Extended.FULL).execute();
                 // The show request above goes through the shared App client, not the TRAKT
                 // instance built for movies.
                 if (showResponse.isSuccessful()) {
                     // Shows are added after every movie, so the list keeps movies first.
                     for (BaseShow baseShow : showResponse.body()) {

                         // For shows, the media type is set inside the try, after the title and
                         // overview.
                         TraktItem item = new TraktItem();

                         try {
                             item.setOverview(baseShow.show.overview);
                             item.setTitle(baseShow.show.title);
                             item.sourceType = Constants.TraktMediaSourceType.COLLECTION;
                             // The item id is the show's IMDb id, the same key used for the
                             // poster.
                             item.id = baseShow.show.ids.imdb;
                             item.mediaType = TraktItem.TraktMediaType.SHOW;
                             long milliTime = baseShow.show.updated_at.toInstant().toEpochMilli();
                             CharSequence time = DateUtils.getRelativeTimeSpanString(milliTime, System.currentTimeMillis(), 1000);
                             item.setTime(time.toString());
                         }
                         catch (Exception e) {
                             e.printStackTrace();
                             // The fallback prints the local date-time in ISO form, without the
                             // offset.
                             item.setTime(baseShow.show.updated_at.toLocalDateTime().toString());
                         }

                         String imdb = baseShow.show.ids.imdb;
                         String posterUrl = "http://img.omdbapi.com/?i=" + imdb + "&apikey=YOUR_OMDB_API_KEY&h=200";
                         item.setImageUrl(posterUrl);
                         items.add(item);
                     }
                 }

                 } catch (IOException e) {
                     // An IOException from either request is logged, and the items gathered so far
                     // are returned. Other exceptions, such as a null body, are handled the same
                     // way.
                     e.printStackTrace();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }

                 // The result is an empty list, never null, when nothing could be loaded.
                 return items;
             }

             @Override
             protected void onPreExecute() {
                 super.onPreExecute();
                 // Runs on the main thread before doInBackground, so the loader is visible while
                 // the requests run.
                 loader.setVisibility(View.VISIBLE);
             }

             @Override
             protected void onPostExecute(ArrayList<TraktItem> s) {
                 super.onPostExecute(s);
                 // The loader is hidden before the adapter is built, so it goes away even when
                 // that step fails.
                 loader.setVisibility(View.GONE);

                 // show downloaded items in the list
                 try {
                     // This runs on the main thread. If the fragment is detached, getActivity() is
                     // null, and the exception is caught, so no adapter is set.
                     TraktAdapter adapter = new TraktAdapter(getActivity().getBaseContext(), s, 11, getActivity());
                     // A new adapter is set on every run. s is never null, so an empty collection
                     // gives an empty list.
                     recyclerView.setAdapter(adapter);
                     // The notify call follows a fresh setAdapter, which already draws the new
                     // list.
                     recyclerView.getAdapter().notifyDataSetChanged();
                     recyclerView.requestFocus();
                 }
                 catch (Exception e) {
                     e.printStackTrace();
                 }
             }

         }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

         // The view is returned at once, and the list fills when the task finishes.
         return view;

     }


}
