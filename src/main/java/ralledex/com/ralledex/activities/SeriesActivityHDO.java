/*
 * Shows one season of a series as a tappable episode list. It loads the show's page in a Crosswalk
 * web view and, after a fixed delay, runs a script inside that page that fetches the episode list
 * as JSON-wrapped HTML. onCreate sets up views, ads and list clicks, then either calls
 * loadEpisodes or, on a restored activity, rebuilds the list from App.pendingItems. fetchEpisodes
 * parses the HTML with Jsoup into ChannelGroup entries, merges duplicates, sorts them and fills
 * both App.pendingItems and the episodes list behind the adapter. A row click opens the player and
 * records history, subtitles and the last-watched title.
 */
package ralledex.com.ralledex.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.Episode2;
import ralledex.com.ralledex.models.ServerGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class SeriesActivityHDO extends AppCompatActivity{

    XWalkView webView;

    private AdView adView;
    ImageView posterView;
    ImageView poster2View;
    ProgressBar loader;
    Toolbar toolbar;
    ListView listView;
    /**
     * Wraps the episodes list itself, so rows appear only after adding to episodes and calling
     * notifyDataSetChanged.
     */
    private ArrayAdapter<Episode> episodeAdapter;
    boolean loadComplete = false;
    boolean failure = false;
    /**
     * Filled in the same loop and order as App.pendingItems, so a row position picks the matching
     * entry in both.
     */
    ArrayList<Episode> episodes = new ArrayList<>();
    TextView lastEpisodeText;
    Movie movie;
    List<ServerGroup> servers = new ArrayList<>();
    Button changeServerButton;
     String unusedText = "";
    int unusedIndex = -1;
    /**
     * True when opened from the all-servers search, in which case the change-server button just
     * finishes back to that screen.
     */
    boolean fromAllServers = false;
    /**
     * Show id taken from the end of the movie URL; if the split fails it stays empty, and onCreate
     * then skips the web load.
     */
    String movieId = "";

    List<VideoSource> videoSources = new ArrayList<>();
    String unusedUrl = "";

    InterstitialAd interstitialAd;

    /**
     * Clears the shared pending list, starts loading the show page and schedules fetchEpisodes
     * 4000 ms later on the main thread. The delay is fixed and does not wait for the resource
     * client's load callbacks. If back is pressed first, webView is null by then and fetchEpisodes
     * does nothing.
     */
    void loadEpisodes() {
        App.pendingItems.clear();
        setupWebView();
        // Give the page time to load before querying the episode list through it
        new Handler().postDelayed(new Runnable() {
            public void run() {
                fetchEpisodes();
            }
        }, 4000);   }


    /**
     * Only requests an interstitial, unless data saver is on; it is displayed later in onResume,
     * once isLoaded reports true.
     */
    private void showInterstitialAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_cafe);

        // fetchedEpisodes is cleared only on a fresh start, so a restored activity keeps it.
        if (savedInstanceState == null) {
            try {
                App.getInstance().fetchedEpisodes.clear();
                App.pendingItems.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        changeServerButton = findViewById(R.id.change_server_button_new);
        lastEpisodeText = findViewById(R.id.last_episode_text);
        // The movie extra must be present, since the lines below use it without null checks.
        movie = (Movie) getIntent().getSerializableExtra("movie");

        // The show id is the last dash-separated part of its URL
        try {
            // Example: a URL ending in "some-show-12345" gives movieId "12345".
            String[] ss = movie.getUrl().split("-");
            movieId = ss[ss.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
            if (savedInstanceState == null) {
                // Guarded so that a restored activity, for example after rotation, does not repeat
                // the title search.
                App.searchShowByTitle(movie);
            }

        // The key is the show URL plus "episode"; the row click handler below writes the value.
        if (!App.getInstance().prefs.getString(movie.getUrl() + "episode", "").equals("")) {
            lastEpisodeText.setText("Last episode you've watched: " + App.getInstance().prefs.getString(movie.getUrl() + "episode", ""));
        }

        fromAllServers = getIntent().getBooleanExtra("is_from_all_server_activity", false);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(movie.getTitle() + " - Season " + movie.season);
            int orientation = this.getResources().getConfiguration().orientation;
            // In landscape the action bar is hidden, leaving more room for the list.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getSupportActionBar().hide();
            }
        }



        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to the all-servers search instead of stacking a second copy of
                // it.
                if (fromAllServers) {
                    finish();
                } else {
                    // The search screen gets the poster, server, title and season so it can look
                    // up the same season elsewhere.
                    Intent i = new Intent(SeriesActivityHDO.this, SearchResultsAllServersSeries.class);
                    i.putExtra("img_url", movie.getImageUrl());
                    i.putExtra("server", movie.getServer());
                    i.putExtra("query", movie.getTitle());
                    i.putExtra("season", movie.season);
                    startActivity(i);
                }
            }
        });

        loader = findViewById(R.id.loader);
        posterView = findViewById(R.id.poster);
        poster2View = findViewById(R.id.poster2);
        webView =  findViewById(R.id.webview);



        if (!App.dataSaverEnabled){
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView =  findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);

        }


        // An OutOfMemoryError while starting a poster load is caught and logged, so the screen
        // stays open.
        try {
            Picasso.with(this).load(movie.getImageUrl()).fit().centerCrop().into(posterView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            Picasso.with(this).load(movie.getImageUrl()).fit().centerCrop().into(poster2View);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }



        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Here the episode number is always position + 1, without the zero-episode
                // adjustment used for a normal click.
                String s = movie.season;
                String episode_num = "" + (position + 1);
                String poster = movie.getImageUrl();
                Intent i = new Intent(SeriesActivityHDO.this, EpisodeDetailActivity.class);
                i.putExtra("season", s);
                i.putExtra("episode_number", episode_num);
                i.putExtra("poster", poster);
                i.putExtra("imdb", movie.imdbId);
                startActivity(i);
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // A history failure is only logged, so playback still starts.
                    App.getInstance().dbHelper.addToHistory(movie);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent i = new Intent(SeriesActivityHDO.this, PlayerPageSeriesHDO.class);
                i.putExtra("url", episodes.get(position).url);
                i.putExtra("img_url", movie.getImageUrl());
                i.putExtra("movie", movie);
                i.putExtra("episode_index", position);
                // A first title containing "00" means the list starts at episode 0, so the number
                // equals the position. For example, position 3 sends 3 instead of 4.
                if (episodes.get(0).title.contains("00")) {
                    i.putExtra("episode_number", position);
                } else {
                    i.putExtra("episode_number", (position + 1));
                }
                i.putExtra("title",movie.getTitle() + " - " + episodes.get(position).title);
                i.putExtra("title_simple", movie.getTitle());
                startActivity(i);

                int pp = position + 1;
                // playMovie always gets position + 1 as a string, with no adjustment.
                App.getInstance().playMovie(movie, "" + pp);

                // Repeats the numbering above for the subtitle search: position 3 gives "4", or
                // "3" when the list starts at 00.
                int pi = position + 1;
                if (episodes.get(0).title.contains("00")) {
                    pi = pi - 1;
                }

                if (App.getInstance().prefs.getBoolean("captions", true) && movie.isSeries()) {
                    // Searches subtitles by IMDb id when it is longer than three characters,
                    // otherwise by the movie's own id. The captions preference defaults to on.
                    if (movie.getImdbId() != null && movie.getImdbId().length() > 3) {
                        App.getInstance().searchSubtitles(movie.getImdbId(), movie.getSeason(), "" + pi, movie.getTitle());
                    } else {
                        App.getInstance().searchSubtitles(movie.getId(), movie.getSeason(), "" + pi, movie.getTitle());
                    }
                }

                // Stores the clicked title so that onCreate can show it as the last watched
                // episode next time.
                App.getInstance().prefs.edit().
                        putString(movie.getUrl() + "episode", episodes.get(position).title).apply();
            }
        });
        episodeAdapter =
                new ArrayAdapter<Episode>(this, R.layout.simplerow, R.id.rowTextView, episodes);
        listView.setAdapter(episodeAdapter);
        listView.requestFocus();

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));

        // Each time an interstitial closes, a new one is requested, so one can be ready for the
        // next onResume.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                showInterstitialAd();
            }
        });

        // An interstitial is requested at start only when the change_player preference is set.
        if (!App.dataSaverEnabled && App.getInstance().prefs.getBoolean("change_player", false)) {
            showInterstitialAd();
        }

        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!App.dataSaverEnabled){
            adView.loadAd(adRequest);
        }

        // A fresh start with an id of 3 to 14 characters loads from the web. Every other case,
        // including each restore, rebuilds the list from App.pendingItems, which may be empty.
        if (savedInstanceState == null && movieId != null && movieId.length() > 2 && movieId.length() < 15) {
            loadEpisodes();
        } else {
            for (ChannelGroup e : App.pendingItems) {
                episodes.add(e.episode);
            }
            episodeAdapter.notifyDataSetChanged();
            loader.setVisibility(View.GONE);
        }

    }

    /**
     * Turns on JavaScript and DOM storage because fetchEpisodes runs its script in this page;
     * file-URL access stays off. Clears videoSources before loading the show URL.
     */
    void setupWebView() {


        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new XWalkClient(webView));


        videoSources.clear();
        webView.loadUrl(movie.getUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides the loader on return from an activity started here.
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;


        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_series, menu);
        // If Cast button setup fails it is logged, and the menu is still shown.
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Clears the cache and pauses timers, then nulls webView so that a pending fetchEpisodes
        // scheduled by loadEpisodes skips its work.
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
    protected void onDestroy() {
        // App.releaseWebView handles web view cleanup for this activity.
        App.releaseWebView(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an external player, shows the loaded interstitial once. The flag stays set while
        // no ad is loaded or data saver is on, so a later resume tries again.
        if (App.externalPlayerOpened) {
            if (interstitialAd.isLoaded()) {
                if (!App.dataSaverEnabled) {
                    interstitialAd.show();
                    App.externalPlayerOpened = false;
                }
            }
        }
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
        return super.onNavigateUpFromChild(child);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the group count, then each group's episodes under "server0", "server1", and so on.
        outState.putInt("server_size", servers.size());
        for (int j = 0; j < servers.size(); j++) {
            outState.putParcelableArrayList("server" + j, servers.get(j).episodes);
        }

    }

    /**
     * Resource client for the web view. Each override only calls the base behavior, so page loads
     * take no extra action here.
     */
    class XWalkClient extends XWalkResourceClient {
        boolean unusedLoaded = false;

        public XWalkClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            super.onDocumentLoadedInFrame(view, frameId);

        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

        }
    }

        // Runs a synchronous XHR inside the loaded page and parses the returned episode list HTML
        void fetchEpisodes() {
            // Skipped once onBackPressed has released the view.
            if (webView != null) {
                App.pendingItems.clear();
                String url = "https://hdo.to/ajax/movie/episodes/" + movieId;
                // The XHR is synchronous (third open argument false), so the function can return
                // the response body as the script's result. evaluateJavascript passes that result
                // to the callback as a JSON-encoded string.
                String query =
                        "(function()\n" +
                                "{\n" +
                                "    var xhr = new XMLHttpRequest();\n" +
                                "    xhr.open('GET', '" + url + "', false);\n" +
                                "    xhr.setRequestHeader('accept','application/json, text/javascript, */*; q=0.01');" +
                                "    xhr.send(null);\n" +
                                "    return xhr.response;\n" +
                                "\n" +
                                "})();";
                webView.evaluateJavascript(query, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        // parseEpisodeList hides the loader when it reaches the end. A loader that
                        // is still visible here means parsing returned early, so the failure toast
                        // is shown.
                        parseEpisodeList((String) value);
                        if (loader.getVisibility() == View.VISIBLE) {
                            loader.setVisibility(View.GONE);
                            Toast.makeText(getBaseContext(), "Failed to load Episodes", Toast.LENGTH_LONG).show();
                        }
                    }

                    void parseEpisodeList(String value) {
                        // A result under 100 characters counts as a failure. A non-empty
                        // pendingItems means the list is already filled, and returning keeps
                        // entries from being added twice.
                        if (value == null || value.length() < 100 || App.pendingItems.size() > 0)
                            return;
                        String s;
                        try {
                            // Undoes the string escaping of the script result, then strips the
                            // surrounding quotes so the rest parses as a JSON object.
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

                        // If the "html" field is missing or not valid JSON, html stays null and
                        // parsing stops.
                        String html = null;
                        try {
                            JSONObject ob = new JSONObject(s);
                             html = ob.getString("html");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (html == null){
                            return;
                        }
                        Document doc = org.jsoup.Jsoup.parse(html);
                        Elements links = doc.getElementsByClass("ep-item");
                       if (links.size() == 0){
                            return;
                       }

                        ArrayList<ChannelGroup> eps = new ArrayList<>();
                        ArrayList<ChannelGroup> eps2 = new ArrayList<>();


                        // Each ep-item element carries data-server and data-id attributes and a
                        // sli-name child holding its label. Items without that child are skipped.
                        for (Element el : links) {
                            final ChannelGroup ep = new ChannelGroup();
                            Episode epi = new Episode();
                            String server_id = el.attr("data-server");
                            String data_id = el.attr("data-id");
                            Element elss = el.getElementsByClass("sli-name").first();
                            if (elss == null) {
                                continue;
                            }
                            final String lab = elss.text().trim();
                            ep.label = lab;
                            epi.title = lab;
                            epi.serverId = server_id;
                            epi.dataId = data_id;
                            ep.episode = epi;

                            // Each entry starts with one link built from its own server and data
                            // ids; merging below may add more.
                            Episode2 ll = new Episode2();
                            ll.serverId = server_id;
                            ll.dataId = data_id;

                            ep.links.add(ll);


                            eps.add(ep);

                        }

                        // Merge entries with the same episode, collecting their links
                        for (int i = 0; i < eps.size(); i++) {
                            // contains and indexOf use ChannelGroup.equals. Entries it counts as
                            // equal collapse into the first one seen, which gathers all their
                            // links.
                            if (!eps2.contains(eps.get(i))) {
                                eps2.add(eps.get(i));
                            } else {
                                eps2.get(eps2.indexOf(eps.get(i))).links.addAll(eps.get(i).links);
                            }
                        }

                        // The order comes from ChannelGroup's own comparison, not from the page
                        // order.
                        Collections.sort(eps2);
                        for (ChannelGroup m : eps2) {
                            App.pendingItems.add(m);
                            episodes.add(m.episode);
                        }

                        // A result with no labeled items still clears the loader and reports
                        // failure.
                        if (episodes.size() > 0) {
                            episodeAdapter.notifyDataSetChanged();
                            loader.setVisibility(View.GONE);
                        } else {
                            loader.setVisibility(View.GONE);
                            Toast.makeText(getBaseContext(), "Failed to load Episodes", Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        }
}
