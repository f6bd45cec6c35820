/*
 * Shows cartoon search results in a grid. onCreate loads ads unless data saver is on, sizes the
 * grid from the screen width, puts the intent's "query" extra in the toolbar title and calls
 * search. search sends one GET to the backend's cartoon search script. It turns each JSON object
 * in the reply into a Cartoon and appends it to the cartoons list the adapter was built on, then
 * refreshes the grid. An empty result or a network error shows a dialog that closes the screen,
 * and openDetails starts the cartoon detail screen for one item.
 */
package ralledex.com.ralledex.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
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
import adapters.CartoonAdapter;
import ralledex.com.ralledex.helpers.SpacingItemDecoration;
import ralledex.com.ralledex.models.Cartoon;
import ralledex.com.ralledex.models.Movie;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivtyCartoon extends AppCompatActivity {



    public static final String TAG = App.class.getSimpleName();
    Toolbar toolbar;
    ProgressBar loader;
    ArrayList<Cartoon> cartoons;
    CartoonAdapter adapter;
    SuperRecyclerView recyclerView;
    GridLayoutManager layoutManager;
    AdView adView;
    int itemLimit = 100;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result_activty_anime);

        // The ad view is always looked up, but an ad is requested only when data saver is off; the
        // lifecycle overrides below pause, resume and destroy it in both cases.
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!App.dataSaverEnabled)
            adView.loadAd(adRequest);

        // The second ad SDK is configured, and its interstitial and banner are loaded, only when
        // data saver is off.
        if (!App.dataSaverEnabled){
        BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
        BribeTra.Interstitial.load(this);
        BannerView bannerView = (BannerView) this.findViewById(R.id.bannerView);
        BribeTra.Banner.load(bannerView);}

        cartoons = new ArrayList<>();
        // The adapter holds the same list instance that search fills later, so adding to cartoons
        // and then calling notifyDataSetChanged is enough to show results.
        adapter = new CartoonAdapter(getBaseContext(), cartoons, this, itemLimit);
        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        loader = (ProgressBar) findViewById(R.id.loader);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Columns come from the screen width in dp divided by a target column width. For example,
        // 1080 px at density 3 gives 360 dp, and 360 / 120 rounds to 3 columns.
        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / 120);

        SharedPreferences prefs = App.getInstance().prefs;
        // With the big-covers preference on, 180 dp columns are used instead, so the same 360 dp
        // screen gets 2 columns.
        if (prefs.getBoolean("prefs_show_big_cobers", false)) {
            columns = Math.round(dpWidth / 180); // bigger covers: 180dp wide columns
        }
        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(8));
        recyclerView.setAdapter(adapter);

        // The caller must supply a non-null "query" extra, because search calls replace on it
        // before anything else.
        String query = getIntent().getStringExtra("query");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Results for \"" + query + "\"");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The search runs last because its listeners use loader, recyclerView and the adapter,
        // which must all be set by then.
        search(query);

    }

    void search(String query) {

        // Apostrophes are dropped and the rest is percent-encoded for the query string.
        query = query.replace("'", "");
        // For example, Tom & Jerry's becomes Tom & Jerrys and then Tom%20%26%20Jerrys.
        query = Uri.encode(query);

        loader.setVisibility(View.VISIBLE);


        String url = App.backendServer + "/api_v2/code/main/cartoon_search_v4.php?q=" + query;

        // Volley delivers both listeners on the main thread, which is why they can change views
        // and show dialogs directly.
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        // A missing reply only hides the loader. Any other reply, including "[]",
                        // is parsed below, and an empty result shows the closing dialog.
                        if (response == null) {
                            SearchResultActivtyCartoon.this.loader.setVisibility(View.GONE);

                        } else {
                            // Each element is parsed in its own try block. getString throws on a
                            // missing key, so an element lacking any of the read keys, or one that
                            // is not an object, is silently dropped while the rest are kept.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                    Cartoon movie = new Cartoon();
                                    movie.title = obj.getString("title");


                                    movie.url = obj.getString("url");


                                    movie.imageUrl = obj.getString("img_url");
                                    movie.genres = obj.getString("genres");


                                    movie.plot = obj.getString("plot");
                                    movie.season = obj.getString("season");

                                    movie.plot = obj.getString("plot");

                                    // The replacements run in this order, and each one rewrites
                                    // every occurrence of its phrase in the plot text.
                                    movie.plot = movie.plot.replace("cartoon8.tv", "BOX IPTV");
                                    movie.plot = movie.plot.replace("Cartoon8 at", "");
                                    movie.plot = movie.plot.replace("online for free", "");
                                    movie.plot = movie.plot.replace("click to play icon", "pick an Episode");
                                    movie.plot = movie.plot.replace("for watching", "to watch");



                                    movie.year = obj.getString("year");
                                    movie.server = obj.getString("server");

                                    SearchResultActivtyCartoon.this.cartoons.add(movie);




                                } catch (Exception e) {}
                            }

                            // The shared App.pendingCount is reset to 0 only when at least one
                            // entry was parsed.
                            if (SearchResultActivtyCartoon.this.cartoons.size() > 0){
                                App.pendingCount = 0;
                            }
                            // No entry parsed, so the user is told and the screen closes.
                            if (SearchResultActivtyCartoon.this.cartoons.size() < 1) {
                                SearchResultActivtyCartoon.this.loader.setVisibility(View.GONE);

                                // This branch is reached both for a "[]" reply and for a reply in
                                // which every element failed to parse.
                                AlertDialog alertDialog = new AlertDialog.Builder(SearchResultActivtyCartoon.this).create();
                                alertDialog.setTitle(SearchResultActivtyCartoon.this.getString(R.string.no_result_mess));
                                alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                                alertDialog.setMessage(SearchResultActivtyCartoon.this.getString(R.string.go_back_check_query_mess));
                                alertDialog.setButton(Dialog.BUTTON_NEUTRAL, SearchResultActivtyCartoon.this.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which){
                                        dialog.dismiss();
                                        SearchResultActivtyCartoon.this.finish();
                                    }
                                });

                                // show() is guarded, so a failure to attach the dialog window is
                                // only logged.
                                try {
                                    alertDialog.show();
                                } catch (Exception eee) {
                                    eee.printStackTrace();
                                }
                                // Made non-cancelable after showing, so back or an outside tap
                                // cannot close the dialog. Because any dismissal finishes the
                                // screen, the user can only leave through the button.
                                alertDialog.setCancelable(false);
                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        SearchResultActivtyCartoon.this.finish();
                                    }
                                });
                            }

                            // request complete
                            SearchResultActivtyCartoon.this.recyclerView.getAdapter().notifyDataSetChanged();
                            SearchResultActivtyCartoon.this.recyclerView.invalidate();
                            SearchResultActivtyCartoon.this.loader.setVisibility(View.GONE);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request after its retry ends here. The loader is hidden and a
                // server-error dialog is shown, which closes the screen the same way as the
                // empty-result dialog.
                SearchResultActivtyCartoon.this.loader.setVisibility(View.GONE);

                /// ALERT DIALOG FOR EXCEPTION
                AlertDialog alertDialog = new AlertDialog.Builder(SearchResultActivtyCartoon.this).create();
                alertDialog.setTitle(SearchResultActivtyCartoon.this.getString(R.string.server_error_label));
                alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                alertDialog.setMessage(SearchResultActivtyCartoon.this.getString(R.string.server_error_occcured));
                alertDialog.setButton(Dialog.BUTTON_NEUTRAL, SearchResultActivtyCartoon.this.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                        SearchResultActivtyCartoon.this.finish();
                    }
                });
                try {
                    alertDialog.show();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
                alertDialog.setCancelable(false);
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SearchResultActivtyCartoon.this.finish();
                    }
                });
            }
        });

        // Add the request to the RequestQueue.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs, 1, 1.0f));
        // The request is queued under the tag MOVIES_SEARCH. The retry policy set just above gives
        // each attempt App.requestTimeoutMs and allows one retry, and its backoff multiplier of 1
        // keeps the retry's timeout the same.
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");

    }





    /**
     * The ad view is paused before the activity pauses and resumed after it resumes; the null
     * check covers a layout without the ad view.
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
     * Starts CartoonDetailActivityNew with the item under the "movie" extra, and with
     * FLAG_ACTIVITY_NEW_TASK set.
     */
    @SuppressWarnings("ConstantConditions")



    public void openDetails(Movie movie) {
        Intent intent;
        intent = new Intent(this, CartoonDetailActivityNew.class);
        intent.putExtra("movie", movie);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    /**
     * Returns true for every item, so every menu event is consumed here; only the home/up button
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
