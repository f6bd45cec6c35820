/*
 * Browses anime from the backend in a paged grid, with search suggestions, filters, favorites and
 * history. Filter choices are read from shared preferences on every request and turned into URL
 * query parameters. loadAnimes fetches a page and offers a retry-or-filter dialog when nothing
 * comes back, while loadMoreAnimes appends later pages and reports problems with a snackbar. Both
 * add to the animes list the adapter renders, and the page field tracks which page to request
 * next. Ads load only when App.dataSaverEnabled is false, and interstitials also depend on a
 * random draw.
 */
package ralledex.com.ralledex.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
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

public class AnimesListActivity extends AppCompatActivity {

    Toolbar toolbar;
    MaterialSearchView searchView;
    /**
     * Backing list of the adapter: both load methods append to it and refresh clears it, so it
     * must stay the same object the adapter was given.
     */
    ArrayList<Anime> animes;
    AnimeAdapter     adapter;
    SuperRecyclerView recyclerView;
    GridLayoutManager layoutManager;
    InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Zero-based page index, reset to 0 on refresh and raised by one before each request for more
     * items.
     */
    int page      = 0;
    int itemWidth = 200;

    String    serverFilter  = "";



    /**
     * Set by the first back press and reset by a handler after 2000 ms; a second press inside that
     * window leaves the screen.
     */
    boolean backPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animes_list);
            MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
            adView = (AdView) findViewById(R.id.ad_view);
            searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setShouldKeepHistory(false);
        searchView.setTintAlpha(1);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Blank submissions open nothing; any non-empty query goes to the search result
                // screen under the extra key "query".
                if(query != null && query.length() >= 1){
                    Intent i = new Intent(AnimesListActivity.this,SearchResultActivtyAnime.class);
                    i.putExtra("query",query);
                    startActivity(i);
                }
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Suggestions are requested only from two characters on, e.g. "na" triggers a
                // fetch but "n" does not.
                if(newText.length() > 1)
                    fetchSuggestions(getBaseContext(), newText);
                return false;
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a suggestion takes the same path as submitting it as typed text.
                String query = searchView.getSuggestionAtPosition(position);
                if(query != null && query.length() >= 1){
                    Intent i = new Intent(AnimesListActivity.this,SearchResultActivtyAnime.class);
                    i.putExtra("query",query);
                    startActivity(i);
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        if(!App.dataSaverEnabled)
            adView.loadAd(adRequest);


        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page resets and the list empties before the adapter is notified, then page 0 is
                // requested, so the refreshed grid starts again from the first page.
                page = 0;
                animes.clear();
                adapter.notifyDataSetChanged();
                loadAnimes(page);
            }
        });
        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle( getString(R.string.anime_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.adjustTintAlpha(0.0f);

        // The list is created here, after the refresh listener that uses it was registered; that
        // listener runs only on a later swipe, so it sees this list.
        animes     = new ArrayList<Anime>();
        adapter = new AnimeAdapter(getBaseContext(),  animes, this, itemWidth);
        Display display = getWindowManager(). getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display. getMetrics( outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;
        // Same width rule as the favorites screen, e.g. 411 dp / 120 rounds to 3 columns, or 411 /
        // 180 rounds to 2 with big covers.
        int columns = Math.round(dpWidth/120);
        if(App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false)) {
            columns = Math.round(dpWidth / 180);
        }

        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);
        SpacingItemDecoration divel = new SpacingItemDecoration(8);
        recyclerView.addItemDecoration(divel);

        recyclerView.setAdapter(adapter);
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {

                // The page is raised before the call, so after the first load of page 0 the
                // requests go to pages 1, 2, 3 and so on.
                page++;
                loadMoreAnimes(page);

            }
        }, 10);

        recyclerView.requestFocus();

        // First load of page 0; its result or error drives the empty-result dialog in loadAnimes.
        loadAnimes(page);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is loaded as soon as one is closed, so the next show attempt can find
                // one ready.
                loadInterstitialAd();
            }
        });

        loadInterstitialAd();
        if(!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }
    }

    /**
     * Fills the search view's suggestion list for q from the public suggest service, replacing any
     * previous suggestions. The request is asynchronous and only touches searchView when a
     * response parses.
     */
    private void fetchSuggestions(Context context , String q){
        final List<String> suggs = new ArrayList<>();
        String url_sug = "http://suggestqueries.google.com/complete/search?client=youtube&ds=yt&q=";
        try {
            // The query is percent-encoded as UTF-8; if encoding throws, the method returns
            // without sending any request.
            url_sug += URLEncoder.encode(q, "UTF-8");
        }
        catch (Exception e1)
        {

            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url_sug , new Response.Listener<String>()  {
            @Override
            public void onResponse(String response) {
                JSONArray array = null;
                // Any parse failure is swallowed, leaving the previous suggestions on screen.
                try {

                    // strip the callback wrapper around the JSON payload
                    String rep = response.substring(19 , response.length()-1);

                    array = new JSONArray(rep);

                    // Element 1 of the payload holds the entries; each entry is itself an array
                    // whose element 0 is the suggestion text.
                    JSONArray items = (JSONArray) array.get(1);

                    for(int i = 0 ; i < items.length() ; i++)
                    {
                        String txt = ((JSONArray) items.get(i)).get(0).toString();

                        suggs.add(txt);

                    }
                    // Old suggestions are cleared first, so the list shows only the results for
                    // this query.
                    searchView.clearSuggestions();
                    searchView.addSuggestions(suggs);
                }catch (Exception ee){}

            }
        },new Response.ErrorListener()  {
            // Network errors are ignored, and the search works without suggestions.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_Update_version");


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anime_menu, menu);
        try {
            // The cast button is set up inside try, so a failure there only logs and the rest of
            // the menu still shows.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            searchView.openSearch();
        }else if (id == R.id.action_filter) {
            FragmentManager fm = getFragmentManager();
            // The filter dialog writes the preferences that both load methods read when they build
            // the request URL.
            FilterDialogFragment e = FilterDialogFragment.newInstance(false, this);
            try {
                e.show(fm, "");
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }else if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.action_favorites_anime) {
            Intent i = new Intent(this, AnimesFavoritesAcvivity.class);
            startActivity(i);
        }
        else if (id == R.id.action_history_anime) {
            Intent i = new Intent(this, AnimeHistoryActivity.class);
            startActivity(i);
        }

        // Falls through to the superclass for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one further page with the current filters and appends its items to animes. Parse
     * failures and empty results show a snackbar instead of a dialog, and items already loaded are
     * kept.
     */
    void loadMoreAnimes(int page)
    {
        String server = App.getInstance().prefs.getString("server_anime", "1");
        String genre = App.getInstance().prefs.getString("genre_anime", "");
        String year = App.getInstance().prefs.getString("year_anime", "");
        String type = App.getInstance().prefs.getString("type_anime", "");
        String lang = App.getInstance().prefs.getString("lang_anime","");
        // "All" in any filter means no restriction and is sent as an empty value.
        if(genre.equals("All"))
            genre = "";
        if(type.equals("All"))
            type = "";
        if(year.equals("All"))
            year = "";
        if(lang.equals("All"))
            lang = "";

        // With server "2", lang and type are always sent empty, whatever the preferences hold.
        if(server.equals("2"))
        {
            lang = "";
            type = "";
        }

        String sort_by = App.getInstance().prefs.getString("pref_filter_sort_anime", "popular");
        boolean safe = App.getInstance().prefs.getBoolean("pref_hide_adult_content_anime", true);
        // The adult-content preference defaults to true, so the request carries safe=1 unless the
        // user turned it off.
        int i1 = safe ? 1 : 0;
        // Values are concatenated as they stand, e.g. defaults on page 1 give
        // ?type=&genre=&year=&page=1&lang=&server=1&sort_by=popular&safe=1.
        String url = App.backendServer+"/api_v2/code/main/get_anime_v4a.php?type="+type+"&genre="+genre+"&year="+year+"&page="+page+"&lang="+lang+"&server="+server+"&sort_by="+sort_by+"&safe="+i1;

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Anime m = null;
                // A response shorter than 100 characters is ignored entirely, e.g. "[]" (2
                // characters) adds nothing, shows no message and does not refresh the grid.
                if(response != null && response.toString().length() >= 100) {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject o = response.getJSONObject(i);

                            // A missing key makes getString throw, so that element is dropped with
                            // a snackbar and the loop moves on to the next one.
                            m = new Anime();

                            m.title = o.getString("title");
                            m.url = o.getString("url");
                            m.server = o.getString("server");
                            m.tags = o.getString("tags");
                            m.genres= o.getString("genres");
                            m.imageUrl= o.getString("img_url");
                            m.cast = o.getString("cast");
                            m.plot = o.getString("plot");
                            m.quality = o.getString("quality");
                            m.rating = o.getString("rating");
                            m.id = o.getString("id");
                            m.titleWithYear = o.getString("title_with_year");

                            animes.add(m);
                        }catch (Exception e1)
                        {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_player), getString(R.string.no_more_content_parsing_response_error), Snackbar.LENGTH_LONG);
                           snackbar.show();
                        }
                    }
                    // Any loaded item resets App.pendingCount, which the retry buttons in
                    // loadAnimes increase.
                    if(animes.size() > 0)
                        App.pendingCount = 0;
                    // The snackbar appears only if the whole list, including earlier pages, is
                    // still empty.
                    if(animes.size() < 1)
                    {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_player), getString(R.string.no_more_content), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                    //notifying list adapter about data changes
                    //so that it renders the list view with updated data
                    recyclerView.getAdapter().notifyDataSetChanged();

                    recyclerView.invalidate();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_player), getString(R.string.no_more_content_error_server), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs,1,1f));
        // The retry policy set above allows one retry; with multiplier 1f Volley doubles the
        // timeout for it, e.g. 10000 ms then 20000 ms.
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");
    }

    /**
     * Requests one page with the current filters, built the same way as in loadMoreAnimes, and
     * appends its items to animes. An empty result or a network error opens a dialog offering to
     * change the filter or retry.
     */
    void loadAnimes(int page)
    {
        String server = App.getInstance().prefs.getString("server_anime", "1");
        String genre = App.getInstance().prefs.getString("genre_anime", "");
        String year = App.getInstance().prefs.getString("year_anime", "");
        String type = App.getInstance().prefs.getString("type_anime", "");
        String lang = App.getInstance().prefs.getString("lang_anime","");
        if(genre.equals("All"))
            genre = "";
        if(type.equals("All"))
            type = "";
        if(year.equals("All"))
            year = "";
        if(lang.equals("All"))
            lang = "";

        if(server.equals("2"))
        {
            lang = "";
            type = "";
        }

        String sort_by = App.getInstance().prefs.getString("pref_filter_sort_anime", "popular");
        boolean safe = App.getInstance().prefs.getBoolean("pref_hide_adult_content_anime", true);
        int i1 = safe ? 1 : 0;
        String url = App.backendServer+"/api_v2/code/main/get_anime_v4a.php?type="+type+"&genre="+genre+"&year="+year+"&page="+page+"&lang="+lang+"&server="+server+"&sort_by="+sort_by+"&safe="+i1;

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Anime m = null;
                // Here the response must not be null. Under 100 characters, neither the grid
                // update nor the empty-list dialog happens, unless the array is empty.
                if(response.toString().length() >= 100 || response.length() == 0) {
                    for (int i = 0; i < response.length(); i++) {
                        // A malformed element is skipped without notice, and the remaining
                        // elements still load.
                        try {
                            JSONObject o = response.getJSONObject(i);

                            m = new Anime();
                            m.title = o.getString("title");
                            m.url = o.getString("url");
                            m.tags = o.getString("tags");
                            m.id = o.getString("id");
                            m.server = o.getString("server");
                            m.imageUrl = o.getString("img_url");
                            m.genres =o.getString("genres");
                            m.cast = o.getString("cast");
                            m.plot = o.getString("plot");
                            m.quality = o.getString("quality");
                            m.rating = o.getString("rating");
                            m.titleWithYear = o.getString("title_with_year");
                            animes.add(m);
                        }catch (Exception e1)
                        {

                        }
                    }

                    // A non-empty list resets App.pendingCount, so the retry count covers only a
                    // run of failed attempts.
                    if(animes.size() > 0)
                        App.pendingCount = 0;
                    // This dialog appears when the response was empty or no item parsed into an
                    // empty list.
                    if(animes.size() < 1)
                    {

                        // Change filter opens the filter dialog; Retry recreates the activity,
                        // which runs onCreate again and reloads page 0.
                        AlertDialog alertDialog   = new AlertDialog.Builder(AnimesListActivity.this).create();
                        alertDialog.setTitle(getString(R.string.no_movie_found_mess));
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
                        alertDialog.setMessage(getString(R.string.no_more_anime_found_mess));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.change_filter_label),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        FragmentManager fm = getFragmentManager();
                                        FilterDialogFragment e = FilterDialogFragment.newInstance(false, AnimesListActivity.this);
                                        try {
                                            e.show(fm, "");
                                        }catch (Exception e1)
                                        {
                                            e1.printStackTrace();
                                        }
                                    }});
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.retry_label),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The counter is raised before recreate, so it survives
                                        // into the new instance and resets only once a load yields
                                        // items.
                                        App.pendingCount++;
                                        dialog.dismiss();
                                        recreate();
                                    }});

                        // A failure to show the dialog is only logged.
                        try {
                            alertDialog.show();
                        }catch (Exception eee)
                        {
                            try {
                                eee.printStackTrace();
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                    }
                    //notifying list adapter about data changes
                    //so that it renders the list view with updated data
                    recyclerView.getAdapter().notifyDataSetChanged();

                    recyclerView.invalidate();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or server errors get the same dialog and choices as an empty result.
                AlertDialog alertDialog   = new AlertDialog.Builder(AnimesListActivity.this).create();
                alertDialog.setTitle(getString(R.string.no_movie_found_mess));
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                alertDialog.setMessage(getString(R.string.no_more_anime_found_mess));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.change_filter_label),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                FragmentManager fm = getFragmentManager();
                                FilterDialogFragment e = FilterDialogFragment.newInstance(false, AnimesListActivity.this);
                                try {
                                    e.show(fm, "");
                                }catch (Exception e1)
                                {
                                    e1.printStackTrace();
                                }
                            }});
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.retry_label),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                App.pendingCount++;
                                dialog.dismiss();
                                recreate();
                            }});

                try {
                    alertDialog.show();
                }catch (Exception eee)
                {
                    try {
                        eee.printStackTrace();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs,1,1f));
        // Same single-retry policy as loadMoreAnimes.
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");
    }

    /**
     * Does nothing while data saver is on, so no interstitial is ever loaded or shown in that
     * mode.
     */
    private void loadInterstitialAd() {
        if(!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onResume() {

        // Null checks let this run even if the views were not found.
        if (adView != null)
            adView.resume();
        if(searchView != null)
        {
            searchView.activityResumed();
            // Closes the search on every resume, so returning from the results screen shows the
            // grid again.
            searchView.closeSearch();
        }

        try {
            //also show interstitial ad
            Random r = new Random();
            // nextInt gives 0 to threadPoolSize-1 and the ad shows only on 1, e.g. a pool size of
            // 4 gives a one-in-four chance while an ad is loaded.
            int i1 = r.nextInt(App.threadPoolSize);
            if (interstitialAd.isLoaded()) {
                if(i1 == 1 && !App.dataSaverEnabled)
                    interstitialAd.show();
            }
            else
                loadInterstitialAd();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The superclass is called after the ad and search handling.
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // The first press closes an open search; otherwise two presses within 2000 ms are needed
        // to leave the screen.
        if(searchView.isOpen()) searchView.closeSearch();
            else if(backPressedOnce)
        {
            super.onBackPressed();
            Random r = new Random();
            // The interstitial gets the same random draw, made after the superclass has handled
            // the back press.
            int i1 = r.nextInt(App.threadPoolSize);
            if(interstitialAd.isLoaded() && !App.dataSaverEnabled && i1 == 1)
                interstitialAd.show();
        }
        else{
            backPressedOnce = true;
            Toast.makeText(this,"Press BACK again to exit",Toast.LENGTH_SHORT).show();
            toolbar.requestFocus();
            recyclerView.clearFocus();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce  = false;
                }
            },2000);
        }
    }

    public void openDetail(Anime a, View view)
    {
        // The detail screen receives the Anime under the key "anime" and is started with
        // FLAG_ACTIVITY_NEW_TASK.
        Intent i = new Intent(this, AnimeDetailActivity.class);
        i.putExtra("anime", a);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptionsCompat.makeSceneTransitionAnimation(this,view, "poster_image");
        startActivity(i);
    }
}
