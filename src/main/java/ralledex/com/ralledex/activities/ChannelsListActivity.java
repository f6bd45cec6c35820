/*
 * Shows the channels of an M3U playlist, loaded from a local file or downloaded from a URL, as a
 * grid or list grouped by each entry's group-title attribute. parsePlaylist fills allChannels and
 * groups. selectGroup copies one group into groupChannels and shownChannels. shownChannels is the
 * very list the adapter draws, so every view change edits it in place and then notifies the
 * adapter. The clean feature plays each channel of the current group in a muted VideoView from a
 * background task and waits for its prepared or error callback, with EventBus events and
 * main-thread listeners coordinating through shared fields. Tapping a channel opens
 * PlayerActivityLiveTV with a channel list and a start index, and ad loading is skipped while
 * App.dataSaverEnabled is set.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.comcast.viper.hlsparserj.IPlaylist;
import com.comcast.viper.hlsparserj.PlaylistFactory;
import com.comcast.viper.hlsparserj.PlaylistVersion;
import com.comcast.viper.hlsparserj.tags.UnparsedTag;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.ChannelsAdapter;
import ralledex.com.ralledex.exomedia.listener.OnErrorListener;
import ralledex.com.ralledex.exomedia.listener.OnPreparedListener;
import ralledex.com.ralledex.exomedia.ui.widget.VideoView;
import ralledex.com.ralledex.materialsearchview.MaterialSearchView;
import ralledex.com.ralledex.models.ChannelTv;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelsListActivity extends AppCompatActivity {

    /**
     * Event posted on the EventBus by the scan thread. PLAY_FILE reads url and channel, SET_PROGRESS reads
     * progress and REMOVE_CHANNEL reads channel.
     */
    public static class LiveAction {
        public int progress;
        public String url;
        public ChannelsListActivity.LiveAction.Action action;
        public ChannelTv channel;

        public enum Action {
            PLAY_FILE,
            SET_PROGRESS,
            REMOVE_CHANNEL
        }
    }

    /**
     * View-type codes handed to ChannelsAdapter; toggleGridList switches the adapter between them.
     */
    public static int gridViewType = 100;
    public static int listViewType = 200;
    RecyclerView recyclerView;
    Toolbar toolbar;
    Menu optionsMenu;
    GridLayoutManager gridLayoutManager;
    /**
     * Channels that reached onPrepared during the current scan, in the order they were probed;
     * cleanChannels clears it when each scan starts.
     */
    ArrayList<ChannelTv> availableChannels = new ArrayList<>();
    /**
     * Set once a dialog button has already applied or opened the scan results, so finishScan does
     * not replace the lists a second time.
     */
    boolean scanResultsUsed = false;
    /**
     * Runs on the main thread even though the scan posts from its worker thread, so the view and
     * list changes below happen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelsListActivity.LiveAction event) {
        if (event.action == LiveAction.Action.PLAY_FILE) {
            // playingChannel records which channel the player is now loading; the VideoView
            // listeners compare it with currentChannel to ignore callbacks that do not belong to
            // the channel under test.
            playingChannel = event.channel;
            try {

                // The dialog label shows the channel the scan thread last selected.
                channelLabel.setText(currentChannel.name);

                // Stopping first drops the previous stream before the next URI is loaded into the
                // same view.
                videoView.stopPlayback();
                videoView.setVideoURI(Uri.parse(event.url));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.action == LiveAction.Action.SET_PROGRESS) {
            // The value is the whole percentage computed by the scan loop.
            cleanProgressBar.setProgress(event.progress);
        } else if (event.action == ChannelsListActivity.LiveAction.Action.REMOVE_CHANNEL) {

            ChannelTv c = event.channel;
            // The channel leaves the visible list only when it is the one under test, while
            // groupChannels and allChannels lose it in every case.
            if (c == currentChannel) shownChannels.remove(c);
            groupChannels.remove(c);
            allChannels.remove(c);
            channelsAdapter.notifyDataSetChanged();
        }
    }


    AlertDialog cleanDialog;
    ProgressBar cleanProgressBar;
    /**
     * Handshake flag: the scan thread sets it and then polls it, and the player listeners clear it
     * once the channel prepares or fails.
     */
    boolean waitingForPlayer = true;
    /**
     * Checked by the scan loop before each channel; set by the dismiss listener, by the dialog
     * buttons and when progress reaches 99.
     */
    boolean scanStopped = false;
    /**
     * Number of channels that prepared in the current scan, shown in totalLabel and in the cancel
     * prompt.
     */
    int availableCount = 0;
    TextView channelLabel, totalLabel;
    View cleanDialogView;
    VideoView videoView;
    /**
     * Name of the selected group, used in the action bar titles built after a scan or a channel
     * error.
     */
    String currentGroup = "";
    /**
     * Becomes true after the single retry with the other URL scheme and is never reset.
     */
    boolean protocolSwitched = false;

    /**
     * Starts a scan of the current group: it resets the scan state, shows a progress dialog and
     * probes each channel in a background task. It relies on groupChannels holding the channels to
     * scan and on the VideoView listeners set in onCreate.
     */
    void cleanChannels() {
        scanResultsUsed = false;
        availableChannels.clear();
        waitingForPlayer = true;
        scanStopped = false;
        availableCount = 0;
        // A fresh view is inflated for each scan because a view already attached to an earlier
        // dialog cannot be given to a new one; the event handler and listeners update the visible
        // dialog only because channelLabel, totalLabel and cleanProgressBar point into this view.
        cleanDialogView = getLayoutInflater().inflate(R.layout.clean_channel_dialog_view, null);
        cleanProgressBar = (ProgressBar) cleanDialogView.findViewById(R.id.progress_bar_clean_channels);
        channelLabel = (TextView) cleanDialogView.findViewById(R.id.channel_label);
        totalLabel = (TextView) cleanDialogView.findViewById(R.id.total_label);



        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.please_wait_cleaning_channel_label));
        builder.setView(cleanDialogView);
        builder.setIcon(R.drawable.ic_action_icons8_broom_100);
        // With cancel disabled, the dialog closes only through its buttons or finishScan, and
        // every close runs the dismiss listener below.
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.watch_avail_channels_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


                // With nothing found yet only a snackbar appears, but AlertDialog buttons still
                // close the dialog on click, so the dismiss listener stops the scan either way.
                if (availableChannels.size() == 0) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), "No available Channels found yet", Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    dialogInterface.dismiss();
                    scanStopped = true;
                    scanResultsUsed = true;
                    shownChannels.clear();

                    // The player receives only the channels that prepared so far and starts at the
                    // first of them.
                    Intent ii = new Intent(ChannelsListActivity.this, PlayerActivityLiveTV.class);
                    ii.putParcelableArrayListExtra("channels", availableChannels);
                    ii.putExtra("index", 0);
                    ii.putExtra("type", type);
                    startActivity(ii);

                }
            }
        });
        // Pressing CANCEL closes the dialog and so stops the scan; when some channels have already
        // prepared, a second dialog asks whether to show just those.
        builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int which) {


                scanResultsUsed = true;
                // For example, if 12 channels prepared before the cancel, the prompt reports 12
                // and Yes replaces the lists with those 12.
                if (availableCount > 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ChannelsListActivity.this).create();
                    alertDialog.setTitle("Cancel");
                    alertDialog.setMessage(availableCount + " Channels have been checked. Do you want to load those Channels?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialogInterface.dismiss();
                            scanStopped = true;
                            scanResultsUsed = true;
                            shownChannels.clear();
                            groupChannels.clear();
                            // groupChannels is replaced as well, so clearing a search restores the
                            // scanned result and not the full group.
                            for (ChannelTv c : availableChannels) {
                                groupChannels.add(c);
                                shownChannels.add(c);
                            }
                            channelsAdapter.notifyDataSetChanged();
                            getSupportActionBar().setTitle(categoryLabel + ", " + currentGroup + ": " + shownChannels.size() + " Channels");
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    try {
                        alertDialog.show();
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }


                }

            }
        });
        // Every way the dialog closes, including the dismiss in finishScan, ends the scan loop at
        // its next check.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                scanStopped = true;
            }
        });
        cleanDialog = builder.show();


        // Raw AsyncTask: doInBackground and onPostExecute only delegate to scan and finishScan,
        // which run on a worker thread and on the main thread respectively.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] os) {

                return scan((Void[]) os);
            }

            @Override
            protected void onPostExecute(Object o) {
                finishScan((Void) o);
            }

            protected Void scan(Void... voids) {
                // The loop walks a copy because the error listener removes channels from
                // groupChannels on the main thread while the scan runs, and iterating the live
                // list would then fail.
                ArrayList<ChannelTv> ch_temp = new ArrayList<>();
                double val = 0;
                for (ChannelTv cc : groupChannels) {
                    ch_temp.add(cc);
                }

                for (ChannelTv c : ch_temp) {
                    if (scanStopped == true) break;
                    // val counts the channels tried so far and feeds the progress percentage.
                    val++;
                    // currentChannel is set before PLAY_FILE is posted, because the prepared and
                    // error listeners run on the main thread and credit or remove the player's
                    // channel only while it is the one this field holds.
                    currentChannel = c;
                    LiveAction a = new LiveAction();
                    a.action = LiveAction.Action.PLAY_FILE;
                    a.url = c.url;
                    a.channel = c;
                    EventBus.getDefault().post(a);
                    waitingForPlayer = true;
                    int waited_time = 0;
                    // wait up to about 3 seconds for the player to prepare or fail
                    while (waitingForPlayer == true) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A channel that runs out of time is neither added to availableChannels
                        // nor removed from the lists; the scan simply moves on.
                        waited_time++;
                        if (waited_time > 14) {
                            waitingForPlayer = false;
                        }
                    }
                    // Worked example: with 4 channels, progress is 25, 50, 75 and then 100 after
                    // each wait; the double arithmetic keeps the fraction before the int cast.
                    double progress = val / ch_temp.size() * 100;


                    LiveAction a2 = new LiveAction();
                    a2.action = LiveAction.Action.SET_PROGRESS;
                    a2.progress = (int) progress;
                    EventBus.getDefault().post(a2);

                    // Reaching 99 percent ends the loop and marks the scan as stopped.
                    if (progress >= 99) {
                        scanStopped = true;
                        waitingForPlayer = false;
                        break;
                    }
                }
                // The result is always null; finishScan receives it cast back to Void.
                return null;

            }

            // Runs on the main thread after the loop ends, whether it finished, reached 99 percent
            // or was stopped from the dialog.
            protected void finishScan(Void aVoid) {
                super.onPostExecute(aVoid);

                // Closing the dialog here fires the dismiss listener, which sets scanStopped
                // again.
                cleanDialog.dismiss();

                // The results replace the group only when no button has already used them and at
                // least one channel prepared; otherwise the lists keep whatever the error listener
                // left in them.
                if (scanResultsUsed == false && availableChannels.size() > 0) {
                    Toast.makeText(getBaseContext(), "Done", Toast.LENGTH_SHORT).show();
                    groupChannels.clear();
                    shownChannels.clear();
                    for (ChannelTv c : availableChannels) {
                        shownChannels.add(c);
                        groupChannels.add(c);
                    }

                    channelsAdapter.notifyDataSetChanged();
                    getSupportActionBar().setTitle(categoryLabel + ", " + currentGroup + ": " + groupChannels.size() + " Channels");
                }
            }
        }.execute(new Void[0]);


    }


    /**
     * Every parsed channel; the group list and the other channel lists are all built from it.
     */
    ArrayList<ChannelTv> allChannels = new ArrayList<>();


    /**
     * shownChannels is the list instance given to ChannelsAdapter, so it must be changed in place
     * and never reassigned; groupChannels holds the selected group, and search and the favorites
     * toggle fall back to it.
     */
    ArrayList<ChannelTv> shownChannels = new ArrayList<>();
    ArrayList<ChannelTv> groupChannels = new ArrayList<>();
    MaterialSearchView searchView;

    /**
     * Group names in the order first seen, plus the synthetic entries added after parsing; the
     * group ListView draws this list through groupsAdapter.
     */
    ArrayList<String> groups = new ArrayList<>();
    ListView groupsListView;

    /**
     * Reads the launch extras, wires the probe player, ads, search and both lists, and then starts
     * loading the playlist. The adapters must exist before loading starts, because both loaders
     * notify them and call selectGroup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels_list);
        // Registered here and unregistered in onDestroy; onMessageEvent receives the scan's events
        // only through this registration.
        EventBus.getDefault().register(this);


        type = getIntent().getStringExtra("type");
        if (type == null) type = "";

        sourceUrl = getIntent().getStringExtra("url");

        categoryLabel = getIntent().getStringExtra("label");
        if (categoryLabel == null) categoryLabel = "";

        // Any label containing Adult, matched case-sensitively, schedules the delayed warning.
        if (categoryLabel.contains("Adult")) showAdultWarning();


        // Inflated here so that cleanProgressBar is not null before a first scan; each scan
        // replaces it with a fresh view.
        cleanDialogView = getLayoutInflater().inflate(R.layout.clean_channel_dialog_view, null);
        cleanProgressBar = (ProgressBar) cleanDialogView.findViewById(R.id.progress_bar_clean_channels);
        videoView = (VideoView) findViewById(R.id.video_view);
        // Muted because the view only probes streams during a scan.
        videoView.setVolume(0f);
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // A callback for a channel other than the one under test is ignored, so a slow
                // stream from an earlier channel cannot credit the current one.
                if (playingChannel != currentChannel) return;
                waitingForPlayer = false;
                availableCount++;
                totalLabel.setText("Available: " + availableCount);
                availableChannels.add(currentChannel);
            }
        });
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                if (playingChannel != currentChannel) return false;
                // A failing channel is dropped from all three lists and the title count is
                // updated; clearing waitingForPlayer lets the scan move on at once instead of
                // waiting out the timeout.
                shownChannels.remove(currentChannel);
                channelsAdapter.notifyDataSetChanged();
                allChannels.remove(currentChannel);
                groupChannels.remove(currentChannel);
                waitingForPlayer = false;
                getSupportActionBar().setTitle(categoryLabel + ", " + currentGroup + ": " + shownChannels.size() + " Channels");
                return false;
            }
        });
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));


        adView = (AdView)
                findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        // Banner and interstitial requests are made only while data saver is off.
        if (App.dataSaverEnabled == false) {
            adView.loadAd(adRequest);
        }
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
        // A new interstitial is requested after each close, so one is ready for the next show.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                loadInterstitial();
            }

        });
        loadInterstitial();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(categoryLabel + ", " + getString(R.string.channels_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.adjustTintAlpha(0f);
        searchView.setShouldKeepHistory(false);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returns true only for a blank query; a non-blank query still filters the list
                // but reports false.
                boolean b = false;
                // Before any group is selected there is nothing to filter.
                if (groupChannels.size() == 0) return false;
                if (newText.trim().isEmpty()) {

                    shownChannels.clear();
                    shownChannels.addAll(groupChannels);
                    channelsAdapter.notifyDataSetChanged();
                    b = true;

                } else {
                    // The match is a case-insensitive substring; for example, the query new keeps
                    // both News 24 and Evening NEWS.
                    newText = newText.toLowerCase();
                    shownChannels.clear();
                    for (ChannelTv c : groupChannels) {
                        if (c.name.toLowerCase().contains(newText)) shownChannels.add(c);
                    }
                    channelsAdapter.notifyDataSetChanged();

                }

                return b;
            }
        });



        // The second banner and interstitial SDK is also loaded only while data saver is off.
        if (App.dataSaverEnabled == false) {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);

        }



        loader = (ProgressBar) findViewById(R.id.loader);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        groupsListView = (ListView) findViewById(R.id.listview);


        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // Worked example: a screen 1080 px wide at density 3 is 360 dp, which gives round(3.6) = 4
        // columns of about 100 dp each.
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / 100);

        gridLayoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter keeps the shownChannels reference, and gridViewType selects the grid cell
        // layout.
        channelsAdapter = new ChannelsAdapter(getBaseContext(), shownChannels, ChannelsListActivity.this, 8989, gridViewType);
        recyclerView.setAdapter(channelsAdapter);

        groupsAdapter = new ArrayAdapter<String>(this,
                R.layout.simplerow, R.id.rowTextView, groups);
        groupsListView.setAdapter(groupsAdapter);
        groupsListView.requestFocus();
        groupsListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                selectGroup(position);
            }
        });
        // A local file is parsed synchronously on the main thread; a URL goes through
        // PlaylistLoaderTask.
        Boolean is_file = getIntent().getBooleanExtra("is_file", false);
        // This reads the same extra as sourceUrl, but playlistUrl is the copy the loader rewrites
        // when it retries with the other scheme.
        playlistUrl = getIntent().getStringExtra("url");

        if (is_file == true) {
            loadFromFile(playlistUrl);
        } else {
            new PlaylistLoaderTask().execute(playlistUrl);
        }


    }


    String playlistUrl = "";

    /**
     * Downloads the playlist off the main thread and builds the group list on the main thread; it
     * launches a new instance of itself once for the scheme retry.
     */
    private class PlaylistLoaderTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        protected void onProgressUpdate(Void... pp) {

        }

        protected String download(String... ss) {


            return downloadPlaylist(ss[0]);

        }


        @Override
        protected String doInBackground(String... params) {

            return download(params);

        }

        @Override
        protected void onPostExecute(String string) {


            handlePlaylist(string);
        }

        protected void handlePlaylist(String result) {
            // A result without a channel entry counts as a failed download, and that includes the
            // "" returned on any error. The first failure retries once with the scheme flipped.
            // protocolSwitched stays true afterwards, so a second failure ends with the error
            // toast.
            if (!result.contains("#EXTINF")) {
                if (protocolSwitched == true) {
                    loader.setVisibility(View.GONE);
                    Toast.makeText(getBaseContext(), "Failed to load Channels", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // retry once with the other protocol
                    if (playlistUrl.startsWith("http://")) {
                        playlistUrl = playlistUrl.replace("http://", "https://");
                        protocolSwitched = true;
                        new PlaylistLoaderTask().execute(playlistUrl);
                        return;
                    }

                    if (playlistUrl.startsWith("https://")) {
                        playlistUrl = playlistUrl.replace("https://", "http://");
                        protocolSwitched = true;
                        new PlaylistLoaderTask().execute(playlistUrl);
                        return;
                    }
                }
            }

            // Past the retry check, the text is parsed even if it still lacks #EXTINF, as when the
            // URL uses neither scheme; an empty allChannels then leads to the failure toast below.
            parsePlaylist(result);
            if (allChannels.size() > 0) {
                // The ALL CHANNELS entry is offered only below 1000 channels here, compared with
                // 4000 for a local file.
                if (allChannels.size() < 1000)
                    groups.add(0, "ALL CHANNELS");
                boolean make_c = false;
                // Appended last, so the group list has at least one entry whenever channels were
                // parsed.
                groups.add("UNGROUPED CHANNELS");
                for (String s : groups) {
                    if (s.equalsIgnoreCase("Music Choice")) {
                        make_c = true;
                    }
                }

                try {
                    // MUSIC CHOICE goes in second place, right after ALL CHANNELS when that entry
                    // is present, and only outside music mode.
                    if (make_c == true && getIntent().getBooleanExtra("IsMusicMode", false) == false)
                        groups.add(1, "MUSIC CHOICE");
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e_d) {
                        e_d.printStackTrace();
                    }
                }
                groupsAdapter.notifyDataSetChanged();
                loader.setVisibility(View.GONE);
                // Shows the first group, which is ALL CHANNELS when that entry was added.
                selectGroup(0);

                try {

                    // The long-press hint appears once, 10 seconds after the first load that
                    // yields channels.
                    if (App.getInstance().prefs.getBoolean("help_long_press_shown", false) == false) {


                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        App.getInstance().prefs.edit().putBoolean("help_long_press_shown", true).apply();
                                        AlertDialog alertDialog = new AlertDialog.Builder(ChannelsListActivity.this).create();
                                        alertDialog.setTitle(R.string.add_fav_label);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setIcon(R.drawable.ic_action_favorite);
                                        alertDialog.setMessage(getString(R.string.long_press_mess));
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });


                                        try {
                                            alertDialog.show();
                                        } catch (Exception eee) {
                                            eee.printStackTrace();
                                        }
                                    }
                                },
                                10000);
                        // The flag is stored at once as well as inside the runnable, so another
                        // load within the 10 second delay does not queue a second hint.
                        App.getInstance().prefs.edit().putBoolean("help_long_press_shown", true).apply();
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            } else {
                loader.setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), "Failed to load Channels", Toast.LENGTH_LONG).show();
            }
            // Zero or one group leaves nothing to choose, so the group list is hidden.
            if (groups.size() == 1 || groups.size() == 0) groupsListView.setVisibility(View.GONE);

        }
    }

    /**
     * Passed on to PlayerActivityLiveTV; onCreate overwrites this default with the launch extra,
     * or with empty text when the extra is absent.
     */
    public String type = "1";
    public String sourceUrl = "";

    /**
     * Follows the same flow as the download handling, for a local path and without the scheme
     * retry; a read error is only printed and ends in the failure toast when no channels were
     * parsed.
     */
    void loadFromFile(String path) {
        File file = new File(path);

//Read text from file

        try {
            InputStream is = new BufferedInputStream(new FileInputStream(file));
            BufferedReader r = new BufferedReader(new InputStreamReader(is));

            StringBuilder total = new StringBuilder();
            // Lines are joined with newlines exactly as read; unlike downloadPlaylist, EXTVLCOPT
            // lines are kept and nothing is trimmed.
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line).append('\n');
            }
            parsePlaylist(total.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (allChannels.size() > 0) {
            if (allChannels.size() < 4000)
                groups.add(0, "ALL CHANNELS");
            boolean make_c = false;
            groups.add("UNGROUPED CHANNELS");
            for (String s : groups) {
                if (s.equalsIgnoreCase("Music Choice")) {
                    make_c = true;
                }
            }

            // Here MUSIC CHOICE is added without the music-mode check used after a download.
            if (make_c == true) {

                try {


                    groups.add(1, "MUSIC CHOICE");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            groupsAdapter.notifyDataSetChanged();
            loader.setVisibility(View.GONE);
            selectGroup(0);

        } else {
            loader.setVisibility(View.GONE);
            Toast.makeText(getBaseContext(), "Failed to load Channels", Toast.LENGTH_LONG).show();
        }
        if (groups.size() == 1 || groups.size() == 0) groupsListView.setVisibility(View.GONE);

    }

    /**
     * Parses playlist text, appending channels to allChannels and new group names to groups, so a
     * second call adds to the earlier results. Callers ignore the return value.
     */
    String parsePlaylist(String result) {


        boolean IsMusic;

        try {
            // In music mode only the Music Choice group and its channels are kept.
            IsMusic = getIntent().getBooleanExtra("IsMusicMode", false);
        } catch (Exception e) {
            IsMusic = false;
            e.printStackTrace();
        }

        try {
            // Each tag from hlsparserj is taken as one channel entry: its raw text supplies the
            // name, logo and group, and getURI supplies the stream.
            IPlaylist playlist = PlaylistFactory.parsePlaylist(PlaylistVersion.TWELVE, result);
            ArrayList<UnparsedTag> tags = (ArrayList<UnparsedTag>) playlist.getTags();
            for (UnparsedTag d : tags) {
                String tg = "";
                ChannelTv c = new ChannelTv();

                String[] ss = d.getRawTag().split(",");

                String label = "";
                try {
                    label = ss[ss.length - 1].trim();
                    // With no comma there is no second-to-last piece; the exception is caught
                    // below with the label already set, so the entry continues without a group
                    // from this tag.
                    String infos = ss[ss.length - 2].trim();

                    if (infos.contains("tvg-logo")) {
                        String tl = null;
                        try {
                            tl = "";
                            tl = infos.split("tvg-logo=")[1].split(" ")[0].replace("\"", "").trim();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (tl != null) {
                            c.logoUrl = tl;
                        } else {
                            c.logoUrl = "";
                        }
                    }

                    if (infos.contains("group-title=")) {
                        // Everything after group-title= with the quotes removed, which is News in
                        // the example.
                        tg = infos.split("group-title=")[1].replace("\"", "").trim();

                        if (tg != null) {
                            // Entries in the INFO, SERVER_LABEL and NEW! groups are skipped
                            // entirely.
                            if (tg.equalsIgnoreCase("INFO") == true
                                    || tg.equalsIgnoreCase("SERVER_LABEL") == true
                                    || tg.equalsIgnoreCase("NEW!")) continue;
                            c.group = tg;
                            if (groups.contains(tg) == false) {

                                // Groups whose name contains label still tag their channels but
                                // are kept out of the group list.
                                if (tg.contains("LABEL") == false && tg.contains("Label") == false && tg.contains("label") == false) {
                                    if (IsMusic == false) {
                                        groups.add(tg);
                                    } else {
                                        if (tg.equalsIgnoreCase("Music Choice")) groups.add(tg);
                                    }
                                }
                            }
                        }
                    } else {

                        c.group = "UNGROUPED CHANNELS";


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Entries whose name contains LABEL or [Off] are dropped.
                if (label.contains("LABEL")) continue;
                if (label.contains("[Off]")) continue;


                c.name = label;
                c.url = d.getURI();
                // Duplicates are judged by ChannelTv's equals; entries with no URI, or with one
                // that does not start with http, are dropped, and https URIs pass this test.
                if (allChannels.contains(c) == true) continue;
                if (c.url == null) continue;
                if (c.url.startsWith("http") == false) continue;
                if (IsMusic == false) {
                    allChannels.add(c);
                } else if (tg.equalsIgnoreCase("Music Choice")) {

                    allChannels.add(c);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Reads the whole response line by line, trimming each line and skipping EXTVLCOPT option
     * lines. Any failure is only printed, so the result is empty when the connection fails and
     * partial when reading stops midway; handlePlaylist then sees no #EXTINF or a shorter list.
     */
    public static String downloadPlaylist(String theUrl) {
        StringBuilder content = new StringBuilder();

        try {
            URL url = new URL(theUrl);
            URLConnection urlConnection = url.openConnection();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("EXTVLCOPT")) continue;
                try {
                    content.append(line.trim() + "\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content.toString();
    }


    boolean showingFavorites = false;
    private ArrayAdapter<String> groupsAdapter;
    ChannelsAdapter channelsAdapter;

    /**
     * Rebuilds groupChannels and shownChannels for the group at pos, replacing any search or
     * favorites filter. ALL CHANNELS copies every channel; any other key must equal a channel's
     * group exactly, and a null group is first set to empty text.
     */
    public void selectGroup(int pos) {

        String key = groups.get(pos);
        currentGroup = key;
        shownChannels.clear();
        groupChannels.clear();
        if (key.equals("ALL CHANNELS")) {
            shownChannels.addAll(allChannels);
            groupChannels.addAll(allChannels);
        } else {
            for (ChannelTv c : allChannels) {
                if (c.group == null) c.group = "";
                if (c.group.equals(key)) {
                    groupChannels.add(c);
                    shownChannels.add(c);
                }
            }
        }


        getSupportActionBar().setTitle(categoryLabel + ", " + key + ": " + shownChannels.size() + " Channels");


        channelsAdapter.notifyDataSetChanged();


        // Scrolls back to the top so a newly selected group does not open at the old offset.
        recyclerView.smoothScrollToPosition(0);


    }

    ProgressBar loader;

    /**
     * Opens the player on ch, with the visible channels as its playlist.
     */
    public void openChannel(ChannelTv ch) {

        Intent i = new Intent(this, PlayerActivityLiveTV.class);
        ArrayList<ChannelTv> cc = new ArrayList<>();
        // Above 500 visible channels, only the first 500 are sent, with ch put in front and index
        // 0; for example, 800 shown gives a list of 501 starting with ch, which may also appear
        // among the 500. Smaller lists are sent whole, with ch's position as the index.
        if (shownChannels.size() > 500) {
            for (int j = 0; j < 500; j++) {
                cc.add(shownChannels.get(j));
            }
            cc.add(0, ch);
            i.putParcelableArrayListExtra("channels", cc);
            i.putExtra("index", 0);
            i.putExtra("title_simple", ch.name);


            i.putExtra("type", type);
        } else {
            i.putExtra("index", shownChannels.indexOf(ch));
            i.putParcelableArrayListExtra("channels", shownChannels);
            i.putExtra("img_url", ch.logoUrl);
            i.putExtra("title_simple", ch.name);
            i.putExtra("type", type);
        }


        try {
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * currentChannel is written by the scan thread for each channel it probes; playingChannel is
     * written by onMessageEvent when that channel's URI is loaded.
     */
    ChannelTv currentChannel;
    ChannelTv playingChannel;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        optionsMenu = menu;
        // The menu is kept so that toggleGridList and the favorites toggle can swap item icons,
        // and both need it to exist before they run.
        getMenuInflater().inflate(R.menu.menu_channel_list, menu);



        try {
            // A failure while setting up the cast button is only printed, so the menu is still
            // shown.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception  e) {
        e.printStackTrace();
        }
        return true;
    }

    /**
     * Switches between list and grid by building a new adapter over the same shownChannels,
     * because the view type is fixed when the adapter is constructed. The icon set in each branch
     * shows the mode the next tap switches to.
     */
    public void toggleGridList() {
        listMode = ! listMode;
        if (listMode) {

           channelsAdapter = new ChannelsAdapter(getBaseContext(), shownChannels, ChannelsListActivity.this, 8989, listViewType);
            recyclerView.setAdapter(channelsAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.getAdapter().notifyDataSetChanged();
                        optionsMenu.findItem(R.id.action_channels_grid_list).setIcon(R.drawable.ic_action_grid_on);
        } else {
            Display display = getWindowManager().getDefaultDisplay();

            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpWidth = outMetrics.widthPixels / density;
            // Uses the same column rule as onCreate: about one column per 100 dp of screen width.
            int columns = Math.round(dpWidth / 100);

            gridLayoutManager = new GridLayoutManager(this, columns);
            channelsAdapter = new ChannelsAdapter(getBaseContext(), shownChannels, ChannelsListActivity.this, 8989, gridViewType);

            recyclerView.setAdapter(channelsAdapter);

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.getAdapter().notifyDataSetChanged();
            optionsMenu.findItem(R.id.action_channels_grid_list).setIcon(R.drawable.ic_action_view_list);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The grid toggle does not return here; it falls through the later checks to the
        // superclass call.
        if (id == R.id.action_channels_grid_list) {

            toggleGridList();

        } else     if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        if (id == R.id.action_search) {
            searchView.openSearch();
        } else if (id == R.id.action_favorites_channels_list) {
            // Favorites are matched to the loaded channels by name, and names of one character or
            // less after trimming are skipped. With no matches, a toast is shown and the toggle is
            // undone.
            showingFavorites = !showingFavorites;
            if (showingFavorites == true) {


                ArrayList<ChannelTv> favs = App.getInstance().dbHelper.getFavoriteChannels();

                ArrayList<String> favs_label = new ArrayList<>();
                for (ChannelTv c : favs) {
                    favs_label.add(c.name);
                }

                ArrayList<ChannelTv> ts = new ArrayList<>();
                for (ChannelTv c : allChannels) {
                    if (c.name != null && c.name.trim().length() > 1) {
                        if (favs_label.contains(c.name)) {
                            ts.add(c);
                        }
                    }
                }
                if (ts.size() > 0) {
                    shownChannels.clear();
                    shownChannels.addAll(ts);
                    channelsAdapter.notifyDataSetChanged();
                    optionsMenu.findItem(R.id.action_favorites_channels_list).setIcon(R.drawable.ic_action_favorite);
                } else {
                    Toast.makeText(this, getString(R.string.no_fav_channels_label), Toast.LENGTH_SHORT).show();
                    showingFavorites = false;
                }
            } else {
                // Turning favorites off restores the selected group and drops any search filter.
                shownChannels.clear();
                shownChannels.addAll(groupChannels);
                channelsAdapter.notifyDataSetChanged();
                optionsMenu.findItem(R.id.action_favorites_channels_list).setIcon(R.drawable.ic_action_favorite_border);
            }
        } else if (id == R.id.action_clean_channels) {

            // Scanning is refused while the playlist loader is still visible or when no channel is
            // shown.
            if (loader.getVisibility() == View.VISIBLE) {
                Toast.makeText(getBaseContext(), getString(R.string.please_wait_channel_label), Toast.LENGTH_SHORT).show();
                return false;
            } else if (shownChannels.size() < 1) {
                Toast.makeText(getBaseContext(), getString(R.string.no_channels), Toast.LENGTH_SHORT).show();
                return false;
            }


            if (loader.getVisibility() == View.GONE) {

                // The explanation dialog appears only before the first scan, and the flag is saved
                // only when the user confirms.
                if (!App.getInstance().prefs.getBoolean("prefs_channels_list_scanned", false)) {

                    AlertDialog alertDialog = new AlertDialog.Builder(ChannelsListActivity.this).create();
                    alertDialog.setTitle("Clean Channel list");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("This will scan and remove all Offline Channels.\nDepending on the number of Channels to scan, this process can take up to 10 minutes.\nDo You want to scan the channels list?");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cleanChannels();
                            App.getInstance().prefs.edit().putBoolean("prefs_channels_list_scanned", true).apply();
                        }
                    });
                    try {
                        alertDialog.show();
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }
                } else {
                    cleanChannels();
                }


            }


        }

        return super.onOptionsItemSelected(item);
    }

    InterstitialAd interstitialAd;

    /**
     * Requests a new interstitial unless data saver is on.
     */
    private void loadInterstitial() {

        if(App.dataSaverEnabled == false) {

            AdRequest adRequest = new AdRequest.Builder()

                    .build();


            interstitialAd.loadAd(adRequest);
        }
    }

    private AdView adView;

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        if (searchView != null) {
            searchView.activityResumed();
            searchView.closeSearch();
        }

        // On each resume, a random number from 0 to App.threadPoolSize minus one must equal 1 for
        // a loaded interstitial to show; with a pool size of 4, that is about one resume in four.
        // When no ad is loaded, a new one is requested instead.
        try {
            Random r = new Random();
            int i = r.nextInt(App.threadPoolSize);
            if (interstitialAd.isLoaded()) {
                if (i == 1) {

                    if(App.dataSaverEnabled == false) {

                        interstitialAd.show();
                    }
                }
            } else {
                loadInterstitial();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }


        // super.onResume runs after the search and ad handling.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the destroyed activity no longer receives
        // scan events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Cleared by a delayed runnable 2 seconds after the first back press.
     */
    boolean backPressedOnce = false;

    /**
     * Back first closes an open search; otherwise two presses within 2 seconds are needed to
     * leave, and the second press may also show an interstitial using the same random draw as
     * onResume.
     */
    @Override
    public void onBackPressed() {

        if (searchView.isOpen() == true) {
            searchView.closeSearch();
        } else {

            if (backPressedOnce == false) {
                backPressedOnce = true;
                Toast.makeText(this, R.string.press_back_to_exit_mess, Toast.LENGTH_SHORT).show();
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                backPressedOnce = false;
                            }
                        },
                        2000);
            } else {


                super.onBackPressed();

                Random r = new Random();
                int i = r.nextInt(App.threadPoolSize);
                if (interstitialAd.isLoaded() == true) {
                    if (i == 1) {
                        if(App.dataSaverEnabled == false) {
                            interstitialAd.show();
                        }
                    }
                }

            }

        }


    }

    /**
     * Launch label, used as the first part of every action bar title.
     */
    public String categoryLabel = "";

    /**
     * Shows the adult-content notice 5 seconds after opening, only while it has not been marked as
     * shown and parental control is off. The positive button opens SettingsActivity and the
     * negative button closes the notice, and both store nsfk_warning_shown; the neutral button
     * stores nothing, so the notice returns on the next visit.
     */
    void showAdultWarning() {
        if (App.getInstance().prefs.getBoolean("nsfk_warning_shown", false) == false) {
            if (App.getInstance().prefs.getBoolean("parental_control", false) == false) {


                android.os.Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog alertDialog = new AlertDialog.Builder(ChannelsListActivity.this).create();
                        alertDialog.setTitle("Adult Content");
                        alertDialog.setCancelable(false);
                        alertDialog.setIcon(R.drawable.ic_action_icons8_not_suitable_for_children_under_age_x_100);
                        alertDialog.setMessage(getString(R.string.please_nsfk_notice));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.lets_do_it), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent i = new Intent(ChannelsListActivity.this, SettingsActivity.class);
                                startActivity(i);
                                App.getInstance().prefs.edit().putBoolean("nsfk_warning_shown", true).apply();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.do_not_show_this_again_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                App.getInstance().prefs.edit().putBoolean("nsfk_warning_shown", true).apply();

                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.later_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        try {
                            alertDialog.show();
                        } catch (Exception eee) {
                            eee.printStackTrace();
                        }
                    }
                }, 5 * 1000);

            }
        }
    }boolean listMode = false;
}
