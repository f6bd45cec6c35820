/*
 * Shows one day's TV listing, fetched by a POST to App.tvScheduleUrl and parsed with jsoup into
 * TVSchedule entries in the shared schedules list, which the adapter displays. onCreate builds the
 * list and ads, then after two seconds calls updateDate for today. updateDate formats the date,
 * shows the loader and calls fetchSchedule, whose response handler rebuilds schedules, resets the
 * favorites state and retitles the toolbar. A date chosen in the picker goes through onDateSet
 * back into updateDate. The favorites menu item swaps the contents of schedules with the matching
 * favorites, and openSeries saves an entry to history before opening the series screen.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.bribetra.sdk.nativead.a_2;
import com.bribetra.sdk.nativead.recycler.b_2;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.TvScheduleAdapter;
import dialogs.DatePickerFragment;
import ralledex.com.ralledex.helpers.TVScheduleViewHolder;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.TVSchedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TVScheduleActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {


    /**
     * The current selection, with the month zero-based as Calendar gives it. It seeds the date
     * picker and is read back when the response titles the toolbar.
     */
    int selectedYear, selectedMonth, selectedDay;
    Calendar calendar;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    TvScheduleAdapter adapter;
    Toolbar toolbar;
    /**
     * The list the adapter holds. It is only ever cleared and refilled, never replaced, so the
     * adapter keeps seeing the same object.
     */
    ArrayList<TVSchedule> schedules;
    private AdView adView;
    Menu menu;

    /**
     * Favorites mode. While it is on, schedules holds the favorite entries and all_schedules holds
     * the full listing. Each new response resets it to off.
     */
    boolean showing_favorites = false;
    ArrayList<TVSchedule> all_schedules = new ArrayList<>();
    ArrayList<TVSchedule> favorite_schedules = new ArrayList<>();

    /**
     * The weekday and date shown in the title, such as "Monday, 5/1/Y". It is reused in the "no
     * favorites" Snackbar.
     */
    String displayedDate = "";

    /**
     * Set once the user opens a date picker. Until then getParams sends an empty date, so the
     * first automatic load leaves the date to the server.
     */
    boolean datepicker_requested = false;

    String selected_date;

    boolean loading = false;

    private b_2<TVScheduleViewHolder> bribetraAdapter = null;

    /**
     * On Android TV this shows DatePickerFragment through the support fragment manager. Elsewhere
     * it shows the material DatePickerDialog with the current selection preset, and that dialog
     * reports back through onDateSet.
     */
    void showDatePicker() {
        datepicker_requested = true;
       if (App.getInstance().isAndroidTv()) {

            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");

        } else {

            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    TVScheduleActivity.this,
                    selectedYear,
                    selectedMonth,
                    selectedDay

            );
            dpd.show(getFragmentManager(), "Datepickerdialog");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvschedule);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }
        adView.setFocusable(false);

        calendar = Calendar.getInstance();

        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        schedules = new ArrayList<>();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.tv_schedule_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        progressBar = (ProgressBar) findViewById(R.id.loader);

        adapter = new TvScheduleAdapter(this,schedules);

        // In landscape the grid gets one column per 300 dp of screen width, rounded. For example,
        // 900 dp gives 3 columns and 750 dp (2.5) rounds to 3. Portrait always uses a
        // single-column list.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);
            float density  = getResources().getDisplayMetrics().density;
            float dpWidth  = outMetrics.widthPixels / density;
            int columns = 0;
            columns = Math.round(dpWidth / 300);
            GridLayoutManager lm = new GridLayoutManager(this,columns);
            recyclerView.setLayoutManager(lm);
        } else {
            LinearLayoutManager lm = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(lm);
        }

        // When data saver is off, the schedule adapter is wrapped in b_2 with the native-ad view
        // ids, and the wrapper becomes the RecyclerView's adapter. Data changes are still reported
        // on the inner adapter.
        if (!App.getInstance().dataSaverEnabled) {
            a_2 binding = new a_2.Builder(R.layout.nativead)
                    .setTitleViewId(R.id.title)
                    .setCallToActionViewId(R.id.callToAction)
                    .setDescriptionViewId(R.id.description)
                    .setRatingViewId(R.id.rating)
                    .setIconViewId(R.id.icon)
                    .setCoverViewId(R.id.cover)
                    .build();
            bribetraAdapter = new b_2<>(this, adapter, binding);
            recyclerView.setAdapter(bribetraAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        // When the list loses focus, focus moves to the toolbar.
        recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    toolbar.requestFocus();
                }
            }
        });

        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }

        // The first load runs two seconds after creation, for today's date. Calendar.DATE is the
        // same field as DAY_OF_MONTH.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                    updateDate(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE));

            }
        },2000);

        recyclerView.requestFocus();

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        updateDate(year,monthOfYear,dayOfMonth);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_tv_schedule, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every branch falls through to the superclass call, apart from the early return when there is
     * nothing listed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_calendar) {
            showDatePicker();
        } else if (id == R.id.action_history_tvschedule) {
            Intent browserIntent = new Intent(this, TVScheduleHistoryActivity.class);
            startActivity(browserIntent);

        } else if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_favorites_tvschedule) {

            // Toggling does nothing until a schedule has loaded.
            if (schedules.size()==0)
                return true;

            showing_favorites = !showing_favorites;

            if (showing_favorites) {

                //SHOW FAVORITES
                if (favorite_schedules.size() > 0) {

                    all_schedules.clear();
                    all_schedules.addAll(schedules);
                    schedules.clear();
                    schedules.addAll(favorite_schedules);
                    adapter.notifyDataSetChanged();

                    if (menu!=null) {
                        menu.findItem(R.id.action_favorites_tvschedule).setIcon(R.drawable.ic_action_favorite);
                    }


                } else {

                    // Matches favorite movies to listed shows by title, ignoring case, and keeps
                    // only movies flagged as favorites. contains() keeps an entry from being added
                    // twice when several movies match it.
                    ArrayList<Movie> movies = App.getInstance().dbHelper.getFavorites();

                    for (Movie movieItem: movies) {

                        for (TVSchedule t: schedules) {
                            if (movieItem.getTitle().equalsIgnoreCase(t.showTitle) && movieItem.isFavorite()) {
                                if (!favorite_schedules.contains(t))
                                    favorite_schedules.add(t);
                            }
                        }

                    }

                    if (favorite_schedules.size() > 0) {

                        all_schedules.clear();
                        all_schedules.addAll(schedules);
                        schedules.clear();
                        schedules.addAll(favorite_schedules);
                        adapter.notifyDataSetChanged();

                        if (menu!=null) {
                            menu.findItem(R.id.action_favorites_tvschedule).setIcon(R.drawable.ic_action_favorite);
                        }

                    } else {

                        View contextView = findViewById(R.id.activity_player);
                        Snackbar snackbar = Snackbar.make(contextView, getString(R.string.no_favorites_show_airing_on) + " " + displayedDate, Snackbar.LENGTH_LONG);
                        snackbar.show();

                    }

                }

            } else //DONT SHOW FAVORITES
            {

                // Restores the full listing from all_schedules.
                if (favorite_schedules.size() > 0) {
                    schedules.clear();
                    schedules.addAll(all_schedules);
                    all_schedules.clear();
                    all_schedules.addAll(favorite_schedules);
                    adapter.notifyDataSetChanged();
                    if (menu!=null) {
                        menu.findItem(R.id.action_favorites_tvschedule).setIcon(R.drawable.ic_action_favorite_border);
                    }
                } else {

                    View contextView = findViewById(R.id.activity_player);
                    Snackbar snackbar = Snackbar.make(contextView, getString(R.string.no_favorites_show_airing_on) + " " + displayedDate, Snackbar.LENGTH_LONG);
                    snackbar.show();

                }


            }

        }




        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request date as day-month-year with a one-based month and no zero padding. For
     * example, year Y, monthOfYear 0 and day 5 give "5-1-Y". The selected fields are assigned
     * after the request is queued, but the response is delivered later on the main thread, so it
     * already sees them when it builds the title.
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {

        selected_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

        loading = false;
        progressBar.setVisibility(View.VISIBLE);
        fetchSchedule(selected_date);

        selectedYear = year;
        selectedMonth = monthOfYear;
        selectedDay = dayOfMonth;

    }

    /**
     * Request token taken from the last parsed page. It is sent with every POST, so the first
     * request carries an empty token.
     */
    String token = "";

    void fetchSchedule(final String date) {

        String url = App.tvScheduleUrl;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String seriesData) {

                        // A new listing makes the old favorites list stale, so favorites mode and
                        // its icon are reset before parsing.
                        showing_favorites = false;
                        favorite_schedules.clear();

                        if (menu!=null) {
                            menu.findItem(R.id.action_favorites_tvschedule).setIcon(R.drawable.ic_action_favorite_border);
                        }

                        Document doc = org.jsoup.Jsoup.parse(seriesData);

                        // the page embeds the request token in an inline script
                        Elements linkss = doc.select("script");
                        // Each script whose HTML contains "token" is cut at its first ';', then at
                        // '=', and the last piece is trimmed and stripped of single quotes. For
                        // example, "var token = 'abc';" gives "abc". A later matching script
                        // overwrites an earlier one.
                        for (org.jsoup.nodes.Element s: linkss) {

                            String tt = s.outerHtml();

                            if (tt.contains("token")) {
                                String ss[] = tt.split(";");

                                if (ss.length > 0) {
                                    String to = ss[0];
                                    if (to.contains("=")) {
                                        ss = to.split("=");
                                        if (ss.length > 0) {
                                            to = ss[ss.length-1];
                                            token = to.trim().replace("'","");
                                        }
                                    }
                                }

                            }

                        }

                        // Only tokens longer than three characters are stored in preferences.
                        if (token!=null && token.length()>3)
                            App.getInstance().prefs.edit().putString("is_stream_series_token", token).apply();

                        Elements links = doc.getElementsByClass("sch_last");

                        if (links.size()<0) {
                            Toast.makeText(getBaseContext(),"No TV Schedule found for the given Date",Toast.LENGTH_LONG).show();
                        } else {

                            schedules.clear();

                            // Each "sch_last" element becomes one TVSchedule. A missing image or
                            // piece of text leaves that field empty rather than stopping the loop,
                            // but an element with no "episode" child is skipped entirely.
                            for (org.jsoup.nodes.Element e: links) {

                                TVSchedule tv = new TVSchedule();

                                String im = "";
                                String show_title = "";
                                try {
                                    im = e.select("IMG").get(0).attr("data-src");
                                    show_title = e.select("IMG").get(0).attr("alt");
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }

                                org.jsoup.nodes.Element ep = e.getElementsByClass("episode").first();
                                if (ep == null)
                                    continue;

                                String episode_title = "";

                                try {
                                    episode_title = ep.select("h5").get(0).text().trim();
                                } catch (Exception ee) {ee.printStackTrace();}

                                try {

                                    org.jsoup.nodes.Element span = ep.select("SPAN").get(0);
                                    Elements as = span.select("A");
                                    for (org.jsoup.nodes.Element ele: as) {
                                        // The season link is the anchor in the first SPAN whose
                                        // text contains "season" or "Season". If several anchors
                                        // match, the last one wins.
                                        if (ele.text().contains("season") || ele.text().contains("Season")) {
                                            tv.seasonUrl = ele.attr("href");
                                        }
                                    }

                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }

                                String episode_number = "";

                                try {
                                    episode_number = ep.select("SPAN").get(0).text().trim();
                                } catch (Exception ee) {ee.printStackTrace();}

                                String plot = "";

                                try {
                                    plot = ep.select("P").get(0).text().trim();
                                } catch (Exception ee) {ee.printStackTrace();}

                                String channel = "";
                                String end_time = "";
                                String start_time;

                                // The channel text, with "Watch" removed, is split at "Start:" and
                                // "End:". For example, "on Ch1 Start: 20:00 End: 21:00" gives
                                // channel "Ch1", "Start: 20:00" and "End: 21:00". Without those
                                // markers the indexing throws: the start time then holds the whole
                                // text and the end time stays empty.
                                org.jsoup.nodes.Element ch = e.getElementsByClass("channel").first();

                                String v = ch != null ? ch.text().replace("Watch","").trim() : "";

                                try {
                                    String ss[] = v.split("Start:");

                                    channel = ss[0].replace("on ","").trim();

                                    String sp[] = ss[1].split("End:");


                                    start_time = "Start: " + sp[0].trim();
                                    end_time = "End: " + sp[1].trim();

                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                    start_time = v;
                                }


                                tv.startTime = start_time;
                                tv.endTime = end_time;

                                tv.channelName = channel;
                                tv.showTitle = show_title.trim();
                                tv.episodeTitle = episode_title.trim();
                                tv.episodeNumber = episode_number.trim();
                                tv.imageUrl = im;
                                tv.plot = plot.trim();

                                if (tv.plot.equalsIgnoreCase("Coming soon..."))
                                    tv.plot = "...";

                                // Only entries with a season URL and an image URL of at least five
                                // characters are listed, because openSeries needs the season URL.
                                if (tv.seasonUrl != null) {
                                    if (tv.seasonUrl.length() >= 5) {

                                        if (tv.imageUrl != null) {
                                            if (tv.imageUrl.length() >= 5) {


                                                schedules.add(tv);
                                            }
                                        }

                                    }
                                }

                            }

                            adapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);

                            recyclerView.smoothScrollToPosition(0);

                            // Uses a local Calendar to get the weekday name in the device locale.
                            // The title shows the request date with '/' in place of '-'.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(selectedYear, selectedMonth, selectedDay);

                            String weekDay = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

                            getSupportActionBar().setTitle(weekDay + ", " + date.replace("-","/"));
                            displayedDate = weekDay + ", " + date.replace("-","/");

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Toast.makeText(getBaseContext(), "Error occured, retry later", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
            }
        }) {

            // Sent as form fields: the date, or an empty string before the user picks one, and the
            // token from the previous response.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("date", datepicker_requested?date:"");

                params.put("token", token);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("x-requested-with", "XMLHttpRequest");
                // Headers sent with every request as a form-encoded XMLHttpRequest, with a fixed
                // referer and cookie.
                params.put("referer", "https://cartoonhd.cc/");
                params.put("cookie", "BDC=2244c21a9db5723c5b71e11e24498db4; expires=Thu, 31-Dec-37 23:55:55 GMT; path=/");

                return params;
            }
        };

        // One retry with backoff multiplier 1.0, so the retry uses the same App.requestTimeoutMs
        // timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs, 1, 1.0F));
        App.getInstance().getRequestQueue().add( postRequest );

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The season number is read from the episode text before its first '-', with any "Season"
     * wording removed. For example, "Season 3 - Episode 7" gives "3". With no '-' the season stays
     * empty.
     */
    public void openSeries(TVSchedule t) {


        String season = "";

        try {
            String sea[] = t.episodeNumber.split("-");
            if (sea.length>1) {
                season = sea[0].replace("Season","").replace("season","").replace("SEASON","").trim();

            }
        } catch (Exception ee) {ee.printStackTrace();}

        if (season==null) {
            season = "";
        }

        Movie movie = new Movie();
        movie.setTitle(t.showTitle);
        movie.setServer("is_series");
        movie.setImageUrl(t.imageUrl);
        movie.season = season;
        // The history record is saved with a URL made of the season URL, the marker
        // "is_from_tv_schedule" and the season. The URL is then reset to the plain season URL
        // before it is passed in the intent.
        movie.setUrl(t.seasonUrl + "is_from_tv_schedule" + season);


        App.getInstance().dbHelper.addToHistory(movie);
        App.getInstance().dbHelper.addTvSchedule(t);

        movie.setUrl(t.seasonUrl);


        Intent intent = new Intent(this, SeriesActivityISStream.class);
        intent.putExtra("movie",movie);
        intent.putExtra("season_index",season+"");
        intent.putExtra("is_tv_schedule",true);
        startActivity(intent);
    }


}
