/*
 * Searches the app's backend for anime matching the "query" extra and lists the results in a grid
 * sized to the screen. searchAnime encodes the query, adds the server number saved under
 * server_anime and queues a Volley request. The reply fills the animes list that backs the
 * adapter, in reverse of the reply order. An empty result or a request error shows a dialog that
 * closes the screen. The options menu can reverse the shown order, and the AdView is paused,
 * resumed and destroyed along with the activity.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.AnimeAdapter;
import ralledex.com.ralledex.helpers.SpacingItemDecoration;
import ralledex.com.ralledex.models.Anime;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivtyAnime extends AppCompatActivity {

    public static final String TAG = App.class.getSimpleName();
    Toolbar toolbar;
    ProgressBar progressBar;
    ArrayList<Anime> animes;
    AnimeAdapter adapter;
    SuperRecyclerView recyclerView;
    GridLayoutManager layoutManager;
    AdView adView;

    /**
     * Item width handed to AnimeAdapter.
     */
    int itemWidth = 100;

    /**
     * Overrides Activity.onCreate even without the annotation.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_activty_anime);
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!App.dataSaverEnabled)
            adView.loadAd(adRequest);
        // The BribeTra interstitial and banner load only when data saver is off, like the AdView
        // above.
        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView  = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }

        animes = new ArrayList<>();
        // The adapter shares the animes list, so changes to it show after a notify.
        adapter = new AnimeAdapter(getBaseContext(),animes, this, itemWidth);
        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        progressBar  = (ProgressBar) findViewById(R.id.loader);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;
        // Columns are the width in dp over 120, or over 180 with big covers, e.g. a 360 dp screen
        // gets 3 or 2 columns.
        final int columns = Math.round(dpWidth/ 120f);

        int columnsFinal = columns;
        if (App.getInstance().prefs.getBoolean("prefs_show_big_cobers",false)){
            columnsFinal = Math.round(dpWidth/ 180f);
        }

        layoutManager = new GridLayoutManager(this, columnsFinal);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(8));
        recyclerView.setAdapter(adapter);


        String q = getIntent().getStringExtra("query");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Results for \"" + q +"\"");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The query extra must be present, since searchAnime calls replace on it.
        searchAnime(q);
    }

    void searchAnime(String q){
    // Apostrophes are removed and the rest is percent-encoded for the query string.
    q = Uri.encode(q.replace("'",""));
    // Server number chosen in preferences, "1" when unset.
    String server = App.getInstance().prefs.getString("server_anime","1");
    progressBar.setVisibility(View.VISIBLE);

    // For "Ghost in the Shell" and server 1, the URL ends in
    // anime_search_v5.php?q=Ghost%20in%20the%20Shell&server=1.
    String url = App.backendServer +  "/api_v2/code/main/anime_search_v5.php?q=" + q + "&server=" + server;
    JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
            url, null, new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            // A missing reply only hides the loader. Any other reply, including "[]", is parsed
            // below, and an empty result shows the closing dialog.
            if (response == null) {
                progressBar.setVisibility(View.GONE);
            }else {
                // Each entry needs all twelve fields; an entry missing any of them is skipped, and
                // the loop goes on.
                for (int i =0; i< response.length(); i++){
                    try {
                        JSONObject o = response.getJSONObject(i);
                        Anime m = new Anime();
                        m.title = (o.getString("title"));
                        m.url = (o.getString("url"));
                        m.tags = (o.getString("tags"));
                        m.imageUrl = (o.getString("img_url"));
                        m.genres = (o.getString("genres"));
                        m.cast = (o.getString("cast"));
                        m.plot = (o.getString("plot"));
                        m.id = (o.getString("id"));
                        m.server = (o.getString("server"));
                        m.quality = (o.getString("quality"));
                        m.rating = (o.getString("rating"));
                        m.titleWithYear = (o.getString("title_with_year"));
                        animes.add(m);
                    }catch (Exception e){}
                }
                if (animes.size() > 0){
                    // The shared App.pendingCount is reset only when at least one entry was
                    // parsed.
                    App.pendingCount = 0;
                }
                // Reached when no entry parsed; the dialog closes the screen whichever
                // way it is dismissed.
                if (animes.size() < 1) {
                    progressBar.setVisibility(View.GONE);
                    AlertDialog alertDialog = new AlertDialog.Builder(SearchResultActivtyAnime.this).create();
                    alertDialog.setTitle(getString(R.string.no_result_mess));
                    alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                    alertDialog.setMessage(getString(R.string.go_back_check_query_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    try {
                        alertDialog.show();
                    }catch (Exception eee) {
                        eee.printStackTrace();
                    }
                    alertDialog.setCancelable(false);
                    alertDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
                // The list is shown in reverse of the reply order, e.g. A, B, C from the server
                // display as C, B, A.
                Collections.reverse(animes);
                // recyclerView's adapter is the same AnimeAdapter created in onCreate.
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.invalidate();
                progressBar.setVisibility(View.GONE);

            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A request failure that outlasts the retry hides the loader and shows a server-error
            // dialog; like the empty-result dialog, it closes the screen on any dismissal.
            progressBar.setVisibility(View.GONE);
            AlertDialog alertDialog = new AlertDialog.Builder(SearchResultActivtyAnime.this).create();
            alertDialog.setTitle(getString(R.string.server_error_label));
            alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
            alertDialog.setMessage(getString(R.string.server_error_occcured));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            try {
                alertDialog.show();
            }catch (Exception eee) {
                eee.printStackTrace();
            }
            alertDialog.setCancelable(false);
            alertDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

        }
    });
    // Each attempt gets App.requestTimeoutMs and there is one retry; Volley grows the timeout by
    // the 1.0 multiplier, so a 10000 ms timeout becomes 20000 ms on the retry.
    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs,
                1,
                1.0f));
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");
    }

    @Override
    public void onPause() {
        // The AdView is paused before the activity pauses and resumed after it resumes.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // The AdView is released here before the activity itself is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Opens the detail screen for an item, with the Anime carried as the "anime" extra and
     * NEW_TASK set on the intent.
     */
    public void openAnimeDetail(final Anime anime, View view) {
        Intent i = new Intent(this, AnimeDetailActivityKiss.class);
        i.putExtra("anime", anime);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "poster_image");

        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, because the method returns true whatever was chosen.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.action_sort_anime) {

            // Sorting copies the list and empties the grid, then refills it reversed 300 ms later,
            // e.g. C, B, A goes back to A, B, C.
            final ArrayList<Anime> tmp = new ArrayList<>();
            tmp.addAll(animes);
            animes.clear();
            adapter.notifyDataSetChanged();
            Collections.reverse(tmp);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animes.addAll(tmp);
                    adapter.notifyDataSetChanged();
                }
            },300);

        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates anime_search_menu; returning true lets it be shown.
        getMenuInflater().inflate(R.menu.anime_search_menu, menu);
        return true;
    }
}
