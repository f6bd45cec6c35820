/*
 * Reads the "id" extra in onCreate and starts YouTubePlayerView initialization with this activity
 * as the listener. The id is loaded only when initialization succeeds.
 */
package ralledex.com.ralledex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import ralledex.com.ralledex.R;

/**
 * Plays a movie's trailer: the detail screens start it with the YouTube video id they got from
 * the backend's trailer search as the "id" extra. It shows the id in a YouTubePlayerView the way
 * TrailerActivity shows its fixed one, and reports a player that cannot be set up with a toast.
 */
public class YouTubePlayerActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {

    YouTubePlayerView playerView;
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trailer);

        videoId = getIntent().getStringExtra("id");
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        // Initialization is asynchronous, and one of the two callbacks below runs later.
        playerView.initialize(getString(R.string.youtube_api_key), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.addFullscreenControlFlag(8);
        // When the player has restored its own state, such as after a rotation, loading again
        // would restart the video, so the id is loaded only on a fresh start.
        if (!wasRestored) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Nothing is retried, and the screen stays open with an empty player.
        Toast.makeText(this, R.string.failed_initialize_label, Toast.LENGTH_LONG).show();
    }
}
