/*
 * Shows one season of a series: loads the show's page in an embedded XWalkView, pulls the HTML of
 * its 'server row' blocks out with injected JavaScript, and parses it with Jsoup into ServerGroup
 * lists of Episode links. A parser fills the shared servers list and posts RESULT_EVENT.SUCCESS on
 * EventBus; onMessageEvent then fills the server spinner, whose selection copies one group into
 * the episodes list behind the ListView. Tapping an episode records history, may start a subtitle
 * search and launches a player with the episode URL and the server lists; long-pressing opens
 * episode details. Server lists are saved in onSaveInstanceState and rebuilt in onCreate, so a
 * restore skips the page load. The EventBus registration made in onCreate is removed in onDestroy.
 */
package ralledex.com.ralledex.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.models.ServerGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * State lives in package-visible fields so the anonymous listeners and the inner SolarWebClient
 * can read and change it directly.
 */
public class SeriesActivitySolarST  extends AppCompatActivity {
    XWalkView webView;
    ProgressBar loader;
    Toolbar toolbar;
    ImageView poster;
    ImageView posterSecond;
    LinearLayout episodesLayout;
    ListView episodesList;
    Spinner serversSpinner;
    Button changeServerButton;

    TextView lastEpisodeText;

    /**
     * Events posted on the default EventBus and handled in onMessageEvent, one branch per value:
     * SUCCESS fills the spinner once servers exist, and the others hide the loader, show a
     * Snackbar or point the web view at the foo_lnk resource.
     */
    public enum RESULT_EVENT {
        SUCCESS, ERROR, EPISODE_READY, EPISODE_FAILED, LOAD_FOO_LINK
    }

    Movie movie;

    private AdView adView;

    InterstitialAd interstitialAd;

    /**
     * Wraps the episodes list itself, so every change to episodes must be followed by
     * notifyDataSetChanged for the ListView to redraw.
     */
    private ArrayAdapter<Episode> episodesAdapter;

    String sourceLink = "";

    boolean sourcesRequested = false;

    boolean hasLoadedOnce = false;

    /**
     * Episodes of the server picked in the spinner; ListView rows are in the same order, so a
     * clicked position is also an index into this list.
     */
    ArrayList<Episode> episodes = new ArrayList<>();

    /**
     * Server groups parsed from the page or restored from the saved Bundle; an empty list means no
     * parse has succeeded yet, which the web client and both parsers test before doing any work.
     */
    List<ServerGroup> servers = new ArrayList<>();

    String pendingUrl = "";

    /**
     * Set by the parsers to the index of the source marked active; the spinner itself is set to 0
     * in onMessageEvent.
     */
    int selectedServerIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_cafe);

        sourceLink = getString(R.string.foo_lnk);

        episodesLayout = (LinearLayout) findViewById(R.id.linear_layout_episodes);
        episodesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serversSpinner.performClick();
            }
        });

        // Only a fresh start clears the app-wide fetched episodes; a restore keeps them. Failures
        // here are logged and ignored.
        if(savedInstanceState == null) {
            try {
                App.getInstance();
                App.fetchedEpisodes.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        changeServerButton = (Button) findViewById(R.id.change_server_button_new);

        lastEpisodeText = (TextView)findViewById(R.id.last_episode_text);

        movie = (Movie) getIntent().getSerializableExtra("movie");

        // The lookup by title runs only on a fresh start, not after a rotation or a process
        // restore.
        if(savedInstanceState == null) {
            App.searchShowByTitle(movie);
        }

        // The last watched episode title is stored per show under the show URL plus "episode" and
        // written when an episode is tapped; an empty value means none, so the text is left
        // unchanged.
        if (!App.getInstance().prefs.getString(movie.getUrl() + "episode","").equals("")) {
            lastEpisodeText.setText("Last episode you've watched: " + App.getInstance().prefs.getString(movie.getUrl() + "episode","") );
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Read here so the button listener below can choose between going back and opening the
        // all-servers search.
        fromAllServers = getIntent().getBooleanExtra("is_from_all_server_activity",false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(movie.getTitle() + " - Season " + movie.season);
            // In landscape the action bar is hidden to leave room for the content.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getSupportActionBar().hide();
            }
        }

        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this screen was opened from the all-servers search, finishing returns there
                // instead of stacking a second search screen.
                if (fromAllServers) {
                    finish();
                } else {
                    Intent i = new Intent(SeriesActivitySolarST.this, SearchResultsAllServersSeries.class);
                    i.putExtra("img_url", movie.getImageUrl());
                    i.putExtra("server", movie.getServer());
                    i.putExtra("query", movie.getTitle());
                    i.putExtra("season", movie.season);
                    startActivity(i);
                }
            }
        });

        // The banner and the interstitial of the second ad SDK load only when data saver is off.
        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(SeriesActivitySolarST.this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }

        // Registered before any SUCCESS can be posted, including the post at the end of the
        // restore path.
        EventBus.getDefault().register(this);

        loader = (ProgressBar) findViewById(R.id.loader);
        poster = (ImageView) findViewById(R.id.poster);
        posterSecond = (ImageView) findViewById(R.id.poster2);
        webView = (XWalkView) findViewById(R.id.webview);
        serversSpinner = (Spinner) findViewById(R.id.spinner_servers);

        // Each poster load catches OutOfMemoryError so a large image cannot crash the screen; the
        // same image goes into both views.
        try {
            Picasso.with(this).load(movie.getImageUrl()).fit().centerCrop().into(poster);
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            Picasso.with(this).load(movie.getImageUrl()).fit().centerCrop().into(posterSecond);
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        }



        serversSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clearing and notifying first, then adding the chosen server's episodes, swaps
                // the list in place because the adapter holds this same ArrayList. Example:
                // picking position 1 shows servers.get(1).episodes.
                episodes.clear();
                episodesAdapter.notifyDataSetChanged();
                episodes.addAll(servers.get(position).episodes);
                episodesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        episodesList = (ListView) findViewById(R.id.listview);

        episodesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The episode number is the 1-based row position, so row 0 opens episode "1" of
                // movie.season.
                String s = movie.season;
                String episode_num = "" + (position + 1);
                String poster = movie.getImageUrl();

                Intent i = new Intent(SeriesActivitySolarST.this, EpisodeDetailActivity.class);
                i.putExtra("season", s);
                i.putExtra("episode_number", episode_num);
                i.putExtra("poster", poster);
                i.putExtra("imdb", movie.imdbId);
                startActivity(i);

                return true;
            }
        });


        episodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A history failure is logged and does not stop playback.
                    App.getInstance().dbHelper.addToHistory(movie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Episode numbers passed on are 1-based: row 0 plays episode "1".
                int pp = position + 1;
                App.getInstance().playMovie(movie,"" + pp);

                if (App.getInstance().prefs.getBoolean("captions", true) && movie.isSeries()) {
                    // Runs only if the captions preference (default true) is on and the movie is a
                    // series; the IMDb id is used when it is longer than three characters,
                    // otherwise the movie id.
                    if (movie.getImdbId() != null && movie.getImdbId().length() > 3)
                        App.getInstance().searchSubtitles(movie.getImdbId(), movie.getSeason(),"" + (position + 1) , movie.getTitle());
                    else
                        App.getInstance().searchSubtitles(movie.getId(), movie.getSeason(), "" + (position + 1), movie.getTitle());
                }


                // PlayerActivitySeriesSolarST is the default target; the movie's server value
                // picks the player and which lists go with it.
                Intent i = new Intent(SeriesActivitySolarST.this, PlayerActivitySeriesSolarST.class);
                if (movie.getServer().equals("solar_st_series")) {
                    i = new Intent(SeriesActivitySolarST.this, PlayerActivitySeriesSolarST.class);
                    // Each server's episodes go as "server"+j, matching the servers_size extra
                    // below, so the player can rebuild every source.
                    for (int j = 0; j < servers.size(); j++) {
                        i.putParcelableArrayListExtra("server" + j, servers.get(j).episodes);
                    }
                } else if (movie.getServer().equals("series123")) {
                    i = new Intent(SeriesActivitySolarST.this, OLDPlayerActivityCartoon.class);
                    i.putParcelableArrayListExtra("episodes", episodes);
                }
                // position indexes episodes, the list of the server now selected in the spinner.
                i.putExtra("url",episodes.get(position).url);
                i.putExtra("img_url",movie.getImageUrl());
                i.putExtra("movie",movie);

                // If the first row's title contains "00", the list is taken to start at episode
                // zero and the raw position is sent; otherwise position+1. Example: position 2
                // sends 2 in the first case and 3 in the second.
                if (episodes.get(0).title.contains("00")) {
                    i.putExtra("episode_number", (position));
                } else {
                    i.putExtra("episode_number", (position + 1));
                }

                i.putExtra("servers_size", servers.size());
                // server_default_index is fixed at 0, matching the spinner selection made on
                // SUCCESS.
                i.putExtra("server_default_index", 0);

                i.putExtra("episode_index", position);

                i.putExtra("title", movie.getTitle() + " - " + episodes.get(position).title);
                i.putExtra("episode", episodes.get(position).title);
                i.putExtra("title_simple", movie.getTitle());

                startActivity(i);

                // Written after the player starts; onCreate shows it as the last watched episode
                // the next time this show is opened.
                App.getInstance().prefs.edit().putString(movie.getUrl() + "episode",episodes.get(position).title).apply();
            }
        });

        // Created after the listeners that use it; the spinner callback cannot fire before
        // onMessageEvent gives the spinner an adapter.
        episodesAdapter = new ArrayAdapter<Episode>(this,
                R.layout.simplerow, R.id.rowTextView, episodes);

        episodesList.setAdapter(episodesAdapter);
        episodesList.requestFocus();

        // The banner request is built every time but sent only when data saver is off.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        // Each close requests a new interstitial, so one can be ready for the next onResume.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestInterstitialAd();
            }
        });
        if (!App.dataSaverEnabled) {

            // The first interstitial is requested only when the change_player preference is on and
            // data saver is off.
            if (App.getInstance().prefs.getBoolean("change_player", false)) {
                requestInterstitialAd();
            }
        }

        // A fresh start, or a restore with no saved servers, loads the show page. Otherwise,
        // servers are rebuilt from "server_size" and the "server"+j lists written in
        // onSaveInstanceState, and the first server is shown.
        if (savedInstanceState == null || savedInstanceState.getInt("server_size") == 0) {
            loadPage(movie.getUrl());
        } else {
            // Example: server_size 2 rebuilds "SERVER 1 [n]" and "SERVER 2 [m]" from server0 and
            // server1, and only server0's episodes are copied into the visible list. The names
            // differ from the parsed "SOURCE" names because only episode lists are saved, and the
            // loader is hidden since no page is loaded.
            int i = savedInstanceState.getInt("server_size");
            loader.setVisibility(View.GONE);
            for (int j = 0; j < i; j++) {
                ArrayList<Episode> eps = savedInstanceState.getParcelableArrayList("server" + j);
                ServerGroup s = new ServerGroup();
                s.name = "SERVER " + (j + 1) + " [" + eps.size() + "]";
                s.episodes = eps;
                servers.add(s);
                if (j == 0)
                episodes.addAll(eps);
            }

            selectedServerIndex = 0;

            // Posted to the already registered activity, so onMessageEvent fills the spinner just
            // as it does after a parse.
            EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides the loader on return from a launched activity, such as a player.
        if (loader != null)
            loader.setVisibility(View.GONE);
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Enables JavaScript and DOM storage because the server list is read by evaluating a script in
     * the loaded page; SolarWebClient is installed to run that script, and videoSources is cleared
     * before the URL loads.
     */
    void loadPage(String u) {
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        webView.setResourceClient(new SolarWebClient(webView));

        videoSources.clear();
        webView.loadUrl(u);
    }

    boolean fromAllServers = false;

    /**
     * Runs on the main thread because it touches views; EventBus delivers posts from other threads
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SeriesActivitySolarST.RESULT_EVENT event) {
        if(event == RESULT_EVENT.SUCCESS) {
            // Spinner labels follow the order of servers, so spinner position i maps to
            // servers.get(i).
            String[] items = new String[servers.size()];
            for (int i = 0; i < servers.size(); i++) {
                items[i] = servers.get(i).name;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
            serversSpinner.setAdapter(adapter);

            // The spinner's item-selected callback copies the chosen server's episodes into the
            // list; selecting 0 starts on the first server.
            serversSpinner.setSelection(0);

            episodesAdapter.notifyDataSetChanged();

            episodesLayout.setVisibility(View.VISIBLE);

            loader.setVisibility(View.GONE);

            // Once servers are parsed the web view is pointed at the foo_lnk resource, moving it
            // off the show page; webView is null after back has been pressed.
            if(webView != null) {
                webView.loadUrl(getString(R.string.foo_lnk));
            }

        } else if(event == RESULT_EVENT.ERROR) {
            loader.setVisibility(View.GONE);

            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.activity_serie_cafe), getString(R.string.show_not_avail_change_server), Snackbar.LENGTH_LONG);
            snackbar.show();
        } else if(event == RESULT_EVENT.EPISODE_READY) {
            loader.setVisibility(View.GONE);
        } else if(event == RESULT_EVENT.EPISODE_FAILED) {
            loader.setVisibility(View.GONE);

            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.activity_serie_cafe), getString(R.string.episode_not_avail_change_server_mess), Snackbar.LENGTH_LONG);
            snackbar.show();
        } else if(event == RESULT_EVENT.LOAD_FOO_LINK) {
            webView.loadUrl(getString(R.string.foo_lnk));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_series, menu);

        try {
            // A failure setting up the Cast button is logged so the menu still shows.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Clears the cache, pauses timers and drops the reference before leaving; with webView
        // null, the web client callbacks return early.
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

    @Override
    protected void onResume() {
        super.onResume();
        // externalPlayerOpened is cleared only when the ad is actually shown, so a later resume
        // tries again if the interstitial was not loaded yet.
        if (App.externalPlayerOpened) {

            if (interstitialAd.isLoaded() && !App.dataSaverEnabled) {
                interstitialAd.show();
                App.externalPlayerOpened = false;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        App.releaseWebView(this);
        webView = null;
        super.onDestroy();
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        if (loader != null)
            loader.setVisibility(View.GONE);
        return super.onNavigateUpFromChild(child);
    }

    /**
     * Shared by the first request and the close listener; data saver blocks every request.
     */
    private void requestInterstitialAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Reads the server list out of the loaded page. onDocumentLoadedInFrame and onLoadFinished run
     * the same script because either may come first; the servers check in each makes later runs do
     * nothing once one has filled the list.
     */
    class SolarWebClient extends XWalkResourceClient {
        boolean loaded = false;

        public SolarWebClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);

        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            super.onDocumentLoadedInFrame(view, frameId);

            // Works only while no servers are parsed and the view has not been released.
            if(servers.size() <= 0) {
                if (webView == null) {
                    return;
                }

                // Collects the outer HTML of every 'server row' element on the page
                String q = "(function(){\n" +
                        " var value = '';\n" +
                        " var scripts = document.getElementsByClassName('server row'); \n" +
                        " for(var i=0; i<scripts.length; i++)\n" +
                        " {\n" +
                        "    value = value + ' ' + scripts[i].outerHTML;\n" +
                        " }\n" +
                        " return value;\n" +
                        "}())";

                // The script's result arrives as a JSON-quoted string, so its escapes are undone
                // with unescapeJava before Jsoup parses it; an unescaping error is logged and the
                // result dropped.
                webView.evaluateJavascript(q, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        loadHtmlFromJs((String) o);
                    }

                    public void loadHtmlFromJs(String value) {
                        // Results shorter than 100 characters are taken as no server rows yet; a
                        // non-empty servers list means another callback already parsed.
                        if (value == null || value.length() < 100 || servers.size() > 0) {
                            return;
                        }
                        String html = null;
                        try {
                            html = StringEscapeUtils.unescapeJava(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // The movie's server value picks the parser; any other value leaves
                        // servers empty.
                        if (movie.getServer().equals("solar_st_series")) {
                            parseSolarStServers(html);
                        } else if (movie.getServer().equals("series123")) {
                            parseSeries123Servers(html);
                        }

                    }
                });
            }
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            // Same script and the same checks as onDocumentLoadedInFrame.
            if(servers.size() <= 0) {
                if (webView == null) {
                    return;
                }

                String q = "(function(){\n" +
                        " var value = '';\n" +
                        " var scripts = document.getElementsByClassName('server row'); \n" +
                        " for(var i=0; i<scripts.length; i++)\n" +
                        " {\n" +
                        "    value = value + ' ' + scripts[i].outerHTML;\n" +
                        " }\n" +
                        " return value;\n" +
                        "}())";

                webView.evaluateJavascript(q, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        loadHtmlFromJs((String) o);
                    }

                    public void loadHtmlFromJs(String value) {
                        if (value == null || value.length() < 100 || servers.size() > 0) {
                            return;
                        }
                        String html = null;
                        try {
                            html = StringEscapeUtils.unescapeJava(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        if (movie.getServer().equals("solar_st_series")) {
                            parseSolarStServers(html);
                        } else if (movie.getServer().equals("series123")) {
                            parseSeries123Servers(html);
                        }

                    }
                });


            }
        }
    }


    List<VideoSource> videoSources = new ArrayList<>();

    String lastLoadedUrl = "";

    void parseSeries123Servers(String html) {
        if(servers.size() <= 0) {
            // series123 yields a single group, numbered 1.
            int ser_count = 1;
            selectedServerIndex = 1;

            Document doc = Jsoup.parse(html);
            // Every anchor inside the element with id details is taken as an episode link; its
            // href is kept as given and its text becomes the label.
            Elements els = doc.getElementById("details").select("A");
            ServerGroup serverFFHQ = new ServerGroup();
            for(Element el: els) {
                try {
                    // A failing anchor is logged and skipped; the others still run.
                    String u = el.attr("href");
                    String label = el.text().trim();

                    Episode s = new Episode();

                    s.title = "Episode " + label;
                    s.url = u;

                    // Specials and episode zero are skipped
                    if(!s.title.contains("Episode 00:") && !s.title.contains("Episode 0:") && !s.title.contains("Episode 0 ") && !s.title.contains("Episode Special") && !s.title.contains("Episode 00 ")) {
                        serverFFHQ.episodes.add(s);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // An empty group is not added, and then no SUCCESS is posted, so the loader stays
            // visible.
            if(serverFFHQ.episodes.size() > 0) {
                if(episodes.size() == 1) {
                    serverFFHQ.name = "SOURCE " + ser_count  + "  [ " + serverFFHQ.episodes.size() + " File ]";
                } else {
                    serverFFHQ.name = "SOURCE " + ser_count  + "  [ " + serverFFHQ.episodes.size() + " episodes ]";
                }
                servers.add(serverFFHQ);
            }

            if(servers.size() > 0) {
                EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
            }
        }
    }


    void parseSolarStServers(String html) {
        if(servers.size() <= 0) {
            // Counts groups added so far, so while a group is built it equals that group's 0-based
            // index.
            int ser_count = 0;

            Document doc = Jsoup.parse(html);
            // Each 'server row' is one source; only rows whose text contains OpenLoad are parsed,
            // and the rest are skipped.
            for(Element el: doc.getElementsByClass("server row")) {
                ServerGroup serverFFHQ = new ServerGroup();
                // data-id is copied to each episode of the group as serverId when present.
                serverFFHQ.id = el.attr("data-id");
                if (el.text().contains("OpenLoad")) {
                    Elements di = el.select("li");
                    if(di.size() >= 1) {
                        for(Element a: di) {

                            try {
                                // Each list item's first anchor gives one episode: its relative
                                // href is joined to a fixed site host and its text becomes the
                                // label, so text 5 gives "Episode 5". A list item without an
                                // anchor throws here and is skipped by the catch.
                                Element lab = a.select("a").first();
                                String i2 = "https://solarmoviex.to" + lab.attr("href");
                                String i1 = lab.text().trim();
                                String label= "";

                                label = i1;
                                Episode s = new Episode();
                                s.title = "Episode " + label;
                                s.url = i2;
                                if (serverFFHQ.id != null) {
                                    s.serverId = serverFFHQ.id;
                                }

                                if(!s.title.contains("Episode 00:") && !s.title.contains("Episode 0:") && !s.title.contains("Episode 0 ") && !s.title.contains("Episode Special") && !s.title.contains("Episode 00 ")) {
                                    serverFFHQ.episodes.add(s);
                                }

                                // An anchor whose class contains active marks this group, and its
                                // index becomes selectedServerIndex. Example: an active anchor in
                                // the second group to be added sets 1.
                                if (lab.attr("class") != null && lab.attr("class").contains("active")) {
                                    selectedServerIndex = ser_count;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A group is counted and named only once it has episodes, so names run
                        // "SOURCE 1", "SOURCE 2" without gaps.
                        if(serverFFHQ.episodes.size() > 0) {
                            ser_count++;
                            serverFFHQ.name = "SOURCE " + ser_count  + "  [ " + serverFFHQ.episodes.size() + " episodes ]";
                            servers.add(serverFFHQ);
                        }

                    }
                }
            }

            // SUCCESS is posted only when at least one group was found.
            if(servers.size() > 0) {
                EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the count and each server's episode list are saved; onCreate rebuilds the groups
        // from "server_size" and "server"+j, and a count of 0 makes it load the page again.
        outState.putInt("server_size",servers.size());
        for(int j=0;j<servers.size();j++) {
            outState.putParcelableArrayList("server" + j, servers.get(j).episodes);
        }
    }
}
