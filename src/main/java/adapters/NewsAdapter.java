/*
 * Shows NewsItem entries as cards with a title, a description and a Picasso-loaded image.
 * RecyclerView creates each card through createHolder and fills it through bindHolder. bindHolder
 * also wires the focus highlight and a click that hands the image view and item to the hosting
 * NewsActivity.
 */
package adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.NewsActivity;
import ralledex.com.ralledex.helpers.NewsViewHolder;
import ralledex.com.ralledex.models.NewsItem;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter {
    ArrayList<NewsItem> newsItems;
    Activity activity;

    /**
     * Holds the caller's list directly, so getItemCount follows its current size.
     */
    public NewsAdapter(Activity act, ArrayList<NewsItem> items) {
        this.newsItems = items;
        this.activity = act;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return this.newsItems.size();
    }

    public NewsViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_item_view, parent, false);
        return new NewsViewHolder(v);
    }

    /**
     * Runs on every bind and re-registers listeners on the recycled root view, replacing those
     * from the previous item.
     */
    public void bindHolder(final NewsViewHolder holder, final int position) {
        holder.newsItem = newsItems.get(position);

        holder.newsTitle.setText(holder.newsItem.title);
        holder.newsText.setText(holder.newsItem.description);


        // A failed image request is swallowed: out-of-memory errors are printed, other exceptions
        // are ignored, and the card is still bound.
        try {
            Picasso.with(activity)
                    .load(newsItems.get(position).imageUrl)
                    .fit()
                    .centerCrop()
                    .into(holder.newsImage);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (Exception e) {

        }
        // The first row takes focus during binding. This happens before the focus listener below
        // is set on this bind.
        if (position == 0) {
            holder.rootView.requestFocus();
        }
        holder.rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused card gets the accent background and a dimmed image. Unfocused cards
                // get the list's normal item colour rather than a transparent one.
                if (hasFocus) {
                    holder.rootView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
                    holder.newsImage.setAlpha((float) 0.8);
                } else {
                    holder.rootView.setBackgroundColor(activity.getResources().getColor(R.color.trak_item_focus_color));
                    holder.newsImage.setAlpha((float) 1);
                }
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the host activity is not a NewsActivity, a click does nothing. The item is
                // read from the list by its bind-time position.
                if (activity instanceof NewsActivity) {
                    ((NewsActivity) activity).openNews(holder.newsImage,newsItems.get(position));
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((NewsViewHolder) holder, position);
    }
}
