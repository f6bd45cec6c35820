package ralledex.com.ralledex.activities;

/**
 * The episode list of a "goseries" show. MovieDetailActivity opens it with "movie", as it opens
 * SeriesActivityBundle for the other series of the bundle servers: it is that screen under its
 * own name.
 */
public class GoSeriesActivity extends SeriesActivityBundle {
}
