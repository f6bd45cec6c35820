/*
 * Shows the user's saved cartoon favorites in a grid and lets them clear the list. onCreate reads
 * the favorites from the database helper and hands them to a CartoonAdapter in a grid sized to the
 * screen width. It also loads the AdMob and BribeTra banners unless data saver is on. The clear
 * menu item asks for confirmation before emptying both the displayed list and the stored
 * favorites. onMovieClick opens CartoonDetailActivityNew for the chosen Movie.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.CartoonAdapter;
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.models.Cartoon;
import ralledex.com.ralledex.models.Movie;

import java.util.ArrayList;

public class CartoonsFavoritesAcvivity extends AppCompatActivity implements MovieClickListener {

    SuperRecyclerView recyclerView;
    AdView adView;
    Toolbar toolbar;
    ArrayList<Cartoon> favorites;
    CartoonAdapter adapter;
    int itemLimit = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_favoritess);

        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);

        // Read once in onCreate. Favorites added or removed elsewhere appear only when this
        // activity is created again.
        favorites = App.getInstance().dbHelper.getCartoonFavorites();

        adView = (AdView) findViewById(R.id.ad_view);

        adView =(AdView) findViewById(R.id.ad_view);
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView =(AdView) findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The request is built either way, but the banner is loaded only with data saver off.
        if (!App.dataSaverEnabled) {
            adView.loadAd(adRequest);
        }



        // set up toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //set up adapter and list view
        adapter = new CartoonAdapter(getBaseContext(), favorites, this, itemLimit);
        // The adapter is attached before the layout manager; the grid lays out once both are set.
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setTitle(getString(R.string.favorites_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //Compute grid width
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        // Same rule as the cartoon list: one column per 120 dp, or per 180 dp with big covers. A
        // 360 dp wide screen gives 3 or 2 columns.
        int columns = Math.round(dpWidth / 120);
        if (App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false)) {
            columns = Math.round(dpWidth / 180);
        }

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(mLayoutManager);

        // The BribeTra banner, like the AdMob banner, is set up only when App.dataSaverEnabled is
        // false.
        if (!App.dataSaverEnabled) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            com.bribetra.sdk.BannerView bannerView = (com.bribetra.sdk.BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wwe_history, menu);
        return true;
    }

    @Override
    public void onMovieClick(Movie movie) {
        Intent i = new Intent(this , CartoonDetailActivityNew.class);
        i.putExtra("movie" , movie);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_wwe_clear) {
            // Clearing is destructive, so it runs only from the positive button of this dialog.
            // Dismissing or cancelling leaves everything as it was.
            AlertDialog alertDialog = new AlertDialog.Builder(CartoonsFavoritesAcvivity.this).create();
            alertDialog.setMessage(getString(R.string.confirm_clear_wwe));
            alertDialog.setTitle(getString(R.string.clear_history_label));
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes_clear_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The on-screen list is emptied and the adapter refreshed first, then the
                    // stored favorites are deleted from the database.
                    dialogInterface.dismiss();
                    //clear
                    favorites.clear();
                    adapter.notifyDataSetChanged();
                    App.getInstance().dbHelper.clearCartoonFavorites();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            // An exception while showing the dialog is printed and ignored, so nothing is cleared.
            try {
                alertDialog.show();
            } catch (Exception eee) {
                eee.printStackTrace();
            }
        }else if (i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
