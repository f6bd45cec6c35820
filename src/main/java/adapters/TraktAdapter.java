/*
 * Lists Trakt items in a RecyclerView, each row showing the title, overview, time text and a
 * poster loaded by Picasso. bindTraktItem, reached through onBindViewHolder, fills the row and
 * sets its focus, click and long-click listeners. A click on an item that is not an episode builds
 * a Movie from the row and opens MovieDetailActivity; episodes only show a toast. A long click on
 * an item that is not an episode asks for confirmation, then calls App's removeFromTrakt and drops
 * the item from the shared list and the view. Focus changes recolor the row and dim its poster.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.MovieDetailActivity;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.TraktItem;

import java.util.ArrayList;

public class TraktAdapter extends RecyclerView.Adapter{

    int mode = 0;

    /**
     * The list passed in is kept itself, so removals made here also change the caller's list.
     */
    ArrayList<TraktItem> items;
    Context context;

    Activity activity;

    public TraktAdapter(Context context, ArrayList<TraktItem> items,int mode, Activity activity){
        this.items = items;
        this.context = context;
        this.mode = mode;
        this.activity = activity;
    }

    int colorNormal = 11;
    int colorSelected = 22;
    int colorDimmed = 33;

    /**
     * Holds the row's views, found once per inflated row, and the item bound last, which the
     * listeners read when they fire.
     */
    public class TraktViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleView;
        public final TextView dateView;
        public final TextView plotView;
        ImageView posterView;

        TraktItem item;

        public TraktViewHolder(View view) {
            super(view);
            itemView = view;
            posterView = (ImageView) view.findViewById(R.id.trakt_image);
            titleView = (TextView) view.findViewById(R.id.trakt_title);
            dateView = (TextView) view.findViewById(R.id.trakt_date);
            plotView = (TextView) view.findViewById(R.id.trakt_plot);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public TraktViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trakt_item_view,
                        parent, false);

        return new TraktViewHolder(view);
    }

    /**
     * Rebinds a possibly recycled holder: texts, poster and all three listeners are set anew each
     * time, so a reused row acts on its current item.
     */
    public void bindTraktItem(final TraktViewHolder holder, int position) {

        holder.item = items.get(position);

        holder.titleView.setText(holder.item.getTitle());
        holder.plotView.setText(holder.item.getOverview());
        holder.dateView.setText(holder.item.getTime());

        // Image errors never stop binding: an OutOfMemoryError is logged and any other exception
        // is ignored.
        try {
            Picasso.with(context).load(items.get(position).getImageUrl()).fit()
                    .placeholder(R.drawable.tra)
                    .centerCrop()
                    .into(holder.posterView);
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();

        }catch (Exception e){

        }

        // A bound row requests focus only when nothing in the window holds focus yet.
        if (activity.getCurrentFocus() == null) {
            holder.itemView.requestFocus();
        }


        // The focused row gets the accent background and a poster at 0.8 alpha; losing focus sets
        // the other row color and full opacity again.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                    holder.posterView.setAlpha(0.8f);
                }else{
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.trak_item_focus_color));
                    holder.posterView.setAlpha(1f);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.item.mediaType == TraktItem.TraktMediaType.EPISODE){
                    Toast.makeText(activity,"Episodes can't be opened directly from Trakt", Toast.LENGTH_SHORT).show();

                }else{

                    // The activity is started from the application context, which is not an
                    // activity, so the FLAG_ACTIVITY_NEW_TASK set below is needed for
                    // startActivity to work.
                    Intent i = new Intent(context.getApplicationContext(), MovieDetailActivity.class);
                    Movie movie = new Movie();
                    movie.setId(holder.item.id);
                    movie.setTitle(holder.item.getTitle());
                    // The plot is left empty; only id, title, image URL and year are carried over
                    // from the row.
                    movie.setPlot("");

                    // gg stays empty when the time text is null or has no comma. With "abc, def"
                    // the split gives "abc" and " def", and trimming yields "def"; with "abc," the
                    // trailing empty part is dropped, index 1 throws, and the catch sets gg to
                    // empty.
                    String gg = "";

                    // The part after the comma in the date text is used as the year
                    if(holder.item.getTime() != null && holder.item.getTime().contains(",")){
                        try {
                            gg = holder.item.getTime().split(",")[1].trim();
                        }catch(Exception e){
                            e.printStackTrace();
                            gg = "";
                        }
                    }

                    movie.setImageUrl(holder.item.getImageUrl());
                    movie.year = gg;
                    i.putExtra("movie",movie);
                    // The Movie travels as an intent extra next to this flag, which
                    // MovieDetailActivity receives as true.
                    i.putExtra("is_from_discover",true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                }
            }
        });

        // Returning true consumes the long press so the click listener does not fire as well; this
        // also holds for episodes, where no dialog appears.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if(holder.item.mediaType != TraktItem.TraktMediaType.EPISODE) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("Trakt");
                    alertDialog.setIcon(R.drawable.ic_action_live_help);
                    alertDialog.setMessage("Remove this Item from Trakt ?");


                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            context.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            context.getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    // The code checks no result from this call; the list is
                                    // changed right after it returns.
                                    App.getInstance().removeFromTrakt(holder.item);

                                    // The position is read before removal because indexOf returns
                                    // -1 once the item has left the list.
                                    notifyItemRemoved(items.indexOf(holder.item));
                                    items.remove(holder.item);

                                }
                            });



                    alertDialog.show();
                }
                return true;
            }
        });
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TraktViewHolder h = (TraktViewHolder) holder;
        bindTraktItem(h,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
