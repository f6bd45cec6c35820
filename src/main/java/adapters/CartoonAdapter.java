/*
 * Feeds a RecyclerView grid of Cartoon items. onCreateViewHolder inflates the cartoon cell, or the
 * big anime cell layout when the big-cover preference is set, and onBindViewHolder fills the
 * title, year and cover and attaches the listeners. Focus raises and tints the cell, and a click
 * is passed to whichever known host activity type matches. A long press opens a popup that adds
 * the cartoon to or removes it from the database favorites. Listeners read the cartoon stored on
 * the holder, so they act on the item most recently bound to it.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.CartoonHistoryActivity;
import ralledex.com.ralledex.activities.CartoonListActivity;
import ralledex.com.ralledex.activities.CartoonsFavoritesAcvivity;
import ralledex.com.ralledex.activities.SearchResultActivtyCartoon;
import ralledex.com.ralledex.models.Cartoon;

import java.util.ArrayList;

public class CartoonAdapter extends RecyclerView.Adapter {


    int coverWidth = 200;
    int coverHeight = 100;
    int columns = 0;
    int selection;

    /**
     * Used for Picasso loading and for the toasts shown by the favorites popup.
     */
    private Context context;
    ArrayList<Cartoon> cartoons;
    /**
     * Host activity: it supplies the focus colors, anchors the popup, and its concrete type
     * selects the click callback.
     */
    Activity activity;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns CartoonViewHolder instances.
        bindItem((CartoonViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCartoonViewHolder(viewGroup, i);
    }


    /**
     * The raw ArrayList is stored without checking its elements; an element that is not a Cartoon
     * fails only when bindItem assigns it to holder.cartoon.
     */
    public CartoonAdapter(Context context, ArrayList cartoons, Activity activity, int cols) {
        this.context = context;
        this.cartoons = cartoons;
        this.activity = activity;
        this.columns = cols;
        this.selection = 0;

    }

    @Override
    public int getItemCount() {
        return cartoons.size();
    }


    public CartoonViewHolder createCartoonViewHolder(ViewGroup parent, int viewType) {
        // The big-cover option uses the anime big layout, so that layout must hold every id
        // CartoonViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartoon_item_view, parent, false);

        if (App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false)) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_item_view_big, parent, false);
        }
        CartoonViewHolder vh = new CartoonViewHolder(view);
        return vh;
    }


    public void bindItem(final CartoonViewHolder holder, final int position) {
        // Storing the cartoon on the holder lets the listeners act on the current item after the
        // holder is recycled.
        holder.cartoon = cartoons.get(position);

        holder.title.setText(holder.cartoon.title);

        // Any exception while setting the year is logged and skipped, so a recycled holder then
        // keeps the year text of the item it showed before.
        try {
            holder.yearText.setText(holder.cartoon.year);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // An OutOfMemoryError raised while starting the load is logged, so binding goes on
            // without a new cover.
            Picasso.with(context).load(cartoons.get(position).imageUrl).fit().placeholder(R.drawable.no_icon).centerCrop().into(holder.cover);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }



        // On focus the card is raised and scaled to 110% on API 21 and newer. On every version the
        // frame takes the accent color and the cover drops to 80% opacity, and losing focus
        // restores each value.
        holder.root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        view.setElevation(20);
                        view.animate().z(20f).start();
                        view.animate().translationZ(20f).start();
                        view.animate().scaleX(1.1f).start();
                        view.animate().scaleY(1.1f).start();
                    }
                    holder.imageBackground.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
                    holder.cover.setAlpha(0.8f);
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        view.setElevation(0);
                        view.animate().z(0).start();
                        view.animate().translationZ(0).start();
                        view.animate().scaleX(1.0f).start();
                        view.animate().scaleY(1.0f).start();
                    }
                    holder.imageBackground.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                    holder.cover.setAlpha(1.0f);
                }
            }
        });


        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the list screen also receives the cover view; the search, favorites and
                // history screens get the toMovie conversion. Hosts of any other type get no
                // callback, and no opening is reported to App here.
                if (activity instanceof CartoonListActivity) {
                    ((CartoonListActivity)activity).openCartoonDetail(holder.cartoon, holder.cover);
                } else if (activity instanceof SearchResultActivtyCartoon) {
                    ((SearchResultActivtyCartoon)activity).openDetails(holder.cartoon.toMovie());
                } else if (activity instanceof CartoonsFavoritesAcvivity) {
                    ((CartoonsFavoritesAcvivity)activity).onMovieClick(holder.cartoon.toMovie());
                }else if (activity instanceof CartoonHistoryActivity) {
                    ((CartoonHistoryActivity)activity).onMovieSelected(holder.cartoon.toMovie());
                }
            }
        });

        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The popup is anchored to the cell and its menu is picked by whether the cartoon
                // is already a cartoon favorite at press time.
                PopupMenu  popup = new PopupMenu(activity, holder.root);
                // Captured as final so the menu listener keeps the cartoon that was long-pressed,
                // even if the holder is rebound before an item is chosen.
                final Cartoon cartoon = holder.cartoon;
                if (!App.getInstance().dbHelper.isInCartoonFavorites(cartoon.toMovie())) {
                    popup.getMenuInflater().inflate(R.menu.context_menu_add_fav_channels, popup.getMenu());
                } else {
                    popup.getMenuInflater().inflate(R.menu.context_menu_remove_fav_channels, popup.getMenu());
                }


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each id is tested on its own; the matching one updates the database and
                        // shows a toast.
                        if (menuItem.getItemId() == R.id.action_add_favorites_live_tv) {
                            App.getInstance().dbHelper.addCartoonFavorite(cartoon.toMovie());
                            Toast.makeText(context, context.getString(R.string.added_fav_label), Toast.LENGTH_SHORT).show();
                        }

                        if (menuItem.getItemId() == R.id.action_remove_favorites_live_tv) {
                            App.getInstance().dbHelper.removeCartoonFavorite(cartoon.toMovie());
                            Toast.makeText(context, context.getString(R.string.removed_fav_label), Toast.LENGTH_SHORT).show();

                        }

                        // The popup is dismissed and true returned for any item, so the menu click
                        // is always consumed.
                        popup.dismiss();
                        return true;
                    }
                });


                popup.show();

                // Consuming the long press keeps the click listener from also firing.
                return true;
            }
        });


        // Runs on every bind of position 0, so the first cell asks for focus each time it is
        // rebound.
        if (position == 0) {
            holder.root.requestFocus();
        }


    }


    /**
     * Caches the cell's child views once per inflated layout for use by bindItem and the
     * listeners.
     */
    public class CartoonViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        ImageView cover;
        public final TextView title;
        public final TextView yearText;

        public final TextView tag1;
        public final TextView tag2;
        public final TextView tag3;

        FrameLayout imageBackground;
        /**
         * Reassigned on each bind; the listeners read it when the event happens.
         */
        Cartoon cartoon;



        public CartoonViewHolder(View view) {
            super(view);
            root = view;
            cover = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.title);
            tag1 = (TextView) view.findViewById(R.id.tag1);
            tag2 = (TextView) view.findViewById(R.id.tag2);
            tag3 = (TextView) view.findViewById(R.id.tag3);
            yearText = (TextView) view.findViewById(R.id.year_textview);
            imageBackground = (FrameLayout) view.findViewById(R.id.image_back);
        }


        @Override
        public String toString() {
            // Adds the displayed title to the default description for logging.
            return super.toString() + " '" + title.getText() + "'";
        }
    }



}
