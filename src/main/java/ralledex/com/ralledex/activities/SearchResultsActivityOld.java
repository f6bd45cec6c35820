/*
 * Shows movie search results in a grid and sends a tapped result on to a search across all
 * servers. onCreate loads a banner ad unless data saver is on, sizes the grid from the screen
 * width, titles the toolbar with the "query" extra and calls search. search picks a server id from
 * preferences or from a "freeflix" marker in the query and sends one GET. For each JSON object it
 * builds a Movie, adjusts the URL, title and image address per server, and leaves out flagged
 * entries when parental control is on. Results go into the list the adapter holds, and as the
 * adapter's MovieClickListener the activity receives taps in openDetails.
 */
package ralledex.com.ralledex.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tuyenmonkey.mkloader.MKLoader;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.MovieAdapter;
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.models.Movie;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsActivityOld extends AppCompatActivity implements MovieClickListener {

    public static final String TAG = App.class.getSimpleName();


    Toolbar toolbar;

    MKLoader loader;
    ArrayList<Movie> movies;
    MovieAdapter adapter;

    SuperRecyclerView recyclerView;
    GridLayoutManager layoutManager;

    AdView adView;

    /**
     * The default "4" applies only until search runs, which replaces it with the value from
     * preferences.
     */
    String serverId = "4";
    int itemLimit = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_results);

        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!App.dataSaverEnabled)
            adView.loadAd(adRequest);

        movies = new ArrayList<>();
        // The adapter gets the same list that search fills, and both this arguments are the
        // activity, which implements MovieClickListener.
        adapter = new MovieAdapter(getBaseContext(), movies, this, itemLimit, this);
        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        loader = (MKLoader) findViewById(R.id.loader);


        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        // For example, a 360 dp wide screen gets 3 columns, or 2 with the big-covers preference
        // on.
        int columns = Math.round(dpWidth / 120);

        SharedPreferences prefs = App.getInstance().prefs;
        if (prefs.getBoolean("prefs_show_big_cobers", false)) {
            columns = Math.round(dpWidth / 180); // bigger covers: 180dp wide columns
        }
        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        String query = getIntent().getStringExtra("query");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Results for \"" + query + "\"");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        search(query);

    }

    void search(String query) {

        // Apostrophes are removed before encoding, so they never reach the server.
        query = query.replace("'", "");

        loader.setVisibility(View.VISIBLE);

        try {
            // URLEncoder turns spaces into '+', so they are changed to %20 afterwards. For
            // example, Bobs Burgers becomes Bobs+Burgers and then Bobs%20Burgers.
            query = URLEncoder.encode(query, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = App.getInstance().prefs;
        // The server comes from the "server" preference, falls back to "default_server", and falls
        // back to "4" when neither is set.
        serverId = prefs.getString("server", prefs.getString("default_server", "4"));

        String url = App.backendServer + "/api_v2/code/v2/movie_search_v5a.php?server=" + serverId + "&q=" + query;


        // This check reads the raw intent extra, not the encoded query. The text before the marker
        // therefore goes into these URLs unencoded, and only its spaces are fixed later.
        if (getIntent().getStringExtra("query").contains("freeflix")) // If is freeflix 1 or 2
        {

            try {
                // For example, Batmanfreeflix2 splits into Batman and 2, and the request then goes
                // to server 10 with q=Batman.
                String[] queriesvalues = getIntent().getStringExtra("query").split("freeflix"); // query1 , 1
                query = queriesvalues[0];
                String param = queriesvalues[1];

                // A suffix other than 1 or 2 leaves the URL built above unchanged, and that URL
                // carries the full encoded query, marker included.
                if (param.equals("1")) {
                    url = App.backendServer + "/api_v2/code/v2/movie_search_v5a.php?server=5&q=" + query;
                } else if (param.equals("2")) {
                    url = App.backendServer + "/api_v2/code/v2/movie_search_v5a.php?server=10&q=" + query;
                }

            } catch (Exception ex) {
                // This catch is reached when the split yields fewer than two parts, for example
                // when nothing follows the marker. The URL is then rebuilt with the preference
                // server and the query as it stood at that point.
                ex.printStackTrace();
                query.replace("freeflix1", "");
                query.replace("freeflix2", "");
                query.replace("freeflix", "");
                url = App.backendServer + "/api_v2/code/v2/movie_search_v5a.php?server=" + serverId + "&q=" + query;
            }
        }


        // Any spaces left in the URL become %20 here. No retry policy is set on this request, so
        // Volley's default applies.
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url.replace(" ", "%20"), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Each element is parsed in its own try block. getString throws on a
                        // missing key, so an element lacking any of the required keys is dropped
                        // by the empty catch below.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                Movie movie = new Movie();

                                movie.setServer(obj.getString("server"));
                                movie.prepare();

                                // Backslashes and the text "(Trailer)" are removed from titles.
                                movie.setTitle(obj.getString("title").replace("\\", "").replace("(Trailer)", ""));


                                // For this server the Android URL is used only when it contains
                                // ">>"; otherwise the plain "url" value is used.
                                if (movie.getServer().equals("cafemovie")) {
                                    movie.setUrl(obj.getString("url_android"));
                                    if (!movie.getUrl().contains(">>")) {
                                        movie.setUrl(obj.getString("url"));
                                    }
                                } else {
                                    movie.setUrl(obj.getString("url"));
                                }


                                movie.setCast(obj.getString("cast"));

                                movie.setInfoUrl(obj.getString("info_url"));

                                movie.setImageUrl(obj.getString("img_url"));

                                movie.setId(obj.getString("id"));

                                movie.setQuality(obj.getString("quality"));

                                movie.setRating(obj.getString("rating"));


                                ///////// PLOT/SUMMARY ///////
                                movie.setPlot(obj.getString("plot"));


                                // This has its own try block, so a missing "nsfk" key keeps the
                                // entry. Only a value of "1", after trimming, marks it as not safe
                                // for kids.
                                try {
                                    String nsfk = obj.getString("nsfk");
                                    if (nsfk.trim().equals("1")) {
                                        movie.setNotSafeForKids(true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                ///////// ADDING SEASON NUMBER FOR SOLAR_ST_SERIES ///////
                                if (movie.getServer().equals("solar_st_series")) {
                                    String title = movie.getTitle();

                                    //if already not containing SEASON
                                    if (title.endsWith(")")) {
                                        if (!title.contains("Season")) {
                                            // For example, Fargo (2014) loses its last six
                                            // characters and becomes "Fargo ". The last word,
                                            // Fargo, is longer than two characters, so the title
                                            // becomes Fargo (Season 1) and the year is dropped.
                                            title = title.substring(0, title.length() - 6); // strip the trailing 6 characters

                                            String[] splitTitle = title.split(" ");

                                            // For example, Fargo 2 (2015) is cut to "Fargo 2 ".
                                            // Its last word, 2, has one or two characters, so " 2"
                                            // in the full title is replaced and the title becomes
                                            // Fargo(Season 2) (2015).
                                            if (splitTitle[splitTitle.length - 1].length() == 2 || splitTitle[splitTitle.length - 1].length() == 1) {
                                                String seas = splitTitle[splitTitle.length - 1];
                                                String tt = (movie.getTitle().replace(" " + seas, "(Season " + seas + ")")).trim();
                                                movie.setTitle(tt);
                                            } else {

                                                movie.setTitle(title + "(Season 1)");

                                            }
                                        }
                                    }

                                }


                                //////////// SETTING UP IMAGE URL /////////////
                                if (movie.getServer().equals("xmovies_new") || movie.getServer().equals("xseries_new")) {
                                    movie.setImageUrl(movie.getImageUrl());
                                } else if (movie.getServer().equals("fmovies_io")) {
                                    String im = App.imageServer + "/images22/" + movie.getImageUrl();
                                    movie.setImageUrl(im);
                                } else if (movie.getServer().equals("fmovies_series_io")) {
                                    String im = App.imageServer + "/images22/" + movie.getImageUrl();
                                    movie.setImageUrl(im);
                                } else if (movie.getServer().equals("xmovies_series")) {
                                    String im = App.imageServer + "/images_new/series_xmovies/" + movie.getId() + ".jpg";

                                    movie.setImageUrl(im);
                                } else if (movie.getServer().equals("gomovies")) {
                                    String im = App.imageServer + "/images_new/gomovies/" + movie.getImageUrl();

                                    movie.setImageUrl(im);
                                } else if (movie.getServer().equals("goseries")) {
                                    String im = App.imageServer + "/images_new/goseries/" + movie.getImageUrl();

                                    movie.setImageUrl(im);
                                } else if (movie.getServer().equals("solar_movies")) {
                                    String im = App.imageServer + "/images_new/solar_movies/" + movie.getImageUrl();

                                    movie.setImageUrl(im);
                                } else if (movie.getServer().equals("solar_series")) {
                                    String im = App.imageServer + "/images_new/solar_series/" + movie.getImageUrl();

                                    movie.setImageUrl(im);


                                } else if (movie.getServer().equals("solar_st_movies")) {
                                    String im = App.imageServer + "/images22/" + movie.getImageUrl();

                                    movie.setImageUrl(im);

                                } else if (movie.getServer().equals("solar_st_series")) {
                                    String im = App.imageServer + "/images22/" + movie.getImageUrl();

                                    movie.setImageUrl(im);

                                } else if (movie.getServer().equals("yes_movies")) {
                                    String im = App.imageServer + "/images22/" + movie.getImageUrl();

                                    movie.setImageUrl(im);

                                } else if (movie.getServer().equals("yes_series")) {
                                    String im = App.imageServer + "/images22/" + movie.getImageUrl();

                                    movie.setImageUrl(im);
                                }
                                else if (movie.getServer().equals("is_movies")) {
                                    movie.setImageUrl(movie.getImageUrl());
                                    movie.setCast(movie.getCast());
                                } else if (movie.getServer().equals("is_series")) {
                                    movie.setImageUrl(movie.getImageUrl());
                                    movie.setCast(movie.getCast());
                                } else if (movie.getServer().equals("mv_movies")) {
                                    String im = App.imageServer + "/images_new/mv_movies/" + movie.getImageUrl();
                                    movie.setImageUrl(im);

                                } else if (movie.getServer().equals("mv_series")) {
                                    String im = App.imageServer + "/images_new/mv_series/" + movie.getImageUrl();
                                    movie.setImageUrl(im);

                                } else if (movie.getServer().equals("se_fmovies") || movie.getServer().equals("se_fseries")) {
                                    // the image address is the part after the last "url="
                                    try {
                                        String mu = obj.getString("img_url");
                                        String nn = "url=";
                                        // The image address is re-read from the JSON rather than
                                        // from the movie. For example, a?url=b yields b, and a
                                        // value without "url=" is kept whole.
                                        String[] mm = mu.split(nn);
                                        String uu = mm[mm.length - 1];
                                        movie.setImageUrl(uu);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }


                                else if (movie.getServer().equals("solar_movies_2")) {
                                    String im = App.imageServer + "/images_new/solar_movies_3/" + movie.getImageUrl();
                                    movie.setImageUrl(im);
                                }

                                movie.normalize();


                                ///// PARENTAL CONTROL //////
                                SharedPreferences prefs = App.getInstance().prefs;
                                if (!prefs.getBoolean("parental_control", false)) {
                                    SearchResultsActivityOld.this.movies.add(movie);
                                } else { //if ON
                                    if (!movie.isNotSafeForKids()) {
                                        SearchResultsActivityOld.this.movies.add(movie);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                        // Zero entries covers an empty reply, entries that all failed to parse,
                        // and entries that were all removed by parental control. The loader is
                        // hidden only in the else branch.
                        if (SearchResultsActivityOld.this.movies.size() == 0) {
                            AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsActivityOld.this).create();
                            alertDialog.setTitle(SearchResultsActivityOld.this.getString(R.string.no_result_mess));
                            alertDialog.setMessage(SearchResultsActivityOld.this.getString(R.string.go_back_check_query_mess));
                            alertDialog.setButton(Dialog.BUTTON_NEUTRAL, SearchResultsActivityOld.this.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SearchResultsActivityOld.this.finish();
                                }
                            });

                            try {
                                alertDialog.show();
                            } catch (Exception eee) {
                                eee.printStackTrace();
                            }
                            // Made non-cancelable after showing, and the dismiss listener finishes
                            // the screen however the dialog closes.
                            alertDialog.setCancelable(false);
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    SearchResultsActivityOld.this.finish();
                                }
                            });
                        } else {
                            SearchResultsActivityOld.this.recyclerView.getAdapter().notifyDataSetChanged();
                            SearchResultsActivityOld.this.recyclerView.invalidate();
                            SearchResultsActivityOld.this.loader.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            // This dialog puts the raw query in its title. It keeps the default cancelable setting
            // and has no dismiss listener, so only its OK button finishes the screen, and the
            // loader is left as it was.
            @Override
            public void onErrorResponse(VolleyError error) {

                /// ALERT DIALOG FOR EXCEPTION
                AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsActivityOld.this).create();
                alertDialog.setTitle(SearchResultsActivityOld.this.getString(R.string.no_result_mess) + " for: \"" + SearchResultsActivityOld.this.getIntent().getStringExtra("query") + "\"");
                alertDialog.setMessage(SearchResultsActivityOld.this.getString(R.string.go_back_check_query_mess));
                alertDialog.setButton(Dialog.BUTTON_NEUTRAL, SearchResultsActivityOld.this.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SearchResultsActivityOld.this.finish();
                    }
                });

                try {
                    alertDialog.show();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }

            }
        });

        // Add the request to the RequestQueue.
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");
    }


    /**
     * The ad view is paused before the activity pauses and resumed after it resumes.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * The ad view is destroyed before the activity's own teardown.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    /**
     * A tap starts a fresh search in SearchResultsAllServers, using the title as the query along
     * with the image address, an empty server and the year, with FLAG_ACTIVITY_NEW_TASK set.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void openDetails(Movie movie) {
        Intent intent;
        intent = new Intent(this, SearchResultsAllServers.class);

        intent.putExtra("query", movie.getTitle());
        intent.putExtra("img_url", movie.getImageUrl());
        intent.putExtra("server", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("year", movie.year);
        startActivity(intent);
    }


    /**
     * Returns true for every item, so all menu events are consumed here; only the home/up button
     * acts, by finishing the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
