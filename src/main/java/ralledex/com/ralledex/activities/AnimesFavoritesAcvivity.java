/*
 * Shows the user's saved favorite anime in a grid and lets them clear the whole list. onCreate
 * reads the favorites once from the database helper and hands that same list to the adapter. It
 * sizes the grid columns from the screen width. The clear action later empties this shared list in
 * place and then wipes the stored favorites. Ads are requested only when App.dataSaverEnabled is
 * false, and tapping an item converts the clicked Movie to an Anime and opens its detail screen.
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
import ralledex.com.ralledex.interfaces.MovieClickListener;
import ralledex.com.ralledex.models.Anime;
import ralledex.com.ralledex.models.Movie;

import java.util.ArrayList;

public class AnimesFavoritesAcvivity extends AppCompatActivity implements MovieClickListener {
    SuperRecyclerView recyclerView;
    AdView adView;
    Toolbar toolbar;
    /**
     * The same list object the adapter renders, so clearing it in place empties the grid without
     * building a new adapter.
     */
    ArrayList<Anime> animes;
    AnimeAdapter   adapter;

    /**
     * Passed to the adapter as the item width; the column count below is computed on its own from
     * the screen width.
     */
    int itemWidth = 200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_favoritess);
        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        // The favorites are read only here, in onCreate, so the grid shows what the database held
        // when the screen was created.
        animes = App.getInstance().dbHelper.getAnimeFavorites();
        adView = (AdView) findViewById(R.id.ad_view);
        adView = (AdView) findViewById(R.id.ad_view);
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner view is looked up either way, but an ad is requested only when data saver is
        // off.
        if(!App.dataSaverEnabled)
            adView.loadAd(adRequest);
        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Passing this registers the activity as the MovieClickListener, so item taps arrive in
        // onMovieClick.
        adapter  = new AnimeAdapter(getBaseContext(),  animes, this, itemWidth);
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setTitle(getString(R.string.favorites_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Display display = getWindowManager(). getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display. getMetrics( outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        // Converts the physical width to density-independent units, e.g. 1080 px at density 3.0
        // gives 360 dp, and 360/120 rounds to 3 columns.
        float dpWidth  = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth/120);
        // With big covers enabled the divisor is 180, so the same 360 dp screen gets 2 wider
        // columns.
        if(App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false)) {
            columns = Math.round(dpWidth / 180);
        }

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(mLayoutManager);

        // The second banner and interstitial are gated by the same data saver flag as the first
        // banner.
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
    public void onMovieClick(Movie movie) {
        Intent i = new Intent(this, AnimeDetailActivityKiss.class);
        // The detail screen receives an Anime, so the clicked Movie is converted with toAnime
        // before it is put under the key "anime".
        i.putExtra("anime",movie.toAnime());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_wwe_clear) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.confirm_clear_wwe));
            alertDialog.setTitle(getString(R.string.clear_history_label));
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_clear_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The in-memory list is emptied and the adapter notified before the
                            // database is cleared, so the grid empties at once when the user
                            // confirms.
                            animes.clear();
                            adapter.notifyDataSetChanged();
                            App.getInstance().dbHelper.clearFavoriteAnimes();
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            // A failure to show the dialog is only logged, and the menu handling continues.
            try {
                alertDialog.show();
            } catch (Exception eee) {
                eee.printStackTrace();
            }
        }else if (i == android.R.id.home) {
            finish();
        }

        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

}
