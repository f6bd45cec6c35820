/*
 * Binds a list of ChannelTv entries to RecyclerView rows, picking a grid or list row layout from
 * the mode given to the constructor. Each row shows the channel name and either a remote logo
 * loaded through Picasso or a generated letter tile. A tap hands the channel, or its position, to
 * whichever known player or list activity hosts the adapter. A long press opens a favorites menu
 * backed by App.getInstance().dbHelper. Focus changes raise, scale and tint the row for D-pad
 * navigation.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.ChannelsListActivity;
import ralledex.com.ralledex.activities.PlayerActivityLiveTV;
import ralledex.com.ralledex.helpers.BitmapHelper;
import ralledex.com.ralledex.helpers.LetterTileProvider;
import ralledex.com.ralledex.models.ChannelTv;
import ralledex.com.ralledex.tv.ChannelsListActivity2;
import ralledex.com.ralledex.tv.PlayerActivityLive;
import ralledex.com.ralledex.tv.PlayerActivityLive2;

import java.util.ArrayList;
import java.util.Random;

public class ChannelsAdapter extends RecyclerView.Adapter {

    ArrayList<ChannelTv> channels;
    Activity activity;
    LetterTileProvider tileGenerator;
    BitmapHelper bitmapHelper;
    int source;
    /**
     * Mode values passed to the constructor; layoutMode defaults to 100, which is MODE_GRID, and
     * any value other than MODE_LIST is treated as grid.
     */
    public static int MODE_GRID=100,MODE_LIST=200;
    int layoutMode=100;
    int initialSeed = 1919;
    private Context context;

    /**
     * With this starting at 0, the first row is the one bound with setSelected(true) and every
     * other row is bound unselected.
     */
    private int selectedPosition = 0;

    /**
     * The context is used for Picasso, toasts and the tile generator, while the activity is used
     * for click dispatch, popup menus and color lookups, so both must be non-null.
     */
    public ChannelsAdapter(Context context, ArrayList<ChannelTv> channels, Activity activity, int source, int mode) {
        this.context = context;
        this.channels = channels;
        this.activity = activity;
        bitmapHelper=new BitmapHelper();
        tileGenerator = new LetterTileProvider(context);
        this.source=source;
        this.layoutMode=mode;
    }


    @Override
    public int getItemCount() {
        return channels.size();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((ChannelViewHolder) holder, position);
    }

    /**
     * The grid layout is always inflated first and is replaced only when layoutMode is MODE_LIST.
     */
    public ChannelViewHolder inflateHolder(ViewGroup containingView, int position) {
        View sectionView = LayoutInflater.from(containingView.getContext()).inflate(R.layout.channel_item_view, containingView, false);
        if(layoutMode==MODE_LIST){
            sectionView = LayoutInflater.from(containingView.getContext()).inflate(R.layout.channel_item_view_list, containingView, false);
        }
        return new ChannelViewHolder(sectionView);
    }

    public void bindHolder(final ChannelViewHolder holder, final int position) {
        // Selection is reset on every bind because recycled holders keep the state from the row
        // they showed before.
        holder.rootView.setSelected(selectedPosition == position);
        holder.channel=channels.get(position);
        holder.nameText.setText(holder.channel.name);

        // A logo is fetched only when the URL is non-null, longer than 10 characters and contains
        // "http"; a null, short or non-http value falls through to the letter tile.
        if(holder.channel.logoUrl!=null&&holder.channel.logoUrl.length()>10&&holder.channel.logoUrl.contains("http")) {
            try {
                try {
                    Picasso.with(context).load(holder.channel.logoUrl).fit().centerCrop().into(holder.logoImage);
                }
                catch (OutOfMemoryError e){
                    e.printStackTrace();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            // The recycled ImageView may still have a Picasso request in flight from an earlier
            // binding, and that request would later overwrite the tile drawn below.
            Picasso.with(context).cancelRequest(holder.logoImage);
            // The tile is built from the channel name at 88 by 88 with a fresh random salt on each
            // bind, then passed through bitmapHelper before display.
            Bitmap bitmap=tileGenerator.createLetterTile(channels.get(position).name, generateSalt(), 88, 88);
            holder.logoImage.setImageBitmap(bitmapHelper.processBitmap(bitmap));
        }

        // Activity types are checked in order and only the first match is called.
        // PlayerActivityLive and PlayerActivityLive2 receive the bound position instead of the
        // channel. Any other host activity makes the tap do nothing.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity instanceof PlayerActivityLiveTV) {
                    ((PlayerActivityLiveTV) activity).playChannel(channels.get(position));
                }else if(activity instanceof ChannelsListActivity) {
                    ((ChannelsListActivity) activity).openChannel(channels.get(position));
                }
                else if(activity instanceof ChannelsListActivity2) {
                    ((ChannelsListActivity2) activity).playChannel(channels.get(position));
                }
                else if(activity instanceof PlayerActivityLive){
                    ((PlayerActivityLive) activity).playChannelAt(position);
                }
                else if(activity instanceof PlayerActivityLive2){
                    ((PlayerActivityLive2) activity).playChannel(position);
                }
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                // The popup is anchored to the pressed row and needs the activity as its context.
                PopupMenu popup = new PopupMenu(activity, holder.rootView);
                //inflating menu from xml resource
                final ChannelTv channel=holder.channel;
                // Favorite state is read when the menu opens, so it offers whichever of add or
                // remove fits the channel at that moment.
                if(!App.getInstance().dbHelper.isFavoriteChannel(channel)){
                    popup.getMenuInflater().inflate(R.menu.context_menu_add_fav_channels, popup.getMenu());
                }
                else{
                    popup.getMenuInflater().inflate(R.menu.context_menu_remove_fav_channels, popup.getMenu());
                }
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        //handle menu item click


                        if (item.getItemId() == R.id.action_add_favorites_live_tv) {

                            App.getInstance().dbHelper.addFavoriteChannel(channel);
                            Toast.makeText(context, context.getString(R.string.added_fav_label), Toast.LENGTH_SHORT).show();

                        }
                        if (item.getItemId() == R.id.action_remove_favorites_live_tv) {

                            App.getInstance().dbHelper.removeFavoriteChannel(channel);
                            Toast.makeText(context, context.getString(R.string.removed_fav_label), Toast.LENGTH_SHORT).show();
                        }

                        // Both branches close the popup and report the item as handled, including
                        // items that match neither id.
                        popup.dismiss();
                        return true;

                    }
                });
                //displaying the popup
                popup.show();


                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        // On gaining focus the row is lifted to elevation 20 and scaled to 1.1 with an accent tint
        // at 0.8 alpha. Losing focus restores elevation 0, scale 1.0, a transparent background and
        // full alpha. The lift and scale run only on Lollipop and above, and not in list mode.
        holder.rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    //Make sure we have elevation enhancements
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP&&layoutMode!=MODE_LIST) {
                        v.setElevation(20.0f);
                        v.animate().z(20.0f).start();
                        v.animate().translationZ(20.0f).start();
                        v.animate().scaleX(1.1f).start();
                        v.animate().scaleY(1.1f).start();
                    }
                    holder.backgroundLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
                    holder.backgroundLayout.setAlpha(0.8f);
                } else {
                    //Make sure we have elevation enhancements
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP&&layoutMode!=MODE_LIST) {
                        v.setElevation(0.0f);
                        v.animate().z(0.0f).start();
                        v.animate().translationZ(0.0f).start();
                        v.animate().scaleX(1.0f).start();
                        v.animate().scaleY(1.0f).start();
                    }
                    holder.backgroundLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    holder.backgroundLayout.setAlpha(1.0f);
                }
            }

        });


    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView logoImage;
        public final TextView nameText;
        public final RelativeLayout backgroundLayout;
        ChannelTv channel;

        public ChannelViewHolder(View view) {
            super(view);
            rootView = view;
            nameText = (TextView) view.findViewById(R.id.channel_text_view);
            logoImage = (ImageView) view.findViewById(R.id.image_v);
            backgroundLayout=(RelativeLayout)view.findViewById(R.id.rel_view);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return inflateHolder(parent, position);
    }

    /**
     * Generates a random key passed to the letter tile generator.
     */
    protected String generateSalt() {
        // Eighteen characters are drawn from this 36-character alphabet. nextFloat is in [0,1), so
        // the index runs from 0 to 35. For example, 0.5 times 36 gives 18, which selects 'S'.
        String ALPHA_NUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 18) { // length of salt
            int index = (int) (rnd.nextFloat() * ALPHA_NUM.length());
            salt.append(ALPHA_NUM.charAt(index));
        }
        return salt.toString();
    }

}
