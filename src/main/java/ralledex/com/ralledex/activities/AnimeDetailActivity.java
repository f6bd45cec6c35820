/*
 * Shows the details of the anime passed in the launching intent, scrapes its list of sources and
 * episodes from a web page, and lets the user pick a source and an episode to open in a player
 * activity. On a fresh start, loadPage loads the anime URL into an XWalkView. ServerPageClient
 * runs JavaScript there to collect the server markup, and parseServers turns it into ServerGroup
 * entries in servers. A SUCCESS event on EventBus then reaches onMessageEvent on the main thread,
 * which fills the source spinner and the episode grid. The fields servers, episodes and
 * selectedServerIndex are shared by all of these steps. On recreation the episode lists are
 * restored from the saved Bundle and no page is loaded.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Anime;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.ServerGroup;

import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.nodes.Element;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class AnimeDetailActivity extends AppCompatActivity {

    /**
     * The layout views are looked up once in onCreate, and the listeners and event handlers use
     * them after that.
     */
    ImageView backdropImage,posterImage;
    Toolbar toolbar;
    ImageButton playButton;
    TextView plotText;
    TextView ratingText;
    TextView dateText;
    TextView lastEpisodeText;
    TextView statusText;
    Button favoriteButton;
    TextView genresText;
    LinearLayout episodesLayout;
    Spinner serverSpinner;
    ProgressBar loadingBar;
    /**
     * Holds one entry per usable source, in display order. While it is empty, no page has been
     * parsed yet; parseServers and the JavaScript callbacks check this before they parse.
     */
    ArrayList<ServerGroup> servers = new ArrayList<>();
    /**
     * Backs episodeAdapter, so it is changed in place (clear and addAll) and never reassigned. The
     * grid position of an episode is its index here.
     */
    ArrayList<Episode> episodes = new ArrayList<>();
    String selectedUrl = "";
    Anime anime;
    /**
     * -1 means no source has been chosen. parseServers sets it to the index of the source that
     * holds an anchor with the "active" class, and the spinner listener updates it when the user
     * picks a source.
     */
    int selectedServerIndex = -1;
    XWalkView webView;
    GridView episodeGrid;
    TextView titleText;
    private ArrayAdapter<Episode> episodeAdapter;
    Menu optionsMenu;
    private com.google.android.gms.ads.AdView adView;


    /**
     * These events are posted on EventBus and handled in onMessageEvent on the main thread. This
     * class posts only SUCCESS, after parsing and after restoring state.
     */
    public enum RESULT_EVENT {
        SUCCESS,
        ERROR,
        EPISODE_READY,
        EPISODE_FAILED,
        LOAD_FOO_LINK
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_anime_detail);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        playButton = (ImageButton) findViewById(R.id.play_single_media_button);
        // The activity registers before loadPage or the restore path posts SUCCESS, or the event
        // would be lost. The restore path posts from the main thread inside onCreate, so
        // onMessageEvent runs at once.
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            // Shared video sources are cleared only on a fresh start, so they are kept across a
            // configuration change.
            App.videoSources.clear();
        }
        // AD MOB AD
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (com.google.android.gms.ads.AdView)findViewById(R.id.ad_view);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }
        backdropImage = (ImageView) findViewById(R.id.poster2);
        episodesLayout = (LinearLayout) findViewById(R.id.linear_layout_episodes);
        loadingBar = (ProgressBar) findViewById(R.id.loader);
        serverSpinner = (Spinner) findViewById(R.id.spinner_servers);
        webView = (XWalkView) findViewById(R.id.webview);
        favoriteButton = (Button) findViewById(R.id.add_favorites);

        episodeGrid = (GridView) findViewById(R.id.listview);
        posterImage = (ImageView) findViewById(R.id.poster);
        plotText = (TextView) findViewById(R.id.plot);
        ratingText = (TextView) findViewById(R.id.rating);
        dateText = (TextView) findViewById(R.id.date);
        statusText = (TextView) findViewById(R.id.status);
        genresText = (TextView) findViewById(R.id.genres);
        titleText = (TextView) findViewById(R.id.title);
        lastEpisodeText = (TextView) findViewById(R.id.last_episode_text);
        // The intent must carry a Serializable Anime under "anime", because every label below
        // reads its fields.
        anime = (Anime) getIntent().getSerializableExtra("anime");
        plotText.setText(anime.plot.trim());
        ratingText.setText(getString(R.string.rating_label) + anime.rating);
        titleText.setText(anime.title);
        dateText.setText(getString(R.string.date_aired_label) + anime.dateAired);
        genresText.setText(getString(R.string.genres_anime_label) + anime.genres);
        statusText.setText(getString(R.string.status_anime_label) + anime.status);

        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }
        // play the first episode when a server has a single file
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = 0;
                try {
                    // A failure to add to the watch list is logged and does not stop playback.
                    App.getInstance().dbHelper.addToWatchList(anime.toMovie());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The player is chosen by anime.server: "anime9" opens PlayerActivityAnime, and
                // every other value opens OLDPlayerActivityCartoon.
                Intent intent = new Intent(AnimeDetailActivity.this, OLDPlayerActivityCartoon.class);
                if (anime.server.equals("anime9")) {
                    intent = new Intent(AnimeDetailActivity.this, PlayerActivityAnime.class);
                } else if (anime.server.equals("anime123")) {
                    intent = new Intent(AnimeDetailActivity.this, OLDPlayerActivityCartoon.class);
                }
                ArrayList<String> serverUrls = new ArrayList<>();
                // Every source's episode list goes to the player as "server0", "server1" and so
                // on, along with servers_size. This is the same key scheme that
                // onSaveInstanceState uses.
                for (int j = 0; j < servers.size(); j++) {
                    intent.putParcelableArrayListExtra("server" + j,servers.get(j).episodes);
                }
                intent.putExtra("server_index", selectedServerIndex);
                intent.putExtra("url", episodes.get(position).url);
                intent.putExtra("servers_size", servers.size());
                intent.putExtra("img_url", anime.imageUrl);
                intent.putExtra("movie", anime.toMovie());
                intent.putExtra("episode_index", position);
                intent.putExtra("title", anime.title + " - episode " + episodes.get(position).title);
                intent.putExtra("episode", episodes.get(position).title);
                intent.putExtra("title_simple", anime.title);
                startActivity(intent);
                String sss = episodes.get(position).title;
                // The episode title is stored under the key anime.url + "episode", which is read
                // back below to show the last episode watched.
                App.getInstance().prefs.edit().putString(anime.url + "episode", sss).apply();
            }
        });

        // this source has no air date, status or score
        if (anime.server.equals("anime123")) {
            dateText.setText("Aired: N/A");
            statusText.setText("Status: N/A");
            ratingText.setText("Score: N/A");
        }

        // last episode viewed
        if (!App.getInstance().prefs.getString(anime.url + "episode", "").equals("")) {
            String ns = App.getInstance().prefs.getString(anime.url + "episode", "");
            lastEpisodeText.setText(getString(R.string.last_episode_watched_mess) + ns);
            lastEpisodeText.setVisibility(View.VISIBLE);
        }
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.getInstance().dbHelper.isInFavorites(anime.toMovie())) {
                    favoriteButton.setText(R.string.favorited_label);
                    App.getInstance().dbHelper.addFavorite(anime.toMovie());
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_view),
                                    R.string.added_fav_label, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    favoriteButton.setText(R.string.add_fav_label);
                    App.getInstance().dbHelper.removeFavorite(anime.toMovie());
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_view),
                                    R.string.removed_fav_label, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(anime.title);
        }
        // In landscape the action bar is hidden. Any exception, such as a missing action bar, is
        // logged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                getSupportActionBar().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The same image fills both the backdrop and the poster. OutOfMemoryError is caught so
            // a large image cannot crash the screen.
            Picasso.with(this)
                    .load(anime.imageUrl)
                    .fit()
                    .centerCrop()
                    .into(backdropImage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // This listener lasts only until onMessageEvent handles SUCCESS. That method installs a
        // listener that also records selectedServerIndex and switches between the button and the
        // grid for multi-episode sources.
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                episodes.clear();
                episodeAdapter.notifyDataSetChanged();
                episodes.addAll(servers.get(position).episodes);
                episodeAdapter.notifyDataSetChanged();
                // A source with one episode (a single file) shows the play button instead of the
                // grid and moves focus to the button.
                if (episodes.size() == 1) {
                    playButton.setVisibility(View.VISIBLE);
                    episodeGrid.setVisibility(View.GONE);
                    episodeGrid.clearFocus();
                    episodesLayout.clearFocus();
                    playButton.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        try {
            Picasso.with(this)
                    .load(anime.imageUrl)
                    .fit()
                    .placeholder(R.drawable.no_icon)
                    .centerCrop()
                    .into(posterImage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        episodeGrid = (GridView) findViewById(R.id.listview);
        // A grid tap launches the player the same way as the play button, but with the tapped
        // position. That position indexes into episodes because episodes is the adapter's backing
        // list.
        episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                try {
                    App.getInstance().dbHelper.addToWatchList(anime.toMovie());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(AnimeDetailActivity.this, OLDPlayerActivityCartoon.class);
                if (anime.server.equals("anime9")) {
                    intent = new Intent(AnimeDetailActivity.this, PlayerActivityAnime.class);
                } else if (anime.server.equals("anime123")) {
                    intent = new Intent(AnimeDetailActivity.this, OLDPlayerActivityCartoon.class);
                }
                ArrayList<String> serverUrls = new ArrayList<>();
                for (int j = 0; j < servers.size(); j++) {
                    intent.putParcelableArrayListExtra("server" + j,servers.get(j).episodes);
                }
                intent.putExtra("server_index", selectedServerIndex);
                intent.putExtra("url", episodes.get(position).url);
                intent.putExtra("servers_size", servers.size());
                intent.putExtra("img_url", anime.imageUrl);
                intent.putExtra("movie", anime.toMovie());
                intent.putExtra("episode_index", position);
                intent.putExtra("title", anime.title + " - episode " + episodes.get(position).title);
                intent.putExtra("episode", episodes.get(position).title);
                intent.putExtra("title_simple", anime.title);
                startActivity(intent);
                String sss = episodes.get(position).title;
                App.getInstance().prefs.edit().putString(anime.url + "episode", sss).apply();
            }
        });
        episodeAdapter = new ArrayAdapter(this, R.layout.simple_gridview_row, R.id.rowTextView, episodes);
        episodeGrid.setAdapter(episodeAdapter);
        episodeGrid.requestFocus();
        // A fresh start scrapes the page. Recreation rebuilds servers from the Bundle instead,
        // without reloading the page.
        if (savedInstanceState == null) {
            loadPage(anime.url);
        } else {
            // Restored names use the form "SERVER n [count]" because names are not saved. For
            // example, saved lists of 12 and 1 episodes become "SERVER 1 [12]" and "SERVER 2 [1]",
            // and the grid is filled with the 12 episodes of the first.
            int serverCount = savedInstanceState.getInt("server_size");
            loadingBar.setVisibility(View.GONE);
            for (int j=0;j<serverCount;j++) {
                ArrayList<Episode> eps = savedInstanceState.getParcelableArrayList("server" + j);
                ServerGroup group = new ServerGroup();
                group.name = "SERVER " + (j + 1) + " [" + eps.size() + "]";
                group.episodes = eps;
                servers.add(group);
                if (j==0) {
                    episodes.addAll(group.episodes);
                }
            }
            // The first source is selected on restore, and posting SUCCESS rebuilds the spinner
            // from the restored servers.
            selectedServerIndex = 0;
            EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
        }
        // sec message
        Random random = new Random();
        // nextInt(6) returns 0 to 5, so the notice has a 1 in 6 chance on each open until it has
        // been shown once.
        final int rNum = random.nextInt(6);
        if (rNum == 2) {
            if (!App.getInstance().prefs.getBoolean("shown_security_message_anime",false)) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is saved before show is called, so the notice is not offered
                        // again even if showing it throws.
                        App.getInstance().prefs.edit().putBoolean("shown_security_message_anime",true).apply();
                        AlertDialog alertDialog = new AlertDialog.Builder(AnimeDetailActivity.this).create();
                        alertDialog.setTitle(getString(R.string.notice_word));
                        // Setting Dialog Message
                        alertDialog.setIcon(R.drawable.ic_action_live_help);
                        alertDialog.setMessage(getString(R.string.denied_for_security_label));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "GOT IT", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Showing Alert Message
                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 5000);
            }
        }
        // fav and watch
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    if (App.getInstance().dbHelper.isInFavorites(anime.toMovie())) {
                        favoriteButton.setText(R.string.favorited_label);
                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.action_fav).setIcon(R.drawable.ic_action_favorite);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (App.getInstance().dbHelper.isInWatchList(anime.toMovie())) {
                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.action_watch).setIcon(R.drawable.ic_action_watch_later);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }


    /**
     * Enables JavaScript and storage for the page, installs ServerPageClient to read the server
     * blocks once loading finishes, and clears servers so that its callbacks parse afresh.
     */
    void loadPage(String pageUrl) {
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new ServerPageClient(webView));
        servers.clear();
        webView.loadUrl(pageUrl);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from keeping a reference to the destroyed activity, and
        // webView.onDestroy releases the XWalk view.
        EventBus.getDefault().unregister(this);
        webView.onDestroy();
        super.onDestroy();
    }


    /**
     * Builds the server list from the servers' outer HTML.
     */
    void parseServers(String html) {
        if (servers.size() <= 0) {
            int ser_count = 0;
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(html);
            for (Element el : doc.getElementsByClass("server")) {
                ServerGroup serverGroup = new ServerGroup();
                String sid = el.attr("data-id");
                // A server whose id equals "28" is skipped. Direct-type servers are skipped unless
                // App.animeServerMode is set.
                if (sid != null && sid.equals("28")) {
                    continue;
                }
                if (el.attr("data-type") != null && el.attr("data-type").contains("direct") && !App.animeServerMode) {
                    continue;
                }
                serverGroup.id = sid;
                // Each li becomes one episode, built from its first anchor.
                org.jsoup.select.Elements di = el.select("li");
                if (di.size() >= 1) {
                    for (Element item : di) {
                        // If a list item has no anchor, or reading it throws, the error is logged
                        // and only that item is skipped.
                        try {
                            Element lab = item.select("a").first();
                            // The href is appended to a fixed host to form the episode URL. The
                            // anchor's data-id is stored as both dataId and serverId.
                            String episodeUrl = "https://9anime.ch" + lab.attr("href");
                            String labelText = lab.text().trim();
                            String label = labelText;
                            String idd = lab.attr("data-id");
                            Episode episode = new Episode();
                            episode.title = label;
                            episode.url = episodeUrl;
                            episode.dataId = idd;
                            episode.serverId = idd;
                            serverGroup.episodes.add(episode);
                            if (lab.attr("class") != null) {
                                if (lab.attr("class").contains("active")) {
                                    // ser_count has not been incremented for this source yet, so
                                    // it equals the index this source will get in servers.
                                    selectedServerIndex = ser_count;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sources with no episodes are dropped and do not advance ser_count, so the
                    // numbers in the names and selectedServerIndex stay aligned with positions in
                    // servers.
                    if (serverGroup.episodes.size() > 0) {
                        ser_count++;
                        // Movies count their entries as files, and series count them as episodes.
                        if (anime.isMovie()) {
                            serverGroup.name = "SOURCE " + ser_count + "  [ " + serverGroup.episodes.size() + " File ]";
                        } else {
                            serverGroup.name = "SOURCE " + ser_count + "  [ " + serverGroup.episodes.size() + " episodes ]";
                        }
                        servers.add(serverGroup);
                    }
                }
            }
            // Nothing is posted when no source survives, so the loading bar stays visible.
            if (servers.size() > 0) {
                EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
            }
        }
    }


    /**
     * For SUCCESS, builds the spinner from the source names and installs the listener that swaps
     * the episode list. Setting the adapter and selection makes that listener run for the chosen
     * index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_EVENT event) {
        if (event == RESULT_EVENT.SUCCESS) {
            String[] items = new String[servers.size()];
            for (int i = 0; i < servers.size(); i++) {
                items[i] = servers.get(i).name;
            }
            serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Records the user's choice so that the player launch passes the source being
                    // viewed.
                    selectedServerIndex = position;
                    episodes.clear();
                    episodes.addAll(servers.get(position).episodes);
                    episodeAdapter.notifyDataSetChanged();
                    if (episodes.size() == 1) {
                        playButton.setVisibility(View.VISIBLE);
                        episodeGrid.setVisibility(View.GONE);
                        episodeGrid.clearFocus();
                        episodesLayout.clearFocus();
                        playButton.requestFocus();

                    } else {
                        playButton.setVisibility(View.GONE);
                        episodeGrid.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, items);

            serverSpinner.setAdapter(adapter);
            // The range check keeps a stale or unset index from selecting a source that does not
            // exist, falling back to the first source.
            if (selectedServerIndex != -1 && selectedServerIndex < servers.size()) {
                serverSpinner.setSelection(selectedServerIndex);
            } else {
                serverSpinner.setSelection(0);
            }
            episodeAdapter.notifyDataSetChanged();
            episodesLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            // After the sources are shown, the view navigates to the string-resource URL. The
            // servers list is no longer empty, so the resource client's later callbacks do not
            // parse that page.
            webView.loadUrl(getString(R.string.foo_lnk));
        } else if (event == RESULT_EVENT.ERROR) {
            loadingBar.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.activity_serie_cafe), R.string.show_not_avail_label, Snackbar.LENGTH_LONG);
            snackbar.show();
        } else if (event == RESULT_EVENT.EPISODE_READY) {
            loadingBar.setVisibility(View.GONE);
        } else if (event == RESULT_EVENT.EPISODE_FAILED) {
            loadingBar.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.activity_serie_cafe), R.string.ep_not_avail_message, Snackbar.LENGTH_LONG);
            snackbar.show();
        } else if (event == RESULT_EVENT.LOAD_FOO_LINK) {
            webView.loadUrl(getString(R.string.foo_lnk));
        }
    }


    /**
     * The menu is kept in optionsMenu for the delayed icon update in onCreate. A failure to set up
     * the cast button is logged and the menu still shows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anime_detail_menu, menu);
        optionsMenu = menu;
        // Set up the media route button
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                    menu,
                    R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The watch item only adds the anime; tapping it again when already listed does
            // nothing except consume the event.
            case R.id.action_watch:
                if (!App.getInstance().dbHelper.isInWatchList(anime.toMovie())) {
                    item.setIcon(R.drawable.ic_action_watch_later);
                    App.getInstance().dbHelper.addToWatchList(anime.toMovie());
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_view), R.string.added_watchlist_lab, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                return true;
            // Toggles the favorite, and the icon shows the new state: the love icon after removal,
            // the favorite icon after adding.
            case R.id.action_fav:
                if (App.getInstance().dbHelper.isInFavorites(anime.toMovie())) {
                    item.setIcon(R.drawable.love);
                    App.getInstance().dbHelper.removeFavorite(anime.toMovie());
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_view), R.string.removed_fav_label, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    item.setIcon(R.drawable.ic_action_favorite);
                    App.getInstance().dbHelper.addFavorite(anime.toMovie());
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_view), R.string.added_fav_label, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                return true;
            // The Up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Saves the server lists so they survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("server_size",servers.size());
        for (int j=0;j<servers.size();j++) {
            outState.putParcelableArrayList("server" + j,servers.get(j).episodes);
        }
    }


    /**
     * Reads the server blocks out of the loaded page and hands them to parseServers.
     */
    class ServerPageClient extends XWalkResourceClient {
        boolean hasLoaded = false;

        public ServerPageClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            // Each document loaded in a frame triggers this query. The servers check inside the
            // callback keeps only the first result that parses.
            super.onDocumentLoadedInFrame(view, frameId);
            if (webView != null) {
                String script = "(function(){\n" +
                        " var value = '';\n" +
                        " var scripts = document.getElementsByClassName('server'); \n" +
                        " for(var i=0; i<scripts.length; i++)\n" +
                        " {\n" +
                        "    value = value + ' ' + scripts[i].outerHTML;\n" +
                        " }\n" +
                        " return value;\n" +
                        "}())";
                // The script's return value arrives as an escaped string literal. unescapeJava
                // turns it back into markup that jsoup can parse.
                webView.evaluateJavascript(script, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        handleResult((String) value);
                    }

                    public void handleResult(String value) {
                        if (value != null) {
                            // Results shorter than 100 characters are treated as having no server
                            // markup. For example, an empty join comes back as just a pair of
                            // quotes.
                            if (value.length() >= 100) {
                                // servers is checked again because an earlier callback may have
                                // filled it while this script was running.
                                if (servers.size() <= 0) {
                                    String html = "";
                                    try {
                                        // If unescaping throws, this result is dropped without
                                        // parsing, and a later callback can still succeed.
                                        html = StringEscapeUtils.unescapeJava(value);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    parseServers(html);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            // The second query runs only when the per-frame pass found nothing usable, for example
            // on a page whose server blocks carry both classes.
            if (servers.size() <= 0) {
                if (webView != null) {
                    String script = "(function(){\n" +
                            " var value = '';\n" +
                            " var scripts = document.getElementsByClassName('server row'); \n" +
                            " for(var i=0; i<scripts.length; i++)\n" +
                            " {\n" +
                            "    value = value + ' ' + scripts[i].outerHTML;\n" +
                            " }\n" +
                            " return value;\n" +
                            "}())";
                    webView.evaluateJavascript(script, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            handleResult((String) value);
                        }

                        public void handleResult(String value) {
                            if (value != null) {
                                // The same length and emptiness rules as the first pass apply, so
                                // both passes feed parseServers in the same way.
                                if (value.length() >= 100) {
                                    if (servers.size() <= 0) {
                                        String html = "";
                                        try {
                                            html = StringEscapeUtils.unescapeJava(value);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        parseServers(html);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
