/*
 * Lists the video downloads stored in the app database and splits them into in-progress and
 * finished sections. It also lets the user cancel, delete or play an entry. onCreate wires the
 * views and an EventBus subscription, then after 500 ms runs loadDownloads and scanDownloadFolder
 * in that order; both fill the shared downloads list that the adapter renders. loadDownloads asks
 * the system DownloadManager for each entry's live status and rebuilds the sectioned adapter. The
 * dialogs in showDownloadOptions and openDownload change the database, the list and the total-size
 * label, and a sticky NEW_DOWNLOAD_STARTED event triggers a reload.
 */
package ralledex.com.ralledex.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.DownloadsAdapter;
import adapters.SectionedAdapter;
import ralledex.com.ralledex.models.Download_;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsActivity extends AppCompatActivity {

    DownloadsAdapter downloadAdapter;
    /**
     * Backing list shared with downloadAdapter; it is cleared and refilled in place so the adapter
     * keeps the same reference, with in-progress entries first, then finished ones.
     */
    ArrayList<Download_> downloads = new ArrayList<>();
    /**
     * Section headers built by loadDownloads; each Section's first argument is the list position
     * where its header is placed.
     */
    List<SectionedAdapter.Section> sections;

    RecyclerView listView;
    ProgressBar loader;
    TextView totalSizeText, messageText;
    LinearLayout emptyListMessage;

    LinearLayoutManager layoutManager;

    /**
     * Sum of the on-disk sizes of listed files, shown formatted in totalSizeText; loadDownloads
     * resets it and the delete dialog subtracts from it.
     */
    long totalBytes = 0;
    /**
     * Counts from the latest loadDownloads, by status "0" (in progress) and "1" (finished);
     * scanDownloadFolder keeps adding to downloadedCount, and both counts feed the section
     * positions.
     */
    int inProgressCount = 0, downloadedCount = 0;

    /**
     * Formats a byte count with one decimal place. When si is true it uses powers of 1000 and
     * k/M/G prefixes, otherwise powers of 1024 and Ki/Mi/Gi. Values below one unit are returned as
     * whole bytes, e.g. 999 gives "999 B".
     */
    public static String formatSize(long v,boolean si) {
        int unit = si ? 1000 : 1024;
        if (v < unit) {
            return v + " B";
        }
        // exp is the whole number of unit steps in v: for v = 1500 and si true,
        // log(1500)/log(1000) is about 1.06, so exp = 1, the prefix is 'k' and the result is "1.5
        // kB"; for v = 2048 and si false the result is "2.0 KiB".
        int exp = (int) (Math.log(v) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", v / Math.pow(unit, exp), pre);
    }

    /**
     * Cast state is looked up once in onCreate; castSession stays null when no session is active
     * or the lookup failed, and openDownload uses that to pick the local player.
     */
    private SessionManager sessionManager;
    private CastSession castSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        messageText = (TextView) findViewById(R.id.message_text);

        loader = (ProgressBar) findViewById(R.id.loader);

        try {

            // Any exception from the Cast framework is only logged, leaving both fields null so
            // the screen still works without casting.
            this.sessionManager = CastContext.getSharedInstance(this).getSessionManager();
            this.castSession = sessionManager.getCurrentCastSession();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            totalSizeText = (TextView) findViewById(R.id.total_size);
            emptyListMessage = (LinearLayout) findViewById(R.id.empty_list_message);
        }catch (Exception e) {
            e.printStackTrace();
        }

        //set up recycler view
        listView = (RecyclerView) findViewById(R.id.download_listview);

        // The adapter holds the downloads list, so later changes to it show after
        // notifyDataSetChanged; it is never attached directly, because loadDownloads and
        // scanDownloadFolder wrap it in a SectionedAdapter.
        downloadAdapter = new DownloadsAdapter(getBaseContext(),downloads,this,false);

        layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
        listView.setLayoutManager(layoutManager);
        listView.requestFocus();

        //register event bus
        EventBus.getDefault().register(this);

        // Registering above delivers any existing sticky NEW_DOWNLOAD_STARTED event at once, which
        // can call loadDownloads before this delayed load. loadDownloads must run before
        // scanDownloadFolder, because the scan appends to the list and counters that the load
        // leaves behind.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDownloads();

                scanDownloadFolder();
            }
        },500);


    }

    /**
     * Rebuilds the list from the database. Each entry's status becomes "0" if DownloadManager
     * reports it queued, running or paused, and "1" otherwise. Entries are reordered so
     * in-progress ones come first, and the section headers are placed to match. An empty database
     * shows the empty message and returns early.
     */
    void loadDownloads() {
        inProgressCount = 0;
        downloadedCount = 0;

        ArrayList<Download_> tmp = new ArrayList<>();
        totalBytes = 0;

        // Clearing and notifying first stops the view from showing stale rows while the list is
        // rebuilt; the try covers the adapter or view not being usable yet.
        downloads.clear();
        try {
            downloadAdapter.notifyDataSetChanged();
            listView.invalidate();
        }catch (Exception e) {
            e.printStackTrace();
        }

        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        ArrayList<Download_> dls = App.getInstance().dbHelper.getDownloads();

        try {
            // If the views are missing, the exception is logged and loading continues even for an
            // empty list.
            if (dls.size() > 0) {
                emptyListMessage.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }else {
                emptyListMessage.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                messageText.setText(getString(R.string.downloads_label));

                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        for (Download_ d : dls) {

            // Size is only filled in for files that still exist; a missing file keeps its stored
            // size text and adds nothing to totalBytes.
            File f = new File(d.getPath());
            if (f.exists()) {
                long l = f.length();
                totalBytes += l;
                d.setFileSize(getString(R.string.size_label) + DownloadsActivity.formatSize(l,true));
            }
            // Download id "-1000" is what scanDownloadFolder assigns to files found on disk; they
            // have no DownloadManager record, so they count as finished without a query.
            if (d.getDownloadId().equals("-1000"))
                d.setStatus("1");
            else {
                DownloadManager.Query query = new DownloadManager.Query();
                if (query!=null) {
                    try {
                        // If the id is not a number, or DownloadManager has no row for it, the
                        // entry keeps the status stored in the database.
                        query.setFilterById(Long.parseLong(d.getDownloadId()));
                        Cursor c = dm.query(query);
                        if (c.moveToFirst()) {
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // Queued, running and paused all count as in progress; successful,
                            // failed and any other status count as finished.
                            if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING)
                                d.setStatus("0");
                            else
                                d.setStatus("1");

                        }
                        c.close();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (d.getStatus().equals("1"))
                downloadedCount++;
            else
                inProgressCount++;

            tmp.add(d);
        }

        // Two passes give a stable split: in-progress entries first, then finished ones, each
        // group in database order.
        for (Download_ dd : tmp){
            if (dd.getStatus().equals("0"))
                downloads.add(dd);
        }

        for (Download_ dd : tmp){
            if (dd.getStatus().equals("1"))
                downloads.add(dd);
        }

        sections =
                new ArrayList<>();

        // Headers are skipped for empty groups. The finished header sits at position
        // inProgressCount, just after the in-progress rows; for example, 2 in progress and 3
        // finished put headers before positions 0 and 2.
        if (inProgressCount>0)
            sections.add(new SectionedAdapter.Section(0, getString(R.string.in_progress_label)));
        if (downloadedCount>0)
            sections.add(new SectionedAdapter.Section(inProgressCount, getString(R.string.downloaded_label)));


        // A new SectionedAdapter wraps downloadAdapter on each load, so the section positions
        // match the freshly ordered list.
        SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];
        SectionedAdapter mSectionedAdapter = new SectionedAdapter(this,R.layout.section,R.id.section_text,downloadAdapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));

        listView.setAdapter(mSectionedAdapter);

        listView.getAdapter().notifyDataSetChanged();
        listView.invalidate();

        String sss = formatSize(totalBytes,true);
        totalSizeText.setText(sss);

        loader.setVisibility(View.GONE);

        messageText.setText(getString(R.string.downloads_label));
    }

    /**
     * Shows a dialog for one entry, chosen by its live DownloadManager status. A queued, running
     * or paused download gets an offer to cancel; anything else gets an offer to delete the file.
     * The download id must parse as a long, and "-1000" entries have no DownloadManager row, so
     * they get the delete dialog.
     */
    public void showDownloadOptions(final Download_ dl) {
        final DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        if (query!=null) {
            query.setFilterById(Long.parseLong(dl.getDownloadId()));
            Cursor c = dm.query(query);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING) {
                    int total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int co = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));


                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    // Progress percent, rounded to two decimals by scaling by 100: for example, 1
                    // of 3 bytes gives 33.333..., then round(3333.3)/100 = 33.33.
                    double tt = (((double) co / total) * 100);
                    try {
                        long factor = (long) Math.pow(10, 2);
                        tt = (double) Math.round(tt * factor) / factor;
                        alertDialog.setTitle(getString(R.string.download_in_progress_more) + String.valueOf(tt) + "%");
                    }catch (Exception e) {
                        e.printStackTrace();
                        alertDialog.setTitle(getString(R.string.download_in_progress_more));
                    }
                    alertDialog.setMessage(getString(R.string.file_dl_still_in_prog_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_cancel_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dl.getPath();
                                    dialog.dismiss();

                                    // Cancelling drops the database row, removes the download from
                                    // DownloadManager and posts a sticky event. This activity
                                    // reloads on that event now, and after recreate() the new
                                    // instance receives it again when it registers.
                                    App.getInstance().dbHelper.removeDownload(dl);
                                    dm.remove(Long.parseLong(dl.getDownloadId()));
                                    EventBus.getDefault().postSticky(App.APP_EVENT_DOWNLOAD.NEW_DOWNLOAD_STARTED);
                                    new Handler().postDelayed(new Runnable() {

                                        public void run() {
                                            recreate();
                                        }
                                    }, 500);
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    c.close();
                    return;
                }
            }
            // Reached when the download has finished or failed, or when DownloadManager has no row
            // for the id.
            c.close();

            // not running anymore: offer to delete the file
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.delete_downloaded_file_label));
            alertDialog.setMessage(getString(R.string.delete_movie_from_device_mess));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_delete_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            messageText.setText(R.string.please_wait_label);

                            try {
                                // The database row goes first; the size is subtracted while the
                                // file still exists, because File.length() of a deleted file is 0.
                                App.getInstance().dbHelper.removeDownload(dl);

                                try {
                                    File ff = new File(dl.getPath());
                                    totalBytes = totalBytes - ff.length();
                                    String sss = formatSize(totalBytes, true);
                                    totalSizeText.setText(sss);

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                File f = new File(dl.getPath());
                                if (f.exists()) {
                                    f.delete();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only the list and the current adapter are updated here; section
                            // positions are not recomputed until the next loadDownloads.
                            downloads.remove(dl);
                            listView.getAdapter().notifyDataSetChanged();
                            listView.invalidate();
                            if (downloads.size() > 0) {

                                emptyListMessage.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {

                                emptyListMessage.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }

                            messageText.setText(getString(R.string.downloads_label));


                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays a downloaded file or, if the file is gone from disk, offers to drop the entry from the
     * list and the database.
     */
    public void openDownload(final Download_ dl) {

        File f = new File(dl.getPath());
        if (!f.exists()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.file_not_found_label));
            alertDialog.setIcon(R.drawable.ic_action_error_outline);
            alertDialog.setMessage(getString(R.string.movie_has_been_deleted_mess));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_remove_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            downloads.remove(dl);
                            listView.getAdapter().notifyDataSetChanged();
                            listView.invalidate();
                            App.getInstance().dbHelper.removeDownload(dl);
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            try {
                alertDialog.show();
            }catch (Exception eee) {
                eee.printStackTrace();
            }
            return;
        }

        // castSession is read once in onCreate, so a Cast session started later is not used until
        // the activity is created again. Passing dl as an extra requires Download_ to be
        // Serializable or Parcelable.
        if (castSession == null) {
            Intent i = new Intent(this, VideoPlayerActivity.class);
            i.putExtra("dl", dl);
            startActivity(i);
        } else {
            Intent i = new Intent(this, VideoCastPlayerActivity.class);
            i.putExtra("dl", dl);
            startActivity(i);
        }
    }

    //scan downloads folder and look for videos
    void scanDownloadFolder() {
        // Runs only while the "first_time_downloads" preference is true, which is the default.
        // Without write permission it requests read and write access with request code 1000 and
        // leaves the flag set, so the next call tries again. With permission it clears the flag
        // first, so the folder is imported once.
        if (App.getInstance().prefs.getBoolean("first_time_downloads",true)) {

            int permissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

            }else {
                App.getInstance().prefs.edit().putBoolean("first_time_downloads",false).apply();

                File f = new File(Environment.getExternalStorageDirectory() + "/BOXIPTV_Downloads/");
                if (f.exists()) {

                    File files[] = f.listFiles();

                    for (File file : files) {
                        // Imports only regular .mp4 files last modified at least 8000000 ms ago.
                        if (!file.isDirectory() && file.getName().endsWith(".mp4") && System.currentTimeMillis() - file.lastModified() >= (8000000L)) {
                            try {
                                Download_ d = new Download_();

                                // This raw byte count is overwritten by the formatted size a few
                                // lines below.
                                d.setFileSize(file.length() + "");

                                String size = formatSize(file.length(), true);
                                String name = file.getName();

                                // Id "-1000" marks the entry as a disk file, so loadDownloads
                                // treats it as finished without a DownloadManager query; the date
                                // is the modification time in epoch milliseconds.
                                d.setId("-1");
                                d.setDownloadId("-1000");
                                d.setFileSize(size);
                                d.setFileName(name);
                                d.setStatus("1");
                                String t = file.lastModified() + "";
                                d.setDate(t);
                                String ss = file.toString();
                                d.setPath(ss);

                                // Appended after the entries loadDownloads placed, so the new
                                // files fall in the finished section.
                                downloads.add(d);
                                downloadedCount++;

                                App.getInstance().dbHelper.addDownload(d);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    List<SectionedAdapter.Section> sections =
                            new ArrayList<>();

                    // The counters of loadDownloads, with the files found here counted as downloaded.
                    if (inProgressCount>0)
                        sections.add(new SectionedAdapter.Section(0, getString(R.string.in_progress_label)));
                    if (downloadedCount>0)
                        sections.add(new SectionedAdapter.Section(inProgressCount, getString(R.string.downloaded_label)));


                    SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];
                    SectionedAdapter mSectionedAdapter = new SectionedAdapter(this,R.layout.section,R.id.section_text,downloadAdapter);
                    mSectionedAdapter.setSections(sections.toArray(dummy));

                    listView.setAdapter(mSectionedAdapter);

                    listView.getAdapter().notifyDataSetChanged();
                    listView.invalidate();
                    // Only switches to the list when it has entries; the empty message is not
                    // re-shown here.
                    if (downloads.size() > 0) {
                        emptyListMessage.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                    messageText.setText(getString(R.string.downloads_label));
                    loader.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sticky delivery means the reload also runs for an event posted before registering.
     * Main-thread delivery lets loadDownloads touch views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(App.APP_EVENT_DOWNLOAD event) {
        if (event== App.APP_EVENT_DOWNLOAD.NEW_DOWNLOAD_STARTED) {
            loadDownloads();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register call in onCreate; a recreated instance registers
        // anew.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
