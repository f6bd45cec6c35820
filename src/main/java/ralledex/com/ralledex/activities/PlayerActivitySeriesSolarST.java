/*
 * Rewrites a movie launch into the server-list form before the parent player reads the intent.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import ralledex.com.ralledex.models.Episode;

/**
 * Player that SeriesActivitySolarST and MovieDetailActivity open. SeriesActivitySolarST sends
 * every server's episode list as "server0" … "server" + (servers_size - 1), with
 * "server_default_index", "episode_index", "episode_number", "url", "title", "movie" and
 * "movie_url", which is what PlayerActivityBundleSeries reads (the one player that reads
 * "server_default_index"), so it is that player under its own name. MovieDetailActivity opens it
 * for a movie (xmovies, solar_st_movies) with only the movie's page as "url": that page is then its
 * one episode, on no numbered server (the player asks the video API for tokens).
 */
public class PlayerActivitySeriesSolarST extends PlayerActivityBundleSeries {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Only the series launcher sends "servers_size", so its absence marks a movie launch.
        if (!intent.hasExtra("servers_size")) {
            Episode page = new Episode();
            page.title = intent.getStringExtra("title");
            page.url = intent.getStringExtra("url");
            page.serverId = "";
            ArrayList<Episode> episodes = new ArrayList<>();
            episodes.add(page);
            // Together with "servers_size" 1, this makes the parent's loop over "server0" …
            // "server" + (servers_size - 1) find exactly this one list.
            intent.putParcelableArrayListExtra("server0", episodes);
            intent.putExtra("servers_size", 1);
        }
        // Called after the rewrite so the parent sees the added extras.
        super.onCreate(savedInstanceState);
    }
}
