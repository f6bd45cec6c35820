/*
 * Lists previously opened schedule entries loaded from the database, using the same adapter and
 * native-ad wrapping as the schedule screen. The menu can clear the list in memory and in the
 * database after confirmation, and tapping an entry reopens its series screen.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import com.bribetra.sdk.nativead.a_2;
import com.bribetra.sdk.nativead.recycler.b_2;
import com.google.android.gms.ads.AdView;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.TvScheduleAdapter;
import ralledex.com.ralledex.helpers.TVScheduleViewHolder;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.TVSchedule;

import java.util.ArrayList;

public class TVScheduleHistoryActivity extends AppCompatActivity {

    RecyclerView  recyclerView;
    AdView adView;
    Toolbar toolbar;
    ArrayList<TVSchedule> history;
    TvScheduleAdapter adapter;
    private b_2<TVScheduleViewHolder> bribetraAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wwe_history);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);

        // Read once at creation. The adapter and the clear action both work on this same list
        // object.
        history = App.getInstance().dbHelper.getTvSchedules();

        adView = (AdView)findViewById(R.id.ad_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adapter = new TvScheduleAdapter(this, history);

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

        getSupportActionBar().setTitle(getString(R.string.history_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The column count is computed in every orientation, one per 300 dp rounded, but only
        // landscape uses the grid.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;
        int columns = 0;

        columns = Math.round(dpWidth / 300);

        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(this,columns);
            recyclerView.setLayoutManager(mLayoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_wwe_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_wwe_clear) {

            AlertDialog alertDialog = new AlertDialog.Builder(TVScheduleHistoryActivity.this).create();
            alertDialog.setMessage(getString(R.string.confirm_clear_wwe));
            alertDialog.setTitle(getString(R.string.clear_history_label));
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });


            // Confirming empties the shown list, refreshes the adapter and clears the stored
            // schedules, so the screen and the database stay in step.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_clear_label),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            history.clear();
                            adapter.notifyDataSetChanged();
                            App.getInstance().dbHelper.clearTvSchedules();

                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel_label),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    });

            try {
                alertDialog.show();
            } catch (Exception eee) {eee.printStackTrace();}

        } else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike the schedule screen, this passes the plain season URL and no season index. It saves
     * the entry again only after starting the series screen.
     */
    public void openSeries(TVSchedule t) {

        Movie movie = new Movie();
        movie.setTitle(t.showTitle);
        movie.setServer("is_series");
        movie.setImageUrl(t.imageUrl);
        movie.setUrl(t.seasonUrl);

        Intent intent = new Intent(this, SeriesActivityISStream.class);
        intent.putExtra("movie",movie);
        intent.putExtra("is_tv_schedule",true);
        startActivity(intent);

        App.getInstance().dbHelper.addTvSchedule(t);

    }
}
