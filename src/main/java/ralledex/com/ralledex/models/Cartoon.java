package ralledex.com.ralledex.models;

import java.io.Serializable;

/**
 * A cartoon from the cartoon catalogue. It travels between screens as the Serializable "cartoon"
 * extra, and as a Movie (toMovie) where the movie screens and tables take it.
 */
public class Cartoon implements Serializable {

    public String title;
    public String url;
    public String imageUrl;
    public String server;
    public String plot;
    public String genres;
    public String season;
    public String year;

    public Movie toMovie() {
        Movie movie = new Movie();
        movie.setTitle(title);
        movie.setUrl(url);
        movie.setImageUrl(imageUrl);
        movie.setServer(server);
        movie.setPlot(plot);
        movie.season = season;
        movie.year = year;
        movie.prepare();
        return movie;
    }
}
