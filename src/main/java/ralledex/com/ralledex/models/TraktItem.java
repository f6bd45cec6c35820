/*
 * Holds one Trakt list entry: the kind of media, which list it came from and its display texts.
 * getYear takes the year out of the free-form time text.
 */
package ralledex.com.ralledex.models;

import ralledex.com.ralledex.helpers.Constants;

/**
 * A movie, show or episode from one of the user's Trakt lists (collection, history, watchlist).
 * id is the IMDb id for movies and shows, the Trakt slug for episodes.
 */
public class TraktItem {

    public enum TraktMediaType {
        MOVIE, SHOW, EPISODE
    }

    public String id;
    public TraktMediaType mediaType;
    public Constants.TraktMediaSourceType sourceType;

    private String title;
    private String overview;
    private String time;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The year in the time text: the part after its comma ("Mar 4, 2015" gives "2015"), else "". */
    public String getYear() {
        if (time == null || !time.contains(",")) {
            return "";
        }
        // Takes the piece right after the first comma: "Mar 4, 2015, 8pm" still gives "2015",
        // while "2015," gives "" because split drops trailing empty pieces and leaves one part.
        String[] parts = time.split(",");
        return parts.length > 1 ? parts[1].trim() : "";
    }
}
