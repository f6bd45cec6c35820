/*
 * Runs RadioPlayerService with a channel in its start intent and records every PlayerEvent the
 * service posts on the default EventBus. A stream with registered media info prepares and yields
 * PREPARED for its channel. A ChannelTv posted on the bus afterwards switches the channel, and
 * because its URL has no media info the service reports ERROR. Registering in @Before and
 * unregistering in @After keep this subscriber from collecting events across tests.
 */
package ralledex.com.ralledex.services;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.events.PlayerEvent;
import ralledex.com.ralledex.models.ChannelTv;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class RadioPlayerServiceTest {

    /**
     * Events arrive after the service acts, so tests poll the size of this list with Wait.until
     * instead of reading it at once.
     */
    final ArrayList<PlayerEvent> events = new ArrayList<>();

    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        events.add(event);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    private static ChannelTv channel(String name, String url) {
        ChannelTv channel = new ChannelTv();
        channel.name = name;
        channel.url = url;
        return channel;
    }

    @Test
    public void aStartedChannelPlaysAndAChannelPostedNextFailsWhenItsStreamIsDead() {
        String url = "http://media.ralledex.test/radio/harbor-fm.mp3";
        // Only this URL gets media info, 600000 ms long; dead.mp3 is never registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        Intent start = new Intent(RuntimeEnvironment.application, RadioPlayerService.class)
                .putExtra("channel", channel("Harbor FM", url));
        // startCommand passes flags 0 and start id 1 with the intent that carries the channel.
        Robolectric.buildService(RadioPlayerService.class, start).create().startCommand(0, 1);

        Wait.until(() -> events.size() == 1);
        assertEquals(PlayerEvent.ACTION.PREPARED, events.get(0).action);
        assertEquals("Harbor FM", events.get(0).channel.name);

        // The next channel reaches the service as an event on the bus, not as a new start command.
        EventBus.getDefault().post(channel("Dead FM", "http://media.ralledex.test/radio/dead.mp3"));
        Wait.until(() -> events.size() == 2);
        assertEquals(PlayerEvent.ACTION.ERROR, events.get(1).action);
        assertEquals("Dead FM", events.get(1).channel.name);
    }
}
