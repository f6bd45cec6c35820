package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import ralledex.com.ralledex.models.VideoSource;

/**
 * Player that AnimeDetailActivityKiss opens. Its launcher sends one episode list as "episodes",
 * with "episode_index", "url", "title" and "movie", which is what PlayerActivityFSeries reads for
 * a series, so it is that player under its own name. The launcher sends no "uris" source list,
 * which PlayerActivityFSeries requires: the episode's own link is then its one source.
 */
public class PlayerActivityAnimeKiss extends PlayerActivityFSeries {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getBundleExtra("uris") == null) {
            VideoSource source = new VideoSource();
            source.url = intent.getStringExtra("url");
            source.label = intent.getStringExtra("title");
            ArrayList<VideoSource> sources = new ArrayList<>();
            sources.add(source);
            Bundle uris = new Bundle();
            uris.putParcelableArrayList("sources", sources);
            intent.putExtra("uris", uris);
        }
        super.onCreate(savedInstanceState);
    }
}
