package ralledex.com.ralledex.interfaces;

import ralledex.com.ralledex.models.Movie;

/**
 * The movie click of listeners.MovieClickListener, for screens that also may implement it as
 * showSimilarMovie.
 */
public interface MovieClickListener extends ralledex.com.ralledex.listeners.MovieClickListener {

    @Override
    default void openDetails(Movie movie) {
        showSimilarMovie(movie);
    }

    default void showSimilarMovie(Movie movie) {
    }
}
