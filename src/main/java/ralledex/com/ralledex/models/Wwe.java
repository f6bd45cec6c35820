/*
 * Holds one wrestling show from the search, with title, url and image.
 */
package ralledex.com.ralledex.models;

import java.io.Serializable;

/**
 * A wrestling show from the WWE search, kept in the WWE history.
 */
public class Wwe implements Serializable {

    public String title;
    public String url;
    public String imageUrl;
}
