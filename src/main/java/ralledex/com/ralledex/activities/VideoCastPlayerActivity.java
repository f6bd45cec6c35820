/*
 * Casts a local video to the current Cast session, taking the file either from an incoming intent
 * with a video MIME type (its data URI) or from a serialized Download_ in the "dl" extra. For
 * either source it starts SubWebServerService and builds serverUrl from the device's Wi-Fi IPv4
 * address, App.localPort and the path "/movie". After a delay it posts a PLAY_MOVIE CastAction
 * carrying the decoded file path on the EventBus, then calls castMedia. castMedia loads serverUrl
 * on the session's RemoteMediaClient and, on the first status update, opens
 * ExpandedCastControlsActivity and finishes. castMedia relies on castSession from onCreate and on
 * serverUrl being set before the delayed runnable runs.
 */
package ralledex.com.ralledex.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.helpers.CastAction;
import ralledex.com.ralledex.models.Download_;
import ralledex.com.ralledex.services.SubWebServerService;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

public class VideoCastPlayerActivity extends AppCompatActivity
{
    /**
     * Captured once in onCreate; it stays null when there is no current session or the CastContext
     * lookup threw, and castMedia then just finishes the activity.
     */
    private CastSession castSession;
    private SessionManager sessionManager;
    /**
     * Filled in onCreate before either delayed runnable is posted; castMedia uses it as the
     * content id of the MediaInfo.
     */
    String serverUrl = "";
    String pendingUrl ="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);;
try
{

    // If getSharedInstance throws, the catch only logs it, so both Cast fields remain null and the
    // later castMedia call ends the activity.
    sessionManager = CastContext.getSharedInstance(this).getSessionManager();
    castSession = sessionManager.getCurrentCastSession();
}
catch (Exception e)
{e.printStackTrace();}


        try
        {
            // The permission request is asynchronous and onCreate does not wait for it; request
            // code 100 is the one onRequestPermissionsResult handles.
            if (ContextCompat.checkSelfPermission(VideoCastPlayerActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            {
                ActivityCompat.requestPermissions(VideoCastPlayerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
            }

        }catch (Exception e){e.printStackTrace();}

        Intent intent = getIntent();
        final Uri data = intent.getData();
        // Any MIME type containing "video/", such as "video/mp4", takes this branch; a null or
        // non-video type falls through to the Download_ extra.
        if ( intent.getType()!=null && intent.getType().indexOf("video/") !=-1 )
        {

            // Used as the cast title, e.g. a URI ending in "/movies/clip.mp4" gives "clip.mp4".
            final String tit = data.getLastPathSegment();
            //start web server
             Intent i = new Intent(getBaseContext(), SubWebServerService.class);
             startService(i);

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            // address of the local web server on the Wi-Fi interface
            serverUrl = String.format("http://%d.%d.%d.%d:" + App.localPort, (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));


            serverUrl = serverUrl + "/movie";

            // The Handler is created on the main thread, so the runnable runs there one second
            // later, after startService has been called.
            new Handler().postDelayed(new Runnable() {
                public void run() {


                    try {

                        String s = data.toString();
                        String u="";
                         try
                         {
                             u = URLDecoder.decode(s, "UTF-8").replace("file://","");
                             CastAction castAction = new CastAction();
                             castAction.filePath = u;
                             castAction.action = CastAction.Action.PLAY_MOVIE;
                             // Posted before castMedia, so EventBus subscribers receive the file
                             // path before the load request goes to the receiver.
                             EventBus.getDefault().post(castAction);


                         }catch (Exception e)
                         {
                             e.printStackTrace();
                              return;
                         }

                        castMedia(tit,u);

                    } catch (Exception e) {

                        e.printStackTrace();

                        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.error_loading_mov_mess), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }

                }
            }, 1000);

        }
        else
        {

            // Without a "dl" extra there is nothing to cast, so the activity closes at once.
            final Download_ dl = (Download_) intent.getSerializableExtra("dl");
            if (dl==null)
            {
                finish();
                return;
            }
            // Decoded once here, so the CastAction path and the title taken from it both use the
            // decoded form.
            final String u = URLDecoder.decode(dl.getPath());

            //start web server
            Intent i = new Intent(getBaseContext(), SubWebServerService.class);
            startService(i);

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            // address of the local web server on the Wi-Fi interface
            serverUrl = String.format("http://%d.%d.%d.%d:" + App.localPort, (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));


            serverUrl = serverUrl + "/movie";




            // This branch waits three seconds before casting, against one second in the
            // video-intent branch.
            new Handler().postDelayed(new Runnable()
            {

                public void run()
                {
                    try {

                        CastAction castAction = new CastAction();
                        castAction.filePath = u;

                        // The title is the text after the last "/", e.g. "/storage/dl/Show.mp4"
                        // gives "Show.mp4". A path of only slashes splits to an empty array, so
                        // parts[-1] throws and the catch finishes the activity.
                        String [] parts = u.split("/");
                        int len = parts.length-1;
                        String tit = parts[len];

                        castAction.action = CastAction.Action.PLAY_MOVIE;
                        EventBus.getDefault().post(castAction);

                            castMedia(tit, u);


                    } catch (Exception e)
                    {

                        // Any failure simply finishes the activity; the Snackbar appears only if
                        // finish itself throws.
                        try{
                            e.printStackTrace();
                        finish();

                            } catch (Exception ee) {

                            ee.printStackTrace();

                            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.error_loading_mov_mess), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }


                    }

                }
            }, 3000);

        }



    }
    /**
     * Handles request code 100 from onCreate. Casting is already scheduled by onCreate whatever
     * the result, and a denial only shows a Snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = getIntent();
                    final Uri data = intent.getData();
                    if ( intent.getType()!=null && intent.getType().indexOf("video/") !=-1 )
                    {
                        try
                        {
                            String s = data.toString();
                            String u;
                            try
                            {
                                u = URLDecoder.decode(s, "UTF-8");

                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }



                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), getString(R.string.error_loading_mov_mess), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }

                } else
                {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), R.string.error_permission_not_granted_mess, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                return;
            }

        }
    }

    /**
     * Ends the activity when there is no session or remote client. Otherwise it registers a
     * one-shot listener and loads serverUrl with movie metadata, using title as KEY_TITLE.
     */
    void castMedia(String title, String url)
    {
        if (castSession == null)
        {
            finish();
            return ;
        }
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

        if (remoteMediaClient == null)
        {
            finish();
            return ;
        }
        // Registered before load() so the status updates that follow the request reach it.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {

                Intent intent = new Intent(VideoCastPlayerActivity.this, ExpandedCastControlsActivity.class);

                startActivity(intent);
                // Removing the listener makes it one-shot; without this, every later status update
                // would start another ExpandedCastControlsActivity from the finished activity.
                remoteMediaClient.removeListener(this);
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
        });


        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "BOX IPTV");

        movieMetadata.addImage(new WebImage(Uri.parse(App.logoCastUrl)));

        // Every cast uses the same content id (serverUrl ending in "/movie") and the fixed type
        // "video/mp4", whatever file was picked.
        MediaInfo mediaInfo = new MediaInfo.Builder(serverUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .build();

        // Starts playback automatically from position 0 ms.
        remoteMediaClient.load(mediaInfo, true, 0);
    }
}
