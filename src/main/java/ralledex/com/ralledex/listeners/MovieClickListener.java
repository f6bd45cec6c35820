package ralledex.com.ralledex.listeners;

import ralledex.com.ralledex.models.Movie;

/**
 * Click on a movie in MovieAdapter. The adapter calls onMovieClicked; each screen implements the
 * click under its own name, so every name hands the movie on to the next one until it reaches the
 * one the screen implements.
 */
public interface MovieClickListener {

    default void onMovieClicked(Movie movie) {
        onMovieClick(movie);
    }

    default void onMovieClick(Movie movie) {
        onMovieSelected(movie);
    }

    default void onMovieSelected(Movie movie) {
        openMovie(movie);
    }

    default void openMovie(Movie movie) {
        openSimilarMovie(movie);
    }

    default void openSimilarMovie(Movie movie) {
        openSearchResults(movie);
    }

    default void openSearchResults(Movie movie) {
        openDetails(movie);
    }

    default void openDetails(Movie movie) {
    }
}
