/*
 * Shows TV schedule entries in a RecyclerView through TVScheduleViewHolder rows holding channel,
 * start and end times, episode number and title, show title, plot and an episode image loaded by
 * Picasso. bindSchedule fills the row, makes the first row take focus and sets focus and click
 * listeners. A focused row is raised and enlarged on API 21 and later and recolored on every
 * version. Clicks go to openSeries on the hosting activity when it is a TVScheduleActivity or a
 * TVScheduleHistoryActivity.
 */
package adapters;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.TVScheduleActivity;
import ralledex.com.ralledex.activities.TVScheduleHistoryActivity;
import ralledex.com.ralledex.helpers.TVScheduleViewHolder;
import ralledex.com.ralledex.models.TVSchedule;

import java.util.ArrayList;

public class TvScheduleAdapter extends RecyclerView.Adapter{

    ArrayList<TVSchedule> items;
    Activity activity;



    public TvScheduleAdapter(Activity activity, ArrayList<TVSchedule> items){
        this.activity = activity;
        this.items = items;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public TVScheduleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_schedule_item_view,
                        parent, false);

        return new TVScheduleViewHolder(view);
    }

    /**
     * Rebinds a possibly recycled holder; its schedule field is replaced so the click listener
     * opens the entry now shown.
     */
    public void bindSchedule(final TVScheduleViewHolder holder, int position){

        holder.schedule = items.get(position);

        holder.channelName.setText(holder.schedule.channelName);

        holder.endTime.setText(holder.schedule.endTime);

        holder.episodeTitle.setText(holder.schedule.episodeTitle) ;

        holder.startTime.setText(holder.schedule.startTime);

        holder.episodeNumber.setText(holder.schedule.episodeNumber);

        holder.showTitle.setText(holder.schedule.showTitle);

        holder.episodePlot.setText(holder.schedule.plot);



        // Image failures never stop binding: an OutOfMemoryError is caught by the inner block and
        // any other exception by the outer one, and both are only logged.
        try {

            try {
                Picasso.with(TvScheduleAdapter.this.activity).load(items.get(position).imageUrl).fit()
                        .centerCrop().into(holder.episodeImage);
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        holder.rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){

                    // Elevation, z and translationZ exist from API 21, so older versions get only
                    // the alpha and color change. On focus the row rises to 20 and scales by 1.1,
                    // so a row 200 pixels wide draws about 220 wide.
                    if (Build.VERSION.SDK_INT >= 21) {
                        view.setElevation(20f);
                        view.animate().z(20f).start();
                        view.animate().translationZ(20f).start();
                        view.animate().scaleX(1.1f).start();
                        view.animate().scaleY(1.1f).start();
                    }
                    holder.rootView.setAlpha(0.8f);
                    holder.imageBack.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));

                }else{
                    // Losing focus undoes each focus step: elevation and z back to 0, scale back
                    // to 1, full opacity and the primary color behind the image.
                    if (Build.VERSION.SDK_INT >= 21) {
                        view.setElevation(0f);
                        view.animate().z(0f).start();
                        view.animate().translationZ(0f).start();
                        view.animate().scaleX(1f).start();
                        view.animate().scaleY(1f).start();
                    }
                    holder.rootView.setAlpha(1f);
                    holder.imageBack.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        // Only row 0 requests focus, and it does so each time it is bound, so the first entry gets
        // focus when it is shown.
        if(position == 0){
            holder.rootView.requestFocus();
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For an activity of neither type the click does nothing.
                if(activity instanceof TVScheduleActivity){

                    ((TVScheduleActivity)activity).openSeries(holder.schedule);

                }else if(activity instanceof TVScheduleHistoryActivity){
                    ((TVScheduleHistoryActivity)activity).openSeries(holder.schedule);
                }
            }
        });


    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TVScheduleViewHolder h = (TVScheduleViewHolder) holder;
        bindSchedule(h,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
