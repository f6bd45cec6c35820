package ralledex.com.ralledex.helpers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.NewsItem;

/**
 * One row of the news list (news_item_view): image, title and short text of a NewsItem.
 */
public class NewsViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;
    public final ImageView newsImage;
    public final TextView newsTitle;
    public final TextView newsText;
    public NewsItem newsItem;

    public NewsViewHolder(View view) {
        super(view);
        rootView = view;
        newsImage = (ImageView) view.findViewById(R.id.image);
        newsTitle = (TextView) view.findViewById(R.id.title);
        newsText = (TextView) view.findViewById(R.id.description);
    }
}
