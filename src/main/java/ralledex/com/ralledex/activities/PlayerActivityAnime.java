package ralledex.com.ralledex.activities;

/**
 * Player that AnimeDetailActivity opens for "anime9" anime. Its launcher sends every server's
 * episode list as "server0" … "server" + (servers_size - 1), with "servers_size", "episode_index",
 * "url", "title" and "movie", which is what PlayerActivityXSeries reads to rebuild its servers, so
 * it is that player under its own name (the episode sheet gives it the plain grid row).
 */
public class PlayerActivityAnime extends PlayerActivityXSeries {
}
