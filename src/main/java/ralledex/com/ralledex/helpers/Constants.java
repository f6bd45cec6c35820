package ralledex.com.ralledex.helpers;

public class Constants {

    /** The Trakt list an item was read from. */
    public enum TraktMediaSourceType {
        COLLECTION, HISTORY, WATCHLIST
    }
}
