/*
 * Shows a grid of cartoons fetched page by page from the backend, filtered by the genre, year and
 * sort order stored in shared preferences. onCreate wires up the search view, banner, grid and
 * interstitial, then asks loadFirstPage for page 0. Each later scroll toward the end of the grid
 * increments currentPage and calls loadCartoons. Both loaders append parsed Cartoon objects to the
 * cartoons list and notify the adapter. Typing in the search view pulls suggestions from a public
 * suggestion service, and submitting a query or picking a suggestion opens
 * SearchResultActivtyCartoon with it. Interstitials are loaded and sometimes shown on resume and
 * on exit, unless data saver is on.
 */
package ralledex.com.ralledex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.OnMoreListener;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.CartoonAdapter;
import dialogs.CartoonFilterDialog;
import ralledex.com.ralledex.materialsearchview.MaterialSearchView;
import ralledex.com.ralledex.models.Cartoon;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartoonListActivity extends AppCompatActivity {

    Toolbar toolbar;
    MaterialSearchView searchView;
    ArrayList<Cartoon> cartoons;
    CartoonAdapter adapter;
    SuperRecyclerView recyclerView;
    GridLayoutManager layoutManager;
    InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Index of the page most recently requested. Page 0 comes from loadFirstPage in onCreate, and
     * each more-request increments this before calling loadCartoons, so requests go 0, 1, 2 and so
     * on. It advances even when a request fails or returns nothing.
     */
    int currentPage = 0;
    int itemLimit = 200;
    int maxItems = 100;
    /**
     * Stays true for 2000 ms after a first back press, and a second press in that window leaves
     * the screen (see onBackPressed).
     */
    boolean backPressedOnce = false;

    /**
     * Order matters here: the search listeners, adapter and layout manager are all in place before
     * the first page request is queued, so its response always has a list and an adapter to fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animes_list);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        adView = (AdView) findViewById(R.id.ad_view);
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A null or empty query opens nothing. Any non-empty text, even a single
                // character, starts a search screen.
                if (query != null && query.length() >= 1) {
                    Intent i = new Intent(CartoonListActivity.this, SearchResultActivtyCartoon.class);
                    i.putExtra("query", query);
                    startActivity(i);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Suggestions are fetched only from the second character on, so a one-letter query
                // keeps whatever suggestions are already shown.
                if (newText.length()> 1) {
                    fetchSuggestions(getBaseContext(), newText);
                }
                return false;
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion follows the same path as submitting its text.
                String query = searchView.getSuggestionAtPosition(position);
                if (query != null && query.length() >= 1) {
                    Intent i = new Intent(CartoonListActivity.this, SearchResultActivtyCartoon.class);
                    i.putExtra("query", query);
                    startActivity(i);
                }
            }
        });


        //show Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner request is built either way but only loaded when data saver is off.
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }

        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.cartoon_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.adjustTintAlpha(0.0F);

        cartoons = new ArrayList<>();
        adapter = new CartoonAdapter(getBaseContext(), cartoons, this , itemLimit);

        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);

        //Compute grid width
        Display display = getWindowManager().getDefaultDisplay();
        // Converts the screen width from pixels to dp so the column count does not depend on pixel
        // density.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        // One column per 120 dp, rounded, or per 180 dp when big covers are enabled. For example,
        // 1080 px at density 3.0 gives 360 dp, which is 3 columns normally and 2 with big covers.
        int columns = Math.round(dpWidth / 120);
        if (App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false)) {
            columns = Math.round(dpWidth / 180);
        }

        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Fired by the grid when the user scrolls near the end; the 10 is the threshold handed to
        // the library for how close to the end that happens.
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                currentPage++;
                loadCartoons(currentPage);
            }
        }, 10);

        recyclerView.requestFocus();
        // Only the first page goes through loadFirstPage; every later page goes through
        // loadCartoons.
        loadFirstPage(currentPage);


        interstitialAd = new InterstitialAd(CartoonListActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        // Closing an interstitial immediately starts loading a new one, so a fresh ad can be ready
        // for the next onResume or back exit.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                showInterstitialAd();
            }
        });
        showInterstitialAd();
    }

    /**
     * Replaces the search view's suggestions with those returned by a public suggestion endpoint
     * for q. The request is asynchronous, so the list changes when the response arrives. The
     * context argument is not read.
     */
    private void fetchSuggestions(Context context, final String q) {

        final List<String> suggs = new ArrayList<>();
        String url_sug;
        // q is URL-encoded as UTF-8. If encoding throws, the method returns without sending any
        // request.
        try {
            url_sug = "http://suggestqueries.google.com/complete/search?client=youtube&ds=yt&q=" + URLEncoder.encode(q, "UTF-8");
        }catch (Exception eee) {
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_sug,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Inside this try, the response is trimmed by 19 leading characters and 1
                        // trailing character and then parsed. A response too short to trim or
                        // parse throws, and the catch discards it.
                        try {
                            // strip the wrapper around the JSON array
                            String rep = response.substring(19 , response.length()-1);
                            // Element 1 of the parsed array holds the suggestion entries. Each
                            // entry is itself an array whose element 0 is the suggestion text.
                            JSONArray arr = (JSONArray) new JSONArray(rep).get(1);
                            for (int i = 0; i < arr.length(); i++) {
                                String txt = ((JSONArray) arr.get(i)).get(0).toString();
                                suggs.add(txt);

                            }

                            // Clearing happens only after the whole parse succeeds. A malformed
                            // response, or a network error (whose listener does nothing), leaves
                            // the previous suggestions showing.
                            searchView.clearSuggestions();
                            searchView.addSuggestions(suggs);


                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_Update_version");
    }

    /**
     * recreate() builds a new instance, so currentPage restarts at 0, the list starts empty, and
     * the filter preferences are read again for page 0.
     */
    public void recreateActivity() {
        recreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anime_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the search, filter, favorites and history items are handled here. Every item,
        // handled or not, also falls through to the superclass.
        if (id == R.id.action_search) {
            searchView.openSearch();
        }else if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_filter) {
            android.app.FragmentManager fm = getFragmentManager();
            // Any exception from showing the filter dialog is printed and ignored, leaving the
            // list unchanged.
            CartoonFilterDialog filterDialog = CartoonFilterDialog.newInstance(false, this);
            try{
                filterDialog.show(fm, "");
            }catch (Exception ee) {ee.printStackTrace();}
        }else if (id == R.id.action_favorites_anime) {
            Intent i = new Intent(this , CartoonsFavoritesAcvivity.class);
            startActivity(i);
        } else if (id == R.id.action_history_anime) {
            Intent i = new Intent(this, CartoonHistoryActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the given page with the current filters and appends its cartoons to the end of the
     * list. It is triggered by the more-listener, never by onCreate.
     */
    void loadCartoons(int page) {
        String tag_json_obj = "MOVIES_SEARCH";

        String genre = App.getInstance().prefs.getString("genre_cartoon", "");
        String year = App.getInstance().prefs.getString("year_cartoon", "");
        // Sort defaults to "popular". A genre or year of "All" is sent as an empty parameter.
        String sort_by = App.getInstance().prefs.getString("pref_filter_sort_cartoon", "popular");
        if (genre.equals("All"))genre = "";
        if (year.equals("All"))year = "";

        // The preference values are concatenated without URL encoding, so they must already be
        // valid in a query string.
        String url = App.backendServer + "/api_v2/code/main/get_cartoons.php?&genre="+genre+"&year="+year+"&page="+page+"&sort_by="+sort_by;

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // check response
                        if (response.toString().length() >= 100) {
                            // Items are parsed only when the array's JSON text is at least 100
                            // characters. An empty page, "[]" with 2 characters, adds nothing and
                            // triggers no refresh.
                            for (int i = 0; i < response.length(); i++) {
                                // The try wraps each item, so an object missing any of these keys
                                // is skipped while the remaining items still load.
                                try {
                                    JSONObject o = response.getJSONObject(i);
                                    Cartoon m = new Cartoon();
                                    m.title = o.getString("title");
                                    m.url = o.getString("url");
                                    m.season = o.getString("season");
                                    // The plot passes through a fixed chain of phrase replacements
                                    // and removals, applied in this order to the text left by the
                                    // previous step.
                                    m.plot = o.getString("plot").replace("cartoon8.tv" , "BOX IPTV");
                                    m.plot = m.plot.replace("Cartoon8 at" , "");
                                    m.plot = m.plot.replace("online for free" , "");
                                    m.plot = m.plot.replace("click to play icon" , "pick an Episode");
                                    m.plot = m.plot.replace("for watching" , "to watch");
                                    m.year = o.getString("year");
                                    m.genres = o.getString("genres");
                                    m.server = o.getString("server");
                                    m.imageUrl = o.getString("img_url");
                                    cartoons.add(m);
                                } catch (Exception e) {
                                }
                            }
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.invalidate();
                        }
                    }
                }, new Response.ErrorListener() {
            // Any request failure, after the retry, shows the same "no more content" message. The
            // Snackbar is anchored to the view with id activity_player.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Display Error Message
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_player), getString(R.string.no_more_content_error_server), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });

        // One retry with the app-wide timeout. A backoff multiplier of 1.0 keeps the retry's
        // timeout the same as the first attempt's.
        jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(App.requestTimeoutMs,
                1, 1.0f));
        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);


    }

    /**
     * Fetches the first page with the same URL, filters, size check and plot rewriting as
     * loadCartoons. It is called once from onCreate with page 0.
     */
    void loadFirstPage(int page) {
        String tag_json_obj = "MOVIES_SEARCH";

        String genre = App.getInstance().prefs.getString("genre_cartoon", "");
        String year = App.getInstance().prefs.getString("year_cartoon", "");
        String sort_by = App.getInstance().prefs.getString("pref_filter_sort_cartoon", "popular");
        if (genre.equals("All"))genre = "";
        if (year.equals("All"))year = "";

        String url = App.backendServer +"/api_v2/code/main/get_cartoons.php?&genre="+genre+"&year="+year+"&page="+page+"&sort_by="+sort_by;

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // check response
                        if (response.toString().length() >= 100) {
                            // Same 100-character threshold as loadCartoons: a short or empty
                            // response leaves the list untouched.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject o = response.getJSONObject(i);
                                    Cartoon m = new Cartoon();
                                    m.title = o.getString("title");
                                    m.year = o.getString("year");
                                    m.season = o.getString("season");
                                    m.url = o.getString("url");
                                    m.server = o.getString("server");
                                    m.imageUrl = o.getString("img_url");
                                    m.genres = o.getString("genres");
                                    m.plot = o.getString("plot").replace("cartoon8.tv" , "BOX IPTV");
                                    m.plot = m.plot.replace("Cartoon8 at" , "");
                                    m.plot = m.plot.replace("online for free" , "");
                                    m.plot = m.plot.replace("click to play icon" , "pick an Episode");
                                    m.plot = m.plot.replace("for watching" , "to watch");
                                    cartoons.add(m);
                                } catch (Exception e) {
                                }
                            }
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.invalidate();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Display Error Message
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_player), getString(R.string.no_more_content_error_server), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });
        jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(App.requestTimeoutMs, 1, 1.0f));
        App.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }



    /**
     * Only requests a new interstitial, and only when data saver is off. Showing happens
     * separately in onResume and onBackPressed, once isLoaded() is true.
     */
    private void showInterstitialAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }



    @Override
    public void onResume() {
        // The banner and search view are resumed, and any open search is closed, before the
        // interstitial check.
        if (adView!=null)adView.resume();

        if (searchView!=null) {
            searchView.activityResumed();
            searchView.closeSearch();
        }
        try {
            // show the interstitial or not
            Random r = new Random();
            // An ad is shown only when nextInt lands on 1, a 1 in threadPoolSize chance. With
            // threadPoolSize 4 that is 25%. A bound of 0 or less makes nextInt throw, and the
            // catch below absorbs it.
            int i1 = r.nextInt(App.threadPoolSize);
            if (interstitialAd.isLoaded()) {
                if (i1 == 1 && !App.dataSaverEnabled) {
                    interstitialAd.show();
                }

            }else {
                // When no ad is loaded yet, another load is requested so one may be ready on a
                // later resume.
                showInterstitialAd();
            }
        } catch (Exception eee) {
            eee.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // An open search view takes the back press first, without touching the exit flag.
        if (searchView.isOpen()) {
            searchView.closeSearch();
        }else {
            //exit or go back
            if (backPressedOnce) {
                super.onBackPressed();
                //show interstitial
                Random r = new Random();
                // This happens after super.onBackPressed(): once a loaded ad wins the same 1 in
                // threadPoolSize draw, it is shown as the screen closes.
                int i1 = r.nextInt(App.threadPoolSize);
                if (interstitialAd.isLoaded() && i1 == 1 && !App.dataSaverEnabled) {
                    interstitialAd.show();
                }
                return;
            }

            // First press: arm the flag, show the hint, and move focus from the grid to the
            // toolbar. The delayed task disarms the flag after 2000 ms, so a slower second press
            // starts over.
            this.backPressedOnce = true;
            Toast.makeText(this , R.string.press_back_to_exit_mess , Toast.LENGTH_SHORT).show();
            recyclerView.clearFocus();
            toolbar.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce=false;

                }
            }, 2000);
        }
    }

    /**
     * Opens the detail screen with the cartoon converted to a Movie under the "movie" extra. The
     * view argument is not read.
     */
    public void openCartoonDetail(Cartoon cartoon , View view) {
        Intent i = new Intent(this , CartoonDetailActivityNew.class);
        i.putExtra("movie" , cartoon.toMovie());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

}
