/*
 * Shows a paged grid of movies from The Movie Database's popular, now-playing or upcoming lists,
 * and opens a detail screen for a tapped movie. onCreateView builds the grid, sizes its columns
 * from the screen width and loads page 1. After that, the recycler's more-listener increments page
 * and calls loadPage for each further page. Each successful response appends its results to the
 * shared movies list behind movieAdapter, and a failed request steps page back so the next request
 * retries it. loadPage reads category each time it builds a URL, so setCategory must run before
 * the pages it should affect.
 */
package dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.MovieDetailActivity;
import adapters.MovieAdapter;
import ralledex.com.ralledex.helpers.SpacingItemDecoration;
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.models.Movie;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverMoviesFragment extends Fragment implements MovieClickListener {
    ArrayList<Movie> movies;
    SuperRecyclerView recycler;
    MovieAdapter movieAdapter;
    int itemLimit = 3000;
    /**
     * Number of the last page requested. onCreateView resets it to 1, and each more-request adds
     * one before loading.
     */
    int page = 1;
    /**
     * 2 selects now_playing and 3 selects upcoming; 1 and any other value load the popular list.
     */
    int category = 1;
    public void setCategory(int ty) { category = ty; }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_movies, container, false);

        movies = new ArrayList<>();

        movieAdapter = new MovieAdapter(getActivity().getBaseContext(), movies, getActivity(), itemLimit, this);

        recycler = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
        recycler.requestFocus();
        recycler.setAdapter(movieAdapter);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // Screen width in dp, from pixels divided by density.
        float dpWidth = outMetrics.widthPixels / density;
        // One column per 120 dp, rounded. For example, 1080 px at density 3.0 is 360 dp, giving 3
        // columns; with big covers, 360 / 180 gives 2.
        int columns = Math.round(dpWidth / 120);
        if (App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false)) {
            columns = Math.round(dpWidth / 180);
        }

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), columns);
        recycler.setLayoutManager(mLayoutManager);
        recycler.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // page is advanced before the request is made; the error listener steps it back if
                // the request fails.
                page++;
                loadPage(page);
            }
        }, 20);

        recycler.addItemDecoration(new SpacingItemDecoration(10));
        recycler.setAdapter(movieAdapter);
        // Every new view starts again from page 1 with a fresh movies list, so earlier pages are
        // not duplicated.
        page = 1;
        loadPage(page);

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false before the view is attached, so a hint that arrives before
        // onCreateView never touches recycler while it is still null.
        if (isVisible()) {
            if (isVisibleToUser) {
                recycler.requestFocus();
            } else {
                recycler.clearFocus();
            }
        }
    }

    void loadPage(final int page) {
        // This default means category values other than 2 or 3 load popular movies.
        String url = "https://api.themoviedb.org/3/movie/popular?api_key=" + App.tmdbApiKey + "&language=en-US&page=" + page;
        if (category == 1) {
            url = "https://api.themoviedb.org/3/movie/popular?api_key=" + App.tmdbApiKey + "&language=en-US&page=" + page;
        }
        if (category == 2) {
            url = "https://api.themoviedb.org/3/movie/now_playing?api_key=" + App.tmdbApiKey + "&language=en-US&page=" + page;
        }
        if (category == 3) {
            url = "https://api.themoviedb.org/3/movie/upcoming?api_key=" + App.tmdbApiKey + "&language=en-US&page=" + page;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A missing key throws JSONException, which is caught outside the loop. The
                    // rest of that page is then skipped, while the movies already added stay.
                    JSONArray res = response.getJSONArray("results");
                    for (int i = 0; i < res.length(); i++) {
                        JSONObject o = res.getJSONObject(i);
                        Movie m = new Movie();
                        m.setTitle(o.getString("title"));
                        // The poster URL is App.tmdbImageBaseUrl, then the size segment w185, then the
                        // poster path from the response.
                        m.setImageUrl(App.tmdbImageBaseUrl + "w185" + o.getString("poster_path"));

                        // keep only the year part of the release date
                        String string = o.getString("release_date");
                        String y = "";
                        // Keeps the part before the first dash, which is the year in a
                        // year-month-day date. A date with no dash is kept whole, and an empty
                        // date gives an empty year.
                        try { y = string.split("-")[0]; } catch (Exception e) { e.printStackTrace(); y = o.getString("release_date"); }
                        m.year = y;

                        movies.add(m);
                    }
                    // The adapter is refreshed only when the list holds at least one movie.
                    if (movies.size() > 0) {
                        movieAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) { e.printStackTrace(); }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The rollback happens only if no later page has been requested since and this was
                // not page 1. page then names the last page that loaded, and the next more-request
                // asks for the failed page again.
                if (DiscoverMoviesFragment.this.page == page && page > 1) {
                    DiscoverMoviesFragment.this.page--;
                }
                movieAdapter.notifyDataSetChanged();
            }
        });

        App.getInstance().addToRequestQueue(jsObjRequest, "TMDBAPIREQ_CHARTS");
    }

    @Override
    public void onMovieClick(Movie movie) {
        Intent i = new Intent(getActivity(), MovieDetailActivity.class);
        // putExtra accepts the Movie only because Movie is Serializable or Parcelable. The detail
        // activity finds it under the key movie, along with the is_from_discover flag.
        i.putExtra("movie", movie);
        i.putExtra("is_from_discover", true);
        // setFlags replaces any flags already on the intent instead of adding to them.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
