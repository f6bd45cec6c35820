/*
 * Shows a grid of search results for one series season gathered from several servers, and sends a
 * tapped result to the screen that matches its server. onCreate reads the query, season, server
 * and poster address from the launching intent, sets up ads and the grid, then calls searchMovies.
 * The network callback of searchMovies fills the movies list that the adapter already holds, then
 * refreshes the grid. onMovieClicked first checks stored update preferences and may show a
 * mandatory-update dialog instead of opening the result. That dialog can start DownloadApkTask,
 * which saves an installer file to external storage and asks the system to install it, sharing the
 * progressDialog field across its main-thread stages.
 */
package ralledex.com.ralledex.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.MovieAdapter;
import ralledex.com.ralledex.interfaces.MovieClickListener;
import ralledex.com.ralledex.helpers.SpacingItemDecoration;
import ralledex.com.ralledex.models.Movie;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the adapter's click listener, so taps on grid items arrive in onMovieClicked.
 */
public class SearchResultsAllServersSeries extends AppCompatActivity implements MovieClickListener {
    /**
     * The tag is taken from the App class's simple name, not from this activity's name.
     */
    public static final String TAG = App.class
            .getSimpleName();

    ProgressBar progressBar;
    ArrayList<Movie> movies;
    MovieAdapter adapter;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ImageView posterView;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    private AdView adView;
    /**
     * Replaced in onCreate by the "server" intent extra, which is null when the extra is absent;
     * the value is inserted into the search URL as plain text.
     */
    String server = "4";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_serie_seasons);

        progressBar = (ProgressBar) findViewById(R.id.loader);
        // Hidden from the start and hidden again in both network callbacks, so the bar is not
        // shown while the search runs.
        progressBar.setVisibility(View.GONE);
        posterView = (ImageView) findViewById(R.id.poster_back);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adView = (AdView) findViewById(R.id.ad_view);
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The banner is requested only when data saver is off; the view is bound either way.
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }

        // getStringExtra returns null when the key is missing, which overwrites the default of
        // "4".
        server = getIntent().getStringExtra("server");

        String uu = getIntent().getStringExtra("img_url");
        // Running out of memory while loading the backdrop is caught and printed, so the screen
        // still opens without a poster.
        try {
            Picasso.with(getBaseContext()).load(uu).fit()
                    .centerCrop()
                    .into(posterView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // The second ad SDK is configured and its interstitial and banner are loaded only with
        // data saver off, the same rule as the banner above.
        if (!App.dataSaverEnabled){
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) this.findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }

        // The adapter keeps this same list instance, and the search callback appends to it and
        // then notifies the adapter, so the field must not be reassigned to a new list.
        movies = new ArrayList<>();
        // imageWidth is a final instance field with an initialiser, so it already holds 900 here
        // even though it is declared further down the class.
        adapter = new MovieAdapter(getBaseContext(),
                movies,
                this,
                imageWidth,
                this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        Display display = getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // The column count is the screen width in dp divided by a cell width. For example, 1080 px
        // at density 3 is 360 dp, which gives 3 columns at 120 dp, or 2 columns at 180 dp when big
        // covers are on.
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / 120);

        // The "prefs_show_big_cobers" key is read exactly as spelled; when true it switches to the
        // wider 180 dp cells.
        if (App.getInstance().prefs.
                getBoolean("prefs_show_big_cobers", false)) {
            columns = Math.round(dpWidth / 180);
        }

        layoutManager = new GridLayoutManager(
                this,
                columns);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(8));
        recyclerView.setAdapter(adapter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title uses the season extra as received, while searchMovies substitutes "1" when
        // that extra is missing or empty.
        String q = getIntent().getStringExtra("query");
        getSupportActionBar().setTitle(q + " - Season " + getIntent().getStringExtra("season"));

        // This is the only network request the screen makes; its results arrive asynchronously in
        // the callbacks defined inside searchMovies.
        searchMovies(q);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button closes this screen; the call still falls through to the superclass
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Encodes the query, picks the season and sends a GET that expects a JSON array. Each element
     * becomes a Movie with a server-specific image address and passes through the parental filter.
     * Afterwards the method either refreshes the grid or shows a no-results dialog; on failure it
     * shows a server-error dialog, and OK in either dialog closes the screen.
     */
    void searchMovies(String q) {
        try {
            // URLEncoder form-encodes the query, so "the office" becomes "the+office". If encoding
            // throws, the raw query is used unchanged.
            q = URLEncoder.encode(q,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // apostrophes are sent to the backend as a placeholder token
        q = q.replace("'", "ffhq");

        String season = getIntent().getStringExtra("season");
        // A missing or empty season falls back to "1". seas copies the result into a final
        // variable so the anonymous listener below can read it.
        if (season == null || season.isEmpty() ) {
            season = "1";
        }

        final String seas = season;
        // For example, server "4", query "the+office" and season "2" append
        // "?server=4&q=the+office&season=2" to the script path under App.backendServer.
        String url = App.backendServer + "/api_v2/code/main/movie_search_all_servers_series_v2.php?server=" +
                server + "&q=" + q + "&season=" + season;
        // Spaces left anywhere in the URL are replaced with %20 before the request is built.
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url.replace(" ", "%20"), null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Both callbacks run on the main thread, so they can touch views and the
                        // shared movies list directly.
                        progressBar.setVisibility(View.GONE);
                        String im;
                        // Each element is parsed inside its own try block. getString throws when a
                        // key is missing, so an element lacking any required key is skipped
                        // silently while the others still load.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject o = response.getJSONObject(i);
                                Movie m = new Movie();
                                m.setServer(o.getString("server"));
                                // prepare runs right after the server is set and before the
                                // remaining fields are filled.
                                m.prepare();
                                // Backslashes and the literal "(Trailer)" are stripped from
                                // titles, so "Show (Trailer)" becomes "Show ".
                                m.setTitle(o.getString("title")
                                        .replace("\\", "")
                                        .replace("(Trailer)", ""));
                                m.setUrl(o.getString("url"));
                                m.setCast(o.getString("cast"));
                                m.setInfoUrl(o.getString("info_url"));
                                m.setImageUrl(o.getString("img_url"));
                                m.setId(o.getString("id"));
                                m.setQuality(o.getString("quality"));
                                m.setRating(o.getString("rating"));
                                m.setPlot(o.getString("plot"));
                                // year and season are assigned as public fields rather than
                                // through setters.
                                m.year = o.getString("year");
                                m.season = o.getString("season");
                                // For "is_series" results, the season in the reply is replaced by
                                // the season this screen searched for.
                                if (m.getServer().equals("is_series")){
                                    m.season = seas;
                                }

                                // "nsfk" marks titles that are hidden when parental control is on
                                try {
                                    // If "nsfk" is missing, the exception is caught and printed
                                    // and the result stays marked safe for kids. Only a trimmed
                                    // value of "1" sets the flag.
                                    String nsfk = o.getString("nsfk");
                                    if (nsfk.trim().equals("1")) {
                                        m.setNotSafeForKids(true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The branches below rewrite img_url per server. Some keep it as
                                // received; most prefix App.imageServer plus a server folder, so
                                // "goseries" with "abc.jpg" becomes imageServer +
                                // "/images_new/goseries/abc.jpg". "xmovies_series" ignores img_url
                                // and builds the name from the id plus ".jpg". Servers not listed
                                // keep the received address.
                                if (m.getServer().equals("xmovies_new") || m.getServer().equals("xseries_new")) {
                                    im = m.getImageUrl();
                                    m.setImageUrl(im);
                                } else if (m.getServer().equals("fmovies_io")){
                                    im = App.imageServer + "/images22/" + m.getImageUrl();
                                    m.setImageUrl(im);
                                } else if (m.getServer().equals("fmovies_series_io")){
                                    im = App.imageServer + "/images22/" + m.getImageUrl();
                                    m.setImageUrl(im);
                                } else if (m.getServer().equals("xmovies_series")){
                                    im = App.imageServer + "/images_new/series_xmovies/" + m.getId() + ".jpg";
                                    m.setImageUrl(im);
                                } else if (m.getServer().equals("gomovies")){
                                    im = App.imageServer + "/images_new/gomovies/" + m.getImageUrl();
                                    m.setImageUrl(im);
                                } else if (m.getServer().equals("goseries")){
                                    im = App.imageServer + "/images_new/goseries/" +
                                            m.getImageUrl();
                                    m.setImageUrl(im);
                                }  else if (m.getServer().equals("solar_movies")){
                                    im = App.imageServer + "/images_new/solar_movies/" +
                                            m.getImageUrl();
                                    m.setImageUrl(im);
                                }  else if (m.getServer().equals("solar_series")){
                                    im = App.imageServer + "/images_new/solar_series/" +
                                            m.getImageUrl();
                                    m.setImageUrl(im);
                                }   else if (m.getServer().equals("solar_st_movies")){
                                    im = App.imageServer + "/images22/" +
                                            m.getImageUrl();
                                    m.setImageUrl(im);
                                }  else if (m.getServer().equals("solar_st_series")){
                                    im = App.imageServer + "/images22/" +
                                            m.getImageUrl();
                                    m.setImageUrl(im);
                                } else if (m.getServer().equals("yes_movies")){
                                    im = App.imageServer + "/images22/" +
                                            m.getImageUrl();
                                    m.setImageUrl(im);
                                } else if (m.getServer().equals("yes_series")){
                                    im = App.imageServer + "/images22/" +
                                            m.getImageUrl();
                                    m.setImageUrl(im);
                                } else if (m.getServer().equals("is_movies")){
                                    // Setting the image and cast to their own current values
                                    // leaves them unchanged for "is_movies" and "is_series".
                                    m.setImageUrl(m.getImageUrl());
                                    m.setCast(m.getCast());
                                }  else if (m.getServer().equals("is_series")){
                                    m.setImageUrl(m.getImageUrl());
                                    m.setCast(m.getCast());
                                }  else if (m.getServer().equals("mv_movies")){
                                    im = App.imageServer + "/images_new/mv_movies/" +
                                            m.getImageUrl();
                                    m.setImageUrl(im);
                                } else if (m.getServer().equals("mv_series")){
                                    im = App.imageServer + "/images_new/mv_series/" +
                                            m.getImageUrl();
                                    m.setImageUrl(im);
                                } else if (m.getServer().equals("se_fmovies") ||
                                        m.getServer().equals("se_fseries")){
                                    // the real image address follows the last "url=" in img_url
                                    try {
                                        String mu = o.getString("img_url");
                                        String nn = "url=";
                                        String[] mm = mu.split(nn);
                                        String uu = mm[mm.length - 1];
                                        m.setImageUrl(uu);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (m.getServer().equals("solar_movies_2")){
                                    im = App.imageServer + "/images_new/solar_movies_3/" +
                                            m.getImageUrl();
                                    m.setImageUrl(im);
                                }

                                // normalize runs once the image address is final and before the
                                // parental filter decides whether to keep the result.
                                m.normalize();
                                // With "parental_control" on, results flagged not safe for kids
                                // are dropped; otherwise every parsed result is added.
                                if (!App.getInstance().prefs.
                                        getBoolean("parental_control", false)) {
                                    movies.add(m);
                                } else {
                                    if (!m.isNotSafeForKids()) {
                                        movies.add(m);
                                    }
                                }
                            } catch (Exception ignored) {}
                        }


                        // The list can be empty because the reply was empty, because every element
                        // failed to parse, or because parental control filtered everything out.
                        // All three cases show the same no-results dialog.
                        if (movies.size() == 0) {
                            AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsAllServersSeries.this).create();
                            alertDialog.setTitle(getString(R.string.no_result_mess));
                            alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                            alertDialog.setMessage(getString(R.string.go_back_check_query_mess));
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            try {
                                // Failures from show, for example when the window can no longer be
                                // shown, are caught so the callback does not crash.
                                alertDialog.show();
                            } catch (Exception eee) {
                                eee.printStackTrace();
                            }
                            // The dialog ignores back presses and outside taps, and any dismissal,
                            // including the one from the OK button, finishes the activity.
                            alertDialog.setCancelable(false);
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                        } else {
                            // The adapter already shares the movies list, so notifying it is
                            // enough to display the appended items.
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.invalidate();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request failure or unparsable reply lands here. OK closes the screen so
                // another server can be picked; unlike the no-results dialog, this one stays
                // cancelable, so back leaves the empty screen open.
                progressBar.setVisibility(View.GONE);
                AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsAllServersSeries.this).create();
                alertDialog.setTitle(getString(R.string.server_error_label));
                alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                alertDialog.setMessage(getString(R.string.go_back_try_again_change_server_mess));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                try {
                    alertDialog.show();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
        }
        );

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        App.requestTimeoutMs,
                        1, 1f
                )
        );
        // The retry policy set just above allows one retry with a backoff multiplier of 1, each
        // attempt bounded by App.requestTimeoutMs. The request is queued with the tag
        // "MOVIES_SEARCH".
        App.getInstance().addToRequestQueue(jsonObjReq,
                "MOVIES_SEARCH");
    }

    /**
     * Before opening a result, the stored update flags are checked. The update dialog appears, and
     * the method returns, only when "update" is true, "update_url" is longer than 5 characters and
     * "mandatory_update" is true; the tapped result is not opened even if Later is chosen.
     * Otherwise the exact server string picks the destination activity, which receives the Movie
     * and the "is_from_all_server_activity" flag.
     */
    @Override
    public void onMovieClicked(final Movie m) {
        if (App.getInstance().prefs.
                getBoolean("update", false)) {

            if (App.getInstance().prefs
                    .getString("update_url", "")
                    .length() > 5) {
                if (App.getInstance().prefs.
                        getBoolean("mandatory_update", false)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .create();
                    alertDialog.setTitle(getString(R.string.update_available_label));
                    alertDialog.setMessage(
                            getString(R.string.new_update_available_mes) +
                                    App.getInstance().prefs.getString("update_message", "")
                                    + getString(R.string.make_sure_you_get_it_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.later_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.download_update_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // -1 is PackageManager.PERMISSION_DENIED. Without write access the
                            // code requests read and write storage with request code 1000 and
                            // downloads nothing, so the result has to be tapped again after the
                            // permission is granted.
                            if (ContextCompat.checkSelfPermission(
                                    SearchResultsAllServersSeries.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
                                Toast.makeText(getBaseContext(), R.string.grant_permissions_first_mess, Toast.LENGTH_LONG).show();
                                ActivityCompat.requestPermissions(
                                        SearchResultsAllServersSeries.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                            } else {
                                String apk;

                                // When os.arch contains "86" (x86 or x86_64), the "apk_x86"
                                // preference is used and the method returns, so the general
                                // "apk_url" branch runs only on other architectures.
                                if (System.getProperty("os.arch").contains("86")) {
                                    apk = App.getInstance().prefs.getString("apk_x86", App.secureKey);
                                    // An address ending in "apk" is downloaded in the app.
                                    // Otherwise an address containing "http" is opened with
                                    // ACTION_VIEW for another app to handle, and anything else
                                    // does nothing.
                                    if (apk.endsWith("apk")) {
                                        new DownloadApkTask().execute(apk);
                                    } else {
                                        if (apk.contains("http")) {
                                            Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                                            apkIntent.setData(Uri.parse(apk));
                                            startActivity(apkIntent);
                                        }
                                    }
                                    return;
                                }
                                apk = App.getInstance().prefs.getString("apk_url", App.secureKey);
                                if (apk.endsWith("apk")) {
                                    new DownloadApkTask().execute(apk);
                                } else {
                                    if (apk.contains("http")) {
                                        Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                                        apkIntent.setData(Uri.parse(apk));
                                        startActivity(apkIntent);
                                    }
                                }
                            }
                        }
                    });

                    try {
                        alertDialog.show();
                    } catch (Exception eee) {
                        try {
                            eee.printStackTrace();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    return;
                }
            }
        }

        // Routing matches exact server strings. Servers not listed here, such as "mv_series",
        // "xmovies_series" or "gomovies", fall through to MovieDetailActivity.
        if (m.getServer().equals("is_movies")){
            Intent i = new Intent(this, MovieDetailActivityIsStream.class);
            i.putExtra("movie", m);
            i.putExtra("is_from_all_server_activity", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("is_series")){
            // Schedule entries carry a marker followed by season text. For example, "abc
            // is_from_tv_schedule Season 3" splits into "abc " and " Season 3", which yields
            // season "3" and url "abc".
            if (m.getUrl().contains("is_from_tv_schedule")){
                String season = "";
                try{
                    String[] sea = m.getUrl().split("is_from_tv_schedule");
                    if (sea.length > 1) {
                        season = sea[sea.length - 1].replace("Season", "")
                                .replace("season", "")
                                .replace("SEASON", "")
                                .trim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    m.setUrl(m.getUrl().replace("is_from_tv_schedule", "").trim());
                }

                if (season == null) {
                    season = "";
                }

                // The url is cut at the marker, so the next screen receives the bare url while the
                // season travels separately as a string extra alongside the schedule flag.
                m.setUrl(m.getUrl().substring(0, m.getUrl().indexOf("is_from_tv_schedule")).trim());

                Intent i = new Intent(this, SeriesActivityISStream.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.putExtra("season_index", "" + season);
                i.putExtra("is_tv_schedule", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                Intent i = new Intent(this, SeriesActivityISStream.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        } else if (m.getServer().equals("fmovies_io") || m.getServer().equals("mv_movies")){
            Intent i = new Intent(this, MovieDetailFMovies.class);
            i.putExtra("movie", m);
            i.putExtra("is_from_all_server_activity", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("yes_series")){
            Intent i = new Intent(this, SeriesActivityBundle.class);
            i.putExtra("movie", m);
            i.putExtra("is_from_all_server_activity", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }  else if (m.getServer().equals("yes_movies")){
            Intent i = new Intent(this, MovieDetailActivityBundle.class);
            i.putExtra("movie", m);
            i.putExtra("is_from_all_server_activity", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("xseries_new")){
            Intent i = new Intent(this, SeriesActivityXSeries.class);
            i.putExtra("movie", m);
            i.putExtra("is_from_all_server_activity", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("fmovies_series_io")){
            Intent i = new Intent(this, SeriesActivityFmovies.class);
            i.putExtra("movie", m);
            i.putExtra("is_from_all_server_activity", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }  else if (m.getServer().equals("solar_st_series")){
            Intent i = new Intent(this, SeriesActivitySolarST.class);
            i.putExtra("movie", m);
            i.putExtra("is_from_all_server_activity", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            Intent i = new Intent(this, MovieDetailActivity.class);
            i.putExtra("movie", m);
            i.putExtra("is_from_all_server_activity", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * This width is handed to the adapter in onCreate; because it is set at construction, it is
     * available before onCreate runs.
     */
    final int imageWidth = 900;

    /**
     * Downloads the update installer in the background. onPreExecute shows a progress dialog with
     * a cancel button, and doInBackground streams the file to external storage while publishing
     * percentages. onPostExecute then passes the path to showInstallPrompt. Cancelling skips
     * onPostExecute and runs onCancelled instead, which deletes the partial file.
     */
    private class DownloadApkTask extends AsyncTask<String, Integer, String> {
        String versionSuffix = "";
        String storageDir = "";
        String apkPath = "";

        @Override
        protected void onPostExecute(String result) {
            showInstallPrompt(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the activity field so that onProgressUpdate and
            // showInstallPrompt, both on the main thread, can reach it.
            progressDialog = new ProgressDialog(SearchResultsAllServersSeries.this);
            progressDialog.setTitle(getString(R.string.download_up_please_wait_mess));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);

            progressDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // cancel(true) marks the task cancelled and may interrupt the worker
                            // thread; once the background work returns, AsyncTask calls
                            // onCancelled rather than onPostExecute.
                            cancel(true);

                        }
                    }
            );

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            try {
                // Removes the partly written file. If cancellation came before apkPath was set,
                // the path is empty, no such file exists and nothing is deleted.
                File ff = new File(apkPath);
                if (ff.exists()) {
                    ff.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCancelled();

        }

        @Override
        protected String doInBackground(String... Url) {
            try {
                // Url[0] is the installer address passed to execute from the update dialog.
                URL url = new URL(Url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                storageDir = Environment.getExternalStorageDirectory().getPath();
                // The file is written directly under the external storage root, which is why write
                // permission is checked before starting.
                apkPath = storageDir + "/FreeFlixHQ.Update" + versionSuffix.replace(" ", "").replace(".", "") + ".apk";

                // The length comes from the response header and drives the percentage. For
                // example, 512000 of 1024000 bytes gives 50; the product is computed as a long
                // before the cast, so total*100 does not overflow an int.
                int fileLength = connection.getContentLength();

                // The bytes are read from a second stream opened on the URL; the connection above
                // supplies only the length.
                InputStream input = new BufferedInputStream(url.openStream());

                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionSuffix = "." + pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionSuffix = "";
                }
                OutputStream output = new FileOutputStream(apkPath);
                // 1 KB buffer; each chunk publishes progress before it is written.
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress((int) (total * 100 / fileLength));

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // On any failure the partial file is deleted and apkPath is still returned, so
                // showInstallPrompt finds no file and shows the download-error dialog.
                Log.e("Error", e.getMessage());

                e.printStackTrace();
                try {
                    File ff = new File(apkPath);
                    if (ff.exists()) {
                        ff.delete();
                    }
                } catch (Exception eh) {
                    eh.printStackTrace();
                }
            }
            return apkPath;
        }

        /**
         * Runs on the main thread from onPostExecute. It closes the progress dialog, then installs
         * only when a file exists at the returned path.
         */
        protected void showInstallPrompt(String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            File f = new File(result);

            if (f.exists()) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri data = FileProvider.getUriForFile(
                                getBaseContext(), getBaseContext().getApplicationContext().getPackageName() + ".provider", f);

                        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                        promptInstall.setData(data);
                        promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(promptInstall);
                        return;
                    } else {
                        Uri apkUri = Uri.fromFile(f);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    // If no activity handles the install intent or the provider lookup fails, the
                    // message shows where the file was saved so it can be installed by hand.
                    e.printStackTrace();
                    AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsAllServersSeries.this).create();
                    alertDialog.setTitle(getString(R.string.ooppss_label));
                    alertDialog.setIcon(R.drawable.ic_action_error_outline);
                    alertDialog.setMessage(
                            getString(R.string.could_not_system_open_it_go_to_out_mess) + apkPath
                                    + getString(R.string.install_apk_manually_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    try {
                        alertDialog.show();
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }
                }

            } else {
                // A missing file means the download failed and was cleaned up, or no path was ever
                // set.
                AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsAllServersSeries.this).create();
                alertDialog.setTitle(getString(R.string.ooppss_label));
                alertDialog.setIcon(R.drawable.ic_action_error_outline);
                alertDialog.setMessage(getString(R.string.error_download_retry_go_to_freeflixhq_com_to_update_mess));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                try {
                    alertDialog.show();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
        }

        /**
         * Called from onProgressUpdate on the main thread. values[0] is the 0 to 100 percentage
         * from doInBackground, matching the dialog maximum of 100.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }


    }




}
