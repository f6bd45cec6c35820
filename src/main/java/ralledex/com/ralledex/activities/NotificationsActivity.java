/*
 * Shows the stored notifications in a list, reloading them from the database at start and whenever
 * a sticky NEW_NOTIFICATION event arrives on the EventBus. The adapter gets this activity and the
 * shared notifications list, and drag and swipe gestures reach it as adapter positions. The empty
 * message follows the list's size after every reload.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import adapters.NotificationAdapter;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.NotificationItem;

/**
 * The notifications the app received (kept by GMSService in the database), newest first. A tap
 * opens the notification's movie; rows are moved by dragging and removed by swiping.
 */
public class NotificationsActivity extends AppCompatActivity {

    /**
     * Handed to the adapter once in onCreate; loadNotifications refills this same object and never
     * replaces it.
     */
    ArrayList<NotificationItem> notifications = new ArrayList<>();
    NotificationAdapter adapter;
    TextView emptyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.notifications_label);

        emptyMessage = findViewById(R.id.empty_list_message);
        RecyclerView list = findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAdapter(this, notifications, this);
        list.setAdapter(adapter);
        // Dragging is allowed up or down and swiping left or right; both callbacks pass adapter
        // positions, not items.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // The adapter's answer is returned as is; ItemTouchHelper treats true as the row
                // having moved to the target position.
                return adapter.onItemLongPressed(from.getAdapterPosition(), to.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                // The swipe direction is ignored, so a swipe either way makes the same adapter
                // call.
                adapter.onItemSelected(holder.getAdapterPosition());
            }
        }).attachToRecyclerView(list);
        loadNotifications();
        // Registering a sticky subscriber delivers an event already posted at once, so onAppEvent
        // may reload right after this first load. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** GMSService stored a new notification. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAppEvent(App.APP_EVENT_DOWNLOAD event) {
        // Delivered on the main thread, like the rest of the list code; other values of the enum
        // are ignored.
        if (event == App.APP_EVENT_DOWNLOAD.NEW_NOTIFICATION) {
            // Removing the sticky event once it is handled stops a later registration from
            // reloading for it again.
            EventBus.getDefault().removeStickyEvent(event);
            loadNotifications();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notifications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_subscriptions) {
            startActivity(new Intent(this, SubscriptionsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void loadNotifications() {
        // A null result from the database counts as no notifications.
        notifications.clear();
        ArrayList<NotificationItem> stored = App.getInstance().dbHelper.getNotifications();
        if (stored != null) {
            notifications.addAll(stored);
        }
        // The whole list is redrawn because its contents were replaced rather than edited row by
        // row.
        adapter.notifyDataSetChanged();
        onNotificationRemoved();
    }

    public void openNotification(ImageView image, NotificationItem notification) {
        Intent intent = new Intent(this, NotificationItemActivity.class);
        intent.putExtra("movie", notification.getMovie());
        // The shared-element name "poster" links the tapped image to a view with the same
        // transition name in the screen being opened.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, image, "poster");
        startActivity(intent, options.toBundle());
    }

    /** Shows the empty message once the last row is gone. */
    public void onNotificationRemoved() {
        // Reads only the current size of notifications, so the list must be changed before this is
        // called.
        emptyMessage.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void deleteNotification(NotificationItem notification) {
        // Only the stored row is removed and a toast confirms it; notifications and the empty
        // message are not changed here.
        App.getInstance().dbHelper.removeNotification(notification);
        Toast.makeText(this, R.string.notification_removed, Toast.LENGTH_SHORT).show();
    }
}
