/*
 * Shows one series: it loads the series page in an XWalkView, reads the rendered HTML back through
 * JavaScript, and parses each "server-list-item" block into a ServerGroup of episodes. Parsing
 * posts a RESULT_EVENT on the EventBus, and the main-thread subscriber fills the server spinner
 * and the episode list from the group at defaultServerIndex. Picking a server swaps the contents
 * of the shared episodes list behind the list adapter. A tap starts the player with every group's
 * episodes, and a long press opens episode details. serverGroups is filled once per activity, and
 * later page loads skip parsing while it is non-empty.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class SeriesActivitySolar extends AppCompatActivity {

    TextView lastEpisodeText;
    LinearLayout episodesLayout;
    ImageView posterView;
    ImageView poster2View;
    // The episode screens share activity_serie_cafe, whose loader the others read as a ProgressBar
    ProgressBar loader;
    Toolbar toolbar;
    Spinner serverSpinner;
    XWalkView webView;
    ListView episodeList;
    Movie movie;
    private AdView adView;

    /**
     * Wraps the episodes list itself, so changes to episodes appear only after
     * notifyDataSetChanged.
     */
    private ArrayAdapter<Episode> episodeAdapter;
    boolean serversLoaded = false;
    boolean episodeLoaded = false;
    /**
     * Episodes of the currently selected server; this is the list the adapter displays.
     */
    ArrayList<Episode> episodes = new ArrayList<>();
    /**
     * One entry per server block that yielded at least one episode, in page order; being non-empty
     * also marks the page as already parsed.
     */
    List<ServerGroup> serverGroups = new ArrayList<>();
    String title = "";

    /**
     * Index in serverGroups of the group holding an li with class "active"; stays -1 if none is
     * found, and onMessageEvent then sets it to 0.
     */
    int defaultServerIndex = -1;
    List<VideoSource> videoSources = new ArrayList<>();


    String lastUrl = "";

    /**
     * Results handled in onMessageEvent on the main thread; parseServers and the page load client
     * post SUCCESS and ERROR.
     */
    public static enum RESULT_EVENT {
        SUCCESS,
        ERROR,
        EPISODE_READY,
        EPISODE_FAILED,
        LOAD_FOO_LINK
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_cafe);
        episodesLayout = findViewById(R.id.linear_layout_episodes);

        // Empties the app-wide fetchedEpisodes each time this screen is created; any failure is
        // only logged.
        try {
            App.getInstance();
            App.fetchedEpisodes.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Tapping the episodes area opens the server dropdown; serverSpinner is assigned later in
        // onCreate, but a click can only arrive after onCreate returns.
        episodesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverSpinner.performClick();
            }
        });

        lastEpisodeText = findViewById(R.id.last_episode_text);

        // The "movie" extra is required; without it the preference lookup below throws.
        movie = (Movie) getIntent().getSerializableExtra("movie");

        // The last watched episode title is stored under the movie URL plus "episode", and the
        // item click below writes it.
        if (!App.getInstance().prefs.getString(movie.getUrl() + "episode", "").equals("")) {
            lastEpisodeText.setText("Last episode you've watched: " + App.getInstance().prefs.getString(movie.getUrl() + "episode", ""));
        }

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(movie.getTitle());

            // In landscape the action bar is hidden.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getSupportActionBar().hide();
            }
        }

        // The BribeTra interstitial and banner load only when data saver is off.
        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");

            BribeTra.Interstitial.load(this);

            BannerView bannerView = findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }


        // Registering before the page load starts ensures parseServers' events reach
        // onMessageEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        loader = findViewById(R.id.loader);
        posterView = findViewById(R.id.poster);
        poster2View = findViewById(R.id.poster2);
        webView = findViewById(R.id.webview);
        serverSpinner = findViewById(R.id.spinner_servers);

        // Each poster load catches OutOfMemoryError, so a failed image leaves its view empty
        // instead of crashing the screen.
        try {
            Picasso.with(SeriesActivitySolar.this).load(movie.getImageUrl())
                    .fit()
                    .centerCrop()
                    .into(posterView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            Picasso.with(SeriesActivitySolar.this).load(movie.getImageUrl())
                    .fit()
                    .centerCrop()
                    .into(poster2View);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }


        // Position i matches serverGroups because onMessageEvent builds the spinner items in that
        // order; the adapter is notified after the clear and again after the refill.
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                episodes.clear();
                episodeAdapter.notifyDataSetChanged();
                episodes.addAll(serverGroups.get(i).episodes);
                episodeAdapter.notifyDataSetChanged();

            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });

        episodeList = findViewById(R.id.listview);

        // A long press derives the episode number from the row position plus one and takes the
        // season from the movie, not from the episode title.
        episodeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                String season = movie.season;
                String episodeNumber = (position + 1) + "";
                String poster = movie.getImageUrl();

                Intent myIntent = new Intent(SeriesActivitySolar.this, EpisodeDetailActivity.class);
                myIntent.putExtra("season", season);
                myIntent.putExtra("episode_number", episodeNumber);
                myIntent.putExtra("poster", poster);
                myIntent.putExtra("imdb", movie.imdbId);

                SeriesActivitySolar.this.startActivity(myIntent);

                return true;
            }
        });

        episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // A failed history insert is only logged, and playback still starts.
                try {
                    App.getInstance().dbHelper.addToHistory(movie);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                App.getInstance().playMovie(movie, "" + (position + 1));

                // Subtitles are searched only for series, and only while the "captions" preference
                // is on (default true).
                if (App.getInstance().prefs.getBoolean("captions", true) && movie.isSeries()) {

                    if (movie.getImdbId() != null && movie.getImdbId().length() > 3) {
                        App.getInstance().searchSubtitles(movie.getImdbId(), movie.getYear(), (position + 1) + "", movie.getTitle());
                    } else {
                        App.getInstance().searchSubtitles(movie.getImdbId(), movie.getYear(), (position + 1) + "", movie.getTitle());
                    }

                }

                Intent intent = new Intent(SeriesActivitySolar.this, PlayerActivityBundleSeries.class);
                intent.putExtra("url", episodes.get(position).url);
                intent.putExtra("img_url", movie.getImageUrl());
                intent.putExtra("movie", movie);

                // Lists whose first episode is labelled "00" are numbered from zero
                if (episodes.get(0).title.contains("00")) {
                    // Example: if the first title contains "00", the fourth row (position 3) sends
                    // episode_number 3; otherwise it sends 4.
                    intent.putExtra("episode_number", position);
                } else
                    intent.putExtra("episode_number", position + 1);

                // Every group's list is passed as "server0", "server1", and so on, and
                // servers_size tells the player how many keys to read.
                for (int i = 0; i < serverGroups.size(); i++) {
                    intent.putParcelableArrayListExtra("server" + i, serverGroups.get(i).episodes);
                }

                intent.putExtra("episode_index", position);
                intent.putExtra("servers_size", serverGroups.size());
                intent.putExtra("server_default_index", defaultServerIndex);
                intent.putExtra("title", movie.getTitle() + " - " + episodes.get(position).title);
                intent.putExtra("episode", episodes.get(position).title);
                intent.putExtra("title_simple", movie.getTitle());

                startActivity(intent);
                // The title is saved after the player starts, so the "Last episode" text shows it
                // the next time this screen is created.
                App.getInstance().prefs.edit().putString(movie.getUrl() + "episode", episodes.get(position).title).apply();
            }
        });

        // Each row's text comes from Episode.toString() in rowTextView of the simplerow layout.
        episodeAdapter = new ArrayAdapter<>(this, R.layout.simplerow, R.id.rowTextView, episodes);

        episodeList.setAdapter(episodeAdapter);
        episodeList.requestFocus();

        // MobileAds is initialised in every case, but the banner request is sent only when data
        // saver is off.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        adView = findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();

        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }


        // From here the flow runs through EpisodeLoadClient callbacks, then parseServers, then
        // onMessageEvent.
        loadSeriesPage(movie.getUrl());
    }


    /**
     * JavaScript must stay enabled because the load client reads the page HTML with
     * evaluateJavascript; access from file URLs is turned off. Each call installs a new client and
     * empties videoSources.
     */
    void loadSeriesPage(String url) {
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new EpisodeLoadClient(webView));
        videoSources.clear();
        webView.loadUrl(url);
    }


    /**
     * onLoadFinished fires for every page this view loads, including App.fallbackUrl. The
     * serverGroups size checks keep parsing to the first load that yields servers.
     */
    class EpisodeLoadClient extends org.xwalk.core.XWalkResourceClient {

        boolean loadDone = false;

        public EpisodeLoadClient(org.xwalk.core.XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(org.xwalk.core.XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onLoadFinished(org.xwalk.core.XWalkView view, String url) {
            super.onLoadFinished(view, url);

            if (serverGroups.size() <= 0 && webView != null) {

                // Read back the rendered page's HTML to parse the server lists
                webView.evaluateJavascript("(function(){var el = document.documentElement; var xml = el.innerHTML; return xml;})()", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        // The script result arrives as an Object and is cast to String.
                        handleHtml((String) o);
                    }

                    public void handleHtml(String value) {
                        // Results shorter than 100 characters or null skip parsing. unescapeJava
                        // turns escape sequences in the returned string literal back into
                        // characters before jsoup reads them. If it throws, no event is posted and
                        // the loader stays visible.
                        if (serverGroups.size() <= 0 && value != null && value.length() >= 100) {
                            String html;

                            try {
                                html = StringEscapeUtils.unescapeJava(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            parseServers(html);
                        }
                        // The loaded page had no server markup: it has nothing to list.
                        else if (serverGroups.size() <= 0) {
                            EventBus.getDefault().post(RESULT_EVENT.ERROR);
                        }
                    }

                });
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Hides the loader whenever a started activity returns a result.
        if (loader != null)
            loader.setVisibility(View.GONE);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Example: two server blocks, the first with three li and the second with none, give one group
     * named "SOURCE 1  [ 3 episodes ]", followed by a SUCCESS event.
     */
    void parseServers(String html) {

        if (serverGroups.size() > 0) {
            return;
        }

        int serverCount = 0;

        Document doc = org.jsoup.Jsoup.parse(html);
        Elements els = doc.getElementsByClass("server-list-item");

        int counter = -1;
        for (Element el : els) {

            counter++;

            ServerGroup serverGroup = new ServerGroup();

            Elements items = el.select("li");

            // Blocks without li items are skipped and do not use up a source number.
            if (items.size() < 1) continue;

            for (Element li : items) {
                String label = "";

                String streamUrl;
                try {
                    // An li without an anchor makes lab null; the exception is caught and only
                    // that li is skipped.
                    Element lab = li.select("a").first();

                    String itemId = li.attr("data-id");
                    label = lab.attr("title");

                    if (li.attr("class").contains("active")) {
                        // serverCount at this point is the index this group takes in serverGroups
                        // once it is added.
                        defaultServerIndex = serverCount;
                    }
                    String dataServer = li.attr("data-server");

                    // Example: movie URL "a/b/watching.html", data-id "12" and data-server "5"
                    // give "a/b/12-5/watching.html".
                    streamUrl = movie.getUrl().replace("watching.html", "") + itemId + "-" + dataServer + "/watching.html";

                    Episode episode = new Episode();
                    episode.title = label;
                    episode.url = streamUrl;
                    episode.serverId = dataServer;
                    serverGroup.episodes.add(episode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Reversing puts each group's episodes in the opposite order to the page markup; row
            // positions, and so episode numbers, follow this reversed order.
            Collections.reverse(serverGroup.episodes);

            if (serverGroup.episodes.size() > 0) {
                // Only non-empty groups are counted, so source names run 1, 2, 3 and match list
                // index plus one.
                serverCount++;
                serverGroup.name = "SOURCE " + serverCount + "  [ " + serverGroup.episodes.size() + " episodes ]";
                serverGroups.add(serverGroup);
            }
        }

        // The outcome is reported by event, so the UI updates run on the main thread in
        // onMessageEvent.
        if (serverGroups.size() > 0) {
            EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
        } else {
            EventBus.getDefault().post(RESULT_EVENT.ERROR);
        }
    }


    /**
     * SUCCESS lists each group's name in the spinner, selects the default group and fills the
     * episode list from it. It then loads App.fallbackUrl; that load finishes with serverGroups
     * non-empty and so is not parsed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_EVENT event) {
        if (event == RESULT_EVENT.SUCCESS) {
            String[] items = new String[serverGroups.size()];

            for (int i = 0; i < serverGroups.size(); i++) {
                items[i] = serverGroups.get(i).name;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(SeriesActivitySolar.this, android.R.layout.simple_spinner_dropdown_item, items);
            serverSpinner.setAdapter(adapter);
            if (defaultServerIndex != -1) {
                serverSpinner.setSelection(defaultServerIndex);
            } else {
                serverSpinner.setSelection(0);
                defaultServerIndex = 0;
            }

            episodes.addAll(serverGroups.get(defaultServerIndex).episodes);
            episodeAdapter.notifyDataSetChanged();

            episodesLayout.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);

            if (webView != null)
                webView.loadUrl(App.fallbackUrl);
        } else if (event == RESULT_EVENT.ERROR) {

            // ERROR hides the loader and shows a snackbar; the spinner and list stay empty.
            loader.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.activity_serie_cafe), "This show is not available for the moment. Please change ServerFFHQ", Snackbar.LENGTH_LONG);
            snackbar.show();


        } else if (event == RESULT_EVENT.EPISODE_READY) {
            loader.setVisibility(View.GONE);
        } else if (event == RESULT_EVENT.EPISODE_FAILED) {
            loader.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.activity_serie_cafe), getString(R.string.episode_not_avail_change_server_mess), Snackbar.LENGTH_LONG);
            snackbar.show();


        } else if (event == RESULT_EVENT.LOAD_FOO_LINK) {

            if (webView != null)
                webView.loadUrl(App.fallbackUrl);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled, finishing the screen; every item is reported as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_series, menu);

        try {
            // A Cast button setup failure is only logged, and the menu still shows.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return true;
    }


    @Override
    public void onBackPressed() {
        try {
            // Clearing the cache, pausing timers and nulling webView make later null checks skip
            // the view during and after leaving.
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


    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering events to this destroyed activity;
        // App.releaseWebView then runs before the reference is dropped.
        EventBus.getDefault().unregister(this);
        App.releaseWebView(this);
        webView = null;
        super.onDestroy();
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child) {

        // Hides the loader when a child activity navigates up to this one.
        if (loader != null)
            loader.setVisibility(View.GONE);

        return super.onNavigateUpFromChild(child);
    }

}
