/*
 * Browses the anime catalogue from the app's backend in a paged grid, with search suggestions,
 * filters and ads. onCreate wires the search view, pull-to-refresh, the grid and the interstitial,
 * then calls loadAnimes(0); scrolling near the end increments page and calls loadMoreAnimes, and
 * both append parsed Anime objects to the one list the adapter shows. Filter values are read from
 * shared preferences on every request, and loadAnimes records the chosen server in serverFilter,
 * which loadMoreAnimes uses to decide which parameters to blank. An empty first page or a failed
 * first request opens a dialog offering the filter or a full recreate, while later pages only show
 * a snackbar.
 */
package ralledex.com.ralledex.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.android.volley.DefaultRetryPolicy;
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
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.AnimeAdapter;
import dialogs.FilterDialogFragment;
import ralledex.com.ralledex.helpers.SpacingItemDecoration;
import ralledex.com.ralledex.materialsearchview.MaterialSearchView;
import ralledex.com.ralledex.models.Anime;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimeListActivityKiss extends AppCompatActivity {
    Toolbar toolbar;
    MaterialSearchView searchView;
    ArrayList<Anime> animes;
    AnimeAdapter adapter;
    SuperRecyclerView recyclerView;
    /**
     * page is the zero-based page number sent to the backend; refresh resets it to 0 and each
     * load-more call increments it before fetching.
     */
    int page = 0, maxItems = 200;
    /**
     * Server value recorded by the last loadAnimes call and read by loadMoreAnimes; it is set
     * synchronously in onCreate before any later page can be asked for.
     */
    String serverFilter = "";
    GridLayoutManager layoutManager;
    /**
     * Set by the first back press and cleared 2000 ms later, so leaving takes two presses within
     * that window.
     */
    boolean backPressedOnce = false;
    InterstitialAd interstitialAd;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animes_list);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, this.getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);


        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setShouldKeepHistory(false);
        searchView.setTintAlpha(1);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Any non-empty submitted query opens the search results screen with it under the
                // "query" extra.
                if (query != null && query.length() >= 1) {
                    Intent i = new Intent(AnimeListActivityKiss.this, SearchResultActivtyAnime.class);
                    i.putExtra("query", query);
                    startActivity(i);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Suggestions are fetched only once the text has at least two characters; a single
                // character leaves the previous suggestions showing.
                if (newText.length() > 1) {
                    loadSuggestions(getBaseContext(), newText);
                }
                return false;
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Tapping a suggestion searches for its text directly, with the same non-empty
                // check as a submitted query.
                String query = searchView.getSuggestionAtPosition(i);
                if (query != null && query.length() >= 1) {
                    Intent intent = new Intent(AnimeListActivityKiss.this, SearchResultActivtyAnime.class);
                    intent.putExtra("query", query);
                    startActivity(intent);
                }
            }
        });

        // Load an ad into the AdMob banner view.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is requested only when data saver is off; the view itself is always present.
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }

        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over: the page counter, the shared list and the grid are
                // reset before page 0 is requested, so new results are not appended after stale
                // ones.
                page = 0;
                animes.clear();
                adapter.notifyDataSetChanged();
                loadAnimes(page);
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.anime_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.adjustTintAlpha(0.0F);
        // The list is created after the refresh listener that clears it is registered; that
        // listener only runs later, when the user pulls, by which time the list exists.
        animes = new ArrayList<Anime>();


        adapter = new AnimeAdapter(getBaseContext(), animes, this, maxItems);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Screen width in dp
        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;

        // Columns aim for cells about 120dp wide, or 180dp with big covers; e.g. a 360dp-wide
        // screen gives 3 columns, or round(2.0)=2.
        int columns = Math.round(dpWidth / 120);
        if (App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false)) {
            columns = Math.round(dpWidth / 180);
        }

        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(8));
        recyclerView.setAdapter(adapter);
        // The library calls this when scrolling comes within 10 remaining items of the end; each
        // call moves to the next page and appends it.
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                page++;
                loadMoreAnimes(page);
            }
        }, 10);
        recyclerView.requestFocus();
        // The first page is requested only after the adapter and layout manager are attached,
        // since its response notifies the recycler view's adapter.
        loadAnimes(page);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));

        // Each time an interstitial is closed the next one is requested, so one may be ready for
        // onResume or onBackPressed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();
        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }
        try {
            String lang = App.getInstance().prefs.getString("lang_anime", "");
            // Only a language value longer than two characters replaces the title; e.g. "English"
            // gives "Anime: English" and "All" gives "Anime: All", while a two-letter value keeps
            // the default title.
            if (lang.length() > 2) {
                getSupportActionBar().setTitle("Anime: " + lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries a public autocomplete endpoint with the URL-encoded text and replaces the search
     * view's suggestions with the results; if encoding fails, no request is made.
     */
    private void loadSuggestions(Context context, String q) {
        final List<String> suggs = new ArrayList<>();
        String url_sug = "http://suggestqueries.google.com/complete/search?client=youtube&ds=yt&q=";

        try {
            url_sug += URLEncoder.encode(q,"UTF-8");
        }catch (Exception ee){
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_sug, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // The body is trimmed by 19 leading characters and one trailing character
                    // before parsing; index 1 of the resulting array holds entries whose first
                    // element is the suggestion text.
                    String rep = response.substring(19, response.length() - 1);
                    JSONArray arr = new JSONArray(rep);
                    arr = (JSONArray) arr.get(1);
                    for (int i = 0; i < arr.length(); i++) {
                        String txt = ((JSONArray) arr.get(i)).get(0).toString();
                        suggs.add(txt);
                    }
                    // Old suggestions are cleared only after the whole response parsed, so any
                    // parse error leaves the previous ones in place; network errors are ignored as
                    // well.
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
     * Recreating runs onCreate again, which rebuilds the list and requests page 0 with the current
     * filter preferences.
     */
    public void reload() {
        recreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anime_menu, menu);
        try {
            // Cast button setup is wrapped so a failure only logs and the rest of the menu still
            // shows.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            searchView.openSearch();
        } else if (id == R.id.action_filter) {
            FragmentManager fm = getFragmentManager();
            // The filter dialog is built with this activity and false, the same arguments the
            // empty-result dialogs use.
            FilterDialogFragment e = FilterDialogFragment.newInstance(false, this);
            try {
                e.show(fm, "");
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } else if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_favorites_anime) {
            Intent i = new Intent(this, AnimesFavoritesAcvivity.class);
            startActivity(i);
        } else if (id == R.id.action_history_anime) {
            Intent i = new Intent(this, AnimeHistoryActivity.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches a later page with the same filter preferences as loadAnimes and appends the results
     * to the shared list, reporting problems with snackbars rather than dialogs.
     */
    void loadMoreAnimes(int page) {
        String genre = App.getInstance().prefs.getString("genre_anime", "");
        String year = App.getInstance().prefs.getString("year_anime", "");
        String type = App.getInstance().prefs.getString("type_anime", "");
        String lang = App.getInstance().prefs.getString("lang_anime", "");
        // A stored "All" is sent as an empty parameter, e.g. genre "All" becomes "&genre=" in the
        // URL.
        if (genre.equals("All")) {
            genre = "";
        }
        if (type.equals("All")) {
            type = "";
        }
        if (year.equals("All")) {
            year = "";
        }
        if (lang.equals("All")) {
            lang = "";
        }

        // Blanking lang and type follows the server recorded by the last loadAnimes, while the
        // server parameter below is read again from preferences.
        if (serverFilter.equals("2")) {
            lang = "";
            type = "";
        }

        String server = App.getInstance().prefs.getString("server_anime", "1");
        String sort_by = App.getInstance().prefs.getString("pref_filter_sort_anime", "popular");
        // safe=1 when adult content is hidden, which is also the result when the preference was
        // never set.
        int i1 = App.getInstance().prefs.getBoolean("pref_hide_adult_content_anime", true) ? 1 : 0;
        String url = App.backendServer + "/api_v2/code/main/get_anime_v5a.php?type=" + type + "&genre=" + genre + "&year=" + year + "&page=" + page + "&lang=" + lang + "&server=" + server + "&sort_by=" + sort_by + "&safe=" + i1;
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // A null body or one under 100 characters, such as an empty array "[]", returns
                // with no snackbar and no grid refresh.
                if (response == null || response.toString().length() < 100)
                    return;
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // Each object needs all five keys; a missing one makes getString throw,
                        // that item is skipped and a snackbar is shown for each such failure.
                        JSONObject o = response.getJSONObject(i);
                        Anime m = new Anime();
                        m.title = o.getString("title");
                        m.url = o.getString("url");
                        m.server = o.getString("server");
                        m.imageUrl = o.getString("img_url");
                        m.plot = o.getString("plot");
                        animes.add(m);
                    } catch (Exception ee) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.activity_player), getString(R.string.no_more_content_parsing_response_error), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
                // pendingCount is reset once the list holds any items, counting those from earlier
                // pages too.
                if (animes.size() > 0) {
                    App.pendingCount = 0;
                }

                // This checks the whole list rather than this page, so once earlier pages have
                // loaded the message does not appear.
                if (animes.size() < 1) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.activity_player), getString(R.string.no_more_content), Snackbar.LENGTH_LONG);
                    snackbar.show();

                }
                // getAdapter() returns the adapter attached in onCreate, which holds the same list
                // the loop appended to.
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.invalidate();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.activity_player), getString(R.string.no_more_content_error_server), Snackbar.LENGTH_LONG);

                snackbar.show();
            }
        });
        // One retry with backoff multiplier 1, under which Volley doubles the timeout for the
        // retry; e.g. 10000 ms, then 20000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                App.requestTimeoutMs,
                1, //maxNumRetries = 0 means no retry
                1f));
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");

    }

    /**
     * Requests a page, 0 from onCreate or refresh, and appends results to the shared list; unlike
     * loadMoreAnimes it records the server in serverFilter and answers an empty list or a network
     * error with a dialog.
     */
    void loadAnimes(int page) {
        String server = App.getInstance().prefs.getString("server_anime", "1");

        String genre = App.getInstance().prefs.getString("genre_anime", "");
        String year = App.getInstance().prefs.getString("year_anime", "");
        String type = App.getInstance().prefs.getString("type_anime", "");
        String lang = App.getInstance().prefs.getString("lang_anime", "");
        if (genre.equals("All")) {
            genre = "";
        }
        if (type.equals("All")) {
            type = "";
        }
        if (year.equals("All")) {
            year = "";
        }
        if (lang.equals("All")) {
            lang = "";
        }
        // Server "2" sends lang and type empty, whatever the filter preferences hold.
        if (server.equals("2")) {
            lang = "";
            type = "";
        }

        // Recorded so later pages blank the same parameters as this first request.
        serverFilter = server;

        String sort_by = App.getInstance().prefs.getString("pref_filter_sort_anime", "popular");
        int i1 = App.getInstance().prefs.getBoolean("pref_hide_adult_content_anime", true) ? 1 : 0;
        String url = App.backendServer + "/api_v2/code/main/get_anime_v5a.php?type=" + type + "&genre=" + genre + "&year=" + year + "&page=" + page + "&lang=" + lang + "&server=" + server + "&sort_by=" + sort_by + "&safe=" + i1;
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                // Non-empty responses under 100 characters return before the empty-list dialog;
                // an empty array reaches it.
                if (response.toString().length() < 100 && response.length() > 0)
                    return;
                // Objects missing any of the five keys are skipped silently here, unlike the
                // snackbar in loadMoreAnimes.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject o = response.getJSONObject(i);
                        Anime m = new Anime();
                        m.title = o.getString("title");
                        m.url = o.getString("url");
                        m.server = o.getString("server");
                        m.imageUrl = o.getString("img_url");
                        m.plot = o.getString("plot");
                        animes.add(m);
                    } catch (Exception ee) {
                    }
                }
                if (animes.size() > 0) {
                    App.pendingCount = 0;
                }

                // An empty list after this page opens a dialog leading either to the filter dialog
                // or to a retry.
                if (animes.size() < 1) {

                    AlertDialog alertDialog = new AlertDialog.Builder(AnimeListActivityKiss.this).create();
                    alertDialog.setTitle(AnimeListActivityKiss.this.getString(R.string.no_movie_found_mess));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    alertDialog.setMessage(AnimeListActivityKiss.this.getString(R.string.no_more_anime_found_mess));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, AnimeListActivityKiss.this.getString(R.string.change_filter_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            FragmentManager fm = AnimeListActivityKiss.this.getFragmentManager();
                            FilterDialogFragment e = FilterDialogFragment.newInstance(false, AnimeListActivityKiss.this);
                            try {
                                e.show(fm, "");
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }


                        }
                    });
                    // Retry increments App.pendingCount and recreates the activity, which requests
                    // page 0 again.
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, AnimeListActivityKiss.this.getString(R.string.retry_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            App.pendingCount++;
                            dialog.dismiss();
                            reload();
                        }
                    });

                    try {
                        // A failure to display the dialog is only logged; the grid is refreshed
                        // either way.
                        alertDialog.show();
                    } catch (Exception eee) {
                        try {
                            eee.printStackTrace();
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.invalidate();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network errors and timeouts, after the single retry, show the same dialog with
                // the same two choices as an empty result.
                AlertDialog alertDialog = new AlertDialog.Builder(AnimeListActivityKiss.this).create();
                alertDialog.setTitle(AnimeListActivityKiss.this.getString(R.string.no_movie_found_mess));
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                alertDialog.setMessage(AnimeListActivityKiss.this.getString(R.string.no_more_anime_found_mess));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, AnimeListActivityKiss.this.getString(R.string.change_filter_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FragmentManager fm = AnimeListActivityKiss.this.getFragmentManager();
                        FilterDialogFragment e = FilterDialogFragment.newInstance(false, AnimeListActivityKiss.this);
                        try {
                            e.show(fm, "");
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }


                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, AnimeListActivityKiss.this.getString(R.string.retry_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        App.pendingCount++;
                        dialog.dismiss();
                        reload();
                    }
                });

                try {
                    alertDialog.show();
                } catch (Exception eee) {
                    try {
                        eee.printStackTrace();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                App.requestTimeoutMs,
                1, //maxNumRetries = 0 means no retry
                1f));
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");

    }

    /**
     * Does nothing with data saver on, so no interstitial is requested then; onCreate, onResume
     * and the close listener all go through here.
     */
    private void loadInterstitialAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();


            interstitialAd.loadAd(adRequest);
        }

    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        if (searchView != null) {
            searchView.activityResumed();
            searchView.closeSearch();
        }
        try {
            Random r = new Random();
            // nextInt returns 0 to threadPoolSize-1 and the ad shows only on 1; e.g. a size of 4
            // gives a 1-in-4 chance per resume, a size of 1 never shows it, and a non-positive
            // size throws and is only logged.
            int rInt = r.nextInt(App.threadPoolSize);

            if (interstitialAd.isLoaded()) {

                if (rInt == 1) {
                    if (!App.dataSaverEnabled) {
                        interstitialAd.show();
                    }

                }
            } else { //request new interstitial ad
                // With no ad ready, a new request is made here; under data saver it is skipped
                // inside loadInterstitialAd.
                loadInterstitialAd();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // An open search view is closed first, so that press neither counts toward leaving nor
        // leaves.
        if (searchView.isOpen()) {
            searchView.closeSearch();
        } else {
            if (backPressedOnce) {
                // On the second press the activity finishes first, then may still show a loaded
                // interstitial with the same random 1-in-threadPoolSize chance as onResume.
                super.onBackPressed();
                Random r = new Random();
                int rInt = r.nextInt(App.threadPoolSize);

                if (interstitialAd.isLoaded()) {

                    if (!App.dataSaverEnabled) {
                        if (rInt == 1) {
                            interstitialAd.show();
                        }

                    }
                }
                return;
            }

            // The first press only sets the flag and shows a toast, moving focus from the grid to
            // the toolbar.
            this.backPressedOnce = true;
            Toast.makeText(this, "Press BACK again to exit", Toast.LENGTH_SHORT).show();
            toolbar.requestFocus();
            recyclerView.clearFocus();
            // After 2000 ms the flag resets, so a later press starts the two-press sequence again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    public void onAnimeClick(Anime anime, View view) {
        // Receives an Anime directly, so unlike the history screen no Movie conversion is needed
        // before passing it under the same "anime" key.
        Intent i = new Intent(this, AnimeDetailActivityKiss.class);
        i.putExtra("anime", anime);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
