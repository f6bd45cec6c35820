/*
 * Shows one cartoon's detail screen. The screen takes a Movie from the intent, loads its page in
 * an XWalkView, reads the markup of "les-content" elements through injected JavaScript, and turns
 * the links of the first one into the episode list. The page-load callbacks call parseEpisodes,
 * which reports its outcome as a RESULT_EVENT on the default EventBus; onMessageEvent handles it
 * on the main thread to refresh the list, hide the loader or show a Snackbar. The episodes list is
 * shared by the adapter, the parser and the tap handler. It is saved with the instance state and
 * reused on recreation instead of loading the page again.
 */
package ralledex.com.ralledex.activities;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import ralledex.com.ralledex.models.Cartoon;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;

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

public class CartoonDetailActivityNew extends AppCompatActivity
{
    /**
     * Read from the "movie" intent extra in onCreate, and the source of the title, image, page URL
     * and season used by every handler below.
     */
    Movie movie;
    /**
     * Built once from movie and passed to App.playCartoon on each episode tap.
     */
    Cartoon cartoon;
    ProgressBar progressBar;
    XWalkView webView;
    ImageView posterView;
    ListView episodeList;
    Toolbar toolbar;
    ImageView posterView2;
    Button changeServerButton;
    TextView lastEpisodeText;

    InterstitialAd interstitialAd;
    private AdView adView;
    private ArrayAdapter<Episode> episodeAdapter;
    /**
     * Backing list of episodeAdapter, filled in place by parseEpisodes or from a restored bundle,
     * so the adapter sees the change after notifyDataSetChanged. While it is empty, the page
     * callbacks keep trying to parse.
     */
    ArrayList<Episode> episodes = new ArrayList<>();
    boolean episodesLoaded = false;
    List<VideoSource> videoSources =  new ArrayList<>();
    /**
     * Set by onCreateOptionsMenu and null until then; the delayed icon check in onCreate tests it
     * before use.
     */
    Menu menu;
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cartoon_details);
        changeServerButton = (Button) findViewById(R.id.button_change_server);
        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The cleaned title is the search query for whichever search screen opens next.
                String tt = App.getInstance().cleanTitle( movie.getTitle() );

                // A movie with no season or an empty one gets a plain title search. A movie with a
                // season gets the series search, with its image, a fixed server key and the season
                // added.
                if (movie.season == null || movie.season.length() == 0)
                {
                    Intent i = new Intent(CartoonDetailActivityNew.this, SearchResultsActivity.class);
                    i.putExtra("query", tt);
                    startActivity(i);
                }
                else
                {
                    Intent i = new Intent(CartoonDetailActivityNew.this, SearchResultsAllServersSeries.class);
                    i.putExtra("img_url", movie.getImageUrl() );
                    i.putExtra("server", "fmovies_io");
                    i.putExtra("query", tt);
                    i.putExtra("season", movie.season);
                    startActivity(i);
                }
            }
        });

        // Only a fresh start clears App.fetchedEpisodes. A recreated activity keeps it.
        if ( savedInstanceState == null )
        {
            try
            {
                App.fetchedEpisodes.clear();
            }
            catch (Exception er)
            {
                er.printStackTrace();
            }
        }

        lastEpisodeText = (TextView)findViewById(R.id.last_episode_text);
        movie = (Movie) getIntent().getSerializableExtra("movie");

        // The title lookup runs only on a fresh start, not when the activity is recreated.
        if ( savedInstanceState == null )
            App.searchShowByTitle( movie );

        cartoon = movie.toCartoon();
        lastEpisodeText.setText(movie.getLastEpisode());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(movie.getTitle() );
        }

        if ( !App.dataSaverEnabled )
        {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);

            BannerView bannerView = (BannerView) findViewById( R.id.bannerView );
            BribeTra.Banner.load(bannerView);
        }

        // Registered for the onMessageEvent subscriber below, and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        progressBar = (ProgressBar) findViewById(R.id.loader);
        posterView = (ImageView )findViewById(R.id.poster);
        posterView2 = (ImageView )findViewById(R.id.poster2);
        webView = (XWalkView)findViewById(R.id.webview);

        try
        {
            // Both poster views load the same image, and an OutOfMemoryError while loading is only
            // printed so the screen still opens.
            Picasso.with(this).load(movie.getImageUrl()).fit().centerCrop().into(posterView);
        }
        catch (OutOfMemoryError er)
        {
            er.printStackTrace();
        }

        try
        {
            Picasso.with(this).load(  movie.getImageUrl() ).fit().centerCrop().into(posterView2);
        }
        catch (OutOfMemoryError er)
        {
            er.printStackTrace();
        }

        episodeList = (ListView)findViewById(R.id.listview);
        episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    App.getInstance().dbHelper.addToWatchList( movie );
                }
                catch (Exception er)
                {
                    er.printStackTrace();
                }

                // App.playCartoon takes a 1-based number as a string, so position 0 is sent as
                // "1".
                int pp = position + 1;
                App.getInstance().playCartoon(  cartoon, "" + pp  );

                Intent i = new Intent(CartoonDetailActivityNew.this, PlayerActivityCartoon.class);
                i.putExtra("url", episodes.get(position).url);
                i.putExtra("img_url", movie.getImageUrl() );
                i.putExtra("movie", movie);

                // If the first episode's title contains "00", numbering is taken to start at zero.
                // For example, with "Episode 00" first, tapping position 3 sends 3; otherwise it
                // sends 4.
                if ( episodes.get(0).title.contains("00") )
                    i.putExtra("episode_number", position );
                else
                    i.putExtra("episode_number", position + 1);

                 // The player gets the whole list and the tapped index along with the single URL.
                 i.putParcelableArrayListExtra("episodes", episodes );
                 i.putExtra("episode_index", position);
                 i.putExtra("title", movie.getTitle() + " - " + episodes.get(position).title );
                 i.putExtra("episode", episodes.get(position).title );
                 i.putExtra("title_simple", movie.getTitle() );

                startActivity(i);
            }
        });

        // The adapter wraps episodes itself rather than a copy and shows each Episode's string
        // form in rowTextView.
        episodeAdapter = new ArrayAdapter<>(CartoonDetailActivityNew.this,
                R.layout.simplerow, R.id.rowTextView,
                episodes);

        episodeList.setAdapter(episodeAdapter);
        episodeList.requestFocus();

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id ));
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();

        if ( !App.dataSaverEnabled )
            adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));

        // Each time the interstitial closes, the next one is requested so onResume can have one
        // ready.
        interstitialAd.setAdListener(new AdListener()
         {
                    @Override
                    public void onAdClosed()
                    {
                        reloadInterstitial();
                    }
          });

        // The first interstitial request happens only with data saver off and the "change_player"
        // preference set. Otherwise only the close listener could load one, and it never fires
        // before a first ad shows.
        if ( !App.dataSaverEnabled )
            if ( App.getInstance().prefs.getBoolean("change_player", false) )
                reloadInterstitial();

        // A fresh start, or a restore with no saved episodes, loads the page. Otherwise the saved
        // episodes are reused and SUCCESS is posted to refresh the adapter and hide the loader.
        ArrayList<Episode> eps = savedInstanceState == null ? null : savedInstanceState.<Episode>getParcelableArrayList("episodes");
        // On restore the subscriber is already registered, and a post from the main thread to a
        // MAIN subscriber is delivered at once, so the adapter refreshes before onCreate returns.
        if ( eps == null || eps.isEmpty() )
            loadWebPage( movie.getUrl() );
        else
        {
            progressBar.setVisibility(View.GONE);
            episodes.addAll( eps );
            EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
        }


        // Waits 500 ms so onCreateOptionsMenu has likely stored the menu. If menu is still null,
        // the icons stay at their defaults, and database errors are only printed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    if ( App.getInstance().dbHelper.isInFavorites(movie) )
                        if ( menu != null )
                            menu.findItem(R.id.action_fav).setIcon(R.drawable.ic_action_favorite);
                }
                catch (Exception er)
                {
                    er.printStackTrace();
                }

                try
                {
                    if ( App.getInstance().dbHelper.isInWatchList(movie) )
                        if ( menu != null )
                            menu.findItem(R.id.action_watch).setIcon(R.drawable.ic_action_watch_later);
                }
                catch (Exception er3)
                {
                    er3.printStackTrace();
                }

            }
        }, 500);

    }

    /**
     * Requests a new interstitial unless data saver is on.
     */
    private void reloadInterstitial()
    {
        if ( !App.dataSaverEnabled )
        {
            AdRequest  adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * JavaScript and DOM storage are enabled because the episode markup is read with
     * evaluateJavascript. File-URL access and automatic windows are turned off. A new
     * PageLoadClient is installed for every load, and videoSources is cleared before the URL
     * loads.
     */
    void loadWebPage( String u )
    {
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        webView.setResourceClient(new PageLoadClient(webView));
        videoSources.clear();
        webView.loadUrl(u);
    }

    /**
     * Returning from a started activity always hides the loader.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ( progressBar != null )
            progressBar.setVisibility(View.GONE);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Parses only while the list is empty, so repeated calls from both page callbacks cannot add
     * the episodes twice.
     */
    void parseEpisodes(String html)
    {
         if ( episodes.size() <= 0 )
         {
             Document doc = null;

             try
             {
                 doc = Jsoup.parse(html);
             }
             catch (Exception er)
             {
                 er.printStackTrace();
             }

             Elements els = doc.getElementsByClass("les-content");

             if (els.size() >= 1)
             {
                 // Only the first "les-content" element is read, and each of its anchors becomes
                 // one Episode.
                 for (Element el : els.get(0).select("A"))
                 {
                     String label = el.text().trim();
                     String uu = el.attr("href");

                     Episode e = new Episode();

                     // serverId is the text after the last "id=" in the href: "watch?id=42" gives
                     // "42". An href without "id=" is kept whole.
                     String[] dd = uu.split("id=");
                     String data_server = dd[ dd.length - 1 ].trim();
                     e.serverId =  data_server;

                     // Bare labels get a prefix: "7" becomes "Episode 7", while "Episode 7" stays
                     // as it is.
                     if (!label.contains("pisode"))
                         label = "Episode " + label;

                     e.title =   label;
                     e.url = uu;

                     episodes.add( e );
                 }

                 if (episodes.size() > 0)
                 {
                     // The list is shown in the reverse of the page's link order, and the view
                     // then navigates to the R.string.foo_lnk address.
                     Collections.reverse(episodes);
                     if (webView != null)
                         webView.loadUrl(getString(R.string.foo_lnk));
                 }


                 // ERROR is posted only when a "les-content" element was found but held no links;
                 // with no such element, nothing is posted and the loader stays visible.
                 if (episodes.size() > 0)
                     EventBus.getDefault().post(RESULT_EVENT.SUCCESS);
                 else
                     EventBus.getDefault().post(RESULT_EVENT.ERROR);
             }
         }
    }

    /**
     * Runs on the main thread because every branch touches views. SUCCESS refreshes the list and
     * sends the view to the foo_lnk address, the two failure events show a Snackbar, and
     * LOAD_FOO_LINK only navigates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RESULT_EVENT event)
    {
        if (event == RESULT_EVENT.SUCCESS)
        {
            episodeAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            if (webView != null)
                webView.loadUrl(getString(R.string.foo_lnk));
        }
        else if (event == RESULT_EVENT.ERROR)
        {
            progressBar.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar.make(  findViewById( R.id.main_view),  getString( R.string.show_not_avail_change_server ), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        else if (event == RESULT_EVENT.EPISODE_READY)
        {
            progressBar.setVisibility(View.GONE);
        }
        else if (event == RESULT_EVENT.EPISODE_FAILED)
        {
            progressBar.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar.make(  findViewById( R.id.main_view),  getString( R.string.episode_not_avail_change_server_mess ), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        else if (event == RESULT_EVENT.LOAD_FOO_LINK)
            webView.loadUrl(getString(R.string.foo_lnk));
    }

    /**
     * Messages passed over the EventBus between the parsing code and onMessageEvent.
     */
    public enum   RESULT_EVENT {
        SUCCESS, ERROR, EPISODE_READY, EPISODE_FAILED, LOAD_FOO_LINK
    }

    /**
     * Hooks two load stages of the page, and each one tries the same extraction while episodes is
     * still empty.
     */
    class PageLoadClient extends XWalkResourceClient
    {
           boolean isLoaded = false;

            public PageLoadClient(XWalkView xwalkView)
            {
                 super(xwalkView);
            }

              @Override
              public void onLoadStarted(XWalkView view, String url)
              {
                  super.onLoadStarted(view, url);
              }

            @Override
            public void onDocumentLoadedInFrame(XWalkView view, long frameId)
            {
                   super.onDocumentLoadedInFrame(view, frameId);

                if (episodes.size() <= 0)
                {
                    // The script joins the outerHTML of every "les-content" element with spaces.
                    // The value comes back as an escaped string literal, which unescapeJava turns
                    // back into markup before parsing.
                    String query = "(function(){\n" +
                            " var value = '';\n" +
                            " var scripts = document.getElementsByClassName('les-content'); \n" +
                            " for(var i=0; i<scripts.length; i++)\n" +
                            " {\n" +
                            "    value = value + ' ' + scripts[i].outerHTML;\n" +
                            " }\n" +
                            " return value;\n" +
                            "}())";

                    webView.evaluateJavascript(query, new ValueCallback<String>()
                    {
                        @Override
                        public void onReceiveValue(String value)
                        {
                            // Results under 20 characters, or ones that contain the browser-check
                            // text, are skipped so a later load can try again. Emptiness is
                            // checked again because the callback runs after the script finishes.
                            if (value != null && !value.contains("Checking your browser before accessing") && value.length() >= 20) {
                                if (episodes.size() <= 0) {
                                    try {
                                        value = StringEscapeUtils.unescapeJava(value);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    parseEpisodes(value);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onLoadFinished(XWalkView view, String url)
            {
                super.onLoadFinished(view, url);

                if (episodes.size() <= 0)
                {
                    // webView is null after back or destroy, and a URL containing "foo" means the
                    // view has already moved on to the foo_lnk page, so there is nothing to parse.
                    if (webView == null)
                        return;

                    if (webView.getUrl().contains("foo"))
                        return;

                    String query = "(function(){\n" +
                            " var value = '';\n" +
                            " var scripts = document.getElementsByClassName('les-content'); \n" +
                            " for(var i=0; i<scripts.length; i++)\n" +
                            " {\n" +
                            "    value = value + ' ' + scripts[i].outerHTML;\n" +
                            " }\n" +
                            " return value;\n" +
                            "}())";

                    webView.evaluateJavascript(query, new ValueCallback<String>()
                    {
                        @Override
                        public void onReceiveValue(String value)
                        {
                            // This stage needs at least 100 characters, a stricter bar than the 20
                            // used by the frame callback.
                            if (value != null && value.length() >= 100)
                            {
                                if (episodes.size() <= 0) {
                                    try {
                                        value = StringEscapeUtils.unescapeJava(value);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    parseEpisodes(value);
                                }
                            }
                        }
                    });
                }
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            // The watch item only adds to the watch list, never removes. It breaks out and returns
            // true at the end.
            case R.id.action_watch :

                if ( !App.getInstance().dbHelper.isInWatchList(movie) )
                {
                    item.setIcon(R.drawable.ic_action_watch_later);
                    App.getInstance().dbHelper.addToWatchList( movie );
                    Snackbar snackbar1 = Snackbar.make(  findViewById( R.id.main_view),  R.string.added_watchlist_lab, Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }

                break;

            // Favorites toggle: the icon and the stored state flip together, and a Snackbar
            // reports which way.
            case R.id.action_fav:

                if ( App.getInstance().dbHelper.isInFavorites(movie) )
                {
                    item.setIcon(R.drawable.love);
                    App.getInstance().dbHelper.removeFavorite( movie );
                    Snackbar snackbar = Snackbar.make(  findViewById( R.id.main_view),  R.string.removed_fav_label, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                else
                {
                    item.setIcon(R.drawable.ic_action_favorite);
                    App.getInstance().dbHelper.addFavorite( movie );
                    Snackbar snackbar = Snackbar.make(  findViewById( R.id.main_view), R.string.added_fav_label, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Kept so the delayed check in onCreate can change the watch and favorite icons.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.anime_detail_menu, menu);

        try
        {
            // A failure to set up the cast button is printed, and the menu is still shown.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        }
        catch (Exception er)
        {
            er.printStackTrace();
        }

        return true;
    }

    @Override
    public void  onBackPressed()
    {
        try
        {
            // Pauses timers, destroys and drops the view so callbacks still in flight see null.
            if ( webView != null )
            {
                webView.clearCache(true);
                webView.pauseTimers();
                webView.onDestroy();
                webView = null;
            }
        }
        catch (Exception er)
        {
            er.printStackTrace();
            webView = null;
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Shows the interstitial once after an external player was opened. The flag is reset only
        // when an ad was actually shown, so a later resume can still show one.
        if ( App.externalPlayerOpened && interstitialAd.isLoaded() && !App.dataSaverEnabled )
        {
            interstitialAd.show();
            App.externalPlayerOpened = false;
        }
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child)
    {
        if ( progressBar != null )
            progressBar.setVisibility(View.GONE);

        return super.onNavigateUpFromChild(child);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving the parsed episodes lets onCreate skip reloading the page after recreation.
        outState.putParcelableArrayList("episodes", episodes);
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters before the view is released so no further event reaches this activity.
        EventBus.getDefault().unregister(this);

        App.releaseWebView(this);
        // Clearing the field makes onLoadFinished stop at its null check.
        webView = null;

        super.onDestroy();
    }
}
