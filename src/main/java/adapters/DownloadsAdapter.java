/*
 * Lists download records (Download_) with file name, date, size, path, a thumbnail and a
 * status-driven progress bar. Thumbnails come from the local video file when the record's thumb
 * value is "-1", and from Picasso otherwise. Tapping the row or its action button opens a popup
 * whose remove item is renamed to cancel while DownloadManager reports the download as pending,
 * running or paused. Menu choices and thumbnail taps are forwarded to the hosting
 * DownloadsActivity, which the adapter casts to without checking its type.
 */
package adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.DownloadsActivity;
import ralledex.com.ralledex.models.Download_;

import java.util.ArrayList;

public class DownloadsAdapter extends RecyclerView.Adapter {

    ArrayList<Download_> downloads;
    Activity activity;
    private Context context;
    boolean showCompleted;
    /**
     * The list is taken as a raw ArrayList. An element that is not a Download_ fails only when its
     * row is bound.
     */
    public DownloadsAdapter(Context context, ArrayList downloads, Activity activity, boolean showCompleted) {
        this.context = context;
        this.downloads = downloads;
        this.activity = activity;

        this.showCompleted=showCompleted;

    }


    @Override
    public int getItemCount() {
        return downloads.size();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((DownloadViewHolder) holder, position);
    }

    public DownloadViewHolder inflateHolder(ViewGroup containingView, int position) {
        View sectionView = LayoutInflater.from(containingView.getContext()).inflate(R.layout.downloa_item_view, containingView, false);
        return new DownloadViewHolder(sectionView);
    }

    public void bindHolder(final DownloadViewHolder holder, final int position) {
        // An out-of-range position, or an element that is not a Download_, is caught here, and the
        // row is left showing whatever it held before.
        try {
            holder.download=downloads.get(position);
        }
        catch (Exception e){
            e.printStackTrace();
            return;
        }
        // Status "0" shows the red status image and the progress bar. Other statuses clear the
        // status image and hide the progress bar.
        if(holder.download.getStatus().equals("0")) {
            holder.statusImage.setBackgroundResource(R.drawable.dl_red2);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        else{
            // A resource id of 0 clears the background that may remain from a recycled in-progress
            // row.
            holder.statusImage.setBackgroundResource(0);
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.fileNameText.setText(holder.download.getFileName());
        holder.dateText.setText(holder.download.getDate());
        holder.fileSizeText.setText(holder.download.getFileSize());
        holder.pathText.setText(holder.download.getPath());

        // Marquee-ellipsized TextViews scroll only while selected, which is why the path and file
        // name are marked selected.
        holder.pathText.setSelected(true);
        holder.pathText.requestFocus();
        holder.fileNameText.setSelected(true);
        holder.fileNameText.requestFocus();
        // When the thumb value is "-1", a mini-size frame is extracted from the local file at
        // getPath(); a failure leaves the view as it was.
        if(holder.download.getThumbImage().equals("-1")){
            // Stops any pending Picasso load on this recycled view from replacing the extracted
            // frame.
            Picasso.with(context).cancelRequest(holder.thumbnail);
            Bitmap thumb2 = null;
        try {
            thumb2 = ThumbnailUtils.createVideoThumbnail(holder.download.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);

            holder.thumbnail.setImageBitmap(thumb2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        else{
            try {
                // The thumb value is used as the Picasso source, with no_cover shown until it
                // loads.
                Picasso.with(context).load(downloads.get(position).getThumbImage()).fit().centerInside().placeholder(R.drawable.no_cover).into(holder.thumbnail);
            }
            catch (OutOfMemoryError e){
                e.printStackTrace();
            }
        }

        // Requires the host activity to be a DownloadsActivity, or the cast throws on tap.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DownloadsActivity)activity).openDownload(holder.download);
            }
        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu starts with the titles from dl_menu and is adjusted below from the live
                // download state.
                PopupMenu popup = new PopupMenu(activity, holder.cancelButton);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.dl_menu, popup.getMenu());
                try {
                    DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = null;
                    query = new DownloadManager.Query();

                    if (query != null) {
                        // The stored download id must parse as a long. A parse failure or a
                        // missing row is caught below and leaves the menu unchanged.
                        query.setFilterById(Long.parseLong(holder.download.getDownloadId()));
                        Cursor c = dm.query(query);
                        try {
                        if (c.moveToFirst()) {
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                            // Only an unfinished download gets "Cancel download"; finished or
                            // failed ones keep the menu's default title and icon.
                            if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED) {
                                try {

                                    popup.getMenu().findItem(R.id.action_remove).setTitle("Cancel download");
                                    popup.getMenu().findItem(R.id.action_remove).setIcon(R.drawable.cancel_1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        } finally {
                            // The cursor is closed whether or not a row was found.
                            c.close();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        //handle menu item click

                        if (item.getItemId() == R.id.action_remove) {
                            ((DownloadsActivity)activity).showDownloadOptions(holder.download);
                        }
                        else if (item.getItemId() == R.id.action_play) {
                            ((DownloadsActivity)activity).openDownload(holder.download);
                        }

                        // Every item is reported as handled, including ones that match neither id.
                        return true;
                    }
                });
                //displaying the popup
                popup.show();

            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row opens the same popup as the action button.
                holder.cancelButton.performClick();
            }
        });

        // The first row asks for focus so D-pad navigation starts at the top.
        if(position==0){
            holder.rootView.requestFocus();
        }
        holder.rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }

        });
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView pathText;
        public final TextView fileNameText;
        public final TextView dateText;
        public final TextView fileSizeText;
        public final ImageButton cancelButton;
        ImageView thumbnail;
        ImageView statusImage;
        public final ProgressBar progressBar;
        Download_ download;
        @Override
        public String toString() {
            // Adds the file name to the default holder description.
            return super.toString() + " '" + fileNameText.getText() + "'";
        }
        public DownloadViewHolder(View view) {
            super(view);
            rootView = view;
            pathText = (TextView) view.findViewById(R.id.path_text);
            thumbnail = (ImageView) view.findViewById(R.id.image);
            fileNameText = (TextView) view.findViewById(R.id.file_name_text);
            dateText = (TextView) view.findViewById(R.id.date_text);
            fileSizeText = (TextView) view.findViewById(R.id.file_size_text);
            // This button is the popup anchor and the target of the row's forwarded clicks.
            cancelButton = (ImageButton) view.findViewById(R.id.cancel_dl);
            statusImage = (ImageView) view.findViewById(R.id.status_image);
            progressBar=(ProgressBar)view.findViewById(R.id.loader);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return inflateHolder(parent, position);
    }

}
