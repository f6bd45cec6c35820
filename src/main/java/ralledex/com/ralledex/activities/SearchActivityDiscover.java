/*
 * Searches TMDB for the "query" intent extra and shows the matching movies in a grid whose column
 * count follows the screen width. onCreate sets up ads only when data saver is off, builds the
 * adapter and toolbar, sends the search through searchMovies and searchTmdb, and schedules a check
 * five seconds later. The Volley reply appends Movie items to the movies list that backs the
 * adapter. The delayed check reads the same list and, if it is still empty, shows a dialog that
 * closes the screen. Tapping a movie opens MovieDetailActivity with it.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.MovieAdapter;
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.models.Movie;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivityDiscover extends AppCompatActivity implements MovieClickListener{

    public static final String TAG = App.class.getSimpleName();
    Toolbar toolbar;
    ArrayList<Movie> movies;
    MovieAdapter adapter;
    SuperRecyclerView recyclerView;
    GridLayoutManager layoutManager;
    AdView adView;
    String mediaCategory = "4";
    int imageWidth = 1100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!App.dataSaverEnabled)
            adView.loadAd(adRequest);

        movies = new ArrayList<>();
        // The adapter holds this movies list, so later additions appear after
        // notifyDataSetChanged; this activity is also passed in as its click listener.
        adapter = new MovieAdapter(getBaseContext(), movies, this, imageWidth, this);
        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;
        // Columns are the screen width in dp divided by 120 and rounded, e.g. 1080 px at density 3
        // is 360 dp, which gives 3 columns.
        final int columns = Math.round(dpWidth/ 120f);

        int columnsFinal = columns;
        // With the big-covers preference on, 180 dp per column is used instead, so the same 360 dp
        // screen gets 2 columns.
        if (App.getInstance().prefs.getBoolean("prefs_show_big_cobers",false)){
            columnsFinal = Math.round(dpWidth/ 180f);
        }

        layoutManager = new GridLayoutManager(this, columnsFinal);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // The query extra must be present, since searchTmdb calls trim on it.
        String q = getIntent().getStringExtra("query");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Results for \"" + q +"\"");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView  = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }
        searchMovies(q);
        // The empty check runs 5000 ms after the request is sent and is not tied to its reply, so
        // a reply slower than that still brings up the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (movies.size() == 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(SearchActivityDiscover.this).create();
                    alertDialog.setTitle(getString(R.string.no_result_mess));
                    alertDialog.setMessage(getString(R.string.go_back_check_query_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok_label),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    // show can throw if the activity window is already gone, for example when the
                    // user left within the five seconds; the exception is only logged.
                    try {
                        alertDialog.show();
                    }catch (Exception eee) {
                        eee.printStackTrace();
                    }
                    // Both the OK button and any other dismissal end in finish, and the back key
                    // cannot cancel the dialog.
                    alertDialog.setCancelable(false);
                    alertDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }
        },5000);

    }

    private void searchMovies(String q) {
        // Type 1 selects the movie search.
        searchTmdb(q, 1);
    }

    /**
     * Builds the search URL for a media type and queues it. The query is trimmed, its newlines are
     * removed and it is URL-encoded as UTF-8, so "star wars" becomes "star+wars". Type 2 selects
     * the TV search, and 1 or any other value uses the movie search.
     */
    synchronized void searchTmdb(String q, int typee) {
        String s = q.trim().replace("\n","");
        try {
            s = URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "https://api.themoviedb.org/3/search/movie?api_key=" + App.tmdbApiKey + "&language=en-US&query=" + s  + "&page=1";
        if (typee == 1) url = "https://api.themoviedb.org/3/search/movie?api_key=" + App.tmdbApiKey + "&language=en-US&query=" + s  +"&page=1";
        if (typee == 2) url = "https://api.themoviedb.org/3/search/tv?api_key=" + App.tmdbApiKey + "&language=en-US&query=" + s  +"&page=1";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
            url, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A result that lacks a required field throws a JSONException, which ends
                        // the loop at that result.
                        JSONArray res  = response.getJSONArray("results");
                        for (int i =0; i< res.length(); i++){
                            JSONObject o = res.getJSONObject(i);
                            Movie m = new Movie();
                            m.setTitle(o.getString("title"));
                            // The poster URL is App.tmdbImageBaseUrl, then "w185", then the result's
                            // poster_path.
                            m.setImageUrl(App.tmdbImageBaseUrl + "w185" +o.getString("poster_path"));
                            String year = "";
                            try {

                                // The year is the part before the first dash, e.g. "1999-03-31"
                                // gives "1999"; when release_date is absent, first_air_date is
                                // used the same way.
                                year = o.getString("release_date").split("-")[0];
                            }catch (Exception e){
                                e.printStackTrace();
                                year = o.getString("first_air_date").split("-")[0];
                            }
                            m.year = year;
                            movies.add(m);
                        }
                        if (movies.size() > 0){
                            adapter.notifyDataSetChanged();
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
        // The request tag carries the type, e.g. "TMDBAPIREQ_CHARTS1" for movie searches.
        App.getInstance().addToRequestQueue(jsObjRequest,"TMDBAPIREQ_CHARTS" + typee);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn  = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
            finish();
            toReturn = true;
            break;

            default:
            toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    @Override
    public void onMovieClick(Movie movie) {
        // The chosen Movie travels as the "movie" extra along with is_from_discover set to true,
        // and NEW_TASK is set on the intent.
        Intent i = new Intent(this, MovieDetailActivity.class);
        i.putExtra("movie", movie);
        i.putExtra("is_from_discover", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
