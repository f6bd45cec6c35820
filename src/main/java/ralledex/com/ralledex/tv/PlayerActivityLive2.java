package ralledex.com.ralledex.tv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.squareup.picasso.Picasso;
import com.tuyenmonkey.mkloader.MKLoader;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.ChannelsAdapter;
import ralledex.com.ralledex.helpers.BitmapHelper;
import ralledex.com.ralledex.helpers.InputCodeMapper;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayerListener;
import ralledex.com.ralledex.events.PlayerEvent;
import ralledex.com.ralledex.events.SystemEvent;
import ralledex.com.ralledex.exomedia.core.video.scale.ScaleType;
import ralledex.com.ralledex.models.ChannelTv;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerActivityLive2 extends AppCompatActivity implements BetterVideoPlayerListener {

    public enum RESULT_EVENT_PLAYER_CTIVITY_LIVE {
        SHOW,
        HIDE
    }

    MKLoader loadingIndicator;

    private ChannelsAdapter channelAdapter;

    Runnable hideRunnable;
    ImageView logoView;
    InterstitialAd interstitialAd;
    private BetterVideoPlayer player;
    ChannelTv currentChannel;
    int pendingIndex = 0;
    Toast toast;
    Menu menu;
    RelativeLayout channelsLayout;
    RecyclerView channelList;
    RelativeLayout controlsLayout;
    Animation slideDownAnim;
    Animation slideUpAnim;
    Animation slideLeftAnim;
    Animation slideRightAnim;
    Animation slideUp2Anim;
    Animation slideDown2Anim;

    ScaleType[] scaleTypes = new ScaleType[]{ScaleType.CENTER_CROP, ScaleType.NONE, ScaleType.FIT_CENTER};

    protected ArrayList<ChannelTv> channels;
    int[] intBuffer = new int[]{};
    int defaultSize = 1919;
    int currentIndex = 0;

    InputCodeMapper keyMapper = new InputCodeMapper();
    Handler mainHandler = new Handler();

    View decorView;
    boolean localMode = true;

    private SessionManager sessionManager;
    private CastSession castSession;
    private final SessionManagerListener sessionListener = new CastSessionListener();
    Runnable delayRunnable;
    Handler delayHandler;
    boolean delayElapsed = false;
    boolean showLogo = true;
    boolean pendingFlag = false;
    boolean firstPlayed = false;
    boolean adSuppressed = false;
    int failCount = 0;
    boolean adPending = false;

    void showOptionsDialog() {
        final CharSequence[] colors = new CharSequence[]{"Channels", "Change Aspect Ratio", getString(R.string.exit_label)};
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivityLive2.this);
        builder.setTitle(getString(R.string.options_label));
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    player.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (which) {
                    case 0:
                        if (channelsLayout.getVisibility() == View.VISIBLE) {
                            channelsLayout.startAnimation(slideRightAnim);
                            channelsLayout.setVisibility(View.GONE);
                        } else {
                            try {
                                channelList.scrollToPosition(currentIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showChannelList();
                        }
                        dialog.dismiss();
                        break;
                    case 1:
                        player.cycleScaleType();
                        break;
                    case 2:
                        dialog.dismiss();
                        final AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityLive2.this).create();
                        alertDialog.setTitle(getString(R.string.exit_label));
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface arg0) {

                            }
                        });
                        alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    player.stop();
                                    player.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                PlayerActivityLive2.this.finish();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // codes as returned by the key mapper
        int press = keyMapper.toDirection(event);
        switch (press) {
            case 0:
                if (channelsLayout.getVisibility() == View.VISIBLE) {
                    handled = false;
                } else {
                    showOptionsDialog();
                    handled = true;
                }
                break;
            case 3:
                if (channelsLayout.getVisibility() == View.VISIBLE) {
                    handled = false;
                } else {
                    showOptionsDialog();
                    handled = true;
                }
                break;
            case 4:
                if (channelsLayout.getVisibility() == View.VISIBLE) {
                    handled = false;
                } else {
                    player.toggleControls();
                    handled = true;
                }
                break;
            case 5:
                try {
                    if (player.isPlaying()) {
                        player.pause();
                    } else if (player.isPrepared()) {
                        player.start();
                    }
                    player.showControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handled = true;
                break;
            case 10:
                if (channelsLayout.getVisibility() == View.VISIBLE) {
                    channelsLayout.startAnimation(slideRightAnim);
                    channelsLayout.setVisibility(View.GONE);
                    handled = false;
                } else {
                    if (player.isControlsShown()) {
                        player.hideControls();
                        handled = false;
                    } else {

                        player.showControls();
                        final AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityLive2.this).create();
                        alertDialog.setTitle(getString(R.string.exit_label));
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                            }
                        });
                        alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    player.stop();
                                    player.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                PlayerActivityLive2.super.onBackPressed();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handled = true;
                    }
                }
                break;
            case 11:
                if (channelsLayout.getVisibility() == View.VISIBLE) {
                    channelsLayout.startAnimation(slideRightAnim);
                    channelsLayout.setVisibility(View.GONE);
                } else {
                    try {
                        channelList.scrollToPosition(currentIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showChannelList();
                }
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_live2);

        App.getInstance().busy = false;
        logoView = (ImageView) findViewById(R.id.channel_image_loader);
        loadingIndicator = (MKLoader) findViewById(R.id.loading_progress_tv);

        channels = getIntent().getParcelableArrayListExtra("channels");
        currentIndex = getIntent().getIntExtra("index", 0);

        showLogo = App.getInstance().prefs.getBoolean("prefs_show_channel_logo_tv", true);


        try {
            sessionManager = CastContext.getSharedInstance(this).getSessionManager();
            castSession = sessionManager.getCurrentCastSession();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (castSession != null) {
            App.getInstance().playChannel(this, channels.get(currentIndex), channels);
        }

        toast = Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT);
        EventBus.getDefault().register(this);
        if (!localMode) {


            delayRunnable = new Runnable() {
                public void run() {
                    delayElapsed = true;
                }
            };

            delayHandler = new Handler();
            delayHandler.postDelayed(delayRunnable, App.adDelayMs);
        }
        if (!App.dataSaverEnabled) {

            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.load(this);
            MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestAd();

                }
            });
            requestAd();
        }

        channelList = (RecyclerView) findViewById(R.id.listview);
        player = (BetterVideoPlayer) findViewById(R.id.video_view);
        player.setAutoPlay(true);
        player.setHideControlsOnPlay(true);
        player.setHideControlsDuration(5 * 1000);
        player.setCallback(this);
        player.attachWindow(getWindow());
        player.setTVMode(true);
        player.getToolbar().inflateMenu(R.menu.menu_live_tv);
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), player.getToolbar().getMenu(), R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        menu = player.getToolbar().getMenu();
        player.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.action_episodes) {
                    try {
                        channelList.scrollToPosition(currentIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showChannelList();
                } else if (item.getItemId() == R.id.action_close) {
                    if (channelsLayout.getVisibility() == View.VISIBLE) {
                        hideChannelList();
                        return true;
                    }
                    final AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityLive2.this).create();
                    alertDialog.setTitle(getString(R.string.exit_label));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {

                        }
                    });
                    alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                player.stop();
                                player.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            PlayerActivityLive2.super.onBackPressed();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.getItemId() == R.id.action_scale) {
                    player.cycleScaleType();
                }
                return false;
            }
        });
        channelList.setLayoutManager(new LinearLayoutManager(this));
        player.getVideoView().setScaleType(ScaleType.NONE);
        channelAdapter = new ChannelsAdapter(getBaseContext(), channels, this, defaultSize, 200);
        channelList.setAdapter(channelAdapter);
        channelAdapter.notifyDataSetChanged();
        channelsLayout = (RelativeLayout) findViewById(R.id.channels_rel);
        controlsLayout = (RelativeLayout) findViewById(R.id.controls);
        decorView = getWindow().getDecorView();
        if (localMode) {
            player.setVisibility(View.GONE);
        }
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDown2Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down2);
        slideUp2Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up2);
        slideLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
        slideRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);

        currentIndex = getIntent().getIntExtra("index", 0);
        if (currentIndex < 0 || currentIndex >= channels.size()) {
            currentIndex = 0;
        }

        player.setTVMode(true);
        if (castSession == null) {
            playChannel(currentIndex);
        }
    }

    private void requestAd() {
        if (!App.dataSaverEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    void showChannelList() {
        channelsLayout.setVisibility(View.VISIBLE);
        channelsLayout.startAnimation(slideLeftAnim);
        try {
            if (!App.getInstance().prefs.getBoolean("help_long_press_shown_player", false)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().prefs.edit().putBoolean("help_long_press_shown_player", true).apply();
                        final AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityLive2.this).create();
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);

                App.getInstance().prefs.edit().putBoolean("help_long_press_shown", true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void hideChannelList() {
        channelsLayout.startAnimation(slideRightAnim);
        channelsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (channelsLayout.getVisibility() == View.VISIBLE) {
            channelsLayout.startAnimation(slideRightAnim);
            channelsLayout.setVisibility(View.GONE);
        } else {
            if (player.isControlsShown()) {
                player.hideControls();
            } else {

                player.showControls();
                final AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivityLive2.this).create();
                alertDialog.setTitle(getString(R.string.exit_label));
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {

                    }
                });
                alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            player.stop();
                            player.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PlayerActivityLive2.super.onBackPressed();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_label), new DialogInterface.OnClickListener() {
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
    }

    @Override
    public void onPrepared(BetterVideoPlayer betterVideoPlayer) {

    }

    @Override
    public void onStarted(final BetterVideoPlayer player) {
        try {
            if (hideRunnable != null) mainHandler.removeCallbacks(hideRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!App.dataSaverEnabled) {
            if (!adSuppressed) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd.isLoaded() && !player.isPlaying())
                            interstitialAd.show();
                    }
                }, 15000);
            }
        }
    }

    @Override
    public void onPaused(BetterVideoPlayer betterVideoPlayer) {

    }

    @Override
    public void onPreparing(final BetterVideoPlayer player) {
        loadingIndicator.setVisibility(View.GONE);
        if (!showLogo) logoView.setVisibility(View.GONE);
        failCount = 0;
        try {
            player.getToolbar().setTitle(channels.get(currentIndex).name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!firstPlayed) {
            firstPlayed = true;
            try {
                player.setVolume(1.0F, 1.0F);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        try {
            channels.get(currentIndex).played = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!App.dataSaverEnabled) {
            if (adPending) {
                int i = new Random().nextInt(4);
                if (i == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (interstitialAd.isLoaded()) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_wait_ads_mess), Toast.LENGTH_SHORT).show();
                                interstitialAd.show();
                                adPending = false;
                            }
                        }
                    }, 1000);
                }
            }
        }
        if (!App.dataSaverEnabled) {
            if (adPending) {
                int i = new Random().nextInt(6);
                if (i == 3) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (interstitialAd.isLoaded()) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_wait_ads_mess), Toast.LENGTH_SHORT).show();
                                interstitialAd.show();
                                adPending = false;
                            }
                        }
                    }, 1000);
                }
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                player.start();
            }
        }, 200);
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    protected void onStop() {
        if (localMode) {
            super.onStop();
            return;
        }
        if (!App.dataSaverEnabled) {
            if (delayElapsed) {
                try {
                    if (BribeTra.Interstitial.isReady(this)) BribeTra.Interstitial.show(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (interstitialAd.isLoaded()) interstitialAd.show();
            }
        } else {
            try {
                mainHandler.removeCallbacks(delayRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onStop();
    }

    @Override
    public void onError(final BetterVideoPlayer player, Exception e) {
        if (channels.size() == 0) {
            return;
        }
        failCount++;
        if (failCount > 2) {
            toast.setText("Failed to load " + channels.get(currentIndex).name);
            toast.show();
            failCount = 0;
            currentIndex++;
            if (currentIndex >= channels.size()) {
                currentIndex = 0;
            }
            playChannel(currentIndex);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playChannel(currentIndex);
                }
            }, 2000);
        }
    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {
        Uri ll = player.getSource();
        if (ll != null) {
            player.reset();
            player.setSource(ll);
        }
    }

    @Override
    public void onBuffering(BetterVideoPlayer player, boolean isShowing) {

        if (isShowing) {
            if (hideRunnable != null) mainHandler.removeCallbacks(hideRunnable);
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(RESULT_EVENT_PLAYER_CTIVITY_LIVE.HIDE);
                }
            };
            mainHandler.postDelayed(hideRunnable, 5000);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerActivityLive2.RESULT_EVENT_PLAYER_CTIVITY_LIVE result) {
        if (player.isControlsShown())
            player.hideControls();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SystemEvent event) {
        switch (event.action) {
            case HIDE_CHANNEL_LIST:
                if (channelsLayout.getVisibility() == View.VISIBLE) {
                    hideChannelList();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvent event) {
        switch (event.action) {

        }
    }

    private class CastSessionListener implements SessionManagerListener {

        @Override
        public void onSessionResumeFailed(Session session, int error) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            invalidateOptionsMenu();

            if (player.isPrepared()) {
                if (currentIndex < 0 || currentIndex >= channels.size()) {
                    currentIndex = 0;
                }
                App.getInstance().castChannel(PlayerActivityLive2.this, channels.get(currentIndex), channels);
            }
        }

        @Override
        public void onSessionEnded(Session session, int error) {
        }

        @Override
        public void onSessionStartFailed(Session session, int i) {
        }

        @Override
        public void onSessionSuspended(Session session, int i) {
        }

        @Override
        public void onSessionResumed(Session session, boolean b) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionResuming(Session session, String s) {
        }
    }

    @Override
    protected void onPause() {
        try {
            sessionManager.removeSessionManagerListener(sessionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            castSession = sessionManager.getCurrentCastSession();
            sessionManager.addSessionManagerListener(sessionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    public void playChannel(final int posi) {
        ChannelTv channel = channels.get(posi);
        if (channel.logoUrl != null && channel.logoUrl.length() > 10) {
            try {
                try {
                    Picasso.with(getBaseContext()).load(channel.logoUrl).fit().transform(new BitmapHelper()).centerCrop().into(logoView);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadingIndicator.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        adPending = true;
        currentIndex = posi;
        App.headerCache.clear();
        App.headerCache.put("User-Agent", Constant.USER_AGENT);
        App.headerCache.put("Referer", App.getInstance().prefs.getString("referer", "https://www.metube.id"));
        currentChannel = channel;
        if (channel.resolved) {
            try {
                currentIndex = channels.indexOf(channel);
                playUrl(channel.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (channel.url.contains(Constant.APPEND_TOKEN_MARKER)) {
            new ResolveAppendTask().execute(Constant.APPEND_TOKEN_SOURCE);
        } else if (channel.url.contains(Constant.PLAIN_TOKEN_MARKER) || channel.url.contains(Constant.PLAIN_TOKEN_MARKER_ALT)) {
            new ResolvePlainTask().execute(Constant.PLAIN_TOKEN_SOURCE);
        } else {
            if (channel.url.contains(Constant.STRIPPED_TOKEN_MARKER)) {
                new ResolveStrippedTask().execute(Constant.STRIPPED_TOKEN_SOURCE);
            } else {
                if (channel.url.contains(Constant.URL_TOKEN_MARKER)) {
                    new ResolveUrlTask().execute(Constant.URL_TOKEN_SOURCE);
                } else {
                    if (channel.url.contains(".m3u8")) {
                        if (TextUtils.isEmpty(Constant.SUBSTRING_TOKEN_SOURCE)) {
                            try {
                                currentIndex = channels.indexOf(channel);
                                playUrl(channel.url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            new ResolveSubstringTask().execute(Constant.SUBSTRING_TOKEN_SOURCE);
                        }
                    } else {
                        try {
                            currentIndex = channels.indexOf(channel);
                            playUrl(channel.url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    public void launchExternalPlayer(Context context, String title, String url, String ua, String referer) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putBoolean("secure_uri", true);
        b.putInt("position", 0);
        b.putInt("video_zoom", 0);
        b.putBoolean("sticky", false);
        if (!ua.isEmpty()) b.putStringArray("headers", new String[]{"User-Agent", ua});
        if (!referer.isEmpty()) b.putStringArray("referer", new String[]{"Referer", referer});
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.putExtras(b);
        intent.setDataAndType(Uri.parse(url), "video/*");
        String packe = getPlayerPackage(context);
        intent.setPackage(packe);
        startActivity(intent);
        finish();
    }

    public static String getPlayerPackage(Context ctx) {
        if (isPackageInstalled(ctx, "com.mxtech.videoplayer.pro"))
            return "com.mxtech.videoplayer.pro";
        else
            return "com.mxtech.videoplayer.ad";
    }

    public static boolean isPackageInstalled(Context ctx, String pack) {
        boolean installed = false;
        try {
            ctx.getPackageManager().getPackageInfo(pack, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    void playUrl(String ll) {
        if (localMode) {
            if (!App.dataSaverEnabled) {
                App.getInstance().busy = true;
            }
            launchExternalPlayer(getBaseContext(), currentChannel.name, ll, Constant.USER_AGENT, App.getInstance().prefs.getString("referer", "https://www.metube.id"));
        } else {
            player.reset();
            player.setSource(Uri.parse(ll));
        }
    }

    private class ResolveUrlTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchUrl(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected String fetchUrl(String... params) {
            return StreamResolver.fetchUrlToken(params[0]);
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                Log.e("", "result::" + result.length());
                String ll = currentChannel.url + result;
                try {
                    playUrl(ll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (ChannelTv c : channels) {
                    try {
                        if (c.url.equals(currentChannel.url)) {
                            c.url = ll;
                            c.resolved = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class ResolveSubstringTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchUrl(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected String fetchUrl(String... params) {
            return StreamResolver.fetchSubstringToken(params[0]);
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                Log.e("", "result::" + result.length());
                String s = result.substring(13, result.length());
                StringBuilder builder = new StringBuilder(s);
                int count = 0;
                // drop the filler characters at fixed offsets counted from the end
                for (int i = s.length() - 1; i >= 0; i--) {
                    if (count == 10 || count == 22 || count == 34 || count == 46 || count == 58) {
                        builder.deleteCharAt(i);
                    }
                    count++;
                }
                String ll = currentChannel.url + builder.toString();
                try {
                    playUrl(ll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (ChannelTv c : channels) {
                    try {
                        if (c.url.equals(currentChannel.url)) {
                            c.url = ll;
                            c.resolved = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class ResolveAppendTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchUrl(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected String fetchUrl(String... params) {
            return StreamResolver.fetchAppendToken(params[0]);
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                Log.e("", "result::" + result.length());
                String ll = currentChannel.url + result;
                try {
                    playUrl(ll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (ChannelTv c : channels) {
                    try {
                        if (c.url.equals(currentChannel.url)) {
                            c.url = ll;
                            c.resolved = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class ResolveStrippedTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchUrl(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected String fetchUrl(String... params) {
            return StreamResolver.fetchStrippedToken(params[0]);
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                Log.e("", "result::" + result.length());
                StringBuilder builder = new StringBuilder(result);
                int count = 0;
                // drop the filler characters at fixed offsets counted from the end
                for (int i = result.length() - 1; i >= 0; i--) {
                    if (count == 10 || count == 22 || count == 34 || count == 46 || count == 58) {
                        builder.deleteCharAt(i);
                    }
                    count++;
                }
                String ll = currentChannel.url + builder.toString();
                try {
                    playUrl(ll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (ChannelTv c : channels) {
                    try {
                        if (c.url.equals(currentChannel.url)) {
                            c.url = ll;
                            c.resolved = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class ResolvePlainTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchUrl(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected String fetchUrl(String... params) {
            return StreamResolver.fetchPlainToken(params[0]);
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                Log.e("", "result::" + result.length());
                String ll = currentChannel.url + result;
                try {
                    playUrl(ll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (ChannelTv c : channels) {
                    try {
                        if (c.url.equals(currentChannel.url)) {
                            c.url = ll;
                            c.resolved = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
