package ralledex.com.ralledex.helpers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.TVSchedule;

/**
 * One row of the TV schedule lists (tv_schedule_item_view): the show's image with the frame behind
 * it, the show and episode, the plot, the channel and the air times, and the entry it holds.
 */
public class TVScheduleViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;
    public final View imageBack;
    public final ImageView episodeImage;
    public final TextView showTitle;
    public final TextView episodeTitle;
    public final TextView episodeNumber;
    public final TextView episodePlot;
    public final TextView channelName;
    public final TextView startTime;
    public final TextView endTime;
    public TVSchedule schedule;

    public TVScheduleViewHolder(View view) {
        super(view);
        rootView = view;
        imageBack = view.findViewById(R.id.image_back);
        episodeImage = (ImageView) view.findViewById(R.id.image);
        showTitle = (TextView) view.findViewById(R.id.title);
        episodeTitle = (TextView) view.findViewById(R.id.episode_title);
        episodeNumber = (TextView) view.findViewById(R.id.episode_number);
        episodePlot = (TextView) view.findViewById(R.id.episode_plot);
        channelName = (TextView) view.findViewById(R.id.channel_label);
        startTime = (TextView) view.findViewById(R.id.start_time);
        endTime = (TextView) view.findViewById(R.id.end_time);
    }
}
