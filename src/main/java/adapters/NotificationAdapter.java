/*
 * Lists NotificationItem entries with title, date, message and the linked movie's poster. It also
 * lets the list reorder and remove entries through the ItemCallback methods. Binding and clicks
 * rely on the host activity being a NotificationsActivity, which receives open, removal and delete
 * calls. The adapter and activity share the notifications list, and it is changed in place.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.NotificationsActivity;
import ralledex.com.ralledex.helpers.ItemCallback;
import ralledex.com.ralledex.models.NotificationItem;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationAdapter extends RecyclerView.Adapter implements ItemCallback {

    Activity activity;

    ArrayList<NotificationItem> notifications;
    private Context context;

    /**
     * Stores the caller's list without copying, so swaps and removals here change that same list.
     */
    public NotificationAdapter(Context context, ArrayList items,Activity act) {
        this.context = context;
        this.notifications = items;
        this.activity = act;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return this.notifications.size();
    }

    public NotificationViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_view, parent, false);
        return new NotificationViewHolder(v);
    }

    /**
     * Each bind stores the item on the holder so that the click listener opens the notification
     * shown, not one found by position.
     */
    public void bindHolder(final NotificationViewHolder holder, final int position) {
        holder.notification = notifications.get(position);

        holder.titleView.setText(holder.notification.getTitle());
        holder.dateView.setText(holder.notification.getDate());
        holder.messageView.setText(holder.notification.getMessage());

        // Only OutOfMemoryError is caught here; any other exception from the image request
        // propagates out of the bind.
        try {
            Picasso.with(context)
                    .load(notifications.get(position).getMovie().getImageUrl())
                    .fit()
                    .placeholder(R.drawable.no_cover)
                    .centerCrop()
                    .into(holder.imageView);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((NotificationsActivity)activity).openNotification(holder.imageView,holder.notification);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((NotificationViewHolder) holder, position);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleView;
        public final TextView messageView;
        public final TextView dateView;
        ImageView imageView;
        NotificationItem notification;

        public NotificationViewHolder(View view) {
            super(view);
            itemView = view;
            messageView = (TextView) view.findViewById(R.id.message);
            imageView = (ImageView) view.findViewById(R.id.image);
            titleView = (TextView) view.findViewById(R.id.title);
            dateView = (TextView) view.findViewById(R.id.date);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    @Override
    public boolean onItemLongPressed(int fromPosition, int toPosition) {
        Collections.swap(notifications, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemSelected(int position) {
        // The item is read before removal so that it can still be passed to deleteNotification
        // after the list and view have dropped it.
        NotificationItem notification = notifications.get(position);
        notifications.remove(position);
        notifyItemRemoved(position);

        ((NotificationsActivity)activity).onNotificationRemoved();

        // A failure while deleting is printed and not rethrown, so the row stays removed from the
        // list even if the delete did not complete.
        try {

            ((NotificationsActivity)activity).deleteNotification(notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
