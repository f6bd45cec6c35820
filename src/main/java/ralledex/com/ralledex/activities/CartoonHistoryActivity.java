/*
 * Shows the saved cartoon history in a grid and lets the user clear it or open an entry. onCreate
 * reads the history from the database into cartoons, and CartoonAdapter displays that same list.
 * Clearing empties the list, refreshes the adapter, then clears the stored history. A tap arrives
 * through onMovieSelected and opens CartoonDetailActivityNew. Ads load only when data saver is
 * off.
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
import adapters.CartoonAdapter;
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.models.Cartoon;
import ralledex.com.ralledex.models.Movie;

import java.util.ArrayList;

public class CartoonHistoryActivity extends    AppCompatActivity
                                    implements  MovieClickListener
{
    SuperRecyclerView recyclerView;
    AdView adView;
    Toolbar toolbar;
    /**
     * The database's history list, shown by the adapter and emptied in place when the user clears
     * history.
     */
    ArrayList<Cartoon> cartoons;
    CartoonAdapter adapter;
    /**
     * Passed to CartoonAdapter as its view type.
     */
    int viewType = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_history);
        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        cartoons = App.getInstance().dbHelper.getCartoonHistory();
        adView = (AdView )findViewById(R.id.ad_view);
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id ));
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();

        if ( !App.dataSaverEnabled  )
            adView.loadAd(adRequest);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adapter = new CartoonAdapter(getBaseContext(), cartoons, this, viewType );
        recyclerView.setAdapter(adapter);
        getSupportActionBar().setTitle( getString(R.string.history_label) );

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Screen width is turned into dp so the column count depends on physical size, not pixel
        // density.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics( outMetrics );

        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;
        // One column per 120 dp of width, or per 180 dp with big covers on. A 360 dp wide screen
        // gives 3 columns, or 2 with big covers.
        int columns = Math.round(dpWidth/120);

        if ( App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false))
            columns = Math.round(dpWidth/180);

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(mLayoutManager);

        if ( !App.dataSaverEnabled )
        {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);

            BannerView bannerView = (BannerView) findViewById( R.id.bannerView );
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int i = item.getItemId();

        // Clearing asks for confirmation first, and nothing is removed unless the positive button
        // is pressed.
        if ( i == R.id.action_wwe_clear )
        {
            AlertDialog alertDialog = new AlertDialog.Builder(CartoonHistoryActivity.this).create();
            alertDialog.setMessage(getString(R.string.confirm_clear_wwe));
            alertDialog.setTitle( getString(R.string.clear_history_label) );

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {

                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes_clear_label), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // The list is cleared and the adapter notified before the database is cleared,
                    // so the grid empties right away.
                    dialogInterface.dismiss();
                    cartoons.clear();
                    adapter.notifyDataSetChanged();
                    App.getInstance().dbHelper.clearCartoonHistory();
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_label), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                });

            // An exception while showing the dialog is printed instead of closing the screen.
            try
            {
                alertDialog.show();
            }
            catch (Exception eee)
            {
                eee.printStackTrace();
            }
        }
        else  if ( i == android.R.id.home )
            finish();

        // Every item, including ones handled above, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMovieSelected(Movie movie)
    {
        // Opens the detail screen for the tapped entry in a new task, carrying the movie as the
        // "movie" extra that CartoonDetailActivityNew reads.
        Intent i = new Intent(this, CartoonDetailActivityNew.class);
        i.putExtra("movie", movie);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
