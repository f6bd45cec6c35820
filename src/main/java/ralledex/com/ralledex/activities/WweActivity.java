/*
 * Lists the latest wrestling shows by sending an empty query to the backend's WWE search, parsing
 * each JSON entry into a Wwe and adding it to the list the WweAdapter shows. A submitted query
 * goes to WWESearchActivity instead, and the toolbar menu opens the search box or the history.
 * Tapping an entry calls openDetails, which records it in the database history before it starts
 * WWEDetailsActivity with a shared poster transition. Back closes an open search box before it
 * leaves the screen.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import adapters.WweAdapter;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.materialsearchview.MaterialSearchView;
import ralledex.com.ralledex.models.Wwe;

/**
 * The wrestling shows: the latest ones from the backend's WWE search (an empty query lists them
 * all), a search box that opens WWESearchActivity with the typed query, and the history.
 */
public class WweActivity extends AppCompatActivity {

    Toolbar toolbar;
    ProgressBar loader;
    SuperRecyclerView recyclerView;
    MaterialSearchView searchView;
    ArrayList<Wwe> shows = new ArrayList<>();
    WweAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wwe);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.wwe_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView adView = (AdView) findViewById(R.id.ad_view);
        // With data saver on, the ad view stays in the layout but no ad is requested.
        if (!App.dataSaverEnabled) {
            adView.loadAd(new AdRequest.Builder().build());
        }

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Blank queries such as "   " start nothing, and the untrimmed query is what gets
                // passed on.
                if (query != null && query.trim().length() >= 1) {
                    Intent i = new Intent(WweActivity.this, WWESearchActivity.class);
                    i.putExtra("query", query);
                    startActivity(i);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        loader = (ProgressBar) findViewById(R.id.loader);
        adapter = new WweAdapter(this, shows);
        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        // one column in portrait, columns of about 300 dp in landscape, as in the search results
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The column count is the width in dp over a 300 dp cell, rounded. For example, 2560
            // px at density 3.0 is about 853 dp, and 853 / 300 = 2.84, so 3 columns. Math.max
            // keeps at least one column when the width is under 150 dp and would round to 0.
            float dpWidth = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;
            recyclerView.setLayoutManager(new GridLayoutManager(this, Math.max(1, Math.round(dpWidth / 300))));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        recyclerView.setAdapter(adapter);

        loadShows();
    }

    void loadShows() {
        // The loader is shown here and hidden again in both the success and the error listener.
        loader.setVisibility(View.VISIBLE);
        String url = App.backendServer + "/api_v2/code/main/wwe_search.php?q=";
        // Method 0 is a Volley GET with no body, and the reply must be a JSON array.
        JsonArrayRequest request = new JsonArrayRequest(0, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loader.setVisibility(View.GONE);
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // Each entry is read on its own, so one with a missing key is skipped and
                        // the rest are still listed.
                        JSONObject o = response.getJSONObject(i);
                        Wwe m = new Wwe();
                        m.title = o.getString("title");
                        m.url = o.getString("url");
                        // The poster address comes from the "info_url" key.
                        m.imageUrl = o.getString("info_url");
                        // shows is never cleared here, so each call appends to what is already
                        // listed.
                        shows.add(m);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), R.string.error_retry_later_mess, Toast.LENGTH_LONG).show();
            }
        });
        // Only the timeout is changed; retries and backoff keep Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(request, "MOVIES_WWE");
    }

    /** Keeps the show in the history and opens it, the poster moving over to the next screen. */
    public void openDetails(View image, Wwe n) {
        // Stored in the database history that WweHistoryActivity reads with getWweHistory.
        App.getInstance().dbHelper.addWwe(n);
        Intent i = new Intent(this, WWEDetailsActivity.class);
        i.putExtra("url", n.url);
        i.putExtra("poster", n.imageUrl);
        i.putExtra("title", n.title);
        // The image moves under the shared-element name "poster", which the next screen's poster
        // view has to carry for the animation to run.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, image, "poster");
        startActivity(i, options.toBundle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wwe, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            searchView.openSearch();
        } else if (id == R.id.action_wwe_history) {
            startActivity(new Intent(this, WweHistoryActivity.class));
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (searchView.isOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }
}
