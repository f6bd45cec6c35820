package ralledex.com.ralledex.helpers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Wwe;

/**
 * One row of the WWE lists (wwe_item_view): the show's poster and title, and the show it holds.
 */
public class WweViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;
    public final ImageView newsImage;
    public final TextView newsTitle;
    public Wwe item;

    public WweViewHolder(View view) {
        super(view);
        rootView = view;
        newsImage = (ImageView) view.findViewById(R.id.image);
        newsTitle = (TextView) view.findViewById(R.id.title);
    }
}
