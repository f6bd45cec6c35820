package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.android.volley.toolbox.JsonObjectRequest;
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
import ralledex.com.ralledex.models.VideoSource;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

public class SeriesActivityISStream extends AppCompatActivity {


    /**
     * Filled only by parseEpisodes, which appends and never clears. Every caller therefore checks
     * that the list is empty first, so the page callbacks and the plain GET fallback cannot both
     * fill it.
     */
    ArrayList<Episode> episodes = new ArrayList<>();
    boolean isTvSchedule = false;
    boolean fromAllServers = false;
    ImageView poster,posterSecond;
    Movie movie;
    int selectedIndex = -1;
    String seasonIndex = "";
    LinearLayout episodesLayout;
    ListView episodeList;
    private ArrayAdapter<Episode> episodeAdapter;
    TextView lastEpisodeText;
    boolean episodeSelected = false;
    Toolbar toolbar;
    Button changeServerButton;
    InterstitialAd interstitialAd;
    ProgressBar loader;
    XWalkView webView;

    String captionUrl = "";
    /**
     * One list shared by every source producer: the embed POST, the HD stream probe, Real-Debrid
     * and the EventBus handlers. The adapter is built over this same list, so entries added here
     * show once the adapter is notified. contains() depends on VideoSource equality to drop
     * duplicates.
     */
    ArrayList<VideoSource> sources = new ArrayList<>();
    boolean sourcesLoaded = false;
    public View loadingView;
    public RecyclerView sourcesRecycler;
    public ImageButton stopButton;
    public VideoSourceAdapter sourcesAdapter;
    AlertDialog sourcesDialog;
    String flixToken = "";
    String lastSubtitle = "";
    int sourceIndex = 0;
    LinearLayout rdHeader;
    int episodeNumber = 0;
    VideoSource selectedSource;
    public boolean rdLoaded = false;
    String pageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_fmovies);
        // The shared channel list is cleared only on a fresh start, not when the activity is
        // recreated.
        if (savedInstanceState == null) {
            try {
                App.fetchedEpisodes.clear();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        changeServerButton = (Button) findViewById(R.id.change_server_button_new);
        fromAllServers = getIntent().getBooleanExtra("is_from_all_server_activity",false);

        episodesLayout = (LinearLayout) findViewById(R.id.linear_layout_episodes);
        lastEpisodeText = (TextView) findViewById(R.id.last_episode_text);
        // The movie extra is required; every later step reads from it.
        movie = (Movie) getIntent().getSerializableExtra("movie");

        // Ids shorter than 3 characters count as missing. The lookup is asynchronous, so the id
        // may still be missing when an episode is tapped.
        if (movie.imdbId == null || movie.imdbId.length() < 3) {
            fetchImdbId();
        }

        if (savedInstanceState == null) {
            App.searchShowByTitle(movie);
        }
        isTvSchedule = getIntent().getBooleanExtra("is_tv_schedule",false);

        // The key is movie URL + "season" + season + "episode" + the season_index extra, e.g.
        // "URLseason2episode1". It holds the title of the last tapped episode and is written in
        // the item click handler.
        if (!App.getInstance().prefs.getString(movie.getUrl() + "season" + movie.season + "episode" + getIntent().getStringExtra("season_index"),"").equals("")) {
            lastEpisodeText.setText("Last episode you've watched: " + App.getInstance().prefs.getString(movie.getUrl() + "season" + movie.season + "episode" + getIntent().getStringExtra("season_index"),""));

        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        changeServerButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // When opened from the all-servers results, finishing goes back there instead of
                // stacking another results screen.
                if (fromAllServers) {
                    finish();
                } else {
                    Intent i = new Intent(SeriesActivityISStream.this,SearchResultsAllServersSeries.class);
                    i.putExtra("img_url",movie.getImageUrl());
                    i.putExtra("server",movie.getServer());
                    i.putExtra("query",movie.getTitle());
                    i.putExtra("season",movie.season);
                    startActivity(i);
                }
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(movie.getTitle() + " - Season " + movie.season);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                getSupportActionBar().hide();
            }
        }

        // Registered before the restore branch below posts SUCCESS, so that post reaches
        // onMessageEvent.
        EventBus.getDefault().register(this);

        loader = (ProgressBar) findViewById(R.id.loader);
        poster = (ImageView) findViewById(R.id.poster);
        posterSecond = (ImageView) findViewById(R.id.poster2);
        webView = (XWalkView) findViewById(R.id.webview);

        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView)findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }

        // Each poster has its own try, so running out of memory on the first still lets the second
        // load.
        try {
            Picasso.with(this).load(movie.getImageUrl()).fit().centerCrop().into(poster);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            Picasso.with(this).load(movie.getImageUrl()).fit().centerCrop().into(posterSecond);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        episodeList = (ListView) findViewById(R.id.listview);
        episodeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The episode number comes from the row position, which matches how parseEpisodes
                // numbers episodes.
                String season = movie.season;
                String episode_num = (position+1) + "";
                String poster = movie.getImageUrl();
                Intent i = new Intent(SeriesActivityISStream.this,EpisodeDetailActivity.class);
                i.putExtra("season",season);
                i.putExtra("episode_number",episode_num);
                i.putExtra("poster",poster);
                i.putExtra("imdb",movie.imdbId);
                startActivity(i);
                return true;
            }
        });
        episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap on the row that is already selected only reopens the dialog. The
                // sources gathered so far are kept and nothing is fetched again.
                if (selectedIndex == position) {
                    try {
                        showSourcesDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Order matters here: sources are cleared and the dialog is shown before any
                    // source is fetched. The first showSourcesDialog call creates sourcesAdapter,
                    // and the callbacks started below call notifyDataSetChanged on it.
                    selectedIndex = position;
                    rdLoaded = false;
                    sources.clear();
                    showSourcesDialog();
                    episodeSelected = true;
                    episodeNumber = position+1;
                    int pp = position + 1;

                    addHdStreamSource(movie.season,episodeNumber);

                    App.getInstance().playMovie(movie,pp+"");

                    if (App.getInstance().prefs.getBoolean("captions",true) && (movie.isSeries() || movie.getServer().equals("is_series"))) {

                        // Ids of 3 characters or fewer fall back to the alternate id.
                        if (movie.getImdbId() != null && movie.getImdbId().length() > 3) {
                            App.getInstance().searchSubtitles(movie.getImdbId(),movie.getSeason(),(position+1)+"",movie.getTitle());
                        } else {
                            App.getInstance().searchSubtitles(movie.getId(),movie.getSeason(),(position+1)+"",movie.getTitle());
                        }
                    }

                    // Same key as the one read in onCreate, so the next visit shows this episode
                    // as last watched.
                    App.getInstance().prefs.edit().putString(movie.getUrl() + "season" + movie.season + "episode" + getIntent().getStringExtra("season_index"),episodes.get(position).title).apply();
                    fetchEpisodeSources(episodes.get(position));
                }
            }
        });

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));

        // Once an interstitial closes, the next one is loaded so one can be shown on a later
        // resume.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                showInterstitialAd();
            }
        });

        // Preloads only when the external-player preference is on, because onResume shows the ad
        // after returning from an external player.
        if (!App.dataSaverEnabled) {
            if (App.getInstance().prefs.getBoolean("change_player", false)) {
                showInterstitialAd();
            }
        }

        String ind = getIntent().getStringExtra("season_index");
        seasonIndex = ind;

        // A fresh start loads the page. Schedule entries use the URL as given; others append
        // "/season/<n>", e.g. ".../season/2".
        if (savedInstanceState == null) {
            if (isTvSchedule) {

                loadWebPage(movie.getUrl());
            } else {

                loadWebPage(movie.getUrl() + "/season/" + movie.season);

            }
        } else {

            // Restores the episodes saved in onSaveInstanceState. Posting SUCCESS rebuilds the
            // list adapter without reloading the page.
            ArrayList<Episode> eps = savedInstanceState.getParcelableArrayList("episodes");
            episodes.addAll(eps);
            loader.setVisibility(View.GONE);
            try {
                EventBus.getDefault().post(SeriesActivityISStream.RESULT_FMOVIES_EVENT.SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {

            // One-time hint shown after 2 seconds. The flag is saved now and again when it shows,
            // so leaving before the delay still counts as shown.
            if (!App.getInstance().prefs.getBoolean("help_long_press_shown_episode",false)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().prefs.edit().putBoolean("help_long_press_shown_episode",true).apply();
                        AlertDialog alertDialog = new AlertDialog.Builder(SeriesActivityISStream.this).create();
                        alertDialog.setTitle("Episode Infos");
                        alertDialog.setCancelable(false);
                        alertDialog.setIcon(R.drawable.ic_action_info_ep);

                        alertDialog.setMessage(getString(R.string.long_press_mess_episode));

                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.got_it), new DialogInterface.OnClickListener() {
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
                },2000);
                App.getInstance().prefs.edit().putBoolean("help_long_press_shown_episode",true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity hides the loader.
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * JavaScript must be on because the episode list is read from the rendered document. File URL
     * access stays off.
     */
    void loadWebPage(String url) {
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);


        webView.setResourceClient(new XWalkPageClient(webView));
        // Cleared before loading so the page callbacks parse the new page. pageUrl is kept for the
        // plain GET fallback.
        episodes.clear();
        webView.loadUrl(url);
        pageUrl = url;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_FMOVIES_EVENT event) {

        // A new adapter wraps the same episodes list. The web view is then sent to
        // App.fallbackUrl. The page client ignores that document because episodes is no longer
        // empty.
        if (event == RESULT_FMOVIES_EVENT.SUCCESS) {
            episodeAdapter = new ArrayAdapter<Episode>(this,
                    R.layout.simple_row_2, R.id.rowTextView,
                    episodes);

            episodeList.setAdapter(episodeAdapter);
            episodeAdapter.notifyDataSetChanged();
            episodesLayout.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            episodeList.requestFocus();
            if (webView != null) {
                webView.loadUrl(App.fallbackUrl);
            }
        } else if (event == RESULT_FMOVIES_EVENT.ERROR) {
            loader.setVisibility(View.GONE);

            Snackbar
                    .make(findViewById(R.id.activity_serie_cafe), getString(R.string.show_not_avail_change_server), Snackbar.LENGTH_LONG)
                    .show();
            if (webView != null) {
                webView.loadUrl(App.fallbackUrl);
            }
        } else if (event == RESULT_FMOVIES_EVENT.EPISODE_READY) {
            loader.setVisibility(View.GONE);


        } else if (event == RESULT_FMOVIES_EVENT.EPISODE_FAILED) {
            loader.setVisibility(View.GONE);

            Snackbar
                    .make(findViewById(R.id.activity_serie_cafe), getString(R.string.episode_not_avail_change_server_mess), Snackbar.LENGTH_LONG)
                    .show();

        }
    }
    public enum RESULT_FMOVIES_EVENT {

        SUCCESS,ERROR,EPISODE_READY,EPISODE_FAILED;
    }

    /**
     * Reads each loaded document's HTML to build the episode list, with a plain GET fallback once
     * loading finishes.
     */
    class XWalkPageClient extends XWalkResourceClient {

        boolean handled = false;
        public XWalkPageClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }


        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            if (webView != null) {
                // The script result arrives as an escaped string literal, so it is unescaped
                // before it is parsed as HTML.
                webView.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        handleHtml((String )o);
                    }

                    public void handleHtml(String value) {

                        if (episodes.size() <= 0) {
                            // Documents shorter than 10000 characters are not taken as the episode
                            // page and are ignored. Documents arriving after the list is filled
                            // are ignored too.
                            if (value != null && value.length() >= 10000) {
                                String html = null;
                                try {
                                    html = StringEscapeUtils.unescapeJava(value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                parseEpisodes(html);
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
            if (webView != null) {
                // Fallback: if reading the rendered frames produced no episodes, the same page is
                // fetched again with a plain GET.
                if (episodes.size() == 0) {
                    loadEpisodeList();
                }
            }
        }

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }
        // Every item counts as handled, not only Home.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_series, menu);

        try {
            // Setup errors are caught, so the rest of the menu still shows.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu,
                    R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onBackPressed() {


        try {
            // The web view is released here. The null checks in the page client and the event
            // handler depend on this.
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
    private AdView adView;
    private void showInterstitialAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // The ad is shown only after returning from an external player, and the flag is reset only
        // when the ad is actually shown.
        if (App.externalPlayerOpened && interstitialAd.isLoaded()) {
            if (!App.dataSaverEnabled) {
                interstitialAd.show();
                App.externalPlayerOpened = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        App.releaseWebView(this);
        webView = null;
        super.onDestroy();
    }


    /**
     * Posts the episode id to the embed endpoint; pages from the second site use their own
     * endpoint. Parsed sources are added to the shared list.
     */
    void fetchEpisodeSources(final Episode ep) {
        String url = App.flixanityAjaxUrl + "/" + App.flixEmbedScript;
        if (movie.getUrl().contains("cartoonhd")) {
            url = App.cartoonHdAjaxUrl + "/" + App.tnEmbedsPath;
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        // If other producers already supplied sources, this response is not parsed
                        // and the web view is only moved to the fallback page.
                        if (sources.size() > 0) {
                            if (webView != null) {
                                webView.loadUrl(App.fallbackUrl);
                            }
                        } else {
                            // A response shorter than 20 characters counts as "no sources for this
                            // episode".
                            if (response.length() < 20) {
                                sourcesLoaded = false;
                                loader.setVisibility(View.GONE);

                            } else {
                                // JSON and HTML parsing of the response runs off the main thread.
                                // The adapter is notified afterwards on the main thread.
                                new AsyncTask<Void,Void,Void>() {
                                    final ArrayList<VideoSource> found = new ArrayList<>();
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        // First pass: only entries whose type names one of the
                                        // listed direct hosts. A type such as "google-720p" is cut
                                        // to the part after the first dash, "720p".
                                        if (response.contains("google") || response.contains("blogspot.com") || response.contains("akamaized.")) {

                                            try {
                                                JSONObject obj = new JSONObject(response);

                                                JSONArray ar = obj.names();

                                                for (int i = 0; i < ar.length(); ++i) {
                                                    try {
                                                        String kk = ar.getString(i);
                                                        JSONObject o = obj.getJSONObject(kk);
                                                        String emb = o.getString("embed");
                                                        String type = o.getString("type");
                                                        if (type.contains("blogspot") || type.contains("google") || type.contains("akamaized.")){
                                                            if (type.contains("-")) {
                                                                try {
                                                                    type = type.split("-")[1];
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            org.jsoup.nodes.Element iframe = Jsoup.parse(emb).select("IFRAME").get(0);
                                                            String src = iframe.attr("src");
                                                            VideoSource vs = new VideoSource();
                                                            if (src.trim().startsWith("//")) {
                                                                src = "http:" + src;
                                                            }
                                                            vs.label = type;

                                                            vs.url = src.replace("\\","");
                                                            if (!type.contains("-")) {
                                                                vs.label = App.getInstance().buildStreamLabel(vs.url);
                                                            }

                                                            if (!found.contains(vs)) {
                                                                found.add(vs);
                                                            }

                                                            // Links on known hosts are also sent to Real-Debrid.
                                                            // That adds a separate source only when the user is
                                                            // signed in there.
                                                            if (App.getInstance().isKnownVideoHost(vs.url)) {

                                                                unrestrictRealDebridLink(vs.url);
                                                            }
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Second pass over the same JSON: all remaining entries
                                        // are kept as embed sources and labelled from their URL.
                                        try {
                                            JSONObject obj = new JSONObject(response);

                                            JSONArray ar = obj.names();

                                            for (int i = 0; i < ar.length(); ++i) {
                                                try {
                                                    String kk = ar.getString(i);
                                                    JSONObject o = obj.getJSONObject(kk);
                                                    String emb = o.getString("embed");
                                                    String type = o.getString("type");
                                                    if (!type.contains("blogspot") && !type.contains("google") && !type.contains("akamaized.")) {
                                                        org.jsoup.nodes.Element iframe = Jsoup.parse(emb).select("IFRAME").get(0);
                                                        String src = iframe.attr("src");
                                                        if (src.trim().startsWith("//")) {
                                                            src = "http:" + src;
                                                        }
                                                        VideoSource vs = new VideoSource();
                                                        vs.label = type;
                                                        vs.isEmbed = true;
                                                        vs.url = src.replace("\\","");
                                                        vs.label = App.getInstance().buildStreamLabel(vs.url);
                                                        if (!found.contains(vs)) {
                                                            found.add(vs);
                                                        }

                                                        if (App.getInstance().isKnownVideoHost(vs.url)) {

                                                            unrestrictRealDebridLink(vs.url);

                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {

                                        for (VideoSource v : found) {
                                            if (!sources.contains(v)) {
                                                sources.add(v);
                                            }
                                        }
                                        if (sources.size() > 0) {

                                            sourcesLoaded = true;

                                            sourcesAdapter.notifyDataSetChanged();


                                        } else {
                                            sourcesLoaded = false;

                                        }
                                        super.onPostExecute(aVoid);
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sourcesLoaded = false;

                        loader.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {


                Map<String, String>  params = new HashMap<>();
                // idEl is the dataId that parseEpisodes stored for the episode. The token is also
                // kept in flixToken so the player receives the same value.
                params.put("action", App.episodeEmbedAction);
                params.put("idEl",ep.dataId);
                flixToken = App.getInstance().prefs.getString("flix_token", "");
                params.put("token", flixToken);
                params.put("nopop", "");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // The endpoint is called like an in-page XHR form post, so these headers go with
                // every request.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("x-requested-with", "XMLHttpRequest");
                params.put("referer", "https://cartoonhd.cc/");
                params.put("cookie", "BDC=YOUR_BDC_COOKIE; expires=Thu, 31-Dec-37 23:55:55 GMT; path=/");
                return params;
            }
        };
        App.getInstance().getRequestQueue().add(postRequest);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourceEvent event) {
        if (sources.size() > 0) {
            rdLoaded = true;

            try {
                rdHeader.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the first source in the event is used, so event.sources must not be empty. It is
        // put at the front unless an equal source is already listed.
        if (!sources.contains(event.sources.get(0))) {
            sources.add(0,event.sources.get(0));
        }
        if (App.getInstance().isKnownVideoHost(event.sources.get(0).url)) {
            unrestrictRealDebridLink(event.sources.get(0).url);
        }

        // sourcesAdapter stays null until the sources dialog is first shown, so notifying can fail
        // before that.
        try {
            sourcesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSource event) {
        if (!sources.contains(event)) {
            // Single sources from the bus go to the front of the list.
            sources.add(0,event);
        }
        try {

            sourcesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSourcesEvent event) {


        // Batches are appended in their own order, skipping ones already listed.
        for (VideoSource v : event.sources) {
            if (!sources.contains(v)) {
                sources.add(v);
            }
        }

        try {

            sourcesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Does nothing unless the user is signed in to Real-Debrid. The link is sent with the stored
     * bearer token, and the request is queued under the link as its tag.
     */
    void unrestrictRealDebridLink(final String link) {
        if (App.getInstance().prefs.getBoolean("rd_signed_in", false)) {
            String url = "https://api.real-debrid.com/rest/1.0/unrestrict/link";

            // Request a string response from the provided URL.
            com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url,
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
                                // Only links the service reports as streamable become sources.
                                // Failed requests and unparsable replies add nothing.
                                if (ss.getInt("streamable") == 1) {


                                    String q = "1080p";
                                    // Quality guess: 1080p by default, 720p under 1,500,000,000
                                    // bytes. A "720p" or "1080p" tag in the filename overrides the
                                    // guess, e.g. a 1,200,000,000 byte file named "...1080p..." is
                                    // labelled 1080p.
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
                                        // Keeps the first dot-separated part in upper case, e.g.
                                        // "host.com" becomes "HOST".
                                        if (host.contains(".")) {
                                            host = host.split("\\.")[0].toUpperCase();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                    // Sizes of four or more digits (1000 bytes and up) are shown
                                    // through App.formatSize, e.g. "720p[<size>][HOST][RDebrid]".
                                    // Otherwise the label is just "720p - [RDebrid]".
                                    if (filesize.length() > 3) {
                                        String fz = App.formatSize(Long.parseLong(filesize));

                                        vs.label = q + "[" + fz + "][" + host.toUpperCase() + "][RDebrid]";
                                    } else {
                                        vs.label = q + " - " + "[RDebrid]";
                                    }
                                    vs.realDebrid = true;
                                    vs.url = download;
                                    // Real-Debrid links are inserted at the front so they list
                                    // above scraped sources.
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
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String token = App.getInstance().prefs.getString("rd_access_token", "");
                    headers.put("Authorization",
                            "Bearer " + token);
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<>();
                    params.put("link", link);
                    return params;
                }
            };
            App.getInstance().addToRequestQueue(stringRequest, link);
        }
    }
    void initSourcesView() {
        loadingView = getLayoutInflater().inflate(R.layout.fragment_real_devrid_loading, null);
        sourcesRecycler = (RecyclerView) loadingView.findViewById(R.id.recyclerview);
        stopButton = (ImageButton) loadingView.findViewById(R.id.stop_button);
        rdHeader = (LinearLayout) loadingView.findViewById(R.id.rd_view_header);

        // The adapter gets the shared sources list itself, not a copy of it.
        sourcesAdapter = new VideoSourceAdapter(this,sources,19);
        sourcesRecycler.setAdapter(sourcesAdapter);
        sourcesRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Stop hides the loading header here and tells other listeners to stop loading Real-Debrid
        // links.
        stopButton.setOnClickListener(new View.OnClickListener(){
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
    void showSourcesDialog() {
        // rdHeader is null until the first initSourcesView, so setting its visibility can fail on
        // the very first call.
        if (rdLoaded) {
            try {
                rdHeader.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                rdHeader.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog is built once and reused. Later calls only refresh the list and show it
        // again.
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



            sourcesDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.download_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                    boolean valid = false;
                    if (selectedSource != null) {
                        valid = true;
                    }
                    if (!valid) {
                        Toast.makeText(getBaseContext(), getString(R.string.please_select_res_label), Toast.LENGTH_LONG).show();
                    } else {
                        String val = selectedSource.url;

                        // HLS playlists are refused for download.
                        if (val.contains(".m3u8")) {
                            Toast.makeText(getBaseContext(), getString(R.string.hls_not_downloadable), Toast.LENGTH_SHORT).show();
                        } else {
                            // When storage permission is missing, only the request is made. The
                            // user has to press Download again after granting it.
                            if (ContextCompat.checkSelfPermission(SeriesActivityISStream.this,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                                ActivityCompat.requestPermissions(SeriesActivityISStream.this,
                                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        200);
                            } else {


                                if (val.trim().startsWith("//")) {
                                    val = "http:" + val;
                                }

                                dialog.dismiss();
                                // Three download routes: a direct helper for the first host group,
                                // the subtitle-aware helper for supported hosts, and the generic
                                // download for everything else.
                                if (val.contains("openload.") || (val.contains("oload.") && !App.getInstance().isDirectStreamUrl(val))) {
                                    App.getInstance().startDownloadDirect(SeriesActivityISStream.this, val, movie.getTitle(), movie.getImageUrl());
                                } else {

                                    if (App.getInstance().isSupportedHost(val)) {
                                        App.getInstance().startDownloadSub(SeriesActivityISStream.this, val, movie.getTitle(), movie.getImageUrl());
                                    } else {
                                        try {
                                            App.getInstance().downloadMovie(SeriesActivityISStream.this, Uri.parse(val + ""), movie.getTitle(), movie.getImageUrl());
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


            sourcesDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.play_label), new DialogInterface.OnClickListener() {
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
                            // A stored subtitle is attached only if it is longer than 10
                            // characters. The movie is saved either way.
                            if (lastSubtitle != null && lastSubtitle.length() > 10) {
                                movie.setSubtitle(lastSubtitle);
                            }
                            App.getInstance().dbHelper.addToHistory(movie);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (val.trim().startsWith("//")) {
                            val = "http:" + val;
                        }

                        // Same routing as playSource: in-app player unless the external-player
                        // preference is on and the host is not supported.
                        if (!App.getInstance().prefs.getBoolean("change_player",false) || App.getInstance().isSupportedHost(val)) {
                            if (val.trim().startsWith("//")) {
                                val = "http:" + val;
                            }

                            val = val.replace("freeflix_embed", "");
                            Intent i = new Intent(SeriesActivityISStream.this, PlayerActivity.class);
                            i.putExtra("url", val);
                            try {
                                i.putExtra("title", movie.getTitle() + ", Episode " + episodeNumber);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            i.putExtra("cap", captionUrl);
                            i.putExtra("img_url", movie.getImageUrl());
                            i.putExtra("index", sourceIndex);
                            i.putExtra("movie", (Serializable) movie);
                            i.putExtra("episode_number", episodeNumber);
                            i.putExtra("imdbID", movie.getImdbId());
                            i.putExtra("title_simple", movie.getTitle());
                            i.putExtra("movie_url", movie.getUrl());
                            i.putExtra("BIG_POSTER_URL",movie.getImageUrl());
                            i.putParcelableArrayListExtra("episodes", episodes);
                            i.putExtra("server_default_index", 0);
                            i.putExtra("episode_index", episodeNumber-1);
                            i.putExtra("token",flixToken);
                            Bundle b1 = new Bundle();
                            b1.putParcelableArrayList("sources", sources);
                            i.putExtra("uris", b1);

                            startActivity(i);
                        } else {
                            App.getInstance().openInExternalPlayer(SeriesActivityISStream.this,val);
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
            // The delay gives the freshly attached list time to lay out before scrolling to the
            // last played source.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        sourcesRecycler.scrollToPosition(sourceIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },500);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SystemEvent event) {
        // Other components report that Real-Debrid loading finished. The header is then hidden for
        // later dialog openings too.
        if (event.action == SystemEvent.ACTION.DONE_LOADING_RD) {
            rdLoaded = true;

            try {
                rdHeader.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * A click only records the selection, and the dialog buttons act on it later. Otherwise the
     * source plays at once and its position is remembered; an unknown source falls back to index
     * 0.
     */
    public void playSource(VideoSource vs, boolean is_from_clik) {


        if (is_from_clik) {
            selectedSource = vs;
        } else {
            sourceIndex = sources.indexOf(vs);

            if (sourceIndex == -1) {
                sourceIndex = 0;
            }
            String val = vs.url;

            try {
                if (lastSubtitle != null && lastSubtitle.length() > 10) {
                    movie.setSubtitle(lastSubtitle);
                }
                App.getInstance().dbHelper.addToHistory(movie);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (val.trim().startsWith("//")) {
                val = "http:" + val;
            }

            // The in-app player is used unless the external-player preference is on. A host the
            // app supports still goes to the in-app player.
            if (!App.getInstance().prefs.getBoolean("change_player", false) || App.getInstance().isSupportedHost(val)) {
                if (val.trim().startsWith("//")) {
                    val = "http:" + val;
                }

                val = val.replace("freeflix_embed", "");
                Intent i = new Intent(this, PlayerActivity.class);
                i.putExtra("url", val);

                try {
                    i.putExtra("title", movie.getTitle() + ", Episode " + episodeNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i.putExtra("cap", captionUrl);
                i.putExtra("img_url", movie.getImageUrl());
                i.putExtra("index", sourceIndex);
                i.putExtra("movie", (Serializable) movie);
                i.putExtra("episode_number", episodeNumber);
                i.putExtra("imdbID", movie.getImdbId());
                i.putExtra("title_simple", movie.getTitle());
                i.putExtra("movie_url", movie.getUrl());
                i.putExtra("BIG_POSTER_URL",movie.getImageUrl());
                i.putParcelableArrayListExtra("episodes", episodes);
                i.putExtra("server_default_index", 0);
                // episode_index is zero-based, e.g. episode 3 is sent as 2.
                i.putExtra("episode_index", episodeNumber-1);
                i.putExtra("token",flixToken);
                Bundle b1 = new Bundle();
                b1.putParcelableArrayList("sources", sources);
                i.putExtra("uris", b1);
                startActivity(i);

            } else {
                App.getInstance().openInExternalPlayer(this, val);
            }
        }
    }
    /**
     * GETs pageUrl and parses the raw response, used when the web view yielded no episodes.
     */
    void loadEpisodeList() {
        if (episodes.size() <= 0) {
            com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET, pageUrl,
                    (Response.Listener<String>) response -> {
                        // Checked again inside the callback, because the web view path may have
                        // filled the list while this request was in flight.
                        if (episodes.size() <= 0) {

                            parseEpisodes(response);
                        }

                    }, error -> {

                    });

            // Add the request to the RequestQueue.
            App.getInstance().getRequestQueue().add(stringRequest);
        }

    }
    void parseEpisodes(String html) {
        Document doc = Jsoup.parse(html);
        // Class names are tried with one, two and three trailing spaces, then "title"
        Elements ul = doc.getElementsByClass("episode ");
        if (ul.size() == 0) {
            try {
                ul = doc.getElementsByClass("episode  ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ul.size() == 0) {
                try {
                    ul = doc.getElementsByClass("episode   ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ul.size() == 0) {
                    try {
                        ul = doc.getElementsByClass("title");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (ul.size() > 0) {
            int i = 0;
            for (Element element : ul) {
                // The id read here is what fetchEpisodeSources later sends as idEl for this
                // episode.
                Element values = element.getElementsByClass("episode-values hide").first();
                if (values == null) {
                    continue;
                }
                String data = values.attr("data-id");

                Episode ep = new Episode();
                // Episodes are numbered by document order: the i-th match becomes "Episode i+1"
                // with URL movieUrl + "/episode/" + (i+1). Other code relies on this, since a list
                // position p is treated as episode p+1.
                ep.title = "Episode " + (i+1);
                ep.dataId = data;
                ep.url = movie.getUrl() + "/episode/" + (i+1);

                episodes.add(ep);


                i++;
            }
            // SUCCESS is posted only when at least one episode was parsed. Zero matches post
            // nothing.
            if (episodes.size() > 0) {
                try {
                    EventBus.getDefault().post(RESULT_FMOVIES_EVENT.SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Episodes are saved so a recreated activity skips reloading the page.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save list state
        outState.putParcelableArrayList("episodes",episodes);


    }
    void addHdStreamSource(final String season, final int episode_number) {
        // Runs only when App.imdbStreamActive is non-zero and the IMDb id has at least 3
        // characters. With id "tt0000001", season "2" and episode 5 the URL is App.imdbStreamHostTv +
        // "tt0000001_2_5.mp4".
        if (App.imdbStreamActive != 0  && movie.imdbId != null && movie.imdbId.length() >= 3) {
            final String imdb = movie.imdbId;
            final String imdb_stream = App.imdbStreamHostTv + imdb + "_" + season + "_" + episode_number + ".mp4";
            new AsyncTask<Boolean,Void,Boolean>() {
                @Override
                protected Boolean doInBackground(Boolean... params) {

                    // The reachability check does network I/O, so it runs off the main thread. The
                    // source is added only when the check succeeds.
                    return App.getInstance().isUrlReachable(imdb_stream);
                }

                @Override
                protected void onPostExecute(Boolean ok) {
                    super.onPostExecute(ok);
                    if (ok) {
                        VideoSource vs= new VideoSource();
                        vs.url = imdb_stream;
                        vs.label = "1080p HDSTREAM - [FCDN][HD]";
                        if (!sources.contains(vs)) {
                            sources.add(0,vs);
                            sourcesAdapter.notifyDataSetChanged();

                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }


    }
    /**
     * Looks up the IMDb id by title through the OMDb API. The title is URL-encoded, or has spaces
     * replaced by "+" if encoding fails.
     */
    void fetchImdbId() {

        String title;
        try {
            title = URLEncoder.encode(movie.getTitle(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            title = movie.getTitle().replace(" ", "+");
        }
        String url = "http://www.omdbapi.com/?t=" + title + "&plot=short&r=json&apikey=YOUR_OMDB_API_KEY";


        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET,
                url, null, response -> {

            try {
                String id = response.getString("imdbID");
                // The id is written into the movie asynchronously. Missing fields and failed
                // requests leave it unchanged.
                if (id != null && id.length() > 0) {
                    movie.imdbId = id;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }, error -> {

        });



        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");
    }
}
