package ralledex.com.ralledex.activities;

/**
 * Player that AnimeDetailActivityKiss opens. Its launcher sends one episode list as "episodes",
 * with "episode_index", "url", "title" and "movie", which is what PlayerActivityFSeries reads for
 * a series, so it is that player under its own name.
 */
public class PlayerActivityAnimeKiss extends PlayerActivityFSeries {
}
