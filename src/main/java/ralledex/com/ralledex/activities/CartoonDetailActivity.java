/*
 * Shows the details of a cartoon passed in the intent extra "cartoon" and turns its web page into
 * a list of playable episodes. loadPage opens the cartoon URL in an XWalkView, and
 * DetailResourceClient reads the rendered HTML through JavaScript and hands it to parseServers.
 * parseServers builds ServerGroup entries and posts RESULT_EVENT.SUCCESS on EventBus, and
 * onMessageEvent then fills the server spinner and the episode grid. The shared servers list
 * doubles as a guard: once it holds an entry, no later page callback parses again until loadPage
 * clears it. Tapping an episode opens the player and records the last watched title, and favorites
 * and the watch list go through App's dbHelper.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.tuyenmonkey.mkloader.MKLoader;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Cartoon;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.ServerGroup;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

public class CartoonDetailActivity extends AppCompatActivity {
    ImageView poster , posterLarge;
    TextView plot , rating , date , genres , title , status , lastEpisodeText;
    XWalkView webView;
    Toolbar toolbar;

    /**
     * Parsed sources for the current page; filled only by parseServers and cleared by loadPage,
     * and its size decides whether page callbacks still parse.
     */
    ArrayList<ServerGroup> servers = new ArrayList<>();
    /**
     * Backing list of episodeAdapter, holding the episodes of the selected server; the grid click
     * handler indexes it by position.
     */
    ArrayList<Episode> episodes = new ArrayList<>();
    GridView episodeGrid;
    LinearLayout episodesLayout;
    Spinner serverSpinner;
    private ArrayAdapter<Episode> episodeAdapter;
    Button favoriteButton;
    MKLoader loader;
    /**
     * Taken from the launching intent in onCreate and assumed non-null there, since its fields are
     * read at once.
     */
    Cartoon cartoon;

    private AdView adView;
    /**
     * Set by onCreateOptionsMenu, so it stays null until the menu exists; code that runs earlier
     * must check it.
     */
    Menu optionsMenu;

    /**
     * With its initial value -1, onMessageEvent falls back to selecting the first server.
     */
    int selectedServerIndex=-1;
    /**
     * Events this activity receives on the main thread through onMessageEvent; within this class
     * only SUCCESS is posted, by parseServers.
     */
    public enum RESULT_EVENT {
        SUCCESS,
        ERROR,
        EPISODE_READY,
        EPISODE_FAILED ,
        LOAD_FOO_LINK
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_detail);
        // Registration must come before loadPage, or a SUCCESS posted from a page callback would
        // find no subscriber; onDestroy undoes it.
        EventBus.getDefault().register(this);
        MobileAds.initialize(this, this.getResources().getString(R.string.admob_app_id));

        this.adView = (AdView) findViewById(R.id.ad_view);
        posterLarge = (ImageView)findViewById(R.id.poster2);
        episodesLayout = (LinearLayout)findViewById(R.id.linear_layout_episodes);
        loader = (MKLoader) findViewById(R.id.loader);
         serverSpinner = (Spinner)findViewById(R.id.spinner_servers);
         webView = (XWalkView)findViewById(R.id.webview);

        favoriteButton = (Button)findViewById(R.id.add_favorites);

        episodeGrid = (GridView)findViewById(R.id.listview);
        poster = (ImageView)findViewById(R.id.poster);
        plot = (TextView)findViewById(R.id.plot);
        rating =(TextView)findViewById(R.id.rating);
        date =(TextView)findViewById(R.id.date);
        status = (TextView)findViewById(R.id.status);
        genres = (TextView)findViewById(R.id.genres);
        title = (TextView)findViewById(R.id.title);
        lastEpisodeText = (TextView)findViewById(R.id.last_episode_text);
        cartoon = (Cartoon) getIntent().getSerializableExtra("cartoon");
         plot.setText(cartoon.plot.trim());
        rating.setVisibility(View.GONE);
        title.setText(cartoon.title);
        date.setVisibility(View.GONE);
        genres.setText(getString(R.string.genres_anime_label) + cartoon.genres);
        status.setVisibility(View.GONE);
        // Reads the title saved under the key cartoon.url + "episode" by the grid click handler;
        // an empty default means nothing was watched yet, so the label stays hidden.
        if (!App.getInstance().prefs.getString(cartoon.url+"episode", "").equals(""))
        {   String ns = App.getInstance().prefs.getString(cartoon.url+"episode", "");
            lastEpisodeText.setText(getString(R.string.last_episode_watched_mess)+ns);
            lastEpisodeText.setVisibility(View.VISIBLE);
        }
         // Toggles favorite state using the database as the source of truth, so the button text
         // follows whatever dbHelper reports at click time rather than any local flag.
         favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.getInstance().dbHelper.isInFavorites(cartoon.toMovie()))
                {
                    favoriteButton.setText(R.string.favorited_label);
                    App.getInstance().dbHelper.addFavorite(cartoon.toMovie());
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), R.string.added_fav_label, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                else
                {
                    favoriteButton.setText(R.string.add_fav_label);
                    App.getInstance().dbHelper.removeFavorite(cartoon.toMovie());
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), R.string.removed_fav_label, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(cartoon.title);
        }
        //hide the action bar in landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // getSupportActionBar may return null here; the catch keeps that from stopping
            // onCreate.
            try
            {
                getSupportActionBar().hide();

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        // An OutOfMemoryError while decoding the poster is caught so a large image cannot stop the
        // rest of the screen from being set up.
        try
        {
            Picasso.with(this).load(cartoon.imageUrl ).fit().centerCrop().into(posterLarge);
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        // Replaced by a new listener in onMessageEvent once servers are parsed; both copy the
        // chosen server's episodes into the grid's backing list.
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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
        try{
        Picasso.with(this).load(cartoon.imageUrl )
                .fit()
                .placeholder(R.drawable.no_icon)
                .centerCrop()
                .into(poster);}
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        episodeGrid = (GridView)findViewById(R.id.listview);

        // Passes the player the full episode list plus the tapped index, so the player can move
        // between episodes; position is valid because the grid shows exactly the episodes list.
        episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // A failure while adding to the watch list is logged and ignored so it never
                // blocks playback.
                try
                {    App.getInstance().dbHelper.addToWatchList(cartoon.toMovie());}catch (Exception e){e.printStackTrace();}
                Intent i = new Intent(CartoonDetailActivity.this, OLDPlayerActivityCartoon.class);
                i.putExtra("url", episodes.get(position).url);
                i.putExtra("img_url", cartoon.imageUrl);
                i.putExtra("movie", cartoon.toMovie());
                i.putExtra("episode_index", position);
                // The list itself goes into the intent, so Episode must be Parcelable for this
                // call to compile.
                i.putParcelableArrayListExtra("episodes", episodes);
                i.putExtra("title",
                        cartoon.title + " - episode " + episodes.get(position).title);
                i.putExtra("episode", episodes.get(position).title);
                i.putExtra("title_simple", cartoon.title);
                CartoonDetailActivity.this.startActivity(i);

                // Saved after the player starts; for the third episode of a parsed page the stored
                // value is "ep.3", shown next time as the last watched episode.
                String sss =episodes.get(position).title;
                App.getInstance().prefs.edit()
                        .putString(cartoon.url+"episode", sss)
                        .apply();
            }

        });
        // Created after the spinner listener is attached; that listener assumes the adapter exists
        // once a selection happens.
        episodeAdapter = new ArrayAdapter<>(this, R.layout.simple_gridview_row, R.id.rowTextView, episodes);
        episodeGrid.setAdapter(episodeAdapter);
        episodeGrid.requestFocus();
        AdRequest adRequest = new AdRequest.Builder().build();
        // Ads are requested only while App.dataSaverEnabled is false.
        if (!App.dataSaverEnabled)
            adView.loadAd(adRequest);
        loadPage(cartoon.url);

        // Waits 500 ms before reading favorite and watch-list state so onCreateOptionsMenu has
        // likely run; optionsMenu is still null-checked, and database errors are logged and
        // ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                if (App.getInstance().dbHelper.isInFavorites(cartoon.toMovie()))
                {
                    favoriteButton.setText(R.string.favorited_label);
                    if (optionsMenu != null)
                        optionsMenu.findItem(R.id.action_fav).setIcon(R.drawable.ic_action_favorite);

                }
                }catch (Exception e){e.printStackTrace();}
                try{
                if (App.getInstance().dbHelper.isInWatchList(cartoon.toMovie())) {

                    if (optionsMenu != null)
                        optionsMenu.findItem(R.id.action_watch).setIcon(R.drawable.ic_action_watch_later);

                }}catch (Exception e){e.printStackTrace();}

            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the activity goes away keeps EventBus from delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Prepares the web view and starts loading the page whose HTML parseServers will read; parsing
     * happens later, asynchronously, in DetailResourceClient.
     */
    void loadPage(String url){

        XWalkSettings webSettings = this.webView.getSettings();
        // File URLs may not read other files or other origins, while JavaScript stays on because
        // the page HTML is read through evaluateJavascript.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // A new client per load, so callbacks for this page go to a fresh DetailResourceClient
        // bound to the same view.
        webView.setResourceClient(new DetailResourceClient(webView));
        // Clearing here re-arms the size checks in the resource client and parseServers for the
        // new page.
        servers.clear();
        webView.loadUrl(url);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // builds the server list from the page's episode links; without them the page URL itself is played once loading finished
    void parseServers(String html , boolean page_finished  ){
        // Only the first successful parse counts; later callbacks for the same page return here
        // without posting another SUCCESS.
        if (servers.size()>0) {
            return ;

        }

        int ser_count =0;
        // Episodes are expected inside the element with id "details"; without it the page is
        // either not ready yet or has no episode list.
        Element es = Jsoup.parse(html).getElementById("details");
        if (es==null){
            // The fallback waits for the load to finish so an early partial document cannot
            // trigger it; it yields a single "Play" episode pointing at cartoon.url and a server
            // named "SOURCE 1  [ 1 File ]".
            if (page_finished) {

                ServerGroup serverFFHQ = new ServerGroup();
                Episode episode = new Episode();
                episode.url = cartoon.url;
                episode.title = "Play";
                serverFFHQ.episodes.add(episode);
                serverFFHQ.name = "SOURCE 1  [ " + serverFFHQ.episodes.size() + " File ]" ;
                servers.add(serverFFHQ);

                EventBus.getDefault().post(RESULT_EVENT.SUCCESS);

            }
            return;

        }
         ServerGroup serverFFHQ = new ServerGroup();
        // Each anchor becomes one episode numbered in document order: three links give "ep.1",
        // "ep.2" and "ep.3" with their href values as URLs.
        for (Element lab : es.select("a") )
        {
            ser_count +=1;
            String href = lab.attr("href");
            String label = "ep."+ser_count+"";


            Episode e = new Episode();
            e.title = label;
            e.url = href;
            serverFFHQ.episodes.add(e);
        }
        // A details element with no anchors adds no server, so servers stays empty and a later
        // callback can try again.
        if (serverFFHQ.episodes.size()>0){
            serverFFHQ.name = "SOURCE 1  [ "+ serverFFHQ.episodes.size() + " episodes ]";
            servers.add(serverFFHQ);
        }

        if (servers.size() > 0 ){
            EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
        }



    }
    /**
     * Bridges XWalkView load events to parseServers, trying once when a frame's document is loaded
     * and again when loading finishes.
     */
    class DetailResourceClient extends XWalkResourceClient {
        boolean loaded = false;

        public DetailResourceClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            super.onDocumentLoadedInFrame(view, frameId);
            // Skips the script call once servers are known, such as for the page loaded after
            // SUCCESS.
            if (servers.size() <= 0 && webView != null) {
                // read the rendered page's HTML
                webView.evaluateJavascript("(function(){var el = document.documentElement; var xml = el.innerHTML; return xml;})()",
                        new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // Values shorter than 100 characters are ignored as too little to hold an
                        // episode list, and servers is rechecked because it may have been filled
                        // while the script ran.
                        if (value != null && value.length() >= 100 && servers.size() <= 0) {
                            String html;
                            try {
                                // The script result arrives as an encoded string literal;
                                // unescaping turns escapes such as \" back into plain characters
                                // before Jsoup parses it, and a malformed escape drops this
                                // attempt.
                                html = StringEscapeUtils.unescapeJava(value);
                            }catch (Exception e){
                                e.printStackTrace();
                                return;
                            }
                            // Passing false means a missing details element adds nothing yet; only
                            // the load-finished callback may add the fallback server.
                            parseServers(html ,false);
                        }
                    }
                });
            }
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            // Same read as in onDocumentLoadedInFrame, but it runs after the whole load, which is
            // the last chance to parse this page.
            if (servers.size() <= 0 && webView != null) {
                webView.evaluateJavascript("(function(){var el = document.documentElement; var xml = el.innerHTML; return xml;})()",
                        new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (value != null && value.length() >= 100 && servers.size() <= 0) {
                            String html;
                            try {
                                html = StringEscapeUtils.unescapeJava(value);
                            }catch (Exception e){
                                e.printStackTrace();
                                return;
                            }
                            // True here allows parseServers to add the single "Play" fallback when
                            // the page has no details element.
                            parseServers(html ,true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on the main thread even though events are posted from web view callbacks, so the views
     * can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_EVENT event) {
        if (event == RESULT_EVENT.SUCCESS) {

            // Spinner labels come from each server's name, in list order, so spinner position
            // equals index into servers.
            String[] items = new String[servers.size()];
            for (int i = 0;i<servers.size();i++){
                items[i] = servers.get(i).name;
            }
            // This listener copies the episodes and notifies the adapter once; it replaces the one
            // set in onCreate.
            serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    episodes.clear();
                    episodes.addAll(servers.get(position).episodes);
                    episodeAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, items);
            serverSpinner.setAdapter(adapter);


            // A remembered index is used only while it is within range; otherwise the first server
            // is shown.
            if (selectedServerIndex !=-1 && selectedServerIndex < servers.size() ){
                serverSpinner.setSelection(selectedServerIndex);
            }
            else {
                serverSpinner.setSelection(0);
            }
            episodeAdapter.notifyDataSetChanged();
            episodesLayout.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            // Once servers exist, the web view moves on to the URL in the foo_lnk string resource;
            // servers is no longer empty, so that page is not parsed.
            webView.loadUrl(getString(R.string.foo_lnk));


        }
        else if (event == RESULT_EVENT.ERROR) {
            loader.setVisibility(View.GONE);

            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_serie_cafe), R.string.show_not_avail_label, Snackbar.LENGTH_LONG);
            snackbar.show();


        }
        else if (event == RESULT_EVENT.EPISODE_READY) {
            loader.setVisibility(View.GONE);




        }
        else if (event == RESULT_EVENT.EPISODE_FAILED) {
            loader.setVisibility(View.GONE);

            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_serie_cafe), R.string.ep_not_avail_message, Snackbar.LENGTH_LONG);
            snackbar.show();


        }
        else if (event == RESULT_EVENT.LOAD_FOO_LINK) {
            webView.loadUrl(getString(R.string.foo_lnk));

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.movie_detail_menu, menu);
        // Kept for the delayed check in onCreate, which updates the icons of action_fav and
        // action_watch.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; the handled cases return true, and unknown items go to the
        // superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:

                finish();
                break;
            case R.id.action_watch:
                //is in mylist?
                if (!App.getInstance().dbHelper.isInWatchList(cartoon.toMovie())) {
                    item.setIcon((R.drawable.ic_action_watch_later));
                    App.getInstance().dbHelper.addToWatchList(cartoon.toMovie());
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), R.string.added_watchlist_lab, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }

                break;
            case R.id.action_fav:
                // Toggles the favorite with the icon to match, but the favoriteButton text set in
                // onCreate is not updated here.
                if (!App.getInstance().dbHelper.isInFavorites(cartoon.toMovie())) {
                    item.setIcon((R.drawable.ic_action_favorite));
                    App.getInstance().dbHelper.addFavorite(cartoon.toMovie());
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), R.string.added_fav_label, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    item.setIcon((R.drawable.love));
                    App.getInstance().dbHelper.removeFavorite(cartoon.toMovie());
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), R.string.removed_fav_label, Snackbar.LENGTH_SHORT);
                    snackbar.show();

                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
