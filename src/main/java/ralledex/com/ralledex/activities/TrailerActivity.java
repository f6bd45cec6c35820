/*
 * Shows a YouTube player. onCreate initializes the player view with this activity as listener. On
 * success the player gets a fullscreen control flag and loads a fixed video unless loadSuppressed
 * is set; on failure a toast is shown.
 */
package ralledex.com.ralledex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import ralledex.com.ralledex.R;

public class TrailerActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {
    /**
     * When true, initialization still keeps the player, but no video is loaded.
     */
    boolean loadSuppressed = false;
    YouTubePlayerView playerView;
    String videoId = "xx";
    private YouTubePlayer youTubePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trailer);

        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        playerView.initialize(videoId, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // The player is kept only while the view reference is set.
        if (playerView != null) {
            youTubePlayer = player;
            youTubePlayer.addFullscreenControlFlag(8);
            if (!loadSuppressed) {
                youTubePlayer.loadVideo( "avP5d16wEp0" );
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Shown for any initialization error; the result is not inspected.
        Toast.makeText(this,R.string.failed_initialize_label,Toast.LENGTH_LONG).show();
    }

}
