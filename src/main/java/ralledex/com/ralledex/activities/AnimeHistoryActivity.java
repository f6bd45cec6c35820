/*
 * Shows the saved anime viewing history in a grid and lets the user clear it or open an entry.
 * onCreate reads the history list once from the app's database helper and hands that same list
 * object to AnimeAdapter, so later changes to the list reach the screen only through
 * notifyDataSetChanged. The clear menu action empties the in-memory list, refreshes the grid and
 * then clears the stored history. Selecting an entry converts it to an Anime and opens the detail
 * screen. Ads are requested only when data saver is off.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.AnimeAdapter;
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.models.Anime;
import ralledex.com.ralledex.models.Movie;

import java.util.ArrayList;

public class AnimeHistoryActivity extends AppCompatActivity implements MovieClickListener {

    SuperRecyclerView recyclerView;
    AdView adView;
    Toolbar toolbar;
    ArrayList<Anime> animes;
    AnimeAdapter adapter;
    /**
     * Cap handed to the adapter together with the list; the catalogue screen passes the same 200.
     */
    int maxItems = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_history);

        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        // The adapter built below holds this very list, which is why the clear action can empty it
        // in place and just notify.
        animes = App.getInstance().dbHelper.getAnimeHistory();
        adView = (AdView) findViewById(R.id.ad_view);
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, this.getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);
        // Load an ad into the AdMob banner view.
        AdRequest adRequest = new AdRequest.Builder().build();
         // With data saver on, the banner view stays in the layout but no ad request is made.
         if(!App.dataSaverEnabled){
             adView.loadAd(adRequest);
         }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        adapter = new AnimeAdapter(getBaseContext(), animes, this, maxItems);
        recyclerView.setAdapter(adapter);
        getSupportActionBar().setTitle(getString(R.string.history_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        // Screen width in dp
        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;

        // Columns aim for cells about 120dp wide, or 180dp with big covers; e.g. a 411dp-wide
        // screen gives round(3.43)=3 columns, or round(2.28)=2.
        int columns = Math.round(dpWidth/120);
        if(App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false)){
            columns = Math.round(dpWidth/180);
        }
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(mLayoutManager);
        // The second ad SDK's key, interstitial and banner are set up only under the same
        // data-saver check as the AdMob banner.
        if(!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wwe_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_wwe_clear) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.confirm_clear_wwe));
            alertDialog.setTitle(getString(R.string.clear_history_label));
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            // Confirming clears the shown list before the database, so the grid is already empty
            // when the stored history is cleared.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes_clear_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    animes.clear();
                    adapter.notifyDataSetChanged();
                    App.getInstance().dbHelper.clearAnimeHistory();
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                }
            });
            // A failure to display the dialog is only logged, and the menu handler still returns
            // normally.
            try {
                alertDialog.show();
            }catch (Exception eee){
                eee.printStackTrace();
            }

        }else if(id == android.R.id.home){
            // The up arrow just closes this screen; super is still called afterwards for this item
            // as for every other.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMovieSelected(Movie movie) {
        // History rows arrive as Movie objects, so toAnime() turns each into the Anime extra
        // passed under the "anime" key.
        Intent i = new Intent(this, AnimeDetailActivityKiss.class);
        i.putExtra("anime", movie.toAnime());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
