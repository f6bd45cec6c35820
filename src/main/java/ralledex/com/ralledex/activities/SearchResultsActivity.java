/*
 * Shows search results for the query passed in the launching Intent. onCreate sets up the toolbar,
 * ads and tabs, then calls searchMovies, which sends one GET request to the backend search
 * endpoint. Its response listener turns each JSON object into a Movie, rewrites its image URL by
 * server key, drops items blocked by parental control and sorts the rest into the movies or series
 * list; setupViewPager then shows both lists as tabs, or a dialog closes the screen when nothing
 * came back or the request failed. Tapping a result calls openMovie, which either blocks with a
 * mandatory-update prompt that can start ApkDownloadTask, or sends the Movie to a detail screen
 * chosen by its server key. The two lists and progressDialog are fields shared by the request
 * callback, the pager and the download task.
 */
package ralledex.com.ralledex.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.FragmentTitlePagerAdapter;
import dialogs.MovieListFragment;
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.models.Movie;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * openMovie fulfils the MovieClickListener contract and is the single path from a chosen result to
 * the next screen, so routing changes belong there.
 */
public class SearchResultsActivity extends AppCompatActivity implements MovieClickListener {

    /**
     * Visible while the search runs; only the success listener hides it, after every item has been
     * processed.
     */
    ProgressBar progressBar;
    Toolbar toolbar;
    ViewPager viewPager;
    /**
     * Null until ApkDownloadTask.onPreExecute creates it; onProgressUpdate moves it and
     * showDownloadResult dismisses it, all on the main thread.
     */
    ProgressDialog progressDialog;
    /**
     * Filled in place by the response listener and handed to the fragments as the same objects, so
     * they must be complete before setupViewPager runs. Nothing clears them, so each activity
     * instance holds the results of one search.
     */
    ArrayList<Movie> movies = new ArrayList<Movie>(), seriesList = new ArrayList<Movie>();
    /**
     * Set in searchMovies from the "server" preference, then "default_server", then the literal
     * "4"; it is part of every search URL unless the query carries the fixed-server marker.
     */
    String server = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tabbed);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The ads SDK is initialised with the app id from resources before the AdView below
        // requests an ad.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);
        viewPager = (ViewPager) findViewById(R.id.htab_viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.htab_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Ad setup sits in its own try so a failing ad view cannot stop the search; the view is
        // made visible either way, but an ad is only loaded when data saver is off.
        try {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();

            if(!App.dataSaverEnabled) {
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The interstitial and banner from the second ad SDK are also skipped entirely in
        // data-saver mode.
        if(!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView  = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }

        // The "query" extra must be present: searchMovies calls replace on it and reads it again
        // for the marker check, so a missing extra throws there.
        String q = getIntent().getStringExtra("query");
        // setSupportActionBar must come before getSupportActionBar, which returns null until a
        // toolbar has been installed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Results for \"" + q+ "\"");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The search starts at once, but the pager gets no adapter until the response is handled,
        // so the tabs stay empty while progressBar spins.
        searchMovies(q);
    }

    /**
     * Builds a two-tab adapter, movies first and series second; each fragment is given the shared
     * list object, not a copy made here.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentTitlePagerAdapter adapter = new FragmentTitlePagerAdapter(getSupportFragmentManager());
        MovieListFragment movieFragment = new MovieListFragment();
        movieFragment.setMovies(movies);
        adapter.addFragment(movieFragment, getString(R.string.movies_label));
        MovieListFragment seriesFragment = new MovieListFragment();
        seriesFragment.setMovies(seriesList);
        adapter.addFragment(seriesFragment, getString(R.string.tv_series_label));
        // With only two tabs, a limit of 1 keeps both fragments built, so switching tabs does not
        // recreate either list.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // Opens whichever tab has more results, and a tie favours movies: 3 movies and 5 series
        // opens tab 1, while 4 and 4 opens tab 0.
        if (movies.size() >= seriesList.size())
            viewPager.setCurrentItem(0);
        else viewPager.setCurrentItem(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this screen instead of going to a declared parent; in both cases
        // the superclass result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    void searchMovies(String q) {
        // Single quotes are removed before encoding, so "Ocean's 11" becomes "Oceans 11" and then
        // "Oceans+11" after URL encoding.
        q =  q.replace("'","");
        try {
            // UTF-8 is always available on Java, so this catch only logs and q keeps its
            // quote-stripped form.
            q = URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        server = App.getInstance().prefs.getString("server", App.getInstance().prefs.getString("default_server", "4"));


        // The normal URL carries the preference server key and the encoded query.
        String url = App.backendServer + "/api_v2/code/main/movie_search_v5a.php?server=" + server + "&q=" + q;

        // A query suffixed with "freeflix1" or "freeflix2" forces a fixed server
        if (getIntent().getStringExtra("query").contains("freeflix")) {
            try {
                // The raw extra is split, not the encoded q. For "matrix" + marker + "2" the parts
                // are "matrix" and "2", so server 10 is used with the unencoded "matrix"; a suffix
                // of "1" picks server 5, and any other suffix keeps the URL built above.
                String[] parts = getIntent().getStringExtra("query").split("freeflix");
                q = parts[0];
                String serverFlag = parts[1];
                if (serverFlag.equals("1")) {
                    url = App.backendServer + "/api_v2/code/main/movie_search_v5a.php?server=5&q=" + q;
                } else if (serverFlag.equals("2")) {
                    url = App.backendServer + "/api_v2/code/main/movie_search_v5a.php?server=10&q=" + q;

                }
            } catch (Exception e) {
                e.printStackTrace();
                q.replace("freeflix1", "").replace("freeflix2", "").replace("freeflix","");
                // The fallback URL uses the preference server again, with q as set from parts[0].
                url = App.backendServer + "/api_v2/code/main/movie_search_v5a.php?server=" + server + "&q=" + q;

            }

        }

         // Spaces become %20 because the fixed-server URLs embed the raw query. The encoded path
         // has no spaces, since URLEncoder already turned them into "+".
         JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url.replace(" ", "%20"), null, new Response.Listener<JSONArray>() {
             @Override
             public void onResponse(JSONArray response) {
                 // Each item is parsed inside its own try: a missing required field throws
                 // JSONException, and the empty catch drops only that item, so one bad object does
                 // not stop the rest.
                 for (int i = 0; i < response.length(); i++) {
                     try {
                         JSONObject o = response.getJSONObject(i);
                         Movie m = new Movie();
                         m.setServer(o.getString("server"));
                         m.prepare();
                         // Backslashes and the literal "(Trailer)" are removed from the title
                         // before any later title handling reads it.
                         m.setTitle(o.getString("title").replace("\\", "").replace("(Trailer)", ""));
                         m.setUrl(o.getString("url"));
                         m.year = o.getString("year");
                         m.season = o.getString("season");
                         m.setCast(o.getString("cast"));
                         m.setInfoUrl(o.getString("info_url"));
                         m.setImageUrl(o.getString("img_url"));
                         m.setId(o.getString("id"));
                         m.setQuality(o.getString("quality"));
                         m.setRating(o.getString("rating"));
                         m.setPlot(o.getString("plot"));
                         try {
                             // "nsfk" is optional: a missing key is caught here and the item stays
                             // unflagged. Only a value that trims to "1" marks it not safe for
                             // kids.
                             String n = o.getString("nsfk");
                             if (n.trim().equals("1")) {
                                 m.setNotSafeForKids(true);
                             }
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                         // An item continues unless it is flagged and the parental_control
                         // preference is on; with the preference off, flagged items are kept.
                         if (!m.isNotSafeForKids() || !App.getInstance().prefs.getBoolean("parental_control", false)) {

                            // Rewrite a trailing season number in the title as "(Season n)"
                            if (m.getServer().equals("solar_st_series")) {
                                String title = m.getTitle();
                                if (title.endsWith(")")) {
                                    if (!title.contains("Season")) {
                                        // Titles ending in ")" and lacking "Season" lose their
                                        // last six characters, the room taken by a "(yyyy)"
                                        // suffix. "Lost 2 (2005)" becomes "Lost 2 ", whose last
                                        // word "2" yields "Lost(Season 2) (2005)"; "Dark (2017)"
                                        // has no one- or two-character last word and becomes "Dark
                                        // (Season 1)".
                                        title = title.substring(0, title.length() - 6);
                                        String[] words = title.split(" ");
                                        if (words[words.length - 1].length()==1 || words[words.length - 1].length()==2 ) {
                                            String seas = words[words.length - 1];
                                            String tt = m.getTitle().replace(" " + seas, "(Season " + seas + ")").trim();
                                            m.setTitle(tt);
                                        } else {
                                            m.setTitle(title + "(Season 1)");
                                        }
                                    }
                                }
                            }


                            // Image URLs are rewritten by server key, and the first matching key
                            // wins. Most keys receive relative names and get App.imageServer plus
                            // a per-key folder in front; xmovies_series ignores img_url and builds
                            // the path from the id plus ".jpg". The xmovies_new, xseries_new,
                            // is_movies and is_series branches keep the values as received, and so
                            // does any unlisted key.
                            if (m.getServer().equals("xmovies_new") || (m.getServer().equals("xseries_new"))) {
                                m.setImageUrl(m.getImageUrl());
                            } else if (m.getServer().equals("fmovies_io")) {
                                String im = App.imageServer + "/images22/" + m.getImageUrl();
                                m.setImageUrl(im);

                            } else if (m.getServer().equals("fmovies_series_io")) {
                                String im = App.imageServer + "/images22/" + m.getImageUrl();
                                m.setImageUrl(im);
                            } else if (m.getServer().equals("xmovies_series")) {
                                String im = App.imageServer + "/images_new/series_xmovies/" + m.getId() + ".jpg";
                                m.setImageUrl(im);
                            } else if (m.getServer().equals("gomovies")) {
                                String im = App.imageServer + "/images_new/gomovies/" + m.getImageUrl();
                                m.setImageUrl(im);
                            } else if (m.getServer().equals("goseries")) {
                                String im = App.imageServer + "/images_new/goseries/" + m.getImageUrl();
                                m.setImageUrl(im);
                            } else if (m.getServer().equals("solar_movies")) {
                                String im = App.imageServer + "/images_new/solar_movies/" + m.getImageUrl();
                                m.setImageUrl(im);
                            } else if (m.getServer().equals("solar_series")) {
                                String im = App.imageServer + "/images_new/solar_series/" + m.getImageUrl();
                                m.setImageUrl(im);
                            } else if (m.getServer().equals("solar_st_movies")) {
                                String im = App.imageServer + "/images22/" + m.getImageUrl();
                                m.setImageUrl(im);
                            } else if (m.getServer().equals("solar_st_series")) {
                                String im = App.imageServer + "/images22/" + m.getImageUrl();
                                m.setImageUrl(im);
                            } else if (m.getServer().equals("yes_movies")) {
                                String im = App.imageServer + "/images22/" + m.getImageUrl();
                                m.setImageUrl(im);
                            } else if (m.getServer().equals("yes_series")) {
                                String im = App.imageServer + "/images22/" + m.getImageUrl();
                                m.setImageUrl(im);
                            } else if (m.getServer().equals("is_movies")) {
                                m.setImageUrl(m.getImageUrl());
                                m.setCast(m.getCast());
                            } else if (m.getServer().equals("is_series")) {
                                m.setImageUrl(m.getImageUrl());
                                m.setCast(m.getCast());
                            } else if (m.getServer().equals("mv_movies")) {
                                String im = App.imageServer + "/images_new/mv_movies/" + m.getImageUrl();
                                m.setImageUrl(im);
                            }else if (m.getServer().equals("mv_series")) {
                                String im = App.imageServer + "/images_new/mv_series/" + m.getImageUrl();
                                m.setImageUrl(im);
                            }else if (m.getServer().equals("se_fmovies") || (m.getServer().equals("se_fseries"))) {
                                 // The real image address follows the last "url=" in img_url
                                 try {
                                     String mu = o.getString("img_url");
                                     String nn = "url=";
                                     // Everything after the last "url=" is kept: "x?url=y" yields
                                     // "y". With no "url=" in the string, the split has one piece
                                     // and the whole img_url is used.
                                     String[] mm = mu.split(nn);
                                     String uu = mm[mm.length - 1];
                                     m.setImageUrl(uu);
                                 }
                                 catch (Exception e)
                                 {
                                     e.printStackTrace();
                                 }
                            }
                            else if (m.getServer().equals("solar_movies_2")) {
                                String im = App.imageServer + "/images_new/solar_movies_3/" + m.getImageUrl();
                                m.setImageUrl(im);
                            }
                            // normalize runs after every title and image rewrite and before
                            // isSeries decides which list the item joins.
                            m.normalize();
                            // Items go to seriesList or movies by isSeries; with parental control
                            // on, only unflagged items are added.
                            if (!App.getInstance().prefs.getBoolean("parental_control", false)) {
                                if (m.isSeries())
                                    seriesList.add(m);
                                else movies.add(m);
                            } else {
                                if (!m.isNotSafeForKids()) {
                                    if (m.isSeries())
                                        seriesList.add(m);
                                    else movies.add(m);
                                }
                            }

                        }
                    } catch (Exception e) {
                    }
                }

                // Hidden only after the whole array has been walked, just before choosing between
                // the empty-result dialog and the tabs.
                progressBar.setVisibility(View.GONE);

                // Both lists are empty when the server returned nothing, but also when every item
                // failed to parse or was filtered out.
                if (movies.size() == 0 && seriesList.size() == 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsActivity.this).create();
                    alertDialog.setTitle(getString(R.string.no_result_mess));
                    alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                    alertDialog.setMessage(getString(R.string.go_back_check_query_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    // show can throw if the activity window is no longer valid; the failure is
                    // only logged.
                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set after show, but still applied: the dialog cannot be dismissed by Back,
                    // and any dismissal finishes the activity, so the user never stays on an empty
                    // result screen.
                    alertDialog.setCancelable(false);
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else {
                    setupViewPager(viewPager);

                }
            }
        }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 // Shown for timeouts, network errors and unparsable responses alike. Only the OK
                 // button finishes the activity here.
                 AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsActivity.this).create();
                 alertDialog.setTitle(getString(R.string.server_error_label));
                 alertDialog.setIcon(R.drawable.ic_action_sentiment_very_dissatisfied);
                 alertDialog.setMessage(getString(R.string.go_back_check_query_mess));
                 alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok_label),
                         new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();
                                 finish();
                             }
                         });
                 try {
                     alertDialog.show();
                 } catch (Exception eee) {
                     eee.printStackTrace();
                 }
             }
         });

        // The timeout comes from App.requestTimeoutMs, with one retry; a backoff multiplier of 1
        // gives the retry the same timeout.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs, 1,  1f));
        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH");
    }

    /**
     * Assigned in onCreate before it is used, and only used there.
     */
    private AdView adView;
    @Override
    public void openMovie(final Movie m) {
        // The update gate needs all three preferences: update is true, update_url is longer than
        // five characters, and mandatory_update is true. When it holds, the chosen Movie is not
        // opened at all; "Later" only closes the dialog, so every tap lands here again until the
        // preferences change.
        if (App.getInstance().prefs.getBoolean("update", false) && App.getInstance().prefs.getString("update_url", "").length() > 5 && App.getInstance().prefs.getBoolean("mandatory_update", false)) {

            AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsActivity.this).create();
            alertDialog.setTitle(getString(R.string.update_available_label));
            // The message is the fixed prefix, then the server-supplied update_message, then the
            // fixed suffix.
            alertDialog.setMessage(getString(R.string.new_update_available_mes) + App.getInstance().prefs.getString("update_message", "") + getString(R.string.make_sure_you_get_it_mess));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.later_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.download_update_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Without write permission, the user is asked for read and write
                            // storage with request code 1000, and this click does nothing more;
                            // the download has to be chosen again after granting.
                            if (ContextCompat.checkSelfPermission(SearchResultsActivity.this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_DENIED) {
                                Toast.makeText(getBaseContext(), R.string.grant_permissions_first_mess, Toast.LENGTH_LONG).show();
                                ActivityCompat.requestPermissions(SearchResultsActivity.this,
                                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1000);
                            } else {
                                String apkurl = "";
                                // os.arch values such as "x86", "x86_64" or "i686" contain "86"
                                // and pick the apk_x86 preference; any other architecture picks
                                // apk_url. Both fall back to App.secureKey when unset.
                                if (System.getProperty("os.arch").contains("86")) {
                                    apkurl = App.getInstance().prefs.getString("apk_x86", App.secureKey);
                                    if (apkurl.endsWith("apk")) {
                                        new ApkDownloadTask().execute(apkurl);
                                        return;
                                    }
                                } else {
                                    apkurl = App.getInstance().prefs.getString("apk_url",App.secureKey);

                                    if (apkurl.endsWith("apk")) {
                                        new ApkDownloadTask().execute(apkurl);
                                        return;
                                    }
                                }

                                // A link that does not end in "apk" but contains "http" is opened
                                // with ACTION_VIEW instead of being downloaded here; anything else
                                // does nothing.
                                if(apkurl.contains("http")) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(apkurl));
                                    startActivity(i);
                                }
                            }
                        }
                    });
            // show is guarded for the same reason as the search dialogs: a dead window must not
            // crash the click.
            try {
                alertDialog.show();
            } catch (Exception eee) {
                try {
                    eee.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (m.getServer().equals("is_movies")) {
            Intent i = new Intent(this, MovieDetailActivityIsStream.class);
            i.putExtra("movie", m);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("is_series")) {
            if (m.getUrl().contains("is_from_tv_schedule")) {
                String season = "";
                try {
                    // A URL of the form "link is_from_tv_schedule Season 3" splits into "link "
                    // and " Season 3"; removing the word "Season" in any of three casings and
                    // trimming leaves "3".
                    String[] sea = m.getUrl().split("is_from_tv_schedule");
                    if (sea.length > 1) {
                        season = sea[sea.length - 1].replace("Season", "").replace("season", "").replace("SEASON", "").trim();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    m.setUrl(m.getUrl().replace("is_from_tv_schedule", "").trim());

                }
                if (season == null)
                    season = "";
                // The link passed on is the part before the schedule marker, "link" in the example
                // above.
                m.setUrl(m.getUrl().substring(0, m.getUrl().indexOf("is_from_tv_schedule")).trim());
                Intent i = new Intent(this, SeriesActivityISStream.class);
                i.putExtra("movie", m);
                // The season travels as a string extra, empty when nothing followed the marker.
                i.putExtra("season_index", "" + season);
                i.putExtra("is_tv_schedule", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                Intent i = new Intent(this, MovieDetailActivity.class);
                i.putExtra("movie", m);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
        } else if (m.getServer().equals("fmovies_io") || m.getServer().equals("mv_movies")) {
            Intent i = new Intent(this, MovieDetailFMovies.class);
            i.putExtra("movie", m);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("xmovies") || m.getServer().equals("fmovies_series_io") || m.getServer().equals("xmovies_hot") || m.getServer().equals("fmovies_series_io_hot") || m.getServer().equals("gomovies") || m.getServer().equals("se_fmovies") || (m.getServer().equals("solar_movies_2"))) {
            Intent i = new Intent(this, MovieDetailActivity.class);
            i.putExtra("movie", m);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("xmovies_series") || m.getServer().equals("goseries") || m.getServer().equals("solar_series") || (m.getServer().equals("solar_movies")) || (m.getServer().equals("se_fseries"))|| m.getServer().equals("yes_series")) {
            Intent i = new Intent(this, MovieDetailActivity.class);
            i.putExtra("movie", m);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("yes_movies")) {
            Intent i = new Intent(this, MovieDetailActivityBundle.class);
            i.putExtra("movie", m);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("hdo_movies")) {
            Intent i = new Intent(this, MovieDetailActivityHDO.class);
            i.putExtra("movie", m);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("flenix")) {
            Intent i = new Intent(this, MovieDetailActivityFlenix.class);
            i.putExtra("movie", m);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("solar_st_movies")) {
            Intent i = new Intent(this, MovieDetailPageSolarST.class);
            i.putExtra("movie", m);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (m.getServer().equals("xmovies_new")) {
            Intent i = new Intent(this, MovieDetailPageXMovies.class);
            i.putExtra("movie", m);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            Intent i = new Intent(this, MovieDetailActivity.class);
            i.putExtra("movie", m);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        }
    }
    /**
     * Downloads an installer file off the main thread and then hands it to the system installer.
     * AsyncTask calls onPreExecute on the main thread to show progressDialog, then doInBackground
     * on a worker, then onProgressUpdate for each published percentage, and finally either
     * onPostExecute or, after cancel, onCancelled.
     */
    private class ApkDownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * apkPath is set in downloadApk and read later by onCancelled and by the manual-install
         * message.
         */
        String versionSuffix = "", storageDir = "", apkPath = "", fileName = "";

        /**
         * Returns the target path once it is known, even if a later step fails; failures delete
         * the partial file, so the caller must test whether the file exists rather than trust the
         * returned string. A failure before the path is set returns "".
         */
        protected String downloadApk(String... Url) {
            String ret = "";
            try {
                URL url  = new URL(Url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                storageDir = Environment.getExternalStorageDirectory().getPath();
                // The target sits in the root of external storage, and spaces and dots are removed
                // from the versionSuffix part of its name.
                apkPath = storageDir + "/FreeFlixHQ.Update" + versionSuffix.replace(" ", "").replace(".", "") + ".apk";
                ret = apkPath;

                int fileLength =  connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());

                try {
                    PackageInfo pInfo = SearchResultsActivity.this.getPackageManager().getPackageInfo(SearchResultsActivity.this.getPackageName(), 0);
                    versionSuffix = "." + pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionSuffix = "";
                }

                OutputStream output = new FileOutputStream(apkPath);

                // Data is copied in 1 KB chunks, and progress is published before each chunk is
                // written.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Long arithmetic keeps total * 100 from overflowing int: 512000 of 2048000
                    // bytes publishes 25.
                    publishProgress((int) (total * 100L / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                try {
                    File ff = new File(apkPath);
                    if (ff.exists()) {
                        ff.delete();
                    }
                } catch (Exception eh) {
                    eh.printStackTrace();
                }
            }
            return ret;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // Runs on the worker thread; it must not touch views, which is why progress goes
            // through publishProgress.
            return downloadApk(sUrl);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is determinate, from 0 to 100, and Back cannot close it; its positive
            // button, labelled cancel, dismisses it and calls cancel(true), which interrupts the
            // worker and sends AsyncTask to onCancelled instead of onPostExecute.
            progressDialog = new ProgressDialog(SearchResultsActivity.this);
            progressDialog.setTitle(getString(R.string.download_up_please_wait_mess));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);

            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.cancel_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cancel(true);
                        }
                    });

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            try {
                File ff = new File(apkPath);
                if (ff.exists()) {
                    ff.delete();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCancelled();
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the main thread with the value published by downloadApk.
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            showDownloadResult(s);
        }


        /**
         * Dismisses the progress dialog, then the existence of the returned path decides between
         * opening the installer and the retry dialog.
         */
        protected void showDownloadResult(String s) {
            super.onPostExecute(s);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            File f = new File(s);
            if (f.exists()) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri data = FileProvider.getUriForFile(
                                getBaseContext(),
                                getBaseContext().getApplicationContext().getPackageName() + ".provider",
                                f
                        );
                        Intent promptInstall = new Intent(Intent.ACTION_VIEW).setData(data);
                        promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(promptInstall);}
                    else {
                        Uri apkUri = Uri.fromFile(f);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                 catch (Exception e) {
                    // Reached when no app can take the intent or the provider rejects the file;
                    // the message tells the user where apkPath is so the file can be installed by
                    // hand.
                    e.printStackTrace();

                    AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsActivity.this).create();
                    alertDialog.setTitle(getString(R.string.ooppss_label));
                    alertDialog.setIcon(R.drawable.ic_action_error_outline);
                    alertDialog.setMessage(getString(R.string.could_not_system_open_it_go_to_out_mess) + apkPath + getString(R.string.install_apk_manually_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    try {
                        alertDialog.show();
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }

                }

            } else {

                // No file at the returned path means the download failed or was cleaned up, so the
                // user is told to retry or update another way.
                AlertDialog alertDialog = new AlertDialog.Builder(SearchResultsActivity.this).create();
                alertDialog.setTitle(getString(R.string.ooppss_label));
                alertDialog.setIcon(R.drawable.ic_action_error_outline);
                alertDialog.setMessage(getString(R.string.error_download_retry_go_to_freeflixhq_com_to_update_mess));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                try {
                    alertDialog.show();
                } catch (Exception eee) {
                    eee.printStackTrace();

                }

            }
        }
    }

}
