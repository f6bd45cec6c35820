/*
 * Shows ServerItem entries as logo-and-name cards for choosing a server. createHolder inflates
 * each card, and bindHolder fills the label and logo and sets the focus animation. It also routes
 * a click to whichever of the two server-list activities hosts the adapter. The first row requests
 * focus when bound, so the list opens with a highlighted card.
 */
package adapters;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.ServersIPTVActivity;
import ralledex.com.ralledex.activities.ServersIPTVActivityMore;
import ralledex.com.ralledex.models.ServerItem;

import java.util.ArrayList;

public class ServerAdapter extends RecyclerView.Adapter {
    ArrayList<ServerItem> serverItems;
    Activity activity;

    /**
     * Keeps the caller's list reference, so the item count and clicks see the caller's current
     * contents.
     */
    public ServerAdapter(Activity act, ArrayList<ServerItem> items) {
        this.serverItems = items;
        this.activity = act;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return this.serverItems.size();
    }

    public ServerViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.server_iptv_item_view, parent, false);
        return new ServerViewHolder(v);
    }

    /**
     * The holder keeps the bound server, but the click listener reads the list again by the
     * position captured at bind time.
     */
    public void bindHolder(final ServerViewHolder holder, final int position) {
        holder.server = serverItems.get(position);

        holder.labelView.setText(holder.server.name);


        // Image failures are absorbed: an out-of-memory error is printed, other exceptions are
        // ignored, and the label stays set.
        try {
            Picasso.with(activity)
                    .load(serverItems.get(position).logoUrl)
                    .fit()
                    .centerCrop()
                    .into(holder.logoView);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (Exception e) {

        }
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On API 21 and up, focus raises elevation and translationZ to 20 and scales the
                // card to 1.1; losing focus resets these to 0 and 1.0. On every API level the logo
                // dims and the backing layout turns white, then goes back to transparent.
                if (hasFocus) {

                    if (Build.VERSION.SDK_INT >= 21) {

                        view.setElevation(20);
                        view.animate().z(20).start();
                        view.animate().translationZ(20).start();
                        view.animate().scaleX(1.1f).start();
                        view.animate().scaleY(1.1f).start();
                    }
                    holder.logoView.setAlpha((float) 0.8);
                    holder.imageBack.setBackgroundColor(activity.getResources().getColor(R.color.white));
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        view.setElevation(0);
                        view.animate().z(0).start();
                        view.animate().translationZ(0).start();
                        view.animate().scaleX(1.0f).start();
                        view.animate().scaleY(1.0f).start();
                    }
                    holder.logoView.setAlpha((float) 1);
                    holder.imageBack.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two instanceof checks are separate, so only the matching host receives
                // onServerSelected; any other activity makes the click a no-op.
                if (activity instanceof ServersIPTVActivity){
                    ((ServersIPTVActivity)activity).onServerSelected(serverItems.get(position));
                }
                if (activity instanceof ServersIPTVActivityMore){
                    ((ServersIPTVActivityMore)activity).onServerSelected(serverItems.get(position));
                }
            }
        });
        // Binding position 0 requests focus, so each time the first row is rebound it pulls focus
        // back to itself.
        if (position == 0){
            holder.itemView.requestFocus();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ServerViewHolder) holder, position);
    }

    /**
     * Caches the logo, label and backing layout looked up from the inflated card. imageBack is the
     * layout whose colour the focus listener changes.
     */
    public class ServerViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        ImageView logoView;
        public final TextView labelView;
        ServerItem server;
        public RelativeLayout imageBack;

        public ServerViewHolder(View view) {
            super(view);
            itemView = view;
            logoView = (ImageView) view.findViewById(R.id.logo_image_view);
            labelView = (TextView) view.findViewById(R.id.label_text_view);
            imageBack = (RelativeLayout) view.findViewById(R.id.image_back);
        }
    }
}
