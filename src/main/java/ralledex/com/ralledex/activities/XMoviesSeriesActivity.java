package ralledex.com.ralledex.activities;

/**
 * The episode list of an "xmovies_series" show. MovieDetailActivity opens it with "movie", as it
 * opens SeriesActivityXSeries for "xseries_new": it is that screen under its own name.
 */
public class XMoviesSeriesActivity extends SeriesActivityXSeries {
}
