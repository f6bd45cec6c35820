/*
 * Holds one stored notification about a movie, with its title, message, date and open state.
 */
package ralledex.com.ralledex.models;

/**
 * A push notification about a movie, kept in the notifications table.
 */
public class NotificationItem {

    /** "1" once the notification has been opened. */
    public String isOpen;

    private String id;
    private String title;
    private String message;
    private String date;
    /**
     * The movie the notification is about, as a full Movie object.
     */
    private Movie movie;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Movie getMovie() {
        return movie;
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
    }
}
