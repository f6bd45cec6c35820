/*
 * Feeds a RecyclerView grid of Anime items, building each cell from one of two layouts and
 * attaching focus, click and long-press behavior to it. onCreateViewHolder picks the normal or
 * big-cover layout from a stored preference, and onBindViewHolder fills one holder's title, tag
 * labels and cover image for a list position. Clicks are passed to whichever of several known
 * activity types hosts the adapter and are then reported to App. Long-presses open a popup that
 * adds the item to or removes it from the database favorites. Listeners read the item stored on
 * the holder, so they follow whatever item that holder was last bound to.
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
import ralledex.com.ralledex.activities.AnimeHistoryActivity;
import ralledex.com.ralledex.activities.AnimeListActivityKiss;
import ralledex.com.ralledex.activities.AnimesFavoritesAcvivity;
import ralledex.com.ralledex.activities.AnimesListActivity;
import ralledex.com.ralledex.activities.SearchResultActivtyAnime;
import ralledex.com.ralledex.models.Anime;

import java.util.ArrayList;

public class AnimeAdapter extends RecyclerView.Adapter  {


    int coverWidth = 200;
    int coverHeight = 100;
    int columns = 0;

    /**
     * Used to load covers with Picasso and to show the toasts from the favorites popup.
     */
    private Context context;
    ArrayList<Anime> animes;
    /**
     * Host activity: it supplies the focus colors, anchors the popup, and its concrete type
     * decides where a click is sent.
     */
    Activity activity;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns AnimeViewHolder instances.
        bindItem((AnimeViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAnimeViewHolder(viewGroup, i);
    }




    /**
     * The list is kept by reference, so later changes to it appear once the RecyclerView is
     * notified; getItemCount reads its size on each call.
     */
    public AnimeAdapter(Context context, ArrayList<Anime> animes, Activity activity, int cols) {
        this.context = context;
        this.animes = animes;
        this.activity = activity;
        this.columns = cols;
    }

    @Override
    public int getItemCount() {
        return animes.size();
    }


    public AnimeViewHolder createAnimeViewHolder(ViewGroup parent, int viewType) {
        // The default layout is inflated first and replaced when the big-cover preference is true,
        // so both layouts need every id AnimeViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_item_view, parent, false);

        if (App.getInstance().prefs.getBoolean("prefs_show_big_cobers", false)) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_item_view_big, parent, false);
        }
        AnimeViewHolder vh = new AnimeViewHolder(view);
        return vh;
    }



    public void bindItem(final AnimeViewHolder holder, final int position) {
        // Storing the item on the holder lets the listeners below act on the current item even
        // after the holder is recycled for another position.
        holder.anime = animes.get(position);

        // Recycled holders keep the tag visibility of their previous item, so every tag is hidden
        // first and the title checks below show only the ones that apply.
        holder.movieTag.setVisibility(View.GONE);
        holder.dubTag.setVisibility(View.GONE);
        holder.subTag.setVisibility(View.GONE);
        holder.specialTag.setVisibility(View.GONE);

        // Tags are matched against the original title, while tt loses only the "(Sub)" and "(Dub)"
        // markers; for example "Title Movie (Dub)" shows the DUB and MOVIE tags with the text
        // "Title Movie". Matching is case-sensitive.
        String tt = holder.anime.title;

        if (holder.anime.title.contains("(Sub)")) {
            holder.subTag.setVisibility(View.VISIBLE);
            holder.subTag.setText("SUB");
            tt = tt.replace("(Sub)", "").trim();
        }

        if (holder.anime.title.contains("(Dub)")) {
            holder.dubTag.setVisibility(View.VISIBLE);
            holder.dubTag.setText("DUB");
            tt = tt.replace("(Dub)", "").trim();
        }

        if (holder.anime.title.contains("Movie")) {
            holder.movieTag.setVisibility(View.VISIBLE);
            holder.movieTag.setText("MOVIE");
        }

        if (holder.anime.title.contains("Special")) {
            holder.specialTag.setVisibility(View.VISIBLE);
            holder.specialTag.setText("SPECIAL");
        }

        holder.title.setText(tt);
        try {
            // An OutOfMemoryError raised while starting the load is logged, so binding continues
            // and the cell keeps no new cover.
            Picasso.with(context).load(animes.get(position).imageUrl).fit().placeholder(R.drawable.no_icon).centerCrop().into(holder.cover);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }


        // On focus the card is raised and scaled to 110% on API 21 and newer, where elevation and
        // z exist. On every version its frame turns the accent color and the cover dims to 80%
        // opacity, and losing focus reverses each change.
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
                // Only the listed activity types get a callback. List and search screens also
                // receive the cover view, while favorites and history screens get the item
                // converted by toMovie.
                if (activity instanceof AnimesListActivity) {
                    ((AnimesListActivity)activity).openDetail(holder.anime, holder.cover);
                } else if (activity instanceof AnimeListActivityKiss) {
                    ((AnimeListActivityKiss)activity).onAnimeClick(holder.anime, holder.cover);
                } else if (activity instanceof AnimesFavoritesAcvivity) {
                    ((AnimesFavoritesAcvivity)activity).onMovieClick(holder.anime.toMovie());
                }else if (activity instanceof AnimeHistoryActivity) {
                    ((AnimeHistoryActivity)activity).onMovieSelected(holder.anime.toMovie());
                } else if (activity instanceof SearchResultActivtyAnime) {
                    ((SearchResultActivtyAnime)activity).openAnimeDetail(holder.anime, holder.cover);
                 }

                // Runs after the dispatch on every click, including clicks in hosts that match
                // none of the types above.
                App.getInstance().onAnimeOpened(holder.anime.toMovie());
            }
        });


        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The menu resource is picked by whether the item is already a favorite at press
                // time, so the popup offers either add or remove.
                PopupMenu  popup = new PopupMenu(activity, holder.root);
                Anime anime = holder.anime;
                if (!App.getInstance().dbHelper.isInAnimeFavorites(anime.toMovie())) {
                    popup.getMenuInflater().inflate(R.menu.context_menu_add_fav_channels, popup.getMenu());
                } else {
                    popup.getMenuInflater().inflate(R.menu.context_menu_remove_fav_channels, popup.getMenu());
                }


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Both ids are checked on their own; the one that matches updates the
                        // database and shows a toast, and either way the popup is dismissed and
                        // the click consumed.
                        if (menuItem.getItemId() == R.id.action_add_favorites_live_tv) {
                            App.getInstance().dbHelper.addAnimeFavorite(anime.toMovie());
                            Toast.makeText(context, context.getString(R.string.added_fav_label), Toast.LENGTH_SHORT).show();
                        }

                        if (menuItem.getItemId() == R.id.action_remove_favorites_live_tv) {
                            App.getInstance().dbHelper.removeAnimeFavorite(anime.toMovie());
                            Toast.makeText(context, context.getString(R.string.removed_fav_label), Toast.LENGTH_SHORT).show();
                        }

                        popup.dismiss();
                        return true;
                    }
                });


                popup.show();


                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        // Runs on every bind of position 0, including rebinds after scrolling back to the top, so
        // the first cell requests focus each time.
        if (position == 0) {
            holder.root.requestFocus();
        }


    }




    /**
     * Looks up the cell's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        ImageView cover;
        public final TextView title;
        public final TextView yearText;
        public final TextView movieTag;
        public final TextView dubTag;
        public final TextView subTag;
        public final TextView specialTag;
        FrameLayout imageBackground;
        /**
         * Reassigned on each bind; the listeners read it when the event happens.
         */
        Anime anime;




        public AnimeViewHolder(View view) {

            super(view);
            root = view;
            cover = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.title);
            yearText = (TextView) view.findViewById(R.id.year_textview);
            movieTag = (TextView) view.findViewById(R.id.tag1);
            dubTag = (TextView) view.findViewById(R.id.tag2);
            subTag = (TextView) view.findViewById(R.id.tag3);
            specialTag = (TextView) view.findViewById(R.id.tag4);
            imageBackground = (FrameLayout) view.findViewById(R.id.image_back);
        }


        @Override
        public String toString() {
            // Adds the displayed title to the default description for logging.
            return super.toString() + " '" + title.getText() + "'";
        }
    }

}
