/*
 * Shows a list of ColorOption swatches, each with a check icon when its selected flag is set.
 * Tapping a swatch stores its color resource in the app's shared preferences and moves the
 * selected flag to that option alone. It then rebinds every row, so exactly one check shows. The
 * flags are changed on the ColorOption objects themselves, so the caller's list reflects the
 * choice. Focus changes lift, scale and tint the swatch for D-pad use.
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

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.ColorOption;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter {

    ArrayList<ColorOption> colors;
    Activity activity;

    /**
     * The activity is used only to resolve the focus tint colors.
     */
    public ColorAdapter(Activity activity, ArrayList<ColorOption> colors) {
        this.colors = colors;
        this.activity = activity;

    }


    @Override
    public int getItemCount() {
        return colors.size();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((ColorViewHolder) holder, position);
    }

    public ColorViewHolder inflateHolder(ViewGroup containingView, int position) {
        View sectionView = LayoutInflater.from(containingView.getContext()).inflate(R.layout.color_item_view, containingView, false);
        return new ColorViewHolder(sectionView);
    }


    /**
     * Each bind paints the swatch from colorRes and sets the check icon from the option's selected
     * flag.
     */
    public void bindHolder(final ColorViewHolder holder, final int position) {
       holder.color=colors.get(position);
       holder.colorView.setBackgroundResource(holder.color.colorRes);
        // Both branches set visibility because a recycled holder may still show the check from
        // another option.
        if(holder.color.selected){
            holder.checkIcon.setVisibility(View.VISIBLE);
        }
        else{
            holder.checkIcon.setVisibility(View.GONE);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved under the key "prefs_sub_color_res59" with apply(), which
                // writes asynchronously.
                App.getInstance().prefs.edit().putInt("prefs_sub_color_res59",holder.color.colorRes).apply();
                // Clearing every option before marking the tapped one keeps at most one option
                // selected.
                for(ColorOption color:colors){//Deselect all
                    color.selected=false;
                }
                holder.color.selected=true;
                // A full refresh is used because the previously checked row can be anywhere in the
                // list.
                notifyDataSetChanged();
            }
        });




        holder.rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Works like the channel rows, but with no list-mode exception, and the 0.8 alpha
                // here applies to the whole row rather than only its background.
                if (hasFocus) {

                    //Make sure we have elevation enhancements
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                        v.setElevation(20.0f);
                        v.animate().z(20.0f).start();
                        v.animate().translationZ(20.0f).start();
                        v.animate().scaleX(1.1f).start();
                        v.animate().scaleY(1.1f).start();
                    }
                    holder.backgroundLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
                    holder.rootView.setAlpha(0.8f);
                } else {
                    //Make sure we have elevation enhancements
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                        v.setElevation(0.0f);
                        v.animate().z(0.0f).start();
                        v.animate().translationZ(0.0f).start();
                        v.animate().scaleX(1.0f).start();
                        v.animate().scaleY(1.0f).start();
                    }
                    holder.backgroundLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    holder.rootView.setAlpha(1.0f);
                }
            }

        });


    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final RelativeLayout backgroundLayout;
        public final ImageView checkIcon;
        public final View colorView;
        ColorOption color;

        public ColorViewHolder(View view) {
            super(view);
            rootView = view;
            colorView = view.findViewById(R.id.color_view);
            checkIcon = (ImageView) view.findViewById(R.id.check_icon);
            backgroundLayout=(RelativeLayout)view.findViewById(R.id.image_back);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                return inflateHolder(parent, position);

    }
}
