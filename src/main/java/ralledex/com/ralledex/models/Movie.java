/*
 * Holds one catalogue title and works out facts about it from its fields. prepare turns the server
 * code into a server number, and usesDefaultServer reads that number, so prepare must run after
 * setServer. normalize replaces missing texts with "". isSeries, isSeason, isLocalFile and
 * isLiveStream test the server code, the season or the url, while compareTo orders entries by the
 * number found in the season and then by title. toAnime and toCartoon copy part of the fields into
 * the other item types.
 */
package ralledex.com.ralledex.models;

import java.io.Serializable;

import ralledex.com.ralledex.App;

/**
 * A movie or a series (season) from the catalogue: one entry of the backend search replies
 * ({server,title,url,year,season,cast,info_url,img_url,id,quality,rating,plot,nsfk}) or one row of
 * the favorites / history tables. It travels between screens as the Serializable "movie" extra.
 *
 * The server code (e.g. "is_movies", "yes_series") says which site the entry comes from, and so
 * which detail screen opens it; codes holding "series" are series.
 */
public class Movie implements Serializable, Comparable<Movie> {

    /**
     * Server codes the catalogue knows, in a fixed order. A code's server number is its position
     * here, counted from 1; a code not listed has the number "-1" (the default server).
     */
    private static final String[] SERVER_CODES = {
            "is_movies", "is_series", "hdo_movies", "hdo_series", "yes_movies", "yes_series",
            "solar_movies", "solar_series", "solar_st_movies", "solar_st_series", "solar_movies_2",
            "gomovies", "goseries", "fmovies_io", "fmovies_series_io", "xmovies", "xmovies_new",
            "xseries_new", "xmovies_series", "mv_movies", "mv_series", "se_fmovies", "se_fseries",
            "series123", "cafemovie"
    };

    public String year;
    /**
     * Starts as "" so isSeason and compareTo see "no season" and not null on an entry that was
     * never given one.
     */
    public String season = "";
    public String imdbId;
    /** Set on rows read from the favorites table. */
    public boolean favorite;

    private String id;
    private String title;
    private String url;
    private String infoUrl;
    private String imageUrl;
    private String bigPosterUrl;
    private String cast;
    private String plot;
    private String rating;
    private String quality;
    // A title built from a list without servers (TMDB similar titles) has none: "" rather than null
    private String server = "";
    /**
     * Stays "-1", which usesDefaultServer reads as the default server, until prepare finds the
     * code in SERVER_CODES.
     */
    private String serverNumber = "-1";
    private String token;
    private String subtitle;
    private boolean notSafeForKids;
    private boolean watched;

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

    public String getYear() {
        return year;
    }

    public String getSeason() {
        return season;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBigPosterUrl(String bigPosterUrl) {
        this.bigPosterUrl = bigPosterUrl;
    }

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServerNumber() {
        return serverNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isNotSafeForKids() {
        return notSafeForKids;
    }

    public void setNotSafeForKids(boolean notSafeForKids) {
        this.notSafeForKids = notSafeForKids;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isWatched() {
        return watched;
    }

    /** True when the entry has a server code. */
    public boolean isValid() {
        // A code of only spaces counts as missing, since it is trimmed before the length test.
        return server != null && server.trim().length() > 0;
    }

    /** Works out the server number from the server code; called once the server is set. */
    public void prepare() {
        // Resets first, so a second prepare after the server changed to an unknown code does not
        // keep the old number.
        serverNumber = "-1";
        if (server == null) {
            return;
        }
        for (int i = 0; i < SERVER_CODES.length; i++) {
            // The match is exact and case-sensitive after trimming: " hdo_series " sits at index 3
            // and gives "4", while "HDO_SERIES" stays "-1".
            if (SERVER_CODES[i].equals(server.trim())) {
                serverNumber = String.valueOf(i + 1);
                return;
            }
        }
    }

    /** Called once every field is set: missing texts become "" and the title is trimmed. */
    public void normalize() {
        // Each field is replaced only when null, and title is null-checked before trim so trim
        // never runs on null.
        if (id == null) id = "";
        if (title == null) title = "";
        title = title.trim();
        if (url == null) url = "";
        if (infoUrl == null) infoUrl = "";
        if (imageUrl == null) imageUrl = "";
        if (cast == null) cast = "";
        if (plot == null) plot = "";
        if (rating == null) rating = "";
        if (quality == null) quality = "";
        if (server == null) server = "";
        if (year == null) year = "";
        if (season == null) season = "";
    }

    /** The entry comes from the default server (its server code has no number). */
    public boolean usesDefaultServer() {
        // Only meaningful after prepare, because before that serverNumber is always "-1".
        return "-1".equals(serverNumber);
    }

    public boolean isSeries() {
        // A substring test, so "goseries" and "series123" count as series and "gomovies" does not.
        return server != null && server.contains("series");
    }

    /** A season entry: it carries a season number. */
    public boolean isSeason() {
        // Blank seasons and "0", even " 0 " since it is trimmed first, are not seasons, while "1"
        // or "Season 2" are.
        return season != null && season.trim().length() > 0 && !season.trim().equals("0");
    }

    /** The url is a file on this device. */
    public boolean isLocalFile() {
        // Both an absolute path such as "/sdcard/a.mp4" and a "file:" url count.
        return url != null && (url.startsWith("/") || url.startsWith("file:"));
    }

    /** The url is a live (HLS) stream. */
    public boolean isLiveStream() {
        // A substring test, so an HLS url with a query string after ".m3u8" still counts.
        return url != null && url.contains(".m3u8");
    }

    /** Title of the last episode opened for this entry, stored under its url + "episode". */
    public String getLastEpisode() {
        return App.getInstance().prefs.getString(url + "episode", "");
    }

    public Anime toAnime() {
        // Copies only the listed fields; year, season, imdbId and the flags do not carry over.
        Anime anime = new Anime();
        anime.id = id;
        anime.title = title;
        anime.url = url;
        anime.imageUrl = imageUrl;
        anime.plot = plot;
        anime.cast = cast;
        anime.rating = rating;
        anime.quality = quality;
        anime.server = server;
        return anime;
    }

    public Cartoon toCartoon() {
        // Carries season and year, which toAnime leaves out, but neither id nor rating.
        Cartoon cartoon = new Cartoon();
        cartoon.title = title;
        cartoon.url = url;
        cartoon.imageUrl = imageUrl;
        cartoon.plot = plot;
        cartoon.server = server;
        cartoon.season = season;
        cartoon.year = year;
        return cartoon;
    }

    /** Seasons sort by their number (entries without one go last), then by title. */
    @Override
    public int compareTo(Movie other) {
        // Compares season numbers, not season texts: "Season 2" gives 2 and "10" gives 10, so
        // season 2 sorts first, where a text comparison would put "10" ahead of "Season 2".
        int a = seasonNumber(season);
        int b = seasonNumber(other.season);
        // When both numbers are Integer.MAX_VALUE, as for two entries without a season, the title
        // decides.
        if (a != b) {
            return a < b ? -1 : 1;
        }
        String t1 = title == null ? "" : title;
        String t2 = other.title == null ? "" : other.title;
        return t1.compareToIgnoreCase(t2);
    }

    private static int seasonNumber(String s) {
        if (s == null) {
            return Integer.MAX_VALUE;
        }
        // Keeps every digit in the text and drops everything else, so "S01" gives 1 and "Season 3"
        // gives 3.
        String digits = s.replaceAll("[^0-9]", "");
        if (digits.length() == 0) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            // Digits too many for an int, such as "99999999999", make parseInt throw; that entry
            // then sorts with those that have no season.
            return Integer.MAX_VALUE;
        }
    }
}
