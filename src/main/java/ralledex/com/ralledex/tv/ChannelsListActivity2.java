/*
 * Shows live TV channels grouped by category. onCreate sets up ads, search, the category list and
 * a channel grid. loadCategories then fetches categories in the background, pins a few of them to
 * the top and loads the first one's channels through loadCategoryChannels. Category labels and
 * categories share list indices. Each fetched category's channels replace displayedChannels and
 * are also merged into allChannels, which search and the favorites filter read. Picking a channel
 * ends in playChannel, which hands the visible list to the player activity. Returning from an
 * external player, or pressing back, may show an interstitial ad.
 */
package ralledex.com.ralledex.tv;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.ChannelsAdapter;
import ralledex.com.ralledex.materialsearchview.MaterialSearchView;
import ralledex.com.ralledex.models.ChannelTv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsListActivity2 extends AppCompatActivity {

    public String channelType = "1";

    public String sourceUrl = "";
    public String label = "";
    ChannelsAdapter channelAdapter;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    Menu menu;
    Toolbar toolbar;
    boolean listMode = false;
    MaterialSearchView searchView;
    ProgressBar progressBar;
    ArrayList<ChannelTv> loadedChannels = new ArrayList<>();
    /**
     * Backing list of the channel adapter. It is cleared and refilled in place, so the adapter
     * shows the changes after notifyDataSetChanged.
     */
    ArrayList<ChannelTv> displayedChannels = new ArrayList<>();
    /**
     * Every channel fetched so far across all categories, kept unique by id. Search and favorites
     * filter this list rather than only the current category.
     */
    ArrayList<ChannelTv> allChannels = new ArrayList<>();
    /**
     * Row labels for the category ListView, index-aligned with categories except for the trailing
     * ungrouped row, which has no category.
     */
    ArrayList<String> categoryLabels = new ArrayList<>();
    ArrayList<ChannelCategory> categories = new ArrayList<>();
    ListView listView;
    String query = "";
    private ArrayAdapter<String> categoryAdapter;
    private com.google.android.gms.ads.AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Set by the first back press and cleared two seconds later; a second press while it is set
     * leaves the activity.
     */
    boolean backPressedOnce = false;
    /**
     * Cell widths handed to the channel adapter for the list layout and the grid layout.
     */
    public static int listCellWidth = 200;
    public static int gridCellWidth = 100;
    /**
     * Label of the category most recently requested, used in the toolbar title once its channels
     * arrive.
     */
    String selectedCategory = "";
    /**
     * Whether the favorites filter is on; the favorites menu item toggles it.
     */
    boolean showingFavorites = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels_list);
        App.getInstance();
        App.externalPlayerOpened = false;


        // If either of the two checked player packages is present, the external-player preference
        // is switched on. Otherwise only a toast is shown and the preference is left as it was.
        if (isMxPlayerInstalled()) {
            App.getInstance().prefs.edit().putBoolean("prefs_external_player_tv", true)
                    .apply();
        } else {
            Toast.makeText(getBaseContext(), "Please Install MX Player", Toast.LENGTH_LONG).show();
        }

        // Missing type and label extras become empty strings, so the title and the player intent
        // never carry null for them.
        channelType = getIntent().getStringExtra("type");
        if (channelType == null) {
            channelType = "";
        }
        sourceUrl = getIntent().getStringExtra("url");
        label = getIntent().getStringExtra("label");
        if (label == null) {
            label = "";
        }


        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) this.findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));

        // Each closed interstitial triggers a fresh load, so one can be ready the next time
        // onResume or onBackPressed checks isLoaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        loadInterstitial();


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(label + ", " + getString(R.string.channels_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.search_view);
        searchView.adjustTintAlpha(0f);
        searchView.setShouldKeepHistory(false);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String q) {
                boolean ret = false;
                if (allChannels.size() == 0) {
                    return false;
                }
                if (q.trim().isEmpty()) {
                    displayedChannels.clear();
                    displayedChannels.addAll(allChannels);
                    channelAdapter.notifyDataSetChanged();
                    ret = true;
                } else {
                    displayedChannels.clear();


                    for (ChannelTv c : allChannels) {
                        if (c.name.toLowerCase().contains(q.toLowerCase())) {
                            displayedChannels.add(c);
                        }
                    }
                    channelAdapter.notifyDataSetChanged();
                }
                return ret;
            }
        });

        //show bribetra
        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);

            BannerView bannerView = findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }


        progressBar = findViewById(R.id.loader);
        recyclerView = findViewById(R.id.recyclerview);
        listView = findViewById(R.id.listview);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Columns are the screen width in dp divided by 100, rounded. For example, 1080 px at
        // density 3 gives 360 dp, which is 3.6, so 4 columns.
        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / 100);
        gridLayoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(gridLayoutManager);

        channelAdapter = new ChannelsAdapter(getBaseContext(), displayedChannels, this, 8989, gridCellWidth);
        recyclerView.setAdapter(channelAdapter);


        categoryAdapter = new ArrayAdapter<>(this, R.layout.simplerow, R.id.rowTextView, categoryLabels);
        listView.setAdapter(categoryAdapter);

        listView.requestFocus();
        //list view events
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                loadCategoryChannels(i);
            }
        });

        loadCategories();
    }

    /**
     * Fetches one category's channels in the background and replaces the grid with them; pos
     * indexes both categoryLabels and categories.
     */
    public void loadCategoryChannels(int pos) {
        String key = categoryLabels.get(pos);
        // The trailing ungrouped label has no matching entry in categories, so returning here
        // keeps categories.get(pos) from reading past the end of that list.
        if (key.equals("UNGROUPED CHANNELS")) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        final String cat_id = categories.get(pos).getCategoryId() + "";
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return StreamResolver.getJsonFromUrl(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                handleResult(s);
            }

            protected void handleResult(String jsonString) {
                super.onPostExecute(jsonString);
                // An empty or failed download leaves the current grid untouched and the spinner
                // visible.
                if (jsonString == null || jsonString.length() == 0) {
                    return;
                }
                // The grid is cleared only after data arrives. If parsing throws partway through,
                // the channels parsed before the error stay shown and the adapter is still
                // notified.
                displayedChannels.clear();


// convert String into JSONObject
                JSONObject jArray;
                JSONArray jsonArray = null;
                try {
                    jArray = new JSONObject(jsonString);
                    jsonArray = jArray.getJSONArray("LIVETV");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson;
                        objJson = jsonArray.getJSONObject(i);
                        ChannelTv objItem = new ChannelTv();
                        // Ids are turned from JSON ints into strings; containsChannel compares
                        // these strings so that reopening a category adds no duplicates to
                        // allChannels.
                        objItem.id = objJson.getInt("id") + "";
                        objItem.catId = objJson.getInt("cat_id") + "";
                        objItem.categoryName = objJson.getString("category_name");
                        objItem.name = objJson.getString("channel_title");
                        objItem.url = objJson.getString("channel_url");
                        objItem.sourceType = 6;
                        objItem.description = objJson.getString("channel_desc");
                        // The logo URL is the response's thumbnail value appended to
                        // Constant.THUMBNAIL_BASE_URL.
                        objItem.logoUrl = Constant.THUMBNAIL_BASE_URL + objJson.getString("channel_thumbnail");

                        displayedChannels.add(objItem);
                        if (!containsChannel(objItem.id)) {
                            allChannels.add(objItem);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ChannelsListActivity2.this.channelAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                // The title reads like "SPORTS: 42 Channels" and counts only this category's
                // channels.
                getSupportActionBar().setTitle(selectedCategory + ": " + displayedChannels.size() + " Channels");
                recyclerView.smoothScrollToPosition(0);
            }
        }.execute(Constant.CATEGORY_CHANNELS_URL + cat_id);
        // This is set right after execute but before onPostExecute can run on the main thread, so
        // the title built in handleResult already shows this category's label.
        selectedCategory = key;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept because toggleLayout and the favorites handler change item icons later,
        // so this must have run before either of them.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_channel_list_2, menu);
        // Cast button setup errors are only logged, so the rest of the menu still shows.
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity at once. Every other item, including the layout toggle, goes
        // on to super, whose result is returned.
        int id = item.getItemId();
        boolean ret = true;

        if (id == R.id.action_channels_grid_list) {
            toggleLayout();
        } else if (id == android.R.id.home) {
            finish();
            return ret;
        }

        if (id == R.id.action_search) {
            searchView.openSearch();
        } else if (id == R.id.action_favorites_channels_list) {
            // Favorites are matched to loaded channels by name, not id, and names shorter than two
            // characters after trimming are skipped. For example, a favorite named "A" never
            // shows.
            showingFavorites = !showingFavorites;
            if (showingFavorites) {
                ArrayList<ChannelTv> favs = App.getInstance().dbHelper.getFavoriteChannels();
                ArrayList<String> favs_label = new ArrayList<>();

                for (ChannelTv c : favs) {
                    favs_label.add(c.name);
                }

                ArrayList<ChannelTv> ts = new ArrayList<>();

                for (ChannelTv c : this.allChannels) {
                    if (c.name != null && c.name.trim().length() > 1 && favs_label.contains(c.name)) {
                        ts.add(c);
                    }
                }

                if (ts.size() > 0) {
                    displayedChannels.clear();
                    displayedChannels.addAll(ts);
                    channelAdapter.notifyDataSetChanged();
                    menu.findItem(R.id.action_favorites_channels_list).setIcon(R.drawable.ic_action_favorite);
                } else {
                    // With no matches the flag is reset, so the next tap tries the filter again
                    // instead of restoring the full list.
                    Toast.makeText(this, getString(R.string.no_fav_channels_label), Toast.LENGTH_SHORT).show();
                    showingFavorites = false;
                }
            } else {
                displayedChannels.clear();
                displayedChannels.addAll(allChannels);
                channelAdapter.notifyDataSetChanged();
                menu.findItem(R.id.action_favorites_channels_list).setIcon(R.drawable.ic_action_favorite_border);
            }
        }

        ret = super.onOptionsItemSelected(item);
        return ret;
    }

    /**
     * Requests a new interstitial unless data saver is on. It is called at start, after each
     * close, and when onResume finds none loaded.
     */
    private void loadInterstitial() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onResume() {
        // The ad view and search view are resumed and the search is closed before the data-saver
        // check, so this happens even when ads are skipped.
        if (adView != null) {
            adView.resume();
        }
        if (searchView != null) {
            searchView.activityResumed();
            searchView.closeSearch();
        }
        App.getInstance();
        if (App.dataSaverEnabled) {
            super.onResume();
            return;
        }

        App.getInstance();
        // Coming back from an external player shows an interstitial right away, preferring the
        // second ad SDK when it has one ready.
        if (App.externalPlayerOpened) {
            App.getInstance();
            App.externalPlayerOpened = false;

            try {
                if (BribeTra.Interstitial.isReady(this)) {
                    BribeTra.Interstitial.show(this);
                } else {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Otherwise nextInt(8) gives 0 to 7 and only 1 shows the ad, a 1 in 8 chance per
                // resume. When nothing is loaded, a new request is made instead.
                int i = new Random().nextInt(8);
                if (interstitialAd.isLoaded()) {
                    if (i == 1 && !App.dataSaverEnabled) {
                        interstitialAd.show();
                    }
                } else {
                    loadInterstitial();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // An open search consumes the back press. Otherwise the first press only arms
        // backPressedOnce and shows a toast, and a second press within 2000 ms leaves the
        // activity.
        if (searchView.isOpen()) {
            searchView.closeSearch();
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
                Random r = new Random();
                // Random.nextInt throws unless threadPoolSize is positive. With a value of n, i == 1
                // has a 1 in n chance, and with 1 it never happens.
                int i = r.nextInt(App.threadPoolSize);
                if (interstitialAd.isLoaded() && i == 1 && !App.dataSaverEnabled) {
                    interstitialAd.show();
                }
                return;
            }

            this.backPressedOnce = true;
            Toast.makeText(this, R.string.press_back_to_exit_mess, Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Switches between a one-column list and the width-based grid, building a new adapter with the
     * matching cell width each time. The menu must already be set by onCreateOptionsMenu.
     */
    public void toggleLayout() {
        listMode = !listMode;
        if (listMode) {

            channelAdapter = new ChannelsAdapter(getBaseContext(), displayedChannels, this, 8989, listCellWidth);
            recyclerView.setAdapter(channelAdapter);

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.getAdapter().notifyDataSetChanged();
            menu.findItem(R.id.action_channels_grid_list).setIcon(R.drawable.ic_action_grid_on);
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpWidth = outMetrics.widthPixels / density;
            // The column count is recomputed as in onCreate, so a change in screen width since
            // then is picked up.
            int columns = Math.round(dpWidth / 100);
            gridLayoutManager = new GridLayoutManager(this, columns);

            channelAdapter = new ChannelsAdapter(getBaseContext(), displayedChannels, this, 8989, gridCellWidth);
            recyclerView.setAdapter(channelAdapter);

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.getAdapter().notifyDataSetChanged();
            menu.findItem(R.id.action_channels_grid_list).setIcon(R.drawable.ic_action_view_list);
        }


    }

    /**
     * Runs only while categories is empty, so a second call after a successful load does nothing.
     */
    public void loadCategories() {
        if (categories.size() <= 0) {
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return StreamResolver.getJsonFromUrl(params[0]);
                }

                @Override
                protected void onPostExecute(String s) {
                    handleResult(s);
                }

                protected void handleResult(String jsonString) {
                    super.onPostExecute(jsonString);
                    if (jsonString == null || jsonString.length() == 0) {
                        return;
                    }

                    JSONObject jArray;
                    JSONArray jsonArray = null;
                    try {
                        jArray = new JSONObject(jsonString);
                        jsonArray = jArray.getJSONArray("LIVETV");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson;
                            objJson = jsonArray.getJSONObject(i);
                            ChannelCategory objItem = new ChannelCategory();
                            objItem.setName(objJson.getString("category_name"));
                            objItem.setCategoryId(objJson.getInt("cid"));
                            objItem.setImageUrl(objJson.getString("category_image"));
                            categories.add(objItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ChannelCategory topCat = null;
                    ChannelCategory topCatUsa = null;
                    ChannelCategory topCatSports = null;
                    ChannelCategory topCatKids = null;
                    // Sorting by name happens before the labels are built, which keeps each label
                    // at the same index as its category.
                    Collections.sort(categories);

                    for (ChannelCategory ss : categories) {
                        try {
                            // Labels are the normalized names, and the checks below compare these,
                            // so a category named "UK TV" still counts as UK.
                            String si = normalizeCategoryName(ss.getName());
                            categoryLabels.add(si);
                            if (si.equalsIgnoreCase("uk")) {
                                topCat = ss;
                            }
                            if (si.equalsIgnoreCase("usa")) {
                                topCatUsa = ss;
                            }
                            if (si.equalsIgnoreCase("sports")) {
                                topCatSports = ss;
                            }
                            if (si.equalsIgnoreCase("kids")) {
                                topCatKids = ss;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Each pinned category is inserted at index 0 in both lists, so the last
                    // insert ends up first. With all four found, the top order is USA, UK, SPORTS,
                    // KIDS, and each also stays in its sorted place further down.
                    if (topCatKids != null) {
                        try {
                            categories.add(0, topCatKids);
                            categoryLabels.add(0, "KIDS");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (topCatSports != null) {
                        try {
                            categories.add(0, topCatSports);
                            categoryLabels.add(0, "SPORTS");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (topCat != null) {
                        try {
                            categories.add(0, topCat);
                            categoryLabels.add(0, "UK");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (topCatUsa != null) {
                        try {
                            categories.add(0, topCatUsa);
                            categoryLabels.add(0, "USA");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Added only to the labels, after all categories, so it is the last row and
                    // has no partner in categories.
                    categoryLabels.add("UNGROUPED CHANNELS");

                    // This is always true once the ungrouped label is added. The first row's
                    // channels then load, which is USA when that category exists.
                    if (ChannelsListActivity2.this.categoryLabels.size() > 0) {
                        ChannelsListActivity2.this.categoryAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        loadCategoryChannels(0);
                    }
                }
            }.execute(Constant.CATEGORIES_URL);
        }

    }

    /**
     * Starts the player activity with the visible channels and the chosen channel's index.
     */
    public void playChannel(ChannelTv ch) {
        Intent i = new Intent(this, PlayerActivityLive2.class);

        ArrayList<ChannelTv> cc = new ArrayList<ChannelTv>();

        // Lists of more than 1000 channels are cut to the first 1000. The index falls back to 0
        // when the channel is not in that slice, so picking number 1200 of 1500 opens the first
        // channel. This branch sends no logo, title or type extras.
        if (displayedChannels.size() > 1000) {
            for (int j = 0; j < 1000; j++) {
                cc.add(displayedChannels.get(j));
            }

            i.putParcelableArrayListExtra("channels", cc);
            int po = displayedChannels.indexOf(ch);


            if (po < 0) {
                po = 0;
            }

            if (po >= cc.size()) {
                po = 0;
            }

            i.putExtra("index", po);
        } else {
            i.putExtra("index", displayedChannels.indexOf(ch));
            i.putParcelableArrayListExtra("channels", displayedChannels);
            i.putExtra("img_url", ch.logoUrl);
            i.putExtra("title_simple", ch.name);
            i.putExtra("type", channelType);
        }

        try {
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops every " TV" occurrence, maps a few short names to fuller ones and uppercases the
     * result. For example, "Indian TV" becomes "Indian", then "india", then "INDIA".
     */
    public String normalizeCategoryName(String name) {
        String ret = name;
        ret = ret.replace(" TV", "").trim();
        if (ret.equalsIgnoreCase("afghan")) {
            ret = "Afghanistan";
        } else if (ret.equalsIgnoreCase("ind mov 2016")) {
            ret = "INDIAN MOV 2016";
        } else if (ret.equalsIgnoreCase("ind mov 2017")) {
            ret = "INDIAN MOV 2017";
        } else if (ret.equalsIgnoreCase("indian")) {
            ret = "india";
        } else if (ret.equalsIgnoreCase("irani")) {
            ret = "IRAN";
        } else if (ret.equalsIgnoreCase("pak movies")) {
            ret = "PAKISTAN MOVIES";
        } else if (ret.equalsIgnoreCase("PAKISTANI")) {
            ret = "PAKISTAN";
        } else if (ret.equalsIgnoreCase("wildlife/sci")) {
            ret = "Science";
        }
        ret = ret.toUpperCase().trim();
        return ret;
    }

    /**
     * A linear scan of allChannels by id string. It is called once per parsed channel, so its cost
     * grows with the number of channels loaded so far.
     */
    private boolean containsChannel(String id) {
        for (ChannelTv c : allChannels) {
            if (id.equals(c.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when either of two player package names is installed.
     */
    public boolean isMxPlayerInstalled() {
        if (isPackageInstalled("com.mxtech.videoplayer.pro") || isPackageInstalled("com.mxtech.videoplayer.ad")) {
            return true;
        }

        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which leaves ret false.
     */
    public boolean isPackageInstalled(String pack) {
        boolean ret = false;
        try {
            getBaseContext().getPackageManager().getPackageInfo(pack, 0);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return ret;
    }

}
