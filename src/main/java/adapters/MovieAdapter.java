/*
 * Binds Movie items from a caller-owned list into poster cards, choosing between two layouts and
 * which server and season labels show according to the listType code passed in. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which hand off to createHolder and bindHolder.
 * bindHolder fills a MovieViewHolder and attaches focus, click and long-click listeners. Those
 * listeners share the holder's movie and position fields. Clicks go to the MovieClickListener and
 * to App, and long presses open a favourites or watchlist menu backed by App's dbHelper and prefs.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.models.Movie;

import java.util.ArrayList;

public class MovieAdapter extends RecyclerView.Adapter {
    /**
     * These ints are compared against listType as codes rather than used as pixel sizes, so
     * changing a value changes which list type triggers each branch in createHolder and
     * bindHolder.
     */
    int itemWidthSmall = 1100;
    int itemWidthLarge = 3000;
    int coverLimit = 22000;
    int itemWidthMedium = 400;

    int itemHeightSmall = 200;
    int itemHeightMedium = 500;

    int itemWidthMini = 100;
    int itemHeightMini = 120;
    int itemHeightLarge = 900;
    int itemHeightTiny = 300;


    /**
     * Fixed by the constructor; every bind of this adapter takes the same layout and label
     * branches.
     */
    int listType = 0;
    boolean focusFlag = false;
    /**
     * Overwritten with the holder's position each time a card gains focus; losing focus leaves it
     * unchanged.
     */
    int focusedPosition = 0;

    int modeOne = 1;
    int modeTwo = 2;

    Activity activity;
    ArrayList<Movie> movies;
    private Context context;
    private MovieClickListener clickListener;

    /**
     * Keeps the caller's list reference rather than a copy, so changes the caller makes to that
     * list show up here once RecyclerView is notified.
     */
    public MovieAdapter(Context context, ArrayList items, Activity act, int listType, MovieClickListener clickListener) {
        this.context = context;
        this.movies = items;
        this.activity = act;
        this.listType = listType;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return this.movies.size();
    }

    public MovieViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        // The big-cover layout needs the preference to be true and listType to differ from
        // coverLimit, so a coverLimit adapter always inflates the regular layout.
        if (App.getInstance().prefs.getBoolean("prefs_show_big_cobers",false) && listType != coverLimit){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.movie_item_view_big, parent, false);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.movie_item_view, parent, false);
        }
        return new MovieViewHolder(view);
    }

    public void bindHolder(final MovieViewHolder holder, final int position) {

        // The typeface is rebuilt from the asset file on every bind, not cached.
        Typeface customFont = Typeface.createFromAsset(context.getAssets(),"fonts/"+"Raleway-Bold.ttf");
        holder.titleView.setTypeface(customFont);


        // Writes below, such as clearing the year or setting the season, change the shared Movie
        // object in the list, not just the displayed text.
        holder.movie = movies.get(position);
        // A missing year arrives as the text "null"
        if ("null".equals(holder.movie.year)){
            holder.movie.year = "";
        }

        // For list types 100 and 400 the server tag shows "s" plus the server number, for example
        // "s3" for server number 3.
        if (listType == itemWidthMini || listType == itemWidthMedium) {
            holder.serverCodeLabel.setText("s" + holder.movie.getServerNumber());
            holder.serverTagLayout.setVisibility(View.VISIBLE);
        }

        if (listType == itemHeightLarge || listType == itemHeightMedium){
            holder.serverIdLabel.setVisibility(View.VISIBLE);
            holder.serverIdLabel.setText("s"+holder.movie.getServerNumber());
        }

        holder.position = position;
        holder.titleView.setText(holder.movie.getTitle());

        // This overwrites the model's season, so the text persists on that Movie after the view is
        // recycled.
        if (holder.movie.getServer().equals("is_series") && (listType == itemWidthMini || listType == itemWidthMedium)){
            holder.movie.season = "All Seasons";
        }

        // A series entry skips the season text here even if isSeason is true, so for list type 100
        // it shows its year.
        if (holder.movie.isSeason() && !holder.movie.getServer().equals("is_series")) {

            holder.yearView.setText("Season "+holder.movie.season);
        } else {

            holder.yearView.setText(holder.movie.year);
        }

        // Runs after the choice above and overrides it, so for list type 900 a series entry reads
        // "Season " plus its season.
        if (listType == itemHeightLarge && holder.movie.getServer().equals("is_series")){
            holder.yearView.setText("Season "+holder.movie.season);
        }

        // The inner catch handles an OutOfMemoryError from the image request, and the outer one
        // any other exception, so a failed load leaves the placeholder and the bind continues.
        try {
            try {
                Picasso.with(context)
                        .load(movies.get(position).getImageUrl())
                        .fit()
                        .placeholder(R.drawable.no_icon)
                        .centerCrop()
                        .into(holder.poster);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                // On API 21 and up, focus lifts the card to elevation and translationZ 20 and
                // scales it to 1.1. On every API level it tints the backing frame and dims the
                // poster. Losing focus restores all of these.
                if (b) {

                    if (Build.VERSION.SDK_INT >= 21) {

                        view.setElevation(20);
                        view.animate().z(20).start();
                        view.animate().translationZ(20).start();
                        view.animate().scaleX(1.1f).start();
                        view.animate().scaleY(1.1f).start();
                    }
                    holder.imageBack.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
                    holder.poster.setAlpha((float) 0.8);


                    // Reads holder.position at focus time, so it reflects the latest bind of this
                    // recycled holder.
                    focusedPosition = holder.position;
                }else{
                    if (Build.VERSION.SDK_INT >= 21) {
                        view.setElevation(0);
                        view.animate().z(0).start();
                        view.animate().translationZ(0).start();
                        view.animate().scaleX(1.0f).start();
                        view.animate().scaleY(1.0f).start();
                    }
                    holder.imageBack.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    holder.poster.setAlpha((float) 1);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu is chosen from two facts: whether the movie is already a favourite, and
                // whether the Trakt login preference is set. That gives one of four menu
                // resources.
                final PopupMenu popup = new PopupMenu(activity, holder.itemView);
                Movie movie = holder.movie;
                //inflating menu from xml resource
                if (!App.getInstance().dbHelper.isInFavorites(movie)) {

                    if (App.getInstance().prefs.getBoolean("trakt_user_logged_in",false)){
                        popup.getMenuInflater().inflate(R.menu.context_menu_add_fav_channels_trakt, popup.getMenu());
                    }else {
                        popup.getMenuInflater().inflate(R.menu.context_menu_add_fav_channels, popup.getMenu());
                    }
                } else {

                    if (App.getInstance().prefs.getBoolean("trakt_user_logged_in",false)){
                        popup.getMenuInflater().inflate(R.menu.context_menu_remove_fav_channels_trakt, popup.getMenu());
                    }else {
                        popup.getMenuInflater().inflate(R.menu.context_menu_remove_fav_channels, popup.getMenu());
                    }
                }
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each menu id is tested separately, and any item, matched or not,
                        // dismisses the popup and reports the click as handled.
                        if (item.getItemId() == R.id.action_add_favorites_live_tv) {
                            App.getInstance().dbHelper.addFavorite(movie);
                            Toast.makeText(context, context.getString(R.string.added_fav_label), Toast.LENGTH_SHORT).show();
                        }
                        if (item.getItemId() == R.id.action_remove_favorites_live_tv) {
                            App.getInstance().dbHelper.removeFavorite(movie);
                            Toast.makeText(context, context.getString(R.string.removed_fav_label), Toast.LENGTH_SHORT).show();
                        }
                        if (item.getItemId() == R.id.action_add_watchlist_trakt) {
                            // The movie is passed to App with -1 as the second argument.
                            App.getInstance().addToTraktWatchlist(holder.movie, -1);
                        }

                        popup.dismiss();
                        return true;
                    }
                });

                popup.show();

                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is always told first. The view-count and notification calls below
                // only run when the server string is longer than two characters, so "is_series"
                // (nine characters) passes and a one- or two-character code does not.
                clickListener.onMovieClicked(holder.movie);
                if(holder.movie.getServer().length()>2) {
                    App.getInstance().addMovieView(holder.movie);
                    App.getInstance();
                    App.notifyRequestAdded(holder.movie);
                }
            }
        });

        // Binding the first row pulls focus to it, so the list opens with a highlighted card.
        if (position == 0){
            (holder.itemView).requestFocus();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindHolder((MovieViewHolder) holder, position);
    }

    /**
     * Caches the card's child views once per inflated layout. Binds fill in movie and position so
     * that listeners created at bind time can read the current item.
     */
    public class MovieViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        ImageView poster;
        public final TextView titleView;
        public final TextView yearView;
        Movie movie;
        FrameLayout imageBack;
        public final RelativeLayout blackMask;
        public final RelativeLayout serverTagLayout;
        public final TextView serverCodeLabel,serverIdLabel;
        /**
         * Stays 0 until bindHolder sets it; the focus listener reads it.
         */
        public int position = 0;

        public MovieViewHolder(View view) {
            super(view);
            itemView = view;
            poster = (ImageView) view.findViewById(R.id.image);
            titleView = (TextView) view.findViewById(R.id.title);
            yearView = (TextView) view.findViewById(R.id.year_textview);
            imageBack = (FrameLayout) view.findViewById(R.id.image_back);
            blackMask = (RelativeLayout) view.findViewById(R.id.gq_black_mask);
            serverTagLayout = (RelativeLayout) view.findViewById(R.id.server_tag_rel);
            serverCodeLabel = (TextView) view.findViewById(R.id.server_code_label);
            serverIdLabel = (TextView) view.findViewById(R.id.server_id_all_server);
        }

        @Override
        public String toString() {
            // The title is included so that logged holders can be told apart.
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
