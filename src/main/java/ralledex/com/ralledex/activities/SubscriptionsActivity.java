/*
 * Lists the stored subscriptions once at start and keeps the empty message in step as the adapter
 * reports removals.
 */
package ralledex.com.ralledex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;

import adapters.SubscriptionAdapter;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.SubscriptionItem;

/**
 * The series the user follows (the database's subscriptions), opened from the notifications
 * screen: a poster opens the series' seasons, the remove button unfollows it on the backend.
 */
public class SubscriptionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.subscriptions_label);

        // Declared final because the observer below reads it; this is the list handed to the
        // adapter.
        final ArrayList<SubscriptionItem> items = new ArrayList<>();
        ArrayList<SubscriptionItem> stored = App.getInstance().dbHelper.getSubscriptions();
        // A null result from the database counts as no subscriptions.
        if (stored != null) {
            items.addAll(stored);
        }
        final View emptyMessage = findViewById(R.id.empty_list_message);
        emptyMessage.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this));
        SubscriptionAdapter adapter = new SubscriptionAdapter(this, items, this);
        // Only removals update the empty message, so the check runs after each removal the adapter
        // reports.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                emptyMessage.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        list.setAdapter(adapter);
    }
}
