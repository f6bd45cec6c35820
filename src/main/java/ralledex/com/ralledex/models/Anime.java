package ralledex.com.ralledex.models;

import java.io.Serializable;

/**
 * An anime title from the anime catalogue replies
 * ({title,title_with_year,url,img_url,server,plot,id,rating,quality,cast,genres,tags}). It travels
 * between screens as the Serializable "anime" extra; the server code ("anime9", "anime123", ...)
 * says which site it comes from.
 */
public class Anime implements Serializable {

    public String id;
    public String title;
    public String titleWithYear;
    public String url;
    public String imageUrl;
    public String server;
    public String plot;
    public String cast;
    public String genres;
    public String tags;
    public String rating;
    public String quality;
    public String status;
    public String dateAired;

    /** An anime film rather than a series, as its title says. */
    public boolean isMovie() {
        return title != null && title.contains("Movie");
    }

    /** The same title as a Movie, for the favorites, watch list and history tables. */
    public Movie toMovie() {
        Movie movie = new Movie();
        movie.setId(id);
        movie.setTitle(title);
        movie.setUrl(url);
        movie.setImageUrl(imageUrl);
        movie.setServer(server);
        movie.setPlot(plot);
        movie.setCast(cast);
        movie.setRating(rating);
        movie.setQuality(quality);
        movie.prepare();
        return movie;
    }
}
