/*
 * Shows the details of the anime passed in the "anime" intent extra, scrapes its episode list from
 * the web page, and starts PlayerActivityAnimeKiss for the chosen episode. loadPage() opens the
 * page in the XWalkView. Both PageLoadClient.onLoadFinished and the delayed extractEpisodes() run
 * the same JavaScript to pull the listing HTML, then hand it to parseEpisodes(), which fills the
 * shared episodes list behind the grid adapter. An empty episodes list is what lets a result
 * through, so the first parse wins and reloadEpisodes() clears the list to allow another.
 * Favorites and the watch list go through App's dbHelper, and the last episode opened is kept in
 * App preferences under the anime URL.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Anime;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.ServerGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Everything below runs on the main thread: the click listeners, the Handler callbacks posted from
 * onCreate, and the web view's value callbacks all read and write the same episodes list.
 */
public class AnimeDetailActivityKiss extends AppCompatActivity {

    Button addFavoritesButton;
    Button reloadButton;
    TextView lastEpisodeText;
    LinearLayout episodesLayout;
    ProgressBar loader;
    Spinner serverSpinner;
    XWalkView webView;
    GridView episodesGrid;
    ImageView posterView;

    TextView plotText;
    TextView ratingText;
    TextView statusText;
    TextView titleText;
    TextView dateText;
    TextView genresText;

    Toolbar toolbar;
    Anime anime;
    ImageView posterImage;
    ImageButton playButton;
    /**
     * Read only for its size, which goes to the player as "servers_size", and by the spinner
     * listener, which indexes it by the selected position.
     */
    ArrayList<ServerGroup> servers = new ArrayList<>();
    /**
     * The adapter wraps this same list instance, so adding or clearing here and then calling
     * notifyDataSetChanged() updates the grid. Whether it is empty also decides whether a scraped
     * result is parsed.
     */
    ArrayList<Episode> episodes = new ArrayList<>();
    Menu menu;
    private ArrayAdapter<Episode> episodesAdapter;
    private AdView adView;
    /**
     * Set by reloadEpisodes() and cleared when its 7000 ms timer fires, so repeated reload
     * requests in that window are ignored.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the layout cannot be inflated, the activity is asked to finish. The code after
            // the catch still runs, so this path reaches the lookups below.
            setContentView(R.layout.activity_anime_detail);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        playButton = (ImageButton) findViewById(R.id.play_single_media_button);
        // On a fresh start the app-wide video sources from the previous title are dropped. After a
        // restore they are kept.
        if (savedInstanceState == null) {
            App.videoSources.clear();
        }

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Ads load only when the app-wide data saver flag is off. The other ad block further down
        // follows the same rule.
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }


        posterImage = (ImageView) findViewById(R.id.poster2);
        episodesLayout = (LinearLayout) findViewById(R.id.linear_layout_episodes);
        loader = (ProgressBar) findViewById(R.id.loader);
        serverSpinner = (Spinner) findViewById(R.id.spinner_servers);
        webView = (XWalkView) findViewById(R.id.webview);
        addFavoritesButton = (Button) findViewById(R.id.add_favorites);
        episodesGrid = (GridView) findViewById(R.id.listview);
        posterView = (ImageView) findViewById(R.id.poster);
        plotText = (TextView) findViewById(R.id.plot);
        reloadButton = (Button) findViewById(R.id.reload_episodes);

        ratingText = (TextView) findViewById(R.id.rating);
        dateText = (TextView) findViewById(R.id.date);
        statusText = (TextView) findViewById(R.id.status);
        genresText = (TextView) findViewById(R.id.genres);
        titleText = (TextView) findViewById(R.id.title);
        lastEpisodeText = (TextView) findViewById(R.id.last_episode_text);

        // The extra is required. A missing extra, or a null plot, makes the next line throw.
        anime = (Anime) getIntent().getSerializableExtra("anime");
        plotText.setText(anime.plot.trim());

        // Each label string is prefixed to the raw model value, for example the rating label
        // followed by "8.1".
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
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadEpisodes();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fixed at index 0. The play button is only made visible, here or in
                // parseEpisodes(), when the list holds exactly one episode, so it always opens
                // that episode.
                int selected = 0;
                try {
                    // A failure to record the watch list entry is printed and ignored, so playback
                    // still starts.
                    App.getInstance().dbHelper.addToWatchList(anime.toMovie());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(AnimeDetailActivityKiss.this, PlayerActivityAnimeKiss.class);

                intent.putParcelableArrayListExtra("episodes", episodes);
                intent.putExtra("url", episodes.get(selected).url);
                intent.putExtra("servers_size", servers.size());
                intent.putExtra("img_url", anime.imageUrl);
                intent.putExtra("movie", anime.toMovie());
                intent.putExtra("episode_index", selected);
                // Builds a title such as "X - episode 5" from the anime title and the episode's
                // number string.
                intent.putExtra("title", anime.title + " - episode " + episodes.get(selected).number);
                intent.putExtra("episode", episodes.get(selected).number);
                intent.putExtra("title_simple", anime.title);

                startActivity(intent);
                String l = episodes.get(selected).number;
                // Stores the episode number under the anime URL plus "episode". For example, a URL
                // ending in "/show" gives the key ".../showepisode". The check below reads the
                // same key back on the next visit.
                App.getInstance().prefs.edit().putString(anime.url + "episode", l).apply();

            }
        });
        // For every server value other than "anime9", the date, status and rating set above are
        // replaced with N/A text.
        if (!anime.server.equals("anime9")) {
            dateText.setText("Aired: N/A");
            statusText.setText("Status: N/A");
            ratingText.setText("Score: N/A");
        }

        // An empty stored string means no episode has been opened yet, and the label then keeps
        // its layout visibility.
        if (!App.getInstance().prefs.getString(anime.url + "episode", "").equals("")) {
            String episode = App.getInstance().prefs.getString(anime.url + "episode", "");
            lastEpisodeText.setText(getString(R.string.last_episode_watched_mess) + "" + episode);
            lastEpisodeText.setVisibility(View.VISIBLE);
        }
        addFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the database state, not the button text. This keeps it
                // correct even before the 500 ms sync below has updated the label.
                if (!App.getInstance().dbHelper.isInFavorites(anime.toMovie())) {
                    addFavoritesButton.setText(R.string.favorited_label);
                    App.getInstance().dbHelper.addFavorite(anime.toMovie());

                    Snackbar s = Snackbar.make(findViewById(R.id.main_view), R.string.added_fav_label, Snackbar.LENGTH_SHORT);
                    s.show();
                } else {
                    addFavoritesButton.setText(R.string.add_fav_label);
                    App.getInstance().dbHelper.removeFavorite(anime.toMovie());
                    Snackbar s = Snackbar.make(findViewById(R.id.main_view), R.string.removed_fav_label, Snackbar.LENGTH_SHORT);
                    s.show();
                }
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(anime.title);
        }

        // In landscape the action bar is hidden to give the content more room. A failure to hide
        // it is only printed.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                getSupportActionBar().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // An OutOfMemoryError from image loading is caught so that a large poster does not
            // crash the screen.
            Picasso.with(this).load(anime.imageUrl).fit().centerCrop().into(posterImage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a server replaces the whole episode list with that server's episodes.
                // With exactly one episode, the grid gives way to the play button, which also
                // takes focus.
                episodes.clear();
                episodesAdapter.notifyDataSetChanged();
                episodes.addAll(servers.get(position).episodes);
                episodesAdapter.notifyDataSetChanged();
                if (episodes.size() == 1) {
                    playButton.setVisibility(View.VISIBLE);
                    episodesGrid.setVisibility(View.GONE);
                    episodesGrid.clearFocus();
                    episodesLayout.clearFocus();
                    playButton.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        try {
            Picasso.with(this).load(anime.imageUrl).fit().placeholder(R.drawable.no_icon).centerCrop().into(posterView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Same view id as the earlier lookup, so this yields the same grid again.
        episodesGrid = (GridView) findViewById(R.id.listview);
        episodesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    App.getInstance().dbHelper.addToWatchList(anime.toMovie());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent intent = new Intent(AnimeDetailActivityKiss.this, PlayerActivityAnimeKiss.class);

                intent.putParcelableArrayListExtra("episodes", episodes);
                // The grid position indexes episodes directly, because the adapter displays that
                // exact list in order.
                intent.putExtra("url", episodes.get(position).url);
                intent.putExtra("servers_size", servers.size());
                intent.putExtra("img_url", anime.imageUrl);
                intent.putExtra("movie", anime.toMovie());
                intent.putExtra("episode_index", position);
                intent.putExtra("title", anime.title + " - episode " + episodes.get(position).number);
                intent.putExtra("episode", episodes.get(position).number);
                intent.putExtra("title_simple", anime.title);

                startActivity(intent);
                String l = episodes.get(position).number;
                App.getInstance().prefs.edit().putString(anime.url + "episode", l).apply();


            }
        });


        // ArrayAdapter shows each Episode through its toString() in the row's text view.
        episodesAdapter = new ArrayAdapter<Episode>(this, R.layout.simple_gridview_row, R.id.rowTextView, episodes);
        episodesGrid.setAdapter(episodesAdapter);
        episodesGrid.requestFocus();

        // A fresh start scrapes the page. A restore reuses the episodes saved in
        // onSaveInstanceState without loading the page, unless none were saved. servers is not
        // restored, so "servers_size" is sent as 0 after a restore.
        ArrayList<Episode> eps = savedInstanceState == null ? null : savedInstanceState.<Episode>getParcelableArrayList("episodes");
        if (eps == null || eps.isEmpty()) {
            loadPage(anime.url);
        } else {
            savedInstanceState.getInt("server_size");
            // The saved list is shown as is, so the loader is hidden without loading the page
            // again.
            loader.setVisibility(View.GONE);
            episodes.addAll(eps);
            episodesAdapter.notifyDataSetChanged();

        }

        // nextInt(6) returns a value from 0 to 5, so the notice has a 1-in-6 chance per opening
        // until it has been shown once. It appears 5000 ms after creation.
        if (new Random().nextInt(6) == 2 && !App.getInstance().prefs.getBoolean("shown_security_message_anime", false)) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is written before show(), so the notice is not offered again even
                    // if showing it throws.
                    App.getInstance().prefs.edit().putBoolean("shown_security_message_anime", true).apply();
                    AlertDialog alertDialog = new AlertDialog.Builder(AnimeDetailActivityKiss.this).create();
                    alertDialog.setTitle(getString(R.string.notice_word));
                    alertDialog.setIcon(R.drawable.ic_action_live_help);
                    alertDialog.setMessage(getString(R.string.denied_for_security_label));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "GOT IT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000);
        }

        // After 500 ms, the favorite button and menu icons are brought in line with the database.
        // If the options menu has not been created by then, menu is null and the icons keep their
        // defaults.
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (App.getInstance().dbHelper.isInFavorites(anime.toMovie())) {
                        addFavoritesButton.setText(R.string.favorited_label);
                        if (menu != null) {
                            menu.findItem(R.id.action_fav).setIcon(R.drawable.ic_action_favorite);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (App.getInstance().dbHelper.isInWatchList(anime.toMovie())) {
                        if (menu != null) {
                            menu.findItem(R.id.action_watch).setIcon(R.drawable.ic_action_watch_later);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 500);
    }

    /**
     * Sets up the web view, attaches PageLoadClient, and loads the anime page. The 8000 ms timer
     * calls extractEpisodes() as a second attempt, in case the listing was not present when the
     * load-finished callback fired.
     */
    void loadPage(final String url) {

        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new PageLoadClient(webView));
        webView.loadUrl(url);
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                extractEpisodes();
            }
        }, 8000);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Tries to read the episode listing each time a page finishes loading, but only while episodes
     * is still empty. This also covers a page navigating or reloading on its own.
     */
    class PageLoadClient extends XWalkResourceClient {
        boolean scriptInjected = false;

        public PageLoadClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);

        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            // This also skips the fallback URL load started by parseEpisodes(), because the list
            // is already filled by then.
            if (episodes.size() <= 0) {
                if (webView != null) {
                    // getElementsByClassName with three space-separated names matches only
                    // elements that carry all three classes. Their outerHTML is joined with
                    // spaces, giving an empty string when there is no match.
                    final String script1 = "(function(){\n var value = '';\n var scripts = document.getElementsByClassName('listing listing8515 full'); \n for(var i=0; i<scripts.length; i++)\n {\n    value = value + ' ' + scripts[i].outerHTML;\n }\n return value;\n}())";

                    webView.evaluateJavascript(script1, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String val) {
                            handleResult(val);

                        }

                        public void handleResult(String value) {
                            // A result shorter than 100 characters is taken to mean no listing
                            // yet. For example, an empty match comes back as two quote characters,
                            // which has length 2 and is ignored.
                            if (value != null && value.length() >= 100) {
                                String html;
                                // Checked again here because the callback arrives asynchronously,
                                // and the other path may have filled the list in the meantime.
                                if (episodes.size() <= 0) {
                                    try {
                                        // The returned value is an escaped string literal, so
                                        // quotes and escape sequences are turned back into plain
                                        // HTML before Jsoup parses it.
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

    void parseEpisodes(String html) {


        // Only the first successful parse fills the list. Both the load-finished callback and the
        // delayed extractEpisodes() can get here, and whichever arrives second returns at once. To
        // parse again, clear episodes first, as reloadEpisodes() does.
        if (episodes.size() > 0) {
            return;
        }
        final Document document = Jsoup.parse(html);
        // Every anchor inside the joined tables becomes a candidate episode.
        final Elements links = document.select("a");
        // The page lists the newest episode first
        Collections.reverse(links);
        // Counts links from 1 in the reversed, oldest-first order. It serves as the episode number
        // when none can be read from the title.
        int indexNumber = 0;
        for (Element div : links) {
            indexNumber++;
            try {
                String url = div.attr("href");

                String episodeTitle = div.text().trim();

                String format = episodeTitle.trim();

                String episodeNumber = null;
                // For a title like "Show Episode 012 - Part", splitting on "Episode" leaves " 012
                // - Part". The dash branch then keeps "012".
                if (episodeTitle.contains("Episode")) {
                    String[] split = episodeTitle.split("Episode");

                    try {
                        episodeNumber = split[split.length - 1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (episodeNumber.contains("-")) {

                        split = episodeNumber.split("-");
                        try {
                            episodeNumber = split[0].trim();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                } else {
                    // A title without the word "Episode" takes its position, so the third link
                    // gets "3".
                    episodeNumber = indexNumber + "";
                }
                if (episodeNumber == null || episodeNumber.length() < 1) {
                    episodeNumber = indexNumber + "";
                }
                if (url == null) {
                    continue;
                }

                String videoId = null;
                // The video id is the text after the last "id=". For example, "/Ep-1?id=123" gives
                // "123". It stays null when the href has no "id=".
                if (url.contains("id=")) {
                    String[] split = url.split("id=");
                    try {
                        videoId = split[split.length - 1];
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                Episode e = new Episode();
                e.number = episodeNumber;
                e.url = url;
                e.title = format;
                e.dataId = videoId;
                episodes.add(e);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (episodes.size() > 0) {


            // A single episode is offered through the play button instead of the grid.
            if (episodes.size() == 1) {
                playButton.setVisibility(View.VISIBLE);
                episodesGrid.setVisibility(View.GONE);

                episodesGrid.clearFocus();
                episodesLayout.clearFocus();
                playButton.requestFocus();
                loader.setVisibility(View.GONE);
            } else {
                episodesAdapter.notifyDataSetChanged();
                loader.setVisibility(View.GONE);
                // Once several episodes are read, the web view moves off the anime page to the
                // app's fallback URL.
                webView.loadUrl(App.fallbackUrl);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.anime_detail_menu, menu);
        // Kept so that the delayed sync in onCreate can update the favorite and watch icons.
        this.menu = menu;
        try {
            // Cast button setup failures are printed and ignored, and the menu is still shown.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reloads the anime page and empties the list, which re-enables both the load-finished
     * callback and the extract that runs 7000 ms later. isLoading blocks overlapping reloads until
     * that timer fires.
     */
    void reloadEpisodes() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        webView.loadUrl(anime.url);
        loader.setVisibility(View.VISIBLE);
        // Clearing is needed because parseEpisodes() ignores any result while the list holds
        // entries.
        episodes.clear();
        episodesAdapter.notifyDataSetChanged();
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                extractEpisodes();
            }
        }, 7000);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_reload:
                reloadEpisodes();
                return true;
            case R.id.action_watch:
                // This action only adds to the watch list. If the title is already there, nothing
                // changes.
                if (!App.getInstance().dbHelper.isInWatchList(anime.toMovie())) {
                    item.setIcon(R.drawable.ic_action_watch_later);
                    App.getInstance().dbHelper.addToWatchList(anime.toMovie());
                    Snackbar s = Snackbar.make(findViewById(R.id.main_view), R.string.added_watchlist_lab, Snackbar.LENGTH_SHORT);
                    s.show();

                }
                return true;
            case R.id.action_fav:
                // Toggles the favorite based on the database state, switching the icon between the
                // favorite icon and the love icon.
                if (!App.getInstance().dbHelper.isInFavorites(anime.toMovie())) {
                    item.setIcon(R.drawable.ic_action_favorite);
                    App.getInstance().dbHelper.addFavorite(anime.toMovie());
                    Snackbar s = Snackbar.make(findViewById(R.id.main_view), R.string.added_fav_label, Snackbar.LENGTH_SHORT);
                    s.show();
                } else {
                    item.setIcon(R.drawable.love);
                    App.getInstance().dbHelper.removeFavorite(anime.toMovie());
                    Snackbar s = Snackbar.make(findViewById(R.id.main_view), R.string.removed_fav_label, Snackbar.LENGTH_SHORT);
                    s.show();

                }
                return true;
            case android.R.id.home:
                finish();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The episode list is saved so that onCreate can restore it without scraping the page
        // again.
        outState.putParcelableArrayList("episodes", episodes);

    }

    void extractEpisodes() {
        // A list already read stays: parseEpisodes() ignores this result then.
        // Collects the outer HTML of every episode listing table on the page
        String script1 = "(function(){\n" +
                " var value = '';\n" +
                " var scripts = document.getElementsByClassName('listing listing8515 full'); \n" +
                " for(var i=0; i<scripts.length; i++)\n" +
                " {\n" +
                "    value = value + ' ' + scripts[i].outerHTML;\n" +
                " }\n return value;\n}())";
        // Runs on the main thread through the web view. The callback follows the same
        // 100-character threshold, unescaping and empty-list checks as
        // PageLoadClient.onLoadFinished.
        webView.evaluateJavascript(script1, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String val) {
                handleResult(val);

            }

            public void handleResult(String value) {
                if (value != null && value.length() >= 100) {
                    String html;
                    // The list may have been filled by the load-finished callback while this
                    // script was running.
                    if (episodes.size() <= 0) {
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
