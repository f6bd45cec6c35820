/*
 * Shows one season of a series. It loads the show page in an embedded Crosswalk web view and runs
 * a script that returns the page's server markup. parseServers turns that markup into ServerGroup
 * objects in the shared servers list and posts a RESULT_EVENT on the EventBus. onMessageEvent then
 * fills the spinner, and the spinner's selection copies that group's episodes into the list that
 * backs the episode adapter. A tapped row starts playback, and a long-pressed row opens episode
 * details. onSaveInstanceState writes every group's episodes to the bundle so that onCreate can
 * rebuild them without loading the page again.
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
import java.util.Collections;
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

public class SeriesActivityBundle extends AppCompatActivity{
    ImageView poster;
    ImageView poster2;
    ProgressBar loader;
    ListView listView;
    TextView lastEpisodeText;
    Toolbar toolbar;
    Movie movie;
    boolean isLoading = false;
    boolean isResumed = false;
    Spinner serversSpinner;
    /**
     * Backing list of episodesAdapter, holding the episodes of the group on screen; the spinner
     * listener clears and refills it, and the click handlers index it by row position.
     */
    ArrayList<Episode> episodes = new ArrayList<>();
    /**
     * Groups in spinner order, filled once per page by parseServers or rebuilt from the saved
     * bundle; an empty list is what lets the web view callbacks keep trying to extract servers.
     */
    List<ServerGroup> servers = new ArrayList<>();
    private ArrayAdapter<Episode> episodesAdapter;
    String pendingText = "";
    /**
     * Spinner position to select when results arrive; -1 means no item on the page was marked
     * active, and onMessageEvent then falls back to 0.
     */
    int selectedServerIndex = -1;
    LinearLayout episodesLayout;
    Button changeServerButton;
    private AdView adView;
    InterstitialAd interstitialAd;
    /**
     * True when this screen was opened from the all-servers search screen; the change-server
     * button then just finishes back to that screen instead of opening another one.
     */
    boolean fromAllServers = false;
    List<VideoSource> sources = new ArrayList<>();
    String currentUrl = "";
    /**
     * Requests a new interstitial unless data saver is on; called from onCreate when the
     * "change_player" preference is set, and again from onAdClosed so the next one is loading once
     * one is dismissed.
     */
    private void loadInterstitialAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }
    XWalkView webView;
    /**
     * Wires views, listeners and ads, then either scrapes the page or restores groups from the
     * bundle. EventBus registration and the creation of episodesAdapter both come before the
     * restore branch posts SUCCESS, because onMessageEvent uses the adapter and needs the
     * subscriber registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_cafe);
        // Only a fresh start clears App.fetchedEpisodes, so a rotation keeps what was already
        // fetched; any exception here is printed and ignored.
        if(savedInstanceState == null){
            try {
                App.getInstance();
                App.fetchedEpisodes.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }}
        episodesLayout = (LinearLayout)findViewById(R.id.linear_layout_episodes);
        changeServerButton = (Button)findViewById(R.id.change_server_button_new);
        // Tapping the episodes area opens the server spinner's dropdown, as if the spinner itself
        // were tapped.
        episodesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serversSpinner.performClick();
            }
        });
        lastEpisodeText = (TextView)findViewById(R.id.last_episode_text);
        // The caller must supply a Movie under the "movie" extra; every later step reads it
        // without a null check.
        movie = (Movie) getIntent().getSerializableExtra("movie");

        // The title search runs only on a fresh start, not when the activity is recreated after a
        // configuration change.
        if(savedInstanceState == null)
        App.searchShowByTitle(movie);
        // Reads the last watched title stored under the movie URL plus "episode" by the item click
        // handler; an empty value means nothing is recorded, and the label keeps its layout text.
        if(!App.getInstance().prefs.getString(movie.getUrl() + "episode", "").equals(""))lastEpisodeText.setText("Last episode you've watched: " + App.getInstance().prefs.getString(movie.getUrl() + "episode", ""));
        fromAllServers = getIntent().getBooleanExtra("is_from_all_server_activity", false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(movie.getTitle() + " - Season " +movie.season);
            // In landscape the action bar is hidden to leave more room, though the title is still
            // set on it.
            if(getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE){
                getSupportActionBar().hide();
            }
        }
        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(fromAllServers)finish();
               else {
                   Intent i = new Intent(SeriesActivityBundle.this, SearchResultsAllServersSeries.class);
                   i.putExtra("img_url", movie.getImageUrl());
                   i.putExtra("server", movie.getServer());
                   i.putExtra("query", movie.getTitle());
                   i.putExtra("season", movie.season);
                   startActivity(i);
               }
            }
        });
        EventBus.getDefault().register(this);
        loader = (ProgressBar) findViewById(R.id.loader);
        poster = (ImageView) findViewById(R.id.poster);
        poster2 = (ImageView)findViewById(R.id.poster2);
        webView = (XWalkView)findViewById(R.id.webview);
        serversSpinner = (Spinner)findViewById(R.id.spinner_servers);
        // The banner and interstitial SDK calls are skipped entirely in data-saver mode.
        if(!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }
        // Each poster load has its own try, so an OutOfMemoryError on the first image does not
        // skip the second.
        try {
            Picasso.with(this).load(movie.getImageUrl()).fit().centerCrop().into(poster);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        try {
           Picasso.with(this).load(movie.getImageUrl()).fit().centerCrop().into(poster2);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        // Position indexes servers directly, because onMessageEvent builds the spinner items in
        // the same order; clearing first ensures rows from the previous group never mix with the
        // new one.
        serversSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                episodes.clear();
                episodesAdapter.notifyDataSetChanged();
                episodes.addAll(servers.get(position).episodes);
                episodesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        listView = (ListView) findViewById(R.id.listview);
        // Long press opens episode details with a one-based episode number taken from the row, so
        // the third row sends "3" along with the season, poster and IMDb id.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String season = movie.season;
                String episode_num = (position+1) + "";
                String posterUrl = movie.getImageUrl();
                Intent i = new Intent(SeriesActivityBundle.this, EpisodeDetailActivity.class);
                i.putExtra("season", season);
                i.putExtra("episode_number", episode_num);
                i.putExtra("poster", posterUrl);
                i.putExtra("imdb", movie.imdbId);
                startActivity(i);
                return true;
            }
        });
        // Tap records history, starts playback and a subtitle search, then opens the series player
        // with every group's episode list so the player can switch sources itself.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // A history write failure is only printed, so playback still starts.
                try {
                    App.getInstance().dbHelper.addToHistory(movie);
                }catch (Exception e){
                    e.printStackTrace();
                }
                int pp = position+1;
                App.getInstance().playMovie(movie, "" + pp);
                // Subtitles are searched only when the "captions" preference is on (default true)
                // and the movie is a series; an IMDb id longer than 3 characters is preferred,
                // else the movie id is used.
                if(App.getInstance().prefs.getBoolean("captions", true)) {
                    if (movie.isSeries()) {
                        if(movie.getImdbId() != null && movie.getImdbId().length() > 3) {
                            App.getInstance().searchSubtitles(movie.getImdbId(),  movie.getSeason(), (position + 1) + "", movie.getTitle());

                        }
                        else
                            App.getInstance().searchSubtitles(movie.getId(), movie.getSeason(), (position + 1) + "", movie.getTitle());
                    }
                }
                Intent i = new Intent(SeriesActivityBundle.this, PlayerActivityBundleSeries.class);
                i.putExtra("url", episodes.get(position).url);
                i.putExtra("img_url", movie.getImageUrl());
                i.putExtra("movie", movie);
                // If the first row's title contains "00", numbering is zero-based: row position 2
                // sends episode 2 instead of 3.
                if(episodes.get(0).title.contains("00")){
                    i.putExtra("episode_number", position);
                }else{
                    i.putExtra("episode_number", position+1);
                }

                // Each group goes under "server0" to "serverN-1", and servers_size tells the
                // player how many keys to read.
                for(int j =0;j<servers.size(); j++) {
                    i.putParcelableArrayListExtra("server" + j, servers.get(j).episodes);
                }
                i.putExtra("servers_size", servers.size());
                i.putExtra("server_default_index", selectedServerIndex);
                i.putExtra("episode_index", position);
                i.putExtra("title", movie.getTitle() + " - " +episodes.get(position).title);

                i.putExtra("episode", episodes.get(position).title);
                i.putExtra("title_simple", movie.getTitle());
                startActivity(i);
                // Saved after the player starts; onCreate reads this key back to show the last
                // watched episode.
                App.getInstance().prefs.edit().putString(movie.getUrl() +"episode", episodes.get(position).title).apply();
            }
        });
        // The adapter wraps the episodes list itself, so changes made to that list appear after
        // notifyDataSetChanged; each row's text comes from Episode.toString.
        episodesAdapter = new ArrayAdapter<Episode>(this, R.layout.simplerow,R.id.rowTextView, episodes);
        listView.setAdapter(episodesAdapter);
        listView.requestFocus();

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        // Reloading on close keeps an ad ready for the next showing in onResume.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
               loadInterstitialAd();
            }
        });
        // The interstitial is preloaded only when the "change_player" preference is set, so
        // onResume has nothing to show otherwise.
        if(!App.dataSaverEnabled && App.getInstance().prefs.getBoolean("change_player", false))
            loadInterstitialAd();


        adView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        if(!App.dataSaverEnabled)
            adView.loadAd(adRequest);

        // A fresh start, or a restore with no saved groups, scrapes the page. Otherwise a restore
        // rebuilds groups from the bundle keys written
        // in onSaveInstanceState ("server_size", "server0".."serverN-1").
        if(savedInstanceState == null || savedInstanceState.getInt("server_size") <= 0) {
            loadWebPage(movie.getUrl());
        }else{

            // Restored groups are named "SERVER i [n]", unlike the scraped "SOURCE" names: the
            // second group with 12 episodes becomes "SERVER 2 [12]".
            int serverCount = savedInstanceState.getInt("server_size");
            loader.setVisibility(View.GONE);

            for(int i=0;i<serverCount; i++){
                ArrayList<Episode> eps =  savedInstanceState.getParcelableArrayList("server" + i);
                ServerGroup s = new ServerGroup();
                s.name = "SERVER " + (i + 1) + " [" + eps.size() + "]";
                s.episodes = eps;

                servers.add(s);
                if(i==0)episodes.addAll(eps);

            }
            // Index 0 makes the SUCCESS handler select the first group, which matches the first
            // group's episodes already added to the list.
            selectedServerIndex = 0;
              EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
        }
    }

    /**
     * JavaScript and DOM storage are enabled because extraction runs a script in the page, while
     * access from file URLs stays off. Each call installs a new resource client, whose callbacks
     * do nothing once servers is non-empty.
     */
    void loadWebPage(String url){
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new ServerListResourceClient(webView));
        sources.clear();

        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from a child activity hides the loader, whatever the result was.
        if(loader!=null)loader.setVisibility(View.GONE);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both callbacks run the same extraction script. Whichever result comes back first fills
     * servers, and the servers.size() checks make the later call a no-op. A finished load without
     * server markup posts ERROR.
     */
    class ServerListResourceClient extends XWalkResourceClient {
        boolean loaded = false;
        public ServerListResourceClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);

        }

        /**
         * Runs for each frame whose document finishes loading. The script joins the outerHTML of
         * every "server-list-item" element and then of the "servers-list" element into one string.
         */
        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            super.onDocumentLoadedInFrame(view, frameId);
            if(servers.size()<=0 && SeriesActivityBundle.this.webView != null){
                String script = "(function()\n" +
                        "{\n" +
                        "    var val = '';\n" +
                        "  var x = document.getElementsByClassName('server-list-item');\n" +
                        "  for(var i=0; i<x.length; i++)\n" +
                        "    {\n" +
                        "      val = val + x[i].outerHTML;\n" +
                        "    }\n" +
                        "var y = document.getElementById('servers-list');\n" +
                        "if(y != null)val = val + y.outerHTML;" +
                        "    return val;\n" +
                        "\n" +
                        "})()";
                // The evaluateJavascript result arrives as an escaped string literal, which is why
                // it is unescaped before parsing.
                SeriesActivityBundle.this.webView.evaluateJavascript(script, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        handleHtml((String)o);
                    }

                    public void handleHtml(String value)
                    {
                        // Results under 100 characters are ignored here without error; only the
                        // onLoadFinished copy turns an empty result into ERROR.
                        if(value != null && value.length()>=100 && SeriesActivityBundle.this.servers.size()<=0) {
                            // unescape the returned script string
                            String html;
                            try {
                                html = StringEscapeUtils.unescapeJava(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            parseServers(html);

                        }
                    }

                });
            }
        }

        /**
         * Runs the same extraction when the whole load finishes. Unlike the frame callback, it
         * posts ERROR when no servers have been found by then.
         */
        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            if(servers.size()<=0 && SeriesActivityBundle.this.webView != null){
                String script = "(function()\n" +
                        "{\n" +
                        "    var val = '';\n" +
                        "  var x = document.getElementsByClassName('server-list-item');\n" +
                        "  for(var i=0; i<x.length; i++)\n" +
                        "    {\n" +
                        "      val = val + x[i].outerHTML;\n" +
                        "    }\n" +
                        "var y = document.getElementById('servers-list');\n" +
                        "if(y != null)val = val + y.outerHTML;" +
                        "    return val;\n" +
                        "\n" +
                        "})()";
                SeriesActivityBundle.this.webView.evaluateJavascript(script, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        handleHtml((String)o);
                    }

                    public void handleHtml(String value)
                    {
                        if(value != null && value.length()>=100 && SeriesActivityBundle.this.servers.size()<=0) {
                            // unescape the returned script string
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
                        else if (SeriesActivityBundle.this.servers.size() <= 0) {
                            EventBus.getDefault().post(RESULT_EVENT.ERROR);
                        }
                    }

                });
            }
        }


    }

    /**
     * Turns the markup into groups. Each li in a group becomes an Episode whose url is its
     * data-id, whose serverId is its data-server and whose title is its link's title. Episode-zero
     * and special entries are dropped, and each list is reversed so the page's last item comes
     * first. Groups left with no episodes are skipped and do not use up a source number. The
     * method ends by posting SUCCESS or ERROR.
     */
    void parseServers(String html){
        // Both web view callbacks can reach this method, so whichever arrives second returns here
        // without adding a duplicate set of groups.
        if(servers.size()>0)return;
        //parsing episodes
        int sourceCount = 0;
        Document doc = null;
        try {
            doc = Jsoup.parse(html);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Elements groups = doc.getElementsByClass("server-list-item");

        //get sources
        Element serverList = doc.getElementById("servers-list");

        ArrayList<String> labels = new ArrayList<>();
        // The page script sends the list only when the page has one.
        Elements listItems = serverList == null ? new Elements() : serverList.select("li");
        for (Element listItem : listItems
                ) {
            labels.add(listItem.attr("data-id"));
        }
        int groupCounter = -1;
        for (Element group : groups
                ) {
            groupCounter++;
            ServerGroup serverGroup = new ServerGroup();
            Elements items = group.select("li");

            // A group with no li elements is skipped before any episode work is done.
            if(items.size()<1)continue;

            for (Element item : items
                    ) {
                // Each item has its own try, so an item with no link fails on its own and the
                // other items in the group are still read.
                try {
                    Element link = item.select("a").first();
                    String dataId = item.attr("data-id");

                    String dataServer = item.attr("data-server");
                    String title = link.attr("title");

                    // sourceCount counts the groups kept so far, so an active item in the third
                    // kept group sets index 2, which is that group's spinner position.
                    if (item.attr("class").contains("active")) {
                        selectedServerIndex = sourceCount;
                    }
                    String episodeName = title;
                    Episode e = new Episode();
                    if (dataServer == null) dataServer = "14";
                    e.serverId = dataServer;
                    e.title = episodeName;
                    e.url = dataId;
                    // Titles such as "Episode 0: Pilot" or "Episode Special" are left out, while
                    // "Episode 1: Pilot" is kept.
                    if (!e.title.contains("Episode 00:") && !e.title.contains("Episode 0:") && !e.title.contains("Episode 0 ") && !e.title.contains("Episode Special")  && !e.title.contains("Episode 00 ")) {
                        serverGroup.episodes.add(e);
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
            //reverse episodes
            Collections.reverse(serverGroup.episodes);
            if(serverGroup.episodes.size()>0){
                sourceCount ++;
                // The second kept group with 10 episodes is named "SOURCE 2  [ 10 episodes ]".
                serverGroup.name = "SOURCE " + sourceCount  +"  [ "+ serverGroup.episodes.size()  + " episodes ]";
                servers.add(serverGroup);
            }
        }
        // Exactly one event is posted per parse, so the screen either fills the spinner or shows
        // the not-available message.
        if(servers.size()>0)EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
        else EventBus.getDefault().post(RESULT_EVENT.ERROR);

    }

    // Called when a RESULT_EVENT is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_EVENT event) {
        // SUCCESS builds the spinner from the group names in servers order and selects the active
        // group, or group 0. Setting the selection fires the spinner listener, which fills the
        // episode list. The other events hide the loader, show a message, or load a resource URL
        // into the web view.
        if(event == RESULT_EVENT.SUCCESS){
            String[] items = new String[servers.size()];
            for(int i=0;i<servers.size();i++){
                items[i] = servers.get(i).name;
            }
            //events populate spinner;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
            serversSpinner.setAdapter(adapter);
            if(selectedServerIndex!=-1) {
                serversSpinner.setSelection(selectedServerIndex);
            }else serversSpinner.setSelection(0);
            episodesAdapter.notifyDataSetChanged();
            episodesLayout.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
        }else{
            if(event == RESULT_EVENT.ERROR){
                loader.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_serie_cafe), getString(R.string.show_not_avail_change_server), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
            else if(event == RESULT_EVENT.EPISODE_READY){
                loader.setVisibility(View.GONE);
            }
            else if(event == RESULT_EVENT.EPISODE_FAILED){
                loader.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_serie_cafe), getString(R.string.episode_not_avail_change_server_mess), Snackbar.LENGTH_LONG);
                snackbar.show();
            }else if(event== RESULT_EVENT.LOAD_FOO_LINK){
                webView.loadUrl(getString(R.string.foo_lnk));
            }

        }
    }
    /**
     * Always reports the item as handled; only the home button does anything, finishing the
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:

        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_series, menu);
        try {
            // A Cast setup failure is printed and ignored, so the menu is still shown.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Outcomes posted on the EventBus and handled in onMessageEvent: SUCCESS fills the spinner,
     * ERROR and EPISODE_FAILED show a message, EPISODE_READY only hides the loader, and
     * LOAD_FOO_LINK loads a URL into the web view.
     */
    public enum RESULT_EVENT {
        SUCCESS, ERROR, EPISODE_READY, EPISODE_FAILED, LOAD_FOO_LINK
    }

    @Override
    public void onBackPressed() {
        try {
            if(webView != null){
                // Clears the cache and destroys the view before dropping the reference, so no pending
                // callback reaches a view that is going away.
                webView.clearCache(true);
                webView.onDestroy();
                webView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            // The reference is dropped even when teardown throws, so the resource client's webView
            // null checks skip any later extraction.
            webView = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; without it the bus would keep a reference to
        // the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown only when App.externalPlayerOpened is set and an ad has loaded. Clearing the flag limits it to one
        // showing per request.
        if(App.externalPlayerOpened && interstitialAd.isLoaded() && !App.dataSaverEnabled) {
            interstitialAd.show();
            App.externalPlayerOpened = false;
        }
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        // Coming back up from a child screen hides the loader.
        if(loader != null)loader.setVisibility(View.GONE);
        return super.onNavigateUpFromChild(child);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the group count and each group's episodes under "server0", "server1" and so on.
        // With zero groups the count is 0, so the next onCreate scrapes the page again.
        super.onSaveInstanceState(outState);
        outState.putInt("server_size", servers.size());
        for(int i=0;i<servers.size(); i++){
            outState.putParcelableArrayList("server" + i, servers.get(i).episodes);
        }
    }

}
