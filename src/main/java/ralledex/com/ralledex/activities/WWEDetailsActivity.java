/*
 * Shows a title and poster, loads the page from the "url" extra into an XWalkView, and scrapes it
 * with JavaScript for a list of parts and a player id. Each anchor inside the element with id
 * 'list-eps' becomes a "PART n" grid entry, and the first argument of a load_player( call in the
 * page's scripts becomes playerId. Tapping a part launches PlayerActivityWWE with the id, the
 * 1-based part number, the part count and the url with the part number appended. When no list is
 * found but an id is, handleLoad launches part 1 of 1 directly. EpisodeScrapeClient counts
 * outstanding scrape callbacks so that handleLoad runs only after the page has finished and every
 * scrape has returned, and loadHandled keeps its work to a single run.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class WWEDetailsActivity extends AppCompatActivity
{
    XWalkView webView;
    GridView   episodeGrid;
    ArrayAdapter<String> episodeAdapter;


    /**
     * Display labels only; the adapter is built on this same list, so adding to it and calling
     * notifyDataSetChanged updates the grid.
     */
    ArrayList<String> parts = new ArrayList<>();

TextView titleView ;
    ImageView posterView;
    ProgressBar loader;

    /**
     * An empty string means "not found yet"; every check tests its length, and parsePlayerId fills
     * it only while it is still empty.
     */
    String playerId="";

    /**
     * Set only after the first page load is handled, so that loading the fallback page does not run that
     * logic again.
     */
    boolean loadHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wwedetails);

        webView = (XWalkView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.series_title_text);
        loader = (ProgressBar) findViewById(R.id.loader);
        posterView = (ImageView)  findViewById(R.id.poster_back);

        String posterUrl = getIntent().getStringExtra("poster");
        try
        {
            // OutOfMemoryError is an Error, not an Exception, so the outer catch would not stop it
            // and this inner catch is needed.
            try
            {
                Picasso.with(getBaseContext())
                        .load(posterUrl).fit()
                        .centerCrop().into(posterView);

            }catch (OutOfMemoryError oo){oo.printStackTrace();}

        }catch (Exception ee){ee.printStackTrace();}
        episodeGrid = (GridView) findViewById(R.id.listview);

        // The adapter shares the parts list instead of copying it.
        episodeAdapter = new ArrayAdapter<String>(this, R.layout.simple_row_wwe, R.id.rowTextView, parts);
        episodeGrid.setAdapter(episodeAdapter);

        episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id_)
            {
                Intent i = new Intent(WWEDetailsActivity.this, PlayerActivityWWE.class);
                i.putExtra("id", playerId);
                // Grid positions are 0-based, while part numbers start at 1.
                i.putExtra("part", position+1);
                i.putExtra("size", parts.size());
                // The url followed by the part number, as the single-part path in onLoadFinished
                // appends "1".
                i.putExtra("movie_url", getIntent().getStringExtra("url") +  (position + 1));
                startActivity(i);
            }
        });

        titleView.setText( getIntent().getStringExtra("title"));

        loadPage(getIntent().getStringExtra("url"));
    }
    /**
     * Applies the WebView settings, attaches a fresh EpisodeScrapeClient so its counters start at
     * zero, clears any earlier parts, then starts the load.
     */
    void loadPage(String url)
    {

        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        webView.setResourceClient(new EpisodeScrapeClient(webView));

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        parts.clear();

        webView.loadUrl(url);
    }





    /**
     * Waits for page loads and fires two scrapes per document load while data is missing.
     * pendingScrapes and pageFinished together decide when handleLoad may run.
     */
    class EpisodeScrapeClient extends XWalkResourceClient
    {
        boolean handled=false;
        /**
         * Raised by 2 before the two evaluateJavascript calls and lowered once per callback, so it
         * returns to zero only when all callbacks have come back.
         */
        int pendingScrapes = 0;
        /**
         * Set by onLoadFinished, so scrapeReturned knows whether it is the last event to arrive.
         */
        boolean pageFinished = false;
        public EpisodeScrapeClient(XWalkView view)
        {
            super(view);

        }

        @Override
        public void onLoadStarted(XWalkView xWalkView, String url)
        {
            super.onLoadStarted(xWalkView, url);
        }



        /**
         * May fire more than once, for example once per frame; each time data is still missing,
         * two more scrapes are counted and sent.
         */
        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId)
        {
            super.onDocumentLoadedInFrame(view,frameId);

            // scrape until both the part list and the player id are known
            if (parts.size()<=0 || playerId.length()<=0)
            {
                // Counted before either call, so a callback that arrives early cannot bring the
                // count to zero while its partner is still pending.
                pendingScrapes += 2;
                webView.evaluateJavascript("document.getElementById('list-eps').outerHTML", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o)
                    {
                        parseEpisodeList((String) o);
                        scrapeReturned();
                    }

                    public void parseEpisodeList(String value)
                    {

                        // Results under 100 characters are ignored as empty. The parts.size() test
                        // stops a later frame's scrape from appending a second set of parts.
                        if (value!= null && value.length()>=100 && parts.size()<=0)
                        {
                            String html="" ;
                            // The value comes back as an escaped string literal, so unescaping
                            // turns sequences like \" back into markup before Jsoup parses it.
                            try{html = StringEscapeUtils.unescapeJava(value);}
                            catch (Exception e){e.printStackTrace(); return ; }

                            Document doc = Jsoup.parse(html);
                            // Only the number of links matters: each anchor adds one label, so
                            // three links give "PART 1" to "PART 3".
                            Elements ps = doc.select("A");
                            for (Element link : ps)
                            {
                                String pp =  "PART " + (parts.size()+1);
                                parts.add(pp);
                            }
                            if (parts.size()>0)
                            {
                                loader.setVisibility(View.GONE);
                                episodeGrid.setVisibility(View.VISIBLE);

                                episodeAdapter.notifyDataSetChanged();

                                episodeGrid.requestFocus();
                            }
                        }
                    }

                });

                // Returns the outerHTML of every script element joined into one string, for
                // parsePlayerId to search for the load_player( call.
                final String script =
                        "(function()\n"+
                                "{\n"+
                                "    var val = '';\n"+
                                "  var x = document.getElementsByTagName('SCRIPT');\n"+
                                "  for(var i=0; i<x.length; i++)\n"+
                                "    {\n"+
                                "      val = val + x[i].outerHTML;\n"+
                                "    }\n"+
                                "    return val;\n"+
                                "\n"+
                                "})()";

                webView.evaluateJavascript(script, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o)
                    {
                        parsePlayerId((String) o);
                        scrapeReturned();
                    }

                    public void parsePlayerId(String value)
                    {

                        if (value!= null && value.length()>=100 && playerId.length()<=0)
                        {
                            String html="" ;
                            try{html = StringEscapeUtils.unescapeJava(value);}
                            catch (Exception e){e.printStackTrace(); return ; }

                            Document doc = Jsoup.parse(html);
                            Elements ps = doc.select("script");
                            if (ps.size()>=1)
                            {
                                for (Element e : ps)
                                {
                                    if (e.outerHtml().contains("load_player("))
                                    {
                                        try {
                                            // first argument of load_player(...)
                                            String se = e.outerHtml().split("load_player\\(")[1].trim().split(",")[0];


                                            // The 3–19 character bound rejects text that was not
                                            // cut short by a comma, so the whole rest of a script
                                            // cannot become the id; the first script that passes
                                            // wins.
                                            if(se.length()>2 && se.length()<20)
                                            {
                                                se = se.replace("(","").replace("'","").trim();
                                                playerId = se;
                                                return;
                                            }

                                        }catch (Exception em){em.printStackTrace();}




                                    }
                                }
                            }
                        }
                    }

                });

            }


        }
        /**
         * When scrape callbacks are still pending, handleLoad is left to the last scrapeReturned
         * call.
         */
        @Override
        public void onLoadFinished(XWalkView view, String url)
        {
            super.onLoadFinished(view,url);
            pageFinished = true;
            if (pendingScrapes <= 0)
                handleLoad();
        }

        /**
         * Runs handleLoad only if the page has already finished and this was the last pending
         * callback.
         */
        private void scrapeReturned()
        {
            pendingScrapes--;
            if (pageFinished && pendingScrapes <= 0)
                handleLoad();
        }

        private void handleLoad()
        {
            // Runs once the first page has finished loading and every scrape callback has returned.
            if (!loadHandled)
            {
                // The view is sent to App.fallbackUrl whatever the scrape found.
                if (webView != null)
                    webView.loadUrl(App.fallbackUrl);

                // Single-part case: with no list but a known id, it opens part 1 of 1 with "1"
                // appended to the url and closes this screen.
                if (parts.size()==0 && playerId.length()>0)
                {
                    Intent i = new Intent(WWEDetailsActivity.this, PlayerActivityWWE.class);
                    i.putExtra("id", playerId);
                    i.putExtra("part", 1);
                    i.putExtra("size", 1);
                    i.putExtra("movie_url",getIntent().getStringExtra("url") + "1");

                    startActivity(i);
                    finish();
                }

                episodeAdapter.notifyDataSetChanged();


                // With no player id, the loader is hidden and a toast is shown, even if part
                // labels were found.
                if (playerId.length() <1 )
                {
                    loader.setVisibility(View.GONE);
                    Toast.makeText(getBaseContext(), getString(R.string.show_not_avail_label), Toast.LENGTH_LONG).show();
                }

            }

            // Set outside the if, so every later call, such as one after the fallback page loads,
            // does nothing.
            loadHandled = true;




        }






    }



}
