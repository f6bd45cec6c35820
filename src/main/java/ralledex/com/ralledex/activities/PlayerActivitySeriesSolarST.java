package ralledex.com.ralledex.activities;

/**
 * Player that SeriesActivitySolarST and MovieDetailActivity open. Its launchers send every
 * server's episode list as "server0" … "server" + (servers_size - 1), with "server_default_index",
 * "episode_index", "episode_number", "url", "title", "movie" and "movie_url", which is what
 * PlayerActivityBundleSeries reads (the one player that reads "server_default_index"), so it is
 * that player under its own name.
 */
public class PlayerActivitySeriesSolarST extends PlayerActivityBundleSeries {
}
