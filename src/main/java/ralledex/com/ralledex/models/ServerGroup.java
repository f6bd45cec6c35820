/*
 * Holds one server of a series or anime page, with the episodes listed under it.
 */
package ralledex.com.ralledex.models;

import java.util.ArrayList;

/**
 * One server (source) of a series or anime page with its episodes; the name ("SOURCE 1 [ 12
 * episodes ]") is what the server pickers show.
 */
public class ServerGroup {

    public String id;
    public String name;
    public String url;
    /**
     * Starts empty, so code that fills it can add episodes without a null check.
     */
    public ArrayList<Episode> episodes = new ArrayList<>();
}
