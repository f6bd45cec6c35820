package ralledex.com.ralledex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ralledex.com.ralledex.events.PlayerEvent;
import ralledex.com.ralledex.exomedia.listener.OnCompletionListener;
import ralledex.com.ralledex.exomedia.listener.OnErrorListener;
import ralledex.com.ralledex.exomedia.listener.OnPreparedListener;
import ralledex.com.ralledex.exomedia.ui.widget.VideoView;
import ralledex.com.ralledex.models.ChannelTv;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RadioPlayerService extends Service implements OnCompletionListener, OnErrorListener, OnPreparedListener {


    VideoView videoView;
    ChannelTv channel;
    ArrayList<ChannelTv> channels =new ArrayList<>();



    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public RadioPlayerService() {
        videoView  = new VideoView( this);
        videoView.setOnPreparedListener( this);
        videoView.setOnCompletionListener( this);
        videoView.setOnErrorListener( this);
        EventBus.getDefault().register(this);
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
