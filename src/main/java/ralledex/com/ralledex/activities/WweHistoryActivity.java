/*
 * Reads the stored wrestling-show history once in onCreate and shows it through the same
 * WweAdapter as WweActivity. Picking an entry starts WWEDetailsActivity with its url, poster and
 * title. The clear action asks for confirmation before it empties both the shown list and the
 * database history.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import adapters.WweAdapter;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Wwe;

/**
 * The wrestling shows opened before, last opened first; one can be opened again, or the history
 * cleared.
 */
public class WweHistoryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ArrayList<Wwe> history;
    WweAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wwe_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.history_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter holds this same list object, so clearing it in the dialog empties the screen
        // without a new adapter.
        history = App.getInstance().dbHelper.getWweHistory();
        adapter = new WweAdapter(this, history);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Unlike WweActivity.openDetails, this writes nothing to the history and starts the screen
     * without a shared-element transition.
     */
    public void openDetails(Wwe n) {
        Intent i = new Intent(this, WWEDetailsActivity.class);
        i.putExtra("url", n.url);
        i.putExtra("poster", n.imageUrl);
        i.putExtra("title", n.title);
        startActivity(i);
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
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.clear_history_label));
            alertDialog.setMessage(getString(R.string.confirm_clear_wwe));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_clear_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The shown list and adapter are emptied first and the stored history after,
                    // so the screen is already empty when the database call runs.
                    dialog.dismiss();
                    history.clear();
                    adapter.notifyDataSetChanged();
                    App.getInstance().dbHelper.clearWweHistory();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the dialog; nothing is cleared.
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else if (id == android.R.id.home) {
            // Up finishes the screen instead of navigating to a parent.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
