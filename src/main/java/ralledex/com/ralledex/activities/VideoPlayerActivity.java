/*
 * Takes the Download_ passed as "dl", titles the player's toolbar with its file name and plays its
 * path as a file URI with autoplay on. The player is paused when the screen goes to the background
 * and released when the screen is destroyed.
 */
package ralledex.com.ralledex.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Download_;
import ralledex.com.ralledex.videoplayer.BetterVideoPlayer;

/**
 * Plays a downloaded file on this device. DownloadsActivity opens it with the Download_ as the
 * "dl" extra when no Cast session is current (VideoCastPlayerActivity takes the same extra to cast
 * it instead).
 */
public class VideoPlayerActivity extends AppCompatActivity {

    BetterVideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        Download_ dl = (Download_) getIntent().getSerializableExtra("dl");
        // Without the extra the screen closes before the player is looked up, so player stays null
        // and the null checks in onPause and onDestroy skip it.
        if (dl == null) {
            finish();
            return;
        }

        player = findViewById(R.id.player);
        player.getToolbar().setTitle(dl.getFileName());
        player.attachWindow(getWindow());
        player.setAutoPlay(true);
        player.setSource(Uri.fromFile(new File(dl.getPath())));
    }

    @Override
    protected void onPause() {
        if (player != null) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
