/*
 * Shows one season of a show and turns a chosen episode into a list of playable or downloadable
 * video sources. The show page is loaded into an XWalkView, and SeriesWebClient runs injected
 * JavaScript after each document load. While episodeRequested is false it scrapes the episode
 * list, which is posted as SUCCESS and handled by onMessageEvent to fill the ListView. Tapping an
 * episode sets episodeRequested, loads the episode page in the same view and scrapes its script
 * tags into serverLinks and sources. More sources arrive through EventBus events, the HD
 * reachability check and the unrestrict call, and all of them land in the one sources list shown
 * by the dialog, whose buttons download or play the selected source.
 */
package ralledex.com.ralledex.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.VideoSourceAdapter;
import ralledex.com.ralledex.events.SourceEvent;
import ralledex.com.ralledex.events.SystemEvent;
import ralledex.com.ralledex.events.VideoSourcesEvent;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.ServerGroup;
import ralledex.com.ralledex.models.VideoSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * The activity keeps its state in plain fields shared by the UI listeners, the web client
 * callbacks, the EventBus handlers and the network callbacks, and all of these run on the main
 * thread.
 */
public class SeriesActivityFmovies extends AppCompatActivity   {

    Button changeServerButton;



    ProgressBar loader;
    XWalkView webView;
    ListView episodesList;
    ImageView posterView;
    LinearLayout episodesLayout;
    Movie movie;
    Toolbar toolbar;
    /**
     * This stays empty in this class and is forwarded as the cap extra to the player.
     */
    String caption = "";
    InterstitialAd  interstitialAd;
    public LinearLayout rdViewHeader;
    private AdView adView;

    AlertDialog sourcesDialog;
    public View loadingView;
    public VideoSourceAdapter sourcesAdapter;
    public RecyclerView sourcesRecycler;
    public ImageButton stopButton;

    TextView lastEpisodeText;

    private ArrayAdapter<Episode> episodesAdapter;

    /**
     * This is the zero-based row of the last episode opened, and it goes into the player title and
     * extras as is, so tapping the third row gives ", Episode 2".
     */
    int currentEpisode = 0;
    ArrayList<Episode> episodes = new ArrayList<>();

    /**
     * When true, the change-server button only finishes, which returns to the all-servers screen
     * that started this one.
     */
    boolean fromAllServers = false;

    /**
     * It starts at -1 so the first tap never matches. A second tap on the same row only reopens
     * the sources dialog, and checkHdStream compares against it to drop late results.
     */
    int selectedPosition = -1;

    int pendingIndex = 0;

    /**
     * One "SOURCE 1" group is appended for each SUCCESS or SUCCESS_BUNDLE event, and each group
     * shares the episodes list.
     */
    ArrayList<ServerGroup> sourceGroups  = new ArrayList<>();

    int lastClickedPosition = -1;


    /**
     * This switches SeriesWebClient from episode-list scraping to server-link scraping, and the
     * shown code only ever sets it to true.
     */
    boolean episodeRequested = false;

    boolean adFree = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_fmovies);



        changeServerButton  =  (Button) findViewById(R.id.change_server_button_new);
            episodesLayout =  (LinearLayout) findViewById(R.id.linear_layout_episodes) ;
            lastEpisodeText = (TextView) findViewById(R.id.last_episode_text) ;

        // The movie extra is required, because nearly every later step dereferences it.
        movie = (Movie) getIntent().getSerializableExtra("movie");
        // The show search runs only on first creation, not when the activity is recreated after
        // rotation.
        if(savedInstanceState==null) {
            App.searchShowByTitle(movie);
        }

        fromAllServers = getIntent().getBooleanExtra("is_from_all_server_activity", false);


        // Cached episodes are cleared only on a fresh start, and any failure is logged and
        // ignored.
        if(savedInstanceState==null) {
            try {
                App.getInstance().fetchedEpisodes.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The key is the show URL with "episode" appended. It holds the title of the last episode
        // tapped, which the click handler stores further down.
        String lastEpisode = App.getInstance().prefs.getString(movie.getUrl() + "episode", "");
        if(!lastEpisode.equals("")) {
            lastEpisodeText.setText("Last episode you've watched: " + App.getInstance().prefs.getString(movie.getUrl() + "episode", ""));
        }

        // History is added when the screen opens, and again on each episode tap and each play.
        try {
            App.getInstance().dbHelper.addToHistory(movie);
        } catch (Exception e) {
            e.printStackTrace();
        }



        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(movie.getTitle() + " - Season " + movie.season);
            // In landscape the action bar is hidden, and the title is still set for when it is
            // shown.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getSupportActionBar().hide();
            }
        }

        // Third-party ads are loaded only when data saver is off.
        if(!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }


        // The button either returns to the all-servers search, when this screen came from it, or
        // opens that search with this show's image, server, title and season.
        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromAllServers) {
                    finish();
                } else {
                    Intent i = new Intent(SeriesActivityFmovies.this, SearchResultsAllServersSeries.class);
                    i.putExtra("img_url", movie.getImageUrl());
                    i.putExtra("server", movie.getServer());
                    i.putExtra("query", movie.getTitle());
                    i.putExtra("season", movie.season);
                    startActivity(i);
                }

            }
        });



        // Registration happens before any page load, so the SUCCESS event posted from the scrape
        // callback has a receiver. onDestroy undoes it.
        EventBus.getDefault().register(this);


        loader = (ProgressBar) findViewById(R.id.loader);
        posterView               = (ImageView) findViewById(R.id.poster);
        poster2View               = (ImageView) findViewById(R.id.poster2);
        webView = (XWalkView) findViewById(R.id.webview);

        // Each poster load catches OutOfMemoryError on its own, so a failure on the first poster
        // still lets the second one load.
        try {
            Picasso.with(this)
                    .load(movie.getImageUrl())
                    .fit()
                    .centerCrop()
                    .into(posterView);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }

        try {
            Picasso.with(this)
                    .load(movie.getImageUrl())
                    .fit()
                    .centerCrop()
                    .into(poster2View);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }




        episodesList = (ListView)findViewById(R.id.listview);
        // A long press opens the episode details with a one-based episode number, so position 4
        // sends "5". Returning true consumes the press.
        episodesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {


                String s = movie.season;
                String episode_num = "" + (position+1);
                String poster = movie.getImageUrl();

                Intent i = new Intent(SeriesActivityFmovies.this,EpisodeDetailActivity.class);
                i.putExtra("season",s);
                i.putExtra("episode_number",episode_num);
                i.putExtra("poster",poster);
                i.putExtra("imdb",movie.imdbId);

                startActivity(i);

                return true;
            }
        });
        episodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // A repeated tap on the selected row only shows the dialog again, and the sources
                // already gathered are kept.
                if(selectedPosition == position){

                    try{
                        showSourcesDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else {



                    // rdDone is reset so the dialog header shows its loading state again for the
                    // new episode.
                    selectedPosition = position; rdDone = false;

                    // pp is the one-based episode number, for example position 3 gives 4.
                    int pp = position +1;

                    // Lists that start at episode 0 are shifted by one
                    if(episodes.get(0).title.contains("Episode 0 ") || episodes.get(0).title.contains("Episode 00")){
                        pp = pp -1;
                    }

                    // Episode 0 is not passed to playMovie, and the number is sent as a string.
                    if(pp > 0) App.getInstance().playMovie(movie, "" + (pp));

                    // The HD check runs in the background and its result is posted to the main
                    // thread. It is handled only after this handler returns, so the
                    // sources.clear() below cannot remove it.
                    checkHdStream(movie.season, pp );

                    // showSourcesDialog creates sourcesAdapter on the first tap, and the script
                    // scrape needs that adapter later when it notifies. The list then fills as
                    // callbacks and events add sources.
                    showSourcesDialog();

                    lastClickedPosition = position;

                    currentEpisode = position;
                    // The old episode's sources are dropped, but the adapter is not notified here,
                    // so the next notify shows the new list.
                    sources.clear();

                    episodeRequested = true;

                    // An empty serverLinks is what lets scrapeServerSources run again for the new
                    // episode page.
                    serverLinks.clear();



                    loader.setVisibility(View.VISIBLE);
                    // The episode page reuses the web view and its SeriesWebClient, which now
                    // takes the server-scraping branch because episodeRequested is set.
                    webView.loadUrl(episodes.get(position).url);


                    try {
                        App.getInstance().dbHelper.addToHistory(movie);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The stored title is what the "Last episode you've watched" text shows the
                    // next time this show opens.
                    App.getInstance()
                            .prefs
                            .edit()
                            .putString(movie.getUrl() + "episode", episodes.get(position).title).apply();
                }
            }
        });

        MobileAds.initialize(this,
                getResources().getString(R.string.admob_app_id));


        adView = (AdView) findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();

        if(!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(
                getResources().getString(R.string.admob_intersticial_ad));

        // After an interstitial closes, a new one is requested so that onResume has one ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                 loadInterstitialAd();

            }
        });


        // The interstitial is preloaded only when the external-player setting is on, because
        // onResume shows it only after the external player was opened.
        if(!App.dataSaverEnabled) {
            if (App.getInstance().prefs.getBoolean("change_player", false)) {
                loadInterstitialAd();
            }
        }


        // A fresh start scrapes the page. On recreation the saved episodes are restored, the
        // client is reattached so later taps can scrape, and SUCCESS_BUNDLE rebuilds the list
        // without scraping.
        if(savedInstanceState==null) {
            loadSeriesPage(movie.getUrl());
        }else {
            ArrayList<Episode> eps = savedInstanceState.getParcelableArrayList("episodes");
            episodes.addAll(eps);
            webView.setResourceClient(new SeriesWebClient(webView));
            EventBus.getDefault().post(RESULT_FMOVIES_EVENT.SUCCESS_BUNDLE);
            loader.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from any activity started for a result hides the loader, which may still be
        // visible from a page load.
        if(loader != null){
            loader.setVisibility(View.GONE);
        }

        super.onActivityResult(requestCode, resultCode, data);

    }



    /**
     * The web view's settings are tightened, the client is attached and the list is emptied before
     * loading. Emptying the list matters because the client's size checks skip scraping while
     * episodes exist.
     */
    void loadSeriesPage(String u){
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new SeriesWebClient(webView));
        episodes.clear();
        webView.loadUrl(u);
    }

    /**
     * SUCCESS is posted by the episode scrape and SUCCESS_BUNDLE by the restore path in onCreate.
     * The other values are handled by onMessageEvent.
     */
    public enum RESULT_FMOVIES_EVENT {
            SUCCESS,
            SUCCESS_BUNDLE,
            ERROR,
            EPISODE_READY,
            EPISODE_FAILED
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_FMOVIES_EVENT event) {
        // On SUCCESS the scraped list is reversed in place, so the first row on the page ends up
        // last. The adapter wraps the same list object, so later changes to the list appear after
        // a notify.
        if(event == RESULT_FMOVIES_EVENT.SUCCESS){

            Collections.reverse(episodes);
            ServerGroup ss = new ServerGroup();
            ss.episodes = episodes;
            ss.name = "SOURCE 1";
            sourceGroups.add(ss);
            episodesAdapter = new ArrayAdapter<>(this,
                    R.layout.simple_row_2, R.id.rowTextView,episodes);
            episodesList.setAdapter(episodesAdapter);

            episodesAdapter.notifyDataSetChanged();

            episodesLayout.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);

            episodesList.requestFocus();

            // The web view is moved off the show page to App.fallbackUrl once the list is shown.
            if(webView!=null){
                webView.loadUrl(App.fallbackUrl);
            }

        }
        // SUCCESS_BUNDLE skips the reverse, because the saved list was already reversed before it
        // was saved.
        if(event == RESULT_FMOVIES_EVENT.SUCCESS_BUNDLE){
            ServerGroup ss = new ServerGroup();
            ss.episodes = episodes;
            ss.name = "SOURCE 1";
            sourceGroups.add(ss);
            episodesAdapter = new ArrayAdapter<>(this,
                    R.layout.simple_row_2, R.id.rowTextView,episodes);
            episodesList.setAdapter(episodesAdapter);

            episodesAdapter.notifyDataSetChanged();

            episodesLayout.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);

            episodesList.requestFocus();
            if(webView!=null){
                webView.loadUrl(App.fallbackUrl);
            }


        }else if(event == RESULT_FMOVIES_EVENT.ERROR){
            loader.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.activity_serie_cafe),
                            getString(R.string.show_not_avail_change_server), Snackbar.LENGTH_LONG);

            snackbar.show();
        }else if(event == RESULT_FMOVIES_EVENT.EPISODE_READY){

            loader.setVisibility(View.GONE);


        }else if(event == RESULT_FMOVIES_EVENT.EPISODE_FAILED){
            loader.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.activity_serie_cafe),
                            getString(R.string.episode_not_avail_change_server_mess), Snackbar.LENGTH_LONG);

            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is acted on, and every item reports itself as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_series, menu);
            try {
                // If the cast button cannot be set up, the failure is logged and the menu still
                // appears.
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu,
                        R.id.media_route_menu_item);
            }catch (Exception e){
                e.printStackTrace();
            }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The web view's cache is cleared and its timers paused, then the field is set to null.
        // The web client checks for null, so later callbacks do nothing.
        try {
            if (webView != null) {
                webView.clearCache(true);
                webView.pauseTimers();
                webView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            webView  = null;
        }
        super.onBackPressed();
    }

    /**
     * This resource client drives all scraping. Each document-load callback chooses between the
     * episode list and the server links based on the activity's fields.
     */
    class SeriesWebClient extends XWalkResourceClient {
        boolean loaded = false;

        public SeriesWebClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);

        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            // This check runs once per frame that finishes loading, so scraping may be attempted
            // several times for one page.
            if(webView != null)
            if(episodeRequested){


                scrapeServerSources();



            }else {
                // Once more than one episode is known, further frame loads skip the episode
                // scrape.
                if (episodes.size() > 1) {
                    return;
                }
                // The script joins the outerHTML of every element with class "eps" into one
                // string.
                String query1 = "(function()\n" +
                        "{\n" +
                        "    var val = '';\n" +
                        "  var x = document.getElementsByClassName('eps');\n" +
                        "  for(var i=0; i<x.length; i++)\n" +
                        "    {\n" +
                        "      val = val + x[i].outerHTML;\n" +
                        "    }\n" +
                        "    return val;\n" +
                        "\n" +
                        "})()";
                webView.evaluateJavascript(query1,
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                processEpisodeHtml(s);
                            }

                            public void processEpisodeHtml(String value) {

                                // Because several frames may fire, only the first callback that
                                // fills the list adds episodes.
                                if( episodes.size() > 0){
                                    return;
                                }


                                if (value == null)
                                    return;
                                // Results shorter than 1000 characters are dropped, and a later
                                // frame load may try again.
                                if (value.length() < 1000) {
                                    return;
                                }

                                String s = null;
                                try {
                                    // The script result comes back as a quoted, escaped string, so
                                    // it is unescaped before Jsoup parses it.
                                    s = StringEscapeUtils.unescapeJava(value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }


                                Document doc = Jsoup.parse(s);


                                Elements links = doc.getElementsByClass("eps");


                                if (links.size() < 1) return;


                                try {

                                    // Both branches read the list items of the second "eps" block,
                                    // so a page with only one block adds nothing.
                                    if(links.size() > 2){
                                        for (Element el : links.get(1).select("ul").get(0).select("li")) {


                                            Episode s1 = new Episode();
                                            Element a = el.select("a").get(0);

                                            // The relative href is appended to the site's fixed
                                            // base to form an absolute episode URL.
                                            String file = "https://fmovies.io" + a.attr("href");
                                            // The label is the text after the last "Episode". For
                                            // example, "Episode 5: Pilot" gives "Episode 5:
                                            // Pilot", while text with no "Episode" such as
                                            // "Special" becomes "Episode Special".
                                            String[] ll = a.text().trim().split("Episode");
                                            String label = ll[ll.length - 1].trim();
                                            s1.title = "Episode " + label;
                                            s1.url = file;



                                            // Episode-zero and special entries are left out, for
                                            // example "Episode 0: Intro", "Episode 00 Recap" and
                                            // "Episode Special".
                                            if(!s1.title.contains("Episode 00:") &&  !s1.title.contains("Episode 0:") && !s1.title.contains("Episode 0 ") &&  !s1.title.contains("Episode Special")  &&  !s1.title.contains("Episode 00 ")) episodes.add(s1);
                                        }
                                    }else if(links.size() > 1){
                                        for (Element el : links.get(1).select("ul").get(0).select("li") ) {

                                            Episode s1 = new Episode();
                                            Element a = el.select("a").get(0);

                                            String file = "https://fmovies.io" + a.attr("href");
                                            String[] ll = a.text().trim().split("Episode");
                                            String label = ll[ll.length - 1].trim();
                                            s1.title = "Episode " + label;
                                            s1.url = file;


                                            if(!s1.title.contains("Episode 00:") &&  !s1.title.contains("Episode 0:") && !s1.title.contains("Episode 0 ") &&  !s1.title.contains("Episode Special")  &&  !s1.title.contains("Episode 00 ")) episodes.add(s1);


                                        }
                                    }


                                }catch (Exception e){
                                    e.printStackTrace();

                                }






                                // SUCCESS is posted only if at least one episode was kept.
                                // Otherwise onLoadFinished hides the loader and the list stays
                                // hidden.
                                if (episodes.size() > 0) {
                                    try {
                                        EventBus.getDefault().post(RESULT_FMOVIES_EVENT.SUCCESS);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                super.onDocumentLoadedInFrame(view, frameId);
            }
        }





        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            // With no episodes the loader is hidden here. When episodes were found, the SUCCESS
            // handler hides it instead.
            if (episodes.size() < 1) {
                loader.setVisibility(View.GONE);
            }

            if(!adFree){
            }

        }
    }




    @Override
    protected void onResume() {
        super.onResume();

        // The interstitial is shown once after the user comes back from an external player. The
        // flag is reset only when an ad was actually shown, so later resumes try again.
        if (App.externalPlayerOpened) {
            if (interstitialAd.isLoaded() && !App.dataSaverEnabled) {
                interstitialAd.show();
                App.externalPlayerOpened = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The bus is unregistered before the web view is released, so no handler reaches a
        // released view.
        EventBus.getDefault().unregister(this);
        App.releaseWebView(this);
        super.onDestroy();
    }

    private void loadInterstitialAd() {
        if(!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(adRequest);
        }
    }



    ////////////////////////////////////////////////// PLAYER //////////////////////////////////////////////////////


    VideoSource selectedSource;

    /**
     * These are raw links taken from the episode page's scripts. A non-empty list blocks another
     * scrape until an episode tap clears it.
     */
    ArrayList<String> serverLinks = new ArrayList<>();

    /**
     * This is the list behind the dialog's adapter. Scraped links are appended, while event, HD
     * and unrestricted sources are put at the front.
     */
    ArrayList<VideoSource> sources = new ArrayList<>();

    /**
     * This is the index of the source last played. It is sent to the player and used to scroll the
     * dialog.
     */
    int sourceIndex = 0;

    // Reads the episode page's script tags to collect the server links
    void scrapeServerSources(){

        // Once links have been collected for the current page, later frame loads do not inject the
        // script again.
        if(serverLinks.size() > 0 ) return;

        // The script joins the outerHTML of every script tag on the page.
        String query = "(function()\n" +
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

        webView.evaluateJavascript(query,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        processScriptHtml(s);
                    }

                    public void processScriptHtml(String value) {


                        if( serverLinks.size() > 0 ){
                            return;
                        }

                        if (value == null)
                            return;
                        // Results under 10000 characters are dropped, leaving serverLinks empty so
                        // a later frame load can retry.
                        if (value.length() < 10000) {
                            return;
                        }

                        String s = null;
                        try {
                            s = StringEscapeUtils.unescapeJava(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }


                        Document doc = Jsoup.parse(s);


                        Elements links = doc.select("SCRIPT");


                        if (links.size() < 1) return;

                        for(Element ll: links){
                            // Only scripts that mention link_server_f1 are mined for links.
                            if(!ll.outerHtml().contains("link_server_f1")){
                                continue;
                            }
                            String val = ll.outerHtml();


                            // The script tags and any literal backslash-n and backslash-t
                            // sequences are removed so the text can be split into statements.
                            val = val.replace("</script>","")
                                    .replace("<script>","")
                                    .replace("\\n","").replace("\\t","").trim();


                            // Each statement of at least 10 characters gives the text between its
                            // first pair of double quotes, or single quotes if it has no double
                            // quotes. A value starting with "//" gets "http:" prefixed, and a
                            // statement with no quotes throws and is skipped.
                            String[] l = val.split(";");
                            for (String s1 : l) {
                                if (s1.length() < 10) continue;
                                try {
                                    String[] aa = s1.split("\"");

                                    if(aa.length < 2){
                                        aa = s1.split("'");
                                    }

                                    String u = aa[1];

                                    if(u.startsWith("//")){
                                        u = "http:" + u;
                                    }
                                    serverLinks.add(u);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        String theLink = "";

                        for(String s1 :  serverLinks ){

                            // Only hosts that App supports are turned into sources, and any link
                            // containing "fmovie" is skipped.
                            if(App.getInstance().isSupportedHost(s1) && !s1.contains("fmovie")) {
                                VideoSource vs = new VideoSource();
                                try {
                                    String h = s1.split("/")[2].toUpperCase();
                                    vs.label = h;
                                }catch (Exception e){
                                    e.printStackTrace();
                                    vs.label = "720p";
                                }
                                // For a vidnode link the id is the text after "id=". It is cut at
                                // "&" and kept if longer than 2 characters, and without "&" it is
                                // kept only if 3 to 19 characters long.
                                if (s1.contains("id=") && s1.contains("vidnode.")) {
                                    String id = "";
                                    try {
                                        String si = s1.split("id=")[1];
                                        if (si.contains("&")) {
                                            si = si.split("&")[0];
                                            if (si.length() > 2) {
                                                id = si;
                                            }
                                        } else {
                                            if (si.length() > 2 && si.length() < 20) {
                                                id = si;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (id == null) continue;
                                    if (id.length() < 3) continue;
                                    String urs = "http://file.seriesonline.io/download?id=" + id;
                                    vs.label = App.getInstance().buildStreamLabel(urs);
                                    vs.url = urs;
                                    continue;

                                }else
                                    if (s1.contains("thevideo.")) {

                                    }else {
                                        // Other supported links are added with a label from
                                        // buildStreamLabel, which replaces the host label.
                                        vs.url = s1;
                                        vs.label = App.getInstance().buildStreamLabel(vs.url);
                                        sources.add(vs);
                                    }

                                // Links to known video hosts are also sent to unrestrictLink,
                                // which may add a direct source later.
                                if(App.getInstance().isKnownVideoHost(s1)){
                                    unrestrictLink(s1);
                                }
                            }

                            // The check for streaming.php covers every link, supported or not, and
                            // the last match wins.
                            if(s1.contains("streaming.php")){
                                theLink = s1;
                            }
                        }

                        loader.setVisibility(View.GONE);

                        // The streaming.php link becomes its own source, appended after the
                        // scraped ones.
                        if(theLink != null && theLink.length() > 2){
                            VideoSource vs = new VideoSource();
                            vs.label = App.getInstance().buildStreamLabel(theLink);
                            vs.url = theLink;
                            sources.add(vs);
                            if(App.getInstance().isKnownVideoHost(theLink)){
                                unrestrictLink(theLink);
                            }
                        }

                        // Reversing puts the last-added entries first, so [A, B, S] becomes [S, B,
                        // A] and the streaming.php source leads the list.
                        if(sources.size() > 0) Collections.reverse(sources);

                        if(sources.size() > 0) {
                            sourcesReady = true;
                            // sourcesAdapter was created when the episode tap opened the dialog,
                            // before the episode page loaded.
                            sourcesAdapter.notifyDataSetChanged();
                        }
                    }
                });

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourceEvent event){
        // A source event arriving while sources already exist ends the loading state of the dialog
        // header.
        if(sources.size()>0) {
            rdDone = true;
            try {
                rdViewHeader.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the event's first source is used, and it goes to the front unless an equal source
        // is already listed.
        if(!sources.contains(event.sources.get(0))) {
            sources.add(0, event.sources.get(0));
        }
        if(App.getInstance().isKnownVideoHost(event.sources.get(0).url)) {
            unrestrictLink(event.sources.get(0).url);
        }
        try {
            sourcesAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSourcesEvent event){

            // The event's sources are appended in order, and entries already present are skipped.
            for(VideoSource v : event.sources) {
                if (!sources.contains(v)) sources.add(v);
            }

            try {
                sourcesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    // Asks Real-Debrid for a direct streamable link when the user is signed in
    void unrestrictLink(final String link){
        // The request is made only when the debrid sign-in flag is set in preferences. Otherwise
        // nothing happens.
        if( App.getInstance().prefs.getBoolean("rd_signed_in", false)){
        String url = "https://api.real-debrid.com/rest/1.0/unrestrict/link";

        StringRequest stringRequest =  new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        // The response must be JSON with filesize, download, filename, host and
                        // streamable. Any missing field ends handling through the outer catch.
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
                            int isStreamable = ss.getInt("streamable");
                            // Only streamable results become sources.
                            if(isStreamable==1){
                                String q = "1080p";
                                // Quality is guessed from size, with under 1,500,000,000 bytes
                                // labelled 720p, and a "720p" or "1080p" in the filename overrides
                                // the guess. When a name contains both, "1080p" wins because it is
                                // checked last.
                                long fs = Long.parseLong(filesize);
                                if (fs < (1500000000l)) {
                                    q = "720p";
                                } else {
                                    q = "1080p";
                                }
                                try {
                                    if (filename.contains("720p"))
                                        q = "720p";
                                    if (filename.contains("1080p"))
                                        q = "1080p";
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                VideoSource vs = new VideoSource();


                                String host = ss.getString("host");

                                try {
                                    // The host is shortened to the part before its first dot, so
                                    // "abc.com" gives "ABC".
                                    if (host.contains("."))
                                        host = host.split("\\.")[0].toUpperCase();
                                }catch (Exception e){
                                    e.printStackTrace();

                                }


                                // For example, a filesize of "2000000000" with no quality in the
                                // name and host "abc.com" gives "1080p[<formatted
                                // size>][ABC][RDebrid]". A size of three characters or fewer gives
                                // "720p - [RDebrid]".
                                if(filesize.length() > 3) {
                                    String fz = App.formatSize(Long.parseLong(filesize));
                                    vs.label = q + "[" + fz + "][" + host.toUpperCase() + "][RDebrid]";
                                }else {
                                    vs.label = q + " - [RDebrid]";
                                }
                                vs.realDebrid = true;
                                vs.url  = download;
                                
                                // Unrestricted sources go to the front with no duplicate check, so
                                // the same link unrestricted twice appears twice.
                                sources.add(0, vs);


                               try {
                                    sourcesAdapter.notifyDataSetChanged();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }}catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Request failures are ignored, and the source list is left unchanged.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        )

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String token = App.getInstance().prefs.getString("rd_access_token","");
                // The bearer token is read from preferences each time the request is sent.
                headers.put("Authorization", "Bearer " + token );

                return headers;
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                // The original link is sent as the form parameter "link".
                params.put("link", link);

                return params;
            }


        };


        App.getInstance().addToRequestQueue(stringRequest, link);}
    }

    public boolean rdDone = false;

    void initSourcesView() {

        // The dialog's content view is inflated once, and showSourcesDialog reuses it for every
        // later showing.
        loadingView = getLayoutInflater().inflate(R.layout.fragment_real_devrid_loading, null);


        sourcesRecycler =  (RecyclerView) loadingView
                .findViewById(R.id.recyclerview);


        stopButton = (ImageButton) loadingView
                .findViewById(R.id.stop_button);


       rdViewHeader  =   (LinearLayout) loadingView
               .findViewById(R.id.rd_view_header);

        // The adapter wraps the same sources list object, so every add or clear elsewhere appears
        // after a notify.
        sourcesAdapter = new VideoSourceAdapter(this, sources, 18);
        sourcesRecycler.setAdapter(sourcesAdapter);

        sourcesRecycler.setLayoutManager(new LinearLayoutManager(this));


        // The stop button hides the header and posts STOP_LOADING_RD for whatever is still loading
        // sources.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    rdViewHeader.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }

                SystemEvent event = new SystemEvent();

                event.action = SystemEvent.ACTION.STOP_LOADING_RD;
                EventBus.getDefault().post(event);

            }
        });
    }


String token = "";

    void showSourcesDialog() {



        // The header shows while rdDone is false and hides once a source event or DONE_LOADING_RD
        // sets it.
        if (rdDone) {

            try {
                rdViewHeader.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                rdViewHeader.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // After the first call the dialog already exists, so it is refreshed and shown again. The
        // buttons and view are built only once.
        if (sourcesDialog != null) {
            sourcesAdapter.notifyDataSetChanged();
            try {
                sourcesDialog.show();
            } catch (Exception eee) {
                eee.printStackTrace();
            }
        } else {

            initSourcesView();

            sourcesDialog = new AlertDialog.Builder(this).create();

            sourcesDialog.setTitle("Sources");
            sourcesDialog.setIcon(R.drawable.ic_action_icons8_menu_100);

            // The download button needs a source picked by a tap. HLS URLs (.m3u8) are refused.
            sourcesDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.download_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                    boolean valid = false;

                    if (selectedSource != null) {
                        valid = true;
                    }

                    if (!valid) {
                        Toast.makeText(SeriesActivityFmovies.this.getBaseContext(), SeriesActivityFmovies.this.getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                    } else {

                        String val = selectedSource.url;

                        if (val.contains(".m3u8")) {
                            Toast.makeText(SeriesActivityFmovies.this.getBaseContext(), SeriesActivityFmovies.this.getString(R.string.hls_not_downloadable), Toast.LENGTH_SHORT).show();
                        } else {

                            int permission = ContextCompat.checkSelfPermission(SeriesActivityFmovies.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);

                            // A value of -1 means the read permission is denied. Storage
                            // permissions are then requested with code 200 and nothing is
                            // downloaded, so the user has to press again.
                            if (permission == -1) {
                                ActivityCompat.requestPermissions(SeriesActivityFmovies.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        200);
                            } else {
                                if (val.trim().startsWith("//")) {
                                    val = "http:" + val;
                                }
                                dialog.dismiss();


                                // The download route depends on the URL. Openload links, and oload
                                // links that App does not see as direct, go to
                                // startDownloadDirect, supported hosts go to startDownloadSub, and
                                // anything else is handed to downloadMovie as a Uri.
                                if (val.contains("openload.") || (val.contains("oload.") &&  !App.getInstance().isDirectStreamUrl(val))) {

                                        App.getInstance().startDownloadDirect(SeriesActivityFmovies.this, val, movie.getTitle(), movie.getImageUrl());


                                }else {
                                    if (App.getInstance().isSupportedHost(val)) {
                                        App.getInstance().startDownloadSub(SeriesActivityFmovies.this, val, movie.getTitle(), movie.getImageUrl());
                                    } else {
                                        try {
                                            App.getInstance().downloadMovie(SeriesActivityFmovies.this, Uri.parse(val), movie.getTitle(), movie.getImageUrl());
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

            // The play button plays the tapped source the way playOrSelectSource does, except that
            // sourceIndex is not updated.
            sourcesDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.play_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean valid = false;

                    if (selectedSource != null) {
                        valid = true;
                    }
                    if (!valid) {
                        Toast.makeText(SeriesActivityFmovies.this.getBaseContext(), SeriesActivityFmovies.this.getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                    } else {
                        String val = selectedSource.url;
                        try {
                            if(token != null && token.length() > 10){
                                movie.setToken(token);
                            }
                            App.getInstance().dbHelper.addToHistory(movie);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (val.trim().startsWith("//")) {
                            val = "http:" + val;
                        }

                        // With the external-player setting on, URLs from unsupported hosts open
                        // externally, and all others go to the in-app player.
                        if( App.getInstance().prefs.getBoolean("change_player", false) && !App.getInstance().isSupportedHost(val)){
                            App.getInstance().openInExternalPlayer(SeriesActivityFmovies.this, val);
                        }else {

                            if (val.trim().startsWith("//")) {
                                val = "http:" + val;
                            }

                            // The marker "freeflix_embed" is removed from the URL before it
                            // reaches the player.
                            val = val.replace("freeflix_embed","");

                            Intent i = new Intent(SeriesActivityFmovies.this,PlayerActivityFSeries.class);
                            i.putExtra("url",val);
                            try {
                                i.putExtra("title",movie.getTitle()+", Episode "+ currentEpisode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            i.putExtra("cap",caption);
                            i.putExtra("img_url",movie.getImageUrl());
                            i.putExtra("index",sourceIndex);
                            i.putExtra("movie",movie);
                            i.putExtra("episode_number",currentEpisode);
                            i.putExtra("imdbID",movie.getImdbId());
                            i.putExtra("title_simple",movie.getTitle());
                            i.putExtra("movie_url",movie.getUrl());
                            i.putExtra("BIG_POSTER_URL",movie.getImageUrl());

                            // The full episode list and the current source list are passed so the
                            // player can switch episodes or sources. The sources go inside a
                            // nested Bundle under "uris".
                            i.putParcelableArrayListExtra("episodes" , episodes);

                            i.putExtra("server_default_index",0);
                            i.putExtra("episode_index",currentEpisode);
                            i.putExtra("token","");

                            Bundle b1 = new Bundle();
                            b1.putParcelableArrayList("sources" , sources);
                            i.putExtra("uris",b1);

                            startActivity(i);
                        }
                        dialog.dismiss();
                    }

                }
            });

            try {
                sourcesDialog.setView(loadingView);
                try {
                    sourcesDialog.show();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The scroll is delayed 500 ms so it runs after the dialog is shown, and it jumps to
            // the source played last.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sourcesRecycler.scrollToPosition(sourceIndex);
                }
            }, 500);
        }
        return;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SystemEvent event) {

        // Only DONE_LOADING_RD is handled, and it marks loading as done and hides the header.
        if(event.action == SystemEvent.ACTION.DONE_LOADING_RD){
            rdDone = true;
            try{rdViewHeader.setVisibility(View.GONE);}catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    /**
     * A tap from the list only records the selection for the dialog buttons. Any other call plays
     * the source at once and records its index, which is -1 if it is not in the list.
     */
    public void playOrSelectSource(VideoSource vs, boolean is_from_clik) {

        if (is_from_clik) {
           selectedSource =  vs;
        } else {

            sourceIndex = sources.indexOf(vs);

            String val = vs.url;

            try {
                if(token != null && token.length() > 10){
                    movie.setToken(token);
                }
                App.getInstance().dbHelper.addToHistory(movie);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (val.trim().startsWith("//")) {
                val = "http:" + val;
            }



            // This is the same external-versus-internal player choice as the dialog's play button.
            if( App.getInstance().prefs.getBoolean("change_player", false) && !App.getInstance().isSupportedHost(val)){
                App.getInstance().openInExternalPlayer(this, val);
            }else {

                if (val.trim().startsWith("//")) {
                    val = "http:" + val;
                }

                val = val.replace("freeflix_embed","");

                Intent i = new Intent(this,PlayerActivityFSeries.class);
                i.putExtra("url",val);
                try {
                    i.putExtra("title",movie.getTitle()+", Episode "+ currentEpisode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                i.putExtra("cap",caption);
                i.putExtra("img_url",movie.getImageUrl());
                i.putExtra("index",sourceIndex);
                i.putExtra("movie",movie);
                i.putExtra("episode_number",currentEpisode);
                i.putExtra("imdbID",movie.getImdbId());
                i.putExtra("title_simple",movie.getTitle());
                i.putExtra("movie_url",movie.getUrl());
                i.putExtra("BIG_POSTER_URL",movie.getImageUrl());

                i.putParcelableArrayListExtra("episodes" , episodes);

                i.putExtra("server_default_index",0);
                i.putExtra("episode_index",currentEpisode);
                i.putExtra("token","");

                Bundle b1 = new Bundle();
                b1.putParcelableArrayList("sources" , sources);
                i.putExtra("uris",b1);

                startActivity(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSource event){
        // A single VideoSource event is put at the front unless an equal source is already listed.
        if(!sources.contains(event)) {
            sources.add(0, event);
        }
        try{sourcesAdapter.notifyDataSetChanged();}catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the episode list survives recreation. The sources, the selection and the dialog are
        // rebuilt when the user taps again.
        outState.putParcelableArrayList("episodes",episodes);
    }

    boolean sourcesReady = false;


    /**
     * This second poster shows the same image as the first.
     */
    ImageView poster2View;

    // Adds the HD stream for this episode when it is reachable
    void checkHdStream(final String season,
                       final int episode_number
    ){


        // The HD check is off when imdbStreamActive is 0 or the IMDb id is shorter than 3
        // characters.
        if(App.imdbStreamActive == 0)return;

        if(movie.imdbId == null) return;
        if(movie.imdbId.length() <3) return;
        String imdb = movie.imdbId;


        // The stream URL is the TV host prefix plus imdb_season_episode.mp4, so id "tt123", season
        // "2" and episode 5 give "tt123_2_5.mp4".
        final String imdb_stream = App.imdbStreamHostTv + imdb + "_" + season + "_" + episode_number +".mp4";
        // The row selected at request time is captured so a result for an earlier tap is dropped
        // if the user has since picked another row.
        final int requestedPosition = selectedPosition;


        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return checkStream((Boolean[])objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onStreamChecked((Boolean) o);
            }

            protected Boolean checkStream(Boolean[] isOk){

                // The reachability check runs on the thread pool, off the main thread.
                return App.getInstance().isUrlReachable(imdb_stream);
            }

            protected void onStreamChecked(Boolean ok) {
                super.onPostExecute(ok);
                // A reachable stream for the still-selected row is put first with a fixed 1080p
                // label, unless an equal source is already listed.
                if(ok && requestedPosition == selectedPosition){
                    VideoSource vs = new VideoSource();
                    vs.url = imdb_stream;
                    vs.label = "1080p HDSTREAM - [FCDN][HD]";
                    if(!sources.contains(vs)){
                        sources.add(0,vs);
                        sourcesAdapter.notifyDataSetChanged();
                    }
                }
            }


        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
    }




}
