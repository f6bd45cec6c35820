package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import ralledex.com.ralledex.PageScripts;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
@Config(shadows = PageScripts.class)
public class PlayerActivityWWETest {

    private static final String SHOW = "http://media.ralledex.test/wwe/monday-night-brawl-2026-12-14/part";

    @Test
    public void playsThePartTheStandInGivesAndThePartPickedFromTheList() {
        for (int part = 1; part <= 3; part++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SHOW + part + ".mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // As the detail screen opens the second of three parts
        Intent intent = new Intent().putExtra("id", "40117").putExtra("part", 2).putExtra("size", 3)
                .putExtra("movie_url", "https://123wwe.com/monday-night-brawl-2026-12-14/11");
        PlayerActivityWWE activity = Robolectric.buildActivity(PlayerActivityWWE.class, intent).setup().get();
        BetterVideoPlayer player = activity.findViewById(R.id.player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Wait.until(() -> player.getSource() != null);
        assertEquals(SHOW + "2.mp4", player.getSource().toString());

        player.getToolbar().getMenu().performIdentifierAction(R.id.action_episodes, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        GridView parts = sheet.getDialog().findViewById(R.id.listview);
        assertEquals(3, parts.getAdapter().getCount());
        parts.performItemClick(parts.getAdapter().getView(2, null, parts), 2, 2);
        Wait.until(() -> player.getSource().toString().endsWith("3.mp4"));
    }
}
