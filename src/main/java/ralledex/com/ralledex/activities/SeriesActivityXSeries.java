/*
 * Shows the episode list for one season of the show passed in as a Movie, scraped from a page
 * loaded in an XWalkView. On a fresh start, loadSeriesPage loads the show URL. PageLoadClient then
 * reads the page HTML through JavaScript, and parseEpisodes turns the episode links into one
 * ServerGroup. onMessageEvent handles the SUCCESS or ERROR event on the main thread: it fills the
 * server spinner and hides the loader, and choosing a spinner entry copies that group's episodes
 * into the list. Tapping an episode opens PlayerActivityXSeries with every group's episodes. The
 * groups are saved to the instance state bundle, so a recreated activity rebuilds them without
 * loading the page again.
 */
package ralledex.com.ralledex.activities;

import android.app.Activity;
import android.content.Intent;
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
import ralledex.com.ralledex.models.ServerGroup;
import ralledex.com.ralledex.models.VideoSource;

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

public class SeriesActivityXSeries extends AppCompatActivity {
    /**
     * Read from the "movie" extra. Its URL is also the prefix of the preference key that stores
     * the last watched episode.
     */
    Movie movie;
    Spinner serversSpinner;
    XWalkView webView;
    ProgressBar loader;
    private ArrayAdapter<Episode> episodeAdapter;
    Toolbar toolbar;
    ImageView poster, poster2;
    Button changeServerButton;
    LinearLayout episodesLayout;
    /**
     * Backing list of episodeAdapter. It holds only the episodes of the group currently selected
     * in the spinner.
     */
    ArrayList<Episode> episodes=new ArrayList<>();
    ListView listView;
    /**
     * Scraped episode groups. Once this list is non-empty, the page callbacks and parseEpisodes
     * stop parsing, so only the first successful parse counts.
     */
    List<ServerGroup> servers=new ArrayList<>();
    InterstitialAd interstitialAd;
    String pendingUrl="";
    /**
     * Spinner position chosen on SUCCESS, where -1 falls back to 0. A restore from the bundle sets
     * it to 0.
     */
    int serverDefaultIndex=-1;
    TextView lastEpisodeText;
    /**
     * When true, the change-server button just closes this screen instead of opening a new search.
     */
    boolean launchedFromSearch=false;
    List<VideoSource> videoSources=new ArrayList<>();
    String pendingTitle="";
    private AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_cafe);
        // Tapping the episodes header opens the server spinner's dropdown.
        episodesLayout=(LinearLayout)findViewById(R.id.linear_layout_episodes);
        episodesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serversSpinner.performClick();
            }
        });
        // Only a fresh launch clears the app-wide fetched episodes, and any exception there is
        // only logged.
        if(savedInstanceState==null) {
            try{
                App.getInstance().fetchedEpisodes.clear();
            }
            catch (Exception e){e.printStackTrace();}
        }
        changeServerButton=(Button)findViewById(R.id.change_server_button_new);
        lastEpisodeText=(TextView)findViewById(R.id.last_episode_text);
        // The "movie" extra must be present, because the lines below dereference it at once.
        movie=(Movie) getIntent().getSerializableExtra("movie");
        if(savedInstanceState==null)App.searchShowByTitle(movie);
        // The key is the show URL followed by "episode", and its value is the title of the last
        // tapped episode, which the item click handler saves.
        if (!App.getInstance().prefs.getString(movie.getUrl() + "episode","").equals("")){
            lastEpisodeText.setText("Last episode you've watched: "+App.getInstance().prefs.getString(movie.getUrl() + "episode",""));
        }
        toolbar  = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(movie.getTitle()+" - Season "+movie.season);
            // A value of 2 is Configuration.ORIENTATION_LANDSCAPE, so the action bar is hidden in
            // landscape.
            if(getResources().getConfiguration().orientation ==2){
                getSupportActionBar().hide();
            }
        }
        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(launchedFromSearch){
                    finish();
                }
                else{
                    Intent i=new Intent(SeriesActivityXSeries.this, SearchResultsAllServersSeries.class);
                    i.putExtra("img_url",movie.getImageUrl());
                    i.putExtra("server",movie.getServer());
                    i.putExtra("query",movie.getTitle());
                    i.putExtra("season",movie.season);
                    startActivity(i);
                }
            }
        });
        if(!App.dataSaverEnabled){
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView=(BannerView)findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }
        // Registration happens before the restore branch posts SUCCESS at the end of onCreate, so
        // that event reaches onMessageEvent.
        EventBus.getDefault().register(this);
        loader=(ProgressBar)findViewById(R.id.loader);
        poster=(ImageView)findViewById(R.id.poster);
        poster2=(ImageView)findViewById(R.id.poster2);
        webView=(XWalkView)findViewById(R.id.webview);
        serversSpinner=(Spinner) findViewById(R.id.spinner_servers);
        // Both posters get the same image. An OutOfMemoryError while loading is caught, so the
        // screen still opens.
        try{
            Picasso.with(this)
                    .load(movie.getImageUrl())
                    .fit()
                    .centerCrop()
                    .into(poster);
        }
        catch (OutOfMemoryError e){e.printStackTrace();}
        try{
            Picasso.with(this)
                    .load(movie.getImageUrl())
                    .fit()
                    .centerCrop()
                    .into(poster2);
        }
        catch (OutOfMemoryError e){e.printStackTrace();}
        // The spinner's labels are built from servers in the same order, so position indexes
        // servers directly. The list is emptied and refilled with that group's episodes.
        serversSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                episodes.clear();
                episodeAdapter.notifyDataSetChanged();
                episodes.addAll(servers.get(position).episodes);
                episodeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        listView=(ListView) findViewById(R.id.listview);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The episode number sent here is the 1-based list position, for example position
                // 0 gives "1", whatever the episode's title is.
                String s=movie.season;
                String episode_num=""+(position+1);
                String poster=movie.getImageUrl();
                Intent i=new Intent(SeriesActivityXSeries.this, EpisodeDetailActivity.class);
                i.putExtra("season",s);
                i.putExtra("episode_number",episode_num);
                i.putExtra("poster",poster);
                i.putExtra("imdb",movie.imdbId);
                startActivity(i);
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A failure to write history is logged and does not stop playback.
                try{App.getInstance().dbHelper.addToHistory(movie);}catch (Exception e){e.printStackTrace();}
                int pp=position+1;
                App.getInstance().playMovie(movie,""+pp);
                // Captions default to on. The IMDb id is used when it is longer than 3 characters,
                // otherwise the show's own id.
                if (App.getInstance().prefs.getBoolean("captions", true) && movie.isSeries()) {
                    if(movie.getImdbId()!=null &&movie.getImdbId().length()>3){
                        App.getInstance().searchSubtitles(movie.getImdbId(), movie.getSeason(), "" + (position + 1), movie.getTitle());
                    }
                    else{
                        App.getInstance().searchSubtitles(movie.getId(), movie.getSeason(), "" + (position + 1), movie.getTitle());
                    }
                }
                Intent i=new Intent(SeriesActivityXSeries.this, PlayerActivityXSeries.class);
                i.putExtra("url",episodes.get(position).url);
                i.putExtra("img_url",movie.getImageUrl());
                i.putExtra("movie",movie);
                // If the first title contains "00", the list is taken to start at episode zero, so
                // position 3 is sent as episode 3 rather than 4. The list cannot be empty here,
                // because the click came from one of its rows.
                if(episodes.get(0).title.contains("00")){
                    i.putExtra("episode_number",position);
                }
                else{
                    i.putExtra("episode_number",position+1);
                }
                // Each group goes under "server0", "server1" and so on, with the count under
                // "servers_size". This is the same key layout that onSaveInstanceState writes.
                for(int j=0;j<servers.size();j++){
                    i.putParcelableArrayListExtra("server"+j,servers.get(j).episodes);
                }
                i.putExtra("servers_size",servers.size());
                i.putExtra("server_default_index",serverDefaultIndex);
                i.putExtra("episode_index",position);
                i.putExtra("title",movie.getTitle()+" - "+episodes.get(position).title);
                i.putExtra("episode",episodes.get(position).title);
                i.putExtra("title_simple",movie.getTitle());
                startActivity(i);
                // Saved after the player starts, and shown as the last watched episode the next
                // time this screen opens.
                App.getInstance().prefs.edit().putString(movie.getUrl() + "episode", episodes.get(position).title).apply();
            }
        });
        // The adapter wraps the episodes list itself, so changing that list and calling
        // notifyDataSetChanged refreshes the rows. Each row shows Episode.toString().
        episodeAdapter=new ArrayAdapter<Episode>(SeriesActivityXSeries.this,
                R.layout.simplerow, R.id.rowTextView, episodes);
        listView.setAdapter(episodeAdapter);
        listView.requestFocus();
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        if(!App.dataSaverEnabled){
            adView.loadAd(adRequest);
        }
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        // Closing an interstitial requests a new one, so another is ready for the next onResume.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                showInterstitialAd();
            }
        });
        // Only with the "change_player" preference on is an interstitial requested at startup.
        if(!App.dataSaverEnabled) {
            if (App.getInstance().prefs.getBoolean("change_player", false)) {
                showInterstitialAd();
            }
        }
        // A fresh start scrapes the page. A recreation instead rebuilds the groups from the bundle
        // keys written by onSaveInstanceState.
        if(savedInstanceState==null){
            loadSeriesPage(movie.getUrl());
        }
        else{
            int i=savedInstanceState.getInt("server_size");
            loader.setVisibility(View.GONE);
            for(int j=0;j<i;j++){
                // Every key from "server0" up to the saved count must exist, which
                // onSaveInstanceState ensures.
                ArrayList<Episode> eps=savedInstanceState.getParcelableArrayList("server"+j);
                ServerGroup s=new ServerGroup();
                // Names are rebuilt here because they are not saved; for example, a restored first
                // group of 12 episodes becomes "SERVER 1 [12]".
                s.name = "SERVER " + (j + 1) + " [" + eps.size() + "]";
                s.episodes = eps;
                servers.add(s);
                if(j==0){
                    episodes.addAll(eps);
                }
            }
            // After a restore, the first group is always the one selected.
            serverDefaultIndex = 0;
            EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
        }
    }

    /**
     * This only requests an ad. onResume is what displays it, once it has loaded.
     */
    private void showInterstitialAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }
    /**
     * Turns on JavaScript and DOM storage and turns off file-URL access. The resource client is
     * attached before loadUrl so that it receives this load's callbacks.
     */
    void loadSeriesPage(String url){
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new PageLoadClient(webView));
        videoSources.clear();
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(loader!=null){
            loader.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both hooks read the page HTML. Whichever one first produces usable HTML fills servers, and
     * the size checks turn the other into a no-op.
     */
    class PageLoadClient extends XWalkResourceClient {
        boolean isLoaded=false;
        public PageLoadClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            super.onDocumentLoadedInFrame(view, frameId);
            // The script result comes back as an escaped string literal, so unescapeJava restores
            // the real characters before Jsoup parses it.
            if(servers.size()<=0 && webView!=null) {
                webView.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        handleValue((String) o);
                    }

                    public void handleValue(String value) {
                        // Null results, results under 20 characters and the browser-check page are
                        // skipped, so parsing waits for a later callback.
                        if (value != null && !value.contains("Checking your browser before accessing") && value.length() >= 20) {
                            // Checked again because the callback runs later, and the other hook
                            // may already have filled servers.
                            if(servers.size()<=0){
                                String html;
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
            }
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            if(servers.size()<=0) {
                // Pages whose URL contains "foo" are skipped. This hook reads innerHTML and needs
                // at least 100 characters.
                if(webView!=null && !webView.getUrl().contains("foo")) {
                    webView.evaluateJavascript("(function(){var el = document.documentElement; var xml = el.innerHTML; return xml;})()", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            handleValue((String) o);
                        }

                        public void handleValue(String value) {
                            if (value != null && value.length() >= 100) {
                                if(servers.size()<=0) {
                                    String html;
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
                }
            }
        }
    }

    /**
     * Reads only the first element with class "ep_link full". Each anchor in it becomes an
     * Episode: the title is the link text, the url is the href, and the serverId is the text after
     * the last "=". For example, "p?a=1&s=x9" gives "x9", and an href with no "=" gives the whole
     * href.
     */
    void parseEpisodes(String html){
        if(servers.size()>0){
            return;
        }
        int ser_count=0;
        Document doc=null;
        try{
            doc= Jsoup.parse(html);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If no element matches, no event is posted, so the loader stays visible until a later
        // callback parses successfully.
        Elements els= doc.getElementsByClass("ep_link full");
        if(els.size()>=1){
            ServerGroup serverFFHQ = new ServerGroup();
            for (Element el:els.get(0).select("A")){
                String label = el.text().trim();
                String uu = el.attr("href");
                Episode e=new Episode();
                String[] dd=uu.split("=");
                String data_server=dd[dd.length-1].trim();
                e.serverId=data_server;
                e.title = label;
                e.url = uu;
                serverFFHQ.episodes.add(e);
            }
            // ser_count only reaches 1 here, so the name is "SOURCE 1  [ n episodes ]".
            if (serverFFHQ.episodes.size() > 0) {
                ser_count++;
                serverFFHQ.name = "SOURCE " + ser_count + "  [ " + serverFFHQ.episodes.size() + " episodes ]";
                servers.add(serverFFHQ);
                // After a successful parse, the view moves on to foo_lnk. onMessageEvent loads
                // that link again on SUCCESS.
                if(webView!=null)
                    webView.loadUrl(getString(R.string.foo_lnk));
            }
            // ERROR is posted only when the element was found but contained no links.
            if (servers.size() > 0) {
                EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
            } else {
                EventBus.getDefault().post(RESULT_EVENT.ERROR);
            }
        }
    }
    /**
     * Events passed over EventBus to onMessageEvent. This class itself posts only SUCCESS and
     * ERROR.
     */
    public enum RESULT_EVENT{
        SUCCESS,
        ERROR,
        EPISODE_READY,
        EPISODE_FAILED,
        LOAD_FOO_LINK
    }
    /**
     * ThreadMode.MAIN delivers the event on the UI thread whatever thread posted it, so views can
     * be updated here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_EVENT event){
        if(event==RESULT_EVENT.SUCCESS){

            String[] items=new String[servers.size()];
            for (int i=0;i<servers.size();i++){
                items[i]=servers.get(i).name;
            }
            ArrayAdapter<String> adapter=new ArrayAdapter<String>(SeriesActivityXSeries.this,android.R.layout.simple_spinner_dropdown_item,items);
            serversSpinner.setAdapter(adapter);
            // Setting the selection fires the spinner listener, which fills the episode list from
            // that group.
            if(serverDefaultIndex!=-1){
                serversSpinner.setSelection(serverDefaultIndex);
            }
            else{
                serversSpinner.setSelection(0);
            }
            episodeAdapter.notifyDataSetChanged();
            episodesLayout.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            if(webView!=null)
                webView.loadUrl(getString(R.string.foo_lnk));
        }
        else if(event==RESULT_EVENT.ERROR){
            loader.setVisibility(View.GONE);
            Snackbar snackbar =Snackbar.make(findViewById(R.id.activity_serie_cafe), getString(R.string.show_not_avail_change_server) , Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        else if(event==RESULT_EVENT.EPISODE_READY){
            loader.setVisibility(View.GONE);
        }
        else if(event==RESULT_EVENT.EPISODE_FAILED){
            loader.setVisibility(View.GONE);
            Snackbar snackbar =Snackbar.make(findViewById(R.id.activity_serie_cafe), getString(R.string.episode_not_avail_change_server_mess) , Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        else if(event==RESULT_EVENT.LOAD_FOO_LINK){
            webView.loadUrl(getString(R.string.foo_lnk));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, and every item is reported as handled.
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
        // A failure to set up the Cast button is logged, and the menu still shows.
        try{
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        // Clears the cache and pauses timers, then nulls webView so the null checks in the
        // callbacks skip it. A failure still nulls it.
        try{
            if(webView!=null){
                webView.clearCache(true);
                webView.pauseTimers();
                webView=null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            webView=null;
        }
        super.onBackPressed();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Shows the preloaded interstitial after returning from an external player, and clears the
        // flag only when the ad is actually shown.
        if (App.externalPlayerOpened && interstitialAd.isLoaded()) {
            if(!App.dataSaverEnabled) {
                interstitialAd.show();
                App.externalPlayerOpened = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the EventBus registration in onCreate.
        EventBus.getDefault().unregister(this);
        App.releaseWebView(this);
        webView = null;
        super.onDestroy();
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        if(loader!=null){
            loader.setVisibility(View.GONE);
        }
        return super.onNavigateUpFromChild(child);
    }

    /**
     * Writes the group count under "server_size" and each group's episodes under "server0",
     * "server1" and so on. Names are not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("server_size",servers.size());
        for(int j=0;j<servers.size();j++){
            outState.putParcelableArrayList("server"+j,servers.get(j).episodes);
        }
    }
}
