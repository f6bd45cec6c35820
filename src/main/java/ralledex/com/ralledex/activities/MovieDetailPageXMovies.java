/*
 * Shows the details for one title and collects playable video sources for it from several paths
 * that run at the same time. onCreate wires the views and starts these in parallel: a metadata
 * lookup (loadMovieDetails), which also leads to similar titles, direct-stream probes and a
 * subtitle search; a trailer id lookup; and a hidden XWalkView whose page callbacks extract an
 * episode id and hand it to loadPlayer. Every path adds to the shared sources list, which EventBus
 * events also feed, and reveals movieLayout once something exists. Tapping movieLayout opens
 * showSourcesDialog, where the chosen source is played or downloaded. Sources survive recreation
 * through the saved-state bundle, and timers show a notice if nothing arrives in time.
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
import ralledex.com.ralledex.events.SourcesFoundEvent;
import ralledex.com.ralledex.events.SystemEvent;
import ralledex.com.ralledex.helpers.SpacingItemDecoration;
import ralledex.com.ralledex.interfaces.MovieClickListener;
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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Serves as the MovieClickListener for the similar-titles adapter, which calls openMovie when one
 * of those titles is tapped.
 */
public class MovieDetailPageXMovies extends AppCompatActivity implements MovieClickListener {

    int similarItemWidth = 3000;
    /**
     * Filled by loadSimilarMovies and bound by reference to similarAdapter, so it must be changed
     * in place rather than replaced.
     */
    ArrayList<Movie> similarMovies = new ArrayList<>();
    MovieAdapter similarAdapter;
    TextView qualityText, plotText, castText, moreText, productionText,
            infoText, writersText, directorText, ratingText, boxOfficeText, seasonsText, imdbText, movieTitleText, pgRatingText;
    /**
     * True while the plot shows up to 60 lines; false while it is clipped to 6.
     */
    boolean plotExpanded = false;
    /**
     * Set only by the player SUCCESS event; the 60-second timer in onCreate stays silent once it
     * is true.
     */
    boolean streamLoaded = false;
    InterstitialAd interstitialAd;
    boolean landscape = false;
    /**
     * When true, the change-server button closes this screen instead of opening a search across
     * servers.
     */
    boolean finishOnClick = false;
    String originalTitle = "";
    /**
     * Stays null until the metadata reply arrives; callers treat it as usable only when it is
     * longer than 2 characters.
     */
    String imdbId = null;
    boolean seriesFlag = false;
    /**
     * Built from the metadata reply; it is copied onto the movie only when longer than 10
     * characters, and passed to the player as BIG_POSTER_URL.
     */
    String bigPosterUrl = "";
    String regionCode = "xx";
    int scrollPosition = -1;
    Movie movie;
    /**
     * Empty until loadTrailer gets a reply, and playTrailer does nothing while it is empty.
     */
    String trailerId = "";
    /**
     * Makes App.notifyRequestSuccess run at most once per instance, whether it is triggered by a
     * tap without sources or by opening the sources dialog.
     */
    boolean movieSaved = false;
    String logTag = "TAGG";
    /**
     * Passed to the player as the "cap" extra.
     */
    String captionUrl = "";
    boolean readyFlag = false;
    boolean pausedFlag = false;
    ArrayList<String> sourceLabels = new ArrayList<>();
    ImageView smallImage, bigPoster;
    String secondaryTitle = "";
    String subtitleTitle = "";
    /**
     * The central list of playable sources. The dialog adapter shares it by reference,
     * onSaveInstanceState stores it, and it travels to the player. Most paths insert at index 0,
     * so newer finds appear first.
     */
    ArrayList<VideoSource> sources = new ArrayList<>();
    boolean retryFlagUnused = false;
    /**
     * Becomes non-empty once an id has been extracted from the page; both page callbacks check it,
     * so loadPlayer is started by the page only once.
     */
    String episodeId = "";
    /**
     * Marks the second loadPlayer pass, which adds retry=2 to the request; it is reset after that
     * pass.
     */
    boolean retryFlag = false;
    public RecyclerView rdRecycler;
    public View rdView;
    public LinearLayout rdHeader;
    /**
     * Once true, every sources dialog built afterwards hides its loading header.
     */
    public boolean rdDone = false;
    public VideoSourceAdapter rdAdapter;
    public ImageButton rdStopButton;
    int rdItemLayout = 17;
    /**
     * Set when a list item is clicked (playSource with is_from_clik true); both dialog buttons
     * refuse to act while it is null.
     */
    VideoSource selectedSource;
    private AdView bannerAdView;
    ImageButton favImageButton;
    Toolbar toolbar;
    RecyclerView similarRecycler;
    XWalkView webView;
    RelativeLayout trailerLayout, movieLayout;
    MKLoader subProgress, playProgress;
    Button watchLaterButton, imdbButton, favButton, changeServerButton;
    TextView movieTitleButton;
    /**
     * Null until onCreateOptionsMenu runs, so the delayed icon update checks for it.
     */
    Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start clears the global App.videoSources; a recreated instance keeps them,
        // just as it keeps its own sources restored at the end of onCreate.
        if (savedInstanceState == null) {
            App.videoSources.clear();
        }

        // The layout contains the XWalkView. If inflating it throws, the dialog is shown and the
        // return skips everything below, including EventBus registration, which is why onDestroy
        // checks isRegistered before unregistering.
        try {
            setContentView(R.layout.activity_movie_detail_cafe);
        } catch (Exception e) {
            e.printStackTrace();
            showWebViewMissingDialog();
            return;
        }

        changeServerButton = (Button) findViewById(R.id.change_server_button_new);
        // With finishOnClick false, this opens SearchResultsAllServers with the title, image,
        // server and year, so the same title can be looked up elsewhere.
        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finishOnClick == true) {
                    finish();
                } else {
                    Intent i = new Intent(MovieDetailPageXMovies.this, SearchResultsAllServers.class);
                    i.putExtra("img_url", movie.getImageUrl());
                    i.putExtra("server", movie.getServer());
                    i.putExtra("query", movie.getTitle());
                    i.putExtra("year", movie.year);
                    startActivity(i);
                }
            }
        });

        imdbButton = (Button) findViewById(R.id.imdb_but);
        imdbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id longer than 2 characters opens the title page (inside WebViewActivity on
                // Android TV). Otherwise a title search is opened: Uri.encode leaves spaces alone
                // and they then become '+', so "The Matrix" is sent as q=The+Matrix.
                if (imdbId != null && imdbId.length() > 2) {
                    String uu = "http://www.imdb.com/title/" + imdbId;

                    if (App.getInstance().isAndroidTv() == true) {
                        Intent ii = new Intent(MovieDetailPageXMovies.this, WebViewActivity.class);
                        ii.putExtra("url", uu);
                        startActivity(ii);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                        startActivity(intent);
                    }
                } else {
                    String uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    startActivity(intent);
                }
            }
        });

        // Every later step reads movie, so the launching intent must carry the "movie" extra.
        movie = (Movie) getIntent().getSerializableExtra("movie");

        // The movie is handed to App only on a fresh start, not on rotation.
        if (savedInstanceState == null) {
            try {
                App.getInstance().loadMovie(movie);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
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

        // Landscape hides the action bar and sets the flag that loadMovieDetails reads to pick the
        // compact one-line info layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        } else {
            getSupportActionBar().hide();
            landscape = true;
        }

        // Pairs with the unregister in onDestroy; the four onMessageEvent overloads all receive
        // their events on the main thread.
        EventBus.getDefault().register(this);
        App.getInstance().subtitleServed = false;

        subProgress = (MKLoader) findViewById(R.id.progress_sub);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        // Banner and interstitial requests are skipped entirely while the data saver is on.
        bannerAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!App.dataSaverEnabled) {
            bannerAdView.loadAd(adRequest);
        }

        movieTitleText = (TextView) findViewById(R.id.movie_title);

        // Tidies the scraped cast text. For example, "Director:X  Stars:Y" loses the double space,
        // gains a space after each colon and gets a line break before Stars, giving "Director: X"
        // and "Stars: Y" on separate lines.
        movie.setCast(
                movie.getCast().replace("  ", "").replace(":", ": ").replace("Stars:", "\nStars:")
        );

        similarRecycler = (RecyclerView) findViewById(R.id.recyclerview_similar);
        // The activity is passed twice, once as the context owner and once as the
        // MovieClickListener; similarItemWidth is passed through unchanged.
        similarAdapter = new MovieAdapter(getBaseContext(), similarMovies, MovieDetailPageXMovies.this, similarItemWidth, MovieDetailPageXMovies.this);

        // A reversed horizontal layout that stacks from the end; loadSimilarMovies also reverses
        // the list before binding, and the two reversals together set the on-screen order.
        LinearLayoutManager lm = new LinearLayoutManager(MovieDetailPageXMovies.this, LinearLayoutManager.HORIZONTAL, true);
        lm.setStackFromEnd(true);
        similarRecycler.setLayoutManager(lm);

        movieTitleText.setText(movie.getTitle());
        favButton = (Button) findViewById(R.id.add_favorites);
        watchLaterButton = (Button) findViewById(R.id.watch_later_but);
        imdbText = (TextView) findViewById(R.id.imdb_text);
        seasonsText = (TextView) findViewById(R.id.total_seasons);
        pgRatingText = (TextView) findViewById(R.id.pg_rating);

        playProgress = (MKLoader) findViewById(R.id.progress_play);
        bigPoster = (ImageView) findViewById(R.id.big_poster);
        trailerLayout = (RelativeLayout) findViewById(R.id.trailer_lin);
        movieLayout = (RelativeLayout) findViewById(R.id.movie_lin);

        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);

            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }

        infoText = (TextView) findViewById(R.id.info);
        writersText = (TextView) findViewById(R.id.writers);
        directorText = (TextView) findViewById(R.id.director);
        boxOfficeText = (TextView) findViewById(R.id.box_office);
        ratingText = (TextView) findViewById(R.id.rating);
        castText = (TextView) findViewById(R.id.cast);
        qualityText = (TextView) findViewById(R.id.quality);
        productionText = (TextView) findViewById(R.id.prodution);
        plotText = (TextView) findViewById(R.id.plot);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");

        imdbText.setTypeface(custom_font);
        seasonsText.setTypeface(custom_font);
        infoText.setTypeface(custom_font);
        writersText.setTypeface(custom_font);
        directorText.setTypeface(custom_font);
        boxOfficeText.setTypeface(custom_font);
        try {
            ratingText.setTypeface(custom_font);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        castText.setTypeface(custom_font);
        productionText.setTypeface(custom_font);
        plotText.setTypeface(custom_font);

        // Flips the expanded state on gaining focus and again on losing it, so moving focus onto
        // and then off the plot with a remote expands and then collapses it. moreText is assigned
        // further down, but this listener only fires after onCreate has finished.
        plotText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    plotExpanded = plotExpanded ? false : true;
                    if (plotExpanded == true) {
                        plotText.setMaxLines(60);
                        moreText.setText("less");
                    } else {
                        plotText.setMaxLines(6);
                        moreText.setText("more");
                    }
                } else {
                    plotExpanded = plotExpanded ? false : true;
                    if (plotExpanded == true) {
                        plotText.setMaxLines(60);
                        moreText.setText("less");
                    } else {
                        plotText.setMaxLines(6);
                        moreText.setText("more");
                    }
                }
            }
        });

        // Adds to the watch list only if the movie is not already on it, and disables the button
        // in both cases; removal is possible only from the options menu.
        watchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance().dbHelper.isInWatchList(movie) == false) {
                    App.getInstance().dbHelper.addToWatchList(movie);
                    Snackbar snackbar1 = Snackbar.make(findViewById(R.id.main_view), getString(R.string.added_watchlist_lab), Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                    watchLaterButton.setEnabled(false);
                } else {
                    watchLaterButton.setEnabled(false);
                }
            }
        });

        // Toggles the favorite state and keeps the button label in step with the database.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance().dbHelper.isInFavorites(movie) == false) {
                    favButton.setText(getString(R.string.favorited_label));
                    App.getInstance().dbHelper.addFavorite(movie);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.added_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    favButton.setText(getString(R.string.add_fav_label));
                    App.getInstance().dbHelper.removeFavorite(movie);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.removed_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        });

        moreText = (TextView) findViewById(R.id.more_text);
        favImageButton = (ImageButton) findViewById(R.id.fav);
        movieTitleButton = (TextView) findViewById(R.id.movie_title_button);
        movieLayout.requestFocus();

        // The scraping page loads only on a fresh start; a restored instance relies on the sources
        // saved in the bundle instead.
        if (savedInstanceState == null) {
            setupWebView(movie.getUrl());
        }

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotExpanded = !plotExpanded;

                if (plotExpanded == true) {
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
                if (plotExpanded == true) {
                    plotText.setMaxLines(60);
                    moreText.setText("less");
                } else {
                    plotText.setMaxLines(6);
                    moreText.setText("more");
                }
            }
        });

        smallImage = (ImageView) findViewById(R.id.image_small);

        // Turns a rating such as "IMDb 7.5" into "IMDb: 7.5"; the try also covers a null rating.
        // The quality label is always "HD".
        try {
            ratingText.setText(movie.getRating().trim().replace("IMDb", "IMDb:"));
            qualityText.setText("HD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Picasso.with(MovieDetailPageXMovies.this).load(movie.getImageUrl()).fit().placeholder(R.drawable.no_cover).centerCrop().into(smallImage);
        // Passing whether this is a fresh start keeps the subtitle search from running again after
        // rotation.
        loadMovieDetails(savedInstanceState == null);
        loadTrailer();

        // movieLayout is disabled for 2 seconds while the trailer starts, so taps on it during
        // that window are ignored.
        trailerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movieLayout.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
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

                // Blocks playback when the movie is flagged and the parental_control preference is
                // on; nothing else happens in that case.
                if (movie.isNotSafeForKids() && App.getInstance().prefs.getBoolean("parental_control", false)) {
                    Toast.makeText(getBaseContext(), getString(R.string.parental_control_active_content_resctr_lab), Toast.LENGTH_LONG).show();
                } else {
                    // Disables movieLayout for 2 seconds so repeated taps do not open several
                    // dialogs. Without sources yet, the tap only reports the request, once per
                    // instance.
                    watchLaterButton.setEnabled(false);
                    movieLayout.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            movieLayout.setEnabled(true);
                        }
                    }, 2000);

                    if (sources.size() > 0) {
                        showSourcesDialog();
                    } else {
                        if (!movieSaved) {
                            App.notifyRequestSuccess(movie);
                            movieSaved = true;
                        }
                    }
                }
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        // Reloading after each close keeps an ad ready for the next onResume.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        loadInterstitial();

        // Runs 500 ms later and updates both the buttons and the menu icons; the menu may not
        // exist yet, hence the null checks, and database errors are only logged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (App.getInstance().dbHelper.isInFavorites(movie) == true) {
                        favButton.setText(getString(R.string.favorited_label));

                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.action_fav).setIcon(R.drawable.ic_action_favorite);
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                try {
                    if (App.getInstance().dbHelper.isInWatchList(movie) == true) {
                        watchLaterButton.setEnabled(false);

                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.action_watch).setIcon(R.drawable.ic_action_watch_later);
                        }
                    }

                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
        }, 500);

        // Only for the "cafemovie" server, a second check runs after 100 seconds: it reveals the
        // play area if sources exist, and otherwise hides the spinner and shows the
        // taking-too-long notice. The 60-second check below still runs for every server.
        if (movie.getServer().equals("cafemovie")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sources.size() > 0) {
                        movieLayout.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            String[] ll = new String[]
                                    {
                                            "Holy Crap!!!",
                                            "Holy Cow!!!",
                                            "Crapppp!!!",
                                            "Ooppsss!!!",
                                            "Sweet Zombie Jesus!!!",
                                            "Oh My Pants!!!",
                                            "Sweet Whorish Mother of Christ!!!",
                                            "Chit Pomme Frites!!!",
                                            "Jumpin' Jesus Jones!!!",
                                            "Sweet Lemony Lincoln!!!",
                                            "Holy Chit!!!"
                                    };

                            Random rr = new Random();
                            int ii = rr.nextInt(ll.length);
                            if (ii >= ll.length) {
                                ii--;
                            }

                            playProgress.setVisibility(View.GONE);

                            AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailPageXMovies.this).create();

                            alertDialog.setTitle("Opps");
                            alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                            alertDialog.setMessage(getString(R.string.taking_too_long_mess));

                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "GO IT",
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 100000);
        }

        // After 60 seconds, unless the player has reported success, this reveals the play area
        // when sources exist, or else hides the spinner and shows the taking-too-long notice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (streamLoaded == false) {
                    if (sources.size() > 0) {
                        playProgress.setVisibility(View.GONE);
                        movieLayout.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            String[] ll = new String[]
                                    {
                                            "Holy Crap!!!",
                                            "Holy Cow!!!",
                                            "Crapppp!!!",
                                            "Ooppsss!!!",
                                            "Sweet Zombie Jesus!!!",
                                            "Oh My Pants!!!",
                                            "Sweet Whorish Mother of Christ!!!",
                                            "Chit Pomme Frites!!!",
                                            "Jumpin' Jesus Jones!!!",
                                            "Sweet Lemony Lincoln!!!",
                                            "Holy Chit!!!"
                                    };

                            Random rr = new Random();
                            int ii = rr.nextInt(ll.length);
                            if (ii >= ll.length) {
                                ii--;
                            }

                            playProgress.setVisibility(View.GONE);

                            AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailPageXMovies.this).create();
                            alertDialog.setTitle("Opps");
                            alertDialog.setMessage(getString(R.string.taking_too_long_mess));
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "GO IT",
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 60000);

        // On recreation, the loading header is hidden, the play area is shown at once, and sources
        // are read back from the "sources" key written by onSaveInstanceState. A missing key makes
        // addAll throw, which is caught and leaves the list empty.
        if (savedInstanceState != null) {
            rdDone = true;
            playProgress.setVisibility(View.GONE);
            movieLayout.setVisibility(View.VISIBLE);

            try {
                ArrayList<VideoSource> ss = savedInstanceState.getParcelableArrayList("sources");
                sources.addAll(ss);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while the data saver is on, so isLoaded stays false and onResume keeps calling
     * this.
     */
    private void loadInterstitial() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Keeps the menu for the delayed icon update in onCreate; a failure to set up the cast button
     * is only logged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.movie_detail_menu, menu);
        optionsMenu = menu;
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Looks up metadata by title and fills the detail views. with_subtitle is true only on a fresh
     * start. A year is sent only when it has exactly 4 characters: "2010" is kept, while
     * "2010–2014" becomes empty and leaves a bare "&y=".
     */
    void loadMovieDetails(final boolean with_subtitle) {
        String ori = movie.getTitle();
        String year = movie.year;
        if (year.length() != 4) {
            year = "";
        }
        String url;

        // Series are queried without a year or the tomatoes flag; the title is also kept as
        // originalTitle and seriesFlag is set.
        if (movie.isSeries() == true) {
            ori = movie.getTitle();
            url = "http://www.omdbapi.com/?t=" + Uri.encode(ori) + "&plot=short&r=json&apikey=YOUR_OMDB_API_KEY";
            originalTitle = ori;
            seriesFlag = true;
        } else {
            url = "http://www.omdbapi.com/?t=" + Uri.encode(ori) + "&y=" + year + "&plot=short&r=json&tomatoes=true&apikey=YOUR_OMDB_API_KEY";
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject o) {

                        // A very short reply means no match, so the movie's own data is shown
                        if (o.toString().length() < 100) {
                            try {
                                plotText.setText(movie.getPlot());
                                castText.setText(movie.getCast());
                                try {
                                    Picasso.with(MovieDetailPageXMovies.this).load(movie.getImageUrl()).fit().centerCrop().into(bigPoster);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        } else {
                            try {

                                String plo = "";
                                String actor = "";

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

                                // If any of these keys is missing, a JSONException jumps to the
                                // outer catch. That skips the rest of the view filling, but the
                                // subtitle search after the catch still runs.
                                String date = o.getString("Released");
                                String duration = o.getString("Runtime");
                                String genre = o.getString("Genre");
                                String rated = o.getString("Rated");
                                String direct = o.getString("Director");
                                String write = o.getString("Writer");
                                o.getString("Poster");
                                final String id = o.getString("imdbID");

                                // A rating such as "7.5" is shown as "7.5 | "; a missing key shows
                                // "N/A".
                                try {
                                    String imdbRating = o.getString("imdbRating");
                                    imdbText.setText(imdbRating + " | ");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    imdbText.setText("N/A");
                                }

                                imdbId = id;

                                // Similar titles and direct-stream probes both need a non-empty
                                // id.
                                if (id != null && id.length() > 0) {
                                    loadSimilarMovies(id);
                                    // Two reachability probes run in parallel on the thread pool,
                                    // one for "<id>_hd.mp4" and one for "<id>.mp4". Each reachable
                                    // URL is inserted at index 0 unless contains() already finds
                                    // it, so whichever probe finishes last ends up first. Either
                                    // success reveals the play area.
                                    if (App.imdbStreamActive == 1) {
                                        try {
                                            final String imdb_stream = App.imdbStreamHost + imdbId + "_hd.mp4";
                                            new AsyncTask<Boolean, Void, Boolean>() {

                                                @Override
                                                protected Boolean doInBackground(Boolean... voids) {
                                                    return checkUrl(voids);
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean aBoolean) {
                                                    handleCheck(aBoolean);
                                                }

                                                // checkUrl runs on a pool thread through
                                                // doInBackground; handleCheck runs on the main
                                                // thread through onPostExecute, which is why it may
                                                // touch views.
                                                protected Boolean checkUrl(Boolean... voids) {
                                                    return App.getInstance().isUrlReachable(imdb_stream);
                                                }

                                                protected void handleCheck(Boolean aBoolean) {
                                                    super.onPostExecute(aBoolean);
                                                    if (aBoolean == true) {
                                                        VideoSource vs = new VideoSource();
                                                        vs.url = imdb_stream;
                                                        vs.label = "1080p HDSTREAM - [FCDN][HD]";
                                                        if (sources.contains(vs) == false) {
                                                            sources.add(0, vs);
                                                        }

                                                        playProgress.setVisibility(View.GONE);
                                                        movieLayout.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);


                                            final String imdb_stream_2 = App.imdbStreamHost + imdbId + ".mp4";
                                            new AsyncTask<Boolean, Void, Boolean>() {

                                                @Override
                                                protected Boolean doInBackground(Boolean... voids) {
                                                    return checkUrl(voids);
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean aBoolean) {
                                                    handleCheck(aBoolean);
                                                }

                                                protected Boolean checkUrl(Boolean... voids) {
                                                    return App.getInstance().isUrlReachable(imdb_stream_2);
                                                }

                                                protected void handleCheck(Boolean aBoolean) {
                                                    super.onPostExecute(aBoolean);
                                                    if (aBoolean == true) {
                                                        VideoSource vs = new VideoSource();
                                                        vs.url = imdb_stream_2;
                                                        vs.label = "720p HDSTREAM - [FCDN]";
                                                        if (sources.contains(vs) == false) {
                                                            sources.add(0, vs);
                                                        }

                                                        playProgress.setVisibility(View.GONE);
                                                        movieLayout.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
                                        } catch (Exception ee) {
                                            ee.printStackTrace();
                                        }
                                    }
                                }

                                // This poster URL is used for the large image below and later
                                // passed to the player.
                                bigPosterUrl = "http://img.omdbapi.com/?i=" + id + "&apikey=YOUR_OMDB_API_KEY&h=600";

                                String prod;
                                String box_off;

                                // Series show their total season count, or hide that row when the
                                // key is missing; production and box office are always "N/A" for
                                // them.
                                if (movie.isSeries() == true) {
                                    try {
                                        String totalSeason = o.getString("totalSeasons");
                                        seasonsText.setText("Total Seasons: " + totalSeason);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        seasonsText.setVisibility(View.GONE);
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

                                // Portrait builds a four-line block. Landscape cuts the date down
                                // to its year and joins the fields on one line, with the age
                                // rating in its own view.
                                if (landscape == false) {
                                    String inf = "Release date: " + date + "\nDuration: " + duration + "\nGenre: " + genre + "\nRated: " + rated;
                                    infoText.setText(inf);
                                } else {
                                    String tmp_date = date;
                                    // For example, "16 Jul 2010" becomes "2010", giving "2010 |
                                    // 148 min | Action, Sci-Fi  ". Dates of 5 characters or fewer,
                                    // or without a space, are kept as they are.
                                    if (date != null) {
                                        try {
                                            // Keeps only the year of the release date
                                            if (date.length() > 5 && date.contains(" ")) {
                                                String[] vals = date.split(" ");
                                                int ll = vals.length;
                                                date = vals[ll - 1];
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            date = tmp_date;
                                        }
                                    }
                                    String inf = date + " | " + duration + " | " + genre + "  ";
                                    infoText.setText(inf);
                                    pgRatingText.setText(rated);
                                }

                                // Storing the id on the movie means the player intent's imdbID
                                // extra carries it.
                                movie.setImdbId(id);

                                productionText.setText(prod);
                                directorText.setText(direct);
                                writersText.setText(write);
                                boxOfficeText.setText(box_off);
                                plotText.setText(plo);
                                castText.setText(actor);

                                try {
                                    Picasso.with(MovieDetailPageXMovies.this).load(bigPosterUrl).fit().centerCrop().into(bigPoster);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Subtitles are searched only when the captions preference is on
                            // (default true), the title is not a series and this is a fresh start.
                            // The imdbId is used when longer than 2 characters, otherwise
                            // originalTitle.
                            if (App.getInstance().prefs.getBoolean("captions", true) == true && movie.isSeries() == false && with_subtitle == true) {
                                if (imdbId != null && imdbId.length() > 2) {
                                    App.getInstance().searchSubtitlesForMovie(movie, imdbId, movie.getTitle());
                                } else {
                                    App.getInstance().searchSubtitlesForMovie(movie, originalTitle, movie.getTitle());
                                }

                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure, the movie's own plot and cast are shown, and its
                // small image is used as the large poster.
                try {
                    plotText.setText(movie.getPlot());
                    castText.setText(movie.getCast());
                    try {
                        Picasso.with(MovieDetailPageXMovies.this).load(movie.getImageUrl()).fit().centerCrop().into(bigPoster);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

        });

        // Sets the timeout to App.requestTimeoutMs with one retry; a multiplier of 1.0 keeps the
        // timeout the same on that retry.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                App.requestTimeoutMs,
                1,
                (float) 1.0));

        // Uses the same queue tag as the trailer request.
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");
    }

    /**
     * Clearing and nulling webView before leaving makes later callbacks (player events, loadPlayer
     * replies) skip their page work through their null checks.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webView != null) {
                webView.clearCache(true);
                webView.pauseTimers();
                webView = null;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            webView = null;
        }

        super.onBackPressed();
    }

    /**
     * Does nothing until loadTrailer has stored an id. A failure to start the player shows a
     * snackbar on R.id.activity_player.
     */
    void playTrailer() {
        if (trailerId == null || trailerId.length() == 0) {
            return;
        } else {
            try {
                Intent i = new Intent(MovieDetailPageXMovies.this, YouTubePlayerActivity.class);
                i.putExtra("id", trailerId);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_player), getString(R.string.cannot_be_played_on_device_yt_lab), Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    }

    void loadTrailer() {
        // Queries the backend with the title plus "trailer", e.g. "The Matrix" becomes
        // q=The+Matrix+trailer. The trimmed response body is taken as the trailer id, and errors
        // leave it empty.
        String url = App.backendServer + "/tools/get_trailer.php?q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+") + "+trailer";

        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, url,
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

        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_SEARCH");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Unlike the watch-later button, this menu item can remove the movie as well as add
            // it, and it switches the icon to match.
            case R.id.action_watch:
                if (App.getInstance().dbHelper.isInWatchList(movie) == true) {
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
                break;
            // Toggles the favorite state and swaps the heart icon, mirroring the favorites button.
            case R.id.action_fav:
                if (App.getInstance().dbHelper.isInFavorites(movie) == true) {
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
                break;
            // Same id-or-search choice as the IMDb button, but it always uses an external browser,
            // with no TV branch.
            case R.id.action_imdb:
                if (imdbId != null && imdbId.length() > 2) {
                    String uu = "http://www.imdb.com/title/" + imdbId;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    startActivity(intent);
                } else {
                    String uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    startActivity(intent);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * SUCCESS sets streamLoaded so the 60-second notice stays silent, reveals the play area and
     * moves the page to R.string.foo_lnk. The try covers a webView that was nulled by
     * onBackPressed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_PLAYER_EVENT event) {
        if (event == RESULT_PLAYER_EVENT.SUCCESS) {
            streamLoaded = true;
            movieLayout.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
            try {
                webView.loadUrl(getString(R.string.foo_lnk));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On ERROR with sources already present, the page is moved away; with none, only the
            // spinner is hidden.
            if (sources.size() > 0) {
                if (webView != null) {
                    webView.loadUrl(getString(R.string.foo_lnk));
                }
            } else {
                playProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * JavaScript is enabled because the script-collecting snippets in MovieWebClient and the
     * playlist fetch in loadPlayer both run inside this page.
     */
    void setupWebView(String u) {
        webView = (XWalkView) findViewById(R.id.webview);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // The resource client is attached before loadUrl so that the first page load already
        // reaches its callbacks.
        webView.setResourceClient(new MovieWebClient(webView));
        if (webView != null) {
            webView.loadUrl(u);
        }
    }

    /**
     * Picks a number in [0, App.threadPoolSize). With a size of 4, a loaded interstitial is shown
     * on roughly 1 resume in 4 (i1 == 1); if none is loaded, one is requested instead.
     */
    @Override
    protected void onResume() {
        // The interstitial is shown at random
        Random r = new Random();
        int i1 = r.nextInt(App.threadPoolSize);

        if (interstitialAd != null) {
            if (interstitialAd.isLoaded() == true) {
                if (i1 == 1 && !App.dataSaverEnabled) {
                    interstitialAd.show();
                }
            } else {
                loadInterstitial();
            }
        }

        // After returning from an external player, the ad is shown only when i1 is not 1, so this
        // and the branch above never both show one in the same resume.
        if (App.externalPlayerOpened == true && i1 != 1 && interstitialAd != null && interstitialAd.isLoaded() == true && !App.dataSaverEnabled) {
            interstitialAd.show();
            App.externalPlayerOpened = false;
        }

        super.onResume();
    }

    /**
     * Called for a tapped similar title. It searches every server (empty server) by title and year
     * instead of opening a detail page directly.
     */
    @Override
    public void openMovie(Movie movie) {
        Intent i = new Intent(MovieDetailPageXMovies.this, SearchResultsAllServers.class);
        i.putExtra("query", movie.getTitle());
        i.putExtra("img_url", movie.getImageUrl());
        i.putExtra("server", "");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("year", movie.year);
        startActivity(i);
    }

    /**
     * Shown when the layout cannot be inflated. Every button finishes the activity, since onCreate
     * stopped before wiring anything.
     */
    void showWebViewMissingDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailPageXMovies.this).create();

        alertDialog.setTitle(getString(R.string.crosswalk_runtime_missing_mess));
        alertDialog.setMessage(getString(R.string.it_seems_like_crosswalk_mess));

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MovieDetailPageXMovies.this.finish();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.from_gooogle_play_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                        apkIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.xwalk.core"));
                        startActivity(apkIntent);
                        MovieDetailPageXMovies.this.finish();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.from_other_source_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                        apkIntent.setData(Uri.parse("http://www.apkmonk.com/app/org.xwalk.core/"));
                        startActivity(apkIntent);
                        MovieDetailPageXMovies.this.finish();
                    }
                });

        try {
            alertDialog.show();
        } catch (Exception eee) {
            eee.printStackTrace();
        }
    }

    /**
     * Reads the loaded page's scripts to find the episode id. Both load callbacks run the same
     * snippet, and the first one that finds an id starts loadPlayer.
     */
    class MovieWebClient extends XWalkResourceClient {
        boolean pageLoaded = false;

        public MovieWebClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            super.onDocumentLoadedInFrame(view, frameId);
            // Once an id exists, later frame loads skip running the snippet.
            if (episodeId.length() > 0) {
                return;
            }

            // Collects all script tags of the page to find the episode id
            String q = "(function()\n" +
                    "{\n" +
                    "    var val = '';\n" +
                    "  var x = document.getElementsByTagName('SCRIPT');\n" +
                    "  for(var i=0; i<x.length; i++)\n" +
                    "    {\n" +
                    "      val = val + x[i].outerHTML;\n" +
                    "    }\n" +
                    "    return val;\n" +
                    "\n" +
                    "})()";
            // evaluateJavascript delivers the result as a JSON string literal, which is why
            // parseResult unescapes it before parsing.
            if (webView != null) {
                webView.evaluateJavascript(q, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String o) {
                        parseResult(o);
                    }

                    public void parseResult(String value) {
                        // A result under 100 characters is treated as containing no useful
                        // scripts; the episodeId check also stops this when the other callback has
                        // already won.
                        if (value == null || value.length() < 100 || episodeId.length() > 0) {
                            return;
                        }

                        String s;
                        try {
                            // Turns the escaped sequences in the returned literal (\" and \n) back
                            // into plain HTML so Jsoup can parse the script tags.
                            s = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(value);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                            return;
                        }

                        Elements ps = Jsoup.parse(s).select("script");
                        if (ps.size() >= 1) {
                            for (Element e : ps) {
                                if (e.outerHtml().contains("load_player(")) {
                                    try {
                                        // Takes the text between "episode_id =" and the next ';'.
                                        // For example, "var episode_id = 12345;" yields "12345". A
                                        // script without that marker throws and is skipped.
                                        String se = e.outerHtml().split("episode_id =")[1].trim().split(";")[0];
                                        // Only ids of 3 to 19 characters are accepted; anything
                                        // else leaves the search going on the next script.
                                        if (se.length() > 2 && se.length() < 20) {
                                            episodeId = se;
                                            loadPlayer(se);
                                            return;
                                        }
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            return;
                        }
                    }
                });
            }
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            // A second attempt once the whole load has finished, with the same parsing and the
            // same guard against running twice.
            super.onLoadFinished(view, url);

            String q = "(function()\n" +
                    "{\n" +
                    "    var val = '';\n" +
                    "  var x = document.getElementsByTagName('SCRIPT');\n" +
                    "  for(var i=0; i<x.length; i++)\n" +
                    "    {\n" +
                    "      val = val + x[i].outerHTML;\n" +
                    "    }\n" +
                    "    return val;\n" +
                    "\n" +
                    "})()";

            if (webView != null) {
                webView.evaluateJavascript(q, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String o) {
                        parseResult(o);
                    }

                    public void parseResult(String value) {
                        if (value == null || value.length() < 100 || episodeId.length() > 0) {
                            return;
                        }

                        String s;
                        try {
                            s = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(value);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                            return;
                        }

                        Elements ps = Jsoup.parse(s).select("script");
                        if (ps.size() >= 1) {
                            for (Element e : ps) {
                                if (e.outerHtml().contains("load_player(")) {
                                    try {
                                        String se = e.outerHtml().split("episode_id =")[1].trim().split(";")[0];
                                        if (se.length() > 2 && se.length() < 20) {
                                            episodeId = se;
                                            loadPlayer(se);
                                            return;
                                        }
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            return;
                        }
                    }
                });
            }
        }
    }

    /**
     * The outcome of a playback attempt, handled by onMessageEvent(RESULT_PLAYER_EVENT).
     */
    public enum RESULT_PLAYER_EVENT {SUCCESS, ERROR}

    /**
     * Gets a playlist location for the episode, fetches the playlist from inside the page, and
     * adds each file as a source. It then repeats once with retry=2.
     */
    void loadPlayer(final String ep_id) {
        String url = "https://xmovies8.es/ajax/movie/load_player_v3?id=" + ep_id;

        if (retryFlag == true) {
            url = "https://xmovies8.es/ajax/movie/load_player_v3?retry=2&id=" + ep_id;
        }

        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject o = new JSONObject(response);

                                    String l = o.getString("value");
                                    if (l.startsWith("//")) {
                                        l = "https:" + l;
                                    }

                                    String uu = l + "&_=" + System.currentTimeMillis();

                                    // The playlist is fetched from inside the page so that its session is used
                                    String query = "(function()\n" +
                                            "{\n" +
                                            "    var xhr = new XMLHttpRequest();\n" +
                                            "    xhr.open('GET', " + JSONObject.quote(uu) + ", false);\n" +
                                            "    xhr.setRequestHeader('accept','application/json, text/javascript, */*; q=0.01');" +
                                            "    xhr.send(null);\n" +
                                            "    return xhr.response;\n" +
                                            "\n" +
                                            "})();";

                                    // The third argument of xhr.open is false, which makes the
                                    // request synchronous, so the snippet can return the body
                                    // directly as its result.
                                    if (webView != null) {
                                        webView.evaluateJavascript(query, new ValueCallback() {
                                            @Override
                                            public void onReceiveValue(Object o) {
                                                parseResult((String) o);
                                            }

                                            public void parseResult(String value) {
                                                String s = value;
                                                // Unwraps the JSON string literal: the quotes around
                                                // the object are dropped and every backslash is
                                                // removed, so "\"{\\\"playlist\\\":…}\"" becomes
                                                // {"playlist":…} and escaped slashes in URLs turn
                                                // back into plain '/'.
                                                s = s.replace("\"{", "{").replace("}\"", "}").replace("\\", "");

                                                try {
                                                    JSONObject o = new JSONObject(s);
                                                    JSONArray a = o.getJSONArray("playlist");
                                                    // Playlist files are appended at the end without a
                                                    // contains() check, each labelled by
                                                    // App.buildStreamLabel.
                                                    for (int i = 0; i < a.length(); i++) {
                                                        String v = a.getJSONObject(i).getString("file");
                                                        VideoSource vs = new VideoSource();
                                                        vs.label = App.getInstance().buildStreamLabel(v);
                                                        vs.url = v;
                                                        sources.add(vs);
                                                    }

                                                    // Once any source exists, the play area is revealed
                                                    // and the page is moved to App.fallbackUrl.
                                                    if (sources.size() > 0) {
                                                        movieLayout.setVisibility(View.VISIBLE);
                                                        playProgress.setVisibility(View.GONE);

                                                        if (webView != null) {
                                                            webView.loadUrl(App.fallbackUrl);
                                                        }
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // Asks once more with retry=2, then stops
                                                if (retryFlag == false) {
                                                    // The retry runs whether or not the first pass found
                                                    // sources, so each episode id gets exactly two
                                                    // requests. If webView was nulled in between,
                                                    // parseResult never runs and the chain stops.
                                                    retryFlag = true;
                                                    loadPlayer(ep_id);
                                                } else {
                                                    retryFlag = false;
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A first reply that is not JSON, or has no "value", moves the
                                    // page to App.fallbackUrl with no retry.
                                    e.printStackTrace();
                                    if (webView != null) {
                                        webView.loadUrl(App.fallbackUrl);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (webView != null) {
                            webView.loadUrl(App.fallbackUrl);
                        }
                    }
                });

        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_UpdateFFHQ");
    }

    /**
     * Uses the IMDb id as the movie id in the similar-titles request and keeps only the first page
     * of results.
     */
    void loadSimilarMovies(String id) {
        String url = "https://api.themoviedb.org/3/movie/" + id + "/similar?api_key=" + App.tmdbApiKey + "&language=en-US&page=1";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET,
                        url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONArray res = response.getJSONArray("results");
                                    // A result missing a key throws and ends the loop; because
                                    // binding happens inside the same try, nothing is shown in
                                    // that case.
                                    for (int i = 0; i < res.length(); i++) {
                                        JSONObject o = res.getJSONObject(i);
                                        Movie m = new Movie();
                                        m.setTitle(o.getString("title"));
                                        // The poster path from the result is appended after the
                                        // "w185" size segment of the image base URL.
                                        m.setImageUrl(App.tmdbImageBaseUrl + "w185" + o.getString("poster_path"));

                                        String string = o.getString("release_date");
                                        String y;
                                        try {
                                            // The year is the part before the first '-', so
                                            // "2010-07-16" becomes "2010".
                                            y = string.split("-")[0];
                                        } catch (Exception ee) {
                                            ee.printStackTrace();
                                            y = o.getString("release_date");
                                        }

                                        m.year = y;
                                        similarMovies.add(m);
                                    }

                                    // Reversed to pair with the reversed layout set in onCreate.
                                    // The adapter is attached only here, so the row stays hidden
                                    // when there are no results.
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

        App.getInstance().addToRequestQueue(jsObjRequest, "TMDBAPIREQ");
    }

    /**
     * Each source is inserted at index 0 in turn, so an event carrying [a, b] puts b first, then
     * a. The play area is revealed 5 seconds later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourcesFoundEvent event) {
        if (event.sources.size() > 0) {
        }
        for (VideoSource s : event.sources) {
            sources.add(0, s);
        }

        // A single source on a known video host is also sent to unrestrictLink when the
        // rd_signed_in preference is set.
        if (event.sources.size() == 1) {
            if (App.getInstance().isKnownVideoHost(event.sources.get(0).url) == true) {
                if (App.getInstance().prefs.getBoolean("rd_signed_in", false) == true) {
                    unrestrictLink(event.sources.get(0).url);
                }
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                movieLayout.setVisibility(View.VISIBLE);
                playProgress.setVisibility(View.GONE);
            }
        }, 5000);

        try {
            // rdAdapter exists only after the sources dialog has been built once; until then this
            // call throws and is caught.
            rdAdapter.notifyDataSetChanged();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Unlike SourcesFoundEvent, this handler skips a source that contains() already finds, and it
     * reveals the play area at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSource event) {
        if (sources.contains(event) == false) {
            sources.add(0, event);
        }

        if (movieLayout.getVisibility() != View.VISIBLE) {
            movieLayout.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
        }

        try {
            rdAdapter.notifyDataSetChanged();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Posts the link to the unrestrict endpoint using the stored access token, and turns a
     * streamable reply into a labelled source at the front of the list.
     */
    void unrestrictLink(final String link) {
        if (App.getInstance().prefs.getBoolean("rd_signed_in", false) == true) {
            String url = "https://api.real-debrid.com/rest/1.0/unrestrict/link";
            StringRequest stringRequest;
            stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            JSONObject ss1 = null;

                            // A reply that is not JSON leaves ss1 null; the next getString then
                            // throws, the outer catch takes it, and no source is added.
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
                                int isStreamAble = ss.getInt("streamable");

                                if (isStreamAble == 1) {
                                    // Guesses the quality from the file size, the file name wins
                                    String q = "1080p";
                                    // The quality is first guessed from the size, with under
                                    // 1,500,000,000 bytes meaning 720p. The file name then
                                    // overrides it, and 1080p is checked last, so it wins. For
                                    // example, 2,000,000,000 bytes with "x.720p.mkv" gives 720p.
                                    if (Long.parseLong(filesize) < 1500000000){
                                        q = "720p";
                                    }
                                    try {
                                        if (filename.contains("720p")) {
                                            q = "720p";
                                        }
                                        if (filename.contains("1080p")) {
                                            q = "1080p";
                                        }
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                    }

                                    VideoSource vs = new VideoSource();

                                    String host = ss.getString("host");
                                    try {
                                        // Keeps only the first dot-separated part of the host, in
                                        // upper case, e.g. "example.com" becomes "EXAMPLE".
                                        if (host.contains(".")) {
                                            host = host.split("\\.")[0].toUpperCase();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // A size with more than 3 digits is formatted by
                                    // App.formatSize and included in the label; otherwise the
                                    // label carries only the quality.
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

                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                // The token comes from preferences on every request; the link is sent as the form
                // field "link".
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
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
            // The link itself serves as the queue tag.
            App.getInstance().addToRequestQueue(stringRequest, link);
        }
    }

    /**
     * Builds a fresh list view for each dialog. The adapter wraps the same sources list, so items
     * added later appear after notifyDataSetChanged. The stop button hides the header and posts
     * STOP_LOADING_RD.
     */
    void setupRdView() {
        rdView = getLayoutInflater().inflate(R.layout.fragment_real_devrid_loading, null);
        rdRecycler = (RecyclerView) rdView.findViewById(R.id.recyclerview);
        rdStopButton = (ImageButton) rdView.findViewById(R.id.stop_button);
        rdHeader = (LinearLayout) rdView.findViewById(R.id.rd_view_header);
        rdAdapter = new VideoSourceAdapter(MovieDetailPageXMovies.this, sources, rdItemLayout);
        rdRecycler.setAdapter(rdAdapter);
        rdRecycler.setLayoutManager(new LinearLayoutManager(MovieDetailPageXMovies.this));
        rdStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    rdHeader.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SystemEvent event = new SystemEvent();
                event.action = SystemEvent.ACTION.STOP_LOADING_RD;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Reports the request once, rebuilds the list view, and shows a dialog whose buttons act on
     * selectedSource. The header stays hidden once loading has been marked done.
     */
    void showSourcesDialog() {
        if (sources.size() == 0) {
            return;
        } else {

            if (sources.size() > 0) {
                if (!movieSaved) {
                    App.notifyRequestSuccess(movie);
                    movieSaved = true;
                }
            }

            setupRdView();
            if (rdDone == true) {
                try {
                    rdHeader.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Sources");
            alertDialog.setIcon(R.drawable.ic_action_icons8_menu_100);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.download_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            boolean valid = selectedSource != null ? true : false;

                            if (valid == false) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                            } else {
                                String val = selectedSource.url;
                                // HLS playlists (.m3u8) are refused for download.
                                if (val.contains(".m3u8")) {
                                    Toast.makeText(getBaseContext(), getString(R.string.hls_not_downloadable), Toast.LENGTH_SHORT).show();
                                } else {
                                    // If storage permission is denied, it is requested and nothing
                                    // else happens; the user has to press Download again after
                                    // granting it.
                                    if (ContextCompat.checkSelfPermission(MovieDetailPageXMovies.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                        ActivityCompat.requestPermissions(MovieDetailPageXMovies.this,
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                                    } else {
                                        if (val.trim().startsWith("//")) {
                                            val = "http:" + val;
                                        }

                                        dialog.dismiss();
                                        // Java precedence reads this as "openload." OR ("oload."
                                        // AND not isDirectStreamUrl). Such links use
                                        // startDownloadDirect, links on supported hosts use
                                        // startDownloadSub, and everything else goes straight to
                                        // downloadMovie.
                                        if (val.contains("openload.") || val.contains("oload.") && App.getInstance().isDirectStreamUrl(val) == false) {
                                            App.getInstance().startDownloadDirect(MovieDetailPageXMovies.this, val, movie.getTitle(), movie.getImageUrl());
                                        } else {
                                            if (App.getInstance().isSupportedHost(val) == true) {
                                                App.getInstance().startDownloadSub(MovieDetailPageXMovies.this, val, movie.getTitle(), movie.getImageUrl());
                                            } else {
                                                try {
                                                    App.getInstance().downloadMovie(MovieDetailPageXMovies.this, Uri.parse(val), movie.getTitle(), movie.getImageUrl());
                                                } catch (Exception ee) {
                                                    ee.printStackTrace();
                                                }

                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.play_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            boolean valid = selectedSource != null ? true : false;

                            if (valid == false) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                            } else {

                                String val = selectedSource.url;

                                // Before playback, the big poster is stored on the movie when it
                                // is long enough, and the movie is added to the watch list; any
                                // failure is only logged.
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

                                // The external player is used only when the change_player
                                // preference is on and the host is not one App supports.
                                if (App.getInstance().prefs.getBoolean("change_player", false) == true && App.getInstance().isSupportedHost(val) == false) {
                                    App.getInstance().openInExternalPlayer(MovieDetailPageXMovies.this, val);
                                } else {
                                    Intent ii = new Intent(MovieDetailPageXMovies.this, PlayerActivity.class);
                                    ii.putExtra("url", val);
                                    ii.putExtra("title", movie.getTitle());
                                    ii.putExtra("cap", captionUrl);
                                    ii.putExtra("img_url", movie.getImageUrl());
                                    // The player receives the whole sources list in the "uris"
                                    // bundle, plus the position of the chosen source within it.
                                    ii.putExtra("index", sources.indexOf(selectedSource));
                                    ii.putExtra("movie", movie);
                                    ii.putExtra("episode_number", 1);
                                    ii.putExtra("imdbID", movie.getImdbId());
                                    ii.putExtra("title_simple", movie.getTitle());
                                    ii.putExtra("movie_url", movie.getUrl());
                                    ii.putExtra("BIG_POSTER_URL", bigPosterUrl);

                                    Bundle b1 = new Bundle();
                                    b1.putParcelableArrayList("sources", sources);

                                    ii.putExtra("uris", b1);
                                    startActivity(ii);
                                }
                                dialog.dismiss();
                            }
                        }
                    });

            try {
                alertDialog.setView(rdView);
                try {
                    alertDialog.show();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Scrolls the list 500 ms after the dialog is shown, once its view has been laid out.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rdRecycler.scrollToPosition(scrollPosition);
                }
            }, 500);
        }
    }

    /**
     * Marks loading as done so both the open dialog and any later one hide the loading header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SystemEvent event) {
        if (event.action == SystemEvent.ACTION.DONE_LOADING_RD) {
            rdDone = true;
            try {
                rdHeader.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A click only records the selection for the dialog buttons. A non-click call plays at once,
     * following the same steps as the Play button with vs as the choice.
     */
    public void playSource(VideoSource vs, boolean is_from_clik) {
        if (is_from_clik == true) {
            selectedSource = vs;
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
            if (App.getInstance().prefs.getBoolean("change_player", false) == true && App.getInstance().isSupportedHost(val) == false) {
                App.getInstance().openInExternalPlayer(MovieDetailPageXMovies.this, val);
            } else {
                Intent ii = new Intent(MovieDetailPageXMovies.this, PlayerActivity.class);
                ii.putExtra("url", val);
                ii.putExtra("title", movie.getTitle());
                ii.putExtra("cap", captionUrl);
                ii.putExtra("img_url", movie.getImageUrl());
                ii.putExtra("index", sources.indexOf(vs));
                ii.putExtra("movie", movie);
                ii.putExtra("episode_number", 1);
                ii.putExtra("imdbID", movie.getImdbId());
                ii.putExtra("title_simple", movie.getTitle());
                ii.putExtra("movie_url", movie.getUrl());
                ii.putExtra("BIG_POSTER_URL", bigPosterUrl);

                Bundle b1 = new Bundle();
                b1.putParcelableArrayList("sources", sources);
                ii.putExtra("uris", b1);

                startActivity(ii);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the end of onCreate, which reads the same "sources" key.
        outState.putParcelableArrayList("sources", sources);
    }

    @Override
    protected void onDestroy() {
        // The check is needed because onCreate returns before registering when the layout fails to
        // inflate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        App.releaseWebView(this);
        super.onDestroy();
    }
}
