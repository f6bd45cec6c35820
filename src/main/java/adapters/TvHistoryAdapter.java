/*
 * Shows history entries in a RecyclerView, each row with a name, a URL and an icon chosen by the
 * entry's type. Each row's option button opens a popup menu whose layout also depends on the type,
 * and a tap anywhere on the row triggers that same button. Menu choices are forwarded to the
 * hosting TvHistoryActivity, which removes, opens or edits the entry; the adapter itself never
 * changes its list.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.TvHistoryActivity;
import ralledex.com.ralledex.models.HistoryItem;

import java.util.ArrayList;

public class TvHistoryAdapter extends RecyclerView.Adapter{

    /**
     * Kept as passed to the constructor; getItemCount reads its size.
     */
    ArrayList<HistoryItem> items;
    private Context context;

    /**
     * Must be a TvHistoryActivity, since menu choices cast it to that class; any other activity
     * throws ClassCastException on a menu choice.
     */
    Activity activity;

    public TvHistoryAdapter(Context context,ArrayList<HistoryItem> items, Activity activity){

        this.items = items;
        this.context = context;
        this.activity = activity;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TvHistoryViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView nameView;
        public final TextView urlView;
        public final ImageButton optionButton;
        public final ImageView iconView;

        HistoryItem item;

        public TvHistoryViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.item_histoty_name);
            urlView = (TextView) view.findViewById(R.id.item_histoty_url);
            optionButton = (ImageButton) view.findViewById(R.id.option_button);
            iconView = (ImageView) view.findViewById(R.id.url_icon);
        }

    }


    public TvHistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_history_item_view,
                        parent, false);

        return new TvHistoryViewHolder(view);
    }

    /**
     * Binds a possibly recycled holder and replaces its listeners, so they act on the item now
     * shown in the row.
     */
    public void bindHistoryItem(final TvHistoryViewHolder holder, int position) {
        holder.item = items.get(position);

        holder.nameView.setText(holder.item.name);
        holder.urlView.setText(holder.item.url);

        // The first row requests focus for its URL text when bound.
        if (position == 0) {
            // Focus goes to the URL text rather than the row view, and this runs again each time
            // row 0 is rebound.
            holder.urlView.requestFocus();
        }

        // Type "1" marks a file entry, anything else a link
        if(holder.item.type.equals("1")){
            // type must not be null, because equals is called on it here and again when the menu
            // opens.
            holder.iconView.setImageResource(R.drawable.ic_action_icons8_code_file_100);
        }else{
            holder.iconView.setImageResource(R.drawable.ic_action_insert_link);
        }

        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup anchors to the option button and, like the icon, uses the file menu
                // for type "1" and the link menu for anything else.
                PopupMenu popup = new PopupMenu(activity, holder.optionButton);

                if(holder.item.type.equals("1")){
                    popup.getMenuInflater()
                            .inflate(R.menu.history_menu_file, popup.getMenu());

                }else{
                    popup.getMenuInflater()
                            .inflate(R.menu.history_menu, popup.getMenu());
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // An id matching none of the three does nothing; either way the popup
                        // closes and true marks the click as handled.
                        if (item.getItemId() == R.id.action_remove) {
                            ((TvHistoryActivity)activity).removeHistoryItem(holder.item);
                        } else if (item.getItemId() == R.id.action_open) {
                            ((TvHistoryActivity)activity).openHistoryItem(holder.item);
                        }else if (item.getItemId() == R.id.action_edit) {
                            ((TvHistoryActivity)activity).editHistoryItem(holder.item);
                        }
                        popup.dismiss();
                        return true;
                    }
                });

                popup.show();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick runs the option button's listener, so a row tap opens the same
                // popup menu.
                holder.optionButton.performClick();
            }
        });
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position){
        final TvHistoryViewHolder h = (TvHistoryViewHolder) holder;
        bindHistoryItem(h,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
