/*
 * Holds the two site ids that identify one episode link on a server.
 */
package ralledex.com.ralledex.models;

/**
 * One link of an episode on hdo.to / yesmovies: the episode's data-id and the id of the server
 * that hosts it ("1" and "6" are the direct servers).
 */
public class Episode2 {

    public String dataId;
    public String serverId;
}
