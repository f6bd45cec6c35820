/*
 * Drives the expanded Cast controller screen, which shows remote playback controls, a banner ad, a
 * loader and buttons to switch subtitle, video source or channel. loadCastMedia builds the
 * MediaInfo that the connected receiver plays from shared App state: App.currentStreamUrl,
 * App.castTitle, App.castImageUrl and, when captions_cc is on, a VTT track fetched over HTTP.
 * Picking a source either casts its URL directly or loads its page in an off-screen XWalkView. The
 * WebViewResourceClient then runs a script on the finished page, pulls a stream URL out of the
 * returned markup, stores it in App.videoSources and App.currentStreamUrl, and calls
 * loadCastMedia. Picking a subtitle starts a download and sets awaitingSubtitle, and the SUB_READY
 * event on the EventBus then reloads the media. onResume and the session listener close the screen
 * when no live Cast session remains.
 */
package ralledex.com.ralledex.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.google.android.gms.common.images.WebImage;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.helpers.PlayerAction;
import ralledex.com.ralledex.models.ChannelTv;
import ralledex.com.ralledex.models.Subtitle;
import ralledex.com.ralledex.models.VideoSource;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class ExpandedCastControlsActivity extends ExpandedControllerActivity {
    /**
     * Shown while the receiver is still loading; the delayed check in onCreate, the status
     * listener and onMessageEvent hide it.
     */
    ProgressBar progressBar;
    /**
     * Never added to the layout; it only loads source pages and runs scripts on them for stream
     * extraction.
     */
    XWalkView webView;
    /**
     * Copy of App.getInstance().subtitles taken in onCreate. showSubtitleDialog may remove an
     * entry from it, so dialog indexes refer to this list, not the App one.
     */
    ArrayList<Subtitle> subtitles;

    private Button subButton;
    private Button sourceButton;
    private AdView adView;

    /**
     * Added in onResume and removed in onPause, so session callbacks arrive only while the screen
     * is in the foreground.
     */
    private final SessionManagerListener sessionListener = new SessionListener();
    /**
     * Index preselected in the subtitle dialog; -1 preselects nothing.
     */
    int selectedSubtitle = -1;
    /**
     * Set when a subtitle is picked and cleared after the SUB_READY reload, so ready events that
     * nobody asked for do not reload the media.
     */
    boolean awaitingSubtitle = false;
    /**
     * Shared by the source dialog and the channel dialog, so a pick in one preselects the same
     * index in the other.
     */
    int selectedSource = -1;

    @Override
    protected void onCreate(Bundle bundle) {
        // finish() only schedules the close, so if the superclass throws, the rest of onCreate
        // still runs.
        try {
            super.onCreate(bundle);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // JavaScript is enabled because WebViewResourceClient reads stream URLs through
        // evaluateJavascript. File-URL access stays off.
        webView = new XWalkView(this);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setResourceClient(new WebViewResourceClient(webView));

        // Runs on the main thread 2000 ms later, after onCreate has assigned both buttons. The
        // subtitle button needs at least one subtitle and captions_cc on. The source button needs
        // more than one source or channel, and its label switches to channels whenever there is
        // more than one channel.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(App.getInstance().subtitles.size() > 0 && App.getInstance().prefs.getBoolean("captions_cc", false))
                     subButton.setVisibility(View.VISIBLE);
                if(App.videoSources.size() > 1 || App.channelList.size() > 1)
                    sourceButton.setVisibility(View.VISIBLE);
                if(App.channelList.size() > 1)
                    sourceButton.setText("Change Channel");
            }
        }, 2000);

        // After 1000 ms the loader is hidden if the receiver already reports a media session. The
        // shared CastContext is looked up again on each step rather than cached.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(CastContext.getSharedInstance(ExpandedCastControlsActivity.this).getSessionManager().getCurrentCastSession() != null
                        && CastContext.getSharedInstance(ExpandedCastControlsActivity.this ).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null
                        && CastContext.getSharedInstance(ExpandedCastControlsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient().hasMediaSession()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, 1000);

        // Lets onMessageEvent receive PlayerAction events. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        subtitles = new ArrayList<Subtitle>();
        subtitles.addAll(App.getInstance().subtitles);

        // The ad SDK is started with the app id from string resources before the banner below is
        // requested.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        adView = (AdView) findViewById(R.id.ad_view);
        progressBar = (ProgressBar) findViewById(R.id.loader);
        sourceButton = (Button)findViewById(R.id.change_source_butt_cc);
        // Source selection takes priority: with more than one video source the source dialog opens
        // whatever the channel count, and the channel dialog opens only otherwise. With one of
        // each, nothing happens.
        sourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (App.videoSources.size() > 1)
                    showSourceDialog();
                else if (App.channelList.size() > 1)
                    showChannelDialog();
            }
        });
        subButton = (Button)findViewById(R.id.change_sub_butt_cc);
        // Hidden here when captions_cc is true; the 2000 ms runnable can show it again once
        // subtitles are present.
        if (App.getInstance().prefs.getBoolean("captions_cc", false)) {
            subButton.setVisibility(View.GONE);
        }

        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubtitleDialog();
            }
        });

        // The request is skipped when data saver is on, but the lifecycle methods still pause,
        // resume and destroy the view.
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!App.dataSaverEnabled)
            adView.loadAd(adRequest);

        CastSession currentSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        RemoteMediaClient remoteMediaClient = currentSession != null ? currentSession.getRemoteMediaClient() : null;
        if(remoteMediaClient != null) {
            // Hides the loader as soon as a status update reports playback. Every other callback
            // is a no-op.
            final RemoteMediaClient.Listener listener = new RemoteMediaClient.Listener() {
                @Override
                public void onStatusUpdated() {
                    RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(ExpandedCastControlsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                    if(remoteMediaClient != null && remoteMediaClient.isPlaying()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onMetadataUpdated() {

                }

                @Override
                public void onQueueStatusUpdated() {

                }

                @Override
                public void onPreloadStatusUpdated() {

                }

                @Override
                public void onSendingRemoteMediaRequest() {

                }

                @Override
                public void onAdBreakStatusUpdated() {

                }
            };
            remoteMediaClient.addListener(listener);
        }
    }

    /**
     * This overload has an empty body, so the superclass version is not run when the system calls
     * this form.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {

    }

    /**
     * Any layout id passed in is ignored and the custom layout is used instead. The findViewById
     * calls in onCreate for ad_view, loader and the two buttons rely on it.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.cast_expanded_controller_custom_activity);
    }

    /** Load the options menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cast_menu_expanded, menu);
        // Binds the Cast route button to the media_route_menu_item entry so it tracks available
        // devices.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    /** Toggle the immersive mode flags that the API level supports. */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyImmersiveMode() {
        // XOR flips each flag, so a flag that is already set is cleared. Because onResume calls
        // this every time, two resumes in a row on API 18 or later switch the three flags on and
        // then off again.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 14) {
            flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
        if (Build.VERSION.SDK_INT >= 18) {
            setImmersive(true);
        }
    }

    @Override
    protected void onResume() {

        // The listener is registered before the session check, so onPause can remove it even if
        // this resume ends in finish().
        SessionManager mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
        mSessionManager.addSessionManagerListener(sessionListener);
        CastSession castSession = mSessionManager.getCurrentCastSession();
        // A missing, disconnecting or disconnected session closes the screen. Execution still
        // continues so that super.onResume is called.
        if (castSession == null || castSession.isDisconnecting() || castSession.isDisconnected()) {
            finish();
        }


        if(adView !=null)
            adView.resume();
        applyImmersiveMode();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(adView !=null)
            adView.pause();

        // Paired with the addSessionManagerListener call in onResume.
        CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(sessionListener);
    }

    @Override
    protected void onDestroy() {

        if(adView !=null)
            adView.destroy();

        // Balances the register call in onCreate; the XWalkView is torn down before the activity
        // itself.
        EventBus.getDefault().unregister(this);
        if (webView != null)
            webView.onDestroy();

        super.onDestroy();
    }

    /**
     * Casts App.currentStreamUrl with title and artwork from App.castTitle and App.castImageUrl. An English VTT
     * track is added when captions_cc is on. Closes the activity if either lookup gives null.
     */
    void loadCastMedia() {
        if(CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() ==null) {
            finish();
            return;
        }

        // The session is fetched again here, so it is the current one even if it changed after
        // onCreate.
        final RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(ExpandedCastControlsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        if(remoteMediaClient == null) {
            finish();
            return;
        }


        // One-shot listener. On the first status update after the load it starts a fresh copy of
        // this activity, removes itself so later updates are ignored, and closes the current copy.
        final RemoteMediaClient.Listener listener = new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(ExpandedCastControlsActivity.this, ExpandedCastControlsActivity.class);
                startActivity(intent);
                remoteMediaClient.removeListener( this );
                finish();
            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        };
        remoteMediaClient.addListener(listener);


        MediaMetadata movieMetadata = new MediaMetadata(
                MediaMetadata.MEDIA_TYPE_MOVIE);
        // The title and image come straight from App state, and the image URL is parsed with
        // Uri.parse.
        movieMetadata.putString(MediaMetadata.KEY_TITLE, App.castTitle);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "BOX IPTV");
        movieMetadata.addImage(new WebImage(Uri.parse(App.castImageUrl)));

        MediaInfo.Builder builder = new MediaInfo.Builder(App.currentStreamUrl);
        builder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
        builder.setContentType((App.currentStreamUrl.contains(".m3u8") ? "application/x-mpegURL": "video/mp4"));
        builder.setMetadata(movieMetadata);
        MediaInfo mMediaInfo = builder.build();

        if (App.getInstance().prefs.getBoolean("captions_cc", false)) {

            String sub_url = "";
            TextTrackStyle textTrackStyle = new TextTrackStyle();
            // Colors are #AARRGGBB. The background alpha byte is ad (173 of 255, about 68%
            // opaque), and the six-digit foreground is opaque white.
            textTrackStyle.setBackgroundColor(Color.parseColor("#ad000000"));
            textTrackStyle.setFontFamily("Roboto Bold");
            textTrackStyle.setFontScale(1.5f);
            textTrackStyle.setEdgeColor(Color.parseColor("#FF000000"));
            textTrackStyle.setWindowColor(Color.parseColor("#00AA00FF"));
            textTrackStyle.setForegroundColor(Color.parseColor("#FFFFFF"));

            if (App.getInstance().subtitleServed) {
                // subtitles are served from this device's Wi-Fi address on the local port
                WifiManager wifiManager = null;
                try {
                    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress1 = wifiInfo.getIpAddress();
                    sub_url = String.format("http://%d.%d.%d.%d:" + App.localPort,
                            (ipAddress1 & 0xff), (ipAddress1 >> 8 & 0xff),
                            (ipAddress1 >> 16 & 0xff), (ipAddress1 >> 24 & 0xff));
                    sub_url += "/sub";

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure while reading Wi-Fi state falls back to the loopback address
                    // without a port.
                    sub_url = "http://127.0.0.1/sub";
                }
            }
            // Also covers subtitleServed being off, when sub_url was never set.
            if (sub_url.isEmpty())
                sub_url = "http://127.0.0.1/sub";

            List<com.google.android.gms.cast.MediaTrack> mediaTracks = new ArrayList<>();
            // Track id 1 is passed again in the activeTrackIds array of the load call, so the
            // subtitle is switched on as playback starts. Both loads autoplay from position 0.
            com.google.android.gms.cast.MediaTrack englishSubtitle = new com.google.android.gms.cast.MediaTrack.Builder(1, com.google.android.gms.cast.MediaTrack.TYPE_TEXT)
                    .setName("English Subtitle").setContentType("text/vtt").setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                    .setContentId(sub_url).setLanguage("en-US").build();
            mediaTracks.add(englishSubtitle);
            builder.setMediaTracks(mediaTracks);
            builder.setTextTrackStyle(textTrackStyle);
            mMediaInfo = builder.build();
            remoteMediaClient.load(mMediaInfo, true, 0, new long[]{1}, null);

        }
        else remoteMediaClient.load(mMediaInfo, true, 0);
    }

    void showSubtitleDialog() {

        // Subtitles are offered only while captions_cc is on. Otherwise a toast explains this and
        // no dialog opens.
        if (!App.getInstance().prefs.getBoolean("captions_cc", false)) {
            Toast.makeText(getBaseContext(), getString(R.string.please_turn_on_subtitles), Toast.LENGTH_LONG).show();
            return;
        }

        // The list is refilled from App only when it is empty. If App has none either, a toast
        // appears and the method returns.
        if (subtitles == null)
            subtitles = new ArrayList<Subtitle>();
        if ((subtitles == null) || (subtitles.size() == 0)) {
            subtitles.addAll(App.getInstance().subtitles);
            if (subtitles.size() == 0) {
                Toast.makeText(getBaseContext(), getString(R.string.no_sub_avail_label), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The loop keeps the last entry whose language contains the none label, so at most one
        // such entry is removed.
        Subtitle ss = null;
        for (Subtitle s : subtitles) {
            if (s.language.contains(getString(R.string.none_label))) {
                ss = s;
            }
        }
        if (ss != null)
            subtitles.remove(ss);
        // The array is sized after the removal. Any remaining entry whose language equals the none
        // label stays null in it.
        CharSequence choix[] = new CharSequence[subtitles.size()];
        for (int i = 0; i < subtitles.size(); i++) {
            if (!subtitles.get(i).language.equals(getString(R.string.none_label))) {
                choix[i] = subtitles.get(i).fileName + " | " + subtitles.get(i).language;
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.select_sub_label));
        alert.setSingleChoiceItems(choix, selectedSubtitle,
                new DialogInterface.OnClickListener() {
                    // The download finishes elsewhere. Its SUB_READY event, seen with
                    // awaitingSubtitle true, hides the loader and recasts. If the call throws, the
                    // flag and the loader stay set and the dialog still closes.
                    public void onClick(DialogInterface dialog, final int which) {
                        awaitingSubtitle = true;
                        selectedSubtitle = which;
                        progressBar.setVisibility(View.VISIBLE);
                        try {
                            App.getInstance().downloadSubtitle(subtitles.get(which).downloadLink,
                                    subtitles.get(which).fileName, subtitles.get(which), "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();

                    }
                });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {  // Add a listener for when the dialog is dismissed
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        alert.show();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the progressBar call and
     * loadCastMedia need. Other actions, or any event arriving while nothing is awaited, are
     * ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerAction event) {
        if ((event.action == PlayerAction.Action.SUB_READY) && awaitingSubtitle) {
            progressBar.setVisibility(View.GONE);
            loadCastMedia();
            awaitingSubtitle = false;
        }
    }

    void showSourceDialog() {

        // An empty list returns without a dialog. A single source forces the preselection to index
        // 0.
        if (App.videoSources.size() < 1)
            return;
        if(App.videoSources.size() == 1)
            selectedSource = 0;
        CharSequence choix[] = new CharSequence[App.videoSources.size()];
        for (int i = 0; i < App.videoSources.size(); i++) {
            choix[i] = App.videoSources.get(i).label;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.change_source_label));
        alert.setSingleChoiceItems(choix, selectedSource,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {

                        selectedSource = which;
                        String u = URLDecoder.decode(App.videoSources.get(which).url);
                        if (u.trim().startsWith("//")) {
                            u = "http:" + u;
                        }
                        Uri uri = null;
                        try {
                            uri = Uri.parse(u);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Four outcomes. A URL that did not parse or lacks "http" does nothing
                        // beyond closing the dialog. A supported host with a direct stream URL is
                        // cast at once. A supported host with a page URL is loaded in the web view
                        // for extraction. Any other host is cast as is.
                        if ((uri == null) || (u == null) || (!u.contains("http"))) {

                        } else if (App.getInstance().isSupportedHost(u)) {

                        if (App.getInstance().isDirectStreamUrl(u)) {
                            try {
                                App.currentStreamUrl = u;
                                loadCastMedia();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            // The entry whose URL equals the decoded URL is dropped from
                            // App.videoSources, and the page is then loaded. The stream found on
                            // it is added back by the resource client as a new entry.
                            VideoSource vs = null;
                            for (VideoSource v : App.videoSources)
                                if (v.url.equals(u))
                                    vs = v;
                            if (vs != null) {
                                App.videoSources.remove(vs);
                                App.videoSources.remove(vs);
                            }

                                // Loading the page fires onLoadFinished in WebViewResourceClient,
                                // which finds the stream and calls loadCastMedia itself.
                                webView.loadUrl(u);
                            }
                        }
                        else {
                            try {
                                App.currentStreamUrl = u;
                                loadCastMedia();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        dialog.dismiss();

                    }
                });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {  // Add a listener for when the dialog is dismissed
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        alert.show();

    }

    void showChannelDialog() {

        // Same guard as the source dialog. Each channel's name is its label, and the index goes
        // into the shared selectedSource.
        if (App.channelList.size() < 1)
            return;
        if(App.channelList.size() == 1)
            selectedSource = 0;
        CharSequence choix[] = new CharSequence[App.channelList.size()];
        for (int i = 0; i < App.channelList.size(); i++) {
            choix[i] = App.channelList.get(i).name;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.change_source_label));
        alert.setSingleChoiceItems(choix, selectedSource,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {

                        selectedSource = which;
                        ChannelTv cc = App.channelList.get(which);

                        // Channels with a direct link go to App.playChannel and all others to
                        // App.castChannel, with this activity as the context.
                        if (cc.isDirectLink())
                            App.getInstance().playChannel(ExpandedCastControlsActivity.this, cc, null);
                        else
                            App.getInstance().castChannel(ExpandedCastControlsActivity.this, cc, null);
                        dialog.dismiss();

                    }
                });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {  // Add a listener for when the dialog is dismissed
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        alert.show();

    }


    /**
     * Starts stream extraction when a page finishes loading in the off-screen view. The script it
     * runs depends on which host marker the URL contains, and each path ends by setting
     * App.currentStreamUrl and calling loadCastMedia.
     */
    class WebViewResourceClient extends XWalkResourceClient {

        boolean pageLoaded = false;
        /**
         * Updated on every load start, so it holds the URL of the most recent load.
         */
        String currentUrl = "";

        public WebViewResourceClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
            currentUrl = url;
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            // The field is rebuilt with the same settings and client as in onCreate whenever it is
            // null at this point.
            if (webView == null) {
                webView = new XWalkView(ExpandedCastControlsActivity.this);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setAllowContentAccess(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                webView.setResourceClient(new WebViewResourceClient(webView));
            }

            if (url.contains("openload.") || url.contains("oload.")) {
                // The script returns the inner HTML of the element whose id is
                // App.openloadStreamId. evaluateJavascript hands back a JSON value, so a string
                // result arrives wrapped in double quotes, which the replace call below strips.
                webView.evaluateJavascript("(function(){var el = document.getElementById('" + App.openloadStreamId + "'); var xml = el.innerHTML; return xml;})()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String html) {
                        processHtml(html);
                    }

                    public void processHtml(String html) {

                        // The value is taken as a stream path only when it has at least 6
                        // characters and no spaces. It is appended to the fixed stream base.
                        if ((html != null) && (html.length() >= 6) && (!html.contains(" "))
                                && (html.length() > 5)) {
                            String s = "https://openload.co/stream/" + html;
                            s = s.replace("\"", "");
                            VideoSource v = new VideoSource();
                            v.label = App.getInstance().buildStreamLabel(s);
                            v.url = s;
                            // Added only when contains, which relies on VideoSource equality,
                            // finds no equal entry already in the list.
                            if (!App.videoSources.contains(v))
                                App.videoSources.add(v);
                            if (!App.videoSources.contains(v))
                                App.videoSources.add(v);

                            // The chosen URL becomes App.currentStreamUrl, which loadCastMedia reads.
                            App.currentStreamUrl = s;
                            loadCastMedia();
                        }
                    }
                });
            } else if (url.contains("vidnode.")) {
                // The first iframe's outer HTML is read. If a result comes back, the unescaped
                // markup is parsed with jsoup, and an src longer than 10 characters that points to
                // the third host marker is loaded, which runs onLoadFinished again for that page.
                webView.evaluateJavascript("(function(){var el = document.getElementsByTagName('iframe')[0]; var xml = el.outerHTML; return xml;})()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String html) {
                        processHtml(html);
                    }

                    public void processHtml(String html) {

                        if ((html == null) || (html.length() < 6)) {
                            // no iframe found, look for a video tag instead
                            webView.evaluateJavascript("(function(){var el = document.getElementsByTagName('video')[0]; var xml = el.outerHTML; return xml;})()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String html) {
                                    processHtml(html);
                                }

                                public void processHtml(String html) {

                                    if ((html != null) && (html.length() >= 6)) {
                                        try {
                                            String unescapedHtml = StringEscapeUtils.unescapeJava(html);
                                            html = unescapedHtml;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        Elements links = org.jsoup.Jsoup.parse(html).select("video");

                                        if (links.size() > 0) {
                                            String u = links.get(0).attr("src");

                                            // The src must have at least 5 characters before
                                            // decoding, and more than 10 containing "http"
                                            // afterwards, before it is stored and cast.
                                            if (u.length() >= 5) {
                                                u = URLDecoder.decode(u);
                                                if (u.startsWith("//")) {
                                                    u = "http:" + u;
                                                }

                                                if ((u != null) && (u.length() > 10) && (u.contains("http"))) {
                                                    VideoSource v = new VideoSource();
                                                    v.label = App.getInstance().buildStreamLabel(u);
                                                    v.url = u;
                                                    if (!App.videoSources.contains(v))
                                                        App.videoSources.add(v);
                                                    if (!App.videoSources.contains(v))
                                                        App.videoSources.add(v);

                                                    App.currentStreamUrl = u;
                                                    loadCastMedia();

                                                }
                                            }
                                        }
                                    }
                                }
                            });

                        } else {
                            try {
                                String unescapedHtml = StringEscapeUtils.unescapeJava(html);
                                html = unescapedHtml;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            Elements links = org.jsoup.Jsoup.parse(html).select("iframe");

                            if (links.size() > 0) {
                                String uu = links.get(0).attr("src");

                                if ((uu != null) && (uu.length() > 10) && (uu.contains("thevideo."))) {
                                    webView.loadUrl(uu);

                                }
                            }
                        }
                    }
                });
            } else {

                // Any other page uses the first video tag. Unlike the fallback above, there is no
                // 5-character check before decoding, only the later check for more than 10
                // characters containing "http".
                webView.evaluateJavascript("(function(){var el = document.getElementsByTagName('video')[0]; var xml = el.outerHTML; return xml;})()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String html) {
                        processHtml(html);
                    }

                    public void processHtml(String html) {

                        if ((html != null) && (html.length() >= 6)) {
                            try {
                                String unescapedHtml = StringEscapeUtils.unescapeJava(html);
                                html = unescapedHtml;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                            Elements links = org.jsoup.Jsoup.parse(html).select("video");

                            if (links.size() > 0) {
                                String u = links.get(0).attr("src");

                                u = URLDecoder.decode(u);
                                if (u.startsWith("//")) {
                                    u = "http:" + u;
                                }

                                if ((u != null) && (u.length() > 10) && (u.contains("http"))) {
                                    VideoSource v = new VideoSource();
                                    v.label = App.getInstance().buildStreamLabel(u);
                                    v.url = u;
                                    if (!App.videoSources.contains(v))
                                        App.videoSources.add(v);
                                    if (!App.videoSources.contains(v))
                                        App.videoSources.add(v);

                                    App.currentStreamUrl = u;
                                    loadCastMedia();
                                }
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Started and resumed sessions call invalidateOptionsMenu so the route button is rebuilt. An
     * ended session closes the screen, and the other callbacks do nothing.
     */
    private class SessionListener implements SessionManagerListener {

        @Override
        public void onSessionStarting(Session session) {

        }

        @Override
        public void onSessionStarted(Session session, String s) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStartFailed(Session session, int i) {

        }

        @Override
        public void onSessionEnding(Session session) {

        }

        @Override
        public void onSessionResumed(Session session, boolean b) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumeFailed(Session session, int i) {

        }

        @Override
        public void onSessionSuspended(Session session, int i) {

        }

        @Override
        public void onSessionEnded(Session session, int error) {
            finish();
        }

        @Override
        public void onSessionResuming(Session session, String s) {

        }
    }
}
