/*
 * Carries a single Movie, which is null until the sender sets it.
 */
package ralledex.com.ralledex.events;

import ralledex.com.ralledex.models.Movie;

/**
 * Posted when a movie has been looked up (App's search), so that App can go on with it.
 */
public class MovieEvent {
    public Movie movie;
}
