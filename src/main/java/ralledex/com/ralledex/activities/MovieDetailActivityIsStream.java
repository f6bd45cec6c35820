/*
 * Shows the detail screen for one movie or series passed in the intent as a serialized Movie,
 * fills it with metadata from OMDb, and gathers playable video sources into the videoSources list
 * for a chooser dialog. onCreate binds views and listeners, then starts loadSources (the embed
 * scrape), loadMovieDetails (which in turn starts loadSimilarMovies, the optional IMDb-id stream
 * probes and the subtitle search) and loadTrailer; each fills shared fields when its network reply
 * arrives. More sources arrive as EventBus events and through unrestrictDebridLink, and most are
 * inserted at the front of videoSources. showSourcesDialog binds that list to a
 * VideoSourceAdapter, and playSource or the dialog's buttons pass it on to the player. The list is
 * saved in onSaveInstanceState and restored at the end of onCreate, so source scraping runs only
 * on a fresh start.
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
import ralledex.com.ralledex.interfaces.MovieClickListener;
import ralledex.com.ralledex.events.SystemEvent;
import ralledex.com.ralledex.events.AdditionalSourcesEvent;
import ralledex.com.ralledex.events.SourcesFoundEvent;
import ralledex.com.ralledex.helpers.SpacingItemDecoration;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

/**
 * Implements MovieClickListener so the MovieAdapter built for the similar-movies row can call back
 * into showSimilarMovie with the tapped item.
 */
public class MovieDetailActivityIsStream extends AppCompatActivity implements MovieClickListener {
    Toolbar toolbar;
    TextView titleText;
    TextView plotText;
    TextView moreText;
    Menu optionsMenu;
    RecyclerView similarRecycler;
    /**
     * Handed to the MovieAdapter constructor together with similarMovies; how it limits the row is
     * up to that adapter.
     */
    int similarItemLimit = 22000;
    MovieAdapter similarAdapter;
    ArrayList<Movie> similarMovies = new ArrayList<>();
    RelativeLayout trailerLayout, movieLayout;
    Button addFavoritesButton, allSeasonButton;
    Button watchLaterButton, changeServerButton;
    ImageButton favButton;
    TextView infoText, writersText, directorText, boxOfficeText, ratingText, castText, productionText, totalSeasonsText,imdbText,pgRatingText;
    /**
     * Shared by the "more" label, plot click and plot focus listeners: true means the plot shows
     * up to 60 lines and the label reads "less", false means 6 lines and "more".
     */
    boolean plotExpanded = false;
    ImageView bigPoster;
    ImageView smallPoster;
    TextView titleButtonText;
    /**
     * Set to true inside the 2000 ms delayed step in loadSources, only after at least one source
     * has been merged into videoSources.
     */
    boolean sourcesLoaded = false;
    MKLoader playLoader;
    /**
     * Delay in milliseconds between showChangeServerTutorial being called and the tap-target
     * overlay appearing.
     */
    private static int tutorialDelay = 2000;
    /**
     * Decided once in onCreate from the current orientation; loadMovieDetails reads it to choose
     * between the multi-line portrait info block and the single-line landscape one.
     */
    boolean isLandscape = false;
    /**
     * Read from the intent extra "is_from_all_server_activity"; when true, the change-server
     * button finishes this screen instead of opening a new SearchResultsAllServers.
     */
    boolean fromAllServers = false;
    MKLoader subLoader;
    /**
     * Filled only by the series branch of loadMovieDetails; used as the subtitle search key when
     * no usable IMDb id came back.
     */
    String originalTitle = "";
    /**
     * Stays null until an OMDb reply sets it; values that are null or at most 2 characters long
     * are treated as missing by the IMDb button, the IMDb menu item and the subtitle search.
     */
    String imdbId = null;
    boolean isSeriesRequest = false;
    Movie movie;
    /**
     * Empty until the OMDb reply builds an image URL from the IMDb id; each user of it first
     * checks its length (over 5 plus "http", or over 10) before trusting it.
     */
    String posterUrl = "";
    Button imdbButton;
    /**
     * Cleared and released in onBackPressed when it is non-null.
     */
    XWalkView webView;

    @Override
    public void showSimilarMovie(Movie movie) {
        // Starts a search across all servers for the tapped similar title, passing its poster,
        // year and an empty server; FLAG_ACTIVITY_NEW_TASK is set on the intent.
        Intent i = new Intent(this,SearchResultsAllServers.class);
        i.putExtra("query",movie.getTitle());
        i.putExtra("img_url",movie.getImageUrl());
        i.putExtra("server","");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("year",movie.year);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // If inflating the layout throws, the error is only logged and onCreate carries on
            // with the findViewById calls below.
            setContentView(R.layout.activity_movie_detail_cafe);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decides whether the change-server button should simply return to the caller; defaults to
        // false when the extra is absent.
        fromAllServers = getIntent().getBooleanExtra("is_from_all_server_activity", false);
        // The app-wide App.videoSources list is emptied only on a fresh start; after a
        // configuration change its contents are kept.
        if (savedInstanceState == null) {
            App.videoSources.clear();
        }

        imdbButton = (Button) findViewById(R.id.imdb_but);
        if(imdbButton != null){
            imdbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no usable IMDb id this falls back to the IMDb mobile search. Uri.encode
                    // keeps spaces, which are then turned into '+', so "The Matrix" becomes
                    // q=The+Matrix.
                    if(imdbId == null || imdbId.length() <=2){
                        String uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q="+Uri.encode(movie.getTitle(), " ").replace(" ","+");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                        startActivity(intent);
                    }else{
                        String uu = "http://www.imdb.com/title/" + imdbId;
                        // On Android TV the title page opens inside WebViewActivity; on other
                        // devices an ACTION_VIEW intent hands the URL to whatever app handles it.
                        if(App.getInstance().isAndroidTv()){
                            Intent ii = new Intent(MovieDetailActivityIsStream.this,WebViewActivity.class);
                            ii.putExtra("url",uu);
                            startActivity(ii);
                        }else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                            startActivity(intent);
                        }
                    }

                }
            });
        }

        // The movie extra must be present: nearly every step below dereferences it without a null
        // check.
        movie = (Movie) getIntent().getSerializableExtra("movie");
        // Subtitles are requested on every creation, while App.loadMovie runs only on a fresh
        // start so a rotation does not repeat it.
        App.getInstance().loadSubtitles(movie);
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

        // In landscape the action bar is hidden, and isLandscape switches loadMovieDetails to its
        // compact one-line info format.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;

        } else {
            getSupportActionBar().hide();
            isLandscape = true;
        }
        // Registers the three onMessageEvent subscribers below; onDestroy unregisters them, so
        // events are only delivered while this activity exists.
        EventBus.getDefault().register(this);
        App.getInstance().subtitleServed = false;

        subLoader = (MKLoader) findViewById(R.id.progress_sub);

        // Ads are initialised every time, but the banner request is sent only when data saver is
        // off.
        MobileAds.initialize(MovieDetailActivityIsStream.this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!App.dataSaverEnabled)
            adView.loadAd(adRequest);

        allSeasonButton = (Button) findViewById(R.id.all_season_button_new);
        titleText = (TextView) findViewById(R.id.movie_title);
        // Tidies the cast text: double spaces are dropped, a space follows each colon, and
        // "Stars:" moves to its own line, so "Stars:A, B" becomes "\nStars: A, B". loadSources
        // later posts getCast() as the idEl field, so that request sees this rewritten value.
        movie.setCast(movie.getCast().replace("  ", "").replace(":", ": ").replace("Stars:", "\nStars:"));
        similarRecycler = (RecyclerView) findViewById(R.id.recyclerview_similar);
        // The adapter is built around the still-empty similarMovies list; loadSimilarMovies fills
        // the list and attaches the adapter once results arrive.
        similarAdapter = new MovieAdapter(getBaseContext(), similarMovies, this, similarItemLimit, this);
        // A horizontal layout with reverse order and stack-from-end; loadSimilarMovies also
        // reverses the list before showing it.
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        lm.setStackFromEnd(true);
        similarRecycler.setLayoutManager(lm);

        changeServerButton = (Button) findViewById(R.id.change_server_button_new);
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

        // The third-party banner and interstitial SDK is only set up and loaded when data saver is
        // off; the app key is a fixed string.
        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(MovieDetailActivityIsStream.this);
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
        // The rating view gets its own try so that a failure there does not stop the remaining
        // views from receiving the font.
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
                // Returns to the all-servers results that opened this screen, or else starts a new
                // all-servers search for this title and year, passing the current server.
                if (fromAllServers) {
                    finish();
                } else {
                    Intent i = new Intent(MovieDetailActivityIsStream.this, SearchResultsAllServers.class);
                    i.putExtra("img_url", MovieDetailActivityIsStream.this.movie.getImageUrl());
                    i.putExtra("server", MovieDetailActivityIsStream.this.movie.getServer());
                    i.putExtra("query", MovieDetailActivityIsStream.this.movie.getTitle());
                    i.putExtra("year",MovieDetailActivityIsStream.this.movie.year);
                    MovieDetailActivityIsStream.this.startActivity(i);
                }
            }
        });

        // The all-seasons button appears only for series, and only when the caller did not set the
        // "hide_button_all_season" extra.
        if (MovieDetailActivityIsStream.this.movie.isSeries() && getIntent().getStringExtra("hide_button_all_season") == null) {
            allSeasonButton.setVisibility(View.VISIBLE);
        } else {
            allSeasonButton.setVisibility(View.GONE);
        }

        allSeasonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MovieDetailActivityIsStream.this, SerieSeasonsActivity.class);
                i.putExtra("query", MovieDetailActivityIsStream.this.movie.getTitle());
                i.putExtra("server", MovieDetailActivityIsStream.this.movie.getServer());
                // If OMDb already supplied a poster URL (longer than 5 characters and containing
                // "http"), it replaces the movie's image URL before the seasons screen is opened;
                // this also changes the movie held by this activity.
                if (posterUrl != null && posterUrl.length() > 5 && posterUrl.contains("http")) {
                    MovieDetailActivityIsStream.this.movie.setImageUrl(posterUrl);
                }
                i.putExtra("img_url", MovieDetailActivityIsStream.this.movie.getImageUrl());
                MovieDetailActivityIsStream.this.startActivity(i);
            }
        });
        plotText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The flag is flipped both when the plot gains focus and when it loses it, so
                // moving focus onto the plot and away again expands it to 60 lines and then
                // collapses it back to 6.
                if (hasFocus) {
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

        watchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the title to the watch list at most once and then disables the button; if
                // the title is already listed, only the disable happens. Removal is possible only
                // through the options menu.
                if (!App.getInstance().dbHelper.isInWatchList(movie)) {
                    App.getInstance().dbHelper.addToWatchList(movie);
                    Snackbar snackbar1 = Snackbar
                            .make(findViewById(R.id.main_view), getString(R.string.added_watchlist_lab), Snackbar.LENGTH_SHORT);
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
                // Toggles favorite status: the label, the database row and the snackbar message
                // all switch together depending on whether the title was already a favorite.
                if (!App.getInstance().dbHelper.isInFavorites(movie)) {
                    addFavoritesButton.setText(getString(R.string.favorited_label));
                    App.getInstance().dbHelper.addFavorite(movie);
                    final Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_view), getString(R.string.added_fav_label), Snackbar.LENGTH_SHORT);

                    snackbar.show();
                } else {
                    addFavoritesButton.setText(getString(R.string.add_fav_label));
                    App.getInstance().dbHelper.removeFavorite(movie);
                    final Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_view), getString(R.string.removed_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        });
        // moreText is looked up here, after the plot focus listener that writes to it was
        // registered; that listener only runs on later focus events, when the field is already
        // set.
        moreText = (TextView) findViewById(R.id.more_text);
        favButton = (ImageButton) findViewById(R.id.fav);
        titleButtonText = (TextView) findViewById(R.id.movie_title_button);

        // The play area takes initial focus; source scraping starts only on a fresh start, because
        // a restored instance gets its sources back from the saved bundle at the end of onCreate.
        movieLayout.requestFocus();
        if (savedInstanceState == null)
            loadSources();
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

        smallPoster = (ImageView) findViewById(R.id.image_small);
        try {
            // Rating text such as "IMDb 7.5" becomes "IMDb: 7.5"; the quality badge is always set
            // to "HD".
            ratingText.setText(movie.getRating().trim().replace("IMDb","IMDb:"));

            qualityText.setText("HD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An OutOfMemoryError while decoding the poster is caught so the screen still opens,
            // without the image.
            Picasso.with(this).load(movie.getImageUrl()).fit().placeholder(R.drawable.no_cover).centerCrop().into(smallPoster);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Subtitles are searched only on a fresh start (the flag is false after a restore), while
        // metadata and the trailer id are fetched on every creation.
        loadMovieDetails(savedInstanceState == null);
        loadTrailer();
        trailerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the trailer keeps movieLayout from taking a click for 2000 ms while the
                // trailer activity starts.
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
                // When parental control is on and the title is flagged as not safe for kids, only
                // a toast is shown and no sources are offered.
                if(movie.isNotSafeForKids() && App.getInstance().prefs.getBoolean("parental_control",false)){
                    Toast.makeText(getBaseContext(),getString(R.string.parental_control_active_content_resctr_lab),Toast.LENGTH_LONG).show();
                }else{
                    // Disables the watch-later button and blocks repeat clicks on the play area
                    // for 2000 ms; the dialog opens only when at least one source exists,
                    // otherwise the click has no visible effect.
                    watchLaterButton.setEnabled(false);
                    movieLayout.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            movieLayout.setEnabled(true);
                        }
                    }, 2000);

                    if (videoSources.size() > 0) {
                        showSourcesDialog();
                    }

                }
            }
        });

        // The interstitial reloads itself whenever it is closed, so onResume usually finds a
        // loaded ad ready to show.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));

        // Set an AdListener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        loadInterstitialAd();

        // Checked 500 ms after creation against the database; menu icons are updated only if
        // onCreateOptionsMenu has already stored optionsMenu by then, otherwise only the button
        // label changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (App.getInstance().dbHelper.isInFavorites(MovieDetailActivityIsStream.this.movie)) {
                        addFavoritesButton.setText(getString(R.string.favorited_label));
                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.action_fav).setIcon(R.drawable.ic_action_favorite);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (App.getInstance().dbHelper.isInWatchList(MovieDetailActivityIsStream.this.movie)) {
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

        // For the "is_movies" server there is a 40000 ms watchdog: if sources arrived by then the
        // play area is shown, otherwise the spinner is hidden and a "taking too long" dialog
        // appears.
        if (movie.getServer().equals("is_movies")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeServerButton.setVisibility(View.VISIBLE);
                    if (videoSources.size() > 0)
                        movieLayout.setVisibility(View.VISIBLE);
                    else {


                        try {
                            playLoader.setVisibility(View.GONE);
                            AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailActivityIsStream.this).create();
                            alertDialog.setTitle("Opps");
                            alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                            alertDialog.setMessage(getString(R.string.taking_too_long_mess));
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.got_it),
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
            }, 40000);
        }

        // Shows the one-time tutorial on the change-server button.
        showChangeServerTutorial();
        // After a restore the RD header is treated as finished, the spinner is hidden, and the
        // saved list is appended to videoSources; a missing "sources" entry makes addAll throw,
        // which is caught and logged.
        if(savedInstanceState!= null){
            rdDone = true;
            playLoader.setVisibility(View.GONE);
            movieLayout.setVisibility(View.VISIBLE);
            try{
                ArrayList<VideoSource> ss = savedInstanceState.getParcelableArrayList("sources");
                videoSources.addAll(ss);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Does nothing while data saver is enabled, so no interstitial is ever loaded or shown in that
     * mode.
     */
    private void loadInterstitialAd() {

        // Create ad request.
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Begin loading your interstitial.
            interstitialAd.loadAd(adRequest);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.movie_detail_menu, menu);
        // Kept so the delayed favorites and watch-list check in onCreate can update the menu
        // icons; a failure while adding the cast button is only logged.
        optionsMenu = menu;
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Queries OMDb by title. A movie's year is sent only when it is exactly 4 characters long:
     * "2010" gives &y=2010, while "2010–2014" gives an empty &y=. Series queries omit both the
     * year and the tomatoes flag, record the title in originalTitle and set isSeriesRequest. The
     * with_subtitle flag only controls whether a subtitle search follows a successful reply.
     */
    void loadMovieDetails(boolean with_subtitle){
        String ori = movie.getTitle();
        String year = movie.year;
        if (year.length() != 4) {
            year = "";
        }
        String url;
        if (movie.isSeries()) {
            ori = movie.getTitle();
            url = "http://www.omdbapi.com/?t=" + Uri.encode(ori, " ").replace(" ", "+") + "&plot=short&r=json&apikey=YOUR_OMDB_API_KEY";
            originalTitle = ori;
            isSeriesRequest = true;
        } else {
            url = "http://www.omdbapi.com/?t=" + Uri.encode(ori, " ").replace(" ", "+") + "&y=" + year + "&plot=short&r=json&tomatoes=true&apikey=YOUR_OMDB_API_KEY";
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject o) {
                // A reply shorter than 100 characters, such as a short error object, is treated as
                // "not found", and the movie's own plot, cast and poster are shown instead.
                if (o.toString().length() < 100) {
                    try {
                        plotText.setText(movie.getPlot());
                        castText.setText(movie.getCast());
                    try{
                        Picasso.with(MovieDetailActivityIsStream.this).load(movie.getImageUrl()).fit().centerCrop().into(bigPoster);
                    }catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String plo;
                        try {
                            plo = o.getString("Plot");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            plo = "";
                            plotText.setText(movie.getPlot());
                        }
                        String actor;
                        try {
                            actor = o.getString("Actors");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            actor = "";
                            castText.setText(movie.getCast());
                        }
                        // These fields are required: if any one is missing, a JSONException jumps
                        // to the outer catch and the remaining views in this block are left unset.
                        String date = o.getString("Released");
                        String duration = o.getString("Runtime");
                        String genre = o.getString("Genre");
                        String rated = o.getString("Rated");
                        String direct = o.getString("Director");
                        String write = o.getString("Writer");
                        String poster = o.getString("Poster");
                        String imdbRating;
                        String id = o.getString("imdbID");

                        // A missing imdbRating shows "N/A" rather than aborting the whole block.
                        try{
                            imdbRating =  o.getString("imdbRating");
                            imdbText.setText(imdbRating+" | ");
                        }catch (JSONException je){
                            je.printStackTrace();
                            imdbText.setText("N/A");
                        }

                        imdbId = id;
                        // A non-empty IMDb id triggers the similar-movies lookup and, when
                        // App.imdbStreamActive is 1, two reachability probes.
                        if (id != null && id.length() > 0) {
                            loadSimilarMovies(id);
                            if (App.imdbStreamActive == 1) {
                                try {
                                    // The first probe URL is the stream host plus id plus
                                    // "_hd.mp4", so for id tt0000001 it ends in tt0000001_hd.mp4;
                                    // the reachability check runs off the main thread.
                                    String imdb_stream = App.imdbStreamHost + imdbId + "_hd.mp4";
                                    new AsyncTask<Boolean, Void, Boolean>() {
                                        @Override
                                        protected Boolean doInBackground(Boolean[] params) {

                                            return App.getInstance().isUrlReachable(imdb_stream);
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean ok) {
                                            super.onPostExecute(ok);
                                            {
                                                // A reachable URL is put at the front of
                                                // videoSources unless an equal source is already
                                                // listed, and the play area is revealed at once.
                                                if (ok) {
                                                    final VideoSource vs = new VideoSource();
                                                    vs.url = imdb_stream;
                                                    vs.label = "1080p HDSTREAM - [FCDN][HD]";
                                                    if (!videoSources.contains(vs))
                                                        videoSources.add(0, vs);
                                                    playLoader.setVisibility(View.GONE);
                                                    movieLayout.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                    // The second probe drops the "_hd" suffix and is labelled
                                    // 720p. Both probes run in parallel on the thread pool, so the
                                    // one that finishes last ends up at index 0.
                                    final String imdb_stream_2 = App.imdbStreamHost + imdbId + ".mp4";
                                    new AsyncTask<Boolean, Void, Boolean>() {
                                        @Override
                                        protected Boolean doInBackground(Boolean[] params) {

                                            return App.getInstance().isUrlReachable(imdb_stream_2);
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean ok) {
                                            super.onPostExecute(ok);
                                            {
                                                if (ok) {
                                                    VideoSource vs = new VideoSource();
                                                    vs.url = imdb_stream_2;
                                                    vs.label = "720p HDSTREAM - [FCDN]";
                                                    if (!videoSources.contains(vs))
                                                        videoSources.add(0, vs);
                                                    playLoader.setVisibility(View.GONE);
                                                    movieLayout.setVisibility(View.VISIBLE);

                                                }
                                            }
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Poster URL built from the IMDb id with a height of 600; it is also
                        // reused by the seasons button and passed to the player.
                        posterUrl = "http://img.omdbapi.com/?i=" + id + "&apikey=YOUR_OMDB_API_KEY&h=600";
                        String prod;
                        String box_off;

                        // Series show their season count (the view is hidden when it is missing)
                        // and always use "N/A" for production and box office; for movies, one
                        // missing field sets both to "N/A".
                        if (movie.isSeries()) {
                            String totalSeason;
                            try {
                                totalSeason = o.getString("totalSeasons");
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
                            String inf = "Release date: " + date
                                    + "\n" + "Duration: " + duration
                                    + "\n" + "Genre: " + genre
                                    + "\n" + "Rated: " + rated;
                            infoText.setText(inf);
                        } else {
                            // Landscape keeps only the last space-separated word of the date, so
                            // "31 Mar 1999" becomes "1999", giving an info line like "1999 | 136
                            // min | Action  " with the rating in its own view.
                            String tmp_date = date;
                            if (date != null) {
                                try {
                                    if (date.length() > 5 && date.contains(" ")) {
                                        String vals[] = date.split(" ");
                                        int ll = vals.length;
                                        date = vals[ll - 1];
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    date = tmp_date;
                                }
                            }
                            String inf = date + " | " + duration + " | " + genre+"  ";
                            infoText.setText(inf);
                                pgRatingText.setText(rated);

                        }
                        // Stored on the movie so that the IMDb id travels with it to the player
                        // and the database.
                        movie.setImdbId(id);

                        productionText.setText(prod);
                        directorText.setText(direct);
                        writersText.setText(write);
                        boxOfficeText.setText(box_off);
                        plotText.setText(plo);
                        castText.setText(actor);

                        //Poster

                        try{
                            Picasso.with(MovieDetailActivityIsStream.this).load(posterUrl).fit().centerCrop().into(bigPoster);
                        }catch (OutOfMemoryError e){
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // Captions are on unless the "captions" preference is false; only movies on a
                    // fresh start are searched. For movies originalTitle is still empty at this
                    // point, because only the series branch assigns it.
                    if (App.getInstance().prefs.getBoolean("captions", true)) {
                        if (!movie.isSeries() && with_subtitle) {
                            if (imdbId != null && imdbId.length() > 2) {
                                App.getInstance().searchSubtitlesForMovie(movie, imdbId, movie.getTitle());
                            } else {
                                App.getInstance().searchSubtitlesForMovie(movie, originalTitle, movie.getTitle());
                            }
                        }
                    }
                }
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network or parse error the screen falls back to the movie's own
                        // plot, cast and poster, each guarded so one failure does not block the
                        // others.
                        try {
                            plotText.setText(movie.getPlot());
                            castText.setText(movie.getCast());
                            try {
                                Picasso.with(MovieDetailActivityIsStream.this).load(movie.getImageUrl()).fit().centerCrop().into(bigPoster);
                            }catch (OutOfMemoryError e){
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");
    }

    /**
     * Sent as the "token" form field by loadSources.
     */
    String csrfToken = "";
    boolean sourcesRequested = false;
    @Override
    protected void onResume() {
        // Shows a loaded interstitial on a random chance
        Random r = new Random();
        // nextInt returns a value from 0 to App.threadPoolSize - 1, and a loaded ad is shown only
        // when the draw equals 1, so a size of 4 gives one chance in 4. The size must be at least
        // 1 or nextInt throws, and with a size of 1 the draw is always 0.
        int i1 = r.nextInt(App.threadPoolSize);

        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                if (i1 == 1 && !App.dataSaverEnabled)
                    interstitialAd.show();
            } else {
                loadInterstitialAd();

            }
        }

        // After returning from an external player the ad is shown on the other draws, so a single
        // resume never reaches both show calls. The flag is cleared only when the ad is actually
        // shown; interstitialAd is already non-null here because onCreate creates it before the
        // first resume.
        if (App.externalPlayerOpened) {
            if (i1 != 1) {
                if (interstitialAd.isLoaded() && !App.dataSaverEnabled) {
                    interstitialAd.show();
                    App.externalPlayerOpened = false;
                }
            }

        }

        // super.onResume runs only after the ad logic has finished.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        try {
            // Clears the web view cache, pauses its timers and drops the reference before the
            // normal back handling; any error still drops the reference.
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

    void playTrailer() {
        // Does nothing while trailerId is empty, whether because loadTrailer has not answered yet
        // or because it failed.
        if (trailerId != null && trailerId.length() != 0) {
            try {

                Intent i = new Intent(MovieDetailActivityIsStream.this, YouTubePlayerActivity.class);
                i.putExtra("id", trailerId);
                MovieDetailActivityIsStream.this.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.activity_player), getString(R.string.cannot_be_played_on_device_yt_lab), Snackbar.LENGTH_SHORT);
                snackbar.show();
            }

        }
    }

    String trailerId = "";

    void loadTrailer() {

        // The lookup query is the title plus "+trailer", so "Up" becomes q=Up+trailer. The trimmed
        // response body becomes trailerId, which playTrailer hands to YouTubePlayerActivity;
        // errors are ignored and leave trailerId empty.
        String url = App.backendServer + "/tools/get_trailer.php?q=" + Uri.encode(MovieDetailActivityIsStream.this.movie.getTitle(), " ").replace(" ", "+") + "+trailer";
        StringRequest stringRequest = new StringRequest(
                com.android.volley.Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            trailerId = response.trim();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_SEARCH");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemThatWasClickedId = item.getItemId();
        // Home finishes the screen, the three custom items return true after their toggle or
        // launch, and anything else is passed to the superclass.
        switch (itemThatWasClickedId) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_watch:
                // Toggles the watch list, swapping the icon to match the new state; unlike the
                // watch-later button, this path can also remove the title.
                if (App.getInstance().dbHelper.isInWatchList(movie)) {
                    item.setIcon(R.drawable.ic_action_history);
                    App.getInstance().dbHelper.removeFromWatchList(movie);
                    Snackbar snackbar1 = Snackbar
                            .make(findViewById(R.id.main_view), getString(R.string.removed_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    item.setIcon(R.drawable.ic_action_watch_later);
                    App.getInstance().dbHelper.addToWatchList(movie);
                    Snackbar snackbar1 = Snackbar
                            .make(findViewById(R.id.main_view), getString(R.string.added_watchlist_lab), Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
                break;

            case R.id.action_fav:
                if (App.getInstance().dbHelper.isInFavorites(movie)) {
                    item.setIcon(R.drawable.love);
                    App.getInstance().dbHelper.removeFavorite(movie);
                    final Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_view), getString(R.string.removed_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    item.setIcon(R.drawable.ic_action_favorite);
                    App.getInstance().dbHelper.addFavorite(movie);
                    final Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_view), getString(R.string.added_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                break;
            case R.id.action_imdb:
                // Same fallback as the IMDb button, but it always uses ACTION_VIEW, including on
                // Android TV.
                if (imdbId == null || imdbId.length() <= 2) {


                    String uu = "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q=" + Uri.encode(movie.getTitle(), " ").replace(" ", "+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    startActivity(intent);

                } else {
                    String uu = "http://www.imdb.com/title/" + imdbId;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    startActivity(intent);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    String logTag = "TAGG";

    /**
     * Instance list of all sources offered to the user, most of them inserted at index 0 so newer
     * finds come first. It is shared by reference with the adapter and the player bundle, and
     * saved across restarts.
     */
    ArrayList<VideoSource> videoSources = new ArrayList();

    void loadSources() {
        // The endpoint is built from App configuration, with a second endpoint chosen when the
        // movie URL contains the alternate site's marker string.
        String url = App.flixanityAjaxUrl + "/" + App.flixEmbedScript;
        if (MovieDetailActivityIsStream.this.movie.getUrl().contains("cartoonhd")) {
            url = App.cartoonHdAjaxUrl + "/" + App.tnEmbedsPath;
        }

        // Filled inside doInBackground and read only in onPostExecute; AsyncTask makes the
        // background writes visible to that later main-thread step.
        final ArrayList<VideoSource> sources2 = new ArrayList<>();
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Replies shorter than 20 characters are ignored, so no source is added
                        // and the spinner stays until another path reveals the play area.
                        if (response.length() >= 20) {
                            new AsyncTask<Void, Void, Void>() {
                                protected Void doInBackground(Void... params) {
                                    try {

                                        JSONObject obj = new JSONObject(response);
                                        // Two passes over the reply's keys. The first runs only
                                        // when the body mentions one of three host markers and
                                        // takes the entries whose type names one of them; the
                                        // second takes every other entry. This puts host-tagged
                                        // entries first in sources2.
                                        if (response.contains("google") || response.contains("blogspot.com") || response.contains("akamaized.")) {

                                            JSONArray ar = obj.names();
                                            for (int i = 0; i < ar.length(); i++) {
                                                try {
                                                    String kk = ar.getString(i);

                                                    JSONObject o = obj.getJSONObject(kk);
                                                    String emb = o.getString("embed");
                                                    String type = o.getString("type");

                                                    // A hyphenated type keeps only its second part, so a
                                                    // type "a-b" becomes "b" before the host check and
                                                    // the label.
                                                    if (type.contains("-")) {
                                                        try {
                                                            type = type.split("-")[1];
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }


                                                    if (type.contains("blogspot") || type.contains("google") || type.contains("akamaized.")) {
                                                        // Takes the src of the first IFRAME in the embed
                                                        // HTML and strips backslashes; an embed with no
                                                        // IFRAME throws, and only that entry is skipped.
                                                        String src = org.jsoup.Jsoup.parse(emb).select("IFRAME").get(0).attr("src");
                                                        VideoSource vs = new VideoSource();
                                                        vs.url = src.replace("\\", "");
                                                        vs.label = type + " - [" + App.getInstance().extractDomain(vs.url) + "]";
                                                        // First-pass entries must also pass isValidUrl and
                                                        // are labelled as type plus domain; equal sources
                                                        // are not added twice.
                                                        if (!sources2.contains(vs) && App.getInstance().isValidUrl(vs.url)) {
                                                            sources2.add(vs);
                                                        }

                                                        // Known hosts are also sent for unrestricting; that
                                                        // call returns at once unless a Real-Debrid session
                                                        // exists.
                                                        if (App.getInstance().isKnownVideoHost(vs.url)) {
                                                            unrestrictDebridLink(vs.url);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        JSONArray ar2 = obj.names();
                                        for (int i = 0; i < ar2.length(); i++) {
                                            try {
                                                String kk = ar2.getString(i);

                                                JSONObject o = obj.getJSONObject(kk);
                                                String emb = o.getString("embed");
                                                String type = o.getString("type");


                                                if (!type.contains("blogspot") && !type.contains("google") && !type.contains("akamaized.")) {
                                                    String src = org.jsoup.Jsoup.parse(emb).select("IFRAME").get(0).attr("src");
                                                    final VideoSource vs = new VideoSource();
                                                    // The type label is immediately replaced by the one
                                                    // buildStreamLabel derives from the URL.
                                                    vs.label = type;
                                                    vs.url = src.replace("\\", "");
                                                    vs.label = App.getInstance().buildStreamLabel(vs.url);
                                                    if (!sources2.contains(vs)) {
                                                        sources2.add(vs);
                                                    }
                                                    if (App.getInstance().isKnownVideoHost(vs.url)) {
                                                        unrestrictDebridLink(vs.url);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // Merge step: anything already in videoSources is removed from
                                    // sources2 and the rest is appended to the end, so afterwards
                                    // sources2 holds only the new sources.
                                    for (Iterator<VideoSource> it = sources2.iterator(); it.hasNext(); ) {
                                        VideoSource vs = it.next();
                                        if (videoSources.contains(vs)) {
                                            it.remove();
                                        } else {
                                            videoSources.add(vs);
                                        }
                                    }

                                    // The play area and change-server button appear 2000 ms after
                                    // a merge that leaves at least one source.
                                    if (videoSources.size() > 0) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                sourcesLoaded = true;
                                                playLoader.setVisibility(View.GONE);
                                                movieLayout.setVisibility(View.VISIBLE);
                                                changeServerButton.setVisibility(View.VISIBLE);
                                            }
                                        }, 2000);

                                        // If playback already started from this screen, the new
                                        // sources are posted as a sticky event so a subscriber
                                        // registered later still receives them.
                                        if (playedFromSources && sources2.size()>0) {

                                            AdditionalSourcesEvent ee = new AdditionalSourcesEvent();
                                            ee.sources = sources2;
                                            EventBus.getDefault().postSticky(ee);
                                        }
                                    }
                                    super.onPostExecute(aVoid);


                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Form fields of the POST; idEl carries the movie's cast value, as rewritten in
                // onCreate.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", App.movieEmbedAction);
                params.put("idEl", movie.getCast());
                params.put("token", csrfToken);
                params.put("nopop", "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The request is sent as a form-encoded XMLHttpRequest, with the movie page as
                // referer and a fixed cookie string.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("x-requested-with", "XMLHttpRequest");
                params.put("referer", movie.getUrl());
                params.put("cookie", "BDC=2244c21a9db5723c5b71e11e24498db4; expires=Thu, 31-Dec-37 23:55:55 GMT; path=/");
                return params;
            }

        };
        // Timeout from App.requestTimeoutMs, one retry and a backoff multiplier of 1.0, so there
        // are at most two attempts with the same timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs, 1, 1.0f));

        App.getInstance().getRequestQueue().add(postRequest);
    }


    void loadSimilarMovies(String id) {
        // Looks up similar titles on TMDB by the id from OMDb; errors are ignored and the row
        // stays hidden.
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
                                // Posters use the w185 size, and the year is the part before the
                                // first '-', so "1999-03-30" gives "1999"; a value without '-' is
                                // kept whole.
                                m.setImageUrl(App.tmdbImageBaseUrl + "w185" + o.getString("poster_path"));
                                String y;
                                String string = o.getString("release_date");
                                try {
                                    y = string.split("-")[0];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    y = o.getString("release_date");
                                }
                                m.year = y;
                                similarMovies.add(m);

                            }

                            // The list is reversed, and spacing, the adapter and visibility are
                            // applied only when at least one result arrived; a parse error keeps
                            // whatever was added before it.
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

    protected void showChangeServerTutorial() {
        try {
            // The "shown" flag is saved before the overlay is scheduled, so the tutorial is
            // attempted once per install even if displaying it fails.
            if (!App.getInstance().prefs.getBoolean("tuto_shown_for_change_server_but", false)) {
                App.getInstance().prefs.edit().putBoolean("tuto_shown_for_change_server_but", true).apply();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        // Highlights the change-server button with its label and explanation after
                        // tutorialDelay ms; tapping the target only runs the default handling.
                        com.getkeepsafe.taptargetview.TapTargetView.showFor(MovieDetailActivityIsStream.this,
                                com.getkeepsafe.taptargetview.TapTarget.forView(findViewById(R.id.change_server_button_new),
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
                                new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
                                    @Override
                                    public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView view) {
                                        super.onTargetClick(view);

                                    }
                                }
                        );
                    }
                }, tutorialDelay);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built anew by initSourcesView each time the dialog opens; they stay null until then, which
     * is why the event handlers guard notifyDataSetChanged with a try.
     */
    public RecyclerView sourcesRecycler;
    public VideoSourceAdapter sourcesAdapter;
    public View sourcesDialogView;
    public ImageButton stopButton;
    public LinearLayout rdHeader;
    /**
     * Set once playback starts from this screen; loadSources then forwards later finds as an
     * AdditionalSourcesEvent.
     */
    boolean playedFromSources = false;
    /**
     * True after Real-Debrid loading reports done or after a restore; showSourcesDialog then hides
     * the RD header.
     */
    public boolean rdDone = false;
    /**
     * Passed to VideoSourceAdapter as its span count.
     */
    int rdSpanCount = 12;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourcesFoundEvent event) {

        if(event.sources.size()>0){

        }
        // Each source is inserted at index 0 in event order, so sources [a, b] leave the list
        // starting b, a; duplicates are not filtered here.
        for (VideoSource s : event.sources) {
            videoSources.add(0, s);
        }
        // Only a single-source event is unrestricted, and only for a known host while signed in to
        // Real-Debrid.
        if (event.sources.size() == 1) {
               if( App.getInstance().isKnownVideoHost(event.sources.get(0).url) ){
                    if (App.getInstance().prefs.getBoolean("rd_signed_in",false)) {
                        unrestrictDebridLink(event.sources.get(0).url);
                    }
                }
            }

        // The play area is revealed 5000 ms later, even if the event carried no sources.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                movieLayout.setVisibility(View.VISIBLE);
                playLoader.setVisibility(View.GONE);
            }
        }, 5000);


        try {
            sourcesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSource event) {

        // Inserts a single source at the front unless an equal one is already listed, then reveals
        // the play area at once if it is still hidden.
        if(!videoSources.contains(event)){
            videoSources.add(0, event);
        }

        if(movieLayout.getVisibility() != View.VISIBLE){
            movieLayout.setVisibility(View.VISIBLE);
            playLoader.setVisibility(View.GONE);
        }
        try {
            sourcesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String subtitleUrl = "";
    boolean subtitlesLoaded = false;
    ArrayList<String> pendingLinks = new ArrayList<>();

    // Unrestricts a hoster link through Real-Debrid and adds a streamable result as a source
    void unrestrictDebridLink(final String link) {

        // Returns without any request unless the "rd_signed_in" preference is true.
        if(!App.getInstance().prefs.getBoolean("rd_signed_in",false)){
            return;
        }

        String url = "https://api.real-debrid.com/rest/1.0/unrestrict/link";
        final StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject ss1 = null;
                        try {
                            ss1 = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An unparsable body leaves ss null, and the first getString then throws
                        // into the catch, so nothing is added. Non-streamable links are ignored.
                        try {
                            final JSONObject ss = ss1;
                            String filesize = ss.getString("filesize");
                            String download = ss.getString("download");
                            String filename = ss.getString("filename");

                            int streamable = ss.getInt("streamable");
                            if (streamable == 1) {
                                // Quality starts at 1080p and drops to 720p below 1,500,000,000
                                // bytes; a filename tag overrides the size, with 1080p winning
                                // when both tags appear. A 900000000-byte "x.1080p.mkv" therefore
                                // stays 1080p.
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
                                    // Keeps the host's first label in upper case, so
                                    // "host.example" becomes "HOST".
                                    if (host.contains(".")) {
                                        host = host.split("\\.")[0].toUpperCase();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The formatted size is shown only when the size string is longer
                                // than 3 characters; the result is marked realDebrid and put at
                                // the front of the list.
                                if (filesize.length() > 3) {
                                    String fz = App.formatSize(Long.parseLong(filesize));
                                    vs.label = q + "[" + fz + "]" + "[" + host.toUpperCase() + "]" + "[RDebrid]";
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
                },
                new Response.ErrorListener()

                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();

                // Uses the stored access token as a Bearer header; without a stored token the
                // header carries only "Bearer ".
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
        // Queued with the link itself as its tag.
        App.getInstance().addToRequestQueue(stringRequest, link);

    }

    void initSourcesView() {

        sourcesDialogView = MovieDetailActivityIsStream.this.getLayoutInflater().inflate(R.layout.fragment_real_devrid_loading, null);
        sourcesRecycler = (RecyclerView) sourcesDialogView.findViewById(R.id.recyclerview);
        stopButton = (ImageButton) sourcesDialogView.findViewById(R.id.stop_button);
        rdHeader = (LinearLayout) sourcesDialogView.findViewById(R.id.rd_view_header);
        // The adapter is bound directly to videoSources, so sources added later appear once
        // notifyDataSetChanged is called.
        sourcesAdapter = new VideoSourceAdapter(this, videoSources, rdSpanCount);
        sourcesRecycler.setAdapter(sourcesAdapter);
        sourcesRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Stop hides the RD header and broadcasts STOP_LOADING_RD to whichever subscriber handles
        // Real-Debrid loading.
        stopButton.setOnClickListener(new View.OnClickListener() {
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

    VideoSource selectedSource;

    void showSourcesDialog() {

        // App.notifyRequestSuccess runs only the first time the dialog opens in this activity,
        // guarded by downloadStarted.
        if (videoSources.size() != 0) {


            if(videoSources.size() > 0 && !downloadStarted){
                App.notifyRequestSuccess(movie);
                downloadStarted = true;
            }

            initSourcesView();
            if (rdDone) {
                try {
                    rdHeader.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailActivityIsStream.this).create();
            alertDialog.setTitle("Sources");
            alertDialog.setIcon(R.drawable.ic_action_icons8_menu_100);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.download_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {

                            // Download needs a source picked through playSource with is_from_clik
                            // true; HLS playlists (".m3u8") are refused with a toast.
                            boolean valid = selectedSource != null ? true : false;
                            if (!valid) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                            } else {
                                String val = selectedSource.url;
                                if (val != null && val.contains(".m3u8")) {
                                    Toast.makeText(getBaseContext(), getString(R.string.hls_not_downloadable), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Without storage permission only the permission request (code
                                    // 200) is made and the dialog stays open; the user has to
                                    // press Download again.
                                    if (ContextCompat.checkSelfPermission(MovieDetailActivityIsStream.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                                        ActivityCompat.requestPermissions(MovieDetailActivityIsStream.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                200);
                                    } else {

                                        if (val.trim().startsWith("//")) {
                                            val = "http:" + val;
                                        }
                                        dialog.dismiss();
                                        // Three download routes: a direct download for the listed
                                        // host pattern, a subtitle-aware download for supported
                                        // hosts, and a plain Uri download for anything else.
                                        if (val.contains("openload.") || (val.contains("oload.") && !App.getInstance().isDirectStreamUrl(val))) {
                                            App.getInstance().startDownloadDirect(MovieDetailActivityIsStream.this, val, movie.getTitle(), movie.getImageUrl());
                                        } else {

                                            if (App.getInstance().isSupportedHost(val)) {
                                                App.getInstance().startDownloadSub(MovieDetailActivityIsStream.this, val, movie.getTitle(), movie.getImageUrl());
                                            } else {


                                                try {
                                                    App.getInstance().downloadMovie(MovieDetailActivityIsStream.this, Uri.parse(val), movie.getTitle(), movie.getImageUrl());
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

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.play_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {

                            // Play records the poster and watch-list entry, then uses an external
                            // player when the "change_player" preference is on and the host is not
                            // supported; otherwise it opens PlayerActivity with the full source
                            // list and the selected index.
                            boolean valid = selectedSource != null ? true : false;
                            ;
                            if (!valid) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                            } else {

                                String val = selectedSource.url;
                                try {
                                    if (posterUrl != null && posterUrl.length() > 10) {
                                        movie.setBigPosterUrl(posterUrl);
                                    }
                                    App.getInstance().dbHelper.addToWatchList(movie);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (val.trim().startsWith("//")) {
                                    val = "http:" + val;
                                }
                                if (App.getInstance().prefs.getBoolean("change_player",false) && !App.getInstance().isSupportedHost(val)) {
                                    App.getInstance().openInExternalPlayer(MovieDetailActivityIsStream.this,val);
                                } else {

                                    Intent ii = new Intent(MovieDetailActivityIsStream.this, PlayerActivity.class);
                                    ii.putExtra("url", val);
                                    ii.putExtra("title", movie.getTitle());
                                    ii.putExtra("cap", subtitleUrl);
                                    ii.putExtra("img_url", movie.getImageUrl());
                                    ii.putExtra("index", videoSources.indexOf(selectedSource));
                                    ii.putExtra("movie", movie);
                                    ii.putExtra("episode_number", 1);
                                    ii.putExtra("imdbID", movie.getImdbId());
                                    ii.putExtra("title_simple", movie.getTitle());
                                    ii.putExtra("movie_url", movie.getUrl());
                                    ii.putExtra("BIG_POSTER_URL", posterUrl);
                                    Bundle b1 = new Bundle();
                                    b1.putParcelableArrayList("sources", videoSources);
                                    ii.putExtra("uris", b1);
                                    MovieDetailActivityIsStream.this.startActivity(ii);
                                    // Marks that playback began here, which makes later
                                    // loadSources finds be sent to the player as a sticky event.
                                    playedFromSources = true;
                                }
                                dialog.dismiss();
                            }

                        }
                    });


            try {
                alertDialog.setView(sourcesDialogView);
                try {
                    alertDialog.show();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        // Scrolls the list to scrollPosition 500 ms after the dialog is built; scrollPosition
        // starts at -1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sourcesRecycler.scrollToPosition(scrollPosition);
            }
        }, 500);

        }


    }int scrollPosition = -1;
    /**
     * Guards App.notifyRequestSuccess so it is called at most once per activity instance.
     */
    boolean downloadStarted = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SystemEvent event) {
        // DONE_LOADING_RD sets rdDone so later dialogs open without the RD header, and hides the
        // header if a dialog was already built.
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
     * With is_from_clik true this only records the choice for the dialog's buttons; with false it
     * plays immediately, following the same route as the Play button.
     */
    public void playSource(VideoSource vs, boolean is_from_clik){

        if(is_from_clik){
            selectedSource = vs;
        }else{
            String val = vs.url;
            try {
                if (posterUrl != null && posterUrl.length() > 10) {
                    movie.setBigPosterUrl(posterUrl);
                }
                App.getInstance().dbHelper.addToWatchList(movie);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (val.trim().startsWith("//")) {
                val = "http:" + val;
            }

            if (App.getInstance().prefs.getBoolean("change_player",false) && !App.getInstance().isSupportedHost(val)) {
                App.getInstance().openInExternalPlayer(MovieDetailActivityIsStream.this,val);
            } else {

                Intent ii = new Intent(MovieDetailActivityIsStream.this, PlayerActivity.class);
                ii.putExtra("url", val);
                ii.putExtra("title", movie.getTitle());
                ii.putExtra("cap", subtitleUrl);
                ii.putExtra("img_url", movie.getImageUrl());
                ii.putExtra("index", videoSources.indexOf(vs));
                ii.putExtra("movie", movie);
                ii.putExtra("episode_number", 1);
                ii.putExtra("imdbID", movie.getImdbId());
                ii.putExtra("title_simple", movie.getTitle());
                ii.putExtra("movie_url", movie.getUrl());
                ii.putExtra("BIG_POSTER_URL", posterUrl);
                Bundle b1 = new Bundle();
                b1.putParcelableArrayList("sources", videoSources);
                ii.putExtra("uris", b1);
                MovieDetailActivityIsStream.this.startActivity(ii);
                playedFromSources = true;
            }
        }
    }

    TextView qualityText;

    private AdView adView;
    InterstitialAd interstitialAd;

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus so no handler touches views after the activity is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the whole source list so that onCreate can restore it without scraping again.
        outState.putParcelableArrayList("sources",videoSources);

    }
}
