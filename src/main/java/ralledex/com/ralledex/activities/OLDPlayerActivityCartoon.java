/*
 * Reshapes the launch intent before the parent player reads it, then builds a single episode group
 * when the parent made none.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.ServerGroup;
import ralledex.com.ralledex.models.VideoSource;

/**
 * The older cartoon player, opened by CartoonDetailActivity, AnimeDetailActivity ("anime123")
 * and SeriesActivitySolarST ("series123") with the episode's "url", "title", "movie",
 * "episode_index" and the episode list, and driven by AnimeEpisodeSheet through playEpisode(int).
 * It plays the way PlayerActivityFSeries does, so it is that player under its own name. Its
 * launchers send no "uris" source list and, from the anime screen, the episode lists per server
 * ("server0" … with "server_index" the chosen one) instead of "episodes": those extras are read
 * here into the ones PlayerActivityFSeries reads. Cartoons and anime are no series to the player,
 * so the episode list it keeps for series is kept here for every title.
 */
public class OLDPlayerActivityCartoon extends PlayerActivityFSeries {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The episode list is read from "episodes" or else from the chosen server's key: with
        // "server_index" 2 the key is "server2", and without it the key is "server0".
        ArrayList<Episode> episodes = intent.getParcelableArrayListExtra("episodes");
        if (episodes == null) {
            episodes = intent.getParcelableArrayListExtra("server" + intent.getIntExtra("server_index", 0));
            // It is written back under "episodes" so that super.onCreate finds it; if neither key
            // exists, a null list is stored.
            intent.putParcelableArrayListExtra("episodes", episodes);
        }
        // This must run before super.onCreate, which reads "uris".
        addOwnLinkAsSource(intent);
        super.onCreate(savedInstanceState);

        // A null episodeGroups after super.onCreate means the parent built no groups. One group,
        // "SOURCE 1", is made to hold every episode, and the starting position comes from
        // "episode_index", which defaults to 0.
        if (episodeGroups == null && episodes != null) {
            episodeGroupIndex = 0;
            episodeIndex = intent.getIntExtra("episode_index", 0);
            episodeGroups = new ArrayList<>();
            ServerGroup group = new ServerGroup();
            group.name = "SOURCE 1";
            group.url = "";
            group.episodes = episodes;
            episodeGroups.add(group);
        }
    }

    /** With no "uris" source list, which PlayerActivityFSeries requires, the episode's own link is its one source. */
    static void addOwnLinkAsSource(Intent intent) {
        // An existing "uris" bundle is left untouched. Otherwise a one-entry "sources" list is
        // built from the "url" extra, with the "title" extra as its label.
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
    }

    /** Plays the episode at this position of the episode list (0-based). */
    public void playEpisode(int position) {
        // Keeps the current group; when the group was built here, that is always group 0.
        playEpisode(position, episodeGroupIndex);
    }
}
