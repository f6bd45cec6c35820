/*
 * Shows a list of Wwe items as image cards with a title, and opens details for the tapped item in
 * whichever of three host activities owns the list. Each bind loads the image with Picasso and
 * gives focus to the first row. It also installs a focus listener that enlarges and recolors the
 * card, and a click listener that routes to the host by its runtime class. The item list is shared
 * with the caller and read by position.
 */
package adapters;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.WWESearchActivity;
import ralledex.com.ralledex.activities.WweActivity;
import ralledex.com.ralledex.activities.WweHistoryActivity;
import ralledex.com.ralledex.helpers.WweViewHolder;
import ralledex.com.ralledex.models.Wwe;

import java.util.ArrayList;

public class WweAdapter extends RecyclerView.Adapter {


    Activity activity;
    ArrayList<Wwe> wwes;

    public WweAdapter( Activity a, ArrayList<Wwe> items) {
        wwes = items;
        activity = a;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WweViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public int getItemCount() {
        return wwes.size();
    }

    public WweViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wwe_item_view, parent, false);

        WweViewHolder viewHolder = new WweViewHolder(v);
        return viewHolder;
    }


    public void bindItem(final WweViewHolder holder, final int position) {

        // The title comes from the holder's item, while the image load and the click lookup
        // re-read the list by position.
        holder.item = wwes.get(position);
        holder.newsTitle.setText(holder.item.title);

        // Picasso loads asynchronously, and fit() waits for the target's measured size.
        // OutOfMemoryError needs its own catch because it is an Error, not an Exception, so the
        // second clause would not take it.
        try{
            Picasso.with(activity).load(wwes.get(position).imageUrl)
                    .fit()
                    .centerCrop()
                    .into(holder.newsImage);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (Exception e){

        }

        // Only the first row requests focus, which gives navigation a starting card when the list
        // appears.
        if( position == 0 ){
            holder.rootView.requestFocus();
        }

        // Raise and highlight the focused item, restore it when focus leaves
        holder.rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean bool) {
                if (bool) {

                    // Elevation, z and translationZ exist only from Lollipop onward. Older devices
                    // skip the lift and the 1.1 scale and get only the color and alpha change.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.setElevation(20);
                        view.animate().z(20).start();
                        view.animate().translationZ(20).start();
                        view.animate().scaleX(1.1f).start();
                        view.animate().scaleY(1.1f).start();
                    }

                    // Both focus branches set the background and the image alpha, so a recycled
                    // card never keeps the highlighted look.
                    holder.rootView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
                    holder.newsImage.setAlpha(0.8f);

                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.setElevation(0);
                        view.animate().z(0).start();
                        view.animate().translationZ(0).start();
                        view.animate().scaleX(1.0f).start();
                        view.animate().scaleY(1.0f).start();
                    }
                    holder.rootView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                    holder.newsImage.setAlpha(1.0f);

                }
            }
        });


        // The click uses the position captured at bind time. A host that is none of the three
        // activities gets no action. WweActivity also receives the image view, while the other two
        // receive only the item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity instanceof WweActivity){
                    ((WweActivity)activity).openDetails(holder.newsImage,wwes.get(position));
                }else if( activity instanceof WWESearchActivity){
                    ((WWESearchActivity)activity).openDetails(wwes.get(position));
                }else if(activity instanceof WweHistoryActivity){
                    ((WweHistoryActivity)activity).openDetails(wwes.get(position));
                }
            }
        });

        if( position == 0 ){
            holder.rootView.requestFocus();
        }

    }

}
