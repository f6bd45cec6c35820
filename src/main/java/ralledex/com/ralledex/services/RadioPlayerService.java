/*
 * Plays a stream in the background through an off-screen VideoView and reports its state on the
 * EventBus. A channel arrives either as the "channel" extra of a start intent or as a ChannelTv
 * posted on the bus, and both routes end in onChannel, which records it and sets the URI. The
 * player callbacks then post PlayerEvents tagged with the current channel. Playback starts from
 * the prepared callback.
 */
package ralledex.com.ralledex.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import ralledex.com.ralledex.events.PlayerEvent;
import ralledex.com.ralledex.exomedia.listener.OnCompletionListener;
import ralledex.com.ralledex.exomedia.listener.OnErrorListener;
import ralledex.com.ralledex.exomedia.listener.OnPreparedListener;
import ralledex.com.ralledex.exomedia.ui.widget.VideoView;
import ralledex.com.ralledex.models.ChannelTv;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RadioPlayerService extends Service implements OnCompletionListener, OnErrorListener, OnPreparedListener {


    VideoView videoView;
    ChannelTv channel;
    /**
     * Replaced whenever a start intent carries a "channels" list; an intent without one keeps the
     * previous list.
     */
    ArrayList<ChannelTv> channels =new ArrayList<>();



    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        videoView  = new VideoView( this);
        videoView.setOnPreparedListener( this);
        videoView.setOnCompletionListener( this);
        videoView.setOnErrorListener( this);
        // Registration follows creating the VideoView, because a posted channel calls onChannel,
        // which uses it.
        EventBus.getDefault().register(this);
    }

    /** Plays the extra "channel"; "channels", when given, is the list it belongs to. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            ArrayList<ChannelTv> list = intent.getParcelableArrayListExtra("channels");
            if (list != null) {
                channels = list;
            }
            ChannelTv next = intent.getParcelableExtra("channel");
            if (next != null) {
                onChannel(next);
            }
        }
        // The system does not recreate the service after killing it, so playback never resumes on
        // its own.
        return START_NOT_STICKY;
    }

    /** A channel posted on the EventBus is played next. */
    @Subscribe
    public void onChannel(ChannelTv next) {
        // The channel is recorded before the URI is set, so the prepared, completed and error
        // events name it. No thread mode is given, so this runs on the posting thread.
        channel = next;
        videoView.setVideoURI(Uri.parse(next.url));
    }

    @Override
    public void onDestroy() {
        // Unregistering before release keeps further channels from reaching a released player.
        EventBus.getDefault().unregister(this);
        videoView.release();
        super.onDestroy();
    }

    @Override
    public void onCompletion() {
        PlayerEvent event = new PlayerEvent();
        event.channel = channel;
        event.action = PlayerEvent.ACTION.COMPLETED;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onPrepared() {
        PlayerEvent event = new PlayerEvent();
        event.channel = channel;
        event.action = PlayerEvent.ACTION.PREPARED;
        EventBus.getDefault().post(event);
        // Subscribers receive PREPARED before playback is started.
        videoView.start();
    }

    @Override
    public boolean onError(Exception e) {
        PlayerEvent event = new PlayerEvent();
        event.channel = channel;
        event.action = PlayerEvent.ACTION.ERROR;
        EventBus.getDefault().post(event);
        return false;
    }



}
