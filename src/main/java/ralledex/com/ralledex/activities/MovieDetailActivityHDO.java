package ralledex.com.ralledex.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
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
import adapters.VideoSourceAdapter;
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.events.SourcesFoundEvent;
import ralledex.com.ralledex.events.SystemEvent;
import ralledex.com.ralledex.helpers.SpacingItemDecoration;
import ralledex.com.ralledex.models.Episode2;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class MovieDetailActivityHDO extends AppCompatActivity implements MovieClickListener {

    private static int tutorialDelay = 2000;
    ImageView smallPosterView;
    ImageView bigPosterView;
    MKLoader subtitleProgress;
    ImageButton favButton;
    Button allSeasonButton;
    Button addFavoritesButton;
    Button watchLaterButton;
    Button changeServerButton;
    Button imdbButton;

    Menu optionsMenu;

    public RecyclerView rdRecyclerView;
    public View rdLoadingView;
    public LinearLayout rdHeaderLayout;
    public VideoSourceAdapter rdAdapter;
    public ImageButton rdStopButton;
    VideoSource selectedSource;
    int similarImageWidth = 22000;

    private AdView adView;
    MovieAdapter similarAdapter;
    RecyclerView similarRecyclerView;
    InterstitialAd interstitialAd;

    XWalkView webView;
    Toolbar toolbar;
    RelativeLayout trailerLayout;
    RelativeLayout movieLayout;
    Movie movie;
    MKLoader playProgress;
    TextView imdbText;
    TextView totalSeasonsText;
    TextView pgRatingText;
    TextView infoText;
    TextView castText;
    TextView writersText;
    TextView directorText;
    TextView boxOfficeText;
    TextView ratingText;
    TextView productionText;
    TextView plotText;
    TextView qualityText;
    TextView moreText;
    TextView titleText;
    TextView titleButtonText;
    ArrayList<Movie> similarMovies = new ArrayList<>();

    boolean plotExpanded = false;
    boolean flagF = false;
    boolean isLandscape = false;
    boolean fromAllServers = false;
    String episodeId = "";
    String movieTitle = "";
    String imdbId = null;
    boolean isSeries = false;
    String posterUrl = "";
    int scrollPosition = -1;
    String trailerUrl = "";
    boolean historyAdded = false;
    String logTag = "TAGG";

    ArrayList<VideoSource> sources = new ArrayList<>();
    String captionLanguage = "";
    boolean flagZ = false;
    ArrayList<String> stringList = new ArrayList<>();
    String emptyText = "";
    boolean flagAc = false;

    boolean playerLaunched = false;

    ArrayList<Episode2> episodes = new ArrayList<>();

    public boolean rdLoaded = false;
    int rdPageSize = 20;

    @Override
    public void openSimilarMovie(Movie movie) {


        Intent i = new Intent(this, SearchResultsAllServers.class);
        i.putExtra("query", movie.getTitle());
        i.putExtra("img_url", movie.getImageUrl());
        i.putExtra("server", "");

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("year", movie.year);
        startActivity(i);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_movie_detail_cafe);
        } catch (Exception e) {
            e.printStackTrace();
        }

        fromAllServers = getIntent().getBooleanExtra("is_from_all_server_activity", false);

        if (savedInstanceState == null) {
            App.videoSources.clear();
        }

        imdbButton = (Button) findViewById(R.id.imdb_but);
        imdbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imdbId != null && imdbId.length() > 2) {
                    String uu = "http://www.imdb.com/title/" + imdbId;

                    if (App.getInstance().isAndroidTv()) {
                        Intent ii = new Intent(MovieDetailActivityHDO.this, WebViewActivity.class);
                        ii.putExtra("url", uu);
                        startActivity(ii);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uu));
                        startActivity(intent);
                    }
                } else {
                    String uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uu));
                    startActivity(intent);
                }
            }
        });

        //load the movie object
        movie = (Movie) getIntent().getSerializableExtra("movie");
        try {
            String[] ss = movie.getUrl().split("-");
            episodeId = ss[ss.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (savedInstanceState == null && episodeId != null && episodeId.length() > 2 && episodeId.length() < 15) {
            startEpisodeScraping();
        }

        App.getInstance().loadSubtitles(movie);

        if (savedInstanceState == null) {
            try {
                App.getInstance().addMovieView(movie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(movie.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else {
            getSupportActionBar().hide();
            isLandscape = true;
        }


        EventBus.getDefault().register(this);

        App.getInstance().subtitleServed = false;

        subtitleProgress = (MKLoader) findViewById(R.id.progress_sub);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }

        allSeasonButton = (Button) findViewById(R.id.all_season_button_new);
        titleText = (TextView) findViewById(R.id.movie_title);


        movie.setCast(movie.getCast().replace("  ", "").replace(":", ": ").replace("Stars:", "\nStars:"));

        similarRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_similar);
        similarAdapter = new MovieAdapter(getBaseContext(), similarMovies, this, similarImageWidth, this);

        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        lm.setStackFromEnd(true);
        similarRecyclerView.setLayoutManager(lm);

        titleText.setText(movie.getTitle());
        changeServerButton = (Button) findViewById(R.id.change_server_button_new);
        addFavoritesButton = (Button) findViewById(R.id.add_favorites);
        watchLaterButton = (Button) findViewById(R.id.watch_later_but);
        imdbText = (TextView) findViewById(R.id.imdb_text);
        totalSeasonsText = (TextView) findViewById(R.id.total_seasons);
        pgRatingText = (TextView) findViewById(R.id.pg_rating);
        playProgress = (MKLoader) findViewById(R.id.progress_play);

        bigPosterView = (ImageView) findViewById(R.id.big_poster);
        trailerLayout = (RelativeLayout) findViewById(R.id.trailer_lin);
        movieLayout = (RelativeLayout) findViewById(R.id.movie_lin);

        infoText = (TextView) findViewById(R.id.info);
        writersText = (TextView) findViewById(R.id.writers);
        directorText = (TextView) findViewById(R.id.director);
        boxOfficeText = (TextView) findViewById(R.id.box_office);
        ratingText = (TextView) findViewById(R.id.rating);
        castText = (TextView) findViewById(R.id.cast);
        qualityText = (TextView) findViewById(R.id.quality);

        productionText = (TextView) findViewById(R.id.prodution);
        plotText = (TextView) findViewById(R.id.plot);

        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");

            BribeTra.Interstitial.load(this);

            final BannerView bannerView = (BannerView) findViewById(R.id.bannerView);

            BribeTra.Banner.load(bannerView);
        }

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        imdbText.setTypeface(custom_font);
        totalSeasonsText.setTypeface(custom_font);
        infoText.setTypeface(custom_font);
        writersText.setTypeface(custom_font);
        directorText.setTypeface(custom_font);
        boxOfficeText.setTypeface(custom_font);
        try {
            ratingText.setTypeface(custom_font);
        } catch (Exception e) {
            e.printStackTrace();
        }
        castText.setTypeface(custom_font);
        productionText.setTypeface(custom_font);
        plotText.setTypeface(custom_font);

        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open all servers activity or close the current one
                if (fromAllServers) {
                    finish();
                } else {
                    Intent i = new Intent(MovieDetailActivityHDO.this, SearchResultsAllServers.class);
                    i.putExtra("img_url", movie.getImageUrl());
                    i.putExtra("server", movie.getServer());
                    i.putExtra("query", movie.getTitle());

                    i.putExtra("year", movie.year);

                    startActivity(i);
                }


            }
        });

        if (movie.isSeries() && getIntent().getStringExtra("hide_button_all_season") == null) {
            allSeasonButton.setVisibility(View.VISIBLE);
        } else {
            allSeasonButton.setVisibility(View.GONE);
        }

        allSeasonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(MovieDetailActivityHDO.this, SerieSeasonsActivity.class);
                i.putExtra("query", movie.getTitle());
                i.putExtra("server", movie.getServer());


                if (posterUrl != null && posterUrl.length() > 5 && posterUrl.contains("http")) {
                    movie.setImageUrl(posterUrl);
                }
                i.putExtra("img_url", movie.getImageUrl());
                startActivity(i);
            }
        });

        plotText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    plotExpanded = plotExpanded ? false : true;
                    if (plotExpanded) {
                        plotText.setMaxLines(60);
                        moreText.setText("less");
                    } else {
                        plotText.setMaxLines(6);
                        moreText.setText("more");
                    }
                } else {
                    plotExpanded = plotExpanded ? false : true;
                    if (plotExpanded) {
                        plotText.setMaxLines(60);
                        moreText.setText("less");
                    } else {
                        plotText.setMaxLines(6);
                        moreText.setText("more");
                    }
                }

            }
        });

        watchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!App.getInstance().dbHelper.isInWatchList(movie)) {
                    App.getInstance().dbHelper.addToWatchList(movie);

                    Snackbar snackbar1 = Snackbar.make(findViewById(R.id.main_view), getString(R.string.added_watchlist_lab), Snackbar.LENGTH_SHORT);
                    snackbar1.show();

                    watchLaterButton.setEnabled(false);
                } else {
                    watchLaterButton.setEnabled(false);
                }
            }
        });

        addFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.getInstance().dbHelper.isInFavorites(movie)) {
                    addFavoritesButton.setText(getString(R.string.favorited_label));
                    App.getInstance().dbHelper.addFavorite(movie);

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.added_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    addFavoritesButton.setText(getString(R.string.add_fav_label));
                    App.getInstance().dbHelper.removeFavorite(movie);

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.removed_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }

            }
        });

        moreText = (TextView) findViewById(R.id.more_text);
        favButton = (ImageButton) findViewById(R.id.fav);
        titleButtonText = (TextView) findViewById(R.id.movie_title_button);
        movieLayout.requestFocus();

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotExpanded = !plotExpanded;
                if (plotExpanded) {
                    plotText.setMaxLines(60);
                    moreText.setText("less");
                } else {
                    plotText.setMaxLines(6);
                    moreText.setText("more");
                }
            }
        });

        plotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotExpanded = !plotExpanded;
                if (plotExpanded) {
                    plotText.setMaxLines(60);
                    moreText.setText("less");
                } else {
                    plotText.setMaxLines(6);
                    moreText.setText("more");
                }
            }
        });


        smallPosterView = (ImageView) findViewById(R.id.image_small);

        try {
            ratingText.setText(movie.getRating().trim().replace("IMDb", "IMDb:"));
            qualityText.setText("HD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Picasso.with(this)
                    .load(movie.getImageUrl())
                    .fit()
                    .placeholder(R.drawable.no_cover)
                    .centerCrop()
                    .into(smallPosterView);

        } catch (OutOfMemoryError ooo) {
            ooo.printStackTrace();
        }
        //load movie details
        loadMovieDetails(savedInstanceState == null);

        //load trailers
        loadTrailerUrl();

        trailerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                movieLayout.setEnabled(false);
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        movieLayout.setEnabled(true);

                    }

                }, 2000);
                playTrailer();
            }
        });
        movieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (movie.isNotSafeForKids() && App.getInstance().prefs.getBoolean("parental_control", false)) {
                    Toast.makeText(getBaseContext(), getString(R.string.parental_control_active_content_resctr_lab), Toast.LENGTH_LONG).show();

                } else {

                    watchLaterButton.setEnabled(false);
                    movieLayout.setEnabled(false);

                    new Handler().postDelayed(new Runnable() {

                        public void run() {
                            movieLayout.setEnabled(true);

                        }

                    }, 2000);
                    if (sources.size() > 0) {
                        showSourcesDialog();
                    }

                }

            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.admob_intersticial_ad));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    if (App.getInstance().dbHelper.isInFavorites(movie)) {
                        addFavoritesButton.setText(getString(R.string.favorited_label));
                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.action_fav).setIcon(R.drawable.ic_action_favorite);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (App.getInstance().dbHelper.isInWatchList(movie)) {
                        watchLaterButton.setEnabled(false);
                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.action_watch).setIcon(R.drawable.ic_action_watch_later);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 500);


        //change server in loading takes long
        if (movie.getServer().equals("is_movies")) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeServerButton.setVisibility(View.VISIBLE);
                    if (sources.size() > 0) {
                        movieLayout.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            playProgress.setVisibility(View.GONE);

                            AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailActivityHDO.this).create();
                            alertDialog.setTitle("Opps");

                            alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                            alertDialog.setMessage(getString(R.string.taking_too_long_mess));
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.got_it),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            return;
                                        }
                                    });

                            try {
                                alertDialog.show();
                            } catch (Exception eee) {
                                eee.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }
            }, 40000);

        }

        //show tutorial for change server button
        showChangeServerTutorial();

        if (savedInstanceState != null) {
            //restore sources
            rdLoaded = true;
            playProgress.setVisibility(View.GONE);
            movieLayout.setVisibility(View.VISIBLE);

            try {
                ArrayList<VideoSource> ss = savedInstanceState.getParcelableArrayList("sources");
                sources.addAll(ss);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void loadInterstitialAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.movie_detail_menu, menu);
        optionsMenu = menu;

        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    void loadMovieDetails(final boolean with_subtitle) {
        String ori = movie.getTitle();
        String year = movie.year;
        if (year.length() != 4) {
            year = "";
        }
        String url = "";

        if (movie.isSeries()) {
            ori = movie.getTitle();
            url = "http://www.omdbapi.com/?t=" + Uri.encode(ori, " ").replace(" ", "+") + "&plot=short&r=json&apikey=YOUR_OMDB_API_KEY";

            movieTitle = ori;
            isSeries = true;
        } else {
            url = "http://www.omdbapi.com/?t=" + Uri.encode(ori, " ").replace(" ", "+") + "&y=" + year + "&plot=short&r=json&tomatoes=true&apikey=YOUR_OMDB_API_KEY";
        }


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(0,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject o) {

                        if (o.toString().length() < 100) {
                            try {
                                plotText.setText(movie.getPlot());
                                castText.setText(movie.getCast());

                                try {
                                    Picasso.with(MovieDetailActivityHDO.this)
                                            .load(movie.getImageUrl())
                                            .fit()
                                            .centerCrop()
                                            .into(bigPosterView);
                                } catch (OutOfMemoryError ooo) {
                                    ooo.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {

                                String plo = "";
                                try {
                                    plo = o.getString("Plot");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    plotText.setText(movie.getPlot());
                                }
                                String actor = "";
                                try {
                                    actor = o.getString("Actors");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    castText.setText(movie.getCast());
                                }

                                String date = o.getString("Released");
                                String duration = o.getString("Runtime");
                                String genre = o.getString("Genre");
                                String rated = o.getString("Rated");
                                String direct = o.getString("Director");
                                String write = o.getString("Writer");
                                o.getString("Poster");
                                String id = o.getString("imdbID");

                                try {
                                    String imdbRating = o.getString("imdbRating");
                                    imdbText.setText(imdbRating + " | ");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    imdbText.setText("N/A");
                                }

                                //set imdb id
                                imdbId = id;

                                //load similar movies
                                if (id != null && id.length() > 0) {
                                    loadSimilarMovies(id);

                                    if (App.getInstance().imdbStreamActive == 1) {

                                        try {

                                            final String imdb_stream = App.imdbStreamHost + imdbId + ".mp4";


                                            AsyncTask<Boolean, Boolean, Boolean> fullHdTask = new AsyncTask<Boolean, Boolean, Boolean>() {
                                                @Override
                                                protected Boolean doInBackground(Boolean... booleans) {
                                                    return doCheck(booleans);
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean aBoolean) {
                                                    handleResult(aBoolean);
                                                }

                                                protected Boolean doCheck(Boolean[] params) {
                                                    return App.getInstance().isUrlReachable(imdb_stream);
                                                }

                                                protected void handleResult(Boolean ok) {
                                                    super.onPostExecute(ok);

                                                    if (ok) {
                                                        VideoSource vs = new VideoSource();
                                                        vs.url = imdb_stream;
                                                        vs.label = "1080p HDSTREAM - [FCDN][HD]";
                                                        if (!sources.contains(vs)) {
                                                            sources.add(0, vs);
                                                        }

                                                        playProgress.setVisibility(View.GONE);
                                                        movieLayout.setVisibility(View.VISIBLE);

                                                    }
                                                }
                                            };

                                            fullHdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                                            final String imdb_stream_2 = App.imdbStreamHost + imdbId + "_hd.mp4";
                                            AsyncTask<Boolean, Boolean, Boolean> hdTask = new AsyncTask<Boolean, Boolean, Boolean>() {
                                                @Override
                                                protected Boolean doInBackground(Boolean... booleans) {
                                                    return doCheck(booleans);
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean aBoolean) {
                                                    handleResult(aBoolean);
                                                }

                                                protected Boolean doCheck(Boolean[] params) {
                                                    return App.getInstance().isUrlReachable(imdb_stream_2);
                                                }

                                                protected void handleResult(Boolean ok) {
                                                    super.onPostExecute(ok);

                                                    if (ok) {
                                                        VideoSource vs = new VideoSource();
                                                        vs.url = imdb_stream_2;
                                                        vs.label = "720p HDSTREAM - [FCDN]";
                                                        if (!sources.contains(vs)) {
                                                            sources.add(0, vs);
                                                        }
                                                        playProgress.setVisibility(View.GONE);
                                                        movieLayout.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            };

                                            hdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }


                                posterUrl = "http://img.omdbapi.com/?i=" + id + "&apikey=YOUR_OMDB_API_KEY&h=600";
                                String prod;
                                String box_off;

                                if (movie.isSeries()) {

                                    try {
                                        String totalSeason = o.getString("totalSeasons");
                                        totalSeasonsText.setText("Total Seasons: " + totalSeason);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        totalSeasonsText.setVisibility(View.GONE);
                                    }

                                    prod = "N/A";
                                    box_off = "N/A";
                                } else {
                                    try {
                                        prod = o.getString("Production");
                                        box_off = o.getString("BoxOffice");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        prod = "N/A";
                                        box_off = "N/A";
                                    }
                                }

                                if (!isLandscape) {
                                    String inf = "Release date: " + date + "\nDuration: " + duration + "\nGenre: " + genre + "\nRated: " + rated;
                                    infoText.setText(inf);
                                } else {
                                    String tmp_date = date;
                                    //set only the year
                                    try {
                                        if (date != null && date.length() > 5 && date.contains(" ")) {

                                            String[] vals = date.split(" ");
                                            date = vals[vals.length - 1];
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        date = tmp_date;
                                    }

                                    String inf = date + " | " + duration + " | " + genre + "  ";
                                    infoText.setText(inf);
                                    pgRatingText.setText(rated);
                                }

                                movie.setImdbId(id);

                                productionText.setText(prod);
                                directorText.setText(direct);
                                writersText.setText(write);
                                boxOfficeText.setText(box_off);


                                plotText.setText(plo);
                                castText.setText(actor);

                                try {
                                    Picasso.with(MovieDetailActivityHDO.this)
                                            .load(posterUrl)
                                            .fit()
                                            .centerCrop()
                                            .into(bigPosterView);

                                } catch (OutOfMemoryError ooo) {
                                    ooo.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (App.getInstance().prefs.getBoolean("captions", true) && !movie.isSeries() && with_subtitle) {
                                if (imdbId != null && imdbId.length() > 2) {
                                    App.getInstance().searchSubtitlesForMovie(movie, imdbId, movie.getTitle());
                                } else {
                                    App.getInstance().searchSubtitlesForMovie(movie, movieTitle, movie.getTitle());

                                }
                            }

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    plotText.setText(movie.getPlot());
                    castText.setText(movie.getCast());

                    try {
                        Picasso.with(MovieDetailActivityHDO.this)
                                .load(movie.getImageUrl())
                                .fit()
                                .centerCrop()
                                .into(bigPosterView);

                    } catch (OutOfMemoryError ooo) {
                        ooo.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");

    }

    @Override
    public void onBackPressed() {

        try {
            if (webView != null) {
                webView.clearCache(true);
                webView.pauseTimers();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            webView = null;
        }

        super.onBackPressed();
    }

    //play the trailer in the youtube player
    void playTrailer() {
        if (trailerUrl != null && trailerUrl.length() != 0) {
            try {
                Intent i = new Intent(this, YouTubePlayerActivity.class);
                i.putExtra("id", trailerUrl);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();

                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_player),
                        getString(R.string.cannot_be_played_on_device_yt_lab), Snackbar.LENGTH_SHORT);

                snackbar.show();
            }
        }
    }

    //load trailer url
    void loadTrailerUrl() {
        String url = App.backendServer + "/tools/get_trailer.php?q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+") + "+trailer";

        // Request a string response
        StringRequest stringRequest = new StringRequest(0, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            trailerUrl = response.trim();
                        } catch (Exception e) {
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

        switch (id) {
            case R.id.action_watch:
                if (!App.getInstance().dbHelper.isInWatchList(movie)) {
                    item.setIcon(R.drawable.ic_action_watch_later);
                    App.getInstance().dbHelper.addToWatchList(movie);

                    Snackbar snackbar1 = Snackbar.make(findViewById(R.id.main_view), getString(R.string.added_watchlist_lab), Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    item.setIcon(R.drawable.ic_action_history);

                    App.getInstance().dbHelper.removeFromWatchList(movie);

                    Snackbar snackbar1 = Snackbar.make(findViewById(R.id.main_view), getString(R.string.removed_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }

                return true;
            case R.id.action_fav:
                if (App.getInstance().dbHelper.isInFavorites(movie)) {
                    item.setIcon(R.drawable.love);
                    App.getInstance().dbHelper.removeFavorite(movie);

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.removed_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    item.setIcon(R.drawable.ic_action_favorite);
                    App.getInstance().dbHelper.addFavorite(movie);

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.added_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                return true;
            case R.id.action_imdb:
                if (imdbId != null && imdbId.length() > 2) {
                    String uu = "http://www.imdb.com/title/" + imdbId;
                    Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uu));
                    startActivity(intent);
                } else {
                    String uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uu));
                    startActivity(intent);
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    void setupWebView() {

        //setup webview

        webView = (XWalkView) findViewById(R.id.webview);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        webView.setResourceClient(new WebResourceClient(webView));
        if (webView != null) {
            webView.loadUrl(movie.getUrl());

        }
    }

    @Override
    protected void onResume() {

        Random r = new Random();
        int i1 = r.nextInt(App.threadPoolSize);

        //show interstitial ads
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                if (i1 == 1 && !App.dataSaverEnabled) {
                    interstitialAd.show();
                }
            } else {
                loadInterstitialAd();
            }

        }

        if (App.externalPlayerOpened && i1 != 1 && interstitialAd.isLoaded() && !App.dataSaverEnabled) {
            interstitialAd.show();
            App.externalPlayerOpened = false;
        }



        super.onResume();
    }

    // the scraping part for episode
    void startEpisodeScraping() {
        setupWebView();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadEpisodes();
            }
        }, 4000);
    }

    void loadEpisodes() {

        if (webView != null && episodes.size() <= 0) {

            String url = "https://hdo.to/ajax/movie/episodes/" + episodeId;

            String query = "(function()\n" +
                    "{\n" +
                    "    var xhr = new XMLHttpRequest();\n" +
                    "    xhr.open('GET', " + JSONObject.quote(url) + ", false);\n" +
                    "    xhr.setRequestHeader('accept','application/json, text/javascript, */*; q=0.01');" +
                    "    xhr.send(null);\n" +
                    "    return xhr.response;\n" +
                    "\n" +
                    "})();";

            webView.evaluateJavascript(query, new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {

                    String value = (String) o;
                    handleValue(value);
                }

                public void handleValue(String value) {
                    if (value != null && value.length() >= 100 && episodes.size() <= 0) {
                        String s;
                        try {
                            s = StringEscapeUtils.unescapeJava(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        if (s.endsWith("\"")) {
                            s = s.substring(0, s.length() - 1);
                        }

                        if (s.startsWith("\"")) {
                            s = s.substring(1);
                        }

                        String html = null;
                        try {
                            html = new JSONObject(s).getString("html");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (html != null) {

                            Elements links = org.jsoup.Jsoup.parse(html).getElementsByClass("ep-item");

                            if (links.size() == 0) {
                                return;
                            }

                            for (Element el : links) {

                                Episode2 ll = new Episode2();

                                String id = el.attr("data-id");
                                String server = el.attr("data-server");

                                if (id != null && id.length() > 0 && server != null && server.length() > 0) {
                                    ll.dataId = id;
                                    ll.serverId = server;
                                    episodes.add(ll);
                                }

                            }

                            for (int i = 0; i < episodes.size(); i++) {
                                final int j = i;

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Episode2 il = episodes.get(j);
                                        if (il.serverId.equals("1") || il.serverId.equals("6")) {
                                            fetchEpisodeToken(il);
                                        } else {
                                            fetchEmbedSource(il);
                                        }
                                    }
                                }, i * 2000);


                            }

                        }
                    }
                }
            });
        }
    }

    void fetchEpisodeToken(Episode2 ep) {
        if (webView != null) {
            String url = "https://hdo.to/ajax/movie/token?eid=" + ep.dataId + "&mid=" + episodeId + "&_" + System.currentTimeMillis();
            // build the query

            String query = "(function()\n" +
                    "{\n" +
                    "    var xhr = new XMLHttpRequest();\n" +
                    "    xhr.open('GET', " + JSONObject.quote(url) + ", false);\n" +
                    "    xhr.setRequestHeader('accept','application/json, text/javascript, */*; q=0.01');" +
                    "    xhr.send(null);\n" +
                    "    return xhr.response;\n" +
                    "\n" +
                    "})();";

            webView.evaluateJavascript(query, new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {

                    String value = (String) o;
                    handleValue(value);
                }

                public void handleValue(String value) {
                    if (value != null && value.length() >= 10) {
                        String s;
                        try {
                            s = StringEscapeUtils.unescapeJava(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            String[] ss = s.replace(";", "").split(",");
                            String x = ss[0].trim().split("=")[1].trim().replaceAll("'", "");
                            String y = ss[1].trim().split("=")[1].trim().replaceAll("'", "").replaceAll("\"", "");
                            x = x.replaceAll("\"","");

                            //fetch the sources now
                            fetchEpisodeSources(ep, x, y);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    void fetchEpisodeSources(Episode2 ep, String x, String y) {
        if (webView == null)
            return;
        String url = "https://hdo.to/ajax/movie/get_sources/" + ep.dataId + "?x=" + x + "&y=" + y;
        // build the query

        String query = "(function()\n" +
                "{\n" +
                "    var xhr = new XMLHttpRequest();\n" +
                "    xhr.open('GET', " + JSONObject.quote(url) + ", false);\n" +
                "    xhr.setRequestHeader('accept','application/json, text/javascript, */*; q=0.01');" +
                "    xhr.send(null);\n" +
                "    return xhr.response;\n" +
                "\n" +
                "})();";

        webView.evaluateJavascript(query, new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {

                String value = (String) o;
                handleValue(value);


            }

            public void handleValue(String value) {
                if (value != null && value.length() >= 10) {
                    String s;
                    try {
                        s = StringEscapeUtils.unescapeJava(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (s.endsWith("\"")) {
                        s = s.substring(0, s.length() - 1);
                    }

                    if (s.startsWith("\"")) {
                        s = s.substring(1);
                    }
                    JSONArray ar = null;
                    try {
                        ar = new JSONObject(s).getJSONArray("playlist");
                        for (int i = 0; i < ar.length(); i++) {
                            try {
                                JSONArray sr = ar.getJSONObject(i).getJSONArray("sources");

                                for (int j = 0; j < sr.length(); j++) {
                                    String file = sr.getJSONObject(j).getString("file");

                                    VideoSource vs = new VideoSource();
                                    vs.label = App.getInstance().buildStreamLabel(file);
                                    vs.url = file;

                                    boolean wasKnown = sources.contains(vs);
                                    if (!wasKnown) {
                                        sources.add(vs);

                                        if (sources.size() == 1) {
                                            playProgress.setVisibility(View.GONE);
                                            movieLayout.setVisibility(View.VISIBLE);
                                            changeServerButton.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    if ((file.contains("blogspot") || file.contains("google")) && !wasKnown) {
                                        //360p first
                                        if (file.endsWith("=m22")) {

                                            VideoSource v = new VideoSource();
                                            v.label = "360p";
                                            v.url = file.replace("=m22", "=m18");
                                            sources.add(v);
                                        }
                                        if (file.endsWith("=m37")) {
                                            VideoSource v = new VideoSource();
                                            v.label = "720p";
                                            v.url = file.replace("=m37", "=m22");

                                            sources.add(v);

                                            VideoSource v2 = new VideoSource();
                                            v2.label = "360p";
                                            v2.url = file.replace("=m37", "=m18");

                                            sources.add(v2);

                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                String file = ar.getJSONObject(i).getJSONObject("sources").getString("file");

                                VideoSource vs = new VideoSource();
                                vs.label = App.getInstance().buildStreamLabel(file);
                                vs.url = file;

                                boolean wasKnown = sources.contains(vs);
                                if (!wasKnown) {
                                    sources.add(vs);
                                }


                                if ((file.contains("blogspot") || file.contains("google")) && !wasKnown) {
                                    //360p first
                                    if (file.endsWith("=m22")) {

                                        VideoSource v = new VideoSource();
                                        v.label = "360p";
                                        v.url = file.replace("=m22", "=m18");
                                        sources.add(v);
                                    }
                                    if (file.endsWith("=m37")) {
                                        VideoSource v = new VideoSource();
                                        v.label = "720p";
                                        v.url = file.replace("=m37", "=m22");

                                        sources.add(v);

                                        VideoSource v2 = new VideoSource();
                                        v2.label = "360p";
                                        v2.url = file.replace("=m37", "=m18");

                                        sources.add(v2);

                                    }
                                }
                            }


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();


                    }


                }
            }
        });
    }

    void fetchEmbedSource(Episode2 ep) {
        if (webView != null) {
            String url = "https://hdo.to/ajax/movie/get_embed/" + ep.dataId;
            // build the query

            String query = "(function()\n" +
                    "{\n" +
                    "    var xhr = new XMLHttpRequest();\n" +
                    "    xhr.open('GET', " + JSONObject.quote(url) + ", false);\n" +
                    "    xhr.setRequestHeader('accept','application/json, text/javascript, */*; q=0.01');" +
                    "    xhr.send(null);\n" +
                    "    return xhr.response;\n" +
                    "\n" +
                    "})();";

            webView.evaluateJavascript(query, new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {

                    String value = (String) o;
                    handleValue(value);


                }

                public void handleValue(String value) {
                    if (value != null && value.length() >= 10) {
                        String s;
                        try {
                            s = StringEscapeUtils.unescapeJava(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        if (s.endsWith("\"")) {
                            s = s.substring(0, s.length() - 1);
                        }

                        if (s.startsWith("\"")) {
                            s = s.substring(1);
                        }

                        try {
                            String u = new JSONObject(s).getString("src");
                            if (u != null && u.length() > 10) {
                                VideoSource vs = new VideoSource();
                                vs.url = u.replace("\\", "");
                                vs.label = App.getInstance().buildStreamLabel(vs.url);

                                if (!sources.contains(vs)) {
                                    sources.add(vs);
                                }

                                if (sources.size() == 1) {
                                    playProgress.setVisibility(View.GONE);
                                    movieLayout.setVisibility(View.VISIBLE);
                                    changeServerButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });


        }
    }


    //load similar movies
    void loadSimilarMovies(String id) {
        String url = "https://api.themoviedb.org/3/movie/" + id + "/similar?api_key=" + App.tmdbApiKey + "&language=en-US&page=1";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (0, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray res = response.getJSONArray("results");
                            for (int i = 0; i < res.length(); i++) {
                                JSONObject o = res.getJSONObject(i);

                                Movie m = new Movie();
                                m.setTitle(o.getString("title"));
                                m.setImageUrl(App.tmdbImageBaseUrl + "w185" + o.getString("poster_path"));

                                String string = o.getString("release_date");

                                String y = "";
                                try {
                                    y = string.split("-")[0];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    y = o.getString("release_date");
                                }
                                m.year = y;

                                similarMovies.add(m);
                            }

                            if (similarMovies.size() > 0) {
                                Collections.reverse(similarMovies);

                                similarRecyclerView.addItemDecoration(new SpacingItemDecoration(10));
                                similarRecyclerView.setAdapter(similarAdapter);
                                similarAdapter.notifyDataSetChanged();

                                similarRecyclerView.setVisibility(View.VISIBLE);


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
        // Access the RequestQueue through your singleton class.
        App.getInstance().addToRequestQueue(jsObjRequest, "TMDBAPIREQ");
    }

    //show the tuto for the change server button
    protected void showChangeServerTutorial() {


        try {
            if (!App.getInstance().prefs.getBoolean("tuto_shown_for_change_server_but", false)) {

                App.getInstance().prefs.edit().putBoolean("tuto_shown_for_change_server_but", true).apply();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TapTargetView.showFor(MovieDetailActivityHDO.this,
                                TapTarget.forView(findViewById(R.id.change_server_button_new),
                                        getString(R.string.change_server_label),
                                        getString(R.string.change_server_tutomess))
                                        .outerCircleColor(R.color.colorAccent)
                                        .targetCircleColor(android.R.color.white)
                                        .titleTextSize(20)
                                        .titleTextColor(android.R.color.white)
                                        .descriptionTextSize(14)
                                        .descriptionTextColor(android.R.color.white)
                                        .textColor(android.R.color.white)
                                        .textTypeface(Typeface.SANS_SERIF)
                                        .dimColor(android.R.color.black)
                                        .drawShadow(true)
                                        .cancelable(true)
                                        .tintTarget(true)
                                        .transparentTarget(false)
                                        .targetRadius(60),
                                new TapTargetView.Listener() {
                                    @Override
                                    public void onTargetClick(TapTargetView view) {
                                        super.onTargetClick(view);

                                    }
                                });

                    }
                }, tutorialDelay);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourcesFoundEvent event) {
        if (event.sources.size() > 0) {
        }

        for (VideoSource s : event.sources) {
            sources.add(0, s);
        }

        if (event.sources.size() == 1 && App.getInstance().isKnownVideoHost(event.sources.get(0).url) && App.getInstance().prefs.getBoolean("rd_signed_in", false)) {
            unrestrictRealDebridLink(event.sources.get(0).url);
        }


        //force show layouts
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                movieLayout.setVisibility(View.VISIBLE);
                playProgress.setVisibility(View.GONE);
            }
        }, 5000);


        try {
            rdAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSource event) {

        if (!sources.contains(event)) {
            sources.add(0, event);
        }

        if (movieLayout.getVisibility() != View.VISIBLE) {
            movieLayout.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
        }

        try {
            rdAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    void unrestrictRealDebridLink(final String link) {

        if (App.getInstance().prefs.getBoolean("rd_signed_in", false)) {
            String url = "https://api.real-debrid.com/rest/1.0/unrestrict/link";

            // Request a string response
            StringRequest stringRequest = new StringRequest(1, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            JSONObject ss1 = null;
                            try {
                                ss1 = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                JSONObject ss = ss1;

                                String filesize = ss.getString("filesize");
                                String download = ss.getString("download");
                                String filename = ss.getString("filename");
                                int streamable = ss.getInt("streamable");

                                if (streamable == 1) {

                                    String q = "1080p";
                                    if (Long.parseLong(filesize) < 1500000000L) {
                                        q = "720p";
                                    }

                                    try {
                                        if (filename.contains("720p")) {
                                            q = "720p";
                                        }

                                        if (filename.contains("1080p")) {
                                            q = "1080p";
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    VideoSource vs = new VideoSource();
                                    String host = ss.getString("host");

                                    try {
                                        if (host.contains(".")) {
                                            host = host.split("\\.")[0].toUpperCase();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (filesize.length() > 3) {

                                        String fz = App.formatSize(Long.parseLong(filesize));
                                        vs.label = q + "[" + fz + "][" + host.toUpperCase() + "][RDebrid]";
                                    } else {
                                        vs.label = q + " - [RDebrid]";
                                    }
                                    vs.realDebrid = true;


                                    vs.url = download;

                                    sources.add(0, vs);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    String token = App.getInstance().prefs.getString("rd_access_token", "");
                    headers.put("Authorization", "Bearer " + token);
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("link", link);
                    return params;
                }


            };
            App.getInstance().addToRequestQueue(stringRequest, link);
        }
    }

    void createRdLoadingView() {
        rdLoadingView = getLayoutInflater().inflate(
                R.layout.fragment_real_devrid_loading,
                null);

        rdRecyclerView = (RecyclerView) rdLoadingView.findViewById(R.id.recyclerview);
        rdStopButton = (ImageButton) rdLoadingView.findViewById(R.id.stop_button);
        rdHeaderLayout = (LinearLayout) rdLoadingView.findViewById(R.id.rd_view_header);

        rdAdapter = new VideoSourceAdapter(this, sources, rdPageSize);
        rdRecyclerView.setAdapter(rdAdapter);
        rdRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        rdStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    rdHeaderLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SystemEvent event = new SystemEvent();
                event.action = SystemEvent.ACTION.STOP_LOADING_RD;
                EventBus.getDefault().post(event);

            }
        });


    }

    void showSourcesDialog() {

        if (sources.size() == 0) return;

        if (sources.size() > 0 && !historyAdded) {

            App.notifyRequestSuccess(movie);


            historyAdded = true;
        }


        createRdLoadingView();

        if (rdLoaded) {
            try {
                rdHeaderLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailActivityHDO.this).create();
        alertDialog.setTitle("Sources");

        alertDialog.setIcon(R.drawable.ic_action_icons8_menu_100);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.download_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {

                        boolean valid = selectedSource != null;
                        if (!valid) {
                            Toast.makeText(getBaseContext(), getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                            return;
                        }

                        String val = selectedSource.url;

                        if (val.contains(".m3u8")) {
                            Toast.makeText(getBaseContext(), getString(R.string.hls_not_downloadable), Toast.LENGTH_SHORT).show();
                            return;
                        }


                        if (ContextCompat.checkSelfPermission(MovieDetailActivityHDO.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            ActivityCompat.requestPermissions(MovieDetailActivityHDO.this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 200);

                            return;
                        }


                        if (val.trim().startsWith("//")) val = "http:" + val;


                        dialog.dismiss();


                        if (val.contains("openload.") || (val.contains("oload.") && !App.getInstance().isDirectStreamUrl(val))) {

                            App.getInstance().startDownloadDirect(MovieDetailActivityHDO.this, val, movie.getTitle(), movie.getImageUrl());


                        } else {


                            if (App.getInstance().isSupportedHost(val)) {

                                App.getInstance().startDownloadSub(MovieDetailActivityHDO.this, val, movie.getTitle(), movie.getImageUrl());

                            } else {

                                try {
                                    App.getInstance().downloadMovie(MovieDetailActivityHDO.this, Uri.parse(val), movie.getTitle(), movie.getImageUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();


                                }

                                dialog.dismiss();
                            }


                        }
                    }
                });


        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.play_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        boolean valid = selectedSource != null;
                        if (!valid) {
                            Toast.makeText(getBaseContext(), getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                            return;
                        }


                        String val = selectedSource.url;

                        try {
                            if (posterUrl != null && posterUrl.length() > 10) {
                                movie.setBigPosterUrl(posterUrl);
                            }

                            App.getInstance().dbHelper.addToWatchList(movie);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (val.trim().startsWith("//")) val = "http:" + val;


                        if (App.getInstance().prefs.getBoolean("change_player", false) && !App.getInstance().isSupportedHost(val)) {
                            App.getInstance().openInExternalPlayer(MovieDetailActivityHDO.this, val);
                        } else {
                            Intent ii = new Intent(MovieDetailActivityHDO.this, PlayerActivity.class);
                            ii.putExtra("url", val);
                            ii.putExtra("title", movie.getTitle());
                            ii.putExtra("cap", captionLanguage);
                            ii.putExtra("img_url", movie.getImageUrl());
                            ii.putExtra("index", sources.indexOf(selectedSource));
                            ii.putExtra("movie", movie);
                            ii.putExtra("episode_number", 1);
                            ii.putExtra("imdbID", movie.getImdbId());
                            ii.putExtra("title_simple", movie.getTitle());
                            ii.putExtra("movie_url", movie.getUrl());
                            ii.putExtra("BIG_POSTER_URL", posterUrl);

                            Bundle b = new Bundle();
                            b.putParcelableArrayList("sources", sources);
                            ii.putExtra("uris", b);

                            startActivity(ii);

                            playerLaunched = true;

                        }
                        dialog.dismiss();
                    }
                });

        try {

            alertDialog.setView(rdLoadingView);


            try {
                alertDialog.show();
            } catch (Exception eee) {
                eee.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rdRecyclerView.scrollToPosition(scrollPosition);

            }
        }, 500);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SystemEvent event) {

        if (event.action == SystemEvent.ACTION.DONE_LOADING_RD){
            rdLoaded=true;

            try {
                rdHeaderLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void selectSource(VideoSource vs, boolean is_from_clik) {

        //launch the media player

        if (is_from_clik) {
            selectedSource = vs;
        } else {
            String val = vs.url;

            try {
                if (posterUrl != null && posterUrl.length() > 10) {
                    movie.setBigPosterUrl(posterUrl);
                }

                App.getInstance().dbHelper.addToWatchList(movie);
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (val.trim().startsWith("//")) val = "http:" + val;


            if (App.getInstance().prefs.getBoolean("change_player", false) && !App.getInstance().isSupportedHost(val)) {
                App.getInstance().openInExternalPlayer(MovieDetailActivityHDO.this, val);
            } else {
                Intent ii = new Intent(MovieDetailActivityHDO.this, PlayerActivity.class);
                ii.putExtra("url", val);
                ii.putExtra("title", movie.getTitle());
                ii.putExtra("cap", captionLanguage);
                ii.putExtra("img_url", movie.getImageUrl());
                ii.putExtra("index", sources.indexOf(vs));
                ii.putExtra("movie", movie);
                ii.putExtra("episode_number", 1);
                ii.putExtra("imdbID", movie.getImdbId());
                ii.putExtra("title_simple", movie.getTitle());
                ii.putExtra("movie_url", movie.getUrl());
                ii.putExtra("BIG_POSTER_URL", posterUrl);

                Bundle b = new Bundle();
                b.putParcelableArrayList("sources", sources);
                ii.putExtra("uris", b);

                startActivity(ii);

                playerLaunched = true;

            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("sources", sources);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        App.releaseWebView(this);
        super.onDestroy();
    }


    class WebResourceClient extends XWalkResourceClient {
        boolean loaded = false;

        public WebResourceClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
        }

    }


}
