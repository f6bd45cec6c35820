/*
 * Lists the stored IPTV playlists and rebuilds the whole list from the database after each remove
 * or edit. The adapter gets this activity and calls back to open, edit or remove an entry. Opening
 * hands the entry to ChannelsListActivity, and an edit is saved by deleting the old entry and
 * adding a new one.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import adapters.TvHistoryAdapter;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.HistoryItem;

import java.util.ArrayList;

/**
 * The TV history: the playlists added on the TV home screen (type "1" a file, "2" a link), last
 * added first. Each entry's menu opens it in the channel list, edits its name and address, or
 * removes it.
 */
public class TvHistoryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView emptyView;
    /**
     * The same object is handed to the adapter and refilled by loadHistory, never replaced.
     */
    ArrayList<HistoryItem> items = new ArrayList<>();
    TvHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_history);
        setTitle(R.string.tv_history_label);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView = (TextView) findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TvHistoryAdapter(this, items, this);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is set, because loadHistory notifies it.
        loadHistory();
    }

    void loadHistory() {
        items.clear();
        // A null result from the database counts as an empty history.
        ArrayList<HistoryItem> history = App.getInstance().dbHelper.getIptvHistory();
        if (history != null) {
            items.addAll(history);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void openHistoryItem(HistoryItem item) {
        Intent intent = new Intent(this, ChannelsListActivity.class);
        // "1".equals is false for null or any other type, such as "2", so only type "1" opens as a
        // file.
        intent.putExtra("is_file", "1".equals(item.type));
        intent.putExtra("url", item.url);
        intent.putExtra("label", item.name);
        startActivity(intent);
    }

    public void removeHistoryItem(HistoryItem item) {
        // The list is reloaded from the database instead of removing the row locally.
        App.getInstance().dbHelper.removeIptvHistory(item);
        loadHistory();
    }

    /** The add-URL dialog of the TV home screen, filled with the entry; OK stores the edited entry in its place. */
    public void editHistoryItem(final HistoryItem item) {
        View view = getLayoutInflater().inflate(R.layout.fragment_add_file_dialog, null);
        final EditText urlText = (EditText) view.findViewById(R.id.url_text);
        final EditText nameText = (EditText) view.findViewById(R.id.name_text);
        urlText.setText(item.url);
        nameText.setText(item.name);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.history_edit_label);
        builder.setView(view);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String url = urlText.getText().toString().replace(" ", "").trim();
                // A builder button closes the dialog even here, so an empty address closes it with
                // the entry unchanged.
                if (url.isEmpty()) {
                    Toast.makeText(getBaseContext(), "url not valid", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The old entry is removed before the edited copy is added; the copy keeps the old
                // type, so a file stays a file.
                App.getInstance().dbHelper.removeIptvHistory(item);
                HistoryItem edited = new HistoryItem();
                edited.name = nameText.getText().toString();
                edited.url = url;
                edited.type = item.type;
                App.getInstance().dbHelper.addIptvHistory(edited);
                // The reload picks up the edited entry from the database.
                loadHistory();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
