/*
 * Shows the detail screen for the Movie passed in the launching intent under "movie", and hands
 * off to a playback or season screen chosen by the movie's server string. onCreate binds the views
 * and wires the listeners, then starts two Volley requests: loadOmdbDetails fills the metadata,
 * and loadTrailer fetches a trailer id. A successful OMDb reply sets imdbId and posterUrl and
 * chains into loadSimilarMovies. The click handlers read imdbId, posterUrl and trailerId later, so
 * before those replies arrive they see the empty initial values and fall back to the movie's own
 * data. Watch-list and favourite state is kept in App's dbHelper and mirrored both on buttons and
 * on menu icons.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.squareup.picasso.Picasso;
import com.tuyenmonkey.mkloader.MKLoader;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.MovieAdapter;
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.helpers.SpacingItemDecoration;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MovieClickListener so the similar-titles adapter can call openSimilarMovie when a
 * similar title is tapped.
 */
public class MovieDetailActivity extends AppCompatActivity  implements MovieClickListener{


    ImageView smallPoster;
    ImageView bigPoster;
    Button changeServerButton;
    Button imdbButton;
    /**
     * Menu saved in onCreateOptionsMenu; it stays null until the options menu is created, so code
     * that updates menu icons checks for null first.
     */
    Menu menu;
    private AdView adView;


    MovieAdapter similarAdapter;
    RecyclerView similarRecycler;

    Button allSeasonButton;
    Button favoritesButton;
    Button watchLaterButton;
    InterstitialAd interstitialAd;
    Toolbar toolbar;
    RelativeLayout trailerLayout;
    RelativeLayout movieLayout;
    Movie movie;
    MKLoader playProgress;
    MKLoader subProgress;
    TextView pgRating;
    TextView totalSeasons;
    TextView imdbText;
    TextView info;
    TextView cast;
    TextView writers;
    TextView director;
    TextView boxOffice;
    TextView rating;
    TextView production;
    TextView plot;
    TextView quality; TextView movieTitle;
    /**
     * Passed unchanged to the MovieAdapter constructor for the similar-titles list.
     */
    int maxSimilar=22000;
    TextView moreText;
    /**
     * Whether the plot shows up to 60 lines rather than 6; the plot and "more" listeners both flip
     * this one flag.
     */
    boolean expanded=false;
    /**
     * Set in onCreate from the orientation; loadOmdbDetails reads it to choose between the
     * multi-line and the compact info layout.
     */
    boolean isLandscape=false;

    /**
     * Filled only by loadSimilarMovies; the adapter is built around this same list, so entries
     * added to it appear once notifyDataSetChanged is called.
     */
    ArrayList<Movie> similarMovies=new ArrayList<>();
    /**
     * Set only on the series path of loadOmdbDetails.
     */
    String seriesTitle="";

    /**
     * IMDb id from the OMDb reply; it stays empty until that reply arrives, and the IMDb handlers
     * fall back to a title search while it is shorter than three characters.
     */
    String imdbId="";
    /**
     * OMDb poster URL built from imdbId; click handlers copy it onto the movie only once it looks
     * like a URL, so an empty value leaves the movie's own image in place.
     */
    String posterUrl="";
    /**
     * Trailer id returned by the backend; playTrailer does nothing while this is empty.
     */
    String trailerId="";

    int pendingCount=0;
    String tag="TAGG";
    ArrayList<VideoSource> sources=new ArrayList<>();

    String extraUrl="";
    /**
     * Captured from movie.getUrl() in onCreate and sent as the "url" extra for the fmovies_io
     * server.
     */
    String fmoviesUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If inflating the layout throws, the activity shows an install dialog and returns before
        // any view is bound, so none of the listeners below exist in that case.
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_movie_detail);

        }catch (Exception e){
            showCrosswalkDialog();
            e.printStackTrace();
            return;
        }
        // Empties the app-wide video source list each time a detail screen is created.
        App.videoSources.clear();
        imdbButton  = (Button) findViewById(R.id.imdb_but);
        imdbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imdbId is filled asynchronously by loadOmdbDetails, so a tap before the OMDb
                // reply, or after a reply with no id, falls through to the title search.
                if (imdbId!=null && imdbId.length()>2) {
                    String uu = "http://www.imdb.com/title/" + imdbId;
                    // On Android TV the page opens in the in-app WebViewActivity; elsewhere an
                    // ACTION_VIEW intent opens it in an external app.
                    if (App.getInstance().isAndroidTv()) {
                        Intent ii=new Intent(MovieDetailActivity.this,WebViewActivity.class);
                        ii.putExtra("url",uu);
                        startActivity(ii);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                        startActivity(intent);
                    }
                }else{
                    // Uri.encode keeps spaces because of the " " allow list, and replace then
                    // turns them into '+'. For example, "The Thing" becomes "The+Thing", while '&'
                    // is still percent-encoded.
                    String uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    startActivity(intent);
                }

            }
        });

        changeServerButton = (Button) findViewById(R.id.change_server_button_new);

        // Resets the app-wide subtitle flag for this new title.
        App.getInstance().subtitleServed=false;

        // Load an ad into the AdMob banner view.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Under data saver no banner is requested. The BribeTra banner and the interstitial skip
        // loading on the same flag.
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }

        movieTitle=(TextView)findViewById(R.id.movie_title);



        // The "movie" extra is required: the lines below dereference it without a null check.
        movie = (Movie) getIntent().getSerializableExtra("movie");

        movieTitle.setText(movie.getTitle());
        fmoviesUrl = movie.getUrl();

        toolbar= (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // An "is_series" movie keeps its plain title in the action bar; every other server
            // gets " - " and the season appended.
            if (movie.getServer().equalsIgnoreCase("is_series")) {
                getSupportActionBar().setTitle(movie.getTitle());
            } else {
                getSupportActionBar().setTitle(movie.getTitle() + " - " + movie.season);
            }
        }

        // Any non-portrait orientation counts as landscape: the action bar is hidden, and
        // isLandscape switches the OMDb info to its compact form.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            try {
                getSupportActionBar().hide();
            }catch (Exception e){
                e.printStackTrace();
            }
            isLandscape=true;
        }else{
            isLandscape=false;
        }


        watchLaterButton = (Button) findViewById(R.id.watch_later_but);
        favoritesButton = (Button) findViewById(R.id.add_favorites);


        pgRating=(TextView)findViewById(R.id.pg_rating);
        totalSeasons=(TextView)findViewById(R.id.total_seasons);
        imdbText=(TextView)findViewById(R.id.imdb_text);
        allSeasonButton=(Button)findViewById(R.id.all_season_button_new_1);
        playProgress=(MKLoader)findViewById(R.id.progress_play);
        subProgress=(MKLoader)findViewById(R.id.progress_sub);
        bigPoster=(ImageView)findViewById(R.id.big_poster);
        trailerLayout=(RelativeLayout)findViewById(R.id.trailer_lin);
        movieLayout=(RelativeLayout)findViewById(R.id.movie_lin);
        info=(TextView)findViewById(R.id.info);
        writers=(TextView)findViewById(R.id.writers);
        director=(TextView)findViewById(R.id.director);
        boxOffice=(TextView)findViewById(R.id.box_office);
        rating=(TextView)findViewById(R.id.rating);
        cast=(TextView)findViewById(R.id.cast);
        quality=(TextView)findViewById(R.id.quality);
        production=(TextView)findViewById(R.id.prodution);
        plot=(TextView)findViewById(R.id.plot);
        moreText=(TextView)findViewById(R.id.more_text);



        if (!App.dataSaverEnabled) {
            // Registers the app key and starts loading both the interstitial and the banner from
            // this SDK, skipped under data saver like the AdMob ads.
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }

        similarRecycler=(RecyclerView)findViewById(R.id.recyclerview_similar);
        // The adapter gets this activity both as its context-bound owner and as its
        // MovieClickListener; it is attached to the recycler only after similar titles arrive.
        similarAdapter=new MovieAdapter(getBaseContext(),similarMovies,this,maxSimilar,this);
        // Horizontal, reversed layout with stackFromEnd, so items are laid out starting from the
        // end of the row.
        LinearLayoutManager lm=new LinearLayoutManager(MovieDetailActivity.this, LinearLayoutManager.HORIZONTAL, true);
        lm.setStackFromEnd(true);

        similarRecycler.setLayoutManager(lm);

        // Loads the bundled bold font asset once and applies it to the detail text views below.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");


        imdbText.setTypeface(custom_font);
        totalSeasons.setTypeface(custom_font);
        info.setTypeface(custom_font);
        writers.setTypeface(custom_font);
        director.setTypeface(custom_font);
        boxOffice.setTypeface(custom_font);
        try {
            rating.setTypeface(custom_font);
        }catch (Exception e){
            e.printStackTrace();
        }

        cast.setTypeface(custom_font);
        production.setTypeface(custom_font);
        plot.setTypeface(custom_font);



        // The change-server button appears only for series, and a caller can suppress it by
        // sending any "hide_button_all_season" extra.
        if (movie.isSeries() && getIntent().getStringExtra("hide_button_all_season")==null) {
            changeServerButton.setVisibility(View.VISIBLE);

        }else{
            changeServerButton.setVisibility(View.GONE);
        }



        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "is_series" movies pick a season in a dialog here; every other series server
                // goes to SerieSeasonsActivity with the title and server.
                if (movie.getServer().equals("is_series")){
                    int seasons=10;

                    try {
                        // The season count comes from the cast field plus two. For example, "5"
                        // gives 7 entries, Season 1 to Season 7; a non-numeric value keeps the
                        // default of 10.
                        seasons = Integer.parseInt(movie.getCast()) + 2;
                    }catch (NumberFormatException e ){
                        e.printStackTrace();
                    }

                    final CharSequence[] photo = new CharSequence[seasons];

                    for (int i=0;i<seasons;i++){
                        photo[i]="Season "+(i+1);
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(MovieDetailActivity.this);
                    alert.setTitle(R.string.select_season_label); //set the title
                    // A checked item of -1 means nothing is preselected; tapping an entry launches
                    // the season screen at once.
                    alert.setSingleChoiceItems(photo, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {




                            Intent i = new Intent(MovieDetailActivity.this, SeriesActivityISStream.class);


                            // which is 0-based, so the first entry becomes season "1" both in the
                            // extra and in movie.season.
                            int indd=which+1;

                            i.putExtra("season_index",""+(indd));
                            movie.season=""+indd;
                            i.putExtra("movie",movie);

                            // The OMDb poster replaces the image only when it looks like a URL:
                            // longer than 5 characters and containing "http". Before the OMDb
                            // reply, posterUrl is empty and the movie's own image is sent.
                            if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http")) {
                                movie.setImageUrl(posterUrl);
                            }
                            i.putExtra("img_url",movie.getImageUrl());
                            startActivity(i);

                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }else {

                    Intent i = new Intent(MovieDetailActivity.this, SerieSeasonsActivity.class);
                    i.putExtra("query", movie.getTitle());
                    i.putExtra("server", movie.getServer());
                    // the IMDb id OMDb gave, which the seasons' episode screens hand to episode info
                    i.putExtra("imdb", imdbId);
                    // Here the same poster swap is also skipped for one hard-coded title, matching
                    // the exclusion in loadOmdbDetails.
                    if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http") && !movie.getTitle().equalsIgnoreCase("Friends")) {
                        movie.setImageUrl(posterUrl);
                    }
                    i.putExtra("img_url",movie.getImageUrl());
                    startActivity(i);
                }
            }
        });

        watchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Adds the movie to the watch list only if it is absent; this button never removes
                // it, and it is disabled after adding.
                if (!App.getInstance().dbHelper.isInWatchList(movie)) {

                    App.getInstance().dbHelper.addToWatchList(movie);
                    final Snackbar snackbar1 = Snackbar.make(findViewById(R.id.main_view), getString(R.string.added_watchlist_lab), Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                    watchLaterButton.setEnabled(false);
                }

            }
        });


        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles favourite state: the label and the database change together, and the
                // snackbar reports which way it went.
                if (!App.getInstance().dbHelper.isInFavorites(movie)) {
                    favoritesButton.setText(getString(R.string.favorited_label));
                    App.getInstance().dbHelper.addFavorite(movie);
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.added_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();

                } else {
                    favoritesButton.setText(R.string.add_fav_label);
                    App.getInstance().dbHelper.removeFavorite(movie);
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.removed_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }

            }
        });


        allSeasonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first tap only shows the notice dialog and stores the shown flag; every
                // later tap reports the movie through App.reportMovie.
                if (!App.getInstance().prefs.getBoolean("nsfk_notification_dialog_shown", false)) {
                    // Also writes a second preference key to false on this first tap.
                    App.getInstance().prefs.edit().putBoolean("fist_time_clear_not1", false).apply();


                    AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailActivity.this).create();
                    // Not cancelable, so the only way to close it is the "got it" button.
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getString(R.string.nsfk_not_title));
                    alertDialog.setIcon(R.drawable.ic_action_live_help);

                    alertDialog.setMessage(getString(R.string.message_flag_nsfk));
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

                    // The flag is written even if show() throws, so the notice is attempted at
                    // most once per install's preferences.
                    App.getInstance().prefs.edit().putBoolean("nsfk_notification_dialog_shown", true).apply();
                }else{
                    App.getInstance().reportMovie(movie);
                }

            }
        });


        // For "is_series", the change-server button is shown and relabelled as a season picker,
        // whatever the hide extra said earlier.
        if (movie.getServer().equals("is_series")){
            movieLayout.setVisibility(View.GONE);
            changeServerButton.setVisibility(View.VISIBLE);
            changeServerButton.setText(R.string.pick_season_label);

        }

        movieLayout.setVisibility(View.VISIBLE);
        playProgress.setVisibility(View.GONE);

        // The "more" label and the plot itself toggle the same expanded state, switching between 6
        // and 60 visible lines.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expanded=!expanded;
                if (expanded){
                    plot.setMaxLines(60);
                    moreText.setText("less");
                }else{
                    plot.setMaxLines(6);
                    moreText.setText("more");
                }
            }
        });

        plot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expanded=!expanded;
                if (expanded){
                    plot.setMaxLines(60);
                    moreText.setText("less");
                }else{
                    plot.setMaxLines(6);
                    moreText.setText("more");
                }
            }
        });


        smallPoster=(ImageView)findViewById(R.id.image_small);


        // A null rating throws inside the try, so the rating is left unset and "HD" is never
        // written to the quality view.
        try {
            // Trims the rating and inserts a colon after each "IMDb", so "IMDb 7.5" shows as
            // "IMDb: 7.5".
            rating.setText(movie.getRating().trim().replace("IMDb","IMDb:"));
            quality.setText("HD");
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // An out-of-memory error while loading the small poster is caught, leaving the
            // placeholder in place.
            Picasso.with(MovieDetailActivity.this)
                    .load(movie.getImageUrl())
                    .fit()
                    .placeholder(R.drawable.no_cover)
                    .centerCrop()
                    .into(smallPoster);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }


        // Both requests run in parallel and their replies can arrive in either order; neither
        // depends on the other.
        loadOmdbDetails();
        loadTrailer();


        trailerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the trailer locks the movie layout for 2000 ms, so a play tap made
                // during that window is ignored.
                movieLayout.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        movieLayout.setEnabled(true);
                    }
                },2000);

                playTrailer();

            }
        });

        movieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // With the "parental_control" preference on, a movie flagged not safe for kids
                // shows a toast and opens nothing.
                if (movie.isNotSafeForKids() && App.getInstance().prefs.getBoolean("parental_control", false)) {

                    Toast.makeText(getBaseContext(), R.string.parental_control_active_content_resctr_lab, Toast.LENGTH_LONG).show();

                } else {

                    // The watch-later button is disabled because this tap adds the movie to the
                    // watch list below.
                    watchLaterButton.setEnabled(false);

                    movieLayout.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            movieLayout.setEnabled(true);
                        }
                    }, 2000);

                    try {
                        // The big poster is set only when posterUrl is longer than 10 characters,
                        // so it is skipped before the OMDb reply; database errors here are logged
                        // and do not stop the launch.
                        if (posterUrl!=null && posterUrl.length() > 10 && !movie.getTitle().equalsIgnoreCase("Friends")) {
                            movie.setBigPosterUrl(posterUrl);
                        }
                        App.getInstance().dbHelper.addToWatchList(movie);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Dispatches on the exact, case-sensitive server string. A value that matches
                    // no branch launches nothing, though the watch-list add above has already
                    // happened.
                    if (movie.getServer().equals("solar_st_series")){

                        Intent i=new Intent(MovieDetailActivity.this,SeriesActivitySolarST.class);
                        if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http") && !movie.getTitle().equalsIgnoreCase("Friends")) {
                            movie.setImageUrl(posterUrl);
                        }
                        i.putExtra("movie",movie);
                        i.putExtra("title",movie.getTitle());
                        startActivity(i);

                    }else if (movie.getServer().equals("is_movies")){

                        Intent i=new Intent(MovieDetailActivity.this, MovieDetailActivityIsStream.class);
                        if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http") && !movie.getTitle().equalsIgnoreCase("Friends")) {
                            movie.setImageUrl(posterUrl);
                        }
                        i.putExtra("movie",movie);
                        i.putExtra("title",movie.getTitle());
                        startActivity(i);

                    }else if (movie.getServer().equals("yes_series")){

                        Intent i=new Intent(MovieDetailActivity.this, SeriesActivityBundle.class);
                        if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http") && !movie.getTitle().equalsIgnoreCase("Friends")) {
                            movie.setImageUrl(posterUrl);
                        }
                        i.putExtra("movie",movie);
                        startActivity(i);

                    }else if (movie.getServer().equals("hdo_series")){

                        Intent i=new Intent(MovieDetailActivity.this,SeriesActivityHDO.class);
                        if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http") && !movie.getTitle().equalsIgnoreCase("Friends")) {
                            movie.setImageUrl(posterUrl);
                        }
                        i.putExtra("movie",movie);
                        startActivity(i);

                    }else if (movie.getServer().equals("hdo_movies")){

                        Intent i=new Intent(MovieDetailActivity.this, MovieDetailActivityHDO.class);
                        if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http") && !movie.getTitle().equalsIgnoreCase("Friends")) {
                            movie.setImageUrl(posterUrl);
                        }
                        i.putExtra("movie",movie);
                        i.putExtra("title",movie.getTitle());
                        startActivity(i);

                    }else if (movie.getServer().equals("xseries_new")){

                        Intent i=new Intent(MovieDetailActivity.this, SeriesActivityXSeries.class);
                        if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http") && !movie.getTitle().equalsIgnoreCase("Friends")) {
                            movie.setImageUrl(posterUrl);
                        }
                        i.putExtra("movie",movie);
                        startActivity(i);

                    }else if (movie.getServer().equals("goseries")){

                        Intent i=new Intent(MovieDetailActivity.this,GoSeriesActivity.class);
                        if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http") && !movie.getTitle().equalsIgnoreCase("Friends")) {
                            movie.setImageUrl(posterUrl);
                        }
                        i.putExtra("movie",movie);
                        startActivity(i);

                    }else if (movie.getServer().equals("solar_series")){

                        Intent i=new Intent(MovieDetailActivity.this,SeriesActivitySolar.class);
                        if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http") && !movie.getTitle().equalsIgnoreCase("Friends")) {
                            movie.setImageUrl(posterUrl);
                        }
                        i.putExtra("movie",movie);
                        startActivity(i);

                    }else if (movie.getServer().equals("gomovies") || movie.getServer().equals("solar_movies") || movie.getServer().equals("yes_movies")){

                        // The three movie servers listed here share MovieDetailActivityBundle. It
                        // gets the URL, titles, image and posterUrl as separate extras, with
                        // episode 1.
                        Intent i=new Intent(MovieDetailActivity.this,MovieDetailActivityBundle.class);
                        i.putExtra("url", movie.getUrl());
                        i.putExtra("movie",movie);
                        i.putExtra("episode_number",1);
                        i.putExtra("title",movie.getTitle());
                        i.putExtra("title_simple",movie.getTitle());
                        i.putExtra("img_url",movie.getImageUrl());
                        i.putExtra("movie_url",movie.getUrl());
                        i.putExtra("BIG_POSTER_URL",posterUrl);
                        startActivity(i);

                    }else if (movie.getServer().equals("fmovies_io")){

                        // fmovies_io plays in WebPlayerActivity using the URL captured at
                        // creation, not the value re-read from the movie.
                        Intent i=new Intent(MovieDetailActivity.this,WebPlayerActivity.class);
                        i.putExtra("url", fmoviesUrl);
                        i.putExtra("title", movie.getTitle());
                        i.putExtra("movie",movie);
                        i.putExtra("episode_number",1);
                        i.putExtra("title_simple", movie.getTitle());
                        i.putExtra("img_url", movie.getImageUrl());
                        i.putExtra("movie_url", movie.getUrl());
                        i.putExtra("BIG_POSTER_URL", posterUrl);
                        startActivity(i);

                    }else if (movie.getServer().equals("fmovies_series_io")){

                        Intent i=new Intent(MovieDetailActivity.this,SeriesActivityFmovies.class);
                        // Unlike most branches above, the two branches from here swap in the OMDb
                        // poster without the hard-coded title exclusion.
                        if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http")) {
                            movie.setImageUrl(posterUrl);
                        }
                        i.putExtra("movie",movie);
                        startActivity(i);

                    }else if (movie.getServer().equals("xmovies_series")){

                        Intent i=new Intent(MovieDetailActivity.this,XMoviesSeriesActivity.class);
                        if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http")) {
                            movie.setImageUrl(posterUrl);
                        }
                        i.putExtra("movie",movie);
                        startActivity(i);

                    }else if (movie.getServer().equals("xmovies") || movie.getServer().equals("solar_st_movies")){

                        // These two movie servers open PlayerActivitySeriesSolarST with the same
                        // extra set as the bundle branch.
                        Intent i=new Intent(MovieDetailActivity.this,PlayerActivitySeriesSolarST.class);
                        i.putExtra("url", movie.getUrl());
                        i.putExtra("title", movie.getTitle());
                        i.putExtra("img_url",movie.getImageUrl());
                        i.putExtra("title_simple", movie.getTitle());
                        i.putExtra("BIG_POSTER_URL",posterUrl);
                        i.putExtra("movie", movie);
                        i.putExtra("episode_number", 1);
                        i.putExtra("movie_url", movie.getUrl());
                        startActivity(i);

                    } else if (movie.getServer().equals("series123")) {

                        // series123 opens SeriesActivitySolarST with the full extra set, unlike
                        // solar_st_series, which sends only movie and title.
                        Intent i = new Intent(MovieDetailActivity.this, SeriesActivitySolarST.class);
                        i.putExtra("url", movie.getUrl());
                        i.putExtra("title", movie.getTitle());
                        i.putExtra("img_url",movie.getImageUrl());
                        i.putExtra("title_simple", movie.getTitle());
                        i.putExtra("BIG_POSTER_URL", posterUrl);
                        i.putExtra("movie", movie);
                        i.putExtra("episode_number", 1);
                        i.putExtra("movie_url", movie.getUrl());
                        startActivity(i);
                    }else if (movie.getServer().equals("is_series")){

                        int seasons=10;

                        try {
                            // Same season count rule as the change-server handler: cast plus two,
                            // or 10 if the cast is not a number.
                            seasons = Integer.parseInt(movie.getCast()) + 2;
                        }catch (NumberFormatException e ){
                            e.printStackTrace();
                        }

                        final CharSequence[] photo = new CharSequence[seasons ];

                        for (int i=0;i<seasons ;i++){
                            photo[i]="Season "+(i+1);
                        }

                        AlertDialog.Builder alert = new AlertDialog.Builder(MovieDetailActivity.this);
                        alert.setTitle(getString(R.string.select_season_label)); //set the title
                        alert.setSingleChoiceItems(photo, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Here the dialog is dismissed before the season screen starts;
                                // the change-server version dismisses after startActivity.
                                dialog.dismiss();
                                Intent i = new Intent(MovieDetailActivity.this, SeriesActivityISStream.class);
                                int indd=which+1;
                                i.putExtra("season_index",""+indd);
                                movie.season=""+indd;
                                i.putExtra("movie",movie);

                                if (posterUrl!=null && posterUrl.length() > 5 && posterUrl.contains("http")) {
                                    movie.setImageUrl(posterUrl);
                                }
                                i.putExtra("img_url",movie.getImageUrl());
                                startActivity(i);
                            }
                        });
                        alert.show();
                    }

                }
            }
        });




        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        // Reloads after every close, so a fresh interstitial is ready for the next onResume.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        loadInterstitialAd();

        // Runs 500 ms after creation to mark the favourite and watch-list state. Menu icons are
        // updated only if the options menu exists by then; otherwise just the buttons change.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
           try {

               // Each lookup has its own try, so a failure in the favourites check still lets the
               // watch-list check run.
               if (App.getInstance().dbHelper.isInFavorites(movie)) {

                   favoritesButton.setText(getString(R.string.favorited_label));

                   if (menu!=null) {
                       menu.findItem(R.id.action_fav).setIcon(R.drawable.ic_action_favorite);
                   }

               }
           }catch (Exception e ){
               e.printStackTrace();
           }
                try {

                    if (App.getInstance().dbHelper.isInWatchList(movie)) {
                        watchLaterButton.setEnabled(false);
                        if (menu!=null) {
                            menu.findItem(R.id.action_watch).setIcon(R.drawable.ic_action_watch_later);
                        }
                    }
                }catch (Exception e ){
                    e.printStackTrace();
                }
            }
        },500);

        // Screens opened from discover or from a similar title hide the play layout and turn the
        // change-server button into a search across all servers. Its new listener replaces the one
        // set above.
        if (getIntent().getBooleanExtra("is_from_discover",false)){
            movieLayout.setVisibility(View.GONE);
            changeServerButton.setVisibility(View.VISIBLE);
            changeServerButton.setText(R.string.pick_server_label);
            changeServerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(MovieDetailActivity.this, SearchResultsAllServers.class);
                    i.putExtra("query", movie.getTitle());
                    i.putExtra("img_url", movie.getImageUrl());
                    i.putExtra("server", "");
                    i.putExtra("discover",true);
                    // Passes the year so the cross-server search can narrow results for titles
                    // that share a name.
                    i.putExtra("year", movie.year);

                    startActivity(i);
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.movie_detail_menu, menu);

        // Stored so the delayed state check and later code can change the favourite and watch
        // icons.
        this.menu=menu;

        try {
            // A failure setting up the cast route button is logged and the menu is still shown.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        }catch (Exception e) {
            e.printStackTrace();
        }


        return true;
    }




    /**
     * Queries OMDb by title: series use type=series with no year, while movies add the year and
     * the tomatoes flag. The reply fills the detail views, sets imdbId and posterUrl, and starts
     * the similar-titles and subtitle lookups.
     */
    void loadOmdbDetails(){

        String url = "";
        String ori=movie.getTitle();

        if (movie.isSeries()){
           ori=movie.getTitle();
           url = "http://www.omdbapi.com/?t=" + Uri.encode(ori, " ").replace(" ", "+") +  "&plot=short&r=json&apikey=YOUR_OMDB_API_KEY&type=series";
           // seriesTitle is recorded only on this branch, so it stays empty for movies.
           seriesTitle=ori;
        }else{
           url = "http://www.omdbapi.com/?t=" + Uri.encode(ori, " ").replace(" ", "+") + "&y=" + movie.year + "&plot=short&r=json&tomatoes=true&apikey=YOUR_OMDB_API_KEY";
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject o) {


                        // A very short response means nothing was found; fall back to the local data
                        if (o.toString().length()<100){

                            // Fallback path: shows the movie's own plot, cast and image as the big
                            // poster.
                            try {

                                plot.setText(movie.getPlot());
                                cast.setText(movie.getCast());

                                try{

                                    Picasso.with(MovieDetailActivity.this)
                                            .load(movie.getImageUrl())
                                            .fit()
                                            .centerCrop()
                                            .into(bigPoster);

                                }catch (OutOfMemoryError e){
                                    e.printStackTrace();
                                }


                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }else{

                            // The year is cleared on the movie as soon as a full reply arrives,
                            // before any fields are read.
                            movie.year="";
                            String plo="";
                            try {

                                try {

                                    // Plot and Actors are read in their own try blocks, so a
                                    // missing one does not abort the rest.
                                    plo = o.getString("Plot");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    plot.setText(movie.getPlot());
                                }

                                String actor="";

                                try {

                                    actor = o.getString("Actors");



                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    cast.setText(movie.getCast());
                                }



                                // These keys are read without their own catch: a missing one
                                // throws to the outer catch, skipping every view update and the
                                // poster load below.
                                String date = o.getString("Released");
                                String duration = o.getString("Runtime");
                                String genre = o.getString("Genre");
                                String rated = o.getString("Rated");
                                String direct = o.getString("Director");
                                String write = o.getString("Writer");
                                o.getString("Poster");


                                String id = o.getString("imdbID");
                                try {

                                    // A missing imdbRating shows "N/A"; otherwise the rating is
                                    // followed by " | " to join the next field.
                                    String imdbRating = o.getString("imdbRating");

                                    imdbText.setText(imdbRating+" | ");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    imdbText.setText("N/A");
                                }

                                // Stored before the check below so the IMDb handlers and the
                                // subtitle search can use it.
                                imdbId=id;

                                // A non-empty id starts the similar-titles request and is copied
                                // onto the movie; an empty id shows a toast and closes the screen.
                                if (id!=null && id.length()>0) {
                                    loadSimilarMovies(id);

                                    movie.imdbId=imdbId;
                                }else{
                                    Toast.makeText(getBaseContext(),"Episode info Not available",Toast.LENGTH_SHORT).show();
                                    finish();

                                }
                                // The poster is requested from OMDb's image endpoint by IMDb id
                                // with a height of 600.
                                posterUrl = "http://img.omdbapi.com/?i=" + id + "&apikey=YOUR_OMDB_API_KEY&h=600";

                                // For this one title the movie's own image is kept instead of the
                                // OMDb poster.
                                if (movie.getTitle().equalsIgnoreCase("Friends")){
                                    posterUrl=movie.getImageUrl();
                                }

                                String prod="N/A";
                                String box_off="N/A";

                                // Series show the total season count, or hide that view if the key
                                // is missing. Movies read Production and BoxOffice, and if either
                                // is missing both fall back to "N/A".
                                if (movie.isSeries()){
                                    try {
                                        String totalSeason = o.getString("totalSeasons");
                                        totalSeasons.setText("Total Seasons: "+totalSeason);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                        totalSeasons.setVisibility(View.GONE);
                                    }
                                }else{

                                    try {
                                        prod = o.getString("Production");
                                        box_off = o.getString("BoxOffice");
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                        prod="N/A";
                                        box_off="N/A";
                                    }

                                }


                                // Portrait lists release date, duration, genre and rating on
                                // separate lines; landscape joins them with " | " and puts the
                                // rating in its own view.
                                if (!isLandscape) {

                                    String inf="";

                                    inf = "Release date: " + date + "\nDuration: " + duration + "\nGenre: " + genre + "\nRated: " + rated;
                                    info.setText(inf);

                                }else{

                                    String tmp_date=date;
                                    try {
                                        // Keeps only the last space-separated token of a release
                                        // date longer than 5 characters. For example, a three-word
                                        // date keeps its third word; on any error the full date is
                                        // restored.
                                        if (date != null && date.length() > 5 && date.contains(" ")) {
                                            String[] vals = date.split(" ");
                                            int ll = vals.length;
                                            date = vals[ll - 1];
                                        }
                                    }catch (Exception e ){
                                        e.printStackTrace();
                                        date=tmp_date;
                                    }
                                    String inf="";

                                    inf = date + " | " + duration + " | " + genre+"  ";
                                    info.setText(inf);
                                    pgRating.setText(rated);
                                }

                                movie.setId(id);
                                production.setText(prod);
                                director.setText(direct);
                                writers.setText(write);
                                boxOffice.setText(box_off);

                                plot.setText(plo);
                                cast.setText(actor);


                                Picasso.with(MovieDetailActivity.this)
                                        .load(posterUrl)
                                        .fit()
                                        .centerCrop()
                                        .into(bigPoster);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // Subtitles are searched only for movies and only while the "captions"
                            // preference, default true, is on. The IMDb id is used when it has
                            // more than two characters.
                            if (App.getInstance().prefs.getBoolean("captions",true) && !movie.isSeries()) {

                                if (imdbId!=null && imdbId.length()>2) {
                                    App.getInstance().searchSubtitlesForMovie(movie, imdbId, movie.getTitle());
                                }else{
                                    App.getInstance().searchSubtitlesForMovie(movie, seriesTitle, movie.getTitle());
                                }

                            }

                        }



                    }
                },
                new Response.ErrorListener() {
                    // On a network or parse error, the screen falls back to the movie's own plot,
                    // cast and image.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try{
                            plot.setText(movie.getPlot());
                            cast.setText(movie.getCast());

                            Picasso.with(MovieDetailActivity.this)
                                    .load(movie.getImageUrl())
                                    .fit()
                                    .centerCrop()
                                    .into(bigPoster);


                        }catch (OutOfMemoryError e){
                            e.printStackTrace();
                        }

                    }
                }
        );

        // Queued under the "MOVIES_SEARCH" tag, which loadTrailer also uses.
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void playTrailer(){

        // No trailer id, either before the backend reply or after a failed one, means the tap does
        // nothing.
        if (trailerId!=null && trailerId.length()!=0){
            try {
                Intent i = new Intent(MovieDetailActivity.this, YouTubePlayerActivity.class);
                i.putExtra("id", trailerId);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                // If the player cannot start, the snackbar is anchored on the activity_player view
                // id.
                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_player), R.string.cannot_be_played_on_device_yt_lab, Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }

    }

    void loadTrailer(){

        // Asks the backend for a trailer using the encoded title with "+trailer" appended. For
        // example, "Up" becomes q=Up+trailer.
        String url=App.backendServer+"/tools/get_trailer.php?q="+Uri.encode(movie.getTitle(), " ").replace(" ","+")+"+trailer";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The whole response body, trimmed, is taken as the trailer id; errors
                            // leave trailerId unchanged.
                            trailerId=response.trim();

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_SEARCH");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){

            case android.R.id.home:
                finish();
                break;

            // Same IMDb link logic as the button, but it always uses ACTION_VIEW, even on Android
            // TV.
            case R.id.action_imdb:

                if (imdbId!=null && imdbId.length()>2) {
                    String uu = "http://www.imdb.com/title/" + imdbId;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    startActivity(intent);
                }else{
                    String uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    startActivity(intent);
                }
                break;

            case R.id.action_watch:

                // Mirrors the watch-later button: it only adds, swaps the icon and disables the
                // button.
                if (!App.getInstance().dbHelper.isInWatchList(movie)) {
                    item.setIcon(R.drawable.ic_action_watch_later);
                    App.getInstance().dbHelper.addToWatchList(movie);
                    final Snackbar snackbar1 = Snackbar.make(findViewById(R.id.main_view), getString(R.string.added_watchlist_lab), Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                    watchLaterButton.setEnabled(false);
                }

                break;

            case R.id.action_fav:
                // Mirrors the favourites button but swaps the menu icon instead of the button
                // label.
                if (!App.getInstance().dbHelper.isInFavorites(movie)) {
                    item.setIcon(R.drawable.ic_action_favorite);
                    App.getInstance().dbHelper.addFavorite(movie);
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.added_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    item.setIcon(R.drawable.love);
                    App.getInstance().dbHelper.removeFavorite(movie);
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.removed_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onResume() {
        // Shows a loaded interstitial only when the random draw equals 1. For example, with
        // App.threadPoolSize at 4 the draw is 0 to 3, so about one resume in four shows it.
        Random r = new Random();
        int i1 = r.nextInt(App.threadPoolSize);

        if (interstitialAd!=null) {
            if (interstitialAd.isLoaded()) {
                if (i1 == 1 && !App.dataSaverEnabled) {
                    interstitialAd.show();
                }
            } else {
                // An ad that is not yet loaded is requested again on every resume.
                loadInterstitialAd();
            }
        }

        super.onResume();
    }


    /**
     * Under data saver no interstitial is requested, so isLoaded stays false and onResume never
     * shows one.
     */
    private void loadInterstitialAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }


    /**
     * Offered when the layout fails to inflate. Each of the three buttons dismisses the dialog and
     * finishes the activity; two of them first open an install page.
     */
    void showCrosswalkDialog(){

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.crosswalk_runtime_missing_mess));
        alertDialog.setMessage(getString(R.string.it_seems_like_crosswalk_mess));

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.from_gooogle_play_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                apkIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.xwalk.core"));
                startActivity(apkIntent);
                finish();

            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.from_other_source_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                apkIntent.setData(Uri.parse("http://www.apkmonk.com/app/org.xwalk.core/"));
                startActivity(apkIntent);
                finish();
            }
        });

        // A failure to show the dialog is only logged, leaving the activity open with no content
        // view.
        try {
            alertDialog.show();
        }catch (Exception eee){
            eee.printStackTrace();
        }

    }

    void loadSimilarMovies(String id){

        // The IMDb id from OMDb goes into the TMDB similar endpoint; the tv path is the default,
        // and the movie path is used when the screen came from discover.
        String url="https://api.themoviedb.org/3/tv/"+id+"/similar?api_key=";

        if (getIntent().getBooleanExtra("is_from_discover", false)){
            url="https://api.themoviedb.org/3/movie/"+id+"/similar?api_key=";
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url+App.tmdbApiKey+"&language=en-US&page=1", null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            JSONArray res = response.getJSONArray("results");

                            // Each result becomes a Movie with only title, poster and year set; a
                            // missing key ends the loop through the catch, keeping titles already
                            // added.
                            for (int i=0;i<res.length();i++){
                                JSONObject o=res.getJSONObject(i);

                                Movie m=new Movie();
                                m.setTitle(o.getString("title"));
                                // Poster is App.tmdbImageBaseUrl, then the "w185" segment, then
                                // poster_path.
                                m.setImageUrl(App.tmdbImageBaseUrl+"w185"+o.getString("poster_path"));


                                String string = o.getString("release_date");

                                String y;
                                try {
                                    // Keeps the part before the first '-', so "YYYY-MM-DD" yields
                                    // "YYYY"; a date without '-' is kept whole.
                                    y = string.split("-")[0];
                                }catch (Exception e){
                                    e.printStackTrace();
                                    y=o.getString("release_date");
                                }

                                m.year = y;

                                similarMovies.add(m);
                            }
                            // The adapter and spacing are attached only when at least one title
                            // arrived; otherwise the list stays hidden.
                            if (similarMovies.size()>0){

                                similarRecycler.addItemDecoration(new SpacingItemDecoration(10));
                                similarRecycler.setAdapter(similarAdapter);
                                similarAdapter.notifyDataSetChanged();
                                similarRecycler.setVisibility(View.VISIBLE);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });


        App.getInstance().addToRequestQueue(jsObjRequest, "TMDBAPIREQ");
    }
    @Override
    public void openSimilarMovie(Movie movie) {

        // Re-opens this activity for the tapped title with is_from_discover set, so the new screen
        // uses the movie similar endpoint and shows the server search button instead of play.
        Intent i = new Intent(MovieDetailActivity.this,  MovieDetailActivity.class);
        i.putExtra("query", movie.getTitle());
        i.putExtra("is_from_discover",true);
        i.putExtra("server", "");
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of this screen in
        // the task, and FLAG_ACTIVITY_NEW_TASK adds the new-task flag to the launch.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("movie",movie);

        i.putExtra("year", movie.year);
        startActivity(i);
    }

}
