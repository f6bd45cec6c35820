/*
 * Searches a backend for the trimmed "query" extra and lists the results. It sends the query
 * URL-encoded to wwe_search.php on App.backendServer through the App request queue, turns each
 * JSON object into a Wwe, and shows them through WweAdapter in a SuperRecyclerView. An empty
 * result or a failed request opens a dialog that finishes the activity. Unless
 * App.dataSaverEnabled is set, it shows a banner ad and loads an interstitial, which is reloaded
 * after each close and shown on some back presses. openDetails stores a chosen item through
 * dbHelper.addWwe, then opens WWEDetailsActivity with its url, poster and title.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.WweAdapter;
import ralledex.com.ralledex.models.Wwe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WWESearchActivity extends AppCompatActivity
{

    Toolbar toolbar;
    ProgressBar loader;
    /**
     * Owned here but shared with resultsAdapter, which reads the same list; onResponse appends to
     * it.
     */
    ArrayList<Wwe> results;
    WweAdapter resultsAdapter;

    InterstitialAd interstitialAd;
    private AdView adView;

    SuperRecyclerView recyclerView;




    int currentPage=1;

    boolean resultsLoaded=false;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wwe);
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("WWE");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        // banner ad
        try {

            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // The banner is made visible and its request is built every time, but an ad is only
            // loaded when data saver is off.
            if (!App.dataSaverEnabled)
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();

        }


        loader = (ProgressBar) findViewById(R.id.loader);


        results = new ArrayList<>();
        resultsAdapter = new WweAdapter(this, results);

        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);

        recyclerView.requestFocus();
        recyclerView.setAdapter(resultsAdapter);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        // Column count for the landscape grid: a 1280 px wide screen at density 2 is 640 dp, and
        // 640/300 = 2.13 rounds to 2.
        int columns = Math.round(dpWidth / 300);

        //check for orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // In landscape
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, columns);

            recyclerView.setLayoutManager(mLayoutManager);
        }
        else
        {
            // In portrait
            LinearLayoutManager mm = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mm);
        }

        // The search starts before the interstitial is set up, so the two proceed independently.
        loadSearchResults();


        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        // Reloading after each close keeps a fresh ad ready for the next back press.
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Interstitial ad is closed load a new one
                loadInterstitial();
            }


        });



        loadInterstitial();
    }

    /**
     * With data saver on, nothing is requested, so isLoaded stays false and onBackPressed shows no
     * ad.
     */
    private void loadInterstitial()
    {
            if (!App.dataSaverEnabled)
            {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                interstitialAd.loadAd(adRequest);
            }
    }






    /**
     * Records the item in the local database before opening its details screen.
     */
    public void openDetails( Wwe n)
    {
        App.getInstance().dbHelper.addWwe(n);

        Intent i = new Intent(WWESearchActivity.this,WWEDetailsActivity.class);
        i.putExtra("url",n.url);
        i.putExtra("poster",n.imageUrl);
        i.putExtra("title",n.title);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);






    }

    void loadSearchResults()
    {
        loader.setVisibility(View.VISIBLE);
        // The "query" extra must be present, since trim is called on it directly. Apostrophes are
        // removed before encoding, e.g. "o'neil ring" becomes "oneil+ring".
        String query = getIntent().getStringExtra("query").trim();
        query = query.replace("'","");
        try
        {
            query = URLEncoder.encode(query, "UTF-8");

        }catch (UnsupportedEncodingException e){e.printStackTrace();}

        String url =App.backendServer + "/api_v2/code/main/wwe_search.php?q=" + query;
        // Method 0 is Volley's GET, and no request body is sent.
        JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (0, url, null, new Response.Listener<JSONArray>()
                {

                    @Override
                    public void onResponse(JSONArray response)
                    {

                        // Each object needs "title", "url" and "info_url"; if one is missing,
                        // getString throws and only that item is skipped.
                        for (int i = 0; i < response.length(); i++)
                        {
                            try
                            {
                                JSONObject o = response.getJSONObject(i);
                                Wwe m = new Wwe();

                                m.title =o.getString("title");

                                m.url = o.getString("url");
                                m.imageUrl = o.getString("info_url");

                                results.add(m);


                            } catch (JSONException e) {e.printStackTrace();   }

                        }
                        resultsAdapter.notifyDataSetChanged();

                        loader.setVisibility(View.GONE);

                        // No results: the dialog cannot be cancelled with back, and closing it by
                        // OK or any other dismissal finishes the activity.
                        if (results.size()==0)
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(WWESearchActivity.this).create();
                            alertDialog.setTitle(getString(R.string.no_result_mess));
                            alertDialog.setMessage(getString(R.string.go_back_check_query_mess));
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok_label), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                            try
                            {alertDialog.show();}
                            catch (Exception eee)
                            {eee.printStackTrace();}
                            alertDialog.setCancelable(false);
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    finish();
                                }
                            });




                        }

                        else
                        {
                            // The title shows the query as typed and trimmed, not the encoded form
                            // sent to the server.
                            getSupportActionBar().setTitle("Result for: " + getIntent().getStringExtra("query").trim());
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A network or parse error gets the same no-result dialog, which also finishes the
                // activity when closed.
                loader.setVisibility(View.GONE);

                AlertDialog alertDialog = new AlertDialog.Builder(WWESearchActivity.this).create();
                alertDialog.setTitle(getString(R.string.no_result_mess));
                alertDialog.setMessage(getString(R.string.go_back_check_query_mess));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

                try{alertDialog.show();}catch (Exception eee){eee.printStackTrace();}
                alertDialog.setCancelable(false);
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

            }
        });
        // Uses App.requestTimeoutMs as the initial timeout, with Volley's default retry count and
        // backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Access the RequestQueue through your singleton class.
        App.getInstance().addToRequestQueue(jsObjRequest,"MOVIES_WWE");
    }

    /**
     * super.onBackPressed runs first and finishes the activity, then an interstitial may be shown
     * over it.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // show the interstitial on a random share of back presses

        Random random = new Random();
        // nextInt returns 0 to n-1, and the ad shows only on a roll of exactly 1, a 1-in-n chance
        // when n is 2 or more; for example, a pool size of 4 gives 25%.
        int roll = random.nextInt(App.threadPoolSize);

        if (interstitialAd.isLoaded() && roll==1 && !App.dataSaverEnabled)
        {
            interstitialAd.show();
        }





    }

}
