/*
 * Shows the detail screen for one title and gathers the video sources that can play it. Metadata
 * comes from an OMDb lookup, similar titles from TMDB, and a trailer id from the app backend.
 * Playable sources reach the shared videoSources list by several routes: a script run inside a
 * Crosswalk page, two reachability checks on App.imdbStreamHost, EventBus events, and Real-Debrid
 * unrestricting. Tapping the movie tile opens a dialog whose rdSourcesAdapter reads that same
 * list; the user selects a source through playSource(vs, true), then plays or downloads it. The
 * list is saved in onSaveInstanceState and restored in onCreate, and the EventBus registration
 * made in onCreate is removed in onDestroy.
 */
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
import com.android.volley.DefaultRetryPolicy;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Implements MovieClickListener so the similar-titles adapter can call onMovieClicked when one of
 * its items is tapped.
 */
public class MovieDetailActivityFlenix extends AppCompatActivity
        implements MovieClickListener {


    /**
     * Bound to similarMovies by reference; it is attached to similarRecycler only after
     * loadSimilarMovies has filled that list.
     */
    MovieAdapter similarAdapter;
    RecyclerView similarRecycler;
    Button addFavoritesButton;
    Button watchLaterButton;
    Button imdbButton;
    Button changeServerButton;
    ImageButton favButton;
    Menu optionsMenu;
    /**
     * Passed unchanged to the MovieAdapter constructor.
     */
    int similarLimit = 22000;

    TextView imdbText, totalSeasonsText, pgRatingText, infoText,
            castText, writersText, directorText, boxOfficeText,
            ratingText, productionText, plotText, titleText;

    TextView moreText;
    TextView qualityText;
    TextView titleButtonText;

    ImageView posterSmall, bigPoster;
    MKLoader playLoader, subtitleLoader;
    RelativeLayout movieLayout, trailerLayout;
    Toolbar toolbar;
    private AdView adView;
    InterstitialAd interstitialAd;

    XWalkView webView;

    /**
     * plotExpanded is flipped by three listeners and chooses 60 or 6 plot lines. videoLoaded is
     * set only by a SUCCESS player event and is read by the 60-second watchdog. isLandscape
     * selects the compact one-line info text. finishOnServerClick makes the change-server button
     * close this screen instead of opening a search.
     */
    boolean plotExpanded = false, videoLoaded = false, isLandscape = false, finishOnServerClick = false;

    Movie movie;
    VideoSource selectedSource;
    /**
     * Read only by the page-script guard in ScriptSourceClient, which runs the script only while
     * this list is empty.
     */
    ArrayList<Episode2> similarSources=new ArrayList<>();
    /**
     * videoSources is the single list that the sources dialog shows and that the player receives.
     * Most routes insert new entries at index 0, so later finds appear above earlier ones.
     */
    ArrayList<VideoSource> videoSources=new ArrayList<>() ,backupSources = new ArrayList<>();
    /**
     * First dash-separated piece of the last path segment of the movie URL; set to null when
     * parsing throws. It is appended to App.flenixBaseUrl by the page script.
     */
    String urlSlug = "";
    /**
     * searchTitle is assigned only for series and serves as the subtitle query when no IMDb id is
     * known. imdbId comes from the OMDb reply and decides between an IMDb title page and an IMDb
     * search.
     */
    String searchTitle="", imdbId = null;
    /**
     * webSourceFound becomes true after the page script yields its first source, so later frame
     * loads and callbacks add nothing more.
     */
    boolean isSeries=false,playbackStarted = false,webSourceFound = false;
    /**
     * bigPosterUrl is built from the OMDb imdbID and is copied onto the movie before playback, but
     * only when it is longer than 10 characters.
     */
    String bigPosterUrl="",regionCode="xx";
    /**
     * Target of the dialog's delayed scroll; it stays at -1 unless it is changed elsewhere.
     */
    int scrollPosition = -1;
    /**
     * Stays empty until the backend replies, and playTrailer ignores taps while it is empty.
     */
    String trailerId = "";
    /**
     * Ensures App.notifyRequestSuccess runs at most once per activity instance, on the first
     * opening of the sources dialog.
     */
    boolean historyAdded = false;
    /**
     * captionUrl is forwarded to PlayerActivity as the "cap" extra.
     */
    String logTag="TAGG", captionUrl="";
    /**
     * hasHdStream is set when the page script produces a source.
     */
    boolean hasHdStream = false, pendingLoad = false;
    ArrayList<String> stringList = new ArrayList<>();
    String titleBuffer = "",nameBuffer = "";

    ArrayList<Movie> similarMovies = new ArrayList<>();



    /**
     * Opens a search across servers for the tapped similar title, keyed by its title and year,
     * with an empty server extra. FLAG_ACTIVITY_NEW_TASK starts the search in a new task.
     */
    @Override
    public void onMovieClicked(Movie m) {
        Intent i = new Intent(this, SearchResultsAllServers.class);
        i.putExtra("query", m.getTitle());
        i.putExtra("img_url", m.getImageUrl());
        i.putExtra("server", "");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("year", m.year);
        startActivity(i);
    }

    /**
     * Handles the player result posted on EventBus. SUCCESS marks the video as loaded, shows the
     * tile, and points webView at foo_lnk; the try covers a webView that is null, for example for
     * series or after back was pressed. ERROR reloads that page only when sources exist and
     * webView is still set; otherwise it only hides the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_PLAYER_EVENT res) {
        if (res == RESULT_PLAYER_EVENT.SUCCESS) {
            videoLoaded = true;
            movieLayout.setVisibility(View.VISIBLE);
            playLoader.setVisibility(View.GONE);
            try {
                webView.loadUrl(getString(R.string.foo_lnk));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (videoSources.size()>0) {
                if (webView != null) {
                    webView.loadUrl(getString(R.string.foo_lnk));
                }
            } else {
                playLoader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Values delivered to onMessageEvent(RESULT_PLAYER_EVENT) through EventBus.
     */
    public enum RESULT_PLAYER_EVENT {
        SUCCESS,
        ERROR
    }

    /**
     * Step order matters here. The layout is inflated first, the movie is read from the intent,
     * views and ads are wired, and then the metadata, trailer and source loads start. On a
     * restore, fresh loading is skipped and the saved sources are reused.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empties the app-wide App.videoSources each time this screen is created.
        App.videoSources.clear();

        // The layout contains an XWalkView, so inflation throws when the Crosswalk runtime is
        // unavailable. The catch then offers an install dialog and returns before EventBus
        // registration and before any request is made.
        try {
            setContentView(R.layout.activity_movie_detail_cafe);
        } catch (Exception e) {
            e.printStackTrace();
            showCrosswalkDialog();
            return;
        }

        changeServerButton = (Button) findViewById(R.id.change_server_button_new);
        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When finishOnServerClick is false, a server search is opened for this title,
                // passing its poster, server, title and year.
                if (finishOnServerClick) {
                    finish();
                } else {
                    Intent openServerIntent = new Intent(MovieDetailActivityFlenix.this, SearchResultsAllServers.class);
                    openServerIntent.putExtra("img_url", movie.getImageUrl());
                    openServerIntent.putExtra("server", movie.getServer());
                    openServerIntent.putExtra("query", movie.getTitle());
                    openServerIntent.putExtra("year", movie.year);
                    startActivity(openServerIntent);
                }
            }
        });

        if (savedInstanceState == null) {
            App.videoSources.clear();
        }

        imdbButton = (Button) findViewById(R.id.imdb_but);
        imdbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id longer than 2 characters counts as known. Android TV opens the IMDb title
                // page inside WebViewActivity; other devices hand it to the browser through
                // ACTION_VIEW.
                if (imdbId!=null && imdbId.length()>2) {
                    String uu = "http://www.imdb.com/title/" + imdbId;
                    if (App.getInstance().isAndroidTv()) {
                        Intent ii = new Intent(MovieDetailActivityFlenix.this, WebViewActivity.class);
                        ii.putExtra("url", uu);
                        startActivity(ii);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                        startActivity(intent);
                    }

                } else {
                    // Without an id, IMDb mobile search is opened. Uri.encode leaves spaces
                    // unescaped and the replace turns them into '+', so "The Matrix" becomes
                    // "The+Matrix".
                    String uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    startActivity(intent);
                }
            }
        });

        // The movie extra is required, because many later lines dereference it without a null
        // check.
        movie = (Movie) getIntent().getSerializableExtra("movie");

        // App.loadMovie runs only on a fresh start, so rotation does not trigger a second load.
        if (savedInstanceState==null) {
            try {
                App.getInstance().loadMovie(movie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //load slug from url
        try {
            // Example: a URL ending "/watch/1234-some-title" gives the last segment
            // "1234-some-title", which yields "1234". A trailing slash changes nothing, because
            // String.split drops trailing empty strings.
            String[] parts = movie.getUrl().split("/");
            String slg = parts[parts.length - 1].split("-")[0];
            urlSlug = slg;
        } catch (Exception e) {
            e.printStackTrace();
            urlSlug=null;
        }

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

        // Portrait keeps the action bar; any other orientation hides it and sets isLandscape,
        // which switches loadOmdbDetails to the compact info line.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else {
            getSupportActionBar().hide();
            isLandscape = true;
        }

        // Registers the onMessageEvent subscribers, all of which run on the main thread; onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);

        // Resets the app-wide subtitle flag for this title.
        App.getInstance().subtitleServed = false;

        subtitleLoader = (MKLoader) findViewById(R.id.progress_sub);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Data saver turns off every ad load on this screen: banners, BribeTra and interstitials.
        if (!App.dataSaverEnabled) {
            // Loads the AdMob banner only while data saver is off.
            adView.loadAd(adRequest);
        }

        titleText = (TextView) findViewById(R.id.movie_title);
        // Normalises the cast text. Double spaces are removed, a space is added after each colon,
        // and "Stars:" starts a new line. "Director:X Stars:Y" becomes "Director: X \nStars: Y".
        // getCast must not be null here.
        movie.setCast(movie.getCast().replace("  ", "").replace(":", ": ").replace("Stars:", "\nStars:"));

        similarRecycler = (RecyclerView) findViewById(R.id.recyclerview_similar);

        // The adapter holds similarMovies itself, so later appends become visible after
        // notifyDataSetChanged.
        similarAdapter = new MovieAdapter(getBaseContext(), similarMovies, this, similarLimit, this);
        // The horizontal layout is reversed and stacks from the end; loadSimilarMovies also
        // reverses the list before attaching the adapter.
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        lm.setStackFromEnd(true);

        similarRecycler.setLayoutManager(lm);

        titleText.setText(movie.getTitle());

        addFavoritesButton = (Button) findViewById(R.id.add_favorites);
        watchLaterButton = (Button) findViewById(R.id.watch_later_but);

        imdbText = (TextView) findViewById(R.id.imdb_text);
        totalSeasonsText = (TextView) findViewById(R.id.total_seasons);
        pgRatingText = (TextView) findViewById(R.id.pg_rating);



        playLoader = (MKLoader) findViewById(R.id.progress_play);
        bigPoster = (ImageView) findViewById(R.id.big_poster);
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

        // The second ad SDK's interstitial and banner load only while data saver is off.
        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }

        // createFromAsset throws when the font asset is absent, so the font file must ship in
        // assets/fonts.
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

        // Both branches flip the state, so every focus change, whether gained or lost, toggles the
        // plot between 6 and 60 lines and updates the more/less label.
        plotText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    plotExpanded = !plotExpanded;
                    if (plotExpanded) {
                        plotText.setMaxLines(60);
                        moreText.setText("less");
                    } else {
                        plotText.setMaxLines(6);
                        moreText.setText("more");
                    }
                } else {
                    plotExpanded = !plotExpanded;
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


        // This button only adds to the watch list and then stays disabled; removal is possible
        // only through the action_watch menu item.
        watchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!App.getInstance().dbHelper.isInWatchList(movie)) {
                    App.getInstance().dbHelper.addToWatchList(movie);
                    Snackbar snackbar1 = Snackbar.make(findViewById(R.id.main_view),
                            getString(R.string.added_watchlist_lab), Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                    watchLaterButton.setEnabled(false);
                } else {
                    watchLaterButton.setEnabled(false);
                }
            }
        });


        // Toggles the favourite state, keeping the button text and the database entry in step and
        // confirming with a snackbar.
        addFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Gives the play tile initial focus so D-pad navigation starts there.
        movieLayout.requestFocus();

        // On a fresh start a "yes_series" entry shows the WATCH tile at once and loads no page.
        // Any other entry loads its page in the Crosswalk view, and the attached
        // ScriptSourceClient then looks for a stream.
        if (savedInstanceState == null) {

            if (movie.getServer().equals("yes_series")) {
                titleButtonText.setText("WATCH");
                movieLayout.setVisibility(View.VISIBLE);
                playLoader.setVisibility(View.GONE);
            } else {
                loadWebView(movie.getUrl());
            }
        }

        // Same toggle as the plot's own click listener, reached from the more/less label.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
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

        posterSmall = (ImageView) findViewById(R.id.image_small);

        //parse the rating
        try {
            // A rating such as "IMDb 7.5" is shown as "IMDb: 7.5". The quality label is always
            // "HD"; a null rating throws and is caught before that label is set.
            ratingText.setText(movie.getRating().trim().replace("IMDb", "IMDb:"));
            qualityText.setText("HD");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //load the poster small
        Picasso.with(this).load(movie.getImageUrl()).fit().placeholder(R.drawable.no_cover)
                .centerCrop().into(posterSmall);

        // Passing true only on a fresh start means the subtitle search is not repeated after
        // recreation.
        loadOmdbDetails(savedInstanceState == null);
        loadTrailerId();

        // The movie tile is disabled for 2000 ms while the trailer is being started, so it cannot
        // be triggered during that window.
        trailerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                // With the parental_control preference on, content flagged as not safe for kids is
                // blocked before anything else happens.
                if (movie.isNotSafeForKids() && App.getInstance().prefs.getBoolean("parental_control",false)) {
                    Toast.makeText(getBaseContext(),getString(R.string.parental_control_active_content_resctr_lab),Toast.LENGTH_LONG).show();
                    return;
                }
                // Disables the watch-later button, because choosing Play in the dialog adds the
                // movie to the watch list anyway.
                watchLaterButton.setEnabled(false);

                // The tile is disabled for 2000 ms, so repeated taps within that window cannot
                // open several dialogs.
                movieLayout.setEnabled(false);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        movieLayout.setEnabled(true);
                    }
                }, 2000);

                // With no sources collected yet, a tap only starts the 2-second disable.
                if (videoSources.size()>0) {
                    //open sources
                    showSourcesDialog();
                }

            }
        });

        // Reloads an interstitial after each close, so that onResume usually has a loaded one
        // available.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });

        loadInterstitial();

        // After 500 ms, the favourite and watch-later states are synced from the database. Menu
        // icons are updated only if onCreateOptionsMenu has already stored optionsMenu by then.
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

        // Watchdog that runs after 60 s. If no SUCCESS player event has arrived, any collected
        // sources are revealed. With none, the spinner is hidden and a taking-too-long dialog is
        // shown.
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                if (!videoLoaded) {
                    if (videoSources.size()>0) {
                        playLoader.setVisibility(View.GONE);
                        movieLayout.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            String[] ll = {"Holy Crap!!!", "Holy Cow!!!", "Crapppp!!!", "Ooppsss!!!", "Sweet Zombie Jesus!!!", "Oh My Pants!!!", "Sweet Whorish Mother of Christ!!!", "Chit Pomme Frites!!!", "Jumpin' Jesus Jones!!!", "Sweet Lemony Lincoln!!!", "Holy Chit!!!"};
                            Random rr = new Random();
                            int ii = rr.nextInt(ll.length);
                            if (ii >= ll.length) ii--;
                            playLoader.setVisibility(View.GONE);
                            AlertDialog ad = new AlertDialog.Builder(MovieDetailActivityFlenix.this).create();
                            ad.setTitle("Opps");
                            ad.setMessage(getString(R.string.taking_too_long_mess));
                            ad.setButton(DialogInterface.BUTTON_NEUTRAL, "GO IT", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            try {
                                // Showing a dialog for an activity that has already finished
                                // throws, and this guard keeps that from crashing the delayed
                                // task.
                                ad.show();
                            } catch (Exception eee) {
                                eee.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 60000);


        // On a restore, rdDone hides the dialog's loading header and the saved sources are
        // reinstated. A missing list makes addAll throw, which the catch absorbs, leaving the list
        // empty.
        if (savedInstanceState != null) {

            rdDone = true;
            playLoader.setVisibility(View.GONE);
            movieLayout.setVisibility(View.VISIBLE);


            try {
                ArrayList<VideoSource> ss = savedInstanceState.getParcelableArrayList("sources");
                videoSources.addAll(ss);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Every interstitial load, from onCreate, the close listener and onResume, passes through this
     * data-saver check.
     */
    private void loadInterstitial() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // optionsMenu is kept so that the delayed database sync can set the action icons.
        getMenuInflater().inflate(R.menu.movie_detail_menu, menu);

        optionsMenu = menu;

        try {
            // The Cast button setup is guarded because it can throw on devices where the Cast
            // framework is unavailable.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {

            e.printStackTrace();
        }


        return true;
    }


    /**
     * Queries OMDb by title and fills the detail views. It also starts the TMDB similar lookup,
     * the direct-stream checks and the subtitle search. On a short or failed reply it falls back
     * to the plot, cast and poster carried by the movie. with_subtitle controls only the subtitle
     * search.
     */
    void loadOmdbDetails(final boolean with_subtitle) {
        String ori = movie.getTitle();
        String year = movie.year;
        // Only a 4-character year is sent, so "2010" is kept while "2010–2012" becomes empty.
        // movie.year must not be null.
        if (year.length() != 4){
            year="";
        }

        String url ;

        // Series are queried without a year or the tomatoes flag; this branch also records
        // searchTitle and isSeries.
        if (movie.isSeries()) {
            ori = movie.getTitle();
            url = "http://www.omdbapi.com/?t=" + Uri.encode(ori) + "&plot=short&r=json&apikey=YOUR_OMDB_API_KEY";
            searchTitle = ori;
            isSeries = true;
        } else {
            url = "http://www.omdbapi.com/?t=" + Uri.encode(ori) + "&y=" + year
                    + "&plot=short&r=json&tomatoes=true&apikey=YOUR_OMDB_API_KEY";
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject o) {


                        // A serialised reply under 100 characters is taken as a not-found or error
                        // answer, and the movie's own plot, cast and poster are shown instead.
                        if (o.toString().length() < 100) {
                            try {
                                plotText.setText(movie.getPlot());
                                castText.setText(movie.getCast());
                                try {
                                    Picasso.with(MovieDetailActivityFlenix.this).load(movie.getImageUrl()).fit().centerCrop().into(bigPoster);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            try {
                                String plo = "", actor = "", date = "", duration = "", genre = "", rated = "", direct = "", prod = "", write = "", box_off = "";

                                // Plot and Actors each fall back separately to the movie's own
                                // text. The fields read next are required: a missing one throws to
                                // the outer catch, which skips everything after it, including the
                                // poster, though the subtitle search below still runs.
                                try {
                                    plo = o.getString("Plot");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    plotText.setText(movie.getPlot());
                                }

                                try {
                                    actor = o.getString("Actors");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    castText.setText(movie.getCast());
                                }

                                date = o.getString("Released");
                                duration = o.getString("Runtime");
                                genre = o.getString("Genre");
                                rated = o.getString("Rated");
                                direct = o.getString("Director");
                                write = o.getString("Writer");
                                o.getString("Poster");
                                String id = o.getString("imdbID");

                                // Shown as "7.8 | " when present and as "N/A" when the key is
                                // absent.
                                try {
                                    String imdbRating = o.getString("imdbRating");
                                    imdbText.setText(imdbRating + " | ");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    imdbText.setText("N/A");
                                }

                                imdbId = id;

                                // A non-empty id starts the TMDB similar-titles lookup.
                                if (id!=null && id.length()>0) {
                                    loadSimilarMovies(id);

                                    // With imdbStreamActive set to 1, two candidate files are
                                    // probed: host + id + "_hd.mp4" labelled 1080p, and host + id
                                    // + ".mp4" labelled 720p. For id tt0133093 the first is
                                    // "tt0133093_hd.mp4". Each reachable file is inserted at index
                                    // 0, so whichever check finishes last ends up first.
                                    if (App.getInstance().imdbStreamActive == 1) {
                                        try {
                                            final String imdb_stream = App.imdbStreamHost + imdbId + "_hd.mp4";
                                            AsyncTask check = new AsyncTask<Boolean, Void, Boolean>() {
                                                @Override
                                                protected Boolean doInBackground(Boolean[] params) {
                                                    return checkStream(params);
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean aBoolean) {
                                                    handleResult(aBoolean);
                                                }

                                                protected Boolean checkStream(Boolean[] args) {
                                                    return App.getInstance().isUrlReachable(imdb_stream);
                                                }

                                                protected void handleResult(Boolean is_ok) {
                                                    super.onPostExecute(is_ok);
                                                    if (is_ok) {
                                                        VideoSource vs = new VideoSource();
                                                        vs.url = imdb_stream;
                                                        vs.label = "1080p HDSTREAM - [FCDN][HD]";
                                                        // contains compares with VideoSource.equals, so a
                                                        // duplicate is skipped only if that method treats
                                                        // the two entries as equal.
                                                        if (!videoSources.contains(vs)) {
                                                            videoSources.add(0, vs);
                                                        }
                                                        playLoader.setVisibility(View.GONE);
                                                        movieLayout.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            };
                                            // THREAD_POOL_EXECUTOR lets both checks run at the
                                            // same time; the default executor would run them one
                                            // after the other.
                                            check.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{});
                                            final String imdb_stream_2 = App.imdbStreamHost + imdbId + ".mp4";
                                            check = new AsyncTask<Boolean, Void, Boolean>() {
                                                @Override
                                                protected Boolean doInBackground(Boolean[] params) {
                                                    return checkStream(params);
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean aBoolean) {
                                                    handleResult(aBoolean);
                                                }

                                                protected Boolean checkStream(Boolean[] args) {
                                                    return App.getInstance().isUrlReachable(imdb_stream_2);
                                                }

                                                protected void handleResult(Boolean is_ok) {
                                                    super.onPostExecute(is_ok);
                                                    if (is_ok) {
                                                        VideoSource vs = new VideoSource();
                                                        vs.url = imdb_stream_2;
                                                        vs.label = "720p HDSTREAM - [FCDN]";
                                                        if (!videoSources.contains(vs)) {
                                                            videoSources.add(0, vs);
                                                        }
                                                        playLoader.setVisibility(View.GONE);
                                                        movieLayout.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            };
                                            check.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{});

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // The poster image is requested by imdbID at a height of 600
                                // pixels, and bigPoster loads it further down.
                                bigPosterUrl = "http://img.omdbapi.com/?i=" + id + "&apikey=YOUR_OMDB_API_KEY&h=600";

                                // For series, totalSeasons is shown, or its view is hidden when
                                // the key is missing, and production and box office are fixed to
                                // "N/A". For movies, a missing BoxOffice also resets an
                                // already-read Production to "N/A".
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
                                // Portrait shows four labelled lines. Landscape shows one line in
                                // which the release date is reduced to its last space-separated
                                // token, so "16 Jul 2010" becomes "2010", while "N/A" is kept; the
                                // rating goes to pgRatingText.
                                if (isLandscape == false) {
                                    String inf = "Release date: " + date + "\nDuration: " + duration + "\nGenre: " + genre + "\nRated: " + rated;
                                    infoText.setText(inf);
                                } else {
                                    String tmp_date = date;

                                    try {
                                        if (date != null && date.length() > 5 && date.contains(" ")) {
                                            String[] vals = date.split(" ");
                                            int ll = vals.length;
                                            String year = vals[ll - 1];
                                            date = year;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        date = tmp_date;
                                    }

                                    String inf = date + " | " + duration + " | " + genre + "  ";
                                    infoText.setText(inf);
                                    pgRatingText.setText(rated);
                                }

                                // The id is stored on the movie because the player receives it as
                                // the "imdbID" extra.
                                movie.setImdbId(id);
                                productionText.setText(prod);
                                directorText.setText(direct);
                                writersText.setText(write);
                                boxOfficeText.setText(box_off);
                                plotText.setText(plo);
                                castText.setText(actor);

                                try {
                                    Picasso.with(MovieDetailActivityFlenix.this).load(bigPosterUrl).fit().centerCrop().into(bigPoster);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Subtitles are searched only when the captions preference is on (the
                            // default), the title is not a series, and this is a fresh start. An
                            // imdbId longer than 2 characters is preferred; otherwise searchTitle
                            // is used.
                            if (App.getInstance().prefs.getBoolean("captions", true) && !movie.isSeries() && with_subtitle) {
                                if (imdbId!=null && imdbId.length()>2)
                                    App.getInstance().searchSubtitlesForMovie(movie, imdbId,movie.getTitle());
                                else
                                    App.getInstance().searchSubtitlesForMovie(movie, searchTitle,movie.getTitle());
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
                        Picasso.with(MovieDetailActivityFlenix.this).load(movie.getImageUrl()).fit().centerCrop().into(bigPoster);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Uses App.requestTimeoutMs as the timeout and allows one retry.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs,
                1,
                1.0f));
        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");
    }

    @Override
    public void onBackPressed() {
        // Clears the page cache, pauses its timers and drops the reference. The ERROR player
        // handler then skips its reload because webView is null.
        try {
            if (webView!=null) {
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

    /**
     * Does nothing until the backend has returned a trailer id. If YouTubePlayerActivity cannot be
     * started, a snackbar anchored to R.id.activity_player reports it.
     */
    void playTrailer() {
        if (trailerId == null || trailerId.length() == 0) {
            return;
        }
        try {
            Intent ii = new Intent(this, YouTubePlayerActivity.class);
            ii.putExtra("id", trailerId);
            startActivity(ii);
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_player), getString(R.string.cannot_be_played_on_device_yt_lab), Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    void loadTrailerId() {
        // The backend receives the title plus "trailer" as a plus-joined query, so "The Matrix" is
        // sent as "The+Matrix+trailer". The trimmed plain-text reply becomes trailerId, and errors
        // leave it empty.
        String url = App.backendServer + "/tools/get_trailer.php?q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+") + "+trailer" ;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            trailerId = response.trim();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Add the request to the RequestQueue.
        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_SEARCH");
    }

    /**
     * Menu actions. Unlike the on-screen button, action_watch toggles both ways and swaps its
     * icon.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_watch:
                if (App.getInstance().dbHelper.isInWatchList(movie)) {
                    item.setIcon(R.drawable.ic_action_history);
                    App.getInstance().dbHelper.removeFromWatchList(movie);
                    Snackbar snackbar1 = Snackbar.make(findViewById(R.id.main_view), R.string.removed_from_watchlist_label, Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    item.setIcon(R.drawable.ic_action_watch_later);
                    App.getInstance().dbHelper.addToWatchList(movie);
                    Snackbar snackbar1 = Snackbar.make(findViewById(R.id.main_view), getString(R.string.added_watchlist_lab), Snackbar.LENGTH_SHORT);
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

            // Same IMDb logic as imdbButton, except that it always opens an external browser, even
            // on Android TV.
            case R.id.action_imdb:
                if (imdbId!=null && imdbId.length()>2) {
                    String uu = "http://www.imdb.com/title/" + imdbId;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    startActivity(intent);
                } else {
                    String uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    startActivity(intent);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Attached to the page view. After each frame's document loads, it runs a synchronous request
     * inside the page for App.flenixBaseUrl with the slug. The first reply of at least 10
     * characters becomes a "1080p [CDN]" source.
     */
    class ScriptSourceClient extends XWalkResourceClient {

        boolean loaded = false;

        public ScriptSourceClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            super.onDocumentLoadedInFrame(view, frameId);

            // onDocumentLoadedInFrame fires once per frame, so several scripts can start before
            // the first reply arrives. The webSourceFound check inside the callback keeps the
            // result from being added more than once.
            if (similarSources.size() <= 0 && !webSourceFound) {
                String uu = App.flenixBaseUrl + "&id=" + urlSlug;

                // synchronous request inside the page, the url is passed as an escaped JS string literal
                String query = "(function()\n" +
                        "{\n" +
                        "    var xhr = new XMLHttpRequest();\n" +
                        "    xhr.open('GET', " + JSONObject.quote(uu) + ", false);\n" +
                        "    xhr.setRequestHeader('accept','*/*');" +
                        "    xhr.send(null);\n" +
                        "    return xhr.response;\n" +
                        "\n" +
                        "})();";

                ValueCallback<String> valueCallback = new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }

                    // The callback value is the JavaScript result in JSON form, so its quote
                    // characters are stripped before use. Shorter replies, such as a 4-character
                    // null, are ignored.
                    public void handleValue(String url) {
                        if (url != null && url.length() >= 10) {
                            if (webSourceFound) {
                                return;
                            }
                            VideoSource vs = new VideoSource();
                            vs.label = "1080p [CDN]";
                            vs.url = url.replace("\"", "");
                            videoSources.add(vs);
                            hasHdStream = true;
                            movieLayout.setVisibility(View.VISIBLE);
                            playLoader.setVisibility(View.GONE);

                            try {
                                // The adapter exists only after the sources dialog has been opened
                                // once, so this call is guarded.
                                rdSourcesAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            webSourceFound = true;
                        }
                    }
                };
                view.evaluateJavascript(query,valueCallback);

            }

        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            if (hasHdStream || webView != null) {
            }

        }


    }

    /**
     * Configures the Crosswalk view: file-URL access is off, JavaScript is on because the source
     * script needs it, and automatic pop-up windows are blocked. The resource client is attached
     * before loadUrl, so the first document load already reaches it.
     */
    void loadWebView(String u){
        webView= (XWalkView) findViewById(R.id.webview);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new ScriptSourceClient(webView));
        if (webView!=null) {
            webView.loadUrl(u);
        }

    }

    @Override
    protected void onResume() {
        // i1 is drawn from 0 to App.threadPoolSize - 1, and a loaded interstitial is shown only
        // when it is 1; with a size of 4 that is a 1-in-4 chance. nextInt throws if the size is
        // not positive.
        Random r = new Random();
        int i1 = r.nextInt(App.threadPoolSize);

        // The null check covers the case where onCreate returned early at the Crosswalk check,
        // before the interstitial was created.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                if (i1 == 1 && !App.dataSaverEnabled) {
                    interstitialAd.show();
                }

            } else {
                loadInterstitial();
            }
        }

        // After returning from an external player, an ad shows whenever i1 is not 1. The flag is
        // cleared only once an ad has actually been shown, so it carries over to later resumes.
        if (App.externalPlayerOpened) {
            if (i1 != 1 && interstitialAd != null && interstitialAd.isLoaded() && !App.dataSaverEnabled) {
                interstitialAd.show();
                App.externalPlayerOpened = false;
            }
        }

        super.onResume();
    }

    /**
     * Shown when the Crosswalk runtime is missing. Each of its three buttons finishes this screen,
     * after optionally opening a store page or a download page for org.xwalk.core.
     */
    void showCrosswalkDialog() {
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setTitle(getString(R.string.crosswalk_runtime_missing_mess));
        ad.setMessage(getString(R.string.it_seems_like_crosswalk_mess));
        ad.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MovieDetailActivityFlenix.this.finish();
            }
        });
        ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.from_gooogle_play_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                apkIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.xwalk.core"));
                startActivity(apkIntent);
                MovieDetailActivityFlenix.this.finish();
            }
        });
        ad.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.from_other_source_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                apkIntent.setData(Uri.parse("http://www.apkmonk.com/app/org.xwalk.core/"));
                startActivity(apkIntent);
                MovieDetailActivityFlenix.this.finish();
            }
        });
        try {
            ad.show();
        } catch (Exception eee) {
            eee.printStackTrace();
        }
    }


    void loadSimilarMovies(String id) {

        // Requests TMDB's similar-titles list for this id, first page only and in English.
        String url = "https://api.themoviedb.org/3/movie/"+id+"/similar?api_key=" + App.tmdbApiKey + "&language=en-US&page=1";

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray res = response.getJSONArray("results");
                            // One Movie is built per result. A date of "1999-03-30" gives the year
                            // "1999", and an empty date gives "". A JSONException from any entry
                            // ends the loop and skips the display step below.
                            for (int i = 0; i < res.length(); i++) {
                                JSONObject o = res.getJSONObject(i);
                                Movie m = new Movie();
                                m.setTitle(o.getString("title"));
                                // The poster URL is App.tmdbImageBaseUrl followed by "w185" and the
                                // poster path, as it stands.
                                m.setImageUrl(App.tmdbImageBaseUrl + "w185" + o.getString("poster_path"));
                                String year = "";
                                String string = o.getString("release_date");
                                try {
                                    year = string.split("-")[0];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    year = o.getString("release_date");
                                }
                                m.year = year;
                                similarMovies.add(m);

                            }

                            // Reverses the collected items, then attaches the adapter and shows
                            // the row; with no results the row stays in its layout-defined
                            // visibility.
                            if (similarMovies.size() > 0) {
                                Collections.reverse(similarMovies);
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
// Access the RequestQueue through your singleton class.
        App.getInstance().addToRequestQueue(jsObjRequest, "TMDBAPIREQ");
    }


    /**
     * Each source in the batch is inserted at index 0, so a batch [a, b] ends up as b, a ahead of
     * older entries. A lone source on a known host is also sent to Real-Debrid when the user is
     * signed in there. The tile is revealed 5 s later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourcesFoundEvent event) {
        if (event.sources.size() > 0) {

        }
        for (VideoSource s:event.sources) {
            videoSources.add(0,s);
        }

        if (event.sources.size()==1 && App.getInstance().isKnownVideoHost(event.sources.get(0).url) && App.getInstance().prefs.getBoolean("rd_signed_in",false)) {
            unrestrictLink(event.sources.get(0).url);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                movieLayout.setVisibility(View.VISIBLE);
                playLoader.setVisibility(View.GONE);
            }
        }, 5000);
        try {
            rdSourcesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a single source at the front unless an equal one is already listed, and reveals the
     * tile at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSource event) {
        if (!videoSources.contains(event)) {
            videoSources.add(0, event);
        }
        if (movieLayout.getVisibility() != View.VISIBLE) {
            movieLayout.setVisibility(View.VISIBLE);
            playLoader.setVisibility(View.GONE);
        }
        try {
            rdSourcesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the link to Real-Debrid's unrestrict endpoint as a form POST with a bearer token. Only
     * a streamable==1 reply becomes a source, which is placed at the front with realDebrid set.
     * The request is tagged with the link itself.
     */
    void unrestrictLink(final String link) {
        if (App.getInstance().prefs.getBoolean("rd_signed_in", false)) {
            String url = "https://api.real-debrid.com/rest/1.0/unrestrict/link";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject ss1 = null;
                    try {
                        ss1 = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // If the body was not valid JSON, ss1 is null and the first getString
                        // throws, which the outer catch absorbs.
                        JSONObject ss = ss1;
                        String filesize = ss.getString("filesize");
                        String download = ss.getString("download");
                        String filename = ss.getString("filename");
                        int streamable = ss.getInt("streamable");
                        if (streamable == 1) {
                            // Quality defaults to 1080p and drops to 720p below 1,500,000,000
                            // bytes; a tag in the filename then overrides that. A
                            // 1,200,000,000-byte "film.1080p.mkv" goes 1080p, then 720p, then back
                            // to 1080p.
                            String q = "1080p";
                            if (Long.parseLong(filesize) < 1500000000) {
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
                                    // Keeps the part of the host before its first dot,
                                    // upper-cased, so "abc.net" becomes "ABC".
                                    host = host.split("\\.")[0].toUpperCase();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A size string longer than 3 characters is formatted with
                            // App.formatSize into the label; otherwise the label carries only
                            // quality and provider.
                            if (filesize.length() > 3) {
                                String fz = App.formatSize(Long.parseLong(filesize));
                                vs.label = q + "[" + fz + "][" + host.toUpperCase() + "][RDebrid]";
                            } else {
                                vs.label = q + " - [RDebrid]";
                            }
                            vs.realDebrid = true;
                            vs.url = download;
                            videoSources.add(0, vs);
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
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // A missing token yields a header of just "Bearer ".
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


    /**
     * The rd views and adapter are rebuilt each time the sources dialog opens. rdDone becomes true
     * on DONE_LOADING_RD or on a restore, and hides the loading header.
     */
    public View rdLoadingView;
    public RecyclerView rdRecyclerView;
    public ImageButton rdStopButton;
    public LinearLayout rdHeader;
    public VideoSourceAdapter rdSourcesAdapter;
    public boolean rdDone = false;
    /**
     * Passed unchanged to the VideoSourceAdapter constructor.
     */
    int rdColumns = 13;

    /**
     * Inflates a new dialog body and wraps videoSources in a new adapter. Because the adapter
     * holds the same list, later inserts appear after notifyDataSetChanged. The stop button hides
     * the header and posts STOP_LOADING_RD.
     */
    void initRdView() {
        rdLoadingView = getLayoutInflater().inflate(R.layout.fragment_real_devrid_loading, null);
        rdRecyclerView = (RecyclerView) rdLoadingView.findViewById(R.id.recyclerview);
        rdStopButton = (ImageButton) rdLoadingView.findViewById(R.id.stop_button);
        rdHeader = (LinearLayout) rdLoadingView.findViewById(R.id.rd_view_header);

        rdSourcesAdapter = new VideoSourceAdapter(this, videoSources, rdColumns);

        rdRecyclerView.setAdapter(rdSourcesAdapter);
        rdRecyclerView.setLayoutManager(new LinearLayoutManager(MovieDetailActivityFlenix.this));

        rdStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    rdHeader.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SystemEvent ev = new SystemEvent();
                ev.action = SystemEvent.ACTION.STOP_LOADING_RD;
                EventBus.getDefault().post(ev);
            }
        });

    }

    /**
     * Opens the source picker only when at least one source exists. It records history once,
     * builds the list view, and wires Download and Play; both act on selectedSource, which
     * playSource(vs, true) sets.
     */
    void showSourcesDialog() {
        if (videoSources.size() != 0) {

            if (videoSources.size() > 0 && !historyAdded) {
                App.notifyRequestSuccess(movie);
                historyAdded = true;
            }

            // Called on every opening, so rdSourcesAdapter always refers to the list view of the
            // most recent dialog.
            initRdView();

            if (rdDone) {
                try {
                    rdHeader.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AlertDialog ad = new AlertDialog.Builder(this).create();
            ad.setTitle("Sources");

            ad.setIcon(R.drawable.ic_action_icons8_menu_100);

            ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.download_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Nothing happens until a source has been selected in the list; until then a
                    // toast asks for one.
                    boolean valid = (selectedSource != null) ? true : false;

                    if (!valid) {
                        Toast.makeText(getBaseContext(), getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                    } else {

                        String val = selectedSource.url;
                        if (val.contains(".m3u8")) {
                            //streams like this (HLS) is not downloadable
                            Toast.makeText(getBaseContext(), getString(R.string.hls_not_downloadable), Toast.LENGTH_SHORT).show();
                        } else {

                            // When storage permission is missing, it is requested with code 200
                            // and this tap downloads nothing; the user has to press Download
                            // again.
                            if (ContextCompat.checkSelfPermission(MovieDetailActivityFlenix.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                ActivityCompat.requestPermissions(MovieDetailActivityFlenix.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                            } else {

                                // Scheme-relative URLs such as "//host/file.mp4" get "http:"
                                // prepended.
                                if (val.trim().startsWith("//")) {
                                    val = "http:" + val;
                                }

                                dialog.dismiss();

                                // Routing: openload links, and oload links that are not direct
                                // streams, go to startDownloadDirect; hosts that isSupportedHost
                                // accepts go to startDownloadSub; anything else is handed to
                                // downloadMovie as a Uri.
                                if (val.contains("openload.") || (val.contains("oload.") && !App.getInstance().isDirectStreamUrl(val))) {
                                    App.getInstance().startDownloadDirect(MovieDetailActivityFlenix.this, val, movie.getTitle(), movie.getImageUrl());
                                } else {
                                    if (App.getInstance().isSupportedHost(val)) {
                                        App.getInstance().startDownloadSub(MovieDetailActivityFlenix.this, val, movie.getTitle(), movie.getImageUrl());
                                    } else {
                                        try {
                                            App.getInstance().downloadMovie(MovieDetailActivityFlenix.this, Uri.parse(val), movie.getTitle(), movie.getImageUrl());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }
                                }


                            }
                        }
                    }

                }
            });


            ad.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.play_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    boolean valid = (selectedSource != null) ? true : false;
                    if (!valid) {
                        Toast.makeText(getBaseContext(), getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                    } else {
                        String val = selectedSource.url;
                        // Before playing, the OMDb poster is copied onto the movie and the movie
                        // is added to the watch list; failures here are ignored so playback still
                        // starts.
                        try {
                            if (bigPosterUrl != null && bigPosterUrl.length() > 10) {
                                movie.setBigPosterUrl(bigPosterUrl);
                            }
                            App.getInstance().dbHelper.addToWatchList(movie);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (val.trim().startsWith("//")) {
                            val = "http:" + val;
                        }

                        // With the change_player preference on, URLs whose host is not supported
                        // open in an external player; everything else goes to PlayerActivity.
                        if (App.getInstance().prefs.getBoolean("change_player", false) && !App.getInstance().isSupportedHost(val)) {
                            App.getInstance().openInExternalPlayer(MovieDetailActivityFlenix.this, val);
                        } else {

                            Intent ii = new Intent(MovieDetailActivityFlenix.this, PlayerActivity.class);
                            ii.putExtra("url", val);
                            ii.putExtra("title", movie.getTitle());
                            ii.putExtra("cap", captionUrl);
                            ii.putExtra("img_url", movie.getImageUrl());
                            // The player receives the whole source list plus the chosen index;
                            // indexOf uses equals and gives -1 when the source is not in the list.
                            ii.putExtra("index", videoSources.indexOf(selectedSource));
                            ii.putExtra("movie", movie);
                            ii.putExtra("episode_number", 1);
                            ii.putExtra("imdbID", movie.getImdbId());
                            ii.putExtra("title_simple", movie.getTitle());
                            ii.putExtra("movie_url", movie.getUrl());
                            ii.putExtra("BIG_POSTER_URL", bigPosterUrl);
                            Bundle b1 = new Bundle();
                            b1.putParcelableArrayList("sources", videoSources);
                            ii.putExtra("uris", b1);
                            startActivity(ii);

                        }

                        dialog.dismiss();
                    }
                }
            });

            try {
                ad.setView(rdLoadingView);
                try {
                    ad.show();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // After 500 ms, when the dialog's list has been laid out, it scrolls to
            // scrollPosition.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rdRecyclerView.scrollToPosition(scrollPosition);
                }
            }, 500);
        }
    }

    /**
     * Only DONE_LOADING_RD is handled: it marks loading as finished and hides the header of the
     * current dialog view, if one exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SystemEvent e) {
        if (e.action == SystemEvent.ACTION.DONE_LOADING_RD) {
            rdDone = true;
            try {
                rdHeader.setVisibility(View.GONE);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Called from the source list. With b true it only records the selection for the dialog
     * buttons; with b false it plays at once, following the same steps as the Play button.
     */
    public void playSource(VideoSource vs, boolean b) {
        if (b) {
            this.selectedSource = vs;
        } else {
            String val = vs.url;
            try {
                if (bigPosterUrl != null && bigPosterUrl.length() > 10) {
                    movie.setBigPosterUrl(bigPosterUrl);
                }
                App.getInstance().dbHelper.addToWatchList(movie);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (val.trim().startsWith("//")) {
                val = "http:" + val;
            }

            if (App.getInstance().prefs.getBoolean("change_player", false) && !App.getInstance().isSupportedHost(val)) {
                App.getInstance().openInExternalPlayer(this, val);
            } else {

                Intent ii = new Intent(this, PlayerActivity.class);
                ii.putExtra("url", val);
                ii.putExtra("title", movie.getTitle());
                ii.putExtra("cap", captionUrl);
                ii.putExtra("img_url", movie.getImageUrl());
                ii.putExtra("index", videoSources.indexOf(vs));
                ii.putExtra("movie", movie);
                ii.putExtra("episode_number", 1);
                ii.putExtra("imdbID", movie.getImdbId());
                ii.putExtra("title_simple", movie.getTitle());
                ii.putExtra("movie_url", movie.getUrl());
                ii.putExtra("BIG_POSTER_URL", bigPosterUrl);
                Bundle b1 = new Bundle();
                b1.putParcelableArrayList("sources", videoSources);
                ii.putExtra("uris", b1);
                startActivity(ii);

            }
        }
    }

    @Override
    protected void onDestroy() {
        // The check is needed because onCreate can return before registering when the Crosswalk
        // layout fails to inflate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        App.releaseWebView(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the collected sources so that onCreate can restore them without scraping again.
        outState.putParcelableArrayList("sources", videoSources);
    }

}
