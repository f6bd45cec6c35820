/*
 * Shows a grid of a series' seasons, fetched from the backend, and opens the right detail or
 * episode screen when one is tapped. onCreate reads the search text, server, poster URL and IMDb
 * id from the launching Intent, sizes the grid to the screen width and calls searchSeasons.
 * searchSeasons sends a Volley request and parses the JSON array into Movie objects. It rewrites
 * each image URL per server, filters by parental control, then fills the list shared with the
 * adapter. openMovie routes a tapped item by its server string, unless a mandatory update is
 * pending, in which case it offers the update instead. DownloadApkTask downloads that update and
 * hands it to the system installer.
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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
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
import ralledex.com.ralledex.listeners.MovieClickListener;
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
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that lists seasons; it receives taps from MovieAdapter through the MovieClickListener
 * callback openMovie.
 */
public class SerieSeasonsActivity extends AppCompatActivity implements MovieClickListener{
    public static final String tag = App.class.getSimpleName();

    /**
     * Backing list shared by reference with the adapter. It is filled by the searchSeasons
     * response and reversed in place by the sort menu item, so changes only show after a
     * notifyDataSetChanged call.
     */
    ArrayList<Movie> movies;
    MovieAdapter adapter;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ImageView posterView;
    Toolbar toolbar;

    AdView adView;

    ProgressDialog progressDialog;
    /**
     * The default is replaced in onCreate by the "server" Intent extra, which becomes null if the
     * extra is absent.
     */
    String server = "4";

    int smallCoverWidth = 100;
    /**
     * Cover width handed to MovieAdapter when it is built, so changing it affects every cell in
     * the grid.
     */
    int coverWidth = 400;

    /**
     * Builds the screen, ads and grid, then starts the season search as the last step, so the
     * adapter and layout manager are in place before any response can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_seasons);

        posterView = (ImageView) findViewById(R.id.poster_back);

        // The ads SDK is initialized with the app id before the banner below can be asked to load.
        MobileAds.initialize(this,getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();

        // With data saver on, the AdView stays in the layout but no ad request is ever sent.
        if(!App.dataSaverEnabled)
            adView.loadAd(adRequest);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The same extra is read again in searchSeasons, so the value stored in this field is not
        // what builds the request URL.
        server = getIntent().getStringExtra("server");
        String imageUrl = getIntent().getStringExtra("img_url");

        // Picasso's fit() waits until the poster view has been measured, so the load can start
        // here before layout. An OutOfMemoryError while decoding only leaves the poster empty.
        try {
            // Trigger the download of the URL asynchronously into the image view.
            Picasso.with(getBaseContext())
                    .load(imageUrl)
                    .fit()
                    .centerCrop()
                    .into(posterView);

        }catch (OutOfMemoryError ee){
            ee.printStackTrace();
        }

        movies = new ArrayList<>();
        // The adapter keeps a reference to the same list object, which is why the response handler
        // can add to movies and then just notify the adapter.
        adapter = new MovieAdapter(getBaseContext(),movies, this, coverWidth,this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        Display display = getWindowManager().getDefaultDisplay();

        //Get display width
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        // Screen width in dp. For example, 1080 px at density 3.0 gives 360 dp.
        float dpWidth  = outMetrics.widthPixels / density;

        //Get number of columns
        int columns = Math.round(dpWidth / 120);

        //If the preference is set we use the bigger cover layout and not the smaller one
        if(App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false))
            columns = Math.round(dpWidth / 180);

        // Column count is dp width / 120, rounded. 360 dp gives 3 columns. With the big-covers
        // preference it is dp width / 180 instead, so 360 dp gives 2 columns.
        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "query" extra serves both as the toolbar title and as the search term passed to
        // searchSeasons.
        String searchText = getIntent().getStringExtra("query");

        getSupportActionBar().setTitle(searchText);

        //The banner is only initialized when data saver is off
        if(!App.dataSaverEnabled) {
            // The banner and interstitial SDK needs its app key set before either ad type is
            // loaded.
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }

        // Runs last, after the adapter, grid and ads are set up.
        searchSeasons(searchText);
    }

    /**
     * Builds the search URL from the query and the "server" extra, queues a GET request, and on
     * success turns each JSON entry into a Movie before refreshing the grid. An empty result or a
     * network error shows a dialog instead.
     */
    void searchSeasons(String query){

        try {
            // If encoding fails, the exception is only printed and the raw query goes into the URL
            // unchanged.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String serverName = getIntent().getStringExtra("server");

        // The server name is appended without encoding. Only the query part was URL-encoded above.
        String url = App.backendServer + "/api_v2/code/main/movie_search_all_seasons_v2.php?server="+serverName+"&q="+query;

        // URLEncoder already turned spaces in the query into "+", so replacing spaces here only
        // affects spaces coming from the backend address or the server name.
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url.replace(" ", "%20"), null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // Each entry is parsed inside its own try block. A missing key or bad
                        // value drops only that entry, and the loop moves on to the next one.
                        for(int i = 0; i < response.length(); i++){
                            try {
                                JSONObject o = response.getJSONObject(i);
                                Movie movie = new Movie();
                                // The server is set before isValid() is called, and entries that
                                // fail the check are skipped without reading any other field.
                                movie.setServer(o.getString("server"));

                                if(movie.isValid()) {

                                    movie.prepare();

                                    // Backslashes and the "(Trailer)" marker are removed. For
                                    // example, "Show\\ (Trailer)" becomes "Show " (the trailing
                                    // space is kept).
                                    movie.setTitle(o.getString("title").replace("\\", "").replace("(Trailer)",""));

                                    movie.setUrl(o.getString("url"));

                                    movie.setCast(o.getString("cast"));

                                    movie.setInfoUrl(o.getString("info_url"));
                                    movie.setImageUrl(o.getString("img_url"));

                                    movie.setId(o.getString("id"));

                                    movie.setQuality(o.getString("quality"));

                                    movie.setRating(o.getString("rating"));

                                    movie.setPlot(o.getString("plot"));
                                    // year and season are written straight into the fields rather
                                    // than through setters.
                                    movie.year = o.getString("year");
                                    movie.season = o.getString("season");
                                    // Every season gets the same IMDb id, taken from the launching
                                    // Intent rather than from the JSON entry.
                                    movie.imdbId = getIntent().getStringExtra("imdb");

                                    try {
                                        // A missing "nsfk" key throws and is caught here, leaving
                                        // the flag at whatever Movie holds by default. Only the
                                        // exact value "1", after trimming, marks the entry as not
                                        // safe for kids.
                                        String nsfk = o.getString("nsfk");
                                        if(nsfk.trim().equals("1"))
                                            movie.setNotSafeForKids(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Each server turns the relative image value from the JSON
                                    // into a full URL. For example, fmovies_io with "abc.jpg"
                                    // becomes imageServer + "/images22/abc.jpg". Branches that set
                                    // a value to itself leave it unchanged, and servers not listed
                                    // keep the raw "img_url".
                                    if(movie.getServer().equals("xmovies_new") || movie.getServer().equals("xseries_new")){
                                        movie.setImageUrl(movie.getImageUrl());
                                    }else  if(movie.getServer().equals("fmovies_io")){
                                        String imageUrl = App.imageServer+"/images22/" + movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }else  if(movie.getServer().equals("fmovies_series_io")){
                                        String imageUrl = App.imageServer+"/images22/" + movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }else  if(movie.getServer().equals("xmovies_series")){
                                        // For xmovies_series the path is built from the id, so the
                                        // JSON image value is ignored. Id "123" gives imageServer
                                        // + "/images_new/series_xmovies/123.jpg".
                                        String imageUrl = App.imageServer+"/images_new/series_xmovies/"+movie.getId()+".jpg";
                                        movie.setImageUrl(imageUrl);
                                    }else  if(movie.getServer().equals("gomovies")){
                                        String imageUrl = App.imageServer+"/images_new/gomovies/"+movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }else  if(movie.getServer().equals("goseries")){
                                        String imageUrl = App.imageServer+"/images_new/goseries/"+movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }else  if(movie.getServer().equals("solar_movies")){
                                        String imageUrl = App.imageServer+"/images_new/solar_movies/"+movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }else  if(movie.getServer().equals("solar_series")){
                                        String imageUrl = App.imageServer+"/images_new/solar_series/"+movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }else  if(movie.getServer().equals("solar_st_movies")){
                                        String imageUrl = App.imageServer+"/images22/" + movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }else  if(movie.getServer().equals("solar_st_series")){
                                        String imageUrl = App.imageServer+"/images22/" + movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }else  if(movie.getServer().equals("yes_movies")){
                                        String imageUrl = App.imageServer+"/images22/" + movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }else  if(movie.getServer().equals("yes_series")){
                                        String imageUrl = App.imageServer+"/images22/" + movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    } else if(movie.getServer().equals("is_movies")){
                                        movie.setImageUrl(movie.getImageUrl());
                                        movie.setCast(movie.getCast());
                                    }else if(movie.getServer().equals("is_series")){
                                        movie.setImageUrl(movie.getImageUrl());
                                        movie.setCast(movie.getCast());
                                    }else if(movie.getServer().equals("mv_movies")){
                                        String imageUrl = App.imageServer+"/images_new/mv_movies/"+movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }else if(movie.getServer().equals("mv_series")){
                                        String imageUrl = App.imageServer+"/images_new/mv_series/"+movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }else if(movie.getServer().equals("se_fmovies") || movie.getServer().equals("se_fseries") ){
                                        //take image url from json not from server
                                        try {
                                            String mu = o.getString("img_url");
                                            String nn = "url=";
                                            String[] mm = mu.split(nn);
                                            String imageUrl = mm[mm.length - 1];

                                            movie.setImageUrl(imageUrl);
                                        }catch (Exception e){ e.printStackTrace();}
                                    }else if(movie.getServer().equals("solar_movies_2")){
                                        String imageUrl = App.imageServer+"/images_new/solar_movies_3/"+movie.getImageUrl();
                                        movie.setImageUrl(imageUrl);
                                    }

                                    // normalize() runs only after the image URL has been
                                    // rewritten, so it sees the final value.
                                    movie.normalize();

                                    // With parental control on, entries flagged not safe for kids
                                    // are left out. With it off, every valid entry is added.
                                    if (!App.getInstance().prefs.getBoolean("parental_control", false)) {
                                        movies.add(movie);
                                    } else {
                                        if (!movie.isNotSafeForKids())
                                            movies.add(movie);
                                    }


                                }

                            } catch (Exception e) {
                                //if a problem with creating JSON object occurs we should still continue this loop, so we catch the exception and continue
                            }
                        }

                        // Zero entries covers both an empty response and one where every entry was
                        // invalid, failed to parse or was filtered out. In every such case the
                        // user is sent back.
                        if (movies.size() == 0) {
                            final AlertDialog alertDialog;
                            alertDialog = new AlertDialog.Builder(SerieSeasonsActivity.this).create();
                            alertDialog.setTitle(getString(R.string.no_result_mess));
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
                            } catch (Exception eee) {
                                eee.printStackTrace();
                            }

                            // This dialog cannot be cancelled, and its dismiss listener also
                            // finishes the activity. So however it closes, the activity ends.
                            alertDialog.setCancelable(false);
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        } else {
                            // Sorting uses Movie's own natural ordering. The adapter is notified
                            // only after sorting, so the grid never shows the unsorted order.
                            Collections.sort(movies);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.invalidate();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This dialog's button finishes the activity. No dismiss listener is set
                        // and it stays cancellable, so closing it with the back key leaves the
                        // activity open with an empty grid.
                        final AlertDialog alertDialog;
                        alertDialog = new AlertDialog.Builder(SerieSeasonsActivity.this).create();
                        alertDialog.setTitle(getString(R.string.error_loading_seasons_mess));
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


                    }
                }
        );

        // Uses the app-wide timeout and allows one retry after the first attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs,1,1.0F));
        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");


    }

    /**
     * Up navigation closes the activity. The sort item reverses the current order in place and
     * scrolls back to the top.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_sort_season:
                // Reversing rather than re-sorting means each tap flips between the sorted order
                // and its opposite.
                Collections.reverse(movies);
                recyclerView.smoothScrollToPosition(0);
                adapter.notifyDataSetChanged();
                break;
        }

        // The event is still passed to the superclass after being handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the sort-season menu that provides the action_sort_season item handled above.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sort_season, menu);

        return true;
    }

    /**
     * Called by the adapter when a season is tapped. It sends the tap to an update prompt or to a
     * screen chosen by the movie's server, and every launch sets "is_from_all_season_activity".
     */
    @Override
    public void openMovie(Movie movie) {

        // An update counts as pending only when the "update" flag is set and the stored update URL
        // is longer than five characters. An empty or very short URL skips the update path
        // entirely.
        if(App.getInstance().prefs.getBoolean("update", false) && App.getInstance().prefs.getString("update_url","").length() > 5) {


            // When the update is mandatory, only the update dialog is shown and the tapped season
            // is not opened. When it is not mandatory, the else branch below routes the tap
            // normally.
            if(App.getInstance().prefs.getBoolean("mandatory_update", false)) {
                final AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(getString(R.string.update_available_label));
                alertDialog.setMessage(getString(R.string.new_update_available_mes) +
                        App.getInstance().prefs.getString("update_message", "") +
                        getString(R.string.make_sure_you_get_it_mess));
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
                                // If storage write permission is denied, the download does not
                                // start on this tap. Permissions are requested with code 1000 and
                                // the user has to tap again.
                                if (ContextCompat.checkSelfPermission(SerieSeasonsActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                    Toast.makeText(getBaseContext(), R.string.grant_permissions_first_mess, Toast.LENGTH_LONG).show();

                                    ActivityCompat.requestPermissions(SerieSeasonsActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            1000);

                                } else {
                                    String apk;
                                    //CHECK IF OTHER ARCHITECTURE APK EXISTS
                                    if(System.getProperty("os.arch").contains("86")) {
                                        apk = App.getInstance().prefs.getString("apk_x86", App.secureKey);
                                        // A value ending in "apk" is downloaded in the background.
                                        // Anything else falls through to the browser check below.
                                        if(apk.endsWith("apk")) {
                                            new DownloadApkTask().execute(apk);
                                            return;
                                        }
                                    }else {
                                        apk = App.getInstance().prefs.getString("apk_url", App.secureKey);
                                        if(apk.endsWith("apk")) {
                                            new DownloadApkTask().execute(apk);
                                            return;
                                        }
                                    }

                                    // A non-APK value that contains "http" is opened as a web link
                                    // with ACTION_VIEW. Otherwise nothing happens.
                                    if(apk.contains("http")){
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(apk));
                                        startActivity(i);
                                    }
                                }
                            }
                        });

                try {
                    alertDialog.show();
                } catch (Exception eee) {
                    try {
                        eee.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                // Screen choice by server string. Servers not listed here open the generic
                // MovieDetailActivity.
                if(movie.getServer().equals("is_movies")){
                    Intent i = new Intent(this, MovieDetailActivityIsStream.class);
                    i.putExtra("movie", movie);
                    i.putExtra("is_from_all_season_activity", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                else if(movie.getServer().equals("is_series") ){
                    //If is from tv schedule we open the episodes activity instead with the selected episode
                    if(movie.getUrl().contains("is_from_tv_schedule")){

                        String season = "";

                        try {
                            String[] sea = movie.getUrl().split("is_from_tv_schedule");

                            if(sea.length > 1) {
                                season = sea[sea.length - 1];
                                season = season.replace("Season", "").replace("season", "").replace("SEASON", "").trim();
                            }

                        }
                        catch (Exception e){e.printStackTrace();
                            movie.setUrl(movie.getUrl().replace("is_from_tv_schedule","").trim());}

                        if(season == null)
                            season = "";

                        movie.setUrl(movie.getUrl().substring(0, movie.getUrl().indexOf("is_from_tv_schedule")).trim());

                        Intent i = new Intent(this, SeriesActivityISStream.class);
                        i.putExtra("movie", movie);
                        i.putExtra("is_from_all_season_activity", true);
                        // Passed as a string. It is empty when nothing follows the marker.
                        i.putExtra("season_index", ""+season);
                        i.putExtra("is_tv_schedule",true);

                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }else {

                        Intent i = new Intent(this, SeriesActivityISStream.class);
                        i.putExtra("movie", movie);
                        i.putExtra("is_from_all_season_activity", true);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
                else if(movie.getServer().equals("fmovies_io") || movie.getServer().equals("mv_movies")){

                    Intent i = new Intent(this, MovieDetailFMovies.class);
                    i.putExtra("movie", movie);
                    i.putExtra("is_from_all_season_activity", true);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                else if(movie.getServer().equals("yes_series") ){

                    Intent i = new Intent(this, SeriesActivityBundle.class);
                    i.putExtra("movie", movie);
                    i.putExtra("is_from_all_season_activity", true);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                else if(movie.getServer().equals("yes_movies") ){

                    Intent i = new Intent(this, MovieDetailActivityBundle.class);
                    i.putExtra("movie", movie);
                    i.putExtra("is_from_all_season_activity", true);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                else if(movie.getServer().equals("xseries_new")){
                    Intent i = new Intent(this, SeriesActivityXSeries.class);
                    i.putExtra("movie", movie);
                    i.putExtra("is_from_all_season_activity", true);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                }
                else if(movie.getServer().equals("fmovies_series_io")){
                    Intent i = new Intent(this, SeriesActivityFmovies.class);
                    i.putExtra("movie", movie);
                    i.putExtra("is_from_all_season_activity", true);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                }
                else if(movie.getServer().equals("solar_st_series")){
                    Intent i = new Intent(this, SeriesActivitySolarST.class);
                    i.putExtra("movie", movie);
                    i.putExtra("is_from_all_season_activity", true);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                }else {
                    // Fallback for every server not matched above, including gomovies,
                    // solar_movies and se_fmovies.
                    Intent i = new Intent(this, MovieDetailActivity.class);
                    i.putExtra("movie", movie);
                    i.putExtra("is_from_all_season_activity", true);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }

        }else{

            // No update is pending. This uses the same routing by server as the non-mandatory
            // branch above.
            if(movie.getServer().equals("is_movies")){
                Intent i = new Intent(this, MovieDetailActivityIsStream.class);
                i.putExtra("movie", movie);
                i.putExtra("is_from_all_season_activity", true);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else if(movie.getServer().equals("is_series") ){
                //If is from tv schedule we open the episodes activity instead with the selected episode
                if(movie.getUrl().contains("is_from_tv_schedule")){

                    String season = "";

                    try {
                        String[] sea = movie.getUrl().split("is_from_tv_schedule");
                        if(sea.length > 1) {
                            season = sea[sea.length - 1];
                            season = season.replace("Season", "").replace("season", "").replace("SEASON", "").trim();
                        }
                    }
                    catch (Exception e){e.printStackTrace();
                        movie.setUrl(movie.getUrl().replace("is_from_tv_schedule","").trim());}

                    if(season == null)
                        season = "";

                    movie.setUrl(movie.getUrl().substring(0, movie.getUrl().indexOf("is_from_tv_schedule")).trim());

                    Intent i = new Intent(this, SeriesActivityISStream.class);
                    i.putExtra("movie", movie);
                    i.putExtra("is_from_all_season_activity", true);
                    i.putExtra("season_index", ""+season);
                    i.putExtra("is_tv_schedule",true);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else {

                    Intent i = new Intent(this, SeriesActivityISStream.class);
                    i.putExtra("movie", movie);
                    i.putExtra("is_from_all_season_activity", true);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
            else if(movie.getServer().equals("fmovies_io") || movie.getServer().equals("mv_movies")){

                Intent i = new Intent(this, MovieDetailFMovies.class);
                i.putExtra("movie", movie);
                i.putExtra("is_from_all_season_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else if(movie.getServer().equals("yes_series") ){

                Intent i = new Intent(this, SeriesActivityBundle.class);
                i.putExtra("movie", movie);
                i.putExtra("is_from_all_season_activity", true);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else if(movie.getServer().equals("yes_movies") ){

                Intent i = new Intent(this, MovieDetailActivityBundle.class);
                i.putExtra("movie", movie);
                i.putExtra("is_from_all_season_activity", true);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else if(movie.getServer().equals("xseries_new")){
                Intent i = new Intent(this, SeriesActivityXSeries.class);
                i.putExtra("movie", movie);
                i.putExtra("is_from_all_season_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else if(movie.getServer().equals("fmovies_series_io") ){
                Intent i = new Intent(this, SeriesActivityFmovies.class);
                i.putExtra("movie", movie);
                i.putExtra("is_from_all_season_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else if(movie.getServer().equals("solar_st_series") ){
                Intent i = new Intent(this, SeriesActivitySolarST.class);
                i.putExtra("movie", movie);
                i.putExtra("is_from_all_season_activity", true);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else {

                Intent i = new Intent(this, MovieDetailActivity.class);
                i.putExtra("movie", movie);
                i.putExtra("is_from_all_season_activity", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }


    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    public void onPause(){

        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Downloads the update APK from the URL passed to execute() to external storage, shows
     * progress in the activity's shared progressDialog, then launches the package installer. The
     * path it returns tells onPostExecute whether a file was written.
     */
    private class DownloadApkTask extends AsyncTask<String,Integer,String>{

        /**
         * Per-run state. apkPath is kept in a field so onCancelled can find and delete a partial
         * file.
         */
        String versionSuffix = "";
        String storageDir = "";
        String apkPath = "";
        String fileName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is stored in the activity field so that onProgressUpdate and
            // onPostExecute can update and dismiss it.
            progressDialog = new ProgressDialog(SerieSeasonsActivity.this);

            progressDialog.setTitle(getString(R.string.download_up_please_wait_mess));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            // Not cancellable by back or outside touch, so the Cancel button is the only way to
            // stop the download.
            progressDialog.setCancelable(false);

            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE,getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    // cancel(true) interrupts the background thread. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the installer is never started.
                    cancel(true);
                }
            });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

        }

        @Override
        protected void onCancelled() {
            try {
                // Removes whatever part of the APK was written before cancelling.
                File file = new File(apkPath);
                if (file.exists())
                    file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... stringUrl) {

            String ret = "";
            try {
                // Only the first URL passed to execute() is used.
                URL url = new URL(stringUrl[0]);

                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                storageDir = Environment.getExternalStorageDirectory().getPath();
                // The file goes in the root of external storage. Spaces and dots are stripped from
                // the suffix part of the name.
                apkPath = storageDir + "/"+"FreeFlixHQ.Update"+ versionSuffix.replace(" ", "").replace(".", "") + ".apk";
                // The return value is set as soon as the path is known, so even a failed download
                // returns it, and onPostExecute decides by whether the file still exists.
                ret = apkPath;
                // Content length from the response headers, used as the denominator for the
                // progress percentage.
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());

                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionSuffix = "."+pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionSuffix = "";
                }

                // Any existing file at this path is overwritten.
                OutputStream output = new FileOutputStream(apkPath);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // The file is read in 1 KB chunks and each chunk reports a percentage. For
                // example, 512000 of 2048000 bytes gives 512000 * 100 / 2048000 = 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e ) {
                // On any failure the partial file is deleted, so onPostExecute finds no file and
                // shows the download-error dialog.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                try {
                    File file = new File(apkPath);
                    if (file.exists())
                        file.delete();
                } catch (Exception eh) {
                    eh.printStackTrace();
                }
            }

            // Empty if the failure came before apkPath was set. new File("") never exists, so that
            // case also ends in the error dialog.
            return ret;
        }

        @Override
        protected void onPostExecute(String apkPath) {
            super.onPostExecute(apkPath);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            File f = new File(apkPath);
            if (f.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {

                        Uri data = FileProvider.getUriForFile(getBaseContext(), getBaseContext().getApplicationContext().getPackageName() + ".provider", f);
                        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                        promptInstall.setData(data);
                        // Grants the installer read access to the content URI. Without this flag
                        // it could not open the file.
                        promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(promptInstall);

                    } catch (Exception e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog;
                        alertDialog = new AlertDialog.Builder(SerieSeasonsActivity.this).create();
                        alertDialog.setTitle(getString(R.string.ooppss_label));
                        alertDialog.setIcon(R.drawable.ic_action_error_outline);
                        // If no activity can handle the install, the user is told the saved path
                        // so they can install the APK by hand.
                        alertDialog.setMessage(getString(R.string.could_not_system_open_it_go_to_out_mess) + apkPath + getString(R.string.install_apk_manually_mess));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it),
                                new DialogInterface.OnClickListener() {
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
                    // pre-nougat devices
                    try {
                        // Before N a plain file URI with the APK MIME type is accepted by the
                        // package installer.
                        Uri apkUri = Uri.fromFile(f);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog;
                        alertDialog = new AlertDialog.Builder(SerieSeasonsActivity.this).create();
                        alertDialog.setTitle(getString(R.string.ooppss_label));
                        alertDialog.setIcon(R.drawable.ic_action_error_outline);
                        alertDialog.setMessage(getString(R.string.could_not_system_open_it_go_to_out_mess) + apkPath + getString(R.string.install_apk_manually_mess));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it),
                                new DialogInterface.OnClickListener() {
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
            } else {
                // Reached when the download failed, was interrupted before writing, or its partial
                // file was deleted.
                final AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(SerieSeasonsActivity.this).create();
                alertDialog.setTitle(getString(R.string.ooppss_label));
                alertDialog.setIcon(R.drawable.ic_action_error_outline);
                alertDialog.setMessage(getString(R.string.error_download_retry_go_to_freeflixhq_com_to_update_mess));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it),
                        new DialogInterface.OnClickListener() {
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

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setProgress(progress[0]);
        }
    }

}
