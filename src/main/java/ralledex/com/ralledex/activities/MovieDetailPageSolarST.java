/*
 * Shows one movie's details, collects playable video sources for it, and lets the user play or
 * download one of them. onCreate wires the views and starts three kinds of loading: OMDb metadata,
 * a trailer id from the backend, and the movie page in a Crosswalk view. The OMDb answer in turn
 * starts a TMDB similar-titles request and optional direct-stream checks. WebPlayerClient turns
 * the web view's page-load events into a scrape loop: it reads the player markup for an iframe or
 * video link and reads the server list, whose queued page it opens after a page with "foo." in its
 * URL has loaded. Sources from scraping, EventBus events, stream checks and Real-Debrid all go
 * into the shared sources list, which the sources dialog shows and onSaveInstanceState keeps
 * across recreation.
 */
package ralledex.com.ralledex.activities;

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
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;

import java.net.URLDecoder;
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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class MovieDetailPageSolarST extends AppCompatActivity implements MovieClickListener {

    /**
     * Set in loadWebPlayer and set to null in onBackPressed. The resource-client callbacks check
     * it for null, so once it is cleared no further page is loaded.
     */
    XWalkView webView;
    RelativeLayout trailerLayout;
    RelativeLayout movieLayout;
    Movie movie;
    MKLoader playProgress;
    TextView imdbText;
    TextView totalSeasonsText;
    TextView pgRatingText;

    TextView infoText;
    TextView writersText;
    TextView directorText;
    TextView boxOfficeText;
    TextView ratingText;
    TextView castText;
    TextView qualityText;
    TextView productionText;
    TextView plotText;
    TextView moreText;

    public View rdLoadingView;
    public RecyclerView rdRecycler;
    public VideoSourceAdapter rdAdapter;
    public LinearLayout rdHeader;
    public ImageButton rdStopButton;

    MKLoader subProgress;
    ImageView bigPoster;
    ImageView smallPoster;

    Button watchLaterButton;
    Button addFavoritesButton;
    ImageButton favoriteButton;

    TextView titleText;
    TextView titleButtonText;
    RecyclerView similarRecycler;

    Button imdbButton;
    Menu optionsMenu;
    int maxSimilar = 22000;
    Button changeServerButton;
    ArrayList<Movie> similarMovies = new ArrayList<>();
    MovieAdapter similarAdapter;
    /**
     * Shared by the plot click, "more" click and plot focus listeners. true means the plot may
     * show up to 60 lines and the label reads "less"; false means 6 lines and "more".
     */
    boolean expanded = false;
    boolean playerSucceeded = false;
    Toolbar toolbar;
    boolean landscape = false;
    private AdView adView;
    InterstitialAd interstitialAd;
    boolean fromAllServers = false;

    /**
     * Filled by loadOmdbDetails only for series. It is the fallback subtitle query when no IMDb id
     * of more than two characters is known.
     */
    String omdbTitle = "";
    /**
     * Stays null until an OMDb answer carries imdbID. The IMDb button and menu item treat a value
     * of two characters or fewer as absent and fall back to a title search.
     */
    String imdbId = null;
    boolean usedTitleOnlyQuery = false;
    /**
     * OMDb poster-service URL built from the IMDb id. It is stored on the movie and passed to the
     * player only when it is longer than 10 characters.
     */
    String bigPosterUrl = "";
    String defaultLanguage = "xx";

    /**
     * Position the sources list is scrolled to 500 ms after the sources dialog opens.
     */
    int selectedIndex = -1;

    /**
     * Empty until loadTrailerId answers; while empty, playTrailer does nothing.
     */
    String trailerId = "";
    /**
     * Makes App.notifyRequestSuccess run at most once per activity instance: the first time the
     * sources dialog opens with at least one source.
     */
    boolean downloadStarted = false;
    String logTag = "TAGG";
    /**
     * Set by chooseSource when an entry is clicked. The dialog's Play and Download buttons refuse
     * to act while it is null.
     */
    VideoSource selectedSource;
    /**
     * The single list of playable sources. Scraped links are appended, while events, stream checks
     * and Real-Debrid results are inserted at index 0. rdAdapter wraps this same list object, so
     * notifyDataSetChanged is enough to show additions. The list is written to the saved state and
     * handed to the player.
     */
    ArrayList<VideoSource> sources = new ArrayList<>();
    String captionPath = "";

    boolean playerReady = false;
    ArrayList<String> serverUrls = new ArrayList<>();
    String pendingServer = "";
    String pendingTitle = "";
    ArrayList<VideoSource> extraSources = new ArrayList<>();
    /**
     * Set once a server-list scan queued at least one URL. It keeps onDocumentLoadedInFrame from
     * scanning the server list again.
     */
    boolean serversLoaded = false;
    boolean playbackSucceeded = false;
    /**
     * URL of the queued server page. onLoadFinished loads it after a page with "foo." in its URL,
     * then sets it to null so it is opened only once.
     */
    String lastServerUrl = "";
    /**
     * While false, onLoadFinished rescans the server list every time a non-"foo." page finishes
     * and the queue is empty.
     */
    boolean serversReloaded = false;
    /**
     * Queue of server page URLs found by scanServersPage. Its head is removed when onLoadFinished
     * opens lastServerUrl, and a non-empty queue blocks new server-list scans.
     */
    ArrayList<String> pendingServerUrls = new ArrayList<>();
    boolean serverListChecked = false;
    boolean serverFlagUnused = false;
    /**
     * true after recreation from saved state or after a DONE_LOADING_RD event. The sources dialog
     * then hides its Real-Debrid header.
     */
    public boolean restoredFromState = false;
    /**
     * Passed to every VideoSourceAdapter created in setupRdLoadingView.
     */
    int rdColumns = 16;
    /**
     * Set by scanPlayerHtml when a source is found. From then on, onDocumentLoadedInFrame and the
     * placeholder branch of onLoadFinished stop scraping.
     */
    boolean scanFinished = false;


    /**
     * MovieClickListener callback. It opens the all-servers search for the given movie by title,
     * poster and year, with an empty server extra, in a new task.
     */
    @Override
    public void openSearchResults(Movie movie) {
        Intent i = new Intent(this, SearchResultsAllServers.class);
        i.putExtra("query", movie.getTitle());
        i.putExtra("img_url", movie.getImageUrl());
        i.putExtra("server", "");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("year", movie.year);
        startActivity(i);
    }

    /**
     * Builds the screen and starts all loading. On a fresh start (savedInstanceState null) it
     * clears App.videoSources, reports the movie to App.loadMovie, loads the movie page for
     * scraping and allows the subtitle search. On recreation it skips those steps, restores the
     * saved sources and shows the play area at once. Registration with EventBus is undone in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start empties the app-wide App.videoSources list; a recreation keeps its
        // contents.
        if (savedInstanceState == null) {
            App.videoSources.clear();
        }
        // Any exception while inflating the layout is handled as a missing Crosswalk runtime. The
        // install dialog is shown and onCreate returns before any view field is assigned, so none
        // of the code below runs in that case.
        try {
            setContentView(R.layout.activity_movie_detail_cafe);
        } catch (Exception e) {
            e.printStackTrace();
            showCrosswalkError();
            return;
        }

        changeServerButton = (Button) findViewById(R.id.change_server_button_new);
        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fromAllServers is assigned only further down in onCreate, but it is read here at
                // click time, so the value from the intent is already in place. Coming from the
                // all-servers search, finishing returns there; otherwise the search starts for
                // this title with the movie's own server.
                if (fromAllServers) {
                    finish();
                } else {
                    Intent i = new Intent(MovieDetailPageSolarST.this, SearchResultsAllServers.class);
                    i.putExtra("img_url", movie.getImageUrl());
                    i.putExtra("server", movie.getServer());
                    i.putExtra("query", movie.getTitle());
                    i.putExtra("year", movie.year);
                    startActivity(i);
                }
            }
        });

        fromAllServers = getIntent().getBooleanExtra("is_from_all_server_activity", false);

        imdbButton = (Button) findViewById(R.id.imdb_but);
        imdbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id longer than two characters opens the title page. On Android TV it opens in
                // the in-app WebViewActivity; elsewhere it goes to any app that handles the view
                // intent.
                if (imdbId != null && imdbId.length() > 2) {
                    String uu = "http://www.imdb.com/title/" + imdbId;
                    if (App.getInstance().isAndroidTv()) {
                        Intent ii = new Intent(MovieDetailPageSolarST.this, WebViewActivity.class);
                        ii.putExtra("url", uu);
                        MovieDetailPageSolarST.this.startActivity(ii);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                        MovieDetailPageSolarST.this.startActivity(intent);
                    }
                } else {
                    // Without an id, the mobile search is opened. Uri.encode leaves spaces
                    // unencoded, and the replace then turns them into plus signs, so "The Matrix"
                    // becomes q=The+Matrix.
                    String uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    MovieDetailPageSolarST.this.startActivity(intent);
                }
            }
        });


        // The launching intent must carry a Movie under "movie". Most of onCreate dereferences it
        // without a null check.
        movie = (Movie) getIntent().getSerializableExtra("movie");
        // Only a fresh start hands the movie to App.loadMovie. A failure there is logged and does
        // not stop the page from opening.
        if (savedInstanceState == null) {
            try {
                App.getInstance().loadMovie(movie);
            } catch (Exception e) {
                e.printStackTrace();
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

        // Any orientation other than portrait hides the action bar and sets landscape.
        // loadOmdbDetails then writes the compact one-line info text and fills pgRatingText.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        } else {
            getSupportActionBar().hide();
            landscape = true;
        }

        // Subscribes the four @Subscribe methods of this class to the default bus.
        EventBus.getDefault().register(this);
        // Resets the app-wide subtitleServed flag for this page.
        App.getInstance().subtitleServed = false;
        subProgress = (MKLoader) findViewById(R.id.progress_sub);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();
        // With data saver on, no ad loads in this class: not this banner, not the BribeTra ads,
        // and neither the interstitial loads nor onResume's interstitial shows.
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }
        titleText = (TextView) findViewById(R.id.movie_title);

        // Normalises the scraped cast text. "Director:X  Stars:Y" loses the double space
        // ("Director:XStars:Y"), gets a space after each colon ("Director: XStars: Y") and then a
        // line break before "Stars:", ending as "Director: X\nStars: Y".
        movie.setCast(movie.getCast().replace("  ", "").replace(":", ": ").replace("Stars:", "\nStars:"));
        similarRecycler = (RecyclerView) findViewById(R.id.recyclerview_similar);
        similarAdapter = new MovieAdapter(getBaseContext(), similarMovies, this, maxSimilar, this);
        // Horizontal, reversed and stacked from the end. Together with the Collections.reverse in
        // loadSimilarMovies, this sets the order in which similar titles appear.
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        lm.setStackFromEnd(true);

        similarRecycler.setLayoutManager(lm);
        titleText.setText(movie.getTitle());

        addFavoritesButton = (Button) findViewById(R.id.add_favorites);
        watchLaterButton = (Button) findViewById(R.id.watch_later_but);
        imdbText = (TextView) findViewById(R.id.imdb_text);
        totalSeasonsText = (TextView) findViewById(R.id.total_seasons);
        pgRatingText = (TextView) findViewById(R.id.pg_rating);


        playProgress = (MKLoader) findViewById(R.id.progress_play);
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


        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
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

        // Both branches flip expanded, so gaining focus and losing it each switch between 6 and 60
        // lines; focusing the plot and leaving it returns the plot to its earlier size. moreText
        // is assigned further down, before any focus change can reach this listener.
        plotText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    expanded = !expanded;
                    if (expanded) {
                        plotText.setMaxLines(60);
                        moreText.setText("less");
                    } else {
                        plotText.setMaxLines(6);
                        moreText.setText("more");
                    }
                } else {

                    expanded = !expanded;
                    if (expanded) {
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
                // Adds the movie to the watch list only once. The button is disabled either way,
                // so later taps do nothing on this page.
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
                // Toggles the favourite state by reading the database first. The button text and
                // snackbar always describe the new state.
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

        favoriteButton = (ImageButton) findViewById(R.id.fav);
        titleButtonText = (TextView) findViewById(R.id.movie_title_button);

        // Gives the play area the initial focus for key navigation.
        movieLayout.requestFocus();
        // Only a fresh start loads the movie page into the web view; after recreation no scraping
        // runs and the saved sources are used.
        if (savedInstanceState == null) {
            loadWebPlayer(movie.getUrl());
        }

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                if (expanded) {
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
                expanded = !expanded;
                if (expanded) {
                    plotText.setMaxLines(60);
                    moreText.setText("less");
                } else {
                    plotText.setMaxLines(6);
                    moreText.setText("more");
                }
            }
        });

        smallPoster = (ImageView) findViewById(R.id.image_small);

        try {
            // Trims the scraped rating and adds a colon after the label, so "IMDb 7.5" becomes
            // "IMDb: 7.5". The quality text is fixed at "HD".
            ratingText.setText(movie.getRating().trim().replace("IMDb", "IMDb:"));
            qualityText.setText("HD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Picasso.with(this).load(movie.getImageUrl()).fit().placeholder(R.drawable.no_cover).centerCrop().into(smallPoster);
        // with_subtitle is true only on a fresh start, so a recreation does not search subtitles
        // again.
        loadOmdbDetails(savedInstanceState == null);
        loadTrailerId();

        trailerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the play area are blocked for 2000 ms while the trailer activity starts.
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
                // The parental_control preference defaults to off. When it is on, a movie flagged
                // not safe for kids only shows a toast.
                if (movie.isNotSafeForKids() && App.getInstance().prefs.getBoolean("parental_control", false)) {
                    Toast.makeText(getBaseContext(), getString(R.string.parental_control_active_content_resctr_lab), Toast.LENGTH_LONG).show();
                } else {
                    // The play area is disabled for 2000 ms after each tap. The dialog opens only
                    // when at least one source is known; with an empty list the tap just disables
                    // the buttons.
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
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));

        // Each closed interstitial starts loading the next one for a later onResume.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });

        loadInterstitial();


        // Runs 500 ms after creation. If onCreateOptionsMenu has not run by then, optionsMenu is
        // null and only the buttons reflect the database state.
        new Handler().postDelayed(new Runnable() {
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

        // Runs 60000 ms after creation, whatever happened in between. With at least one source it
        // shows the play area. Otherwise it hides the spinner and shows a timeout dialog whose
        // random exclamation list is built but never used in the dialog.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (sources.size() > 0) {
                    playProgress.setVisibility(View.GONE);
                    movieLayout.setVisibility(View.VISIBLE);
                } else {
                    try {
                        String[] ll = {"Holy Crap!!!", "Holy Cow!!!", "Crapppp!!!", "Ooppsss!!!", "Sweet Zombie Jesus!!!", "Oh My Pants!!!",
                                "Sweet Whorish Mother of Christ!!!", "Chit Pomme Frites!!!", "Jumpin' Jesus Jones!!!", "Sweet Lemony Lincoln!!!", "Holy Chit!!!"};

                        Random rr = new Random();
                        int ii = rr.nextInt(ll.length);
                        if (ii >= ll.length) {
                            ii--;
                        }

                        playProgress.setVisibility(View.GONE);
                        AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailPageSolarST.this).create();
                        alertDialog.setTitle("Opps");
                        alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                        alertDialog.setMessage(getString(R.string.taking_too_long_mess));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "GO IT",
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
        }, 60000);

        // A recreation restores the list written by onSaveInstanceState and marks the page as
        // restored, which hides the Real-Debrid header in later dialogs. If the key is missing, ss
        // is null, addAll throws, and the catch leaves the list empty.
        if (savedInstanceState != null) {
            restoredFromState = true;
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

    /**
     * Starts an interstitial request unless data saver is on. It is called at creation, after each
     * close, and from onResume when no ad is loaded.
     */
    private void loadInterstitial() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.movie_detail_menu, menu);
        // Kept so the delayed check in onCreate can set the favourite and watch-list icons once
        // the menu exists.
        optionsMenu = menu;

        try {
            // Wires the Cast route button into its menu item; a failure is logged and the menu is
            // still shown.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Looks the movie up on OMDb by title and fills the detail views. A successful parse also
     * starts the TMDB similar request and the direct-stream checks, and with_subtitle allows the
     * subtitle search. Series are queried by title only; movies add the year and tomatoes=true. A
     * year not exactly four characters long is sent empty, so "2010" gives y=2010 and "2010-11"
     * gives y= with no value.
     */
    void loadOmdbDetails(boolean with_subtitle) {
        String ori = movie.getTitle();
        String year = movie.year;
        if (year.length() != 4) {
            year = "";
        }
        String url;

        if (movie.isSeries()) {
            ori = movie.getTitle();
            url = "http://www.omdbapi.com/?t=" + Uri.encode(ori, " ").replace(" ", "+") + "&plot=short&r=json&apikey=YOUR_OMDB_API_KEY";
            omdbTitle = ori;
            usedTitleOnlyQuery = true;
        } else {
            url = "http://www.omdbapi.com/?t=" + Uri.encode(ori, " ").replace(" ", "+") + "&y=" + year + "&plot=short&r=json&tomatoes=true&apikey=YOUR_OMDB_API_KEY";
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject o) {

                        // A body under 100 characters is handled as a not-found answer. The
                        // scraped plot and cast and the small poster URL are shown instead, and no
                        // subtitle search runs.
                        if (o.toString().length() < 100) {
                            try {
                                plotText.setText(movie.getPlot());
                                castText.setText(movie.getCast());
                                try {
                                    Picasso.with(MovieDetailPageSolarST.this).load(movie.getImageUrl()).fit().centerCrop().into(bigPoster);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {

                                // Plot and Actors are read in their own try blocks so that a
                                // missing key does not abort the parsing of the remaining fields.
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

                                // These keys are required. If any is missing, the JSONException
                                // jumps to the outer catch and skips imdbId, every text update
                                // below and the big poster. The subtitle search after that catch
                                // still runs, with imdbId unchanged.
                                String date = o.getString("Released");
                                String duration = o.getString("Runtime");
                                String genre = o.getString("Genre");
                                String rated = o.getString("Rated");
                                String direct = o.getString("Director");
                                String write = o.getString("Writer");
                                o.getString("Poster");

                                String id = o.getString("imdbID");

                                try {
                                    // Written as rating plus a separator, e.g. "7.5 | "; without
                                    // the key the view shows "N/A".
                                    String imdbRating = o.getString("imdbRating");
                                    imdbText.setText(imdbRating + " | ");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    imdbText.setText("N/A");
                                }


                                String prod;
                                String box_off;
                                imdbId = id;

                                // A non-empty id starts the similar-titles request. The
                                // direct-stream checks run only when App.imdbStreamActive equals
                                // 1.
                                if (id != null && id.length() > 0) {
                                    loadSimilarMovies(id);

                                    if (App.getInstance().imdbStreamActive == 1) {
                                        try {
                                            // Two reachability checks run in parallel on the
                                            // thread pool: "<id>_hd.mp4" labelled 1080p here and
                                            // "<id>.mp4" labelled 720p below. Each reachable file
                                            // is inserted at index 0 and reveals the play area, so
                                            // if both succeed the one that finishes last heads the
                                            // list.
                                            final String imdb_stream = App.imdbStreamHost + imdbId + "_hd.mp4";
                                            new AsyncTask<Boolean, Void, Boolean>() {
                                                @Override
                                                protected Boolean doInBackground(Boolean... params) {
                                                    return checkStream(params);
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean ok) {
                                                    handleStream(ok);
                                                }

                                                protected Boolean checkStream(Boolean[] params) {
                                                    return App.getInstance().isUrlReachable(imdb_stream);
                                                }

                                                protected void handleStream(Boolean ok) {
                                                    super.onPostExecute(ok);
                                                    if (ok) {
                                                        VideoSource vs = new VideoSource();
                                                        vs.url = imdb_stream;
                                                        vs.label = "1080p HDSTREAM - [FCDN][HD]";
                                                        // contains relies on VideoSource.equals, so a file
                                                        // already in the list is skipped only as far as that
                                                        // method compares entries.
                                                        if (!sources.contains(vs)) {
                                                            sources.add(0, vs);
                                                        }

                                                        playProgress.setVisibility(View.GONE);
                                                        movieLayout.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                                            final String imdb_stream_2 = App.imdbStreamHost + imdbId + ".mp4";
                                            new AsyncTask<Boolean, Void, Boolean>() {
                                                @Override
                                                protected Boolean doInBackground(Boolean... params) {
                                                    return checkStream(params);
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean ok) {
                                                    handleStream(ok);
                                                }

                                                protected Boolean checkStream(Boolean[] params) {
                                                    return App.getInstance().isUrlReachable(imdb_stream_2);
                                                }

                                                protected void handleStream(Boolean ok) {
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
                                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // OMDb poster-service address for this id, requested at 600 pixels
                                // high.
                                bigPosterUrl = "http://img.omdbapi.com/?i=" + id + "&apikey=YOUR_OMDB_API_KEY&h=600";
                                // totalSeasons is read only for series, and a missing value hides
                                // that view. Production and BoxOffice are read only for movies; if
                                // either is missing, both become "N/A".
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

                                // Portrait uses labelled lines. Landscape uses one line plus
                                // pgRatingText, keeping only the last space-separated part of the
                                // date: "16 Jul 2010" splits into three parts and keeps "2010",
                                // while "N/A" has no space and stays as is.
                                if (!landscape) {
                                    String inf = "Release date: " + date + "\nDuration: " + duration + "\nGenre: " + genre + "\nRated: " + rated;
                                    infoText.setText(inf);
                                } else {
                                    String tmp_date = date;
                                    try {
                                        // Landscape layout shows only the year of the release date
                                        if (date != null && date.length() > 5 && date.contains(" ")) {
                                            String[] vals = date.split(" ");
                                            int ll = vals.length;
                                            date = vals[ll - 1];
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        date = tmp_date;
                                    }

                                    String inf = date + " | " + duration + " | " + genre + "  ";
                                    infoText.setText(inf);
                                    pgRatingText.setText(rated);
                                }


                                // Stores the id on the movie as well, so the player intent's
                                // imdbID extra and later watch-list entries carry it.
                                movie.setImdbId(id);
                                productionText.setText(prod);
                                directorText.setText(direct);
                                writersText.setText(write);
                                boxOfficeText.setText(box_off);
                                plotText.setText(plo);
                                castText.setText(actor);

                                try {
                                    // A decode running out of memory is logged and leaves the
                                    // poster empty rather than closing the page.
                                    Picasso.with(MovieDetailPageSolarST.this).load(bigPosterUrl).fit().centerCrop().into(bigPoster);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The subtitle search runs only for movies, only while the captions
                            // preference (default on) is set, and only when with_subtitle is true.
                            // The IMDb id is preferred, with omdbTitle as the fallback query.
                            if (App.getInstance().prefs.getBoolean("captions", true) && !movie.isSeries() && with_subtitle) {
                                if (imdbId != null && imdbId.length() > 2) {
                                    App.getInstance().searchSubtitlesForMovie(movie, imdbId, movie.getTitle());
                                } else {
                                    App.getInstance().searchSubtitlesForMovie(movie, omdbTitle, movie.getTitle());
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
                        Picasso.with(MovieDetailPageSolarST.this).load(movie.getImageUrl()).fit().centerCrop().into(bigPoster);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");
    }

    /**
     * Clears the web view's cache, pauses its timers and drops the reference before leaving. The
     * null checks in the resource client then stop the scrape loop from loading further pages.
     */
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

    /**
     * Opens YouTubePlayerActivity with trailerId. Before loadTrailerId has answered, or after it
     * answered with an empty body, a tap does nothing. If the activity cannot start, a snackbar
     * reports it.
     */
    void playTrailer() {
        if (trailerId == null || trailerId.length() == 0) {

        } else {
            try {
                Intent i = new Intent(MovieDetailPageSolarST.this, YouTubePlayerActivity.class);
                i.putExtra("id", trailerId);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_player), getString(R.string.cannot_be_played_on_device_yt_lab), Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    }

    /**
     * Asks the backend for a trailer by title plus the word "trailer", so "The Matrix" becomes
     * q=The+Matrix+trailer. The trimmed body is stored as trailerId; an error leaves it empty.
     */
    void loadTrailerId() {
        String url = App.backendServer + "/tools/get_trailer.php?q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+") + "+trailer";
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
        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_SEARCH");
    }

    /**
     * Handles up, watch list, favourites and IMDb. Each toggle reads the database first and sets
     * the icon for the new state. Unlike the IMDb button, the IMDb item always uses the view
     * intent, even on Android TV. Unhandled items go to the superclass and handled ones return
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_watch) {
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
        } else if (id == R.id.action_fav) {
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
        } else if (id == R.id.action_imdb) {
            String uu;
            if (imdbId != null && imdbId.length() > 2) {
                uu = "http://www.imdb.com/title/" + imdbId;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                startActivity(intent);
            } else {
                uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                startActivity(intent);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * SUCCESS sets the three player flags and shows the play area. Any other value, while sources
     * exist, sends the web view to the foo_lnk string resource page, which onLoadFinished handles
     * as the placeholder; with no sources it only hides the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_PLAYER_EVENT event) {

        if (event == RESULT_PLAYER_EVENT.SUCCESS) {
            playerSucceeded = true;
            playerReady = true;
            playbackSucceeded = true;

            movieLayout.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
        } else if (sources.size() > 0) {
            if (webView != null) {
                webView.loadUrl(getString(R.string.foo_lnk));
            }
        } else {
            playProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Configures the Crosswalk view for scraping: JavaScript on so evaluateJavascript can read the
     * page, file-URL access off, no automatic windows. It then attaches WebPlayerClient, which
     * drives every later step, and loads the movie page.
     */
    void loadWebPlayer(String u) {
        webView = (XWalkView) findViewById(R.id.webview);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new MovieDetailPageSolarST.WebPlayerClient(webView));

        if (webView != null) {
            webView.loadUrl(u);
        }
    }

    /**
     * Draws a number in [0, App.threadPoolSize); only 1 shows a loaded interstitial, so with a
     * size of 4 about one resume in four shows one. A size of 1 always gives 0, and a size of 0 or
     * less makes nextInt throw. When no ad is loaded, a new load starts instead.
     */
    @Override
    protected void onResume() {
        Random r = new Random();
        int i1 = r.nextInt(App.threadPoolSize);

        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                if (i1 == 1 && !App.dataSaverEnabled) {
                    interstitialAd.show();
                }
            } else {
                loadInterstitial();
            }
        }

        // This branch needs i1 != 1 and the one above needs i1 == 1, so a single resume never
        // reaches interstitialAd.show() twice. externalPlayerOpened is cleared only on this path.
        if (App.externalPlayerOpened) {
            if (i1 != 1 && interstitialAd != null && interstitialAd.isLoaded() && !App.dataSaverEnabled) {
                interstitialAd.show();
                App.externalPlayerOpened = false;
            }
        }
        super.onResume();
    }

    /**
     * Resource client that chains the scraping steps to the web view's page-load events; it reads
     * and writes the activity's scrape state directly.
     */
    class WebPlayerClient extends XWalkResourceClient {
        public WebPlayerClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        /**
         * After each frame document loads, and until a source is found, reads the innerHTML of the
         * element with id "player" for scanPlayerHtml. When no server URL is queued and the list
         * was never loaded, it also starts a server-list scan. Both script results arrive later
         * through their callbacks.
         */
        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            super.onDocumentLoadedInFrame(view, frameId);
            if (!scanFinished && webView != null) {
                webView.evaluateJavascript("(function(){var el = document.getElementById('player'); var xml = el.innerHTML; return xml;})()", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        parsePlayer((String) o);
                    }

                    // evaluateJavascript hands back the result as a quoted JSON string. A missing
                    // or empty player element gives a short value, and anything under 100
                    // characters is ignored.
                    public void parsePlayer(String value) {
                        if (value == null || value.length() < 100) {

                        } else {
                            if (!scanFinished) {
                                String html;
                                try {
                                    html = StringEscapeUtils.unescapeJava(value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                scanPlayerHtml(html);
                            }
                        }
                    }
                });


                // The server list is read at most until it has produced a queued URL;
                // serversLoaded keeps later frame loads from asking again.
                if (pendingServerUrls.size() == 0) {
                    if (!serversLoaded) {
                        scanServersPage();
                    }
                }
            }
        }

        /**
         * Shows the play area once sources exist, then picks one of three cases. A page with
         * "foo." in its URL opens the queued server page once. Any other page with an empty queue,
         * while serversReloaded is false, rescans the server list. Otherwise, with sources found
         * and nothing queued, the foo_lnk page is loaded again after 4000 ms.
         */
        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            if (sources.size() > 0 && movieLayout.getVisibility() == View.GONE) {
                movieLayout.setVisibility(View.VISIBLE);
                playProgress.setVisibility(View.GONE);
            }
            if (webView != null) {
                if (url.contains("foo.")) {
                    // The placeholder page has loaded; continue with the next server page
                    if (!scanFinished) {
                        // The length check together with nulling lastServerUrl makes the queued
                        // page load only once. Removing the head marks it as visited; on an empty
                        // queue the exception is caught.
                        if (lastServerUrl != null && lastServerUrl.length() > 5) {
                            webView.loadUrl(lastServerUrl);
                            lastServerUrl = null;
                            try {
                                pendingServerUrls.remove(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (pendingServerUrls.size() == 0 && !serversReloaded) {
                    scanServersPage();
                } else if (sources.size() > 0 && pendingServerUrls.size() == 0) {
                    // When that delayed page finishes, lastServerUrl is null, so the "foo." branch
                    // loads nothing more.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (webView != null) {
                                webView.loadUrl(getString(R.string.foo_lnk));
                            }
                        }
                    }, 4000);
                }
            }
        }
    }

    // Takes a playable source from the player's iframe or video element
    synchronized void scanPlayerHtml(String html) {
        Document doc = Jsoup.parse(html);

        Elements ll = doc.select("iframe");
        if (ll.size() > 0) {
            for (Element frame : ll) {
                String ss = frame.attr("src");

                if (App.getInstance().isSupportedHost(ss)) {
                    if (ss.startsWith("//")) {
                        ss = "http:" + ss;
                    }

                    if (ss.length() > 10) {
                        VideoSource v = new VideoSource();
                        v.label = App.getInstance().buildStreamLabel(ss);
                        v.url = ss;

                        if (!sources.contains(v)) {
                            sources.add(v);
                        }

                        // Scraping is marked done before the web view leaves for App.fallbackUrl,
                        // so no later frame load starts another scan.
                        scanFinished = true;
                        if (webView != null) {
                            webView.loadUrl(App.fallbackUrl);
                        }
                        return;
                    }
                }
            }
        }

        Elements links = doc.select("video");

        if (links.size() > 0) {
            String u = links.get(0).attr("src");
            u = URLDecoder.decode(u);

            if (u.startsWith("//")) {
                u = "http:" + u;
            }

            if (u != null && u.length() > 10 && u.contains("http")) {
                VideoSource vs = new VideoSource();
                vs.label = App.getInstance().buildStreamLabel(u);
                vs.url = u.replace("\\", "");

                if (!sources.contains(vs)) {
                    sources.add(vs);
                }

                scanFinished = true;
                if (webView != null) {
                    webView.loadUrl(App.fallbackUrl);
                }
                return;
            }
        }


        // Nothing matched in this markup, but sources from other paths may already exist, so the
        // play area is shown for them.
        if (sources.size() > 0 && movieLayout.getVisibility() == View.GONE) {
            movieLayout.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
        }
    }


    // Reads the page's server list and queues the link of server 24
    synchronized void scanServersPage() {
        // Runs only while the queue is empty. The script reads the innerHTML of the element with
        // id "servers", and the callback parses it later.
        if (pendingServerUrls.size() <= 0) {
            webView.evaluateJavascript("(function(){var el = document.getElementById('servers'); var xml = el.innerHTML; return xml;})()", new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    parseServers((String) o);
                }

                public void parseServers(String value) {
                    // Marks that a server-list result arrived, whether or not it is usable.
                    serverListChecked = true;

                    if (value == null || value.length() < 100) {

                    } else {
                        // Another callback may have filled the queue while this script ran; this
                        // result is then dropped, so the queue gets no second copy.
                        if (pendingServerUrls.size() > 0) {

                        } else {
                            String s;
                            try {
                                s = StringEscapeUtils.unescapeJava(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            Document doc = Jsoup.parse(s);
                            // Each element with a data-type attribute is one server entry. Entry
                            // 28 is skipped, and only entry 24 is queued, as the hard-coded site
                            // origin below plus the href of the entry's first anchor.
                            Elements links = doc.getElementsByAttribute("data-type");

                            for (Element e : links) {
                                String sid = e.attr("data-id");

                                if (sid != null && sid.equals("28")) {
                                    continue;
                                }
                                try {
                                    // An entry without an anchor throws inside this try and is
                                    // skipped without stopping the loop.
                                    Element anchor = e.select("A").first();
                                    String l = "https://solarmoviex.to" + anchor.attr("href");

                                    if (sid != null && sid.equals("24")) {
                                        // If several entries carry data-id 24, lastServerUrl keeps
                                        // the last one while the queue holds all of them.
                                        lastServerUrl = l;
                                        pendingServerUrls.add(l);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            // With something queued, the queue is reversed and the web view goes
                            // to App.fallbackUrl. serversLoaded then stops onDocumentLoadedInFrame
                            // from asking again. The queued page itself is opened by
                            // onLoadFinished after a page with "foo." in its URL finishes.
                            if (pendingServerUrls.size() > 0) {
                                Collections.reverse(pendingServerUrls);
                                if (webView != null) {
                                    webView.loadUrl(App.fallbackUrl);
                                }
                                serversLoaded = true;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * App.tmdbImageBaseUrl is used as the image base: tmdbImageBaseUrl + "w185" + poster_path. A bad entry
     * aborts the whole loop and the adapter step that follows it, so then no similar titles show
     * at all.
     */
    void loadSimilarMovies(String id) {
        // The id is the imdbID from the OMDb answer, placed in the path of TMDB's similar endpoint
        // for page 1 in en-US.
        String url = "https://api.themoviedb.org/3/movie/" + id + "/similar?api_key=" + App.tmdbApiKey + "&language=en-US&page=1";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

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
                                String y;
                                try {
                                    // Keeps the part before the first "-": "2010-07-16" gives
                                    // "2010". A date without "-" is kept whole, and an empty date
                                    // stays empty.
                                    y = string.split("-")[0];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    y = o.getString("release_date");
                                }
                                m.year = y;
                                similarMovies.add(m);
                            }

                            // Titles from this response are appended to similarMovies and then
                            // reversed. Each call with results adds one more
                            // SpacingItemDecoration(10) to the recycler. The recycler stays hidden
                            // when TMDB returns none.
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
     * Inserts the batch at index 0 one by one, so [A, B] ends up as B, A ahead of the older
     * entries, with no duplicate check. A batch of exactly one on a known video host, while the
     * user is signed in to Real-Debrid, is also sent for unrestricting. The play area appears
     * after 5000 ms. rdAdapter stays null until the sources dialog is first built, and the catch
     * absorbs that case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourcesFoundEvent event) {
        if (event.sources.size() > 0) {
        }

        for (VideoSource s : event.sources) {
            sources.add(0, s);
        }

        if (event.sources.size() == 1 && App.getInstance().isKnownVideoHost(event.sources.get(0).url) && App.getInstance().prefs.getBoolean("rd_signed_in", false)) {
            unrestrictRealDebrid(event.sources.get(0).url);
        }

        new Handler().postDelayed(new Runnable() {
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

    /**
     * Single source event: inserted at index 0 only if contains finds no equal entry, and the play
     * area is shown at once.
     */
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


    /**
     * Posts the hoster link with the stored bearer token. A streamable answer becomes a source at
     * index 0. Quality starts at 1080p, drops to 720p below 1,500,000,000 bytes, and "720p" or
     * "1080p" in the filename overrides both. For example, 900,000,000 bytes named "x.1080p.mkv"
     * gives 1080p. Errors and non-streamable answers add nothing.
     */
    void unrestrictRealDebrid(final String link) {
        if (App.getInstance().prefs.getBoolean("rd_signed_in", false)) {
            String url = "https://api.real-debrid.com/rest/1.0/unrestrict/link";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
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
                                    long size = Long.parseLong(filesize);

                                    String q = "1080p";
                                    // The filename checks come after the size rule, and "1080p" is
                                    // tested last, so a name containing both markers ends as
                                    // 1080p.
                                    if (size < 1500000000) {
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
                                    String fz;
                                    String host = ss.getString("host");

                                    try {
                                        // Keeps the host name up to its first dot, uppercased, so
                                        // "example.com" becomes "EXAMPLE".
                                        if (host.contains(".")) {
                                            host = host.split("\\.")[0].toUpperCase();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // A filesize string of four or more digits (1000 bytes and up)
                                    // adds the formatted size and host, as in
                                    // "720p[<size>][EXAMPLE][RDebrid]"; shorter strings get "720p
                                    // - [RDebrid]".
                                    if (filesize.length() > 3) {
                                        fz = App.formatSize(Long.parseLong(filesize));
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
            }


            ) {

                /** Passing some request headers */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The token is read on every request; if the preference is absent, the header
                    // carries "Bearer " with nothing after it.
                    Map<String, String> headers = new HashMap<>();
                    String token = App.getInstance().prefs.getString("rd_access_token", "");
                    headers.put("Authorization", "Bearer " + token);
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    // Sent as the form body of the POST, under the single field "link".
                    Map<String, String> params = new HashMap<>();
                    params.put("link", link);
                    return params;
                }
            };

            // Uses the link itself as the queue tag.
            App.getInstance().addToRequestQueue(stringRequest, link);
        }
    }


    /**
     * Inflates a fresh view for each opening of the dialog and binds a new VideoSourceAdapter over
     * the same sources list. Source events call notifyDataSetChanged on whichever adapter was
     * built last. The stop button hides the header and posts a STOP_LOADING_RD SystemEvent.
     */
    void setupRdLoadingView() {
        rdLoadingView = getLayoutInflater().inflate(R.layout.fragment_real_devrid_loading, null);
        rdRecycler = (RecyclerView) rdLoadingView.findViewById(R.id.recyclerview);
        rdStopButton = (ImageButton) rdLoadingView.findViewById(R.id.stop_button);
        rdHeader = (LinearLayout) rdLoadingView.findViewById(R.id.rd_view_header);

        rdAdapter = new VideoSourceAdapter(this, sources, rdColumns);
        rdRecycler.setAdapter(rdAdapter);
        rdRecycler.setLayoutManager(new LinearLayoutManager(this));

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
     * Shows the sources with Download and Play buttons; both act only after an entry has been
     * picked through chooseSource. The first opening with sources reports the request once per
     * activity. After recreation, or once DONE_LOADING_RD has arrived, the Real-Debrid header is
     * hidden.
     */
    void showSourcesDialog() {
        if (sources.size() == 0) {

        } else {
            if (sources.size() > 0 && !downloadStarted) {
                App.notifyRequestSuccess(movie);
                downloadStarted = true;
            }

            setupRdLoadingView();

            if (restoredFromState) {
                try {
                    rdHeader.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailPageSolarST.this).create();
            alertDialog.setTitle("Sources");
            alertDialog.setIcon(R.drawable.ic_action_icons8_menu_100);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.download_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            boolean valid = false;
                            if (selectedSource != null) {
                                valid = true;
                            }

                            if (!valid) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                            } else {
                                // An HLS playlist (".m3u8") is refused for download with a toast.
                                // Every other URL goes through the storage permission check, is
                                // made absolute if scheme-relative, and is then routed to one of
                                // three App download methods by host.
                                String val = selectedSource.url;

                                if (val.contains(".m3u8")) {
                                    Toast.makeText(getBaseContext(), getString(R.string.hls_not_downloadable), Toast.LENGTH_SHORT).show();
                                } else {
                                    // When the permission is denied, the permission
                                    // is requested with code 200 and nothing downloads on this
                                    // tap.
                                    if (ContextCompat.checkSelfPermission(MovieDetailPageSolarST.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                        ActivityCompat.requestPermissions(MovieDetailPageSolarST.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                                    } else {
                                        if (val.trim().startsWith("//")) {
                                            val = "http:" + val;
                                        }
                                        dialog.dismiss();

                                        // URLs with the two host markers checked here go to
                                        // startDownloadDirect, except that the "oload." marker is
                                        // skipped for URLs App.isDirectStreamUrl accepts. Other
                                        // supported hosts go to startDownloadSub, and anything
                                        // else goes to downloadMovie as a plain URI.
                                        if (val.contains("openload.") || (val.contains("oload.") && !App.getInstance().isDirectStreamUrl(val))) {
                                            App.getInstance().startDownloadDirect(MovieDetailPageSolarST.this, val, movie.getTitle(), movie.getImageUrl());
                                        } else {
                                            if (App.getInstance().isSupportedHost(val)) {
                                                App.getInstance().startDownloadSub(MovieDetailPageSolarST.this, val, movie.getTitle(), movie.getImageUrl());
                                            } else {
                                                try {
                                                    App.getInstance().downloadMovie(MovieDetailPageSolarST.this, Uri.parse(val), movie.getTitle(), movie.getImageUrl());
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

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.play_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            boolean valid = false;
                            if (selectedSource != null) {
                                valid = true;
                            }

                            if (!valid) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                            } else {
                                String val = selectedSource.url;
                                try {
                                    // Before playing, the big poster URL is stored on the movie
                                    // when longer than 10 characters, and the movie is added to
                                    // the watch list; failures there do not stop playback.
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

                                // With the change_player preference on, unsupported hosts open in
                                // an external player. Supported hosts, and every URL when the
                                // preference is off, go to PlayerActivity.
                                if (App.getInstance().prefs.getBoolean("change_player", false) && !App.getInstance().isSupportedHost(val)) {
                                    App.getInstance().openInExternalPlayer(MovieDetailPageSolarST.this, val);
                                } else {
                                    Intent ii = new Intent(MovieDetailPageSolarST.this, PlayerActivity.class);
                                    ii.putExtra("url", val);
                                    ii.putExtra("title", movie.getTitle());
                                    ii.putExtra("cap", captionPath);
                                    ii.putExtra("img_url", movie.getImageUrl());
                                    // indexOf finds the chosen entry through equals; the whole
                                    // list goes along in a Bundle under "uris".
                                    ii.putExtra("index", sources.indexOf(selectedSource));
                                    ii.putExtra("movie", movie);
                                    ii.putExtra("episode_number", 1);
                                    ii.putExtra("imdbID", movie.getImdbId());
                                    ii.putExtra("title_simple", movie.getTitle());
                                    ii.putExtra("movie_url", movie.getUrl());
                                    ii.putExtra("BIG_POSTER_URL", bigPosterUrl);
                                    Bundle b = new Bundle();
                                    b.putParcelableArrayList("sources", sources);
                                    ii.putExtra("uris", b);

                                    startActivity(ii);
                                }
                                dialog.dismiss();
                            }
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

            // Runs 500 ms after opening, once the dialog's list has been laid out.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    rdRecycler.scrollToPosition(selectedIndex);
                }
            }, 500);
        }
    }

    /**
     * After DONE_LOADING_RD the header is hidden now, and restoredFromState keeps it hidden in
     * every later opening of the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SystemEvent event) {
        if (event.action == SystemEvent.ACTION.DONE_LOADING_RD) {
            restoredFromState = true;
            try {
                rdHeader.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With is_from_clik true, only records the source for the dialog buttons. With false, it plays
     * the source at once, following the same steps as the Play button: store the poster, add to
     * the watch list, make the URL absolute, then pick the external player or PlayerActivity.
     */
    public void chooseSource(VideoSource vs, boolean is_from_clik) {

        if (is_from_clik) {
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

            if (App.getInstance().prefs.getBoolean("change_player", false) && !App.getInstance().isSupportedHost(val)) {
                App.getInstance().openInExternalPlayer(MovieDetailPageSolarST.this, val);
            } else {
                Intent ii = new Intent(MovieDetailPageSolarST.this, PlayerActivity.class);
                ii.putExtra("url", val);
                ii.putExtra("title", movie.getTitle());
                ii.putExtra("cap", captionPath);
                ii.putExtra("img_url", movie.getImageUrl());
                ii.putExtra("index", sources.indexOf(vs));
                ii.putExtra("movie", movie);
                ii.putExtra("episode_number", 1);
                ii.putExtra("imdbID", movie.getImdbId());
                ii.putExtra("title_simple", movie.getTitle());
                ii.putExtra("movie_url", movie.getUrl());
                ii.putExtra("BIG_POSTER_URL", bigPosterUrl);

                Bundle b = new Bundle();
                b.putParcelableArrayList("sources", sources);
                ii.putExtra("uris", b);

                startActivity(ii);
            }
        }
    }

    /**
     * Pairs with the restore at the end of onCreate, which reads the list back under the same
     * "sources" key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("sources", sources);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters only if still registered, so a destroy after an early return from onCreate does
     * not throw. The web view is then handed to App.releaseWebView.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        App.releaseWebView(this);
        super.onDestroy();
    }

    /**
     * Offers three ways out when the Crosswalk runtime is missing. Cancel closes the activity; the
     * other two open a store page or a download page, then close it.
     */
    void showCrosswalkError() {
        AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailPageSolarST.this).create();
        alertDialog.setTitle(getString(R.string.crosswalk_runtime_missing_mess));
        alertDialog.setMessage(getString(R.string.it_seems_like_crosswalk_mess));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MovieDetailPageSolarST.this.finish();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.from_gooogle_play_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                        apkIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.xwalk.core"));
                        startActivity(apkIntent);
                        finish();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.from_other_source_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                        apkIntent.setData(Uri.parse("http://www.apkmonk.com/app/org.xwalk.core/"));
                        startActivity(apkIntent);
                        finish();
                    }
                });

        try {
            alertDialog.show();
        } catch (Exception eee) {
            eee.printStackTrace();
        }
    }

    /**
     * Posted to onMessageEvent(RESULT_PLAYER_EVENT), which compares only with SUCCESS, so ERROR
     * always takes the fallback branches.
     */
    public enum RESULT_PLAYER_EVENT {SUCCESS, ERROR}

}
