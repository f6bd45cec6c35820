/*
 * Searches the backend across all movie servers for the query passed in the launching intent,
 * shows the results as a poster grid, and opens a detail screen chosen by server when an item is
 * tapped. onCreate sets up ads, the header poster and the grid, then calls searchMovies. Its
 * Volley callbacks fill the shared movies list, rewrite image URLs per server, and then either
 * refresh the adapter, retry once against the discover endpoint, or show a dialog that closes the
 * screen. The intent extras query, year, server, img_url and discover steer the request, and the
 * discover and year extras are rewritten on the intent so that a retry sees the changed values.
 * onMovieClick first checks stored update preferences; when a mandatory update is pending it
 * offers an APK download through ApkDownloadTask, which writes the file to external storage behind
 * a progress dialog and then hands it to the system installer.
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
import android.widget.TextView;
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
import ralledex.com.ralledex.helpers.SpacingItemDecoration;
import ralledex.com.ralledex.interfaces.MovieClickListener;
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
 * Acts as the MovieClickListener given to MovieAdapter, so taps on grid items come back to
 * onMovieClick.
 */
public class SearchResultsAllServers extends AppCompatActivity implements MovieClickListener {

    /**
     * Log tag built from the simple name of App, not of this activity.
     */
    public static final String TAG = App.class.getSimpleName();

    ProgressBar loadingBar;
    /**
     * Backing list shared with the adapter. The response callback appends to it in place and then
     * notifies the adapter, so it must stay the same instance the adapter was given.
     */
    ArrayList<Movie> movies;
    MovieAdapter adapter;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ImageView posterView;
    AdView adView;
    Toolbar toolbar;
    TextView titleText;

    /**
     * Server id sent with every search. onCreate overwrites it with the "server" extra, which is
     * null when the intent lacks that extra.
     */
    String server = "4";
    int maxResults=100;
    /**
     * Poster width handed to MovieAdapter.
     */
    int posterWidth = 500;

    /**
     * Kept at activity level so the ApkDownloadTask callbacks can reach the dialog created in
     * onPreExecute.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_seasons);


        loadingBar = (ProgressBar) findViewById(R.id.loader);

        posterView = (ImageView) findViewById(R.id.poster_back);
        titleText = (TextView) findViewById(R.id.series_title_text);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adView = (AdView) findViewById(R.id.ad_view);
        // Mobile Ads is initialized on every launch, but a banner request is only sent when data
        // saver is off.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        if (!App.dataSaverEnabled){
            adView.loadAd(adRequest);
        }

        server = getIntent().getStringExtra("server");


        String uu = getIntent().getStringExtra("img_url");
        // Header image from the "img_url" extra, fitted and center-cropped. An OutOfMemoryError
        // while loading it is caught, so the screen still opens without the poster.
        try {
            Picasso.with(getBaseContext()).load(uu).fit().centerCrop().into(posterView);
        }catch (OutOfMemoryError es){
            es.printStackTrace();
        }

        // The second ad SDK, an interstitial plus a banner bound to bannerView, is also loaded
        // only when data saver is off.
        if (!App.dataSaverEnabled){

            //BRIBETRA SDK
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);

            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);

        }

        movies = new ArrayList<>();

        adapter = new MovieAdapter(getBaseContext(), movies, this, posterWidth, this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Column count comes from the screen width in dp divided by 120 dp per column. For
        // example, 1080 px at density 3.0 gives 360 dp and 3 columns; with the big-covers
        // preference the divisor is 180, giving 2 columns.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth/120);
        if (App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false)){
             columns = Math.round(dpWidth/180);
        }

        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);
        // Adds 8 units of spacing around each grid cell through SpacingItemDecoration.
        recyclerView.addItemDecoration(new SpacingItemDecoration(8));
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        String q = getIntent().getStringExtra("query");
        // The raw query doubles as the toolbar title before the search starts.
        getSupportActionBar().setTitle(q);

        // The first search always uses the all-servers endpoint. The discover endpoint is only
        // reached through the fallback in the callbacks below.
        searchMovies(q,false);
    }

    /**
     * Builds the GET URL from the query, the server and the year, queues it on App's Volley queue,
     * and handles the JSON array in the callbacks. The discover flag picks the discover endpoint.
     * q2 keeps the unencoded query, so a fallback call can encode it again from scratch.
     */
    void searchMovies(String q,boolean discover){
        final String q2 = q;

        try {
            // Encodes the query as UTF-8 form data. If the charset is reported unsupported, the
            // query goes out unencoded.
            q= URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Any apostrophe still present in the query is replaced by the marker string ffhq before
        // it is sent.
        q = q.replace("'","ffhq");

        String year = getIntent().getStringExtra("year");
        // An absent or empty year extra, or the literal text "null", is sent as an empty
        // parameter, "&year=".
        if (year == null || year.isEmpty() || year.equals("null"))
            year = "";

        // When discover is requested, the year is dropped and the extra is overwritten with an
        // empty value, so the fallback call also sends no year.
        if (getIntent().getBooleanExtra("discover",false) ==true){
            year = "";
            getIntent().putExtra("year","");
        }
        String url = App.backendServer + "/api_v2/code/main/movie_search_all_servers_v2.php?server="+server+"&q=" + q+"&year="+year;
        if (discover) {
            url = App.backendServer + "/api_v2/code/main/movie_search_discover_v2.php?server=" + server + "&q=" + q+"&year="+year;
        }

        // Any spaces still left in the assembled URL, for example from the server or year values,
        // become %20; q itself is already encoded at this point.
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url.replace(" ","%20"), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Hidden before parsing, so it disappears whether or not any results come
                        // back.
                        loadingBar.setVisibility(View.GONE);

                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject o = response.getJSONObject(i);
                                Movie m = new Movie();

                                // The server is set and prepare() called before the other fields
                                // are filled, and normalize() runs only after the per-server image
                                // rewrite below; keep this order.
                                m.setServer(o.getString("server"));

                                m.prepare();

                                // Removes backslashes and the text "(Trailer)" from the title.
                                m.setTitle(o.getString("title").replace("\\","").replace("(Trailer)",""));
                                m.setUrl(o.getString("url"));
                                m.setCast(o.getString("cast"));
                                m.setInfoUrl(o.getString("info_url"));
                                m.setImageUrl(o.getString("img_url"));
                                m.setId(o.getString("id"));
                                m.setQuality(o.getString("quality"));
                                m.setRating(o.getString("rating"));
                                m.setPlot(o.getString("plot"));
                                // year and season are required: getString throws when a key is
                                // missing, and the outer catch then drops the whole entry.
                                m.year = o.getString("year");
                                m.season = o.getString("season");

                                //Kids safe
                                try {
                                    String nsfk = o.getString("nsfk");
                                    if (nsfk.trim().equals("1")){
                                        m.setNotSafeForKids(true);
                                    }
                                }catch (Exception ee){
                                    ee.printStackTrace();
                                }

                                // Rewrites the image URL by server. Most servers send a bare file
                                // name that is joined under App.imageServer with a folder for that
                                // server, for example gomovies "abc.jpg" becomes imageServer +
                                // "/images_new/gomovies/abc.jpg". The xmovies_new, xseries_new,
                                // is_movies and is_series URLs, and those of unlisted servers,
                                // stay as received.
                                if (m.getServer().equals("xmovies_new") || m.getServer().equals("xseries_new")){
                                    m.setImageUrl(m.getImageUrl());
                                }
                                else if (m.getServer().equals("fmovies_io")){
                                    String im = App.imageServer + "/images22/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }

                                else if (m.getServer().equals("fmovies_series_io")){
                                    String im = App.imageServer + "/images22/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }

                                else if (m.getServer().equals("xmovies_series")){
                                    // xmovies_series ignores the received image and builds the
                                    // path from the id, so id "42" becomes imageServer +
                                    // "/images_new/series_xmovies/42.jpg".
                                    String im = App.imageServer + "/images_new/series_xmovies/"+m.getId()+".jpg";
                                    m.setImageUrl(im);
                                }

                                else if (m.getServer().equals("gomovies")){
                                    String im = App.imageServer + "/images_new/gomovies/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }

                                else if (m.getServer().equals("goseries")){
                                    String im = App.imageServer + "/images_new/goseries/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }
                                else if (m.getServer().equals("solar_movies")){
                                    String im = App.imageServer + "/images_new/solar_movies/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }
                                else if (m.getServer().equals("solar_series")){
                                    String im = App.imageServer + "/images_new/solar_series/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }

                                else if (m.getServer().equals("solar_st_movies")){
                                    String im = App.imageServer + "/images22/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }

                                else if (m.getServer().equals("solar_st_series")){
                                    String im = App.imageServer + "/images22/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }
                                else if (m.getServer().equals("yes_movies")){
                                    String im = App.imageServer + "/images22/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }

                                else if (m.getServer().equals("yes_series")){
                                    String im = App.imageServer + "/images22/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }
                                else if (m.getServer().equals("is_movies")){
                                    m.setImageUrl(m.getImageUrl());
                                    m.setCast(m.getCast());
                                }
                                else if (m.getServer().equals("is_series")){
                                    m.setImageUrl(m.getImageUrl());
                                    m.setCast(m.getCast());
                                }

                                else if (m.getServer().equals("mv_movies")){
                                    String im = App.imageServer + "/images_new/mv_movies/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }

                                else if (m.getServer().equals("mv_series")){
                                    String im = App.imageServer + "/images_new/mv_series/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }

                                else if (m.getServer().equals("se_fmovies") || m.getServer().equals("se_fseries")){
                                    // Takes the part of the raw img_url after the last "url=", so
                                    // "x?url=y.jpg" becomes "y.jpg". Without "url=", the whole
                                    // string is kept.
                                    try {
                                        String mu = o.getString("img_url");
                                        String nn="url=";
                                        String mm[] = mu.split(nn);
                                        String uu = mm[mm.length-1];
                                        m.setImageUrl(uu);
                                    }catch (Exception eee){
                                        eee.printStackTrace();
                                    }
                                }

                                else if (m.getServer().equals("solar_movies_2")){
                                    String im = App.imageServer + "/images_new/solar_movies_3/"+m.getImageUrl();
                                    m.setImageUrl(im);
                                }

                                m.normalize();

                                // With parental_control on, entries flagged not safe for kids are
                                // skipped; otherwise every parsed entry is appended.
                                if (!App.getInstance().prefs.getBoolean("parental_control",false)){
                                    movies.add(m);
                                }else{
                                    if (!m.isNotSafeForKids())
                                        movies.add(m);
                                }

                            }catch (Exception ee){

                            }
                        }

                        // Also reached when every entry was dropped by parsing errors or by
                        // parental control.
                        if (movies.size()==0){

                            if (getIntent().getBooleanExtra("discover",false) ==true){
                                // Clears the discover flag on the intent before retrying, so a
                                // second empty or failed result ends in the dialog instead of
                                // looping. The retry uses the discover endpoint with the original
                                // unencoded query.
                                getIntent().putExtra("discover",false);
                                searchMovies(q2,true);

                            }else{

                                // No-results dialog. Both the OK button and any dismissal finish
                                // the activity.
                                final AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsAllServers.this).create();

                                alertDialog.setTitle(getString(R.string.no_result_mess));
                                alertDialog.setMessage(getString(R.string.go_back_check_query_mess));
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok_label),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                try{
                                    alertDialog.show();
                                }catch (Exception eee){
                                    eee.printStackTrace();
                                }
                                alertDialog.setCancelable(false);

                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        finish();
                                    }
                                });
                            }
                        }else{
                            // The whole data set is reported as changed, because entries were
                            // appended without tracking positions.
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.invalidate();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Mirrors the empty-result path: one retry against the discover endpoint when the
                // flag is set, otherwise a server-error dialog. The loading bar stays visible
                // during the retry.
                if (getIntent().getBooleanExtra("discover",false) ==true){
                    getIntent().putExtra("discover",false);
                    searchMovies(q2,true);
                }else {
                    loadingBar.setVisibility(View.GONE);

                    final AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsAllServers.this).create();

                    alertDialog.setTitle(getString(R.string.server_error_label));
                    alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                    alertDialog.setMessage(getString(R.string.go_back_try_again_change_server_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok_label),
                            new DialogInterface.OnClickListener() {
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

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            finish();
                        }
                    });
                }
            }
        });

        // Each attempt waits App.requestTimeoutMs. One retry is allowed, and the 1.0 backoff
        // multiplier keeps the same timeout for it.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs,
                1,
                1.0f));

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes this screen; the item is still passed to super.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onMovieClick(Movie m) {


        // Mandatory-update gate. When the update flag is set, the stored update_url is longer than
        // five characters, and mandatory_update is set, every tap shows this dialog instead of
        // opening the title; Later only closes the dialog.
        if (App.getInstance().prefs.getBoolean("update",false) && App.getInstance().prefs.getString("update_url","").length()>5 &&
                App.getInstance().prefs.getBoolean("mandatory_update",false)){

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle(getString(R.string.update_available_label));
            alertDialog.setMessage(getString(R.string.new_update_available_mes)+App.getInstance().prefs.getString("update_message", "")+""+getString(R.string.make_sure_you_get_it_mess));

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.later_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.download_update_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            // Without write permission, it asks for read and write storage access
                            // with request code 1000 and stops, so the user has to tap Download
                            // again after granting.
                            if (ContextCompat.checkSelfPermission(SearchResultsAllServers.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                Toast.makeText(getBaseContext(), getString(R.string.grant_permissions_first_mess), Toast.LENGTH_LONG).show();
                                ActivityCompat.requestPermissions(SearchResultsAllServers.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1000);
                            } else {
                                String apk = "";

                                // An os.arch containing "86", such as x86 or x86_64, selects the
                                // apk_x86 preference; otherwise apk_url is used. Both fall back to
                                // App.secureKey when unset.
                                if (System.getProperty("os.arch").contains("86")){
                                    apk = App.getInstance().prefs.getString("apk_x86", App.secureKey);
                                    // Only a value ending in "apk" is downloaded in the app; the
                                    // return skips the browser fallback.
                                    if (apk.endsWith("apk")){
                                        ApkDownloadTask downloadTask = new ApkDownloadTask();
                                        downloadTask.execute( apk);
                                        return;
                                    }
                                }
                                else
                                {
                                    apk = App.getInstance().prefs.getString("apk_url", App.secureKey);
                                    if (apk.endsWith("apk")){
                                        ApkDownloadTask downloadTask = new ApkDownloadTask();
                                        downloadTask.execute( apk);
                                        return;
                                    }
                                }

                                // not a direct apk link: open it in the browser
                                if (apk.contains("http")){
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(apk));
                                    startActivity(i);
                                }
                            }


                        }
                    });

            // An exception from show is only logged, so the tap never crashes the screen.
            try{
                alertDialog.show();
            }catch (Exception eee){
                try{
                    eee.printStackTrace();
                }catch (Exception ee){
                    ee.printStackTrace();
                }
            }

        }else
        {

            // The server id picks the detail activity. Every launch carries the movie and
            // "is_from_all_server_activity" = true, and servers not listed fall through to
            // MovieDetailActivity.
            if (m.getServer().equals("is_movies")){
                Intent i = new Intent(this, MovieDetailActivityIsStream.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else if (m.getServer().equals("hdo_movies")){
                Intent i = new Intent(this, MovieDetailActivityHDO.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else if (m.getServer().equals("is_series")){

                // TV-schedule entries carry the season after the marker in the URL:
                // "abcis_from_tv_scheduleSeason 3" gives season "3" and URL "abc".
                if (m.getUrl().contains("is_from_tv_schedule")){
                    String season = "";
                    try{
                        String sea[] = m.getUrl().split("is_from_tv_schedule");
                        if (sea.length>1){
                            season = sea[sea.length-1].replace("Season","").replace("season","").replace("SEASON","").trim();
                        }
                    }catch (Exception ee){
                        ee.printStackTrace();
                        m.setUrl(m.getUrl().replace("is_from_tv_schedule","").trim());
                    }
                    if (season==null)
                        season = "";
                    // The URL is cut at the marker before it is passed on, so the series screen
                    // never receives the marker text.
                    m.setUrl(m.getUrl().substring(0, m.getUrl().indexOf("is_from_tv_schedule")).trim());

                    Intent i = new Intent(SearchResultsAllServers.this, SeriesActivityISStream.class);
                    i.putExtra("movie", m);
                    i.putExtra("is_from_all_server_activity", true);
                    // The season is sent as a string, "" when nothing follows the marker.
                    i.putExtra("season_index", ""+season);
                    i.putExtra("is_tv_schedule", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else{
                    Intent i = new Intent(this, MovieDetailActivity.class);
                    i.putExtra("movie", m);
                    i.putExtra("is_from_all_server_activity", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }

            }

            else if (m.getServer().equals("fmovies_io") || m.getServer().equals("mv_movies"))
            {
                Intent i = new Intent(this, MovieDetailFMovies.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            else if (
                    m.getServer().equals("xmovies") ||
                            m.getServer().equals("fmovies_series_io") ||
                            m.getServer().equals("xmovies_hot") ||
                            m.getServer().equals("fmovies_series_io_hot") ||
                            m.getServer().equals("gomovies") ||
                            m.getServer().equals("se_fmovies") ||
                            m.getServer().equals("solar_movies_2")
                            )
            {
                Intent i = new Intent(this, MovieDetailActivity.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            else if (
                    m.getServer().equals("xmovies_series") ||
                            m.getServer().equals("goseries") ||
                            m.getServer().equals("solar_series") ||
                            m.getServer().equals("solar_movies") ||
                            m.getServer().equals("se_fseries") ||
                            m.getServer().equals("yes_series")
                            )
            {


                Intent i = new Intent(this, MovieDetailActivity.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }


            else if (m.getServer().equals("yes_movies")){
                Intent i = new Intent(this, MovieDetailActivityBundle.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(i);
            }

            else if (m.getServer().equals("hdo_series")){
                Intent i = new Intent(this, MovieDetailActivity.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            else if (m.getServer().equals("flenix"))
            {
                Intent i = new Intent(this, MovieDetailActivityFlenix.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            else if (m.getServer().equals("solar_st_movies"))
            {
                Intent i = new Intent(this, MovieDetailPageSolarST.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else if (m.getServer().equals("xmovies_new"))
            {
                Intent i = new Intent(this, MovieDetailPageXMovies.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }


            else{

                Intent i = new Intent(this, MovieDetailActivity.class);
                i.putExtra("movie", m);
                i.putExtra("is_from_all_server_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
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
     * Runs the update download. onPreExecute shows the progress dialog on the UI thread,
     * doInBackground calls downloadFile off it, progress values are forwarded to updateProgress,
     * and onPostExecute passes the returned path to showInstallPrompt. A cancelled task goes to
     * onCancelled instead of onPostExecute.
     */
    private class ApkDownloadTask extends AsyncTask<String, Integer, String> {

        String versionSuffix="";
        String storageDir = "";
        /**
         * Set in downloadFile and read by onCancelled and the install-error message, so all of
         * them refer to the same target file.
         */
        String apkPath = "";
        String pendingUrl = "";

        @Override
        protected String doInBackground(String... Url) {
            return  downloadFile(Url);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(SearchResultsAllServers.this);
            progressDialog.setTitle(getString(R.string.download_up_please_wait_mess));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);

            // Despite being the positive button, it dismisses the dialog and cancels the task with
            // interruption.
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.cancel_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cancel(true);
                        }
                    });

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

        }

        @Override
        protected void onCancelled() {

            try {
                // Removes any partially written file left behind by a cancelled download.
                File ff = new File(apkPath);
                if (ff.exists()){
                    ff.delete();
                }
            }catch (Exception eee){
                eee.printStackTrace();
            }

            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(String path) {
            showInstallPrompt(path);
        }

        /**
         * Returns the target path once it has been computed, even if the copy fails later. A
         * failure deletes the partial file, so the exists check in showInstallPrompt tells success
         * from failure. A failure before the path is set returns "".
         */
        protected String  downloadFile(String... Url) {

            int count;
            String ret = "";
            try {
                URL url = new URL(Url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The target file is placed at the root of external storage.
                storageDir = Environment.getExternalStorageDirectory().getPath();
                apkPath = storageDir +"/FreeFlixHQ.Update"+versionSuffix.replace(" ","").replace(".","")+ ".apk" ;

                ret = apkPath;

                // The reported content length is the 100% reference. Progress is
                // total*100/fileLength, so 512 KB of a 2048 KB file reports 25.
                int fileLength=connection.getContentLength();

                // Reads through a second stream from url.openStream; the earlier connection is
                // used here only to read the length.
                InputStream input = new BufferedInputStream(url.openStream());

                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionSuffix= "."+pInfo.versionName ;
                } catch (PackageManager.NameNotFoundException eeee) {
                    eeee.printStackTrace();
                    versionSuffix= "";
                }

                OutputStream output = new FileOutputStream(apkPath);

                // Copies in 1 KB chunks and publishes progress after every chunk.
                byte data[] = new byte[1024];

                long total = 0;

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


                Log.e("Error", e.getMessage());
                e.printStackTrace();

                // Deletes whatever was written before the failure.
                try {
                    File ff = new File(apkPath);
                    if (ff.exists()){
                        ff.delete();
                    }
                }catch (Exception eee){
                    eee.printStackTrace();
                }
            }

            return ret;
        }

        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread and sets the bar to the first value passed in.
            progressDialog.setProgress(progress[0]);
        }

        protected void showInstallPrompt(String s) {
            super.onPostExecute(s);
            try {
                // Dismissed first, so the dialog is gone whichever outcome follows.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            File f = new File(s);

            if (f.exists()) {
                try {

                    // On API 24 and later, the file is shared as a content URI from FileProvider
                    // under the authority "<package>.provider" with a read grant. That authority
                    // has to match a provider declared in the manifest.
                    if (Build.VERSION.SDK_INT >= 24) {

                        Uri apkUri = FileProvider.getUriForFile(getBaseContext(), getBaseContext().getApplicationContext().getPackageName() + ".provider", f);
                        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                        promptInstall.setData(apkUri);
                        promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(promptInstall);

                    } else {

                        // Older releases take a file URI tagged with the APK MIME type, launched
                        // as a new task.
                        Uri apkUri = Uri.fromFile(f);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Shown when the installer can't be launched; the message includes apkPath so
                    // the user can install the file by hand.
                    final AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsAllServers.this).create();

                    alertDialog.setTitle(getString(R.string.ooppss_label));
                    alertDialog.setIcon(R.drawable.ic_action_error_outline);
                    alertDialog.setMessage(getString(R.string.could_not_system_open_it_go_to_out_mess)+apkPath+getString(R.string.install_apk_manually_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

                    try{
                        alertDialog.show();
                    }catch (Exception eee){
                        eee.printStackTrace();
                    }

                }

            } else {
                //alert the user that the download not successful
                final AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsAllServers.this).create();

                alertDialog.setTitle(getString(R.string.ooppss_label));
                alertDialog.setIcon(R.drawable.ic_action_error_outline);
                alertDialog.setMessage(getString(R.string.error_download_retry_go_to_freeflixhq_com_to_update_mess));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                try{
                    alertDialog.show();
                }catch (Exception eee){
                    eee.printStackTrace();
                }


            }
        }
    };

}
