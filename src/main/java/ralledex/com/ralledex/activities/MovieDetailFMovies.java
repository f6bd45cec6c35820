/*
 * Shows the detail page for one movie or series from the serialized Movie extra, and gathers
 * playable links for it in the background. A hidden Crosswalk web view loads the movie's page, and
 * ServerLinkClient scrapes server URLs out of its script tags into the shared sources list. OMDb
 * and TMDB requests fill in details and similar titles, while EventBus events, Real-Debrid
 * unrestrict calls and IMDb stream probes insert more VideoSource entries at the top of that list.
 * Clicking the movie area opens a dialog over sources, where a chosen entry is downloaded or
 * handed to a player. The list survives rotation through the saved instance state.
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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

// Own movie detail activity
public class MovieDetailFMovies extends AppCompatActivity implements MovieClickListener {


    /**
     * Posted on the default EventBus and delivered to onMessageEvent(RESULT_PLAYER_EVENT) on the
     * main thread; in this class only the scraper posts it, and only with SUCCESS, once stream
     * links have been added to sources.
     */
    public enum RESULT_PLAYER_EVENT
    {
        SUCCESS, ERROR
    }

    Toolbar toolbar;
    /**
     * Created and loaded only by loadWebView, which onCreate calls on a fresh start, so after a
     * rotation it stays null. onBackPressed nulls it again, which is why the resource client and
     * the event handlers check it before use.
     */
    XWalkView webView;
    Movie movie;
    /**
     * Shared by the more-text, plot click and plot focus listeners; true means the plot shows up
     * to 60 lines and the toggle reads "less", false means 6 lines and "more".
     */
    boolean plotExpanded = false;
    boolean sourcesFound = false;
    /**
     * Set once in onCreate from the current orientation; loadMovieDetails reads it to choose
     * between the multi-line info text and the compact one-line form with a separate rating label.
     */
    boolean isLandscape = false;
    /**
     * Read from the "is_from_all_server_activity" extra; when true the change-server button simply
     * finishes, returning to the search screen that opened this one instead of starting a new
     * search.
     */
    boolean fromAllServers = false;
    /**
     * Assigned only in the series branch of loadMovieDetails; the subtitle search falls back to it
     * when no usable IMDb id came back.
     */
    String originalTitle = "";
    /**
     * Filled from the OMDb "imdbID" field; callers treat it as usable only when longer than 2
     * characters, otherwise they build an IMDb search URL from the title instead.
     */
    String imdbId = null;
    boolean isSeries = false;
    /**
     * Built from the OMDb id with a height of 600 once details arrive; the play paths copy it into
     * the movie only when it is longer than 10 characters, so an unset value is never stored.
     */
    String bigPosterUrl = "";
    /**
     * Position the sources list is scrolled to 500 ms after the sources dialog is shown.
     */
    int scrollPosition  =-1;
    /**
     * Filled by the fetchTrailer response; while it is empty, playTrailer returns without starting
     * anything.
     */
    String trailerLink = "";
    /**
     * Guards App.notifyRequestSuccess so it runs at most once per activity instance, on the first
     * time the sources dialog opens with entries.
     */
    boolean recordedDownload = false;
    /**
     * Passed to the player as the "cap" extra on both play paths.
     */
    String captionUrl = "";
    /**
     * Becomes true once scraped stream links have been added; from then on handleValue returns at
     * once, so later frame loads cannot add the same links again.
     */
    boolean linksLoaded = false;
    Button changeServerButton;
    /**
     * Resource client attached to the hidden web view. On each document load in a frame it pulls
     * the page's script markup through injected JavaScript, extracts quoted URLs from the script
     * holding the "link_server_f1" marker, and turns them into VideoSource entries in the
     * activity's sources list.
     */
    class ServerLinkClient extends XWalkResourceClient
    {

        public ServerLinkClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        boolean linkScraped = false;
        /**
         * Collects the "streaming.php" link found in a harvest; its entries are appended to
         * sources and trigger the SUCCESS event.
         */
        ArrayList<VideoSource> streamSources = new ArrayList<>();
        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            // The web view is nulled by onBackPressed, and a frame can still finish loading after
            // that.
            if(webView == null)
                return;

            // Once any server URL has been scraped, later frames are ignored, even if none of the
            // scraped URLs produced a stream source.
            if(serverUrls.size() > 0)
                return;

            // The script joins the outerHTML of every SCRIPT element, each preceded by a space,
            // and returns the whole string to the callback.
            String q = "(function(){\n" +
                    " var value = '';\n"+
                    " var scripts = document.getElementsByTagName('SCRIPT'); \n" +
                    " for(var i=0; i<scripts.length; i++)\n" +
                    " {\n" +
                    "    value = value + ' ' + scripts[i].outerHTML;\n" +
                    " }\n" +
                    " return value;\n" +
                    "}())";
            // evaluateJavascript returns asynchronously, and the value arrives as a JSON-encoded
            // string literal with its quotes and backslashes escaped, which is why it is unescaped
            // before parsing.
            webView.evaluateJavascript(q, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    handleValue(value);
                }
                public void handleValue(String value) {
                    // Checked again because another frame's callback may have filled serverUrls
                    // while this evaluation was pending.
                    if(serverUrls.size() > 0)
                        return;

                    // A null value or one under 100 characters is taken to mean the frame has no
                    // useful scripts, for example an empty page whose result is only a pair of
                    // quotes.
                    if(linksLoaded || value == null || value.length() < 100)
                        return;


                    try {
                        // unescapeJava turns sequences such as backslash-quote and unicode escapes
                        // back into characters so Jsoup sees real markup; if that fails, this
                        // frame's result is dropped.
                        value = StringEscapeUtils.unescapeJava(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // Only script markup that contains the "link_server_f1" marker is parsed;
                    // everything else is ignored.
                    if(value.contains("link_server_f1")) {
                        Document doc = Jsoup.parse(value);
                        Elements links = doc.select("SCRIPT");


                        if (links.size() >= 1) {
                            for(Element ll : links)
                            {
                                if(ll.outerHtml().contains("link_server_f1"))
                                {
                                    String val = ll.outerHtml();
                                    // Removes the script tags and the literal backslash-n and
                                    // backslash-t pairs left in the text, then splits the code
                                    // into statements at each semicolon.
                                    val = val.replace("</script>","").replace("<script>","").replace("\\n","").replace("\\t","").trim();
                                    String[] l = val.split(";");
                                    for(String s : l)
                                    {
                                        // Statements shorter than 10 characters, such as the empty
                                        // piece after a trailing semicolon, cannot hold an
                                        // assignment with a URL and are skipped.
                                        if(s.length() < 10)
                                            continue;
                                        try {
                                            String[] aa = s.split("\"");
                                            if(aa.length < 2)
                                                aa= s.split("'");
                                            String u = aa[1];
                                            if(u.startsWith("//"))
                                                u = "http:"+u;
                                            serverUrls.add(u);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }


                            }

                            String theLink = "";
                            // iterate sources
                            for(String s: serverUrls)
                            {
                                // Only URLs whose host App accepts as supported, and that do not
                                // contain "fmovie", become listed sources here.
                                if(App.getInstance().isSupportedHost(s) && !s.contains("fmovie")) {
                                    VideoSource vs = new VideoSource();
                                    try {
                                        String h = s.split("/")[2].toUpperCase();
                                        vs.label = h;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // skip vidnode links carrying an id parameter
                                    if(s.contains("id=")){
                                        if(s.contains("vidnode.")) {
                                            continue;
                                        }
                                    }

                                    // thevideo links are not listed
                                    if(!s.contains("thevideo.")) {
                                        vs.url = s;
                                        vs.label = App.getInstance().buildStreamLabel(vs.url);

                                        sources.add(vs);
                                    }

                                    // unrestrict known hosts
                                    if(App.getInstance().isKnownVideoHost(s)) {
                                        unrestrictLink(s);
                                    }
                                }


                                // check streaming.php
                                if(s.contains("streaming.php")){
                                    theLink = s;

                                }
                            }

                            if(theLink != null && theLink.length() > 2)
                            {
                                VideoSource vs = new VideoSource();
                                vs.label = App.getInstance().buildStreamLabel(theLink);
                                vs.url = theLink;
                                streamSources.add(vs);
                            }


                            // check streaming
                            if(streamSources.size() > 0 )
                            {
                                // Reversing a list of a single entry changes nothing; with
                                // several, the last collected comes first.
                                Collections.reverse(streamSources);
                            }

                            // notify server links
                            if(streamSources.size() > 0)
                            {
                                // Set before the sources are appended so any callback that is
                                // already pending returns at the first check.
                                linksLoaded = true;

                                sources.addAll(streamSources);


                                for(VideoSource v: streamSources)
                                {
                                    try {
                                        if (App.getInstance().isKnownVideoHost(v.url)) {
                                            unrestrictLink(v.url);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                try {
                                    // Delivered on the main thread to
                                    // onMessageEvent(RESULT_PLAYER_EVENT), which reveals the movie
                                    // area, hides the spinner and moves the web view to another
                                    // URL.
                                    EventBus.getDefault().post(RESULT_PLAYER_EVENT.SUCCESS);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                try {
                                    // sourcesAdapter exists only after setupSourcesView has run
                                    // for a dialog, so before the first dialog this call throws
                                    // and the exception is caught.
                                    sourcesAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }



                        }
                    }

                }
            });
            // The superclass is called after the evaluation is started; the result still arrives
            // later through the callback.
            super.onDocumentLoadedInFrame(view, frameId);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {

            super.onLoadFinished(view, url);
        }

        /**
         * Every URL scraped from the marker script, whether it ends up listed or not; its size is
         * the gate checked at the start of each harvest.
         */
        ArrayList<String> serverUrls = new ArrayList<>();


    }


    TextView imdbText;
    TextView plotText;
    TextView infoText;
    TextView writersText;
    TextView directorText;
    TextView boxOfficeText;
    TextView ratingText;
    TextView castText;
    TextView productionText;
    TextView qualityText;
    TextView moreText;
    TextView totalSeasonsText;
    TextView pgRatingText;
    TextView titleButton;

    /**
     * Spinner shown while sources load; hidden by the source events, the IMDb stream probes and
     * the 60-second timeout.
     */
    MKLoader playProgress;
    MKLoader subProgress;

    ImageView smallPoster;
    ImageButton favButton;
    Button addFavoritesButton;
    Button watchLaterButton;
    Button imdbButton;
    Menu optionsMenu;

    /**
     * These views are inflated again by setupSourcesView each time the sources dialog opens, so
     * they stay null until the first dialog.
     */
    public RecyclerView sourcesRecycler;
    public View rdLoadingView;
    public LinearLayout rdHeader;
    public VideoSourceAdapter sourcesAdapter;
    public ImageButton stopButton;
    RelativeLayout movieLayout;
    RelativeLayout trailerLayout;

    int similarWidth = 22000;
    RecyclerView similarRecycler;
    ArrayList<Movie> similarMovies = new ArrayList<>();
    MovieAdapter similarAdapter;
    InterstitialAd interstitialAd;
    private AdView adView;
    ImageView bigPoster;
    /**
     * Set by onSourceSelected when a row is clicked; the dialog's Download and Play buttons refuse
     * to act while it is null.
     */
    VideoSource selectedSource;
    TextView titleText;
    String logTag = "TAGG";

    @Override
    public void openSearchResults(Movie m) {
        Intent i = new Intent(this, SearchResultsAllServers.class);
        i.putExtra("query", m.getTitle());
        i.putExtra("img_url", m.getImageUrl());
        i.putExtra("server", "");

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("year", m.year);
        this.startActivity(i);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app-wide source list is cleared only on a fresh start, so a restore keeps what was
        // gathered before.
        if(savedInstanceState == null)
            App.videoSources.clear();

        // Inflating the layout fails when the Crosswalk runtime cannot be used; the activity then
        // shows the runtime dialog and stops setting itself up.
        try {
            setContentView(R.layout.activity_movie_detail_cafe);
        } catch (Exception e) {
            e.printStackTrace();
            showWebViewError();
            return;
        }


        changeServerButton = (Button) findViewById(R.id.change_server_button_new);
        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fromAllServers is read at click time, so assigning it below the listener still
                // takes effect.
                if(fromAllServers)
                {
                    finish();
                }
                else
                {
                    Intent i = new Intent(MovieDetailFMovies.this, SearchResultsAllServers.class);
                    i.putExtra("img_url",movie.getImageUrl() );
                    i.putExtra("server",movie.getServer() );
                    i.putExtra("query",movie.getTitle());
                    i.putExtra("year", movie.year);
                    MovieDetailFMovies.this.startActivity(i);
                }

            }
        });

        fromAllServers = getIntent().getBooleanExtra("is_from_all_server_activity",false);


        imdbButton = (Button)findViewById(R.id.imdb_but);
        imdbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // An id longer than 2 characters opens the title page; on Android TV it opens in
                // WebViewActivity instead of an external browser.
                if(imdbId != null && imdbId.length() > 2)
                {
                    String uu =  "http://www.imdb.com/title/"+imdbId;
                    if(App.getInstance().isAndroidTv())
                    {
                        Intent ii = new Intent(MovieDetailFMovies.this,WebViewActivity.class);
                        ii.putExtra("url",uu);
                        MovieDetailFMovies.this.startActivity(ii);
                    }
                    else {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                        MovieDetailFMovies.this.startActivity(intent);
                    }
                }
                else
                {
                    // Uri.encode keeps spaces, which are then turned into '+', so "The Matrix"
                    // becomes q=The+Matrix.
                    String uu =  "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q="+ Uri.encode(movie.getTitle(), " ").replace(" ","+");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                    MovieDetailFMovies.this.startActivity(intent);
                }

            }
        });
        // Every later step dereferences movie, so the "movie" extra must hold a Movie.
        movie = (Movie) getIntent().getSerializableExtra("movie");
        if(savedInstanceState == null) {
            try {
                // Runs only on a fresh start; a failure is logged and the page carries on.
                App.getInstance().loadMovie(movie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // get support action bar
                getSupportActionBar().setTitle(movie.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // In landscape the action bar is hidden, and isLandscape switches loadMovieDetails to its
        // compact info format.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            isLandscape = false;
        }
        else
        {
            getSupportActionBar().hide();
            isLandscape = true;

        }

        // Registered here and unregistered in onDestroy; it receives RESULT_PLAYER_EVENT,
        // SourcesFoundEvent, VideoSource and SystemEvent on the main thread.
        EventBus.getDefault().register(this);
        App.getInstance().subtitleServed = false;

        subProgress = (MKLoader)findViewById(R.id.progress_sub);



        // admob
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        // While data saver is on, no banner, interstitial or banner-SDK ad is requested.
        if(!App.dataSaverEnabled)
             adView.loadAd(adRequest);

        titleText = (TextView) (findViewById(R.id.movie_title));
        // Removes double spaces, adds a space after each colon and starts "Stars:" on a new line:
        // "Director:X  Stars:Y" becomes "Director: X", a newline, then "Stars: Y".
        movie.setCast( movie.getCast().replace("  ","").replace(":",": ").replace("Stars:", "\nStars:"));
        similarRecycler = (RecyclerView) findViewById(R.id.recyclerview_similar);
        similarAdapter = new MovieAdapter(getBaseContext(),similarMovies,MovieDetailFMovies.this,similarWidth,MovieDetailFMovies.this);


        // A horizontal, reversed layout stacking from the end; loadSimilarMovies reverses the list
        // and scrolls to its last index to match this layout.
        LinearLayoutManager lm = new LinearLayoutManager(MovieDetailFMovies.this,LinearLayoutManager.HORIZONTAL,true);
        similarRecycler.setLayoutManager(lm);
        lm.setStackFromEnd(true);

        titleText.setText(movie.getTitle());
        addFavoritesButton = (Button) findViewById(R.id.add_favorites);
        watchLaterButton = (Button)findViewById(R.id.watch_later_but);



        playProgress = (MKLoader)findViewById(R.id.progress_play);
        bigPoster = (ImageView)findViewById(R.id.big_poster);
        trailerLayout =  (RelativeLayout)findViewById(R.id.trailer_lin);
        movieLayout = (RelativeLayout)findViewById(R.id.movie_lin);
        imdbText = (TextView)findViewById(R.id.imdb_text);
        totalSeasonsText = (TextView)findViewById(R.id.total_seasons);
        pgRatingText = (TextView)findViewById(R.id.pg_rating);
        infoText = (TextView)findViewById(R.id.info);
        writersText = (TextView)findViewById(R.id.writers);
        directorText = (TextView)findViewById(R.id.director);
        boxOfficeText= (TextView)findViewById(R.id.box_office);
        ratingText = (TextView)findViewById(R.id.rating);
        castText= (TextView)findViewById(R.id.cast);
        qualityText= (TextView)findViewById(R.id.quality);
        productionText = (TextView)findViewById(R.id.prodution);
        plotText = (TextView)findViewById(R.id.plot);

        // Ad in banner


        if(!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");

            BribeTra.Interstitial.load(this);

            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }


        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/Raleway-Bold.ttf");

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


        // The expand state flips on every focus change, gained or lost, so moving the D-pad focus
        // onto the plot and away again toggles it twice.
        plotText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {


                if(hasFocus)
                {
                    plotExpanded = !plotExpanded;
                    if(plotExpanded )
                    {
                        plotText.setMaxLines(60);

                        moreText.setText("less");

                    }
                    else {
                        plotText.setMaxLines(6);

                        moreText.setText("more");

                    }
                }
                else
                {
                    plotExpanded = !plotExpanded;
                    if(plotExpanded )
                    {

                        plotText.setMaxLines(60);

                        moreText.setText("less");

                    }
                    else {
                        plotText.setMaxLines(6);

                        moreText.setText("more");

                    }
                }

            }
        });

        watchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the movie only if it is not already in the watch list; in both cases the
                // button ends up disabled, so it can only add, never remove.
                if(!App.getInstance().dbHelper.isInWatchList(movie))
                {

                    App.getInstance().dbHelper.addToWatchList(movie);

                    Snackbar snackbar1 = Snackbar
                            .make(findViewById(R.id.main_view), getString(R.string.added_watchlist_lab), Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                    watchLaterButton.setEnabled(false);

                }
                else
                {
                    watchLaterButton.setEnabled(false);


                }
            }
        });



        addFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles favorite membership in the database and sets the button text to match;
                // the options-menu favorite does the same with an icon.
                if(!App.getInstance().dbHelper.isInFavorites(movie))
                {
                    addFavoritesButton.setText(getString(R.string.favorited_label));
                    App.getInstance().dbHelper.addFavorite(movie);

                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_view), getString(R.string.added_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();


                }
                else
                {
                    addFavoritesButton.setText(getString(R.string.add_fav_label));
                    App.getInstance().dbHelper.removeFavorite(movie);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_view), getString(R.string.removed_fav_label), Snackbar.LENGTH_SHORT);
                    snackbar.show();

                }
            }
        });

        moreText =  (TextView)findViewById(R.id.more_text);

        favButton = (ImageButton)findViewById(R.id.fav);

        titleButton = (TextView)findViewById(R.id.movie_title_button);

        // Gives the movie area initial focus so D-pad navigation starts there.
        movieLayout.requestFocus();

        // A stored URL keeps ">>" in place of "#", so ".../x>>y" loads as ".../x#y".
        if(savedInstanceState == null)
            loadWebView(movie.getUrl().replace(">>","#"));

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                plotExpanded = !plotExpanded;

                if(plotExpanded )
                {
                    plotText.setMaxLines(60);

                    moreText.setText("less");

                }
                else {
                    plotText.setMaxLines(6);

                    moreText.setText("more");

                }





            }
        });

        plotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotExpanded = !plotExpanded;

                if(plotExpanded )
                {
                    plotText.setMaxLines(60);

                    moreText.setText("less");

                }
                else {
                    plotText.setMaxLines(6);

                    moreText.setText("more");

                }
            }
        });



        smallPoster = (ImageView)findViewById(R.id.image_small);
        try {
            // Adds a colon after "IMDb" in the trimmed rating, so "IMDb 7.5" becomes "IMDb: 7.5".
            ratingText.setText(movie.getRating().trim().replace("IMDb","IMDb:"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        Picasso.with(this).load(movie.getImageUrl()).fit().placeholder(R.drawable.no_cover).centerCrop().into(smallPoster);

        // load movie details from Omdb API
        loadMovieDetails(savedInstanceState  == null);


        // load YouTube trailer
        fetchTrailer();


        // set listeners
        trailerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The movie area is disabled for 2 seconds so a trailer tap cannot immediately be
                // followed by a movie-area click.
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

                // Refuses with a toast when the movie is marked not safe for kids and the
                // "parental_control" preference is on.
                if(movie.isNotSafeForKids() && App.getInstance().prefs.getBoolean("parental_control",false))
                {
                    Toast.makeText(getBaseContext(),getString(R.string.parental_control_active_content_resctr_lab),Toast.LENGTH_LONG).show();
                    return;
                }

                // Disables the movie area for 2 seconds to absorb repeated clicks; with no sources
                // yet, the click does nothing else.
                watchLaterButton.setEnabled(false);
                movieLayout.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        movieLayout.setEnabled(true);
                    }
                }, 2000);


                if(sources.size() > 0)
                {
                    showSourcesDialog();
                }
            }
        });



        // prepare interstitial
        interstitialAd = new InterstitialAd(MovieDetailFMovies.this);


        // Defined in res/values/strings.xml
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));

        // Each closed interstitial triggers a request for the next one, so one is usually loaded
        // when onResume wants to show it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();

            }
        });


        loadInterstitial();

        // Runs 500 ms later, by which time the options menu is usually created; optionsMenu is
        // still null-checked because it may not be.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                try {
                    // load faved state
                    if(App.getInstance().dbHelper.isInFavorites(movie))
                    {
                        addFavoritesButton.setText(getString(R.string.favorited_label));
                        if(optionsMenu != null) {
                            optionsMenu.findItem(R.id.action_fav).setIcon(R.drawable.ic_action_favorite);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // load watchlist state
                    if(App.getInstance().dbHelper.isInWatchList(movie))
                    {

                        watchLaterButton.setEnabled(false);
                        if(optionsMenu != null) {
                            optionsMenu.findItem(R.id.action_watch).setIcon(R.drawable.ic_action_watch_later);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        },500);


        // link error
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(sources.size() > 0)
                {

                    movieLayout.setVisibility(View.VISIBLE);
                }
               else
                {
                 // sources not loaded within 1 minute
                    try {
                        String[] ll = new String[]{"Holy Crap!!!", "Holy Cow!!!", "Crapppp!!!", "Ooppsss!!!",
                                "Sweet Zombie Jesus!!!", "Oh My Pants!!!", "Sweet Whorish Mother of Christ!!!",
                                "Chit Pomme Frites!!!", "Jumpin' Jesus Jones!!!", "Sweet Lemony Lincoln!!!", "Holy Chit!!!",};

                        Random rr = new Random();
                        int ii = rr.nextInt(ll.length );
                        if(ii >= ll.length)
                            ii= ii-1;
                        playProgress.setVisibility(View.GONE);

                        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(MovieDetailFMovies.this).create();

                        alertDialog.setTitle("Opps");

                        alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                        alertDialog.setMessage(getString(R.string.taking_too_long_mess));
                        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEUTRAL, "GO IT" , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }  });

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


        // On a restore the web view was never loaded, so the sources saved by onSaveInstanceState
        // are put back and the page is shown as finished, with the Real-Debrid header hidden.
        if(savedInstanceState != null)
        {
            rdDone = true;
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
     * Requests an interstitial unless data saver is on; called at start-up, after each close and
     * from onResume when none is loaded.
     */
    private void loadInterstitial() {
        if(!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.movie_detail_menu, menu);
        optionsMenu = menu;
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),menu,R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Fetches details from OMDb by title and fills the text views, the poster, the similar-movies
     * row and, when the IMDb stream flag is on, two probed direct sources. with_subtitle controls
     * whether a subtitle search is started.
     */
    void loadMovieDetails(final boolean with_subtitle)
    {
        ArrayList<String> diects = new ArrayList<>();

        String ori = movie.getTitle();
        String year = movie.year;
        // The year filter is used only when it has exactly 4 characters: "2010" is sent, while ""
        // or "2010-11" sends an empty y parameter.
        if(year.length() != 4)
            year = "";
        String url = "";

        // Series are looked up by title alone, without year or tomato data, and mark the page as a
        // series.
        if(movie.isSeries())
        {
            ori = movie.getTitle();

            url = "http://www.omdbapi.com/?t="+Uri.encode(ori)+"&plot=short&r=json&apikey=YOUR_OMDB_API_KEY";

            originalTitle = ori;
            isSeries = true;
        }
        else
        {
            url = "http://www.omdbapi.com/?t="+Uri.encode(ori)+"&y="+year+"&plot=short&r=json&tomatoes=true&apikey=YOUR_OMDB_API_KEY";
        }


        // Request a JSON response from the provided URL.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject o) {
                // A response body under 100 characters is taken as "not found", and the page falls
                // back to the plot, cast and poster already in the Movie.
                if(o.toString().length() < 100)
                {
                    // show original plot
                    try {
                        plotText.setText(movie.getPlot());
                        castText.setText(movie.getCast());
                        try {
                            Picasso.with(MovieDetailFMovies.this).load(movie.getImageUrl()).fit().centerCrop().into(bigPoster);
                        }
                        catch (OutOfMemoryError e)
                        {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else
                {
                    try {
                        String plo ="";
                        try {
                            // A missing Plot or Actors key writes the Movie's own value straight
                            // to the view instead of aborting the update.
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


                        // These fields are required: if any is missing, getString throws and the
                        // outer catch skips the rest of the view update, while the caption search
                        // below still runs.
                        String date = o.getString("Released");
                        String duration = o.getString("Runtime");
                        String genre = o.getString("Genre");
                        String rated = o.getString("Rated");
                        String direct = o.getString("Director");
                        String write  = o.getString("Writer");
                        String poster_url  = o.getString("Poster");
                        String id  = o.getString("imdbID");

                        // get Imdb rating
                        String imdbRate = "0";
                        try {
                            imdbRate = o.getString("imdbRating");
                            // The rating is shown followed by " | " so the next label reads as
                            // part of one line; a missing rating shows "N/A".
                            imdbText.setText(imdbRate+" | ");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            imdbText.setText("N/A");
                        }


                        imdbId = id;

                        // load similar movies
                        if(id != null && id.length() > 0) {
                            loadSimilarMovies(id);

                            // if imdb stream is active
                            if (App.imdbStreamActive == 1) {
                                try {
                                    final String imdb_stream = App.imdbStreamHost+imdbId+"_hd.mp4";
                                    // check stream
                                    new AsyncTask<Boolean, Void, Boolean>() {

                                        @Override
                                        protected Boolean doInBackground(Boolean... params) {
                                            // doInBackground runs on a pool thread, so the network
                                            // check stays off the main thread.
                                            return checkStream(params);

                                        }

                                        @Override
                                        protected void onPostExecute(Boolean ok) {

                                            handleResult(ok);


                                        }



                                        protected Boolean checkStream(Boolean... params) {
                                            return App.getInstance().isUrlReachable(imdb_stream);
                                        }

                                        protected void handleResult(Boolean ok) {
                                            super.onPostExecute(ok);
                                            // A reachable stream is inserted at index 0 unless
                                            // sources already contains an equal entry, and the
                                            // page is revealed at once; a later-finishing probe
                                            // lands above an earlier one.
                                            if(ok) {
                                                VideoSource vs = new VideoSource();


                                                vs.url = imdb_stream;
                                                vs.label = "1080p HDSTREAM - [FCDN][HD]";
                                                if(!sources.contains(vs))
                                                     sources.add(0,vs); // 0 is top
                                                playProgress.setVisibility(View.GONE);
                                                movieLayout.setVisibility(View.VISIBLE);

                                            }
                                        }


                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[0]);




                                    // add 720p
                                    final String imdb_stream_2 = App.imdbStreamHost+imdbId+".mp4";
                                    // check stream
                                    new AsyncTask<Boolean, Integer, Boolean>() {

                                        @Override
                                        protected Boolean doInBackground(Boolean... params)
                                        {
                                            return checkStream(params);

                                        }

                                        @Override
                                        protected void onPostExecute(Boolean ok) {

                                            handleResult(ok);


                                        }

                                        protected Boolean checkStream(Boolean... params) {
                                            return App.getInstance().isUrlReachable(imdb_stream_2);
                                        }


                                        protected void handleResult(Boolean ok) {
                                            super.onPostExecute(ok);
                                            if(ok) {
                                                VideoSource vs = new VideoSource();


                                                vs.url = imdb_stream_2;
                                                vs.label = "720p HDSTREAM - [FCDN]";
                                                if(!sources.contains(vs))
                                                    sources.add(0,vs); // 0 is top
                                                playProgress.setVisibility(View.GONE);
                                                movieLayout.setVisibility(View.VISIBLE);

                                            }
                                        }


                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[0]);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }


                        // Poster URL by IMDb id at height 600; loaded below and later stored with
                        // the movie before playback.
                        bigPosterUrl = "http://img.omdbapi.com/?i="+id+"&apikey=YOUR_OMDB_API_KEY&h=600";


                        String prod  ="N/A";
                        String box_off = "N/A";
                        // if series - show total season
                        if(movie.isSeries())
                        {
                            try {
                                String totalSeason  = o.getString("totalSeasons");
                                totalSeasonsText.setText("Total Seasons: "+totalSeason);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                totalSeasonsText.setVisibility(View.GONE);
                            }
                        }
                        else {
                            try {
                                // if movie
                                prod = o.getString("Production");
                                box_off = o.getString("BoxOffice");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                prod = "N/A";
                                box_off = "N/A";
                            }
                        }


                        String inf = "";
                        // Portrait shows four labelled lines; landscape shows one line with the
                        // year, runtime and genre, and puts the rating in its own label.
                        if(!isLandscape) {
                            inf = "Release date: " + date + "\nDuration: " + duration + "\nGenre: " + genre + "\nRated: " + rated;
                            infoText.setText(inf);
                        }
                        else
                        {

                            String tmp_date = date;


                            // In landscape only the last space-separated word of the date is kept,
                            // so "12 Mar 2010" becomes "2010"; dates of 5 characters or fewer are
                            // left as they are.
                            if(date != null) {
                                try {
                                    if(date.length() > 5)
                                    {
                                        if(date.contains(" ")) {
                                            String[] vals = date.split(" ");
                                            int ll = vals.length;
                                            date = vals[ll-1];
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    date = tmp_date;
                                }
                            }
                            inf = date +" | "+duration+" | "+genre+"  ";
                            infoText.setText(inf);

                            pgRatingText.setText(rated);
                        }

                        // Stored on the movie so the player gets it through the "imdbID" extra.
                        movie.setImdbId(id);


                        productionText.setText(prod);
                        directorText.setText(direct);
                        writersText.setText(write);
                        boxOfficeText.setText(box_off);



                        plotText.setText(plo);
                        castText.setText(actor);

                        try
                        {
                            Picasso.with(MovieDetailFMovies.this).load(bigPosterUrl).fit().centerCrop().into(bigPoster);
                        }
                        catch (OutOfMemoryError e)
                        {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // load caption
                    if(App.getInstance().prefs.getBoolean("captions",true)) {
                        if (!movie.isSeries() && with_subtitle) {

                            if(imdbId != null && imdbId.length() > 2) {
                                App.getInstance().searchSubtitlesForMovie(movie,imdbId,movie.getTitle());
                            }
                            else
                                App.getInstance().searchSubtitlesForMovie(movie,originalTitle,movie.getTitle());
                        }

                    }
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // show original plot
                try {
                    plotText.setText(movie.getPlot());
                    castText.setText(movie.getCast());

                    try {
                        Picasso.with(MovieDetailFMovies.this).load(movie.getImageUrl()).fit().centerCrop().into(bigPoster);
                    }
                    catch (OutOfMemoryError e)
                    {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Timeout is App.requestTimeoutMs, with one retry and a backoff multiplier of 1.0, so the
        // retry waits the same length of time.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                App.requestTimeoutMs,
                1,
                1.0f));
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");
    }

    @Override
    public void onBackPressed() {
        // delete cache
        try {
            if(webView != null)
            {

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
     * Does nothing until fetchTrailer has stored an id; if the player cannot start, a snackbar
     * says the trailer cannot be played on this device.
     */
    void playTrailer()
    {
        if(trailerLink == null || trailerLink.length() == 0)
        {
            return;
        }
        try{
            Intent i = new Intent(this, YouTubePlayerActivity.class);
            i.putExtra("id", trailerLink);
            startActivity(i);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.activity_player), getString(R.string.cannot_be_played_on_device_yt_lab), Snackbar.LENGTH_SHORT);
            snackbar.show();

        }
    }


    /**
     * Asks the backend's get_trailer endpoint with the title plus "+trailer" (spaces become '+');
     * the trimmed response body is stored as the id passed to the trailer player, and on an error
     * trailerLink stays empty.
     */
    void fetchTrailer()
    {
        String url = App.backendServer+"/tools/get_trailer.php?q="+Uri.encode(movie.getTitle(), " ").replace(" ","+")+"+trailer";


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response

                try {
                    trailerLink = response.trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // no trailer
            }
        });


        App.getInstance().addToRequestQueue(stringRequest,"MOVIES_SEARCH");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if(id == android.R.id.home)
        {
            finish();
            return  true;
        }
        else if(id == R.id.action_watch)
        {
            if(App.getInstance().dbHelper.isInWatchList(movie))
            {
                item.setIcon(R.drawable.ic_action_history);
                App.getInstance().dbHelper.removeFromWatchList(movie);
                Snackbar snackbar1 = Snackbar
                        .make(findViewById(R.id.main_view), R.string.removed_from_watchlist_label, Snackbar.LENGTH_SHORT);
                snackbar1.show();

            }
            else
            {
                item.setIcon(R.drawable.ic_action_watch_later);
                App.getInstance().dbHelper.addToWatchList(movie);
                Snackbar snackbar1 = Snackbar
                        .make(findViewById(R.id.main_view), getString(R.string.added_watchlist_lab), Snackbar.LENGTH_SHORT);
                snackbar1.show();

            }

            return true;
        }
        else if(id == R.id.action_fav)
        {
            if(App.getInstance().dbHelper.isInFavorites(movie)) {
                item.setIcon(R.drawable.love);

                App.getInstance().dbHelper.removeFavorite(movie);

                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.main_view), getString(R.string.removed_fav_label), Snackbar.LENGTH_SHORT);
                snackbar.show();

            } else
            {
                item.setIcon(R.drawable.ic_action_favorite);
                App.getInstance().dbHelper.addFavorite(movie);

                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.main_view), getString(R.string.added_fav_label), Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
            return true;
        }
        else if(id == R.id.action_imdb)
        {
            if(imdbId != null && imdbId.length() > 2)
            {
                String uu =  "http://www.imdb.com/title/"+imdbId;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                startActivity(intent);
            }
            else
            {
                String uu =  "http://m.imdb.com/find?ref_=nv_sr_fn&s=all&q="+ Uri.encode(movie.getTitle(), " ").replace(" ","+");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uu));
                startActivity(intent);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_PLAYER_EVENT event) {



        if(event == RESULT_PLAYER_EVENT.SUCCESS)
        {
            sourcesFound = true;
            movieLayout.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
            try {
                webView.loadUrl(getString(R.string.foo_lnk));
            } catch (Exception e) {
                e.printStackTrace();
            }



        }
        else
        {

            if(sources.size() > 0)
            {
                if(webView != null)
                    webView.loadUrl(getString(R.string.foo_lnk));
            }
            else
            {
                playProgress.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Looks up the layout's web view, turns off file-URL access, turns JavaScript on because the
     * scraper needs it, and attaches ServerLinkClient before loading, so the first document load
     * is already scraped.
     */
    void loadWebView(String u)
    {



        webView = (XWalkView) findViewById(R.id.webview);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new ServerLinkClient(webView));

        if(webView != null)
            webView.loadUrl(u);
    }
    @Override
    protected void onResume() {

        Random r = new Random();
        int  n = App.threadPoolSize;
        int i1 = r.nextInt(n) ;
        if (interstitialAd != null) {

            if (interstitialAd.isLoaded()) {

                if (i1 == 1 && !App.dataSaverEnabled) {
                    interstitialAd.show();
                }

            } else {
                loadInterstitial();
            }
        }


        // After an external player was opened, a loaded interstitial is shown when the draw was
        // not 1, so at most one interstitial is shown per resume; the flag is reset only after
        // that show.
        if(App.externalPlayerOpened)
        {
            if(i1 != 1 && interstitialAd != null && interstitialAd.isLoaded() && !App.dataSaverEnabled)
            {
                interstitialAd.show();
                App.externalPlayerOpened = false;
            }
        }
        super.onResume();
    }

    /**
     * Shown when the layout cannot be inflated; every button closes the dialog and finishes the
     * activity, and two of them first open a download page for the Crosswalk runtime.
     */
    void showWebViewError()
    {

        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(MovieDetailFMovies.this).create();

        alertDialog.setTitle(getString(R.string.crosswalk_runtime_missing_mess));


        alertDialog.setMessage(getString(R.string.it_seems_like_crosswalk_mess));


        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel_label) , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MovieDetailFMovies.this.finish();


            }  });


        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.from_gooogle_play_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                apkIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.xwalk.core"));
                MovieDetailFMovies.this.startActivity(apkIntent);

                MovieDetailFMovies.this.finish();

            }  });


        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE, getString(R.string.from_other_source_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                apkIntent.setData(Uri.parse("http://www.apkmonk.com/app/org.xwalk.core/"));
                MovieDetailFMovies.this.startActivity(apkIntent);


                MovieDetailFMovies.this.finish();

            }  });

        try {
            alertDialog.show();
        } catch (Exception eee) {
            eee.printStackTrace();
        }
    }

    /**
     * Asks TMDB for page 1 of titles similar to the given id and appends one Movie per result to
     * similarMovies, with a w185 poster and the year taken from the release date.
     */
    void loadSimilarMovies(String id)
    {
        String url = "https://api.themoviedb.org/3/movie/"+id+"/similar?api_key="
                +App.tmdbApiKey+"&language=en-US&page=1";


        // Request a JSON response from the provided URL.
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            JSONArray res = response.getJSONArray("results");
                            for(int i = 0; i < res.length(); i++)
                            {
                                JSONObject o = res.getJSONObject(i);

                                Movie m = new Movie();

                                m.setTitle(o.getString("title"));
                                // The poster URL is App.tmdbImageBaseUrl plus the w185 size and the TMDB
                                // poster_path.
                                m.setImageUrl(App.tmdbImageBaseUrl+"w185"+o.getString("poster_path"));
                                String y;
                                String string = o.getString("release_date");
                                try {
                                    // The year is the text before the first '-', so "2010-03-12"
                                    // gives "2010"; an empty date gives an empty year.
                                    y = string.split("-")[0];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    y = o.getString("release_date");
                                }
                                m.year = y;
                                similarMovies.add(m);


                            }

                            // The row is shown only when at least one title arrived; the list is
                            // reversed and scrolled to its last index to fit the reversed,
                            // end-stacked layout.
                            if(similarMovies.size() > 0)
                            {
                                Collections.reverse(similarMovies);
                                similarRecycler.addItemDecoration(new SpacingItemDecoration(10));
                                similarRecycler.setAdapter(similarAdapter);
                                similarAdapter.notifyDataSetChanged();
                                similarRecycler.scrollToPosition(similarMovies.size()-1);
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
        App.getInstance().addToRequestQueue(jsObjRequest,"TMDBAPIREQ");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourcesFoundEvent event) {

        if(event.sources.size() > 0)
        {

        }

        for(VideoSource s : event.sources)
            sources.add(0,s);

        // unrestrict a single link from a known host

        if(event.sources.size() == 1)
        {
            if (App.getInstance().isKnownVideoHost(event.sources.get(0).url)) {
                unrestrictLink(event.sources.get(0).url);
            }
        }
        // wait for 5 seconds then display UI

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                movieLayout.setVisibility(View.VISIBLE);
                playProgress.setVisibility(View.GONE);


            }
        },5000);

        try {
            sourcesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSource event) {
        if(!sources.contains(event))
        {
            sources.add(0,event);
        }


        if (App.getInstance().isKnownVideoHost(event.url)) {
            unrestrictLink(event.url);
        }

        if(movieLayout.getVisibility() != View.VISIBLE)
        {

            movieLayout.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
        }


        try {
            sourcesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Works only when the "rd_signed_in" preference is true: POSTs the link as a form field with
     * the stored bearer token and, for a streamable answer, inserts a Real-Debrid source at the
     * top of sources. The request is tagged with the link itself.
     */
    void unrestrictLink(String l)
    {
        final String link = l;
        if(App.getInstance().prefs.getBoolean("rd_signed_in",false))
        {

            String url = "https://api.real-debrid.com/rest/1.0/unrestrict/link";

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject ss1 = null;
                    try {
                        // If the body is not JSON, ss1 stays null, the next block throws on it and
                        // the exception is caught, so nothing is added.
                        ss1 = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject ss = ss1;

                        String filesize = ss.getString("filesize");
                        String download = ss.getString("download"); // DDL
                        String filename = ss.getString("filename");

                        int streamable = ss.getInt("streamable");

                        // Only answers with streamable equal to 1 become sources.
                        if(streamable == 1 ) {
                            String q = "1080p";
                            // if < 1.5 GB assign 720p
                            if(Long.parseLong(filesize) < 1500000000)
                                q = "720p";

                            // try parse from filename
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

                            String host  = ss.getString("host");
                            try {
                                // Keeps only the text before the first dot, so a host of "a.b"
                                // becomes "A".
                                if(host.contains("."))
                                    host = host.split("\\.")[0].toUpperCase();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sizes of more than 3 digits are formatted: q "720p", size 1200000000
                            // and host "A" give "720p[<formatted size>][A][RDebrid]"; shorter
                            // sizes give "720p - [RDebrid]".
                            if(filesize.length() > 3)
                            {
                                String fz = App.formatSize(Long.parseLong(filesize));
                                vs.label = q+"["+fz+"]["+host.toUpperCase()+"][RDebrid]";
                            }
                            else {
                                vs.label = q +" - [RDebrid]";
                            }
                            vs.realDebrid = true;// from rd
                            vs.url  = download;
                            sources.add(0,vs);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

            })  {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    String token = App.getInstance().prefs.getString("rd_access_token","");
                    headers.put("Authorization", "Bearer "+token);


                    return headers;
                }

                @Override
                public Map<String,String> getParams() throws AuthFailureError {
                    Map<String,String>  params = new HashMap<>();

                    params.put("link", link);


                    return params;
                }
            };

            // Add the request to the RequestQueue.

            App.getInstance().addToRequestQueue(stringRequest,link);
        }
    }



    /**
     * The list every source path writes to; the dialog adapter reads it, onSaveInstanceState saves
     * it, and it is passed to the player, with index 0 as the top of the list.
     */
    ArrayList<VideoSource> sources = new ArrayList<>();

    /**
     * Inflates a new dialog body on every call, with a new adapter over the same sources list
     * limited by rdLimit; the stop button hides the Real-Debrid header and posts STOP_LOADING_RD
     * on the EventBus.
     */
    void setupSourcesView()
    {
        rdLoadingView = getLayoutInflater().inflate(R.layout.fragment_real_devrid_loading,null);
        sourcesRecycler = (RecyclerView) rdLoadingView.findViewById(R.id.recyclerview);
        stopButton = (ImageButton) rdLoadingView.findViewById(R.id.stop_button);
        rdHeader = (LinearLayout) rdLoadingView.findViewById(R.id.rd_view_header);

        sourcesAdapter = new VideoSourceAdapter(this, sources,rdLimit );
        sourcesRecycler.setAdapter(sourcesAdapter);

        sourcesRecycler.setLayoutManager(new LinearLayoutManager(this));


        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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
     * Set by the DONE_LOADING_RD event or on a restore; when true, each newly built dialog hides
     * its Real-Debrid loading header.
     */
    public boolean rdDone = false;
    int rdLimit = 15;
    /**
     * Returns at once with no sources. Otherwise it rebuilds the list view, shows a dialog with
     * Download and Play buttons that act on selectedSource, and scrolls the list 500 ms after it
     * is shown.
     */
    void showSourcesDialog()
    {
        if(sources.size() == 0)
            return;


        if(sources.size() > 0 && !recordedDownload)
        {
            App.notifyRequestSuccess(movie);
            recordedDownload = true;
        }

        setupSourcesView();

        if(rdDone)
        {
            try {
                rdHeader.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(MovieDetailFMovies.this).create();

        alertDialog.setTitle("Sources");
        alertDialog.setIcon(R.drawable.ic_action_icons8_menu_100);

        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.download_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean valid = selectedSource != null;
                if(!valid)
                {
                    Toast.makeText(getBaseContext(),getString(R.string.please_select_res_label),Toast.LENGTH_LONG).show();
                }
                else {
                    String val = selectedSource.url;

                    // HLS playlists (".m3u8") cannot be downloaded, so the dialog stays open with
                    // a toast.
                    if (val.contains(".m3u8")) {

                        Toast.makeText(getBaseContext(), getString(R.string.hls_not_downloadable), Toast.LENGTH_SHORT).show();

                        return;
                    }

                    int permissionCheck = ContextCompat.checkSelfPermission(MovieDetailFMovies.this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE);

                    // Without storage permission the request is made with code 200 and the click
                    // ends there; the user has to press Download again after granting it.
                    if (permissionCheck == PackageManager.PERMISSION_DENIED) {

                        ActivityCompat.requestPermissions(MovieDetailFMovies.this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                200);

                        return;
                    }



                    if(val.trim().startsWith("//"))
                    {
                        val = "http:"+val;
                    }

                    // Dismissed before the download starts, so the branches below run with the
                    // dialog closed.
                    dialog.dismiss();


                    // openload links are handled separately unless already a direct stream
                    if(val.contains("openload.") || (val.contains("oload.") && !App.getInstance().isDirectStreamUrl(val)))
                    {
                        App.getInstance().startDownloadDirect(MovieDetailFMovies.this, val, movie.getTitle(), movie.getImageUrl());
                        return;
                    }


                    // check DDL links
                    if(App.getInstance().isSupportedHost(val))
                    {

                        App.getInstance().startDownloadSub(MovieDetailFMovies.this,val,movie.getTitle(),movie.getImageUrl());
                    }
                    else
                    {
                        try {
                            App.getInstance().downloadMovie(MovieDetailFMovies.this,Uri.parse(val),movie.getTitle(),  movie.getImageUrl());
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        dialog.dismiss();
                    }


                }
            }});


        // Adds the movie to the watch list, with the big poster when one is known, then opens the
        // URL in the external player when "change_player" is on and the host is not supported;
        // otherwise it starts PlayerActivity.
        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE, getString(R.string.play_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean valid = selectedSource != null;
                if(!valid)
                {
                    Toast.makeText(getBaseContext(),getString(R.string.please_select_res_label),Toast.LENGTH_LONG).show();
                }
                else {

                    String val = selectedSource.url;

                    // add to watch later

                    try {
                        // save that poster
                        if (bigPosterUrl != null && bigPosterUrl.length() > 10) {
                            movie.setBigPosterUrl(bigPosterUrl);
                        }
                        App.getInstance().dbHelper.addToWatchList(movie);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // if site
                    if(val.trim().startsWith("//")) {

                        val = "http:" + val;

                    }

                    // decide which player to use
                    if(App.getInstance().prefs.getBoolean("change_player",false) && !App.getInstance().isSupportedHost(val))
                    {
                        App.getInstance().openInExternalPlayer(MovieDetailFMovies.this,val);
                    }
                    else
                    {
                        Intent ii = new Intent(MovieDetailFMovies.this,PlayerActivity.class);
                        ii.putExtra("url",val);
                        ii.putExtra("title",movie.getTitle());
                        ii.putExtra("cap",captionUrl);
                        ii.putExtra("img_url",movie.getImageUrl());
                        // The player gets the whole sources list in the "uris" bundle and the
                        // selected entry's position in it as "index".
                        ii.putExtra("index",sources.indexOf(selectedSource));
                        ii.putExtra("movie",movie);
                        ii.putExtra("episode_number",1);
                        ii.putExtra("imdbID",movie.getImdbId());
                        ii.putExtra("title_simple",movie.getTitle());
                        ii.putExtra("movie_url",movie.getUrl());

                        ii.putExtra("BIG_POSTER_URL",bigPosterUrl);

                        Bundle b1 = new Bundle();
                        b1.putParcelableArrayList("sources", sources);
                        ii.putExtra("uris",b1);

                        MovieDetailFMovies.this.startActivity(ii);

                    }
                    dialog.dismiss();
                }
            }

        });


        try
        {

            alertDialog.setView(rdLoadingView);

            try {
                alertDialog.show();
            } catch (Exception eee) {
                eee.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Posted with a delay so the dialog's list has been laid out before it is scrolled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // scroll to right pos
                sourcesRecycler.scrollToPosition(scrollPosition);

            }
        }, 500);

    }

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
     * A click only records the selection for the dialog buttons; otherwise the source is played at
     * once by the same steps as the Play button, except that no dialog is dismissed.
     */
    public void onSourceSelected(VideoSource vs, boolean is_from_clik) {
        if(is_from_clik) {

            selectedSource = vs;

        }
        else {


            String val = vs.url;




            try {
                // save that poster
                if (bigPosterUrl != null && bigPosterUrl.length() > 10) {
                    movie.setBigPosterUrl(bigPosterUrl);
                }
                App.getInstance().dbHelper.addToWatchList(movie);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // if site
            if (val.trim().startsWith("//")) {

                val = "http:" + val;

            }

            // decide which player to use
            if (App.getInstance().prefs.getBoolean("change_player", false) && !App.getInstance().isSupportedHost(val)) {
                App.getInstance().openInExternalPlayer(MovieDetailFMovies.this, val);
            } else {
                Intent ii = new Intent(MovieDetailFMovies.this, PlayerActivity.class);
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

                MovieDetailFMovies.this.startActivity(ii);

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("sources",sources);
    }

    @Override
    protected void onDestroy() {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        App.releaseWebView(this);
        super.onDestroy();
    }



}
