/*
 * Shows a list of playable video sources as rows with a label and a radio button, and hands the
 * chosen source back to the screen that created the adapter. The constructor fixes the list, the
 * host activity and a numeric screen type. bindItem wires each row so that a tap marks that source
 * as the only selected one, while a long press forwards it without touching the selection. The
 * selected flags live on the shared VideoSource objects, so the host sees them change. The host
 * must be the activity class that matches the type, because each branch casts to it.
 */
package adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.MovieDetailActivityBundle;
import ralledex.com.ralledex.activities.MovieDetailActivityFlenix;
import ralledex.com.ralledex.activities.MovieDetailActivityHDO;
import ralledex.com.ralledex.activities.MovieDetailActivityIsStream;
import ralledex.com.ralledex.activities.MovieDetailFMovies;
import ralledex.com.ralledex.activities.MovieDetailPageSolarST;
import ralledex.com.ralledex.activities.MovieDetailPageXMovies;
import ralledex.com.ralledex.activities.SeriesActivityFmovies;
import ralledex.com.ralledex.activities.SeriesActivityISStream;
import ralledex.com.ralledex.models.VideoSource;

import java.util.ArrayList;

public class VideoSourceAdapter extends RecyclerView.Adapter {

    /**
     * Assigned by reference from the constructor, not copied. getItemCount reads its size, so it
     * must not be null, and selection flags are written straight into its elements.
     */
    ArrayList<VideoSource> videoSources;
    Activity activity;

    // Screen types; sourceType decides which activity receives the chosen source
    int isStreamType = 12;
    int flenixType = 13;
    int bundleType = 14;
    int fMoviesType = 15;
    int solarSTType = 16;
    int xMoviesType = 17;
    int fMoviesSeriesType = 18;
    int isStreamSeriesType = 19;
    int hdoType = 20;

    /**
     * Compared against the constants above on every click and long click. A value that matches
     * none of them still lets a tap change the selection, but nothing is forwarded to the
     * activity.
     */
    int sourceType;

    public VideoSourceAdapter(Activity _activity, ArrayList<VideoSource> sources, int type){
        videoSources = sources;
        activity = _activity;
        sourceType = type;
    }

    /**
     * Row views are looked up once, when the holder is created. source is reassigned on each bind,
     * and the listeners read it when they fire, so they act on the item most recently bound to
     * this row.
     */
    public class VideoSourceViewHolder extends RecyclerView.ViewHolder{
        public final TextView label;
        public final View rootView;
        public final RadioButton radioButton;
        VideoSource source;

        public VideoSourceViewHolder(View view){
            super(view);
            rootView = view;
            label = (TextView) view.findViewById(R.id.label_text_view);
            radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        bindItem((VideoSourceViewHolder)_holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public int getItemCount() {
        return videoSources.size();
    }

    public VideoSourceViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_source_item_view, parent, false);

        VideoSourceViewHolder viewHolder = new VideoSourceViewHolder(v);
        return viewHolder;
    }

    public void bindItem(final VideoSourceViewHolder holder, final int position) {

        // This is set before setChecked below. That call can fire the listener left from an
        // earlier bind of this recycled holder. Because the listener reads holder.source at that
        // moment, it writes the new item's own value back and leaves the flag unchanged.
        holder.source = videoSources.get(position);

        // Sources flagged realDebrid get a tinted label. All others are reset to opaque white
        // explicitly, so a recycled row does not keep the tint.
        if( holder.source.realDebrid){
            holder.label.setTextColor(0xFFFFE0B2);
        }else{
            holder.label.setTextColor(0xFFFFFFFF);
        }

        // Puts focus on the selected row after each rebind, including the rebind triggered by a
        // tap.
        if(holder.source.selected){
            holder.rootView.requestFocus();
        }

        holder.label.setText(holder.source.label);
        holder.radioButton.setChecked(holder.source.selected);
        // Keeps the model in step when the radio button itself is toggled, separately from the row
        // click path.
        holder.radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                holder.source.selected = b;
            }
        });

        // Click selects this source only and forwards it with true
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears every flag first, so at most one source ends up selected.
                // notifyDataSetChanged then rebinds the rows, so the radio buttons and focus
                // follow the new selection.
                for (VideoSource source : videoSources){
                    source.selected = false;
                }
                holder.source.selected = true;
                notifyDataSetChanged();

                // The branches are independent ifs, but the type constants are distinct, so at
                // most one matches. The true argument marks a plain tap.
                if( sourceType == isStreamType){
                    ((MovieDetailActivityIsStream)activity).playSource(holder.source,true);
                }
                if( sourceType == bundleType){
                    ((MovieDetailActivityBundle)activity).onVideoSourceSelected(holder.source,true);
                }
                if( sourceType == flenixType){
                    ((MovieDetailActivityFlenix)activity).playSource(holder.source,true);
                }
                if( sourceType == fMoviesType){
                    ((MovieDetailFMovies)activity).onSourceSelected(holder.source,true);
                }
                if( sourceType == solarSTType){
                    ((MovieDetailPageSolarST)activity).chooseSource(holder.source,true);
                }
                if( sourceType == xMoviesType){
                    ((MovieDetailPageXMovies)activity).playSource(holder.source,true);
                }
                if( sourceType == fMoviesSeriesType){
                    ((SeriesActivityFmovies)activity).playOrSelectSource(holder.source,true);
                }
                if( sourceType == isStreamSeriesType){
                    ((SeriesActivityISStream)activity).playSource(holder.source,true);
                }
                if( sourceType == hdoType){
                    ((MovieDetailActivityHDO)activity).selectSource(holder.source,true);
                }

            }
        });

        // Long click forwards the source with false, without changing the selection
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Same dispatch as the click handler, but passing false to mark a long press.
                // Selection flags are left as they are.
                if( sourceType == isStreamType){
                    ((MovieDetailActivityIsStream)activity).playSource(holder.source,false);
                }
                if( sourceType == bundleType){
                    ((MovieDetailActivityBundle)activity).onVideoSourceSelected(holder.source,false);
                }
                if( sourceType == flenixType){
                    ((MovieDetailActivityFlenix)activity).playSource(holder.source,false);
                }
                if( sourceType == fMoviesType){
                    ((MovieDetailFMovies)activity).onSourceSelected(holder.source,false);
                }
                if( sourceType == solarSTType){
                    ((MovieDetailPageSolarST)activity).chooseSource(holder.source,false);
                }
                if( sourceType == xMoviesType){
                    ((MovieDetailPageXMovies)activity).playSource(holder.source,false);
                }
                if( sourceType == fMoviesSeriesType){
                    ((SeriesActivityFmovies)activity).playOrSelectSource(holder.source,false);
                }
                if( sourceType == isStreamSeriesType){
                    ((SeriesActivityISStream)activity).playSource(holder.source,false);
                }
                if( sourceType == hdoType){
                    ((MovieDetailActivityHDO)activity).selectSource(holder.source,false);
                }
                // Returning true consumes the long press, so Android does not also deliver the
                // click that would change the selection.
                return true;
            }
        });



    }
}
